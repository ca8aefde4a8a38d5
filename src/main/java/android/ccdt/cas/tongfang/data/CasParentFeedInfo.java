/*
 * Reads parent/child card feeding information from a Parcel. Six ints come first, then a
 * last-feed-time byte array of up to 8 bytes, a parent card number of up to 20 bytes, and a
 * can-feed flag.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasParentFeedInfo {
	public int bValid;
	public int bLenth;
	public int bSector;			//卡槽ID
	public int bIsChild;		//是否为子卡
	public int wTVSID;			//用户组ID
	public int wDelayTime;		//延时分钟数
	/**
	 * Both default arrays are replaced by ones sized to the lengths received, for example 20
	 * becomes 12 if the parcel sends 12.
	 */
	public byte[] abLastFeedTime = new byte[8];	//上次喂养时间
	public byte abParentCardSN[] = new byte[20];  	//母卡号
	public int bIsCanFeed;     	//是否可喂养
	
	public CasParentFeedInfo(){
		
	}
	
	public CasParentFeedInfo(Parcel inData){
		readFromParcel(inData);
	}
	
	public void readFromParcel(Parcel inData) {
		if (null != inData && inData.dataAvail() > 0) {
			bValid = inData.readInt();
			bLenth = inData.readInt();
			bSector = inData.readInt();
			bIsChild = inData.readInt();
			wTVSID = inData.readInt();
			wDelayTime = inData.readInt();
			int len = inData.readInt();
			// A time length outside 0–8 stops reading, leaving the card number and bIsCanFeed at
			// their previous values.
			if(len < 0 || len > 8){
				return;
			}
			abLastFeedTime = new byte[len];
			// Steps back 4 bytes so readByteArray consumes and checks the length prefix.
			inData.setDataPosition(inData.dataPosition() - 4);
			inData.readByteArray(abLastFeedTime);
			
			 len = inData.readInt();
			 // The same length check applies to the card number, with a limit of 20.
			 if(len < 0 || len > 20){
				 return;
			 }
			 abParentCardSN = new byte[len];
			 inData.setDataPosition(inData.dataPosition() - 4);
			 inData.readByteArray(abParentCardSN);
			 // bIsCanFeed is only read after both arrays have been accepted.
			 bIsCanFeed = inData.readInt();
		}
	}

}
