/*
 * Numeric selectors for the native CA methods called through JniCas.callMethod, with a reverse
 * lookup from number to constant.
 */
package android.ccdt.cas.tongfang;

public enum CDCasMethodToken {
    /**
     * Each value equals the constant's position, 0 through 28. Renumbering or inserting a constant
     * changes the number the native side receives.
     */
    CDCAMethod_Initialize(0),
    CDCAMethod_GetErrorInfo(1),
    CDCAMethod_GetScardInfo(2),
    CDCAMethod_GetEntitleInfo(3),
    CDCAMethod_GetIppInfo(4),
    CDCAMethod_GetEmailInfo(5),
    CDCAMethod_GetEmailHead(6),
    CDCAMethod_GetEmailContent(7),
    CDCAMethod_GetOsdInfo(8),
    CDCAMethod_GetFingerPrint(9),
    CDCAMethod_GetLockServiceInfo(10),
    CDCAMethod_GetIppvBuyInfo(11),
    CDCAMethod_QeryScardInfo(12),
    CDCAMethod_QeryEntitleInfo(13),
    CDCAMethod_QeryIppInfo(14),
    CDCAMethod_SetWrokTime(15),
    CDCAMethod_SetSCRating(16),
    CDCAMethod_SetSCPassword(17),
    CDCAMethod_SetDelEmail(18),
    CDCAMethod_SetTransParentData(19),
    CDCAMethod_SetBuyIppv(20),
    CDCAMethod_SetOsdOver(21),
    CDCAMethod_SetNitInfo(22),
    CDCAMethod_SetLogPrintFlg(23),
    CDCAMethod_CheckPIN(24),
    CDCAMethod_GetParentFeedInfo(25),
    CDCAMethod_QeryParentInfo(26),
    CDCAMethod_GetSCardUpdatePrgInfo(27),
    CDCAMethod_GetPreviewInfo(28);

    private int value;

    private CDCasMethodToken(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over all constants. Returns null when no constant has the value, for example 29
     * or -1.
     */
    public static CDCasMethodToken getEnum(int val) {
        CDCasMethodToken[] tokens = CDCasMethodToken.values();
        CDCasMethodToken ret = null;
        for (CDCasMethodToken token : tokens) {
            if (token.getValue() == val) {
                ret = token;
                break;
            }
        }
        return ret;
    }
}
