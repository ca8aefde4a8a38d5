/*
 * Tests what runs beside live play on CCTV-1 after a scan: the front-panel LED text and background
 * mode, and volume compensation as it reaches the Android music stream. It also covers fast
 * channel change of the neighbours, bouquet rows from BAT tables, and PMT and stream events
 * reported to the play listener. The setup first clears the shadows' static maps, because they
 * outlive a single test. It then starts play and drains both the main looper and the player's own
 * handler thread, so each test begins with no pending player work.
 */
package stb.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.ccdt.dvb.LivePlayHelper;
import android.ccdt.dvb.data.FpLedBackgroundMode;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StBouquet;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.jni.JniLivePlay;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stb.host.Box;
import stb.host.ShadowJniBouquetMonitor;
import stb.host.ShadowJniSystemConfig;

/** What goes on beside live play: fast channel change, the LED, the volume compensation, bouquets and stream updates. */
@RunWith(RobolectricTestRunner.class)
public class PlayExtrasTest {

    private Context ctx;
    private LivePlayHelper live;
    /**
     * Names of the listener callbacks as they arrive; bouquetsAndStreamUpdates compares them as a
     * set.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void playCctv1() throws Exception {
        ctx = OnBox.start();
        ShadowJniBouquetMonitor.bouquets.clear();
        ShadowJniSystemConfig.settings.clear();
        OnBox.scan(ctx);
        ContentValues half = new ContentValues();
        half.put("VolCompensation", 50);
        // Half compensation for CCTV-1, written before play starts; it is why setVolume(60) below
        // is stored as 30.
        ctx.getContentResolver().update(Program.URI.TABLE_PROGRAMS, half, "ServiceId = 101", null);
        live = LivePlayHelper.getInstance(ctx, LivePlayMode.Primary);
        live.setOnEventListener(new LivePlayHelper.OnEventListener() {
            @Override
            public void onServiceUpdate() {
                events.add("service update");
            }

            @Override
            public void onNetworkServiceUpdate() {
                events.add("network update");
            }

            @Override
            public void onDetectOTAUpgrade(boolean bForce) {
                events.add(bForce ? "forced ota" : "ota");
            }
        });
        live.switchPlayList(LivePlayHelper.PlayListType.ServiceType, 1, 0, LivePlayHelper.PlayListOrder.ByLogicNumber);
        live.StartProgram();
        // Waiting for non-blank LED text as well as a playing service means the channel number has
        // reached the panel.
        OnBox.waitFor(() -> Box.playing[0] != null && Box.ledText != null && !Box.ledText.trim().isEmpty());
        // the player's delayed work after the start (volume reset, last service) is done before a test goes on
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The player queues work on its own HandlerThread, reached by reflection; idling that
        // looper finishes work the main-looper idle above does not touch.
        HandlerThread worker = ReflectionHelpers.getField(SvcLivePlay.getInstance(LivePlayMode.Primary), "mHandlerThread");
        shadowOf(worker.getLooper()).idle();
    }

    private int count(android.net.Uri table, String where) {
        // Closes the cursor on return, since waitFor may call this hundreds of times.
        try (Cursor c = ctx.getContentResolver().query(table, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void fastChannelChangeLedAndVolumeCompensation() {
        // CCTV-1 holds logic number 1 after the scan, and the panel shows it as C001.
        assertEquals("C001", Box.ledText);
        SvcSysConfig.getInstance(ctx).setLedBackgroundMode(FpLedBackgroundMode.values()[1]);
        assertEquals(FpLedBackgroundMode.values()[1].getValue(), (int) ShadowJniSystemConfig.settings.get("led background"));

        SvcSysConfig cfg = SvcSysConfig.getInstance(ctx);
        assertEquals(0, cfg.setVolume(60));
        assertEquals(60, cfg.getVolume());
        // With CCTV-1's compensation of 50, the requested 60 is stored as 30.
        assertEquals(30, DvbSystem.getInt(ctx.getContentResolver(), "VolumeDst", -1));
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // The music stream gets 30 on a 15-step scale, rounded up by adding 100/15 - 1 first: (30
        // + 6 - 1) * 15 / 100 = 5 in integer arithmetic.
        assertEquals((30 + 100 / 15 - 1) * 15 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // switching to CCTV-2 prepares its neighbours CCTV-1 and News
        live.switchToNextProgram();
        OnBox.waitFor(() -> Box.calls.contains("fcc prepare 0 101 201"));
        // A positive PTS shows the decoder reports a position while the neighbours are prepared.
        assertTrue(SvcLivePlay.getPtsValue(LivePlayMode.Primary) > 0);
        // fccCancel returns 0 and must reach the box as a cancel for player 0.
        assertEquals(0, SvcLivePlay.getInstance(LivePlayMode.Primary).fccCancel());
        assertTrue(Box.calls.contains("fcc cancel 0"));
    }

    @Test
    public void bouquetsAndStreamUpdates() {
        StBouquet pack = new StBouquet();
        pack.bouquetId = 7;
        pack.bouquetName = "Sports pack";
        pack.batVersion = 1;
        pack.serviceList = new StServiceIdent[] {new StServiceIdent(201, 2, 1), new StServiceIdent(202, 2, 1)};
        // Feeds the BAT to the bouquet monitor shadow; its two services become two mapping rows
        // and one bouquet row.
        ShadowJniBouquetMonitor.bat(pack);
        OnBox.waitFor(() -> count(Program.URI.TABLE_BOUQUET_MAPPING, null) == 2);
        assertEquals(1, count(Program.URI.TABLE_BOUQUETS, "BouquetName = 'Sports pack'"));
        // Dropping bouquet 7 must empty the bouquet table, not only the mapping.
        ShadowJniBouquetMonitor.drop(7);
        OnBox.waitFor(() -> count(Program.URI.TABLE_BOUQUETS, null) == 0);

        // the PMT of CCTV-1 changes its audio PID: saved, and the player is told
        StChannel pmt = Box.catalogue.get(0).services.get(0);
        pmt.audioTrack[0].streamPid = 0x2f0;
        Parcel p = Parcel.obtain();
        // The changed channel is parcelled and fired as event 10 on player 0's JniLivePlay
        // listener.
        pmt.writeToParcel(p, 0);
        Box.fire(JniLivePlay.class, ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 10),
                ClassParameter.from(Parcel.class, Box.event(p)));
        OnBox.waitFor(() -> count(Program.URI.TABLE_PROGRAMS, "ServiceId = 101 AND AudioStreamPid = " + 0x2f0) == 1);
        // Play events 12, 13 and 14 on player 0, which together with the PMT change must give the
        // four notifications below.
        Box.playEvent(0, 12);
        Box.playEvent(0, 13);
        Box.playEvent(0, 14);
        OnBox.waitFor(() -> events.size() >= 4);
        // Compared as sets, so the order of the callbacks does not matter.
        assertEquals(new java.util.HashSet<String>(Arrays.asList("service update", "network update", "ota", "forced ota")),
                new java.util.HashSet<String>(events));
    }
}
