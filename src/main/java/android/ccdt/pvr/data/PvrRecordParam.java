/*
 * Describes one recording request: the file name, the service to record and the time-shift flag.
 * These are parceled as an ASCII text object, then a PvrServiceInfo, then an int flag, in that
 * order. Equality looks only at the service's network, transport stream and service ids, so two
 * requests for the same service with different file names or flags compare equal.
 */
package android.ccdt.pvr.data;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StTextContent;
import android.os.Parcel;
import android.os.Parcelable;

public class PvrRecordParam implements Parcelable {

	public String	filename;		///< record file name
	public PvrServiceInfo servInfo;	///< target service to record
	public boolean 	bTimeshift;		///< time shift mode
	
	public PvrRecordParam() {
		super();
		//数据重置为默认值
		filename = null;
		servInfo = null;
		bTimeshift = false;
	}
	
	/**
	 * 从其他进程接收数据构造对象,ParcelData中写入数据的顺序，必须和读取数据的顺序一致
	 * */
	public PvrRecordParam(Parcel in) {
		filename = new StTextContent(in).toString();
		servInfo = new PvrServiceInfo(in);
		bTimeshift = (in.readInt() != 0) ? true : false;
	}

	public static final Parcelable.Creator<PvrRecordParam> CREATOR = 
			new Parcelable.Creator<PvrRecordParam>() {
		@Override
		public PvrRecordParam createFromParcel(Parcel in) {
			return new PvrRecordParam(in);
		}
		@Override
		public PvrRecordParam[] newArray(int size) {
			return new PvrRecordParam[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		new StTextContent(filename,CharCode.ASCII).writeToParcel(dest, flags);
		// A null servInfo is written as a default PvrServiceInfo, so the reader still finds the
		// flag at the expected position.
		if(servInfo != null) servInfo.writeToParcel(dest, flags);
		else new PvrServiceInfo().writeToParcel(dest, flags);
		dest.writeInt((bTimeshift == true) ? 1 : 0);
	}

	@Override
	public boolean equals(Object arg0){
		boolean bEqual = false;
		if(arg0 != null){
			if(this == arg0) bEqual = true;
			else if(arg0 instanceof PvrRecordParam){
				PvrRecordParam info = (PvrRecordParam)arg0;
				// Both sides need a non-null servInfo and servIdent; otherwise distinct objects
				// are unequal, even when both lack a service.
				if((info.servInfo != null) && (info.servInfo.servIdent != null)
						&& (this.servInfo != null) && (this.servInfo.servIdent != null)
						&& (info.servInfo.servIdent.originalNetworkId == this.servInfo.servIdent.originalNetworkId)
						&& (info.servInfo.servIdent.transportStreamId == this.servInfo.servIdent.transportStreamId)
						&& (info.servInfo.servIdent.serviceId == servInfo.servIdent.serviceId))
					bEqual = true;
			}
		}
		return bEqual;
	}
	
	/**
	 * Consistent with equals: derived from the service ident.
	 */
	public int hashCode(){
		// Returns 0 when servInfo or servIdent is null.
		return ((servInfo != null) && (servInfo.servIdent != null)) ? servInfo.servIdent.hashCode() : 0;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public String toString(){
		return "{filename=" + filename 
				+ ", bTimeshift=" + bTimeshift 
				+ ", servInfo="	+ servInfo + "}";
	}
}
