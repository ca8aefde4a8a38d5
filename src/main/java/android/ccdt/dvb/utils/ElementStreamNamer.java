/*
 * Builds display labels of the form name-hexpid for elementary streams. The name comes from the
 * language code when it is positive and from the stream type otherwise. The public get*String
 * methods are the first choice, and the private get*Desc methods serve as fallbacks when they
 * return null.
 */
package android.ccdt.dvb.utils;

import android.ccdt.utils.DvbLog;

import java.io.UnsupportedEncodingException;

public class ElementStreamNamer {
	protected static final DvbLog sLog = new DvbLog(ElementStreamNamer.class);

	public ElementStreamNamer() {
	}

	public String getEsTypeString(int esType) {
		return getEsTypeDesc(esType);
	}

	public String getLangCodeString(int langCode) {
		return getLangCodeDesc(langCode);
	}

	public String getIndexPostfix(int index, int total) {
		return null;
	}

	public String getEsString(int esType, int langCode, int pid) {
		// Only types 0 to 4 are accepted; any other value gives null.
		if ((esType < 0) || (esType >= 5)) {
			sLog.LOGE("getEsString(), invalid param! esType=" + esType + ", langCode=" + langCode + ", pid=" + pid);
			return null;
		}

		String esName = null;
		if (langCode <= 0) {
			esName = getEsTypeString(esType);
			if (esName == null) {
				esName = getEsTypeDesc(esType);
			}
		} else {
			// Chain: language string, then the built-in language decoding, then the type name.
			esName = getLangCodeString(langCode);
			if (esName == null) {
				esName = getLangCodeDesc(langCode);
				if (esName == null) {
					esName = getEsTypeString(esType);
					if (esName == null) {
						esName = getEsTypeDesc(esType);
					}
				}
			}
		}

		// Example: esType 1, langCode 0, pid 256 gives "Audio-100".
		return esName + "-" + Integer.toHexString(pid);
	}

	/*
	 * if exactly the esType, return string descript
	 */
	private final String getEsTypeDesc(int esType) {
		String desc = "unknown";

		switch (esType) {
		case 0: {
			desc = "Video";
			break;
		}

		case 1: {
			desc = "Audio";
			break;
		}

		case 2: {
			desc = "Teletext";
			break;
		}

		case 3: {
			desc = "Subtitle";
			break;
		}

		case 4: {
			desc = "Broadcast";
			break;
		}

		default:
			break;
		}

		return desc;
	}

	/*
	 * if exactly the langCode, return string descript
	 */
	private final String getLangCodeDesc(int langCode) {
		String desc = null;

		byte[] codeBuf = null;
		// A zero third byte means a two-byte code: 0x00ABCD is shifted to 0xABCD00 and yields the
		// bytes 0xAB and 0xCD; otherwise all three bytes are taken from high to low.
		if ((langCode & 0xff0000) == 0) {
			codeBuf = new byte[2];
			langCode <<= 8;
		} else {
			codeBuf = new byte[3];
			codeBuf[2] = (byte) (langCode & 0xff);
		}
		codeBuf[1] = (byte) ((langCode >> 8) & 0xff);
		codeBuf[0] = (byte) ((langCode >> 16) & 0xff);

		try {
			desc = new String(codeBuf, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return desc;
	}
}
