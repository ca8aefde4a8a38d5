/*
 * Reads smart-card update progress as four consecutive ints from a Parcel, and can only be built
 * from a parcel.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;

public class CasSCardUpdateProgress {
	 public int bValid;  
	 public int bLenth;      
	 public int bType;    
	 public int bProgress;   	//进度值
	 
	 public CasSCardUpdateProgress(Parcel inData){
		 readFromParcel(inData);
	 }
	 
	 public void readFromParcel(Parcel inData){
		 // A null or empty parcel leaves all four values at zero.
		 if(null != inData && inData.dataAvail() > 0){
			 bValid = inData.readInt();
			 bLenth = inData.readInt();
			 bType = inData.readInt();
			 bProgress = inData.readInt();
		 }
	 }

}
