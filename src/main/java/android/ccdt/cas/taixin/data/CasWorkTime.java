/*
 * Work-time settings written for the native layer: the six PIN characters as digit values, then
 * the enable flag and the begin and end times.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasWorkTime {
	public byte[] abPIN = new byte[6];
	public int bWorktimeEnable;
	public int wWorktimeBegin;
	public int wWorktimeEnd;
	
	public void writeToParcel(Parcel parcel) {
		// Nothing is written when the parcel is null or abPIN is not exactly 6 bytes. For example,
		// PIN "123456" becomes the ints 1 through 6.
		if (parcel != null && abPIN.length == 6) {
			// PIN digits are written as numeric values ('0' -> 0)
			for (int i = 0; i < abPIN.length; i++)
				parcel.writeInt((int) abPIN[i] - 0x30);
			parcel.writeInt(bWorktimeEnable);
			parcel.writeInt(wWorktimeBegin);
			parcel.writeInt(wWorktimeEnd);
		}
	}

}
