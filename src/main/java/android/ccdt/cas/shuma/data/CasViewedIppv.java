/*
 * Rebuilds one viewed-IPPV record from a Parcel in a fixed order: three ints, a length-checked
 * product-name byte array, two longs, three ints, a length-checked info array, and then the unit
 * int.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasViewedIppv {
	public byte[] abProductName = new byte[CasShumaConst.CAS_SC_PRODUCT_NAME_LEN]; 
	public long tmStartTime;
	public long dwDuration;
	public int bUsed;
	public int bReserved;

	public int wTvsID;
	public int wBookedPrice;
	public int bBookedType;
	public int bBookedInterval;
	public int bUnit;

	public byte[] abOtherInfo = new byte[CasShumaConst.CAS_SC_VIEWED_INFO_LEN];
	
	public CasViewedIppv(Parcel in){
		readFromParcel(in);
	}
	
	public void readFromParcel(Parcel in) {
		if (in == null || in.dataAvail() <= 0) {
			return;
		}
		int length = 0;
		bUsed = in.readInt();
		bReserved = in.readInt();
		wTvsID = in.readInt();

		// peek the array length, then step back since readByteArray reads it again
		if((length = in.readInt()) < 0 || length > CasShumaConst.CAS_SC_PRODUCT_NAME_LEN) return;
		// A length from 0 to 22 is accepted. A negative or larger value returns at once, leaving
		// abProductName and every later field at its prior value.
		abProductName = new byte[length];
		in.setDataPosition(in.dataPosition() - 4);
		in.readByteArray(abProductName);

		tmStartTime = in.readLong();
		dwDuration = in.readLong();
		wBookedPrice = in.readInt();
		bBookedType = in.readInt();
		bBookedInterval = in.readInt();

		// This is the same bound check against 44. On failure, bUnit is not read either.
		if((length = in.readInt()) < 0 || length > CasShumaConst.CAS_SC_VIEWED_INFO_LEN) return;		
		abOtherInfo = new byte[length];
		in.setDataPosition(in.dataPosition() - 4);
		in.readByteArray(abOtherInfo);
		
		bUnit = in.readInt();
	}
}
