/*
 * Covers the settings, box info, EPG, OTA and data-broadcast services on a simulated box. Each
 * test starts from an emptied settings map and description table, a fresh power-on and one
 * transponder. Tests drive the service singletons obtained from the app context. They run posted
 * work by idling the main looper, and check results through getters, the content provider, system
 * properties and the call log Box.calls. Time runs on the Robolectric clock except in the tuner
 * monitor test, which also sleeps in real time.
 */
package stb.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.dvb.data.AppUiState;
import android.ccdt.dvb.data.AudioMode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.StTunerState;
import android.ccdt.dvb.data.TunerType;
import android.ccdt.dvb.data.VideoAspectMode;
import android.ccdt.dvb.data.VideoScreenRatio;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.dvb.data.VideoWindow;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.svc.SvcDataBraodCast;
import android.ccdt.dvb.svc.SvcDvbUpdate;
import android.ccdt.dvb.svc.SvcEPG;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.dvb.svc.SvcSysInfo;
import android.ccdt.ota.OtaEventListener;
import android.ccdt.ota.OtaRemainSecondCalcalate;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.SystemProperties;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stb.host.Box;
import stb.host.ShadowJniEPG;
import stb.host.ShadowJniSystemConfig;

/** System settings, box info, EPG service, OTA over DVB and data broadcast on a fresh box. */
@RunWith(RobolectricTestRunner.class)
public class SysTest {

