/*
 * Fills the Baoding settings on top of the base defaults: the base constructor runs first and
 * reads ro.sys.cas.category, which is replaced by "IrdetoCAS" only when it is null or "n/a".
 */
package android.ccdt.config;

class ConfigDetails_V200R301Baoding extends Config.ConfigDetails {

    public ConfigDetails_V200R301Baoding() {
        super();

        mProjectName = Config.V200R301BAODING;
        if (null == mCaCategory || "n/a".equals(mCaCategory)) {
            mCaCategory = "IrdetoCAS";
        }
        mCaMultiDesc = true;
        mDBLocation = "dvb";
        mAllServUpdateBySdk = false;
        mIVIPVersion = "2.3";

        mPrivateData.put("ReserveNoticeAdvanceTime", new Integer(60000));
        mPrivateData.put("ReserveConflictOffsetTime", new Integer(65000));
        mPrivateData.put("ProgramIconFilePath", "/data/ProgramIcon");
        mPrivateData.put("ServiceListUrlFile", "/CcdtConfig/ServiceListUrl.txt");
    }
}
