// Stand-in for the update-detection and OTA-loader natives of the box's middleware (libJniNative).
package stb.host;

import android.ccdt.dvb.data.StLoaderArgument;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.jni.JniDvbUpdate;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the update detector of the box's native middleware (JniDvbUpdate's detect
 * natives): it tunes the transponder of the lock parameters in Box's catalogue and reports
 * whether its NIT announces an OTA image newer than the box's software (flag 1) and whether the
 * NIT version differs from the one the caller stored (flag 2). Its OTA loader (the loader
 * natives) downloads the image of Box.otaImageKB announced on that transponder (or on the one the
 * box stored, the first of the catalogue announcing an image) in four steps of 5 s, reporting
 * progress without an estimate of its own (-1), writes it to the given file and checks it; an
 * image not newer than the box's software is refused as a box mismatch (reason 1), a
 * transponder not on air is a link error.
 */
@Implements(value = JniDvbUpdate.class, isInAndroidSdk = false)
public class ShadowJniDvbUpdate {

    @Implementation
    protected static int native_start_detect_update(int detectFlag, Parcel tuneParams, Parcel detectParams) {
        tuneParams.setDataPosition(0);
        StTunerLockParam lock = new StTunerLockParam(tuneParams);
        Box.Tp tp = Box.findTp(lock.tpParam.frequencyKHz);
        if (tp == null) {
            return -1;
        }
        if ((detectFlag & 1) != 0) {
            fire(tp.otaSoftwareVersion > Box.softwareVersion ? 100 : 101);
        }
        if ((detectFlag & 2) != 0) {
            fire(tp.param.nNITVersion != lock.tpParam.nNITVersion ? 102 : 103);
        }
        return 0;
    }

    @Implementation
    protected static int native_stop_detect_update() {
        return 0;
    }

    private static void fire(int event) {
        Box.fire(JniDvbUpdate.class, ClassParameter.from(int.class, event),
                ClassParameter.from(Parcel.class, Box.event(null)));
    }

    /** Size of the OTA image the transponders announce. */
    public static int otaImageKB = 64;
    private static int session;

    private static Box.Tp otaTp() {
        for (Box.Tp tp : Box.catalogue) {
            if (tp.otaSoftwareVersion > 0) {
                return tp;
            }
        }
        return null;
    }

    @Implementation
    protected static Parcel native_get_ota_lock_param() {
        Box.Tp tp = otaTp();
        if (tp == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        StTunerLockParam lock = new StTunerLockParam(tp.param.frequencyKHz, tp.param.symbolRateKHz, tp.param.modulation);
        lock.writeToParcel(p, 0);
        return p;
    }

    @Implementation
    protected static Parcel native_get_ota_loader_arg() {
        Box.Tp tp = otaTp();
        if (tp == null) {
            return null;
        }
        StLoaderArgument arg = new StLoaderArgument();
        arg.tsId = tp.tsId;
        arg.orgNetId = tp.orgNetId;
        arg.hardwareVersion = (int) Box.hardwareVersion;
        arg.softwareVersion = (int) tp.otaSoftwareVersion;
        Parcel p = Parcel.obtain();
        arg.writeToParcel(p, 0);
        return p;
    }

    @Implementation
    protected static int native_start_ota_upgrade(Parcel fileName, Parcel lockParam, Parcel loaderArg) {
        if (fileName == null) {
            return -1;
        }
        fileName.setDataPosition(0);
        final String file = new StTextContent(fileName).toString();
        Box.Tp tp = otaTp();
        int version = tp == null ? 0 : (int) tp.otaSoftwareVersion;
        if (lockParam != null) {
            lockParam.setDataPosition(0);
            loaderArg.setDataPosition(0);
            tp = Box.findTp(new StTunerLockParam(lockParam).tpParam.frequencyKHz);
            version = new StLoaderArgument(loaderArg).softwareVersion;
        }
        final int id = ++session;
        Handler box = new Handler(Looper.getMainLooper());
        if (tp == null) {
            fire(206);
            return 0;
        }
        if (version <= Box.softwareVersion) {
            Box.fire(JniDvbUpdate.class, ClassParameter.from(int.class, 211),
                    ClassParameter.from(Parcel.class, Box.event(Box.ints(1))));
            return 0;
        }
        fire(201);
        for (int step = 1; step <= 4; step++) {
            final int done = otaImageKB * step / 4;
            box.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (id == session) {
                        ReflectionHelpers.callStaticMethod(JniDvbUpdate.class, "CallBackFunc",
                                ClassParameter.from(int.class, 203), ClassParameter.from(Parcel.class,
                                        Box.event(Box.ints(done * 100 / otaImageKB, otaImageKB, done, -1))));
                    }
                }
            }, step * 5000L);
        }
        final byte fill = (byte) version;
        box.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id != session) {
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    byte[] kb = new byte[1024];
                    java.util.Arrays.fill(kb, fill);
                    for (int i = 0; i < otaImageKB; i++) {
                        out.write(kb);
                    }
                } catch (IOException e) {
                    fire(210);
                    return;
                }
                fire(202);
                fire(204);
                fire(205);
                fire(200);
            }
        }, 20001L);
        return 0;
    }

    @Implementation
    protected static int native_stop_ota_upgrade() {
        session++;
        return 0;
    }

    @Implementation
    protected static int native_restart_to_upgrade_firmware(Parcel path) {
        String file = null;
        if (path != null) {
            path.setDataPosition(0);
            file = new StTextContent(path).toString();
        }
        Box.calls.add("restart to upgrade" + (file == null || file.isEmpty() ? "" : " " + file));
        return 0;
    }
}
