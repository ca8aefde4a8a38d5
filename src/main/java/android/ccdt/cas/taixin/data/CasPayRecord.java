/*
 * One IPPV payment record, read as five ints.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

/**
 * 支付记录(IPP)
 */
public class CasPayRecord
{
    /**
     * 记录是否可用
     */
    public int bUsed;
    /**
     * 价格
     */
    public int bPrice;
    /**
     * 节目包ID
     */
    public int wPacketID;
    /**
     * 支付时间
     */
    public int wPayTime;
    /**
     * 购买后卡内金额
     */
    public int wBalance;
    
    public CasPayRecord(Parcel inData) {
		readFromParcel(inData);
	}

	/**
	 * Each call reads 20 bytes from the current position, so CasIppInfo can loop over records in
	 * one parcel. A null or empty parcel changes nothing.
	 */
	public void readFromParcel(Parcel inData) {
		if(inData != null && inData.dataAvail() > 0){
			bUsed = inData.readInt();
			bPrice = inData.readInt();
			wPacketID = inData.readInt();
			wPayTime = inData.readInt();
			wBalance = inData.readInt();
		}
	}
}
