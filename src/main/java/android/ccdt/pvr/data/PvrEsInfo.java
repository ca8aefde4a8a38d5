/*
 * Holds the video, audio and PCR PIDs of one stream set and carries them across processes as three
 * ints, written and read in the same order. PvrServiceInfo embeds it through these parcel methods
 * and writes a default instance when its own field is null. equals and hashCode both use all three
 * PIDs.
 */
package android.ccdt.pvr.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PvrEsInfo implements Parcelable {

	public int videoPid;			///< video pid, 8191 if not available
	public int audioPid;			///< audio pid, 8191 if not available
	public int pcrPid;				///< pcr pid, 8191 if not available
	
	public PvrEsInfo() {
		super();
		//数据重置为默认值
		videoPid = 8191;
		audioPid = 8191;
		pcrPid = 8191;
	}

	/**
	 * Copies the three PIDs; a null argument throws NullPointerException.
	 */
	public PvrEsInfo(PvrEsInfo obj) {
		videoPid = obj.videoPid;
		audioPid = obj.audioPid;
		pcrPid = obj.pcrPid;
	}
	
	/**	
	 * 从其他进程接收数据构造对象,ParcelData中写入数据的顺序，必须和读取数据的顺序一致
	 * */
	public PvrEsInfo(Parcel in) {
		videoPid = in.readInt();
		audioPid = in.readInt();
		pcrPid = in.readInt();
	}
	
	public static final Parcelable.Creator<PvrEsInfo> CREATOR = new Parcelable.Creator<PvrEsInfo>() {
		
		@Override
		public PvrEsInfo createFromParcel(Parcel in) {
			return new PvrEsInfo(in);
		}
		
		@Override
		public PvrEsInfo[] newArray(int size) {
			return new PvrEsInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(videoPid);
		dest.writeInt(audioPid);
		dest.writeInt(pcrPid);
	}
	
	public void reset(){
		videoPid = 8191;
		audioPid = 8191;
		pcrPid = 8191;
	}
	
	public String toString(){
		return String.format("{videoPid=%d, audioPid=%d, pcrPid=%d}", videoPid, audioPid, pcrPid);
	}
	
	/**
	 * Returns false for null or for any object that is not a PvrEsInfo, and true for the same
	 * instance or for an object with all three PIDs matching.
	 */
	public boolean equals(Object arg0){
		boolean bEqueal = false;
		if((arg0 != null)){
			if(this == arg0) bEqueal = true;
			else if(arg0 instanceof PvrEsInfo){
				PvrEsInfo pvrInfo = (PvrEsInfo)arg0;
				
				if((pvrInfo.videoPid == videoPid)				
					&& (pvrInfo.audioPid == audioPid)
					&& (pvrInfo.pcrPid == pcrPid)){
					bEqueal = true;
				}
			}
		}
		return bEqueal;
	}
	
	/**
	 * Consistent with equals: derived from all three PIDs.
	 */
	public int hashCode(){
		// Example: PIDs 100, 101, 100 give 100*31+101 = 3201, then 3201*31+100 = 99331.
		int result = videoPid;
		result = 31 * result + audioPid;
		result = 31 * result + pcrPid;
		return result;
	}
}
