/*
 * Holds the shared string and integer constants the app uses as keys, field names, device and page
 * tags, status flags, request and result codes, separators and CSS blocks for web pages. The class
 * has no state and no methods. Each value matters only where other code compares against it or
 * passes it on, so changing one text changes what every matching producer and consumer must agree
 * on.
 */
package com.melrero.sollarix.constants;

public class ParamConstants {

	public static final String DEVICE_ID = "deviceId";
	/**
	 * The two connection types differ in form, one a Chinese word and one the ASCII text "WIFI",
	 * so code matching a stored connection type must use exactly these strings.
	 */
	public static final String CONNTYPE_BLE = "蓝牙";
	public static final String CONNTYPE_WIFI = "WIFI";
	public static final String GUIDE = "guide";
	/**
	 * The values below are case-sensitive field names such as "devID" and "strUK", and a lookup
	 * with different casing finds nothing.
	 */
	public final static String FENVAVEL_ACCESSTOKEN = "token" ;
	public final static String FENVAVEL_DEVNAME = "devDesc" ;
	public final static String FENVAVEL_DEVID = "devID" ;
	public final static String FENVAVEL_DEV_SHAREID = "strShareID" ;
	public final static String FENVAVEL_DEV_SHAREUK = "strUK" ;
	public final static String FENVAVEL_RECOND_START_TIME = "starttime" ;
	public final static String FENVAVEL_RECOND_STOP_TIME = "stoptime" ;
	public static final String DEVICE_TAG_XueYaJi_MUMU = "DEVICE_TAG_XueYaJi_MUMU";
	public static final String DEVICE_TAG_TiZhiYi_RYFIT = "DEVICE_TAG_TiZhiYi_RYFIT";
	public static final String KEY_SCENE = "SCENE";

	/**
	 * Success and failure are the strings "1" and "0", not booleans or ints, so they must be
	 * compared with equals.
	 */
	public static final String SUCC = "1";
	public static final String FAIL = "0";


	/**
	 * The two result codes, 120 and 121, are distinct, so one result handler can tell a delete
	 * from a save.
	 */
	public static final int DELETE_PLUG_RESULT_CODE = 120;
	public static final int SAVE_PLUG_RESULT_CODE = 121;

	/** 设备添加 */
	public final static String DEVICE_ADD = "DEVICE_ADD";
	/** 设备编辑 */
	public final static String DEVICE_EDIT = "DEVICE_EDIT";


	/**
	 * The four tag states are the strings "1" to "4". Being strings, they sort and compare as
	 * text, which gives the same order as numbers only while each stays one digit.
	 */
	public static final String TAG_NORMAL = "1";
	public static final String TAG_DELETE = "2";
	public static final String TAG_ADD = "3";
	public static final String TAG_UPDATE = "4";

	public static final String BLE_DEVICE_SETTINGS = "SETTINGS";

	public static final String BLE_DEVICE_PARAM = "PARAM";

	public static final String BLE_DEVICE_PARAM_LOCATION = "LOCATION";
	public static final String BLE_DEVICE_PARAM_DISTANCE = "DISTANCE";
	public static final String BLE_DEVICE_PARAM_RING = "RING";
	public static final String BLE_DEVICE_PARAM_XIUMIAN = "XIUMIAN";

	public static final String BLE_DEVICE_FAGNG_DIU_NAME = "Iton BLE AntiLost";
	public static final String BLE_DEVICE_FAGNG_DIU_ADDRESS = "Iton BLE AntiLost address";

	/**
	 * Distance levels run from "0" for MORE_FAR up to "3" for NEAR, so a larger value means
	 * closer. They are strings, so parse them before any numeric comparison.
	 */
	public static final String BLE_DEVICE_MORE_FAR = "0";
	public static final String BLE_DEVICE_FAR = "1";
	public static final String BLE_DEVICE_MIDDLE = "2";
	public static final String BLE_DEVICE_NEAR = "3";

	/**
	 * These air-reading keys are plain lowercase field names, and matching is by exact text.
	 */
	public static final String AIR_temperature = "temperature";
	public static final String AIR_voc = "voc";
	public static final String AIR_battery = "battery";
	public static final String AIR_pm25 = "pm25";
	public static final String AIR_humidty = "humidty";
	public static final String AIR_time = "time";

	public static final String ROLE_PHONE = "role_phone";
	public static final String ROLE_PWD = "role_pwd";
	public static final String ROLE_REGISTER = "role_register";

