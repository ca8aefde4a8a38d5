/*
 * Reads an IPPV purchase-dialog record from a Parcel. The fields come in order: header ints,
 * product ID, TVS and ECM IDs, price type bytes, a variable number of price ints, expiry bytes and
 * an interval. Unlike the sibling readers, it does not check for a null or empty parcel.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasIppvBuyDialog {
	public int bValid;     
	public int bLenth;     
	public int bDlgType;   
	public int bReserved; 
	 
	public long dwProductID;  	//节目ID
	public int wTvsID; 			//节目TVSID
	public int wEcmPID; 		//节目ECMPID
	public int bPurseID; 		//该产品使用的卡槽ID
	
	public int bPriceNum; 		// 价格个数
	public byte abPriceType[] = new byte[2]; 
	public int awPricePoint[] = new int[2];
	public byte[] abExpiredDate = new byte[4];
	public int wIntervalMin; 

    public void readFromParcel(Parcel in){
    	assert in != null;
    	bValid = in.readInt();
    	bLenth = in.readInt();
    	bDlgType = in.readInt();
    	bReserved =in.readInt();
    	dwProductID =in.readLong();
    	wTvsID = in.readInt(); 			//节目TVSID
    	wEcmPID = in.readInt(); 		//节目ECMPID
    	bPurseID = in.readInt(); 		//该产品使用的卡槽ID
    	bPriceNum = in.readInt(); 		// 价格个数
    	int len = in.readInt();
    	// The price-type byte array may hold 0–2 entries; any other length stops reading, and all
    	// later fields keep their previous values.
    	if (len < 0 || len > 2) {
    		return;
    	}
    	abPriceType = new byte[len];
    	// Steps back over the length int so readByteArray reads and verifies the prefix itself.
    	in.setDataPosition(in.dataPosition()-4);
    	in.readByteArray(abPriceType);
    	// The price points are bare ints with no length prefix, so bPriceNum decides how many are
    	// read. For example, 2 fills both slots, while 1 leaves awPricePoint[1] unchanged.
    	if (bPriceNum < 0 || bPriceNum > awPricePoint.length) {
    		return;
    	}
    	for(int i =0;i<bPriceNum;i++){
    		awPricePoint[i] = in.readInt();
    	}
    	// The expiry date is a second length-prefixed byte array of at most 4 bytes.
    	len = in.readInt();
    	if (len < 0 || len > 4) {
    		return;
    	}
    	abExpiredDate = new byte[len];
    	in.setDataPosition(in.dataPosition()-4);
    	in.readByteArray(abExpiredDate);
    	// wIntervalMin is only read when every earlier length check has passed.
    	wIntervalMin = in.readInt(); 
    }
    
}
