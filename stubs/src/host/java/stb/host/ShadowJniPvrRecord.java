package stb.host;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.pvr.data.PvrListEntry;
import android.ccdt.pvr.data.PvrRecordParam;
import android.ccdt.pvr.data.PvrServiceInfo;
import android.ccdt.pvr.jni.JniPvrRecord;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the PVR recorder of the box's native middleware (JniPvrRecord's natives). A
 * recording is a folder on disk: data.mpg, the stream (1 KB for each second recorded, one video
 * frame per second for the media retriever, of the service's colour), and info, one line
 * "key|serviceId|tsId|onId|name|seconds|timeshift" that the playback and library stand-ins
 * read. The position is the time since start on the box's clock; a recording reaching its time
 * limit, its size limit (1 KB a second) or the disk's free space reports 203, 204 or 202; a
 * service off air gives tuner unlock (200). Events carry the size and the device id first; a failed
 * open is answered by its return value alone.
 */
@Implements(value = JniPvrRecord.class, isInAndroidSdk = false)
public class ShadowJniPvrRecord {

    /** Recordings open on each device. */
    static final Map<Integer, Rec> recs = new TreeMap<Integer, Rec>();
    /** Free space of the disk in KB, -1 for unlimited. */
    public static long diskFreeKB = -1;

    static final class Rec {
        PvrRecordParam param;
        long startMs = -1;
        int seconds;
    }

    @Implementation
    protected static int native_open(int devId, Parcel openParam) {
        openParam.setDataPosition(0);
        Rec rec = new Rec();
        rec.param = new PvrRecordParam(openParam);
        File dir = new File(rec.param.filename);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -1;
        }
        recs.put(devId, rec);
        writeInfo(rec);
        fire(devId, 0);
        return 0;
    }

    @Implementation
    protected static int native_start(int devId, Parcel p) {
        Rec rec = recs.get(devId);
        if (rec == null || rec.startMs >= 0) {
            return -1;
        }
        rec.startMs = SystemClock.uptimeMillis();
        StServiceIdent id = rec.param.servInfo.servIdent;
        String data = rec.param.filename + "/data.mpg";
        int limit = rec.param.servInfo.sizeInSecond > 0 ? rec.param.servInfo.sizeInSecond : 7200;
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(ShadowJniMosaicCapture.color(id.serviceId));
        for (int s = 0; s <= limit; s++) {
            ShadowMediaMetadataRetriever.addFrame(data, s * 1000000L, frame);
        }
        if (Box.findTp(tpOf(id)) == null) {
            fire(devId, 200);
        }
        fire(devId, 4);
        // the first limit the recording will reach, in seconds, and its event
        PvrServiceInfo info = rec.param.servInfo;
        long[][] limits = {{info.sizeInSecond, 203}, {info.sizeInMByte * 1024L, 204}, {diskFreeKB, 202}};
        long first = Long.MAX_VALUE;
        int event = 0;
        for (long[] l : limits) {
            if (l[0] > 0 && l[0] < first) {
                first = l[0];
                event = (int) l[1];
            }
        }
        if (event != 0) {
            final Rec started = rec;
            final int id2 = devId;
            final int limitEvent = event;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recs.get(id2) == started && started.startMs >= 0) {
                        fire(id2, limitEvent);
                    }
                }
            }, first * 1000);
        }
        return 0;
    }

    private static int tpOf(StServiceIdent id) {
        for (Box.Tp tp : Box.catalogue) {
            if (tp.tsId == id.transportStreamId && tp.orgNetId == id.originalNetworkId) {
                return tp.param.frequencyKHz;
            }
        }
        return -1;
    }

    @Implementation
    protected static int native_getPosition(int devId) {
        Rec rec = recs.get(devId);
        if (rec == null || rec.startMs < 0) {
            return 0;
        }
        int sec = (int) ((SystemClock.uptimeMillis() - rec.startMs) / 1000);
        PvrServiceInfo info = rec.param.servInfo;
        for (long limit : new long[] {info.sizeInSecond, info.sizeInMByte * 1024L, diskFreeKB}) {
            if (limit > 0 && sec > limit) {
                sec = (int) limit;
            }
        }
        rec.seconds = sec;
        return sec;
    }

    @Implementation
    protected static int native_stop(int devId, Parcel p) {
        Rec rec = recs.get(devId);
        if (rec == null || rec.startMs < 0) {
            return -1;
        }
        native_getPosition(devId);
        rec.startMs = -1;
        try (RandomAccessFile data = new RandomAccessFile(rec.param.filename + "/data.mpg", "rw")) {
            data.setLength(rec.seconds * 1024L);
        } catch (IOException e) {
            fire(devId, 100);
            return -1;
        }
        writeInfo(rec);
        fire(devId, 6);
        return 0;
    }

    @Implementation
    protected static int native_close(int devId, Parcel p) {
        if (recs.remove(devId) == null) {
            return -1;
        }
        fire(devId, 2);
        return 0;
    }

    @Implementation
    protected static int native_userConfig(int devId, int configId, Parcel p) {
        fire(devId, 16, configId);
        return 0;
    }

    @Implementation
    protected static Parcel native_getRecList(int withTimeshift) {
        Parcel p = Parcel.obtain();
        int n = 0;
        for (Rec rec : recs.values()) {
            n += rec.param.bTimeshift && withTimeshift == 0 ? 0 : 1;
        }
        p.writeInt(n);
        for (Map.Entry<Integer, Rec> e : recs.entrySet()) {
            if (!e.getValue().param.bTimeshift || withTimeshift != 0) {
                PvrListEntry entry = new PvrListEntry();
                entry.recDevId = e.getKey();
                entry.path = new StTextContent(e.getValue().param.filename, CharCode.ASCII);
                entry.servInfo = e.getValue().param.servInfo;
                entry.writeToParcel(p, 0);
            }
        }
        p.setDataPosition(0);
        return p;
    }

    private static void fire(int devId, int event, int... values) {
        Parcel payload = Box.ints(devId);
        for (int v : values) {
            payload.writeInt(v);
        }
        Box.fire(JniPvrRecord.class, ClassParameter.from(int.class, event), ClassParameter.from(Parcel.class, Box.event(payload)));
    }

    private static void writeInfo(Rec rec) {
        PvrServiceInfo s = rec.param.servInfo;
        String line = s.servKey + "|" + s.servIdent.serviceId + "|" + s.servIdent.transportStreamId + "|"
                + s.servIdent.originalNetworkId + "|" + s.servName + "|" + rec.seconds + "|" + (rec.param.bTimeshift ? 1 : 0);
        try (FileOutputStream out = new FileOutputStream(rec.param.filename + "/info")) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The recording in folder path as the library lists it, or null when path holds none. */
    static PvrListEntry entry(String path) {
        File info = new File(path, "info");
        if (!info.isFile()) {
            return null;
        }
        try {
            String[] f = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8).split("\\|");
            PvrListEntry e = new PvrListEntry();
            e.recDevId = -1;
            e.path = new StTextContent(path, CharCode.ASCII);
            e.servInfo = new PvrServiceInfo();
            e.servInfo.servKey = Integer.parseInt(f[0]);
            e.servInfo.servIdent = new StServiceIdent(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
            e.servInfo.servName = new StTextContent(f[4], CharCode.UTF8);
            e.servInfo.recTimeSec = Integer.parseInt(f[5]);
            return e;
        } catch (IOException e) {
            return null;
        }
    }

    /** Seconds recorded so far in folder path: the live position while it records, else its info. */
    static int seconds(String path) {
        for (Map.Entry<Integer, Rec> e : recs.entrySet()) {
            if (e.getValue().param.filename.equals(path) && e.getValue().startMs >= 0) {
                return native_getPosition(e.getKey());
            }
        }
        PvrListEntry e = entry(path);
        return e == null ? -1 : e.servInfo.recTimeSec;
    }

    /** A new box: no recording open, an unlimited disk. */
    public static void reset() {
        recs.clear();
        diskFreeKB = -1;
    }
}
