/*
 * Pairs a channel and its stream transport data with the window rectangle it plays in, and moves
 * both through a Parcel. writeToParcel emits the channel and then the rect, and the Parcel
 * constructor reads them back in that same order.
 */
package android.ccdt.mosaic.data;

import android.ccdt.dvb.data.StChannelWithTp;
import android.ccdt.dvb.data.StWindowRect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * a mosaic play service in mosaic play list
 */
public final class MosaicService implements Parcelable {
    public StChannelWithTp channel; ///< the channel info and stream tp
    public StWindowRect rect;       ///< the mosaic window rect of the service

    public MosaicService(){
        channel = null;
        rect = null;
    }
    
    public MosaicService(StChannelWithTp _channel, StWindowRect _rect) {
        channel = _channel;
        rect = _rect;
    }

    /**
     * Reads the channel before the rect; this must mirror the write order in writeToParcel, or
     * each field is read from the wrong offset.
     */
    public MosaicService(Parcel in) {
        channel = new StChannelWithTp(in);
        rect = new StWindowRect(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // An invalid service writes nothing at all, so a reader expecting an entry finds none;
        // JniMosaicPlay.playProgram checks isValid before packing for that reason.
        if (isValid()) {
            channel.writeToParcel(out, flags);
            rect.writeToParcel(out, flags);
        }
    }

    public boolean isValid() {
        return ((channel != null) && (rect != null) && channel.isValid() && rect.isValid()) ? true : false;
    }

    @Override
    public String toString() {
        return !isValid() ? "<invalid>" : "{servIdent=" + channel.channel.serviceIdent + ", servName="
                + channel.channel.serviceName + ", tpParam=" + channel.lockParam.tpParam + ", rect=" + rect + "}";
    }

    public static final Parcelable.Creator<MosaicService> CREATOR = new Parcelable.Creator<MosaicService>() {
        public MosaicService createFromParcel(Parcel in) {
            return new MosaicService(in);
        }

        public MosaicService[] newArray(int size) {
            return new MosaicService[size];
        }
    };
}
