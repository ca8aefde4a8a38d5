/*
 * Opens one camera screen chosen by the action in an InitParam passed through the intent. onCreate
 * validates that parameter with InitParam.check, then sets the navigation bar title and adds the
 * matching fragment to the content container. Key handling reads the same parameter: back in a
 * non-portrait orientation requests portrait, and in setup mode back asks the setup fragment for
 * its exit dialog.
 */
package cn.sollarix.iermulib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.list.CameraListFragment;
import cn.sollarix.iermulib.setting.CamInfoFragment;
import cn.sollarix.iermulib.setting.CamPeriodFragment;
import cn.sollarix.iermulib.setting.CamRepeatFragment;
import cn.sollarix.iermulib.setting.CamTimeFragment;
import cn.sollarix.iermulib.setting.EditNameFragment;
import cn.sollarix.iermulib.setting.SettingFragment;
import cn.sollarix.iermulib.setup.CmsSetupFragment;
import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;

@SuppressWarnings("ConstantConditions")
public class FenvavelActivity extends BaseActivity {

	/**
	 * Extra key for the InitParam; onCreate calls check() on whatever it holds, so callers must
	 * put one.
	 */
	public static final String INIT_PARAM = "init_param";

	/**
	 * The single fragment added in onCreate; it stays null for the play actions and after a failed
	 * check, and onKeyDown reads it.
	 */
	private Fragment mFragment;
	public NavigationBar navBar;
	private InitParam initParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_fenvavel);
		initParam = (InitParam) getIntent().getSerializableExtra(INIT_PARAM);
		String checkResult = initParam.check();
		// check() returns null when valid; on any message the method returns before navBar is
		// found or a fragment added, leaving the bare layout.
		if (!InitParam.isEmpty(checkResult)) {
			ToastUtil.toast(this, checkResult);
			return;
		}
		// Must come before the switch, because every title call below, setTitle included, goes
		// through navBar.
		navBar = (NavigationBar) findViewById(R.id.nav_bar);
		switch (initParam.action) {
			case InitParam.ACT_LIST:// 摄像头列表
				if (InitParam.isEmpty(initParam.title)) {
					navBar.setTitle("摄像头列表");
				} else {
					setTitle(initParam.title);
				}
				mFragment = new CameraListFragment();
				// Each fragment gets the whole extras bundle, so it can read the InitParam under
				// INIT_PARAM itself.
				mFragment.setArguments(getIntent().getExtras());
				break;
			case InitParam.ACT_SETUP:// 绑定摄像头
				mFragment = new CmsSetupFragment();
				mFragment.setArguments(getIntent().getExtras());
				break;
			case InitParam.ACT_SETTING:// 摄像头设置
				navBar.setTitle("设置");
				mFragment = new SettingFragment();
				mFragment.setArguments(getIntent().getExtras());
				break;
			case InitParam.SETTING_EDIT_NAME:// 摄像头设置-摄像头描述
				navBar.setTitle("摄像机描述");
				mFragment = new EditNameFragment();
				mFragment.setArguments(getIntent().getExtras());
				break;
			case InitParam.SETTING_CAM_INFO:// 摄像头设置-固件信息
				navBar.setTitle("摄像机信息");
				mFragment = new CamInfoFragment();
				mFragment.setArguments(getIntent().getExtras());
				break;
			case InitParam.SETTING_CAM_TIME:// 摄像头设置-定时开关机
				navBar.setTitle("定时开机");
				mFragment = new CamTimeFragment();
				mFragment.setArguments(getIntent().getExtras());
				break;
			case InitParam.SETTING_CAM_PERIOD:// 定时开关机-开关机时间
				navBar.setTitle("摄像机信息");
				mFragment = new CamPeriodFragment();
				mFragment.setArguments(getIntent().getExtras());
				break;
			case InitParam.SETTING_CAM_REPEAT:// 定时开关机-重复周期
				navBar.setTitle("定时开机");
				mFragment = new CamRepeatFragment();
				mFragment.setArguments(getIntent().getExtras());
				break;
			// Play actions pass check() but create no fragment, so nothing is added.
			case InitParam.ACT_PLAY_LIVE:// 播放-实时视频
				break;
			case InitParam.ACT_PLAY_RECORD:// 播放-录像
				break;
		}
		if (mFragment != null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.content_container, mFragment);
			fragmentTransaction.commit();
		}
	}

	public void setTitle(String title) {
		navBar.setTitle(title);
	}

	/**
	 * 物理按键拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in setup mode even when the fragment is not a CmsSetupFragment, so the
		// key never reaches the default handling here.
		if (keyCode == KeyEvent.KEYCODE_BACK && initParam.action == InitParam.ACT_SETUP) {
			if (mFragment instanceof CmsSetupFragment)
				((CmsSetupFragment) mFragment).showExitDlg();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 物理按键拦截
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// This runs before onKeyDown for the same key, so in a non-portrait orientation the back
		// press only requests portrait and the setup dialog is not shown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
