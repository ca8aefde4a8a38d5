/*
 * Lists playback speeds and directions, each bound to a fixed integer code from 0 to 17; getEnum
 * maps a code back to its constant.
 */
package android.ccdt.data;

public enum PlaySpeed {
	Forward_1X(0),
	Forward_2X(1),
	Forward_4X(2),
	Forward_8X(3),
	Forward_16X(4),
	Forward_32X(5),
	Forward_1_2(6),
	Forward_1_4(7),
	Forward_1_8(8),
	Backward_1X(9),
	Backward_2X(10),
	Backward_4X(11),
	Backward_8X(12),
	Backward_16X(13),
	Backward_32X(14),
	Backward_1_2(15),
	Backward_1_4(16),
	Backward_1_8(17);
	
	private final int value;
	
	private PlaySpeed(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Scans values() in order and returns null for any code outside 0 to 17.
	 */
	public static PlaySpeed getEnum(int val) {
		for (PlaySpeed speed : values()) {
			if (speed.getValue() == val)
				return speed;
		}
		return null;
	}
}
