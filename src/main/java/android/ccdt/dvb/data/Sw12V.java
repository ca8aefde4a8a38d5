/*
 * Int codes for a 12 V switch setting: off, on, and their count.
 */
package android.ccdt.dvb.data;

public final class Sw12V {
	
	private Sw12V(){
	}

	/**
	 * Off
	 */
	public static final int Sw12V_Off = 0;
	
	/**
	 * On
	 */	
	public static final int Sw12V_On = 1;

	public static final int Sw12V_MaxNum = 2;

}
