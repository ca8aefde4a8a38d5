/*
 * JNI bridge for PVR recording on several devices, each named by an int devId. open() registers a
 * listener for its devId in a shared map and then opens the native device; close() removes that
 * listener before closing. Native events arrive in CallBackFunc, whose parcel starts with a size
 * word and the devId, used to pick the listener. Only getRecList is synchronized on the class.
 * Per-device calls lock only the map, and only around map access.
 */
package android.ccdt.pvr.jni;

import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public class JniPvrRecord {

    static {
        LoadLibs.loadLibrarys();
    }

    private static final DvbLog sLog = new DvbLog(JniPvrRecord.class);

    /**
     * Holds one listener per devId and is guarded by synchronizing on the map itself. Opening the
     * same devId twice keeps only the second listener.
     */
    private static Map<Integer, OnRecordEventListener> msListeners
        = new HashMap<Integer, OnRecordEventListener>();

    public interface OnRecordEventListener {

        void onRecordEventOccured (int msg, Parcel arg);
    }

    public static synchronized Parcel getRecList(boolean flag) {
        sLog.LOGD("getRecList(), enter");
        // The native side takes the flag as an int: true becomes 1, false becomes 0.
        int iFlag = flag ? 1 : 0;
        return native_getRecList(iFlag);
    }

    private static native Parcel native_getRecList(int flag);

    public static int open(int devId, Parcel openParam, OnRecordEventListener listener) {
        sLog.LOGD("open(), enter. devId=" + devId);

        synchronized (msListeners) {
            // Registered before the native open, so events raised while the device opens are
            // routed to this listener.
            msListeners.put(devId, listener);
        }
        int ret = native_open(devId, openParam);
        return ret;
    }

    private static native int native_open(int devId, Parcel openParam);

    public static int close(int devId) {
        sLog.LOGD("close(), enter. devId=" + devId);

        synchronized (msListeners) {
            // Removed before the native close, so events for this devId raised during or after
            // closing find no listener and are dropped.
            msListeners.remove(devId);
        }

        return native_close(devId, null);
    }

    private static native int native_close(int devId, Parcel closeParam);

    public static int start(int devId) {
        sLog.LOGD("start(), enter. devId=" + devId);

        return native_start(devId, null);
    }

    private static native int native_start(int devId, Parcel startParam);

    public static int stop(int devId) {
        sLog.LOGD("stop(), enter. devId=" + devId);

        return native_stop(devId, null);
    }

    private static native int native_stop(int devId, Parcel stopParam);

    public static int pause(int devId) {
        sLog.LOGD("pause(), enter. devId=" + devId);

        return native_pause(devId, null);
    }

    private static native int native_pause(int devId, Parcel pauseParam);

    public static int getPosition(int devId) {
        sLog.LOGD("getPosition(), enter. devId=" + devId);

        return native_getPosition(devId);
    }

    private static native int native_getPosition(int devId);

    public static int userConfig(int devId, int param1, Parcel param2) {
        sLog.LOGD("userConfig(), enter. devId=" + devId);

        return native_userConfig(devId, param1, param2);
    }

    private static native int native_userConfig(int devId, int param1, Parcel param2);

    private static final void CallBackFunc(int msg, Parcel arg) {
        if (msg < 0 || msg >= 500)
        {
            sLog.LOGE("CallBackFunc(), invalid param! msg=" + msg);
            return;
        }
        // A parcel must hold at least the 4-byte size word; a null or shorter parcel is logged and
        // dropped.
        if (arg == null || arg.dataSize() < 4) {
            sLog.LOGE("CallBackFunc(), invalid parcel! msg=" + msg + ", args=" + arg);
            return;
        }

        // Layout is int size, int devId, then payload. For example, a parcel with size=8 and
        // devId=2 goes to device 2's listener with its position at byte 8, past both ints. The
        // size value is only checked for being positive.
        arg.setDataPosition(0);
        int size = arg.readInt();
        if (size <= 0) {
            sLog.LOGE("CallBackFunc recv param size <= 0!!!");
            return;
        }

        int devId = arg.readInt();
        sLog.LOGD("devId = " + devId);
        OnRecordEventListener listener = null;
        synchronized (msListeners) {
            listener = msListeners.get(devId);
        }
        if (listener == null) {
            sLog.LOGE("CallBackFunc(), have no listener. msg=" + msg);
            return;
        }

        // The listener runs outside the map lock, so a slow listener does not block threads that
        // open or close other devices.
        listener.onRecordEventOccured(msg, arg);
    }

}
