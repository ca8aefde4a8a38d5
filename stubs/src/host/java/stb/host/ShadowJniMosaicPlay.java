package stb.host;

import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.mosaic.data.MosaicPlayFailReason;
import android.ccdt.mosaic.data.MosaicService;
import android.ccdt.mosaic.jni.JniMosaicPlay;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the mosaic multi-player of the box's native middleware (JniMosaicPlay's
 * natives): it plays every service of a page at once; a service whose transponder is not on air
 * fails with the tuner unlocked. The failed ones go back in the caller's out parcel, and the
 * results follow as events 0 (those playing) and 1 (those failed, with their reason).
 */
@Implements(value = JniMosaicPlay.class, isInAndroidSdk = false)
public class ShadowJniMosaicPlay {

    @Implementation
    protected static int native_playProgram(Parcel main, Parcel services, Parcel failedOut) {
        services.setDataPosition(0);
        List<StServiceIdent> ok = new ArrayList<StServiceIdent>();
        List<StServiceIdent> failed = new ArrayList<StServiceIdent>();
        for (int n = services.readInt(); n > 0; n--) {
            MosaicService s = new MosaicService(services);
            StServiceIdent id = s.channel.channel.serviceIdent;
            (Box.findTp(s.channel.lockParam.tpParam.frequencyKHz) == null ? failed : ok).add(id);
        }
        Box.calls.add("mosaic multi-play " + ok.size() + " ok " + failed.size() + " failed");
        failedOut.writeInt(failed.size());
        Parcel okEvent = Parcel.obtain();
        okEvent.writeInt(ok.size());
        Parcel failedEvent = Parcel.obtain();
        failedEvent.writeInt(failed.size());
        for (StServiceIdent id : ok) {
            id.writeToParcel(okEvent, 0);
        }
        for (StServiceIdent id : failed) {
            id.writeToParcel(failedOut, 0);
            id.writeToParcel(failedEvent, 0);
            failedEvent.writeInt(MosaicPlayFailReason.TunerUnlock.getValue());
        }
        fire(ok.isEmpty() ? null : okEvent, JniMosaicPlay.CbEvent.CbEvent_ServicePlayOk);
        fire(failed.isEmpty() ? null : failedEvent, JniMosaicPlay.CbEvent.CbEvent_ServicePlayFailed);
        return 0;
    }

    @Implementation
    protected static int native_stopProgram() {
        Box.calls.add("mosaic multi-stop");
        return 0;
    }

    private static void fire(Parcel payload, int event) {
        if (payload != null) {
            Box.fire(JniMosaicPlay.class, ClassParameter.from(int.class, event),
                    ClassParameter.from(Parcel.class, Box.event(payload)));
        }
    }
}
