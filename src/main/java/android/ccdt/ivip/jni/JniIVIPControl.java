/*
 * Bridges Java code to a native IVIP library: static methods forward open, close, service-change,
 * transponder-change and scroll-status calls to native functions, and two private dispatchers
 * decode incoming Parcel messages into calls on one registered OnIVIPEventListener. The listener
 * sits in a single static field shared by every caller, so systemOpen must supply it before either
 * dispatcher can deliver anything. Message codes come from the IVIPNotifyType and IVIPEvent
 * constant classes, which overlap for 0, 1 and 12. Dispatch results go back as IVIP_OK or
 * IVIP_FAIL.
 */
package android.ccdt.ivip.jni;

import android.ccdt.dvb.data.StTextContent;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.graphics.Bitmap;
import android.os.Parcel;

/**
 * IVIP JNI
 */
public final class JniIVIPControl {
    /**
     * Logger shared by both dispatchers and systemOpen.
     */
    private final static DvbLog sLog = new DvbLog(JniIVIPControl.class);
    /**
     * Value returned by IVIPEventNotify when the listener call succeeds, IVIP_FAIL otherwise.
     */
    private final static int IVIP_OK = 1;
    private final static int IVIP_FAIL = 0;
    /**
     * Single process-wide listener; a later systemOpen with a non-null listener replaces the
     * earlier one.
     */
    private static OnIVIPEventListener mListener = null;

    static{
    	// Runs on class initialization, so the native libraries are loaded before any static or
    	// native method of this class can run.
    	LoadLibs.loadLibrarys();
    }

    /**
     * All members are static, so instances are never needed.
     */
    private JniIVIPControl(){
    }
    
    /**
     * IVIP event callback
     */
    public interface OnIVIPEventListener {
    	
    	/**
    	 * 隐藏广告通知
    	 * @param adType 广告类型
    	 * @param adLen 事件类型
    	 */
    	public void onIVIPEventCallback(int adType, int adLen);
    	
    	/**
    	 * 界面显示广告数据通知
    	 * @param adType 广告类型
    	 * @param adLen 事件类型
    	 * @param bmp 广告数据
    	 */
    	public void onIVIPEventCallback(int adType, int adLen, Parcel bmp);
    	
    	/**
    	 * 节目切换通知
    	 */
    	public void onServiceChangeNotify(int nid, int tid, int onid);
    	
    	/**
    	 * 邮件通知接口
    	 * @param action  The Action ID
    	 * @param count 新邮件个数
    	 * @return true:SUCCESS, false:FAILED
    	 */
    	public boolean onIVIPEmailNotify(int action, int count);

    	/**
    	 * IVIP状态通知
    	 * @param ivipStat 通知类型，见 IVIPNotifyType
    	 * @return true:SUCCESS, false:FAILED
    	 */
    	public boolean onIVIPEventNotify(int ivipStat);
    	/**
    	 * 滚动广告数据
    	 * @param length 滚动内容的长度
    	 * @param loopNum 循环次数
    	 * @param data 滚动内容的文本
    	 */
    	public void onNotificationNotify(int length,int loopNum, String data);
    }
    
    /**
     * IVIP event type
     */
    public static final class IVIPNotifyType {
    	
    	/**
    	 * Negative, so CallBackFunc would reject it as a message code.
    	 */
    	public static final int UNKNOW = -1;
    	
    	/**
    	 * 主菜单进入
    	 */
    	public static final int ENTER_BOOT = 2;
    	
    	/**
    	 * 主菜单退出
    	 */
    	public static final int QUIT_BOOT = 3;
    	
    	/**
    	 * 进入IVIP界面
    	 */
    	public static final int ENTER_IVIP = 4;
    	
    	/**
    	 * 退出IVIP界面
    	 */
    	public static final int QUIT_IVIP = 5;
    	
    	/**
    	 * 邮件
    	 */
    	public static final int MAIL = 6;
    	
    	/**
    	 * Prog.bar窗口
    	 */
    	public static final int SHOW_PROBAR_INFO = 7;
    	
    	/**
    	 * 按键安装
    	 */
    	public static final int INSTALL_KEY = 8;
    	
    	/**
    	 * 按键卸载
    	 */
    	public static final int UNINSTALL_KEY = 9;

