/*
 * Builds the AnGuang settings, the set Config's private constructor always instantiates:
 * "ShumaCAS" applies only when the system property gave null or "n/a", and the remaining fields
 * and four private entries are fixed.
 */
package android.ccdt.config;

class ConfigDetails_V200R302AnGuang extends Config.ConfigDetails {

    public ConfigDetails_V200R302AnGuang() {
        super();

        mProjectName = Config.V200R302ANGUANG;
        if (null == mCaCategory || "n/a".equals(mCaCategory)) {
            mCaCategory = "ShumaCAS";
        }
        mCaMultiDesc = true;
        mDBLocation = "dvb";
        mAllServUpdateBySdk = false;
        mIVIPVersion = "3.1";

        mPrivateData.put("ReserveNoticeAdvanceTime", new Integer(60000));
        mPrivateData.put("ReserveConflictOffsetTime", new Integer(65000));
        mPrivateData.put("ProgramIconFilePath", "/data/ProgramIcon");
        mPrivateData.put("ServiceListUrlFile", "/CcdtConfig/ServiceListUrl.txt");
    }
}
