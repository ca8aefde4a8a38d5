/*
 * Reads an on-screen text record from a Parcel: four ints, then up to 212 bytes of text as a
 * length-prefixed array.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasOsdInfo
{
    public int bValid;
    public int bPriority;         //0:low, 1:middle, 2:high
    public int bReserved;
    public int bLenth;

    public byte[] abOSD = new byte[212];
        

    public CasOsdInfo() {
    }
        

    public CasOsdInfo(Parcel inData) {
        readFromParcel(inData);
    }


    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bPriority = inData.readInt();
            bReserved = inData.readInt();
            bLenth = inData.readInt();
            int osdNum = inData.readInt();
            // Outside 0–212 the old abOSD is kept. bLenth is stored as sent and is separate from
            // this array length.
            if(osdNum < 0 || osdNum > 212) return;
            this.abOSD = new byte[osdNum];
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(abOSD);
        }
    }

}
