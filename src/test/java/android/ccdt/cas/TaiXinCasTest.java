/*
 * Exercises the TaiXin helper, whose mailbox keeps a mail titled ../../upgrade: deleteAllMails and
 * deleteMail on it return -1 and leave it in place. The other tests walk PIN change, rating and
 * work hours, a pay-per-view purchase that stays UNPAID until ShadowJniCas.paid is set, OSD and
 * fingerprint reads, and events. PINs here are ASCII byte strings, and error text comes from app
 * resources.
 */
package android.ccdt.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.ccdt.cas.CasHelper.CaMailHeader;
import android.ccdt.cas.taixin.TaiXinCASHelper;
import android.ccdt.cas.taixin.data.CasCardInfo;
import android.ccdt.cas.taixin.data.CasConfirmIppv;
import android.ccdt.cas.taixin.data.CasIppInfo;
import android.ccdt.cas.taixin.data.CasIppvBuyDialog;
import android.ccdt.cas.taixin.data.CasOsdInfo;
import android.ccdt.cas.taixin.data.CasSectorInfo;
import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.ShadowJniCas;

/** The TaiXin CA on the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class TaiXinCasTest {

    private static TaiXinCASHelper helper() {
        return (TaiXinCASHelper) CasHelper.getInstance(Cas.start("TaiXinCAS"));
    }

    @Test
    public void mailboxKeepsTheOtaMail() {
        TaiXinCASHelper cas = helper();
        // This mail, the older one, is the one the helper refuses to delete.
        ShadowJniCas.addMail("../../upgrade", "", "ug_ota_type=1", 1772600822000L);
        ShadowJniCas.addMail("Bill", "", "Your bill is 30", 1772687222000L);
        // deleteAllMails fails with -1 because of that mail, and neither mail is removed.
        assertEquals(-1, cas.deleteAllMails());
        assertEquals(2, cas.getMailCount());
        CaMailHeader[] heads = cas.getMailHeaderList();
        assertEquals("Bill", heads[0].title);
        // Only the day is compared, both sides formatted in the default time zone, so a header
        // date that keeps the day but not the time still passes.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1772687222000L)),
                new SimpleDateFormat("yyyy-MM-dd").format(heads[0].date));
        assertEquals("Your bill is 30", cas.getLastMail().content);
        // Reading Bill through getLastMail leaves only the kept mail unread.
        assertEquals(1, cas.getUnReadMailCnt());
        // Index 1 is the kept mail, so this delete fails; deleteLastMail then removes Bill and
        // leaves one mail.
        assertEquals(-1, cas.deleteMail(1));
        assertEquals(0, cas.deleteLastMail());
        assertEquals(1, cas.getMailCount());
        assertEquals(false, cas.isMailBoxFull());
    }

    @Test
    public void pinRatingAndWorkHours() {
        TaiXinCASHelper cas = helper();
        // The PIN starts as 123456, so 654321 fails; after the change 111111 is the PIN the next
        // two calls send.
        assertEquals(ShadowJniCas.BAD_PIN, cas.pinChangeSet("654321".getBytes(), "111111".getBytes()));
        assertEquals(0, cas.pinChangeSet("123456".getBytes(), "111111".getBytes()));
        assertEquals(0, cas.ratingChangeSet("111111".getBytes(), 12));
        assertEquals(0, cas.workTimeChangeSet("111111".getBytes(), new byte[] {8, 0, 22, 30}, 1));
        CasCardInfo card = new CasCardInfo();
        assertEquals(0, cas.getSCardInfo(card));
        assertEquals(12, card.bRating);
        // Each time packs hour and minute into one 16-bit value: 8 << 8 | 0 = 0x0800 and 22 << 8 |
        // 30 = 0x161E.
        assertEquals(0x0800, card.wWorktimeBegin);
        assertEquals(0x161E, card.wWorktimeEnd);
    }

    @Test
    public void ippvPurchaseIsUnpaidUntilPaid() {
        TaiXinCASHelper cas = helper();
        ShadowJniCas.offer = new ShadowJniCas.Product();
        ShadowJniCas.offer.id = 302;
        ShadowJniCas.offerPrice = 50;
        CasIppvBuyDialog offer = new CasIppvBuyDialog();
        assertEquals(0, cas.getIppvBuy(offer));
        assertEquals(302, offer.wPacketID);
        assertEquals(50, offer.bPrice);
        CasConfirmIppv confirm = new CasConfirmIppv();
        confirm.abPIN = "123456".getBytes();
        // The confirm carries the right ASCII PIN but is UNPAID until paid is set; the identical
        // retry then succeeds.
        assertEquals(ShadowJniCas.UNPAID, cas.setBuyIppv(confirm));
        ShadowJniCas.paid = true;
        assertEquals(0, cas.setBuyIppv(confirm));
        assertEquals(0, cas.queryIppInfo());
        CasIppInfo ipp = new CasIppInfo();
        assertEquals(0, cas.getIppInfo(ipp));
        // 950 matches a 1000 balance less the 50 price, and the bought packet is listed first.
        assertEquals(950, ipp.wBalance);
        assertEquals(302, ipp.astIppv[0].wPacketID);
        assertEquals(0, cas.queryEntitleInfo());
        CasSectorInfo sector = new CasSectorInfo();
        assertEquals(0, cas.getSectorInfo(sector));
        // queryEntitleInfo must run before getSectorInfo; the purchased 302 appears as the first
        // product's dwRefData1.
        assertEquals(302, sector.astProduct[0].dwRefData1);
    }

    @Test
    public void osdAndFingerprint() {
        TaiXinCASHelper cas = helper();
        ShadowJniCas.osd = "Pay your bill";
        ShadowJniCas.fingerprint = "12345678";
        CasOsdInfo osd = new CasOsdInfo();
        assertEquals(0, cas.getOsdInfo(osd));
        assertEquals("Pay your bill", new String(osd.abMsg));
        assertEquals("12345678", cas.getFingerPrint().content);
    }

    @Test
    public void events() {
        Cas.Heard heard = Cas.listen("TaiXinCAS");
        ShadowJniCas.error = 9;
        ShadowJniCas.fire(1);
        ShadowJniCas.error = 0;
        ShadowJniCas.fire(1);
        ShadowJniCas.fire(2);
        ShadowJniCas.fire(32);
        ShadowJniCas.osd = "Pay your bill";
        // Firing bit 8 reports message 8 and places the OSD text at index 17 of extParams.
        ShadowJniCas.fire(8);
        assertEquals(Arrays.asList("show 9", "clear", "mail", "message 32", "message 8"), heard.take());
        assertEquals("Pay your bill", new String(((CasOsdInfo) heard.last.extParams.get(17)).abMsg));
    }

    @Test
    public void errorTextFromTheAppStrings() {
        Context ctx = Cas.start("TaiXinCAS");
        CasEventDescription text = CasEventDescription.getInstance(ctx);
        // TaiXin text is looked up in app resources, so the package name is set first; code 9 is
        // the not-entitled line, 99 has none.
        text.setResPackageName(ctx.getPackageName());
        assertEquals("This programme is not entitled", text.getEventDescription(9, 0, 0, 0, null));
        assertNull(text.getEventDescription(99, 0, 0, 0, null));
    }
}
