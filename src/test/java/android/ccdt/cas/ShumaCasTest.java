/*
 * Exercises the Shuma helper through mail, card, entitlement, pay-per-view, PIN, rating,
 * work-hour, OSD and event paths, each set up by writing ShadowJniCas fields and read back through
 * the helper. The purchase tests show the order the shadow enforces: a wrong PIN fails first, a
 * correct PIN stays UNPAID until paid is set, and only then does the purse move. The event tests
 * record labels through Cas.listen, and the OSD test also waits on a background acknowledgement.
 * Error text here comes from an asset, with no resource package set.
 */
package android.ccdt.cas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ccdt.cas.CasHelper.CaMailHeader;
import android.ccdt.cas.shuma.ShumaCASHelper;
import android.ccdt.cas.shuma.data.CasCardInfo;
import android.ccdt.cas.shuma.data.CasEntitle;
import android.ccdt.cas.shuma.data.CasIppvBuyInfo;
import android.ccdt.cas.shuma.data.CasLockService;
import android.ccdt.cas.shuma.data.CasOsdInfo;
import android.ccdt.cas.shuma.data.CasPIN;
import android.ccdt.cas.shuma.data.CasPurse;
import android.ccdt.cas.shuma.data.CasRating;
import android.ccdt.cas.shuma.data.CasWorkTimeData;
import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.ShadowJniCas;

