package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasConfirmIppv {
	public byte[] abPIN;

	/**
	 * Nothing is written unless exactly six PIN bytes are set.
	 */
	public void writeToParcel(Parcel outData) {
		if(abPIN != null && abPIN.length == 6){
			// PIN digits are written as numeric values ('0' -> 0)
			for(int i=0;i<6;i++)
				outData.writeInt((int) abPIN[i]-0x30);
		}
	}

}
