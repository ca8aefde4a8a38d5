/*
 * Java facade over JniStarControl for a module that shows ads, mail and subtitle notifications.
 * Two kinds of listener are kept. A single OnNotifyListner is set by systemOpen(listener) and
 * cleared by systemClose(). OnMenuAdEventListeners are stored per AdType value in a map filled by
 * setMenuAdEventListener. One static jniListener is handed to the native layer and routes its
 * events. Mail, generic events, service changes and subtitles go to the OnNotifyListner. Ad-board
 * events go through the map by ad id, with bitmaps unpacked from parcels. Enum arguments are
 * turned into ints with getValue before each native call.
 */
package android.ccdt.star;

import android.ccdt.star.jni.JniStarControl;
import android.ccdt.utils.DvbLog;
import android.graphics.Bitmap;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public final class StarControl {

    private static final DvbLog sLog = new DvbLog(StarControl.class);

    /**
     * Adv image format enum.
     * @hide
     */
    public enum AdBitmapConfig {
        /**
         * These ints are what the native ad fetch receives as the color format; ARGB_8888 (6) is
         * the default used in this class.
         */
        ALPHA_8(2),
        RGB_565(4),
        ARGB_4444(5),
        ARGB_8888(6),
        ;

        private final int value;

        private AdBitmapConfig(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Adv Type enum.
     * @hide
     */
    public enum AdType {
        /**
         * Adv Board ID.(link to callback)
         */
        ProgramBar(0),
        ProgramList(1),
        MainMenu(2),
        Epg(3),
        VolumeBar(4),
        RadioBackGroud(5),
        SubtitleB(6),
        SubtitleM(7),
        SubtitleT(8),
        SubtitleA(9),
        ConnerLT(10),
        ConnerRT(11),
        ConnerLB(12),
        ConnerRB(13),
        ;

        private final int value;

        private AdType(int value) {
            this.value = value;
        }

        public int getValue()  {
            return value;
        }

        /**
         * Linear search over all constants. An int with no constant, such as 14, returns null.
         */
        public static AdType getEnum(int value) {
            for (AdType type : AdType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * STB Status.
     * @hide
     */
    public enum StbStatus {
        FullScreen(0),
        EnterMenu(1),
        StandBy(2),
        ;

        private final int value;

        private StbStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Notification Type.
     * @hide
     */
    public enum NotifyType {
        DisplayAd(0),
        HideAd(1),
        EnterStar(4),
        QuitStar(5),
        Mail(6),
        ShowProBarInfo(7),
        InstallKey(8),
        UninstallKey(9),
        ;

        private final int value;

        private NotifyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Email event type.
     * @hide
     */
    public enum EmailEventType {
        /**
         * New Email
         */
        NewEmail(0),
        /**
         * No new Email
         */
        NoneEmail(255),
        ;

        private final int value;

        private EmailEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Menu adv event type.
     * @hide
     */
    public enum MenuAdEventType {
        NewData(0),
        ClearData(1),
        ;

        private final int value;

        private MenuAdEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Menu adv event listner.
     * @hide
     */
    public static abstract class OnMenuAdEventListener {
        /**
         * Two overloads. The abstract one gets only the id and a flag. The bitmap one has an empty
         * default, so subclasses that ignore bitmaps implement only the first. In this class, flag
         * 0 comes with a bitmap, and flag 1 is sent when the fetched data is too short to hold
         * one.
         */
        public abstract void onMenuAdEventUpdate(int IDnum, int flag);

        public void onMenuAdEventUpdate(int IDnum, int flag, Bitmap bitmap) {};
    }

    /**
     * Keyed by AdType.getValue() and guarded by synchronizing on the map. Listeners are called
     * while this lock is held, so a thread registering a listener waits until any running ad
     * callback returns.
     */
    private static Map<Integer, OnMenuAdEventListener> nListeners = new HashMap<Integer, OnMenuAdEventListener>();

    public static void setMenuAdEventListener(AdType key, OnMenuAdEventListener listener) {
        sLog.LOGD("setMenuAdEventListener(), in");
        synchronized (nListeners) {
            // A null type or listener is rejected, so no null value is stored through this method.
            if (listener == null || key == null) {
                sLog.LOGE("setMenuAdEventListener(), invalid param! adType="
                        + key + ", listener=" + listener);
                return;
            }

            // Removing and then putting has the same result as a plain put: the map keeps only the
            // newest listener per ad type.
            nListeners.remove(key.getValue());
            nListeners.put(key.getValue(), listener);

            sLog.LOGD("setMenuAdEventListener(enum, object), set listener! listener="
                    + listener + ", type=" + key);
        }
    }

    /**
     * The body is empty, so listeners registered with setMenuAdEventListener stay in the map.
     */
    public static void clrMenuAdEventListener(){
    }

    public interface OnNotifyListner{

        boolean onMailNotify(int mailNew, int iEvent);

        boolean onEventNotify(int type);

        void onServiceChangeNotify(int in_serviceId, int in_tsId, int in_orgNetId);

        void onSubtitleNotify(JniStarControl.StarSubtitleAttr txtAttr);
    }

    /**
     * Only one notify listener at a time. Each callback copies it to a local first, so a
     * concurrent systemClose() cannot null it between the check and the call.
     */
    private static OnNotifyListner mListener = null;

    /**
     * Single adapter passed to the native layer by systemOpen(listener). Its methods run on
     * whatever thread the native layer calls back on.
     */
    private static JniStarControl.OnStarEventListener jniListener = new JniStarControl.OnStarEventListener() {

        @Override
        public boolean onStarEmailNotify(int mailNew, int iEvent) {
            OnNotifyListner listener = mListener;
            // Reports false to the caller when no notify listener is set.
            return listener != null ? listener.onMailNotify(mailNew,iEvent) : false;
        }

        @Override
        public boolean onStarEventNotify(int type) {
            OnNotifyListner listener = mListener;
            return listener != null ? listener.onEventNotify(type) : false;
        }

        @Override
        public void onStarEventCallback(int ID , int type) {
            // containsKey and get run under the same lock, so the listener found is the one
            // registered at that moment.
            synchronized (nListeners) {
                OnMenuAdEventListener listener = null;
                if (nListeners.containsKey(ID)) {
                    listener = nListeners.get(ID);
                }else {
                    sLog.LOGE("onStarEventCallback(), have no listner. adType=" + ID);
                    return;
                }

                if (listener == null) {
                    sLog.LOGE("onStarEventCallback(), invalid listener! adType=" + ID);
                    return;
                }

                sLog.LOGD("onStarEventCallback(), adType = " + ID + ", eventType = " + type);
                listener.onMenuAdEventUpdate(ID, type);
            }
        }
        @Override
        public void onStarEventCallback(int ID , int type, Parcel arg) {
            synchronized (nListeners) {
                OnMenuAdEventListener listener = null;
                if (nListeners.containsKey(ID)) {
                    listener = nListeners.get(ID);
                } else {
                    sLog.LOGE("onStarEventCallback(), have no listner for adType["
                            + ID + "]");
                    return;
                }

                if (listener == null) {
                    sLog.LOGE("onStarEventCallback(), listenr is invalid!");
                    return;
                }
                
                try {
                    // The parcel size picks the path. More than 24 bytes is unflattened as a
                    // Bitmap from the current position. Exactly 8 bytes means only a header
                    // arrived, so the ad is fetched through native_star_get_menu_ad_data. Any
                    // other size, for example 12 or exactly 24, delivers nothing.
                    if(arg.dataSize() > 24) {
                        Bitmap bitmap = null;
                        bitmap = Bitmap.CREATOR.createFromParcel(arg);
                        listener.onMenuAdEventUpdate(ID, type , bitmap);
                    }
                    // Only a short header arrived: fetch the ad data explicitly
                    if(arg.dataSize() == 8) {
                        Bitmap earthbitmap = null;

                        Parcel parcel = JniStarControl.native_star_get_menu_ad_data(ID,
                                StarControl.AdBitmapConfig.ARGB_8888.getValue());
                        // The fetched parcel is rewound before unflattening. At 24 bytes or more
                        // it becomes a bitmap delivered with flag 0; below 24 bytes the flag-only
                        // overload gets 1.
                        parcel.setDataPosition(0);
                        if (parcel.dataSize() >= 24) {
                            earthbitmap = Bitmap.CREATOR.createFromParcel(parcel);
                            listener.onMenuAdEventUpdate(ID, 0, earthbitmap);
                        }
                        if (parcel.dataSize() < 24) {
                            listener.onMenuAdEventUpdate(ID, 1);
                        }
                    }
                } catch (Exception e) {
                    sLog.LOGW("onStarEventCallback(), create bitmap failed with exception! " + e.getMessage());
                    return;
                }
            }
        }
          
        @Override
        public void onServiceChangeNotify(int in_serviceId, int in_tsId, int in_orgNetId){
            sLog.LOGD("onServiceChangeNotify(), [serviceId: " + in_serviceId + ", tsId: " + in_tsId + ", orgNetId: " + in_orgNetId + "]");
            // Without a notify listener, the service change is only logged.
            OnNotifyListner listener = mListener;
            if (listener != null) {
                listener.onServiceChangeNotify(in_serviceId , in_tsId, in_orgNetId);
            }
        }
        
        @Override
        public void onSubtitleNotify(JniStarControl.StarSubtitleAttr txtAttr) {
            // txtAttr is read for the log before the listener check, so the native side must pass
            // a non-null attribute.
            sLog.LOGD(" length = " + txtAttr.length + "loopNum " + txtAttr.loopNum + "    " + txtAttr.subtitle);
            OnNotifyListner listener = mListener;
            if (listener != null) {
                listener.onSubtitleNotify(txtAttr);
                sLog.LOGD("pass data over !");
            }
        }
    };
    
    /**
     * open startv service.
     * @param listener: events listener.
     *
     * @return
     *        - The result of the native call, or -1 if the listener is null.
     *
     * @usage:
     *     will open the services with startv.
     */
    public static int systemOpen(OnNotifyListner listener){
        int iRet = -1;
        // A null listener returns -1 without calling native code and keeps any previous listener.
        // Otherwise the listener is stored before the native open, so events raised while opening
        // already reach it.
        if (listener != null) {
            mListener = listener;
            iRet = JniStarControl.systemOpen(jniListener);
        } else {
            sLog.LOGE("systemOpen(), invalid listener!");
        }

        return iRet;
    }

    /**
     * open startv system.
     *
     * @return
     *        - The result of the native call.
     *
     * @usage:
     *     Open the system of startv.
     */
    public static int systemOpen() {

        // This variant neither changes mListener nor passes jniListener to the native layer.
        return JniStarControl.systemOpen();
    }

    /**
     * Report the notification display status.
     *
     * @return
     *        - The result of the native call.
     */

    public static int notificationDisplayStatus(int displayStatus) {

        return JniStarControl.notificationDisplayStatus(displayStatus);
    }

    /**
     * close startv system.
     *
     * @return
     *        - The result of the native call.
     *
     * @usage:
     *     Close the system of startv.
     */
    public static int systemClose() {
        // Cleared before the native close. Later notify events are only logged, and mail and
        // generic events report false.
        mListener = null;
        return JniStarControl.systemClose();
    }

    /**
     * Set the STB status.
     * @param status: current STB status.
     *
     * @return
     *        - The result of the native call, or -1 if the status is null.
     */

    public static int setStbStatus(StbStatus status) {
        int iRet = -1;
        // A null status returns -1 without a native call; otherwise the enum's int (0, 1 or 2) is
        // sent.
        if (status != null) {
            iRet = JniStarControl.native_star_set_stb_status(status.getValue());
        } else {
            sLog.LOGE("setStbStatus(), invalid param! status=" + status);
        }
        return iRet;
    }

    /**
     * 启动star服务.
     *
     * @return
     *        - The result of the native call.
     */

    public static int enterStar() {

        return JniStarControl.native_enter_Star();
    }

    /**
     * hide Pop Adv
     * @return
     *        -
     */

    public static int hidePopAd() {

        return JniStarControl.native_star_hide_pop_advertisement();
    }

    /**
     * shut Pop Adv
     * @return
     *        -
     */

    public static int shutPopAd() {

        return JniStarControl.native_star_shut_pop_advertisement();
    }

    /**
     * show new Email
     * @return
     *        -
     */

    public static int showNewEmail() {

        return JniStarControl.native_star_show_new_email();
    }

    /**
     * display radio logo
     * @return
     *        -
     */

    public static int displayRadioLogo() {

        return JniStarControl.native_star_display_radio_logo();
    }

    /**
     * hide radio logo
     * @return
     *        -
     */

    public static int hideRadioLogo() {

        return JniStarControl.native_star_hide_radio_logo();
    }

    /**
     * destroy menu adv
     * @param adType:
     *     Acture adv type.(link to AdType)
     * @return
     *        -
     */
    public static int shutMenuAd(AdType adType) {
        int iRet = -1;
        // A null type returns -1 without a native call.
        if (adType != null) {
            iRet = JniStarControl.native_star_free_menu_advertisement(adType.getValue());
        } else {
            sLog.LOGW("hideMenuAd() invalid param! adType=" + adType);
        }
        return iRet;
    }

    /**
     * get menu Ad bitmap
     * @param id:
     *     Acture adv type.(link to AdType)
     * @param Ad_Color_format:
     *     Acture bitmap format.(link to AdBitmapConfig)
     * @return
     *        : always null, the bitmap is delivered through the registered listener.
     */
    public static Bitmap getMenuAdBitmap(AdType id, AdBitmapConfig Ad_Color_format) {
        // Needs a listener registered for the type, otherwise no native fetch happens. Fetched
        // data of 24 bytes or more becomes a Bitmap delivered with flag 0. Data of 1 to 23 bytes
        // triggers the flag-only overload with 1, for example a 16-byte parcel gives
        // onMenuAdEventUpdate(id, 1). An empty parcel delivers nothing.
        if (id == null) {
            sLog.LOGE("getMenuAdBitmap(), invalid ad type!");
            return null;
        }
        sLog.LOGD("getMenuAdBitmap(), adType=" + id);

        // With a null format, ARGB_8888 (6) is requested.
        int color_format = AdBitmapConfig.ARGB_8888.getValue();
        if (Ad_Color_format != null) {
            color_format = Ad_Color_format.getValue();
        }

        try {
            // The native fetch and the listener call both run under the map lock, so they cannot
            // interleave with ad events delivered through jniListener.
            synchronized (nListeners) {
                OnMenuAdEventListener listener = null;
                if (nListeners.containsKey(id.getValue())) {
                    listener = nListeners.get(id.getValue());
                }else {
                    sLog.LOGW("getMenuAdBitmap(), has no listener for this type[" + id.toString() + "]");
                    return null;
                }

                if (listener == null) {
                    sLog.LOGW("getMenuAdBitmap(), invalid listener! adType[" + id.toString() + "]");
                    return null;
                }

                Bitmap earthbitmap = null;

                Parcel parcel = JniStarControl.native_star_get_menu_ad_data(id.getValue(), color_format);
                if (parcel == null) {
                    sLog.LOGE("getMenuAdBitmap(), invalid bitmap data! data[" + parcel + "]");
                    return null;
                }
                parcel.setDataPosition(0);
                sLog.LOGD("getMenuAdBitmap(),  bitmap data size[" + parcel.dataSize() + "]");

                if (parcel.dataSize() >= 24) {
                    earthbitmap = Bitmap.CREATOR.createFromParcel(parcel);
                    listener.onMenuAdEventUpdate(id.getValue(), 0, earthbitmap);
                }

                if (parcel.dataSize() < 24 && parcel.dataSize() != 0) {
                    listener.onMenuAdEventUpdate(id.getValue(), 1);
                }
            }
        } catch (Exception e) {
            sLog.LOGW("getMenuAdBitmap(), create bitmap failed with exception! " + e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * Pass a key click to the star module.
     *
     * @param keyCode: input keycode.
     * @return:
     *        - If the method is successful, the return will be true,else, false.
     */
    public static boolean keyClick(int keyCode) {
        int ret = JniStarControl.native_star_on_key_click(keyCode);
        // Only a native result of 0 counts as success; any other value gives false.
        return ret == 0;
    }


    /**
     * Enter the menu adv of the given type.
     *
     * @param id:
     *     Acture adv type.(link to AdType)
     *
     * @return:
     *        - If the method is successful, the return will be true,else, false.
     */
    public static boolean enterMenuAd(AdType id) {
        // A null type returns false without a native call; otherwise only a native result of 0
        // gives true.
        boolean bRet = false;
        if (id != null) {
            int ret = JniStarControl.native_star_enter_menu_ad(id.getValue());
            bRet = ret == 0;
        } else {
            sLog.LOGE("enterMenuAd(), invalid param! adType=" + id);
        }
        return bRet;
    }

}
