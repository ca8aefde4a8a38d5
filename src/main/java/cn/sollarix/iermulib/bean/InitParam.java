/*
 * Launch parameter that selects which camera screen to open and carries the credentials and camera
 * that screen needs. The host activity calls check() first, which returns null when the fields
 * suit the chosen action, otherwise a message naming the first missing value. The platform
 * constants and default deviceHost come from system properties with built-in fallbacks, and
 * getFenvavelHost picks the camera host from them and the camera's platform_type.
 */
package cn.sollarix.iermulib.bean;

import java.io.Serializable;

/**
 * 参数接口
 */
public class InitParam implements Serializable {

	// action
	public static final int ACT_LIST = 1;
	public static final int ACT_SETUP = 2;
	public static final int ACT_SETTING = 3;
	public static final int SETTING_EDIT_NAME = 4;
	public static final int SETTING_CAM_INFO = 5;
	public static final int SETTING_CAM_TIME = 6;
	public static final int SETTING_CAM_PERIOD = 7;
	public static final int SETTING_CAM_REPEAT = 8;
	public static final int ACT_PLAY_LIVE = 9;
	public static final int ACT_PLAY_RECORD = 10;

	// 账号类型（1=机构;2=个人;3=项目）
	public static final int TYPE_ORG = 1;
	public static final int TYPE_PERSON = 2;
	public static final int TYPE_PROJECT = 3;

	// 平台
	public static final String PLATFORM_SOLLARIX = System.getProperty("sollarix.camplatform.url", "https://camplatform.example/");
	/**
	 * Both platform constants are read once when the class loads; getFenvavelHost compares a set
	 * host against them with equals.
	 */
	public static final String PLATFORM_LYY = System.getProperty("sollarix.lyy.url", "https://api.fenvavel.com/");

	/**
	 * One of the ACT_ or SETTING_ constants above; any other value makes check() return the
	 * invalid-action message.
	 */
	public int action;
	public String title;
	/**
	 * 设备管理平台地址
	 */
	public String deviceHost = System.getProperty("sollarix.devicehost.url", "http://devicehost.example");
	/**
	 * 设备管理平台token
	 */
	public String token;
	public String extraId;
	/**
	 * 是否添加单个摄像头
	 */
	public String single_device;
	/**
	 * 账号类型 1、机构2、个人3、项目
	 */
	public String bindType;
	/**
	 * 账号ID
	 */
	public String bindId;
	/**
	 * 艾尔莫uid
	 */
	public String fenvavelUid;
	/**
	 * 艾尔莫token
	 */
	public String fenvavelToken;
	/**
	 * lyy uid
	 */
	public String lyyUid;
	/**
	 * lyy token
	 */
	public String lyyToken;
	/**
	 * 艾尔莫host
	 */
	private String fenvavelHost;
	/**
	 * 摄像机
	 */
	public FenvavelCam cam;

	private void checkUmsDeviceParam() {

	}

	public String check() {
		// Each branch tests in a fixed order, so only the first missing value is reported.
		switch (action) {
			case ACT_LIST:// 摄像头列表
				if (isEmpty(deviceHost)) {
					return "未定义设备管理平台";
				} else if (isEmpty(token)) {
					return "未定义TOKEN";
				} else if (isEmpty(bindType)) {
					return "未定义绑定类型";
				} else if (isEmpty(bindId)) {
					return "未定义绑定id";
				}
				break;
			case ACT_SETUP:// 绑定摄像头
				// Setup and settings accept either no platform credentials at all or all four; a
				// partial set reports the first gap, e.g. host and token given but bindType empty
				// returns the binding-type message.
				if (isEmpty(deviceHost) && isEmpty(token) && isEmpty(bindType) && isEmpty(bindId)) {
					break;
				} else if (isEmpty(deviceHost)) {
					return "未定义设备管理平台";
				} else if (isEmpty(token)) {
					return "未定义TOKEN";
				} else if (isEmpty(bindType)) {
					return "未定义绑定类型";
				} else if (isEmpty(bindId)) {
					return "未定义绑定id";
				}
				break;
			case ACT_SETTING:// 摄像头设置
				// Settings need a camera in every case, checked before the credentials.
				if (cam == null) {
					return "未定义设备信息";
				} else if (isEmpty(deviceHost) && isEmpty(token) && isEmpty(bindType) && isEmpty(bindId)) {
					break;
				} else if (isEmpty(deviceHost)) {
					return "未定义设备管理平台";
				} else if (isEmpty(token)) {
					return "未定义TOKEN";
				} else if (isEmpty(bindType)) {
					return "未定义绑定类型";
				} else if (isEmpty(bindId)) {
					return "未定义绑定id";
				}
				break;
			case SETTING_EDIT_NAME:// 摄像头设置-摄像头描述
				if (cam == null) {
					return "未定义设备信息";
				}
				break;
			// These actions need no fields here, so check() returns null for them.
			case SETTING_CAM_INFO:// 摄像头设置-固件信息
				break;
			case SETTING_CAM_TIME:// 摄像头设置-定时开关机
				break;
			case SETTING_CAM_PERIOD:// 定时开关机-开关机时间
				break;
			case SETTING_CAM_REPEAT:// 定时开关机-重复周期
				break;
			case ACT_PLAY_LIVE:// 播放-实时视频
				break;
			case ACT_PLAY_RECORD:// 播放-录像
				break;

			default:
				return "无效的动作类型";
		}
		return null;
	}

	/**
	 * @return fenvavel Token
	 */
	public String getFenvavelToken() {
		// Reads the camera's own token, not the fenvavelToken field.
		if (cam == null) {
			return null;
		}
		return cam.token;
	}

	/**
	 * 设置iermu Host
	 */
	public void setFenvavelHost(String host) {
		fenvavelHost = host;
	}

	/**
	 * @return fenvavel host
	 */
	public String getFenvavelHost() {
		// An unset host or either platform URL is resolved from cam.platform_type: 1 gives
		// PLATFORM_SOLLARIX, 2 gives PLATFORM_LYY, anything else or no cam gives PLATFORM_SOLLARIX.
		// Any other host is returned as set.
		if (fenvavelHost == null || fenvavelHost.equals(PLATFORM_SOLLARIX) || fenvavelHost.equals(PLATFORM_LYY)) {
			if (cam != null) {
				switch (cam.platform_type) {
					case 1:
						return PLATFORM_SOLLARIX;
					case 2:
						return PLATFORM_LYY;
				}
			}
			return PLATFORM_SOLLARIX;
		}
		return fenvavelHost;
	}

	/**
	 * Treats null, the empty string and the literal text "null" as empty, so a value written out
	 * from a null still fails the checks; a value of only spaces counts as present.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.equals("") || s.equals("null");
	}
}
