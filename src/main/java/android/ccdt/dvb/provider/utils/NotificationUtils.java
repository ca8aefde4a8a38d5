/*
 * Runs a plain query (no projection, selection, arguments or sort order) on a URI, returning null
 * and logging an error when the resolver or the URI is null.
 */
package android.ccdt.dvb.provider.utils;

import android.ccdt.utils.DvbLog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class NotificationUtils {

    private static final DvbLog sLog = new DvbLog(NotificationUtils.class);

    public static Cursor getNotificationCursor(ContentResolver resolver, Uri uri) {
        Cursor c = null;
        if (null != resolver && null != uri) {
            c = resolver.query(uri, null, null, null, null);
        } else {
            sLog.LOGE("getNotificationCursor(), error! invalid params! resover = " + resolver + ", uri = " + uri);
        }
        return c;
    }

}
