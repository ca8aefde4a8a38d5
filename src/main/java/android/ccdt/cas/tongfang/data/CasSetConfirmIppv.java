/*
 * Writes an IPPV purchase confirmation into a Parcel: the PIN length, each PIN digit as an int,
 * then the confirm flag and the selected price index.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;
import android.util.Log;

public class CasSetConfirmIppv {
	public  int bSelectPrice ;
	public  int bConfirm;
	public byte abPIN[];
	
	public void writeToParcel(Parcel outData){
		if(null==outData){
			Log.e("CasSetConfirmIppv","inData invail!");
			return;
		}
		// With no PIN, nothing at all is written, including the confirm and price fields.
		if(abPIN!=null){
			outData.writeInt(abPIN.length);
			// Each PIN character becomes its digit value, for example '5' (0x35) is written as 5.
			for(int i=0;i<abPIN.length;i++){
				// ASCII数字字符转为数值
				outData.writeInt(abPIN[i]-0x30);
			}				
			outData.writeInt(bConfirm);	
			outData.writeInt(bSelectPrice);	
		}
		return;		
		
	}

}
