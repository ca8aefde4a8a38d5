/*
 * Reads a card's region information from a Parcel as six consecutive ints: validity, length, slot
 * ID, slot status, region and sub-region.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public final class CasRegionInfo {
	public int bValid;
	public int bLenth;
	
	//用户卡插槽ID
	public int bSector;
	
	//用户卡状态信息
	public int bSectorStatus; 
	
	//地区码
	public int bRegion;
	//子地区码
	public int bSubRegion;   
	
	public CasRegionInfo() {
		
	}
	
	public CasRegionInfo(Parcel in){
		readFromParcel(in);
	}
	
	public void readFromParcel(Parcel in) {
		// Nothing is read for a null or empty parcel.
		if (null != in && in.dataAvail() > 0) {
			bValid = in.readInt();
			bLenth = in.readInt();
			bSector = in.readInt();
			bSectorStatus = in.readInt();
			bRegion = in.readInt();
			bSubRegion = in.readInt();
		}
	}
    
}
