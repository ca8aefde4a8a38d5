/*
 * Fills a card-status record from a Parcel in a fixed order: four ints, two length-prefixed byte
 * arrays, two ints, two longs, a count of paired set-top IDs with one array each, then an int and
 * a long. Nothing is tagged, so the writer must follow the same order. An empty or null Parcel
 * leaves every field unchanged.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;
import android.util.Log;

public class CasCardInfo {

	private static final String TAG = "CasCardInfo";
	public int bValid;
	public int bLenth;
	public int bStatus;
	public int bPaired;
	public byte[] abCardNum = new byte[20];
	public  byte[] abWorkTime= new byte[6];
	public int bOperatorNum;
	public int bRating;
	public long dwVersion;
	public long dwRegion;
	public int abPairedStbNum;
	public byte[][] abPairedStbID =new byte[5][6];
	public int updateStatus;
	public long updateTime;
	
	public CasCardInfo() {
		
	}
	public CasCardInfo(Parcel inData) {
		super();
		readFromParcel(inData);
	}
	
	
	public void readFromParcel(Parcel inData) {
		if((inData==null)||(inData.dataAvail()<=0)) {
			return;
		}
		bValid = inData.readInt();
		bLenth = inData.readInt();
		bStatus = inData.readInt();
		bPaired = inData.readInt();
		
		int len = inData.readInt();
		// A negative or over-20 card-number length ends parsing and leaves all later fields
		// unchanged.
		if((len<0)||(len>20)) {
			Log.e(TAG,"abCardNum len invail! len = " + len);
			return;
		}
		// Steps back over the 4-byte length just read, because readByteArray reads the length
		// itself and throws unless it equals the size of the array allocated here.
		inData.setDataPosition(inData.dataPosition()-4);	
		abCardNum = new byte [len];
		inData.readByteArray(abCardNum);
		
		len = inData.readInt();
		if((len<0)||(len>6)) {
			Log.e(TAG,"abWorkTime len invail! timeLen = " + len);
			return;
		}
		inData.setDataPosition(inData.dataPosition()-4);
		abWorkTime = new byte [len];
		inData.readByteArray(abWorkTime);
		
		bOperatorNum = inData.readInt();
		bRating = inData.readInt();
		dwVersion = inData.readLong();
		dwRegion = inData.readLong();
		abPairedStbNum = inData.readInt();
		
		Log.d(TAG,"abPairedStbNum = " + abPairedStbNum);
		for(int i=0;i<abPairedStbNum;i++) {
			len = inData.readInt();
			// A short ID is skipped: rewinding and then calling createByteArray consumes its
			// length and bytes so the next entry stays aligned, and the slot keeps its previous
			// array.
			if(len<6) {
				Log.e(TAG,"stbId len unvalide = " + len);
				inData.setDataPosition(inData.dataPosition()-4);
				inData.createByteArray();
				continue;
			}
			abPairedStbID[i] = new byte[len];
			inData.setDataPosition(inData.dataPosition()-4);
			inData.readByteArray(abPairedStbID[i]);
		}
		
		updateStatus = inData.readInt();
		updateTime = inData.readLong();
	}
	
}
