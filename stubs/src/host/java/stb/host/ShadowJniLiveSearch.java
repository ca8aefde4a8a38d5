// Stand-in for the channel-search natives of the box's middleware (libJniNative).
package stb.host;

import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StLnb;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.StTransponder;
import android.ccdt.dvb.jni.JniLiveSearch;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the channel search of the box's native middleware (JniLiveSearch's natives):
 * open reads the search parameters (networks with their transponders, the service types
 * wanted), start tunes each transponder in turn against Box's catalogue and reports what it
 * finds, in the order the box does: search start; per network list start; per transponder
 * start, lock (or unlock), the NIT when asked for, searching (stream ids and versions), each wanted service, end; list
 * end; search end. stop and close drop what is still to come.
 */
@Implements(value = JniLiveSearch.class, isInAndroidSdk = false)
public class ShadowJniLiveSearch {

    private static List<List<StTransponder>> sNetworks = new ArrayList<List<StTransponder>>();
    /** Per transponder of sNetworks: whether its NIT is to be read. */
    private static List<Boolean> sNit = new ArrayList<Boolean>();
    private static List<Integer> sServiceTypes = new ArrayList<Integer>();
    private static int sGeneration;

    @Implementation
    protected static int native_open(Parcel p) {
        p.setDataPosition(0);
        sNetworks = new ArrayList<List<StTransponder>>();
        sNit = new ArrayList<Boolean>();
        int networks = p.readInt();
        for (int n = 0; n < networks; n++) {
            List<StTransponder> tps = new ArrayList<StTransponder>();
            int count = p.readInt();
            for (int i = 0; i < count; i++) {
                tps.add(new StTransponder(p));
                sNit.add(p.readInt() != 0);
                p.readInt();
                p.readInt();
                p.readInt();
            }
            if (p.readInt() != 0) {
                new StLnb(p);
            }
            sNetworks.add(tps);
        }
        int netIds = p.readInt();
        for (int i = 0; i < netIds; i++) {
            p.readInt();
        }
        sServiceTypes = new ArrayList<Integer>();
        int types = p.readInt();
        for (int i = 0; i < types; i++) {
            sServiceTypes.add(p.readInt());
        }
        Box.calls.add("search open " + networks);
        return 0;
    }

    @Implementation
    protected static int native_start() {
        final int gen = ++sGeneration;
        fire(gen, JniLiveSearch.SearchEvent.SEARCH_START, null);
        int all = 0;
        int index = 0;
        for (List<StTransponder> tps : sNetworks) {
            all += tps.size();
        }
        for (int n = 0; n < sNetworks.size(); n++) {
            List<StTransponder> tps = sNetworks.get(n);
            fire(gen, JniLiveSearch.SearchEvent.SEARCH_LIST_START, Box.ints(n, sNetworks.size()));
            for (int i = 0; i < tps.size(); i++) {
                StTransponder t = tps.get(i);
                boolean nit = sNit.get(index++);
                fire(gen, JniLiveSearch.SearchEvent.SEARCH_TRANSPONDER_START,
                        Box.ints(i, tps.size(), all, t.frequencyKHz, t.symbolRateKHz, t.modulation, 0));
                Box.Tp tp = Box.findTp(t.frequencyKHz);
                if (tp == null) {
                    fire(gen, JniLiveSearch.SearchEvent.TUNER_UNLOCK, null);
                } else {
                    fire(gen, JniLiveSearch.SearchEvent.TUNER_LOCK, ShadowJniLivePlay.state(tp));
                    if (nit) {
                        Parcel p = Box.ints(tp.orgNetId);
                        new StTextContent("Box network " + tp.orgNetId).writeToParcel(p, 0);
                        p.writeInt(tp.param.nNITVersion);
                        p.writeInt(tps.size());
                        fire(gen, JniLiveSearch.SearchEvent.NEW_NIT, p);
                    }
                    List<StChannel> found = new ArrayList<StChannel>();
                    for (StChannel ch : tp.services) {
                        if (sServiceTypes.isEmpty() || sServiceTypes.contains(ch.serviceType)) {
                            found.add(ch);
                        }
                    }
                    fire(gen, JniLiveSearch.SearchEvent.SERACHING, Box.ints(tp.tsId, tp.orgNetId, tp.orgNetId,
                            found.size(), tps.size(), tp.param.nPATVersion, tp.param.nSDTVersion));
                    for (StChannel ch : found) {
                        Parcel p = Parcel.obtain();
                        ch.writeToParcel(p, 0);
                        fire(gen, JniLiveSearch.SearchEvent.NEW_SERVICE, p);
                    }
                }
                fire(gen, JniLiveSearch.SearchEvent.SEARCH_TRANSPONDER_END, null);
            }
            fire(gen, JniLiveSearch.SearchEvent.SEARCH_LIST_END, null);
        }
        fire(gen, JniLiveSearch.SearchEvent.SEARCH_END, null);
        return 0;
    }

    @Implementation
    protected static int native_stop() {
        sGeneration++;
        return 0;
    }

    @Implementation
    protected static int native_close() {
        sGeneration++;
        return 0;
    }

    private static void fire(final int gen, final int event, final Parcel payload) {
        final Parcel p = Box.event(payload);
        Box.post(new Runnable() {
            @Override
            public void run() {
                if (gen == sGeneration) {
                    org.robolectric.util.ReflectionHelpers.callStaticMethod(JniLiveSearch.class, "CallBackFunc",
                            ClassParameter.from(int.class, event), ClassParameter.from(Parcel.class, p));
                }
            }
        });
    }
}
