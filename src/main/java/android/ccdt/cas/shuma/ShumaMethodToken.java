/*
 * Numeric method identifiers passed to JniCas.callMethod, numbered 0 to 23 in declaration order.
 */
package android.ccdt.cas.shuma;

public enum ShumaMethodToken {
	ShumaMethod_Initialize(0),
	ShumaMethod_GetErrorInfo(1),
	ShumaMethod_GetScardInfo(2),
	ShumaMethod_GetEntitleInfo(3),
	ShumaMethod_GetIppInfo(4),
	ShumaMethod_GetEmailInfo(5),
	ShumaMethod_GetEmailHead(6),
	ShumaMethod_GetEmailContent(7),
	ShumaMethod_GetOsdInfo(8),
	ShumaMethod_GetFingerPrint(9),
	ShumaMethod_GetLockServiceInfo(10),
	ShumaMethod_GetIppvBuyInfo(11),
	ShumaMethod_QeryScardInfo(12),
	ShumaMethod_QeryEntitleInfo(13),
	ShumaMethod_QeryIppInfo(14),
	ShumaMethod_SetWrokTime(15),
	ShumaMethod_SetSCRating(16),
	ShumaMethod_SetSCPassword(17),
	ShumaMethod_SetDelEmail(18),
	ShumaMethod_SetTransParentData(19),
	ShumaMethod_SetBuyIppv(20),
	ShumaMethod_SetOsdOver(21),
	ShumaMethod_SetNitInfo(22),
	ShumaMethod_SetLogPrintFlg(23);
		
	/**
	 * This number, read through getValue, is what callers send to the native layer; here it
	 * happens to equal ordinal().
	 */
	private int value;
	ShumaMethodToken(int value) {
		this.value = value;
	}
		
	public int getValue() {
		return value;
	}
		
	/**
	 * Linear search over values(). Returns null for a number that has no constant, for example 24.
	 */
	public static ShumaMethodToken getEnum(int value) {
		for (ShumaMethodToken e : ShumaMethodToken.values()) {
			if (e.getValue() == value) {
				return e;
			}
		}
		return null;
	}
}
