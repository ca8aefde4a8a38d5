/*
 * Int codes for LNB supply voltage (off, 13 V, 18 V or automatic), 0 to 3, with LnbVoltage_MaxNum
 * as the count.
 */
package android.ccdt.dvb.data;

public final class LnbVoltage {
	public static final int LnbVoltage_Off = 0;
	public static final int LnbVoltage_13V = 1;
	public static final int LnbVoltage_18V = 2;
	public static final int LnbVoltage_Auto = 3;
	
	public static final int LnbVoltage_MaxNum = 4;
	
	private LnbVoltage(){}
}
