/*
 * One package record: a used flag and package ID as ints, then a 64-bit reference value.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

/**
 * 节目包记录
 */
public class CasPacket
{
    /**
     * 记录是否可用
     */
    public int bUsed;
    /**
     * 节目包ID
     */
    public int wPacketID;
    /**
     * 外部引用参数
     */
    public long bRefData;
    
    public CasPacket(Parcel parcel ) {
    	readFromParcel(parcel);
	}

	/**
	 * Reads 16 bytes per call, in sequence, as CasSectorInfo expects.
	 */
	public void readFromParcel(Parcel inData) {
		if(inData != null && inData.dataAvail() > 0){
			bUsed = inData.readInt();
			wPacketID = inData.readInt();
			bRefData = inData.readLong();
		}
	}

}
