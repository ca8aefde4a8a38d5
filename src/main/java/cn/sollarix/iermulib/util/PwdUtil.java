package cn.sollarix.iermulib.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi passwords given during camera setup, stored per BSSID so that the next setup on the same
 * network offers them again.
 */
public class PwdUtil {

	private static final String PREFS = "fenvavel_wifi";

	public static void updateWifiPwd(Context context, String bssid, String ssid, String type, String pwd, String eapUser) {
		JSONObject json = new JSONObject();
		try {
			json.put("ssid", ssid).put("type", type).put("pwd", pwd).put("eap_user", eapUser);
		} catch (JSONException e) {
			return;
		}
		prefs(context).edit().putString(String.valueOf(bssid), json.toString()).apply();
	}

	/**
	 * The stored password for this BSSID, or "".
	 */
	public static String getWifiPwd(Context context, String bssid) {
		return get(context, bssid, "pwd");
	}

	/**
	 * The stored EAP user name for this BSSID, or "".
	 */
	public static String getEapUser(Context context, String bssid) {
		return get(context, bssid, "eap_user");
	}

	private static String get(Context context, String bssid, String key) {
		try {
			return new JSONObject(prefs(context).getString(String.valueOf(bssid), "{}")).optString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
