package android.ccdt.config;

import android.ccdt.data.PropertyKeys;
import android.ccdt.utils.DvbLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide project settings, held in one ConfigDetails profile that is chosen in the
 * constructor.
 */
public final class Config {
    private static DvbLog sLog = new DvbLog(Config.class);

    public static final String ProjectNameCommon = "Common"; // just for common codes
    public static final String V200R301BAODING = "V200R301Baoding";
    public static final String V200R302ANGUANG = "V200R302AnGuang";
    public static final String V200R302ANGUANGLIUAN = "V200R302AnGuang-Liuan";
    public static final String V200R303GUANGXI = "V200R303GuangXi";
    public static final String V200R304HEBEI = "V200R304Hebei";
    public static final String V202R201HaiWaiFta = "V202R201HaiWaiFta";

    // Singleton pattern
    private static volatile Config msInstance = null;

    private ConfigDetails mConfigDetails = null;

    /**
     * Uses the same double-checked creation as CasNameMapper. The database path adjustment and the
     * log dump run once, inside the lock, right before the instance is stored.
     */
    public static Config getInstance() {
        if (null != msInstance) {
            return msInstance;
        }

        // thread-safe mode, synchronized. double-check.
        synchronized (Config.class) {
            if (null == msInstance) {
                sLog.LOGD("getInstance(), ===== create instance of Config ===== ");

                Config instance = new Config();
                assert (null != instance);

                // fixForDataReserve() runs before the instance is stored, so no caller sees the
                // old location. It also runs before printConfigDetails() so that the logged
                // mDBLocation is the final one.
                instance.fixForDataReserve();

                instance.printConfigDetails();
                msInstance = instance;
            }

            return msInstance;
        }
    }

    private Config() {
        // Config uses whichever ConfigDetails subclass this line creates; choosing another project
        // means changing it here.
        mConfigDetails = new ConfigDetails_V200R302AnGuang();
    }

    /**
     * When /data/rsv/db exists as a directory, the database moves there and keeps only the last
     * path segment. Both "dvb" and "/data/x/dvb" become "/data/rsv/db/dvb". Otherwise the location
     * is left unchanged.
     */
    private void fixForDataReserve() {
        File rsvDbDir = new File("/data/rsv/db");
        if (null != rsvDbDir && rsvDbDir.exists() && rsvDbDir.isDirectory()) {
            final String orgDbPath = mConfigDetails.mDBLocation;
            if (orgDbPath.indexOf('/') < 0) {
                mConfigDetails.mDBLocation = "/data/rsv/db/" + orgDbPath;
            } else {
                mConfigDetails.mDBLocation = "/data/rsv/db/" + orgDbPath.substring(orgDbPath.lastIndexOf("/") + 1);
            }
            sLog.LOGW("fixForDataReserve(), use reserve database directory!"
                    + " RsvDbPath=/data/rsv/db, newDbPath=" + getDBLocation()
                    + ", oldDbPath=" + orgDbPath);
        }
    }

