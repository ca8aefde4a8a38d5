/*
 * Tests the IP over-the-air upgrade client against a local server. First, detection must return
 * nothing for the replies that deny an upgrade. Then come full and resumed downloads that end in
 * success or an MD5 failure, a cancel followed by a download that completes, and the
 * remaining-time estimate. A properties file in the working directory points the client at the
 * server's check URL and at a temporary download folder for the whole class. Each download goes
 * through one helper that publishes an image, detects it, starts the download and waits for the
 * listener to report an end.
 */
package stb.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.ota.Ota;
import android.ccdt.ota.OtaEventListener;
import android.ccdt.ota.OtaRemainSecondCalcalate;
import android.ccdt.ota.OtaUpgradeInfo;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import stb.host.net.OtaServer;

/** IP-OTA: the check's replies, downloads (fresh and resumed) with the MD5 check, cancel, remaining time. */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {

    /**
     * Read by the client for server_url and local_file_path; the folder path ends with a slash, so
     * file names are appended directly.
     */
    private static final File SETTINGS = new File("netota.properties");
    private static OtaServer server;
    private static File dir;
    /**
     * Written from listener callbacks on the download's thread and read by the test thread, hence
     * volatile; -1 means no progress has been heard yet.
     */
    private static volatile int firstProgress;

    @BeforeClass
    public static void startServer() throws Exception {
        // The serial and manufacturer given here are the ones the check accepts; tests that change
        // them set them back so that later detections succeed.
        server = new OtaServer("000000001", "24");
        dir = new File(Files.createTempDirectory("ota").toFile(), "images");
        Files.write(SETTINGS.toPath(), ("server_url=" + server.checkUrl() + "\nlocal_file_path=" + dir + "/\n").getBytes());
    }

    @AfterClass
    public static void stopServer() {
        SETTINGS.delete();
        server.stop();
    }

    @Test
    public void checkGivesNoUpgradeForTheOtherRepliesAndForAMissingHeader() {
        Ota ota = Ota.getInstance(RuntimeEnvironment.getApplication());
        server.publish("1.0.0.1", "same.bin", new byte[10]);
        assertNull(ota.detectUpgradeInfo()); // You-are-the-latest
        server.publish("1.0.0.9", "new.bin", new byte[10]);
        server.serial = "999";
        assertNull(ota.detectUpgradeInfo()); // Illegal-serialnum
        server.serial = "000000001";
        server.manufacturer = "99";
        assertNull(ota.detectUpgradeInfo()); // Client-illegal
        server.manufacturer = "24";
        server.withheldHeaders.add("File-MD5");
        assertNull(ota.detectUpgradeInfo()); // Have-a-new without its MD5
        // The shared server must be left sending every header, or later tests would see no
        // upgrade.
        server.withheldHeaders.clear();
    }

    @Test
    public void downloadsOneImageAfterAnotherResumesAndChecksMd5() throws Exception {
        Ota ota = Ota.getInstance(RuntimeEnvironment.getApplication());
        byte[] first = image(1), second = image(2);
        assertEquals("ok", download(ota, "1.0.0.2", "fw2.bin", first, null));
        assertArrayEquals(first, Files.readAllBytes(new File(dir, "fw2.bin").toPath()));

        // a second download in the same process, resumed from half of the file
        assertEquals("ok", download(ota, "1.0.0.3", "fw3.bin", second, Arrays.copyOf(second, second.length / 2)));
        // The server saw the request start at the half already on disk, so the client resumed
        // rather than restarted.
        assertEquals(second.length / 2, server.lastOffset);
        assertArrayEquals(second, Files.readAllBytes(new File(dir, "fw3.bin").toPath()));
        assertEquals(0, firstProgress); // heard before any byte came: nothing is left of the first download

        // resumed from a half that is not the image's: the MD5 check fails
        assertEquals("md5 failed", download(ota, "1.0.0.4", "fw4.bin", second, new byte[second.length / 2]));
    }

    @Test
    public void cancelStopsTheDownloadAndTheNextOneCompletesIt() throws Exception {
        Ota ota = Ota.getInstance(RuntimeEnvironment.getApplication());
        // 4 << 20 is 4,194,304 bytes, filled with seeded random data.
        byte[] big = new byte[4 << 20];
        new Random(5).nextBytes(big);
        server.publish("1.0.0.5", "fw5.bin", big);
        ota.detectUpgradeInfo();
        Integer[] cancelled = new Integer[1];
        boolean[] succeeded = new boolean[1];
        assertEquals(0, ota.startUpgradeDownload(new OtaEventListener() {
            @Override
            public void onImageDownloadStart() {
                // The cancel is made from inside the start callback, and its return code is kept
                // for the test thread to check.
                cancelled[0] = ota.cancelUpgradeDownload();
            }

            @Override
            public void onSuccess() {
                succeeded[0] = true;
            }
        }));
        Wait.until(() -> cancelled[0] != null);
        assertEquals(0, (int) cancelled[0]);
        // After a second's pause no success has been reported, and the file on disk is shorter
        // than the image.
        Thread.sleep(1000);
        assertFalse(succeeded[0]);
        assertTrue(new File(dir, "fw5.bin").length() < big.length);
        // No partial file is written here; the part left by the cancelled download is still in the
        // folder when this download starts.
        assertEquals("ok", download(ota, "1.0.0.5", "fw5.bin", big, null));
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "fw5.bin").toPath()));
    }

    @Test
    public void remainingTimeIsTheTimeForTheRestOfTheImage() {
        OtaRemainSecondCalcalate calc = new OtaRemainSecondCalcalate();
        calc.prepare();
        calc.setTotalSizeKB(1000);
        calc.setDownloadSizeKB(250);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // 250 KB in 20 s is 12.5 KB/s, so the remaining 750 KB take 60 s.
        assertEquals(60, calc.getRemainSecond());
    }

    /**
     * Returns ok, md5 failed or failed, from the listener callback that reports the end; a partial
     * file, when given, is written under the image's name before detection.
     */
    private static String download(Ota ota, String version, String name, byte[] image, byte[] partial) throws Exception {
        server.publish(version, name, image);
        if (partial != null) {
            dir.mkdirs();
            Files.write(new File(dir, name).toPath(), partial);
        }
        OtaUpgradeInfo info = ota.detectUpgradeInfo();
        assertEquals(version, info.softwareVersion);
        assertEquals(image.length, info.imageSizeKB);
        String[] end = new String[1];
        // Reset before the start so that the progress callback records only this download's first
        // percentage.
        firstProgress = -1;
        assertEquals(0, ota.startUpgradeDownload(new OtaEventListener() {
            @Override
            public void onImageDownloadStart() {
                // Holds the start callback for up to 100 pauses of 20 ms, two seconds in all,
                // until the first progress report arrives.
                for (int i = 0; i < 100 && firstProgress < 0; i++) {
                    LockSupport.parkNanos(20_000_000);
                }
            }

            @Override
            public void onImageDownloadProgress(int percent, int totalSizeKb, int downloadSizeKb, int remainSecond) {
                if (firstProgress < 0) {
                    firstProgress = percent;
                }
            }

            @Override
            public void onSuccess() {
                end[0] = "ok";
            }

            @Override
            public void onMd5CheckFailed() {
                end[0] = "md5 failed";
            }

            @Override
            public void onFailed() {
                // A failure reported after an MD5 failure does not replace it.
                if (end[0] == null) {
                    end[0] = "failed";
                }
            }
        }));
        Wait.until(() -> end[0] != null);
        return end[0];
    }

    private static byte[] image(int seed) {
        // Each seed adds its value in bytes to 300 KB, so the images for seeds 1 and 2 differ in
        // length as well as in content.
        byte[] b = new byte[300 * 1024 + seed];
        new Random(seed).nextBytes(b);
        return b;
    }
}
