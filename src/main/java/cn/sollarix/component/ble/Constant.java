/*
 * Shared constants for the BLE component: broadcast actions and intent extra keys, command codes
 * sent as BUTTON_TYPE to SollaRixBleProfileService, handler message flags, battery reply codes,
 * strings the phone sends, service start values, zone and RSSI values, pairing strings and reply
 * strings. Most fields are final; DELAYCONST and SelectMap are mutable statics that the static
 * block sets to 2 and BAIDU_MAP. Several zone constants share values, so those names cannot be
 * told apart by value.
 */
package cn.sollarix.component.ble;

public class Constant {
	public final static int GOOGLE_MAP = 1;
	public final static int BAIDU_MAP = 0;
	/**
	 * Not final, so any code may reassign it; its declared 0 is replaced by 2 when the static
	 * block runs.
	 */
	public static int DELAYCONST = 0;
	/**
	 * Holds GOOGLE_MAP or BAIDU_MAP; static initializers run in textual order, so the block below
	 * sets it to BAIDU_MAP (0).
	 */
	public static int SelectMap = 0;
	static {
		DELAYCONST = 2;
		SelectMap = BAIDU_MAP;
	}

	/**
	 * A compile-time true, so any code guarded by it is always compiled in.
	 */
	public final static boolean D = true;

	// 广播
	public static final String BRAODCAST_BLUETOOTH_STATE = "android.bluetooth.adapter.action.STATE_CHANGED";
	public static final String BRAODCAST_CAMERA = "BRAODCAST_CAMERA";
	public static final String BRAODCAST_CAMERA_STATE = "com.szeureka.android.BLE_Rtrivr.Camera";
	// bundle extras
	public static final String BLUETOOTH_NAME = "bluetoothName";
	public static final String BLUETOOTH_MESSAGE = "bluetoothmessage";
	public static final String BLUETOOTH_LOST = "bluetoothlost";
	public static final String BLUETOOTH_CONNECTED = "bluetoothconnected";
	public static final String BLUETOOTH_INFO = "bluetoothInfo";
	/**
	 * BleUtil puts one of the button codes below under this key and the device address under
	 * BLUETOOTH_INFO.
	 */
	public static final String BUTTON_TYPE = "buttonType";

	// intend extra R2P
	public static final int POWER_BUTTON = 100;
	/**
	 * Every code in this group differs from every other, from -1 to 100, so one int can identify
	 * the command.
	 */
	public static final int ENFORCDIS_BUTTON = 12;
	public static final int TARGET_BUTTON = 4;
	public static final int CONNECT_BUTTON = 2;
	public static final int DISCONNECT_BUTTON = 3;
	public static final int OFFALARM_BUTTON = 6;
	public static final int CANCELVIBRATOR_BUTTON = 5;
	public static final int STARTVIBRATE_BUTTON = 16;
	public static final int STOPVIBRATE_BUTTON = 15;
	public static final int STARTMUSIC_BUTTON = 14;
	public static final int STOPMUSIC_BUTTON = 13;
	public static final int STARTALARM_BUTTON = 18;
	public static final int NOTICALARM_BUTTON = 19;
	public static final int STOPALARM_BUTTON = 17;
	public static final int OPENCAMERA_BUTTON = 26;
	public static final int CLOSECAMERA_BUTTON = 27;
	public static final int ONALARM_REP = 25;
	public static final int INQ_BUTTON = 7;
	public static final int CREATE_BUTTON = 0;
	public static final int ACCEPT_BUTTON = 1;
	public static final int SEND_BUTTON = 8;
	public static final int EXITSERVICE_BUTTON = 9;
	public static final int ONALARM_BUTTON = 10;
	public static final int TXTIMERSTOP_BUTTON = 11;
	public static final int DEFAULT_BUTTON = -1;
	// RX2 TX2RCVHANDLER
	public static final int R2PFLAG = 2;
	public static final int RTFLAG = 1;
	public static final int P2RFLAG = 4;
	// RCVHANDLER message flag
	public static final int STOPALARM_SERVICE = 20;
	public static final int RESTART_ALARMTIMER = 24;
	public static final int RESTART_RXTIMER = 23;
	public static final int RESTART_TXTIMER = 21;
	public static final int START_RXTIMER = 22;

