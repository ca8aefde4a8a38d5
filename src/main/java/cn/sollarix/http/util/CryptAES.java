package cn.sollarix.http.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of form values and stored secrets, as Base64 text. The servers
 * decode what the app encodes with the same key.
 */
public class CryptAES {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "SollaRixCloudKey".getBytes(StandardCharsets.UTF_8);

	public static String encode(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)),
					Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP)),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
