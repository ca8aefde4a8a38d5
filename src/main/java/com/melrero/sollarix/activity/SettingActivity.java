/*
 * Settings screen that turns taps on the rows of activity_setting into navigation. The account row
 * opens AcountActivity for a result, the feedback and about rows start their screens, and the
 * update row asks UpdateUtil to check for a new version. onCreate binds the row views before it
 * attaches the one shared click listener. When AcountActivity comes back with RESULT_OK, this
 * screen passes that result up to its own caller and closes.
 */
package com.melrero.sollarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.sollarix.http.util.UpdateUtil;
import cn.sollarix.ui.BaseActivity;

import com.melrero.sollarix.R;

public class SettingActivity extends BaseActivity{
	
	/**
	 * 设备列表
	 */
	private LinearLayout mDeviceCountRl;
	/**
	 * 数据同步
	 */
	private LinearLayout mDataSynchronizationRl;
	/**
	 * 关于
	 */
	private LinearLayout mAboutUsRl;
	//我的信息
	private LinearLayout setting_msg_rl;
	//检查版本更新
	private LinearLayout update_version_rl;
	//意见反馈
	private LinearLayout feedback_rl;
	//消息中心
	private LinearLayout msg_center;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// initView must run first, because initClickListener calls setOnClickListener on the
		// fields that initView fills.
		initView();
		initClickListener();
	}

	@Override
	protected void setCustomEnterAnim() {
		overridePendingTransition(R.anim.bottom_in, R.anim.stay_out);
	}

	@Override
	protected void setCustomExitAnim() {
		overridePendingTransition(R.anim.stay_in, R.anim.bottom_out);
	}


	private void initView() {
		mDataSynchronizationRl = (LinearLayout) findViewById(R.id.data_synchronization_rl);
		mDeviceCountRl = (LinearLayout) findViewById(R.id.device_count_rl);
		mAboutUsRl = (LinearLayout) findViewById(R.id.about_us_rl);
		setting_msg_rl = (LinearLayout) findViewById(R.id.setting_msg_rl);
		update_version_rl = (LinearLayout) findViewById(R.id.update_version_rl);
		feedback_rl = (LinearLayout) findViewById(R.id.feedback_rl);
		msg_center = (LinearLayout)findViewById(R.id.msg_center);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used to open AcountActivity. An OK there is forwarded with
		// setResult so the activity that opened settings also sees RESULT_OK. Any other code or
		// result leaves this screen open.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	private void initClickListener() {
		mAboutUsRl.setOnClickListener(clickListener);
		mDataSynchronizationRl.setOnClickListener(clickListener);
		mDeviceCountRl.setOnClickListener(clickListener);
		setting_msg_rl.setOnClickListener(clickListener);
		update_version_rl.setOnClickListener(clickListener);
		feedback_rl.setOnClickListener(clickListener);
		msg_center.setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves every row and dispatches on the view id. Rows whose id has no case fall
	 * to default and nothing happens.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.setting_msg_rl:
				Intent intent = new Intent(getApplicationContext(),
						AcountActivity.class);
				startActivityForResult(intent, 0);
				
				break;
			case R.id.feedback_rl:
				startActivity(new Intent(SettingActivity.this,FeedBackActivity.class));
				break;
			case R.id.update_version_rl:
				// The true flag is handed to umsappCheck as is; UpdateUtil decides what it
				// selects.
				UpdateUtil.getInstance(SettingActivity.this).umsappCheck(true);				
				break;
			case R.id.about_us_rl:
				startActivity(new Intent(SettingActivity.this,AboutUsActivity.class));
				break;
			default:
				break;
			}
			
		}
	};
	
	
}
