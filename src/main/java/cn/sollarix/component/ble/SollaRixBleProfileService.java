/*
 * Runs an Android service, both bound and started, that keeps GATT connections to several
 * Bluetooth LE tags and turns their signal strength, notifications and link changes into phone
 * alarms, tag alarm writes and local broadcasts. A connection moves through these steps: openGatt,
 * a delayed service discovery, a check for the link loss and product type characteristics, then a
 * delayed product type write and onBonded. onBonded starts a timer that reads RSSI every second.
 * GATT callbacks and the timer hand follow-up work to mHandler, whose connection messages carry a
 * per-device token so one device's pending steps can be removed. Per-device state lives in maps
 * keyed by address, and a stored disconnect type decides whether a dropped link is reconnected and
 * raises the disconnect alarm.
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
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("NewApi")
public class SollaRixBleProfileService extends Service {
  private static final String TAG = "SollaRixBleProfileService";

  /**
   * Returned from onBind so that a client in the same process can call the service's public
   * methods directly.
   */
  public class LocalBinder extends Binder {
    public SollaRixBleProfileService getService() {
      return SollaRixBleProfileService.this;
    }
  }

  @SuppressLint("NewApi")
  public SollaRixBleProfileService() {
  }

  /** 设备管理最大设备容量 */
  public static final int LINK_DEVICES_MAX_NUMBER = 5;

  /**
   * 以设备地址为键，保存当前打开的 BluetoothGatt 连接。
   */
  public static Map<String, BluetoothGatt> mBluetoothGattMap = new ConcurrentHashMap<String, BluetoothGatt>(LINK_DEVICES_MAX_NUMBER);

  /** 未建立连接 */
  public static final int STATE_DISCONNECTED = 0;

  /** 连接中，调用startDiscoverService()方法后 */
  public static final int STATE_CONNECTING = 1;

  /** 已连接 */
  public static final int STATE_CONNECTED = 2;

  /** 断开中 */
  public static final int STATE_DISCONNECTING = 3;

  /** 连接丢失 */
  public static final int STATE_LINK_LOSS = -1;

  public static final int BLE_NOTICE_SUCCESS = 8;
  public static final int BLE_ALARM_SUCCESS = 16;
  public static final int BLE_GUARD_SUCCESS = 32;

  public static final int TAG_CONNECT = 0;
  public static final int TAG_ALARM = 4;
  public static final int TAG_DISCONNECT = 100;

  /**
   * What codes for mHandler messages. READ_RSSI is posted by MyTask on each timer tick. The other
   * codes carry a BleDeviceManager in obj, which handleMessage reads back.
   */
  private static final int CONNECTED_BONDING = 1;
  private static final int DISCOVERY_SEVICES = 2;
  private static final int RECONNECT_DEVICE = 3;
  private static final int READ_RSSI = 0;
  /** RSSI 缓存数量 */
  private static final int RSSI_AVERAGE_MAX = 3;
  /** RSSI值默认值 */
  private static final int RSSI_DEFAULT_VALUE = -200;
  /** 默认的读取间隔值 */
  public static final int READ_BATTERY_DELAY = 60;
  /** 标志位，用于表示寻找设备 */
  private static final int FIND_RTRIVR = 1;
  /** 标志位，用于表示关闭设备。 */
  private static final int OFF_RTRIVR = 0;

  /** 警报使能标志位 */
  private static final int ALERT_ENABLE = 0x80;

  /** 标志位，用于表示断开设备时，无吆喝。 */
  private static final int DISCONNOTICIFICATION_OFF = 0;
  /** 标志位，用于表示断开设备时，吆喝。 */
  private static final int DISCONNOTICIFICATION_ON = 0x80;
  /** 标志位，用于表示连接设备时，无吆喝。 */
  private static final int CONNOTICIFICATION_OFF = 0x20;
  /** 标志位，用于表示连接设备时，吆喝。 */
  private static final int CONNOTICIFICATION_ON = 0x21;
  /** 标志位，用于表示断开后不重连。 */
  private static final int DISCON_NORECONNECT = 0x10;
  /** 标志位，用于表示断开后重连。 */
  private static final int DISCON_RECONNECT = 0x11;

  /** 报警持续时间 */
  private static final int ALARM_DURATION = 180 * 1000;

  private static final int ANTILOST_ID = 1;

  /**
   * Messages that onError puts into BROADCAST_ERROR, paired with the GATT status that caused them.
   */
  private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";
  private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
  private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
  private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
  private static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";

  /**
   * Disconnect type per address. onErrorReconnect reads it when a link drops, to choose between a
   * plain disconnect and a reconnect with an alarm.
   */
  private Map<String, BleDisconnType> devDisconnType = new HashMap<String, BleDisconnType>(5);
  /**
   * Camera state per address. While it is true, entering the danger zone raises no alarm, and a
   * find press from the tag is passed on as a camera broadcast instead.
   */
  private Map<String, Boolean> isCameraOpen = new HashMap<String, Boolean>(5);
  private Context mContext;
  /**
   * Address of the last device opened through CREATE_BUTTON. The camera-close broadcast names no
   * device, so it applies to this one.
   */
  private String mDeviceSelected;
  private Map<String, LocalAlarmManager> mLocalAlarmManager = new HashMap<String, LocalAlarmManager>(5);
  /**
   * Last call state from mPhoneStateListener. It starts at 0, which equals
   * TelephonyManager.CALL_STATE_IDLE, so alarms can sound before the first call-state callback
   * arrives.
   */
  private int mTelePhoneState;
  private BluetoothAdapter mBluetoothAdapter;
  private BluetoothManager mBluetoothManager;
  /**
   * Seconds since the epoch at which each device bonded, sent to clients through onConnectionTime.
   */
  private Map<String, Long> mConnectedTimeStamp = new HashMap<String, Long>(5);
  /**
   * Battery poll counter per address. -1 means idle, and onBonded sets 0 to start counting.
   * readRSSI adds one per tick and re-enables battery notifications once the count reaches
   * READ_BATTERY_DELAY. A received battery value sets it back to -1.
   */
  private Map<String, Integer> mReadBattery = new HashMap<String, Integer>(5);
  /**
   * Raw value of the settings characteristic per address; getRtrivrSettingsVlaue gives -1 when
   * none has arrived.
   */
  private Map<String, Integer> mRtrivrSettings = new HashMap<String, Integer>(5);
  /**
   * Whether settings notifications have been requested for the address. Each disconnect clears it,
   * so the first battery notification after a reconnect requests them again.
   */
  private Map<String, Boolean> mSettingsEnable = new HashMap<String, Boolean>(5);
  /**
   * Battery percent per address, as decoded by onDecodeRXValue.
   */
  private Map<String, Integer> mBattayrPercent = new HashMap<String, Integer>(5);

  Location mLocation;
  LocationListener mLocationListener;
  LocationManager mLocationManager;

  /**
   * Shared by all devices, not kept per address: clearRssiValue resets lastRssi and rssiIndex, and
   * clearAllRssiValue also reallocates rssiBuffer with RSSI_AVERAGE_MAX slots.
   */
  private int lastRssi;
  private int[] rssiBuffer;
  private int rssiIndex;
  private int rssiLevel;
  /**
   * Drives MyTask. onBonded replaces it with a new Timer, and onDestroy cancels it and sets it to
   * null.
   */
  private Timer timer;

  /**
   * Alarm threshold zone per address, loaded from the stored lost level. onReadRemoteRssi compares
   * the current zone against it.
   */
  private Map<String, Integer> zoonLevel = new HashMap<String, Integer>(5);
  /**
   * One BleDeviceManager per address, used as the obj of handler messages. Handler.removeMessages
   * matches obj by identity, so removeDeviceHandler must pass this same object to find them.
   */
  private final Map<String, BleDeviceManager> mDeviceTokens = new HashMap<String, BleDeviceManager>(5);


  /** 添加的常用广播接收方法，用于接收广播信息 */
  private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
    // Handles the three actions of makeIntentFilter; onCreate registers the receiver with
    // LocalBroadcastManager and onDestroy unregisters it.
    @Override
    public void onReceive(final Context context, Intent intent) {
      final String action = intent.getAction();

      if (BRAODCAST_CAMERA.equals(action)) {
        DebugLogger.i("CameraButtonIntentReceiver", "mCommonBroadcastReceiver");
        // Camera state is applied to the device in EXTRA_DEVICE_ADDRESS (the row's tag). A missing
        // camera extra counts as open.
        final boolean cameraOpen = intent.getBooleanExtra(EXTRA_CAMERA, true);
        setCameraOpen(intent.getStringExtra(EXTRA_DEVICE_ADDRESS), cameraOpen);
      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        DebugLogger.i("CameraButtonIntentReceiver", "BRAODCAST_BLUETOOTH_STATE");
      } else if (BROADCAST_RTRIVR_CAMERA_CAPTURE_CLOSE.equals(action)) {
        setCameraOpen(mDeviceSelected, false);
      }
    }
  };

  private final IBinder mBinder = new LocalBinder();


  /**
   * Shared by every GATT client opened in openGatt; each callback finds its device through
   * gatt.getDevice().getAddress().
   */
  private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
    // Battery level notifications are decoded first. The first one after each connect also turns
    // on settings notifications through readRtrivrSettingsState, and stores whether that
    // descriptor write started, so later battery notifications skip the request. Settings
    // notifications are decoded, stored and broadcast.
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      final String address = gatt.getDevice().getAddress();
      if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
        onDecodeRXValue(BATTERY_LEVEL_CHARACTERISTIC_UUID, address, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
        if (!getRtrivrSettingsEnable(gatt.getDevice().getAddress())) {
          setRtrivrSettingsEnable(gatt.getDevice().getAddress(), readRtrivrSettingsState(gatt.getDevice()));
        }
      }
      if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
        onDecodeRXValue(RTRIVR_SETTINGS_CHARACTERISTIC_UUID, address, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
      }
    }

    // Only failures are handled. Insufficient authentication is reported only while the device's
    // bond state is other than none; with no bond it is ignored. Any other failing status goes to
    // onError, which also closes the device's GATT.
    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        if (status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
          onError(gatt.getDevice(), ERROR_READ_CHARACTERISTIC, status);
        } else if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
          // 通知异常情况，配对信息无效
          onError(gatt.getDevice(), ERROR_AUTH_ERROR_WHILE_BONDED, status);
        }
      }
    }

    // A successful product type write, started in the CONNECTED_BONDING step, is what turns on
    // battery notifications; alert level writes are only logged. Failures are handled by the same
    // rules as onCharacteristicRead.
    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
      final String address = gatt.getDevice().getAddress();

      if (status == BluetoothGatt.GATT_SUCCESS) {
        if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
          DebugLogger.i(TAG, "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
        }
        if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
          DebugLogger.i(TAG, "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
          battaryNotificationEnable(address);
        }
        return;
      }

      if (status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
        onError(gatt.getDevice(), ERROR_WRITE_CHARACTERISTIC, status);
      } else if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
        // 通知异常情况，配对信息无效
        DebugLogger.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
        onError(gatt.getDevice(), ERROR_AUTH_ERROR_WHILE_BONDED, status);
      }
    }

    // On connect, discovery is scheduled 200 ms later, the connected state is broadcast, the
    // disconnect type becomes loss, and a settings record is created for the address. A clean
    // disconnect goes straight to onErrorReconnect. A failing status goes first through onError,
    // which disconnects and may schedule a reconnect for status 133, and then through
    // onErrorReconnect.
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
      final String address = gatt.getDevice().getAddress();
      if (status == BluetoothGatt.GATT_SUCCESS) {
        if (newState == BluetoothGatt.STATE_CONNECTED) {
          DebugLogger.d(TAG, "Device connected");
          // 延时发现服务
          Message msg = new Message();
          msg.what = DISCOVERY_SEVICES;
          msg.obj = deviceToken(gatt.getDevice());
          mHandler.sendMessageDelayed(msg, 200);

          // From here on a drop counts as a lost link, unless the power button or deleteDevice
          // stores another type first.
          onDeviceConnected(address, 0);
          // 保存配对状态
          onBondingRequired(address, 0);
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
          // 错误中断的处理，重新连接
          onErrorReconnect(gatt.getDevice());
        }
      } else {
        // 连接错误，准备重连
        onError(gatt.getDevice(), ERROR_CONNECTION_STATE_CHANGE, status);
        onErrorReconnect(gatt.getDevice());
      }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    // Only logs a successful write to the battery configuration descriptor; other descriptors and
    // failures are ignored.
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
          DebugLogger.i(TAG, "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");

        }
      }
    }

    // The raw RSSI becomes a score through getRSSIValue, is broadcast, is put into a zone and is
    // compared with the device's level. The zone alarm flag makes the alarm start once when the
    // tag enters the danger zone and stop once when it leaves, instead of at every one-second
    // read. With level 1, -72 dBm scores 66, which is zone 0 and result 2, closing the alarm. -95
    // dBm scores 10, which is zone 2 and result 1, raising it.
    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
      final String address = gatt.getDevice().getAddress();
      if (status == BluetoothGatt.GATT_SUCCESS) {
        final int rssiValue = getRSSIValue(rssi);
        onRSSIValueReceived(address, rssiValue);
        // Each tag is judged with its own level; one read before it bonded gets its stored level.
        if (!zoonLevel.containsKey(address)) {
          upDateZoonLevel(address);
        }
        int compareLevel = onRSSIZoonCompare(getRSSIZoon(rssiValue), zoonLevel.get(address));
        if (compareLevel == 1) {
          // 进入危险区域，打开手机警报，同时通知设备打开警报
          if (getAlarmManager(gatt.getDevice().getAddress()).getZoonAlarmFlag() == false) {
            // 没有开启相机时，发送警报
            if (!getCameraOpen(gatt.getDevice().getAddress())) {
              openLocalAlarm(address, LocalAlarmManager.FIND_ALARM);
              // 发送遥控警报
              openRtrivrAlarm(gatt.getDevice());
              getAlarmManager(gatt.getDevice().getAddress()).setZoonAlarmFlag(true);
            }
          }
        } else if (compareLevel == 2) {
          // 处于安全区域，关闭警报
          if (getAlarmManager(gatt.getDevice().getAddress()).getZoonAlarmFlag() == true) {
            closeLocalAlarm(gatt.getDevice().getAddress());
            // 发送遥控关闭警报
            closeRtrivrAlarm(gatt.getDevice());
            getAlarmManager(gatt.getDevice().getAddress()).setZoonAlarmFlag(false);
          }
        }
      }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

    }

    // Looks for the alert level characteristic of the link loss service and for the product type
    // characteristic. If either is missing, the device is reported unsupported and disconnected.
    // With both present, CONNECTED_BONDING is posted 300 ms later; it writes the product type and
    // then runs onBonded. A failed discovery goes to onError with code 0, which is not 133, so it
    // does not take the reconnect path there.
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
      BluetoothGattCharacteristic mAntiCharacteristic = null;
      BluetoothGattCharacteristic mEureakaProductTypeCharacteristic = null;
      if (status != BluetoothGatt.GATT_SUCCESS) {
        onError(gatt.getDevice(), ERROR_DISCOVERY_SERVICE, 0);
      } else {
        for (BluetoothGattService service : gatt.getServices()) {
          if (service.getUuid().equals(IMMEIDIATE_ALERT_SERVICE_UUID)) {
            DebugLogger.d(TAG, "Immediate Alert service is found");
          } else if (service.getUuid().equals(LINKLOSS_SERVICE_UUID)) {
            DebugLogger.d(TAG, "Linkloss service is found");
            mAntiCharacteristic = service.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
          } else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
            DebugLogger.d(TAG, "Battery service is found");
          } else if (service.getUuid().equals(PRODUCT_TYPE_SERVICE_UUID)) {
            DebugLogger.d(TAG, "Product type service is found");
            mEureakaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
          }
        }
        if (mAntiCharacteristic == null) {
          DebugLogger.d(TAG, "mLinklossCharacteristic == null");
          onDeviceNotSupported(gatt.getDevice(), 0);
          gatt.disconnect();
        } else if (mEureakaProductTypeCharacteristic == null) {
          DebugLogger.d(TAG, "mEurekaProductTypeCharacteristic == null");
          onDeviceNotSupported(gatt.getDevice(), 0);
          gatt.disconnect();
        } else {
          // 服务发现成功
          Message msg = new Message();
          msg.what = CONNECTED_BONDING;
          msg.obj = deviceToken(gatt.getDevice());
          mHandler.sendMessageDelayed(msg, 300);
        }
      }
    }
  };

  /**
   * A ringing call closes every phone alarm. The stored state then keeps openLocalAlarm and
   * openLocalNotice silent until the state returns to idle.
   */
  private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      DebugLogger.d("adcdefghijk", "onCallStateChanged: State - " + state);
      if (state == TelephonyManager.CALL_STATE_RINGING) {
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
   * initialize fetches the Bluetooth manager and adapter. mContext is set before any callback can
   * open a settings database or a GATT client. The GATT map is static, so it outlives a single
   * service instance and is cleared here.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    DebugLogger.d(TAG, "BleProfileService onCreate service");
    initialize();
    mContext = this;

    timer = new Timer(); // 启用定时器方式
    mBluetoothGattMap.clear();

    clearAllRssiValue();
    // 提供通话事件监控，用于在通话时关闭警报
    final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    // 增加广播接收广播信息
    LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
  }

  /**
   * 根据传入的按钮类型和蓝牙设备地址处理启动请求。
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The button work is posted to mHandler, so it runs on the handler's thread, in order with the
    // GATT follow-up messages. A buttonType given without the bluetoothInfo address extra throws
    // UnsupportedOperationException before anything is posted.
    if (intent == null) {
      DebugLogger.w(TAG, "\u6ca1\u6709\u4f20\u5165\u84dd\u7259\u8bbe\u5907\u5730\u5740");
      return super.onStartCommand(intent, flags, startId);
    }
    // A null intent does nothing. A buttonType that is absent or -1 does nothing.
    final int buttonType = intent.getIntExtra("buttonType", -1);
    if (-1 != buttonType) {
      if (!intent.hasExtra("bluetoothInfo")) {
        throw new UnsupportedOperationException("\u7f3a\u5c11\u5165\u53c2bluetoothInfo");
      }
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          RevButtonStartService(mBluetoothAdapter.getRemoteDevice(intent.getStringExtra("bluetoothInfo")),buttonType);
        }
      });
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * POWER closes the phone alarm and stores a user-disconnect type, so a later drop is not
   * reconnected. It then closes the GATT and broadcasts the disconnected state. TARGET stops a
   * sounding phone alarm; otherwise it toggles the remote alarm flag and writes open or close to
   * the tag according to the result. CREATE selects the device, opens its GATT and broadcasts the
   * connecting state.
   */
  private void RevButtonStartService(BluetoothDevice bluetooth,int buttonType) {
    switch (buttonType) {
      case Constant.POWER_BUTTON: // 电源按钮
        // 关闭警报
        closeLocalAlarm(bluetooth.getAddress());
        // 断开蓝牙，保存断开类型（用户断开）
        setDisconnType(bluetooth.getAddress(), BleDisconnType.userDisconnect);
        DebugLogger.d("doudouguoguo", "POWER_BUTTON ,disconnect ");
        disconnect(bluetooth);
        onDeviceDisconnected(bluetooth);
        break;
      case Constant.CLOSECAMERA_BUTTON: // 相机按钮
        // 关闭相机
        setCameraOpen(bluetooth.getAddress(), false);
        break;
      case Constant.TARGET_BUTTON: // 寻找按钮
        /**
         * 如果当前手机警报处于打开状态，则关闭；
         * 否则切换设备警报状态
         */
        if (getLocalAlarm(bluetooth.getAddress())) {
          DebugLogger.d("AlarmManager", "RevButtonStartService closeAlarm");
          closeLocalAlarm(bluetooth.getAddress());
        } else {
          /** 判断是够设置成功 */
          DebugLogger.d("AlarmManager", "RevButtonStartService setRemoteAlarm");
          if (setRemoteAlarm(bluetooth.getAddress(), LocalAlarmManager.CONVERT_SETFLAG)) {
            DebugLogger.d("AlarmManager", "RevButtonStartService openRtrivrAlarm");
            openRtrivrAlarm(bluetooth);
          } else {
            DebugLogger.d("AlarmManager", "RevButtonStartService closeRtrivrAlarm");
            closeRtrivrAlarm(bluetooth);
          }
        }
        // 发送找设备状态，更新找人按钮状态
        onFindButtonBroadCast(bluetooth.getAddress(), 0);
        break;
      case Constant.CONNECT_BUTTON: // 连接按钮
        DebugLogger.d(TAG, "onStartCommand CONNECT_BUTTON");
        break;
      case Constant.CREATE_BUTTON: // 创建按钮
        mDeviceSelected = bluetooth.getAddress();
        DebugLogger.d(TAG, "onStartCommand CREATE_BUTTON");
        DebugLogger.d(TAG, "add Gatt new device ");
        openGatt(bluetooth);
        onDeviceConnecting(bluetooth.getAddress());
        break;
      default:
        break;
    }
  }


  @Override
  public IBinder onBind(Intent intent) {
    DebugLogger.d(TAG, "onBind");
    return mBinder;
  }

  /**
   * Returning true makes the system call onRebind, instead of onBind, when clients bind again.
   */
  @Override
  public boolean onUnbind(Intent intent) {
    DebugLogger.d(TAG, "onUnbind");
    return true;
  }

  @Override
  public void onRebind(Intent intent) {
    DebugLogger.d(TAG, "onRebind");
  }

  /**
   * Tears down in order: the timer, the receiver, the call listener and every GATT client. It then
   * removes all pending handler work, since a null token removes every message and callback, and
   * closes all phone alarms. The alarm map is set to null only after closeAllLocalAlarm has used
   * it.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    DebugLogger.i(TAG, "BleProfileService onDestroy service");
    // 关闭计时器
    timer.cancel();
    timer = null;

    // 关闭广播接收
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
    // 取消通话事件监控
    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    // 关闭已全部连接的设备
    closeAllGatt();
    mHandler.removeCallbacksAndMessages(null);
    // 关闭全部警报
    closeAllLocalAlarm();
    // 释放警报类
    mLocalAlarmManager = null;
  }

  /**
   * Resets the shared RSSI fields and allocates a fresh RSSI_AVERAGE_MAX-slot buffer;
   * clearRssiValue alone keeps the old buffer.
   */
  private void clearAllRssiValue() {
    clearRssiValue();
    rssiBuffer = new int[RSSI_AVERAGE_MAX];
  }

  private void clearRssiValue() {
    lastRssi = RSSI_DEFAULT_VALUE;
    rssiIndex = 0;
  }

  /**
   * Also broadcasts find state 0, so clients reset the find button of this device.
   */
  private void closeLocalAlarm(final String address) {
    // Cancels this device's pending auto-close only: it is posted with the device's alarm manager
    // as its token.
    mHandler.removeCallbacksAndMessages(getAlarmManager(address));
    getAlarmManager(address).closeLocalAlarm();
    onFindButtonBroadCast(address, 0);
  }

  /**
   * Reads the device's settings, then writes ALERT_ENABLE (0x80) as one unsigned byte, without
   * response, to the alert level of the immediate alert service. Returns false when the service is
   * absent or the characteristic lookup throws; otherwise it returns whether the write started.
   */
  private boolean closeRtrivrAlarm(final BluetoothDevice bluetooth) {
    SettingsRecordDBManager mRecordDBManager = new SettingsRecordDBManager(mContext);
    BleSettingsRecordData mRecordData = new BleSettingsRecordData();
    BluetoothGatt mBluetoothGatt;
    mRecordData = mRecordDBManager.readSettingsData(bluetooth.getAddress());
    mRecordDBManager.closeDB();

    int setAlarm;
    if (mRecordData.getRtrivrDisconNotification()) {
      setAlarm = ALERT_ENABLE;
    } else {
      setAlarm = ALERT_ENABLE;
    }

    // As in openRtrivrAlarm, a tag with no open GATT (find pressed while it is disconnected) gets
    // nothing written.
    mBluetoothGatt = mBluetoothGattMap.get(bluetooth.getAddress());
    if (mBluetoothGatt == null) {
      return false;
    }
    BluetoothGattCharacteristic mAlert;
    BluetoothGattService mService = mBluetoothGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
    boolean flag = false;
    if (mService != null) {
      try {
        mAlert = mService.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
        mAlert.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mAlert.setValue(setAlarm, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        flag = mBluetoothGatt.writeCharacteristic(mAlert);
      } catch (Exception e) {
        e.printStackTrace();
        DebugLogger.w(TAG, "mEurekaProductTypeCharacteristic  is not found");
        flag = false;
      }
    }
    return flag;
  }

  /**
   * Called from openGatt only for the side effect of getAlarmManager, which creates the device's
   * alarm manager.
   */
  private void createLocalAlarm(final String address) {
    getAlarmManager(address);
  }

  /**
   * The alarm manager of a tag, made on first use (a tag may be found or disconnected before it
   * was opened). A reconnect keeps it, so an alarm that is sounding can still be closed.
   */
  private LocalAlarmManager getAlarmManager(final String address) {
    if (!mLocalAlarmManager.containsKey(address)) {
      mLocalAlarmManager.put(address, new LocalAlarmManager(mContext));
    }
    return mLocalAlarmManager.get(address);
  }

  /**
   * The address must already have a type, stored by setDisconnType or onDeviceConnected; otherwise
   * the map lookup returns null.
   */
  private int getDisconnType(final String address) {
    return devDisconnType.get(address).getDisconnType();
  }

  private boolean getLocalAlarm(final String address) {
    return getAlarmManager(address).getLocalAlarm();
  }

  /**
   * Returns the highest of the first count entries, with -200 as the floor, so an empty range
   * returns -200. count must not exceed the array length.
   */
  private int getMaxRssiValue(final int[] rssiSamples, final int count) {
    int i;
    int nMax = RSSI_DEFAULT_VALUE;
    for (i = 0; i < count; i++) {
      if (nMax <= rssiSamples[i]) {
        nMax = rssiSamples[i];
      }
    }
    return (nMax);
  }

  /**
   * Maps dBm to a score piecewise. -50 or stronger gives 99, each 5 dB band below it has its own
   * offset, and below -100 the score is rssi + 110. For example, -55 gives (-55 + 60) + 90 = 95,
   * -72 gives (-72 + 75) * 2 + 60 = 66, and -105 gives 5.
   */
  private int getRSSIValue(final int rssi) {
    // 计算提示值
    int rssiValue = rssi >= -50 ? 99 : rssi > -60 ? (rssi + 60) + 90 : rssi > -65 ? (rssi + 65) * 2 + 80 : rssi > -70 ? (rssi + 70) * 2 + 70 : rssi > -75 ? (rssi + 75) * 2 + 60 : rssi > -80 ? (rssi + 80) * 2 + 50 : rssi > -85 ? (rssi + 85) * 2 + 40 : rssi > -90 ? (rssi + 90) * 2 + 30 : rssi > -95 ? (rssi + 95) * 2 + 20 : rssi > -100 ? (rssi + 100) * 2 + 0 : rssi + 110;
    return rssiValue;
  }

  /**
   * Zone 0 for scores of 60 or more, 1 for 30 to 59 and 2 below 30; a higher zone means a weaker
   * signal.
   */
  private int getRSSIZoon(final int rssiValue) {
    return rssiValue >= 60 ? 0 : rssiValue >= 30 ? 1 : 2;
  }

  private boolean getRemoteAlarm(final String address) {
    return getAlarmManager(address).getRemoteAlarm();
  }


  /**
   * Actions consumed by mCommonBroadcastReceiver.
   */
  private static IntentFilter makeIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BRAODCAST_CAMERA);
    intentFilter.addAction(BROADCAST_RTRIVR_CAMERA_CAPTURE_CLOSE);
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    return intentFilter;
  }

  /** The broadcasts this service sends to its clients (BleListActivity, BleStateListener). */
  public static IntentFilter makeReceiveIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BROADCAST_CONNECTION_STATE);
    intentFilter.addAction(BROADCAST_SERVICES_DISCOVERED);
    intentFilter.addAction(BROADCAST_BOND_STATE);
    intentFilter.addAction(BROADCAST_BATTERY_LEVEL);
    intentFilter.addAction(BROADCAST_ERROR);
    intentFilter.addAction(BROADCAST_RSSI_VALUE);
    intentFilter.addAction(BROADCAST_FINDBUTTON_STATE);
    intentFilter.addAction(BROADCAST_CONNECT_TIME);
    return intentFilter;
  }

  /**
   * Sends the bond timestamp in seconds, or 0 before the device bonded. readRSSI calls it for each
   * connected device on every tick.
   */
  private void onConnectionTime(final String address) {
    final Intent intent = new Intent(BROADCAST_CONNECT_TIME);
    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
    intent.putExtra(EXTRA_CONNECT_TIME, getConnectedTime(address));
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void onDeviceConnecting(final String address) {
    final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
    broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTING);
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
  }

  /**
   * Returns 2 when the zone is at or below the device level, which closes the alarm, and 1 when it
   * is above, which raises it. Zones of 4 or more give 0, which onReadRemoteRssi acts on with
   * neither branch. With level 1, zone 1 gives 2 and zone 2 gives 1.
   */
  private int onRSSIZoonCompare(final int rssiZoon, final int zoonLevel) {
    return rssiZoon >= 4 ? 0 : (rssiZoon <= zoonLevel) ? 2 : 1;
  }

  private void openDisconnectAlarm(final String address) {
    DebugLogger.i("dododebug", "openDisAlarmabc");
    openLocalAlarm(address, LocalAlarmManager.DISCONNECT_ALARM);
  }

  /**
   * Does nothing unless the phone is idle. It reads the device's stored settings and starts either
   * the find alarm or the disconnect alarm with them. It may schedule the auto-close, then
   * broadcasts the operation id as the find button state.
   */
  private void openLocalAlarm(final String address, final int operationId) {
    // 防止电话来电时继续发送警报
    if (mTelePhoneState == TelephonyManager.CALL_STATE_IDLE) {
      DebugLogger.i("dododebug", "openLocalAlarmdef");
      SettingsRecordDBManager mRecordDBManager = new SettingsRecordDBManager(mContext);
      BleSettingsRecordData mRecordData = new BleSettingsRecordData();
      mRecordData = mRecordDBManager.readSettingsData(address);
      mRecordDBManager.closeDB();
      if (operationId == LocalAlarmManager.FIND_ALARM) {
        getAlarmManager(address).openAlarm(mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
      } else {
        getAlarmManager(address).onDisconnectAlarm(mRecordData.getMobileAlarmSrc(), mRecordData.getMobileDisconNofitifcation(), mRecordData.getMobileVibrator(), mRecordData.getMobileLight());
      }
      if (mRecordData.getMobileAlarm3Min()) {
        // The alarm auto-closes after ALARM_DURATION, 180 * 1000 = 180000 ms (3 minutes), but only
        // when the device's settings ask for it. It closes the alarm of this device.
        mHandler.postAtTime(autoCloseAlarm(address), getAlarmManager(address), SystemClock.uptimeMillis() + ALARM_DURATION);
      }
      onFindButtonBroadCast(address, operationId);
    }
  }

  /**
   * Plays the connection notice only when the phone is idle. The device's sounding alarm and its
   * pending auto-close are closed first, so the notice replaces them.
   */
  private void openLocalNotice(BluetoothDevice device) {
    // 防止电话来电时继续发送警报
    if (mTelePhoneState == TelephonyManager.CALL_STATE_IDLE) {
      SettingsRecordDBManager mRecordDBManager = new SettingsRecordDBManager(mContext);
      BleSettingsRecordData mRecordData = new BleSettingsRecordData();
      mRecordData = mRecordDBManager.readSettingsData(device.getAddress());
      mRecordDBManager.closeDB();

      closeLocalAlarm(device.getAddress());
      getAlarmManager(device.getAddress()).onNotiAlarm(mRecordData.getMobileConNotification(), mRecordData.getMobileVibrator(), mRecordData.getMobileLight());
    }
  }

  /**
   * Writes ALERT_ENABLE | FIND_RTRIVR, 0x80 | 0x01 = 0x81, to the immediate alert level without
   * response. An active battery poll counter goes back to 0, so the next battery re-enable waits
   * another READ_BATTERY_DELAY ticks. Returns false when there is no open GATT, no service, or a
   * failing lookup.
   */
  private boolean openRtrivrAlarm(final BluetoothDevice bluetooth) {

    SettingsRecordDBManager mRecordDBManager = new SettingsRecordDBManager(mContext);
    BleSettingsRecordData mRecordData = new BleSettingsRecordData();
    mRecordData = mRecordDBManager.readSettingsData(bluetooth.getAddress());
    mRecordDBManager.closeDB();

    int setAlarm;
    if (mRecordData.getRtrivrDisconNotification()) {
      setAlarm = ALERT_ENABLE | FIND_RTRIVR;
    } else {
      setAlarm = ALERT_ENABLE | FIND_RTRIVR;
    }

    if (mBluetoothGattMap.containsKey(bluetooth.getAddress())) {
      BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(bluetooth.getAddress());
      if (mReadBattery.containsKey(bluetooth.getAddress()) && mReadBattery.get(bluetooth.getAddress()) != -1) { // 重置读取电池值的循环间隔
        mReadBattery.put(bluetooth.getAddress(), 0);
      }
      BluetoothGattService mService = mBluetoothGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
      boolean flag = false;
      if (mService != null) {
        try {
          BluetoothGattCharacteristic mAlert = mService.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
          mAlert.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          mAlert.setValue(setAlarm, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
          flag = mBluetoothGatt.writeCharacteristic(mAlert);
        } catch (Exception e) {
          e.printStackTrace();
          DebugLogger.w(TAG, "mEurekaProductTypeCharacteristic  is not found");
          flag = false;
        }
      }
      return flag;
    } else {
      return false;
    }
  }

  /**
   * Removes the device's pending CONNECTED_BONDING and DISCOVERY_SEVICES messages. deviceToken
   * resolves the address to the shared token, so a freshly made BleDeviceManager passed in still
   * matches. RECONNECT_DEVICE messages carry their own object and stay queued.
   */
  private void removeDeviceHandler(BleDeviceManager bleDeviceManager) {
    Message msg = new Message();
    msg.obj = deviceToken(bleDeviceManager.getBluetoothDevice());
    msg.what = CONNECTED_BONDING;
    mHandler.removeMessages(msg.what, msg.obj);

    msg.what = DISCOVERY_SEVICES;
    mHandler.removeMessages(msg.what, msg.obj);
  }

  /**
   * Creates the token on first use and returns the same object for the address afterwards. The
   * lock covers calls from GATT callbacks and from handler code.
   */
  private BleDeviceManager deviceToken(BluetoothDevice device) {
    synchronized (mDeviceTokens) {
      if (!mDeviceTokens.containsKey(device.getAddress())) {
        mDeviceTokens.put(device.getAddress(), new BleDeviceManager(device));
      }
      return mDeviceTokens.get(device.getAddress());
    }
  }

  private void resetReadBattery(final String address) {
    mReadBattery.put(address, -1);
  }

  /**
   * Storing a value also stops the poll counter, since a battery reading has now arrived.
   */
  private void setBattaryVlaue(final String address, final int VALUE) {
    mBattayrPercent.put(address, VALUE);
    mReadBattery.put(address, -1);
  }

  /**
   * Puts a new holder for the address in place of any old one.
   */
  private void setDisconnType(final String address, final int value) {
    BleDisconnType disconnType = new BleDisconnType();
    disconnType.setDisconnType(value);
    devDisconnType.put(address, disconnType);
  }

  private boolean setRemoteAlarm(final String address, final int state) {
    return getAlarmManager(address).setRemoteAlarm(state);
  }

  private void setRtrivrSettingsVlaue(final String address, final int settings) {
    mRtrivrSettings.put(address, settings);
  }

  /**
   * Enables battery level notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the
   * characteristic's configuration descriptor so that the tag sends them. It is called after a
   * successful product type write, and by readRSSI while the poll counter is at or past
   * READ_BATTERY_DELAY. The address must have an open GATT. A missing characteristic or descriptor
   * throws inside the try and gives false.
   */
  public boolean battaryNotificationEnable(String address) {
    BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(address);
    boolean flag = false;
    BluetoothGattService mService = mBluetoothGatt.getService(BATTERY_SERVICE_UUID);
    if (mService != null) {
      try {
        BluetoothGattCharacteristic mBatteryCharacteristic = null;
        DebugLogger.d(TAG, "enable mBatteryCharacteristic AntiLost");
        mBatteryCharacteristic = mService.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID);
        mBluetoothGatt.setCharacteristicNotification(mBatteryCharacteristic, true);

        BluetoothGattDescriptor descriptor = mBatteryCharacteristic.getDescriptor(BATTERY_CLIENT_CHARACTERISTIC_CONFIG);
        // 用写入Descriptor方式以enable Notification
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        flag = mBluetoothGatt.writeDescriptor(descriptor);
      } catch (Exception e) {
        e.printStackTrace();
        DebugLogger.w(TAG, "mBatteryCharacteristic  is not found");
        flag = false;
      }
    }
    return flag;
  }

  public void closeAllGatt() {
    // closeGatt 会从 map 中移除，因此遍历副本
    for (String address : new ArrayList<String>(mBluetoothGattMap.keySet())) {
      closeGatt(address);
    }
  }

  /**
   * closeLocalAlarm only looks up managers that already exist, so the key set is not changed
   * during the loop.
   */
  public void closeAllLocalAlarm() {
    for (String address : mLocalAlarmManager.keySet()) {
      closeLocalAlarm(address);
    }
  }

  public void closeFindMobileAlarm(final String address) {
    // 关闭当前手机警报提示
    closeLocalAlarm(address);
  }

  /**
   * Disconnects and closes the client, then drops the entry, so readRSSI and the alarm writers no
   * longer reach it. Returns true whether or not a GATT was open.
   */
  public boolean closeGatt(final String address) {
    BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(address);
    if (mBluetoothGatt != null) {
      mBluetoothGatt.disconnect();
      mBluetoothGatt.close();
      mBluetoothGattMap.remove(address);
    }
    return true;
  }


  /**
   * 连接设备。
   * 
   * @param device
   *          要连接的设备
   */
  public void connect(BluetoothDevice device) {
    // Same as openGatt, without its result.
    openGatt(device);
  }

  /**
   * 连接设备，timeout 参数未被使用。
   * 
   * @param device
   * @param timeout
   */
  public void connect(BluetoothDevice device, int timeout) {
    openGatt(device);
  }

  /**
   * The delete type is stored before the GATT closes. A disconnect callback for this device that
   * arrives later therefore ends as a plain disconnect, with no reconnect and no alarm.
   */
  public void deleteDevice(final String address) {
    DebugLogger.d(TAG, "deleteDevice");
    // 删除断开
    setDisconnType(address, BleDisconnType.deleteDisconnect);
    closeLocalAlarm(address);
    disconnect(address);
  }

  /**
   * Clears the settings-enable flag, closes the GATT, resets the shared RSSI fields and stops the
   * battery counter. The RSSI fields are not kept per address, so they are reset for every device.
   */
  public void disconnect(String address) {
    setRtrivrSettingsEnable(address, false);
    closeGatt(address);
    clearRssiValue();
    resetReadBattery(address);
  }

  /**
   * Same steps as disconnect(String) in another order; none of them depends on another.
   */
  public void disconnect(BluetoothDevice bluetooth) {
    clearRssiValue();
    setRtrivrSettingsEnable(bluetooth.getAddress(), false);
    closeGatt(bluetooth.getAddress());
    resetReadBattery(bluetooth.getAddress());
  }

  /**
   * Returns -1 until a battery value has been received for the address.
   */
  public int getBattaryPercent(final String address) {
    return mBattayrPercent.containsKey(address) ? mBattayrPercent.get(address) : -1;
  }


  /**
   * false for an address that was never set.
   */
  public boolean getCameraOpen(final String address) {
    return (isCameraOpen.containsKey(address) ? isCameraOpen.get(address) : false);
  }

  /**
   * Seconds since the epoch at bonding, or 0 if the device never bonded.
   */
  public long getConnectedTime(String address) {
    return mConnectedTimeStamp.containsKey(address) ? mConnectedTimeStamp.get(address) : 0;
  }

  /**
   * Looks the name up in the connected-record database, which is opened and closed on each call.
   */
  String getDeviceName(BluetoothDevice bluetooth) {
    ConnectedRecordDBManager mConnectedRecordDBManager = new ConnectedRecordDBManager(mContext);
    String deviceName = "";
    deviceName = mConnectedRecordDBManager.queryDevName(bluetooth);
    mConnectedRecordDBManager.closeDB();
    return deviceName;
  }

  /**
   * True while either the tag alarm flag or the phone alarm is on.
   */
  public boolean getFindLogoState(final String address) {
    DebugLogger.i("dododebug", "getFindLogoState: ");
    return getRemoteAlarm(address) || getLocalAlarm(address);
  }

  /**
   * Asks BluetoothManager for the GATT profile state; readRSSI compares it with
   * BluetoothProfile.STATE_CONNECTED.
   */
  public int getGattConnectState(BluetoothDevice bluetooth) {
    return mBluetoothManager.getConnectionState(bluetooth, BluetoothProfile.GATT);
  }

  public int getGattConnectState(String mDevicAddress) {
    return mBluetoothManager.getConnectionState(mBluetoothAdapter.getRemoteDevice(mDevicAddress), BluetoothProfile.GATT);
  }

  /**
   * Reads the device's stored settings, writes the same record back and returns its reconnect
   * choice; onErrorReconnect uses it after a link drops.
   */
  public boolean getReconnect(BluetoothDevice bluetooth) {
    SettingsRecordDBManager mRecordDBManager = new SettingsRecordDBManager(mContext);
    BleSettingsRecordData mRecordData = new BleSettingsRecordData();
    mRecordData = mRecordDBManager.readSettingsData(bluetooth.getAddress());
    mRecordDBManager.writeSettingsData(mRecordData);
    mRecordDBManager.closeDB();
    return mRecordData.getMobileReconnect();
  }

  /**
   * false for an address that was never set.
   */
  public boolean getRtrivrSettingsEnable(final String address) {
    DebugLogger.i(TAG, "getRtrivrSettingsEnable");
    return (mSettingsEnable.containsKey(address) ? mSettingsEnable.get(address) : false);
  }

  public int getRtrivrSettingsVlaue(final String address) {
    return (mRtrivrSettings.containsKey(address) ? mRtrivrSettings.get(address) : -1);
  }

  /**
   * Fetches the manager and adapter once, and later calls keep them. Returns false when either is
   * unavailable; with no adapter, openGatt refuses to connect.
   */
  public final boolean initialize() {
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

  /**
   * Broadcasts the stored percent, or -1 when none is stored. onDecodeRXValue calls it right after
   * setBattaryVlaue.
   */
  public void onBatteryValueReceived(String address) {
    DebugLogger.i(TAG, "Battery level received: ");
    final Intent broadcast = new Intent(BROADCAST_BATTERY_LEVEL);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
    broadcast.putExtra(EXTRA_BATTERY_VALUE, getBattaryPercent(address));
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
  }


  /**
   * Runs in the CONNECTED_BONDING step, after the product type write has started. It sets the loss
   * type, plays the connect notice, broadcasts BOND_BONDED, stamps the time and reloads the level.
   * It then restarts the single shared RSSI timer, first tick after 3000 ms and then every 1000
   * ms, so bonding any device restarts polling for all of them. The battery poll counter starts at
   * 0.
   */
  public void onBonded(BluetoothDevice device) {
    // 连接建立后，断开即视为异常断开
    setDisconnType(device.getAddress(), BleDisconnType.lossDisconnect);

    // process alarm notification when bonded.
    openLocalNotice(device);

    final Intent broadcast = new Intent(BROADCAST_BOND_STATE);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
    broadcast.putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

    // save connected timestamp;
    setConnectedTime(device.getAddress());

    upDateZoonLevel(device.getAddress());

    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    timer = new Timer();
    MyTask mTimerTask = new MyTask();
    timer.schedule(mTimerTask, 3000, 1000); // 延时3000ms后执行，1000ms执行一次

    mReadBattery.put(device.getAddress(), 0);
  }

  /**
   * Asks the settings database to save new settings for the address; type is not read.
   */
  public void onBondingRequired(final String address, final int type) {
    DebugLogger.v(TAG, "Bond state: Bonding...");

    SettingsRecordDBManager mRecordDBManager = new SettingsRecordDBManager(mContext);
    mRecordDBManager.saveNewSettings(address);
    mRecordDBManager.closeDB();
  }

  /**
   * Sent with Context.sendBroadcast rather than LocalBroadcastManager, so it reaches receivers
   * registered with the system; the address is not put in the intent.
   */
  public void onCameraButtonBroadCast(String address) {
    DebugLogger.d("onCameraButtonBroadCast", "onCameraButtonBroadCast");
    Intent intent = new Intent();
    intent.setAction(BROADCAST_RTRIVR_CAMERA_CAPTURE);
    sendBroadcast(intent);
  }

  /**
   * 解析设备上报的特征值。
   *
   * @param uuid 特征值 UUID
   * @param address 设备地址
   * @param value 特征值
   */
  public void onDecodeRXValue(final UUID uuid, final String address, final int value) {
    // Decodes one byte from the battery level notification; the byte holds either a button event
    // or a battery reading. The tests run in order, so each later test only sees values the
    // earlier ones let through. dataNumber keeps the low six bits.
    int dataNumber = 0x3f;
    DebugLogger.i("onDecodeRXValue", "onDecodeRXValue\uff1a " + value);
    DebugLogger.i("onDecodeRXValue", "onDecode UUID: " + uuid.toString());
    if (uuid.equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
      // 0xFF carries nothing and is only logged.
      if (value == 0xFF) {
        DebugLogger.i("onDecodeRXValue", "no read battary");
      } else if (value == 0x80) {
        DebugLogger.i("onDecodeRXValue", "new profile localAlarm open/close");
        if (getLocalAlarm(address)) {
          closeLocalAlarm(address);
        } else {
          if (!getCameraOpen(address)) {
            if (getLocalAlarm(address)) {
              closeLocalAlarm(address);
            } else {
              openLocalAlarm(address, LocalAlarmManager.FIND_ALARM);
            }
          } else {
            onCameraButtonBroadCast(address);
          }
        }
      } else if (value == 0x40) {
        DebugLogger.i("onDecodeRXValue", "new profile RtrivrAlarm close state");
        setRemoteAlarm(address, LocalAlarmManager.CLEAR_SETFLAG);
        onFindButtonBroadCast(address, value);
      } else if (value < 0x25 && (value & 0xC0) == 0) {
        DebugLogger.i("onDecodeRXValue", "new profile Battary value >= 37%");
        setBattaryVlaue(address, value + 0x25);
        onBatteryValueReceived(address);
      }else if(value >= 0xC0 && value <= 0xE4){
        DebugLogger.i("onDecodeRXValue", "new profile Battary value < 37%");
        setBattaryVlaue(address, (value & dataNumber));
        onBatteryValueReceived(address);
      }else if ((value & 0x80) == 0x80) {
        DebugLogger.i("onDecodeRXValue", "old profile localalarm open/close");
        if (getLocalAlarm(address)) {
          closeLocalAlarm(address);
        } else {
          if (!getCameraOpen(address)) {
            if (getLocalAlarm(address)) {
              closeLocalAlarm(address);
            } else {
              openLocalAlarm(address, LocalAlarmManager.FIND_ALARM);
            }
            onFindButtonBroadCast(address, value); // 发送找设备状态，更新找人按钮状态
          } else {
            onCameraButtonBroadCast(address);
          }
        }
      } else if (((value & 0x40) == 0x40)) {
        DebugLogger.i("onDecodeRXValue", "old profile Rtrivralarm close state");
        setRemoteAlarm(address, LocalAlarmManager.CLEAR_SETFLAG);
        onFindButtonBroadCast(address, value);
      } else {
        DebugLogger.i("onDecodeRXValue", "old profile Rtrivralarm");
        setBattaryVlaue(address, (value & dataNumber)+0x25);
        onBatteryValueReceived(address);
      }
    } else if (uuid.equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
      // Settings notifications are stored raw and announced with the address only.
      setRtrivrSettingsVlaue(address, value);
      onRtrivrSettingsBroadCast(address);
    }
  }

  /**
   * Sets the loss type, reusing the stored holder when there is one, so a drop after connecting is
   * treated as a lost link.
   */
  public void onDeviceConnected(final String address, final int type) {
    if (devDisconnType.containsKey(address)) {
      devDisconnType.get(address).setDisconnType(BleDisconnType.lossDisconnect);
    } else {
      final BleDisconnType mDisconnType = new BleDisconnType();
      mDisconnType.setDisconnType(BleDisconnType.lossDisconnect);
      devDisconnType.put(address, mDisconnType);
    }
    final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
    broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTED);
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
  }


  /**
   * 移除该设备待处理的消息，并广播断开状态。
   * @param device
   */
  public void onDeviceDisconnected(BluetoothDevice device) {
    // The new BleDeviceManager is resolved to the shared token by address, so the device's pending
    // discovery and bonding steps are dropped.
    removeDeviceHandler(new BleDeviceManager(device));

    DebugLogger.d(TAG, "Service onDeviceDisconnected");

    // Notify about disconnected device
    final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
    broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED);
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
  }

  /**
   * Reports both service flags as false, then closes the device's GATT through disconnect.
   */
  public void onDeviceNotSupported(final BluetoothDevice device, final int type) {
    removeDeviceHandler(new BleDeviceManager(device));
    // 不支持的设备，广播未发现服务并断开
    final Intent broadcast = new Intent(BROADCAST_SERVICES_DISCOVERED);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
    broadcast.putExtra(EXTRA_SERVICE_PRIMARY, false);
    broadcast.putExtra(EXTRA_SERVICE_SECONDARY, false);
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    disconnect(device);
  }


  /**
   * Status 133 schedules a reconnect and stores the reconnect-fail type, so a disconnect callback
   * that follows retries again when reconnecting is allowed. Every error then drops the device's
   * pending steps, broadcasts the message and code, and closes the GATT. The reconnect posted by
   * reConnect still runs 300 ms later, because removeDeviceHandler leaves RECONNECT_DEVICE
   * messages queued.
   */
  public void onError(final BluetoothDevice device, final String message, final int errorCode) {
    if (errorCode == EXTRA_ERROR_CODE_133) {
      reConnect(device);
      DebugLogger.d("doudouguoguo", "reConnect Devicebcd");
      BleDisconnType mDisconnType = new BleDisconnType();
      mDisconnType.setDisconnType(BleDisconnType.reConnectFail);
      devDisconnType.put(device.getAddress(), mDisconnType);
    }
    removeDeviceHandler(new BleDeviceManager(device));
    final Intent broadcast = new Intent(BROADCAST_ERROR);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
    broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
    broadcast.putExtra(EXTRA_ERROR_CODE, errorCode);
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    disconnect(device);
  }

  /**
   * 断开类型：0 空闲，1 用户断开，2 删除断开，3 异常断开，4 GATT 错误断开
   */
  public void onErrorReconnect(final BluetoothDevice device) {
    DebugLogger.d("doudouguoguo", "Device disconnected");
    // Disconnect types are set as follows: 1 by the power button, 2 by deleteDevice, 3 once
    // connected or bonded, and 4 while a reconnect is pending. Types 0 to 2 end as a plain
    // disconnect and reset to 0. A tag that fails before its first connect has no entry yet and
    // counts as idle.
    if (!devDisconnType.containsKey(device.getAddress())) {
      setDisconnType(device.getAddress(), BleDisconnType.disconnectIdle);
    }
    switch (devDisconnType.get(device.getAddress()).getDisconnType()) {
      case BleDisconnType.disconnectIdle:
        DebugLogger.d("doudouguoguo", "Device disconnectIdle");
        devDisconnType.get(device.getAddress()).setDisconnType(BleDisconnType.disconnectIdle);
        onDeviceDisconnected(device);
        break;
      case BleDisconnType.userDisconnect:
        DebugLogger.d("doudouguoguo", "userDisconnectedFlag Device disconnected");
        devDisconnType.get(device.getAddress()).setDisconnType(BleDisconnType.disconnectIdle);
        onDeviceDisconnected(device);
        break;
      case BleDisconnType.deleteDisconnect:
        DebugLogger.d("doudouguoguo", "deleteDisconnectedFlag Device disconnected");
        devDisconnType.get(device.getAddress()).setDisconnType(BleDisconnType.disconnectIdle);
        onDeviceDisconnected(device);
        break;
      // A lost link reconnects when the stored setting allows it, and otherwise disconnects.
      // Either way the disconnect alarm sounds and the find button state is set. The type then
      // changes to reconnect-fail or idle, so a later drop does not raise the alarm again.
      case BleDisconnType.lossDisconnect:
        if (getReconnect(device)) {
          DebugLogger.d("doudouguoguo", "Device Linkloss disconnected");
          DebugLogger.d("doudouguoguo", "reConnect Device");
          reConnect(device);
          DebugLogger.d("doudouguoguo", "reConnect Devicebcd");
          devDisconnType.get(device.getAddress()).setDisconnType(BleDisconnType.reConnectFail);
          onDeviceConnecting(device.getAddress());
        } else {
          DebugLogger.d("doudouguoguo", "no Reconnect");
          devDisconnType.get(device.getAddress()).setDisconnType(BleDisconnType.disconnectIdle);
          disconnect(device.getAddress());
          onDeviceDisconnected(device);
        }
        // 触发断开警报
        openDisconnectAlarm(device.getAddress());
        onFindButtonBroadCast(device.getAddress(), LocalAlarmManager.FIND_ALARM);
        break;
      // While reconnecting is allowed, retries keep the reconnect-fail type and raise no further
      // alarm; once it is turned off the device ends idle.
      case BleDisconnType.reConnectFail:
        if (getReconnect(device)) {
          DebugLogger.d("doudouguoguo", "Device Linkloss disconnected");
          DebugLogger.d("doudouguoguo", "reConnect Device");
          reConnect(device);
          devDisconnType.get(device.getAddress()).setDisconnType(BleDisconnType.reConnectFail);
          onDeviceConnecting(device.getAddress());
        } else {
          DebugLogger.d("doudouguoguo", "no Reconnect");
          devDisconnType.get(device.getAddress()).setDisconnType(BleDisconnType.disconnectIdle);
          onDeviceDisconnected(device);
        }
        break;
      default:
        break;
    }
  }

  /**
   * 0 clears the find button; other values are an alarm operation id or the raw decoded byte.
   */
  public void onFindButtonBroadCast(final String address, final int state) {
    DebugLogger.d("dododebug", "onFindButtonBroadCast");
    final Intent broadcast = new Intent(BROADCAST_FINDBUTTON_STATE);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
    broadcast.putExtra(EXTRA_FINDREMOTE_STATE, state);
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
  }

  public void onMediaButton(String address) {

  }


  /**
   * 广播设备的 RSSI 值
   * 
   * @param address
   *          当前 RSSI 值来源的设备地址
   * @param Rssi
   *          当前设备 RSSI 值
   */
  public void onRSSIValueReceived(final String address, final int Rssi) {
    final Intent broadcast = new Intent(BROADCAST_RSSI_VALUE);
    broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
    broadcast.putExtra(EXTRA_RSSI_VALUE, Rssi);
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
  }

  /**
   * The settings value is not in the intent; getRtrivrSettingsVlaue returns it.
   */
  public void onRtrivrSettingsBroadCast(String address) {
    DebugLogger.d(TAG, "onRtrivrSettingsBroadCast");
    final Intent broadcast = new Intent(BROADCAST_RTRIVRSETTINGS_STATE).putExtra(EXTRA_DEVICE_ADDRESS, address);
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
  }


  protected void onServiceStarted() {
    // do nothing
  }


  public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
    DebugLogger.d(TAG, "BleProfileService onServicesDiscovered");
  }

  /**
   * Closes any existing GATT for the address first, so the map holds at most one client per
   * device. connectGatt is called with autoConnect false, and connect() is then called on the
   * result. If either call throws, a reconnect is scheduled and false is returned; all callbacks
   * go to mGattCallback.
   */
  public boolean openGatt(BluetoothDevice device) {
    DebugLogger.i(TAG, "openGatt ...");
    if (mBluetoothAdapter == null || device == null) {
      DebugLogger.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
      return false;
    }
    // 关闭已连接设备的连接
    closeGatt(device.getAddress());

    // 连接指定设备
    try {
      mBluetoothGattMap.put(device.getAddress(), device.connectGatt(mContext, false, mGattCallback));
      mBluetoothGattMap.get(device.getAddress()).connect();
      // This makes the alarm manager for the address if it has none; the call state comes from the
      // phone-state listener only.
      createLocalAlarm(device.getAddress());
    } catch (Exception e) {
      e.printStackTrace();
      reConnect(device);
      return false;
    }
    return true;
  }


  /**
   * Closes the current link through disconnect(String), then posts RECONNECT_DEVICE 300 ms later,
   * which calls openGatt again. The message object is a new BleDeviceManager, not the shared
   * token.
   */
  public void reConnect(BluetoothDevice mDevice) {
    disconnect(mDevice.getAddress());
    Message msg = new Message();
    msg.what = RECONNECT_DEVICE;
    msg.obj = new BleDeviceManager(mDevice);
    mHandler.sendMessageDelayed(msg, 300);
  }

  /**
   * Runs once per timer tick on the handler's thread. For each entry whose GATT profile state is
   * connected, it starts an RSSI read, answered in onReadRemoteRssi, and broadcasts the connect
   * time. It also advances the battery poll counter: from 60 ticks on, about a minute at one tick
   * per second, each tick re-enables battery notifications until a value arrives. An address with
   * no counter gets -1.
   */
  public void readRSSI() {
    Set<Entry<String, BluetoothGatt>> set = mBluetoothGattMap.entrySet();
    for (Entry<String, BluetoothGatt> mEntry : set) {
      if (mEntry.getValue() != null && getGattConnectState(mEntry.getKey()) == BluetoothProfile.STATE_CONNECTED ) {  // 仅读取当前已连接设备的 RSSI 值
        mEntry.getValue().readRemoteRssi();
        onConnectionTime(mEntry.getKey());
        if (mReadBattery.containsKey(mEntry.getKey())) {
          if (mReadBattery.get(mEntry.getKey()) != -1) {
            mReadBattery.put(mEntry.getKey(), mReadBattery.get(mEntry.getKey()) + 1);
            if (mReadBattery.get(mEntry.getKey()) >= READ_BATTERY_DELAY) {
              battaryNotificationEnable(mEntry.getKey());
            }
          }
        } else {
          mReadBattery.put(mEntry.getKey(), -1);
        }
      }
    }
  }
  /**
  * 启用设置特征值的通知
  *
  * @param device
  * @return 是否写入成功
   */
  public boolean readRtrivrSettingsState(BluetoothDevice device) {
    // Same descriptor write as battaryNotificationEnable, but for the settings characteristic. The
    // address must have an open GATT, and a missing characteristic or descriptor gives false.
    boolean flag = false;
    DebugLogger.i(TAG, "readRtrivrSettingsState");

      BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(device.getAddress());

      BluetoothGattService mService = mBluetoothGatt.getService(RTRIVR_SETTINGS_SERVICE_UUID);
      if (mService != null) {
        try {
          BluetoothGattCharacteristic mSettingsCharacteristic = null;
          DebugLogger.d(TAG, "enable RTRIVR_SETTINGS_SERVICE_UUID");
          mSettingsCharacteristic = mService.getCharacteristic(RTRIVR_SETTINGS_CHARACTERISTIC_UUID);
          mBluetoothGatt.setCharacteristicNotification(mSettingsCharacteristic, true);

          BluetoothGattDescriptor descriptor = mSettingsCharacteristic.getDescriptor(RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG);
          // 用写入Descriptor方式以enable Notification
          descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

          flag = mBluetoothGatt.writeDescriptor(descriptor);
        } catch (Exception e) {
          e.printStackTrace();
          DebugLogger.w(TAG, "RTRIVR_SETTINGS_SERVICE_UUID  is not found");
          flag = false;
        }
      }
    return flag;
  }

  /**
   * Injects a volume-up key press through Instrumentation on a new thread, because
   * sendKeyDownUpSync blocks and may not be called on the main thread.
   */
  public void sendKeyIntent() {
    new Thread(new Runnable() {
      public void run() {
        Instrumentation inst = new Instrumentation();
        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_VOLUME_UP);
      }
    }).start();

  }

  public void setCameraOpen(final String address, final boolean open) {
    isCameraOpen.put(address, open);
  }

  /**
   * Stores seconds, not milliseconds.
   */
  public void setConnectedTime(final String address) {
    mConnectedTimeStamp.put(address, (System.currentTimeMillis() / 1000));
  }

  /** 设定连接提示 */
  public boolean setRtrivrConNotification(final String address, final boolean conFlag) {
    // Writes CONNOTICIFICATION_ON or CONNOTICIFICATION_OFF as one unsigned byte, without response,
    // to the immediate alert level. Returns false when there is no GATT, no service, or a failing
    // lookup.
    boolean flag;
    if (!mBluetoothGattMap.containsKey(address)) {
      flag = false;
    } else {
      BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(address);
      BluetoothGattCharacteristic mAlert;
      BluetoothGattService mService = mBluetoothGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
      flag = false;
      if (mService != null) {
        try {
          mAlert = mService.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
          mAlert.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

          if (conFlag) {
            mAlert.setValue(CONNOTICIFICATION_ON, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            flag = mBluetoothGatt.writeCharacteristic(mAlert);
          } else {
            mAlert.setValue(CONNOTICIFICATION_OFF, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            flag = mBluetoothGatt.writeCharacteristic(mAlert);
          }
        } catch (Exception e) {
          e.printStackTrace();
          flag = false;
        }
      }
    }
    return flag;
  }

  /** 设定断开提示 */
  public boolean setRtrivrDisconNotification(final String address, final boolean disConFlag) {
    // Same write as setRtrivrConNotification, with the DISCONNOTICIFICATION_ON and
    // DISCONNOTICIFICATION_OFF pair.
    boolean flag;
    if (!mBluetoothGattMap.containsKey(address)) {
      flag = false;
    } else {
      BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(address);
      BluetoothGattCharacteristic mAlert;
      BluetoothGattService mService = mBluetoothGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
      flag = false;
      if (mService != null) {
        try {
          mAlert = mService.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
          mAlert.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          if (disConFlag) {
            mAlert.setValue(DISCONNOTICIFICATION_ON, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            flag = mBluetoothGatt.writeCharacteristic(mAlert);
          } else {
            mAlert.setValue(DISCONNOTICIFICATION_OFF, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            flag = mBluetoothGatt.writeCharacteristic(mAlert);
          }
        } catch (Exception e) {
          e.printStackTrace();
          DebugLogger.w(TAG, "IMMEIDIATE_ALERT_SERVICE_UUID  is not found");
          flag = false;
        }
      }
    }
    return flag;
  }

  /** 设定断开后是否重连 */
  public boolean setRtrivrReconnect(final String address, final boolean reconFlag) {
    // Same write as setRtrivrConNotification, with the DISCON_RECONNECT and DISCON_NORECONNECT
    // pair.
    boolean flag;
    if (!mBluetoothGattMap.containsKey(address)) {
      flag = false;
    } else {
      BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(address);
      BluetoothGattCharacteristic mAlert;
      BluetoothGattService mService = mBluetoothGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
      flag = false;
      if (mService != null) {
        try {
          mAlert = mService.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
          mAlert.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          if (reconFlag) {
            mAlert.setValue(DISCON_RECONNECT, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            flag = mBluetoothGatt.writeCharacteristic(mAlert);
          } else {
            mAlert.setValue(DISCON_NORECONNECT, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            flag = mBluetoothGatt.writeCharacteristic(mAlert);
          }
        } catch (Exception e) {
          e.printStackTrace();
          DebugLogger.w(TAG, "IMMEIDIATE_ALERT_SERVICE_UUID  is not found");
          flag = false;
        }
      }
    }
    return flag;
  }

  public void setRtrivrSettingsEnable(final String address, final boolean state) {
    DebugLogger.i(TAG, "getRtrivrSettingsEnable");
    mSettingsEnable.put(address, state);
  }

  /**
   * Discovers available services on the device.
   * 
   * @return <code>true</code> if the procedure has been initiated
   */
  public boolean startDiscoverServices(String address) {
    // Runs in the DISCOVERY_SEVICES step, 200 ms after connect, and returns false if the GATT was
    // closed in the meantime. Results arrive in onServicesDiscovered.
    BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(address);
    if (mBluetoothGatt == null) {
      return false;
    }
    return mBluetoothGatt.discoverServices();
  }

  /**
   * Loads the stored lost level for the address; called at bonding and on the first RSSI reading
   * for an address that has no level.
   */
  public void upDateZoonLevel(String address) {
    SettingsRecordDBManager mRecordDBManager = new SettingsRecordDBManager(mContext);
    BleSettingsRecordData mRecordData = new BleSettingsRecordData();
    mRecordData = mRecordDBManager.readSettingsData(address);
    mRecordDBManager.closeDB();
    upDateZoonLevel(address, mRecordData.getAntilostLostLevel());
  }

  public void upDateZoonLevel(String address, final int zoon) {
    zoonLevel.put(address, zoon);
  }

  /**
   * Writes the byte 1 to the product type characteristic without response; its success callback in
   * onCharacteristicWrite turns on battery notifications. The address must have an open GATT, and
   * a missing characteristic gives false.
   */
  public boolean writeProductTypeID(BluetoothDevice device, int type) {
    BluetoothGatt mBluetoothGatt = mBluetoothGattMap.get(device.getAddress());
    boolean flag = false;
    BluetoothGattService mService = mBluetoothGatt.getService(PRODUCT_TYPE_SERVICE_UUID);
    if (mService != null) {
      try {
        BluetoothGattCharacteristic mEurekaProductCharacteristic = null;
        mEurekaProductCharacteristic = mService.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
        mEurekaProductCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mEurekaProductCharacteristic.setValue(1, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        flag = mBluetoothGatt.writeCharacteristic(mEurekaProductCharacteristic);
      } catch (Exception e) {
        e.printStackTrace();
        DebugLogger.w(TAG, "PRODUCT_TYPE_SERVICE_UUID  is not found");
        flag = false;
      }
    }
    return flag;
  }
  /**
   * openLocalAlarm posts it with the device's alarm manager as token, so closeLocalAlarm for the
   * same device can cancel it before it runs.
   */
  Runnable autoCloseAlarm(final String address) {
    return new Runnable() {
      @Override
      public void run() {
        closeLocalAlarm(address);
        onFindButtonBroadCast(address, 0);
      }
    };
  }
  /**
   * Built with the no-argument constructor, so it runs on the looper of the thread that creates
   * the service, and timer ticks, connection steps and reconnects are handled one at a time.
   * CONNECTED_BONDING starts the product type write before onBonded.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case READ_RSSI:
          readRSSI();
          break;
        case CONNECTED_BONDING:
          BluetoothDevice mBond = (((BleDeviceManager) msg.obj).getBluetoothDevice());
          writeProductTypeID(mBond, 0);
          onBonded(mBond);
          break;
        case DISCOVERY_SEVICES:
          ((BleDeviceManager) msg.obj).getBluetoothDevice();
          startDiscoverServices(((BleDeviceManager) msg.obj).getBluetoothDevice().getAddress());
          break;
        case RECONNECT_DEVICE:
          openGatt(((BleDeviceManager) msg.obj).getBluetoothDevice());
          break;
        default:
          break;
      }
    }
  };
  /**
   * Runs on the Timer's thread and only posts READ_RSSI, so readRSSI and the maps it touches run
   * on the handler's thread.
   */
  private class MyTask extends TimerTask {
    @Override
    public void run() {
      Message msg = new Message();
      msg.what = READ_RSSI;
      mHandler.sendMessage(msg);
    }
  }
  /**
   * Immediate Alert service from the Bluetooth SIG assigned numbers; its alert level
   * characteristic receives every tag write made by this class.
   */
  public static final UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");

  /**
   * Link Loss service and the standard Alert Level characteristic. The link loss characteristic
   * must exist or the device is treated as unsupported, but it is only checked, not written.
   */
  public static final UUID LINKLOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
  private static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");


  /**
   * Battery Service, Battery Level and the Client Characteristic Configuration descriptor from the
   * Bluetooth SIG assigned numbers.
   */
  private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
  private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
  private static final UUID BATTERY_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  /**
   * Settings service and characteristic, notified after the first battery notification of a
   * connection; the configuration descriptor is the same standard one.
   */
  private static final UUID RTRIVR_SETTINGS_SERVICE_UUID = UUID.fromString("0000F002-0000-1000-8000-00805f9b34fb");
  private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID.fromString("0000F802-0000-1000-8000-00805f9b34fb");
  private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /**
   * Product type service and characteristic; the discovery check and the post-connect write both
   * use them.
   */
  private static final UUID PRODUCT_TYPE_SERVICE_UUID = UUID.fromString("0000F003-0000-1000-8000-00805f9b34fb");
  private static final UUID PRODUCT_TYPE_CHARACTERISTIC_UUID = UUID.fromString("0000F803-0000-1000-8000-00805f9b34fb");
  /**
   * Every local broadcast this service sends carries EXTRA_DEVICE_ADDRESS.
   */
  public static final String BROADCAST_CONNECTION_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECTION_STATE";
  /**
   * The extra field with the device address.
   */
  public static final String EXTRA_DEVICE_ADDRESS = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DEVICE_ADDRESS";
  public static final String EXTRA_DEVICE_NAME = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DEVICE_NAME";

  /**
   * The extra field with new connection state.
   * <ul>
   * <li>0 = Gatt_Disconnected</li>
   * <li>1 = Gatt_Connecting</li>
   * <li>2 = Gatt_Connected</li>
   * <li>3 = Gatt_Disconnecting</li>
   * <li>-1 = Gatt_LINKLOSS</li>
   * </ul>
   */
  public static final String EXTRA_CONNECTION_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECTION_STATE";
  /**
   * The extra field may contain the error message.
   */
  public static final String EXTRA_ERROR_MESSAGE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_MESSAGE";
  /**
   * GATT status that makes onError schedule a reconnect.
   */
  private static final int EXTRA_ERROR_CODE_133 = 133;
  /**
   * The extra field may contain the error code.
   */
  public static final String EXTRA_ERROR_CODE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_ERROR_CODE";
  /**
   * The broadcast that shows the proximity service is available.
   */
  public static final String BROADCAST_SERVICES_DISCOVERED = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_SERVICES_DISCOVERED";

  /** The extra field that contains information whether a primary services were found. */
  public static final String EXTRA_SERVICE_PRIMARY = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_PRIMARY";

  /** The extra field that contains information whether the secondary services were found. */
  public static final String EXTRA_SERVICE_SECONDARY = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_SERVICE_SECONDARY";

  /**
   * The broadcast that indicates that new RSSI value has been received
   *
   * @see #EXTRA_RSSI_VALUE
   */
  public static final String BROADCAST_RSSI_VALUE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RSSI_VALUE";
  /**
   * The extra field with RSSI value.
   */
  public static final String EXTRA_RSSI_VALUE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_RSSI_VALUE";

  /**
   * The broadcast that indicates that new Battery level value has been received
   *
   * @see #EXTRA_BATTERY_VALUE
   */
  public static final String BROADCAST_BATTERY_LEVEL = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BATTERY_LEVEL";
  public static final String EXTRA_BATTERY_LEVEL = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BATTERY_LEVEL";
  /**
   * The extra field with the battery percent.
   */
  public static final String EXTRA_BATTERY_VALUE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BATTERY_VALUE";


  /**
   * Sent by onBonded with BOND_BONDED as EXTRA_BOND_STATE.
   */
  public static final String BROADCAST_BOND_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_BOND_STATE";
  /** The extra field with new bond state. */
  public static final String EXTRA_BOND_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_BOND_STATE";

  /** The broadcast that indicates that find button state has changed. */
  public static final String BROADCAST_FINDBUTTON_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_FINDBUTTON_STATE";
  /**
   * The extra field with find button state.
   */
  public static final String EXTRA_FINDREMOTE_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_FINDREMOTE_STATE";

  /** The broadcast that indicates that device settings value has been received. */
  public static final String BROADCAST_RTRIVRSETTINGS_STATE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RTRIVRSETTINGS_STATE";


  /** The broadcast that indicates that camera capture button has been pressed. */
  public static final String BROADCAST_RTRIVR_CAMERA_CAPTURE = "com.android.eureka.photomsg";

  /**
   * Received, not sent; it marks the camera closed for mDeviceSelected.
   */
  public static final String BROADCAST_RTRIVR_CAMERA_CAPTURE_CLOSE = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_RTRIVR_CAMERA_CAPTURE_CLOSE";

  /**
   * Received with EXTRA_CAMERA and EXTRA_DEVICE_ADDRESS to set one device's camera state.
   */
  public static final String BRAODCAST_CAMERA = "com.sollarix.android.BLE_Rtrivr.proximity.BRAODCAST_CAMERA";
  public static final String EXTRA_CAMERA = "com.sollarix.android.BLE_Rtrivr.Camera";
  public static final String BROADCAST_CONNECT_TIME = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_CONNECT_TIME";
  public static final String EXTRA_CONNECT_TIME = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_CONNECT_TIME";

  public static final String EXTRA_LOG_URI = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_LOG_URI";
  public static final String EXTRA_MOBILE_ENABLE = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_EXTRA_MOBILE_ENABLE";
  public static final String BROADCAST_DISCONNECT = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_DISCONNECT";
  public static final String EXTRA_DISCONNECT = "com.sollarix.android.BLE_Rtrivr.proximity.EXTRA_DISCONNECT";
  /**
   * The broadcast that is sent when an error occurred.
   */
  public static final String BROADCAST_ERROR = "com.sollarix.android.BLE_Rtrivr.proximity.BROADCAST_ERROR";
}
