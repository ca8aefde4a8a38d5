/*
 * One normal authorization record: three ints followed by four 64-bit reference values.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

/**
 * 正常卡授权记录。
 */
public class CasNormalAuth
{
    /**
     * 记录是否可用
     */
    public int bUsed;

    /**
     * 授权开始时间
     */
    public int wBeginDate;
    /**
     * 授权结束时间
     */
    public int wExpireDate;

    /**
     * 外部引用参数1
     */
    public long dwRefData1;
    /**
     * 外部引用参数2
     */
    public long dwRefData2;
    /**
     * 外部引用参数3
     */
    public long dwRefData3;
    /**
     * 外部引用参数4
     */
    public long dwRefData4;
    
    public CasNormalAuth(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Consumes 3 x 4 + 4 x 8 = 44 bytes per record, so CasSectorInfo can read wProductCount
	 * records back to back. A null or empty parcel leaves the fields untouched.
	 */
	public void readFromParcel(Parcel inData) {
		if(inData != null && inData.dataAvail() > 0){
			bUsed = inData.readInt();
			wBeginDate = inData.readInt();
			wExpireDate = inData.readInt();
			dwRefData1 = inData.readLong();
			dwRefData2 = inData.readLong();
			dwRefData3 = inData.readLong();
			dwRefData4 = inData.readLong();
		}
	}
}
