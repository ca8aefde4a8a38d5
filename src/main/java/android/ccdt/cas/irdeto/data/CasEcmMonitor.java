/*
 * Reads two ints and two length-prefixed byte buffers from a parcel into public fields, logging
 * the lengths as it goes. Each buffer is accepted only when its stored length is between 0 and 64.
 * The second buffer is read only if the first was accepted.
 */
package android.ccdt.cas.irdeto.data;

import android.ccdt.utils.DvbLog;
import android.os.Parcel;

public final class CasEcmMonitor {
    private static DvbLog sLog = new DvbLog(CasEcmMonitor.class);

    public int bValid;
    public int bLenth;
    /**
     * These default 64-byte zero buffers stay in place whenever the matching length is rejected.
     */
    public byte[] pEcmMonitor = new byte[CasConst.CAS_MONITOR_MAX_LENTH];
    public byte[] pEcmMonitor2 = new byte[CasConst.CAS_MONITOR_MAX_LENTH];

    public CasEcmMonitor() {
    }

    public CasEcmMonitor(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);

        bValid = source.readInt();
        bLenth = source.readInt();
        int strLen = source.readInt();

        sLog.LOGD("[bValid =" + bValid + ",bLenth =" + bLenth + ",str len =" + strLen + "]");

        assert(strLen <= CasConst.CAS_MONITOR_MAX_LENTH);
        // The assert runs only when assertions are enabled, so this check is what bounds the
        // length. A rejected length reads nothing more and leaves the parcel just after it.
        if (strLen >= 0 && strLen <= CasConst.CAS_MONITOR_MAX_LENTH) {
            pEcmMonitor = new byte[strLen];
            // step back over the length so readByteArray can read it again
            source.setDataPosition(source.dataPosition() - 4);
            source.readByteArray(pEcmMonitor);
            int strLen2 = source.readInt();
            sLog.LOGD("[bValid =" + bValid + ",bLenth =" + bLenth + ",str len =" + strLen2 + "]");
            assert(strLen2 <= CasConst.CAS_MONITOR_MAX_LENTH);
            if(strLen2 >= 0 && strLen2 <= CasConst.CAS_MONITOR_MAX_LENTH)
            {
                pEcmMonitor2 = new byte[strLen2];
                source.setDataPosition(source.dataPosition() - 4);
                source.readByteArray(pEcmMonitor2);
            }

        }
    }
}
