/*
 * Builds the GuangXi settings; it differs from the others by turning off mCaMultiDesc, setting
 * ReserveNoticeAdvanceTime to 0, and adding NvodPianhuaServType. "CDCAS" is used only if the
 * property read by the base constructor is null or "n/a".
 */
package android.ccdt.config;

class ConfigDetails_V200R303GuangXi extends Config.ConfigDetails {

    public ConfigDetails_V200R303GuangXi() {
        super();

        mProjectName = Config.V200R303GUANGXI;
        if (null == mCaCategory || "n/a".equals(mCaCategory)) {
            mCaCategory = "CDCAS";
        }
        mCaMultiDesc = false;
        mDBLocation = "dvb";
        mAllServUpdateBySdk = false;
        mIVIPVersion = "3.1";

        mPrivateData.put("NvodPianhuaServType", new Integer(131)); // 0x83
        mPrivateData.put("ReserveNoticeAdvanceTime", new Integer(0));
        mPrivateData.put("ReserveConflictOffsetTime", new Integer(65000));
        mPrivateData.put("ProgramIconFilePath", "/data/ProgramIcon");
        mPrivateData.put("ServiceListUrlFile", "/CcdtConfig/ServiceListUrl.txt");
    }
}
