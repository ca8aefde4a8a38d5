/*
 * Carries a PIN and four time bytes across a Parcel. The PIN goes first and each byte travels as
 * its own int, so reads must follow this same order and count.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasWorkTimeData {
	public CasPIN pinData = new CasPIN();
	public byte[] timeData = new byte[4];
	
	public void writeToParcel(Parcel out) {
		if(out == null)	return;

		pinData.writeToParcel(out);
		for (int i = 0; i < 4; i++) {
			out.writeInt(timeData[i]);
		}
	}

	public void readFromParcel(Parcel in) {
		if(in == null)	return;

		pinData.readFromParcel(in);
		for (int i = 0; i < 4; i++) {
			timeData[i] =  (byte)in.readInt();
		}
	}
}
