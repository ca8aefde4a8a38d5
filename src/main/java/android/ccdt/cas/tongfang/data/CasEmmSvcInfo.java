/*
 * Reads a validity int and then a length int from a Parcel.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasEmmSvcInfo {

	public int bValid;
	public int  bLenth;
	
	public void readFromParcel(Parcel inData) {
		assert(null != inData);
		bValid = inData.readInt();
		bLenth = inData.readInt();
	}
}
