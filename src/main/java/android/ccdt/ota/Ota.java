/*
 * Process-wide OTA firmware upgrade controller. getInstance creates one NetOta and shares it,
 * detectUpgradeInfo asks the subclass for upgrade info and caches it until it expires, and
 * startUpgradeDownload needs that cached info still valid before handing the subclass a proxy
 * listener. The proxy forwards events to the user listener only while mbStart is set, follows each
 * specific failure with onFailed, and clears mbStart on success or failure so another download may
 * begin. Public operations are synchronized on the instance; the proxy callbacks are not.
 */
package android.ccdt.ota;

import android.ccdt.ota.net.NetOta;
import android.ccdt.utils.DvbLog;
import android.content.Context;

public abstract class Ota {
    private static final DvbLog sLog = new DvbLog(Ota.class);
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static Ota msInstance = null;
    
    protected Context mContext = null;
    private OtaUpgradeInfo mUpgradeInfo = null;
    private volatile OtaEventListener mUserOtaListener = null;
    private boolean mbStart = false;    // start flag
    private OtaRemainSecondCalcalate mRemainSecCalc = new OtaRemainSecondCalcalate();

    public static Ota getInstance(Context context) {
        // return the existing instance, updating its context if one is given
        if(null != msInstance){
            if(null != context) {
                msInstance.mContext = context;
            } // END of if
            return msInstance;
        } // END of if

        // Locked so two first calls cannot both create an instance; the null check is repeated
        // inside for that reason.
        synchronized(Ota.class){
            if (null == msInstance) {
                // The first call must supply a context, otherwise null is returned and nothing is
                // created.
                if (null == context) {
                    sLog.LOGE("getInstance(), invalid param! context=" + context);
                    return null;
                }

                sLog.LOGD("getInstance(), create instance of Ota. context=" + context);
                // The concrete subclass created here is always NetOta.
                msInstance = new NetOta();
            }

            if (null != context) {
                msInstance.mContext = context;
            }
        }

        return msInstance;
    }

    public final synchronized OtaUpgradeInfo getUpgradeInfo() {
        // Expired info is dropped here as well, so a later startUpgradeDownload fails until
        // detectUpgradeInfo fetches fresh info.
        if ((null != mUpgradeInfo) && !mUpgradeInfo.isValid()) {
            mUpgradeInfo = null;
        }
        // A copy is returned so callers cannot alter the cached info.
        return (null != mUpgradeInfo) ? (OtaUpgradeInfo)mUpgradeInfo.clone() : null;
    }

    public final synchronized OtaUpgradeInfo detectUpgradeInfo() {
        // we reserve last upgrade info, unless is out of date
        if ((null == mUpgradeInfo) || !mUpgradeInfo.isValid()) {
            mUpgradeInfo = onDetectUpgradeInfo();
        }
        return (null != mUpgradeInfo) ? (OtaUpgradeInfo)mUpgradeInfo.clone() : null;
    }

    public final synchronized int startUpgradeDownload(OtaEventListener listener) {
        int ret = -1;

        if ((null == mContext) || (null == listener)) {
            sLog.LOGE("startUpgradeDownload(), invalid param! listener=" + listener + ", context=" + mContext);
            return ret;
        }

        // Needs valid info cached by detectUpgradeInfo; expired info is rejected with -1, not
        // fetched again.
        if ((null == mUpgradeInfo) || !mUpgradeInfo.isValid()) {
            sLog.LOGE("startUpgradeDownload(), update info is out of date, please recheck! info=" + mUpgradeInfo);
            return ret;
        }

        // A second start while one is running returns 0 and keeps the first listener.
        if (mbStart) {
            sLog.LOGW("startUpgradeDownload(), already started! ");
            return 0;
        }

        // State is set before onStartUpgradeDownload, so events the subclass sends during that
        // call already reach the listener; a failed start rolls both back.
        mbStart = true;
        mUserOtaListener = listener;
        // Resets the remaining-time estimate and its start time for this download.
        mRemainSecCalc.prepare();
        if (0 != (ret = onStartUpgradeDownload(mOtaEventProxy))) {
            sLog.LOGE("startUpgradeDownload(), start ota failed! ret=" + ret);
            mbStart = false;
            mUserOtaListener = null;
            return ret;
        }

        return 0;
    }

