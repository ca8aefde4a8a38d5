/*
 * Bridges a native OTA update engine to Java. Two start/stop pairs, each guarded by the class
 * lock, arm either an update detector or an image download. Results come back through CallBackFunc
 * as integer event codes with an optional Parcel payload. The two static listener fields are the
 * only shared state and also serve as started flags: a start stores its listener only after the
 * native call returns 0, and a stop clears it before telling the native side to stop. The static
 * initializer loads the native libraries and opens the native module once, when the class is
 * initialized.
 */
package android.ccdt.dvb.jni;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StLoaderArgument;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.ota.OtaEventListener;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public final class JniDvbUpdate {

    private static final DvbLog                 sLog = new DvbLog (
                                                              JniDvbUpdate.class);

    /**
     * Non-null means detection is running. It is written only inside the synchronized start/stop
     * methods and is volatile, so CallBackFunc, which reads it without the lock, sees the latest
     * value.
     */
    private static volatile UpdateDetecterListener mUpdateDetectListener      = null;

    /**
     * Same role for the OTA download: non-null between a successful startOtaUpgrade and the next
     * stopOtaUpdate.
     */
    private static volatile OtaEventListener    mOtaEventListener             = null;


    private JniDvbUpdate () {
    }


    /**
     * Receives detector results; each event code from 100 to 103 maps to exactly one of these
     * methods, called on the thread that runs CallBackFunc.
     */
    public interface UpdateDetecterListener {
        public abstract void onDetectOTAUpgrade ();

        public abstract void onNotDetectOTAUpgrade ();

        public abstract void onAllServiceListChanged ();

        public abstract void onAllServiceListNotChange ();
    }

    /**
     * Event codes shared with the native side: detector events start at 100 and loader events at
     * 200, so one comparison against 200 separates the two groups. For example,
     * ImageDownloadProgress is 200 + 3 = 203 and BoxMatchFailed is 200 + 11 = 211.
     */
    private static final class UpdateEvent {
        // ----------- Update detecter events --------------------------
        private static final int UpdateDetectEventBase        = 100;
        public static final int Detecter_DetectOTAUpgrade    = UpdateDetectEventBase + 0;
        public static final int Detecter_NotDetectOTAUpgrade = UpdateDetectEventBase + 1;
        public static final int Detecter_AllServiceListChanged  = UpdateDetectEventBase + 2;
        public static final int Detecter_AllServiceListNotChange = UpdateDetectEventBase + 3;
        // -------------- OtaLoader callback events -----------------------
        private static final int OtaLoaderEventBase            = 200;
        public static final int OtaLoaderCBEvent_Success                = OtaLoaderEventBase + 0;
        public static final int OtaLoaderCBEvent_ImageDownloadStart      = OtaLoaderEventBase + 1;
        public static final int OtaLoaderCBEvent_ImageDownloadOk         = OtaLoaderEventBase + 2;
        public static final int OtaLoaderCBEvent_ImageDownloadProgress   = OtaLoaderEventBase + 3;
        public static final int OtaLoaderCBEvent_Md5CheckStart           = OtaLoaderEventBase + 4;
        public static final int OtaLoaderCBEvent_Md5CheckOk              = OtaLoaderEventBase + 5;
        public static final int OtaLoaderCBEvent_LinkError               = OtaLoaderEventBase + 6;
        public static final int OtaLoaderCBEvent_ImageDownloadReject     = OtaLoaderEventBase + 7;
        public static final int OtaLoaderCBEvent_ImageDownloadTimeout    = OtaLoaderEventBase + 8;
        public static final int OtaLoaderCBEvent_FsSpaceFailed           = OtaLoaderEventBase + 9;
        public static final int OtaLoaderCBEvent_FileOperateFailed       = OtaLoaderEventBase + 10;
        public static final int OtaLoaderCBEvent_BoxMatchFailed          = OtaLoaderEventBase + 11;
        public static final int OtaLoaderCBEvent_Md5CheckFailed          = OtaLoaderEventBase + 12;
        public static final int OtaLoaderCBEvent_NotifyRecoveryFailed    = OtaLoaderEventBase + 13;
    }

    /**
     * Dispatches one event code to the matching listener method. Events that carry data first read
     * a leading int, treated as the payload size in bytes, before the values themselves. Unknown
     * codes only log a warning.
     */
    private static void CallBackFunc (int msg, Parcel args) {
        sLog.LOGI ("CallBackFunc(), msg=" + msg + ", args=" + args);
        // Local snapshots, so a concurrent stop cannot clear a listener between check and call.
        final UpdateDetecterListener mUpdateDetectListener = JniDvbUpdate.mUpdateDetectListener;
        final OtaEventListener mOtaEventListener = JniDvbUpdate.mOtaEventListener;

        // Codes 200 and above belong to the loader and everything below to the detector; checking
        // the right listener once here lets each case below call it without its own null check.
        if (msg >= UpdateEvent.OtaLoaderEventBase) {
            if (mOtaEventListener == null) {
                sLog.LOGE ("invalid listener! msg=" + msg);
                return;
            }
        }
        else {
            if (mUpdateDetectListener == null) {
                sLog.LOGE ("invalid listener! msg=" + msg);
                return;
            }
        }

        switch (msg) {

        /*
         * -------------------------- Update detecter call back ------------------------------------
         */
        case UpdateEvent.Detecter_DetectOTAUpgrade:
            mUpdateDetectListener.onDetectOTAUpgrade ();
            break;
        case UpdateEvent.Detecter_NotDetectOTAUpgrade:
            mUpdateDetectListener.onNotDetectOTAUpgrade ();
            break;
        case UpdateEvent.Detecter_AllServiceListChanged:
            mUpdateDetectListener.onAllServiceListChanged ();
            break;
        case UpdateEvent.Detecter_AllServiceListNotChange:
            mUpdateDetectListener.onAllServiceListNotChange ();
            break;

        /*
         * -------------------------- Ota loader call back ------------------------------------
         */
        case UpdateEvent.OtaLoaderCBEvent_Success:
            mOtaEventListener.onSuccess ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_ImageDownloadStart:
            mOtaEventListener.onImageDownloadStart ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_ImageDownloadOk:
            mOtaEventListener.onImageDownloadOk ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_ImageDownloadProgress:
            // The first int is the payload size in bytes. Four ints need (32 / 8) * 4 = 16 bytes,
            // so a size of 12 or a null parcel is rejected before any value is read.
            if ((args == null) || (args.readInt () < (Integer.SIZE / 8) * 4)) {
                sLog.LOGE ("CallBackFunc(), invalid args parcel! args=" + args);
                break;
            }

            // Values are read as percent, total KB, downloaded KB, then remaining seconds; this
            // order has to match how the payload was written.
            int percent = args.readInt ();
            int totalSizeKB = args.readInt ();
            int downloadSizeKB = args.readInt ();
            int remainSecond = args.readInt ();

            mOtaEventListener.onImageDownloadProgress (percent,
                    totalSizeKB, downloadSizeKB, remainSecond);

            break;
        case UpdateEvent.OtaLoaderCBEvent_Md5CheckStart:
            mOtaEventListener.onMd5CheckStart ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_Md5CheckOk:
            mOtaEventListener.onMd5CheckOk ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_LinkError:
            mOtaEventListener.onLinkError ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_ImageDownloadReject:
            mOtaEventListener.onImageDownloadReject ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_ImageDownloadTimeout:
            mOtaEventListener.onImageDownloadTimeout ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_FsSpaceFailed:
            mOtaEventListener.onFsSpaceFailed ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_FileOperateFailed:
            mOtaEventListener.onFileOperateFailed ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_BoxMatchFailed:
            // Same size check for a single int: the size must be at least 4 bytes before the
            // reason code is read.
            if ((args == null) || (args.readInt () < (Integer.SIZE / 8))) {
                sLog.LOGE ("CallBackFunc(), invalid args parcel! args=" + args);
                break;
            }

            int reason = args.readInt ();
            mOtaEventListener.onBoxMatchFailed (reason);
            break;
        case UpdateEvent.OtaLoaderCBEvent_Md5CheckFailed:
            mOtaEventListener.onMd5CheckFailed ();
            break;
        case UpdateEvent.OtaLoaderCBEvent_NotifyRecoveryFailed:
            mOtaEventListener.onNotifyRecoveryFailed ();
            break;
        default:
            sLog.LOGW ("CallBackFunc(): unexpected msg! msg=" + msg);
        }
    }

    /**
     * Fetches the loader argument from the native side. It returns null when the native call
     * yields no parcel or fewer than 8 bytes remain from the parcel's current position.
     */
    public static StLoaderArgument getOtaLoaderArg () {
        Parcel parcel = native_get_ota_loader_arg ();
        StLoaderArgument loaderArg = null;
        if ((parcel == null)
                || (parcel.dataAvail () < 8)) {
            sLog.LOGE ("getOtaLoaderArg(), get ota loader arg failed!");
            loaderArg = null;
        }
        else {
            // Rewinds to the start so StLoaderArgument reads the whole parcel wherever the native
            // side left the position.
            parcel.setDataPosition (0);
            loaderArg = new StLoaderArgument (parcel);
        }

        return loaderArg;
    }

    /**
     * Same pattern as getOtaLoaderArg for the tuner lock parameters: null below 8 available bytes,
     * otherwise parsed from position 0.
     */
    public static StTunerLockParam getOtaLockParam () {
        Parcel parcel = native_get_ota_lock_param ();
        StTunerLockParam lockParam = null;
        if ((parcel == null)
                || (parcel.dataAvail () < 8)) {
            sLog.LOGE ("getOtaLockParam(), get ota lock param failed!");
            lockParam = null;
        }
        else {
            parcel.setDataPosition (0);
            lockParam = new StTunerLockParam (parcel);
        }

        return lockParam;
    }

    /**
     * @param detectFlag
     *            - Detect ota type, 0 is invalid.
     * @param lockParam
     *            - Tuner parameters, fill detect ota frequency.
     * @param detectParam
     *            - reserved parameters.
     * @param listener
     *            - Detect ota event listener.
     * @return 0 if start detect successfully, otherwise detect failed.
     */
    public static synchronized int startDetectUpdate (int detectFlag,
            StTunerLockParam lockParam, Parcel detectParam,
            UpdateDetecterListener listener) {
        // A stored listener means a detection is already running, so a second start returns -1
        // without reaching the native side.
        if (mUpdateDetectListener != null) {
            sLog.LOGE ("startDetectUpdate(), already started! ");
            return -1;
        }

        // All these checks run before any parcel is allocated; detectParam is passed through
        // unchecked and may be null.
        if ((detectFlag == 0) || (listener == null)
                || (lockParam == null) || (lockParam.isValid () == false)) {
            sLog.LOGE ("startDetectUpdate(), invalid param! "
                    + "detectFlag=" + detectFlag + ", lockParam=" + lockParam
                    + ", listener=" + listener);
            return -1;
        }

        int ret = -1;
        // The lock parameters are serialized into a temporary parcel, which is recycled right
        // after the native call whatever its result.
        Parcel lockParamParcel = Parcel.obtain ();
        lockParam.writeToParcel (lockParamParcel, 0);
        ret = native_start_detect_update (detectFlag, lockParamParcel,
                detectParam);
        lockParamParcel.recycle ();
        if (ret != 0) {
            sLog.LOGE ("startDetectUpdate(): start detect update failed!"
                    + " ret=" + ret + ", detectFlag=" + detectFlag
                    + ", lockParam=" + lockParam);
            return ret;
        }

        // Set only after the native start succeeded, so a failed start leaves the state stopped
        // and can be retried.
        mUpdateDetectListener = listener;
        return 0;
    }

    /**
     * Returns -1 when nothing is running. Otherwise it returns the native stop result, and the
     * Java state is stopped either way.
     */
    public static synchronized int stopDetectUpdate () {
        if (mUpdateDetectListener == null) {
            sLog.LOGE ("stopDetectUpdate(), already stopped! ");
            return -1;
        }

        // Cleared before the native stop, so any event arriving during or after it is dropped by
        // CallBackFunc's null check.
        mUpdateDetectListener = null;
        return native_stop_detect_update ();
    }

    /**
     * @param fileName
     *            - File name where can write to, to save ota image.
     * @param lockParam
     *            - Tuner parameter, fill with ota frequency.
     * @param loaderArg
     *            - Loader parameter, fill with ota loader params.
     * @param listener
     *            - Ota event listener.
     * @return 0 start upgrade successfully, otherwise upgrade failed.
     * @note Should call stopOtaUpdate() when upgrade success or upgrade failed
     *       before start to upgrade again.
     */
    public static synchronized int startOtaUpgrade (String fileName,
            StTunerLockParam lockParam, StLoaderArgument loaderArg,
            OtaEventListener listener) {

        // Only one upgrade at a time: a stored listener means the previous run has not yet been
        // ended with stopOtaUpdate.
        if (mOtaEventListener != null) {
            sLog.LOGE ("startOtaUpgrade(), already started! ");
            return -1;
        }

        // Only the listener is mandatory; the file name, lock parameters and loader argument are
        // optional and become null parcels when absent.
        if (listener == null) {
            sLog.LOGE ("startOtaUpgrade(), invalid param! fileName=" + fileName
                    + ", lockParam=" + lockParam
                    + ", loaderArg=" + loaderArg);
            return -1;
        }

        int ret = -1;
        Parcel fileNameParcel = null;
        Parcel lockParamParcel = null;
        Parcel loaderPram = null;
        // A null or empty file name sends a null parcel; otherwise the name is written as ASCII
        // text content.
        if ((fileName != null) && (fileName.length () > 0)) {
            fileNameParcel = Parcel.obtain ();
            new StTextContent (fileName, CharCode.ASCII)
                    .writeToParcel (fileNameParcel, 0); }

        // Lock and loader parameters travel as a pair. Both parcels are built only when the lock
        // parameters are valid and a loader argument exists; otherwise both go as null, even if
        // one of them was supplied.
        if ((lockParam != null) && (lockParam.isValid () == true) &&
            (loaderArg != null)) {
            lockParamParcel = Parcel.obtain ();
            lockParam.writeToParcel (lockParamParcel, 0);

            loaderPram = Parcel.obtain ();
            loaderArg.writeToParcel (loaderPram, 0);
        }

        ret = native_start_ota_upgrade (fileNameParcel, lockParamParcel,
                loaderPram);
        // Each temporary parcel is recycled only if it was obtained, and this happens before the
        // result is checked, so none outlives the call.
        if (fileNameParcel != null) {
            fileNameParcel.recycle ();
        }
        if (lockParamParcel != null) {
            lockParamParcel.recycle ();
        }
        if (loaderPram != null) {
            loaderPram.recycle ();
        }
        if (ret != 0) {
            sLog.LOGE ("startOtaUpgrade(), start ota upgrade failed! "
                    + "ret=" + ret + ", fileName=" + fileName + ", lockParam="
                    + lockParam + ", loaderArg=" + loaderArg);
            return ret;
        }

        // As with detection, the listener is stored only on success, which is what lets
        // CallBackFunc deliver loader events.
        mOtaEventListener = listener;
        return 0;
    }

    /**
     * @brief This method is used to stop upgrade.
     * @return 0 is stopped successfully otherwise return failed.
     * @note This function must be invoked after upgrade success/failed.
     */
    public static synchronized int stopOtaUpdate () {
        if (mOtaEventListener == null) {
            sLog.LOGE ("stopOtaUpdate(), already stopped! ");
            return -1;
        }

        // Cleared first, so loader events racing with the stop are ignored; the native result is
        // returned unchanged.
        mOtaEventListener = null;
        return native_stop_ota_upgrade ();
    }

    /**
     * Sends the firmware path as ASCII text to the native side and returns its result unchanged.
     * Unlike the start methods, it keeps no state and checks no argument.
     */
    public static synchronized int restartToUpgradeFirmware (String firmwarePath) {
        sLog.LOGI ("restartToUpgradeFirmware(), enter! fileName=" + firmwarePath);
        Parcel fileNameParcel = Parcel.obtain ();
        new StTextContent (firmwarePath, CharCode.ASCII)
                .writeToParcel (fileNameParcel, 0);
        int ret = native_restart_to_upgrade_firmware (fileNameParcel);
        fileNameParcel.recycle ();
        return ret;
    }

    private static native int native_open ();

    private static native int native_close ();

    private static native int native_start_detect_update (int detectFlag,
            Parcel tuneParams, Parcel detectParams);

    private static native int native_stop_detect_update ();

    private static native int native_start_ota_upgrade (Parcel fileName,
            Parcel lockParam, Parcel loaderParams);

    private static native int native_stop_ota_upgrade ();

    private static native Parcel native_get_ota_loader_arg ();

    private static native Parcel native_get_ota_lock_param ();

    private static native int native_restart_to_upgrade_firmware (Parcel firmwarePath);

    static {
        // Runs once at class initialization, so the libraries are loaded before any native method
        // is called. The module is opened here rather than by callers, and the result of
        // native_open is not checked.
        LoadLibs.loadLibrarys ();
        native_open ();
    }
}
