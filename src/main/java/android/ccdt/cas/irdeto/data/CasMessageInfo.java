/*
 * Reads a display message from a parcel: seven ints describing it, then a length-prefixed byte
 * payload.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasMessageInfo {
    /* IRDETO STB MESSAGE DATA struct */
    public int bStatus;
    public int bType;
    public int bClass;
    public int bPriority;

    public int bFlash;
    public int bCoverage;
    public int wDuration;
    public byte[] bMsgData = new byte[CasConst.CAS_MESSAGE_MAX_LENTH];

    public CasMessageInfo() {
    }

    public CasMessageInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null );
        bStatus = source.readInt();
        bType = source.readInt();
        bClass = source.readInt();
        bPriority = source.readInt();

        bFlash = source.readInt();
        bCoverage = source.readInt();
        wDuration = source.readInt();

        int leng = source.readInt();
        assert(leng <= CasConst.CAS_MESSAGE_MAX_LENTH);
        // A payload length from 0 to 512 replaces bMsgData with an exact-size array, which
        // readByteArray fills after rereading the same length. Any other length keeps the default
        // 512 zero bytes and leaves the parcel just after the length.
        if(leng >= 0 && leng <= CasConst.CAS_MESSAGE_MAX_LENTH)
        {
            bMsgData = new byte[leng];
            // step back over the length so readByteArray can read it again
            source.setDataPosition(source.dataPosition() - 4);
            source.readByteArray(bMsgData);
        }
    }
}
