/*
 * Drives the primary live player over a scanned simulated box. It covers starting, switching and
 * stopping channels, play lists and favourites, sound and picture settings, and audio, subtitle
 * and teletext tracks. It also covers now/next and guide data, parental and channel locks, channel
 * editing, stream events and clock, update detection and picture-in-picture. Before each test,
 * setup edits CCTV-1's tracks in the host catalogue before the scan, so the scan stores them. It
 * then opens the primary helper with a listener that records events as strings and counts starts,
 * and selects the TV play list. Playback is asynchronous: play() waits for the start count to
 * rise, and the other checks poll with OnBox.waitFor or idle the main looper.
 */
package stb.dvb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.dvb.LivePlayHelper;
import android.ccdt.dvb.PipControlHelper;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StAudioTrack;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StPidStream;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.UsersData;
import android.ccdt.dvb.provider.utils.ProgramSortUtils;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stb.host.Box;

@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    private Context ctx;
    private LivePlayHelper live;
    private final List<String> events = new ArrayList<String>();
    /**
     * Incremented by onPlayStart; play() waits for it to pass its value at the time of the call.
     */
    private int started;

    @Before
    public void scanAndOpen() throws Exception {
        ctx = OnBox.start();
        // CCTV-1 carries a second audio language, subtitles and teletext
        StChannel cctv1 = Box.catalogue.get(0).services.get(0);
        StAudioTrack english = new StAudioTrack();
        english.streamPid = 0x300;
        english.pesType = 3;
        english.langCode = lang("eng");
        english.ftaFlag = true;
        cctv1.audioTrack[0].langCode = lang("chi");
        // The original audio track is relabelled "chi" and kept first, with English appended as
        // the second track.
        cctv1.audioTrack = new StAudioTrack[] {cctv1.audioTrack[0], english};
        cctv1.subtitle = new StPidStream[] {stream(0x400, "chi")};
        cctv1.teletext = new StPidStream[] {stream(0x500, "eng")};
        // The scan must find these five services in this order.
        assertEquals(Arrays.asList("CCTV-1", "CCTV-2", "Radio One", "News", "Sports"), OnBox.scan(ctx));
        live = LivePlayHelper.getInstance(ctx, LivePlayMode.Primary);
        live.setOnEventListener(new LivePlayHelper.OnEventListener() {
            @Override
            public void onPlayStart(int requestCnt, int replyCnt) {
                started++;
            }

            @Override
            public void onPlayStop() {
                events.add("stop");
            }

            @Override
            public void onStreamLost() {
                events.add("lost");
            }

            @Override
            public void onStreamResume() {
                events.add("back");
            }

            @Override
            public void onEpgPFEventUpdate() {
                events.add("pf");
            }

            @Override
            public void onEpgGuideEventUpdate(Cursor guide) {
                events.add("guide");
            }

            @Override
            public void onCurrentLockFlagChanged(boolean locked) {
                events.add(locked ? "locked" : "unlocked");
            }
        });
        // Service type 1 is digital TV in DVB, so the list ordered by logic number holds 101, 102,
        // 201 and 202 but not the radio service.
        live.switchPlayList(LivePlayHelper.PlayListType.ServiceType, 1, 0, LivePlayHelper.PlayListOrder.ByLogicNumber);
    }

    private static int lang(String iso) {
        // Packs three characters into one int, first in bits 16-23; for "eng" this gives 0x65 <<
        // 16 | 0x6E << 8 | 0x67 = 0x656E67.
        return iso.charAt(0) << 16 | iso.charAt(1) << 8 | iso.charAt(2);
    }

    private static StPidStream stream(int pid, String iso) {
        StPidStream s = new StPidStream();
        s.streamPid = pid;
        // Subtitle and teletext streams are both given PES type 6.
        s.pesType = 6;
        s.langCode = lang(iso);
        return s;
    }

    private int play(ContentValues program) {
        assertNotNull(program);
        // The target is fixed before waiting, so a later start cannot move the goal while polling.
        int n = started + 1;
        OnBox.waitFor(() -> started >= n);
        // Slot 0 of the host's playing array is the primary player.
        return Box.playing[0].serviceIdent.serviceId;
    }

    @Test
    public void playPauseResumeStop() {
        assertEquals(101, play(live.StartProgram()));
        assertEquals(0, live.pause());
        // The pause result reaches the host through the main looper, so the looper is idled before
        // Box.paused is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(Box.paused[0]);
        assertEquals(0, live.resume());
        ShadowLooper.idleMainLooper();
        assertFalse(Box.paused[0]);
        live.StopProgram();
        // Stop is complete only after the "stop" event; after that the host slot is empty.
        OnBox.waitFor(() -> events.contains("stop"));
        assertNull(Box.playing[0]);
    }

    @Test
    public void switchingChannels() {
        assertEquals(101, play(live.StartProgram()));
        assertEquals(102, play(live.switchToNextProgram()));
        assertEquals(101, play(live.switchToPreviousProgram()));
        // Previous from the first channel, 101, wraps to the last in the list, 202.
        assertEquals(202, play(live.switchToPreviousProgram()));
        assertEquals(201, play(live.switchToSpecialByLogicNum(3)));
        assertEquals(202, play(live.switchToSpecialByServiceName("Sports")));
        assertEquals(102, play(live.switchToSpecialByServiceIdent(new StServiceIdent(102, 1, 1))));
        // Going back returns to 202, the channel played before 102.
        assertEquals(202, play(live.switchBackProgram()));
        // 202 carries logic number 4.
        assertEquals(4, live.getCurrentLogicNum());
        assertEquals(101, play(live.switchToSpecialByServiceKey(1)));
    }

    @Test
    public void playLists() {
        assertEquals(101, play(live.StartProgram()));
        // Service type 2 is radio, so the new list holds only 103.
        assertTrue(live.switchPlayList(LivePlayHelper.PlayListType.ServiceType, 2, 0, LivePlayHelper.PlayListOrder.ByLogicNumber));
        assertEquals(1, live.getProgramCursor().getCount());
        assertEquals(103, play(live.StartProgram()));
        // Marks a favourite while 103 plays; the radio favourite list then has one entry.
        assertTrue(live.setProgramFavorite(1));
        assertTrue(live.switchPlayList(LivePlayHelper.PlayListType.Favorite, 2, 0, LivePlayHelper.PlayListOrder.ByLogicNumber));
        assertEquals(1, live.getProgramCursor().getCount());
    }

    @Test
    public void soundAndPicture() throws Exception {
        assertEquals(101, play(live.StartProgram()));
        // Integer division, so the getter must return exactly the same quotient.
        int level = live.setVolume(live.getAudioLevelCount() / 4);
        assertEquals(live.getAudioLevelCount() / 4, live.getVolume());
        assertTrue(level >= 0);
        assertTrue(live.setMute(true));
        assertTrue(live.isMute());
        live.setAudioMode(2);
        assertEquals(2, live.getAudioMode());
        live.setVolumeStyle(UsersData.SaveStyle.ByProgram);
        // The saved style changes asynchronously, so the test polls for it.
        OnBox.waitFor(() -> live.getVolumeStyle() == UsersData.SaveStyle.ByProgram);
        // Clearing the slot lets the wait below see only the new rectangle.
        Box.videoWindow[0] = null;
        live.setVideoWindowRect(new Rect(100, 50, 740, 410));
        OnBox.waitFor(() -> Box.videoWindow[0] != null);
        // The Rect is left, top, right, bottom; the host records x, y, width and height, so 740 -
        // 100 = 640 and 410 - 50 = 360.
        assertArrayEquals(new int[] {100, 50, 640, 360}, Box.videoWindow[0]);
        assertTrue(live.setVideoMute(true));
        assertEquals(1, Box.videoMute[0]);
    }

    @Test
    public void audioSubtitleAndTeletextTracks() {
        assertEquals(101, play(live.StartProgram()));
        assertEquals(2, live.getMultiAudioList().length);
        // Choosing English (pid 0x300) must put it first in the host's audio track list.
        live.switchMultiAudio(1, LivePlayHelper.EsListOrderStyle.SelectKeepFirst);
        OnBox.waitFor(() -> Box.playing[0] != null && Box.playing[0].audioTrack[0].streamPid == 0x300);
        assertEquals(1, live.getSubtitleList().length);
        live.startSubtitle(0, LivePlayHelper.EsListOrderStyle.Constant);
        // String concatenation prints the pid in decimal, so the expected call text is "subtitle 0
        // 1024".
        OnBox.waitFor(() -> Box.calls.contains("subtitle 0 " + 0x400));
        assertEquals(1, live.getTeletextList().length);
        live.startTeletext(0, 1, 100, LivePlayHelper.EsListOrderStyle.Constant);
        // Teletext pid 0x500 prints as 1280, followed by the two page arguments passed through as
        // 1 and 100.
        OnBox.waitFor(() -> Box.calls.contains("teletext 0 " + 0x500 + " 1 100"));
    }

    @Test
    public void programmeInfoAndGuide() {
        long now = System.currentTimeMillis();
        // Durations are in minutes, as the 30-minute news gives 1800000 ms below; it began ten
        // minutes ago, so it is the current event.
        Box.eit(ctx.getContentResolver(), Box.catalogue.get(0).services.get(0), 0, 1, "Morning News", now - 600000, 30);
        Box.eit(ctx.getContentResolver(), Box.catalogue.get(0).services.get(0), 1, 2, "Weather", now + 1200000, 10);
        Box.eit(ctx.getContentResolver(), Box.catalogue.get(0).services.get(0), 2, 3, "Film", now + 7200000, 90);
        assertEquals(101, play(live.StartProgram()));
        ContentValues info = live.getMessage();
        assertEquals("Morning News", info.getAsString("pName"));
        assertEquals("Weather", info.getAsString("fName"));
        assertEquals(1800000L, info.getAsLong("pEndTime") - info.getAsLong("pStartTime"));
        // The guide is asked for from two hours ahead, when Film starts.
        Cursor guide = live.getEpgInfo(new Date(now + 7200000), 0);
        assertNotNull(guide);
        assertTrue(guide.getCount() >= 1);
        guide.close();
        // A new event id at the same position as Weather must raise the now/next update.
        Box.eit(ctx.getContentResolver(), Box.catalogue.get(0).services.get(0), 1, 4, "Sports Today", now + 1200000, 10);
        OnBox.waitFor(() -> events.contains("pf"));
        // Replacing the event at Film's position must raise the guide update.
        Box.eit(ctx.getContentResolver(), Box.catalogue.get(0).services.get(0), 2, 5, "Late News", now + 9000000, 30);
        OnBox.waitFor(() -> events.contains("guide"));
    }

    @Test
    public void lockRulesAtTheirEdges() throws Exception {
        long now = System.currentTimeMillis();
        // Event 5 runs now on the second service (102), so that channel's rating is set by this
        // event.
        Box.eit(ctx.getContentResolver(), Box.catalogue.get(0).services.get(1), 0, 5, "Late Film", now - 600000, 90);
        SvcSysConfig.getInstance(ctx).setParentRating(5);
        OnBox.waitFor(() -> SvcSysConfig.getInstance(ctx).getParentRating() == 5);
        assertEquals(101, play(live.StartProgram()));
        // rating 5 of a system rating 5 plays; the channel lock holds only while the menu lock is on
        setRating(5);
        assertEquals(102, play(live.switchToNextProgram()));
        assertFalse(events.contains("locked"));
        // Raising the rating to 6 locks 102; switching to it gives a program but raises "locked"
        // and leaves the host idle.
        setRating(6);
        assertEquals(101, play(live.switchToPreviousProgram()));
        assertNotNull(live.switchToNextProgram());
        OnBox.waitFor(() -> events.contains("locked"));
        assertNull(Box.playing[0]);

        events.clear();
        // Rating 0 lifts the parental block, so only the channel lock remains to test.
        setRating(0);
        assertTrue(live.setProgramLock(2, true));
        // The play list is refreshed so it sees the new lock.
        live.refreshPlayList();
        assertEquals(101, play(live.switchToPreviousProgram()));
        // With the menu lock setting on, the locked channel raises "locked" again, and unlocking
        // it starts 102.
        Settings.System.putInt(ctx.getContentResolver(), LivePlayHelper.SETTINGS_MENU_LOCK, 1);
        assertNotNull(live.switchToNextProgram());
        OnBox.waitFor(() -> events.contains("locked"));
        assertTrue(live.unlockProgram());
        OnBox.waitFor(() -> Box.playing[0] != null);
        assertEquals(102, Box.playing[0].serviceIdent.serviceId);
    }

    /**
     * Writes the ParentRating of event 5 straight into the now/next table, as if the stream had
     * changed it.
     */
    private void setRating(int rating) {
        ContentValues v = new ContentValues();
        v.put("ParentRating", rating);
        ctx.getContentResolver().update(android.ccdt.dvb.provider.Epg.URI.PF, v, "EventId = 5", null);
    }

    @Test
    public void channelEdit() {
        assertEquals(101, play(live.StartProgram()));
        // One row is renamed, so the new name can be used for switching.
        assertEquals(1, live.renameProgram(2, "CCTV-2 HD"));
        assertEquals(102, play(live.switchToSpecialByServiceName("CCTV-2 HD")));
        // Deleting the playing channel leaves three TV names in logic-number order.
        assertTrue(live.deleteCurrentProgram());
        assertEquals(Arrays.asList("CCTV-1", "News", "Sports"), names());
        live.programCompositor(0, 1, 2, 5);
        assertEquals(Arrays.asList("News", "Sports", "CCTV-1"), names());
        // sort keys: by name, then two swapped
        assertTrue(ProgramSortUtils.resetSortKeyByColumns(ctx, new String[] {"ServiceName"}, null));
        assertTrue(ProgramSortUtils.switchSortKey(ctx, 1, 5));
        assertEquals(Arrays.asList("Sports", "News", "CCTV-1"), names("SortKey"));
    }

    private List<String> names() {
        return names("LogicNumber");
    }

    private List<String> names(String order) {
        List<String> names = new ArrayList<String>();
        // Lists only TV services (type 1), in the given column order.
        Cursor c = ctx.getContentResolver().query(Program.URI.TABLE_PROGRAMS, new String[] {"ServiceName"},
                "ServiceType = 1", null, order);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void eventsAndClockFromTheStream() {
        assertEquals(101, play(live.StartProgram()));
        Box.playEvent(0, 3);
        Box.playEvent(0, 4);
        OnBox.waitFor(() -> events.contains("back"));
        // Only the tail from the first "lost" is checked, so earlier events do not matter, but
        // "lost" must come just before "back".
        assertEquals(Arrays.asList("lost", "back"), events.subList(events.indexOf("lost"), events.size()));

        Box.streamTime(2 * 3600000L);
        OnBox.waitFor(() -> !org.robolectric.Shadows.shadowOf((android.app.Application) ctx).getBroadcastIntents().isEmpty());
        Intent adjusted = org.robolectric.Shadows.shadowOf((android.app.Application) ctx).getBroadcastIntents().get(0);
        assertEquals("cn.mivinex.dvbplayer.utils.LivePlayHelper.ADJUST_TIME", adjusted.getAction());
        // The test requires the "mjd" extra to be present and above 40000; a missing extra reads
        // as 0.
        assertTrue(adjusted.getIntExtra("mjd", 0) > 40000);

        // The handler changes the JVM default zone, so the old one is restored even if the wait
        // fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            Box.streamTimeZone(480);
            // A stream offset of 480 minutes is 8 * 3600000 ms.
            OnBox.waitFor(() -> TimeZone.getDefault().getRawOffset() == 8 * 3600000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void updateDetection() {
        // An OTA version one above the running software on the first transponder, and a new NIT
        // version on the second.
        Box.catalogue.get(0).otaSoftwareVersion = Box.softwareVersion + 1;
        Box.catalogue.get(1).param.nNITVersion = 2;
        final List<String> found = new ArrayList<String>();
        LivePlayHelper.DetecterListener listener = new LivePlayHelper.DetecterListener() {
            @Override
            public void onDetectOTAUpgrade() {
                found.add("ota");
            }

            @Override
            public void onAllServiceListChanged() {
                found.add("list");
            }

            @Override
            public void onDetectEnd() {
                found.add("end");
            }
        };
        // At 474000 the scan is expected to find only the OTA, and at 482000 only the list change,
        // each followed by the end notice.
        assertEquals(0, live.startupDetectTpUpdate(3, new StTunerLockParam(474000, 6875, 3), 5000, listener));
        OnBox.waitFor(() -> found.contains("end"));
        assertEquals(Arrays.asList("ota", "end"), found);
        found.clear();
        assertEquals(0, live.startupDetectTpUpdate(3, new StTunerLockParam(482000, 6875, 3), 5000, listener));
        OnBox.waitFor(() -> found.contains("end"));
        assertEquals(Arrays.asList("list", "end"), found);
    }

    @Test
    public void pictureInPicture() throws Exception {
        assertEquals(101, play(live.StartProgram()));
        // The secondary helper plays into slot 1 of the host arrays.
        LivePlayHelper pip = LivePlayHelper.getInstance(ctx, LivePlayMode.Secondary);
        assertTrue(pip.initPipPlayList());
        assertNotNull(pip.StartPipProgramPlay(true));
        OnBox.waitFor(() -> Box.playing[1] != null);
        PipControlHelper window = PipControlHelper.getInstance(ctx);
        window.setPipStatus(true);
        window.setPipMode(PipControlHelper.PipMode.NormalMode);
        assertTrue(window.setPipGravity(PipControlHelper.PipGravity.RightTop));
        // For the top-right corner the window is 417x234 at x 853; 853 + 417 = 1270 leaves a
        // 10-pixel right margin, the same as the top offset.
        assertArrayEquals(new int[] {853, 10, 417, 234}, Box.videoWindow[1]);
    }
}
