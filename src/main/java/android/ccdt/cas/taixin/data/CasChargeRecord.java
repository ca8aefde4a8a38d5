/*
 * One recharge record, read from a Parcel as six consecutive ints, from bUsed through wBalance.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

/**
 * 充值记录。
 */
public class CasChargeRecord
{
    /**
     * 记录是否可用
     */
    public int bUsed;
    /**
     * TVSID
     */
    public int wTvsID;
    /**
     * 充值ID
     */
    public int wChargeID;
    /**
     * 充值金额
     */
    public int wChargeNum;
    /**
     * 充值时间
     */
    public int wChargeTime;
    /**
     * 充值后消费卡余额
     */
    public int wBalance;
    
    public CasChargeRecord(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Each call consumes 24 bytes from the current position, which lets CasIppInfo read records
	 * back to back. A null or empty parcel reads nothing.
	 */
	public void readFromParcel(Parcel inData) {
		if(inData != null && inData.dataAvail() > 0){
			bUsed = inData.readInt();
			wTvsID = inData.readInt();
			wChargeID = inData.readInt();
			wChargeNum = inData.readInt();
			wChargeTime = inData.readInt();
			wBalance = inData.readInt();
		}
	}
    
}
