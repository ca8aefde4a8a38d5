package stb.host;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.pvr.data.PvrListEntry;
import android.ccdt.pvr.jni.JniPvrPlaybackList;
import android.os.Parcel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the PVR library of the box's native middleware (JniPvrPlaybackList's natives):
 * it finds the recording folders the recorder stand-in wrote (a folder with an info file), one
 * by path or all those in a directory (entering it, one event per recording, then done), keeps
 * those found in its cache list, and deletes or renames (moves within its directory) a folder.
 */
@Implements(value = JniPvrPlaybackList.class, isInAndroidSdk = false)
public class ShadowJniPvrPlaybackList {

    private static final List<PvrListEntry> cache = new ArrayList<PvrListEntry>();

    private static String text(Parcel p) {
        p.setDataPosition(0);
        return new StTextContent(p).toString();
    }

    @Implementation
    protected static Parcel native_scanFile(Parcel path) {
        PvrListEntry e = ShadowJniPvrRecord.entry(text(path));
        if (e == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        e.writeToParcel(p, 0);
        p.setDataPosition(0);
        return p;
    }

    @Implementation
    protected static int native_scanDirectory(Parcel path) {
        String dir = text(path);
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return -1;
        }
        Arrays.sort(files);
        cache.clear();
        fire(0, dir, null);
        for (File f : files) {
            PvrListEntry e = ShadowJniPvrRecord.entry(f.getPath());
            if (e != null) {
                cache.add(e);
                fire(1, dir, e);
            }
        }
        fire(2, null, null);
        return 0;
    }

    @Implementation
    protected static Parcel native_getCacheList() {
        Parcel p = Parcel.obtain();
        p.writeInt(cache.size());
        for (PvrListEntry e : cache) {
            e.path.writeToParcel(p, 0);
            e.servInfo.writeToParcel(p, 0);
        }
        p.setDataPosition(0);
        return p;
    }

    @Implementation
    protected static int native_getCacheListCount() {
        return cache.size();
    }

    @Implementation
    protected static int native_clearCacheList() {
        cache.clear();
        return 0;
    }

    @Implementation
    protected static int native_deletePvrRecord(Parcel path) {
        File dir = new File(text(path));
        if (ShadowJniPvrRecord.entry(dir.getPath()) == null) {
            return -1;
        }
        delete(dir);
        return 0;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    @Implementation
    protected static int native_reNamePvrRecord(Parcel path, Parcel name) {
        File dir = new File(text(path));
        File to = new File(dir.getParentFile(), text(name));
        return ShadowJniPvrRecord.entry(dir.getPath()) != null && !to.exists() && dir.renameTo(to) ? 0 : -1;
    }

    private static void fire(int event, String dir, PvrListEntry e) {
        Parcel payload = null;
        if (dir != null) {
            payload = Parcel.obtain();
            new StTextContent(dir, CharCode.ASCII).writeToParcel(payload, 0);
            if (e != null) {
                e.writeToParcel(payload, 0);
            }
        }
        Box.fire(JniPvrPlaybackList.class, ClassParameter.from(int.class, event), ClassParameter.from(Parcel.class, Box.event(payload)));
    }
}
