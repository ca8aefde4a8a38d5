/*
 * Reads a mail body from a parcel: an int flag, two reserved ints, a long ID and a length-prefixed
 * byte buffer. The buffer is taken at its exact stored length when that is between 0 and 512.
 * Otherwise abContent keeps its default 512 zero bytes and the parcel stops just after the length.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasMailContent {
    public int bValid;


    public int bReserved1;
    public int wReserved2;
    public long dwEmailID;
    public byte[] abContent = new byte[CasConst.CAS_MESSAGE_MAX_LENTH];

    public CasMailContent() {
    }

    public CasMailContent(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);
        bValid = source.readInt();

        bReserved1 = source.readInt();
        wReserved2 = source.readInt();
        dwEmailID = source.readLong();

        int iLength = source.readInt();

        assert(iLength <= CasConst.CAS_MESSAGE_MAX_LENTH);
        if (iLength >= 0 && iLength <= CasConst.CAS_MESSAGE_MAX_LENTH) {
            abContent = new byte[iLength];
            // step back over the length so readByteArray can read it again
            source.setDataPosition(source.dataPosition() - 4);
            source.readByteArray(abContent);
        }

    }
}
