package android.ccdt.portal.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP transport of the portal documents: GETs a URL and returns the reply text.
 */
final class NetWorkUtils {

	private static final int TIMEOUT_MS = 5000;

	/**
	 * GETs url with the given request headers (none when null). Returns the reply text, or null
	 * when the server answers with a status other than 200.
	 */
	static String sendGetRequest(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return android.ccdt.vod.citvVod.networkutils.NetWorkUtils.readText(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private NetWorkUtils() {
	}
}
