/*
 * Bridges Java and a native library that is loaded in the static initializer. Java reaches native
 * code through the static native methods, and the two private static methods that take a Parcel
 * decode incoming events and forward them to the one registered listener. That listener lives in a
 * static field set only by systemOpen(listener). Until it is set, serviceChanged returns -1
 * without touching native code and both Parcel handlers drop their events. Subtitle data is
 * decoded only in CallBackFunc, which stores it in the public static txt before passing it to the
 * listener.
 */
package android.ccdt.star.jni;

import android.ccdt.dvb.data.StTextContent;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.graphics.Bitmap;
import android.os.Parcel;

public final class JniStarControl {

    private static final DvbLog sLog = new DvbLog(JniStarControl.class);
    /**
     * Return codes of StarEventNotify: 1 when the listener accepted the event, 0 when it refused,
     * the parcel was bad, the code was unknown or no listener is set.
     */
    private static final int Star_OK = 1;
    private static final int Star_FAIL = 0;
    /**
     * Written only by systemOpen(listener); a null value makes serviceChanged, CallBackFunc and
     * StarEventNotify bail out early.
     */
    private static OnStarEventListener mListener = null;

    // 用于在界面显示Star字幕
    public static StarSubtitleAttr txt;

    /**
     * Codes that StarEventNotify switches on. ENTER_BOOT and QUIT_BOOT have no case there and fall
     * to the default, so they yield Star_FAIL.
     */
    public static final class StarNotifyType {

        public static final int UNKNOW = -1;
        public static final int DISPLAY_AD = 0;// 显示广告图片
        public static final int HIDE_AD = 1;// 隐藏广告图片
        public static final int ENTER_BOOT = 2;// 进入多媒体推送广告
        public static final int QUIT_BOOT = 3;// 退出多媒体播放广告
        public static final int ENTER_Star = 4;// 打开Star
        public static final int QUIT_Star = 5;// 关闭Star
        public static final int MAIL = 6;// 邮件的状态
        public static final int SHOW_PROBAR_INFO = 7;
        public static final int INSTALL_KEY = 8;// OP公钥安装完成
        public static final int UNINSTALL_KEY = 9;// 公钥卸载
        public static final int SUBTITLE_ACK = 11;// 字幕显示应答
        public static final int SUBTITLE_DATA = 12;// 字幕显示数据
        public static final int SUBTITLE_CLOSE = 13;// 通知字幕应该被关闭
        public static final int MAX_VALUE = 13;
    }

    /**
     * Message ids with the same values CallBackFunc tests as literals (0, 1, 10) or through
     * StarNotifyType.SUBTITLE_DATA (12).
     */
    public static final class StarEvent {

        public static final int NEW_DATA = 0;// Star 新数据
        public static final int CLEAR = 1;// Star 使能是否开启
        public static final int SERVICE_CHANGE = 10;// 节目频道切换
        public static final int SUBTITLE_DATA = 12;// 字幕显示数据
        public static final int MAX_VALUE = 13;
    }

    /**
     * Built by CallBackFunc from a subtitle parcel, which overwrites every field, so these
     * defaults only matter for instances made elsewhere.
     */
    public static class StarSubtitleAttr {

        // 字幕显示区域
        public int left;
        public int top;

        // 滚动速度
        public int speed = 1;
        public int fontColor = 1;
        public int fontSize = 36;
        public int backGroundColor = 1;

        // 字幕显示数据
        public int loopNum = 3;
        public int length = 0;
        public String subtitle = "";
    }

    /**
     * The boolean results of onStarEventNotify and onStarEmailNotify become Star_OK or Star_FAIL
     * in StarEventNotify; the other methods are fed by CallBackFunc.
     */
    public interface OnStarEventListener {

        public boolean onStarEmailNotify(int state, int emailCount);

        public boolean onStarEventNotify(int event);

        public void onStarEventCallback(int event, int cmd_id, Parcel data);

        public void onStarEventCallback(int adType, int msgId);

