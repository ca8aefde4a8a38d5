/*
 * Defines the integer event codes reported for open, close, start, stop, pause, resume, seek,
 * speed and config operations and for recording and playback conditions, and maps each code to a
 * readable name for logs. The name table is filled once in the static initializer and afterwards
 * only read by getEventName. The private constructor leaves the class as a holder of constants.
 */
package android.ccdt.pvr.data;

import java.util.HashMap;
import java.util.Map;

public final class PvrEvent {
	
	/**
	 * Operation results come in pairs: each Ok code is even and its matching Failed code is the
	 * next odd value, from 0x00 up to ConfigFailed at 0x11.
	 */
	public static final int OpenOk 				= 0x00;
	public static final int OpenFailed			= 0x01;
	
	public static final int CloseOk 			= 0x02;
	public static final int CloseFailed			= 0x03;
	
	public static final int StartOk				= 0x04;
	public static final int StartFailed			= 0x05;
	
	public static final int StopOk				= 0x06;
	public static final int StopFailed			= 0x07;
	
	public static final int PauseOk				= 0x08;
	public static final int PauseFailed			= 0x09;
	
	public static final int ResumeOk			= 0x0a;
	public static final int ResumeFailed		= 0x0b;
	
	public static final int SeekToOk			= 0x0c;
	public static final int SeekToFailed		= 0x0d;
	
	public static final int SetSpeedOk			= 0x0e;
	public static final int SetSpeedFailed		= 0x0f;	
	
	//Alt
	public static final int ConfigOk			= 0x10;
	public static final int ConfigFailed		= 0x11;	
	
	/**
	 * MAX_NUM has no entry in the name table, so getEventName(MAX_NUM) returns "UnKnown<500>".
	 */
	public static final int MAX_NUM				= 0x1f4;
	
	public static final int FsInvalid			= 0x64;
	

	/**
	 * Recording conditions occupy 0xc8 to 0xcd (200 to 205), after FsInvalid at 0x64 (100);
	 * playback conditions follow at 0x12c to 0x12f (300 to 303), and the resource event sits at
	 * 0x190 (400).
	 */
	public static final int Rec_TunerUnlock		= 0xc8;
	public static final int Rec_TunerLocked		= 0xc9;
	public static final int Rec_DiskFull		= 0xca;
	public static final int Rec_ReachTimeLimit	= 0xcb;
	public static final int Rec_ReachSizeLimit	= 0xcc;
	//alt
	public static final int Rec_TunerGrabbed	= 0xcd;
	
	public static final int Pb_ReachBof			= 0x12c;
	public static final int Pb_ReachEof			= 0x12d;
	public static final int Pb_CasError			= 0x12e;
	public static final int Pb_DecryptError		= 0x12f;
	
	//alt
	public static final int CbEvent_Res_BeGrabed= 0x190;
	
	private static final Map<Integer, String> m_strMap;
	static{
		m_strMap = new HashMap<Integer,String>();
		m_strMap.put(OpenOk, "OpenOk");
		m_strMap.put(OpenFailed, "OpenFailed");
		m_strMap.put(CloseOk, "CloseOk");
		m_strMap.put(CloseFailed, "CloseFailed");
		m_strMap.put(StartOk, "StartOk");
		m_strMap.put(StartFailed, "StartFailed");
		m_strMap.put(StopOk, "StopOk");
		m_strMap.put(StopFailed, "StopFailed");
		m_strMap.put(PauseOk, "PauseOk");
		m_strMap.put(PauseFailed, "PauseFailed");
		m_strMap.put(ResumeOk, "ResumeOk");
		m_strMap.put(ResumeFailed, "ResumeFailed");
		m_strMap.put(SeekToOk, "SeekToOk");
		m_strMap.put(SeekToFailed, "SeekToFailed");
		m_strMap.put(SetSpeedOk, "SetSpeedOk");
		m_strMap.put(SetSpeedFailed, "SetSpeedFailed");
		m_strMap.put(ConfigOk, "ConfigOk");
		m_strMap.put(ConfigFailed, "ConfigFailed");
		
		m_strMap.put(FsInvalid, "FsInvalid");
		m_strMap.put(Rec_TunerUnlock, "Rec_TunerUnlock");
		m_strMap.put(Rec_TunerLocked, "Rec_TunerLocked");
		// Several registered names drop the Rec_ or CbEvent_ prefix, so a logged name does not
		// always match its constant's name.
		m_strMap.put(Rec_DiskFull, "DiskFull");
		m_strMap.put(Rec_ReachTimeLimit, "ReachTimeLimit");
		m_strMap.put(Rec_ReachSizeLimit, "ReachSizeLimit");
		m_strMap.put(Rec_TunerGrabbed, "Rec_TunerGrabbed");
		
		m_strMap.put(Pb_ReachBof, "Pb_ReachBof");
		m_strMap.put(Pb_ReachEof, "Pb_ReachEof");
		m_strMap.put(Pb_CasError, "Pb_CasError");
		m_strMap.put(Pb_DecryptError, "Pb_DecryptError");
		
		m_strMap.put(CbEvent_Res_BeGrabed, "Res_BeGrabed");
		
	}
	
	private PvrEvent(){
		
	}
	
	/**
	 * Looks the code up in the table and, on a miss, formats it in decimal, so the unregistered
	 * code 18 comes back as "UnKnown<18>".
	 */
	public static String getEventName(int event){
		String retVal = m_strMap.get(event);
		if(retVal == null) 
			retVal = String.format("UnKnown<%d>",event);
		
		return retVal;
	}
}
