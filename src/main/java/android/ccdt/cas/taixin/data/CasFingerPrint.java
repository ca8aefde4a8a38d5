/*
 * Fingerprint data read from a Parcel: three header ints, then a length-prefixed byte array.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasFingerPrint {
	/**
	 * 数据有效
	 */
	public int bValid;
	/**
	 * 指纹类型
	 */
	public int bType;
	/**
	 * 结构体长度
	 */
	public int bLenth;
	public byte[] abFingerPrint;
	
	public CasFingerPrint(){}
	
	public CasFingerPrint(Parcel inData){
		readFromParcel(inData);
	}

	public void readFromParcel(Parcel inData) {
		if(inData !=null && inData.dataAvail() > 0){
			bValid = inData.readInt();
			bType = inData.readInt();
			bLenth = inData.readInt();
			// A negative prefix, which is how Parcel writes a null array, leaves abFingerPrint
			// unset. Otherwise a prefix such as 8 allocates 8 bytes, and readByteArray rechecks
			// that same prefix.
			int len = inData.readInt(); 
			if (len >= 0){
				abFingerPrint = new byte[len];
				// step back so readByteArray sees the length prefix
				inData.setDataPosition(inData.dataPosition()-4);
				inData.readByteArray(abFingerPrint);
			}
		}
	}
	
}
