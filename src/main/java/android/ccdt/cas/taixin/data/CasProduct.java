/*
 * A product authorization record parsed from a Parcel, with toString for logging. Three int-sized
 * values follow the 64-bit product ID, and the reserved bytes arrive last as a length-prefixed
 * array.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

/**
 * 正常卡产品授权记录。
 */
public class CasProduct
{
    /**
     * 产品ID
     */
    public long dwProductID;
    /**
     * 授权开始时间
     */
    public int wBeginDate;
    /**
     * 授权结束时间
     */
    public int wExpireDate;
    /**
     * 录像开关
     */
    public int bCanTape;
    /**
     * 保留
     */
    public byte[] abReserved;
    
    private static final String TAG = "CasProduct";
    
    public CasProduct() {
	}
    
	public CasProduct(Parcel parcel) {
		readFromParcel(parcel);
	}

	public void readFromParcel(Parcel inData) {
		if(inData != null && inData.dataAvail() > 0){
			dwProductID = inData.readLong();
			wBeginDate = inData.readInt();
			wExpireDate = inData.readInt();
			bCanTape = inData.readInt();
			// The reserved-byte count sizes abReserved before readByteArray consumes the same
			// prefix; for example, 3 yields a 3-element array. The assert states the expected
			// maximum of 3.
			final int len = inData.readInt();
			assert len <= 3;
			// step back so readByteArray sees the length prefix
			inData.setDataPosition(inData.dataPosition()-4);
			abReserved = new byte[len];
			inData.readByteArray(abReserved);
		}else{
    		Log.e(TAG, "invail param,inData = " +inData);
    	}
	}

	@Override
	public String toString() {
		return "CasProduct [dwProductID=" + dwProductID + ", wBeginDate="
				+ wBeginDate + ", wExpireDate=" + wExpireDate + ", bCanTape="
				+ bCanTape + ", abReserved=" + Arrays.toString(abReserved)
				+ "]";
	}
}
