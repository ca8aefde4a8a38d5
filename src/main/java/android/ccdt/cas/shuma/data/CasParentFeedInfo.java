/*
 * Reads a parent/child card record from a Parcel: six ints, two length-prefixed byte arrays for
 * last feed time and parent card serial, then the can-feed flag.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasParentFeedInfo
{
    public int bValid;
    public int bLenth;
    public int bSector;

    public int bIsChild;
    public int wTVSID;
    public int wDelayTime;
    public byte[] abLastFeedTime = new byte[8];
    public byte[] abParentCardSN = new byte[20];
    public int bIsCanFeed;
        

    public CasParentFeedInfo() {
    }
       

    public CasParentFeedInfo(Parcel inData) {
        readFromParcel(inData);
    }

    /**
     * Each array is resized to its sent length (up to 8 and 20). An out-of-range length stops
     * reading, and bIsCanFeed keeps its old value.
     */
    public void readFromParcel (Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bLenth = inData.readInt();
            bSector = inData.readInt();
            // Fields are read in declaration order, so the parcel layout follows the field list
            // above.
            bIsChild = inData.readInt();
            wTVSID = inData.readInt();
            wDelayTime = inData.readInt();
            int len = inData.readInt();
            if(len < 0 || len > 8) return;
            this.abLastFeedTime = new byte[len];
            // Steps back so that readByteArray re-reads the prefix and matches it to the new
            // array.
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abLastFeedTime);
            len = inData.readInt();
            if(len < 0 || len > 20) return;
            this.abParentCardSN = new byte[len];
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abParentCardSN);
            this.bIsCanFeed = inData.readInt();
        }
    }

}
