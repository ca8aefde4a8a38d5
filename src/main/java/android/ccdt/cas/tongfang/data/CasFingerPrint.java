/*
 * Reads a fingerprint record from a Parcel: three ints, then a length-prefixed byte array of at
 * most 18 bytes. The array is replaced by one sized to the received length.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasFingerPrint {
    public int bValid;
    
    public int bType; 
    
    public int bLenth;
    
    //指纹内容
    public byte[] abFingerPrint = new byte[18];
    
    public CasFingerPrint() {
    	
    }
    
    public CasFingerPrint(Parcel inData){
    	readFromParcel(inData);
    }
    
    public void readFromParcel(Parcel inData) {
    	if (null != inData && inData.dataAvail() > 0) {
    		bValid = inData.readInt();
    		bType = inData.readInt();
    		bLenth = inData.readInt();
    		int len = inData.readInt();
    		
    		//最大长度18,回退到长度位置后按数组读取
    		if(len >= 0 && len <= 18) {
    			abFingerPrint = new byte[len];
    			// Steps back over the 4-byte length just read, because readByteArray reads the
    			// prefix itself and checks it against the array size.
    			inData.setDataPosition(inData.dataPosition() - 4);
    			inData.readByteArray(abFingerPrint);
    		}
    	}
    }
}
