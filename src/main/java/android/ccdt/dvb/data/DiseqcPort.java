/*
 * Int codes for DiSEqC switch port selection: 0 for off, 1 to 16 for the numbered ports and 17 for
 * automatic.
 */
package android.ccdt.dvb.data;

public final class DiseqcPort {
	public static final int DiseqcPort_Off	= 0;
	public static final int	DiseqcPort_Port1	= 1; 
	public static final int	DiseqcPort_Port2	= 2; 
	public static final int	DiseqcPort_Port3	= 3; 
	public static final int	DiseqcPort_Port4	= 4;
	public static final int	DiseqcPort_Port5	= 5; 
	public static final int	DiseqcPort_Port6	= 6; 
	public static final int	DiseqcPort_Port7	= 7; 
	public static final int	DiseqcPort_Port8	= 8;
	public static final int	DiseqcPort_Port9	= 9;
	public static final int	DiseqcPort_Port10	= 10;
	public static final int	DiseqcPort_Port11	= 11;
	public static final int	DiseqcPort_Port12	= 12;
	public static final int	DiseqcPort_Port13	= 13;
	public static final int	DiseqcPort_Port14	= 14;
	public static final int	DiseqcPort_Port15	= 15;
	public static final int	DiseqcPort_Port16	= 16;
	public static final int	DiseqcPort_Auto	= 17;
	/**
	 * One past the highest code, so valid codes are 0 to 17 and this value can size an array
	 * indexed by code.
	 */
	public final static int DiseqcPort_MaxNum = 18;
	
	private DiseqcPort(){}
}
