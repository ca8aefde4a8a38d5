/*
 * Defines the CAS vendor categories as int codes whose upper 16 bits identify the vendor. A
 * category can be found by its code or by its constant name, and its vendor is tested by masking
 * off the lower 16 bits. Both lookups log and return null when nothing matches.
 */
package android.ccdt.cas;

import android.ccdt.utils.DvbLog;

public enum CaCategory {

	// 定义为 16进制增长, 确保 switch case 的取值唯一 (往左移位 2^16=65536)
	IrdetoCAS   (0x10000),
	ConaxCAS 	(0x20000),	
	CDCAS 		(0x30000),	
	ShumaCAS 	(0x40000),
	UtiCAS 		(0x50000),
	TaiXinCAS 	(0x70000),
	AccessCam 	(0x80000),
// ----
	Invalid     (-65535),
	Unknown     (-65534),
	DummyCas    (-256); // 0xFFFFFF00
	
	private final int value;
	
	CaCategory(int val) {
		this.value = val;
	}
	
	public int getValue() {
		return this.value;
	}
	
	private static final DvbLog		sLog = new DvbLog(CaCategory.class);

	/**
	 * Scans all constants in declaration order and returns the first whose code equals val. A code
	 * such as 0x60000 matches none, so it is logged and gives null.
	 */
	public static CaCategory getEnum(int val) {
		CaCategory[] arr = CaCategory.values();
		for(CaCategory item : arr) {
			if(item.getValue() == val) {
				return item;
			}
		}

		sLog.LOGE("getEnum(), invalid enum value! val=" + val);
		return null;
	}
	
	/**
	 * Compares with the constant name exactly and case-sensitively, e.g. "CDCAS". Null or empty
	 * input skips the scan and returns null.
	 */
	public static CaCategory getEnum(String str) {
		if(str != null && str.length()>0) {
			CaCategory[] arr = CaCategory.values();
			for(CaCategory item : arr) {
				if(item.toString().equals(str)) {
					return item;
				}
			}
		}
		
		sLog.LOGE("getEnum(), invalid enum name! str=" + str);
		return null;
	}

	
	// 高16位表示CAS厂商类别
	public static boolean isIrdetoCAS(CaCategory caEnum) {
		// caEnum must not be null. Example: IrdetoCAS 0x10000 masks to itself and matches, while
		// Invalid is -65535, i.e. 0xFFFF0001, which masks to 0xFFFF0000 and so matches no vendor.
		return ((caEnum.getValue() & 0xFFFF0000) == IrdetoCAS.getValue());
	}
	
	public static boolean isConaxCAS(CaCategory caEnum) {
		return ((caEnum.getValue() & 0xFFFF0000) == ConaxCAS.getValue());		
	}

	public static boolean isCDCAS(CaCategory caEnum) {
		return ((caEnum.getValue() & 0xFFFF0000) == CDCAS.getValue());		
	}

	public static boolean isShumaCAS(CaCategory caEnum) {
		return ((caEnum.getValue() & 0xFFFF0000) == ShumaCAS.getValue());		
	}
	
	public static boolean isUtiCAS(CaCategory caEnum) {
		return ((caEnum.getValue() & 0xFFFF0000) == UtiCAS.getValue());		
	}
	
	public static boolean isTaiXinCAS(CaCategory caEnum) {
		return ((caEnum.getValue() & 0xFFFF0000) == TaiXinCAS.getValue());		
	}

	public static boolean isAccessCam(CaCategory caEnum) {
		return ((caEnum.getValue() & 0xFFFF0000) == AccessCam.getValue());
	}

	// end of class CaCategory
}
