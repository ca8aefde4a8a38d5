package stb.host;

import android.ccdt.ivip.jni.JniIVIPControl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the IVIP advertising engine of the box's native middleware (JniIVIPControl's
 * natives): it is told of each service change (recorded in Box.calls).
 */
@Implements(value = JniIVIPControl.class, isInAndroidSdk = false)
public class ShadowJniIVIPControl {

    @Implementation
    protected static int native_service_changed(int nid, int onid, int tsid) {
        Box.calls.add("ivip service " + nid + " " + onid + " " + tsid);
        return 0;
    }
}
