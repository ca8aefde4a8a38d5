// Stand-in for the box's conditional-access middleware and its smart card (JniCas's natives).
package stb.host;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.config.Config;
import android.os.Parcel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the box's conditional-access middleware and its smart card (JniCas's natives in
 * libJniNative). It holds one plain card: presence and status, number, rating, a six-digit PIN,
 * work hours, a mailbox, products per sector, a wallet and an IPPV offer, OSD, fingerprint and
 * announcement text, the current error, a locked service and feeding data. native_call_method
 * answers each vendor's tokens (the vendor is Config's CA category) in that vendor's reply layout;
 * null parcels are accepted. fire() delivers an event the way the card would. An IPPV purchase is
 * answered as unpaid (UNPAID) unless paid is set.
 */
@Implements(value = JniCas.class, isInAndroidSdk = false)
public class ShadowJniCas {

    /** Return codes of the middleware (0 is success). */
    public static final int OK = 0, FAILED = 1, NO_CARD = 3, BAD_PIN = 4, NOT_FOUND = 8, UNPAID = 9,
            WORKTIME_INVALID = 0x0B, RATING_INVALID = 0x0E;

    /** A mail in the card: id, unread flag, title, sender, time (ms) and body. */
    public static final class Mail {
        public long id;
        public boolean isNew = true;
        public String title;
        public String sender;
        public long time;
        public String body;
    }

    /** An entitled product: id, sector, begin and expiry (days), name. */
    public static final class Product {
        public long id;
        public int sector;
        public int begin;
        public int expire;
        public String name;
    }

    /** 0 no card, 1 ready, 2 not recognised. */
    public static int cardStatus;
    public static String cardNo;
    public static int rating;
    public static int[] pin;
    /** Begin hour, minute, second, end hour, minute, second. */
    public static int[] workTime;
    /** The work-hours flag as last set (TaiXin). */
    public static int workTimeEnable;
    public static final List<Mail> mails = new ArrayList<Mail>();
    public static final List<Product> products = new ArrayList<Product>();
    public static long balance;
    public static long spent;
    public static Product offer;
    public static int offerPrice;
    public static boolean offerBooked;
    /** Whether an IPPV purchase is paid for; the card refuses it as unpaid while false. */
    public static boolean paid;
    public static String osd;
    public static String fingerprint;
    public static String announce;
    /** Current error code (Shuma, TaiXin, CD); Irdeto: severity, status and source. */
    public static int error;
    public static int[] irdetoStatus;
    /** Locked service: frequency, symbol rate, modulation, network, stream and service ids, duration. */
    public static int[] lockService;
    public static String motherCardNo;
    public static int updateProgress;
    public static int previewType;
    public static int transparentData;
    public static long osdOverMs;
    public static int logPrint;
    public static int monitorEnable;
    public static boolean initialized;
    /** Tokens called, in order, as "token" strings. */
    public static final List<String> calls = new ArrayList<String>();

    static {
        reset();
    }

    /** A ready card with PIN 123456, rating 8, an empty mailbox and a wallet of 1000. */
    @Resetter
    public static void reset() {
        cardStatus = 1;
        cardNo = "8000302912345678";
        rating = 8;
        pin = new int[] {1, 2, 3, 4, 5, 6};
        workTime = new int[] {0, 0, 0, 23, 59, 59};
        workTimeEnable = 0;
        mails.clear();
        products.clear();
        balance = 1000;
        spent = 0;
        offer = null;
        offerPrice = 0;
        offerBooked = false;
        paid = false;
        osd = fingerprint = announce = null;
        error = 0;
        irdetoStatus = new int[] {0, 0, 0};
        lockService = null;
        motherCardNo = null;
        updateProgress = 0;
        previewType = 0;
        transparentData = -1;
        osdOverMs = 0;
        logPrint = 0;
        monitorEnable = 0;
        initialized = false;
        calls.clear();
    }

    /** Puts a mail in the card with the next free id and returns it. */
    public static Mail addMail(String title, String sender, String body, long time) {
        Mail m = new Mail();
        long id = 1;
        for (Mail o : mails) {
            id = Math.max(id, o.id + 1);
        }
        m.id = id;
        m.title = title;
        m.sender = sender;
        m.body = body;
        m.time = time;
        mails.add(m);
        return m;
    }

    public static Product addProduct(int sector, long id, String name) {
        Product p = new Product();
        p.sector = sector;
        p.id = id;
        p.name = name;
        p.begin = 9000;
        p.expire = 9365;
        products.add(p);
        return p;
    }

