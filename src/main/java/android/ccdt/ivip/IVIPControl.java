package android.ccdt.ivip;

import android.ccdt.ivip.jni.JniIVIPControl;
import android.ccdt.utils.DvbLog;
import android.graphics.Bitmap;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provide the interface of common service function control interface.
 */
public final class IVIPControl {

    private final static DvbLog sLog = new DvbLog(IVIPControl.class);
    
    /**
     * This is the single application-wide listener: systemOpen sets it and systemClose clears it.
     * Events that arrive while it is null are reported as unhandled.
     */
    private static OnNotifyListner mListener = null;
    
    //one listener per advertisement type.
    private static Map<Integer, OnMenuAdEventListener> nListeners = 
            new HashMap<Integer, OnMenuAdEventListener>();
    
    /**
     * The interface used to notify the applications that the IVIP has an event happen.
     */
    public interface OnNotifyListner {

        /**
         * Notify that the IVIP has some events.
         * @param event the event value.
         * @return the application process the event or not.
         */
        public boolean onEventNotify(int event);

        /**
         * Notify that there are some new messages or emails.
         * @param type the mail status type.
         * @param totalMailNum the number of the email.
         * @return True, the email is pop up or update. False, the email isn't pop up. 
         */
        public boolean onMailNotify(int type, int totalMailNum);

        /**
         * Notify the service has changed.
         * @param serviceId the service ID.
         * @param tsId the ID of the transport stream.
         * @param orgNetId the original network ID.
         */
        public void onServiceChangeNotify(int serviceId, int tsId, int orgNetId);
        
        /**
         * Notify the activity to display a notification string.
         */
        public void onNotificationNotify(int length, int loopNum, String NotificationString);
    }
    
    /**
     * Enumerate the notify type of this notify listener. 
     */
    public static enum NotifyType {
        
        /**
         * Show a pop up ad.
         */
        DisplayAd(0), 
        
        /**
         * Hide a pop up ad.
         */
        HideAd(1),
        
        /**
         * Enter iVIP application.
         */
        EnterIvip(4),
        
        /**
         * User quit iVIP application.
         */
        QuitIvip(5),
        
        /**
         * There is a new email notify. 
         */
        Mail(6),
        
        /**
         * Show program bar info.
         */
        ShowProBarInfo(7),
        
        /**
         * Install.
         */
        InstallKey(8),
        
        /**
         * Uninstall.
         */
        UninstallKey(9);

        private final int value;
        
        /**
         * These codes are explicit values shared with the jni layer, not ordinals, so reordering
         * the constants does not change them.
         */
        NotifyType(int value) {
            this.value = value;
        }
        
        /**
         * Get the int type value in the jni layer.
         * @return the int type value in jni layer.
         */
        public int getValue() {
            return value;
        }
    }
    
    /**
     * Enumerate stb's statuses notify to STB.
     */
    public static enum StbStatus {
        
        /**
         * Full screen.
         */
        FullScreen(0), 
        
        /**
         * Menu.
         */
        EnterMenu(1),
        
        /**
         * StandBy.
         */
        StandBy(2);

        private final int value;
        
        StbStatus(int value) {
            this.value = value;
        }
        
        /**
         * Get the int type value in the jni layer.
         * @return the int type value in jni layer.
         */
        public int getValue() {
            return value;
        }
    }
    
    /**
     * Enumerate email notify type to STB.
     */
    public static enum EmailEventType {
        /**
         * Set stb has a new email.
         */
        NewEmail(0),
        
        /**
         * Set stb has no new email.
         */
        NoneEmail(255);

        private final int value;
        
        /**
         * NoneEmail is 255, not the ordinal 1; always send getValue(), never ordinal().
         */
        EmailEventType(int value) {
            this.value = value;
        }
        
        /**
         * Get the int type value in the jni layer.
         * @return the int type value in jni layer.
         */
        public int getValue() {
            return value;
        }
    }
    
    /**
     * Enumerate menu advertisements type. 
     */
    public static enum AdType {
        /**
         * Program bar(while full screen, press info show).
         */
        ProgramBar(0), 
        ProgramBar_2(1),
        
