/*
 * Int codes for the 22 kHz tone setting: off, on or auto; MaxNum is their count, three.
 */
package android.ccdt.dvb.data;

public final class Tone22KHz {
	
	private Tone22KHz() {
	}

	/**
	 * Off
	 */
	public static final int Tone22KHz_Off = 0;

	/**
	 * On
	 */
	public static final int Tone22KHz_On = 1;

	/**
	 * Auto
	 */
	public static final int Tone22KHz_Auto = 2;

	public static final int Tone22KHz_MaxNum = 3;

}
