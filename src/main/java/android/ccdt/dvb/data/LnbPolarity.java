/*
 * Int codes for LNB polarization, 0 to 3, with LnbPolarity_MaxNum as their count.
 */
package android.ccdt.dvb.data;

public final class LnbPolarity {
	public static final int LnbPolarity_Horizontal = 0;
	public static final int LnbPolarity_Vertical	= 1;
    public static final int LnbPolarity_Left        = 2;
    public static final int LnbPolarity_Right       = 3;
    
    public static final int LnbPolarity_MaxNum      = 4;
    
    private LnbPolarity(){}
}
