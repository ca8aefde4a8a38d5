/*
 * Scans for BLE devices for ten seconds, lists those whose name matches one of two fixed names,
 * and relays status broadcasts from the BLE profile service to its BleCallback methods. onCreate
 * builds the Handler and the ListView before initBle and the scan, because scan results are posted
 * to that Handler and added to the adapter. It then starts and binds the profile service and
 * registers a local receiver using the service's filter. onDestroy unbinds and unregisters. The
 * callback methods have empty bodies, so relayed events go no further.
 */
package cn.sollarix.component.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

@SuppressLint("NewApi")
public class BleListActivity extends Activity implements BleCallback {

	/** 蓝牙管理 */
	private BluetoothAdapter mBluetoothAdapter;
	/** LIST 适配器 */
	private BleAdapter bleAdapter;
	/** LIST 控件 */
	private ListView list;
	/** 定时器 */
	private Handler mHandler;

	private boolean mScanning;
	/** 扫描周期 单位ms */
	private static final long SCAN_PERIOD = 10000;

	/** 广播接收 */
	private BroadcastReceiver mCommonBroadcastReceiver;

	/** 扫描回掉 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// onLeScan runs on a Bluetooth binder thread, so the adapter and the list are touched
			// only inside mHandler.post, on the main thread.
			if (device != null) {

				String name = device.getName();
				// getName returns null for a device that advertises no name; the match ignores
				// case.
				if (name != null
						&& (name.equalsIgnoreCase("Rtrivr_R616") || name
								.equalsIgnoreCase("Rtrivr_R621"))) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// setAdapter runs again only when a new device was added, which makes
							// the ListView re-read the count, since the adapter keeps no
							// observers.
							if (bleAdapter.addContent(device)) {
								list.setAdapter(bleAdapter);
							}
						}
					});
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置ContentView
		setContentView(R.layout.ble_list);
		// Must exist before scanLeDevice, which posts the stop timer to it, and before any scan
		// result arrives.
		mHandler = new Handler();
		// 实例化ListView 控件
		list = ((ListView) findViewById(R.id.list_ble));

		// 初始化Ble服务
		initBle();

		// 初始化适配器
		bleAdapter = new BleAdapter(this);

		// Scanning is skipped when there is no adapter; stopLeScan first ends any scan still
		// running with this callback.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			scanLeDevice(true);
		}

		Intent intent = new Intent();
		intent.setClass(this, SollaRixBleProfileService.class);
		startService(intent);
		// Flags 0 do not auto-create the service, so the bind attaches to the instance started
		// just above, which keeps running past this activity.
		bindService(intent, mServiceConnection, 0);

		initBroadCast();

	}

	private void initBroadCast() {
		mCommonBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final String action = intent.getAction();
				// Every broadcast may carry a device address; it is null when the extra is absent.
				final String deviceAddress = intent
						.getStringExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DEVICE_ADDRESS");
				/*蓝牙连接状态广播*/
				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECTION_STATE"
						.equals(action)) {
					// A missing extra defaults to 0, so it is handled as disconnected. The values
					// match BleConnStateData's constants. State 2 is only logged, and connection
					// is reported through the bond-state broadcast instead.
					switch (intent.getIntExtra(
							"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECTION_STATE",
							0)) {
					/*蓝牙连接丢失*/
					case -1:
						DebugLogger.d("ProximityActivity", "STATE_LINK_LOSS");
						onLinklossOccur(deviceAddress);
						break;
					/*蓝牙连接断开*/
					case 0:
						DebugLogger.d("ProximityActivity", "STATE_DISCONNECTED");
						onDeviceDisconnected(deviceAddress);
						break;
					/*蓝牙连接中*/
					case 1:
						DebugLogger.d("ProximityActivity", "STATE_CONNECTING");
						onDeviceConnecting(deviceAddress);
						break;
					/*蓝牙已连接*/
					case 2:
						DebugLogger.d("ProximityActivity", "STATE_CONNECTED");
						break;
					default:
						break;
					}
				} else
				/*服务发现*/
				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_SERVICES_DISCOVERED"
						.equals(action)) {
					final boolean primaryService = intent
							.getBooleanExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_PRIMARY",
									false);
					final boolean secondaryService = intent
							.getBooleanExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_SECONDARY",
									false);

					// Without the primary service the device counts as unsupported; the secondary
					// flag is passed on as optionalServicesFound.
					if (primaryService) {
						onServicesDiscovered(deviceAddress, secondaryService);
					} else {
						onDeviceNotSupported(deviceAddress);
					}
				} else
				/*蓝牙绑定（配对）状态广播*/
				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BOND_STATE"
						.equals(action)) {
					final int bondState = intent
							.getIntExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BOND_STATE",
									BluetoothDevice.BOND_NONE);
					// Only BOND_BONDED leads to onDeviceConnected; other states, including a
					// missing extra that defaults to BOND_NONE, are ignored.
					switch (bondState) {
						case BluetoothDevice.BOND_BONDED: {
							onDeviceConnected(deviceAddress);						
							break;
						}
						default:
							break;
					}
				} else
				/*外设电量广播*/
				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BATTERY_LEVEL"
						.equals(action)) {
					final int batteryValue = intent
							.getIntExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BATTERY_VALUE",
									-1);
					// -1 is passed on when the extra is missing.
					onBatteryValueReceived(deviceAddress, batteryValue);
				} else
				/*外设出错广播*/
				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_ERROR".equals(action)) {
					final String message = intent
							.getStringExtra("com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_MESSAGE");
					final int errorCode = intent
							.getIntExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_CODE", 0);
					onError(deviceAddress, message, errorCode);
				} else
				/*终端信号强度广播*/
				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RSSI_VALUE"
						.equals(action)) {
					final int rssi = intent
							.getIntExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_RSSI_VALUE", -1);
					onRSSIValueReceived(deviceAddress, rssi);
				} else
				/*外设寻物按键状态广播*/
				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_FINDBUTTON_STATE"
						.equals(action)) {
					DebugLogger.i("dododebug", "BROADCAST_FINDBUTTON_STATE");
					final int findState = intent
							.getIntExtra(
									"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_FINDREMOTE_STATE",
									-1);
					System.out.println(findState);
				} else
				/*连接时长广播*/
				if ("com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECT_TIME".equals(action)) {
					// The extra is read as a start time in epoch seconds, and subtracting it from
					// the current seconds gives the elapsed time: now 1000 and extra 940 give 60.
					// A missing extra defaults to 0 and yields the full current epoch seconds.
					final long devTime = System.currentTimeMillis() / 1000
							- intent
									.getLongExtra(
											"com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECT_TIME",
											0);
					onConnectTimeReceive(deviceAddress, devTime);
				}

			}
		};

		// makeReceiveIntentFilter supplies the actions matched above; LocalBroadcastManager
		// delivers only in-process broadcasts, on the main thread.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mCommonBroadcastReceiver,
				SollaRixBleProfileService.makeReceiveIntentFilter());
	}

	@Override
	protected void onDestroy() {
		// The service keeps running after unbinding because it was also started.
		unbindService(mServiceConnection);
		// 注销广播接收
		if (mCommonBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mCommonBroadcastReceiver);
		}
		// 调用父方法
		super.onDestroy();
	}

	private void initBle() {

		// 获取蓝牙管理服务
		final BluetoothManager bluetoothManager = (BluetoothManager) this
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// 通过蓝牙管理服务获取适配器
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Ensures Bluetooth is available on the device and it is enabled. If
		// not,
		// displays a dialog requesting user permission to enable Bluetooth.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			// Asks the user to turn Bluetooth on; onCreate still starts the scan right away
			// whenever the adapter is non-null.
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 0);
		}

	}

	private void scanLeDevice(final boolean enable) {
		// Enabling posts a stop after SCAN_PERIOD (10 s) before starting, so each scan ends on its
		// own; disabling stops at once.
		if (enable) {
			// 创建定时器
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);

				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * The binding only holds a connection to the service; both callbacks ignore the binder.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * These callback bodies are empty; the broadcast receiver above is their only caller.
	 */
	@Override
	public void onServicesDiscovered(String deviceAddress,
			boolean optionalServicesFound) {

	}

	@Override
	public void onDeviceConnected(String deviceAddress) {

	}

	@Override
	public void onDeviceDisconnected(String deviceAddress) {

	}

	@Override
	public void onLinklossOccur(String deviceAddress) {

	}

	@Override
	public void onDeviceNotSupported(String deviceAddress) {

	}

	@Override
	public void onBatteryValueReceived(String deviceAddress, int value) {

	}

	@Override
	public void onConnectTimeReceive(String deviceAddress, long value) {

	}

	@Override
	public void onRSSIValueReceived(String deviceAddress, int value) {

	}

	@Override
	public void onDeviceConnecting(String deviceAddress) {

	}

	@Override
	public void onError(String deviceAddress, String errorMessage, int errorCode) {

	}

}
