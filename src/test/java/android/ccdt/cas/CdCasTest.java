package android.ccdt.cas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.ccdt.cas.tongfang.CDCASHelper;
import android.ccdt.cas.tongfang.CDCASNotify;
import android.ccdt.cas.tongfang.data.CasCardInfo;
import android.ccdt.cas.tongfang.data.CasIppInfo;
import android.ccdt.cas.tongfang.data.CasIppvBuyDialog;
import android.ccdt.cas.tongfang.data.CasLockService;
import android.ccdt.cas.tongfang.data.CasOsdInfo;
import android.ccdt.cas.tongfang.data.CasParentFeedInfo;
import android.ccdt.cas.tongfang.data.CasSectorInfo;
import android.ccdt.cas.tongfang.data.CasSetConfirmIppv;
import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stb.host.Box;
import stb.host.ShadowJniCas;

/** The CD (tongfang) CA on the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class CdCasTest {

    private static CDCASHelper helper() {
        return (CDCASHelper) CasHelper.getInstance(Cas.start("CDCAS"));
    }

    @Test
    public void mailboxKeepsTheOtaMail() {
        CDCASHelper cas = helper();
        ShadowJniCas.addMail("../../upgrade", "", "ug_ota_type=1", 1772600822000L);
        ShadowJniCas.addMail("Bill", "", "Your bill is 30", 1772687222000L);
        assertEquals(-1, cas.deleteAllMails());
        assertEquals(2, cas.getMailCount());
        assertEquals(1772687222000L, cas.getMailHeaderList()[0].date.getTime());
        assertEquals("Your bill is 30", cas.getLastMail().content);
        assertEquals(1, cas.getUnReadMailCnt());
        assertEquals(-1, cas.deleteMail(1));
        assertEquals(0, cas.deleteLastMail());
        assertEquals("../../upgrade", cas.getMailHeaderList()[0].title);
    }

    /** Same hardware and a newer software: the upgrade is offered; anything else deletes the mail. */
    @Test
    public void otaMailVersionRule() {
        Cas.Heard heard = Cas.listen("CDCAS");
        CDCASNotify notify = (CDCASNotify) CasNotify.getInstance(null);
        Box.hardwareVersion = 256;
        Box.softwareVersion = 515;
        String mail = "ug_ota_type=1&freq=%d&symrate=6875&mod=%d&pid=7000&table_id=128&hw_ver=%d&sw_ver=%d&hw_type=1";
        long id = ShadowJniCas.addMail("../../ota", "", "", 0).id;
        notify.checkUpdateMailContent(String.format(mail, 1000, 64, 256, 516), id);
        assertEquals(Arrays.asList("message 12288 1000000 3 6875 7000"), heard.take());
        notify.checkUpdateMailContent(String.format(mail, 1001, 12, 256, 516), id);
        notify.checkUpdateMailContent(String.format(mail, 474000, 32, 256, 516), id);
        notify.checkUpdateMailContent(String.format(mail, 474000, 128, 256, 516), id);
        assertEquals(Arrays.asList("message 12288 1001 12 6875 7000", "message 12288 474000 2 6875 7000",
                "message 12288 474000 4 6875 7000"), heard.take());
        assertEquals(1, ShadowJniCas.mails.size());
        notify.checkUpdateMailContent(String.format(mail, 474000, 64, 256, 515), id);
        assertEquals(0, ShadowJniCas.mails.size());
        id = ShadowJniCas.addMail("../../ota", "", "", 0).id;
        notify.checkUpdateMailContent(String.format(mail, 474000, 64, 257, 516), id);
        assertEquals(0, ShadowJniCas.mails.size());
        assertEquals(0, heard.take().size());
    }

    @Test
    public void pinRatingWorkHoursAndCard() {
        CDCASHelper cas = helper();
        assertEquals(ShadowJniCas.BAD_PIN, cas.pinCheck("123457".getBytes()));
        assertEquals(0, cas.pinCheck("123456".getBytes()));
        assertEquals(0, cas.pinChangeSet("123456".getBytes(), "111111".getBytes()));
        assertEquals(0, cas.ratingChangeSet("111111".getBytes(), 12));
        assertEquals(ShadowJniCas.WORKTIME_INVALID,
                cas.workTimeChangeSet("111111".getBytes(), new byte[] {22, 0, 0, 8, 0, 0}));
        assertEquals(0, cas.workTimeChangeSet("111111".getBytes(), new byte[] {8, 0, 0, 22, 30, 0}));
        assertEquals(0, cas.queryScardInfo());
        CasCardInfo card = new CasCardInfo();
        assertEquals(0, cas.getSCardInfo(card));
        assertEquals(ShadowJniCas.cardNo, new String(card.abCardNum));
        assertEquals(12, card.bRating);
        assertArrayEquals(new byte[] {8, 0, 0, 22, 30, 0}, card.abWorkTime);
    }

    @Test
    public void ippvPurchaseIsUnpaidUntilPaid() {
        CDCASHelper cas = helper();
        ShadowJniCas.offer = ShadowJniCas.addProduct(1, 302, "Final");
        ShadowJniCas.products.clear();
        ShadowJniCas.offerPrice = 50;
        CasIppvBuyDialog offer = new CasIppvBuyDialog();
        assertEquals(0, cas.getIppvBuy(offer));
        assertEquals(302, offer.dwProductID);
        assertEquals(50, offer.awPricePoint[0]);
        CasSetConfirmIppv confirm = new CasSetConfirmIppv();
        confirm.abPIN = "123456".getBytes();
        confirm.bConfirm = 1;
        assertEquals(ShadowJniCas.UNPAID, cas.setBuyIppv(confirm));
        ShadowJniCas.paid = true;
        assertEquals(0, cas.setBuyIppv(confirm));
        CasIppInfo ipp = new CasIppInfo();
        assertEquals(0, cas.getIppInfo(ipp));
        assertEquals(950, ipp.astPurse[0].dwBalance);
        assertEquals(302, ipp.astIppv[0].dwProductID);
        CasSectorInfo sector = new CasSectorInfo();
        sector.bSector = 1;
        assertEquals(0, cas.getSectorInfo(sector));
        assertEquals(302, sector.astProduct[0].dwProductID);
    }

    @Test
    public void feedingLockedServiceOsdFingerprintAndTransparentData() {
        CDCASHelper cas = helper();
        ShadowJniCas.motherCardNo = "8000302900000001";
        ShadowJniCas.lockService = new int[] {474000, 6875, 3, 1, 1, 101, 60};
        ShadowJniCas.osd = "Pay your bill";
        ShadowJniCas.fingerprint = "12345678";
        CasParentFeedInfo feed = new CasParentFeedInfo();
        assertEquals(0, cas.getParentFeedInfo(feed));
        assertEquals(1, feed.bIsChild);
        assertEquals("8000302900000001", new String(feed.abParentCardSN));
        CasLockService lock = new CasLockService();
        assertEquals(0, cas.getLockService(lock));
        assertEquals(474000, lock.dwFreq);
        CasOsdInfo osd = new CasOsdInfo();
        assertEquals(0, cas.getOsdInfo(osd));
        assertEquals("Pay your bill", new String(osd.abOSD[0]));
        assertEquals("12345678", cas.getFingerPrint().content);
        assertEquals(0, cas.setTransParentData(7));
        assertEquals(7, ShadowJniCas.transparentData);
    }

    @Test
    public void events() {
        Cas.Heard heard = Cas.listen("CDCAS");
        ShadowJniCas.error = 3;
        ShadowJniCas.fire(1);
        ShadowJniCas.error = 0;
        ShadowJniCas.fire(1);
        ShadowJniCas.fire(2);
        ShadowJniCas.fire(16);
        ShadowJniCas.fire(32);
        ShadowJniCas.fire(1024, 2);
        ShadowJniCas.fire(4096);
        ShadowJniCas.cardStatus = 0;
        ShadowJniCas.fire(4096);
        ShadowJniCas.updateProgress = 60;
        ShadowJniCas.fire(8192);
        ShadowJniCas.previewType = 2;
        ShadowJniCas.fire(16384);
        ShadowJniCas.lockService = new int[] {474000, 6875, 3, 1, 1, 101, 60};
        ShadowJniCas.fire(512);
        assertEquals(Arrays.asList("show 3", "clear", "mail", "finger", "message 32", "message 1024 2", "message 4096",
                "ready", "message 4096", "noCard", "message 8192 1 60", "message 16384 2", "message 512"), heard.take());
        assertEquals(6875, ((CasLockService) heard.last.extParams.get(1)).dwSymbol);
    }

    @Test
    public void errorTextFromTheNamedPackage() {
        Context ctx = Cas.start("CDCAS");
        CasEventDescription text = CasEventDescription.getInstance(ctx);
        assertNull(text.getEventDescription(3, 0, 0, 0, null));
        text.setResPackageName(ctx.getPackageName());
        assertEquals("Card inserted", text.getEventDescription(3, 0, 0, 0, null));
    }
}