    public final synchronized int cancelUpgradeDownload() {
        int ret = -1;

        if (null == mContext) {
            sLog.LOGE("cancelUpgradeDownload(), invalid param! context=" + mContext);
            return ret;
        }

        if (!mbStart) {
            sLog.LOGW("cancelUpgradeDownload(), already stopped! ");
            return 0;
        }

        // The listener is cleared before cancelling, so later proxy events are dropped; if the
        // cancel fails mbStart stays set with no listener, and another cancel retries it.
        mUserOtaListener = null;

        if (0 != (ret = onCancelUpgradeDownload())) {
            sLog.LOGE("cancelUpgradeDownload(), cancel ota failed! ret=" + ret);
            return ret;
        }

        mbStart = false;

        return 0;
    }

    protected abstract OtaUpgradeInfo onDetectUpgradeInfo();

    protected abstract int onStartUpgradeDownload(OtaEventListener listener);
    protected abstract int onCancelUpgradeDownload();
    
    /**
     * Sits between the subclass and the user listener, copying mUserOtaListener into a local once
     * per event so a concurrent cancel cannot null it between the check and the call.
     */
    private final OtaEventListener mOtaEventProxy = new OtaEventListener(){

        @Override
        public void onSuccess() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                mbStart = false;    // the download has ended: a new one may start
                listener.onSuccess();
            }
        }

        @Override
        public void onImageDownloadStart() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onImageDownloadStart();
            }
        }

        @Override
        public void onImageDownloadOk() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onImageDownloadOk();
            }
        }

        @Override
        public void onImageDownloadProgress(int percent, int totalSizeKb, int downloadSizeKb, int remainSecond) {
            // Progress is ignored once the download has stopped, before any estimate is updated.
            if (!mbStart) {
                return;
            }

            // update remain second if necessary
            if (remainSecond < 0) {
                // A negative remainSecond means the subclass gave no estimate, so one is computed
                // from the sizes and elapsed time, e.g. 250 of 1000 KB after 20 s gives 60 s.
                mRemainSecCalc.setTotalSizeKB(totalSizeKb);
                mRemainSecCalc.setDownloadSizeKB(downloadSizeKb);
                remainSecond = mRemainSecCalc.getRemainSecond();
            }

            // Unlike the other events, the listener is checked only after the estimate, so the
            // calculator is updated even when no listener is set.
            final OtaEventListener listener = mUserOtaListener;
            if (null != listener) {
                listener.onImageDownloadProgress(percent, totalSizeKb, downloadSizeKb, remainSecond);
            }
        }

        @Override
        public void onMd5CheckStart() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onMd5CheckStart();
            }
        }

        @Override
        public void onMd5CheckOk() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onMd5CheckOk();
            }
        }

        @Override
        public void onFailed() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                mbStart = false;    // the download has ended: a new one may start
                listener.onFailed();
            }
        }

        @Override
        public void onLinkError() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onLinkError();
                // Each specific failure is followed by onFailed, which clears mbStart, so the
                // listener gets the specific event first and then onFailed once.
                onFailed();
            }
        }

        @Override
        public void onImageDownloadReject() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onImageDownloadReject();
                onFailed();
            }
        }

        @Override
        public void onImageDownloadTimeout() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onImageDownloadTimeout();
                onFailed();
            }
        }

        @Override
        public void onFsSpaceFailed() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onFsSpaceFailed();
                onFailed();
            }
        }

        @Override
        public void onFileOperateFailed() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onFileOperateFailed();
                onFailed();
            }
        }

        @Override
        public void onBoxMatchFailed(int boxMatchResult) {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onBoxMatchFailed(boxMatchResult);
                onFailed();
            }
        }

        @Override
        public void onMd5CheckFailed() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onMd5CheckFailed();
                onFailed();
            }
        }

        @Override
        public void onNotifyRecoveryFailed() {
            final OtaEventListener listener = mUserOtaListener;
            if (mbStart && (null != listener)) {
                listener.onNotifyRecoveryFailed();
                onFailed();
            }
        }
    };
}
