package stb.host;

import android.ccdt.dvb.data.StChannelWithTp;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.mosaic.jni.JniMosaicCapture;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the mosaic capture engine of the box's native middleware (JniMosaicCapture's
 * natives): it plays one service in a window (recorded in Box.calls) and snapshots a service
 * whose transponder is on air into a plain image of the window's size, one solid colour per
 * service id; a service off air gives no snapshot.
 */
@Implements(value = JniMosaicCapture.class, isInAndroidSdk = false)
public class ShadowJniMosaicCapture {

    @Implementation
    protected static int native_playProgram(Parcel program, Parcel rect) {
        StChannelWithTp ch = new StChannelWithTp(program);
        StWindowRect r = new StWindowRect(rect);
        if (Box.findTp(ch.lockParam.tpParam.frequencyKHz) == null) {
            return -1;
        }
        Box.calls.add("mosaic play " + ch.channel.serviceIdent.serviceId + " " + r.width + "x" + r.height);
        return 0;
    }

    @Implementation
    protected static int native_stopProgram() {
        Box.calls.add("mosaic stop");
        return 0;
    }

    @Implementation
    protected static Parcel native_snapshotProgram(Parcel program, Parcel rect) {
        return snapshot(new StChannelWithTp(program), new StWindowRect(rect));
    }

    /** The flattened image of ch in a window r, or null when ch is off air. */
    static Parcel snapshot(StChannelWithTp ch, StWindowRect r) {
        if (Box.findTp(ch.lockParam.tpParam.frequencyKHz) == null) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, r.width), Math.max(1, r.height), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color(ch.channel.serviceIdent.serviceId));
        Parcel p = Parcel.obtain();
        bmp.writeToParcel(p, 0);
        bmp.recycle();
        return p;
    }

    /** The colour a service's pictures have. */
    public static int color(int serviceId) {
        return Color.rgb(serviceId * 37 & 0xff, serviceId * 91 & 0xff, serviceId * 53 & 0xff);
    }
}
