/*
 * Maps integer failure codes to named mosaic play failure reasons and back; getEnum scans every
 * constant and returns null when no constant carries the given code.
 */
package android.ccdt.mosaic.data;

public enum MosaicPlayFailReason {
    Failed(0), TunerUnlock(1), StreamLost(2), CasError(3), CasScardOut(4), CasWalletEmpty(5), CasUnauthorized(6);
    private final int value;

    private MosaicPlayFailReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MosaicPlayFailReason getEnum(int value) {
        for (MosaicPlayFailReason mosaicPlayFailReason : MosaicPlayFailReason.values()) {
            if (mosaicPlayFailReason.getValue() == value) return mosaicPlayFailReason;
        }
        return null;
    }

};
