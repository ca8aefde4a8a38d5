/*
 * Service types 4 and 5 show "Nvod". Otherwise a number of 1000 or more is zero-padded to four
 * digits, and a smaller one gets C (type 1) or A (type 2) plus three digits, so type 2 with 12
 * gives "A012". Other types get four digits.
 */
package android.ccdt.dvb.utils;

class LogicNumberDescString_V200R303GuangXi extends LogicNumberDescString {
	@Override
	public String getProgramLogicNumDesc(int serviceType, int logicNum) {
		String tempStr;

		// 5/4: nvod service types, 1: digital tv, 2: digital radio
		if (serviceType == 5
				|| serviceType == 4) {
			tempStr = "Nvod";
		} else if (logicNum >= 1000) {
			tempStr = String.format("%04d", logicNum);
		} else if (serviceType == 1) {
			tempStr = String.format("C%03d", logicNum);
		} else if (serviceType == 2) {
			tempStr = String.format("A%03d", logicNum);
		} else {
			tempStr = String.format("%04d", logicNum);
		}

		return tempStr;
	}
}
