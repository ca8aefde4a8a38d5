/*
 * Service types 4 and 5 show "Nvod". Any other number is reduced modulo 10000 and zero-padded to
 * four digits, so 12345 gives "2345".
 */
package android.ccdt.dvb.utils;

/**
 * just for V202R201HaiWaiFta
 *
 */
class LogicNumberDescString_V202R201HaiWaiFta extends LogicNumberDescString {
	

	public String getProgramLogicNumDesc(int serviceType, int logicNum) {
		String tempStr;
		
		if(serviceType == 0x05 || serviceType == 0x04) {
			tempStr = "Nvod";
		} else {
			tempStr = String.format("%04d", logicNum%10000);
		}
		
		return tempStr;
	}
	
}
