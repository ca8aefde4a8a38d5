/*
 * Builds the AnGuang-Liuan settings, the same values as AnGuang except the project name. The base
 * constructor reads the CAS property first, and "ShumaCAS" replaces it only when that property is
 * null or "n/a".
 */
package android.ccdt.config;

class ConfigDetails_V200R302AnGuangLiuAn extends Config.ConfigDetails {

    public ConfigDetails_V200R302AnGuangLiuAn() {
        super();

        mProjectName = Config.V200R302ANGUANGLIUAN;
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
