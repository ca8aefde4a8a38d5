/*
 * Display modes with int codes 0 to 2, which getEnum maps back to constants.
 */
package android.ccdt.dvb.data;

public enum FpLedBackgroundMode {
	Idle			(0),
	RefreshTime		(1),
	NotDisplay		(2),
	;
	
	/**
	 * Returns null for any code outside 0 to 2.
	 */
	public static FpLedBackgroundMode getEnum(int val){
		FpLedBackgroundMode result = null;
		for(FpLedBackgroundMode mode : FpLedBackgroundMode.values()){
			if(mode.getValue() == val){
				result = mode;
				break;
			}
		}
		
		return result;
	}
	
	public int getValue(){ return value; }
	private final int value;
	
	private FpLedBackgroundMode(int val){ value = val; }
}