        public void onSubtitleNotify(StarSubtitleAttr attr);

        public void onServiceChangeNotify(int videoPID, int audioPID, int serviceID);
    }

    private JniStarControl() {

    }

    /**
     * Stores the listener, then opens in mode 1. A null listener returns -1 without calling native
     * code and leaves any earlier listener in place.
     */
    public static int systemOpen(OnStarEventListener listener) {
        int ret = -1;

        if (listener != null) {
            mListener = listener;
            ret = native_star_system_open(1);
        } else {
            sLog.LOGE("systemOpen(), invalid listener!");
        }
        return ret;
    }

    /**
     * Opens in mode 0 without touching mListener, so serviceChanged still returns -1 here unless a
     * listener was registered earlier.
     */
    public static int systemOpen() {
        return native_star_system_open(0);
    }

    public static int systemClose() {
        return native_star_system_close();
    }

    public static int serviceChanged(int tPID, int vPID, int aPID) {
        sLog.LOGD("serviceChanged");
        int ret = -1;
        if (mListener != null) {
            // The native method takes audio before video, so vPID and aPID swap places here to
            // match its parameter order.
            ret = native_star_service_changed(tPID, aPID, vPID);
        } else {
            sLog.LOGE("star not open !");
        }
        return ret;
    }

    public static int transponderChange() {
        sLog.LOGI("transponderChange(), program transponder change!");
        return native_star_transponder_change();
    }

    public static int notificationDisplayStatus(int displayedNum) {
        return native_star_notification_display_status(displayedNum);
    }

    public static native int native_enter_Star();

    public static native int native_star_enter_menu_ad(int adType);

    public static native int native_star_free_menu_advertisement(int adType);

    public static native Bitmap native_star_get_menu_ad_bitmap(int adSrcType,
            int adType);

    public static native Parcel native_star_get_menu_ad_data(int adSrcType, int adType);

    public static native int native_star_on_key_click(int keycode);

    public static native int native_star_set_stb_status(int status);

    public static native int native_star_shut_pop_advertisement();

    public static native int native_star_show_new_email();

    public static native int native_star_hide_pop_advertisement();

    public static native int native_star_display_radio_logo();

    public static native int native_star_hide_radio_logo();

    /**
     * 字幕显示应答
     */
    public static native int native_star_notification_display_status(
            int displayed);

    /**
     * mode is 1 from the listener overload of systemOpen and 0 from the plain one.
     */
    private static native int native_star_system_open(int mode);

    private static native int native_star_system_close();

    private static native int native_star_service_changed(int tPID, int aPID,
            int vPID);

    private static native int native_star_transponder_change();

