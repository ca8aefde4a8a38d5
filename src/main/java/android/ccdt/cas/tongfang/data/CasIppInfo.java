/*
 * Reads a purse/IPPV sector summary from a Parcel. Seven header ints come first, then wPurseCount
 * CasPurse records, then wIppvCount CasIppv records. Each nested record reads its own fields from
 * the same parcel position.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasIppInfo {
	// Purse info
	public int bValid;
	public int bLenth;

	public int bSector;
	public int bReserved1 ;

	public int wTVSID;
	public int wPurseCount;

	public int  wIppvCount;
	public  CasPurse astPurse[];
	
	public CasIppv astIppv[];
	
	public CasIppInfo(){
		
	}
	
	public CasIppInfo(Parcel inData){
		readFromParcel(inData);
	}

	public void readFromParcel(Parcel inData) {
		if (null != inData && inData.dataAvail() > 0) {
			bValid = inData.readInt();
			bLenth = inData.readInt();
			bSector = inData.readInt();
			bReserved1 = inData.readInt();
			wTVSID = inData.readInt();
			wPurseCount = inData.readInt();
			wIppvCount = inData.readInt();
			// A purse count outside 0–20 stops reading, so astPurse and astIppv both stay unset.
			if (wPurseCount < 0 || wPurseCount > 20) {
				return;
			}
			astPurse = new CasPurse[wPurseCount];
			// The purses must all be consumed before the IPPV loop, because the records sit back
			// to back in the parcel.
			for (int i = 0; i< wPurseCount; i++) 
				astPurse[i] = new CasPurse(inData);
			
			// An IPPV count outside 0–300 leaves astIppv unset, while the purses already read are
			// kept.
			if (wIppvCount < 0 || wIppvCount > 300) {
				return;
			}
			astIppv = new CasIppv[wIppvCount];
			for (int i = 0; i< wIppvCount;i++) astIppv[i] = new  CasIppv(inData);
			
		}
	}

}
