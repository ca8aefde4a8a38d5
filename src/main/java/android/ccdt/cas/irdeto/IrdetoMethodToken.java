/*
 * Enumerates the numeric ids of Irdeto native methods passed to JniCas.callMethod, numbered 0 to
 * 17 in declaration order. getEnum maps an id back to its constant by a linear scan and returns
 * null for an id with no constant, such as 18.
 */
package android.ccdt.cas.irdeto;

public enum IrdetoMethodToken {
	Initialize(0),
	GetErrorStatus(1),
	GetScardInfo(2),
	GetRegionInfo(3),
	QueryEntitleInfo(4),
	GetSCSectorInfo(5),
	GetEcmSvcInfo(6),
	GetEmmSvcInfo(7),
	SetMonitorEnable(8),
	GetEcmMonitorInfo(9),
	GetEmmMonitorInfo(10),
	GetLastMail(11),
	GetLastAnnounce(12),
	GetFingerPrint(13),
    GetMailInfo(14),
    GetMailHead(15),
    GetMailContent(16),
    DeleteMail(17),
	;
	private int value;
	
	private IrdetoMethodToken(int val){
		this.value = val;
	}
	
	public int getValue(){
		return value;
	}
	
	public static IrdetoMethodToken getEnum(int val){
		IrdetoMethodToken objs[] = IrdetoMethodToken.values();
		
		for(IrdetoMethodToken obj : objs){
			if(obj.getValue() == val)
				return obj;
		}
		
		return null;
	}
}
