/*
 * Audio output modes with int codes 0 to 4.
 */
package android.ccdt.dvb.data;

public enum AudioMode {
	Stereo			(0),
	LeftToBoth		(1),
	RightToBoth 	(2),
	Mono			(3),
	AC3				(4),
	;
	
	/**
	 * Returns null for any code outside 0 to 4.
	 */
	public static AudioMode getEnum(int val){
		AudioMode result = null;
		for(AudioMode mode : AudioMode.values()){
			if(mode.getValue() == val){
				result = mode;
				break;
			}
		}
		
		return result;
	}
	
	public int getValue (){ return value; }
	
	private AudioMode(int val){ value = val; }
	
	private final int value;
}
