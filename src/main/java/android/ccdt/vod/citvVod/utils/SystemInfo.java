package android.ccdt.vod.citvVod.utils;

import android.ccdt.utils.DvbLog;
import android.os.SystemProperties;

public final class SystemInfo {

	private static final DvbLog sLog = new DvbLog(SystemInfo.class); 

	/**
	 * get the mac address of the system.
	 */
	public static String getMacAddr() {
		// Colons are stripped, so "00:1a:..." becomes a bare twelve-digit string.
		String strMac = SystemProperties.get("Mac").replace(":", "");
		sLog.LOGD("Mac="+strMac);
		if (strMac == null || strMac.isEmpty()) {
			// Fallback used when the property is empty.
			strMac = "001acc12ffc5";
		}
		return strMac;
	}

	/**
	 * get the ip address of the system.
	 */
	public static String getIpAddr() {
		return null;
	}

	/**
	 * get the stb serial number of the system.
	 */
	 public static String getStbSn(){
		return null;
	 }


	/**
	 * get the version of hardware.
	 */

	public static String getHwVersion(){
		return null;
    }

	/**
	 * get the version of software.
	 */
	public static String getSwVersion(){
		return null;
    }
}
