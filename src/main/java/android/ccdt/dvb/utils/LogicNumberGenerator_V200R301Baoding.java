/*
 * Uses each program's service id as its logic number, with no counter or database access. A
 * program whose name equals one fixed string gets 0, and a null program or null service identity
 * gets 9999.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;

class LogicNumberGenerator_V200R301Baoding extends LogicNumberGenerator {
	private final String mZeroProgramName;
	
	LogicNumberGenerator_V200R301Baoding() {
		mZeroProgramName = "新媒体导视";
	}
	
	public int getProgramLogicNumber(StChannel program) {
		if(program == null || program.serviceIdent == null) {
			sLog.LOGE("getProgramLogicNumber(), invalid param! program="+program);
			return 9999;
		} else if(mZeroProgramName.equals(program.serviceName)) {
			return 0;
		}
		
		return program.serviceIdent.serviceId;
	}
    
}
