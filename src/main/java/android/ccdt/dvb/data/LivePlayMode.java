/*
 * Live playback slots, each mapped to a VideoWindow.
 */
package android.ccdt.dvb.data;

public enum LivePlayMode {
	Primary 	(0),
	Secondary	(1),
	MaxNum		(2),
	;
	
	public int getValue(){ return mValue; }	
	
	/**
	 * Primary gives VideoWindow.Main and Secondary gives Sub. MaxNum is a count, not a slot, and
	 * yields null.
	 */
	public VideoWindow getCorrespondVideoWindow(){
		VideoWindow result = null;
		if(mValue == LivePlayMode.Primary.getValue()){
			result = VideoWindow.Main;
		}else if(mValue == LivePlayMode.Secondary.getValue()){
			result = VideoWindow.Sub;
		}
		
		return result;
	}
	
	private int mValue;
	private LivePlayMode(int val){ mValue = val; }
}
