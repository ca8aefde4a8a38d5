/*
 * Turns a CA event into text by looking up a string resource whose name comes from the first event
 * parameter, then formatting that string with all five arguments.
 */
package android.ccdt.cas.taixin;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasEventDescription;
import android.ccdt.utils.DvbLog;

import java.util.Locale;

public final class TaiXinCASEventDescription extends CasEventDescription {

    private static final DvbLog sLog = new DvbLog(TaiXinCASEventDescription.class);

    private static final String RES_TYPE = "string";
    /**
     * Lowercased with Locale.ROOT so the resource name does not change with the device locale.
     */
    private static final String DESC_NAME_FRAG = CaCategory.TaiXinCAS.name().toLowerCase(Locale.ROOT) + "_err_msg_";

    @Override
    protected int initialize() {
        return 0;
    }

    @Override
    public String getEventDescription(int param1, int param2, int param3, int param4, String desc) {
        String retDesc = null;
        sLog.LOGI("getEventDescription param1 = " + param1 + ", param2 = " + param2
                + ", param3 = " + param3 + ", param4 = " + param4 + ", desc = " + desc);
        if (mContext != null) {
            // The lookup happens in the package set by setResPackageName. getIdentifier returns 0
            // when no such string exists.
            int resId = mContext.getResources().getIdentifier(getIdentifierName(param1), RES_TYPE, packageName);
            sLog.LOGI("getEventDescription resId = " + resId);
            if (resId != 0) {
                // The resource text may use %1$d to %4$d and %5$s to place the four ints and desc.
                // For example, param1 7 looks up the fragment followed by 7.
                retDesc = mContext.getString(resId, param1, param2, param3, param4, desc);
            }
        }
        sLog.LOGI("getEventDescription retDesc = " + retDesc);
        return retDesc;
    }

    private String getIdentifierName(int p1) {
        // A negative code keeps its minus sign, so -3 gives the fragment followed by -3.
        String identName = DESC_NAME_FRAG + p1;
        sLog.LOGI("getIdentifierName identName = " + identName);
        return identName;
    }

}
