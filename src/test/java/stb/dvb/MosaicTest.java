/*
 * Tests the mosaic capture wall, the multi-play player and the preview over the four TV services
 * of a scanned box. Before each test, the static state of the mosaic classes is forgotten, so
 * their singletons start fresh. After each test, the mosaic handler threads are drained before the
 * wall is closed. The listener records every callback as a string, and tests wait for those
 * strings. until() adds the recorded events and host calls to any failure message.
 */
package stb.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.ccdt.mosaic.MosaicLayout;
import android.ccdt.mosaic.MosaicPlayBase;
import android.ccdt.mosaic.MosaicPreview;
import android.ccdt.mosaic.data.MosaicKeyEvent;
import android.ccdt.mosaic.data.MosaicPlayFailReason;
import android.ccdt.mosaic.data.MosaicService;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.Box;
import stb.host.ShadowJniMosaicCapture;

/** Mosaic capture wall, multi-play and preview over the four TV services of a scanned box. */
@RunWith(RobolectricTestRunner.class)
public class MosaicTest {

    private Context ctx;
    /**
     * Synchronized because listener callbacks fill it while the test thread polls and reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private MosaicPlayBase wall;

    private final MosaicPlayBase.EventListener listener = new MosaicPlayBase.EventListener() {
        @Override
        public void onChangePage(Map<Integer, MosaicService> servList) {
            StringBuilder sb = new StringBuilder("page");
            for (MosaicService s : servList.values()) {
                sb.append(' ').append(s.channel.channel.serviceIdent.serviceId);
            }
            events.add(sb.toString());
        }

        @Override
        public void onChangeFocus(int slotIdx, StWindowRect slotRect, StWindowRect playRect) {
            events.add("focus " + slotIdx);
        }

        @Override
        public void onFullScreenPlay(int servKey) {
            events.add("full " + servKey);
        }

        @Override
        public void onDrawSnapshot(int slotIdx, StWindowRect rect, Bitmap snapshot) {
            // A snapshot is identified by its top-left pixel, which the capture shadow colours
            // from the service id.
            events.add("draw " + slotIdx + " " + Integer.toHexString(snapshot.getPixel(0, 0)));
        }

        @Override
        public void onPlayOk(int slotIdx, StWindowRect rect) {
            events.add("ok " + slotIdx);
        }

        @Override
        public void onPlayFailed(int slotIdx, StWindowRect rect, MosaicPlayFailReason reason) {
            events.add("failed " + slotIdx + " " + reason);
        }
    };

    @Before
    public void scan() {
        // Mosaic singletons and native state are forgotten before the box starts, so no test sees
        // an earlier one's wall.
        Box.forgetSdkState("android.ccdt.mosaic.MosaicPlayBase", "android.ccdt.mosaic.MosaicPreview",
                "android.ccdt.mosaic.jni.JniMosaicPlay");
        ctx = OnBox.start();
        OnBox.scan(ctx);
    }

    @After
    public void close() throws Exception {
        // The wall stays null in the preview test, which closes its own objects.
        if (wall != null) {
            settle();
            wall.close();
        }
    }

    /** Lets the mosaic's worker threads finish what the last clock step gave them. */
    private static void settle() {
        // Only live HandlerThreads whose names start with "Mosaic" are idled; their loopers do not
        // run until idled.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.getName().startsWith("Mosaic") && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
    }

