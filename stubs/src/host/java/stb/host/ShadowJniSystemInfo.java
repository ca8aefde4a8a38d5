// Stand-in for the box-information natives of the box's middleware (libJniNative).
package stb.host;

import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.TunerType;
import android.ccdt.dvb.jni.JniSystemInfo;
import android.os.Parcel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the box-information part of the box's native middleware (JniSystemInfo's
 * natives): a cable box with Box.tunerCount tuners, its ids and versions, and the tune state of
 * a transponder (locked when it is in Box's catalogue).
 */
@Implements(value = JniSystemInfo.class, isInAndroidSdk = false)
public class ShadowJniSystemInfo {

    @Implementation
    protected static int native_get_tuner_count(int tunerType) {
        if (tunerType == TunerType.All.getValue() || tunerType == TunerType.DVB_C.getValue()) {
            return Box.tunerCount[0];
        }
        return 0;
    }

    @Implementation
    protected static int native_get_tuner_valid_count(Parcel lockParam) {
        return Box.tunerCount[1];
    }

    @Implementation
    protected static Parcel native_get_tune_info(int tunerId, Parcel lockParam) {
        if (lockParam == null) {
            return null;
        }
        lockParam.setDataPosition(0);
        Box.Tp tp = Box.findTp(new StTunerLockParam(lockParam).tpParam.frequencyKHz);
        if (tp == null) {
            return null;
        }
        Parcel p = ShadowJniLivePlay.state(tp);
        p.setDataPosition(0);
        return p;
    }

    @Implementation
    protected static long native_get_box_id() {
        return Box.boxId;
    }

    @Implementation
    protected static long native_get_box_sn() {
        return Box.boxSn;
    }

    @Implementation
    protected static long native_get_hardware_version() {
        return Box.hardwareVersion;
    }

    @Implementation
    protected static long native_get_software_version() {
        return Box.softwareVersion;
    }
}
