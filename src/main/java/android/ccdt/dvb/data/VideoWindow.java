/*
 * Maps the main and sub video windows to codes 0 and 1; getEnum returns null for any other code.
 */
package android.ccdt.dvb.data;

public enum VideoWindow {
	Main(0),
	Sub(1),
	;
	
	private final int value;
	
	VideoWindow(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
	
	public static VideoWindow getEnum(int val) {
		for(VideoWindow win : VideoWindow.values()) {
			if(win.getValue() == val) {
				return win;
			}
		}
		
		return null;
	}
}