    /** Delivers event type to the registered listener as the card's event thread does. */
    public static void fire(int type, int... payload) {
        Parcel p = null;
        if (payload.length > 0) {
            p = Parcel.obtain();
            p.writeInt(payload.length * 4);
            for (int v : payload) {
                p.writeInt(v);
            }
        }
        JniCas.onEventCallBack(type, p);
    }

    @Implementation
    protected static int native_cas_init() {
        return 0;
    }

    @Implementation
    protected static int native_cas_uninit() {
        return 0;
    }

    @Implementation
    protected static int native_call_method(int token, Parcel in, Parcel out) {
        calls.add(String.valueOf(token));
        Parcel req = Parcel.obtain();
        if (in != null) {
            req.appendFrom(in, 0, in.dataSize());
        }
        req.setDataPosition(0);
        Parcel rep = out != null ? out : Parcel.obtain();
        rep.setDataSize(0);
        rep.setDataPosition(0);
        if (token == 0) {
            initialized = true;
            return OK;
        }
        CaCategory cat = CaCategory.getEnum(Config.getInstance().getCaCategory());
        if (cat == CaCategory.IrdetoCAS) {
            return irdeto(token, req, rep);
        } else if (cat == CaCategory.ShumaCAS) {
            return shuma(token, req, rep);
        } else if (cat == CaCategory.TaiXinCAS) {
            return taixin(token, req, rep);
        } else if (cat == CaCategory.CDCAS) {
            return cd(token, req, rep);
        }
        return FAILED;
    }

    // ---- Shuma

    private static int shuma(int token, Parcel in, Parcel out) {
        switch (token) {
        case 1:
            put(out, 1, 4, error);
            return OK;
        case 2:
            put(out, 1, 0, cardStatus, rating, bytes(new byte[] {(byte) workTime[0], (byte) workTime[1],
                    (byte) workTime[3], (byte) workTime[4], 0}), 0, 0, 1, cardId(), 0x0100L, 0x0200L, 0x0300L,
                    9365L, 0xFFFFFFFFL, fixed(cardNo, 64, "GBK"), gbk("STB-CARD"), 0);
            return OK;
        case 3: {
            int sector = in.dataAvail() > 0 ? in.readInt() : 0;
            List<Product> ps = inSector(sector);
            put(out, 1, 0, sector, 0, 1, ps.size(), gbk("TVS"));
            for (Product p : ps) {
                put(out, p.id, (long) p.begin, (long) p.begin, (long) p.expire, 1, gbk(p.name));
            }
            return OK;
        }
        case 4: {
            int sector = in.dataAvail() > 0 ? in.readInt() : 0;
            put(out, 1, 0, sector, 0, 1, offer != null ? 1 : 0, 0, gbk("TVS"), spent, balance);
            if (offer != null) {
                shumaIppv(out);
            }
            return OK;
        }
        case 5: {
            if (cardStatus != 1) {
                return NO_CARD;
            }
            put(out, mails.size() >= 50 ? 2 : 1, 0, Math.min(mails.size(), 50), unread());
            for (int i = mails.size() - 1; i >= 0 && i >= mails.size() - 50; i--) {
                put(out, mails.get(i).id);
            }
            return OK;
        }
        case 6: {
            Mail m = mail(in.readLong());
            if (m == null) {
                return NOT_FOUND;
            }
            int[] t = fields(m.time);
            byte[] title = fit(gbk(m.title), 22).b;
            put(out, 1, m.isNew ? 1 : 2, title.length, m.id, 1L, fit(gbk(m.sender), 12), title,
                    bytes(new byte[] {(byte) (t[0] >> 8), (byte) t[0], (byte) t[1], (byte) t[2], (byte) t[3],
                            (byte) t[4], (byte) t[5], 0}));
            return OK;
        }
        case 7: {
            Mail m = mail(in.readLong());
            if (m == null) {
                return NOT_FOUND;
            }
            m.isNew = false;
            byte[] body = fit(gbk(m.body), 1028).b;
            put(out, 1, 0, body.length, m.id, 1L, body);
            return OK;
        }
        case 8:
            if (osd == null) {
                return NOT_FOUND;
            }
            byte[] text = gbk(osd).b;
            put(out, 1, 1, 0, text.length, text);
            return OK;
        case 9:
            if (fingerprint == null) {
                return NOT_FOUND;
            }
            byte[] f = fit(gbk(fingerprint), 18).b;
            put(out, 1, 0, f.length, f, 10);
            return OK;
        case 10:
            if (lockService == null) {
                return NOT_FOUND;
            }
            put(out, 1, 0, lockService[3], lockService[4], lockService[5], lockService[6], 0);
            return OK;
        case 11:
            if (offer == null) {
                return NOT_FOUND;
            }
            put(out, 1, 0, 0x1FF);
            shumaIppv(out);
            return OK;
        case 12: case 13: case 14:
            return cardStatus == 1 ? OK : NO_CARD;
        case 15: {
            int r = checkPin(readPin(in, in.readInt()));
            if (r == OK) {
                workTime = new int[] {in.readInt(), in.readInt(), 0, in.readInt(), in.readInt(), 0};
            }
            return r;
        }
        case 16: {
            int r = checkPin(readPin(in, in.readInt()));
            return r == OK ? setRating(in.readInt()) : r;
        }
        case 17: {
            int r = checkPin(readPin(in, in.readInt()));
            int[] next = readPin(in, in.readInt());
            if (r == OK) {
                pin = next;
            }
            return r;
        }
        case 18:
            return deleteMail(in.readLong());
        case 19:
            transparentData = in.readInt();
            return OK;
        case 20: {
            int tvs = in.readInt();
            long product = in.readInt();
            for (int i = 0; i < 4; i++) {
                in.readInt();
            }
            int price = in.readInt();
            return buy(readPin(in, 8), product, price);
        }
        case 21:
            osdOverMs = in.dataAvail() > 0 ? in.readLong() : 0;
            osd = null;
            return OK;
        case 23:
            logPrint = in.readInt();
            return OK;
        default:
            return FAILED;
        }
    }

