/*
 * Wraps native update routines in one process-wide instance that runs two independent jobs:
 * checking a transponder for an OTA upgrade and/or a changed service list, and downloading an OTA
 * image. Public start methods get tuner lock parameters from a transponder key, a content-provider
 * query or native defaults, record per-job state, and hand a private listener to the native layer.
 * That listener drops callbacks unless its job is started, then forwards them to the caller's
 * listener. A Handler ends detection after a configured timeout, reporting a negative result for
 * each requested kind still unanswered. It can also reboot into a firmware upgrade after a
 * successful OTA. Only one detection run and one OTA run can be active at a time, and each stop
 * method clears state before calling its native stop.
 */
package android.ccdt.dvb.svc;

import android.ccdt.dvb.data.StLoaderArgument;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.jni.JniBootupActions;
import android.ccdt.dvb.jni.JniDvbUpdate;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.utils.CursorToData;
import android.ccdt.dvb.provider.utils.ProgramUtils;
import android.ccdt.ota.OtaEventListener;
import android.ccdt.ota.OtaRemainSecondCalcalate;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;

public final class SvcDvbUpdate {

    private static final DvbLog sLog = new DvbLog(SvcDvbUpdate.class);

    /**
     * A zero-length array used only as the lock object for lazy creation in getInstance.
     */
    private static int[] sMutex = new int[0];

    /**
     * volatile so the unlocked first check in getInstance sees a fully published instance.
     */
    private static volatile SvcDvbUpdate sDvbUpdate = null;
    /**
     * Set by the constructor and cleared by finalize; getInstance checks it right after creation.
     */
    private boolean mValid = false;
    private Context mContext = null;

    /**
     * Estimates remaining seconds from total and downloaded sizes when native progress gives no
     * estimate; prepare() resets it at each OTA start.
     */
    private OtaRemainSecondCalcalate mOtaRemainSecCalc = new OtaRemainSecondCalcalate();

    private boolean mDetectIsStart = false;
    /**
     * -1 means no automatic stop; any value under 1000 ms also schedules nothing (see
     * startDetectUpdate).
     */
    private int mDetectTimeoutMs = -1;
    private UpdateDetecterListener mDetectListener = null;
    /**
     * Bitmask of DetectTpFlag kinds requested by the current run; 0 when idle.
     */
    private int mDetectTpFlag = 0;
    /**
     * Gets a bit for each kind that has reported any result, positive or negative; the timeout
     * handler reports a negative result only for requested bits still missing here.
     */
    private int mDetectTpResultFlag = 0;


    protected SvcDvbUpdate(Context context) {
        mContext = context;
        mValid = true;
    }

    /**
     * Creates the instance on first use with a non-null context and returns null if that first
     * context is null. Later calls with a non-null context replace the stored context, so the most
     * recent non-null context is used for provider lookups.
     */
    public static SvcDvbUpdate getInstance(Context context) {
        SvcDvbUpdate dvbUpdate = null;
        if (sDvbUpdate == null) {
            synchronized (sMutex) {
                if (sDvbUpdate == null) {
                    if (context == null) {
                        sLog.LOGE("getInstance(), invalid param! context=" + context);
                        return dvbUpdate;
                    }

                    sLog.LOGI("getInstance(), ========= create SvcDvbUpdate object ========= context=" + context);
                    sDvbUpdate = new SvcDvbUpdate(context);
                    if (sDvbUpdate == null || sDvbUpdate.mValid == false) {
                        sLog.LOGE("getInstance(), create SvcDvbUpdate object failed!");
                        return dvbUpdate;
                    }
                }
            }
        }

        // A null context on a later call keeps the previous context instead of clearing it.
        if (sDvbUpdate != null && context != null) {
            sDvbUpdate.mContext = context;
        }

        dvbUpdate = sDvbUpdate;

        return dvbUpdate;
    }

    @Override
    protected void finalize() throws Throwable {
        // Clearing the static reference lets the next getInstance build a fresh object.
        mValid = false;
        mContext = null;
        sDvbUpdate = null;
    }


    public StLoaderArgument getOtaLoaderArg() {
        return JniDvbUpdate.getOtaLoaderArg();
    }

    public StTunerLockParam getOtaLockParam() {
        return JniDvbUpdate.getOtaLockParam();
    }