    	/**
    	 * 通知消息
    	 */
    	public static final int NOTIFICATION_ACK = 11;

    	/**
    	 * 滚动广告数据
    	 */
    	public static final int NOTIFICATION_DATA = 12;
    	
    	/**
    	 * 最大值
    	 */
    	public static final int MAX_VALUE = 13;
    	
    	/**
    	 * 界面显示广告数据
    	 */
    	public static final int DISPLAY_AD = 0;
    	/**
    	 * 隐藏广告，全部
    	 */
    	public static final int HIDE_AD = 1;
    }
    	
    /**
     * IVIP event type
     */    
    public static final class IVIPEvent {
    	/**
    	 * 界面显示广告数据
    	 */
    	public static final int NEW_DATA = 0;
    	
    	/**
    	 * 隐藏广告，全部
    	 */
    	public static final int CLEAR = 1;

    	/**
    	 * 节目切换
    	 */
    	public static final int SERVICE_CHANGE = 10;
    	

    	/**
    	 * 滚动广告数据
    	 */
    	public static final int NOTIFICATION_DATA = 12;
    		
    	/**
    	 * 最大值
    	 */
    	public static final int MAX_VALUE = 13;
    }
    
    /**
     * 初始化
     * @param listener 接口回调函数
     * @return -1: 无效的listener
     */  
    public static int systemOpen(OnIVIPEventListener listener){
        // Stays -1 when listener is null, and the native open is then skipped entirely.
        int ret = -1;
        if(listener != null){
    		// Stored before the native open so a dispatch arriving once the library is open
    		// already finds a listener.
    		mListener = listener;
            ret = native_ivip_system_open();
        } else {
        	sLog.LOGE("systemOpen(), invalid listener!");
        }
        return ret;
    }
    
    /**
     * 关闭
     */
    public static int systemClose(){
    	int ret = native_ivip_system_close();
        return ret;
    }
        
    /**
     * 节目切换时调用
     */
    public static int serviceChanged(int nid, int tsid, int onid){
        // The native function takes onid before tsid, so the arguments are reordered here rather
        // than passed in Java parameter order.
        int ret = native_service_changed(nid, onid, tsid);
        return ret;
    }
    
    /**
     * 频点改变时调用
     */
    public static int transponderChange(){
    	sLog.LOGI("transponderChange(), program transponder change!");
        int ret = native_transponder_change();
    	return ret;
    }
    
    /**
     * @param displayedNum 当前滚动提示显示的条数。
     */
    public static int notificationDisplayStatus(int displayedNum){
        int ret = native_notification_display_status(displayedNum);
        return ret;
    }
    
    private static void CallBackFunc(int msg, Parcel data){
    	// The null check comes first so readInt is never called on null; that readInt consumes a
    	// leading length header, so reads below start at the ad type. For example, a parcel
    	// holding 8 then 3 passes with header 8 and yields adType 3.
    	if((msg < 0) || (null == data) || (data.readInt() < 4)){ // A parcel object must at least include 4 bytes to store length of wrote data
    		sLog.LOGE("CallBackFunc(), invalid param! msg="+msg);
    		return;
    	}
    	if(mListener != null){
    		// Read for every message, so SERVICE_CHANGE and NOTIFICATION_DATA payloads start after
    		// this int too.
    		int ad_type = data.readInt();
    		sLog.LOGD("CallBackFunc(), msg="+msg+", adType="+ad_type);
    		if(IVIPNotifyType.DISPLAY_AD == msg){
    			// The Parcel is handed on positioned just past the ad type, and msg is passed as
    			// the second argument.
    			mListener.onIVIPEventCallback(ad_type, msg, data);
    		} else if(IVIPNotifyType.HIDE_AD == msg){
    			mListener.onIVIPEventCallback(ad_type, msg);
    		} else if(IVIPEvent.SERVICE_CHANGE == msg){
    			// Java evaluates arguments left to right, so the three ints are read as nid, tid,
    			// onid in that order.
    			mListener.onServiceChangeNotify(data.readInt(), data.readInt(), data.readInt());
    		} else if(IVIPNotifyType.NOTIFICATION_DATA == msg){
    			int data_len = data.readInt();
    			int loop_num = data.readInt();
    			// Builds the text from the Parcel at its current position, after the length and
    			// loop count.
    			StTextContent stText = new StTextContent(data);
                sLog.LOGD(" 编码方式 "+stText.codeType);
                String scrollData = stText.toString();
    			
    			sLog.LOGD("length =  "+data_len +"  loopNum =  "+loop_num+" "+scrollData);
    			mListener.onNotificationNotify(data_len, loop_num, scrollData);
    		}
    	} else {
    		// A message with no matching branch above is dropped silently; only a missing listener
    		// is logged.
    		sLog.LOGW("CallBackFunc(), have no listener. msg="+msg);
    	}
    }
    
