package cn.sollarix.iermulib.util;

import android.content.Context;

/**
 * The camera module's stored preferences.
 */
public class FenvavelUtil {

	private static final String PREFS = "fenvavel";
	private static final String KEY_MUTE = "video_view_mute";

	/**
	 * Whether the player's sound is off (on by default).
	 */
	public static boolean isVideoViewMute(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_MUTE, false);
	}

	public static void setVideoViewMute(Context context, boolean mute) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_MUTE, mute).apply();
	}
}
