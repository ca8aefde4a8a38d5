/*
 * Tests the Sihua VOD helpers with manual server settings. setUp writes the TSG and EPG addresses,
 * play mode and QAM into the VOD provider, and inserts one programme for channel 11 with a
 * parameter row that ties service id 101 to it. It also sets the MAC, CAS serial and DHCP results
 * as system properties. The tests read those settings back and build the portal index URL, ask a
 * local TSG server for the channel list and a time-shift URL, keep a user nPVR list, and reserve a
 * recording in the EPG provider. Service id 999 has no parameter row, so it is the unknown service
 * in each check.
 */
package stb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.dvb.ReserveHelper;
import android.ccdt.dvb.data.StEitEvent;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.vod.citvVod.networkutils.NetWorkUtils;
import android.ccdt.vod.provider.VodContentProvider;
import android.ccdt.vod.sihuaVod.provider.VodContentProviderHelper;
import android.ccdt.vod.sihuaVod.provider.VodContentProviderHelper.ConfigMode;
import android.ccdt.vod.sihuaVod.provider.VodContentProviderHelper.VodEntryType;
import android.ccdt.vod.sihuaVod.provider.VodPrograms;
import android.ccdt.vod.sihuaVod.svc.NPvrReserve;
import android.ccdt.vod.sihuaVod.utils.TsgCommunicate;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemProperties;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stb.host.Box;
import stb.host.net.TsgServer;

/** Sihua VOD: manual server settings, the TSG requests, the programme lists, the user nPVR list, nPVR reservation. */
@RunWith(RobolectricTestRunner.class)
public class SihuaVodTest {

    /**
     * One server for the whole class, holding channel 11; its port is stored in the VOD settings
     * under TsgProt.
     */
    private static TsgServer tsg;
    private ContentResolver resolver;

