/*
 * Service types 1 and 2 always get a C or A prefix with three-digit padding, whatever the size, so
 * 1234 on type 1 gives "C1234". Types 4 and 5 show "nvod", and others are zero-padded to four
 * digits.
 */
package android.ccdt.dvb.utils;

/**
 * just for V200R304Hebei
 * 
 */
class LogicNumberDescString_V200R304Hebei extends LogicNumberDescString {
	public String getProgramLogicNumDesc(int serviceType, int logicNum) {

		String ledStr;

		// 1: digital tv, 2: digital radio, 5/4: nvod service types
		if (serviceType == 1) {
			ledStr = String.format("C%03d", logicNum);
		} else if (serviceType == 2) {
			ledStr = String.format("A%03d", logicNum);
		} else if (serviceType == 5 
					|| serviceType == 4) {
			ledStr = "nvod";
		} else {
			ledStr = String.format("%04d", logicNum);
		}

		return ledStr;
	}

}
