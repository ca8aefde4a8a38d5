/*
 * Pairs a channel with tuner lock parameters and parcels them one after the other, channel first.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public class StChannelWithTp implements Parcelable {
    public StChannel channel = null;
    public StTunerLockParam lockParam = null;
    
    /**
     * Both parts must be non-null and must pass their own isValid checks.
     */
    public boolean isValid() {
        return ((channel != null) && (lockParam != null) && (channel.isValid()) && lockParam.isValid());
    }
    
    public StChannelWithTp() {}
    
    public StChannelWithTp(Parcel in) {
        channel = new StChannel(in);
        lockParam = new StTunerLockParam(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing unless isValid holds. The Parcel constructor reads a channel and then a lock
     * parameter, always in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (isValid()) {
            channel.writeToParcel(dest, flags);
            lockParam.writeToParcel(dest, flags);
        }
    }
    
    public static final Parcelable.Creator<StChannelWithTp> CREATOR =
            new Parcelable.Creator<StChannelWithTp>() {
        public StChannelWithTp createFromParcel(Parcel in) {
            return new StChannelWithTp(in);
        }
        
        public StChannelWithTp[] newArray(int size) {
            return new StChannelWithTp[size];
        }
    };
    
    @Override
    public String toString() {
        return "{channel=" + channel + ", lockParam=" + lockParam + "}";
    }
    
}
