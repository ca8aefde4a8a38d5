/*
 * Maps tuner indices 0 to 31 to single-bit masks and back, so one int can hold any set of allowed
 * tuners. Tuner builds a mask, the getTunerBitFlag overloads OR masks together, and isTunerInFlag
 * and getTunerIdFromFlag test and scan masks, treating 0 and -1 as allowing every tuner.
 */
package android.ccdt.dvb.data;

public final class AllowTunerBitFlag {
	
	public static final int Tuner0			= Tuner(0);
	public static final int Tuner1			= Tuner(1); 
	public static final int Tuner2			= Tuner(2); 
	public static final int Tuner3			= Tuner(3); 
	public static final int Tuner4			= Tuner(4); 
	public static final int Tuner5			= Tuner(5); 
	public static final int Tuner6			= Tuner(6); 
	public static final int Tuner7			= Tuner(7);
	
	public static final int Auto   			= 0;
	
	public static int Tuner(int tunerId){
		// The range guard matters because Java masks shift distances, so 1 << 32 would be 1. For
		// example, Tuner(3) is 8 and Tuner(40) is 0.
		return ((tunerId >= 0 && tunerId < 32) ? (1 << tunerId) : 0);
	}
	
	// tunerId should begin from zero
	// return tuner bit flag
	public static int getTunerBitFlag(int tunerId){
		return Tuner(tunerId);
	}
	
	public static int getTunerBitFlag(int[] tunerIds){
		int tunerBitFlag = 0;
		if(tunerIds != null && tunerIds.length > 0){
			for(int index : tunerIds){
				// Out-of-range ids add no bit, so {0, 2, 99} gives 0b101 = 5.
				tunerBitFlag |= getTunerBitFlag(index);
			}
		}
		
		return tunerBitFlag;
	}
	
	// a flag of 0 or -1 allows every tuner
	public static boolean isTunerInFlag(int tunerIndex, int tunerBitFlag){
		boolean valid = (tunerIndex >= 0 && tunerIndex < 32) ? true: false;
		if(valid && tunerBitFlag != 0 
				&& tunerBitFlag != -1){
			valid = (tunerBitFlag & (1 << tunerIndex)) != 0;
		}
		
		return  valid;
	}
	
	/**
	 * Returns the lowest allowed index at or above fromTunerId, or -1. With a flag of 0 or -1,
	 * this is fromTunerId itself when it lies in 0 to 31.
	 */
	public static int getTunerIdFromFlag(int tunerBitFlag, int fromTunerId){
		int tunerId = -1;
		for(int i = fromTunerId; i < 32; i++){
			if(isTunerInFlag(i, tunerBitFlag)){
				tunerId = i;
				break;
			}
		}
		
		return tunerId;
	}
	
	public static int getTunerIdFromFlag(int tunerBitFlag){
		return getTunerIdFromFlag(tunerBitFlag, 0);
	}
	
	private AllowTunerBitFlag (){}
}