    /**
     * The Robolectric application, from which every service singleton and content resolver here is
     * obtained.
     */
    private Context ctx;
    /**
     * Filled by the EPG and data-broadcast listeners; each test builds a new list.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void powerOn() {
        Box.forgetSdkState("android.ccdt.dvb.svc.SvcLivePlay", "android.ccdt.dvb.svc.SvcSysConfig", "android.ccdt.dvb.svc.SvcSysInfo",
                "android.ccdt.dvb.svc.SvcEPG", "android.ccdt.dvb.svc.SvcDvbUpdate", "android.ccdt.dvb.svc.SvcDataBraodCast",
                "android.ccdt.dvb.jni.JniSystemConfig", "android.ccdt.dvb.jni.JniEPG", "android.ccdt.dvb.jni.JniDvbUpdate",
                "android.ccdt.dvb.jni.JniDataBroadCast");
        // Box.reset and the clearing of both shadow maps come before powerOn, so values written by
        // an earlier test are gone before the box starts.
        Box.reset();
        ShadowJniSystemConfig.settings.clear();
        ShadowJniEPG.descriptions.clear();
        Box.powerOn();
        Box.addTp(474000, 6875, 3, 1, 1);
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void systemSettings() {
        SvcSysConfig cfg = SvcSysConfig.getInstance(ctx);
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, cfg.setVolume(60));
        // Volume 0..100 maps onto the stream's 0..15 steps: with integer division, (60 + 6 - 1) *
        // 15 / 100 = 975 / 100 = 9.
        assertEquals((60 + 100 / 15 - 1) * 15 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(60, cfg.getVolume());
        cfg.setAudiotMute(true);
        assertTrue(cfg.isAudioMute());
        cfg.setAudioMode(AudioMode.RightToBoth);
        assertEquals(AudioMode.RightToBoth.getValue(), cfg.getAudioMode());
        cfg.setSreenRatio(VideoScreenRatio.Ratio16X9);
        cfg.setVideoAspectMode(VideoWindow.Sub, VideoAspectMode.values()[1]);
        cfg.setVideoMute(VideoWindow.Main, true);
        // Ratio16X9 reads back as 1.
        assertEquals(1, cfg.getSreenRatio());
        assertEquals(VideoAspectMode.values()[1].getValue(), cfg.getVideoAspectMode(VideoWindow.Sub));
        assertTrue(cfg.isVideoMute(VideoWindow.Main));
        cfg.setVideoWinSize(VideoWindow.Main, new Rect(10, 20, 330, 260));
        assertEquals(new Rect(10, 20, 330, 260), cfg.getVideoWinSize(VideoWindow.Main));
        cfg.setParentRating(12);
        cfg.setAudioVolumeSaveStyle(1);
        // Parental rating and volume save style are read back only after the looper has run for 2
        // s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(12, cfg.getParentRating());
        assertEquals(1, cfg.getAudioVolumeSaveStyle());
        cfg.diseqcSetSwitch(0, 2, 1, 0);
        // The DiSEqC switch arguments reach the box in order and are logged as one call.
        assertTrue(Box.calls.contains("diseqc switch 0 2 1 0"));

        cfg.setAppUiState(AppUiState.MainMenu);
        cfg.setVideoStopMode(VideoWindow.Main, VideoStopMode.values()[1]);
        // Packs three letters into one int, one per byte from the high end: 'c' << 16 | 'h' << 8 |
        // 'n'.
        cfg.setLocalCountryCodeToNative(('c' << 16) | ('h' << 8) | 'n');
        // The UI state is written to the native settings under "ui" as the enum's value.
        assertEquals(AppUiState.MainMenu.getValue(), (int) ShadowJniSystemConfig.settings.get("ui"));
        assertEquals(VideoStopMode.values()[1].getValue(), cfg.getVideoStopMode(VideoWindow.Main));
        assertEquals(('c' << 16) | ('h' << 8) | 'n', cfg.getLocalCountryCode());
    }

    @Test
    public void timeZoneAndLocaleReceivers() {
        SvcSysConfig cfg = SvcSysConfig.getInstance(ctx);
        int deu = ('d' << 16) | ('e' << 8) | 'u';
        ContentValues prog = new ContentValues();
        prog.put("ServiceName", "CCTV-1");
        // The new row's key is the last path segment of the URI that insert returns.
        int key = Integer.parseInt(ctx.getContentResolver().insert(Program.URI.TABLE_PROGRAMS, prog).getLastPathSegment());
        ContentValues name = new ContentValues();
        // A German name row for that program, keyed by ProgramId and the packed language code,
        // which should replace ServiceName once the locale turns German.
        name.put("ProgramId", key);
        name.put("LanguageCode", deu);
        name.put("ProgramName", "Erstes");
        ctx.getContentResolver().insert(Program.URI.TABLE_PROGRAM_NAME, name);
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
            ctx.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            Locale.setDefault(Locale.GERMANY);
            RuntimeEnvironment.setQualifiers("de-rDE");
            ctx.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            ShadowLooper.idleMainLooper();
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
        // GMT+08:00 is stored as its offset in minutes: 8 * 60 = 480.
        assertEquals("480", SystemProperties.get("persist.sys.timezone_offset"));
        assertEquals(deu, cfg.getLanguageCode());
        assertEquals(deu, (int) ShadowJniSystemConfig.settings.get("language"));
        try (Cursor c = ctx.getContentResolver().query(Program.URI.TABLE_PROGRAMS, new String[] {"ServiceName"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // After the locale change, ServiceName holds the name whose language code matched.
            assertEquals("Erstes", c.getString(0));
        }
    }

    @Test
    public void boxInfoReportsTuneChangesOnly() {
        SvcSysInfo info = SvcSysInfo.getInstance(ctx);
        // The simulated box reports two DVB-C tuners.
        assertEquals(2, info.getTunerCount(TunerType.DVB_C));
        assertEquals(Box.boxId, SvcSysInfo.getBoxId());
        assertEquals(Box.softwareVersion, SvcSysInfo.getSoftwareVersion());
        // locks is a synchronized list, and each step pairs a 1 s looper advance with a 50 ms real
        // sleep.
        final List<Boolean> locks = Collections.synchronizedList(new ArrayList<Boolean>());
        // Polls the given transponder every 1000 ms on tuner 0.
        info.startMonitorTpTuneInfo(0, new StTunerLockParam(474000, 6875, 3), 1000, new SvcSysInfo.OnTpTuneListener() {
            @Override
            public void onTpTuneInfo(StTunerState state) {
                locks.add(state.lockState);
            }
        });
        for (int s = 0; s < 3; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            sleep();
        }
        // With the catalogue emptied, the transponder no longer locks for the next three ticks.
        Box.catalogue.clear();
        for (int s = 0; s < 3; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            sleep();
        }
        info.stopMonitorTpTuneInfo();
        // Six ticks give one true and one false, so repeated equal states are not reported.
        assertEquals(Arrays.asList(true, false), locks);
    }

    @Test
    public void epgServiceDescriptionsAndSearch() {
        SvcEPG epg = SvcEPG.getInstance(ctx);
        StServiceIdent cctv = new StServiceIdent(101, 1, 1);
        // Stores the short and extended description for event 7 of service 101/1/1; event 8 has
        // none and reads as null.
        ShadowJniEPG.descriptions.put(ShadowJniEPG.key(cctv, 7), new String[] {"Evening news", "Weather at the end"});
        assertEquals(0, epg.start());
        assertEquals("Evening news", epg.getEventDesc(cctv, 7));
        assertEquals("Weather at the end", epg.getEventExtraDesc(cctv, 7));
        assertNull(epg.getEventDesc(cctv, 8));
        epg.setEpgOsdShowListener(new SvcEPG.OnEpgOsdShowListener() {
            @Override
            public void onEpgOsdShow(String osd) {
                events.add(osd);
            }

            @Override
            public void onEpgOsdHide() {
                events.add("hide");
            }
        });
        epg.setEpgSearchListener(() -> events.add("round"));
        // the transponders the box knows are those a scan stored; one is enough here
        android.content.ContentValues tp = new android.content.ContentValues();
        // A transponder row as a scan would store it; its generated key is what
        // setSearchTransponder takes.
        tp.put("Frequency", 474000);
        tp.put("SymbolRate", 6875);
        tp.put("Modulation", 3);
        tp.put("NetworksId", 1);
        int key = Integer.parseInt(ctx.getContentResolver().insert(android.ccdt.dvb.provider.Program.URI.TABLE_TRANSPONDERS, tp)
                .getLastPathSegment());
        assertEquals(0, epg.setSearchTransponder(Collections.singleton(key)));
        ShadowLooper.idleMainLooper();
        // The search shows the frequency 474000 as "EPG 474 MHz", hides the OSD, then reports a
        // finished round.
        assertEquals(Arrays.asList("EPG 474 MHz", "hide", "round"), events);
        assertEquals(0, epg.stop());
        // stop clears the fake's started flag.
        assertFalse(ShadowJniEPG.started);
    }

    @Test
    public void otaDownloadWithEstimateThenRestart() throws Exception {
        // A catalogue OTA version one above the box's software version is detected at boot as an
        // upgrade, with no service-list update.
        Box.catalogue.get(0).otaSoftwareVersion = Box.softwareVersion + 1;
        SvcDvbUpdate update = SvcDvbUpdate.getInstance(ctx);
        assertTrue(update.isBootupDetectOtaUpgrade());
        assertFalse(update.isBootupDetectServiceListUpdate());
        final List<Integer> remain = new ArrayList<Integer>();
        File image = new File(ctx.getCacheDir(), "ota.bin");
        // Restart follows 3000 ms after success: none has happened at 21 s, and one has after 3
        // more seconds.
        update.setOtaAutoRestart(3000);
        assertEquals(0, update.startOtaUpgrade(image.getPath(), new OtaEventListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onImageDownloadProgress(int percent, int totalKb, int doneKb, int remainSecond) {
                events.add(percent + "%");
                remain.add(remainSecond);
            }
        }));
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("25%", "50%", "75%", "100%", "success"), events);
        // 5 s for the first quarter: still the 10-minute countdown; then 10 s for half: 10 s to go
        assertEquals(Arrays.asList(595, 10, 5, 0), remain);
        // The downloaded image written to ota.bin is 65536 bytes.
        assertEquals(64 * 1024, image.length());
        assertFalse(Box.calls.contains("restart to upgrade"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(Box.calls.contains("restart to upgrade"));
    }

    @Test
    public void otaRemainingTimeAtItsEdges() {
        OtaRemainSecondCalcalate calc = new OtaRemainSecondCalcalate();
        // prepare starts the clock, and until 10 s have passed the answer is 600 minus the whole
        // seconds elapsed.
        calc.prepare();
        assertEquals(600, calc.getRemainSecond());
        calc.setTotalSizeKB(1000);
        calc.setDownloadSizeKB(100);
        SystemClock.sleep(9999);
        // At 9999 ms the countdown still applies: 600 - 9 = 591 would be truncation of 9.999 the
        // other way, and the result is 590.
        assertEquals(590, calc.getRemainSecond());
        SystemClock.sleep(1);
        // At 10 s the rate takes over: 100 KB in 10 s is 10 KB/s, and 900 KB left gives 90 s.
        assertEquals(90, calc.getRemainSecond());
        calc.setDownloadSizeKB(50);
        calc.setTotalSizeKB(80);
        // A smaller downloaded size and a total below it leave the estimate at 90.
        assertEquals(90, calc.getRemainSecond());
        calc.setDownloadSizeKB(1000);
        // Once the downloaded size reaches the total, 0 seconds remain.
        assertEquals(0, calc.getRemainSecond());
    }

    @Test
    public void dataBroadcastPagesReachEveryListener() {
        SvcDataBraodCast dvb = SvcDataBraodCast.getInstance(ctx);
        SvcDataBraodCast.DataBroadCastListener l = (SvcDataBraodCast.DataBroadCastListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SvcDataBraodCast.DataBroadCastListener.class},
                (proxy, m, args) -> {
                    // equals compares by identity, so adding and removing the same proxy finds it.
                    if (m.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    // Each other call is logged by method name, plus a String argument as is or a
                    // Parcel argument read into StTextContent.
                    events.add(m.getName() + (args != null && args[0] instanceof String ? " " + args[0]
                            : args != null ? " " + new android.ccdt.dvb.data.StTextContent((Parcel) args[0]) : ""));
                    return null;
                });
        dvb.setDataBroadCastListener(l);
        // Registering the same proxy twice makes every callback arrive twice in the list.
        dvb.setDataBroadCastListener(l); // a second listener reads the same page
        assertEquals(0, SvcDataBraodCast.open());
        assertEquals(0, SvcDataBraodCast.start());
        assertEquals(0, SvcDataBraodCast.setHomePage("/dvn/index.htm"));
        assertEquals(0, SvcDataBraodCast.changeService("/dvn/news.htm"));
        assertEquals(0, SvcDataBraodCast.stop());
        // After stop, changing service returns -1, and the sport page never reaches a listener.
        assertEquals(-1, SvcDataBraodCast.changeService("/dvn/sport.htm"));
        SvcDataBraodCast.close();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onTunnerLocked", "onTunnerLocked", "onPrepareOk /dvn/index.htm", "onPrepareOk /dvn/index.htm",
                "onPageUpdate /dvn/index.htm", "onPageUpdate /dvn/index.htm", "onPageUpdate /dvn/news.htm",
                "onPageUpdate /dvn/news.htm"), events);
        assertTrue(dvb.removeDataBroadCastListener(l));
        // Both registrations are removed in turn, each returning true.
        assertTrue(dvb.removeDataBroadCastListener(l));
    }

    /**
     * A real 50 ms pause, used by the tuner monitor test on top of the looper clock; an
     * interruption fails the test as an AssertionError.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
