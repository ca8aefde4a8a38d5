/*
 * Reads a mail header from a parcel as a fixed order of ints and longs, followed by a
 * length-prefixed title.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasMailHead {
    public int bValid;
    public int bNew;
    public int bPriority;

    public int bReserved1;
    public long dwEmailID;
    public int bType;
    public int bClass;
    public int wReserved2;
    public long dwCreateTime;
    public byte[] abTitle = new byte[CasConst.CAS_EMAIL_TITLE_LENTH];

    public CasMailHead() {
    }

    public CasMailHead(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);
        bValid = source.readInt();
        bNew = source.readInt();
        bPriority = source.readInt();

        bReserved1 = source.readInt();
        dwEmailID = source.readLong();
        bType = source.readInt();
        bClass = source.readInt();
        wReserved2 = source.readInt();
        dwCreateTime = source.readLong();

        int iLength = source.readInt();

        assert(iLength <= CasConst.CAS_EMAIL_TITLE_LENTH);
        // A title length from 0 to 10 replaces abTitle with an array of exactly that size. Any
        // other value keeps the default 10 zero bytes and leaves the parcel just after the length,
        // because the assert only runs when assertions are enabled.
        if (iLength >= 0 && iLength <= CasConst.CAS_EMAIL_TITLE_LENTH) {
            abTitle = new byte[iLength];
            // step back over the length so readByteArray can read it again
            source.setDataPosition(source.dataPosition() - 4);
            source.readByteArray(abTitle);
        }

    }
}
