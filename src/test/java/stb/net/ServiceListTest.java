/*
 * Tests the service-list downloader against a local server. One poll fetches the document,
 * rewrites the transponder and programme tables, and downloads the icons not already in the icon
 * folder. A document with a transponder lacking its TS id makes the update fail and leaves the
 * tables as they were. Each test gets a new server and points the download URL and the icon folder
 * at it before taking the downloader instance.
 */
package stb.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.ccdt.config.Config;
import android.ccdt.dowloader.ServiceListDownloader;
import android.ccdt.dowloader.ServiceListDownloader.FailReason;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.content.ContentResolver;
import android.database.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import stb.host.Box;
import stb.host.net.ServiceListServer;

/** Service-list download: poll, parse, rewrite the programme tables, fetch icons; a bad document. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListTest {

    /**
     * Created with each test instance, so every test starts with an empty server, which tearDown
     * stops.
     */
    private final ServiceListServer server = new ServiceListServer();
    private final byte[] icon101 = {1, 2, 3}, icon102 = {4, 5, 6};
    private ContentResolver resolver;
    private File icons;
    private ServiceListDownloader downloader;
    private volatile String outcome;

    @Before
    public void setUp() throws Exception {
        Box.installProviders();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        DvbSystem.putString(resolver, "DVB.Service.Downlad.Url", server.base() + "/servicelist");
        // the box's icon folder (ProgramIconFilePath) lies in a temporary folder on the host
        icons = Files.createTempDirectory("ProgramIcon").toFile();
        // The icon folder path is put into the configuration's private data map, reached through
        // reflection on its fields.
        Map<String, Object> data = ReflectionHelpers.getField(
                ReflectionHelpers.getField(Config.getInstance(), "mConfigDetails"), "mPrivateData");
        data.put("ProgramIconFilePath", icons.getPath());
        downloader = ServiceListDownloader.getInstance(RuntimeEnvironment.getApplication(), "CCDT");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateRewritesTheProgrammeTablesAndFetchesMissingIcons() throws Exception {
        server.addTransponder("1", 259000, 6875, 3);
        server.addProgram("1", 101, "News");
        server.addProgram("1", 102, "Sport");
        server.putIcon(101, icon101);
        server.putIcon(102, icon102);
        // The icon for 102 is written under the name the server gives it, so the downloader finds
        // it and only 101 is requested.
        Files.write(new File(icons, ServiceListServer.iconName(102, icon102)).toPath(), icon102);
        assertEquals("ok", poll());
        assertEquals(1, count(Program.URI.TABLE_TRANSPONDERS));
        assertEquals(2, count(Program.URI.TABLE_PROGRAMS));
        assertEquals(1, server.iconRequests); // the icon already in the folder is kept
        File fetched = new File(icons, ServiceListServer.iconName(101, icon101));
        assertArrayEquals(icon101, Files.readAllBytes(fetched.toPath()));
        // Sorted by PictureUrl, the first row is expected to hold the path of the icon fetched for
        // 101.
        Cursor c = resolver.query(Program.URI.TABLE_PROGRAM_ICON, new String[] {"PictureUrl"}, null, null, "PictureUrl");
        c.moveToFirst();
        assertEquals(fetched.getPath(), c.getString(0));
        c.close();
    }

    @Test
    public void aTransponderWithoutTsIdFailsTheUpdateAndKeepsTheTables() throws Exception {
        server.addTransponder("1", 259000, 6875, 3);
        server.addProgram("1", 101, "News");
        assertEquals("ok", poll());
        server.clear();
        // A null TS id leaves the second document's transponder without one, and the poll reports
        // LinkError.
        server.addTransponder(null, 267000, 6875, 3);
        server.addProgram("2", 201, "Music");
        assertEquals("failed LinkError", poll());
        // The programme row from the first poll remains, so the failed update left the tables
        // untouched.
        assertEquals(1, count(Program.URI.TABLE_PROGRAMS));
    }

    private String poll() throws InterruptedException {
        // Cleared so that the result of an earlier poll is not read.
        outcome = null;
        // An interval of 0 makes this a single poll.
        downloader.start(0, new ServiceListDownloader.EventListener() {
            public void onDetectUpdate() {}
            public void onNoNeedupdate() {}
            public void onProgress(int percent) {}
            public void onUpdateSuccess() {
                outcome = "ok";
            }
            public void onUpdateFailed(FailReason reason) {
                outcome = "failed " + reason;
            }
        });
        // Advances the shadowed system clock by one second so the poll scheduled by start can run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Wait.until(() -> outcome != null);
        // with no interval the downloader stops itself after the poll
        Wait.until(() -> ReflectionHelpers.getField(downloader, "mHandler") == null);
        return outcome;
    }

    /**
     * Counts every row of a table through the resolver.
     */
    private int count(android.net.Uri table) {
        Cursor c = resolver.query(table, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