    private static void shumaIppv(Parcel out) {
        put(out, 1, 0, offerBooked ? 1 : 0, 0, 1, (int) offer.id, gbk(offer.name), 0L, 3600L, gbk("CCTV-1"),
                0, 1, 0, 0, 0, offerPrice, new int[] {offerPrice, 0, 0, 0}, 0);
    }

    // ---- Irdeto

    private static int irdeto(int token, Parcel in, Parcel out) {
        switch (token) {
        case 1:
            put(out, 1, 12, irdetoStatus);
            return OK;
        case 2: {
            put(out, 1, 0, cardStatus == 1 ? 0 : 4, 1, 5, 2, new int[] {'C', 'H', 'N', 0});
            for (int i = 0; i < 16; i++) {
                put(out, i < cardNo.length() ? cardNo.charAt(i) : 0);
            }
            put(out, 0, 1, 0, 1);
            return OK;
        }
        case 3: {
            int sector = in.readInt();
            put(out, 1, 0, sector, 1, 2, 0);
            return OK;
        }
        case 4:
            return cardStatus == 1 ? OK : NO_CARD;
        case 5: {
            int sector = in.readInt();
            List<Product> ps = inSector(sector);
            put(out, 1, 0, sector, 1, 0x2000, ps.size(), 64, ps.size());
            for (Product p : ps) {
                put(out, (int) p.id, p.begin, p.expire - p.begin);
            }
            return OK;
        }
        case 6:
            put(out, 1, 0, 1L, 1L, 1, new int[] {0, 0, 0}, new int[] {0, 0, 0}, 1, 0x100, 0x1FF,
                    new int[] {0, 0, 0}, new int[] {0, 0, 0});
            return OK;
        case 7:
            put(out, 1, 0, 1L, 1, new int[] {0, 0, 0}, new int[] {0, 0, 0}, 0x1F0, new int[] {0, 0, 0});
            return OK;
        case 8:
            monitorEnable = in.readInt();
            return OK;
        case 9:
            put(out, 1, 0, gbk(monitorEnable == 1 ? "ECM 0x1FF ok" : ""), gbk(""));
            return OK;
        case 10:
            put(out, 1, 0, gbk(monitorEnable == 1 ? "EMM 0x1F0 ok" : ""));
            return OK;
        case 11: case 12: case 13: {
            String text = token == 11 ? (mails.isEmpty() ? null : mails.get(mails.size() - 1).body)
                    : token == 12 ? announce : fingerprint;
            if (text == null) {
                return NOT_FOUND;
            }
            put(out, 1, 0, token == 11 ? 2 : 0, 1, 0, 50, 10, gbk(text));
            return OK;
        }
        case 14: {
            int n = Math.min(mails.size(), 10);
            put(out, 1, 0, mails.size(), unread());
            for (int i = mails.size() - n; i < mails.size(); i++) {
                put(out, mails.get(i).id);
            }
            return OK;
        }
        case 15: {
            Mail m = mail(in.readLong());
            if (m == null) {
                return NOT_FOUND;
            }
            put(out, 1, m.isNew ? 1 : 0, 0, 0, m.id, 0, 0, 0, m.time / 1000, fit(gbk(m.title), 10));
            return OK;
        }
        case 16: {
            Mail m = mail(in.readLong());
            if (m == null) {
                return NOT_FOUND;
            }
            m.isNew = false;
            put(out, 1, 0, 0, m.id, fit(gbk(m.body), 512));
            return OK;
        }
        case 17:
            return deleteMail(in.readLong());
        default:
            return FAILED;
        }
    }

