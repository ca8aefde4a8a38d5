/*
 * Bundles the parameters used to lock a tuner: a transponder, a flag that says whether LNB
 * settings apply, and the LNB settings themselves. In the Parcel form the transponder's fields
 * come first, then the flag as an int, then the LNB fields only when the flag is set. When the
 * flag is clear, validation, equality and hashing all ignore lnbParam. The default constructor
 * leaves tpParam null, and such an instance is invalid and cannot be written until a transponder
 * is set.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StTunerLockParam implements Parcelable{
/********************************************************************************
 * Variable Definition
 ********************************************************************************/
    public StTransponder tpParam;
    public boolean       bUseLnb;
    /**
     * Only used when bUseLnb is true; otherwise it is null, or ignored by every method except the
     * constructors.
     */
    public StLnb         lnbParam;

/********************************************************************************
 * Method Definition
 ********************************************************************************/

    public boolean isValid() {
        // Valid needs a valid transponder, and also a valid LNB only when bUseLnb is set.
        return ( tpParam != null && tpParam.isValid()
                && (!bUseLnb || (lnbParam != null && lnbParam.isValid()))
                );
    }

    //Constructor
    public StTunerLockParam() {
        tpParam = null;
        bUseLnb = false;
        lnbParam = null;
    }

    public StTunerLockParam(int freqKHz, int symbKHz, int modu) {
        // Builds a new transponder with only the tuning values set; its table versions keep their
        // -1 defaults.
        tpParam = new StTransponder();
        tpParam.frequencyKHz = freqKHz;
        tpParam.symbolRateKHz = symbKHz;
        tpParam.modulation = modu;
        bUseLnb = false;
        lnbParam = null;
    }

    public StTunerLockParam(Parcel source) {
        // The transponder reads its own seven ints from the Parcel first, which leaves the Parcel
        // positioned on the LNB flag.
        tpParam = new StTransponder(source);
        bUseLnb = ( source.readInt() != 0 );
        // Example: a flag of 0 reads nothing more, so the next object in the Parcel starts right
        // after the flag.
        if ( bUseLnb ) {
            lnbParam = new StLnb(source);
        }else {
            lnbParam = null;
        }
    }

    //Parcelable impl
    public void writeToParcel(Parcel dest, int fl) {
        // These checks run only when Java assertions are enabled; otherwise a null tpParam fails
        // at the next call instead.
        assert(tpParam != null);
        assert(!bUseLnb || lnbParam != null);
        tpParam.writeToParcel(dest, fl);
        dest.writeInt(bUseLnb?1:0);
        if ( bUseLnb ) {
            lnbParam.writeToParcel(dest, fl);
        }
    }

    public final static Parcelable.Creator<StTunerLockParam> CREATOR = new Parcelable.Creator<StTunerLockParam>() {
        public StTunerLockParam createFromParcel(Parcel source) {
            return new StTunerLockParam(source);
        }

        public StTunerLockParam[] newArray(int size) {
            return new StTunerLockParam[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    //Object impl
    public String toString() {
        return new String("{tpParam=" + tpParam + ", " + "bUseLnb=" + bUseLnb + (bUseLnb ? ", lnbParam=" + lnbParam : "") + "}");
    }

    @Override
    public boolean equals(Object thatObj) {
        boolean bEquals = false;
        if (null != thatObj) {
            if ( this == thatObj ) {
                bEquals = true;
            }else if (thatObj instanceof StTunerLockParam) {
                StTunerLockParam that = (StTunerLockParam)thatObj;
                // lnbParam is compared only when both sides use an LNB; equal flags with both
                // false need only equal transponders.
                bEquals = ( (tpParam != null && tpParam.equals(that.tpParam)) && 
                        (bUseLnb == that.bUseLnb) && 
                        (!bUseLnb || (lnbParam != null  && lnbParam.equals(that.lnbParam))) );
            }
        }
        return bEquals;
    }

    @Override
    public int hashCode() {
        // Adds 17 times the transponder hash and 7 times the LNB hash to 37; an unset transponder
        // and an unused LNB add nothing.
        int nHashCode = 37;
        if ( tpParam != null ) {
            nHashCode += (17 * tpParam.hashCode());
        }
        if ( bUseLnb && null != lnbParam ) {
            nHashCode += (7 * lnbParam.hashCode());
        }
        return nHashCode;
    }
    
}