/** The Shuma CA on the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class ShumaCasTest {

    /**
     * Cas.start gives the Context; CasHelper.getInstance must return a ShumaCASHelper for it, or
     * the cast throws ClassCastException.
     */
    private static ShumaCASHelper helper() {
        Context ctx = Cas.start("ShumaCAS");
        return (ShumaCASHelper) CasHelper.getInstance(ctx);
    }

    /**
     * Builds a PIN from raw digit values, so pin(1, 2, 3) stores bytes 1, 2, 3 rather than ASCII
     * characters, with length set to the digit count; more digits than pinData holds would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static CasPIN pin(int... digits) {
        CasPIN p = new CasPIN();
        p.length = digits.length;
        for (int i = 0; i < digits.length; i++) {
            p.pinData[i] = (byte) digits[i];
        }
        return p;
    }

    @Test
    public void mailbox() {
        ShumaCASHelper cas = helper();
        ShadowJniCas.addMail("Bill", "Operator", "Your bill is 30", 1772600822000L);
        ShadowJniCas.addMail("News", "Operator", "New channels", 1772687222000L);
        assertEquals(2, cas.getMailCount());
        CaMailHeader[] heads = cas.getMailHeaderList();
        // Shuma lists newest first: News, added second with the later date, is at index 0.
        assertEquals("News", heads[0].title);
        assertEquals("Operator", heads[0].sender);
        assertEquals(1772687222000L, heads[0].date.getTime());
        assertEquals("Your bill is 30", cas.getMail(1).content);
        // getMail(1) opened Bill, so one of the two mails stays unread.
        assertEquals(1, cas.getUnReadMailCnt());
        // heads was fetched before getMail(1), so it still shows Bill as new, while a fresh list
        // shows it read; each header array is a snapshot.
        assertTrue(heads[1].bIsNew);
        assertFalse(cas.getMailHeaderList()[1].bIsNew);
        assertEquals("New channels", cas.getLastMail().content);
        // Deleting index 1 (Bill) and then the last mail (News) empties the box.
        assertEquals(0, cas.deleteMail(1));
        assertEquals(0, cas.deleteLastMail());
        assertEquals(0, cas.getMailCount());
        // Fifty mails are enough for isMailBoxFull to report true, and deleteAllMails then clears
        // every one.
        for (int i = 0; i < 50; i++) {
            ShadowJniCas.addMail("m" + i, "Operator", "body", 1772600822000L);
        }
        assertTrue(cas.isMailBoxFull());
        assertEquals(0, cas.deleteAllMails());
        assertEquals(0, cas.getMailCount());
    }

    @Test
    public void cardInfoAndEntitlements() {
        ShumaCASHelper cas = helper();
        ShadowJniCas.addProduct(0, 301, "Movies");
        CasCardInfo card = new CasCardInfo();
        assertEquals(0, cas.getSCardInfo(card));
        assertEquals(1, card.bStatus);
        // The serial bytes are padded, so trim is needed before comparing with cardNo.
        assertEquals(ShadowJniCas.cardNo, new String(card.abSerialNO).trim());
        assertEquals(0, cas.queryEntitleInfo());
        CasEntitle entitle = new CasEntitle();
        assertEquals(0, cas.getEntitleInfo(entitle));
        assertEquals(301, entitle.astProduct[0].dwProductID);
        assertEquals("Movies", new String(entitle.astProduct[0].abProductName));
    }

    @Test
    public void ippvPurchaseIsUnpaidUntilPaid() {
        ShumaCASHelper cas = helper();
        // The offer and its price are set before qeruyIppInfo, which is the call that fetches them
        // for getIPPVBuyInfo.
        ShadowJniCas.offer = new ShadowJniCas.Product();
        ShadowJniCas.offer.id = 302;
        ShadowJniCas.offer.name = "Final";
        ShadowJniCas.offerPrice = 50;
        assertEquals(0, cas.qeruyIppInfo());
        CasIppvBuyInfo buy = new CasIppvBuyInfo();
        assertEquals(0, cas.getIPPVBuyInfo(buy));
        assertEquals(302, buy.stIPPInfo.wProductID);
        assertEquals(50, buy.stIPPInfo.wBookedPrice);
        // The PIN field is eight bytes: six raw digits padded with zeros; a last digit of 7
        // instead of 6 is the wrong PIN.
        buy.stIPPInfo.abPIN = new byte[] {1, 2, 3, 4, 5, 7, 0, 0};
        assertEquals(ShadowJniCas.BAD_PIN, cas.setBuyIPPV(buy.stIPPInfo));
        buy.stIPPInfo.abPIN = new byte[] {1, 2, 3, 4, 5, 6, 0, 0};
        // With the right PIN the buy still returns UNPAID while paid is false, and the balance
        // read next is still 1000.
        assertEquals(ShadowJniCas.UNPAID, cas.setBuyIPPV(buy.stIPPInfo));
        CasPurse purse = new CasPurse();
        assertEquals(0, cas.getPurseInfo(purse));
        assertEquals(1000, purse.dwBalance);
        // Once paid is set, the same request succeeds and the price is taken: 1000 - 50 = 950
        // balance, 50 spent.
        ShadowJniCas.paid = true;
        assertEquals(0, cas.setBuyIPPV(buy.stIPPInfo));
        assertEquals(0, cas.getPurseInfo(purse));
        assertEquals(950, purse.dwBalance);
        assertEquals(50, purse.dwSpend);
        CasEntitle entitle = new CasEntitle();
        cas.getEntitleInfo(entitle);
        // The bought product 302 then appears as the first entitlement.
        assertEquals(302, entitle.astProduct[0].dwProductID);
    }

    @Test
    public void pinRatingAndWorkHours() {
        ShumaCASHelper cas = helper();
        // The current PIN is 1 to 6, so 6 to 1 is rejected with BAD_PIN; the successful change
        // makes 1 1 1 1 1 1 the PIN that the rating and work-time calls below must send.
        assertEquals(ShadowJniCas.BAD_PIN, cas.setPINPassword(pin(6, 5, 4, 3, 2, 1), pin(1, 1, 1, 1, 1, 1)));
        assertEquals(0, cas.setPINPassword(pin(1, 2, 3, 4, 5, 6), pin(1, 1, 1, 1, 1, 1)));
        CasRating rating = new CasRating();
        rating.pinData = pin(1, 1, 1, 1, 1, 1);
        rating.rating = 12;
        assertEquals(0, cas.setParentRating(rating));
        CasWorkTimeData work = new CasWorkTimeData();
        work.pinData = pin(1, 1, 1, 1, 1, 1);
        // The four bytes are start hour, start minute, end hour and end minute, 08:00 to 22:30,
        // and the card reports them back as five bytes with a trailing 0.
        work.timeData = new byte[] {8, 0, 22, 30};
        assertEquals(0, cas.setWorkTime(work));
        CasCardInfo card = new CasCardInfo();
        cas.getSCardInfo(card);
        assertEquals(12, card.bRating);
        assertArrayEquals(new byte[] {8, 0, 22, 30, 0}, card.abWorkTime);
    }

    @Test
    public void osdFingerprintAndCardCommands() {
        ShumaCASHelper cas = helper();
        ShadowJniCas.osd = "Pay your bill";
        CasOsdInfo osd = new CasOsdInfo();
        assertEquals(0, cas.getOsdInfo(osd));
        assertEquals("Pay your bill", new String(osd.abOSD));
        // setOsdOvert clears the current OSD, so the next read finds nothing and returns
        // NOT_FOUND.
        assertEquals(0, cas.setOsdOvert());
        assertEquals(ShadowJniCas.NOT_FOUND, cas.getOsdInfo(new CasOsdInfo()));
        ShadowJniCas.fingerprint = "12345678";
        assertEquals("12345678", cas.getFingerPrint().content);
        assertEquals(0, cas.setTransParentData(3));
        assertEquals(0, cas.setCasLogPrint(1));
        // The two setters only pass their values through; the shadow fields record 3 and 1.
        assertEquals(3, ShadowJniCas.transparentData);
        assertEquals(1, ShadowJniCas.logPrint);
    }

    @Test
    public void events() {
        Cas.Heard heard = Cas.listen("ShumaCAS");
        // error 6 fired with bit 1 shows 6; once cardStatus is 0 the same fire reports noCard 5,
        // and error 0 then yields clear.
        ShadowJniCas.error = 6;
        ShadowJniCas.fire(0x1);
        ShadowJniCas.cardStatus = 0;
        ShadowJniCas.fire(0x1);
        ShadowJniCas.error = 0;
        ShadowJniCas.fire(0x1);
        ShadowJniCas.fire(0x2);
        ShadowJniCas.fire(0x4);
        ShadowJniCas.fire(0x20);
        ShadowJniCas.fire(0x400);
        // The two 0x1000 fires differ only in cardStatus, and the expected list has ready after
        // the first (status 1) and show 24 after the second (status 2).
        ShadowJniCas.cardStatus = 1;
        ShadowJniCas.fire(0x1000);
        ShadowJniCas.cardStatus = 2;
        ShadowJniCas.fire(0x1000);
        ShadowJniCas.cardStatus = 1;
        ShadowJniCas.fire(0x2000);
        assertEquals(Arrays.asList("show 6", "noCard 5", "clear", "mail", "announce", "finger", "message 32",
                "message 1024", "message 4096", "ready", "message 4096", "show 24", "message 8192"), heard.take());
        // The seven ints fill a CasLockService passed at index 1 of extParams, and the sixth
        // value, 101, becomes wServiceID.
        ShadowJniCas.lockService = new int[] {474000, 6875, 3, 1, 1, 101, 60};
        ShadowJniCas.fire(0x200);
        assertEquals(101, ((CasLockService) heard.last.extParams.get(1)).wServiceID);
    }

    /** The notifier shows the OSD text and acknowledges it once it has been on screen 12 s + 150 ms a letter. */
    @Test
    public void osdEventIsShownThenAcknowledged() throws InterruptedException {
        Cas.Heard heard = Cas.listen("ShumaCAS");
        ShadowJniCas.osd = "Pay";
        ShadowJniCas.fire(0x8);
        assertEquals("Pay", new String(((CasOsdInfo) heard.last.extParams.get(0)).abOSD));
        // The acknowledgement arrives off the test thread, so the test polls every 100 ms for up
        // to 200 rounds, about 20 s, until osdOverMs is set.
        for (int i = 0; i < 200 && ShadowJniCas.osdOverMs == 0; i++) {
            Thread.sleep(100);
        }
        // Pay has three letters, so 12000 + 3 × 150 = 12450 ms; the acknowledgement also clears
        // osd to null.
        assertEquals(12450, ShadowJniCas.osdOverMs);
        assertNull(ShadowJniCas.osd);
    }

    @Test
    public void errorTextFromTheAsset() {
        Context ctx = Cas.start("ShumaCAS");
        CasEventDescription text = CasEventDescription.getInstance(ctx);
        // Code 6 maps to the not-entitled text in the asset, and 99 has no entry, so null.
        assertEquals("This programme is not entitled", text.getEventDescription(6, 0, 0, 0, null));
        assertNull(text.getEventDescription(99, 0, 0, 0, null));
    }
}
