/*
 * getInstance builds a new object bound to one activity each time, and no state is kept between
 * checks. umsappCheck posts the device type and this build's version code without encryption. The
 * handler then opens offer's download dialog or shows a toast, and it uses the same activity for
 * toasts, the dialog and the view intent.
 */
package cn.sollarix.http.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melrero.sollarix.BuildConfig;
import com.melrero.sollarix.http.HttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the back-end (Mobilerest/appCheck) for the latest release of the app and, when it is newer
 * than this build, offers to download it.
 */
public class UpdateUtil {
	private final Activity activity;

	private UpdateUtil(Activity activity) {
		this.activity = activity;
	}

	public static UpdateUtil getInstance(Activity activity) {
		return new UpdateUtil(activity);
	}

	/**
	 * @param showResult also tell the user when there is no update or the check failed
	 */
	public void umsappCheck(final boolean showResult) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", "android");
		params.put("version_code", String.valueOf(BuildConfig.VERSION_CODE));
		HttpClient.postUnCrypt(HttpClient.getSerUrl("Mobilerest", "appCheck"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// The update is offered only when result is 1, obj is present and its
						// versionCode is greater than this build's. For example, with build 12 a
						// server value of 13 offers the update, while 12 falls through. optInt
						// returns 0 for a missing field, so a reply without versionCode never
						// triggers an offer.
						JSONObject latest = response.optJSONObject("obj");
						if (response.optInt("result") == 1 && latest != null
								&& latest.optInt("versionCode") > BuildConfig.VERSION_CODE) {
							offer(latest.optString("versionName"), latest.optString("url"));
						} else if (showResult) {
							ToastUtil.toast(activity, "已是最新版本");
						}
					}

					// Two failure overloads are needed because the handler uses one for a JSON
					// error body and the other for a text body. Both lead to the same message.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						failed(showResult);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						failed(showResult);
					}
				});
	}

	private void failed(boolean showResult) {
		if (showResult) {
			ToastUtil.toast(activity, "检查更新失败，请检查网络");
		}
	}

	private void offer(String versionName, final String url) {
		// The reply can arrive after the activity has started finishing. In that case the offer is
		// dropped silently instead of showing a dialog on a closing screen.
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + versionName)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Whatever app handles ACTION_VIEW opens the URL. Uri.parse does not
						// validate it.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
