/*
 * Reads four ints from a parcel, then one long per mail ID.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasMailInfo {
    public int bValid;
    public int bReserved;
    public int bEmailNum;
    public int bNewEmailNum;
    public long[] awEmailID = new long[CasConst.CAS_EMAIL_MAX_NUM];

    public CasMailInfo() {
    }

    public CasMailInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);
        bValid = source.readInt();

        bReserved = source.readInt();
        bEmailNum = source.readInt();
        bNewEmailNum = source.readInt();

        // The count is capped at 10. With bEmailNum 3, only awEmailID[0..2] are read and the rest
        // stay 0; a negative count reads none.
        for (int i = 0; i < bEmailNum && i < CasConst.CAS_EMAIL_MAX_NUM; i++) {
            awEmailID[i] = source.readLong();
        }
    }
}
