/*
 * Reads six ints from a parcel in declared order, consuming 24 bytes. The order must match the
 * writer's, since the fields carry no tags.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasRegionInfo {
    public int bValid;
    public int bLenth;
    public int bSector;
    public int bSectorStatus;
    public int bRegion;
    public int bSubRegion;

    public CasRegionInfo() {

    }

    public CasRegionInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);
        bValid = source.readInt();
        bLenth = source.readInt();
        bSector = source.readInt();
        bSectorStatus = source.readInt();
        bRegion = source.readInt();
        bSubRegion = source.readInt();
    }
}
