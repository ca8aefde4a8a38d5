package stb.host;

import android.ccdt.pvr.data.PvrPlaybackParam;
import android.ccdt.pvr.jni.JniPvrPlayback;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the PVR player of the box's native middleware (JniPvrPlayback's natives): it
 * plays a recording folder of the recorder stand-in, whose length is its info (or, while it is
 * being recorded, the time recorded so far: time shift). The position moves with the box's clock
 * at the play speed (2^n forward or backward, or fractions; a new speed plays on from where it
 * stands); it reports reaching the end (301) or the beginning (300), and answers each request with its result event, size first
 * (a failed open only by its return value).
 */
@Implements(value = JniPvrPlayback.class, isInAndroidSdk = false)
public class ShadowJniPvrPlayback {

    private static String path;
    private static boolean playing;
    private static double posSec;
    private static double speed = 1;
    private static long sinceMs;
    private static int speedValue;
    private static int session;

    @Implementation
    protected static int native_open(Parcel p) {
        p.setDataPosition(0);
        PvrPlaybackParam param = new PvrPlaybackParam(p);
        if (ShadowJniPvrRecord.seconds(param.filename) < 0) {
            return -1;
        }
        path = param.filename;
        posSec = 0;
        speed = 1;
        speedValue = 0;
        fire(0);
        return 0;
    }

    @Implementation
    protected static int native_start(Parcel p) {
        playing = true;
        sinceMs = SystemClock.uptimeMillis();
        watch();
        fire(4);
        return 0;
    }

    private static double now() {
        double pos = posSec;
        if (playing) {
            pos += speed * (SystemClock.uptimeMillis() - sinceMs) / 1000.0;
        }
        return Math.max(0, Math.min(pos, ShadowJniPvrRecord.seconds(path)));
    }

    /** Moves the clock reference to now, keeping the position. */
    private static void settle() {
        posSec = now();
        sinceMs = SystemClock.uptimeMillis();
    }

    /** Schedules the end (or beginning) event for when the position reaches it at this speed. */
    private static void watch() {
        final int id = ++session;
        if (!playing) {
            return;
        }
        double toGo = speed > 0 ? ShadowJniPvrRecord.seconds(path) - now() : now();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id != session) {
                    return;
                }
                boolean end = speed > 0;
                if (end && now() < ShadowJniPvrRecord.seconds(path)) {
                    watch();
                    return;
                }
                settle();
                playing = false;
                fire(end ? 301 : 300);
            }
        }, (long) Math.ceil(toGo * 1000 / Math.abs(speed)));
    }

    @Implementation
    protected static int native_stop(Parcel p) {
        settle();
        playing = false;
        session++;
        fire(6);
        return 0;
    }

    @Implementation
    protected static int native_close(Parcel p) {
        path = null;
        playing = false;
        session++;
        fire(2);
        return 0;
    }

    @Implementation
    protected static int native_pause(Parcel p) {
        settle();
        playing = false;
        session++;
        fire(8);
        return 0;
    }

    @Implementation
    protected static int native_resume(Parcel p) {
        sinceMs = SystemClock.uptimeMillis();
        playing = true;
        watch();
        fire(10);
        return 0;
    }

    @Implementation
    protected static int native_seekTo(Parcel p) {
        p.setDataPosition(0);
        int second = p.readInt();
        int base = p.readInt();
        settle();
        posSec = base == 1 ? posSec + second : base == 2 ? ShadowJniPvrRecord.seconds(path) + second : second;
        posSec = now();
        watch();
        fire(12, (int) posSec);
        return 0;
    }

    @Implementation
    protected static int native_getCurPosition() {
        return (int) now();
    }

    @Implementation
    protected static int native_getDurPosition() {
        return ShadowJniPvrRecord.seconds(path);
    }

    @Implementation
    protected static int native_setSpeed(int value) {
        if (value < 0 || value > 17) {
            fire(15);
            return -1;
        }
        settle();
        speedValue = value;
        int v = value < 9 ? value : value - 9;
        double s = v < 6 ? Math.pow(2, v) : 1 / Math.pow(2, v - 5);
        speed = value < 9 ? s : -s;
        playing = true;
        watch();
        fire(14, value);
        return 0;
    }

    @Implementation
    protected static int native_getSpeed() {
        return speedValue;
    }

    private static void fire(int event, int... values) {
        Box.fire(JniPvrPlayback.class, ClassParameter.from(int.class, event),
                ClassParameter.from(Parcel.class, Box.event(values.length == 0 ? null : Box.ints(values))));
    }
}
