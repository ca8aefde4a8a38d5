/*
 * Reads one email body from a Parcel: three ints, the email ID as a long, then the length-prefixed
 * content bytes.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;
import android.util.Log;

public class CasEmailContent {

	private static final String TAG = "CasEmailContent";
	public int bValid;
	public int bReserved1;
	public int wReserved2;
	public long dwEmailID;
	public byte[] abContent;
	
	
	public void readFromParcel(Parcel inData) {
		if((inData==null)||(inData.dataAvail()<=0)) {
			Log.e(TAG,"invail param,inData="+inData);
			return;
		}
		bValid = inData.readInt();
		bReserved1 = inData.readInt();
		wReserved2 = inData.readInt();
		dwEmailID = inData.readLong();
		
		int len= inData.readInt();
		assert (len<=CasCDConst.CAS_EMAIL_CONTENT_LENTH);
		// Rewinds over the length so readByteArray can read it again and match it to the new
		// array; the assert bound is checked only when assertions are enabled.
		inData.setDataPosition(inData.dataPosition()-4);
		this.abContent = new byte[len];
		inData.readByteArray(abContent);
	}
}
