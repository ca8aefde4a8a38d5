package stb.host;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.jni.JniEPG;
import android.os.Parcel;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the EPG engine of the box's native middleware (JniEPG's natives): the short and
 * extended event descriptions it has harvested, by service and event id, and the background
 * harvest over the transponders it is told to search. A search round shows an OSD line for each
 * transponder of Box's catalogue it can tune, hides it and reports the round.
 */
@Implements(value = JniEPG.class, isInAndroidSdk = false)
public class ShadowJniEPG {

    /** Harvested descriptions: key(ident, eventId) to {short text, extended text}. */
    public static final Map<String, String[]> descriptions = new HashMap<String, String[]>();
    public static boolean started;

    public static String key(StServiceIdent id, int eventId) {
        return id.serviceId + "." + id.transportStreamId + "." + id.originalNetworkId + "/" + eventId;
    }

    @Implementation
    protected static int native_start() {
        started = true;
        return 0;
    }

    @Implementation
    protected static int native_stop() {
        started = false;
        return 0;
    }

    @Implementation
    protected static Parcel native_get_event_desc(int handle, Parcel ident, int eventId) {
        return text(ident, eventId, 0);
    }

    @Implementation
    protected static Parcel native_get_event_extdesc(int handle, Parcel ident, int eventId) {
        return text(ident, eventId, 1);
    }

    private static Parcel text(Parcel ident, int eventId, int which) {
        ident.setDataPosition(0);
        String[] texts = descriptions.get(key(new StServiceIdent(ident), eventId));
        if (texts == null || texts[which] == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        new StTextContent(texts[which], CharCode.UTF8).writeToParcel(p, 0);
        p.setDataPosition(0);
        return p;
    }

    @Implementation
    protected static int native_set_search_transponder(Parcel lockParams) {
        lockParams.setDataPosition(0);
        int count = lockParams.readInt();
        for (int i = 0; i < count && lockParams.dataAvail() > 0; i++) {
            StTunerLockParam lock = new StTunerLockParam(lockParams);
            if (Box.findTp(lock.tpParam.frequencyKHz) != null) {
                Parcel osd = Parcel.obtain();
                new StTextContent("EPG " + lock.tpParam.frequencyKHz / 1000 + " MHz", CharCode.UTF8).writeToParcel(osd, 0);
                fire(JniEPG.EpgEvent.OsdShow, osd);
            }
        }
        fire(JniEPG.EpgEvent.OsdHide, null);
        fire(JniEPG.EpgEvent.EpgSearchRound, null);
        return 0;
    }

    @Implementation
    protected static int native_clear_search_transponder() {
        return 0;
    }

    private static void fire(int event, Parcel payload) {
        Box.fire(JniEPG.class, ClassParameter.from(int.class, event), ClassParameter.from(Parcel.class, Box.event(payload)));
    }
}
