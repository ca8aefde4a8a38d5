/*
 * Reads OSD display data from a Parcel. It holds a validity int, two length-prefixed byte arrays
 * of at most 2 entries, and then exactly two OSD text buffers of at most 181 bytes each.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasOsdInfo {
	public int bValid;
	public byte abType[];
	public byte abLenth[];
	/**
	 * The two 181-byte defaults remain wherever reading stops before that slot is replaced.
	 */
	public  byte abOSD[][] = new byte[2][181]; 
	
	public CasOsdInfo(){
		
	}
	
	public void readFromParcel(Parcel inData) {
		if (null != inData && inData.dataAvail() > 0) {
			bValid = inData.readInt();
			int len = inData.readInt();
			if (len < 0 || len > 2) {
				return;
			}
			inData.setDataPosition(inData.dataPosition() - 4);
			abType = new byte[len];
			inData.readByteArray(abType);
			
			len = inData.readInt();
			if (len < 0 || len > 2) {
				return;
			}
			inData.setDataPosition(inData.dataPosition() - 4);
			abLenth = new byte[len];
			inData.readByteArray(abLenth);
			// Always attempts two entries; if the first length is rejected, the second slot is
			// never touched.
			for(int i=0; i<2; ++i){
				len = inData.readInt();
				if (len < 0 || len > 181) {
					return;
				}
				abOSD[i] = new byte[len];
				
				// Moves back over the length int because readByteArray expects to read the prefix
				// itself.
				inData.setDataPosition(inData.dataPosition() - 4);
				inData.readByteArray(abOSD[i]);
			}
		}
	}

}