    // ---- TaiXin

    private static int taixin(int token, Parcel in, Parcel out) {
        switch (token) {
        case 1:
            put(out, 1, 4, error);
            return OK;
        case 2:
            if (cardStatus != 1) {
                return NO_CARD;
            }
            put(out, 1, 0, rating, workTimeEnable, workTime[0] << 8 | workTime[1], workTime[3] << 8 | workTime[4],
                    cardId(), 1);
            return OK;
        case 3: {
            int sector = in.readInt();
            List<Product> ps = inSector(sector);
            put(out, 1, 0, sector, 0, ps.size(), 0, 1);
            for (Product p : ps) {
                put(out, 1, p.begin, p.expire, p.id, 0L, 0L, 0L);
            }
            return OK;
        }
        case 4:
            put(out, 1, 0, (int) balance, 0, offerBooked ? 1 : 0);
            if (offerBooked) {
                put(out, 1, offerPrice, (int) offer.id, 0, (int) balance);
            }
            return OK;
        case 5: case 6: case 7:
            return emailTaiXinOrCd(token, in, out, true);
        case 8:
            if (osd == null) {
                return NOT_FOUND;
            }
            put(out, 1, 1, 1, 0, utf8(osd));
            return OK;
        case 9:
            return fingerTaiXinOrCd(out);
        case 11:
            if (offer == null) {
                return NOT_FOUND;
            }
            put(out, 1, 0, 1, (int) offer.id, 0, offerPrice);
            return OK;
        case 12: case 13: case 14:
            return cardStatus == 1 ? OK : NO_CARD;
        case 15: {
            int r = checkPin(readPin(in, 6));
            if (r == OK) {
                workTimeEnable = in.readInt();
                int b = in.readInt();
                int e = in.readInt();
                workTime = new int[] {b >> 8, b & 0xFF, 0, e >> 8, e & 0xFF, 0};
            }
            return r;
        }
        case 16: {
            int r = checkPin(readPin(in, 6));
            return r == OK ? setRating(in.readInt()) : r;
        }
        case 17: {
            int r = checkPin(readPin(in, 6));
            int[] next = readPin(in, 6);
            if (r == OK) {
                pin = next;
            }
            return r;
        }
        case 18:
            return deleteMail(in.readLong());
        case 20:
            return offer == null ? NOT_FOUND : buy(readPin(in, 6), offer.id, offerPrice);
        default:
            return FAILED;
        }
    }

    // ---- CD (tongfang)

