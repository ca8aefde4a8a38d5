/*
 * Error status read as three ints in order; TaiXinCASNotify dispatches on iErrorCode.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasErrorStatus {
	/**
	 * 数据有效
	 */
	public int bValid;
	/**
	 * 结构体长度
	 */
	public int bLenth;
	/**
	 * 错误码
	 */
	public int iErrorCode;
	
	public CasErrorStatus(){}
	
	public CasErrorStatus(Parcel inData){
		readFromParcel(inData);
	}

	/**
	 * A null or empty parcel leaves the fields unchanged, which is 0 on a new instance.
	 */
	public void readFromParcel(Parcel inData) {
		if(inData !=null && inData.dataAvail() > 0){
			bValid = inData.readInt();
			bLenth = inData.readInt();
			iErrorCode = inData.readInt();
		}
	}
	
}
