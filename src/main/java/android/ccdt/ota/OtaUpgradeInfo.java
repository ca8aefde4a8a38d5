/*
 * Holds one upgrade check result: whether an upgrade is needed, what to download and from where,
 * and the span from checkDate to invalidDate in which the result holds. isValid accepts it only
 * inside that span and, when an upgrade is needed, only with a download URL. clone gives Ota an
 * independent copy to hand to callers.
 */
package android.ccdt.ota;

import java.util.Date;

public final class OtaUpgradeInfo {
    public boolean bNeedUpgrade = false;
    public Date checkDate = null;       ///< time when check this upgrade info
    public Date invalidDate = null;     ///< time when this upgrade info becomes invalid
    public String downloadUrl = null;
    public String softwareVersion = null;
    public int  imageSizeKB = 0;
    public String md5 = null;
    public boolean bAllocBackground = true;

    /**
     * Dates are cloned because Date is mutable, so changing a copy's dates leaves the original
     * alone; any exception yields null rather than a partial copy.
     */
    @Override
    protected Object clone() {
        OtaUpgradeInfo res = null;
        try {
            res = new OtaUpgradeInfo();

            res.bNeedUpgrade = bNeedUpgrade;
            if (null != checkDate) {
                res.checkDate = (Date)checkDate.clone();
            }
            if (null != invalidDate) {
                res.invalidDate = (Date)invalidDate.clone();
            }
            if (null != downloadUrl) {
                res.downloadUrl = new String(downloadUrl);
            }
            if (null != softwareVersion) {
                res.softwareVersion = new String(softwareVersion);
            }
            if (null != md5) {
                res.md5 = new String(md5);
            }
            res.imageSizeKB = imageSizeKB;
            res.bAllocBackground = bAllocBackground;

        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }

        return res;
    }

    @Override
    public String toString() {
        return ("OtaUpgradeInfo={bNeedUpgrade" + bNeedUpgrade +
            ", checkDate=" + checkDate +
            ", invalidDate=" + invalidDate +
            ", downloadUrl=" + downloadUrl +
            ", softwareVersion=" + softwareVersion +
            ", imageSizeKB=" + imageSizeKB +
            ", md5=" + md5 +
            ", bAllocBackground=" + bAllocBackground +
            "}");
    }

    public boolean isValid() {
        // 0. basic check
        if ((null == checkDate) ||
            (null == invalidDate)) {
            return false;
        }

        // 1. this info should work before invalidDate
        Date now = new Date();
        // Valid from checkDate through invalidDate inclusive, compared with the clock on each
        // call, so the same object can become invalid later.
        if (checkDate.after(now) ||
            invalidDate.before(now)) {
            return false;
        }

        // An upgrade without a download URL is unusable; no URL is needed when no upgrade is
        // needed.
        if (bNeedUpgrade && (null == downloadUrl)) {
            return false;
        }

        return true;
    }
}