    private static int cd(int token, Parcel in, Parcel out) {
        switch (token) {
        case 1:
            put(out, 1, 4, error);
            return OK;
        case 2: {
            put(out, 1, 0, cardStatus == 1 ? 1 : 0, 1, gbk(cardNo), bytes(new byte[] {(byte) workTime[0],
                    (byte) workTime[1], (byte) workTime[2], (byte) workTime[3], (byte) workTime[4], (byte) workTime[5]}),
                    1, rating, 0x0100L, 1L, 1, bytes(new byte[] {1, 2, 3, 4, 5, 6}), 0, 0L);
            return OK;
        }
        case 3: {
            int sector = in.readInt();
            List<Product> ps = inSector(sector);
            put(out, 1, 0, sector, 0, 1, ps.size(), gbk("TVS"), 0);
            for (Product p : ps) {
                put(out, p.id, p.begin, p.expire, 1, bytes(new byte[3]));
            }
            return OK;
        }
        case 4: {
            int sector = in.readInt();
            put(out, 1, 0, sector, 0, 1, 1, offerBooked ? 1 : 0, 1, 0, 0, 0L, balance);
            if (offerBooked) {
                put(out, 1, 1, offerPrice, offer.id, 1, 0);
                out.writeIntArray(new int[] {20, 27, 12, 31});
            }
            return OK;
        }
        case 5: case 6: case 7:
            return emailTaiXinOrCd(token, in, out, false);
        case 8: {
            if (osd == null) {
                return NOT_FOUND;
            }
            byte[] text = gbk(osd).b;
            put(out, 1, bytes(new byte[] {1, 0}), bytes(new byte[] {(byte) text.length, 0}), text, bytes(new byte[0]));
            return OK;
        }
        case 9:
            return fingerTaiXinOrCd(out);
        case 10:
            if (lockService == null) {
                return NOT_FOUND;
            }
            put(out, 1, 0, 0, (long) lockService[0], (long) lockService[1], lockService[2], 2,
                    bytes(new byte[] {2, 4}), 0x100, 0x101);
            return OK;
        case 11:
            if (offer == null) {
                return NOT_FOUND;
            }
            put(out, 1, 0, 0, 0, offer.id, 1, 0x1FF, 1, 1, bytes(new byte[] {0, 0}), offerPrice,
                    bytes(new byte[] {20, 27, 12, 31}), 60);
            return OK;
        case 12: case 13: case 14: case 26:
            return cardStatus == 1 ? OK : NO_CARD;
        case 15: {
            int r = checkPin(readPin(in, in.readInt()));
            int[] t = readPin(in, in.readInt());
            if (r != OK) {
                return r;
            }
            if (t[0] * 3600 + t[1] * 60 + t[2] >= t[3] * 3600 + t[4] * 60 + t[5]) {
                return WORKTIME_INVALID;
            }
            workTime = t;
            return OK;
        }
        case 16: {
            int r = checkPin(readPin(in, in.readInt()));
            return r == OK ? setRating(in.readInt()) : r;
        }
        case 17: {
            int r = checkPin(readPin(in, 6));
            int[] next = readPin(in, 6);
            if (r == OK) {
                pin = next;
            }
            return r;
        }
        case 18:
            return deleteMail(in.readLong());
        case 19:
            transparentData = in.readInt();
            return OK;
        case 20: {
            int[] p = readPin(in, in.readInt());
            int confirm = in.readInt();
            return confirm == 0 || offer == null ? NOT_FOUND : buy(p, offer.id, offerPrice);
        }
        case 24:
            return checkPin(readPin(in, 6));
        case 25: {
            int sector = in.readInt();
            boolean child = motherCardNo != null;
            put(out, 1, 0, sector, child ? 1 : 0, 1, 30, bytes(new byte[] {20, 27, 12, 17, 8, 0, 0, 0}),
                    gbk(child ? motherCardNo : ""), child ? 1 : 0);
            return OK;
        }
        case 27:
            put(out, 1, 0, 1, updateProgress);
            return OK;
        case 28:
            put(out, previewType);
            return OK;
        default:
            return FAILED;
        }
    }

    /** Mail info, head and body for TaiXin (UTF-8, date y<<16|m<<8|d) and CD (GBK, 8 date bytes). */
    private static int emailTaiXinOrCd(int token, Parcel in, Parcel out, boolean taixin) {
        if (token == 5) {
            put(out, 1);
            if (!taixin) {
                put(out, 0);
            }
            put(out, mails.size(), unread(), mails.isEmpty() ? 0L : mails.get(mails.size() - 1).id);
            for (int i = mails.size() - 1; i >= 0; i--) {
                put(out, mails.get(i).id);
            }
            return OK;
        }
        Mail m = mail(in.readLong());
        if (m == null) {
            return NOT_FOUND;
        }
        Charset cs = Charset.forName(taixin ? "UTF-8" : "GBK");
        if (token == 6) {
            int[] t = fields(m.time);
            if (taixin) {
                put(out, 1, m.isNew ? 1 : 0, 0, m.id, (long) (t[0] << 16 | t[1] << 8 | t[2]),
                        fit(m.title.getBytes(cs), 40));
            } else {
                put(out, 1, m.isNew ? 1 : 0, 0, 0, m.id, bytes(new byte[] {(byte) (t[0] >> 8), (byte) t[0],
                        (byte) t[1], (byte) t[2], (byte) t[3], (byte) t[4], (byte) t[5], 0}), fit(m.title.getBytes(cs), 30));
            }
        } else {
            m.isNew = false;
            if (taixin) {
                put(out, 1, m.id, fit(m.body.getBytes(cs), 255));
            } else {
                put(out, 1, 0, 0, m.id, fit(m.body.getBytes(cs), 160));
            }
        }
        return OK;
    }

