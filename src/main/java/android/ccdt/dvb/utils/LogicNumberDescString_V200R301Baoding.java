/*
 * Formats logic numbers for one project: service types 4 and 5 show "nvod", and every other type
 * shows the number zero-padded to four digits, so 7 gives "0007".
 */
package android.ccdt.dvb.utils;

/**
 * just for Baoding 
 *
 */
class LogicNumberDescString_V200R301Baoding extends LogicNumberDescString {
	public String getProgramLogicNumDesc(int serviceType, int logicNum){

		String ledStr;
		
		switch(serviceType) {
		case 1:
		case 2:
			ledStr = String.format("%04d", logicNum);
			break;
		case 4:
		case 5:
			ledStr = "nvod";
			break;
		default:
			ledStr = String.format("%04d", logicNum);
			break;
		}
		
		return ledStr;
	}

}
