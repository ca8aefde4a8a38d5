/*
 * Parses an e-mail header from a Parcel: three int flags, the ID and creation time as longs, then
 * the title as a length-prefixed byte array.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;
import android.util.Log;

/*
 * 电子邮件头
 */
public class CasEmailHead
{
    /**
     * 数据是否有效
     */
    public int bValid;
    /**
     * 是否新邮件
     */
    public int bNew;
    /**
     * 重要性，1-重要
     */
    public int bImportance;
    /**
     * 邮件ID
     */
    public long dwEmailID;
    /**
     * 生成时间（自1970年1月1日0时0分0秒到目前经历的秒数）
     */
    public long dwCreateTime;
    /**
     * 邮件标题，最长不超过40个 ASCII 字符
     */
    public byte[] abTitle;
    private static final String TAG = "CasEmailHead";
    
    public void readFromParcel(Parcel inData) {
    	if(inData != null && inData.dataAvail() > 0){
			bValid = inData.readInt();
			bNew = inData.readInt();
			bImportance = inData.readInt();
			dwEmailID = inData.readLong();
			dwCreateTime = inData.readLong();
			// The title length sizes abTitle before the same prefix is read again by
			// readByteArray, so a 40-byte title gives abTitle.length 40.
			final int len = inData.readInt();
			assert len <= 40;
			// step back so readByteArray sees the length prefix
			inData.setDataPosition(inData.dataPosition()-4);
			abTitle = new byte[len];
			inData.readByteArray(abTitle);
    	}else{
    		Log.e(TAG, "invail param,inData=" + inData);
    	}
	}

}
