/*
 * Int codes for the tone burst setting: off, A or B; MaxNum is their count, three.
 */
package android.ccdt.dvb.data;

public final class ToneBurst {
	
	private ToneBurst() {
		
	}

	/**
	 * Off
	 */
	public static final int ToneBurst_Off = 0;

	/**
	 * A
	 */
	public static final int ToneBurst_A = 1;

	/**
	 * B
	 */
	public static final int ToneBurst_B = 2;

	public static final int ToneBurst_MaxNum = 3;

}
