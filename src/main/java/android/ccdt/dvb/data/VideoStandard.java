/*
 * Maps video output standards to the int codes 0 to 10 in declaration order.
 */
package android.ccdt.dvb.data;

public enum VideoStandard {
	
	VideoStandard_NTSC (0),
	VideoStandard_PAL (1),
	VideoStandard_480I (2),
	VideoStandard_480P (3),
	VideoStandard_720P (4),
	VideoStandard_720P_50Hz (5),
	VideoStandard_576P(6),
	VideoStandard_1080I_50Hz( 7),
	VideoStandard_1080I(8),
	VideoStandard_1080P_50Hz(9),
	VideoStandard_1080P_60Hz(10);
	
	private final int value;
	
	VideoStandard(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Scans every constant in turn; a code outside 0 to 10 yields null rather than an exception.
	 */
	public static VideoStandard getEnum(int val) {
		for(VideoStandard standard : VideoStandard.values()) {
			if(standard.getValue() == val) {
				return standard;
			}
		}
		
		return null;
	}	
}
