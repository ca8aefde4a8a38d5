/*
 * Main screen for one person and a measuring device. It shows that person's avatar and profile,
 * hosts a BloodRecordFragment list of records, and starts the measure and result flow. Starting a
 * measurement opens MumuMeasureActivity with request 0x88. An OK reading is forwarded to
 * MumuResultActivity with request 0x99, and an OK from there refreshes the list and records
 * RESULT_OK for this screen's caller. The start and data buttons send logged-out users to
 * LoginActivity instead. A tip dialog opens by itself on the first visit and again whenever the
 * navigation bar's right image is tapped.
 */
package com.melrero.sollarix.activity.zhen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;
import cn.sollarix.widget.pickimage.util.ImageUtil;

import com.melrero.sollarix.HomeApplication;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.fragment.zhen.BloodRecordFragment;
import com.melrero.sollarix.util.GuideDialogUtil;
import com.melrero.sollarix.util.JumpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MumuMainActivity extends BaseActivity {

	private NavigationBar mNav;
	private ImageButton mShareImg;
	private Button mDataCountBtn;
	private ImageView mShowBloodUserImg;// 血压用户头像
	private ImageView mSexImg;
	private TextView mUserNameTv;// 血压用户姓名
	private TextView mUserAgeTv;// 血压用户年龄
	private TextView mUserTallTv;// 血压用户身高
	private TextView mUserWeightTv;// 血压用户体重
	private Animation deviceShowAnim;
	private Handler mHandler;

	private View mStartMeasureBtn;
	private View mDeviceImg;
	private BloodRecordFragment mListFragment;

	//联系人
	public User mCurrentUser;

	// 蓝牙适配器
	BluetoothAdapter mBtAdapter;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_blood_pressure);
		// The person comes from the "CurrentUser" extra and may be null. onResume then skips the
		// profile block, and the same object is passed on to the measure and data screens.
		mCurrentUser = (User) getIntent().getSerializableExtra("CurrentUser");
		mHandler = new Handler();
		deviceShowAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_start_device_show);
		ImageUtil.initImageLoader(this, imageLoader);
		options = ImageUtil.initImageOptions(R.drawable.icon_role_add_avater,
				R.drawable.icon_role_add_avater, 100);
		initView();
		initClickListener();
		guide();
	}

	private void initView() {
		mNav = (NavigationBar) findViewById(R.id.nav_bar);
		mStartMeasureBtn = findViewById(R.id.btn_start);
		mDeviceImg = findViewById(R.id.icon_device);
		// The device icon starts fully transparent, and onWindowFocusChanged later animates it in
		// and sets alpha to 1.
		mDeviceImg.setAlpha(0f);
		mShareImg = (ImageButton) findViewById(R.id.btn_share);

		mShowBloodUserImg = (ImageView) findViewById(R.id.user_img);
		mSexImg = (ImageView) findViewById(R.id.user_sex);
		mUserNameTv = (TextView) findViewById(R.id.user_name);
		mUserAgeTv = (TextView) findViewById(R.id.user_age);
		mUserTallTv = (TextView) findViewById(R.id.user_tall);
		mUserWeightTv = (TextView) findViewById(R.id.user_weight);
		mDataCountBtn = (Button) findViewById(R.id.btn_data_count);

		initPage();
	}

	private void initPage() {

		mListFragment = new BloodRecordFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// mListFragment keeps the reference to the fragment placed in R.id.container so that
		// onActivityResult can call refresh on it.
		transaction.replace(R.id.container, mListFragment);
		transaction.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile is redrawn on every resume, but only when an account is logged in and a
		// person was passed in.
		if (Account.hasLogin(this)) {
			if(mCurrentUser!=null){

				imageLoader.displayImage(
						ImageUtil.getImageThumbUrl(this,
								Account.getInstance(this).TOKEN, mCurrentUser.getPortrait()), mShowBloodUserImg, options);
				mUserNameTv.setText(mCurrentUser.getName());
				mUserAgeTv.setText(mCurrentUser.getAge());
				mUserTallTv.setText(mCurrentUser.getHeight());
				mUserWeightTv.setText(mCurrentUser.getWeight());
				mSexImg.setImageResource(mCurrentUser.getGender().equals("1") ? R.drawable.icon_device_gender_male
						: R.drawable.icon_device_gender_female);
				mUserNameTv.setText(mCurrentUser.getName());
				// This second pass appends units, so an age of "30" shows as 30岁 and a height of
				// "170" as 170cm. A gender of "1" picks the male icon, and any other value picks
				// the female one.
				mUserAgeTv.setText(mCurrentUser.getAge() + "岁");
				mUserTallTv.setText(mCurrentUser.getHeight() + "cm");
				mUserWeightTv.setText(mCurrentUser.getWeight() + "kg");
				if(mCurrentUser.getGender().equals("1")) {
					mSexImg.setImageResource(R.drawable.icon_device_gender_male);
				} else {
					mSexImg.setImageResource(R.drawable.icon_device_gender_female);
				}
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window regains focus, the icon animation restarts 500 ms later;
		// clearAnimation stops any earlier run first.
		if (hasFocus) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mDeviceImg.clearAnimation();
					mDeviceImg.startAnimation(deviceShowAnim);
					mDeviceImg.setAlpha(1f);
				}
			}, 500);
		}
	}

	private void guide() {
		SharedPreferences sp = getSharedPreferences(
				HomeApplication.INDEX_LOCAL_DATA, MODE_PRIVATE);
		// A missing key reads as true, so the guide shows on the first visit. The flag is written
		// false before the dialog is built, so the guide never opens by itself again, even if that
		// first visit is cut short.
		boolean isFirst = sp.getBoolean("isFirstMumuMainActivity", true);
		if (isFirst) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstMumuMainActivity", false);
			editor.commit();
			createGuide();
		}
	}

	private void createGuide() {
		// The five tip images are handed to GuideDialogUtil in the order they are shown.
		new GuideDialogUtil(this, new int[] { R.drawable.tip_xue_1,
				R.drawable.tip_xue_2, R.drawable.tip_xue_3, R.drawable.tip_xue_4,
				R.drawable.tip_xue_5});
	}

	private void initClickListener() {
		mShareImg.setOnClickListener(clickListener);
		mStartMeasureBtn.setOnClickListener(clickListener);
		mDataCountBtn.setOnClickListener(clickListener);
		mNav.setRightImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MumuMainActivity.this.createGuide();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_prompt:

				JumpUtil.gotoTao(MumuMainActivity.this,true);

				break;

			case R.id.btn_start:
				// Without a login the user goes to LoginActivity, and no measurement request is
				// started.
				if (Account.hasLogin(getBaseContext())) {
					Intent intent = new Intent(MumuMainActivity.this,
							MumuMeasureActivity.class);
					intent.putExtra("CurrentUser", mCurrentUser);
					// Request code 0x88 ties the reply to the matching branch in onActivityResult.
					startActivityForResult(intent, 0x88);
				} else {
					Intent intent = new Intent(MumuMainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.btn_data_count:

				if (Account.hasLogin(getBaseContext())) {
					Intent intent = new Intent(MumuMainActivity.this,
							MumuDataActivity.class);
					intent.putExtra("CurrentUser", mCurrentUser);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MumuMainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果有人的登陆打开蓝牙时也需要登录
		if (requestCode == 999) {
			// measure runs only when the adapter exists and Bluetooth is on; otherwise a centred
			// toast is shown.
			if (mBtAdapter != null && mBtAdapter.isEnabled()) {
				measure();
			} else {
				ToastUtil.toast(this, Gravity.CENTER, "打开蓝牙才能使用");
			}
		} else if (requestCode == 0x88 && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(MumuMainActivity.this,
					MumuResultActivity.class);
			// data carries the reading ("intent_name") that MumuResultActivity needs.
			intent.putExtras(data);
			startActivityForResult(intent, 0x99);
		} else if (requestCode == 0x99 && resultCode == Activity.RESULT_OK) {
			// After a result is saved the list reloads with refresh(true) and RESULT_OK is
			// recorded for whoever opened this screen. This screen itself stays open.
			mListFragment.refresh(true);
			setResult(RESULT_OK);
		}

	}
	/**
	 * Unlike the btn_start path, this uses startActivity and passes no CurrentUser extra, so no
	 * 0x88 reply comes back and the result chain does not start.
	 */
	private void measure(){
		if(Account.hasLogin(this)){
			Intent intent = new Intent(MumuMainActivity.this, MumuMeasureActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(MumuMainActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	}
}
