/*
 * Hosts four tab fragments and handles the keys that leave or redirect the screen. initView builds
 * one indicator per fragment and selects the first, and onResume can jump to the last tab when the
 * application flag asks for it. The back key first steps back in the shop web view; exiting then
 * needs a second press within two seconds. Preparing the options menu opens either settings or
 * login, depending on the sign-in state.
 */
package com.melrero.sollarix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.http.util.UpdateUtil;
import cn.sollarix.ui.BaseActivity;

import com.melrero.sollarix.HomeApplication;
import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.fragment.ControllEnterFragment;
import com.melrero.sollarix.fragment.MeasureFragment;
import com.melrero.sollarix.fragment.ObserveFragment;
import com.melrero.sollarix.fragment.ShopFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	/**
	 * Static so that setCurrent can switch tabs without an instance. It points at the tab host of
	 * the most recently created activity.
	 */
	private static FragmentTabHost mTabHost;
	private Class[] mFragmentArray = new Class[] { MeasureFragment.class,ControllEnterFragment.class,ObserveFragment.class, ShopFragment.class };
	private int[] mImageArray = new int[] { R.drawable.style_tab_measure,R.drawable.style_tab_control,R.drawable.style_tab_observe, R.drawable.style_tab_shop };
	 
	private LayoutInflater mLayoutInflater;
	private ImageView mHomeImg;
	private ViewGroup.LayoutParams mHomeParam;
	private TextView mHomeTv;
	private String[] mTextArray;
	public static Context context;
	/**
	 * Holds the last tab index, not the count: four fragments give 3.
	 */
	public static int PAGE_COUNT = 0;
	/**
	 * Static exit state: isExit marks a first back press, and hasTask marks that a reset is
	 * already queued.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Handler myHandler = new Handler();
	private Timer tExit = new Timer();
	/**
	 * Posted to myHandler by onKeyDown. Two seconds after the first press it clears both flags,
	 * which closes the exit window.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("main", ""+System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		Window window=getWindow();
		window.clearFlags
		(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		context = this;
		 
		setContentView(R.layout.activity_main);
		mTextArray = getResources().getStringArray(R.array.tab_name);
		initView();
		 
		Log.v("main", ""+System.currentTimeMillis());
		UpdateUtil.getInstance(this).umsappCheck(false);
	}

	@Override
	protected void setCustomEnterAnim() {
		overridePendingTransition(R.anim.alpha_0_1, R.anim.stay_out);
	}
	@Override
	protected void setCustomExitAnim() {
		overridePendingTransition(R.anim.scale_old_in, R.anim.scale_new_out);
	}
	@Override
	protected void onDestroy() {
		// The flags are static and would outlive this instance, so they are reset together with
		// removing the pending callback.
		myHandler.removeCallbacks(task);
		isExit = false;
		hasTask = false;
		tExit.cancel();
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before switching, so later resumes keep the current tab.
		if(HomeApplication.getIsJumpToTao()){
			HomeApplication.setIsJumpToTao(false);
			mTabHost.setCurrentTab(PAGE_COUNT);
		}
	}
	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		PAGE_COUNT = mFragmentArray.length - 1;
		View view= null ;
		// The inclusive bound covers indexes 0 to 3, so the tab_name array must have at least four
		// entries.
		for (int i = 0; i <= PAGE_COUNT; i++) {
			View indicator = getTabItemView(i);
			if(i==0){
				view = indicator;
			}
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(
					indicator);
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
		}
		// Clicking the first indicator selects tab 0 on start.
		view.performClick();
	}

	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {

		View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_item_img);
		imageView.setImageResource(mImageArray[index]);
		if (mHomeParam == null) {
			mHomeParam = imageView.getLayoutParams();
		}
		TextView textView = (TextView) view.findViewById(R.id.tab_item_tv);
		textView.setText(mTextArray[index]);
		// Index 2 is the ObserveFragment tab; its text and image views are kept in fields.
		if (index == 2) {
			mHomeTv = textView;
			mHomeImg = imageView;
		}
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回结果为RESULT_OK时重新打开登录页面并关闭当前页面
		if (requestCode == 153 && resultCode == RESULT_OK) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Requires an earlier onCreate; before that mTabHost is null.
	 */
	public static void setCurrent(int index) {
		mTabHost.setCurrentTab(index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean back = true;
			try {
				// When the shop web view is on a URL other than ShopFragment.webUrl and has
				// history, back moves one page back and resets the exit state instead of counting
				// toward exit.
				if (ShopFragment.mWebView != null
						&& !ShopFragment.webUrl
								.equals(ShopFragment.mWebView.getUrl())) {
					if (ShopFragment.mWebView.canGoBack()) {
						isExit = false;
						ShopFragment.mWebView.goBack();
						return back;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The first press shows the hint and queues the reset once; a second press before the
			// reset runs calls exit.
			if (!isExit) {
				isExit = true;
				ToastUtil.toast(this, getResources().getString(R.string.click_quit));
				if (!hasTask) {
					hasTask = true;
					myHandler.postDelayed(task, 2000);
				}
			} else {
				exit();
			}
		}

		return false;
	}

	private void exit() {
		try {
			// Also finishes the activity held in SelectChannelActivity.sa and reports the process
			// end to analytics before System.exit. If an exception occurs, the process still
			// exits.
			if (SelectChannelActivity.sa != null) {
				SelectChannelActivity.sa.finish();
			}
			MobclickAgent.onKillProcess(this);
			finish();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
	/**
	 * 监控menu键
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs on each menu preparation. Signed-in users open settings with request 153, and
		// onActivityResult turns a RESULT_OK from it into a fresh login.
		if(Account.hasLogin(this)){
			// 如果已经登录，跳到设置页面，否则跳转到登录页面
			Intent intent = new Intent(this, SettingActivity.class);
			startActivityForResult(intent, 153);
		}else{
			LoginActivity.startActivity(this);
		}
		return true;
	}
}
