/*
 * Maps what the video shows after stopping to int codes; the codes skip 2, so getEnum(2) returns
 * null like any unknown code.
 */
package android.ccdt.dvb.data;

public enum VideoStopMode {
	/**
	 * Display black
	 */
	Blank(0),
	/**
	 * Hold on last frame
	 */
	Freeze(1),
    Fade(3);
	
	private final int value;
	
	VideoStopMode(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
	
	public static VideoStopMode getEnum(int val) {
		for(VideoStopMode mode : VideoStopMode.values()) {
			if(mode.getValue() == val) {
				return mode;
			}
		}
		
		return null;
	}
}
