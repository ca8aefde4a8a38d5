/*
 * Authorization data for one card sector: seven header ints, then three record arrays read back to
 * back from the same parcel. The header counts set how many CasPacket, CasNormalAuth and
 * CasOppvAuth records follow, in that order. Each record class advances the shared parcel position
 * by its own fixed size.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;
import android.util.Log;

public class CasSectorInfo {
    private static final String TAG = "CasSectorInfo";
    
	/**
	 * 数据有效
	 */
	public int bValid;
	/**
	 * 结构体有效长度
	 */
	public int bLenth;
	/**
	 * 分区号
	 */
	public int bSector;
	/**
	 * 节目包数目
	 */
	public int wPacketCount;
	/**
	 * 普通授权产品数目
	 */
	public int wProductCount;
	/**
	 * OPPV授权产品数目
	 */
	public int wOPPVCount;
	/**
	 * TVSID
	 */
	public int wTVSID;
	/**
	 * 节目包授权记录数据
	 */
	public CasPacket[] astPacket;
	/**
	 * 普通授权产品数据
	 */
	public CasNormalAuth[] astProduct;
	/**
	 * OPPV授权产品数据
	 */
	public CasOppvAuth[] astOPPV;

	public void readFromParcel(Parcel inData) {
		if(inData != null && inData.dataAvail() > 0){
			this.bValid = inData.readInt();
			this.bLenth = inData.readInt();
			this.bSector = inData.readInt();
			this.wPacketCount = inData.readInt();
			this.wProductCount = inData.readInt();
			this.wOPPVCount = inData.readInt();
			this.wTVSID = inData.readInt();
			// With counts 2, 1 and 0, the body is 2 x 16 + 1 x 44 = 76 bytes. The asserts give
			// expected maxima of 64, 100 and 50, but each array is sized from its count alone.
			assert this.wPacketCount <= 64;
			astPacket = new CasPacket[this.wPacketCount];
			int i;
			for(i=0;i<this.wPacketCount;i++){
				astPacket[i] = new CasPacket(inData);
			}
			assert this.wProductCount <= 100;
			astProduct = new CasNormalAuth[this.wProductCount];
			for(i=0;i<this.wProductCount;i++){
				astProduct[i] = new CasNormalAuth(inData);
			}
			assert this.wOPPVCount <= 50;
			astOPPV = new CasOppvAuth[this.wOPPVCount];
			for(i=0;i<this.wOPPVCount;i++){
				astOPPV[i] = new CasOppvAuth(inData);
			}
		}else{
    		// Only logs; all counts and arrays keep their previous values.
    		Log.e(TAG, "invail param,indata invail");
    	}
	}
}
