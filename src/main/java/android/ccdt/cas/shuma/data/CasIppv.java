/*
 * Describes one pay-per-view product. readFromParcel decodes the full record, while writeToParcel
 * emits a shorter layout of six ints plus eight PIN ints, so the two are not inverses.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasIppv
{
    public int bUsed;
    public int bIppType;
    public int bIppBooked;
    public int bSlotID;
    public int wTvsID;
    public int wProductID;
    public byte[] abProductName = new byte[22];
    public long tmStartTime;
    public long dwDuration;
    public byte[] abServiceName = new byte[22];
    public int bBookedType;
    public int bBookedInterval;
    public int bCurrentInterval;
    public int bIntervalUnit;
    public int wIpptPeriodCount;
    public int wBookedPrice;
    public int[] awTypePrice = new int[4];
    public byte[] abPIN = new byte[8];
        

    public CasIppv() {
    }

    public CasIppv(Parcel inData) {
        readFromParcel(inData);
    }

    /**
     * Writes only the booking fields and the PIN; a null parcel writes nothing. Each PIN byte is
     * widened to an int with sign extension, and abPIN must hold at least 8 bytes.
     */
    public void writeToParcel(Parcel outParcel) {
        if (outParcel != null) {
            outParcel.writeInt(this.wTvsID);
            outParcel.writeInt(this.wProductID);
            outParcel.writeInt(this.bBookedType);
            outParcel.writeInt(this.bBookedInterval);
            outParcel.writeInt(this.wIpptPeriodCount);
            outParcel.writeInt(this.wBookedPrice);
            // Always eight ints with no length prefix, whereas readFromParcel expects a prefix
            // before the PIN.
            for(int i = 0; i < 8; ++i)
                outParcel.writeInt(this.abPIN[i]);
        }
    }

    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bUsed = inData.readInt();
            bIppType = inData.readInt();
            bIppBooked = inData.readInt();
            bSlotID = inData.readInt();
            wTvsID = inData.readInt();
            wProductID = inData.readInt();
            // Both names use the same step-back pattern. A length outside 0–22 stops reading and
            // leaves all later fields at their previous values.
            int nameLen = inData.readInt();
            if(nameLen < 0 || nameLen > 22) return;
            this.abProductName = new byte[nameLen];
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abProductName);
            tmStartTime = inData.readLong();
            dwDuration = inData.readLong();
            nameLen = inData.readInt();
            if(nameLen < 0 || nameLen > 22) return;
            this.abServiceName = new byte[nameLen];
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abServiceName);
            bBookedType = inData.readInt();
            bBookedInterval = inData.readInt();
            bCurrentInterval = inData.readInt();
            bIntervalUnit = inData.readInt();
            wIpptPeriodCount = inData.readInt();
            wBookedPrice = inData.readInt();
            // Exactly four prices follow, with no length prefix.
            for(int i = 0; i < 4; ++i)
                awTypePrice[i] = inData.readInt();

            // Unlike the name arrays, abPIN is not reallocated. pinLen ints are narrowed to bytes
            // into its first slots and the rest keep old values: with pinLen 3, abPIN[3..7] are
            // untouched.
            int pinLen = inData.readInt();
            if(pinLen < 0 || pinLen > 8) return;
            for(int j = 0; j < pinLen; ++j)
                abPIN[j] = (byte)inData.readInt();
        }
    }

}