	// 接收标志
	public static final int BATLESSBAT = 0x30;
	/**
	 * Battery codes 0x30 to 0x36 run consecutively from BATLESSBAT to BAT100PER, so they sort in
	 * the same order as their names; the charging codes 0x41 to 0x44 and BATREADIDLE 0x46 lie
	 * outside that range.
	 */
	public static final int BATLOWBAT = 0x31;
	public static final int BAT30PER = 0x32;
	public static final int BAT50PER = 0x33;
	public static final int BAT70PER = 0x34;
	public static final int BAT90PER = 0x35;
	public static final int BAT100PER = 0x36;
	public static final int BATNOWCHARGE = 0x41;
	public static final int BATSTILLCHARGE = 0x42;
	public static final int BATCHARGEFULL = 0x43;
	public static final int BATCHARGEOVER = 0x44;

	public static final int BATREADIDLE = 0x46;

	// 手机发送关键字
	public static final String PHONESEND_STARTVIDEO = "3";
	public static final String PHONESEND_STARTCAMERA = "1";
	public static final String PHONESEND_STOPVIDEO = "4";
	public static final String PHONESEND_STOPCAMERA = "2";

	public static final String PHONESEND_IDLECAMERA = "0";

	/**
	 * String commands are compared and sent as exact text, so case and length matter;
	 * PHONESEND_TARGETALARM is three characters while the others in this group are two.
	 */
	public static final String PHONESEND_NOALARMONE = "PS0";
	public static final String PHONESEND_TARGETALARMONE = "PS1";
	public static final String PHONESEND_NEWUART = "PA";
	public static final String PHONESEND_NEWNAME = "PB";
	public static final String PHONESEND_NEWPASSWORD = "PC";
	public static final String PHONESEND_NEWMODE = "PD";
	public static final String PHONESEND_NEWIO = "PH";
	public static final String PHONESEND_NEWBATTARY = "PF";
	public static final String PHONESEND_NEWALARMMODE = "PM";
	public static final String PHONESEND_NEWALARMTIME = "PW";
	public static final String PHONESEND_TARGETALARM = "PTa";

	// 命名
	public static final String BLENAME = "BLENAME";
	public static final String BLEDEVICE = "BLEDEVICE";
	// 服务开启默认值
	public static final int START_STICKY_COMPATIBILITY = 0;
	/**
	 * These copy the values of the android.app.Service constants of the same names.
	 */
	public static final int START_STICKY = 1;
	public static final int START_NOT_STICKY = 2;
	public static final int START_REDELIVER_INTENT = 3;
	public static final int START_CONTINUATION_MASK = 0x0f;
	public static final int START_FLAG_REDELIVERY = 0x0001;
	public static final int START_FLAG_RETRY = 0x0002;

	// -128 - 127
	public static final int ZOON_IDLE = 0; // default
	/**
	 * Shares 0 with ZOON_IDLE; likewise ZOON_MIDDLE and ZOON_OUT are both 1, and ZOON_FAR and
	 * ZOON_IN are both 2.
	 */
	public static final int ZOON_NEAR = 0;

	public static final int ZOON_MIDDLE = 1;
	public static final int ZOON_FAR = 2;
	public static final int ZOON_OUT = 1;
	public static final int ZOON_IN = 2;

	/**
	 * 4 is the only zone value not shared with another name.
	 */
	public static final int ZOON_DISABLE = 4; // disable

	/**
	 * The near value is the larger of the two.
	 */
	public static final int RSSI_NEAR = 60;
	public static final int RSSI_MIDDLE = 30;

	// 蓝牙配对信息
	public static final String IDLE_RTRIVR = "PUN0";
	public static final String TEST_RTRIVR = "PUN1";
	public static final String ANTILOST_RTRIVR = "PUN2";
	public static final String CAMERA_RTRIVR = "PUN3";

	// 蓝牙返回信息
	public static final String RTRIVR_NORELINK = "\r\nPYa\r\n";
	/**
	 * Each reply string is wrapped in \r\n on both sides, so an exact match needs the full framed
	 * text.
	 */
	public static final String RTRIVR_RELINK = "\r\nPXa\r\n";
	public static final String VIDEO_NOWREC = "\r\nPS03\r\n";

	// 报警Target服务提醒
	public static final String ALARM_TARGET = "alarmTarget";

	// 定时器提醒
	public static final String TIMER_TARGET = "timerTarget";
	/**
	 * Unlike the other action strings here, this one is under a different package prefix.
	 */
	public static final String TIMER_TARGET_ACTION = "com.example.android.BluetoothChat.timertarget.action";

	/**
	 * Values 0x61 to 0x64 are consecutive.
	 */
	public static final int T2PINFO_NORMAL = 0x61;

	public static final int T2PINFO_DISCONRECONNECT = 0x62;

	public static final int T2PINFO_DISCONNORECONNECT = 0x63;
	
	public static final int T2PINFO_ENFORCPWRDN = 0x64;


}
