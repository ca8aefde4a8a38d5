/*
 * Stores five String values through plain setters and returns them unchanged from the getters.
 * There is no validation, and every field is null until it is set.
 */
package android.ccdt.vod.citvVod.xmlparse.tag;

/**
 * The first login request: the box's MAC, password, provider key, protocol version and alias (serial number).
 */
public class UserInfoTag {
	/**
	 * The MAC address is stored exactly as given, so its separators and letter case are whatever
	 * the caller supplied.
	 */
	private String mac;
	private String password;
	private String stbProvider;
	private String version;
	private String alias;
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getStbProvider() {
		return stbProvider;
	}
	public void setStbProvider(String stbProvider) {
		this.stbProvider = stbProvider;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
}