        /**
         * Menu:Program list. 
         */
        ProgramList(2),
        ProgramList_2(3),
        
        /**
         * Main menu.
         */
        MainMenu(4),
        MainMenu_2(5),
        
        /**
         * Epg. 
         */
        Epg(6),
        Epg_2(7),
        
        /**
         * System set.
         */
        SystemSetting(8),
        SystemSetting_2(9),
        
        /**
         * While full screen, press "+""-"/"VOL+""VOL-"to volume up/down.
         */
        VolumeBar(10),
        VolumeBar_2(11);

        /**
         * Values run from 0 to 11 without gaps. Each base type is followed by its _2 variant at
         * the next value.
         */
        private final int value;
        
        private AdType(int value) {
            this.value = value;
        }
        
        /**
         * Get the integer type value of iVIP advertisement entry index.
         * @return the integer type of iVIP advertisement entry index.
         */
        public int getValue() {
            return value;
        }
        
        /**
         * Get a enumerate value with a specified integer type value of iVIP advertisement entry.
         * @param val the integer type value of iVIP advertisement entry.
         * @return the enumerate value of iVIP advertisement entry.
         */
        public static AdType getEnum(int val) {
            // This is a linear scan that returns null for any value outside 0 to 11, so callers
            // must check the result.
            for (AdType entry : values()) {
                if (entry.getValue() == val) {
                    return entry;
                }
            }
            return null;
        }
    }
    
    /**
     * The interface used to notify the applications that the menu ads event.
     */
    public static abstract class OnMenuAdEventListener {
        
        /**
         * Notify ad event to application. 
         * @param adType the ad type to be notify.
         * @param eventType one of the {@see MenuAdEventType}
         * @param adBitmap the ad's bitmap data.
         */
        public void onMenuAdEventUpdate(int adType, int eventType, Bitmap adBitmap) {
            // for derived class override.   
        }
        
        /**
         * Notify specified ad event to application. 
         * @param adType the ad type to be notify.
         * @param eventType one of the {@see MenuAdEventType}
         */
        public abstract void onMenuAdEventUpdate(int adType, int eventType);
    }
    
    /**
     * Enumerate ad event type. 
     */
    public static enum MenuAdEventType {
        /**
         * New update ad.
         */
        NewData(0), 
        
        /**
         * Clear ad.
         */
        ClearData(1); 

        private final int value;
        
        MenuAdEventType(int value) {
            this.value = value;
        }
        
        /**
         * Get the integer type value of stb ad type.
         * @return the integer type of in the jni layer.
         */
        public int getValue() {
            return value;
        }
    }
    
    /**
     * Enumerate ad bitmap config type.
     */
    public static enum AdBitmapConfig {
        
        /**
         * These codes are not ordinals. ARGB_8888 is the default whenever this class has to pick a
         * config itself.
         */
        ALPHA_8(2), RGB_565(4), ARGB_4444(5), ARGB_8888(6);
        
        private final int value;
        
        AdBitmapConfig(int value) {
            this.value = value;
        }
        
        /**
         * Get the integer type value of ad config.
         * @return the integer type value of in the jni layer.
         */
        public int getValue() {
            return this.value;
        }
    }
    