    /** 16 bytes, the last 8 shown: the fingerprint text padded with blanks. */
    private static int fingerTaiXinOrCd(Parcel out) {
        if (fingerprint == null) {
            return NOT_FOUND;
        }
        byte[] b = new byte[16];
        Arrays.fill(b, 8, 16, (byte) ' ');
        byte[] t = fingerprint.getBytes(Charset.forName("UTF-8"));
        System.arraycopy(t, 0, b, 8, Math.min(8, t.length));
        put(out, 1, 0, 10, b);
        return OK;
    }

    // ---- card rules

    private static int checkPin(int[] given) {
        if (cardStatus != 1) {
            return NO_CARD;
        }
        return Arrays.equals(Arrays.copyOf(given, pin.length), pin) ? OK : BAD_PIN;
    }

    private static int setRating(int r) {
        if (r < 4 || r > 18) {
            return RATING_INVALID;
        }
        rating = r;
        return OK;
    }

    /** Buys the offered product: PIN first, then payment; a paid purchase entitles and charges. */
    private static int buy(int[] givenPin, long productId, int price) {
        int r = checkPin(givenPin);
        if (r != OK) {
            return r;
        }
        if (offer == null || offer.id != productId) {
            return NOT_FOUND;
        }
        if (!paid) {
            return UNPAID;
        }
        balance -= price;
        spent += price;
        offerBooked = true;
        products.add(offer);
        return OK;
    }

    private static int deleteMail(long id) {
        if (id == 0) {
            mails.clear();
            return OK;
        }
        Mail m = mail(id);
        if (m == null) {
            return NOT_FOUND;
        }
        mails.remove(m);
        return OK;
    }

    private static Mail mail(long id) {
        for (Mail m : mails) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    private static int unread() {
        int n = 0;
        for (Mail m : mails) {
            n += m.isNew ? 1 : 0;
        }
        return n;
    }

    private static List<Product> inSector(int sector) {
        List<Product> ps = new ArrayList<Product>();
        for (Product p : products) {
            if (p.sector == sector) {
                ps.add(p);
            }
        }
        return ps;
    }

    private static long cardId() {
        return Long.parseLong(cardNo.substring(cardNo.length() - 8));
    }

    /** Year, month, day, hour, minute, second of a time in the box's zone. */
    private static int[] fields(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    private static int[] readPin(Parcel in, int n) {
        int[] p = new int[n];
        for (int i = 0; i < n; i++) {
            p[i] = in.readInt();
        }
        return p;
    }

    // ---- reply writing: Integer, Long, int[] as ints, byte[] and Bytes as a length-prefixed byte array

    private static final class Bytes {
        final byte[] b;

        Bytes(byte[] b) {
            this.b = b;
        }
    }

    private static Bytes bytes(byte[] b) {
        return new Bytes(b);
    }

    private static Bytes gbk(String s) {
        return new Bytes(s == null ? new byte[0] : s.getBytes(Charset.forName("GBK")));
    }

    private static Bytes utf8(String s) {
        return new Bytes(s.getBytes(Charset.forName("UTF-8")));
    }

    private static Bytes fixed(String s, int n, String cs) {
        return new Bytes(Arrays.copyOf(s.getBytes(Charset.forName(cs)), n));
    }

    private static Bytes fit(byte[] b, int max) {
        return new Bytes(b.length > max ? Arrays.copyOf(b, max) : b);
    }

    private static Bytes fit(Bytes b, int max) {
        return fit(b.b, max);
    }

    private static void put(Parcel out, Object... values) {
        for (Object v : values) {
            if (v instanceof Integer) {
                out.writeInt((Integer) v);
            } else if (v instanceof Character) {
                out.writeInt((Character) v);
            } else if (v instanceof Long) {
                out.writeLong((Long) v);
            } else if (v instanceof int[]) {
                for (int i : (int[]) v) {
                    out.writeInt(i);
                }
            } else if (v instanceof byte[]) {
                out.writeByteArray((byte[]) v);
            } else {
                out.writeByteArray(((Bytes) v).b);
            }
        }
    }
}