	/** 全部设备 */
	public static final String ALL_DEVICE = "allDevice";
	/** 其他设备 */
	public static final String OTHER_DEVICE = "other";

	public static final String KEY_MAIN_PAGE_DATA = "MAIN_PAGE_DATA";

	/** 登录请求的requestCode */
	public static final int LOGIN_REQUEST_CODE = 12424;

	/**
	 * 血压计的数据
	 * hh,sbp,dbp
	 */
	public static final String PARAMS_MUMU_RESULT = "look_mumu_result";

	public static final String PARAMS_NAME = "intent_name";


	/**
	 *  忘记密码
	 */
	public static final String PAGE_FORGET_PWD = "PAGE_FORGET_PWD";
	/** 修改密码*/
	public static final String PAGE_CHANGE_PWD = "PAGE_CHANGE_PWD";
	/** 体质仪*/
	public static final String PAGE_RYFIT_RESULT = "PAGE_RYFIT_RESULT";
	/** 空气质量检测 */
	public static final String PAGE_AIR = "PAGE_AIR";
	/**智能插座的名字*/
	public static final String PAGE_PLUG_NAME = "PAGE_PLUG_NAME";
	/**智能插座详情*/
	public static final String PAGE_SMART_SOCKET = "PAGE_SMART_SOCKET";

	/**
	 * 血压计的数值字段
	 */
	public static final String MUMU_DESC		= "desc";

	/**
	 * 血压计的数值字段
	 */
	public static final String MUMU_SBPVALUE_KEY  = "sbpValue";
	public static final String MUMU_DBPVALUE_KEY  = "dbpValue";
	public static final String MUMU_HHVALUE_KEY   = "hhValue";

	//体质仪的数据
	public static final String RYFIT_WEIGHT = "weight";
	public static final String RYFIT_BMI = "bmi";
	public static final String RYFIT_FAT = "fat";
	public static final String RYFIT_MUSCLE = "muscle";
	public static final String RYFIT_WATER = "water";
	public static final String RYFIT_SKINFAT = "skinfat";
	public static final String RYFIT_INFAT = "infat";
	public static final String RYFIT_BONE = "bone";
	public static final String RYFIT_BODY_AGE = "bodyAge";
	public static final String RYFIT_HEALTH = "health";
	public static final String RYFIT_BASE_META = "baseMeta";

	/**
	 * 设备的名称
	 */
	public static final String TAG_FENVAVEL 	= "智能摄像头";
	public static final String TAG_RYFIT 	= "体质仪";
	public static final String TAG_MUMU 	= "血压计";
	public static final String TAG_RTON 	= "蓝牙防丢器";
	public static final String TAG_AIR 		= "空气质量检测";
	public static final String TAG_SOCKET 	= "智能插座";
	/**
	 * Same text as the default SollaRixTable gives the house, room and portrait columns, so
	 * rewording one without the other splits the two.
	 */
	public static final String TAG_NO_NAME 	= "未命名";

	/**
	 * 设备的类型参数
	 */
	public static final String DEVICE_TYPE_CONTOLL = "家电控制";
	public static final String DEVICE_TYPE_LOOK    = "安全看护";
	public static final String DEVICE_TYPE_AIR     = "环境监测";
	public static final String DEVICE_TYPE_MEASURE = "健康检测";

	/**
	 * 展示搜索到的设备
	 */
	public static final String DEVICE_SHOW_SEARCHPHONE = "DEVICE_SHOW_SEARCHPHONE";

	/**
	 * Neither this "-" nor SPLIT_STR "><" holds a regular-expression metacharacter, so
	 * String.split treats them literally. A part that itself contains the separator splits into
	 * extra pieces: joining "a-b" and "c" gives "a-b-c", which splits back into three parts.
	 */
	public static final String SPLIT_USER = "-" ;

	/**
	 * 轮训插座数据所要用到的字段
	 */
	public static final String DEVICE_PLUG_PARAM_STATUS = "status" ;
	public static final String DEVICE_PLUG_PARAM_TIMERS = "timers" ;
	public static final String DEVICE_PLUG_PARAM_DEVICE = "device" ;
	public static final String DEVICE_PLUG_PARAM_COUNTDOWN = "countdown" ;
	/**
	 * The switch actions are the uppercase words "ON" and "OFF", and matching against them is
	 * case-sensitive.
	 */
	public static final String ACTION_ON = "ON" ;
	public static final String ACTION_OFF = "OFF" ;


