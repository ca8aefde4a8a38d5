/*
 * Shows the signed-in phone number and offers two actions: opening the change-password web page,
 * or signing out. Either path ends by returning RESULT_OK to the caller and finishing. The
 * password path does so only when the web page reports the matching result code.
 */
package com.melrero.sollarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrero.sollarix.R;
import com.melrero.sollarix.http.HttpClient;
import com.melrero.sollarix.bean.Account;

public class AcountActivity extends Activity implements View.OnClickListener {
	private LinearLayout login_pwd;
	private LinearLayout change_gesture_pwd;
	private LinearLayout logout;
	private TextView phone_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount_setting);
		Window window = getWindow();
		// Makes the status and navigation bars translucent, so the layout extends beneath them.
		window.setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
		initListener();
	}

	private void initView() {
		phone_num = (TextView) findViewById(R.id.login_phone_num);
		phone_num.setText(Account.getInstance(this).user_mobile);
		login_pwd = (LinearLayout) findViewById(R.id.login_pwd);
		logout = (LinearLayout) findViewById(R.id.logout);
	}

	private void initListener() {
		login_pwd.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the password was changed and the account quit: leave as on logout
		if (resultCode == WebViewActivity.MODIFY_PASSWORD) {
			// The result code is compared, not the request code, so WebViewActivity must finish
			// with MODIFY_PASSWORD as its result for this branch to run.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_pwd:
			Intent intent1 = new Intent(AcountActivity.this,
					WebViewActivity.class);
			intent1.putExtra("title", "修改密码");
			intent1.putExtra("action", WebViewActivity.MODIFY_PASSWORD);
			intent1.putExtra("url",
					HttpClient.getUmsUrl() + "/Sms/modifyPassword?device_type=android");
			// The request code is the same MODIFY_PASSWORD value that is sent as the action extra.
			startActivityForResult(intent1, WebViewActivity.MODIFY_PASSWORD);
			break;
		case R.id.logout:
			// Quits the stored account first; RESULT_OK then tells the caller that the session has
			// ended.
			Account.quit(AcountActivity.this);
			setResult(RESULT_OK);
			this.finish();
			break;
		default:
			break;
		}
	}
}