    /**
     * Unlike CallBackFunc, this returns a status code: IVIP_OK when the listener accepted the
     * event, IVIP_FAIL for a missing listener, a bad MAIL parcel, an unknown code or a listener
     * returning false.
     */
    private static int IVIPEventNotify(int msg, Parcel data){
    	boolean ret = true;
        if(mListener != null){
        	switch(msg){
        	case IVIPNotifyType.MAIL:
        		// The header int must be at least 8 because two ints, action and count, follow it.
        		if((data == null) || (data.readInt() < 8)){ // A parcel object must at least include 8 bytes to store length of wrote data
        			sLog.LOGE("IVIPEventNotify(), invalid args parcel! msg="+msg+", args="+data);
        			ret = false;
	    			break;
	    		}
        		int action = data.readInt();
        		int count = data.readInt();
        		ret = mListener.onIVIPEmailNotify(action, count);
        		break;
            case IVIPNotifyType.DISPLAY_AD:
            case IVIPNotifyType.ENTER_IVIP:
            case IVIPNotifyType.HIDE_AD:
            case IVIPNotifyType.QUIT_IVIP:
            case IVIPNotifyType.NOTIFICATION_ACK:
            case IVIPNotifyType.INSTALL_KEY:
            case IVIPNotifyType.UNINSTALL_KEY:
            case IVIPNotifyType.SHOW_PROBAR_INFO:
            	sLog.LOGD("msg = "+msg);
        		// All these codes go to one listener method, which must tell them apart by msg.
        		ret = mListener.onIVIPEventNotify(msg);
        		break;
        	case IVIPNotifyType.NOTIFICATION_DATA:
        		sLog.LOGD(" 06_24  NOTIFICATION ");
        		
        		// Accepted without calling the listener, so ret stays true and IVIP_OK is
        		// returned.
        		break;
        	default:
        		sLog.LOGE("IVIPEventNotify(), invalid notify type: msg = "+msg);
        		ret = false;
        		break;
        	}
        } else {
        	sLog.LOGW("IVIPEventNotify(), have no listener");
        	ret = false;
        }
        // Maps true to 1 and false to 0.
        return ret ? IVIP_OK : IVIP_FAIL;
    }
    
    /**
     * @param display_mode  0: video still mode, 1 : audio still mode
     */
    public static native int native_enter_menu_ad(int display_mode);
    
    public static native int native_free_menu_advertisement(int display_mode);
    
    /**
     * 隐藏画面上弹出广告
     */
    public static native int native_hide_pop_advertisement();

    public static native int native_shut_pop_advertisement();
    
    public static native int native_show_new_email();

    /**
     * Returns a Bitmap for the given mode and position, while native_get_menu_ad_data returns the
     * same slot as a Parcel.
     */
    public static native Bitmap native_get_menu_ad_bitmap(int display_mode, int pos);

    public static native Parcel native_get_menu_ad_data(int display_mode, int pos);

    public static native int native_enter_ivip();
    
    public static native int native_ivip_on_key_click(int keyCode);
    
    public static native int native_set_stb_status(int stat);

    /**
     * This and the next three natives are private and reached only through the wrappers above.
     */
    private static native int native_ivip_system_open();
    
    private static native int native_ivip_system_close();
    
    private static native int native_service_changed(int nid, int onid, int tsid);
    
    private static native int native_transponder_change();
    
    public static native int native_notification_display_status(int displayedNum);
    
    public static native int native_display_radio_logo();
    
    public static native int native_hide_radio_logo();

}
