/*
 * Estimates the seconds left in a download from the time elapsed since prepare and the downloaded
 * and total sizes in KB. prepare must run at the start of each download; the setters ignore a
 * download size that shrinks and a total below the download so far. getRemainSecond returns a
 * fixed 600 until both sizes are positive, counts down from 600 during the first 10 seconds, and
 * projects the current rate after that.
 */
package android.ccdt.ota;

import android.ccdt.utils.DvbLog;
import android.os.SystemClock;

/** OTA progress remain second calc */
public final class OtaRemainSecondCalcalate {
    private static final DvbLog sLog = new DvbLog(OtaRemainSecondCalcalate.class);
    private int mTotalSizeKB = -1;
    private int mDownloadSizeKB = -1;
    private long mStartTime = 0;
    private final int mDefRemainSecond = 10 * 60;

    public OtaRemainSecondCalcalate(){
    }

    public void prepare() {
        // -1 marks each size as unknown, so the first real download size always passes the
        // no-decrease check.
        mTotalSizeKB = -1;
        mDownloadSizeKB = -1;
        mStartTime = SystemClock.uptimeMillis();
    }
    public void setTotalSizeKB(int totalSizeKB) {
        if ((totalSizeKB <= 0) ||
            (totalSizeKB < mDownloadSizeKB)    ///< total size can never be less than download size
            ) {
            sLog.LOGE("setTotalSizeKB(), invalid param! totalSizeKB=" + totalSizeKB);
            return;
        }

        mTotalSizeKB = totalSizeKB;
    }
    public void setDownloadSizeKB(int downloadSizeKB) {
        if ((downloadSizeKB < 0) ||
            (downloadSizeKB < mDownloadSizeKB)    ///< download size can never reduce
            ) {
            sLog.LOGE("setDownloadSizeKB(), invalid param! downloadSizeKB=" + downloadSizeKB);
            return;
        }
        mDownloadSizeKB = downloadSizeKB;
    }
    public int getRemainSecond() {
        if (!isValid()) {
            return mDefRemainSecond;    ///< by default the remain time is 00 : 10 : 00
        } // END of if

        if (isFinished()) {
            return 0;
        }

        long curTime = SystemClock.uptimeMillis();
        long spendTimeMs = (curTime - mStartTime);
        if ((spendTimeMs < 10 * 1000) ||
            (mTotalSizeKB <= 0) ||
            (mDownloadSizeKB <= 0)
            ) { ///< need wait for the fist 10 seconds in order to confirm downloadSize!
            // Counts down from 600 in rounded seconds, e.g. 3400 ms spent gives 600 - 3 = 597.
            return ((spendTimeMs < (mDefRemainSecond * 1000 - 10 * 1000)) ? (mDefRemainSecond - (int)((spendTimeMs + 500) / 1000)) : 10);
        }

        int remainSec = 0;
        // Projects the current rate linearly, e.g. 250 of 1000 KB in 20000 ms gives 20000 * 750 /
        // 250 = 60000 ms, rounded to 60 s.
        long remainTime = spendTimeMs * (mTotalSizeKB - mDownloadSizeKB) / mDownloadSizeKB;
        remainSec = (int)((remainTime + 500) / 1000);

        return remainSec;
    }

    private boolean isValid() {
        return ((mTotalSizeKB > 0) && (mDownloadSizeKB > 0)) ? true : false;
    }

    private boolean isFinished() {
        return ((mTotalSizeKB > 0) && (mDownloadSizeKB >= mTotalSizeKB)) ? true : false;
    }
}
