/*
 * JNI bridge for listing recorded PVR files: open and close, single-file scans, asynchronous
 * directory scans, a cached list with its count and clear, plus deleting and renaming records.
 * Each public method is synchronized on the class, logs its entry and returns its native twin's
 * result unchanged. scanDirectory stores its callback before starting the native scan. Scan
 * progress then arrives in CallBackFunc as DirScanEvent codes, which are range-checked and passed
 * with their parcel to that callback.
 */
package android.ccdt.pvr.jni;

import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public class JniPvrPlaybackList {

    static {
        LoadLibs.loadLibrarys();
    }

    private static final DvbLog sLog = new DvbLog(JniPvrPlaybackList.class);

    /**
     * Volatile, so the callback thread sees the value written by scanDirectory without taking the
     * class lock.
     */
    private static volatile OnPbListEventListener mListener = null;

    /**
     * PVR Directory scan event code.
     * @hide
     */
    public static final class DirScanEvent {

        /**
         * Now scan engine found files from a new directory.
         */
        public static final int EnterDir = 0;

        /**
         * Get a file from scan engine.
         */
        public static final int GetEntry = 1;

        /**
         * No files need be scanned, all done!
         */
        public static final int AllDone  = 2;

        /**
         * Max item number of these event code.
         */
        public static final int MAX_NUM  = 3;

        /**
         * Only produces text for logs. Any code without a name, for example 3 (MAX_NUM), yields
         * "Unknown(3)".
         */
        public static final String getDebugString (int iEvent) {
            String sString = "";

            switch (iEvent) {
            case EnterDir:
                sString = "EnterDir";
                break;

            case GetEntry:
                sString = "GetEntry";
                break;

            case AllDone:
                sString = "AllDone";
                break;

            default:
                sString = "Unknown(" + iEvent + ")";
                break;
            }

            return sString;
        }
    }

    /**
     * Listens to asynchronous event from PVR Playback list module,
     * including DirScanEvent event.
     * @hide
     */
    public interface OnPbListEventListener {

        /**
         * Called to notify of the ocurring of asynchronous event.
         *
         * @param event
         *     The identifier of event.
         * @param args
         *     The detail description of this event.
         */
        void onPbListEventOccured (int event, Parcel args);
    }

    public static synchronized int open() {
        sLog.LOGD("open(), enter");
        return native_open();
    }

    private static native int native_open();

    public static synchronized int close() {
        sLog.LOGD("close(), enter");
        return native_close();
    }

    private static native int native_close();

    /**
     * The Parcel built by the native scan is returned to the caller as is.
     */
    public static synchronized Parcel scanFile(Parcel params) {
        sLog.LOGD("scanFile(), enter");
        return native_scanFile(params);
    }

    private static native Parcel native_scanFile(Parcel params);

    /**
     * Always replaces the stored callback, even with null; after a null callback, scan events are
     * logged and dropped. The callback is stored before the native call so that events raised
     * while the scan starts already find it.
     */
    public static synchronized int scanDirectory(Parcel params, OnPbListEventListener cb) {
        sLog.LOGD("scanDirectory(), enter");
        mListener = cb;
        return native_scanDirectory(params);
    }

    private static native int native_scanDirectory(Parcel params);

    public static synchronized Parcel getCacheList() {
        sLog.LOGD("getCacheList(), enter");
        return native_getCacheList();
    }

    private static native Parcel native_getCacheList();

    public static synchronized int getCacheListCount() {
        sLog.LOGD("getCacheListCount, enter");
        return native_getCacheListCount();
    }

    private static native int native_getCacheListCount();

    public static synchronized int clearCacheList() {
        sLog.LOGD("clearCacheList(), enter");
        return native_clearCacheList();
    }

    private static native int native_clearCacheList();

    public static synchronized int deletePvrRecord(Parcel file) {
        sLog.LOGD("deletePvrRecord(), enter");
        return native_deletePvrRecord(file);
    }

    private static native int native_deletePvrRecord(Parcel file);

    /**
     * Both the old and the new path travel as Parcels, in that order.
     */
    public static synchronized int reNamePvrRecord(Parcel oldPath, Parcel newPath) {
        sLog.LOGD("reNamePvrRecord(), enter");
        return native_reNamePvrRecord(oldPath, newPath);
    }

    private static native int native_reNamePvrRecord(Parcel oldPath, Parcel newPath);

    private static final void CallBackFunc(int msg, Parcel arg) {
        // Only 0, 1 and 2 (EnterDir, GetEntry, AllDone) pass; MAX_NUM itself, 3, is rejected.
        if (msg < 0 || msg >= DirScanEvent.MAX_NUM) {
            sLog.LOGE("CallBackFunc(), invalid param! msg=" + msg);
            return;
        }
        // Copying the volatile field once means the null check and the call use the same object,
        // even if scanDirectory swaps it in between.
        final OnPbListEventListener listener = mListener;
        if (listener == null) {
            sLog.LOGE("CallBackFunc(), have no listener. msg=" + msg);
            return;
        }

        // Unlike the playback callback, the parcel is forwarded with its position untouched.
        listener.onPbListEventOccured(msg, arg);
    }
}
