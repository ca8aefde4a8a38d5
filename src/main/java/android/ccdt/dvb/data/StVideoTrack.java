/*
 * Describes a video track by PID, PES type and FTA flag, carried across a Parcel as three ints in
 * a fixed order. The default constructor sets PID 0x1fff and PES type 0xff, both outside the
 * ranges isValid() accepts. equals() and hashCode() use all three fields.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StVideoTrack implements Parcelable {
    /********************************************************************************
     * Variable Definition
     ********************************************************************************/
    public int     streamPid; // PID值
    public int     pesType;   // PES类型
    public boolean ftaFlag;   // true表示FTA模式
    /********************************************************************************
     * Method Definition
     ********************************************************************************/

    public boolean isValid() {
        // PID must be 1 to 0x1ffe and PES type 0 to 0xfe; 0xff counts as unset.
        return ( streamPid > 0
                && streamPid < 0x1fff
                && pesType >= 0
                && pesType < 0xff);
    }

    //Constructor
    public StVideoTrack() {
        // With these values isValid() fails until a real PID and PES type are set; FTA starts
        // true.
        streamPid = 0x1fff;
        pesType = 0xff;
        ftaFlag = true;
    }

    /**
     * Reads PID, PES type, then the flag, where any non-zero int means true, in the order
     * writeToParcel() writes them.
     */
    public StVideoTrack(Parcel source) {
        streamPid = source.readInt();
        pesType = source.readInt();
        ftaFlag = (source.readInt() != 0);
    }

    //Parcelable impl
    public void writeToParcel(Parcel dest, int fl) {
        dest.writeInt(streamPid);
        dest.writeInt(pesType);
        dest.writeInt(ftaFlag ? 1 : 0);
    }

    public final static Parcelable.Creator<StVideoTrack> CREATOR = new Parcelable.Creator<StVideoTrack>() {
        public StVideoTrack createFromParcel(Parcel source) {
            return new StVideoTrack(source);
        }

        public StVideoTrack[] newArray(int size) {
            return new StVideoTrack[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    //Object impl
    public String toString() {
        return String.format("{pid=0x%X, type=0x%X, fta=%b}", streamPid, pesType, ftaFlag);
    }

    @Override
    public boolean equals(Object thatObj) {
        boolean bEquals = false;
        if (null != thatObj) {
            if (this == thatObj) bEquals = true;
            else if (thatObj instanceof StVideoTrack) {
                StVideoTrack that = (StVideoTrack)thatObj; 
                // A differing FTA flag alone makes two tracks unequal.
                bEquals = ( (that.streamPid == streamPid) && (that.pesType == pesType) && (that.ftaFlag == ftaFlag) );
            }
        }
        return bEquals;
    }

    /**
     * Example: PID 0x21 (33), PES type 0x1B (27), FTA true gives 33*27 + 27*17 + 0 = 1350.
     */
    @Override
    public int hashCode() {
        //HashCode = 27 * streamPid + 17 * pesType + 7 * (fta ? 0 : 1)
        return (streamPid*27 + pesType*17 + (ftaFlag?0:1)*7);
    }

}
