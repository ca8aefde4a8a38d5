package stb.host;

import android.ccdt.dvb.data.StBouquet;
import android.ccdt.dvb.jni.JniBouquetMonitor;
import android.os.Parcel;
import java.util.Map;
import java.util.TreeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the BAT monitor of the box's native middleware (JniBouquetMonitor's natives): the
 * bouquets on air by id. While it monitors, a bouquet the head end adds or changes
 * ({@link #bat}) is reported as updated (1), one it drops ({@link #drop}) as deleted (0); the
 * details come back in StBouquet's layout.
 */
@Implements(value = JniBouquetMonitor.class, isInAndroidSdk = false)
public class ShadowJniBouquetMonitor {

    public static final Map<Integer, StBouquet> bouquets = new TreeMap<Integer, StBouquet>();
    private static boolean monitoring;

    @Implementation
    protected static int native_start_bouquet_monitor() {
        monitoring = true;
        return 0;
    }

    @Implementation
    protected static int native_stop_bouquet_monitor() {
        monitoring = false;
        return 0;
    }

    @Implementation
    protected static Parcel native_get_bouquet_detial(int bouquetId) {
        StBouquet b = bouquets.get(bouquetId);
        if (b == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        b.writeToParcel(p, 0);
        return p;
    }

    /** The head end sends a BAT with bouquet b (new or changed). */
    public static void bat(StBouquet b) {
        bouquets.put(b.bouquetId, b);
        fire(1, b.bouquetId);
    }

    /** The head end drops a bouquet. */
    public static void drop(int bouquetId) {
        bouquets.remove(bouquetId);
        fire(0, bouquetId);
    }

    private static void fire(int event, int bouquetId) {
        if (monitoring) {
            Box.fire(JniBouquetMonitor.class, ClassParameter.from(int.class, event),
                    ClassParameter.from(Parcel.class, Box.event(Box.ints(bouquetId))));
        }
    }
}
