/*
 * Reads two ints and one length-prefixed byte buffer from a parcel. The buffer is replaced by an
 * exact-size array only when its length is between 0 and 64. Otherwise the default 64-byte buffer
 * stays and the parcel is left just after the length.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasEmmMonitor {
    public int bValid;
    public int bLenth;
    public byte[] pEmmMonitor = new byte[CasConst.CAS_MONITOR_MAX_LENTH];

    public CasEmmMonitor() {
    }

    public CasEmmMonitor(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);

        bValid = source.readInt();
        bLenth = source.readInt();
        int strLen = source.readInt();

        assert(strLen <= CasConst.CAS_MONITOR_MAX_LENTH);
        if (strLen >= 0 && strLen <= CasConst.CAS_MONITOR_MAX_LENTH) {
            pEmmMonitor = new byte[strLen];
            // step back over the length so readByteArray can read it again
            source.setDataPosition(source.dataPosition() - 4);
            source.readByteArray(pEmmMonitor);
        }
    }
}