    /*
     * Listener for all advertisements from jni layer.
     */
    private static JniIVIPControl.OnIVIPEventListener jniListener = 
            new JniIVIPControl.OnIVIPEventListener() {
        
        @Override
        public boolean onIVIPEventNotify(int event) {
            // With no listener registered, the event is reported back to the jni layer as not
            // handled.
            OnNotifyListner listener = mListener;
            return listener == null ? false : listener.onEventNotify(event);
        }

        @Override
        public boolean onIVIPEmailNotify(int type, int totalMailNum) {
            OnNotifyListner listener = mListener;
            return listener == null ? false : listener.onMailNotify(type, totalMailNum);
                
        }

        @Override
        public void onServiceChangeNotify(int serviceID, int startTime, int validDuration) {
            // The three arguments are forwarded in order as serviceId, tsId and orgNetId.
            sLog.LOGD("onServiceChangeNotify(), [serviceId: " + serviceID + ", tsId: " 
                    + startTime + ", orgNetId: " + validDuration + "]");
            
            OnNotifyListner listener = mListener;
            if (listener != null) {
                listener.onServiceChangeNotify(serviceID, startTime, validDuration);
            }
        }

        @Override
        public void onIVIPEventCallback(int adType, int eventType) {
            OnMenuAdEventListener listener = null;
            // The ad listener runs while the map lock is held. A registration from another thread
            // blocks until the callback returns, while the same thread can re-enter the lock.
            synchronized (nListeners) {
                // Checking the key and then the value separates "never registered" from a null
                // entry in the logs. setMenuAdEventListener never stores null.
                if (nListeners.containsKey(adType)) {
                    listener = nListeners.get(adType);
                    if (listener != null) {
                        sLog.LOGD("onIVIPEventCallback(), " + "adType = " + adType + ", " 
                                + "eventType = " + eventType);
                        listener.onMenuAdEventUpdate(adType, eventType);
                   } else {
                        sLog.LOGE("onIVIPEventCallback(), invalid listener! adType=" + adType);
                    }
                } else {
                    sLog.LOGE("onIVIPEventCallback(), have no listner. adType=" + adType);
                }
            }
        }

        @Override
        public void onIVIPEventCallback(int adType, int eventType, Parcel bitmapArgs) {
            OnMenuAdEventListener listener = null;
            Bitmap adBitmap = null;
            synchronized (nListeners) {
                if (nListeners.containsKey(adType)) {
                    listener = nListeners.get(adType);
                    if (listener != null) {
                        // Any exception, including a null parcel from either side, is caught and
                        // logged here, and the listener receives no callback.
                        try {
                            // The parcel size decides the path. Above 24 bytes the bitmap is
                            // inline. Exactly 8 bytes means the bitmap is fetched separately. Any
                            // other size of 24 bytes or less produces no callback.
                            if (bitmapArgs.dataSize() > 24) {
                                adBitmap = Bitmap.CREATOR.createFromParcel(bitmapArgs);
                                listener.onMenuAdEventUpdate(adType, eventType, adBitmap);
                            }
                            
                            if (bitmapArgs.dataSize() == 8) {
                                // The fetched bitmap is always requested as ARGB_8888, whatever
                                // config the caller used elsewhere.
                                Parcel bitmapParcel = JniIVIPControl.native_get_menu_ad_data(adType,
                                        AdBitmapConfig.ARGB_8888.getValue());
                                // Reading must start at position 0, because createFromParcel reads
                                // from the current position.
                                bitmapParcel.setDataPosition(0);
                                // The fetched data decides the event: 24 bytes or more sends
                                // NewData with the bitmap, and less sends ClearData. The incoming
                                // eventType is ignored on this path.
                                if (bitmapParcel.dataSize() >= 24) {
                                    adBitmap =  Bitmap.CREATOR.createFromParcel(bitmapParcel);
                                    listener.onMenuAdEventUpdate(adType, 
                                            MenuAdEventType.NewData.getValue(), adBitmap);
                                }
                                if (bitmapParcel.dataSize() < 24) {
                                    listener.onMenuAdEventUpdate(adType,
                                            MenuAdEventType.ClearData.getValue());
                                }
                            }
                        } catch (Exception e) {
                            sLog.LOGW("onIVIPEventCallback(), create bitmap failed with exception! "
                                    + e.getMessage());
                        }
                    } else {
                        sLog.LOGE("onIVIPEventCallback(), listenr is invalid!");
                    }
                } else {
                    sLog.LOGE("onIVIPEventCallback(), have no listner for adType["
                            + adType + "]");
                }
            }
        }


		@Override
		public void onNotificationNotify(int length,int loopNum,String NotificationString) {
			sLog.LOGD(" length = "+length + "loopNum "+loopNum + "    " + NotificationString);
			 // With no listener set, the notification is only logged and then dropped.
			 OnNotifyListner listener = mListener;
			 if (listener != null) {
                 listener.onNotificationNotify(length, loopNum, NotificationString);
                 sLog.LOGD("pass data over !");
             }
		}
    };
    
