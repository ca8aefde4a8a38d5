package stb.host;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.jni.JniDataBroadCast;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the data-broadcast browser engine of the box's native middleware
 * (JniDataBroadCast's natives). Started, it locks the tuner; given a home page it prepares the
 * carousel and reports the page's path, then the page (its path as text); a service change
 * sends the page of the new path. Stopped or closed, nothing more is sent.
 */
@Implements(value = JniDataBroadCast.class, isInAndroidSdk = false)
public class ShadowJniDataBroadCast {

    public static boolean opened;
    public static boolean started;
    public static String page;

    @Implementation
    protected static int native_open() {
        opened = true;
        return 0;
    }

    @Implementation
    protected static int native_close() {
        opened = started = false;
        return 0;
    }

    @Implementation
    protected static int native_start() {
        if (!opened) {
            return -1;
        }
        started = true;
        fire(JniDataBroadCast.DataBroadCastEvent.DVN_MSG_TUNER_LOCKED, null);
        return 0;
    }

    @Implementation
    protected static int native_stop() {
        started = false;
        return 0;
    }

    @Implementation
    protected static int native_setHomePage(Parcel path) {
        if (!started) {
            return -1;
        }
        fire(JniDataBroadCast.DataBroadCastEvent.DVN_MSG_PREPARE_OK, text(path));
        return native_changeService(path);
    }

    @Implementation
    protected static int native_changeService(Parcel path) {
        if (!started) {
            return -1;
        }
        fire(JniDataBroadCast.DataBroadCastEvent.DVN_MSG_PAGE_UPDATE, text(path));
        return 0;
    }

    private static Parcel text(Parcel path) {
        path.setDataPosition(0);
        page = new StTextContent(path).toString();
        Parcel p = Parcel.obtain();
        new StTextContent(page, CharCode.ASCII).writeToParcel(p, 0);
        return p;
    }

    private static void fire(int event, Parcel payload) {
        Box.fire(JniDataBroadCast.class, ClassParameter.from(int.class, event), ClassParameter.from(Parcel.class, Box.event(payload)));
    }
}
