// Stand-in for the IVIP advertising natives of the box's middleware (libJniNative).
package stb.host;

import android.ccdt.ivip.jni.JniIVIPControl;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the IVIP advertising engine of the box's native middleware (JniIVIPControl's
 * natives): it is told of each service change (recorded in Box.calls); its ads, mails and box
 * status are those of {@link AdEngine#IVIP}.
 */
@Implements(value = JniIVIPControl.class, isInAndroidSdk = false)
public class ShadowJniIVIPControl {

    @Implementation
    protected static int native_service_changed(int nid, int onid, int tsid) {
        Box.calls.add("ivip service " + nid + " " + onid + " " + tsid);
        return 0;
    }

    @Implementation
    protected static int native_ivip_system_open() {
        return AdEngine.IVIP.open();
    }

    @Implementation
    protected static int native_ivip_system_close() {
        return AdEngine.IVIP.close();
    }

    @Implementation
    protected static int native_enter_menu_ad(int adType) {
        return AdEngine.IVIP.enterMenuAd(adType);
    }

    @Implementation
    protected static int native_free_menu_advertisement(int adType) {
        return AdEngine.IVIP.freeMenuAd(adType);
    }

    @Implementation
    protected static Parcel native_get_menu_ad_data(int adType, int config) {
        return AdEngine.IVIP.adData(adType, config);
    }

    @Implementation
    protected static int native_set_stb_status(int status) {
        return AdEngine.IVIP.status(status);
    }

    @Implementation
    protected static int native_ivip_on_key_click(int keyCode) {
        return AdEngine.IVIP.key(keyCode);
    }

    @Implementation
    protected static int native_enter_ivip() {
        return AdEngine.IVIP.notifyEvent(JniIVIPControl.IVIPNotifyType.ENTER_IVIP);
    }

    @Implementation
    protected static int native_hide_pop_advertisement() {
        return AdEngine.IVIP.notifyEvent(JniIVIPControl.IVIPNotifyType.HIDE_AD);
    }

    @Implementation
    protected static int native_shut_pop_advertisement() {
        return AdEngine.IVIP.notifyEvent(JniIVIPControl.IVIPNotifyType.QUIT_IVIP);
    }

    @Implementation
    protected static int native_display_radio_logo() {
        return AdEngine.IVIP.notifyEvent(JniIVIPControl.IVIPNotifyType.DISPLAY_AD);
    }

    @Implementation
    protected static int native_hide_radio_logo() {
        return AdEngine.IVIP.notifyEvent(JniIVIPControl.IVIPNotifyType.HIDE_AD);
    }

    @Implementation
    protected static int native_show_new_email() {
        return AdEngine.IVIP.newMail();
    }

    @Implementation
    protected static int native_notification_display_status(int displayed) {
        Box.calls.add("ivip notification shown " + displayed);
        return 0;
    }

    @Implementation
    protected static int native_transponder_change() {
        Box.calls.add("ivip transponder change");
        return 0;
    }
}
