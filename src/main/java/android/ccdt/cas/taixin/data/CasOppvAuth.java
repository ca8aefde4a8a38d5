/*
 * One OPPV authorization: a used flag as an int, then the product ID, start and end as longs.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

/**
 * OPPV授权。
 */
public class CasOppvAuth
{
    /**
     * 记录是否可用
     */
    public int bUsed;

    /**
     * 产品ID
     */
    public long dwProductID;

    /**
     * 起始播出时间
     */
    public long dwBeginDate;
    /**
     * 结束播出时间
     */
    public long dwExpireDate;

    public CasOppvAuth(Parcel inData) {
    	readFromParcel(inData);
    }

	/**
	 * Reads 4 + 3 x 8 = 28 bytes per call, as CasSectorInfo's sequential loop expects.
	 */
	public void readFromParcel(Parcel inData) {
		if(inData != null && inData.dataAvail() > 0){
			bUsed = inData.readInt();
			dwProductID = inData.readLong();
			dwBeginDate = inData.readLong();
			dwExpireDate = inData.readLong();
		}
	}
}
