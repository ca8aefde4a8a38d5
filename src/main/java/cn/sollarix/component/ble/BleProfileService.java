/*
 * Bound Android service that keeps GATT connections to up to five BLE devices in slots 0 to 4,
 * each slot owning its own copy of every per-device field. Connecting runs as a chain:
 * onConnectionStateChange posts a delayed discovery step, onServicesDiscovered posts a delayed
 * bonding step, and that step writes the product type and calls onBonded, which starts a shared
 * one-second timer. Each tick reads RSSI and battery state for every connected slot and can sound
 * or silence find alarms. Disconnections pass through onErrorReconnect, and every result reaches
 * the app as a LocalBroadcastManager intent keyed by device address.
 */
package cn.sollarix.component.ble;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * BLE绑定服务，管理最多5个设备的连接、报警、电池电量和设置。
 */
@SuppressLint("NewApi")
public class BleProfileService extends Service {
	private static final String TAG = "BleProfileService";
	/**
	 * Latest location, seeded by initialGoogleLocation from the last known fix and then replaced
	 * by each mLocationListener update.
	 */
	Location mLocation;
	/**
	 * Obtained only in initialGoogleLocation, so it stays null when GPS was off when the service
	 * was created; stopGoogleLocation checks for that.
	 */
	LocationManager mLocationManager;

	/** 连接状态。连接丢失 */
	public static final int STATE_LINK_LOSS = -1;
	/** 连接状态。设备不连接 */
	public static final int STATE_DISCONNECTED = 0;
	/** 连接状态。连接设备 */
	public static final int STATE_CONNECTING = 1;
	/** 连接状态。设备连接 */
	public static final int STATE_CONNECTED = 2;
	/** 连接状态。断开连接的设备 */
	public static final int STATE_DISCONNECTING = 3;

	/** Action send when connection state changed (got connected, disconnected, linked) */
	public static final String BROADCAST_CONNECTION_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECTION_STATE";
	/**
	 * Sent by onConnectionTime on every RSSI tick for each connected slot, carrying only the
	 * device address.
	 */
	public static final String BROADCAST_CONNECT_TIME = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECT_TIME";
	/**
	 * Action broadcasted when the device does not provide the required services.
	 */
	public static final String BROADCAST_SERVICES_DISCOVERED = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_SERVICES_DISCOVERED";
	/**
	 * Carries the 0 to 99 signal figure produced by getRSSIValue, not the raw dBm reading.
	 */
	public static final String BROADCAST_RSSI_VALUE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RSSI_VALUE";
	public static final String BROADCAST_BATTERY_LEVEL = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BATTERY_LEVEL";
	public static final String BROADCAST_ERROR = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_ERROR";
	public static final String BROADCAST_BOND_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BOND_STATE";
	/**
	 * Sent after a settings-characteristic notification has been stored, so listeners can call
	 * getRtrivrSettingsVlaue.
	 */
	public static final String BROADCAST_RTRIVRSETTINGS_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RTRIVRSETTINGS_STATE";

	public static final int BLE_ALARM_SUCCESS = 0x10;
	public static final int BLE_NOTICE_SUCCESS = 0x08;
	public static final int BLE_GUARD_SUCCESS = 0x20;
	public static final String BROADCAST_DISCONNECT = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_DISCONNECT";

	/**
	 * Slot count; every per-device field below exists once per slot, and getBluetoothDeviceIndex
	 * adds this value to a free slot number to tell it apart from an occupied one.
	 */
	public static final int LINK_DEVICES_MAX_NUMBER = 5;
	/**
	 * Slot numbers used as switch cases throughout; slot 0 maps to the unnumbered fields
	 * (mBluetoothGatt, mDevicAddress and so on), slot 1 to the fields ending in 2, and so on up to
	 * 5.
	 */
	public static final int LINK_DEVICE_NUM1 = 0;
	public static final int LINK_DEVICE_NUM2 = 1;
	public static final int LINK_DEVICE_NUM3 = 2;
	public static final int LINK_DEVICE_NUM4 = 3;
	public static final int LINK_DEVICE_NUM5 = 4;
	/** Extra provided when connection state changed. Contains current connection state. */
	public static final String EXTRA_CONNECTION_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECTION_STATE";
	public static final String EXTRA_CONNECT_TIME = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECT_TIME";
	public static final String EXTRA_DEVICE_ADDRESS = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DEVICE_ADDRESS";
	public static final String EXTRA_DEVICE_NAME = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DEVICE_NAME";
	/**
	 * Extra provided when {@link #BROADCAST_SERVICES_DISCOVERED} has been sent. Tells whether the
	 * primary service is supported.
	 */
	public static final String EXTRA_SERVICE_PRIMARY = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_PRIMARY";
	/**
	 * Extra provided when {@link #BROADCAST_SERVICES_DISCOVERED} has been sent. See
	 * {@link #EXTRA_SERVICE_PRIMARY}
	 */
	public static final String EXTRA_SERVICE_SECONDARY = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_SECONDARY";
	public static final String EXTRA_RSSI_VALUE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_RSSI_VALUE";
	public static final String EXTRA_BATTERY_LEVEL = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BATTERY_LEVEL";
	public static final String EXTRA_MOBILE_ENABLE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_EXTRA_MOBILE_ENABLE";
	/** Extra provided when any error occurred */
	public static final String EXTRA_ERROR_MESSAGE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_MESSAGE";
	/** Extra provided when any error occurred */
	public static final String EXTRA_ERROR_CODE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_CODE";

	public static final String EXTRA_BOND_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BOND_STATE";

	/** Tag for log URI */
	public static final String EXTRA_LOG_URI = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_LOG_URI";
	/**
	 * GATT错误码133，出现时重新连接
	 */
	private static final int EXTRA_ERROR_CODE_133 = 133;

	public static final String BROADCAST_FINDBUTTON_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_FINBUTTON_STATE";
	/**
	 * Extra holding the slot number of the device whose find or alarm state changed.
	 */
	public static final String EXTRA_FINDREMOTE_INDEX = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_FINDREMOTE_STATE";

	public static final String EXTRA_DISCONNECT = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DISCONNECT";

	/**
	 * Sentinel meaning no RSSI reading has been taken yet; clearRssiValue sets it and
	 * onReadRemoteRssi treats it as "seed the average with the first reading". It is also the
	 * floor from which getMaxRssiValue starts.
	 */
	private static final int RSSI_DEFAULT_VALUE = -200;
	/**
	 * Bluetooth SIG assigned number 0x1802, the Immediate Alert service; its Alert Level
	 * characteristic is the single byte through which all alarm and notification commands in this
	 * class are written.
	 */
	public final static UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");
	/** 失去连接server */
	public final static UUID LINKLOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
	/** IMMEIDIATE_ALERT_SERVICE_UUID,LINKLOSS_SERVICE_UUIDde 的Characteristic */
	private final static UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Battery Service 0x180F and Battery Level characteristic 0x2A19; this service also
	 * reuses that characteristic to report button presses, as decoded in onDecodeRXValue.
	 */
	private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor 0x2902; writing
	 * ENABLE_NOTIFICATION_VALUE to it turns on notifications for the owning characteristic.
	 */
	private static final UUID BATTERY_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Vendor settings service and characteristic; its notifications are decoded into
	 * mRtrivrSettings by onDecodeRXValue.
	 */
	private static final UUID RTRIVR_SETTINGS_SERVICE_UUID = UUID.fromString("0000F002-0000-1000-8000-00805f9b34fb");
	private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID.fromString("0000F802-0000-1000-8000-00805f9b34fb");
	private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Vendor product-type service; onServicesDiscovered refuses devices that lack it, and
	 * writeProductTypeID writes 0x01 to its characteristic.
	 */
	private static final UUID PRODUCT_TYPE_SERVICE_UUID = UUID.fromString("0000F003-0000-1000-8000-00805f9b34fb");
	private static final UUID PRODUCT_TYPE_CHARACTERISTIC_UUID = UUID.fromString("0000F803-0000-1000-8000-00805f9b34fb");

	/**
	 * Number of one-second RSSI ticks readRSSI counts before it asks for battery notifications, so
	 * the first request comes roughly 3 s plus 60 ticks after bonding.
	 */
	public static final int READ_BATTERY_DELAY = 60;
	private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";
	private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
	private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
	private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
	private static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
	/**
	 * 3 minutes in milliseconds (1000 * 60 * 3 = 180000), the delay before an alarm is closed
	 * automatically when the stored settings ask for it.
	 */
	private static final int ALARM_DURATION = 1000 * 60 * 3;
	/**
	 * Size of each RSSI buffer; onReadRemoteRssi folds the strongest of these three readings into
	 * the running value every third reading.
	 */
	private static final int RSSI_AVERAGE_MAX = 3;
	/**
	 * Alert Level byte values written by the setRtrivr... and close alarm methods: 0x80 and 0x00
	 * switch disconnect notification on and off, 0x21 and 0x20 switch connect notification, 0x11
	 * and 0x10 switch reconnect, and 0x80 plus the low nibble of FIND_RTRIVR (0x81) starts the
	 * find alarm.
	 */
	private static final int DISCONNOTICIFICATION_ON = 0x80;
	private static final int DISCONNOTICIFICATION_OFF = 0x00;
	private static final int CONNOTICIFICATION_ON = 0x21;
	private static final int CONNOTICIFICATION_OFF = 0x20;
	private static final int ALERT_ENABLE = 0x80;
	private static final int FIND_RTRIVR = 1;
	private static final int OFF_RTRIVR = 0;
	private static final int DISCON_NORECONNECT = 0x10;
	private static final int DISCON_RECONNECT = 0x11;
	/**
	 * One GATT handle per slot; a non-null handle is what marks a slot as taken in
	 * getBluetoothDeviceIndex, and closeGatt returns the slot to free by setting it back to null.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGatt mBluetoothGatt2;
	private BluetoothGatt mBluetoothGatt3;
	private BluetoothGatt mBluetoothGatt4;
	private BluetoothGatt mBluetoothGatt5;
	/**
	 * Address from the last CREATE_BUTTON start; getCameraDvice matches it against the stored slot
	 * addresses to decide which slot a camera broadcast belongs to.
	 */
	private String mDeviceSelected;
	/**
	 * Slot addresses set by openGatt and never cleared in this class, so getAlarmDeviceIndex can
	 * still resolve a slot after its GATT handle has been closed.
	 */
	private String mDevicAddress;
	private String mDevicAddress2;
	private String mDevicAddress3;
	private String mDevicAddress4;
	private String mDevicAddress5;
	private BluetoothManager mBluetoothManager;
	/**
	 * One alarm manager per slot, created in createLocalAlarm and holding the local alarm, remote
	 * alarm flag and zone alarm flag for that device.
	 */
	private LocalAlarmManager mLocalAlarmManager;
	private LocalAlarmManager mLocalAlarmManager2;
	private LocalAlarmManager mLocalAlarmManager3;
	private LocalAlarmManager mLocalAlarmManager4;
	private LocalAlarmManager mLocalAlarmManager5;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Per-slot battery tick counters: -1 means stopped, otherwise readRSSI increments them once
	 * per tick and requests battery notifications once they reach READ_BATTERY_DELAY.
	 */
	private int mReadBattery;
	private int mReadBattery2;
	private int mReadBattery3;
	private int mReadBattery4;
	private int mReadBattery5;
	/**
	 * Per-slot battery percentage as decoded by onDecodeRXValue and returned by getBattaryPercent.
	 */
	private int mBattayrPercent;
	private int mBattayrPercent2;
	private int mBattayrPercent3;
	private int mBattayrPercent4;
	private int mBattayrPercent5;
	/**
	 * Per-slot raw byte from the settings characteristic, stored by setRtrivrSettingsVlaue.
	 */
	private int mRtrivrSettings;
	private int mRtrivrSettings2;
	private int mRtrivrSettings3;
	private int mRtrivrSettings4;
	private int mRtrivrSettings5;
	/**
	 * Per-slot result of the last readRtrivrSettingsState call; while false, each battery
	 * notification retries enabling settings notifications.
	 */
	private boolean mSettingsEnable;
	private boolean mSettingsEnable2;
	private boolean mSettingsEnable3;
	private boolean mSettingsEnable4;
	private boolean mSettingsEnable5;
	private Context mContext;
	/**
	 * Per-slot camera flags; while set, a button press decoded in onDecodeRXValue is sent as a
	 * camera shutter broadcast instead of opening the find alarm, and range alarms are suppressed.
	 */
	private boolean isCameraOpen2;
	private boolean isCameraOpen3;
	private boolean isCameraOpen4;
	private boolean isCameraOpen5;
	/**
	 * Last call state from mPhoneStateListener; openLocalAlarm and openLocalNotice do nothing
	 * unless it is CALL_STATE_IDLE.
	 */
	private int mTelePhoneState;
	/**
	 * True only when GPS was on when initialGoogleLocation ran and the provider has not been
	 * reported disabled since; startGoogleLocation requires it.
	 */
	private boolean isGoogleMapEnable;
	/**
	 * Per-slot connection time in whole seconds since the epoch, set by setConnectedTime when the
	 * slot bonds.
	 */
	private long mConnectedTimeStamp;
	private long mConnectedTimeStamp2;
	private long mConnectedTimeStamp3;
	private long mConnectedTimeStamp4;
	private long mConnectedTimeStamp5;
	private boolean isCameraOpen;
	/**
	 * Per-slot anti-loss distance level read from settings by upDateZoonLevel and compared against
	 * the RSSI zone in onReadRemoteRssi.
	 */
	private int zoonLevel;
	private int zoonLevel2;
	private int zoonLevel3;
	private int zoonLevel4;
	private int zoonLevel5;
	/**
	 * Per-slot smoothed RSSI in dBm, RSSI_DEFAULT_VALUE until the first reading.
	 */
	private int last1Rssi;
	private int last2Rssi;
	private int last3Rssi;
	private int last4Rssi;
	private int last5Rssi;
	/**
	 * Per-slot write position in the matching three-entry RSSI buffer, reset to 0 when the buffer
	 * fills.
	 */
	private int rssi1index;
	private int rssi2index;
	private int rssi3index;
	private int rssi4index;
	private int rssi5index;
	private int[] rssi1Buffer;
	private int[] rssi2Buffer;
	private int[] rssi3Buffer;
	private int[] rssi4Buffer;
	private int[] rssi5Buffer;
	private int rssiLevel2;
	private int rssiLevel3;
	private int rssiLevel4;
	private int rssiLevel5;
	/**
	 * One timer shared by all slots, since each tick polls every connected slot; onBonded replaces
	 * it and onDestroy cancels it.
	 */
	private Timer timer;
	/**
	 * Per-slot record of why the next disconnect happens, read by onErrorReconnect to choose
	 * between reconnecting and reporting.
	 */
	private BleDisconnType dev1DisconnType;
	/**
	 * Handler message codes: READ_RSSI comes from the timer, DISCOVERY_SEVICES and
	 * CONNECTED_BONDING are the delayed connection steps, RECONNECT_DEVICE is the delayed reopen
	 * posted by reConnect.
	 */
	private static final int RECONNECT_DEVICE = 3;
	private static final int READ_RSSI = 0;
	private BleDisconnType dev2DisconnType;
	private BleDisconnType dev3DisconnType;
	private BleDisconnType dev4DisconnType;
	private BleDisconnType dev5DisconnType;
	private static final int CONNECTED_BONDING = 1;
	private static final int DISCOVERY_SEVICES = 2;

	/**
	 * 用于绑定方获取服务实例
	 */
	public class LocalBinder extends Binder {
		/**
		 * 获取BleProfileService绑定服务正在运行。
		 * 
		 * @return BLE配置文件服务
		 */
		public BleProfileService getService() {
			// The service and its client share a process, so the binder hands back the instance
			// itself and the client calls its public methods directly.
			return BleProfileService.this;
		}
	}

