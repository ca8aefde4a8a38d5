/*
 * Reads eSeverity, wStatus and eSource as three ints (12 bytes) from the parcel's current
 * position. Several other records in this package embed it.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasStatus {
    public int eSeverity;
    public int wStatus;
    public int eSource;

    public CasStatus() {

    }

    public CasStatus(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);
        eSeverity = source.readInt();
        wStatus = source.readInt();
        eSource = source.readInt();
    }
}
