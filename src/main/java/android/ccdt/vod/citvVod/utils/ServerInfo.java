package android.ccdt.vod.citvVod.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Fixed server endpoints and credentials. Key and password can be overridden by system properties;
 * the rest are constants.
 */
public final class ServerInfo {
	
	private static final String AUTHENTICATION = "/IsmpServ/AuthenticateService";
	private static final String BUSINESS = "/IsmpServ/StbBusinessService";
	// The server's port; the Java system property citv.server.port points the client at another one.
	private static final int PORT = Integer.getInteger("citv.server.port", 8080);
	private static final String ALIAS = "10060000259";
	private static final String PASSWORD = "YOUR_PASSWORD";
	private static final String KEY = "YOUR_KEY";
	private static final String VER = "3.0";


	public static String getVer(){
		return VER;
	}

	public static String getKey() {
        // A set property wins; the constant is returned only when the property is unset or empty.
        return SystemProperties.get("persist.citv.key", KEY);
	}

	public static String getPwd() {
        return SystemProperties.get("persist.citv.password", PASSWORD);
	}

	/**
	 * the product serial number.
	 */
	public static String getAlias() {
		// The property holds the serial as hex-encoded ASCII, two hex digits per character.
		String sn = SystemProperties.get("SN1", "");
		return formatProductSerialNumber(sn, ALIAS);
	}

	
	public static String getAuthentication() {
		return AUTHENTICATION;
	}
	
	public static String getServerBusiness() {
		return BUSINESS;
	}
	
	public static int getPort() {
		return PORT;
	}

	/**
	 * hex pro#to ascii pro#, stopping at the first character that is not a letter or digit.
	 * 
	 * @return If the parameter is empty, return the provided default value.
	 */
	private static String formatProductSerialNumber(String proNumber, String defaultValue) {
		// A non-empty input never yields the default, even if no character decodes; it gives an
		// empty string instead.
		if (!TextUtils.isEmpty(proNumber)) {
			StringBuilder decProNum = new StringBuilder();
			char[] hexAscCodeChars = proNumber.toCharArray();
			for (int i = 0, j = 0, length = hexAscCodeChars.length; i < length; i = i + 2) {
				// For an odd length, the last pair is a single digit: "414" gives "A" then 0x4,
				// which stops the loop.
				j = Math.min(length - i, 2);
				// A non-hex digit throws NumberFormatException, which is not caught here.
				Integer ascCode = Integer.valueOf(String.valueOf(hexAscCodeChars, i, j), 16);
				// Decoding stops at the first non-alphanumeric code: "41422D43" gives "AB".
				if (Character.isLetterOrDigit(ascCode)) {
					decProNum.append((char) ascCode.intValue());
				} else {
					break;
				}
			}
			return decProNum.toString();
		}
		return defaultValue;
	}
}
