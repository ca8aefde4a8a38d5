/*
 * Wraps one content-provider table of NVOD events with insert, delete and query calls that check
 * the resolver, log results and turn exceptions into return values. Its column names repeat those
 * of Epg's event table without PvrRecord and Repeat. The synchronized static methods share the
 * NvodEvent.class lock, so within one process they run one at a time.
 */
package android.ccdt.dvb.provider;

import android.ccdt.utils.DvbLog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class NvodEvent
{
    public static interface TableNvodEventColumns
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
        public static final String RESERVED = "Reserved";
        public static final String EVENT_TYPE = "EventType";
        public static final String RESERVE_ID = "ReserveId";
        public static final String REF_SERVICE_ID = "RefServiceId";
        public static final String REF_EVENT_ID = "RefEventId";
        public static final String BTIMESHIFT_EVENT = "BTimeshiftEvent";
    }

    public static final class URI
    {
        private static final String BASE_URI = "content://" + NvodEvent.AUTHORITY + "/";

        /**
         * The URI path segment is "Data_NvodEvent", taken from the private SystemUriType class
         * despite that class's name.
         */
        public static final Uri TABLE_NVOD_EVENT = Uri.parse(BASE_URI + SystemUriType.SYSTEM);
    }

    public static final String AUTHORITY = "android.ccdt.dvb.provider.NvodEventProvider";

    private static final class SystemUriType
    {
        public static final String SYSTEM = "Data_NvodEvent";
    }

    private static final DvbLog sLog = new DvbLog(NvodEvent.class);

    /**
     * Returns true when the provider's URI ends in a positive row id. It returns false for a null
     * resolver or values, an id of zero or less, or a null or non-numeric URI, which throws and is
     * caught.
     */
    public synchronized static boolean insert(ContentResolver resolver, ContentValues values)
    {
        boolean result = true;

        if (null == resolver || null == values)
        {
            sLog.LOGE("insert(), invalid param! resolver=" + resolver);
            result = false;
            return result;
        }

        try
        {
            Uri uri = resolver.insert(URI.TABLE_NVOD_EVENT, values);
            int ret = Integer.valueOf(uri.getLastPathSegment());
            if (0 >= ret)
            {
                sLog.LOGE("insert(), insert failed!");

                result = false;
            }
        }
        catch (Exception e)
        {
            sLog.LOGD("insert(), failed with exception! " + e.getMessage());

            result = false;
        }

        return result;
    }

    /**
     * Returns the provider's count of deleted rows. A null resolver gives 0 and an exception gives
     * -1. A count of zero is logged as an error but returned as-is.
     */
    public synchronized static int delete(ContentResolver resolver, String selection, String[] selectionArgs)
    {
        int result = -1;

        if (null == resolver)
        {
            sLog.LOGE("delete(), invalid param! resolver=null");
            result = 0;
            return result;
        }

        try
        {
            result = resolver.delete(URI.TABLE_NVOD_EVENT, selection, selectionArgs);

            if (0 >= result)
            {
                sLog.LOGE("delete(), delete failed!");
            }
        }
        catch (Exception e)
        {
            sLog.LOGD("delete(), failed with exception! " + e.getMessage());
        }

        return result;
    }

    /**
     * On success, the cursor returned is already on its first row, so a caller that loops with
     * moveToNext before reading skips that row. The caller owns the cursor and must close it. An
     * empty result, a null resolver or an exception all return null.
     */
    public synchronized static Cursor query(ContentResolver resolver, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cur = null;

        if (null == resolver)
        {
            sLog.LOGE("query(), invalid param! resolver=" + resolver);
            return cur;
        }

        try
        {
            cur = resolver.query(
                    URI.TABLE_NVOD_EVENT,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);

            if (null != cur && cur.moveToFirst())
            {
                sLog.LOGI("query(), get cursor success");
            }
            else
            {
                sLog.LOGE("query(), get cursor failed!");

                // The empty cursor is closed here, because the caller receives null and has
                // nothing to close.
                if (null != cur) cur.close();
                cur = null;
            }
        }
        catch (Exception e)
        {
            sLog.LOGE("query(), falied with exception! " + e.getMessage());
            cur = null;
        }

        return cur;
    }

    public int update(ContentResolver resolver, ContentValues values, String selection, String[] selectionArgs)
    {
        sLog.LOGI("update()");

        int result = -1;

        if (null == resolver || null == values)
        {
            sLog.LOGE("update(), invalid param!");
            return result;
        }

        return result;
    }

}
