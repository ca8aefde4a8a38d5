package stb.dvb;

import static org.junit.Assert.assertTrue;

import android.ccdt.dvb.LiveSearchHelper;
import android.ccdt.dvb.TpNetworkEditHelper;
import android.ccdt.dvb.svc.SvcLiveSearch;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stb.host.Box;

/** The SDK on a fresh box: providers, a cable catalogue, and a scan of it. */
final class OnBox {

    static final String[] SINGLETONS = {
        "android.ccdt.dvb.LivePlayHelper", "android.ccdt.dvb.LiveSearchHelper", "android.ccdt.dvb.ReserveHelper",
        "android.ccdt.dvb.TpNetworkEditHelper", "android.ccdt.dvb.PipControlHelper",
        "android.ccdt.dvb.ResourceManagerHelper", "android.ccdt.dvb.svc.SvcLivePlay", "android.ccdt.dvb.svc.SvcSysConfig",
        "android.ccdt.dvb.svc.SvcSysInfo", "android.ccdt.dvb.svc.SvcLiveSearch", "android.ccdt.dvb.svc.SvcDvbUpdate",
        "android.ccdt.dvb.jni.JniLivePlay", "android.ccdt.dvb.jni.JniLiveSearch", "android.ccdt.dvb.jni.JniDvbUpdate",
        "android.ccdt.dvb.jni.JniSystemConfig", "android.ccdt.dvb.jni.JniResourceManager",
        "android.ccdt.dvb.utils.LogicNumberGenerator",
    };

    private OnBox() {
    }

    /** Providers and the catalogue: 474 MHz (ts 1) with two TV and one radio service, 482 MHz (ts 2) with two TV. */
    static Context start() {
        Box.forgetSdkState(SINGLETONS);
        Box.powerOn();
        Box.Tp a = Box.addTp(474000, 6875, 3, 1, 1);
        Box.addService(a, 101, "CCTV-1", 1, 1);
        Box.addService(a, 102, "CCTV-2", 1, 2);
        Box.addService(a, 103, "Radio One", 2, 3);
        Box.Tp b = Box.addTp(482000, 6875, 3, 2, 1);
        Box.addService(b, 201, "News", 1, 4);
        Box.addService(b, 202, "Sports", 1, 5);
        // the system settings come up first, on the main thread, whose looper their handler uses
        SvcSysConfig.getInstance(RuntimeEnvironment.getApplication());
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the box's cable frequencies (and one empty one) and scans network 1, DVB-C. */
    static List<String> scan(Context ctx) {
        TpNetworkEditHelper tps = TpNetworkEditHelper.getInstance(ctx);
        for (int f : new int[] {474000, 482000, 490000}) {
            tps.addTp(f, 6875, 3, 1);
        }
        final List<String> found = new ArrayList<String>();
        final boolean[] end = new boolean[1];
        LiveSearchHelper search = LiveSearchHelper.getInstance(ctx);
        search.setOnEventListener(new SvcLiveSearch.OnEventListener() {
            @Override
            public void onNewService(SvcLiveSearch s, int servKey, int servId, String servName, int servType) {
                found.add(servName);
            }

            @Override
            public void onSearchEnd() {
                end[0] = true;
            }
        });
        LiveSearchHelper.NetworkSearchParam param = new LiveSearchHelper.NetworkSearchParam();
        param.setSearchNit(true);
        param.addNetworkKey(1);
        assertTrue(search.startSearch(param) == 0);
        waitFor(() -> end[0]);
        search.stopSearch();
        return found;
    }

    /** Runs the main looper (the box's events) 10 ms at a time until done, for at most 3000 steps. */
    static void waitFor(Callable<Boolean> done) {
        try {
            for (int i = 0; i < 3000 && !done.call(); i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                if (!done.call()) {
                    Thread.sleep(10);
                }
            }
            ShadowLooper.idleMainLooper();
            assertTrue("box did not answer in time", done.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
