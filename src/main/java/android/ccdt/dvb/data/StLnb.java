/*
 * Holds LNB settings (type, voltage, two frequency values, tone, DiSEqC and positioner values, and
 * a tuner mask) and parcels them as eleven ints in declaration order. equals and hashCode use only
 * the two frequencies, the type, the positioner and the DiSEqC type. Two objects that differ only
 * in voltage, tones, sw12v, port or allowed tuners therefore compare as equal.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StLnb implements Parcelable {
    /**
     * Printed in hex by toString.
     */
    public int allowTuners = 0;
    public int lnbType = -1;
    public int lnbVoltage = 3;
    public int lnbFrequency1KHz = -1;
    public int lnbFrequency2KHz = -1;
    public int tone22KHz = 0;
    public int toneBurst = 0;
    public int sw12v = 0;
    public int diseqcType = 0;
    public int diseqcPort = 0;
    public int positioner = -1;
    
    /**
     * Valid when either frequency is positive or LnbType accepts lnbType.
     */
    public boolean isValid() {
        return ((lnbFrequency1KHz > 0) || (lnbFrequency2KHz > 0) || (LnbType.isValid(lnbType)));
    }
    
    public StLnb() {}
    
    /**
     * Reads the eleven ints in the order writeToParcel writes them; any change to one must be
     * mirrored in the other.
     */
    public StLnb(Parcel in) {
        allowTuners = in.readInt();
        lnbType = in.readInt();
        lnbVoltage = in.readInt();
        lnbFrequency1KHz = in.readInt();
        lnbFrequency2KHz = in.readInt();
        tone22KHz = in.readInt();
        toneBurst = in.readInt();
        sw12v = in.readInt();
        diseqcType = in.readInt();
        diseqcPort = in.readInt();
        positioner = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allowTuners);
        dest.writeInt(lnbType);
        dest.writeInt(lnbVoltage);
        dest.writeInt(lnbFrequency1KHz);
        dest.writeInt(lnbFrequency2KHz);
        dest.writeInt(tone22KHz);
        dest.writeInt(toneBurst);
        dest.writeInt(sw12v);
        dest.writeInt(diseqcType);
        dest.writeInt(diseqcPort);
        dest.writeInt(positioner);
    }

    public static final Parcelable.Creator<StLnb> CREATOR =
            new Parcelable.Creator<StLnb>() {
        public StLnb createFromParcel(Parcel in) {
            return new StLnb(in);
        }
        
        public StLnb[] newArray(int size) {
            return new StLnb[size];
        }
    };
    
    @Override
    public String toString() {
        return !isValid() ? "<invalid>"
            : String.format("{allowTuners=0x%X, lnbType=%d, lnbVoltage=%d, lnbFrequency1KHz=%d, lnbFrequency2KHz=%d, " +
                    "tone22KHz=%d, toneBurst=%d, sw12v=%d, diseqcType=%d, diseqcPort=%d, positioner=%d}",
                    allowTuners, lnbType, lnbVoltage, lnbFrequency1KHz, lnbFrequency2KHz,
                    tone22KHz, toneBurst, sw12v, diseqcType, diseqcPort, positioner);        
    }
    
    /**
     * Equality ignores allowTuners, lnbVoltage, tone22KHz, toneBurst, sw12v and diseqcPort.
     */
    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if ((o != null)) {
            if ( this == o) {
                same = true;
            } else if (o instanceof StLnb) {
                StLnb oth = (StLnb) o;
                if ((lnbFrequency1KHz == oth.lnbFrequency1KHz) 
                    && (lnbFrequency2KHz == oth.lnbFrequency2KHz) 
                    && (lnbType == oth.lnbType)           
                    && (positioner == oth.positioner)       
                    && (diseqcType == oth.diseqcType)) {
                    same = true;                    
                }
            }
        }
        return same;
    }
    
    @Override
    public int hashCode() {
        // Each field is weighted by 17, so the hash equals 37 + 17 × (sum of the five fields
        // equals compares), which keeps it consistent with equals. Swapped frequencies give the
        // same hash, e.g. (9750000, 10600000) and (10600000, 9750000), and large sums wrap around
        // in int arithmetic.
        return 37 + lnbFrequency1KHz * 17 + lnbFrequency2KHz * 17 
            + lnbType * 17 + positioner * 17 + diseqcType * 17;
    }
}
