/*
 * Writes a PIN and a working-time setting into a Parcel, each as a length of 6 followed by six
 * ints. PIN characters are converted to digit values, while the work-time bytes are sent
 * unchanged.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasWorkTime {
	public byte[] abPIN = new byte[6];
	public byte[] abWorktime = new byte[6];
	
	public void writeToParcel(Parcel parcel){
		// Writes nothing unless both arrays hold exactly 6 bytes.
		if(parcel==null||abPIN.length!=6||abWorktime.length!=6) return;
		
		parcel.writeInt(abPIN.length);
		// For example, '0' (0x30) is sent as 0 and '9' as 9.
		for(int i=0;i<abPIN.length;i++){
			// ASCII数字字符转为数值
			parcel.writeInt(abPIN[i]-0x30);
		}
		
		parcel.writeInt(abWorktime.length);
		for(int i=0;i<abWorktime.length;i++){
			parcel.writeInt(abWorktime[i]);
		}
	}

}
