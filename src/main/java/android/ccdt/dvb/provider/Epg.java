/*
 * Constants for an EPG content provider: the column names of its event rows, five content URIs
 * (one per EpgType path segment under the provider's authority), and an intent action string.
 */
package android.ccdt.dvb.provider;

import android.net.Uri;

public final class Epg
{
    public static interface TablesEpgColumns
    {
        public static final String ID = "_id";
        public static final String ORG_NET_ID = "OrgNetId";
        public static final String TS_ID = "TsId";
        public static final String SERVICE_ID = "ServiceId";
        public static final String EVENT_ID = "EventId";
        public static final String START_MJD = "StartMjd";
        public static final String START_UTC = "StartUtc";
        public static final String DURATION_UTC = "DurationUtc";
        public static final String PARENT_RATING = "ParentRating";
        public static final String EVENT_NAME = "EventName";
        public static final String B_HAS_TEXT = "BHasText";
        public static final String B_HAS_EXTRA_DESC = "BHasExtraDesc";
        public static final String RECORD = "Record";
        public static final String PVR_RECORD = "PvrRecord";
        public static final String RESERVED = "Reserved";
        public static final String REPEAT = "Repeat";
        public static final String EVENT_TYPE = "EventType";
        public static final String RESERVE_ID = "ReserveId";
        public static final String REF_SERVICE_ID = "RefServiceId";
        public static final String REF_EVENT_ID = "RefEventId";
        public static final String BTIMESHIFT_EVENT = "BTimeshiftEvent";
    }

    public static final class URI
    {
        public static final Uri PF = Uri.parse(BASE_URI + EpgType.PF);
        public static final Uri EPG = Uri.parse(BASE_URI + EpgType.EPG);
        public static final Uri REFERENCE = Uri.parse(BASE_URI + EpgType.REFERENCE);
        public static final Uri TIMESHIFT = Uri.parse(BASE_URI + EpgType.TIMESHIFT);
        public static final Uri RESERVE = Uri.parse(BASE_URI + EpgType.RESERVE);
    }

    public static final class EpgType
    {
        public static final String PF = "Pf";
        public static final String EPG = "Epg";
        public static final String REFERENCE = "Reference";
        public static final String TIMESHIFT = "Timeshift";
        public static final String RESERVE = "Reserve";
    }

    /**
     * BASE_URI is built only from string constants, so it is a compile-time constant and URI can
     * use it even though it is declared further down.
     */
    private static final String BASE_URI = "content://" + Epg.AUTHORITY + "/";

    public static final String AUTHORITY = "android.ccdt.dvb.provider.EpgProvider";

    /**
     * An action string for intents; this class does not send or receive it.
     */
    public static final String RESERVE_ALARM_ACTION = "android.ccdt.dvb.action.alarm.reserve";
}
