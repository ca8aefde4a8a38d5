/*
 * Holds smart-card state parsed from a Parcel. readFromParcel reads six ints, the box ID as a
 * long, then the region, so the field order must match the native writer.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasCardInfo {
	/**
	 * 数据有效
	 */
	public int bValid;
	/**
	 * 结构体长度
	 */
	public int bLenth;
	/**
	 * 节目等级
	 */
	public int bRating;
	/**
	 * 工作时段开关，=0，关；=1，开
	 */
	public int bWorktimeEnable;
	/**
	 * 工作时段起始时间
	 */
	public int wWorktimeBegin;
	/**
	 * 工作时段终止时间
	 */
	public int wWorktimeEnd;
	/**
	 * 机顶盒ID
	 */
	public long dwBoxID;
	/**
	 * 地区码
	 */
	public int wRegion;
	
	public CasCardInfo(){}
	
	public CasCardInfo(Parcel inData){
		readFromParcel(inData);
	}

	/**
	 * A null or exhausted parcel leaves every field at its previous value.
	 */
	public void readFromParcel(Parcel inData) {
		if(inData !=null && inData.dataAvail() > 0){
			bValid = inData.readInt();
    		bLenth = inData.readInt();
    		bRating = inData.readInt();
    		bWorktimeEnable = inData.readInt();
    		wWorktimeBegin = inData.readInt();
    		wWorktimeEnd = inData.readInt();
    		dwBoxID = inData.readLong();
    		wRegion = inData.readInt();
		}
	}
}