    public boolean isBootupDetectOtaUpgrade() {
        return JniBootupActions.isDetectOtaUpgrade();
    }

    public boolean isBootupDetectServiceListUpdate() {
        return JniBootupActions.isDetectServiceListUpdate();
    }

    /**
     * Read only when a detection start succeeds, so a change affects later runs, not the one in
     * progress.
     */
    public void setDetectTimeoutMs(int timeoutMs) {
        sLog.LOGD("setDetectTimeoutMs(), timeoutMs=" + timeoutMs);
        mDetectTimeoutMs = timeoutMs;
    }

    /**
     * Rejects a non-positive key, then resolves lock parameters through ProgramUtils and
     * delegates. If the lookup yields null or invalid parameters, the delegate's checks return -1.
     */
    public int startDetectUpdate(int detectTpFlag, int tpKey, DetectTpParam detectParam, UpdateDetecterListener listener) {
        int ret = -1;
        if (mDetectIsStart) {
            sLog.LOGE("startDetectUpdate(), alreay started!!! ");
        }
        else if (mContext == null || detectTpFlag == 0 || tpKey <= 0 || listener == null) {
            sLog.LOGE("startDetectUpdat(), invalid param! detectTpFlag=" + detectTpFlag + ", tpKey=" + tpKey + ", listener=" + listener);
        }
        else {
            StTunerLockParam param = ProgramUtils.getLockParamByTpKey(mContext, tpKey);
            ret = startDetectUpdate(detectTpFlag, param, detectParam, listener);
        }
        return ret;
    }

    public int startDetectUpdate(int detectTpFlag, int tpKey, UpdateDetecterListener listener) {
        return startDetectUpdate(detectTpFlag, tpKey, null, listener);
    }

    /**
     * Returns 0 on success or -1 for every failure: already running, bad arguments, or a nonzero
     * native result. detectTpFlag combines DetectTpFlag bits; for example 0x3 asks for both OTA
     * and service-list results.
     */
    public int startDetectUpdate(int detectTpFlag, StTunerLockParam lockParam, DetectTpParam detectParam, 
        UpdateDetecterListener listener) {
        int ret = -1;
        if (mDetectIsStart) {
            sLog.LOGE("startDetectUpdate(), alreay started!!! ");
        }
        else if (mContext == null || detectTpFlag == 0 || listener == null || lockParam == null || !lockParam.isValid()) {
            sLog.LOGE("startDetectUpdat(), invalid param! detectTpFlag=" + detectTpFlag + ", lockParam=" + lockParam + ", listener=" + listener);
        }
        else {
            sLog.LOGI("startDetectUpdate(), start detecter! detectTpFlag=" + Integer.toHexString(detectTpFlag) + ", lockParam=" + lockParam + 
                ", listener=" + listener);
            // State is recorded before the native call so callbacks through mJniDetectListener
            // pass its started guard; on native failure only the started flag is reset.
            mDetectIsStart = true;
            mDetectTpFlag = detectTpFlag;
            mDetectTpResultFlag = 0;
            mDetectListener = listener;

            // When detectParam is given, writeToParcel obtains a new Parcel. It is recycled right
            // after the native call returns, so it is valid only for the duration of that call.
            Parcel detectParcel = detectParam != null ? detectParam.writeToParcel(null) : null;
            ret = JniDvbUpdate.startDetectUpdate(detectTpFlag, lockParam, detectParcel, mJniDetectListener);
            if (detectParcel != null) {
                detectParcel.recycle();
            }
            if (ret != 0) {
                sLog.LOGE("startDetectUpdat(), start failed! ret=" + ret + ", detectTpFlag=" + detectTpFlag + ", lockParam=" + lockParam + ", listener=" + listener);
                mDetectIsStart = false;
                ret = -1;
            }
            else {
                ret = 0;
                // For example, 5000 schedules AutoStopDetectTp 5 s after start; -1 or 999
                // schedules nothing, and detection runs until stopDetectUpdate.
                if (mDetectTimeoutMs >= 1000) {
                    Message msg = mHandler.obtainMessage(MessageId.AutoStopDetectTp);
                    mHandler.sendMessageDelayed(msg, mDetectTimeoutMs);
                }
            }
        }

        return ret;
    }

    public int startDetectUpdate(int detectTpFlag, StTunerLockParam lockParam, UpdateDetecterListener listener) {
        return startDetectUpdate(detectTpFlag, lockParam, null, listener);
    }

