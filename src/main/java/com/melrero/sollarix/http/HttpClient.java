/*
 * Wraps one shared AsyncHttpClient and sends every GET and POST through it. The static block sets
 * up the client with a 30-second timeout, an Accept header and a strict-hostname SSL socket
 * factory. The map-based methods turn the caller's map into RequestParams, and the Crypt variants
 * first replace each value in that map with its CryptAES encoding. The URL builders join path
 * segments onto a host read from a system property at call time. disconnect swaps the shared
 * client for a fresh one.
 */
package com.melrero.sollarix.http;

import android.util.Log;

import cn.sollarix.http.util.CryptAES;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;

public class HttpClient {
	// each host can be pointed elsewhere by a system property (README: "Server settings"), read again at
	// each call: a run may start its stand-in after this class loaded
	public static final String SER_URL = System.getProperty("sollarix.cloud.url", "http://cloud.vendor.example");

	public static final String SUCC = "1";
	public static final String FAIL = "0";
	public static final String SER_DEVICE_PUBLIC = System.getProperty("sollarix.device.url", "http://umsdevice.vendor.example");
	public static final String URL_FENVAVEL_PUBLIC = System.getProperty("sollarix.fenvavel.url", "https://pcs.camera.example/");
	public static final String UMS_URL = System.getProperty("sollarix.ums.url", "http://ums.portal.example");
	/**
	 * Mutable and shared by all callers, and disconnect replaces it. A reference kept elsewhere
	 * keeps pointing at the shut-down client.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Seconds, multiplied by 1000 because setTimeout takes milliseconds. Changing it later only
	 * affects clients built by disconnect.
	 */
	public static int timeoutSec = 30;
	static {
		client.setTimeout(timeoutSec * 1000);
		client.addHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		try {
			// A null KeyStore makes the factory use the platform's default trust store, and the
			// strict verifier requires the certificate's host name to match. If setup throws, the
			// exception is printed and the client keeps its default SSL handling.
			SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			client.setSSLSocketFactory(sf);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}
	}

	public static RequestHandle get(String url,
			AsyncHttpResponseHandler responseHandler) {
		return client.get(url, responseHandler);
	}

	public static RequestHandle get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		putDeviceInfo(params);
		return client.get(url, params, responseHandler);
	}

	public static RequestHandle post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		putDeviceInfo(params);
		return client.post(url, params, responseHandler);
	}

	public static RequestHandle getCrypt(String url, Map<String, String> params,
			AsyncHttpResponseHandler responseHandler) {
		putDeviceInfo(params);
		// Encoding happens in place, so after the call the caller's map holds the encoded values,
		// not the originals.
		encrypt(params);
		return client.get(url, new RequestParams(params), responseHandler);
	}

	public static RequestHandle postCrypt(String url,
			Map<String, String> params, AsyncHttpResponseHandler responseHandler) {
		putDeviceInfo(params);
		encrypt(params);
		return client.post(url, new RequestParams(params), responseHandler);
	}

	public static RequestHandle getUnCrypt(String url,
			Map<String, String> params,
			AsyncHttpResponseHandler responseHandler) {
		putDeviceInfo(params);
		// Sends the map's values as given, with no encoding.
		return client.get(url, new RequestParams(params), responseHandler);
	}

	public static RequestHandle postUnCrypt(String url,
			Map<String, String> params,
			AsyncHttpResponseHandler responseHandler) {
		putDeviceInfo(params);
		return client.post(url, new RequestParams(params), responseHandler);
	}

	private static void encrypt(Map<String, String> params) {
		// Only values of existing keys are replaced, which is not a structural change. So writing
		// into a standard map while iterating its key set does not throw
		// ConcurrentModificationException.
		for (String key : params.keySet()) {
			params.put(key, CryptAES.encode(params.get(key)));
		}
	}

	public static String getSerUrl(String... params) {
		StringBuffer buf = new StringBuffer();
		// The property is read again here, so a value set after class loading still takes effect;
		// SER_URL is only the fallback.
		buf.append(System.getProperty("sollarix.cloud.url", SER_URL)).append("/");
		return getUrl(buf, params);
	}

	// Appends each segment followed by "/", then drops the final character
	private static String getUrl(StringBuffer buf, String... params) {
		for (String param : params) {
			buf.append(param);
			buf.append("/");
		}
		// Example: base "h" with segments "Mobilerest","login" gives the buffer
		// "h/Mobilerest/login/", trimmed to "h/Mobilerest/login". With no segments, the "/" added
		// after the base is what gets dropped.
		String url = buf.substring(0, buf.length() - 1);
		Log.d("HttpClient", url);
		return url;
	}

	public static void disconnect() {
		AsyncHttpClient old = client;
		// Shutting down the old connection manager closes its pooled connections. The new client
		// is built on the same scheme registry, so the socket factories registered in it carry
		// over.
		old.getHttpClient().getConnectionManager().shutdown();
		client = new AsyncHttpClient(old.getHttpClient().getConnectionManager().getSchemeRegistry());
		// A new client starts without the timeout and Accept header, so both are set again as in
		// the static block.
		client.setTimeout(timeoutSec * 1000);
		client.addHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
	}

	private static void putDeviceInfo(RequestParams params) {
	}

	private static void putDeviceInfo(Map<String, String> params) {
	}

	public static String getUmsUrl() {
		return System.getProperty("sollarix.ums.url", UMS_URL);
	}

	public static String getDeviceUrl(String... params) {
		// Read at each call, falling back to the value captured at class load.
		String deviceUrl = System.getProperty("sollarix.device.url", SER_DEVICE_PUBLIC);
		StringBuffer buf = new StringBuffer();
		buf.append(deviceUrl).append("/");
		return getUrl(buf, params);
	}

	public static String getFenvavelUrl(String... params) {
		String fenvavelUrl = System.getProperty("sollarix.fenvavel.url", URL_FENVAVEL_PUBLIC);
		StringBuffer buf = new StringBuffer(fenvavelUrl);
		return getUrl(buf, params);
	}

}
