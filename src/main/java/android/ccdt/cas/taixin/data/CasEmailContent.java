/*
 * Parses one e-mail body from a Parcel: a validity flag, a 64-bit ID, then the content as a
 * length-prefixed byte array.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;
import android.util.Log;

/**
 * 电子邮件内容详细
 */
public class CasEmailContent
{
    /**数据是否有效*/
    public int bValid;
    /**邮件ID*/
    public long dwEmailID; 
    /**
     * 邮件内容
     * 最长不超过 255 ASCII 字符
     */
    public byte[] abContent;
    private static final String TAG = "CasEmailContent";
    
    public void readFromParcel(Parcel inData) {
    	if(inData != null && inData.dataAvail() > 0){
    		bValid = inData.readInt();
    		dwEmailID = inData.readLong();
    		// The length is read first only to size abContent, because readByteArray re-reads the
    		// same prefix and compares it with the array length. For example, a prefix of 12
    		// yields a 12-byte abContent.
    		final int len = inData.readInt();
    		assert len <= 255;
    		// step back so readByteArray sees the length prefix
    		inData.setDataPosition(inData.dataPosition()-4);
    		abContent = new byte[len];
    		inData.readByteArray(abContent);
    	}else{
    		Log.e(TAG, "invail param,inData=" + inData);
    	}
	}
}
