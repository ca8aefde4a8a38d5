/*
 * Reads one product entitlement from a Parcel: a long product ID, begin and expiry dates, a tape
 * flag, and a reserved byte array of at most 3 bytes. CasSectorInfo builds its product list by
 * calling the Parcel constructor repeatedly on one parcel.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

/**
 * Common Product info
 */


public class CasProduct {
	public long dwProductID;
	public int wBeginDate;
	public int wExpireDate;
	public int bCanTape;
	public byte abReserved[];

	private static final String TAG = "CasProduct";

	public CasProduct() {

	}

	public CasProduct(Parcel parcel) {
		readFromParcel(parcel);
	}

	public void readFromParcel(Parcel inData) {
		// An absent or exhausted parcel is only logged, and every field keeps its default.
		if (inData == null || inData.dataAvail() <= 0) {
			Log.e(TAG, "invail param,inData = " + inData);
		} else {
			dwProductID = inData.readLong();
			wBeginDate = inData.readInt();
			wExpireDate = inData.readInt();
			bCanTape = inData.readInt();
			int len = inData.readInt();
			// A reserved length outside 0–3 is logged and leaves abReserved null, while the
			// earlier fields are still set.
			if (len < 0 || len > 3) {
				Log.e(TAG, "abReserved length is error,len = " + len);
				return;
			}
			abReserved = new byte[len];
			// Rewinds over the length so readByteArray reads the prefix itself and checks it
			// against the array size.
			inData.setDataPosition(inData.dataPosition() - 4);
			inData.readByteArray(abReserved);
		}
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" when abReserved was never assigned.
		return "CasProduct [dwProductID=" + dwProductID + ", wBeginDate="
				+ wBeginDate + ", wExpireDate=" + wExpireDate + ", bCanTape="
				+ bCanTape + ", abReserved=" + Arrays.toString(abReserved)
				+ "]";
	}
	
	

}