    /**
     * Returns 0 when already idle, otherwise the native stop result. Removing the pending timeout
     * keeps an old message from stopping a later run. Clearing the listener and flags first makes
     * the guarded callbacks ignore anything native delivers afterwards.
     */
    public int stopDetectUpdate() {
        int ret = 0;
        if (!mDetectIsStart) {
            sLog.LOGI("stopDetectUpdate(), detecter already stopped! ");
        }
        else {
            sLog.LOGI("stopDetectUpdate(), stop detecter ");
            mDetectIsStart = false;
            mHandler.removeMessages(MessageId.AutoStopDetectTp);
            mDetectListener = null;
            mDetectTpFlag = 0;
            mDetectTpResultFlag = 0;
            ret = JniDvbUpdate.stopDetectUpdate();
        }
        return ret;
    }


    private boolean mOtaIsStart = false;
    private OtaEventListener mOtaEventListener = null;
    /**
     * Negative disables auto restart; 0 or more is the delay in ms before AutoRestart is posted
     * after a successful OTA.
     */
    private int mOtaAutoRestartDelayedTimeMs = -1;
    
    /**
     * Looks up the transponder row by _id in the transponder view and converts it to lock
     * parameters. The cursor is closed on both the failure and success paths. The listener is not
     * checked here; the delegate rejects null.
     */
    public int startOtaUpgrade(String fileName, int tpKey, StLoaderArgument otaArg, OtaEventListener listener) {
        int ret = -1;
        if (mOtaIsStart) {
            sLog.LOGE("startOtaUpgrade(), alreay started!!! ");
        }
        else if (fileName == null || tpKey <= 0 || otaArg == null) {
            sLog.LOGE("startOtaUpgrade(), invalid param! fileName=" + fileName + ", tpKey=" + tpKey + ", otaArg=" + otaArg);
        }
        else {
            String where = "_id = ?";
            String[] selectionArgs = {String.valueOf(tpKey)};
            Cursor networkTpCursor = mContext.getContentResolver().query(Program.URI.VIEW_TRANSPONDERS, null, where, selectionArgs, null);
            if (networkTpCursor == null || networkTpCursor.moveToFirst() == false) {
                sLog.LOGE("startOtaUpgrade(), query tp failed! ");
                if (networkTpCursor != null) {
                    networkTpCursor.close();
                }
            }
            else {
                // The row is converted before the cursor is closed, because the conversion reads
                // from the cursor.
                StTunerLockParam lockParam = CursorToData.CursorTo_StTunerLockParam(networkTpCursor, null);
                networkTpCursor.close();

                ret = startOtaUpgrade(fileName, lockParam, otaArg, listener);
            }
        }
        return ret;
    }

    /**
     * Unlike detection, lockParam is not validated here and is passed to native as given.
     */
    public int startOtaUpgrade(String fileName, StTunerLockParam lockParam, StLoaderArgument otaArg, OtaEventListener listener) {
        int ret = -1;
        if (mOtaIsStart) {
            sLog.LOGE("startOtaUpgrade(), alreay started!!! ");
        }
        else if (fileName == null || otaArg == null || listener == null) {
            sLog.LOGE("startOtaUpgrade(), invalid param! fileName=" + fileName + ", lockParam=" + lockParam + ", otaArg=" + otaArg + ", listener=" + listener);
        }
        else {
                ret = startOtaUpgradeInner(fileName, lockParam, otaArg, listener);
        }
        return ret;
    }

    /**
     * Uses the lock parameters and loader argument that the native layer already holds.
     */
    public int startOtaUpgrade(String fileName, OtaEventListener listener) {
        int ret = -1;
        if (mOtaIsStart) {
            sLog.LOGE("startOtaUpgrade(), alreay started!!! ");
        }
        else if (fileName == null || listener == null) {
            sLog.LOGE("startOtaUpgrade(), invalid param! fileName=" + fileName + ", listener=" + listener);
        }
        else {
            StTunerLockParam lockParam = getOtaLockParam();
            StLoaderArgument otaArg = getOtaLoaderArg();

            ret = startOtaUpgradeInner(fileName, lockParam, otaArg, listener);
        }
        return ret;
    }

