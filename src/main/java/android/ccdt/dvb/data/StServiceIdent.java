/*
 * Identifies a DVB service by service ID, transport stream ID and original network ID, plus an
 * extra integer extIdent. The fields travel across a Parcel as four ints in a fixed order, and
 * toString() prints all four. The default constructor fills every ID with 0xffff, which isValid()
 * rejects. The two value constructors chain so that extIdent defaults to 0 unless it is given.
 * equals() and hashCode() use only the three DVB IDs.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StServiceIdent implements Parcelable {
    /********************************************************************************
     * Variable Definition
     ********************************************************************************/
    public int  serviceId;         // MPEG 业务ID
    public int  transportStreamId;
    public int  originalNetworkId;
    public int  extIdent;
    /**
     * Value given to extIdent by every constructor that does not take one, and by the default
     * constructor.
     */
    static final int DEFAULT_EXT_IDENT = 0;

    /********************************************************************************
     * Method Definition
     ********************************************************************************/

    public boolean isValid() {
        // Only serviceId is checked; the transport stream and network IDs can stay at 0xffff and
        // the identity still counts as valid.
        return ( serviceId < 0xffff );
    }

    //Constructor
    public StServiceIdent() {
        // 0xffff marks each ID as unset; with serviceId at 0xffff, isValid() returns false.
        serviceId = 0xffff;
        transportStreamId = 0xffff;
        originalNetworkId = 0xffff;
        extIdent = DEFAULT_EXT_IDENT;
    }

    public StServiceIdent(int servId, int tsId, int orgNetId) {
        serviceId = servId;
        transportStreamId = tsId;
        originalNetworkId = orgNetId;
        extIdent = DEFAULT_EXT_IDENT;
    }

    public StServiceIdent(int servId, int tsId, int orgNetId, int extId) {
        // Sets the three IDs and the default extIdent first, then overwrites extIdent with the
        // given value.
        this(servId, tsId, orgNetId);
        this.extIdent = extId;
    }

    public StServiceIdent(Parcel source) {
        // Must read in the same order that writeToParcel() writes: service ID, transport stream
        // ID, network ID, extIdent.
        serviceId         = source.readInt();
        transportStreamId = source.readInt();
        originalNetworkId = source.readInt();
        extIdent          = source.readInt();
    }

    //Parcelable impl
    public void writeToParcel(Parcel dest, int fl) {
        dest.writeInt(serviceId);
        dest.writeInt(transportStreamId);
        dest.writeInt(originalNetworkId);
        dest.writeInt(extIdent);
    }

    public final static Parcelable.Creator<StServiceIdent> CREATOR = new Parcelable.Creator<StServiceIdent>() {
        public StServiceIdent createFromParcel(Parcel source) {
            return new StServiceIdent(source);
        }

        public StServiceIdent[] newArray(int size) {
            return new StServiceIdent[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    //Object impl
    public String toString() {
        return String.format("{serviceId=%d, tsId=%d, orgNetworkId=%d, extId=%d}", this.serviceId, this.transportStreamId, this.originalNetworkId, this.extIdent);
    }

    @Override
    public boolean equals(Object thatObj) {
        boolean bEquals = false;
        if ( null != thatObj ) {
            if (this == thatObj) {
                bEquals = true;
            }else if (thatObj instanceof StServiceIdent) {
                StServiceIdent that = (StServiceIdent)thatObj;
                // extIdent is not compared, so two identities that differ only in extIdent are
                // equal; hashCode() leaves it out as well, which keeps the two methods consistent.
                bEquals = ( (that.serviceId == this.serviceId) && (that.transportStreamId == this.transportStreamId) && (that.originalNetworkId == this.originalNetworkId) );
            }
        }
        return bEquals;
    }

    /**
     * Example: serviceId 1, tsId 2, onId 3 gives 1*27 + 2*17 + 3*7 = 82.
     */
    @Override
    public int hashCode() {
        return (this.serviceId*27 + this.transportStreamId*17 + this.originalNetworkId*7);
    }
}
