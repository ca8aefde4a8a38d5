/*
 * Reads one service's status snapshot from a parcel in a fixed order: two ints, two longs and an
 * int, two nested CasStatus records, a stream count, up to four CasStreamInfo records and a final
 * CasStatus. Each nested record reads its own fields from the same parcel position, so this order
 * must match the writer's layout exactly. Every value is logged after it is read.
 */
package android.ccdt.cas.irdeto.data;

import android.ccdt.utils.DvbLog;
import android.os.Parcel;

public final class CasEcmSvcInfo {
    private static DvbLog sLog = new DvbLog(CasEcmSvcInfo.class);

    public int bValid;
    public int     bLenth;

    public long wGroupHandle;
    public long wServiceType;
    public int wServiceHandle;

    public CasStatus stGlobalStatus;
    public CasStatus stServiceStatus;
    public int   bStreamCount;
    /**
     * Slots are filled only up to the stream count. With a count of 2, slots 0 and 1 hold records
     * and slots 2 and 3 stay null.
     */
    public CasStreamInfo[] astStreamInfo = new CasStreamInfo[CasConst.CAS_MAX_STREAM_NUM];
    public CasStatus stRscStatus;

    public CasEcmSvcInfo() {

    }

    public CasEcmSvcInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);

        bValid = source.readInt();
        bLenth = source.readInt();

        wGroupHandle = source.readLong();
        wServiceType = source.readLong();
        wServiceHandle = source.readInt();

        stGlobalStatus = new CasStatus(source);
        stServiceStatus = new CasStatus(source);
        bStreamCount = source.readInt();

        sLog.LOGD("bValid = " + bValid);
        sLog.LOGD("bLenth = " + bLenth);
        sLog.LOGD("wGroupHandle = " + wGroupHandle);
        sLog.LOGD("wServiceType = " + wServiceType);
        sLog.LOGD("wServiceHandle = " + wServiceHandle);
        sLog.LOGD("stGlobalStatus = [" + stGlobalStatus.eSeverity + ","
                + stGlobalStatus.wStatus + ","
                + stGlobalStatus.eSource + "]");
        sLog.LOGD("stServiceStatus = [" + stServiceStatus.eSeverity + ","
                + stServiceStatus.wStatus + ","
                + stServiceStatus.eSource + "]");
        sLog.LOGD("bStreamCount = " + bStreamCount);


        // The cap of CAS_MAX_STREAM_NUM keeps a large count from indexing past the four-slot
        // array. A zero or negative count reads no streams.
        for(int i = 0; i < bStreamCount && i < CasConst.CAS_MAX_STREAM_NUM; i++)
        {
            astStreamInfo[i] = new CasStreamInfo(source);
            sLog.LOGD("---------------->>");
            sLog.LOGD("astStreamInfo = "
                    +  astStreamInfo[i].wEcmPid
                    + ","
                    + astStreamInfo[i].wStreamPid);

        }

        stRscStatus = new CasStatus(source);
        sLog.LOGD("stRscStatus = [" + stRscStatus.eSeverity + ","
                + stRscStatus.wStatus + ","
                + stRscStatus.eSource + "]");

    }
}
