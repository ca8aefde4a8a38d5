/*
 * Pairs a recorded file's path with its service info, a device number and an optional bitmap. It
 * flattens the first three into a Parcel in the order device number, path, service info. The
 * bitmap is never written or read, so an entry rebuilt from a Parcel always has a null bitmap.
 */
package android.ccdt.pvr.data;

import android.ccdt.dvb.data.StTextContent;
import android.graphics.Bitmap;
import android.os.Parcel;

public class PvrListEntry{
	public int				recDevId;		///<serial number of storage DB, -1 for invalid value
	public StTextContent	path;			///<full path of stored file
	public PvrServiceInfo	servInfo;		///<service info
	public Bitmap			bitmap;			///<the corresponding recording bitmap , might be NULL.

	public boolean isValid(){
		return (null != path) && (path.isValid()) && (null != servInfo) && (servInfo.isValid());
	}
	
	public PvrListEntry() {
		super();
		// The cast yields -1.
		recDevId = (int)0xffffffff;
		path = null;
		servInfo = null;
		bitmap = null;
	}

	public PvrListEntry(Parcel in){
		// A null Parcel leaves every field at its Java default, so recDevId is 0 there rather than
		// -1.
		if(in != null){
			recDevId = in.readInt();
			path = new StTextContent(in);
			servInfo = new PvrServiceInfo(in);
		}
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(recDevId);
		// Null members are written as default-constructed placeholders, so the reader still finds
		// every field in sequence.
		if(path != null)path.writeToParcel(dest, flags);
		else new StTextContent().writeToParcel(dest, flags);
		
		if(servInfo != null) servInfo.writeToParcel(dest, flags);
		else new PvrServiceInfo().writeToParcel(dest, flags);
	}
	
	public String toString(){
		return String.format("{recDevId=%d, servName=%s, orgNetId=%d, tsId=%d, serId=%d}", 
				recDevId,
				servInfo.servName.toString(),
				servInfo.servIdent.originalNetworkId,
				servInfo.servIdent.transportStreamId, 
				servInfo.servIdent.serviceId);
	}
}