    public void printConfigDetails() {
        sLog.LOGI("printConfigDetails(), =====>>>>>===== Project Configuration =====>>>>>=====");
        sLog.LOGI("printConfigDetails(), || mProjectName           = "
                + mConfigDetails.mProjectName);
        sLog.LOGI("printConfigDetails(), || mCaCategory            = "
                + mConfigDetails.mCaCategory);
        sLog.LOGI("printConfigDetails(), || mCaMultiDesc           = "
                + mConfigDetails.mCaMultiDesc);
        sLog.LOGI("printConfigDetails(), || mDBLocation            = "
                + mConfigDetails.mDBLocation);
        sLog.LOGI("printConfigDetails(), || mAllServUpdateBySdk    = "
                + mConfigDetails.mAllServUpdateBySdk);
        sLog.LOGI("printConfigDetails(), || mFpLedDisplayType      = "
                + mConfigDetails.mFpLedDisplayType);
        sLog.LOGI("printConfigDetails(), || mIVIPVersion           = "
                + mConfigDetails.mIVIPVersion);
        // Iterates a HashMap, so private entries print in no fixed order.
        for (Map.Entry<String, Object> entry : mConfigDetails.mPrivateData
                .entrySet()) {
            if (entry.getValue() instanceof Integer) {
                sLog.LOGI("printConfigDetails(), ||>>> [Private] " + entry.getKey() + " = "
                        + ((Integer) entry.getValue()).intValue());
            } else if (entry.getValue() instanceof String) {
                sLog.LOGI("printConfigDetails(), ||>>> [Private] " + entry.getKey() + " = "
                        + (String) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                sLog.LOGI("printConfigDetails(), ||>>> [Private] " + entry.getKey() + " = "
                        + ((Boolean) entry.getValue()).booleanValue());
            } else if (entry.getValue() instanceof Short) {
                sLog.LOGI("printConfigDetails(), ||>>> [Private] " + entry.getKey() + " = "
                        + ((Short) entry.getValue()).shortValue());
            } else if (entry.getValue() instanceof Float) {
                sLog.LOGI("printConfigDetails(), ||>>> [Private] " + entry.getKey() + " = "
                        + ((Float) entry.getValue()).floatValue());
            } else if (entry.getValue() instanceof Double) {
                sLog.LOGI("printConfigDetails(), ||>>> [Private] " + entry.getKey() + " = "
                        + ((Double) entry.getValue()).doubleValue());
            } else {
                sLog.LOGI("printConfigDetails(), ||>>> [Private] " + entry.getKey() + " = "
                        + entry.getValue());
            }
        }
        sLog.LOGI("printConfigDetails(), =====<<<<<===== Project Configuration =====<<<<<=====");
    }

    /**
     * get Project name, like "V200R302AnGuang". <br>
     * 获取 Project的名字e.g. V200R302AnGuang。
     * 
     * @return string <br>
     *         返回项目名称
     */
    public String getProjectName() {
        return mConfigDetails.mProjectName;
    }

    /**
     * get cas category. (ro.sys.cas.category) like "IrdetoCAS" <br>
     * 根据build.prop获取cas类型e.g. IrdetoCAS
     * 
     * @return string cas type
     */
    public String getCaCategory() {
        return mConfigDetails.mCaCategory;
    }

    /**
     * if do multiple desc for ca pmt. (true: do; false: reserved!)<br>
     * 
     * @return boolean <br>
     *         返回是否默认需要多descriptor
     */
    public boolean getCaMultiDesc() {
        return mConfigDetails.mCaMultiDesc;
    }

    /**
     * get storage location of dvb database data.
     * 
     * @return string
     */
    public String getDBLocation() {
        return mConfigDetails.mDBLocation;
    }

    /**
     * if service list can be update by SDK?<br>
     * 
     * @return boolean
     */
    public boolean getAllServUpdateBySdk() {
        return mConfigDetails.mAllServUpdateBySdk;
    }

    /**
     * get type that front panel led display. (0:headnumber, 1:chinese_text).<br>
     * 
     * @return int
     */
    public int getFpLedDisplayType() {
        return mConfigDetails.mFpLedDisplayType;
    }

    /**
     * set type that front panel led display. (0:headnumber, 1:chinese_text).<br>
     * 
     * @param type
     *            int
     */
    public void setFpLedDisplayType(int type) {
        // Values other than 0 and 1 are logged and ignored, and the current type stays as it is.
        if (type != 0 && type != 1) { // 1==ChineseString
            sLog.LOGE("setFpLedDisplayType(), invalid type! type=" + type);
            return;
        }

        if (type != mConfigDetails.mFpLedDisplayType) {
            sLog.LOGD("setFpLedDisplayType(), convert type from "
                    + mConfigDetails.mFpLedDisplayType + " to " + type);

            // Only the in-memory profile changes; nothing here writes it back.
            mConfigDetails.mFpLedDisplayType = type;
        }
    }

    /**
     * get IVIP version.
     * 
     * @return string
     */
    public String getIVIPVersion() {
        return mConfigDetails.mIVIPVersion;
    }

    /**
     * get number of STAR version.
     * 
     * @return string
     */
    public String getStarAdvVersion() {
        return mConfigDetails.mStarAdvVersion;
    }

    /**
     * get value of private data. If key does not exists, return null.<br>
     * get various private configuration!<br>
     * 
     * @param key
     *            String: The name of the desired private data.
     * @return Object: If the private data exists, place it here; otherwise, will be null.<br>
     * <br>
     *         + "ProgramIconFilePath": String, program icon file path.<br>
     *         + "ServiceListUrlFile": String, service list url file path.<br>
     *         + "ReserveNoticeAdvanceTime": int, reserve advance time.<br>
     *         + "ReserveConflictOffsetTime": int, reserve offset time in conflict.<br>
     *         + "NvodPianhuaServType": int, nvod and pianhua service type.<br>
     */
    public Object getPrivateDatas(String key) {
        // A null key returns null without a lookup. Values are untyped, so callers cast to the
        // type listed above, e.g. Integer for the time entries. A key that a profile did not set
        // returns null; NvodPianhuaServType, for instance, is set only by GuangXi.
        return null != key ? mConfigDetails.mPrivateData.get(key) : null;
    }

    /**
     * Defaults that every project profile starts from; subclasses call super() and then overwrite
     * fields.
     */
    static class ConfigDetails {
        public String mProjectName = ProjectNameCommon;
        public String mCaCategory = null;
        public boolean mCaMultiDesc = true;
        public String mDBLocation = "Dvb"; // "Dvb", "dvb", "/data/rsv/db/dvb", etc.
        public boolean mAllServUpdateBySdk = true;
        public int mFpLedDisplayType = 0; // 0: headnumber_or_colon; 1: chinese_text; others: reserved.
        public String mIVIPVersion = "n/a";
        public String mStarAdvVersion = "n/a";

        public Map<String, Object> mPrivateData = new HashMap<String, Object>();

        public ConfigDetails() {
            // Reads the build property, giving "n/a" when it is unset. Subclasses replace "n/a" or
            // null with their own CAS, so a set property always wins.
            mCaCategory = PropertyKeys.getProperty("ro.sys.cas.category", "n/a");
        }
    }

    public static class ConfigException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public ConfigException(String msg) {
            super(msg);
        }
    }
}
