/*
 * Maps tuner types to int codes grouped by hundreds (cable 1xx, terrestrial 2xx, satellite 3xx);
 * getEnum scans all values and returns null for an unknown code.
 */
package android.ccdt.dvb.data;

public enum TunerType {
	Invalid(0),
	All(1),
	
	//Cable
	DVB_C(101),
	DVB_C2(102),
	
	//Terrestrial
	DVB_T(201),
	DVB_T2(202),
	ISDB_T(203),
	DMB_T(204),
	
	//Satellite
	DVB_S(301),
	DVB_S2(302);
	
	private final int value;
	
	TunerType(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
	
	public static TunerType getEnum(int val) {
		for(TunerType type : TunerType.values()) {
			if(type.getValue() == val) {
				return type;
			}
		}
		
		return null;
	}
}
