/*
 * Builds the HaiWaiFta settings, leaving both version strings at "n/a". "AccessCam" replaces the
 * CAS category only when the property read by the base constructor gave null or "n/a".
 */
package android.ccdt.config;

class ConfigDetails_V202R201HaiWaiFta extends Config.ConfigDetails {

    public ConfigDetails_V202R201HaiWaiFta() {
        super();

        mProjectName = Config.V202R201HaiWaiFta;
        if (null == mCaCategory || "n/a".equals(mCaCategory)) {
            mCaCategory = "AccessCam";
        }
        mCaMultiDesc = true;
        mDBLocation = "dvb";
        mAllServUpdateBySdk = false;

        mPrivateData.put("ReserveNoticeAdvanceTime", new Integer(60000));
        mPrivateData.put("ReserveConflictOffsetTime", new Integer(65000));
        mPrivateData.put("ProgramIconFilePath", "/data/ProgramIcon");
        mPrivateData.put("ServiceListUrlFile", "/CcdtConfig/ServiceListUrl.txt");
    }
}