    /**
     * Set ad listener and want to notify app of ad event form stb.
     * @param adType ad type.
     * @param listener app's listener.
     */
    public static void setMenuAdEventListener(AdType adType, OnMenuAdEventListener listener) {
        sLog.LOGD("setMenuAdEventListener(), in");
        synchronized (nListeners) {
            // Both arguments must be non-null. A new listener replaces any earlier one for the
            // same ad type, since the map holds one listener per type.
            if (listener != null && adType != null) {
                nListeners.remove(adType.getValue());
                nListeners.put(adType.getValue(), listener);
                sLog.LOGD("setMenuAdEventListener(enum, object), " 
                        + "set listener! listener=" + listener + ", type=" + adType);
            } else {
                sLog.LOGE("setMenuAdEventListener(), invalid param! adType=" + adType
                        + ", listener=" + listener);
            }
        }
    }
    
    /**
     * Clear all menu ads listener. Currently does nothing.
     */
    public static void clrMenuAdEventListener() {
    }
    
    /**
     * Open the IVIP software system.
     * @param listener applications to implement the event's process.
     * @return the status of the system's operation.
     */
    public static int systemOpen(OnNotifyListner listener) {
        int ret = -1; 
        // A null listener returns -1 without opening the native system and leaves any previous
        // listener in place.
        if (listener != null) {
            // The listener is stored before the native open, so events raised during the open
            // already reach it.
            mListener = listener;
            ret = JniIVIPControl.systemOpen(jniListener);
        } else {
            sLog.LOGE("systemOpen(), invalid listener!");
        }
        
        return ret;
    }
    
    public static int notificationDisplayStatus(int displayed) {
        return JniIVIPControl.notificationDisplayStatus(displayed);
    }
    
    /**
     * Close the IVIP software system.
     * @return the status of the system's operation.
     */
    public static int systemClose() {
        // The listener is cleared before the native close, so events raised during the close are
        // reported as unhandled.
        mListener = null;
        return JniIVIPControl.systemClose();
    }
    
    /**
     * Set stb current status.
     *  
     * @param stbStatus used to set current status of stb.
     * @return the status of the system's operation, -1 on invalid param.
     */
    public static int setStbStatus(StbStatus stbStatus) {
        // A null status returns -1 without calling the native layer.
        int ret = -1; 
        if (stbStatus != null) {
            ret = JniIVIPControl.native_set_stb_status(stbStatus.getValue());
        } else {
            sLog.LOGE("setStbStatus(), invalid param! status=" + stbStatus);
        }
        return ret;
    }

    /**
     * Notify the iVIP service to enter iVIP interface.
     * @return the status of the system's operation.
     */
    public static int enterIVIP() {
        return JniIVIPControl.native_enter_ivip();
    }
    
    /**
     * Hide the pop-up ad which has been displayed for some time.
     * @return the status of the system's operation.
     */
    public static int hidePopAd() {
        return JniIVIPControl.native_hide_pop_advertisement();
    }
    
    /**
     * Close the pop-up ad and forbid it to show.
     * @return the status of the system's operation.
     */
    public static int shutPopAd() {
        return JniIVIPControl.native_shut_pop_advertisement();
    }
    
    /**
     * Show a new incoming email.
     * @return the status of the system's operation.
     */
    public static int showNewEmail() {
        return JniIVIPControl.native_show_new_email();
    }
    
    /**
     * Display the radio station logo.
     * @return the status of the system's operation.
     */
    public static int displayRadioLogo() {
        return JniIVIPControl.native_display_radio_logo();
    }
    
    /**
     * Hide the radio station logo.
     * @return the status of the system's operation.
     */
    public static int hideRadioLogo() {
        return JniIVIPControl.native_hide_radio_logo();
    }
    
    /**
     * Shut menu ad.
     * @param adType menu ad type needed close.
     * @return the status of the system's operation.
     */
    public static int shutMenuAd(AdType adType) {
        // A null type returns -1 without calling the native layer.
        int ret = -1; 
        if (adType != null) {
            ret = JniIVIPControl.native_free_menu_advertisement(adType.getValue());
        } else {
            sLog.LOGW("hideMenuAd() invalid param! adType=" + adType);
        }
        return ret;
    }
    
