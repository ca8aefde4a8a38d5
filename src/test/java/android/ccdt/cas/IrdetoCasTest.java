/*
 * Exercises the Irdeto helper from CasHelper.getInstance against the mails, announcement and
 * fingerprint text, products and three-int status that each test first places in ShadowJniCas.
 * Most tests then read that state back through the helper's query methods and check the parsed
 * fields. The events test listens with Cas.listen, sets a status, calls ShadowJniCas.fire with a
 * bit value and compares the ordered labels that Heard.take returns. The last test reads error
 * text for a status pair from the app's string resources.
 */
package android.ccdt.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.ccdt.cas.CasHelper.CaMailHeader;
import android.ccdt.cas.irdeto.IrdetoCASHelper;
import android.ccdt.cas.irdeto.data.CasEcmMonitor;
import android.ccdt.cas.irdeto.data.CasEcmSvcInfo;
import android.ccdt.cas.irdeto.data.CasEmmMonitor;
import android.ccdt.cas.irdeto.data.CasEmmSvcInfo;
import android.ccdt.cas.irdeto.data.CasErrorStatus;
import android.ccdt.cas.irdeto.data.CasRegionInfo;
import android.ccdt.cas.irdeto.data.CasScardInfo;
import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.ShadowJniCas;

/** The Irdeto CA on the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class IrdetoCasTest {

    /**
     * Cas.start yields the Context that CasHelper.getInstance chooses a helper from; the cast
     * throws ClassCastException if a helper for another CA comes back.
     */
    private static IrdetoCASHelper helper() {
        return (IrdetoCASHelper) CasHelper.getInstance(Cas.start("IrdetoCAS"));
    }

    @Test
    public void mailboxLastMailIsTheNewestOfFewerThanTen() {
        IrdetoCASHelper cas = helper();
        ShadowJniCas.addMail("Bill", "", "Your bill is 30", 1772600822000L);
        ShadowJniCas.addMail("Welcome", "", "Hello", 1772600822000L);
        long newest = ShadowJniCas.addMail("News", "", "New channels", 1772687222000L).id;
        assertEquals(3, cas.getMailCount());
        CaMailHeader[] heads = cas.getMailHeaderList();
        // Headers are oldest first here: index 1 is the second mail added, and index 2 carries the
        // later date given to News.
        assertEquals("Welcome", heads[1].title);
        assertEquals(1772687222000L, heads[2].date.getTime());
        assertEquals("Your bill is 30", cas.getMail(0).content);
        // Three mails, one of them opened through getMail(0), leave two unread.
        assertEquals(2, cas.getUnReadMailCnt());
        CasHelper.CaMailBody last = cas.getLastMail();
        assertEquals(newest, last.id);
        assertEquals("New channels", last.content);
        // deleteLastMail removes News, and deleteMail(0) then removes Bill, leaving Welcome alone
        // at index 0.
        assertEquals(0, cas.deleteLastMail());
        assertEquals(0, cas.deleteMail(0));
        assertEquals(1, cas.getMailCount());
        assertEquals("Welcome", cas.getMailHeaderList()[0].title);
    }

    @Test
    public void lastMailOfMoreThanTenHasItsBody() {
        IrdetoCASHelper cas = helper();
        // Twelve mails, two more than ten, check that getLastMail still returns the newest body,
        // m12, when the box holds over ten.
        for (int i = 1; i <= 12; i++) {
            ShadowJniCas.addMail("Mail " + i, "", "m" + i, 1772600822000L + i);
        }
        assertEquals("m12", cas.getLastMail().content);
    }

    @Test
    public void announcementAndFingerprint() {
        IrdetoCASHelper cas = helper();
        ShadowJniCas.announce = "Free week";
        ShadowJniCas.fingerprint = "8000302912345678";
        CasHelper.CaAnnounce announce = cas.getLastAnnounce();
        assertEquals("Free week", announce.content);
        assertEquals(CasHelper.eShowType.PopWin, announce.showType);
        assertEquals(50, announce.params.get(1));
        assertEquals("8000302912345678", cas.getFingerPrint().content);
    }

    @Test
    public void cardSectorsAndProducts() {
        IrdetoCASHelper cas = helper();
        ShadowJniCas.addProduct(0, 11, "Basic");
        ShadowJniCas.addProduct(2, 31, "Sports");
        CasScardInfo card = new CasScardInfo();
        assertEquals(0, cas.getSCardInfo(card));
        assertEquals('8', card.CardNum[0]);
        CasRegionInfo region = new CasRegionInfo();
        // bSector is set before the call as its input, and the query must leave it at 2.
        region.bSector = 2;
        assertEquals(0, cas.getCasRegionInfo(region));
        assertEquals(2, region.bSector);
        cas.queryCasEntitleInfo();
        // After queryCasEntitleInfo the ids come back in the order addProduct was called, 11 then
        // 31.
        assertEquals(Arrays.asList(11, 31), cas.getAllProductIds());
    }

    @Test
    public void diagnostics() {
        IrdetoCASHelper cas = helper();
        // Of the three ints, only the middle one, 30, is checked; it surfaces as wStatus.
        ShadowJniCas.irdetoStatus = new int[] {2, 30, 4};
        CasErrorStatus status = new CasErrorStatus();
        assertEquals(0, cas.getCaErrorStatus(status));
        assertEquals(30, status.status.wStatus);
        CasEcmSvcInfo ecm = new CasEcmSvcInfo();
        assertEquals(0, cas.getEcmSvcInfo(ecm));
        // The monitor strings read below name these same PIDs, 0x1FF for ECM and 0x1F0 for EMM.
        assertEquals(0x1FF, ecm.astStreamInfo[0].wEcmPid);
        CasEmmSvcInfo emm = new CasEmmSvcInfo();
        assertEquals(0, cas.getEmmSvcInfo(emm));
        assertEquals(0x1F0, emm.wEmmPid);
        // Monitoring is switched on before the two monitor reads, whose text then pairs each PID
        // read above with ok.
        cas.setCasMonitorEnable(1);
        CasEcmMonitor ecmMonitor = new CasEcmMonitor();
        CasEmmMonitor emmMonitor = new CasEmmMonitor();
        assertEquals(0, cas.getEcmMonitorInfo(ecmMonitor));
        assertEquals(0, cas.getEmmMonitorInfo(emmMonitor));
        assertEquals("ECM 0x1FF ok", new String(ecmMonitor.pEcmMonitor));
        assertEquals("EMM 0x1F0 ok", new String(emmMonitor.pEmmMonitor));
    }

    @Test
    public void events() {
        Cas.Heard heard = Cas.listen("IrdetoCAS");
        // Each triple is stored in irdetoStatus and then fired with bit 1, in array order; {5, 30,
        // 4} and {0, 30, 4} differ only in their first value, yet show 30 4 appears only once in
        // the expected list.
        int[][] statuses = {{0, 4, 4}, {0, 5, 4}, {0, 32, 4}, {0, 100, 8}, {5, 30, 4}, {0, 101, 8}, {0, 30, 4}};
        for (int[] s : statuses) {
            ShadowJniCas.irdetoStatus = s;
            ShadowJniCas.fire(1);
        }
        // The later bits 2, 4 and 16 add mail, announce and finger; fire(61440, 2) passes a second
        // value, and that 2 appears in the last label.
        ShadowJniCas.fire(2);
        ShadowJniCas.fire(4);
        ShadowJniCas.fire(16);
        ShadowJniCas.fire(4096);
        ShadowJniCas.fire(61440, 2);
        assertEquals(Arrays.asList("noCard 4 4", "unknownCard 5 4", "clear", "notEntitled 32 4", "clear", "show 30 4",
                "mail", "announce", "finger", "message 4096", "clear", "message 61440 2 0"), heard.take());
    }

    @Test
    public void errorTextFromTheAppStrings() {
        Context ctx = Cas.start("IrdetoCAS");
        CasEventDescription text = CasEventDescription.getInstance(ctx);
        // Irdeto text comes from the app's string resources, so the package name is set before
        // lookup; status 30 with 4 gives the E30-4 line, and 31 has no entry, so null.
        text.setResPackageName(ctx.getPackageName());
        assertEquals("E30-4 Programme blacked out", text.getEventDescription(30, 4, 0, 0, null));
        assertNull(text.getEventDescription(31, 4, 0, 0, null));
    }
}
