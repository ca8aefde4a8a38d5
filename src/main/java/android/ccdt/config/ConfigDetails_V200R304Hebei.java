/*
 * Builds the Hebei settings; it sets mStarAdvVersion to "1.0" but leaves mIVIPVersion at its "n/a"
 * default. "IrdetoCAS" replaces the CAS category only when the base constructor's property read
 * gave null or "n/a".
 */
package android.ccdt.config;

class ConfigDetails_V200R304Hebei extends Config.ConfigDetails {

    public ConfigDetails_V200R304Hebei() {
        super();

        mProjectName = Config.V200R304HEBEI;
        if (null == mCaCategory || "n/a".equals(mCaCategory)) {
            mCaCategory = "IrdetoCAS";
        }
        mCaMultiDesc = true;
        mDBLocation = "dvb";
        mAllServUpdateBySdk = false;
        mStarAdvVersion = "1.0";

        mPrivateData.put("ReserveNoticeAdvanceTime", new Integer(60000));
        mPrivateData.put("ReserveConflictOffsetTime", new Integer(65000));
        mPrivateData.put("ProgramIconFilePath", "/data/ProgramIcon");
        mPrivateData.put("ServiceListUrlFile", "/CcdtConfig/ServiceListUrl.txt");
    }
}
