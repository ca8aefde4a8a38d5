/*
 * Reads an email summary from a Parcel: four ints and the last email ID, followed by one long per
 * email.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public final class CasEmailInfo {

	public int bValid;
	public int bReserved;
	public int bEmailNum;
	public int bNewEmailNum;
	public long dwLastEmailID;
	public long[]  awEmailID;

	
	public CasEmailInfo() {
		
	}
	
	
	public CasEmailInfo(Parcel in) {
		readFromParcel(in);
	}
	
	public void readFromParcel(Parcel in) {
		assert(in != null);
		this.bValid = in.readInt();
		this.bReserved = in.readInt();
		this.bEmailNum = in.readInt();
		this.bNewEmailNum = in.readInt();
		this.dwLastEmailID = in.readLong();
		
		// Sized by the count just read, so a zero count gives an empty array and a negative one
		// throws NegativeArraySizeException.
		this.awEmailID = new long[bEmailNum]; 
		for(int i=0;i<this.bEmailNum;i++) {
			awEmailID[i] = in.readLong();
		}
	}
}
