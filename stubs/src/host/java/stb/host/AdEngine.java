package stb.host;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StTextContent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import java.util.Set;
import java.util.TreeSet;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for an advertising engine of the box's native middleware (IVIP or Star, one object
 * each, behind their shadows): the menu ads it holds, one plain image per ad type (a solid colour
 * computed from the type, in the bitmap configuration asked for), the pop-up ad, mails and the
 * box status. Shown ads are announced with the ad type alone, so the SDK fetches the image; the
 * head end's scrolling text comes through {@link #text}. Events go to the SDK's CallBackFunc and
 * to its notify method (IVIPEventNotify or StarEventNotify), size first.
 */
public final class AdEngine {

    public static final AdEngine IVIP = new AdEngine("android.ccdt.ivip.jni.JniIVIPControl", "IVIPEventNotify");
    public static final AdEngine STAR = new AdEngine("android.ccdt.star.jni.JniStarControl", "StarEventNotify");

    private final String jni;
    private final String notify;
    public boolean opened;
    public int stbStatus = -1;
    public int mails;
    public final Set<Integer> shown = new TreeSet<Integer>();

    private AdEngine(String jni, String notify) {
        this.jni = jni;
        this.notify = notify;
    }

    public void reset() {
        opened = false;
        stbStatus = -1;
        mails = 0;
        shown.clear();
    }

    public static int color(int adType) {
        return Color.rgb(40 + adType * 17, 200 - adType * 13, 90 + adType * 11);
    }

    int open() {
        opened = true;
        return 0;
    }

    int close() {
        opened = false;
        shown.clear();
        return 0;
    }

    int enterMenuAd(int adType) {
        if (!opened) {
            return -1;
        }
        shown.add(adType);
        callback(0, adType);
        return 0;
    }

    int freeMenuAd(int adType) {
        if (!shown.remove(adType)) {
            return -1;
        }
        callback(1, adType);
        return 0;
    }

    /** The image of a shown ad as a flattened Bitmap, or four bytes when the type shows none. */
    Parcel adData(int adType, int config) {
        Parcel p = Parcel.obtain();
        if (!shown.contains(adType)) {
            p.writeInt(0);
            return p;
        }
        Bitmap.Config cfg = config == 2 ? Bitmap.Config.ALPHA_8 : config == 4 ? Bitmap.Config.RGB_565
                : Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(160, 90, cfg);
        bmp.eraseColor(color(adType));
        bmp.writeToParcel(p, 0);
        bmp.recycle();
        return p;
    }

    int status(int status) {
        stbStatus = status;
        return 0;
    }

    int key(int keyCode) {
        Box.calls.add(notify + " key " + keyCode);
        return opened ? 0 : -1;
    }

    /** Pop-up ad, logo and mode changes reported through the notify method. */
    int notifyEvent(int event) {
        if (!opened) {
            return -1;
        }
        notify(event, null);
        return 0;
    }

    int newMail() {
        if (!opened) {
            return -1;
        }
        mails++;
        notify(6, Box.ints(0, mails));
        return 0;
    }

    /** The head end sends scrolling text, shown loops times. */
    public void text(String text, int loops) {
        Parcel p = Box.ints(0, text.length(), loops);
        new StTextContent(text, CharCode.UTF8).writeToParcel(p, 0);
        fire(12, p);
    }

    /** The head end's Star subtitle: colours, size, loops, speed, place, then the text. */
    public void subtitle(String text, int fontColor, int fontSize, int bgColor, int loops, int speed, int top, int left) {
        Parcel p = Box.ints(0, fontColor, fontSize, bgColor, loops, speed, text.length(), top, left);
        new StTextContent(text, CharCode.UTF8).writeToParcel(p, 0);
        fire(12, p);
    }

    void serviceChanged(int... ids) {
        Parcel p = Box.ints(0);
        for (int id : ids) {
            p.writeInt(id);
        }
        fire(10, p);
    }

    private void callback(int event, int adType) {
        fire(event, Box.ints(adType));
    }

    private void fire(int event, Parcel payload) {
        try {
            Box.fire(Class.forName(jni), ClassParameter.from(int.class, event), ClassParameter.from(Parcel.class, Box.event(payload)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notify(final int event, Parcel payload) {
        final Parcel p = Box.event(payload);
        Box.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ReflectionHelpers.callStaticMethod(Class.forName(jni), notify, ClassParameter.from(int.class, event),
                            ClassParameter.from(Parcel.class, p));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
