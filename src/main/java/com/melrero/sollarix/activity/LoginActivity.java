/*
 * Signs a user in with a phone number and password. A text watcher restyles the login button as
 * the two fields change. The click listener validates the input, checks the network and calls the
 * static login method. That method hashes the password, posts it through HttpDaoImpl, saves the
 * returned account and reports back through OnLoginListener, whose instance here drives the
 * progress dialog and the next screen. Other buttons open the register and reset-password web
 * pages or close the screen.
 */
package com.melrero.sollarix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.ccdt.vod.citvVod.utils.MD5Util;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sollarix.http.util.CryptAES;
import cn.sollarix.http.util.NetworkUtil;
import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseActivity;

import com.google.gson.Gson;
import com.melrero.sollarix.R;
import com.melrero.sollarix.http.HttpClient;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.constants.ParamConstants;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;

/**
 * 登录页面
 */
@SuppressLint("InflateParams")
public class LoginActivity extends BaseActivity {
	public static final String NEED_SHOW_MAIN = "needShowMain";
	private Bundle bundle;
	private Button mLoginBtn, mRegisterBtn, mForgetPswBtn;
	private EditText mPhoneEt, mPswEt;
	private RelativeLayout close;
	private ProgressDialog pd;
	private LinearLayout login_layout;
	/**
	 * Stays 0 below API 19, or when the reflective lookup fails.
	 */
	private int statusHeight = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		bundle = getIntent().getExtras();
		initView();
		initClickListener();
	}
 
	private void initView() {
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		// From API 19 the top padding equals the status bar height, which keeps the form below the
		// bar. Older versions get no padding.
		if (android.os.Build.VERSION.SDK_INT>=19) {
			statusHeight = getStatusHeight(this);
			login_layout.setPadding(0, statusHeight,0,0);
		}else {
			login_layout.setPadding(0, 0,0,0);
		}
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mRegisterBtn = (Button) findViewById(R.id.register_to_login_btn);
		mForgetPswBtn = (Button) findViewById(R.id.to_forget_psw_btn);
		mPhoneEt = (EditText) findViewById(R.id.login_phone_et);
		mPswEt = (EditText) findViewById(R.id.login_password_et);
		close = (RelativeLayout) findViewById(R.id.icon_login_close);
		if (Account.hasLogin(LoginActivity.this)) {
		}
	}

	@Override
	protected void setCustomEnterAnim() {
		overridePendingTransition(R.anim.bottom_in, R.anim.stay_out);
	}
	@Override
	protected void setCustomExitAnim() {
		overridePendingTransition(R.anim.stay_in, R.anim.bottom_out);
	}

	/**
	 * Looks up the status_bar_height resource id by reflection on the internal dimen class and
	 * converts it to pixels. Any failure is printed and yields 0, so callers get no padding rather
	 * than a crash.
	 */
	public static int getStatusHeight(Context context){
		int statusHeight = 0;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}
	private void initClickListener() {
		mPswEt.addTextChangedListener(watcher);
		mPhoneEt.addTextChangedListener(watcher);
		mLoginBtn.setOnClickListener(clickListener);
		mRegisterBtn.setOnClickListener(clickListener);
		mForgetPswBtn.setOnClickListener(clickListener);
		close.setOnClickListener(clickListener);
	}

	private TextWatcher watcher = new TextWatcher() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Applies the finished style first. The check below swaps in the unfinished style if
			// either field is empty, so after each edit the button shows the finished style only
			// when both fields hold text.
			if ((!mPhoneEt.getText().equals("") || mPhoneEt != null)
					&& (!mPswEt.getText().equals("") || mPswEt != null)) {
				// 样式包括两种：没有输入完成和输入完成
				// 输入完成样式
				mLoginBtn
						.setBackgroundResource(R.drawable.style_login_btn);
			}
			if (mPhoneEt.getText().toString().equals("") || mPswEt.getText().toString().equals("")) {
				// 没有输入完成样式
				mLoginBtn
						.setBackgroundResource(R.drawable.style_login_btn_no_input);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mPhoneEt.getText().toString().equals("") || mPswEt.getText().toString().equals("")) {
				// 没有输入完成样式
				mLoginBtn
						.setBackgroundResource(R.drawable.style_login_btn_no_input);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
				// Text is trimmed only for this check, so spaces alone count as empty, while login
				// receives the untrimmed values.
				if ("".equals(mPhoneEt.getText().toString().trim())
						|| "".equals(mPswEt.getText().toString().trim())) {
					ToastUtil.toast(
							LoginActivity.this,
							getResources().getString(
									R.string.null_psw));
				} else {// ("输入完成，可以登录");
					if (NetworkUtil.isNetOk(LoginActivity.this)) {// 网络状态判断
						// 连接服务器
						LoginActivity.login(LoginActivity.this,
								mPhoneEt.getText().toString(),
								mPswEt.getText().toString(), loginListener);
					} else {
						ToastUtil.toast(LoginActivity.this,
								"网络不给力");
					}
				}
				break;
			case R.id.to_forget_psw_btn:
				Intent intent1 = new Intent(LoginActivity.this, WebViewActivity.class);
				intent1.putExtra("title", "忘记密码");
				// Uses the same URL as AcountActivity's change-password request; only the action
				// and title extras differ. It is started without a result, so nothing comes back
				// here.
				intent1.putExtra("action", WebViewActivity.RESET_PASSWORD);
				intent1.putExtra("url", HttpClient.getUmsUrl() + "/Sms/modifyPassword?device_type=android");
				startActivity(intent1);
				break;
			case R.id.register_to_login_btn:
				// Unlike the two password pages, no action extra is passed.
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("title", "注册");
				intent.putExtra("url",
						HttpClient.getUmsUrl() + "/Sms/registerCloudUser?device_type=android");
				startActivity(intent);
				break;
			case R.id.icon_login_close:
				finish();
				break;
			}
		}
	};
	private OnLoginListener loginListener = new OnLoginListener() {

		@Override
		public void preLogin() {
			// Called by login before the request goes out, so the dialog is visible while waiting.
			pd.show();
		}

		@SuppressLint("NewApi")
		@Override
		public void onLoginSuccess() {
			pd.dismiss();
			// A caller that passes reload=true simply gets this screen closed and returns to
			// itself. Otherwise MainActivity is opened and this screen is finished.
			if (getIntent().getBooleanExtra("reload", false)) {
				finish();
				return;
			}
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			// signed in from the main screen (request 12424): it is renewed, not stacked twice
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			LoginActivity.this.finish();
		}

		@Override
		public void onLoginFailed(String errorString) {
			// Dismissed here as well as on success, so either outcome removes the dialog.
			pd.dismiss();
			Toast.makeText(LoginActivity.this, errorString,
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * 联网登陆监听器
	 */
	public interface OnLoginListener {

		/**
		 * 登陆之前 ， 执行显示progressDialog等操作
		 */
		public void preLogin();

		/**
		 * 登陆成功
		 */
		public void onLoginSuccess();

		/**
		 * 登陆失败
		 * 
		 * @param errorString
		 *            传回服务器返回的内容
		 */
		public void onLoginFailed(String errorString);
	}

	/**
	 * @param l
	 *            登陆结果监听器 ，在这里获得登陆成功或者失败的结果再刷新界面
	 */
	public static void login(final Context context, final String account,
			final String pwd, final OnLoginListener l) {
		// preLogin runs on the caller's thread before the request is issued.
		l.preLogin();
		// The server receives the MD5 hash of the typed password, not the text itself.
		HttpDaoImpl.login(context, account, MD5Util.getMD5String(pwd), new JsonResponseHandler(context) {
			@Override
			public void onSuccess(Object result) {
				// The response JSON is mapped onto a new Account before its password field is
				// overwritten locally.
				Account user = new Gson().fromJson(result.toString(),
						Account.class);
				// 密码进行AES加密后在本地保存
				user.password = CryptAES.encode(pwd);
				// Saved before onLoginSuccess, so the next screen already finds the account
				// stored.
				Account.save(context, user);
				l.onLoginSuccess();
			}

			@Override
			public void onFailure(String errorString) {
				l.onLoginFailed(errorString);
			}
		});
	}

	/**
	 * Accepts an Activity or a support Fragment; any other caller, including null, starts nothing.
	 * Both paths use LOGIN_REQUEST_CODE.
	 */
	public static void startActivity(Object caller) {
		Intent intent = null;
		if (caller instanceof Activity) {
			Activity activity = (Activity) caller;
			intent = new Intent(activity, LoginActivity.class);
			activity.startActivityForResult(intent, ParamConstants.LOGIN_REQUEST_CODE);
		} else if (caller instanceof Fragment) {
			Fragment fragment = (Fragment) caller;
			intent = new Intent(fragment.getActivity(), LoginActivity.class);
			// Launched from the host activity, so the result arrives in that activity's
			// onActivityResult, not in the fragment's.
			fragment.getActivity().startActivityForResult(intent, ParamConstants.LOGIN_REQUEST_CODE);
		}
	}
}
