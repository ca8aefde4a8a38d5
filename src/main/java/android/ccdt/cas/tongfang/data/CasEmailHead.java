/*
 * Reads one email header from a Parcel: four ints and a long ID, then two length-prefixed byte
 * arrays for creation time and title, in that order.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;
import android.util.Log;

public class CasEmailHead {
	private static final String TAG = "CasEmailHead";

	public int bValid;
	public int bNew;
	public int bImportance;
	public int bReserved;
	public long dwEmailID;
	public byte[] abCreateTime;
	public byte[] abTitle;
	
	
	public void readFromParcel(Parcel inData) {
		if((inData==null)||(inData.dataAvail()<=0)) {
			Log.e(TAG,"invail param,inData="+inData);
			return;
		}
		
		bValid = inData.readInt();
		bNew = inData.readInt();
		bImportance = inData.readInt();
		bReserved = inData.readInt();
		dwEmailID = inData.readLong();
		int len= inData.readInt();
		assert (len<=8);
		// readByteArray re-reads this length and needs it to equal the allocated size, and the
		// title below uses the same rewind; the limit of 8 is checked only when assertions are
		// enabled.
		inData.setDataPosition(inData.dataPosition()-4);
		this.abCreateTime = new byte[len];
		inData.readByteArray(this.abCreateTime);
		
		len= inData.readInt();
		assert (len<=CasCDConst.CAS_EMAIL_TITLE_LENTH);
		inData.setDataPosition(inData.dataPosition()-4);
		this.abTitle = new byte[len];
		inData.readByteArray(abTitle);		
	}
}
