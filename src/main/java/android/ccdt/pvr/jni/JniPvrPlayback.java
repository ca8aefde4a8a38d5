/*
 * Static JNI bridge for PVR playback. Each public method logs its entry, forwards its Parcel or
 * int argument to a matching native method and returns the native int unchanged. Every public
 * method is synchronized on the class, so calls from different threads run one at a time. open()
 * stores the event listener in a shared static field. Events reach CallBackFunc, which checks the
 * event code, skips the parcel's leading size word and passes the rest to that listener.
 */
package android.ccdt.pvr.jni;

import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public class JniPvrPlayback {

    static {
        // Runs once, when the class is initialized, so the native libraries are loaded before any
        // native method below is called.
        LoadLibs.loadLibrarys();
    }

    private static final DvbLog sLog = new DvbLog(JniPvrPlayback.class);
    /**
     * One listener is shared by every caller. A later open() with a non-null listener replaces it,
     * and close() does not clear it.
     */
    private static OnPlaybackEventListener mListener = null;

    public interface OnPlaybackEventListener {

        void onPlaybackEventOccured (int msg, Parcel arg);
    }

    public static synchronized int open(Parcel openParam, OnPlaybackEventListener listener) {
        sLog.LOGD("open(), enter");
        // A null listener keeps the earlier one, so reopening without a listener still delivers
        // events to the previous one.
        if (listener != null) {
            mListener = listener;
        }

        return native_open(openParam);
    }

    private static native int native_open(Parcel openParam);

    public static synchronized int close(Parcel closeParam) {
        sLog.LOGD("close(), enter");
        return native_close(closeParam);
    }

    private static native int native_close(Parcel closeParam);

    public static synchronized int start(Parcel startParam) {
        sLog.LOGD("start(), enter");
        return native_start(startParam);
    }

    private static native int native_start(Parcel startParam);

    public static synchronized int stop(Parcel stopParam) {
        sLog.LOGD("stop(), enter");
        return native_stop(stopParam);
    }

    private static native int native_stop(Parcel stopParam);

    public static synchronized int pause(Parcel pauseParam) {
        sLog.LOGD("pause(), enter");
        return native_pause(pauseParam);
    }

    private static native int native_pause(Parcel pauseParam);

    public static synchronized int resume(Parcel resumeParam) {
        sLog.LOGD("resume(), enter");
        return native_resume(resumeParam);
    }

    private static native int native_resume(Parcel resumeParam);

    public static synchronized int seekTo(Parcel seekToParam) {
        sLog.LOGD("seekTo(), enter");
        return native_seekTo(seekToParam);
    }

    private static native int native_seekTo(Parcel seekToParam);

    public static synchronized int getCurPosition() {
        sLog.LOGD("getCurPosition(), enter");
        return native_getCurPosition();
    }

    private static native int native_getCurPosition();

    public static synchronized int getDurPosition() {
        sLog.LOGD("getDurPosition(), enter");
        return native_getDurPosition();
    }

    private static native int native_getDurPosition();

    public static synchronized int setSpeed(int shift) {
        sLog.LOGD("setSpeed(), enter. speed=" + shift);
        return native_setSpeed(shift);
    }

    private static native int native_setSpeed(int shift);

    public static synchronized int getSpeed() {
        sLog.LOGD("getSpeed(), enter");
        return native_getSpeed();
    }

    private static native int native_getSpeed();

    public static synchronized int userConfig(int configId, Parcel param) {
        sLog.LOGD("userConfig(), enter. configId=" + configId);
        return native_userConfig(configId, param);
    }

    private static native int native_userConfig(int configId, Parcel param);

    private static final void CallBackFunc(int msg, Parcel arg) {
        // Codes outside 0..499 are dropped before the listener is used. For example, msg=500 is
        // only logged.
        if (msg < 0 || msg >= 500) {
            sLog.LOGE("CallBackFunc(), invalid param! msg=" + msg);
            return;
        }
        if (mListener == null) {
            sLog.LOGE("CallBackFunc(), have no listener. msg=" + msg);
            return;
        }

        // Like the recorder's and the library's events, the parcel starts with the payload size;
        // the listener reads the payload after it.
        if (arg != null && arg.dataSize() >= 4) {
            // Rewinding to 0 and reading one int leaves the position at byte 4. For example, a
            // 12-byte parcel gives the listener 8 bytes of payload. A null parcel, or one shorter
            // than 4 bytes, is passed on without moving the position.
            arg.setDataPosition(0);
            arg.readInt();
        }
        // The callback is not synchronized, so it can run while another thread is inside open() or
        // another method.
        mListener.onPlaybackEventOccured(msg, arg);
    }
}
