/*
 * Maps the 4:3 and 16:9 screen ratios to codes 0 and 1; getEnum returns null for any other code.
 */
package android.ccdt.dvb.data;

public enum VideoScreenRatio {
	/**
	 * 4:3
	 */
	Ratio4X3(0),
	/**
	 * 16:9
	 */
	Ratio16X9(1);
	
	private final int value;
	
	VideoScreenRatio(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
	
	public static VideoScreenRatio getEnum(int val) {
		for(VideoScreenRatio ratio : VideoScreenRatio.values()) {
			if(ratio.getValue() == val) {
				return ratio;
			}
		}
		
		return null;
	}
}