	//当前的权限所属者
	public static final String USER_PARENT = "0" ;

	// 分隔字符
	public static final String SPLIT_STR	= "><" ;

	/**
	 * The repeat-type values are display text in Chinese, so any comparison against them depends
	 * on that exact wording.
	 */
	public static final String TYPE_ONLIY_ONE		= "仅一次" ;
	public static final String TYPE_EVERY_DAY		= "每天" ;
	public static final String TYPE_WORK_DAY		= "工作日" ;
	public static final String TYPE_DEFINE_DAY		= "自定义" ;


	public static final String AFFLIATION_TAO		= "TAO" ;
	public static final String AFFLIATION_QIAO	    = "QIAO" ;
	public static final String AFFLIATION_ZHEN		= "ZHEN" ;
	public static final String AFFLIATION_KONG	    = "KONG" ;



	/**
	 * The codes 1101, 1102 and 1103 differ from each other and from 120, 121 and 12424, so a
	 * single result handler can branch on them without overlap, and each fits in 16 bits.
	 */
	public static final int TAKE_PHOTO = 1101 ;

	public static final int USE_GALLERY = 1102 ;

	public static final int AFTER_CUT = 1103 ;


	/**
	 * Wrapped in style tags so it can be added to an HTML page as is. It hides every listed
	 * selector with display:none, then sets #j_cardMore to display:block. Because an id selector
	 * outranks class selectors, that element stays visible even if it also carries .card_more.
	 */
	public final static String  CSS_DETIAL = "<style>.sinaHead.blueHeader,.inx_w_r_tips p a:first-child," +
			".advertise,.search_bar,.w_share_bar," +
			".footer ,.sinaHead,.city_layer .navBtn ," +
			".card_more ,.temp_unit" +
			" {display: none;} #j_cardMore {display: block;}" +
			"</style>";


	/**
	 * Hides the listed page parts and restyles the rest. Rules for the same selector combine, so
	 * p.inx_w_r_mare gets both the negative margins and the 56px text indent. The -webkit-gradient
	 * background and -webkit-transition apply only in WebKit-based renderers.
	 */
	public final static String  CSS_HOME = "<style>" +
			".sinaHead.blueHeader," +
			".inx_w_r_tips .m_10," +
			".card_wrap,.search_bar,.temp_unit," +
			".w_share_bar,#j_wFooter,.inx_w_r_tips , p.inx_w_r_time,p.inx_w_r_time,p.inx_w_mate " +
			"{ display: none;}" +
			".inx_w_cont {height: 60px;}" +
			".inx_w_cont_dl dd { text-align: left;}" +
			".inx_w_cont_dl dt {float: right;width: auto;}" +

			"p.inx_w_r_mare { margin-top: -70px;margin-left: 115px;}" +
			".inx_w_pic img { width: 50px; height: 50px;}" +
			".inx_w_pic {margin-top: -75px;}" +

			".inx_w_r_num strong,p.inx_w_r_num {text-align: left;font-weight: lighter;text-shadow: 0 2px 1px rgba(0,0,0,0.2);}" +
			"p.inx_w_city_c {line-height: 1.8; font-size: 14px; text-shadow: 0 2px 1px rgba(0,0,0,0.2);position: absolute; left: 125px; top: 11px;}" +
			"p.inx_w_r_mare {text-indent: 56px;text-shadow: 0 2px 1px rgba(0,0,0,0.2);}" +
			".inx_w_cont { background-image: -webkit-gradient(linear, left top, left bottom, color-stop(0, #299ae6), color-stop(1, #efeff4));}" +

			".inx_w_r_num strong {font-size: 46px;}" +
			" * {-webkit-transition:all 0.5s ease-in-out}" +
			"</style>";



	/**
	 * Hides the header and footer extras and pins the footer near the bottom as a rounded pill.
	 * left:50% puts its left edge at the middle and margin-left:-25px pulls it back 25px, which
	 * centres it only when its full width is 50px.
	 */
	public final static String  CSS_INSIDE = "<style>" +
			".sinaHead, .footer_times, .footer_nav a, .backTop {display: none;}" +
			".footer {position: fixed; border: 1px solid #ccc; padding: 8px 7px;" +
			"border-radius: 100px;bottom: 20px; left: 50%; margin-left: -25px;}" +
			"</style>";

}
