/*
 * Describes one elementary stream of a DVB service: its PID, PES type, language code and FTA flag,
 * all carried across a Parcel as four ints in a fixed order. The default constructor builds a
 * placeholder whose PID 0x1fff fails isValid(). The Parcel constructor and writeToParcel() must
 * keep the same field order. equals() and hashCode() work from the same three fields.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StPidStream implements Parcelable {
    /********************************************************************************
     * Variable Definition
     ********************************************************************************/
    public int     streamPid;  // PID值
    public int     pesType;    // PES类型
    /**
     * Carried through the Parcel and shown by toString(), but not compared by equals() or used by
     * hashCode().
     */
    public int langCode;// language info
    public boolean ftaFlag;    // true表示FTA模式
    /********************************************************************************
     * Method Definition
     ********************************************************************************/

    public boolean isValid() {
        // Accepts PIDs 1 to 0x1ffe only, so the default 0x1fff and a PID of 0 both make the stream
        // invalid.
        return ( streamPid > 0 && streamPid < 0x1fff);
    }
    
    //Constructor
    public StPidStream() {
        // 0x1fff and 0xff act as "unset" markers; with them isValid() returns false until a real
        // PID is assigned.
        streamPid = 0x1fff;
        pesType = 0xff;
        langCode = 0;
        ftaFlag = true;
    }

    /**
     * Reads the fields in the order writeToParcel() writes them; the boolean travels as an int
     * where any non-zero value means true.
     */
    public StPidStream(Parcel source) {
        streamPid = source.readInt();
        pesType = source.readInt();
        langCode = source.readInt();
        ftaFlag = (source.readInt() != 0);
    }

    //Parcelable impl
    public void writeToParcel(Parcel dest, int fl) {
        dest.writeInt(streamPid);
        dest.writeInt(pesType);
        dest.writeInt(langCode);
        dest.writeInt(ftaFlag?1:0);
    }

    public final static Parcelable.Creator<StPidStream> CREATOR = new Parcelable.Creator<StPidStream>() {
        public StPidStream createFromParcel(Parcel source) {
            return new StPidStream(source);
        }

        public StPidStream[] newArray(int size) {
            return new StPidStream[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    //Object impl
    public String toString() {
        return String.format("{pid=0x%X, type=0x%X, langCode=0x%X, fta=%b}", streamPid, pesType, langCode, ftaFlag);
    }

    /**
     * Two streams are equal when PID, PES type and FTA flag match; langCode is not compared.
     */
    @Override
    public boolean equals(Object thatObj) {
        boolean bEquals = false;
        if (null != thatObj) {
            if(this == thatObj) {
                bEquals = true;
            }else if (thatObj instanceof StPidStream) {
                StPidStream that = (StPidStream)thatObj; 
                bEquals = ( (that.streamPid == streamPid) && (that.pesType == pesType) && (that.ftaFlag == ftaFlag) );
            }
        }
        return bEquals;
    }

    /**
     * Example: PID 0x100 (256), PES type 2, FTA false gives 256*27 + 2*17 + 1*7 = 6953.
     */
    @Override
    public int hashCode() {
        //HashCode = 27 * streamPid + 17 * pesType + 7 * (fta ? 0 : 1)
        return (streamPid*27 + pesType*17 + (ftaFlag?0:1)*7);
    }

}
