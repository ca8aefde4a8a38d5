/*
 * Defines the contract of the reserve content provider: the column names of its table, three
 * reservation kinds given both as bit flags and as names, and the content URIs for them. Each
 * ReserveType name also serves as a URI path segment and equals the column name of the same kind
 * in TableReservesColumns.
 */
package android.ccdt.dvb.provider;

import android.net.Uri;

public final class Reserve {
    /**
     * Each value is a distinct single bit, so kinds combine with OR and are tested with AND. For
     * example, RESERVED | PVR_RECORD is 5, and 5 & RECORD is 0.
     */
    public static final class ReserveBitFlag {
        public static final int RESERVED = 0x01;
        public static final int RECORD = 0x02;
        public static final int PVR_RECORD = 0x04;
    }

    public static final class ReserveType {
        public static final String RESERVED = "Reserved";
        public static final String RECORD = "Record";
        public static final String PVR_RECORD = "PvrRecord";
    }

    public interface TableReservesColumns {
        public static final String ID = "_id";
        public static final String ORG_NET_ID = "OrgNetId";
        public static final String REF_SERVICE_ID = "RefServiceId";
        public static final String TS_ID = "TsId";
        public static final String SERVICE_ID = "ServiceId";
        public static final String EVENT_ID = "EventId";
        public static final String PROGRAM_ID = "ProgramId";
        public static final String REF_EVENT_ID = "RefEventId";
        public static final String B_HAS_TEXT = "BHasText";
        public static final String B_HAS_EXTRA_DESC = "BHasExtraDesc";
        public static final String START_MJD = "StartMjd";
        public static final String START_UTC = "StartUtc";
        public static final String DURATION_UTC = "DurationUtc";
        public static final String EVENT_NAME = "EventName";
        public static final String EVENT_TYPE = "EventType";
        public static final String REPEAT = "Repeat";
        public static final String RECORD = "Record";
        public static final String PARENT_RATING = "ParentRating";
        public static final String RESERVED = "Reserved";
        public static final String PVR_RECORD = "PvrRecord";
        public static final String BTIMESHIFT_EVENT = "BTimeshiftEvent";
        public static final String SERVICE_NAME = "ServiceName";
    }

    /**
     * Holds the same authority as AUTHORITY, but written out rather than built from it, so the two
     * strings must be changed together.
     */
    private static final String BASE_URI = "content://android.ccdt.dvb.provider.ReserveProvider/";

    public static final class URI {
        public static final Uri COMMON_URI = Uri.parse(BASE_URI);
        public static final Uri RESERVED = Uri.parse(BASE_URI + ReserveType.RESERVED);
        public static final Uri RECORD = Uri.parse(BASE_URI + ReserveType.RECORD);
        public static final Uri PVR_RECORD = Uri.parse(BASE_URI + ReserveType.PVR_RECORD);
    }

    public static final String AUTHORITY = "android.ccdt.dvb.provider.ReserveProvider";
}
