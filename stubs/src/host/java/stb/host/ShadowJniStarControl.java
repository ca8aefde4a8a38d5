package stb.host;

import android.ccdt.dvb.data.StChannel;
import android.ccdt.star.jni.JniStarControl;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Star advertising and subtitle engine of the box's native middleware
 * (JniStarControl's natives), over {@link AdEngine#STAR}. Told of a service change by its PMT,
 * video and audio PIDs, it finds the service in Box's catalogue and reports it back (video PID,
 * audio PID, service id); a PMT PID no service has is refused.
 */
@Implements(value = JniStarControl.class, isInAndroidSdk = false)
public class ShadowJniStarControl {

    @Implementation
    protected static int native_star_system_open(int mode) {
        return AdEngine.STAR.open();
    }

    @Implementation
    protected static int native_star_system_close() {
        return AdEngine.STAR.close();
    }

    @Implementation
    protected static int native_star_service_changed(int pmtPid, int audioPid, int videoPid) {
        for (Box.Tp tp : Box.catalogue) {
            for (StChannel ch : tp.services) {
                if (ch.pmtPid == pmtPid) {
                    AdEngine.STAR.serviceChanged(videoPid, audioPid, ch.serviceIdent.serviceId);
                    return 0;
                }
            }
        }
        return -1;
    }

    @Implementation
    protected static int native_star_transponder_change() {
        Box.calls.add("star transponder change");
        return 0;
    }

    @Implementation
    protected static int native_star_enter_menu_ad(int adType) {
        return AdEngine.STAR.enterMenuAd(adType);
    }

    @Implementation
    protected static int native_star_free_menu_advertisement(int adType) {
        return AdEngine.STAR.freeMenuAd(adType);
    }

    @Implementation
    protected static Parcel native_star_get_menu_ad_data(int adType, int config) {
        return AdEngine.STAR.adData(adType, config);
    }

    @Implementation
    protected static int native_star_on_key_click(int keyCode) {
        return AdEngine.STAR.key(keyCode);
    }

    @Implementation
    protected static int native_star_set_stb_status(int status) {
        return AdEngine.STAR.status(status);
    }

    @Implementation
    protected static int native_enter_Star() {
        return AdEngine.STAR.notifyEvent(JniStarControl.StarNotifyType.ENTER_Star);
    }

    @Implementation
    protected static int native_star_hide_pop_advertisement() {
        return AdEngine.STAR.notifyEvent(JniStarControl.StarNotifyType.HIDE_AD);
    }

    @Implementation
    protected static int native_star_shut_pop_advertisement() {
        return AdEngine.STAR.notifyEvent(JniStarControl.StarNotifyType.QUIT_Star);
    }

    @Implementation
    protected static int native_star_display_radio_logo() {
        return AdEngine.STAR.notifyEvent(JniStarControl.StarNotifyType.DISPLAY_AD);
    }

    @Implementation
    protected static int native_star_hide_radio_logo() {
        return AdEngine.STAR.notifyEvent(JniStarControl.StarNotifyType.HIDE_AD);
    }

    @Implementation
    protected static int native_star_show_new_email() {
        return AdEngine.STAR.newMail();
    }

    @Implementation
    protected static int native_star_notification_display_status(int displayed) {
        Box.calls.add("star subtitle shown " + displayed);
        return 0;
    }
}
