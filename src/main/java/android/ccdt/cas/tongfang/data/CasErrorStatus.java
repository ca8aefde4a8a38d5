/*
 * Holds a smart-card error report. It is read from a Parcel as three consecutive ints: validity
 * flag, length and error code.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasErrorStatus {
	public int bValid;
	public int bLenth;
    /**
     *  说明，返回的智能卡错误码
	* */
    public int iErrorCode;
    
    public CasErrorStatus(){};
    
    public CasErrorStatus(Parcel inData){
    	readFromParcel(inData);
    }
    
    public void readFromParcel(Parcel inData) {
    	// With a null parcel or no unread bytes, nothing is read and the fields keep their
    	// previous values.
    	if (null != inData && inData.dataAvail() > 0) {
    		bValid = inData.readInt();
    		bLenth = inData.readInt();
    		iErrorCode = inData.readInt();
    	}
    }
}
