/*
 * Parcelable description of one audio stream, holding its PID, pesType, langCode and ftaFlag.
 * writeToParcel and the Parcel constructor must handle the four ints in the same order, with
 * ftaFlag sent as 0 or 1. CREATOR connects that constructor to Android's unparceling.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StAudioTrack implements Parcelable {
	public int streamPid;
	public int pesType;
	public int langCode;
    public boolean ftaFlag;	
    
    /**
     * Defaults mark an empty track: PID 0x1FFF, the MPEG-2 transport stream null-packet PID, and
     * type 0xFF both fail isValid.
     */
    public StAudioTrack(){
    	streamPid = 0x1fff;
    	pesType   = 0xff;
    	langCode  = 0x00;
    	ftaFlag   = true;
    }
    
    /**
     * The PID must lie in 1 to 0x1FFE and the type in 0x00 to 0xFE; langCode and ftaFlag are not
     * checked.
     */
    public boolean isValid(){
    	return (streamPid > 0 && streamPid < 0x1fff
    			&& pesType >= 0x00 && pesType < 0xff);
    }
    
    public StAudioTrack(Parcel in){
    	streamPid = in.readInt();
    	pesType   = in.readInt();
    	langCode  = in.readInt();
    	// Any non-zero int reads as true.
    	ftaFlag   = in.readInt() == 0 ? false : true;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(streamPid);
    	dest.writeInt(pesType);
    	dest.writeInt(langCode);
    	dest.writeInt(ftaFlag ? 1 : 0);
    }
    
    public static final Parcelable.Creator<StAudioTrack> CREATOR = new Parcelable.Creator<StAudioTrack>(){
    	@Override
    	public StAudioTrack createFromParcel(Parcel in) {			
    		return new StAudioTrack(in);
    	}

    	@Override
    	public StAudioTrack[] newArray(int size) {
    		return new StAudioTrack[size];
    	}
    };
    
    @Override
    public String toString(){
    	return String.format("{pid=0x%X, type=0x%X, langCode=0x%X, fta=%b}",
    			streamPid, pesType, langCode, ftaFlag);
    }
    
    @Override 
    public boolean equals(Object o) {
    	boolean result = false;
    	if(o != null){
    		if(o == this){
    			result = true;
    		}else if(o instanceof StAudioTrack){
    			StAudioTrack tmp = (StAudioTrack)o;
    			if(tmp.streamPid == streamPid
    					&& tmp.pesType == pesType
    					&& tmp.langCode == langCode
    					&& tmp.ftaFlag == ftaFlag){
    				result = true;
    			}
    		}
    	}
    	
    	return result;
    }
    
    @Override
    public int hashCode() {
    	// A weighted sum over the fields that equals compares, so equal tracks hash equal. For
    	// example, pid 0x100, type 0x03, lang 0 and ftaFlag true give 256*27 + 3*17 + 0 + 0 =
    	// 6963.
    	return (streamPid * 27 + pesType * 17 + langCode * 7 + (ftaFlag ? 0 : 1));
    }
}
