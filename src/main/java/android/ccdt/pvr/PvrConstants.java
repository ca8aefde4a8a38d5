/*
 * Holds two string key names and one directory path as shared constants.
 */
package android.ccdt.pvr;

public class PvrConstants {
	public static final String	KEY_RECORD_DEVID		= "recordDevId";
	public static final String	KEY_RECORD_ISTIMESHIFT	= "isTimeshift";
	public static final String	TIMESHIFT_PATH			= "/Timeshift";
}
