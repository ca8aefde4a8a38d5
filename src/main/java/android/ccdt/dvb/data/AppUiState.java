/*
 * Names the application's top-level UI states, each carrying a fixed int code.
 */
package android.ccdt.dvb.data;

public enum AppUiState {
	UnknownState		(0),
	MainMenu			(1),
	StandBy				(2),
	FullScreenLivePlay	(3),
	FullScreenNvodPlay	(4),
	EpgEventGuide		(5),
	NvodEventGuide		(6),
	;
	
	public int getValue(){ return value; }
	
	/**
	 * A code with no matching state returns null, not UnknownState.
	 */
	public static AppUiState getEnum(int val) {
		AppUiState result = null;
        for (AppUiState t : AppUiState.values()) {
            if (t.getValue() == val) {
            	result = t;
                break;
            }
        }
		
		return result;
	}
	
	private final int value; 
	private AppUiState(int val){ value = val; }
}
