/*
 * Scans for BLE tags by name, keeps the strongest one found, then starts and binds
 * BleProfileService for it and mirrors that service's local broadcasts in a set of text views. A
 * scan runs for at most 10 seconds and leaves its pick in record, which starts out null and is
 * reset when a scan begins; record is shared by the scan callback, the receiver and every button.
 * A connect click registers the receiver with makeIntentFilter, starts the service with buttonType
 * 0, binds to it and resolves mBluetoothDevice, after which onServiceConnected syncs the initial
 * status. Alarm and disconnect clicks restart the service for the same address with buttonType 4
 * and 100. The receiver acts only on broadcasts whose device address ends with record's address
 * and hands each action to a callback that posts view updates to the UI thread.
 */
package cn.sollarix.component.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Suppresses lint's API-level check for the whole class, which calls BLE APIs such as
 * BluetoothManager and startLeScan that need API 18.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set in onServiceConnected and cleared on service disconnect and in onDestroy; the battery
	 * and connect-time branches of the receiver check it for null before querying it.
	 */
	private BleProfileService mService;
	/**
	 * Resolved in the connect click right after bindService; onServiceConnected is delivered on
	 * the main thread after that click returns, so it sees this value.
	 */
	private BluetoothDevice mBluetoothDevice;
	private ServiceConnection mServiceConnection;
	/**
	 * Guards unbindService in onDestroy; it becomes true on every connect click that has a record.
	 */
	private boolean mServiceBound = false;
	private BroadcastReceiver mCommonBroadcastReceiver;
	// 扫描计时器和扫描回调
	private Handler mHandler;
	private BluetoothAdapter.LeScanCallback mLEScanCallback;
	// 设备信息
	private boolean mIsScanning = false;
	private BleConnectedRecordData record;

	// 底部按钮
	private Button bt_connect, bt_disconnect, bt_scan, bt_alarm;
	/**
	 * Latch set by onLessBattery and never cleared here, so the low-battery callback fires once
	 * per activity instance.
	 */
	private boolean isLessBattery;
	// 上部显示
	private TextView tv_name, tv_rssi, tv_space, tv_status, tv_battary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_main);
		bt_connect = (Button) findViewById(R.id.bt_connect);
		bt_disconnect = (Button) findViewById(R.id.bt_disconnect);
		bt_scan = (Button) findViewById(R.id.bt_scan);
		bt_alarm = (Button) findViewById(R.id.bt_alarm);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_rssi = (TextView) findViewById(R.id.tv_rssi);
		tv_space = (TextView) findViewById(R.id.tv_space);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_battary = (TextView) findViewById(R.id.tv_battary);

		// Created on the main thread; it only schedules the 10-second scan timeout.
		mHandler = new Handler();

		scanClickListener bt_scanClickListner = new scanClickListener();
		bt_scan.setOnClickListener(bt_scanClickListner);
		connectClickListener bt_connectClickListner = new connectClickListener();
		bt_connect.setOnClickListener(bt_connectClickListner);
		disconnectClickListener bt_disconnectClickListner = new disconnectClickListener();
		bt_disconnect.setOnClickListener(bt_disconnectClickListner);
		alarmClickListener bt_alarmClickListner = new alarmClickListener();
		bt_alarm.setOnClickListener(bt_alarmClickListner);
		mCommonBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// Address of the device the broadcast concerns; the endsWith test drops broadcasts
				// for any device other than the selected record, and all of them while record is
				// null.
				final String mAuthor = intent
						.getStringExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DEVICE_ADDRESS");
				if (record != null && mAuthor.endsWith(record.getAddress())) {
					/*
					 * 连接状态改变
					 */
					if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECTION_STATE"
							.equals(action)) {
						// Values 2, 1 and 0 equal BluetoothProfile's CONNECTED, CONNECTING and
						// DISCONNECTED; -1 is the service's link-loss value, and a missing extra
						// defaults to 0, which is treated as disconnected.
						final int state = intent.getIntExtra(
								"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECTION_STATE",
								0);
						switch (state) {
						// Only logged: the status text switches to connected on a bonded broadcast
						// or when the bound service reports an existing connection.
						case 2: {
							DebugLogger.d("ProximityActivity", "STATE_CONNECTED");

							break;
						}
						case 0: {
							DebugLogger.d("ProximityActivity", "STATE_DISCONNECTED");
							onDeviceDisconnected();
							break;
						}
						case 1: {
							DebugLogger.d("ProximityActivity", "STATE_CONNECTING");
							onDeviceConnecting();
							break;
						}
						case -1: {
							DebugLogger.d("ProximityActivity", "STATE_LINK_LOSS");
							onLinklossOccur();
							break;
						}
						default:
							// there should be no other states
							break;
						}
					} else

					/*
					 * 发现服务
					 */
					if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_SERVICES_DISCOVERED"
							.equals(action)) {
						// 看什么service发现了
						final boolean primaryService = intent
								.getBooleanExtra(
										"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_PRIMARY",
										false);
						final boolean secondaryService = intent
								.getBooleanExtra(
										"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_SECONDARY",
										false);
						// The device counts as supported only when the primary service is present;
						// the secondary flag is passed on as the optional-services result.
						if (primaryService) {
							onServicesDiscovered(secondaryService);
						} else {
							onDeviceNotSupported();
						}
					} else

					/*
					 * bond 状态改变
					 */
					if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BOND_STATE".equals(action)) {
						// The default BOND_NONE, like any other unlisted state, matches no case
						// and does nothing.
						final int state = intent.getIntExtra(
								"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BOND_STATE",
								BluetoothDevice.BOND_NONE);
						switch (state) {
						case BluetoothDevice.BOND_BONDING: {
							onBondingRequired();
							break;
						}
						case BluetoothDevice.BOND_BONDED: {
							// A finished bond is also treated as a completed connection.
							onBonded(mAuthor);
							onDeviceConnected();
							break;
						}
						}
					}
					/*
					 * 电量
					 */
					else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BATTERY_LEVEL"
							.equals(action)) {
						if (mService != null) {
							// The level is read from the service for this address, not from the
							// intent. Example: a reading of 14 calls onLessBattery and sets the
							// latch, so a later reading of 10 shows the value without calling it
							// again.
							onBatteryValueReceived(mService
									.getBattaryPercent(mAuthor));
							if (mService.getBattaryPercent(mAuthor) < 15) {
								if (!isLessBattery)
									onLessBattery();
							}
						}

					} else

					/*
					 * 错误消息
					 */
					if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_ERROR".equals(action)) {
						onError(
								intent.getStringExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_MESSAGE"),
								intent.getIntExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_CODE", 0));
					}
					/*
					 * RSSI
					 */
					else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RSSI_VALUE"
							.equals(action)) {
						// A missing extra defaults to -1, which falls into the far branch of
						// onRSSIValueReceived.
						onRSSIValueReceived(intent.getIntExtra(
								"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_RSSI_VALUE", -1));
					} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_FINBUTTON_STATE"
							.equals(action)) {

						if (mService != null) {
							DebugLogger.i("dododebug", "prox BROADCAST_FINDBUTTON_STATE");
						}

					} else if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECT_TIME"
							.equals(action)) {
						if (mService != null) {
							// The elapsed time is current epoch seconds minus the service's
							// connected time for this address, passed on as seconds.
							onConnectTimeReceive(System.currentTimeMillis()
									/ 1000L - mService.getConnectedTime(mAuthor));
						}
					}
				}

			}
		};
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				DebugLogger.d("ProximityActivity", "onServiceConnected");
				// The cast holds only while the service runs in this process and returns its
				// LocalBinder.
				mService = ((BleProfileService.LocalBinder) service)
						.getService();
				// Syncs status on bind: connected shows status and battery, a device index from 0
				// to 4 shows connecting, and anything else shows disconnected.
				if (mService.getGattConnectState(mBluetoothDevice) == BluetoothProfile.STATE_CONNECTED) {
					onDeviceConnected();
					onBatteryValueReceived(mService.getBattaryPercent(record
							.getAddress()));
				} else if (mService.getBluetoothDeviceIndex(mBluetoothDevice) >= 0
						&& mService.getBluetoothDeviceIndex(mBluetoothDevice) <= 4)
					onDeviceConnecting();
				else
					onDeviceDisconnected();
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				DebugLogger.d("ProximityActivity", "onServiceDisconnected");
				mService = null;
			}
		};
		// Keeps the matching device with the highest RSSI seen during the scan. Example: R616 at
		// -70 then R621 at -60 replaces the record, because -60 > -70.
		mLEScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi,
					byte[] scanRecord) {

				String disStr = device.getName();
				if (disStr != null
						&& (disStr.equalsIgnoreCase("Rtrivr_R616")
						|| disStr
								.equalsIgnoreCase("Rtrivr_R621"))) {
					if (record == null) {
						// If building the first record throws, record stays null and the next
						// matching result tries again.
						try {
							record = new BleConnectedRecordData(device);
							record.setRssi(rssi);
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					} else {
						if (rssi > record.getRssi()) {
							record = new BleConnectedRecordData(device);
							record.setRssi(rssi);
						}
					}
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mCommonBroadcastReceiver);
		if (mServiceBound) {
			unbindService(mServiceConnection);
			mServiceBound = false;
		}
		mService = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists the eight actions the receiver branches on; the connect click passes it when
	 * registering.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECTION_STATE");
		intentFilter.addAction("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_SERVICES_DISCOVERED");
		intentFilter.addAction("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BOND_STATE");
		intentFilter.addAction("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BATTERY_LEVEL");
		intentFilter.addAction("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RSSI_VALUE");
		intentFilter.addAction("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_ERROR");
		intentFilter.addAction("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_FINBUTTON_STATE");
		intentFilter.addAction("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECT_TIME");
		return intentFilter;
	}

	/**
	 * 判断蓝牙是否打开
	 */
	protected boolean isBLEEnabled() {

		// Also caches the adapter in mBluetoothAdapter, which stopScanBLE and the connect click
		// use later; a record exists only after a scan has run this check, so the adapter is set
		// by then.
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();
		final boolean isEnabled = mBluetoothAdapter != null
				&& mBluetoothAdapter.isEnabled();
		return isEnabled;
	}

	/**
	 * 扫描蓝牙
	 */
	private void startScanBLE() {
		// With Bluetooth off or no adapter, the click does nothing.
		if (!isBLEEnabled()) {
			// TODO 打开蓝牙
		} else {
			if (!mIsScanning) {
				mBluetoothAdapter.startLeScan(mLEScanCallback);
				mIsScanning = true;
				// Cleared so the scan picks from fresh results instead of keeping the previous
				// pick.
				record = null;
				// Set timeout to stop scan.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Fires 10000 ms after the scan starts; the flag check keeps it from
						// reprocessing a scan that has already stopped.
						if (mIsScanning) {
							stopScanBLE();
						}
					}
				}, 10000);
			}
		}

	}

	/**
	 * Stop BLE device scanning.
	 */
	private void stopScanBLE() {
		// stopLeScan is called every time, but the name and RSSI views update only when this call
		// ends an active scan.
		mBluetoothAdapter.stopLeScan(mLEScanCallback);
		if (mIsScanning) {
			mIsScanning = false;
			if (record != null) {
				tv_name.setText(record.getName());
				tv_rssi.setText(Integer.toString(record.getRssi()));
			}
		}

	}

	/**
	 * Start profile service.
	 */
	public void startBlProfileService(String address, int buttonType) {
		// Restarts the service for an address with a buttonType that the service interprets; the
		// alarm click passes 4 and the disconnect click passes 100.
		final Intent service = new Intent();

		service.putExtra("bluetoothInfo", address);
		service.putExtra("buttonType", buttonType);
		service.setClass(this, BleProfileService.class);
		startService(service);

	}

	// ============================需要从写定义的回调方法===========================
	public void onRSSIValueReceived(final int rssi) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 更新UI
				tv_rssi.setText(rssi + "");
				// Distance bands: 60 and up is very near, 30 to 59 is near, and lower is far.
				// Example: 45 shows 近.
				if (rssi >= 60) {
					tv_space.setText("很近");
				} else if (rssi >= 30) {
					tv_space.setText("近");
				} else {
					tv_space.setText("远");
				}
			}
		});

	}

	/**
	 * 链接丢失处理
	 */
	public void onLinklossOccur() {
		DebugLogger.d("ProximityActivity", "onLinklossOccur");
		// Besides the status, it blanks the battery, RSSI and distance views so stale values
		// aren't shown.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_status.setText("断开连接");
				tv_battary.setText("");
				tv_rssi.setText("");
				tv_space.setText("");
			}
		});

	}

	/**
	 * 电量过低
	 */
	public void onLessBattery() {
		isLessBattery = true;
	}

	/**
	 * 已连接
	 */
	public void onDeviceConnected() {
		DebugLogger.d("ProximityActivity", "onDeviceConnected");
		// Posted with runOnUiThread so it can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_status.setText("已连接");
			}
		});

	}

	/**
	 * 正在连接
	 */
	public void onDeviceConnecting() {
		DebugLogger.d("ProximityActivity", "onConnecting");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_status.setText("正在连接");
				tv_battary.setText("");
				tv_rssi.setText("");
				tv_space.setText("");
			}
		});
	}

	/**
	 * 连接断开
	 */
	public void onDeviceDisconnected() {
		DebugLogger.d("ProximityActivity", "onDeviceDisconnected");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_status.setText("连接断开");
			}
		});
	}

	/**
	 * 设备错误处理
	 */
	public void onDeviceError() {
		DebugLogger.d("ProximityActivity", "onDeviceError");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * 设备service
	 */
	public void onServicesDiscovered(final boolean optionalServicesFound) {
		DebugLogger.d("ProximityActivity", "onServicesDiscovered");
	}

	public void onBondingRequired() {
		DebugLogger.d("ProximityActivity", "onBondingRequired");
	}

	/**
	 * 绑定
	 * 
	 * @param mAuthor
	 */
	public void onBonded(final String mAuthor) {
		DebugLogger.d("ProximityActivity", "default");
	}

	/**
	 * 不支持连接的设备
	 */
	public void onDeviceNotSupported() {
		DebugLogger.d("ProximityActivity", "onDeviceNotSupported");
	}

	/**
	 * 错误消息
	 * 
	 * @param message
	 */
	public void onError(final String message, final int errorCode) {
		DebugLogger.e("ProximityActivity", "Error occured: " + message
				+ ",  error code: " + errorCode);
		onDeviceError();
	}

	/**
	 * 连接时间
	 */
	public void onConnectTimeReceive(final long connectTime) {
		// Splits seconds into hours plus two-digit minutes and seconds. Example: 3725 gives "1",
		// "02" and "05".
		final String connect_hour = connectTime / 3600L + "";
		final String connect_min = connectTime % 3600 / 60 < 10 ? "0"
				+ connectTime % 3600 / 60 : connectTime % 3600 / 60 + "";
		final String connect_second = connectTime % 60 < 10 ? "0"
				+ connectTime % 60 : connectTime % 60 + "";
	}

	/**
	 * 电量更新
	 */
	public void onBatteryValueReceived(final int batteryValue) {
		DebugLogger.d("ProximityActivity", "onBatteryValueReceived");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_battary.setText(batteryValue + "");
			}
		});
	}

	/*
	 * 底部功能栏目
	 */

	// 扫描功能
	class scanClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startScanBLE();

		}

	}

	// 报警功能
	class alarmClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sends buttonType 4 for the selected device and does nothing until a scan has found
			// one.
			if (record != null)
				startBlProfileService(record.getAddress(), 4);
		}

	}

	// 连接功能
	class connectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (record != null) {
				// Unregistering first keeps repeated connect clicks from registering the same
				// receiver twice.
				LocalBroadcastManager.getInstance(MainActivity.this)
						.unregisterReceiver(mCommonBroadcastReceiver);
				LocalBroadcastManager.getInstance(MainActivity.this)
						.registerReceiver(mCommonBroadcastReceiver,
								makeIntentFilter());
				final Intent service = new Intent();

				service.putExtra("bluetoothInfo",
						record.getAddress());
				service.putExtra("buttonType", 0);
				service.setClass(MainActivity.this, BleProfileService.class);
				startService(service);

				// Flags 0 means binding does not create the service, so it depends on the
				// startService call just before it.
				bindService(service, mServiceConnection, 0);
				mServiceBound = true;
				// Uses the adapter cached by isBLEEnabled during the scan that produced the
				// record.
				mBluetoothDevice = mBluetoothAdapter
						.getRemoteDevice(record.getAddress());
			}

		}

	}

	// 断开连接功能
	class disconnectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sends buttonType 100 for the selected device and does nothing without a record.
			if (record != null)
				startBlProfileService(record.getAddress(), 100);
		}
	}

}
