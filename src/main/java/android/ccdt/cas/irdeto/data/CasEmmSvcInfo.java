/*
 * Reads an EMM service snapshot from a parcel in a fixed order: two ints, a long, an int, two
 * three-int CasStatus records, the int wEmmPid and a final CasStatus. The order must match the
 * writer, because each nested record consumes the next bytes.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasEmmSvcInfo {
    public int  bValid;
    public int  bLenth;

    public long wEmmHandle;
    public int wServiceHandle;
    public CasStatus stGlobalStatus;
    public CasStatus stServiceStatus;

    public int wEmmPid;
    public CasStatus stRscStatus;

    public CasEmmSvcInfo() {

    }

    public CasEmmSvcInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null );
        bValid = source.readInt();
        bLenth = source.readInt();

        wEmmHandle = source.readLong();
        wServiceHandle = source.readInt();

        stGlobalStatus = new CasStatus(source);
        stServiceStatus = new CasStatus(source);

        wEmmPid = source.readInt();
        stRscStatus = new CasStatus(source);
    }
}
