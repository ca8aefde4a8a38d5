/*
 * Reads two ints and then one three-int CasStatus from the parcel's current position, in that
 * order, so the writer must use the same layout.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasErrorStatus {
    public int bValid;
    public int bLenth;
    public CasStatus status;

    public CasErrorStatus() {

    }

    public CasErrorStatus(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);
        bValid = source.readInt();
        bLenth = source.readInt();
        status = new CasStatus(source);
    }
}
