/*
 * Turns a program's service type and logic number into the short text shown for that channel.
 * getInstance builds one shared formatter on first use, picked by the configured project name.
 * Each recognised name maps to a subclass that overrides getProgramLogicNumDesc, and any other
 * name gets this base behaviour, which ignores the service type.
 */
package android.ccdt.dvb.utils;

import android.ccdt.config.Config;
import android.ccdt.utils.DvbLog;

public class LogicNumberDescString {
	protected final static DvbLog sLog = new DvbLog(LogicNumberDescString.class);
	
	private static LogicNumberDescString msInstance = null;
	/**
	 * Returns the cached instance without locking once it is set; otherwise it checks again inside
	 * the lock so only the first caller creates it. Two of the project names map to the same
	 * subclass.
	 */
	public static LogicNumberDescString getInstance() {
		if(msInstance != null) {
			return msInstance;
		} 
		
		synchronized(SortKeyGenerator.class) {
			if(msInstance == null) {
				Config config = Config.getInstance();
				String projectName = config.getProjectName();
				
				sLog.LOGD("getInstance(), ========= create instance of LogicNumberDescString =========. projectName="+projectName);
				if("Common".equalsIgnoreCase(projectName)) {
					msInstance = new LogicNumberDescString();
				} else if("V200R301Baoding".equalsIgnoreCase(projectName)) {
					msInstance = new LogicNumberDescString_V200R301Baoding();
				} else if("V200R302AnGuang".equalsIgnoreCase(projectName)) {
					msInstance = new LogicNumberDescString_V200R302AnGuang();
				} else if("V200R303GuangXi".equalsIgnoreCase(projectName)) {
					msInstance = new LogicNumberDescString_V200R303GuangXi();
				} else if("V200R304Hebei".equalsIgnoreCase(projectName)) {
					msInstance = new LogicNumberDescString_V200R304Hebei();
				} else if("V200R302AnGuang-Liuan".equalsIgnoreCase(projectName)) {
					msInstance = new LogicNumberDescString_V200R302AnGuang();
				} else if("V202R201HaiWaiFta".equalsIgnoreCase(projectName)) {
					msInstance = new LogicNumberDescString_V202R201HaiWaiFta();
				} else {
					sLog.LOGE("getInstance(), unknown project name!!! just use common.");
					msInstance = new LogicNumberDescString();
				}
				
			}
		}
		
		return msInstance;
	}
	
	
	protected LogicNumberDescString() {
	}
	
	
	public String getProgramLogicNumDesc(int serviceType, int logicNum) {
		String tempStr;
		
		// Only 0 to 9999 are printed, as plain decimal with no padding, so 42 gives "42". Anything
		// outside that range logs an error and gets a fixed fallback string.
		if(logicNum < 0 || logicNum > 9999) {
			sLog.LOGE("getProgramLogicNumDesc(), invalid logic number! logicNum="+logicNum);
			tempStr = "8686";
		} else {
			tempStr = String.valueOf(logicNum);
		}
		
		return tempStr;
	}
		
}
