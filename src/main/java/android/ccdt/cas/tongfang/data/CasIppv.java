/*
 * Reads one IPPV product entry from a Parcel. The entry is three ints, a long product ID, two
 * ints, then a length-prefixed int array of expiry data that must hold exactly 4 entries.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;
import android.util.Log;

/*
 * IPPV product info
 */
public class CasIppv {
	public int bUsed;
	public int bBookFlag;
	public int wPrice;
	public long dwProductID;
	public int bCanTape;
	public int bPurseSlotID;
	public int abExpireDate[] = new int[4];

	public CasIppv() {

	}

	public CasIppv(Parcel inData) {
		readFromParcel(inData);
	}
	
	private static final String TAG = "CasIppv";

	public void readFromParcel(Parcel inData) {
		if (null != inData && inData.dataAvail() > 0) {
			bUsed = inData.readInt();
			bBookFlag = inData.readInt();
			wPrice = inData.readInt();
			dwProductID = inData.readLong();
			bCanTape = inData.readInt();
			bPurseSlotID = inData.readInt();
			int len = inData.readInt();
			// Any other length is only logged, so abExpireDate keeps its old contents and the
			// parcel is left just past the length int.
			if(len!=4){
				Log.e(TAG,"abExpireDate length is error,len = "+len);
			}else{
				// Rewinds 4 bytes so readIntArray consumes the length prefix itself and matches it
				// to the 4-element array.
				inData.setDataPosition(inData.dataPosition()-4);
				inData.readIntArray(abExpireDate);
			}
		}
	}

}