    @BeforeClass
    public static void startServer() {
        tsg = new TsgServer();
        tsg.addChannel("11", "News");
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(VodContentProvider.class, VodContentProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        SystemProperties.set("Mac", "aa:bb:cc:dd:ee:ff");
        SystemProperties.set("persist.sys.cas.serialnumber", "80001234");
        // The DHCP result, address and server feed the X-NET fields of the index URL.
        SystemProperties.set("dhcp.eth0.result", "ok");
        SystemProperties.set("dhcp.eth0.ipaddress", "192.168.5.20");
        SystemProperties.set("dhcp.eth0.server", "192.168.5.1");
        VodContentProviderHelper.setVodConfigMode(resolver, ConfigMode.ManualWork);
        ContentValues v = new ContentValues();
        v.put("TsgAddr_Ipv4", "127.0.0.1");
        v.put("TsgProt", tsg.port());
        v.put("EpgAddr_Ipv4", "127.0.0.1");
        v.put("EpgPort", 8088);
        v.put("VodPlayMode", 1);
        v.put("QamName", 3);
        VodContentProviderHelper.setVodInfo(resolver, v);
        ContentValues program = new ContentValues();
        program.put("channelID", "11");
        program.put("channelName", "News");
        // The new programme row's key is linked from the parameters row, which is how service id
        // 101 reaches channel 11.
        long key = ContentUris.parseId(resolver.insert(VodPrograms.ProviderUri.Table_Programs, program));
        ContentValues params = new ContentValues();
        params.put("serviceId", 101);
        params.put("ServiceKey", key);
        resolver.insert(VodPrograms.ProviderUri.Table_Parameters, params);
    }

    @Test
    public void manualSettingsAreReadBackAndMakeTheIndexUrl() {
        assertEquals(ConfigMode.ManualWork.getValue(), VodContentProviderHelper.getVodConfigMode());
        assertEquals("127.0.0.1", VodContentProviderHelper.getIpAddress(resolver, VodEntryType.STG_Addr));
        assertEquals(tsg.port(), VodContentProviderHelper.getPort(resolver, VodEntryType.STG_Addr));
        assertEquals(3, VodContentProviderHelper.getQamName(resolver));
        assertEquals(1, VodContentProviderHelper.getVodMode(resolver));
        String url = VodContentProviderHelper.getIndexAddrString(resolver, VodEntryType.EPG_Addr);
        assertTrue(url, url.startsWith("http://127.0.0.1:8088/portal/?&X-STB-MODE="));
        // The MAC appears without colons, and the assertion expects the CAS serial 80001234
        // without its last digit.
        assertTrue(url, url.contains("&X-STB-MAC=aabbccddeeff&X-STB-SC-SERIAL=8000123&"));
        assertTrue(url, url.contains("&X-NET-ID=c0a80501&X-NET-IP=c0a80514&"));
    }

    @Test
    public void tsgListsChannelsAndStartsTimeShiftOfAKnownService() throws Exception {
        String list = NetWorkUtils.readText(TsgCommunicate.getProgramListStream(resolver));
        assertTrue(list, list.contains("channelId=\"11\""));
        // Service 101 is mapped through the parameters row to channel 11, whose id goes into the
        // path; the start time passes through unchanged.
        assertEquals("rtsp://127.0.0.1:" + tsg.port() + "/tsg/11?startDateTime=20261217120000",
                TsgCommunicate.timeShiftRequest(resolver, 101, "20261217120000"));
        assertNull(TsgCommunicate.timeShiftRequest(resolver, 999, "20261217120000"));
    }

    @Test
    public void programmeCursorsAndUserNPvrList() {
        ContentValues event = new ContentValues();
        event.put("programId", "e1");
        event.put("channelId", "11");
        resolver.insert(VodPrograms.ProviderUri.Table_Events, event);
        assertCount(1, VodContentProviderHelper.getProgramList(resolver));
        // With null as its second argument, the events list still holds the one inserted event.
        assertCount(1, VodContentProviderHelper.getEventsList(resolver, null));

        assertTrue(VodContentProviderHelper.addUserNPvr(resolver, 101, 5, "News", "Evening", "s", "e") > 0);
        // Service 999 has no parameter row, so adding it returns -1.
        assertEquals(-1, VodContentProviderHelper.addUserNPvr(resolver, 999, 5, "None", "Evening", "s", "e"));
        assertTrue(VodContentProviderHelper.isNPvrExists(resolver, 101, 5));
        assertCount(1, VodContentProviderHelper.getNPvrList(resolver));
        assertEquals(1, VodContentProviderHelper.removeUserNPvr(resolver, 101, 5));
        assertFalse(VodContentProviderHelper.isNPvrExists(resolver, 101, 5));
    }

    @Test
    public void nPvrReservationIsARecordReserveInTheEpgProvider() {
        // The EPG provider is installed here, since only this test writes a reservation.
        Box.installProviders();
        StEitEvent event = new StEitEvent();
        event.servIdent = new StServiceIdent(101, 1, 1);
        event.eventId = 5;
        event.eventName = "Evening";
        NPvrReserve reserve = NPvrReserve.getInstance(RuntimeEnvironment.getApplication());
        // The returned reserve id is the row key in the EPG reserve table, and the 3 passed in is
        // stored as ProgramId.
        event.reserveId = reserve.vodReserveRecord(event, 3, "News", ReserveHelper.ReserveType.Record);
        Cursor c = resolver.query(Epg.URI.RESERVE, new String[] {"Record", "ServiceName", "ProgramId"},
                "_id = ?", new String[] {"" + event.reserveId}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals("News", c.getString(1));
        assertEquals(3, c.getInt(2));
        c.close();
        // The event is marked as recorded before its record reservation is removed, which deletes
        // one row.
        event.bRecord = true;
        assertEquals(1, reserve.vodDeserveRecord(event, ReserveHelper.ReserveType.Record));
    }

    private static void assertCount(int n, Cursor c) {
        assertEquals(n, c.getCount());
        c.close();
    }
}
