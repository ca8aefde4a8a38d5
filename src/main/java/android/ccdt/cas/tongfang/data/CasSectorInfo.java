/*
 * Reads one TVS sector's entitlement block from a Parcel. Six header ints come first, then a
 * private-info byte array of at most 32 bytes, a length-prefixed list of at most 18 long
 * access-criteria values, and finally wProductCount CasProduct records. Each CasProduct reads its
 * own fields in sequence from the same parcel.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

public class CasSectorInfo {
	// TVS Info
	private static final String TAG = "CasSectorInfo";
	public int bValid;
	public int bLenth;

	public int bSector;
	public int bReserved1;

	public int wTVSID;
	public int wProductCount;
	public byte abTVSPriInfo[]; // 最多32个字节

	public long adwACArray[];
	public CasProduct astProduct[];

	public void readFromParcel(Parcel inData) {
		// An absent or exhausted parcel is only logged, and the arrays stay null.
		if (inData == null || inData.dataAvail() <= 0) {
			Log.e(TAG, "invail param,indata invail");
		} else {
			bValid = inData.readInt();
			bLenth = inData.readInt();
			bSector = inData.readInt();
			bReserved1 = inData.readInt();
			wTVSID = inData.readInt();
			wProductCount = inData.readInt();
			int len = inData.readInt();
			// A private-info length outside 0–32 is logged and stops reading, so no AC values or
			// products are loaded.
			if(len < 0 || len > 32){
				Log.e(TAG, "len = "+len);
				return;
			}
			// Steps back so readByteArray re-reads and checks the length prefix.
			inData.setDataPosition(inData.dataPosition() - 4);
			abTVSPriInfo = new byte[len];
			inData.readByteArray(abTVSPriInfo);
			
			// The AC list is read as a count followed by that many longs, one by one, with no
			// rewind because no array reader is used here.
			len = inData.readInt();
			if (len < 0 || len > 18) {
				Log.e(TAG, "len = "+len);
				return;
			}
			adwACArray = new long[len];
			for (int i = 0; i < len; ++i) {
				adwACArray[i] = inData.readLong();
			}
			// A product count outside 0–300 is skipped without a log, leaving astProduct unset.
			if (wProductCount >= 0 && wProductCount <= 300) {
				astProduct = new CasProduct[wProductCount];
				for (int i = 0; i < wProductCount; ++i) {
					astProduct[i] = new CasProduct(inData);
				}
			}
		}
	}

	@Override
	public String toString() {
		// The nested Arrays.toString also prints each product through CasProduct.toString.
		return "CasSectorInfo [bValid=" + bValid + ", bLenth=" + bLenth
				+ ", bSector=" + bSector + ", bReserved1=" + bReserved1
				+ ", wTVSID=" + wTVSID + ", wProductCount=" + wProductCount
				+ ", abTVSPriInfo=" + Arrays.toString(abTVSPriInfo)
				+ ", adwACArray=" + Arrays.toString(adwACArray)
				+ ", astProduct=" + Arrays.toString(astProduct) + "]";
	}

}
