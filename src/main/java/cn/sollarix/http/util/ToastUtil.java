/*
 * Shows short-duration toasts, optionally placed by gravity.
 */
package cn.sollarix.http.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class ToastUtil {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int gravity, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Zero offsets put the toast exactly at the gravity given, e.g. Gravity.CENTER.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
