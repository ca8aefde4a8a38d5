/*
 * Connects the portal service to a local server and waits until both the main document and the EPG
 * document it links to have been fetched. It then turns on auto-refresh and checks that an added
 * EPG item arrives while the main document stays unchanged. Properties are set and read through
 * the service last.
 */
package stb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.portal.SvcIDC;
import android.ccdt.portal.data.MainEntrance;
import android.ccdt.portal.utils.XmlParser;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.net.PortalServer;

/** Portal: connect (main document, then the EPG document), auto-refresh, property passthrough. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    @Test
    public void connectThenAutoRefreshUpdatesTheEpgAndKeepsTheMainDocument() throws Exception {
        PortalServer server = new PortalServer();
        server.putEntry("n2_a", "http://127.0.0.1/vod");
        server.putItem("Home", "Films", "http://127.0.0.1/films");
        assertTrue(SvcIDC.connect(server.mainUrl()));
        // Two requests mean the main document and then the EPG document, whose URL comes from
        // entry n3_a_4.
        Wait.until(() -> SvcIDC.getEpgEntrance().getGroups().size() == 1 && server.requests == 2);
        MainEntrance main = XmlParser.getMainEntrance();
        assertEquals("http://127.0.0.1/vod", main.getChildUrlByName("n2_a"));
        assertEquals(server.base() + "/epg", main.getChildUrlByName("n3_a_4"));

        AtomicInteger epgUpdates = new AtomicInteger();
        SvcIDC.setEventListener(new SvcIDC.OnEventListener() {
            @Override
            public void onEpgXmlUpdate() {
                epgUpdates.incrementAndGet();
            }
        });
        server.putItem("Home", "Music", "http://127.0.0.1/music");
        SvcIDC.setAutoUpdate(true, 50);
        SvcIDC.onStart();
        // One refresh is awaited before auto-update is stopped; the Home page then holds Films and
        // Music.
        Wait.until(() -> epgUpdates.get() == 1);
        SvcIDC.onStop();
        assertEquals(2, SvcIDC.getEpgEntrance().getPageByNameNum("Home", "1").getItems().size());
        assertEquals(2, main.getChildrenCount());

        SvcIDC.setProperty("persist.sys.portal.test", "on");
        assertEquals("on", SvcIDC.getProperty("persist.sys.portal.test"));
        assertNull(SvcIDC.getProperty(""));
        server.stop();
    }
}
