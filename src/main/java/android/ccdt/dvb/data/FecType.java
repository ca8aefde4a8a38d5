/*
 * Int codes for forward error correction rates: 0 for auto, 1 to 6 for 1/2 through 7/8, and
 * FecType_MaxNum as the count.
 */
package android.ccdt.dvb.data;

public final class FecType {
	
	public static final int FecType_Auto = 0;
	public static final int FecType_1_2 = 1;
	public static final int FecType_2_3  = 2;
	public static final int FecType_3_4 = 3;
	public static final int FecType_5_6 = 4;
	public static final int FecType_6_7 = 5;
	public static final int FecType_7_8 = 6;
	
	public static final int FecType_MaxNum = 7;
	
	private FecType(){}
}
