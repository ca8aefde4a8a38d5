/*
 * Maps video aspect modes to the int codes 0 to 2; getEnum scans every constant in turn and
 * returns null when no code matches, so callers must check for null.
 */
package android.ccdt.dvb.data;

public enum VideoAspectMode {
	
	/**
	 * LetterBox
	 */
	LetterBox(0),
	/**
	 * PanScan
	 */
	PanScan(1),
    /** 
      * FullScreen(Stretch) 
      */
	FullScreen(2);
	
	private final int value;
	
	VideoAspectMode(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
	
	public static VideoAspectMode getEnum(int val) {
		for(VideoAspectMode mode : VideoAspectMode.values()) {
			if(mode.getValue() == val) {
				return mode;
			}
		}
		
		return null;
	}
}