    /**
     * The parcel must start with an int header of at least 4; reading that header advances the
     * parcel, so the next read is adType. Id 0 passes the parcel on, positioned after adType, and
     * id 1 sends only adType and the id. Id 10 reads three more ints, and id 12 decodes a
     * subtitle. Any other id is only logged.
     */
    private static void CallBackFunc(int msgID, Parcel args) {
        // Because of short-circuiting, the header is read only when msgID is non-negative and args
        // is non-null; a negative msgID is rejected before the parcel is touched.
        if (msgID < 0 || args == null || args.readInt() < 4) {
            sLog.LOGE("CallBackFunc(), invalid param! msg=" + msgID);
            return;
        }
        if (mListener != null) {
            int adType = args.readInt();
            sLog.LOGD("CallBackFunc(), msg=" + msgID + ", adType=" + adType);
            if (msgID == 0) {
                // adType fills the listener's event argument and msgID fills cmd_id.
                mListener.onStarEventCallback(adType, msgID, args);
            } else if (msgID == 1) {
                mListener.onStarEventCallback(adType, msgID);
            } else if(msgID == 10){
                // Java evaluates arguments left to right, so the three ints map in parcel order to
                // videoPID, audioPID and serviceID.
                mListener.onServiceChangeNotify(args.readInt(), args.readInt(), args.readInt());
            }else if (msgID == StarNotifyType.SUBTITLE_DATA) {
                // 字幕显示数据
                int fontcolor = args.readInt();
                // After fontColor, the parcel must hold fontSize, background colour, loopNum,
                // speed, length, top and left in exactly this order, followed by the text block;
                // reordering these reads shifts every later field.
                int fontSize = args.readInt();
                int backgroudcolor = args.readInt();
                int loopNum = args.readInt();
                int speed = args.readInt();
                int length = args.readInt();
                int top = args.readInt();
                int left = args.readInt();
                // StTextContent is built from the rest of the parcel, after the eight ints above.
                StTextContent text = new StTextContent(args);
                sLog.LOGD(" 编码方式 " + text.codeType);
                String NotifitionString = text.toString();
                sLog.LOGD("length =  " + length + "  loopNum =  " + loopNum + " " + NotifitionString);
                // Each subtitle replaces txt with a new object, so the static always holds the
                // most recent subtitle, the same instance the listener receives.
                txt = new StarSubtitleAttr();
                txt.loopNum = loopNum;
                txt.fontSize = fontSize;
                txt.subtitle = NotifitionString;
                txt.length = length;
                txt.backGroundColor = backgroudcolor;
                txt.fontColor = fontcolor;
                txt.speed = speed;
                txt.top = top;
                txt.left = left;
                mListener.onSubtitleNotify(txt);
            }
        } else {
            sLog.LOGW("CallBackFunc(), have no listener. msg=" + msgID);
        }
    }

    static {
        // Runs before any native method of this class can be called; LoadLibs skips loading when
        // the library was already requested.
        LoadLibs.loadLibrarys();
    }

    /**
     * Each code in the first case group is forwarded unchanged to onStarEventNotify, and MAIL is
     * decoded from the parcel. SUBTITLE_DATA returns Star_OK without calling the listener because
     * that data goes through CallBackFunc. Any other code, including 2, 3 and 10, returns
     * Star_FAIL.
     */
    private static int StarEventNotify(int event, Parcel data) {
        int ret = Star_OK;
        if (mListener == null) {
            sLog.LOGW("StarEventNotify(), have no listener");
            return Star_FAIL;
        }
        switch (event) {
            case StarNotifyType.DISPLAY_AD:
            case StarNotifyType.HIDE_AD:
            case StarNotifyType.QUIT_Star:
            case StarNotifyType.ENTER_Star:
            case StarNotifyType.SHOW_PROBAR_INFO:
            case StarNotifyType.INSTALL_KEY:
            case StarNotifyType.UNINSTALL_KEY:
                // 字幕显示当前显示应答
            case StarNotifyType.SUBTITLE_ACK:
            case StarNotifyType.SUBTITLE_CLOSE:
                sLog.LOGD("StarEventNotify(), msg=" + event);
                ret = mListener.onStarEventNotify(event) ? Star_OK : Star_FAIL;
                break;
            case StarNotifyType.MAIL:

                // The first int is a header that must be at least 8. On a bad parcel, Star_FAIL is
                // returned and the listener is not called.
                if (data == null || data.readInt() < 8) {
                    sLog.LOGE("StarEventNotify(), invalid args parcel! msg=" + event + ", args=" + data);
                    ret = Star_FAIL;
                    break;
                }

                // After the header come the index and the new-mail count, passed on as state and
                // emailCount.
                int nIndex = data.readInt();
                int nNewMailNum = data.readInt();

                ret = mListener.onStarEmailNotify(nIndex, nNewMailNum) ? Star_OK : Star_FAIL;
                break;
            case StarNotifyType.SUBTITLE_DATA:
                // 字幕显示数据走callback
                sLog.LOGD("StarEventNotify(), NOTIFICATION");
                // ret keeps its initial Star_OK here.
                break;
            default:
                sLog.LOGE("StarEventNotify(), invalid notify type: msg = " + event);
                ret = Star_FAIL;
                break;
        }

        return ret;
    }
}
