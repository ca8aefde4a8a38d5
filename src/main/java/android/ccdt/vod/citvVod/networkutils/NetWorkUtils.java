package android.ccdt.vod.citvVod.networkutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP transport of the CiTV requests: the XML text is posted as the body and the reply body is
 * returned as text.
 */
public final class NetWorkUtils {

	private static final int TIMEOUT_MS = 5000;

	/**
	 * Posts body (which may be "") to url. Returns the reply text, or null when the server answers
	 * with a status other than 200.
	 */
	public static String sendPostRequest(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readText(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private NetWorkUtils() {
	}
}
