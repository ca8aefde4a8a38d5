/*
 * Creates the shared Bluetooth object at startup on API 18 or later and holds static app-wide
 * values, including a one-shot flag that MainActivity's onResume clears before showing its last
 * tab.
 */
package com.melrero.sollarix;

import android.app.Application;
import android.os.Build;

import com.chronocloud.ryfibluetoothlibrary.BluetoothOpration;

public class HomeApplication extends Application {
	/**
	 * Left null below API 18, because onCreate skips creating it there.
	 */
	public static BluetoothOpration bluetoothOpration;
	public static final String SERV_ROOT_ADDR = "WLCloudServer";
	public static final String ipPort = System.getProperty("sollarix.ipport", "203.0.113.10:3158");
	private static boolean isJumpToTao = false;
	public static String INDEX_LOCAL_DATA = "INDEX_LOCAL_DATA";

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= 18) { // 加入API检测，因为蓝牙API只有18以上才支持
			bluetoothOpration = new BluetoothOpration(this);
		}
	}

	public static boolean getIsJumpToTao() {
		return isJumpToTao;
	}

	public static void setIsJumpToTao(boolean isJumpToTao) {
		HomeApplication.isJumpToTao = isJumpToTao;
	}
}
