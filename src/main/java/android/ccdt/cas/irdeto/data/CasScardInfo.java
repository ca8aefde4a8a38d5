/*
 * Reads smart-card details from a parcel as a flat sequence of ints, whatever bLenth holds.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasScardInfo {
    public int bValid;
    public int bLenth;
    public int wStatus;
    public int wType;
    public int bMajorVersion;
    public int bMinorVersion;
    public int[] acNationality = new int[4];
    public int[] CardNum = new int[CasConst.CAS_SCARD_NUM_MAX_LENTH];
    public int wPatchLevel;
    public int wOwnerId;
    public int bVariant;
    public int bBuild;

    public CasScardInfo() {
    }

    public CasScardInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);

        bValid = source.readInt();
        bLenth = source.readInt();
        wStatus = source.readInt();
        wType = source.readInt();

        bMajorVersion = source.readInt();
        bMinorVersion = source.readInt();

        // Exactly four acNationality ints and then 16 CardNum ints are read every time, each
        // element carried as a whole int. The record is therefore a fixed 6 + 4 + 16 + 4 = 30
        // ints, or 120 bytes.
        for (int i = 0; i < 4; i++) {
            acNationality[i] = source.readInt();
        }

        for (int i = 0; i < CasConst.CAS_SCARD_NUM_MAX_LENTH; i++) {
            CardNum[i] = source.readInt();
        }

        wPatchLevel = source.readInt();
        wOwnerId = source.readInt();

        bVariant = source.readInt();
        bBuild = source.readInt();
    }
}
