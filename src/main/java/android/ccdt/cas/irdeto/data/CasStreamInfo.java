/*
 * Reads the two ints wStreamPid and wEcmPid and then a three-int CasStatus, 20 bytes in all,
 * advancing the shared parcel position.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasStreamInfo {
    public int wStreamPid;
    public int wEcmPid;
    public CasStatus stStatus;

    public CasStreamInfo() {

    }

    public CasStreamInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);
        wStreamPid = source.readInt();
        wEcmPid = source.readInt();

        stStatus = new CasStatus(source);
    }
}
