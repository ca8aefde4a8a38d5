/*
 * Holds ten independent String values behind plain getters and setters, with no constructor logic,
 * checks or defaults. Each field stays null until its setter runs. No setter reads or changes
 * another field, so an object only ever carries what a caller stored in it.
 */
package android.ccdt.vod.citvVod.xmlparse.tag;

/**
 * The reply's base element (user, token, result code and message, time-shift URL, time stamp and random); also the content of the base-info request with the login sign.
 */
public class BaseTag {
	/**
	 * The time stamp, random value and result code are all kept as text and never parsed here, so
	 * a caller that compares or converts them must handle null and non-numeric input itself.
	 */
	private String userId;
	private String token;
	private String areaCode;
	private String resultCode;
	private String resultMessage;
	private String ttvURL;
	private String timeStamp;
	private String random;
	/**
	 * Nothing in the class derives userSign from userId, token, timeStamp or random, so the caller
	 * has to compute it and set it separately.
	 */
	private String userSign;
	private String version;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultMessage() {
		return resultMessage;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
	public String getTtvURL() {
		return ttvURL;
	}
	public void setTtvURL(String ttvURL) {
		this.ttvURL = ttvURL;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getRandom() {
		return random;
	}
	public void setRandom(String random) {
		this.random = random;
	}
	public String getUserSign() {
		return userSign;
	}
	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