    private int key(String name) {
        // Returns the program row _id for a service name, the key the mosaic events and settings
        // use.
        try (android.database.Cursor c = ctx.getContentResolver().query(Program.URI.TABLE_PROGRAMS, new String[] {"_id"},
                "ServiceName = ?", new String[] {name}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void press(MosaicKeyEvent key, String until) throws Exception {
        wall.procKeyEvent(key);
        until(() -> events.contains(until));
    }

    private void until(java.util.concurrent.Callable<Boolean> done) {
        try {
            OnBox.waitFor(done);
        } catch (AssertionError e) {
            // The recorded events and host calls are added to the failure message, with the first
            // failure as its cause.
            throw new AssertionError(events + " " + Box.calls, e);
        }
    }

    private String color(int serviceId) {
        return Integer.toHexString(ShadowJniMosaicCapture.color(serviceId));
    }

    @Test
    public void captureWallPagesFocusSnapshotsAndLastFocus() throws Exception {
        ContentValues map = new ContentValues();
        // Maps CCTV-2's mosaic slot to the real News service, so OK on that slot plays News full
        // screen.
        map.put("MosaicServiceKey", key("CCTV-2"));
        map.put("RealServiceKey", key("News"));
        ctx.getContentResolver().insert(Program.URI.TABLE_MOSAIC_MAPPING, map);
        wall = MosaicPlayBase.getInstance(MosaicPlayBase.MosaicType.Capture);
        wall.setLayout(new MosaicLayout(3, 1, null));
        MosaicPlayBase.OpenOptionalParam opt = new MosaicPlayBase.OpenOptionalParam();
        // Stores the focused service key and slot index in DvbSystem settings on each focus
        // change.
        opt.recordLastFocus = true;
        wall.open(ctx, listener, opt);
        wall.start(null);
        // Waits for the first slot to play and for the third slot to draw with 201's colour.
        until(() -> events.contains("ok 0") && events.contains("draw 2 " + color(201)));
        assertTrue(events.contains("page 101 102 201"));
        // The host records the slot size, so the first slot must be played at its rectangle's
        // width and height.
        assertTrue(Box.calls.contains("mosaic play 101 " + wall.getPageSlotRect(0).width + "x" + wall.getPageSlotRect(0).height));
        press(MosaicKeyEvent.Right, "focus 1");
        assertEquals(key("CCTV-2"), DvbSystem.getInt(ctx.getContentResolver(), "MosaicPlayBase.LastFocus.ServKey", -1));
        assertEquals(1, DvbSystem.getInt(ctx.getContentResolver(), "MosaicPlayBase.LastFocus.SlotIdx", -1));
        press(MosaicKeyEvent.Ok, "full " + key("News"));
        press(MosaicKeyEvent.Right, "focus 2");
        // Right from the last slot moves to the next page, which wraps to 202, 101, 102, with
        // focus on slot 0.
        press(MosaicKeyEvent.Right, "page 202 101 102");
        assertEquals(0, wall.getPageFocus());
        // Left from slot 0 returns to the previous page, with focus on its last slot.
        press(MosaicKeyEvent.Left, "page 101 102 201");
        assertEquals(2, wall.getPageFocus());
    }

    @Test
    public void captureWallStartsAgainAfterCloseWhileRunning() throws Exception {
        wall = MosaicPlayBase.getInstance(MosaicPlayBase.MosaicType.Capture);
        wall.setLayout(new MosaicLayout(3, 1, null));
        wall.open(ctx, listener, null);
        wall.start(null);
        until(() -> events.contains("page 101 102 201"));
        // Queued work is drained before close, so the reopened wall starts clean and shows the
        // same first page.
        settle();
        wall.close();
        events.clear();
        wall.open(ctx, listener, null);
        wall.start(null);
        until(() -> events.contains("page 101 102 201"));
    }

    @Test
    public void multiPlayReportsEachSlot() throws Exception {
        // Without the 482000 transponder, the two services on it cannot tune, so slots 2 and 3
        // fail.
        Box.catalogue.remove(Box.findTp(482000));
        wall = MosaicPlayBase.getInstance(MosaicPlayBase.MosaicType.Player);
        wall.setLayout(new MosaicLayout(2, 2, null));
        wall.open(ctx, listener, null);
        wall.start(null);
        List<String> results = java.util.Arrays.asList("failed 2 TunerUnlock", "failed 3 TunerUnlock", "ok 0", "ok 1");
        until(() -> events.containsAll(results));
        settle();
        // each slot once, a failed one with the player's reason
        List<String> reported = new ArrayList<String>();
        for (String e : events) {
            if (e.startsWith("ok") || e.startsWith("failed")) {
                reported.add(e);
            }
        }
        // Slots report in any order; after sorting, the "failed" entries come before "ok",
        // matching the expected list.
        Collections.sort(reported);
        assertEquals(results, reported);
        // The host also logs one summary line with the ok and failed counts.
        assertTrue(Box.calls.contains("mosaic multi-play 2 ok 2 failed"));
    }

    @Test
    public void previewCapturesAndPlaysChosenServices() throws Exception {
        MosaicPreview preview = MosaicPreview.getInstance();
        // A capture zone of two slots and a video zone of one.
        preview.open(ctx, new MosaicLayout(2, 1, null), new MosaicLayout(1, 1, null), new MosaicPreview.CaptureEventListener() {
            @Override
            public void onDrawSnapshot(int slotIdx, StWindowRect rect, Bitmap snapshot) {
                events.add("draw " + slotIdx);
            }
        }, new MosaicPreview.VideoEventListener() {
            @Override
            public void onServicePlayOk(int slotIdx, MosaicService service) {
                events.add("video " + slotIdx + " " + service.channel.channel.serviceIdent.serviceId);
            }
        }, null);
        preview.start(null);
        until(() -> events.contains("draw 0") && events.contains("draw 1"));
        // The second capture slot holds 102; adding it must play 102 in video slot 0.
        preview.addService4Video(preview.getServiceBySlot(MosaicPreview.ZoneType.Capture, 1));
        until(() -> events.contains("video 0 102"));
        // Worker threads are drained before stop and close.
        settle();
        preview.stop();
        preview.close();
    }
}
