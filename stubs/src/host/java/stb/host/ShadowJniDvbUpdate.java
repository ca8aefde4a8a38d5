package stb.host;

import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.jni.JniDvbUpdate;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the update detector of the box's native middleware (JniDvbUpdate's detect
 * natives): it tunes the transponder of the lock parameters in Box's catalogue and reports
 * whether its NIT announces an OTA image newer than the box's software (flag 1) and whether the
 * NIT version differs from the one the caller stored (flag 2).
 */
@Implements(value = JniDvbUpdate.class, isInAndroidSdk = false)
public class ShadowJniDvbUpdate {

    @Implementation
    protected static int native_start_detect_update(int detectFlag, Parcel tuneParams, Parcel detectParams) {
        tuneParams.setDataPosition(0);
        StTunerLockParam lock = new StTunerLockParam(tuneParams);
        Box.Tp tp = Box.findTp(lock.tpParam.frequencyKHz);
        if (tp == null) {
            return -1;
        }
        if ((detectFlag & 1) != 0) {
            fire(tp.otaSoftwareVersion > Box.softwareVersion ? 100 : 101);
        }
        if ((detectFlag & 2) != 0) {
            fire(tp.param.nNITVersion != lock.tpParam.nNITVersion ? 102 : 103);
        }
        return 0;
    }

    @Implementation
    protected static int native_stop_detect_update() {
        return 0;
    }

    private static void fire(int event) {
        Box.fire(JniDvbUpdate.class, ClassParameter.from(int.class, event),
                ClassParameter.from(Parcel.class, Box.event(null)));
    }
}
