package stb.example;

import android.ccdt.dvb.LiveSearchHelper;
import android.ccdt.dvb.LivePlayHelper;
import android.ccdt.dvb.TpNetworkEditHelper;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.svc.SvcLiveSearch;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.content.ContentValues;
import android.content.Context;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stb.host.Box;

/**
 * The caller app's part of the set-top-box SDK, run on the host's stand-ins of the box (README:
 * "Set-top-box SDK"): switch the box on, scan the cable band 470-490 MHz, play the first TV
 * channel, switch to the next, and print the events and programme info the SDK hands back.
 * Run: mvn -q test -Dtest=LiveTvExample
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvExample {

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();

        // the box: its firmware's providers, what is on air, and the EIT it receives
        Box.powerOn();
        Box.Tp tp = Box.addTp(474000, 6875, 3, 1, 1);
        Box.eit(ctx.getContentResolver(), Box.addService(tp, 101, "CCTV-1", 1, 1), 0, 1, "Morning News",
                System.currentTimeMillis() - 600000, 30);
        Box.addService(tp, 102, "CCTV-2", 1, 2);
        Box.addService(Box.addTp(482000, 6875, 3, 2, 1), 201, "Sports", 1, 3);
        // the system settings come up first, on the main thread, whose looper their handler uses
        SvcSysConfig.getInstance(ctx);

        // scan the band over the cable frequencies the box knows
        TpNetworkEditHelper tps = TpNetworkEditHelper.getInstance(ctx);
        for (int freq = 474000; freq <= 490000; freq += 8000) {
            tps.addTp(freq, 6875, 3, 1);
        }
        final AtomicBoolean searched = new AtomicBoolean();
        LiveSearchHelper search = LiveSearchHelper.getInstance(ctx);
        search.setOnEventListener(new SvcLiveSearch.OnEventListener() {
            @Override
            public void onProgress(SvcLiveSearch s, int percent) {
                System.out.println("search: " + percent + "%");
            }

            @Override
            public void onNewService(SvcLiveSearch s, int servKey, int servId, String servName, int servType) {
                System.out.println("search: found " + servName + " (service " + servId + ", type " + servType + ")");
            }

            @Override
            public void onSearchEnd() {
                searched.set(true);
            }
        });
        LiveSearchHelper.BoundSearchParam band = new LiveSearchHelper.BoundSearchParam();
        band.setTransponderParam(470000, 490000, 6875, 3, 1);
        System.out.println("search: start " + search.startSearch(band));
        waitFor(searched);
        search.stopSearch();

        // play the TV list in channel-number order, then the next channel
        final AtomicInteger starts = new AtomicInteger();
        LivePlayHelper live = LivePlayHelper.getInstance(ctx, LivePlayMode.Primary);
        live.setOnEventListener(new LivePlayHelper.OnEventListener() {
            @Override
            public void onPlayStart(int requestCnt, int replyCnt) {
                System.out.println("play: started (" + requestCnt + "/" + replyCnt + ")");
                starts.incrementAndGet();
            }

            @Override
            public void onTunerSignalChanged(int strength, int quality, int ber) {
                System.out.println("play: signal " + strength + "%, quality " + quality + "%");
            }
        });
        live.switchPlayList(LivePlayHelper.PlayListType.ServiceType, 1, 0, LivePlayHelper.PlayListOrder.ByLogicNumber);
        show("play", live.StartProgram());
        waitFor(starts, 1);
        show("now", live.getMessage());
        show("next channel", live.switchToNextProgram());
        waitFor(starts, 2);
        show("now", live.getMessage());
        live.StopProgram();
    }

    private static void show(String what, ContentValues values) {
        System.out.println(what + ": " + (values == null ? null : values.get("LogicNum") + " " + values.get("channel")
                + (values.containsKey("pName") ? ", on now: " + values.get("pName") : "")));
    }

    private static void waitFor(AtomicBoolean done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static void waitFor(AtomicInteger count, int n) throws InterruptedException {
        for (int i = 0; i < 1000 && count.get() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
