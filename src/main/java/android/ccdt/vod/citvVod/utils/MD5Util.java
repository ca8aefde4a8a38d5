package android.ccdt.vod.citvVod.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits: of a string (UTF-8), used to sign the CiTV login and
 * to send the app's password, and of a file, used by the OTA download's check.
 */
public class MD5Util {

	public static String getMD5String(String s) {
		try {
			return toHex(digest().digest(s.getBytes("UTF-8")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md = digest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(md.digest());
	}

	/** True when the file's digest equals md5 (hex, any case). */
	public static boolean check(File file, String md5) throws IOException {
		return md5 != null && getFileMD5String(file).equalsIgnoreCase(md5.trim());
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString();
	}
}
