package android.ccdt.pvr.data;

import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTextContent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Service description passed between processes for recording and playback.
 */
public final class PvrServiceInfo implements Parcelable {
	public int 				servKey;		///<short key of the service, 0 for invalid
	public StServiceIdent	servIdent;		///<detailed 3-tuple service identifier
	public StTextContent	servName;		///<short service name
	public StTextContent	descriptions;	///<description of the service
	
	public int				recTimeSec;		///<how long the stored file can play, in senconds
	public int				sizeInSecond;	///<how many seconds that allowed a file record to
	public int				sizeInMByte;	///<how many bytes that allowed a file record to

	public PvrEsInfo		esInfo;			///<different PID need to recording
	
	public boolean			bDescrambled;	///<can playback a recording file
	public boolean			bEncrypted;		///<witch is encrypted or not

	public int 				pmtPid;
	
	/**
	 * Either a positive servKey or a valid servIdent is enough.
	 */
	public boolean isValid(){
		return ((servKey > 0)
				||  ((null != servIdent) && servIdent.isValid()));
	}
	
	public PvrServiceInfo() {
		super();
		//数据重置为默认值
		servKey = 0;
		servIdent = null;
		servName = null;
		descriptions = null;
		recTimeSec = 0;
		sizeInSecond = 0;
		sizeInMByte = 0;
		esInfo = null;
		// A new service counts as playable and unencrypted until these flags are set otherwise.
		bDescrambled = true;
		bEncrypted = false;
		pmtPid = 8191;
	}
	
	public PvrServiceInfo(Parcel in){
		// Eleven fields in this exact order. Any change here needs the same change in
		// writeToParcel.
		servKey = in.readInt();
		servIdent = new StServiceIdent(in);
		servName = new StTextContent(in);
		descriptions = new StTextContent(in);
		recTimeSec = in.readInt();
		sizeInSecond = in.readInt();
		sizeInMByte = in.readInt();
		esInfo = new PvrEsInfo(in);
		bDescrambled = (in.readInt() != 0) ? true : false;
		bEncrypted = (in.readInt() != 0) ? true : false;
		pmtPid = in.readInt();
	}
	
	public static final Creator<PvrServiceInfo> CREATOR = new Parcelable.Creator<PvrServiceInfo>() {
		
		@Override
		public PvrServiceInfo createFromParcel(Parcel in) {
			return new PvrServiceInfo(in);
		}
		
		@Override
		public PvrServiceInfo[] newArray(int size) {
			return new PvrServiceInfo[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(servKey);
		
		// Null members are written as default objects so the read side never meets a missing
		// block. The receiver always ends up with non-null servIdent, servName, descriptions and
		// esInfo.
		if(servIdent != null) servIdent.writeToParcel(dest, flags);
		else new StServiceIdent().writeToParcel(dest, flags);
		
		if(servName != null) servName.writeToParcel(dest, flags);
		else new StTextContent().writeToParcel(dest, flags);
		
		if(descriptions != null) descriptions.writeToParcel(dest, flags);
		else new StTextContent().writeToParcel(dest, flags);
		
		dest.writeInt(recTimeSec);
		dest.writeInt(sizeInSecond);
		dest.writeInt(sizeInMByte);
		
		// A null esInfo goes out with all three PIDs set to 8191.
		if(esInfo !=  null) esInfo.writeToParcel(dest, flags);
		else new PvrEsInfo().writeToParcel(dest, flags);
		
		dest.writeInt((bDescrambled == true) ? 1 : 0);
		dest.writeInt((bEncrypted == true) ? 1 : 0);
		dest.writeInt(pmtPid);
	}
	
	public String toString(){
		return "{servKey=" + servKey + ", servIdent=" + servIdent + ", servName=" + servName 
				+ ", bDescrambled=" + bDescrambled + ", bEncrypted" + bEncrypted
				+ ", pmtPid=" + pmtPid
				+ ", sizeInSecond=" + sizeInSecond + ", sizeInMByte=" + sizeInMByte
				+ ", esInfo=" + esInfo + "}";
	}
}