    /**
     * Get bitmap data for ad type.
     * @param adType ad type to get bitmap data by jni.
     * @param bitmapConfigType bitmap config type.
     * @return bitmap data. <b>NULL</b>: get data failed.
     * @see AdBitmapConfig
     */
    public static Bitmap getMenuAdBitmap(AdType adType, AdBitmapConfig bitmapConfigType) {
        Bitmap bitmap = null;
        if (adType == null) {
            sLog.LOGE("getMenuAdBitmap(), invalid ad type!");
        } else {
            sLog.LOGD("getMenuAdBitmap(), adType=" + adType);
            // A null config falls back to ARGB_8888.
            int bitmapType = AdBitmapConfig.ARGB_8888.getValue();
            if (bitmapConfigType != null) {
                bitmapType = bitmapConfigType.getValue();
            }
            try {
                Parcel bitmapParcel = null;
                OnMenuAdEventListener listener = null;
                // Data is fetched only while a listener is registered for the type. With none, the
                // method returns null even if the native layer holds an ad.
                synchronized (nListeners) {
                    if (nListeners.containsKey(adType.getValue())) {
                        listener = nListeners.get(adType.getValue());
                        if (listener != null) {
                            bitmapParcel = JniIVIPControl.native_get_menu_ad_data(adType.getValue(), 
                                    bitmapType);
                            if (bitmapParcel == null) {
                                sLog.LOGE("getMenuAdBitmap(), invalid bitmap data! " 
                                        + "data[" + bitmapParcel + "]");
                            } else {
                                bitmapParcel.setDataPosition(0);
                                sLog.LOGD("getMenuAdBitmap(),  " 
                                        + "bitmap data size[" + bitmapParcel.dataSize() + "]");
                                // 24 bytes or more yields a bitmap, which is both returned and
                                // sent to the listener as NewData.
                                if (bitmapParcel.dataSize() >= 24) {
                                    bitmap =  Bitmap.CREATOR.createFromParcel(bitmapParcel);
                                    listener.onMenuAdEventUpdate(adType.getValue(), 
                                            MenuAdEventType.NewData.getValue(), bitmap);
                                }
                                // 1 to 23 bytes sends ClearData and returns null. An empty parcel
                                // sends nothing and also returns null.
                                if (bitmapParcel.dataSize() < 24 && 0 != bitmapParcel.dataSize()) {
                                    listener.onMenuAdEventUpdate(adType.getValue(),
                                            MenuAdEventType.ClearData.getValue());
                                }
                            }
                        } else {
                            sLog.LOGW("getMenuAdBitmap(), invalid listener! adType["
                                    + adType.toString() + "]");
                        }
                    } else {
                        sLog.LOGW("getMenuAdBitmap(), has no listener for this type["
                                + adType.toString() + "]");
                    }
                }
            } catch (Exception e) {
                sLog.LOGW("getMenuAdBitmap(), create bitmap failed with exception! "
                        + e.getMessage());
            }
        }
        return bitmap;
    }
    
    /**
     * Pass a key click to the iVIP service.
     * @param keycode the key code.
     * @return <b>true</b> the service accepted the key. <b>false</b> otherwise.
     */
    public static boolean keyClick(int keycode) {
        // Only a native result of 0 counts as accepted; every other value returns false.
        return (0 == JniIVIPControl.native_ivip_on_key_click(keycode)) ? true : false;
    }
    
    /**
     * Enter specified advertisement type.
     * @param adType the ad type.
     * @return true:enter this ad  successfully. or false.
     */
    public static boolean enterMenuAd(AdType adType) {
        boolean ret = false;
        if (adType != null) {
            // Only a native result of 0 counts as success, and a null type returns false without a
            // native call.
            ret = (JniIVIPControl.native_enter_menu_ad(adType.getValue()) == 0) ? true : false;
        } else {
            sLog.LOGE("enterMenuAd(), invalid param! adType=" + adType);
        }
        return ret;
    }
}
