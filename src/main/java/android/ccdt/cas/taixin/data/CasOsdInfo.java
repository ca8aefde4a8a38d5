/*
 * On-screen message parsed from the OSD payload that TaiXinCASNotify fetches: four ints, then the
 * text as a length-prefixed byte array.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasOsdInfo {
	/**
     * 数据是否有效
     */
    public int bValid; 
    /**
     * TVSID
     */
    public int wTvsID;
    /**
     * 消息ID
     */
    public int wMsgID;
    /**
     * 发送时间
     */
    public int wMsgDate;
    /**
     * OSD消息内容
     */
    public byte[] abMsg;
    
    public void readFromParcel(Parcel inData) {
    	if(inData != null && inData.dataAvail() > 0){
    		bValid = inData.readInt();
    		wTvsID = inData.readInt();
    		wMsgID = inData.readInt();
    		wMsgDate = inData.readInt();
    		// The prefix sizes abMsg before readByteArray re-reads it, so a prefix of 20 yields 20
    		// message bytes. On a null or empty parcel, abMsg keeps its previous value.
    		int len = inData.readInt();
    		assert len <= 100;
    		// step back so readByteArray sees the length prefix
    		inData.setDataPosition(inData.dataPosition()-4);
    		abMsg = new byte[len];
    		inData.readByteArray(abMsg);
    	}
	}
}
