// Stand-in for the resource-arbiter natives of the box's middleware (libJniNative).
package stb.host;

import android.ccdt.dvb.jni.JniResourceManager;
import android.os.Parcel;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the hardware-resource arbiter of the box's native middleware
 * (JniResourceManager's natives): each tuner, decoder, encoder and window has one holder; a user
 * of higher priority (greater UserName value) takes a held resource, and the holder is told by
 * a force-grab event carrying its handle; a user of lower priority is refused (-1).
 */
@Implements(value = JniResourceManager.class, isInAndroidSdk = false)
public class ShadowJniResourceManager {

    /** resource -> {user, handle} */
    private static final Map<Integer, int[]> sHeld = new HashMap<Integer, int[]>();
    private static int sNextHandle = 1;

    @Implementation
    protected static int native_acquireResource(int user, int res, Parcel par) {
        int[] holder = sHeld.get(res);
        if (holder != null && holder[0] >= user) {
            return -1;
        }
        if (holder != null) {
            Box.fire(JniResourceManager.class, ClassParameter.from(int.class, 1),
                    ClassParameter.from(Parcel.class, Box.event(Box.ints(holder[1]))));
        }
        int handle = sNextHandle++;
        sHeld.put(res, new int[] {user, handle});
        return handle;
    }

    @Implementation
    protected static int native_releaseResource(int handle) {
        for (Map.Entry<Integer, int[]> e : sHeld.entrySet()) {
            if (e.getValue()[1] == handle) {
                sHeld.remove(e.getKey());
                return 0;
            }
        }
        return -1;
    }

    static void reset() {
        sHeld.clear();
        sNextHandle = 1;
    }
}
