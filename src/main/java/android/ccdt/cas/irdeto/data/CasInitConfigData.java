/*
 * Carries start-up configuration between Java and a parcel: the Parcel constructor reads it and
 * dataToParcel writes it. Both walk the same order of three ints, an int, eight longs, a version
 * block and three longs. The version block differs between them: it is read as a length-prefixed
 * byte array and written as 32 separate ints.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasInitConfigData {
    public int bValid = 0;
    public int bTotalLenth;
    public int reserved;

    public int dwNvmType;
    public long dwNvmSectorSize;
    public long dwNvmAddr;
    public long dwNvmSize;
    public long dwBakNvmAddr;
    public long dwBakNvmSize;
    public long dwStbID;
    public long dwTaskPriority;
    public long dwPrintMask;
    public byte[] abVersion = new byte[32];
    public long dwFunctionSupport;
    public long dwPlatformSupport;
    public long dwFrameworkSupport;

    public CasInitConfigData() {
    }

    public CasInitConfigData(Parcel source) {
        assert (source != null);

        bValid = source.readInt();
        bTotalLenth = source.readInt();
        reserved = source.readInt();

        dwNvmType = source.readInt();
        dwNvmSectorSize = source.readLong();
        dwNvmAddr = source.readLong();
        dwNvmSize = source.readLong();
        dwBakNvmAddr = source.readLong();
        dwBakNvmSize = source.readLong();
        dwStbID = source.readLong();
        dwTaskPriority = source.readLong();
        dwPrintMask = source.readLong();
        int iStrLen = source.readInt();

        // The stored length may be shorter than abVersion; the stored bytes fill it from the start.
        assert(iStrLen <= 32);
        // step back over the length so readByteArray can read it again
        source.setDataPosition(source.dataPosition() - 4);
        // createByteArray rereads the length and returns a new array of that size. With a stored
        // length of 5, abVersion[0..4] take the parcel bytes and [5..31] keep their earlier
        // values, which are zero on a new object.
        byte[] abStored = source.createByteArray();
        System.arraycopy(abStored, 0, abVersion, 0, abStored.length);

        dwFunctionSupport = source.readLong();
        dwPlatformSupport = source.readLong();
        dwFrameworkSupport = source.readLong();
    }

    public void dataToParcel(Parcel dest) {
        assert (dest != null);

        // Writing starts at position 0, so anything already in dest from that point on is
        // overwritten.
        dest.setDataPosition(0);
        dest.writeInt(bValid);
        dest.writeInt(bTotalLenth);
        dest.writeInt(reserved);

        dest.writeInt(dwNvmType);
        dest.writeLong(dwNvmSectorSize);
        dest.writeLong(dwNvmAddr);
        dest.writeLong(dwNvmSize);
        dest.writeLong(dwBakNvmAddr);
        dest.writeLong(dwBakNvmSize);
        dest.writeLong(dwStbID);
        dest.writeLong(dwTaskPriority);
        dest.writeLong(dwPrintMask);

        // Each version byte is widened to a signed int, so byte 0xFF is written as -1. All 32 are
        // written whatever the version's real length.
        for (int i = 0; i < 32; i++) {
            dest.writeInt(abVersion[i]);
        }

        dest.writeLong(dwFunctionSupport);
        dest.writeLong(dwPlatformSupport);
        dest.writeLong(dwFrameworkSupport);
    }
}
