/*
 * Drives the PVR SDK on the simulated box, starting from a power-on that adds one transponder and
 * uses a folder in the app cache as the USB disk. Each test records service 101 through the record
 * helper and advances the main looper in whole seconds with wait. It then checks the files written
 * and the strings that the listeners append to the shared events log. Playback and the library
 * each work on a recording made first in the same test, while the USB test feeds mount paths
 * through system properties and registered StatFs stats.
 */
package stb.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.data.PlaySpeed;
import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.pvr.PvrPlayback;
import android.ccdt.pvr.PvrPlaybackList;
import android.ccdt.pvr.PvrRecord;
import android.ccdt.pvr.UsbUtils;
import android.ccdt.pvr.data.PvrListEntry;
import android.ccdt.pvr.data.PvrPlaybackParam;
import android.ccdt.pvr.data.PvrRecordParam;
import android.ccdt.pvr.data.PvrServiceInfo;
import android.graphics.Rect;
import android.os.SystemProperties;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import stb.host.Box;
import stb.host.ShadowJniMosaicCapture;
import stb.host.ShadowJniPvrRecord;

/** PVR record, playback and time shift, library and USB disks on a box with one cable transponder. */
@RunWith(RobolectricTestRunner.class)
public class PvrTest {

    /**
     * Root under which each recording gets its own folder, holding data.mpg and a thumbnails
     * directory.
     */
    private File disk;
    /**
     * One ordered log for every listener in a test, so a single list comparison checks both which
     * callbacks ran and their interleaving.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void powerOn() {
        // These SDK class names are handed to Box.forgetSdkState before Box.powerOn.
        Box.forgetSdkState("android.ccdt.pvr.PvrRecord", "android.ccdt.pvr.PvrPlayback", "android.ccdt.pvr.PvrPlaybackList",
                "android.ccdt.pvr.jni.JniPvrRecord", "android.ccdt.pvr.jni.JniPvrPlayback", "android.ccdt.pvr.jni.JniPvrPlaybackList");
        Box.powerOn();
        // Runs after powerOn, so a test that changes diskFreeKB does so on top of this reset.
        ShadowJniPvrRecord.reset();
        Box.addTp(474000, 6875, 3, 1, 1);
        disk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "usb1");
    }

    /**
     * Advances the Robolectric main looper clock, running whatever falls due in that span; the
     * tests measure recorded and played seconds by this clock.
     */
    private static void wait(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Records CCTV-1 (service 101) into disk/name for up to limitSec, returning the recorder. */
    private PvrRecord record(String name, int limitSec, boolean timeshift) {
        // sizeInSecond takes limitSec; with 0 the tests below see no time-limit stop, even after
        // 116 s.
        PvrRecordParam param = new PvrRecordParam();
        param.filename = new File(disk, name).getPath();
        param.bTimeshift = timeshift;
        param.servInfo = new PvrServiceInfo();
        param.servInfo.servKey = 1;
        param.servInfo.servIdent = new StServiceIdent(101, 1, 1);
        param.servInfo.servName = new StTextContent("CCTV-1", CharCode.UTF8);
        param.servInfo.sizeInSecond = limitSec;
        // Takes recorder 0 and fails the test at once if open or start returns anything but 0.
        PvrRecord rec = PvrRecord.getFreeInstance(0);
        assertEquals(0, rec.open(param, new PvrRecord.OnEventListener() {
            @Override
            public void onAsyncRequestResult(int devId, int msgId, Object param) {
                events.add("rec " + msgId);
            }

            @Override
            public void onRecReachTimeLimit(int devId) {
                events.add("time limit");
            }

            @Override
            public void onRecDiskFull(int devId) {
                events.add("disk full");
            }

            @Override
            public void onTunerLockFailed(int devId) {
                events.add("tuner lost");
            }
        }));
        assertEquals(0, rec.start());
        return rec;
    }

    @Test
    public void recordWritesStreamAndThumbnailsUntilItsTimeLimit() {
        PvrRecord rec = record("rec1", 120, false);
        wait(70);
        // One recorded second per looper second: 70 s waited gives position 70.
        assertEquals(70, rec.getPosition());
        assertEquals(1, PvrRecord.getRecList().size());
        File thumbs = new File(disk, "rec1/thumbnails");
        String[] names = thumbs.list();
        Arrays.sort(names);
        // At 70 s two thumbnails exist; the names are sorted because File.list gives no order.
        assertEquals(Arrays.asList("thumbnail-0.png", "thumbnail-1.png"), Arrays.asList(names));
        wait(60);
        assertEquals(Arrays.asList("rec 0", "rec 4", "time limit"), events);
        // The file holds 1024 bytes per second, so 120 s gives 122880 bytes, although 130 s were
        // waited, because the limit stopped it.
        assertEquals(120 * 1024, new File(disk, "rec1/data.mpg").length());
        // Once the time limit ends the recording, the active list no longer holds it.
        assertTrue(PvrRecord.getRecList().isEmpty());
    }

    @Test
    public void recordOffAirStopsWhenTheDiskIsFull() {
        Box.catalogue.clear();
        // With only 30 KB free, the recording stops after 30 s at 1 KB per second, before the 40 s
        // wait ends, and the file is 30720 bytes.
        ShadowJniPvrRecord.diskFreeKB = 30;
        record("rec2", 0, false);
        wait(40);
        // With the catalogue emptied, tuning fails, yet the recording still starts and writes
        // until the disk is full.
        assertEquals(Arrays.asList("rec 0", "tuner lost", "rec 4", "disk full"), events);
        assertEquals(30 * 1024, new File(disk, "rec2/data.mpg").length());
    }

    @Test
    public void playbackPausesSeeksChangesSpeedAndEnds() {
        PvrRecord rec = record("rec1", 0, true);
        wait(100);
        PvrPlayback play = PvrPlayback.getInstance();
        PvrPlaybackParam param = new PvrPlaybackParam();
        // a recording that is not there fails at once; the retry's session stays open
        param.filename = new File(disk, "none").getPath();
        assertEquals(-1, play.open(param, null));
        param.filename = new File(disk, "rec1").getPath();
        param.bTimeshift = true;
        assertEquals(0, play.open(param, new PvrPlayback.OnEventListener() {
            @Override
            public void onAsyncRequestResult(int event, Object value) {
                // Playback events are logged as their code, plus the value when one comes with it,
                // e.g. "12 100" for the seek.
                events.add(event + (value == null ? "" : " " + value));
            }

            @Override
            public void onEventReachEof() {
                events.add("eof");
            }

            @Override
            public void onEventReachBof() {
                events.add("bof");
            }
        }));
        assertEquals(0, play.start(new Rect(0, 0, 1280, 720)));
        wait(10);
        // Ten looper seconds at normal speed give position 10; the 5 s of pause then leave it
        // unchanged.
        assertEquals(10, play.getCurPosition());
        play.pause();
        wait(5);
        play.resume();
        assertEquals(10, play.getCurPosition());
        // A snapshot taken at 65 s carries service 101's capture colour at pixel (0,0).
        assertEquals(ShadowJniMosaicCapture.color(101), play.getSnapshotBySecond(65).getPixel(0, 0));
        play.seekTo(100, 0);
        play.setSpeed(PlaySpeed.Forward_2X);
        wait(1);
        assertEquals(PlaySpeed.Forward_2X, play.getSpeed());
        // time shift: the recording has grown to 116 s while the player went on at 2x
        assertEquals(116, play.getDurPosition());
        // After the recorder stops, the 2x player reaches the end; then Backward_32X reaches the
        // start within 5 s, giving eof and bof.
        rec.stop();
        wait(10);
        play.setSpeed(PlaySpeed.Backward_32X);
        wait(5);
        assertEquals(Arrays.asList("rec 0", "rec 4", "0", "4", "8", "10", "12 100", "14 Forward_2X", "rec 6", "eof",
                "14 Backward_32X", "bof"), events);
        // values()[0] is the first stop mode the enum declares.
        play.stop(VideoStopMode.values()[0]);
        play.close();
    }

    @Test
    public void libraryScansRenamesAndDeletes() {
        PvrRecord rec = record("rec1", 0, false);
        wait(20);
        rec.stop();
        rec.close();
        // The second after close lets pending record events arrive; they are then cleared so only
        // scan events remain.
        wait(1);
        events.clear();
        PvrPlaybackList lib = PvrPlaybackList.getInstance();
        lib.open();
        lib.setOnEventListener(new PvrPlaybackList.OnEventListener() {
            @Override
            public void onScanEnterDir() {
                events.add("enter");
            }

            @Override
            public void onScanNewPvrData(PvrListEntry file) {
                events.add(file.servInfo.servName + " " + file.servInfo.recTimeSec);
            }

            @Override
            public void onScanDirAllDone() {
                events.add("done");
            }
        });
        assertEquals(0, lib.scanDirectory(disk.getPath()));
        wait(1);
        // The scan enters the disk, reports the one recording with its service name and its 20
        // recorded seconds, then finishes.
        assertEquals(Arrays.asList("enter", "CCTV-1 20", "done"), events);
        List<PvrListEntry> cache = lib.getCacheList();
        assertEquals(1, cache.size());
        assertEquals(ShadowJniMosaicCapture.color(101), cache.get(0).bitmap.getPixel(0, 0));
        String renamed = new File(disk, "news").getPath();
        // Rename takes the full old path but a bare new name, and the result lies beside the old
        // folder on the same disk.
        assertEquals(0, lib.reNamePvrRecord(new File(disk, "rec1").getPath(), "news"));
        assertEquals(0, lib.scanFile(renamed));
        // scanFile fills the static mPvrListEntry, here with the renamed path.
        assertEquals(renamed, PvrPlaybackList.mPvrListEntry.path.toString());
        assertEquals(0, lib.deletePvrRecord(renamed));
        // After deletion, scanning fails with -1, clears mPvrListEntry and the folder is gone.
        assertEquals(-1, lib.scanFile(renamed));
        assertNull(PvrPlaybackList.mPvrListEntry);
        assertFalse(new File(renamed).exists());
    }

    @Test
    public void usbDisksFromTheBoxProperties() {
        ShadowStatFs.registerStats("/mnt/usb1", 1000, 500, 500);
        ShadowStatFs.registerStats("/mnt/usb2", 1000, 500, 500);
        SystemProperties.set(UsbUtils.PROPERTY_KEY_USB_COUNT, "2");
        // The value has outer spaces, an empty entry and /mnt/gone, which has no StatFs stats
        // registered here; the result holds only the two trimmed registered paths, in order.
        SystemProperties.set(UsbUtils.PROPERTY_KEY_USB_PATH, " /mnt/usb1;;/mnt/gone;/mnt/usb2 ");
        assertEquals(Arrays.asList("/mnt/usb1", "/mnt/usb2"), UsbUtils.getUsbDevicePaths1());
        SystemProperties.set(UsbUtils.PROPERTY_KEY_USB_PATH, "/mnt/usb1");
        // A single path yields one entry even though the count property still says 2.
        assertEquals(Arrays.asList("/mnt/usb1"), UsbUtils.getUsbDevicePaths1());
    }
}
