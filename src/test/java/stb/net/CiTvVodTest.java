package stb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.vod.citvVod.data.StAuthenticationData;
import android.ccdt.vod.citvVod.data.StChannelInfo;
import android.ccdt.vod.citvVod.data.StNoticeChannelInfo;
import android.ccdt.vod.citvVod.data.StProgramInfo;
import android.ccdt.vod.citvVod.data.StRequestResult;
import android.ccdt.vod.citvVod.data.StTimeStampData;
import android.ccdt.vod.citvVod.provider.CiTvVodProviderHelp;
import android.ccdt.vod.citvVod.svc.CiTvCommunicate;
import android.ccdt.vod.provider.VodContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stb.host.net.CiTvServer;

/** CiTV VOD: login, business requests and stored settings, against the CiTV stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CiTvVodTest {

    /**
     * Created once and shared by all tests; it records the names and paths of the requests it
     * receives, which tests read by index from a count taken just before the call.
     */
    private static CiTvServer server;
    private ContentResolver resolver;

    @BeforeClass
    public static void startServer() {
        // The key given here must match persist.citv.key set in setUp, and the account name is the
        // MAC with its colons removed.
        server = new CiTvServer("KEY-7");
        server.addAccount("aabbccddeeff", "secret");
        server.addChannel("7", "News", "101", "1");
        server.addChannel("8", "Sport", "102", "1");
        server.addZoneFreq("259000", "64", "6875");
        server.putParameter("epgUrl", "http://127.0.0.1/epg");
        server.addProgram("7", "p1", "Morning", "20261217060000", "20261217070000");
        // The server's port goes into a JVM system property rather than into the vodinfo row,
        // which holds only the address.
        System.setProperty("citv.server.port", String.valueOf(server.port()));
    }

    @Before
    public void setUp() {
        // The provider is registered again for each test, so every test starts from the single
        // vodinfo row inserted below.
        Robolectric.setupContentProvider(VodContentProvider.class, VodContentProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("_id", 1);
        row.put("ServerAddr_Ipv4", "127.0.0.1");
        row.put("QamName", 2);
        row.put("VodPlayMode", 1);
        row.put("UserId", 0);
        // QamName 2 and VodPlayMode 1 are the values the stored-table test reads back through
        // getQamName and getVodMode.
        resolver.insert(Uri.parse("content://" + VodContentProvider.AUTHORITY + "/vodinfo"), row);
        SystemProperties.set("Mac", "aa:bb:cc:dd:ee:ff");
        SystemProperties.set("persist.citv.key", "KEY-7");
    }

    @Test
    public void loginSignsTheSecondStepAndRejectsAWrongPassword() throws Exception {
        CiTvVodProviderHelp.setVodInfo(resolver, 0);
        SystemProperties.set("persist.citv.password", "wrong");
        // The server refuses the wrong password with error code 1001; a fresh data object is then
        // used for the real login.
        StRequestResult refused = CiTvVodProviderHelp.authentication(new StAuthenticationData());
        assertEquals("1001", refused.errorCode);

        SystemProperties.set("persist.citv.password", "secret");
        StAuthenticationData data = new StAuthenticationData();
        StRequestResult result = CiTvVodProviderHelp.authentication(data);
        assertEquals("success", result.result);
        assertEquals("0000", result.errorCode);
        // The user id is the letter u followed by the MAC without colons, and the token from the
        // reply is also written to sys.citv.token.
        assertEquals("uaabbccddeeff", data.userId);
        assertEquals(data.itvtoken, SystemProperties.get("sys.citv.token"));
        // The login reply carries the channels in the order the server was given them, so index 1
        // is Sport.
        assertEquals(2, data.channelInfo.channelInfos.size());
        assertEquals("Sport", data.channelInfo.channelInfos.get(1).name);
        assertEquals("epgUrl", data.parameterInfo.get(0).key);
        assertEquals("259000", data.zoneFreqInfo.channelInfos.get(0).frequence);
    }

    @Test
    public void businessRequestsFillChannelsProgrammesAndTimeShiftUrl() {
        // Here the client is set up with mode 1 and no login, unlike the login tests, which pass
        // 0.
        CiTvVodProviderHelp.setVodInfo(resolver, 1);
        StNoticeChannelInfo notice = new StNoticeChannelInfo();
        assertEquals("success", CiTvVodProviderHelp.getNoticeChannel(resolver, notice).result);
        // The notice channel list is filled from the server's zone frequency entry, whose symbol
        // rate was 6875.
        assertEquals("6875", notice.channelInfos.get(0).symbolRate);

        StChannelInfo channels = new StChannelInfo();
        assertEquals("0000", CiTvVodProviderHelp.getChannels(resolver, channels).errorCode);
        assertEquals("101", channels.channelInfos.get(0).serviceId);

        StProgramInfo programs = new StProgramInfo();
        assertEquals("success", CiTvVodProviderHelp.getTVProgram(resolver, 7, programs).result);
        assertEquals("Morning", programs.programInfos.get(0).programName);

        String url = CiTvVodProviderHelp.getCorrelativeTSTVURL(resolver, 7, 3600L);
        // The time-shift URL carries channel 7 in its path and the offset 3600 as its start
        // parameter; only its scheme and tail are fixed, because the host part depends on the
        // server.
        assertTrue(url, url.startsWith("rtsp://") && url.endsWith("/tstv/7?start=3600"));

        CiTvCommunicate citv = new CiTvCommunicate();
        citv.setCiTvCommunicateAddr("http://127.0.0.1:" + server.port() + "/IsmpServ/StbBusinessService");
        int before = server.received.size();
        StTimeStampData stamp = new StTimeStampData();
        // Seconds read before and after the call bracket the timestamp the server returns, so the
        // check holds whatever the clock reads.
        long from = System.currentTimeMillis() / 1000;
        StRequestResult result = citv.getTimeStamp(stamp);
        long to = System.currentTimeMillis() / 1000;
        // The first request recorded after the count taken above must be the timestamp request.
        assertEquals("timestamp", server.received.get(before));
        assertEquals("success", result.result);
        assertEquals("0000", result.errorCode);
        long at = Long.parseLong(stamp.timeStamp);
        assertTrue(from <= at && at <= to);
        assertNotNull(stamp.random);
    }

    @Test
    public void channelsAfterLoginComeFromTheBusinessService() throws Exception {
        CiTvVodProviderHelp.setVodInfo(resolver, 0);
        SystemProperties.set("persist.citv.password", "secret");
        assertEquals("0000", CiTvVodProviderHelp.authentication(new StAuthenticationData()).errorCode);

        // The path count is taken after login, so the next recorded path is the one getChannels
        // used.
        int before = server.paths.size();
        StChannelInfo channels = new StChannelInfo();
        assertEquals("0000", CiTvVodProviderHelp.getChannels(resolver, channels).errorCode);
        assertEquals("News", channels.channelInfos.get(0).name);
        assertEquals("/IsmpServ/StbBusinessService", server.paths.get(before));
    }

    @Test
    public void storedListsAreReadFromTheProvider() {
        ContentValues ch = new ContentValues();
        ch.put("channelid", 7);
        ch.put("name", "News");
        // The same ContentValues is reused, so both rows carry the name News and differ only in
        // channelid.
        resolver.insert(Uri.parse("content://" + VodContentProvider.AUTHORITY + "/tsprograms"), ch);
        ch.put("channelid", 8);
        resolver.insert(Uri.parse("content://" + VodContentProvider.AUTHORITY + "/tsprograms"), ch);
        ContentValues p = new ContentValues();
        p.put("key", "epgUrl");
        p.put("value", "http://127.0.0.1/epg");
        resolver.insert(Uri.parse("content://" + VodContentProvider.AUTHORITY + "/parameters"), p);

        assertEquals(2, CiTvVodProviderHelp.getQamName(resolver));
        assertEquals(1, CiTvVodProviderHelp.getVodMode(resolver));
        assertCount(2, CiTvVodProviderHelp.getProgramList(resolver));
        // Only the row with channelid 8 matches.
        assertCount(1, CiTvVodProviderHelp.getProgram(resolver, "8"));
        assertCount(1, CiTvVodProviderHelp.getParameter(resolver, "epgUrl"));
        assertCount(1, CiTvVodProviderHelp.getParameters(resolver));
    }

    /**
     * Checks the cursor's row count and closes it, so each reader's cursor is released within the
     * test.
     */
    private static void assertCount(int n, Cursor c) {
        assertNotNull(c);
        assertEquals(n, c.getCount());
        c.close();
    }
}
