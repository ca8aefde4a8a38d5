/*
 * Turns a CA event code into user text. It looks up a string resource named "cdcas_err_msg_" plus
 * the code and formats it with the four ints and the description.
 */
package android.ccdt.cas.tongfang;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasEventDescription;
import android.ccdt.utils.DvbLog;

public final class CDCasEventDescription extends CasEventDescription {

    private static final DvbLog sLog = new DvbLog(CDCasEventDescription.class);
    private static final String DESC_NAME_FRAG = (CaCategory.CDCAS.name().toLowerCase() + "_err_msg_");

    /**
     * Nothing to prepare; it always reports success.
     */
    @Override
    protected int initialize() {
        return 0;
    }

    @Override
    public String getEventDescription(int param1, int param2, int param3, int param4, String desc) {
        sLog.LOGI("getEventDescription param1 = " + param1 + ", param2 = " + param2 + ", param3 = "
                + param3 + ", param4 = " + param4 + ", desc = " + desc);
        String retDesc = null;
        if (mContext != null) {
            int resId = mContext.getResources().getIdentifier(getIdentifierName(param1), "string",
                    packageName);
            sLog.LOGI("getEventDescription resId = " + resId);
            // An id of 0 means no such string, so null is returned, as it is when no context is
            // set.
            if (resId != 0) {
                retDesc = mContext.getString(resId, param1, param2, param3, param4, desc);
            }
        }
        sLog.LOGI("getEventDescription retDesc = " + retDesc);
        return retDesc;
    }

    private String getIdentifierName(int code) {
        // For example, code 12 gives "cdcas_err_msg_12".
        String identName = DESC_NAME_FRAG + code;
        sLog.LOGI("getIdentifierName identName = " + identName);
        return identName;
    }

}
