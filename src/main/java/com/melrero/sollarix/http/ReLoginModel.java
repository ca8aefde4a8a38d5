/*
 * Holds one lazily created instance that shows a single "log in again" dialog. On confirmation, or
 * when the dialog cannot be shown, it opens LoginActivity in a new task with the stored account's
 * mobile number. The dialog is cached with the Context it was built for and reused while calls
 * pass that same Context.
 */
package com.melrero.sollarix.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.bean.Account;

public class ReLoginModel {
	private static ReLoginModel reLoginModel;
	private Dialog dialog;
	private Context dialogContext;

	private ReLoginModel() {

	}

	public static ReLoginModel getInstance() {
		if (reLoginModel == null) {
			reLoginModel = new ReLoginModel();
		}
		return reLoginModel;
	}

	public void reLogin(final Context context) {
		// Contexts are compared by reference, and a different Context gets a new dialog, since a
		// dialog belongs to the window of the Context that built it.
		if (dialog == null || dialogContext != context) {
			dialogContext = context;
			dialog = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("您的账号已在其他设备登录,请重新登录")
					.setPositiveButton("重新登录",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Uses the Context captured when this dialog was built, which
									// is the one held in dialogContext.
									startLogin(context);
								}
							}).setNegativeButton("取消", null).create();
		}
		// Several result-2 replies can arrive together. While the dialog is showing, further calls
		// do nothing, so only one prompt appears.
		if (!dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				// no window for a dialog here (not an Activity): go to the login page directly
				this.dialog = null;
				startLogin(context);
			}
		}
	}

	private static void startLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// The target activity receives the reload flag and the mobile number of the stored
		// Account.
		intent.putExtra("reload", true);
		intent.putExtra("account", Account.getInstance(context).user_mobile);
		// the context may be an application or base context
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
