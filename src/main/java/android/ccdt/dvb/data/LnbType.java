/*
 * Int codes for LNB types, 0 to 17, with -1 marking an invalid type and LnbType_MaxNum as one past
 * the last code.
 */
package android.ccdt.dvb.data;

public final class LnbType {
	public static final int LnbType_Invalid       = -1;
	public static final int LnbType_Uni_9750_10550	= 0;
	public static final int LnbType_Uni_9750_10600 = 1;
    public static final int LnbType_Uni_9750_10700 = 2;
    public static final int LnbType_Uni_9750_10750 = 3;

    public static final int LnbType_5150H_5750V   = 4;
    public static final int LnbType_5750H_5150V   = 5;
    public static final int LnbType_5150          = 6;
    public static final int LnbType_5750          = 7;
    public static final int LnbType_5950          = 8;
    public static final int LnbType_9750          = 9;

    public static final int LnbType_10000         = 10;
    public static final int LnbType_10050         = 11;
    public static final int LnbType_10450         = 12;
    public static final int LnbType_10600         = 13;
    public static final int LnbType_10700         = 14;
    public static final int LnbType_10750         = 15;
    public static final int LnbType_11250         = 16;
    public static final int LnbType_11300         = 17;

    public static final int LnbType_MaxNum        = 18;
    
    /**
     * Both bounds are exclusive, so this is true exactly for 0 to 17 and false for -1 and 18. A
     * code added after LnbType_11300 passes only if LnbType_MaxNum is raised with it.
     */
    public static boolean isValid(int type){
    	return type > LnbType_Invalid && type < LnbType_MaxNum;
    }
    
    private LnbType(){}
    
}
