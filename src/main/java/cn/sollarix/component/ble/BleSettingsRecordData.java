/*
 * Holds one device's settings as a plain record keyed by the devAddress string, with one getter
 * and one setter per field and no validation or defaults beyond Java's own (0, false, null). Some
 * accessor names differ from the field they touch: getAntilostLostLevel and setAntilostLostLevel
 * read and write antilostLevel, while getMobileAlarm3Min and setMobileAlarmTime read and write
 * mobileAlarmtime, so search by field when tracing a value.
 */
package cn.sollarix.component.ble;

public class BleSettingsRecordData {

	/**
	 * Not checked for format or null; nothing in this class ties it to the other fields beyond
	 * sharing the object.
	 */
	private String devAddress;
	
	/**
	 * Any int is accepted; no range is enforced here, and it stays 0 until setAntilostLostLevel is
	 * called.
	 */
	private int antilostLevel;

	private boolean antilostZoonEnable;
	
	private boolean rtrivrDisconNotification;
	
	private boolean rtrivrConNotification;

	private boolean mobileReconnect;
	
	private boolean mobileLight;
	
	private boolean mobileVibrator;
	
	private boolean mobileDisconNotification;
	
	private boolean mobileConNotification;

	/**
	 * Written only by setMobileAlarmTime and read only by getMobileAlarm3Min.
	 */
	private boolean mobileAlarmtime;

	/**
	 * Stays null until setMobileAlarmSrc is called, so callers of getMobileAlarmSrc must allow for
	 * null.
	 */
	private String mobileAlarmSrc;

	public int getAntilostLostLevel() {
		return antilostLevel;
	}
	public boolean getAntilostZoonEnable() {
		return antilostZoonEnable;
	}

	public String getDevAddress() {
		return devAddress;
	}
	public boolean getMobileAlarm3Min() {
		return mobileAlarmtime;
	}

	public String getMobileAlarmSrc() {
		return mobileAlarmSrc;
	}
	
	public boolean getMobileConNotification() {
		return mobileConNotification;
	}
	/**
	 * Reads mobileDisconNotification, the field written by setMobileDisconNotification.
	 */
	public boolean getMobileDisconNofitifcation() {
		return mobileDisconNotification;
	}
	public boolean getMobileLight() {

		return mobileLight;
	}
	
	public boolean getMobileReconnect() {
		return mobileReconnect;
	}
	
	public boolean getMobileVibrator() {

		return mobileVibrator;
	}
	public boolean getRtrivrConNotification() {
		return rtrivrConNotification;
	}
	public boolean getRtrivrDisconNotification() {
		return rtrivrDisconNotification;
	}

	public void setAntilostLostLevel(int antilostLostLevel) {
		this.antilostLevel = antilostLostLevel;
	}
	public void setAntilostZoonEnable(boolean antilostZoonEnable) {
		this.antilostZoonEnable = antilostZoonEnable;
	}
	public void setDevAddress(String devAddress) {
		this.devAddress = devAddress;
	}

	public void setMobileAlarmSrc(String src) {
		this.mobileAlarmSrc = src;
	}

	public void setMobileAlarmTime(boolean mobileAlarm3Min) {
		this.mobileAlarmtime = mobileAlarm3Min;
	}	
	public void setMobileConNotification(boolean mobileConNotification) {
		this.mobileConNotification = mobileConNotification;
	}
	public void setMobileDisconNotification(boolean mobileDisconNofitifcation) {
		this.mobileDisconNotification = mobileDisconNofitifcation;
	}
	public void setMobileLight(boolean mobileLight) {
		this.mobileLight = mobileLight;
	}
	public void setMobileReconnect(boolean mobileReconnect) {
		this.mobileReconnect = mobileReconnect;
	}
	public void setMobileVibrator(boolean mobileVibrator) {
		this.mobileVibrator = mobileVibrator;
	}
	public void setRtrivrConNotification(boolean rtrivrConNotification) {
		this.rtrivrConNotification = rtrivrConNotification;
	}
	public void setRtrivrDisconNotification(boolean rtrivrDisconNotification) {
		this.rtrivrDisconNotification = rtrivrDisconNotification;
	}
	
}