    /**
     * Every public OTA start funnels here. Any nonzero native result becomes -1 and the started
     * flag is reset, so a new attempt can be made.
     */
    private int startOtaUpgradeInner(String fileName, StTunerLockParam lockParam, StLoaderArgument loaderArg, OtaEventListener listener) {
        int ret = -1;
        if (mOtaIsStart) {
            sLog.LOGE("startOtaUpgradeInner(), alreay started!!! ");
        }
        else {
            sLog.LOGI("startOtaUpgradeInner(), start ota loader! fileName=" + fileName + ", lockParam=" + lockParam + ", loaderArg=" + loaderArg + ", listener=" + listener);
            mOtaIsStart = true;
            mOtaEventListener = listener;
            // Resets the estimator so remaining-time figures from an earlier download do not carry
            // over.
            mOtaRemainSecCalc.prepare();

            ret = JniDvbUpdate.startOtaUpgrade(fileName, lockParam, loaderArg, mJniOtaEventListener);
            if (ret != 0) {
                sLog.LOGE("startOtaUpgradeInner(), start ota upgrade failed! ret=" + ret + ", fileName=" + fileName);
                mOtaIsStart = false;
                ret = -1;
            }
            else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Returns 0 when idle, otherwise the native stop result. A pending AutoRestart message is left
     * in place.
     */
    public int stopOtaUpdate() {
        int ret = 0;
        if (!mOtaIsStart) {
            sLog.LOGI("stopOtaUpdate(), ota already stopped! ");
        }
        else {
            sLog.LOGI("stopOtaUpdate(), stop ota ");
            mOtaIsStart = false;
            mOtaEventListener = null;
            ret = JniDvbUpdate.stopOtaUpdate();
        }
        return ret;
    }

    /**
     * Read when onSuccess fires, so it can be changed while a download is running.
     */
    public void setOtaAutoRestart(int delayedTimeMs) {
        sLog.LOGI("setOtaAutoRestart(), set ota auto restart delayed time! new=" + delayedTimeMs + ", old=" + mOtaAutoRestartDelayedTimeMs);
        mOtaAutoRestartDelayedTimeMs = delayedTimeMs;
    }

    /**
     * static synchronized, so concurrent callers serialize on the class; the AutoRestart handler
     * passes a null file name.
     */
    public static synchronized int restartToUpgradeFirmware(String fileName) {

        sLog.LOGI("restartToUpgradeFirmware(), restart !!!");

        return JniDvbUpdate.restartToUpgradeFirmware(fileName);
    }


    /**
     * Message codes handled by mHandler.
     */
    private final static class MessageId {
        public static final int AutoStopDetectTp = 0;
        public static final int AutoRestart = 1;
    }

    /**
     * Bits combined with OR; for example DetectTpFlag_OTA | DetectTpFlag_ServiceList = 0x3
     * requests both kinds.
     */
    public final static class DetectTpFlag {
        public static final int DetectTpFlag_OTA = 0x1 << 0;
        public static final int DetectTpFlag_ServiceList = 0x1 << 1;
    }

    /**
     * Optional tuning passed to native detection as a Parcel. The four ints are written in a fixed
     * order, and that order is the layout the native side receives.
     */
    public static final class DetectTpParam {
        public int ota_dtype = 0;
        public int ota_pid = 0x1fff;
        public boolean ota_bCheckSwVer = true;
        public boolean ota_bCheckSn = true;

        /**
         * Appends to the given Parcel, or obtains a new one when p is null; the caller owns and
         * must recycle the result.
         */
        public Parcel writeToParcel(Parcel p) {
            if (p == null) {
                p = Parcel.obtain();
            }

            p.writeInt(ota_dtype);
            p.writeInt(ota_pid);
            // Booleans are written as ints, 1 for true and 0 for false.
            p.writeInt(ota_bCheckSwVer ? 1 : 0);
            p.writeInt(ota_bCheckSn ? 1 : 0);

            return p;
        }
    }

    /**
     * Empty default callbacks, so callers override only the results they care about.
     */
    public static abstract class UpdateDetecterListener implements JniDvbUpdate.UpdateDetecterListener {
        public void onDetectOTAUpgrade() {}

        public void onNotDetectOTAUpgrade() {}

        public void onAllServiceListChanged() {}

        public void onAllServiceListNotChange() {}
    }


    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructed
     * this object.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageId.AutoStopDetectTp: {
                    // Ignores a timeout that arrives after the run has already been stopped or its
                    // state cleared.
                    if (!mDetectIsStart || mDetectTpFlag == 0 || mDetectListener == null) {
                        sLog.LOGE("handleMessage(), invalid param! isStart=" + mDetectIsStart + ", mDetectTpFlag=" + mDetectTpFlag + ", mDetectListener=" + mDetectListener);
                    }
                    else {
                        sLog.LOGI("handleMessage(), detectTp auto stopped! timeout=" + mDetectTimeoutMs + ", detectTpFlag=" + Integer.toHexString(mDetectTpFlag) + ", detectTpResult=" + Integer.toHexString(mDetectTpResultFlag));
                        // Example: requested 0x3 with result 0x1 (only OTA has answered) fires
                        // just onAllServiceListNotChange, then stops.
                        if ((mDetectTpFlag & DetectTpFlag.DetectTpFlag_OTA) == DetectTpFlag.DetectTpFlag_OTA &&
                            (mDetectTpResultFlag & DetectTpFlag.DetectTpFlag_OTA) == 0) {
                            mDetectListener.onNotDetectOTAUpgrade();
                        }
                        if ((mDetectTpFlag & DetectTpFlag.DetectTpFlag_ServiceList) == DetectTpFlag.DetectTpFlag_ServiceList &&
                            (mDetectTpResultFlag & DetectTpFlag.DetectTpFlag_ServiceList) == 0) {
                            mDetectListener.onAllServiceListNotChange();
                        }

                        // auto stop detecting tp!!!
                        stopDetectUpdate();
                    }
                }
                break;

                case MessageId.AutoRestart: {
                    // Reboots into firmware upgrade with a null file name.
                    restartToUpgradeFirmware(null);
                }
                break;

                default: {
                    super.handleMessage(msg);
                }
                break;
            }
        }
    };


    /**
     * Each callback marks its kind as answered, even on a negative result, so the timeout will not
     * report that kind a second time. Callbacks arriving while not started are dropped.
     */
    private final JniDvbUpdate.UpdateDetecterListener mJniDetectListener = new JniDvbUpdate.UpdateDetecterListener() {
        @Override
        public void onDetectOTAUpgrade() {
            if (mDetectIsStart) {
                mDetectTpResultFlag |= DetectTpFlag.DetectTpFlag_OTA;
                if (mDetectListener != null) {
                    mDetectListener.onDetectOTAUpgrade();
                }
            }
        }

        @Override
        public void onNotDetectOTAUpgrade() {
            if (mDetectIsStart) {
                mDetectTpResultFlag |= DetectTpFlag.DetectTpFlag_OTA;
                if (mDetectListener != null) {
                    mDetectListener.onNotDetectOTAUpgrade();
                }
            }
        }

        @Override
        public void onAllServiceListChanged() {
            if (mDetectIsStart) {
                mDetectTpResultFlag |= DetectTpFlag.DetectTpFlag_ServiceList;
                if (mDetectListener != null) {
                    mDetectListener.onAllServiceListChanged();
                }
            }
        }

        @Override
        public void onAllServiceListNotChange() {
            if (mDetectIsStart) {
                mDetectTpResultFlag |= DetectTpFlag.DetectTpFlag_ServiceList;
                if (mDetectListener != null) {
                    mDetectListener.onAllServiceListNotChange();
                }
            }
        }
    };

    /**
     * Progress events are forwarded only while started. Each terminal error forwards its specific
     * event, then the generic onFailed, then stops the run.
     */
    private final OtaEventListener mJniOtaEventListener = new OtaEventListener() {
        @Override
        public void onSuccess() {
            sLog.LOGD("onSuccess(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onSuccess();
                }

                // removeMessages keeps repeated successes from queuing several restarts;
                // stopOtaUpdate below does not cancel this message, so the restart still happens.
                if (mOtaAutoRestartDelayedTimeMs >= 0) {
                    sLog.LOGI("onLoadSuccess(), auto restart for OTA! delayedTimeMs=" + mOtaAutoRestartDelayedTimeMs);
                    mHandler.removeMessages(MessageId.AutoRestart);
                    mHandler.sendEmptyMessageDelayed(MessageId.AutoRestart, mOtaAutoRestartDelayedTimeMs);
                }

                // Stopping comes last, because it clears the listener and started flag that the
                // calls above rely on.
                stopOtaUpdate();
            }
        }

        @Override
        public void onImageDownloadStart() {
            sLog.LOGD("onImageDownloadStart(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart && mOtaEventListener != null) {
                mOtaEventListener.onImageDownloadStart();
            }
        }

        @Override
        public void onImageDownloadOk() {
            sLog.LOGD("onImageDownloadOk(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart && mOtaEventListener != null) {
                mOtaEventListener.onImageDownloadOk();
            }
        }

        @Override
        public void onImageDownloadProgress(int loadPercent, int totalSizeKB, int downloadSizeKB, int remainSecond) {
            sLog.LOGD("onImageDownloadProgress(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener + ", percent=" + loadPercent + ", totalSizeKB=" + totalSizeKB + ", downloadSizeKB=" + downloadSizeKB + ", remainSecond=" + remainSecond);
            if (mOtaIsStart) {
                // Sizes are fed on every progress event, so the estimator stays current even while
                // native supplies its own estimate.
                mOtaRemainSecCalc.setTotalSizeKB(totalSizeKB);
                mOtaRemainSecCalc.setDownloadSizeKB(downloadSizeKB);
                // A negative remainSecond means native gave no estimate; for example -1 is
                // replaced by the estimator's figure before forwarding.
                if (remainSecond < 0) {
                    remainSecond = mOtaRemainSecCalc.getRemainSecond();
                }

                if (mOtaEventListener != null) {
                    mOtaEventListener.onImageDownloadProgress(loadPercent, totalSizeKB, downloadSizeKB, remainSecond);
                }
            }
        }

        @Override
        public void onMd5CheckStart() {
            sLog.LOGD("onMd5CheckStart(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart && mOtaEventListener != null) {
                mOtaEventListener.onMd5CheckStart();
            }
        }

        @Override
        public void onMd5CheckOk() {
            sLog.LOGD("onMd5CheckOk(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart && mOtaEventListener != null) {
                mOtaEventListener.onMd5CheckOk();
            }
        }

        @Override
        public void onFailed() {
            sLog.LOGE("onFailed(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart && mOtaEventListener != null) {
                mOtaEventListener.onFailed();
            }
        }

        @Override
        public void onLinkError() {
            sLog.LOGE("onLinkError(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onLinkError();
                }

                // The caller gets the specific error first and then the generic onFailed. This
                // call must come before stopOtaUpdate, which clears the flag and listener that
                // onFailed checks.
                onFailed();
                stopOtaUpdate();
            }
        }

        @Override
        public void onImageDownloadReject() {
            sLog.LOGE("onImageDownloadReject(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onImageDownloadReject();
                }

                onFailed();
                stopOtaUpdate();
            }
        }

        @Override
        public void onImageDownloadTimeout() {
            sLog.LOGE("onImageDownloadTimeout(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onImageDownloadTimeout();
                }

                onFailed();
                stopOtaUpdate();
            }
        }

        @Override
        public void onFsSpaceFailed() {
            sLog.LOGE("onFsSpaceFailed(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onFsSpaceFailed();
                }

                onFailed();
                stopOtaUpdate();
            }
        }

        @Override
        public void onFileOperateFailed() {
            sLog.LOGE("onFileOperateFailed(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onFileOperateFailed();
                }

                onFailed();
                stopOtaUpdate();
            }
        }

        // failedTag is forwarded unchanged to the caller's listener.
        @Override
        public void onBoxMatchFailed(int failedTag) {
            sLog.LOGE("onBoxMatchFailed(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onBoxMatchFailed(failedTag);
                }

                onFailed();
                stopOtaUpdate();
            }
        }

        @Override
        public void onMd5CheckFailed() {
            sLog.LOGE("onMd5CheckFailed(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onMd5CheckFailed();
                }

                onFailed();
                stopOtaUpdate();
            }
        }

        @Override
        public void onNotifyRecoveryFailed() {
            sLog.LOGE("onNotifyRecoveryFailed(), bIsStart=" + mOtaIsStart + ", listener=" + mOtaEventListener);
            if (mOtaIsStart) {
                if (mOtaEventListener != null) {
                    mOtaEventListener.onNotifyRecoveryFailed();
                }

                onFailed();
                stopOtaUpdate();
            }
        }
    };


}
