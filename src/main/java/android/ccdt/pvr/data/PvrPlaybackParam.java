/*
 * Carries the file to play and whether playback runs in time-shift mode. Both are sent through a
 * Parcel as an ASCII text object followed by an int flag. The reading constructor turns the text
 * object back into a String with toString.
 */
package android.ccdt.pvr.data;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StTextContent;
import android.os.Parcel;
import android.os.Parcelable;

public class PvrPlaybackParam implements Parcelable {
	public String	filename;		///< full record file path, empty for invalid 
	public boolean 	bTimeshift;		///< time shift mode, true means need play a record file during recording
	
	public PvrPlaybackParam() {
		super();
		//数据重置为默认值
		filename = null;
		bTimeshift = false;
	}

	/**
	 * 从其他进程接收数据构造对象,ParcelData中写入数据的顺序，必须和读取数据的顺序一致
	 * */
	public PvrPlaybackParam(Parcel in) {
		filename = new StTextContent(in).toString();
		// The flag travels as 1 for true and 0 for false; any nonzero int reads back as true.
		bTimeshift = (in.readInt() != 0) ? true : false;
	}

	public static final Parcelable.Creator<PvrPlaybackParam> CREATOR = 
			new Parcelable.Creator<PvrPlaybackParam>() {
		
		@Override
		public PvrPlaybackParam createFromParcel(Parcel in) {
			return new PvrPlaybackParam(in);
		}
		
		@Override
		public PvrPlaybackParam[] newArray(int size) {
			return new PvrPlaybackParam[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		new StTextContent(filename,CharCode.ASCII).writeToParcel(dest, flags);
		dest.writeInt((bTimeshift == true) ? 1 : 0);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString(){
		return "[PvrPlaybackParam:filename=" + filename + ",bTimeshift=" + bTimeshift + "]";
	}
	
}