	/**
	 * Runs every delayed connection step and every timer tick on the thread that created the
	 * service, so the per-slot fields are only touched from that thread by these paths.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DISCOVERY_SEVICES:
				BleDeviceManager bleDeviceManager1 = (BleDeviceManager) msg.obj;
				BluetoothDevice bluetoothDevice1 = bleDeviceManager1
						.getBluetoothDevice();
				final int devIndex1 = bleDeviceManager1.getDevIndex();
				// A step whose slot no longer holds this device is dropped.
				if (getBluetoothDeviceIndex(bluetoothDevice1) != devIndex1) {
					break;
				}
				// 启动服务发现
				startDiscoverServices(devIndex1);
				break;
			// The reopen goes through openGatt(device), which picks the slot again; reConnect has
			// already closed the old slot, so the device lands in the first free slot, which may
			// differ from the one it had.
			case RECONNECT_DEVICE:
				BleDeviceManager bleDeviceManager2 = (BleDeviceManager) msg.obj;
				BluetoothDevice bluetoothDevice2 = bleDeviceManager2
						.getBluetoothDevice();
				openGatt(bluetoothDevice2);
				break;
			// Reached 300 ms after services were found; the product-type write triggers
			// onCharacteristicWrite, which then enables battery notifications.
			case CONNECTED_BONDING:
				BleDeviceManager bleDeviceManager = (BleDeviceManager) msg.obj;
				BluetoothDevice bluetoothDevice = bleDeviceManager
						.getBluetoothDevice();
				int devIndex = bleDeviceManager.getDevIndex();
				if (getBluetoothDeviceIndex(bluetoothDevice) != devIndex) {
					break;
				}
				// 写设备类型和请求断开的闹钟提醒
				writeProductTypeID(bluetoothDevice, devIndex);
				// 绑定
				onBonded(bluetoothDevice, devIndex);
				break;
			// Timer tick: polls RSSI and battery for all slots.
			case READ_RSSI:
				readRSSI();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 如果服务正在运行,我们应该及时产生回调读取RSSI值
	 */
	private class MyTask extends TimerTask {
		/**
		 * Runs on the Timer thread, so it only posts a message and leaves the GATT work to
		 * mHandler.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = READ_RSSI;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 接收相机状态和蓝牙适配器状态的广播
	 */
	private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only actions added by makeIntentFilter reach this receiver, and only when they are
			// sent through LocalBroadcastManager.
			String action = intent.getAction();
			if (BRAODCAST_CAMERA.equals(action)) {
				DebugLogger.i("CameraButtonIntentReceiver", "mCommonBroadcastReceiver");
				boolean cameraOn = intent.getBooleanExtra(
						"com.sollarix.android.BLE_Rtrivr.Camera", false);
				// 相机是否打开
				setCameraOpen(getCameraDvice(), cameraOn);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

				DebugLogger.i("CameraButtonIntentReceiver", "BRAODCAST_BLUETOOTH_STATE");
			}
		}

	};

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Maps mDeviceSelected to a slot by comparing it with the stored slot addresses, checked in
	 * slot order; returns -1 when nothing is selected or no address matches, and setCameraOpen
	 * then ignores it.
	 */
	private int getCameraDvice() {
		if (mDeviceSelected != null) {
			if (mDeviceSelected.equals(mDevicAddress)) {
				return 0;
			}
			if (mDeviceSelected.equals(mDevicAddress2)) {
				return 1;
			}
			if (mDeviceSelected.equals(mDevicAddress3)) {
				return 2;
			}
			if (mDeviceSelected.equals(mDevicAddress4)) {
				return 3;
			}
			if (mDeviceSelected.equals(mDevicAddress5)) {
				return 4;
			}
		}
		return -1;
	}

	/**
	 * 由RtriveR发送的广播指示用户按下相机的快门按钮
	 */
	public static final String BROADCAST_RTRIVR_CAMERA_CAPTURE = "com.android.eureka.photomsg";

	/**
	 * Local action name carrying a boolean camera extra; the receiver applies it to the slot
	 * selected by getCameraDvice.
	 */
	private static final String BRAODCAST_CAMERA = "BRAODCAST_CAMERA";

	@Override
	public IBinder onBind(Intent intent) {
		DebugLogger.d(TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		DebugLogger.d(TAG, "onRebind");
	}

	/**
	 * Returning true makes the system call onRebind when a client binds again after all clients
	 * had unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		DebugLogger.d(TAG, "onUnbind");
		// client方不使用重绑定,所以返回true;
		return true;
	}

	@Override
	public void onCreate() {
		// initialize must run before anything else here because every later GATT path reads
		// mBluetoothAdapter and mBluetoothManager.
		super.onCreate();
		DebugLogger.d(TAG, "BleProfileService onCreate service");

		// 初始化蓝牙适配器。
		initialize();
		// Set before createLocalAlarm, which passes mContext to each alarm manager.
		mContext = this;

		// Timer created up front so onDestroy can always cancel it; onBonded replaces it when a
		// device bonds.
		timer = new Timer();
		mBluetoothGatt = null;
		mBluetoothGatt2 = null;
		mBluetoothGatt3 = null;
		mBluetoothGatt4 = null;
		mBluetoothGatt5 = null;
		dev1DisconnType = new BleDisconnType();
		dev2DisconnType = new BleDisconnType();
		dev3DisconnType = new BleDisconnType();
		dev4DisconnType = new BleDisconnType();
		dev5DisconnType = new BleDisconnType();
		// rssi计算缓冲区
		clearAllRssiValue();

		createLocalAlarm();

		// Location is set up only when Constant.SelectMap is 1; with 0, the open and close
		// location methods called elsewhere are empty.
		if (Constant.SelectMap == 1) {
			isGoogleMapEnable = initialGoogleLocation();
		}
		// 注册监听器电话状态
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call state drives mTelePhoneState, which suppresses alarms and notices during calls.
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mCommonBroadcastReceiver, makeIntentFilter());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLogger.i(TAG, "BleProfileService onDestroy service");
		// Timer stops first so no further READ_RSSI messages are posted while the connections are
		// being closed.
		timer.cancel();
		timer = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mCommonBroadcastReceiver);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		closeAllGatt();
		// Drops pending connection steps, delayed reconnects and auto-close runnables so none of
		// them runs against the closed slots.
		mHandler.removeCallbacksAndMessages(null);
		closeAllLocalAlarm();
		mLocalAlarmManager = null;
		mLocalAlarmManager2 = null;
		mLocalAlarmManager3 = null;
		mLocalAlarmManager4 = null;
		mLocalAlarmManager5 = null;
		if (Constant.SelectMap == 0) {
			closeBaiduLocation();
		} else {
			stopGoogleLocation();
		}
	}

	/**
	 * Starts in the idle call state so alarms are allowed until the listener reports otherwise,
	 * and creates one alarm manager per slot.
	 */
	private void createLocalAlarm() {
		// 处理来电状态变化
		// 闹钟初始化，配置文件和适配器风格
		mTelePhoneState = TelephonyManager.CALL_STATE_IDLE;
		mLocalAlarmManager = new LocalAlarmManager(mContext);
		mLocalAlarmManager2 = new LocalAlarmManager(mContext);
		mLocalAlarmManager3 = new LocalAlarmManager(mContext);
		mLocalAlarmManager4 = new LocalAlarmManager(mContext);
		mLocalAlarmManager5 = new LocalAlarmManager(mContext);
	}

	/**
	 * Records the time in seconds, for example 1700000000123 ms becomes 1700000000; indexes
	 * outside 0 to 4 are ignored.
	 */
	public void setConnectedTime(int devIndex) {
		switch (devIndex) {
		case LINK_DEVICE_NUM1:
			mConnectedTimeStamp = System.currentTimeMillis() / 1000;
			break;
		case LINK_DEVICE_NUM2:
			mConnectedTimeStamp2 = System.currentTimeMillis() / 1000;
			break;
		case LINK_DEVICE_NUM3:
			mConnectedTimeStamp3 = System.currentTimeMillis() / 1000;
			break;
		case LINK_DEVICE_NUM4:
			mConnectedTimeStamp4 = System.currentTimeMillis() / 1000;
			break;
		case LINK_DEVICE_NUM5:
			mConnectedTimeStamp5 = System.currentTimeMillis() / 1000;
			break;
		}

	}

	/**
	 * Returns 0 for indexes outside 0 to 4, such as the free-slot values 5 to 9 from
	 * getBluetoothDeviceIndex.
	 */
	private int getDisconnType(int dev_num) {
		int return_dev_type = 0;
		switch (dev_num) {
		case LINK_DEVICE_NUM1:
			return_dev_type = dev1DisconnType.getDisconnType();
			break;
		case LINK_DEVICE_NUM2:
			return_dev_type = dev2DisconnType.getDisconnType();
			break;
		case LINK_DEVICE_NUM3:
			return_dev_type = dev3DisconnType.getDisconnType();
			break;

		case LINK_DEVICE_NUM4:
			return_dev_type = dev4DisconnType.getDisconnType();
			break;

		case LINK_DEVICE_NUM5:
			return_dev_type = dev5DisconnType.getDisconnType();
			break;
		}
		return return_dev_type;
	}

	/**
	 * Indexes outside 0 to 4 are ignored, so callers must look the slot up while the device still
	 * holds its GATT handle.
	 */
	private void setDisconnType(int dev_num, int type) {
		switch (dev_num) {
		case LINK_DEVICE_NUM1:
			dev1DisconnType.setDisconnType(type);
			break;
		case LINK_DEVICE_NUM2:
			dev2DisconnType.setDisconnType(type);
			break;
		case LINK_DEVICE_NUM3:
			dev3DisconnType.setDisconnType(type);
			break;

		case LINK_DEVICE_NUM4:
			dev4DisconnType.setDisconnType(type);
			break;

		case LINK_DEVICE_NUM5:
			dev5DisconnType.setDisconnType(type);
			break;
		}
	}

	/**
	 * 初始化准备开始为我们后面BLE BLE通信 类型。
	 * 
	 */
	public final boolean initialize() {
		// Fetches the manager and adapter once and keeps them; returns false when either is
		// unavailable, and later calls reuse the cached objects.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				DebugLogger.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				DebugLogger.e(TAG, "Unable to obtain a BluetoothAdapter.");
				return false;
			}
		}
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without an intent, as after a sticky restart, and an intent without buttonType
		// (-1) get only the default handling.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		DebugLogger.d(TAG, "onStartCommand ");
		// buttonType selects one of the Constant button actions; bluetoothInfo holds the device
		// address to act on.
		int buttonIndex = intent.getIntExtra("buttonType", -1);
		if (buttonIndex != -1) {
			// 读取远程设备作为参数
			if (!intent.hasExtra("bluetoothInfo")) {
				throw new UnsupportedOperationException(
						"No device address at EXTRA_DEVICE_ADDRESS key");
			}
			// getRemoteDevice builds a device object from the address string, which
			// RevButtonStartService then resolves to a slot.
			RevButtonStartService(mBluetoothAdapter
					.getRemoteDevice(intent
							.getStringExtra("bluetoothInfo")),
					buttonIndex);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles one button action for a device; BluetoothIndex is 0 to 4 when the device holds a
	 * slot, 5 to 9 when it does not and a slot is free, or -1 when all five slots are held by
	 * other devices.
	 */
	private void RevButtonStartService(BluetoothDevice device, int buttonType) {
		int BluetoothIndex = getBluetoothDeviceIndex(device);
		switch (buttonType) {
		case Constant.CREATE_BUTTON:
			// 添加设备按钮
			mDeviceSelected = device.getAddress();
			DebugLogger.d(TAG, "onStartCommand CREATE_BUTTON");
			// A value of 5 or more means the device is new and names a free slot, for example 7
			// opens slot 2.
			if (BluetoothIndex >= LINK_DEVICES_MAX_NUMBER) {
				DebugLogger.d(TAG, "add Gatt new device ");
				openGatt(device, (BluetoothIndex - LINK_DEVICES_MAX_NUMBER));
				onDeviceConnecting(device.getAddress());
			} else {
				DebugLogger.d(TAG, "old Gatt,can not add the one");
				// A known device is reopened only when the manager does not report it connected; a
				// value of -1 never equals STATE_CONNECTED.
				if (STATE_CONNECTED != getGattConnectState(device)) {
					openGatt(device);
					onDeviceConnecting(device.getAddress());
				}
			}
			break;
		case Constant.POWER_BUTTON:
			// 电源按钮
			DebugLogger.d("doudouguoguo", "onStartCommand POWER_BUTTON " + BluetoothIndex);
			// 关闭正在使用的闹钟设备
			closeLocalAlarm(getAlarmDeviceIndex(device.getAddress()));
			// Any alarm is closed first using the stored address, which still resolves after the
			// connection is gone; the disconnect below needs a live slot.
			if (BluetoothIndex >= LINK_DEVICES_MAX_NUMBER) {
				DebugLogger.d("doudouguoguo", "no this device");
			} else {
				// 用户断开
				setDisconnType(BluetoothIndex, BleDisconnType.userDisconnect);
				// The user-disconnect mark is set before disconnect because disconnect nulls the
				// GATT handle, after which the slot can no longer be found or marked.
				DebugLogger.d("doudouguoguo", "POWER_BUTTON ,disconnect ");
				disconnect(device);
				onDeviceDisconnected(device, BluetoothIndex);
			}
			break;
		case Constant.CONNECT_BUTTON:
			// 连接按钮
			DebugLogger.d(TAG, "onStartCommand CONNECT_BUTTON");
			break;
		case Constant.CLOSECAMERA_BUTTON:
			// 相机按钮
			setCameraOpen(device.getAddress(), false);
			break;
		// A device without a slot can only have its alarm silenced; no remote write is possible.
		case Constant.TARGET_BUTTON:
			// 查找按钮
			if (BluetoothIndex >= LINK_DEVICES_MAX_NUMBER) {
				// 关闭闹钟
				closeLocalAlarm(getAlarmDeviceIndex(device.getAddress()));
				break;
			}
			// 如果闹钟响起
			if (getLocalAlarm(device.getAddress())) {
				DebugLogger.d("AlarmManager", "RevButtonStartService closeAlarm");
				closeLocalAlarm(device.getAddress());
			} else {
				// 打开或关闭Rtrivr闹钟
				DebugLogger.d("AlarmManager", "RevButtonStartService setRemoteAlarm");
				// CONVERT_SETFLAG toggles the remote alarm flag and returns the new state, which
				// decides whether the device alarm is started or stopped.
				boolean buzzerOn = setRemoteAlarm(device.getAddress(),
						LocalAlarmManager.CONVERT_SETFLAG);
				if (buzzerOn) {
					DebugLogger.d("AlarmManager", "RevButtonStartService openRtrivrAlarm");
					openRtrivrAlarm(device);
				} else {
					DebugLogger.d("AlarmManager", "RevButtonStartService closeRtrivrAlarm");
					closeRtrivrAlarm(device);
				}
			}
			// Always reports the resulting find state to the app, even when only the local alarm
			// was closed.
			onFindButtonBroadCast(device.getAddress(), BluetoothIndex);
			break;
		}
	}

	/**
	 * retrieve local alarm manage
	 * 
	 * @param mac
	 *            地址
	 * @return boolean
	 */
	private boolean getLocalAlarm(String mac) {
		// Looks the slot up by the device's current GATT handle, so a device without a slot
		// reports false.
		boolean alarmOn = false;
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			DebugLogger.i("AlarmManager", "getLocalAlarm0");
			if (mLocalAlarmManager.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM2:
			DebugLogger.i("AlarmManager", "getLocalAlarm1");
			if (mLocalAlarmManager2.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM3:
			DebugLogger.i("AlarmManager", "getLocalAlarm2");
			if (mLocalAlarmManager3.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM4:
			DebugLogger.i("AlarmManager", "getLocalAlarm3");
			if (mLocalAlarmManager4.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM5:
			DebugLogger.i("AlarmManager", "getLocalAlarm4");
			if (mLocalAlarmManager5.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		}
		return alarmOn;
	}

	/**
	 * retrieve local alarm manage
	 * 
	 * @param index
	 *            索引
	 * @return boolean
	 */
	private boolean getLocalAlarm(int index) {
		// Same as the address form but takes the slot directly; used by getFindLogoState, which
		// resolves slots from stored addresses.
		boolean alarmOn = false;
		switch (index) {
		case LINK_DEVICE_NUM1:
			DebugLogger.i("AlarmManager", "getLocalAlarm0");
			if (mLocalAlarmManager.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}

			break;
		case LINK_DEVICE_NUM2:
			DebugLogger.i("AlarmManager", "getLocalAlarm1");
			if (mLocalAlarmManager2.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}

			break;
		case LINK_DEVICE_NUM3:
			DebugLogger.i("AlarmManager", "getLocalAlarm2");
			if (mLocalAlarmManager3.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}

			break;
		case LINK_DEVICE_NUM4:
			DebugLogger.i("AlarmManager", "getLocalAlarm3");

			if (mLocalAlarmManager4.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}

			break;
		case LINK_DEVICE_NUM5:
			DebugLogger.i("AlarmManager", "getLocalAlarm4");

			if (mLocalAlarmManager5.getLocalAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}

			break;
		}
		return alarmOn;
	}

	/**
	 * retrieve remote alarm state
	 * 
	 * @param mac
	 *            地址
	 * @return boolean
	 */
	private boolean getRemoteAlarm(String mac) {
		// Reads the remote alarm flag kept by the slot's alarm manager; false for a device without
		// a slot.
		boolean alarmOn = false;
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			if (mLocalAlarmManager.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM2:
			if (mLocalAlarmManager2.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM3:
			if (mLocalAlarmManager3.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM4:
			if (mLocalAlarmManager4.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM5:
			if (mLocalAlarmManager5.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		}
		return alarmOn;
	}

	/**
	 * retrieve remote alarm state
	 * 
	 * @param index
	 *            索引
	 * @return boolean
	 */
	private boolean getRemoteAlarm(int index) {
		boolean alarmOn = false;
		switch (index) {
		case LINK_DEVICE_NUM1:
			if (mLocalAlarmManager.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM2:
			if (mLocalAlarmManager2.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM3:
			if (mLocalAlarmManager3.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM4:
			if (mLocalAlarmManager4.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		case LINK_DEVICE_NUM5:
			if (mLocalAlarmManager5.getRemoteAlarm()) {
				alarmOn = true;
			} else {
				alarmOn = false;
			}
			break;
		}
		return alarmOn;
	}

	/**
	 * 设置远程闹钟标志
	 * 
	 * @param index
	 *            索引
	 * @param flag
	 *            标志
	 * @return boolean
	 */
	private boolean setRemoteAlarm(int index, int flag) {
		// Passes the flag to the slot's alarm manager and returns its result; indexes outside 0 to
		// 4 return false without touching any manager.
		boolean alarmOn = false;
		switch (index) {
		case LINK_DEVICE_NUM1:
			alarmOn = mLocalAlarmManager.setRemoteAlarm(flag);
			break;
		case LINK_DEVICE_NUM2:
			alarmOn = mLocalAlarmManager2.setRemoteAlarm(flag);
			break;
		case LINK_DEVICE_NUM3:
			alarmOn = mLocalAlarmManager3.setRemoteAlarm(flag);
			break;
		case LINK_DEVICE_NUM4:
			alarmOn = mLocalAlarmManager4.setRemoteAlarm(flag);
			break;
		case LINK_DEVICE_NUM5:
			alarmOn = mLocalAlarmManager5.setRemoteAlarm(flag);
			break;
		}
		return alarmOn;
	}

	/**
	 * Resolves the slot from the live GATT handle before delegating.
	 */
	private boolean setRemoteAlarm(String mac, int flag) {
		return setRemoteAlarm(getBluetoothDeviceIndex(mac), flag);
	}

	/**
	 * 打开rtriver远程闹钟
	 * 
	 * @param device
	 *            蓝牙
	 * @return boolean
	 */
	private boolean openRtrivrAlarm(BluetoothDevice device) {
		// Writes the find command to the device's Alert Level characteristic and returns whether
		// the write was started; false when the device has no slot, the slot has no GATT, or the
		// alert service is missing.
		boolean status = false;

		// Settings are read per call and the database is closed straight after, so no database
		// handle outlives the method.
		SettingsRecordDBManager settingsData = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData bleSettingsRecordData = new BleSettingsRecordData();
		bleSettingsRecordData = settingsData.readSettingsData(device
				.getAddress());
		settingsData.closeDB();
		int alarmValue = OFF_RTRIVR;
		if (bleSettingsRecordData.getRtrivrDisconNotification()) {
			alarmValue = FIND_RTRIVR;
		}
		alarmValue = FIND_RTRIVR;
		BluetoothGatt Gatt = null;
		switch (getBluetoothDeviceIndex(device)) {
		case LINK_DEVICE_NUM1:
			if (mBluetoothGatt == null) {
				return false;
			}
			Gatt = mBluetoothGatt;
			// A running battery counter restarts from 0, delaying the next battery notification
			// request by READ_BATTERY_DELAY ticks; a stopped counter (-1) stays stopped.
			if (mReadBattery != -1) {
				mReadBattery = 0;
			}
			break;
		case LINK_DEVICE_NUM2:
			if (mBluetoothGatt2 == null) {
				return false;
			}
			Gatt = mBluetoothGatt2;
			if (mReadBattery2 != -1) {
				mReadBattery2 = 0;
			}
			break;
		case LINK_DEVICE_NUM3:
			if (mBluetoothGatt3 == null) {
				return false;
			}
			Gatt = mBluetoothGatt3;
			if (mReadBattery3 != -1) {
				mReadBattery3 = 0;
			}
			break;
		case LINK_DEVICE_NUM4:
			if (mBluetoothGatt4 == null) {
				return false;
			}
			Gatt = mBluetoothGatt4;
			if (mReadBattery4 != -1) {
				mReadBattery4 = 0;
			}
			break;
		case LINK_DEVICE_NUM5:
			if (mBluetoothGatt5 == null) {
				return false;
			}
			Gatt = mBluetoothGatt5;
			if (mReadBattery5 != -1) {
				mReadBattery5 = 0;
			}
			break;
		default:
			return false;
		}
		BluetoothGattService alertService = Gatt
				.getService(IMMEIDIATE_ALERT_SERVICE_UUID);

		// getService returns null until discovery has found the service, in which case nothing is
		// written.
		if (alertService != null) {
			try {
				BluetoothGattCharacteristic alertCharacteristic = alertService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				alertCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				// 0x80 + (1 & 0x0f) = 0x81 is the byte written as an unsigned 8-bit value at
				// offset 0.
				alertCharacteristic.setValue(
						ALERT_ENABLE + (alarmValue & 0x0f),
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				// Write without response, so onCharacteristicWrite reports only local completion,
				// not a device acknowledgement.
				status = Gatt.writeCharacteristic(alertCharacteristic);
			} catch (Exception e) {
				e.printStackTrace();
				DebugLogger.w(TAG, "mEurekaProductTypeCharacteristic  is not found");
			}
		}
		return status;
	}

	/**
	 * 关闭rtriver远程闹钟
	 * 
	 * @param device
	 *            设备
	 * @return boolean
	 */
	private boolean closeRtrivrAlarm(BluetoothDevice device) {
		// Writes the stop byte to the same Alert Level characteristic that openRtrivrAlarm uses.
		boolean status = false;
		SettingsRecordDBManager settingsData = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData bleSettingsRecordData = new BleSettingsRecordData();
		bleSettingsRecordData = settingsData.readSettingsData(device
				.getAddress());
		settingsData.closeDB();
		int alarmValue = DISCONNOTICIFICATION_OFF;
		if (bleSettingsRecordData.getRtrivrDisconNotification()) {
			alarmValue = DISCONNOTICIFICATION_ON;
		}
		alarmValue = DISCONNOTICIFICATION_ON;
		BluetoothGatt Gatt = null;
		// Unlike openRtrivrAlarm this does not check the handle for null, so it relies on the
		// caller having a connected slot.
		switch (getBluetoothDeviceIndex(device)) {
		case LINK_DEVICE_NUM1:
			Gatt = mBluetoothGatt;
			break;
		case LINK_DEVICE_NUM2:
			Gatt = mBluetoothGatt2;
			break;
		case LINK_DEVICE_NUM3:
			Gatt = mBluetoothGatt3;
			break;
		case LINK_DEVICE_NUM4:
			Gatt = mBluetoothGatt4;
			break;
		case LINK_DEVICE_NUM5:
			Gatt = mBluetoothGatt5;
			break;
		default:
			return false;
		}
		BluetoothGattService alertService = Gatt
				.getService(IMMEIDIATE_ALERT_SERVICE_UUID);

		if (alertService != null) {
			try {
				BluetoothGattCharacteristic alertCharacteristic = alertService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				alertCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				// The byte written here is alarmValue, which the preceding assignment leaves at
				// DISCONNOTICIFICATION_ON (0x80).
				alertCharacteristic.setValue(alarmValue,
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				status = Gatt.writeCharacteristic(alertCharacteristic);
			} catch (Exception e) {
				e.printStackTrace();
				DebugLogger.w(TAG, "mEurekaProductTypeCharacteristic  is not found");
			}

		}
		return status;
	}

	/**
	 * 写设备类型的 SERVICE UUID
	 * 
	 * @param device
	 *            设备
	 * @param index
	 *            设置索
	 * @return true 成功 false 失败
	 */
	public boolean writeProductTypeID(BluetoothDevice device, int index) {
		// Writes 0x01 to the product-type characteristic of the slot given by index; called from
		// the CONNECTED_BONDING step, whose write completion then enables battery notifications.
		boolean status = false;
		BluetoothGatt Gatt = null;
		switch (index) {
		case LINK_DEVICE_NUM1:
			Gatt = mBluetoothGatt;
			break;
		case LINK_DEVICE_NUM2:
			Gatt = mBluetoothGatt2;
			break;
		case LINK_DEVICE_NUM3:
			Gatt = mBluetoothGatt3;
			break;
		case LINK_DEVICE_NUM4:
			Gatt = mBluetoothGatt4;
			break;
		case LINK_DEVICE_NUM5:
			Gatt = mBluetoothGatt5;
			break;
		default:
			return status;
		}
		// An index outside 0 to 4 has already returned false above, but an empty slot still
		// reaches this line with a null handle.
		BluetoothGattService alertService = Gatt
				.getService(PRODUCT_TYPE_SERVICE_UUID);

		if (alertService != null) {
			try {
				BluetoothGattCharacteristic alertCharacteristic = alertService
						.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
				alertCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				alertCharacteristic.setValue(0X01,
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				status = Gatt.writeCharacteristic(alertCharacteristic);
			} catch (Exception e) {
				e.printStackTrace();
				DebugLogger.w(TAG, "PRODUCT_TYPE_SERVICE_UUID  is not found");
			}

		}
		return status;
	}

	/**
	 * Sends 0x21 or 0x20 through the Alert Level characteristic to switch the device's connect
	 * notification on or off; returns whether the write was started.
	 */
	public boolean setRtrivrConNotification(String mac, boolean ConNotification) {
		BluetoothGatt Gatt = null;
		boolean status = false;
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			Gatt = mBluetoothGatt;
			break;
		case LINK_DEVICE_NUM2:
			Gatt = mBluetoothGatt2;
			break;
		case LINK_DEVICE_NUM3:
			Gatt = mBluetoothGatt3;
			break;
		case LINK_DEVICE_NUM4:
			Gatt = mBluetoothGatt4;
			break;
		case LINK_DEVICE_NUM5:
			Gatt = mBluetoothGatt5;
			break;
		default:
			return false;
		}
		// Connect, disconnect, reconnect and find commands all go through this one characteristic,
		// told apart only by the byte value.
		BluetoothGattService alertService = Gatt
				.getService(IMMEIDIATE_ALERT_SERVICE_UUID);

		if (alertService != null) {
			try {
				BluetoothGattCharacteristic alertCharacteristic = alertService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				alertCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				if (ConNotification) {
					alertCharacteristic.setValue(CONNOTICIFICATION_ON,
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					status = Gatt.writeCharacteristic(alertCharacteristic);
				} else {
					alertCharacteristic.setValue(CONNOTICIFICATION_OFF,
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					status = Gatt.writeCharacteristic(alertCharacteristic);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return status;
	}

	/*
	 * set rtrivr disconnect notification
	 */
	public boolean setRtrivrDisconNotification(String mac,
			boolean disconNotification) {
		// Sends 0x80 or 0x00 through the Alert Level characteristic for the disconnect
		// notification, otherwise working like setRtrivrConNotification.
		BluetoothGatt Gatt = null;
		boolean status = false;
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			Gatt = mBluetoothGatt;
			break;
		case LINK_DEVICE_NUM2:
			Gatt = mBluetoothGatt2;
			break;
		case LINK_DEVICE_NUM3:
			Gatt = mBluetoothGatt3;
			break;
		case LINK_DEVICE_NUM4:
			Gatt = mBluetoothGatt4;
			break;
		case LINK_DEVICE_NUM5:
			Gatt = mBluetoothGatt5;
			break;
		default:
			return false;
		}
		BluetoothGattService alertService = Gatt
				.getService(IMMEIDIATE_ALERT_SERVICE_UUID);

		if (alertService != null) {
			try {
				BluetoothGattCharacteristic alertCharacteristic = alertService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				alertCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				if (disconNotification) {
					alertCharacteristic.setValue(DISCONNOTICIFICATION_ON,
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					status = Gatt.writeCharacteristic(alertCharacteristic);
				} else {
					alertCharacteristic.setValue(DISCONNOTICIFICATION_OFF,
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					status = Gatt.writeCharacteristic(alertCharacteristic);
				}
			} catch (Exception e) {
				e.printStackTrace();
				DebugLogger.w(TAG, "IMMEIDIATE_ALERT_SERVICE_UUID  is not found");
			}

		}
		return status;
	}

	/*
	 * set rtrivr reconnect
	 */
	public boolean setRtrivrReconnect(String mac, boolean enable) {
		// Sends 0x11 to enable or 0x10 to disable the device-side reconnect setting.
		BluetoothGatt Gatt = null;
		boolean status = false;
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			Gatt = mBluetoothGatt;
			break;
		case LINK_DEVICE_NUM2:
			Gatt = mBluetoothGatt2;
			break;
		case LINK_DEVICE_NUM3:
			Gatt = mBluetoothGatt3;
			break;
		case LINK_DEVICE_NUM4:
			Gatt = mBluetoothGatt4;
			break;
		case LINK_DEVICE_NUM5:
			Gatt = mBluetoothGatt5;
			break;
		default:
			return false;
		}
		BluetoothGattService alertService = Gatt
				.getService(IMMEIDIATE_ALERT_SERVICE_UUID);

		if (alertService != null) {
			try {
				BluetoothGattCharacteristic alertCharacteristic = alertService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				alertCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				if (enable) {
					alertCharacteristic.setValue(DISCON_RECONNECT,
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					status = Gatt.writeCharacteristic(alertCharacteristic);
				} else {
					alertCharacteristic.setValue(DISCON_NORECONNECT,
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					status = Gatt.writeCharacteristic(alertCharacteristic);
				}
			} catch (Exception e) {
				e.printStackTrace();
				DebugLogger.w(TAG, "IMMEIDIATE_ALERT_SERVICE_UUID  is not found");
			}

		}
		return status;
	}

	/**
	 * 获取这你蓝牙设备
	 * 
	 * @param device
	 *            设备
	 * @return int 索引
	 */
	public int getBluetoothDeviceIndex(BluetoothDevice device) {
		// Finds the slot whose GATT belongs to device, checking slots in order; if none matches it
		// returns the first free slot plus 5. Example: slots 0 and 1 held by other devices and
		// slot 2 empty gives 7, which callers reduce to slot 2.
		int index = -1;
		if (mBluetoothGatt != null && device.equals(mBluetoothGatt.getDevice())) {
			index = 0;
		} else if (mBluetoothGatt2 != null
				&& device.equals(mBluetoothGatt2.getDevice())) {
			index = 1;
		} else if (mBluetoothGatt3 != null
				&& device.equals(mBluetoothGatt3.getDevice())) {
			index = 2;
		} else if (mBluetoothGatt4 != null
				&& device.equals(mBluetoothGatt4.getDevice())) {
			index = 3;
		} else if (mBluetoothGatt5 != null
				&& device.equals(mBluetoothGatt5.getDevice())) {
			index = 4;
		} else if (mBluetoothGatt == null) {
			// Free slots are searched only after every occupied slot has failed to match, so a
			// device already held is never given a second slot.
			index = 5;
		} else if (mBluetoothGatt2 == null) {
			index = 6;
		} else if (mBluetoothGatt3 == null) {
			index = 7;
		} else if (mBluetoothGatt4 == null) {
			index = 8;
		} else if (mBluetoothGatt5 == null) {
			index = 9;
		}
		return index;
	}

	/**
	 * 获取这你蓝牙设备
	 * 
	 * @param address
	 *            地址
	 * @return int index
	 */
	public int getBluetoothDeviceIndex(String address) {
		// Same search as the device form, after turning the address into a device object;
		// getRemoteDevice needs a well-formed address.
		BluetoothDevice bluetoothDevice = mBluetoothAdapter
				.getRemoteDevice(address);
		int index = -1;
		if (mBluetoothGatt != null
				&& bluetoothDevice.equals(mBluetoothGatt.getDevice())) {
			index = 0;
		} else if (mBluetoothGatt2 != null
				&& bluetoothDevice.equals(mBluetoothGatt2.getDevice())) {
			index = 1;
		} else if (mBluetoothGatt3 != null
				&& bluetoothDevice.equals(mBluetoothGatt3.getDevice())) {
			index = 2;
		} else if (mBluetoothGatt4 != null
				&& bluetoothDevice.equals(mBluetoothGatt4.getDevice())) {
			index = 3;
		} else if (mBluetoothGatt5 != null
				&& bluetoothDevice.equals(mBluetoothGatt5.getDevice())) {
			index = 4;
		} else if (mBluetoothGatt == null) {
			index = LINK_DEVICE_NUM1 + LINK_DEVICES_MAX_NUMBER;
		} else if (mBluetoothGatt2 == null) {
			index = LINK_DEVICE_NUM2 + LINK_DEVICES_MAX_NUMBER;
		} else if (mBluetoothGatt3 == null) {
			index = LINK_DEVICE_NUM3 + LINK_DEVICES_MAX_NUMBER;
		} else if (mBluetoothGatt4 == null) {
			index = LINK_DEVICE_NUM4 + LINK_DEVICES_MAX_NUMBER;
		} else if (mBluetoothGatt5 == null) {
			index = LINK_DEVICE_NUM5 + LINK_DEVICES_MAX_NUMBER;
		}
		return index;
	}

	/**
	 * 获取这你蓝牙设备，用于设置和取消获取查找设备
	 * 
	 * @param address
	 *            地址
	 * @return index;
	 */
	public int getAlarmDeviceIndex(String address) {
		// Matches against stored addresses rather than live GATT handles, so it still finds a slot
		// after its connection closed; returns -1 for an unknown address.
		int index = -1;
		if (address.equals(mDevicAddress)) {
			index = LINK_DEVICE_NUM1;
		} else if (address.equals(mDevicAddress2)) {
			index = LINK_DEVICE_NUM2;
		} else if (address.equals(mDevicAddress3)) {
			index = LINK_DEVICE_NUM3;
		} else if (address.equals(mDevicAddress4)) {
			index = LINK_DEVICE_NUM4;
		} else if (address.equals(mDevicAddress5)) {
			index = LINK_DEVICE_NUM5;
		}
		return index;
	}

	/**
	 * Compares handles by identity, so a callback from a GATT that has since been closed and
	 * replaced returns -1 and is ignored by the per-slot switches.
	 */
	private int getGattIndex(BluetoothGatt gatt) {
		if (gatt == mBluetoothGatt) {
			return LINK_DEVICE_NUM1;
		} else if (gatt == mBluetoothGatt2) {
			return LINK_DEVICE_NUM2;
		} else if (gatt == mBluetoothGatt3) {
			return LINK_DEVICE_NUM3;
		} else if (gatt == mBluetoothGatt4) {
			return LINK_DEVICE_NUM4;
		} else if (gatt == mBluetoothGatt5) {
			return LINK_DEVICE_NUM5;
		}
		return -1;
	}

	public void connect(BluetoothDevice device) {
		openGatt(device);
	}

	public void connect(BluetoothDevice device, int i) {
		openGatt(device, i);
	}

	/**
	 * 连接到GATT服务器的托管装置。用途 连接（BluetoothDevice）为了创建到GATT服务
	 * BluetoothGatt装置返回参数。
	 * 
	 * @return true 连接发起成功，结果是调用 {@link BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         false 对Gatt连接不能初始化
	 */
	public boolean openGatt(BluetoothDevice device) {
		// Opens a connection in the slot the device already holds, or in the first free slot;
		// returns false when all five slots belong to other devices.
		DebugLogger.i(TAG, "Start Gatt ...");
		int devIndex = getBluetoothDeviceIndex(device);
		// Values 5 to 9 name a free slot; subtracting 5 turns them into slot numbers 0 to 4, while
		// -1 stays negative.
		if (devIndex >= LINK_DEVICES_MAX_NUMBER) {
			devIndex -= LINK_DEVICES_MAX_NUMBER;
		}
		DebugLogger.i(TAG, "Start Gatt ...id: " + devIndex);
		if (devIndex >= 0) {
			if (openGatt(device, devIndex)) {
				DebugLogger.i(TAG, "openGatt(device,devIndex) true");
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 打开连接到 BLE Gatt server
	 * 
	 * @param device
	 *            设备
	 * @return true 连接发起成功，结果是调用 {@link BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         false 对Gatt连接不能初始化
	 */
	public boolean openGatt(BluetoothDevice device, int i) {
		// Opens a GATT connection in slot i, replacing whatever the slot held; returns true once
		// the connection request is issued, and the outcome arrives later in mGattCallback.
		boolean status = false;
		DebugLogger.i(TAG, "openGatt ...");
		if (mBluetoothAdapter == null || device == null) {
			DebugLogger.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Only slots 0 to 4 exist; larger values are the unreduced free-slot codes.
		if (i >= LINK_DEVICES_MAX_NUMBER) {
			return false;
		}
		// 种族参数为0，连接主动连接。对于android4.3(JellyBean MR2)可以是true
		closeGatt(i);
		// 打开失败时延迟重新尝试
		switch (i) {
		case LINK_DEVICE_NUM1:
			status = true;
			DebugLogger.i(TAG, " openGatt(BluetoothDevice device,int i) :" + i);
			// The loop exits through break, after connect() returns, or after an exception has
			// scheduled a delayed reConnect and made the method report false.
			while (true) {
				try {
					// autoConnect false asks for a direct connection; every slot shares
					// mGattCallback, which uses getGattIndex to tell the slots apart.
					mBluetoothGatt = device.connectGatt(mContext, false,
							mGattCallback);
					mBluetoothGatt.connect();
					// The stored address is what getAlarmDeviceIndex and getCameraDvice match
					// against.
					mDevicAddress = device.getAddress();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the method returns false but a reopen is already queued for 300
					// ms later.
					reConnect(device, i);
					status = false;
					break;
				}
			}
			break;
		case LINK_DEVICE_NUM2:
			status = true;
			DebugLogger.i(TAG, " openGatt(BluetoothDevice device,int i) :" + i);
			while (true) {
				try {
					mBluetoothGatt2 = device.connectGatt(mContext, false,
							mGattCallback);
					mBluetoothGatt2.connect();
					mDevicAddress2 = device.getAddress();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					reConnect(device, i);
					status = false;
					break;
				}
			}
			break;
		case LINK_DEVICE_NUM3:
			status = true;
			DebugLogger.i(TAG, " openGatt(BluetoothDevice device,int i) :" + i);
			while (true) {
				try {
					mBluetoothGatt3 = device.connectGatt(mContext, false,
							mGattCallback);
					mBluetoothGatt3.connect();
					mDevicAddress3 = device.getAddress();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					reConnect(device, i);
					status = false;
					break;
				}
			}
			break;
		case LINK_DEVICE_NUM4:
			status = true;
			DebugLogger.i(TAG, " openGatt(BluetoothDevice device,int i) :" + i);
			while (true) {
				try {
					mBluetoothGatt4 = device.connectGatt(mContext, false,
							mGattCallback);
					mBluetoothGatt4.connect();
					mDevicAddress4 = device.getAddress();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					reConnect(device, i);
					status = false;
					break;
				}
			}
			break;
		case LINK_DEVICE_NUM5:
			status = true;
			DebugLogger.i(TAG, " openGatt(BluetoothDevice device,int i) :" + i);
			while (true) {
				try {
					mBluetoothGatt5 = device.connectGatt(mContext, false,
							mGattCallback);
					mBluetoothGatt5.connect();
					mDevicAddress5 = device.getAddress();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					reConnect(device, i);
					status = false;
					break;
				}
			}
			break;
		default:
			break;
		}
		return status;
	}

	/**
	 * 重新连接上一次断开连接的设备。
	 * 
	 * @param device
	 *            Gatt 服务必须启动连接。
	 */
	public void reConnect(BluetoothDevice device, int i) {
		/** Disconnect first just to be sure */
		disconnect(device.getAddress());
		/** and reconnect... */
		// 延迟重连
		Message msg = new Message();
		// The reopen is delayed so the close done by disconnect above can complete first; the
		// handler reopens with openGatt(device), not with slot i.
		msg.what = RECONNECT_DEVICE;
		msg.obj = new BleDeviceManager(i, device);
		mHandler.sendMessageDelayed(msg, 300);
	}

	/**
	 * 为给定的启动断开或取消暂停连接设备。
	 * 
	 * @param device
	 *            设备
	 */
	public void disconnect(BluetoothDevice device) {
		// Clears the slot's state and closes its connection; a device without a slot is left
		// alone.
		int BluetoothIndex = getBluetoothDeviceIndex(device);
		if (BluetoothIndex < LINK_DEVICES_MAX_NUMBER) {
			clearRssiValue(BluetoothIndex);
			// Settings notifications must be enabled again on the next connection, so the flag is
			// cleared here.
			setRtrivrSettingsEnable(BluetoothIndex, false);
			closeGatt(BluetoothIndex);
			resetReadBattery(BluetoothIndex);
		}
	}

	/**
	 * 为给定的启动断开或取消暂停连接设备。
	 * 
	 * @param address
	 *            地址
	 */
	public void disconnect(String address) {
		// Resolves the address to a device object and uses the device form.
		BluetoothDevice bluetoothDevice = mBluetoothAdapter
				.getRemoteDevice(address);
		disconnect(bluetoothDevice);
	}

	/**
	 * 为给定的启动断开或取消暂停连接设备。
	 * 
	 * @param i
	 * 			索引
	 */
	public void disconnect(int i) {
		// Same cleanup as the device form but for a slot number; values outside 0 to 4 fall
		// through every switch and change nothing.
		setRtrivrSettingsEnable(i, false);
		closeGatt(i);
		clearRssiValue(i);
		resetReadBattery(i);
	}

	/**
	 * 关闭所有蓝牙Gatt
	 * 
	 */
	public void closeAllGatt() {
		// Used by onDestroy; each empty slot simply returns false.
		for (int i = 0; i < LINK_DEVICES_MAX_NUMBER; i++) {
			closeGatt(i);
		}
	}

	/**
	 * 关闭蓝牙连接
	 * 
	 * @param id
	 *            索引
	 * @return boolean
	 */
	public boolean closeGatt(int id) {
		// Disconnects and closes the slot's GATT, then sets it to null, which frees the slot for
		// getBluetoothDeviceIndex; returns false only for an already empty slot, and true for
		// unknown ids.
		switch (id) {
		case LINK_DEVICE_NUM1:
			if (mBluetoothGatt == null) {
				return false;
			}
			mBluetoothGatt.disconnect();
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
			}
			// Nulling the handle also makes later callbacks from this GATT resolve to -1 in
			// getGattIndex.
			mBluetoothGatt = null;
			break;
		case LINK_DEVICE_NUM2:
			if (mBluetoothGatt2 == null) {
				return false;
			}
			mBluetoothGatt2.disconnect();
			if (mBluetoothGatt2 != null) {
				mBluetoothGatt2.close();
			}
			mBluetoothGatt2.close();
			mBluetoothGatt2 = null;

			break;
		case LINK_DEVICE_NUM3:
			if (mBluetoothGatt3 == null) {
				return false;
			}
			mBluetoothGatt3.disconnect();
			if (mBluetoothGatt3 != null) {
				mBluetoothGatt3.close();
			}
			mBluetoothGatt3.close();
			mBluetoothGatt3 = null;
			break;
		case LINK_DEVICE_NUM4:
			if (mBluetoothGatt4 == null) {
				return false;
			}
			mBluetoothGatt4.disconnect();
			if (mBluetoothGatt4 != null) {
				mBluetoothGatt4.close();
			}
			mBluetoothGatt4.close();
			mBluetoothGatt4 = null;
			break;
		case LINK_DEVICE_NUM5:
			if (mBluetoothGatt5 == null) {
				return false;
			}
			mBluetoothGatt5.disconnect();
			if (mBluetoothGatt5 != null) {
				mBluetoothGatt5.close();
			}
			mBluetoothGatt5.close();
			mBluetoothGatt5 = null;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 关闭在使用中的所有闹钟
	 */
	public void closeAllLocalAlarm() {
		// Uses cloaseLocAlarm, which stops alarms without sending a find-state broadcast per slot.
		for (int i = 0; i < LINK_DEVICES_MAX_NUMBER; i++) {
			cloaseLocAlarm(i);
		}
	}

	/**
	 * 关闭mac本地闹钟
	 * 
	 * @param mac
	 *            mac地址
	 */
	public void closeFindMobileAlarm(String mac) {
		// Delegates to closeLocalAlarm, which finds the slot from the live GATT and broadcasts the
		// new state.
		closeLocalAlarm(mac);
	}

	/**
	 * 获取设备的Rtrivr设置值
	 */
	public int getRtrivrSettingsVlaue(String mac) {
		// Returns -1 for a device without a slot; otherwise the last settings byte received, 0 if
		// none yet.
		int value = -1;
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			value = mRtrivrSettings;
			break;
		case LINK_DEVICE_NUM2:
			value = mRtrivrSettings2;
			break;
		case LINK_DEVICE_NUM3:
			value = mRtrivrSettings3;
			break;
		case LINK_DEVICE_NUM4:
			value = mRtrivrSettings4;
			break;
		case LINK_DEVICE_NUM5:
			value = mRtrivrSettings5;
			break;
		}
		return value;
	}

	/**
	 * Indexes outside 0 to 4 are ignored.
	 */
	private void setRtrivrSettingsVlaue(int values, int dev_num) {
		switch (dev_num) {
		case LINK_DEVICE_NUM1:
			mRtrivrSettings = values;
			break;
		case LINK_DEVICE_NUM2:
			mRtrivrSettings2 = values;
			break;
		case LINK_DEVICE_NUM3:
			mRtrivrSettings3 = values;
			break;
		case LINK_DEVICE_NUM4:
			mRtrivrSettings4 = values;
			break;
		case LINK_DEVICE_NUM5:
			mRtrivrSettings5 = values;
			break;
		}
	}

	/**
	 * 读取RSSI值
	 * 
	 */
	public void readRSSI() {
		// Each slot is polled only while the manager reports it connected; the RSSI result arrives
		// in onReadRemoteRssi.
		if (mBluetoothGatt != null
				&& (getGattConnectState(mBluetoothGatt.getDevice())) == STATE_CONNECTED) {
			mBluetoothGatt.readRemoteRssi();
			// The connect-time broadcast goes out every tick so listeners can refresh a displayed
			// connection duration.
			onConnectionTime(mBluetoothGatt.getDevice().getAddress());
			// 读取电池
			if (mReadBattery != -1) {
				mReadBattery++;
				// Once the counter reaches 60 the request is repeated on every tick until
				// something resets the counter, for example 60, 61, 62 each trigger a request.
				if (mReadBattery >= READ_BATTERY_DELAY) {
					battaryNotificationEnable(mBluetoothGatt.getDevice()
							.getAddress());
				}
			}
		}

		if (mBluetoothGatt2 != null
				&& (getGattConnectState(mBluetoothGatt2.getDevice())) == STATE_CONNECTED) {

			mBluetoothGatt2.readRemoteRssi();
			onConnectionTime(mBluetoothGatt2.getDevice().getAddress());
			if (mReadBattery2 != -1) {
				mReadBattery2++;
				if (mReadBattery2 >= READ_BATTERY_DELAY) {
					battaryNotificationEnable(mBluetoothGatt2.getDevice()
							.getAddress());
				}
			}
		}

		if (mBluetoothGatt3 != null
				&& (getGattConnectState(mBluetoothGatt3.getDevice())) == STATE_CONNECTED) {

			mBluetoothGatt3.readRemoteRssi();
			onConnectionTime(mBluetoothGatt3.getDevice().getAddress());
			if (mReadBattery3 != -1) {
				mReadBattery3++;
				if (mReadBattery3 >= READ_BATTERY_DELAY) {
					battaryNotificationEnable(mBluetoothGatt3.getDevice()
							.getAddress());
				}
			}
		}

		if (mBluetoothGatt4 != null
				&& (getGattConnectState(mBluetoothGatt4.getDevice())) == STATE_CONNECTED) {

			mBluetoothGatt4.readRemoteRssi();
			onConnectionTime(mBluetoothGatt4.getDevice().getAddress());
			if (mReadBattery4 != -1) {
				mReadBattery4++;
				if (mReadBattery4 >= READ_BATTERY_DELAY) {
					battaryNotificationEnable(mBluetoothGatt4.getDevice()
							.getAddress());
				}
			}
		}

		if (mBluetoothGatt5 != null
				&& (getGattConnectState(mBluetoothGatt5.getDevice())) == STATE_CONNECTED) {

			mBluetoothGatt5.readRemoteRssi();
			onConnectionTime(mBluetoothGatt5.getDevice().getAddress());
			if (mReadBattery5 != -1) {
				mReadBattery5++;
				if (mReadBattery5 >= READ_BATTERY_DELAY) {
					battaryNotificationEnable(mBluetoothGatt5.getDevice()
							.getAddress());
				}
			}
		}
	}

	/**
	 * 停止读取电池电量的计数
	 * 
	 */
	private void resetReadBattery(int num) {
		// -1 stops readRSSI from counting and so from requesting battery notifications for that
		// slot.
		switch (num) {
		case LINK_DEVICE_NUM1:
			mReadBattery = -1;
			break;
		case LINK_DEVICE_NUM2:
			mReadBattery2 = -1;
			break;
		case LINK_DEVICE_NUM3:
			mReadBattery3 = -1;
			break;
		case LINK_DEVICE_NUM4:
			mReadBattery4 = -1;
			break;
		case LINK_DEVICE_NUM5:
			mReadBattery5 = -1;
			break;
		default:
			break;
		}
	}

	/**
	 * 启动服务发现
	 * 
	 * @return 服务发现是否已发起
	 */
	public boolean startDiscoverServices(int devIndex) {
		// Starts discovery on the slot's GATT; results arrive in
		// mGattCallback.onServicesDiscovered.
		BluetoothGatt Gatt = null;
		switch (devIndex) {
		case LINK_DEVICE_NUM1:
			Gatt = mBluetoothGatt;
			break;
		case LINK_DEVICE_NUM2:
			Gatt = mBluetoothGatt2;
			break;
		case LINK_DEVICE_NUM3:
			Gatt = mBluetoothGatt3;
			break;
		case LINK_DEVICE_NUM4:
			Gatt = mBluetoothGatt4;
			break;
		case LINK_DEVICE_NUM5:
			Gatt = mBluetoothGatt5;
			break;
		default:
			return false;
		}
		// Called from the handler only after the slot check there, so the slot holds this device's
		// GATT.
		return Gatt.discoverServices();
	}

	protected void onServiceStarted() {
		// 作为参考，空。
	}

	/**
	 * 启用电池电量通知
	 * 
	 * @return 描述符写入是否已发起
	 */
	public boolean battaryNotificationEnable(String mac) {
		// Turns on battery-level notifications for the device; both steps are needed, the local
		// subscription and the descriptor write that tells the device to send.
		BluetoothGatt Gatt = null;
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			Gatt = mBluetoothGatt;
			break;
		case LINK_DEVICE_NUM2:
			Gatt = mBluetoothGatt2;
			break;
		case LINK_DEVICE_NUM3:
			Gatt = mBluetoothGatt3;
			break;
		case LINK_DEVICE_NUM4:
			Gatt = mBluetoothGatt4;
			break;
		case LINK_DEVICE_NUM5:
			Gatt = mBluetoothGatt5;
			break;
		default:
			return false;
		}
		final BluetoothGattService batteryService = Gatt
				.getService(BATTERY_SERVICE_UUID);
		if (batteryService != null) {
			try {
				// enable the AntiLost Leash
				DebugLogger.d(TAG, "enable mBatteryCharacteristic AntiLost");
				BluetoothGattCharacteristic mBatteryCharacteristic = batteryService
						.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID);
				// The local subscription alone lets Android deliver notifications to
				// onCharacteristicChanged but does not make the device send them.
				Gatt.setCharacteristicNotification(mBatteryCharacteristic,
						true);
				final BluetoothGattDescriptor cd = mBatteryCharacteristic
						.getDescriptor(BATTERY_CLIENT_CHARACTERISTIC_CONFIG);
				cd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// Returns whether the descriptor write was started; completion is reported to
				// onDescriptorWrite.
				return Gatt.writeDescriptor(cd);
			} catch (Exception e) {
				// A missing characteristic or descriptor surfaces here as a NullPointerException
				// and gives false.
				e.printStackTrace();
				DebugLogger.w(TAG, "mBatteryCharacteristic  is not found");
			}
		}
		return false;
	}

	private void saveLostRecord(BluetoothDevice device) {
	}

	/**
	 * 保存设备的电池电量
	 * 
	 * @param values
	 *            电量
	 * @param id
	 *            索引
	 */
	private void setBattaryVlaue(int values, int id) {
		// Stores the decoded percentage for getBattaryPercent and changes the slot's battery
		// counter; indexes outside 0 to 4 are ignored.
		switch (id) {
		case LINK_DEVICE_NUM1:
			mBattayrPercent = values;
			mReadBattery = 55;
			break;
		case LINK_DEVICE_NUM2:
			mBattayrPercent2 = values;
			mReadBattery2 = -1;
			break;
		case LINK_DEVICE_NUM3:
			mBattayrPercent3 = values;
			mReadBattery3 = -1;
			break;
		case LINK_DEVICE_NUM4:
			mBattayrPercent4 = values;
			mReadBattery4 = -1;
			break;
		case LINK_DEVICE_NUM5:
			mBattayrPercent5 = values;
			mReadBattery5 = -1;
			break;
		default:
			break;
		}
	}

	/*
	 * 解码接收到的数据
	 */
	public void onDecodeRXValue(UUID uuid, String mac, int values, int id) {
		// Decodes one byte notified on the battery or settings characteristic; on the battery
		// characteristic the byte carries either a button event or a battery level, told apart by
		// fixed values and bit ranges.
		DebugLogger.i("onDecodeRXValue", "onDecodeRXValue： " + values);
		DebugLogger.i("onDecodeRXValue", "onDecode UUID: " + uuid.toString());
		// Branch order matters: 0xff, 0x80 and 0x40 are exact codes tested before the ranges, so
		// for example 0x80 never reaches the later top-bit test.
		if (uuid.equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
			if (values == 0xff) {
				DebugLogger.i("onDecodeRXValue", "no read battary");
			} else if (values == 0x80) {
				// A button press: with no local alarm sounding, a slot in camera mode sends the
				// shutter broadcast instead; otherwise it opens the find alarm, and a press while
				// the alarm sounds closes it.
				DebugLogger.i("onDecodeRXValue", "new profile localAlarm open/close");
				if (!getLocalAlarm(mac)) {
					if (getCameraOpen(id)) {
						onCameraButtonBroadCast(mac);
						return;
					}
					if (getLocalAlarm(mac)) {
						closeLocalAlarm(mac);
					} else {
						openLocalAlarm(mac, id, LocalAlarmManager.FIND_ALARM);
					}
				} else {
					closeLocalAlarm(mac);
				}
			} else if (values == 0x40) {
				// The device reports its own alarm as stopped, so the remote flag is cleared and
				// the app is told.
				DebugLogger.i("onDecodeRXValue", "new profile RtrivrAlarm close state");
				setRemoteAlarm(id, LocalAlarmManager.CLEAR_SETFLAG);
				onFindButtonBroadCast(mac, id);
			} else if (values < 0x25 && ((values & 0xc0) == 0x00)) {
				// Values 0x00 to 0x24 with both top bits clear carry level minus 37, for example
				// 0x10 (16) gives 16 + 37 = 53.
				DebugLogger.i("onDecodeRXValue", "new profile Battary value >= 37%");
				int batteryLevel = values + 37;
				setBattaryVlaue(batteryLevel, id);
				onBatteryValueReceived(mac, id);
			} else if (values >= 0xc0 && values <= 0xe4) {
				// Values 0xc0 to 0xe4 carry the level in the low six bits, for example 0xd4 & 0x3f
				// = 0x14, which is 20.
				DebugLogger.i("onDecodeRXValue", "new profile Battary value < 37%");
				int batteryLevel = values & 0x3f;
				setBattaryVlaue(batteryLevel, id);
				onBatteryValueReceived(mac, id);
			} else if ((values & 0x80) == 0x80) {
				// Any other byte with the top bit set is a button press in the other encoding,
				// handled as above but also broadcasting the find state.
				DebugLogger.i("onDecodeRXValue", "old profile localalarm open/close");
				if (!getLocalAlarm(mac)) {
					if (getCameraOpen(id)) {
						onCameraButtonBroadCast(mac);
						return;
					}
					if (getLocalAlarm(mac)) {
						closeLocalAlarm(mac);
					} else {
						openLocalAlarm(mac, id, LocalAlarmManager.FIND_ALARM);
					}

					onFindButtonBroadCast(mac, id);
				} else {
					closeLocalAlarm(mac);
				}
			} else if ((values & 0x40) == 0x40) {
				// Any remaining byte with bit 6 set reports the device alarm as stopped.
				DebugLogger.i("onDecodeRXValue", "old profile Rtrivralarm close state");
				setRemoteAlarm(id, LocalAlarmManager.CLEAR_SETFLAG);
				onFindButtonBroadCast(mac, id);
			} else {
				// Everything else, such as 0x25 to 0x3f, is a level in the other encoding: 0x30
				// gives (0x30 & 0x3f) + 37 = 48 + 37 = 85.
				DebugLogger.i("onDecodeRXValue", "old profile Rtrivralarm");
				int batteryLevel = (values & 0x3f) + 37;
				setBattaryVlaue(batteryLevel, id);
				onBatteryValueReceived(mac, id);
			}
		} else if (uuid.equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
			// The settings byte is stored unchanged and the app is told to reread it.
			setRtrivrSettingsVlaue(values, id);
			onRtrivrSettingsBroadCast(mac);
		}
	}

	/**
	 * Only the address is sent; listeners read the stored level through getBattaryPercent.
	 */
	public void onBatteryValueReceived(String mac, int dev_num) {
		DebugLogger.i(TAG, "Battery level received: ");
		final Intent broadcast = new Intent(BROADCAST_BATTERY_LEVEL);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mac);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/**
	 * rssiId is the 0 to 99 figure from getRSSIValue.
	 */
	public void onRSSIValueReceived(String mac, int rssiId) {
		final Intent broadcast = new Intent(BROADCAST_RSSI_VALUE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mac);
		broadcast.putExtra(EXTRA_RSSI_VALUE, rssiId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

	}

	/**
	 * Resolves the slot from the live GATT handle; a device without a slot changes nothing.
	 */
	public void setCameraOpen(String mac, boolean value) {
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			isCameraOpen = value;
			break;
		case LINK_DEVICE_NUM2:
			isCameraOpen2 = value;
			break;
		case LINK_DEVICE_NUM3:
			isCameraOpen3 = value;
			break;
		case LINK_DEVICE_NUM4:
			isCameraOpen4 = value;
			break;
		case LINK_DEVICE_NUM5:
			isCameraOpen5 = value;
			break;
		}
	}

	/**
	 * Slot form used by the camera receiver; -1 from getCameraDvice falls through every case and
	 * changes nothing.
	 */
	public void setCameraOpen(int id, boolean value) {
		switch (id) {
		case LINK_DEVICE_NUM1:
			isCameraOpen = value;
			break;
		case LINK_DEVICE_NUM2:
			isCameraOpen2 = value;
			break;
		case LINK_DEVICE_NUM3:
			isCameraOpen3 = value;
			break;
		case LINK_DEVICE_NUM4:
			isCameraOpen4 = value;
			break;
		case LINK_DEVICE_NUM5:
			isCameraOpen5 = value;
			break;
		}
	}

	/**
	 * Final step of the connection chain: marks the slot so a later drop counts as a link loss,
	 * gives the connect notice, reports bonding and starts periodic polling.
	 */
	public void onBonded(BluetoothDevice device, int devIndex) {
		// With lossDisconnect set, an unexpected disconnect later goes through the reconnect
		// branch of onErrorReconnect.
		setDisconnType(devIndex, BleDisconnType.lossDisconnect);
		openLocalNotice(device, devIndex);

		// The bond-state broadcast always carries BOND_BONDED; it marks the end of this service's
		// connection chain, not a change reported by Android.
		final Intent broadcast = new Intent(BROADCAST_BOND_STATE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		broadcast.putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

		setConnectedTime(devIndex);
		// Reloads the anti-loss level from settings so onReadRemoteRssi compares against the
		// current value.
		upDateZoonLevel(device.getAddress());
		// The single timer is replaced rather than added to, so bonding a second device does not
		// double the tick rate.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// 3秒后开始，每秒读取一次RSSI
		timer.schedule(new MyTask(), 3000, 1000);
		if (Constant.SelectMap == 0) {
			openBaiduLocation();
		} else {
			startGoogleLocation();
		}
		// Starting the counter at 0 means the first battery request comes after READ_BATTERY_DELAY
		// ticks.
		switch (devIndex) {
		case LINK_DEVICE_NUM1:
			mReadBattery = 0;
			break;
		case LINK_DEVICE_NUM2:
			mReadBattery2 = 0;
			break;
		case LINK_DEVICE_NUM3:
			mReadBattery3 = 0;
			break;
		case LINK_DEVICE_NUM4:
			mReadBattery4 = 0;
			break;
		case LINK_DEVICE_NUM5:
			mReadBattery5 = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Plays the connect notice chosen in the device's stored settings through the slot's alarm
	 * manager, unless a call is ringing or in progress.
	 */
	private void openLocalNotice(BluetoothDevice bluetoothDevice, int devIndex) {
		// 呼机状态等打开呼叫通知
		if (mTelePhoneState != TelephonyManager.CALL_STATE_IDLE) {
			return;
		}

		SettingsRecordDBManager settingsRecordDBManager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData bleSettingsRecordData = new BleSettingsRecordData();
		bleSettingsRecordData = settingsRecordDBManager
				.readSettingsData(bluetoothDevice.getAddress());
		settingsRecordDBManager.closeDB();
		DebugLogger.i("AlarmManager", "onNotiAlarm: " + devIndex);
		// Any alarm still sounding for this device is stopped first so the notice replaces it.
		closeLocalAlarm(bluetoothDevice.getAddress());
		switch (devIndex) {
		case LINK_DEVICE_NUM1:
			mLocalAlarmManager.onNotiAlarm(
					bleSettingsRecordData.getMobileConNotification(),
					bleSettingsRecordData.getMobileVibrator(),
					bleSettingsRecordData.getMobileLight());
			break;
		case LINK_DEVICE_NUM2:
			mLocalAlarmManager2.onNotiAlarm(
					bleSettingsRecordData.getMobileConNotification(),
					bleSettingsRecordData.getMobileVibrator(),
					bleSettingsRecordData.getMobileLight());
			break;
		case LINK_DEVICE_NUM3:
			mLocalAlarmManager3.onNotiAlarm(
					bleSettingsRecordData.getMobileConNotification(),
					bleSettingsRecordData.getMobileVibrator(),
					bleSettingsRecordData.getMobileLight());
			break;
		case LINK_DEVICE_NUM4:
			mLocalAlarmManager4.onNotiAlarm(
					bleSettingsRecordData.getMobileConNotification(),
					bleSettingsRecordData.getMobileVibrator(),
					bleSettingsRecordData.getMobileLight());
			break;
		case LINK_DEVICE_NUM5:
			mLocalAlarmManager5.onNotiAlarm(
					bleSettingsRecordData.getMobileConNotification(),
					bleSettingsRecordData.getMobileVibrator(),
					bleSettingsRecordData.getMobileLight());
			break;
		}
		return;
	}

	/**
	 * Reports a GATT error for device; error 133 also queues a reconnect and marks the slot so the
	 * next disconnect keeps retrying.
	 */
	public void onError(BluetoothDevice device, String message, int errorCode,
			int devIndex) {
		/**
		 * 底层gatt错误133导致断开时,重新连接Rtrivr
		 */
		if (errorCode == EXTRA_ERROR_CODE_133) {
			reConnect(device, devIndex);
			DebugLogger.d("doudouguoguo", "reConnect Devicebcd");
			setDisconnType(devIndex, BleDisconnType.reConnectFail);
		}
		// Pending discovery and bonding steps for this device are cancelled before the connection
		// is dropped.
		removeDeviceHandler(new BleDeviceManager(devIndex, device));
		final Intent broadcast = new Intent(BROADCAST_ERROR);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
		broadcast.putExtra(EXTRA_ERROR_CODE, errorCode);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		// Disconnect comes last so the broadcast above still goes out with the device address
		// while the slot exists.
		disconnect(device);
	}

	/**
	 * Setting lossDisconnect here means a drop before bonding completes is also treated as a link
	 * loss.
	 */
	public void onDeviceConnected(String mac, int devIndex) {
		setDisconnType(devIndex, BleDisconnType.lossDisconnect);
		// 广播连接状态变化
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mac);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTED);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
	}

	private void onDeviceConnecting(String mac) {
		// 广播连接状态变化
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mac);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTING);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
	}

	/**
	 * Only logs; the callback's own onServicesDiscovered does the real work.
	 */
	public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
		DebugLogger.d(TAG, "BleProfileService onServicesDiscovered");
	}

	/**
	 * Cancels pending connection steps for the device and reports STATE_DISCONNECTED; it does not
	 * close the GATT itself.
	 */
	public void onDeviceDisconnected(BluetoothDevice device, int devIndex) {
		removeDeviceHandler(new BleDeviceManager(devIndex, device));
		DebugLogger.d(TAG, "Service onDeviceDisconnected");
		// 广播连接状态变化
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/**
	 * One message object serves both removals because removeMessages matches by code and by the
	 * given obj.
	 */
	private void removeDeviceHandler(BleDeviceManager bleDeviceManager) {
		Message msg = new Message();
		msg.obj = bleDeviceManager;
		msg.what = CONNECTED_BONDING;
		mHandler.removeMessages(msg.what, msg.obj);
		msg.what = DISCOVERY_SEVICES;
		mHandler.removeMessages(msg.what, msg.obj);
	}

	/**
	 * Stores settings for the address through saveNewSettings when the device connects, so the
	 * later settings reads in this class have a record to load.
	 */
	public void onBondingRequired(String mac, int dev_num) {
		DebugLogger.v(TAG, "Bond state: Bonding...");
		// 绑定过程中，保存设备与手机连接设置
		SettingsRecordDBManager bleSettingsRecordData = new SettingsRecordDBManager(
				mContext);
		bleSettingsRecordData.saveNewSettings(mac);
		bleSettingsRecordData.closeDB();
	}

	/**
	 * Reports that required services are missing, with both service extras false, and then drops
	 * the connection.
	 */
	public void onDeviceNotSupported(BluetoothDevice device, int devIndex) {
		removeDeviceHandler(new BleDeviceManager(devIndex, device));
		final Intent broadcast = new Intent(BROADCAST_SERVICES_DISCOVERED);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		broadcast.putExtra(EXTRA_SERVICE_PRIMARY, false);
		broadcast.putExtra(EXTRA_SERVICE_SECONDARY, false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

		disconnect(device);
	}

	public void onMediaButton(String mac) {
		return;
	}

	/**
	 * The app uses this broadcast to refresh the find and alarm indicator for the slot given in
	 * the extras.
	 */
	public void onFindButtonBroadCast(String mac, int id) {
		DebugLogger.d("dododebug", "onFindButtonBroadCast");
		// 广播闹钟,回复你
		final Intent broadcast = new Intent(BROADCAST_FINDBUTTON_STATE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mac);
		broadcast.putExtra(EXTRA_FINDREMOTE_INDEX, id);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	public void onCameraButtonBroadCast(String mac) {
		DebugLogger.d("onCameraButtonBroadCast", "onCameraButtonBroadCast");
		Intent intent = new Intent();
		intent.setAction(BROADCAST_RTRIVR_CAMERA_CAPTURE);
		// Sent with Context.sendBroadcast rather than LocalBroadcastManager, so receivers outside
		// this app's local broadcasts can see the shutter event.
		this.sendBroadcast(intent);

	}

	public void onRtrivrSettingsBroadCast(String mac) {
		DebugLogger.d(TAG, "onRtrivrSettingsBroadCast");
		final Intent broadcast = new Intent(BROADCAST_RTRIVRSETTINGS_STATE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mac);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	private void onConnectionTime(String mac) {

		final Intent broadcast = new Intent(BROADCAST_CONNECT_TIME);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mac);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/**
	 * Returns the strongest of the first rssiAverageMax entries, never lower than -200; for
	 * example -75, -82 and -78 give -75.
	 */
	private int getMaxRssiValue(int[] rssiValue, int rssiAverageMax) {
		int temp_rssi = RSSI_DEFAULT_VALUE;
		for (int i = 0; i < rssiAverageMax; i++) {
			if (temp_rssi <= rssiValue[i]) {
				temp_rssi = rssiValue[i];
			}
		}
		return temp_rssi;
	}

	/**
	 * Resets each slot and gives it a fresh zeroed buffer of RSSI_AVERAGE_MAX entries.
	 */
	private void clearAllRssiValue() {
		clearRssiValue(LINK_DEVICE_NUM1);
		rssi1Buffer = new int[RSSI_AVERAGE_MAX];
		clearRssiValue(LINK_DEVICE_NUM2);
		rssi2Buffer = new int[RSSI_AVERAGE_MAX];
		clearRssiValue(LINK_DEVICE_NUM3);
		rssi3Buffer = new int[RSSI_AVERAGE_MAX];
		clearRssiValue(LINK_DEVICE_NUM4);
		rssi4Buffer = new int[RSSI_AVERAGE_MAX];
		clearRssiValue(LINK_DEVICE_NUM5);
		rssi5Buffer = new int[RSSI_AVERAGE_MAX];
	}

	/**
	 * Resets the running value to the sentinel so the next reading seeds it, and restarts the
	 * buffer at position 0; the buffer contents are left as they are.
	 */
	private void clearRssiValue(int id) {
		switch (id) {
		case LINK_DEVICE_NUM1:
			last1Rssi = RSSI_DEFAULT_VALUE;
			rssi1index = 0;
			break;
		case LINK_DEVICE_NUM2:
			last2Rssi = RSSI_DEFAULT_VALUE;
			rssi2index = 0;
			break;
		case LINK_DEVICE_NUM3:
			last3Rssi = RSSI_DEFAULT_VALUE;
			rssi3index = 0;
			break;
		case LINK_DEVICE_NUM4:
			last4Rssi = RSSI_DEFAULT_VALUE;
			rssi4index = 0;
			break;
		case LINK_DEVICE_NUM5:
			last5Rssi = RSSI_DEFAULT_VALUE;
			rssi5index = 0;
			break;
		}
	}

	/**
	 * Maps dBm onto a 0 to 99 scale in 5 dB steps, two points per dB below -60; for example -72
	 * gives 0x3C + (-72 + 75) * 2 = 60 + 6 = 66.
	 */
	private int getRSSIValue(int currentRssi) {
		int RSSI = 0;
		// Anything at or above -50 dBm is pinned to the top of the scale, 99.
		if (currentRssi >= -50) {
			RSSI = 99;
		} else if (currentRssi <= -50 && currentRssi > -60) {
			// One point per dB here: -55 gives 0x5A - 55 + 60 = 90 + 5 = 95.
			RSSI = 0x5A + currentRssi + 60;
		} else if (currentRssi <= -60 && currentRssi > -65) {
			// Step bases fall by 10 (0x50, 0x46, 0x3C ... 0x14), so each 5 dB band spans 10
			// points, for example -88 gives 0x1E + 2 * 2 = 34.
			RSSI = 0x50 + (currentRssi + 65) * 2;
		} else if (currentRssi <= -65 && currentRssi > -70) {
			RSSI = 0x46 + (currentRssi + 70) * 2;
		} else if (currentRssi <= -70 && currentRssi > -75) {
			RSSI = 0x3C + (currentRssi + 75) * 2;
		} else if (currentRssi <= -75 && currentRssi > -80) {
			RSSI = 0x32 + (currentRssi + 80) * 2;
		} else if (currentRssi <= -80 && currentRssi > -85) {
			RSSI = 0x28 + (currentRssi + 85) * 2;
		} else if (currentRssi <= -85 && currentRssi > -90) {
			RSSI = 0x1E + (currentRssi + 90) * 2;
		} else if (currentRssi <= -90 && currentRssi > -95) {
			RSSI = 0x14 + (currentRssi + 95) * 2;
		} else if (currentRssi <= -95 && currentRssi > -100) {
			RSSI = (currentRssi + 100) * 2;
		} else {
			// Below -100 dBm the figure drops one point per dB, for example -105 gives 5; very
			// weak readings below -110 give negative values.
			RSSI = 110 + currentRssi;
		}
		return RSSI;
	}

	/**
	 * 信号强度分区：0 近，1 中，2 远
	 */
	private int getRSSIZoon(int rssiID) {
		// 60 and above is near, 30 to 59 middle and below 30 far; for example 66 is near, 34
		// middle and 6 far.
		if (rssiID >= 0x3C) {
			return 0;
		} else if (rssiID >= 0X1E) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * 比较信号分区与防丢距离：0 断开范围，1 超出防丢距离，2 在防丢距离内
	 */
	private int onRSSIZoonCompare(int rssiZoom, int disZoom) {
		// Returns 2 when the zone is no farther than the allowed level and 1 when it is farther,
		// for example zone 2 against level 1 gives 1, which opens the alarm.
		if (rssiZoom >= 4) {
			return 0;
		} else if (rssiZoom <= disZoom) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * 获取蓝牙连接状态
	 * 
	 * @param device
	 *            BluetoothDevice
	 * @return int
	 */
	public int getGattConnectState(BluetoothDevice device) {
		// Returns -1 for a device without a slot; otherwise Android's profile state, where 0 to 3
		// match this class's STATE_DISCONNECTED to STATE_DISCONNECTING values.
		int BluetoothIndex = getBluetoothDeviceIndex(device);
		if (BluetoothIndex >= LINK_DEVICES_MAX_NUMBER) {
			return -1;
		} else {
			DebugLogger.i(TAG, "getGattConnectState: " + BluetoothIndex);
			return mBluetoothManager.getConnectionState(device,
					BluetoothGatt.GATT);
		}
	}

	/**
	 * 获取蓝牙连接状态
	 * 
	 * @param address
	 *            地址
	 * @return int
	 */
	public int getGattConnectState(String address) {
		// Address form of the same check.
		int BluetoothIndex = getBluetoothDeviceIndex(address);
		if (BluetoothIndex >= LINK_DEVICES_MAX_NUMBER) {
			return -1;
		} else {
			DebugLogger.i(TAG, "getGattConnectState: " + BluetoothIndex);
			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);
			return mBluetoothManager.getConnectionState(device,
					BluetoothGatt.GATT);
		}
	}

	/**
	 * 获取设备名称
	 */
	String getDeviceName(BluetoothDevice device) {
		// Reads the stored device name from the connection record database and closes it before
		// returning.
		ConnectedRecordDBManager connectedRecordDBManager = new ConnectedRecordDBManager(
                mContext);
		String devName = connectedRecordDBManager.queryDevName(device);
		connectedRecordDBManager.closeDB();
		return devName;
	}

	/**
	 * 获取设备是否设置了自动重连
	 * 
	 * @param device
	 *            设备
	 * @return boolean
	 */
	public boolean getReconnect(BluetoothDevice device) {
		// Reads the phone-side reconnect setting for the device, writing the loaded record
		// straight back before returning its flag.
		boolean reconnect = false;
		SettingsRecordDBManager settingsRecordDBManager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData mBleSettingsRecordData = settingsRecordDBManager
				.readSettingsData(device.getAddress());
		settingsRecordDBManager.writeSettingsData(mBleSettingsRecordData);
		settingsRecordDBManager.closeDB();
		reconnect = mBleSettingsRecordData.getMobileReconnect();
		return reconnect;
	}

	/**
	 * 这是连续的连接和断开连接的错误回调,retries,
	 * 直到BleConfigReconnect设置没有重新
	 * 
	 * @param device
	 *            蓝牙设备
	 */
	public void onErrorReconnect(BluetoothDevice device, int devIndex) {
		// Decides what a disconnect means from the slot's disconnect type, which earlier steps
		// set: onBonded and onDeviceConnected set loss, button and delete paths set user and
		// delete, and failed reconnects set reConnectFail.
		DebugLogger.d("doudouguoguo", "Device disconnected");
		switch (getDisconnType(devIndex)) {
		// A user-requested disconnect is reported once and the slot returns to idle, with no
		// reconnect.
		case BleDisconnType.userDisconnect:
			// 用户断开
			DebugLogger.d("doudouguoguo", "userDisconnectedFlag Device disconnected");
			setDisconnType(devIndex, BleDisconnType.disconnectIdle);
			onDeviceDisconnected(device, devIndex);
			break;
		case BleDisconnType.deleteDisconnect:
			// 删除设备断开
			DebugLogger.d("doudouguoguo", "deleteDisconnectedFlag Device disconnected");
			setDisconnType(devIndex, BleDisconnType.disconnectIdle);
			onDeviceDisconnected(device, devIndex);
			break;
		// An unexpected drop: reconnects when the settings allow, and in both cases sounds the
		// disconnect alarm and reports the find state.
		case BleDisconnType.lossDisconnect:
			// 已连接时丢失连接
			saveLostRecord(device);
			if (getReconnect(device)) {
				DebugLogger.d("doudouguoguo", "Device Linkloss disconnected");
				DebugLogger.d("doudouguoguo", "reConnect Device");
				// reConnect closes the slot and reopens the device 300 ms later, possibly in
				// another free slot.
				reConnect(device, devIndex);
				DebugLogger.d("doudouguoguo", "reConnect Devicebcd");
				// Marking reConnectFail routes any further drop during reconnection to the branch
				// below instead of sounding the disconnect alarm again.
				setDisconnType(devIndex, BleDisconnType.reConnectFail);
				onDeviceConnecting(device.getAddress());
			} else {
				DebugLogger.d("doudouguoguo", "no Reconnect");
				setDisconnType(devIndex, BleDisconnType.disconnectIdle);
				disconnect(device.getAddress());
				onDeviceDisconnected(device, devIndex);
			}
			// The disconnect alarm is opened whether or not a reconnect was queued.
			openDisconnectAlarm(device.getAddress(), devIndex);
			onFindButtonBroadCast(device.getAddress(), devIndex);
			break;
		// Another drop while reconnecting keeps retrying, 300 ms each time, for as long as the
		// reconnect setting stays on.
		case BleDisconnType.reConnectFail:
			// 重连中再次断开
			if (getReconnect(device)) {
				DebugLogger.d("doudouguoguo", "Device Linkloss disconnected");
				DebugLogger.d("doudouguoguo", "reConnect Device");
				reConnect(device, devIndex);
				setDisconnType(devIndex, BleDisconnType.reConnectFail);
				onDeviceConnecting(device.getAddress());

			} else {
				DebugLogger.d("doudouguoguo", "no Reconnect");
				setDisconnType(devIndex, BleDisconnType.disconnectIdle);
				onDeviceDisconnected(device, devIndex);
			}
			break;
		// A drop with no expectation recorded is simply reported.
		case BleDisconnType.disconnectIdle:
			// 空闲状态断开
			DebugLogger.d("doudouguoguo", "Device disconnectIdle");
			setDisconnType(devIndex, BleDisconnType.disconnectIdle);
			onDeviceDisconnected(device, devIndex);

			break;
		default:
			break;
		}
	}

	/**
	 * 打开断开连接闹钟
	 * 
	 * @param mac
	 *            地址
	 * @param dev_num
	 *            索引
	 */
	private void openDisconnectAlarm(String mac, int dev_num) {
		// Disconnect alarms use the same path as find alarms, with DISCONNECT_ALARM choosing the
		// disconnect sound and its settings.
		DebugLogger.i("dododebug", "openDisAlarmabc");
		openLocalAlarm(mac, dev_num, LocalAlarmManager.DISCONNECT_ALARM);

		return;
	}

	/*
	 * 当连接或断开,或某些东西当出错,或向gatt服务器读写结果完成,
	 * 此方法在服务被调用
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			// devIndex is -1 when this GATT is no longer held by any slot, and the per-slot steps
			// below then do nothing for it.
			String mac = gatt.getDevice().getAddress();
			int devIndex = getGattIndex(gatt);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// newState is an Android profile state, whose connected and disconnected values
				// are the same 2 and 0 as this class's constants.
				if (newState == STATE_CONNECTED) {
					DebugLogger.d(TAG, "Device connected");
					// 连接后延时开始发现服务
					Message msg = new Message();
					msg.what = DISCOVERY_SEVICES;
					msg.obj = new BleDeviceManager(devIndex, gatt.getDevice());
					// Discovery starts 200 ms after the connect report rather than inside this
					// callback.
					mHandler.sendMessageDelayed(msg, 200);

					// Settings for the address are saved on every connect, before discovery and
					// bonding complete.
					onDeviceConnected(mac, devIndex);
					// 保存设备设置
					onBondingRequired(mac, devIndex);

				} else if (newState == STATE_DISCONNECTED) {
					// 断了，尝试重连或者关闭闹钟
					onErrorReconnect(gatt.getDevice(), devIndex);

				}
			} else {
				// A non-success status is both reported as an error and passed to the reconnect
				// logic.
				onError(gatt.getDevice(), ERROR_CONNECTION_STATE_CHANGE,
						status, devIndex);
				onErrorReconnect(gatt.getDevice(), devIndex);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
		}

		// Only logs; battery notifications need no follow-up once the descriptor is written.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor desc, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (desc.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
					DebugLogger.i(TAG, "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			switch (status) {
			case BluetoothGatt.GATT_SUCCESS:
				break;
			case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
				// An authentication failure counts as an error only while Android still lists the
				// device as bonded.
				if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
					onError(gatt.getDevice(),
							ERROR_AUTH_ERROR_WHILE_BONDED, status, 0);
				}

				break;
			default:
				onError(gatt.getDevice(), ERROR_READ_CHARACTERISTIC, status, 0);
				break;
			}
		}

		// Success on the product-type write is the trigger for the next step, enabling battery
		// notifications.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			String mac = gatt.getDevice().getAddress();
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// 身份发现闹钟
				if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
					DebugLogger.i(TAG, "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
				}
				// 写入产品类型后启用电池通知
				if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
					DebugLogger.i(TAG, "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
					battaryNotificationEnable(mac);
				}

			} else {
				// Failed writes are reported with slot 0 passed to onError, whatever slot the
				// device holds.
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					// 手机丢失了绑定信息
					if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						DebugLogger.w(TAG, "Phone has lost bonding information");
						onError(gatt.getDevice(),
								ERROR_AUTH_ERROR_WHILE_BONDED, status, 0);
					}
				} else {
					onError(gatt.getDevice(), ERROR_WRITE_CHARACTERISTIC,
							status, 0);
				}
			}
		}

		// Both notifying characteristics carry a single unsigned byte that onDecodeRXValue
		// interprets; the variable named batteryLevel holds the raw byte in both cases.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			String mac = gatt.getDevice().getAddress();
			int devIndex = getGattIndex(gatt);
			int batteryLevel = 0;
			if (characteristic.getUuid().equals(
					BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
				batteryLevel = characteristic.getIntValue(
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				onDecodeRXValue(BATTERY_LEVEL_CHARACTERISTIC_UUID, mac,
						batteryLevel, devIndex);
				// Settings notifications are enabled lazily on battery notifications, retried each
				// time until one descriptor write is started.
				boolean status = getRtrivrSettingsEnable(devIndex);
				if (status == false) {
					setRtrivrSettingsEnable(devIndex,
							readRtrivrSettingsState(gatt.getDevice()));
				}
			}
			if (characteristic.getUuid().equals(
					RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
				batteryLevel = characteristic.getIntValue(
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				onDecodeRXValue(RTRIVR_SETTINGS_CHARACTERISTIC_UUID, mac,
						batteryLevel, devIndex);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// Stays at the sentinel unless a full buffer is folded in on this reading.
			int temp_rssi = RSSI_DEFAULT_VALUE;
			String mac = gatt.getDevice().getAddress();
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Copies the slot's fields into locals, updates them, then writes back the two
				// that change; the buffer array is shared, so it is written in place.
				int devIndex = getGattIndex(gatt);
				int lastRssi;
				int rssiIndex;
				int[] rssiBuffer;
				int zoon;
				LocalAlarmManager alarmManager;
				switch (devIndex) {
				case LINK_DEVICE_NUM1:
					lastRssi = last1Rssi;
					rssiIndex = rssi1index;
					rssiBuffer = rssi1Buffer;
					zoon = zoonLevel;
					alarmManager = mLocalAlarmManager;
					break;
				case LINK_DEVICE_NUM2:
					lastRssi = last2Rssi;
					rssiIndex = rssi2index;
					rssiBuffer = rssi2Buffer;
					zoon = zoonLevel2;
					alarmManager = mLocalAlarmManager2;
					break;
				case LINK_DEVICE_NUM3:
					lastRssi = last3Rssi;
					rssiIndex = rssi3index;
					rssiBuffer = rssi3Buffer;
					zoon = zoonLevel3;
					alarmManager = mLocalAlarmManager3;
					break;
				case LINK_DEVICE_NUM4:
					lastRssi = last4Rssi;
					rssiIndex = rssi4index;
					rssiBuffer = rssi4Buffer;
					zoon = zoonLevel4;
					alarmManager = mLocalAlarmManager4;
					break;
				case LINK_DEVICE_NUM5:
					lastRssi = last5Rssi;
					rssiIndex = rssi5index;
					rssiBuffer = rssi5Buffer;
					zoon = zoonLevel5;
					alarmManager = mLocalAlarmManager5;
					break;
				default:
					return;
				}
				// The first reading after a reset seeds the running value directly.
				if (lastRssi == RSSI_DEFAULT_VALUE) {
					lastRssi = rssi;
				} else {
					rssiBuffer[rssiIndex++] = rssi;
					// Each third reading folds the buffer in; between folds the running value, and
					// so the reported figure, stays unchanged.
					if (rssiIndex >= RSSI_AVERAGE_MAX) {
						rssiIndex = 0;
						temp_rssi = getMaxRssiValue(rssiBuffer,
								RSSI_AVERAGE_MAX);
						// Averages the old value with the buffer's strongest reading, rounding
						// toward zero: with -80 and -75, (-80 - 75 + 1) / 2 = -77.
						lastRssi = (lastRssi + temp_rssi + 1) / 2;
					}

				}
				switch (devIndex) {
				case LINK_DEVICE_NUM1:
					last1Rssi = lastRssi;
					rssi1index = rssiIndex;
					break;
				case LINK_DEVICE_NUM2:
					last2Rssi = lastRssi;
					rssi2index = rssiIndex;
					break;
				case LINK_DEVICE_NUM3:
					last3Rssi = lastRssi;
					rssi3index = rssiIndex;
					break;
				case LINK_DEVICE_NUM4:
					last4Rssi = lastRssi;
					rssi4index = rssiIndex;
					break;
				case LINK_DEVICE_NUM5:
					last5Rssi = lastRssi;
					rssi5index = rssiIndex;
					break;
				}
				// The 0 to 99 figure is broadcast on every successful reading, even when the
				// running value did not change.
				int rssiId = getRSSIValue(lastRssi);
				onRSSIValueReceived(mac, rssiId);
				int rssiZoom = getRSSIZoon(rssiId);
				int disZoom = onRSSIZoonCompare(rssiZoom, zoon);
				// The zone alarm flag ensures the alarm starts only once on leaving range and
				// stops only once on returning; a slot in camera mode does not start it.
				if (disZoom == 1) {
					// 超出防丢距离，打开闹钟
					if (alarmManager.getZoonAlarmFlag() == false
							&& !getCameraOpen(devIndex)) {
						openLocalAlarm(mac, devIndex,
								LocalAlarmManager.FIND_ALARM);
						openRtrivrAlarm(gatt.getDevice());
						alarmManager.setZoonAlarmFlag(true);
					}
				} else if (disZoom == 2) {
					// 回到防丢距离内，关闭闹钟
					if (alarmManager.getZoonAlarmFlag() == true) {
						closeLocalAlarm(devIndex);
						closeRtrivrAlarm(gatt.getDevice());
						alarmManager.setZoonAlarmFlag(false);
					}
				}
			}
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		}

		/*
		 * 获取不同服务处理方式不同
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Accepts a device only if discovery found the Link Loss service with its Alert Level
			// characteristic and the product-type service with its characteristic; otherwise it
			// reports the device unsupported and disconnects.
			BluetoothGattCharacteristic productTypeCharacteristic = null;
			BluetoothGattCharacteristic linklossCharacteristic = null;
			if (status != BluetoothGatt.GATT_SUCCESS) {
				onError(gatt.getDevice(), ERROR_DISCOVERY_SERVICE, status,
						0);
			} else {
				// 如果有任何可用的服务
				for (BluetoothGattService service : gatt.getServices()) {
					// The loop only records the two required characteristics; the alert and
					// battery services are merely logged here and fetched by UUID when used.
					UUID uuid = service.getUuid();
					if (uuid.equals(IMMEIDIATE_ALERT_SERVICE_UUID)) {
						DebugLogger.d(TAG, "Immediate Alert service is found");
						continue;
					}
					// 查找失去连接server
					if (uuid.equals(LINKLOSS_SERVICE_UUID)) {
						DebugLogger.d(TAG, "Linkloss service is found");
						linklossCharacteristic = service
								.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
						continue;
					}
					if (uuid.equals(BATTERY_SERVICE_UUID)) {
						DebugLogger.d(TAG, "Battery service is found");
						continue;
					}

					if (uuid.equals(PRODUCT_TYPE_SERVICE_UUID)) {
						DebugLogger.d(TAG, "Product type service is found");
						productTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
					}
				}
				// 缺少必需的服务时断开连接
				if (linklossCharacteristic == null) {
					DebugLogger.d(TAG, "mLinklossCharacteristic == null");
					// Slot 0 is passed for the device whatever slot it holds.
					onDeviceNotSupported(gatt.getDevice(), 0);
					gatt.disconnect();
				} else {
					if (productTypeCharacteristic == null) {
						DebugLogger.d(TAG, "mEurekaProductTypeCharacteristic == null");
						onDeviceNotSupported(gatt.getDevice(), 0);
						gatt.disconnect();
					} else {
						Message msg = new Message();
						msg.what = CONNECTED_BONDING;
						msg.obj = new BleDeviceManager(getGattIndex(gatt), gatt.getDevice());
						// The bonding step is posted 300 ms later, and the handler rechecks that
						// the slot still holds this device.
						mHandler.sendMessageDelayed(msg, 300);

					}
				}
			}
		}

	};

	/**
	 * Opens a find or disconnect alarm for slot id using the device's stored settings, unless a
	 * call is ringing or in progress, and then broadcasts the find state.
	 */
	private void openLocalAlarm(String mac, int id, int flag) {
		// 呼机状态等打开呼叫通知
		if (mTelePhoneState != TelephonyManager.CALL_STATE_IDLE) {
			return;
		}

		DebugLogger.i("dododebug", "openLocalAlarmdef");
		SettingsRecordDBManager settingsRecordDBManager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData bleSettingsRecordData = new BleSettingsRecordData();
		bleSettingsRecordData = settingsRecordDBManager
				.readSettingsData(mac);
		settingsRecordDBManager.closeDB();
		switch (id) {
		case LINK_DEVICE_NUM1:
			if (flag == LocalAlarmManager.FIND_ALARM) {

				mLocalAlarmManager.openAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileLight());
			} else {
				mLocalAlarmManager.onDisconnectAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileDisconNofitifcation(),
						bleSettingsRecordData.getMobileVibrator(),
						bleSettingsRecordData.getMobileLight());
			}
			// With the 3-minute setting on, the slot's auto-close runnable is queued; closing the
			// alarm earlier removes it.
			if (bleSettingsRecordData.getMobileAlarm3Min()) {
				mHandler.postDelayed(autoCloseAlarm1, ALARM_DURATION);
			}
			break;
		case LINK_DEVICE_NUM2:
			if (flag == LocalAlarmManager.FIND_ALARM) {

				mLocalAlarmManager2.openAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileLight());
			} else {
				mLocalAlarmManager2.onDisconnectAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileDisconNofitifcation(),
						bleSettingsRecordData.getMobileVibrator(),
						bleSettingsRecordData.getMobileLight());
			}
			if (bleSettingsRecordData.getMobileAlarm3Min()) {
				mHandler.postDelayed(autoCloseAlarm2, ALARM_DURATION);
			}
			break;
		case LINK_DEVICE_NUM3:
			if (flag == LocalAlarmManager.FIND_ALARM) {

				mLocalAlarmManager3.openAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileLight());
			} else {
				mLocalAlarmManager3.onDisconnectAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileDisconNofitifcation(),
						bleSettingsRecordData.getMobileVibrator(),
						bleSettingsRecordData.getMobileLight());
			}
			if (bleSettingsRecordData.getMobileAlarm3Min()) {
				mHandler.postDelayed(autoCloseAlarm3, ALARM_DURATION);
			}
			break;
		case LINK_DEVICE_NUM4:
			if (flag == LocalAlarmManager.FIND_ALARM) {

				mLocalAlarmManager4.openAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileLight());
			} else {
				mLocalAlarmManager4.onDisconnectAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileDisconNofitifcation(),
						bleSettingsRecordData.getMobileVibrator(),
						bleSettingsRecordData.getMobileLight());
			}
			if (bleSettingsRecordData.getMobileAlarm3Min()) {
				mHandler.postDelayed(autoCloseAlarm4, ALARM_DURATION);
			}
			break;
		case LINK_DEVICE_NUM5:
			if (flag == LocalAlarmManager.FIND_ALARM) {

				mLocalAlarmManager5.openAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileLight());
			} else {
				mLocalAlarmManager5.onDisconnectAlarm(
						bleSettingsRecordData.getMobileAlarmSrc(),
						bleSettingsRecordData.getMobileDisconNofitifcation(),
						bleSettingsRecordData.getMobileVibrator(),
						bleSettingsRecordData.getMobileLight());
			}
			if (bleSettingsRecordData.getMobileAlarm3Min()) {
				mHandler.postDelayed(autoCloseAlarm5, ALARM_DURATION);
			}
			break;
		default:
			break;
		}
		// The broadcast goes out even for an id outside 0 to 4, where nothing was opened.
		onFindButtonBroadCast(mac, id);
	}

	/**
	 * Posted by openLocalAlarm; closes the slot's alarm after ALARM_DURATION and reports the
	 * change with the stored address.
	 */
	Runnable autoCloseAlarm1 = new Runnable() {

		@Override
		public void run() {
			cloaseLocAlarm(LINK_DEVICE_NUM1);
			onFindButtonBroadCast(mDevicAddress, LINK_DEVICE_NUM1);
		}
	};

	Runnable autoCloseAlarm2 = new Runnable() {

		@Override
		public void run() {
			cloaseLocAlarm(LINK_DEVICE_NUM2);
			onFindButtonBroadCast(mDevicAddress2, LINK_DEVICE_NUM2);
		}
	};
	Runnable autoCloseAlarm3 = new Runnable() {

		@Override
		public void run() {
			cloaseLocAlarm(LINK_DEVICE_NUM3);
			onFindButtonBroadCast(mDevicAddress3, LINK_DEVICE_NUM3);
		}
	};
	Runnable autoCloseAlarm4 = new Runnable() {

		@Override
		public void run() {
			cloaseLocAlarm(LINK_DEVICE_NUM4);
			onFindButtonBroadCast(mDevicAddress4, LINK_DEVICE_NUM4);
		}
	};
	Runnable autoCloseAlarm5 = new Runnable() {

		@Override
		public void run() {
			cloaseLocAlarm(LINK_DEVICE_NUM5);
			onFindButtonBroadCast(mDevicAddress5, LINK_DEVICE_NUM5);
		}
	};

	/**
	 * Cancels the slot's pending auto-close and stops its alarm without broadcasting;
	 * closeAllLocalAlarm and the auto-close runnables use it.
	 */
	private void cloaseLocAlarm(int id) {
		switch (id) {
		case LINK_DEVICE_NUM1:
			mHandler.removeCallbacks(autoCloseAlarm1);
			mLocalAlarmManager.closeLocalAlarm();
			break;
		case LINK_DEVICE_NUM2:
			mHandler.removeCallbacks(autoCloseAlarm2);
			mLocalAlarmManager2.closeLocalAlarm();
			break;
		case LINK_DEVICE_NUM3:
			mHandler.removeCallbacks(autoCloseAlarm3);
			mLocalAlarmManager3.closeLocalAlarm();
			break;
		case LINK_DEVICE_NUM4:
			mHandler.removeCallbacks(autoCloseAlarm4);
			mLocalAlarmManager4.closeLocalAlarm();
			break;
		case LINK_DEVICE_NUM5:
			mHandler.removeCallbacks(autoCloseAlarm5);
			mLocalAlarmManager5.closeLocalAlarm();
			break;
		default:
			break;
		}
	}

	/**
	 * Like cloaseLocAlarm but also broadcasts the new state, using the stored address so it works
	 * for slots whose connection has closed.
	 */
	private void closeLocalAlarm(int id) {
		switch (id) {
		case LINK_DEVICE_NUM1:
			mHandler.removeCallbacks(autoCloseAlarm1);
			mLocalAlarmManager.closeLocalAlarm();
			onFindButtonBroadCast(mDevicAddress, LINK_DEVICE_NUM1);
			break;
		case LINK_DEVICE_NUM2:
			mHandler.removeCallbacks(autoCloseAlarm2);
			mLocalAlarmManager2.closeLocalAlarm();
			onFindButtonBroadCast(mDevicAddress2, LINK_DEVICE_NUM2);
			break;
		case LINK_DEVICE_NUM3:
			mHandler.removeCallbacks(autoCloseAlarm3);
			mLocalAlarmManager3.closeLocalAlarm();
			onFindButtonBroadCast(mDevicAddress3, LINK_DEVICE_NUM3);
			break;
		case LINK_DEVICE_NUM4:
			mHandler.removeCallbacks(autoCloseAlarm4);
			mLocalAlarmManager4.closeLocalAlarm();
			onFindButtonBroadCast(mDevicAddress4, LINK_DEVICE_NUM4);
			break;
		case LINK_DEVICE_NUM5:
			mHandler.removeCallbacks(autoCloseAlarm5);
			mLocalAlarmManager5.closeLocalAlarm();
			onFindButtonBroadCast(mDevicAddress5, LINK_DEVICE_NUM5);
			break;
		}
	}

	/**
	 * Resolves the slot from the live GATT handle, so for a device without a slot nothing is
	 * closed and nothing is broadcast.
	 */
	private void closeLocalAlarm(String mac) {
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			mHandler.removeCallbacks(autoCloseAlarm1);
			mLocalAlarmManager.closeLocalAlarm();
			onFindButtonBroadCast(mac, LINK_DEVICE_NUM1);
			break;
		case LINK_DEVICE_NUM2:
			mHandler.removeCallbacks(autoCloseAlarm2);
			mLocalAlarmManager2.closeLocalAlarm();
			onFindButtonBroadCast(mac, LINK_DEVICE_NUM2);
			break;
		case LINK_DEVICE_NUM3:
			mHandler.removeCallbacks(autoCloseAlarm3);
			mLocalAlarmManager3.closeLocalAlarm();
			onFindButtonBroadCast(mac, LINK_DEVICE_NUM3);
			break;
		case LINK_DEVICE_NUM4:
			mHandler.removeCallbacks(autoCloseAlarm4);
			mLocalAlarmManager4.closeLocalAlarm();
			onFindButtonBroadCast(mac, LINK_DEVICE_NUM4);
			break;
		case LINK_DEVICE_NUM5:
			mHandler.removeCallbacks(autoCloseAlarm5);
			mLocalAlarmManager5.closeLocalAlarm();
			onFindButtonBroadCast(mac, LINK_DEVICE_NUM5);
			break;
		}
	}

	// 判断来电状态以及设置电话
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		// The state is stored even while alarms are running, so it gates the next openLocalAlarm
		// or openLocalNotice call.
		public void onCallStateChanged(int state, String incomingNumber) {
			DebugLogger.d("adcdefghijk", "onCallStateChanged: State - " + state);

			if (state == TelephonyManager.CALL_STATE_RINGING) {
				// A ringing call silences every slot's alarm; off-hook and idle only update the
				// state.
				closeAllLocalAlarm();
				mTelePhoneState = TelephonyManager.CALL_STATE_RINGING;
				DebugLogger.i("adcdefghijk", "CALL_STATE_RINGING");
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				mTelePhoneState = TelephonyManager.CALL_STATE_OFFHOOK;
				DebugLogger.i("adcdefghijk", "CALL_STATE_OFFHOOK");
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				mTelePhoneState = TelephonyManager.CALL_STATE_IDLE;
				DebugLogger.i("adcdefghijk", "CALL_STATE_IDLE");
			}
		}
	};

	/**
	 * Marks the slot for deletion before disconnecting, because disconnect nulls the GATT handle
	 * and the slot lookup then no longer finds the device.
	 */
	public void deleteDevice(String mac) {
		DebugLogger.d(TAG, "deleteDevice");
		// 标记为删除设备断开
		setDisconnType(getBluetoothDeviceIndex(mac), BleDisconnType.deleteDisconnect);
		// Closed while the slot still exists; after disconnect the lookup by GATT would fail.
		closeLocalAlarm(mac);
		disconnect(mac);
	}

	/**
	 * Enables notifications on the settings characteristic and returns whether the descriptor
	 * write was started; onCharacteristicChanged stores this result and retries while it is false.
	 */
	public boolean readRtrivrSettingsState(BluetoothDevice device) {
		boolean status = false;
		DebugLogger.i(TAG, "readRtrivrSettingsState");
		BluetoothGatt bleGatt;
		int BluetoothIndex = getBluetoothDeviceIndex(device);
		switch (BluetoothIndex) {
		case LINK_DEVICE_NUM1:
			bleGatt = mBluetoothGatt;
			break;
		case LINK_DEVICE_NUM2:
			bleGatt = mBluetoothGatt2;
			break;
		case LINK_DEVICE_NUM3:
			bleGatt = mBluetoothGatt3;
			break;
		case LINK_DEVICE_NUM4:
			bleGatt = mBluetoothGatt4;
			break;
		case LINK_DEVICE_NUM5:
			bleGatt = mBluetoothGatt5;
			break;
		default:
			return status;
		}
		final BluetoothGattService settingsService = bleGatt
				.getService(RTRIVR_SETTINGS_SERVICE_UUID);
		if (settingsService != null) {
			try {
				// enable the RTRIVR_SETTINGS_SERVICE_UUID
				DebugLogger.d(TAG, "enable RTRIVR_SETTINGS_SERVICE_UUID");
				BluetoothGattCharacteristic mSettingsCharacteristic = settingsService
						.getCharacteristic(RTRIVR_SETTINGS_CHARACTERISTIC_UUID);
				// As with battery, both the local subscription and the descriptor write are needed
				// for notifications to flow.
				bleGatt.setCharacteristicNotification(
						mSettingsCharacteristic, true);
				final BluetoothGattDescriptor cd = mSettingsCharacteristic
						.getDescriptor(RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG);
				cd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				status = bleGatt.writeDescriptor(cd);
			} catch (Exception e) {
				e.printStackTrace();
				DebugLogger.w(TAG, "RTRIVR_SETTINGS_SERVICE_UUID  is not found");
			}
		}
		return status;
	}

	/**
	 * Looks up by stored address, so the last known percentage is still returned after the device
	 * disconnects; -1 for an unknown address, 0 before any reading.
	 */
	public int getBattaryPercent(String mac) {
		int percent = -1;
		switch (getAlarmDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			percent = mBattayrPercent;
			break;
		case LINK_DEVICE_NUM2:
			percent = mBattayrPercent2;
			break;
		case LINK_DEVICE_NUM3:
			percent = mBattayrPercent3;
			break;
		case LINK_DEVICE_NUM4:
			percent = mBattayrPercent4;
			break;
		case LINK_DEVICE_NUM5:
			percent = mBattayrPercent5;
			break;

		}
		return percent;
	}

	/**
	 * True when the remote alarm flag is set or the local alarm is sounding, checked for the slot
	 * found by stored address.
	 */
	public boolean getFindLogoState(String mac) {
		DebugLogger.i("dododebug", "getFindLogoState: ");
		int id = getAlarmDeviceIndex(mac);
		boolean status = false;
		if (getRemoteAlarm(id)) {
			status = true;
		} else if (getLocalAlarm(id)) {
			status = true;
		}

		return status;
	}

	/**
	 * Slot form; ids outside 0 to 4 give false.
	 */
	public boolean getFindLogoState(int id) {
		DebugLogger.i("dododebug", "getFindLogoState: ");
		boolean status = false;
		if (getRemoteAlarm(id)) {
			status = true;
		} else if (getLocalAlarm(id)) {
			status = true;
		}
		return status;
	}

	/**
	 * Returns false for ids outside 0 to 4, such as -1 from getGattIndex.
	 */
	public boolean getCameraOpen(int dev_num) {
		boolean status = false;

		switch (dev_num) {
		case LINK_DEVICE_NUM1:
			status = isCameraOpen;
			break;
		case LINK_DEVICE_NUM2:
			status = isCameraOpen2;
			break;
		case LINK_DEVICE_NUM3:
			status = isCameraOpen3;
			break;
		case LINK_DEVICE_NUM4:
			status = isCameraOpen4;
			break;
		case LINK_DEVICE_NUM5:
			status = isCameraOpen5;
			break;

		}
		return status;
	}

	/**
	 * Returns false for ids outside 0 to 4.
	 */
	public boolean getRtrivrSettingsEnable(int dev_num) {
		DebugLogger.i(TAG, "getRtrivrSettingsEnable");
		boolean status = false;
		switch (dev_num) {
		case LINK_DEVICE_NUM1:
			status = mSettingsEnable;
			break;
		case LINK_DEVICE_NUM2:
			status = mSettingsEnable2;
			break;
		case LINK_DEVICE_NUM3:
			status = mSettingsEnable3;
			break;
		case LINK_DEVICE_NUM4:
			status = mSettingsEnable4;
			break;
		case LINK_DEVICE_NUM5:
			status = mSettingsEnable5;
			break;

		}
		return status;
	}

	/**
	 * Cleared by both disconnect forms so settings notifications are enabled again after
	 * reconnecting.
	 */
	public void setRtrivrSettingsEnable(int dev_num, boolean status) {
		DebugLogger.i(TAG, "getRtrivrSettingsEnable");
		switch (dev_num) {
		case LINK_DEVICE_NUM1:
			mSettingsEnable = status;
			break;
		case LINK_DEVICE_NUM2:
			mSettingsEnable2 = status;
			break;
		case LINK_DEVICE_NUM3:
			mSettingsEnable3 = status;
			break;
		case LINK_DEVICE_NUM4:
			mSettingsEnable4 = status;
			break;
		case LINK_DEVICE_NUM5:
			mSettingsEnable5 = status;
			break;

		}
	}

	/**
	 * Seconds since the epoch from setConnectedTime, or 0 when the device holds no slot or has not
	 * bonded yet.
	 */
	public long getConnectedTime(String mac) {
		long time_stamp = 0;
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			time_stamp = mConnectedTimeStamp;
			break;
		case LINK_DEVICE_NUM2:
			time_stamp = mConnectedTimeStamp2;
			break;
		case LINK_DEVICE_NUM3:
			time_stamp = mConnectedTimeStamp3;
			break;
		case LINK_DEVICE_NUM4:
			time_stamp = mConnectedTimeStamp4;
			break;
		case LINK_DEVICE_NUM5:
			time_stamp = mConnectedTimeStamp5;
			break;
		}
		return time_stamp;

	}

	/**
	 * Stores the level only for a device that currently holds a slot; others are ignored.
	 */
	public void upDateZoonLevel(String mac, int zoon) {
		switch (getBluetoothDeviceIndex(mac)) {
		case LINK_DEVICE_NUM1:
			zoonLevel = zoon;
			break;
		case LINK_DEVICE_NUM2:
			zoonLevel2 = zoon;
			break;
		case LINK_DEVICE_NUM3:
			zoonLevel3 = zoon;
			break;
		case LINK_DEVICE_NUM4:
			zoonLevel4 = zoon;
			break;
		case LINK_DEVICE_NUM5:
			zoonLevel5 = zoon;
			break;

		}

	}

	/**
	 * The starting value 50 is replaced by the stored level, so the result always comes from
	 * settings.
	 */
	public void upDateZoonLevel(String mac) {
		int zoon = 50;
		SettingsRecordDBManager bleSettingsManager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData bleSettingsRecordData = new BleSettingsRecordData();
		bleSettingsRecordData = bleSettingsManager.readSettingsData(mac);
		bleSettingsManager.closeDB();
		zoon = bleSettingsRecordData.getAntilostLostLevel();
		upDateZoonLevel(mac, zoon);

	}

	/**
	 * Switches the GPS provider setting to the opposite of its current state.
	 */
	private void openGPSSettings() {
		if (getGpsEnable()) {
			Settings.Secure.setLocationProviderEnabled(
					this.getContentResolver(),
					LocationManager.GPS_PROVIDER,
					false);
		} else {
			Settings.Secure.setLocationProviderEnabled(
					this.getContentResolver(),
					LocationManager.GPS_PROVIDER,
					true);
		}
	}

	public void openBaiduLocation() {
	}

	private void closeBaiduLocation() {

	}

	/**
	 * Requests GPS updates every 3000 ms or 1 m of movement, only when initialGoogleLocation
	 * succeeded and the provider has not been disabled since.
	 */
	private boolean startGoogleLocation() {
		if (isGoogleMapEnable == false) {
			DebugLogger.i("googlemap", "gps is enable");
			return false;
		} else {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1, mLocationListener);
		}
		return true;
	}

	/**
	 * The null check covers services created with GPS off, where the manager was never obtained.
	 */
	private void stopGoogleLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	/**
	 * 初始化谷歌定位
	 */
	private boolean initialGoogleLocation() {
		// Returns false without touching mLocationManager when GPS is off.
		if (getGpsEnable() == false) {
			DebugLogger.i("googlemap", "gps is close");
			return false;
		}
		DebugLogger.i("googlemap", "getLostLocation");
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// getBestProvider with true considers only enabled providers, and the last fix it returns
		// may be null.
		mLocation = mLocationManager.getLastKnownLocation(mLocationManager.getBestProvider(criteria, true));

		return true;
	}

	/**
	 * Reads whether the GPS provider is enabled in the secure settings.
	 */
	private boolean getGpsEnable() {
		boolean status = false;
		if (Settings.Secure.isLocationProviderEnabled(
				this.getContentResolver(), LocationManager.GPS_PROVIDER)) {
			status = true;
			return status;
		} else {
			status = false;
			return status;
		}
	}

	private Location getGoogleLostLocation() {

		return mLocation;
	}

	/**
	 * Keeps mLocation current and clears isGoogleMapEnable when GPS is turned off, so a later bond
	 * does not request updates again.
	 */
	LocationListener mLocationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			DebugLogger.i("googlemap", "onLocationChanged");
			mLocation = location;
		}

		public void onProviderDisabled(String provider) {
			DebugLogger.i("googlemap", "onProviderDisabled");
			isGoogleMapEnable = false;
		}

		public void onProviderEnabled(String provider) {
			DebugLogger.i("googlemap", "onProviderEnabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			DebugLogger.i("googlemap", "onStatusChanged");
		}
	};

	/**
	 * Runs on its own thread because Instrumentation's synchronous key injection must not be
	 * called from the main thread.
	 */
	public void sendKeyIntent() {
		new Thread(new Runnable() {
			public void run() {
				Instrumentation inst = new Instrumentation();
				inst.sendKeyDownUpSync(KeyEvent.KEYCODE_VOLUME_UP);
			}
		}).start();
	}

	/**
	 * Registers to listens for {@link BluetoothAdapter} broadcast. If user switch the BT state the proper action will be called
	 *
	 * @return
	 */
	private static IntentFilter makeIntentFilter() {
		// The service registers this filter with LocalBroadcastManager, so each action arrives
		// only when sent within the app through that manager.
		final IntentFilter intentFilter = new IntentFilter();
		// 相机状态广播
		intentFilter.addAction(BRAODCAST_CAMERA);
		// 当本地蓝牙适配器的状态变化广播
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		return intentFilter;
	}
}
