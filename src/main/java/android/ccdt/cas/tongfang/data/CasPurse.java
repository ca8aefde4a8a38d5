/*
 * Reads one purse slot from a Parcel: three ints followed by the credit limit and balance as
 * longs. CasIppInfo reads these back to back from the same parcel.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

/**
 * Purse struct info
 */
public class CasPurse {
	public int bUsed;
	public int bSlotID;
	public int wReserved2;
	public long dwCreditLimit;
	public long dwBalance;

	public CasPurse() {
	}

	public CasPurse(Parcel inData) {
		readFromParcel(inData);
	}

	public void readFromParcel(Parcel inData) {
		// A null or exhausted parcel leaves every field at its previous value.
		if (inData == null || inData.dataAvail() <= 0) {
			return;
		}
		bUsed = inData.readInt();
		bSlotID = inData.readInt();
		wReserved2 = inData.readInt();
		// Credit limit and balance are 64-bit reads, so each purse occupies three int slots plus
		// two long slots.
		dwCreditLimit = inData.readLong();
		dwBalance = inData.readLong();
	}

	@Override
	public String toString() {
		return "CasPurse [bUsed=" + bUsed + ", bSlotID=" + bSlotID
				+ ", wReserved2=" + wReserved2 + ", dwCreditLimit="
				+ dwCreditLimit + ", dwBalance=" + dwBalance + "]";
	}
	
}
