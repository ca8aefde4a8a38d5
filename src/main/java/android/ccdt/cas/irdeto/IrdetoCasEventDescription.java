/*
 * Finds a localized Irdeto event description by building an Android string-resource name from the
 * status pair. It looks that name up in the configured package through the stored context and
 * formats the resource with all five arguments. initialize needs no setup and always reports 0.
 */
package android.ccdt.cas.irdeto;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasEventDescription;
import android.ccdt.utils.DvbLog;

import java.util.Locale;

/**
 * Resolves descriptions from string resources of the package set by setResPackageName.
 */
public class IrdetoCasEventDescription extends CasEventDescription {

    private static final DvbLog sLog = new DvbLog(
            IrdetoCasEventDescription.class);
    /**
     * The enum name is IrdetoCAS, so the lowercased prefix is irdetocas_err_msg_.
     */
    private static final String DESC_NAME_FRAG = CaCategory.IrdetoCAS.name()
            .toLowerCase(Locale.ROOT) + "_err_msg_";
    private static final String RES_TYPE = "string";

    @Override
    protected int initialize() {
        return 0;
    }

    @Override
    public String getEventDescription(int wStatus, int eSource, int extra1,
            int extra2, String desc) {
        sLog.LOGI("getEventDescription param1 = " + wStatus + ", param2 = "
                + eSource + ", param3 = " + extra1 + ", param4 = " + extra2
                + ", desc = " + desc);
        String retDesc = null;
        if (null != mContext) {
            // For wStatus 4 and eSource 4 the name is irdetocas_err_msg_04_04. A zero id means no
            // such resource and null is returned, just as when there is no context.
            int resId = mContext.getResources().getIdentifier(
                    getIdentifierName(wStatus, eSource), RES_TYPE, packageName);
            sLog.LOGI("getEventDescription resId = " + resId);
            if (0 != resId) {
                // The resource may use any of the five format arguments positionally, in the order
                // wStatus, eSource, extra1, extra2, desc.
                retDesc = mContext.getString(resId, wStatus, eSource, extra1,
                        extra2, desc);
            }
        }
        sLog.LOGI("getEventDescription retDesc = " + retDesc);
        return retDesc;
    }

    private String getIdentifierName(int wStatus, int eSource) {
        // %02d pads to two digits but keeps longer values whole, e.g. 105 and 9 give
        // irdetocas_err_msg_105_09.
        String identName = DESC_NAME_FRAG + String.format("%02d", wStatus)
                + "_" + String.format("%02d", eSource);
        sLog.LOGI("getIdentifierName identName = " + identName);
        return identName;
    }

}
