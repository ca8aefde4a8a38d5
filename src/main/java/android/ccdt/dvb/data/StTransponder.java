/*
 * Describes a transponder by frequency, symbol rate and modulation, and carries version numbers
 * for the PAT, SDT, CAT and NIT tables. All seven ints cross a Parcel in a fixed order. isValid()
 * controls both string forms, so any transponder still at the constructor's -1 defaults prints as
 * "<invalid>". equals() and hashCode() use only the three tuning values and ignore the table
 * versions.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StTransponder implements Parcelable {
/********************************************************************************
 * Variable Definition
 ********************************************************************************/
    public int frequencyKHz; //主频率
    public int modulation;   //调制方式
    public int symbolRateKHz;//符号率
    /**
     * These four table versions start at -1, travel through the Parcel and appear in
     * toDetailString(); isValid(), equals() and hashCode() ignore them.
     */
    public int nPATVersion;
    public int nSDTVersion;
    public int nCATVersion;
    public int nNITVersion;

/********************************************************************************
 * Method Definition
 ********************************************************************************/

    public boolean isValid() {
        // Modulation must be an index from 0 to 11; frequency and symbol rate must be positive.
        return ( frequencyKHz > 0
                && symbolRateKHz > 0
                && modulation >= 0
                && modulation < 12);
    }

    //Constructor
    public StTransponder() {
        // -1 in each tuning field makes a new transponder fail isValid() until real values are
        // set.
        frequencyKHz = -1;
        modulation = -1;
        symbolRateKHz = -1;
        nPATVersion = -1;
        nSDTVersion = -1;
        nCATVersion = -1;
        nNITVersion = -1;
    }

    public StTransponder(Parcel source) {
        // Order must match writeToParcel(): the three tuning values first, then the PAT, SDT, CAT
        // and NIT versions.
        frequencyKHz = source.readInt();
        modulation = source.readInt();
        symbolRateKHz = source.readInt();
        nPATVersion = source.readInt();
        nSDTVersion = source.readInt();
        nCATVersion = source.readInt();
        nNITVersion = source.readInt();
    }

    //Parcelable impl
    public void writeToParcel(Parcel dest, int fl) {
        dest.writeInt(frequencyKHz);
        dest.writeInt(modulation);
        dest.writeInt(symbolRateKHz);
        dest.writeInt(nPATVersion);
        dest.writeInt(nSDTVersion);
        dest.writeInt(nCATVersion);
        dest.writeInt(nNITVersion);
    }

    public final static Parcelable.Creator<StTransponder> CREATOR = new Parcelable.Creator<StTransponder>() {
        public StTransponder createFromParcel(Parcel source) {
            return new StTransponder(source);
        }

        public StTransponder[] newArray(int size) {
            return new StTransponder[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    //Object impl
    public String toString() {
        // Prints only the tuning values; toDetailString() adds the table versions.
        return (isValid() ? String.format("{freqKHz=%d, modu=%d, symbKHz=%d}", this.frequencyKHz, this.modulation, this.symbolRateKHz) : "<invalid>" );
    }

    public String toDetailString() {
        return (isValid() ? String.format("{freqKHz=%d, modu=%d, symbKHz=%d, PatVer=%d, SdtVer=%d, CatVer=%d, NitVer=%d}", this.frequencyKHz, this.modulation, this.symbolRateKHz, nPATVersion, nSDTVersion, nCATVersion, nNITVersion) : "<invalid>" );
    }


    @Override
    public boolean equals(Object thatObj) {
        boolean bEquals = false;
        if (null != thatObj) {
            if (this == thatObj) {
                bEquals = true;
            }else if (thatObj instanceof StTransponder) {
                StTransponder that = (StTransponder)thatObj;
                // Only frequency, symbol rate and modulation are compared, so two transponders
                // with different table versions are equal.
                bEquals = ( (this.frequencyKHz == that.frequencyKHz) &&
                        (this.symbolRateKHz == that.symbolRateKHz) &&
                        (this.modulation == that.modulation) );
            }
        }
        return bEquals;
    }

    @Override
    public int hashCode() {
        // All three fields share the factor 17, so this is 37 + 17*(freq + symb + modu); example:
        // 474000 kHz, 6875 kHz, modulation 2 gives 37 + 17*480877 = 8174946.
        return (37 + this.frequencyKHz * 17 + this.symbolRateKHz * 17 + this.modulation * 17);
    }
}
