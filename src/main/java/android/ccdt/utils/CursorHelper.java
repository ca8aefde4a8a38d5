/*
 * Copies the current row of an Android Cursor into ContentValues, storing every value as a string.
 * isReadable is the gate: the cursor must be non-null, open, non-empty, sitting on a row and have
 * columns. toContentValues checks it first and returns null otherwise.
 */
package android.ccdt.utils;

import android.content.ContentValues;
import android.database.Cursor;

public final class CursorHelper {

    private static final DvbLog sLog = new DvbLog(CursorHelper.class);

    private CursorHelper() {
    }

    /**
     * A freshly returned cursor sits before its first row and fails here; the caller must move it
     * onto a row first.
     */
    public static boolean isReadable(Cursor cur) {
        if (cur == null || cur.isClosed() || cur.getCount() <= 0) {
            sLog.LOGE("isReadable(), invalid cursor! cur=" + cur);
            return false;
        }

        if (cur.isAfterLast() || cur.isBeforeFirst()) {
            sLog.LOGE("isReadable(), invalid cursor position! cur=" + cur +
                    ", count=" + cur.getCount() + ", position=" + cur.getPosition());
            return false;
        }

        if (cur.getColumnCount() <= 0) {
            sLog.LOGE("isReadable(), cursor's column count invalid! cur=" + cur +
                    ", columnCount=" + cur.getColumnCount());
            return false;
        }

        return true;
    }

    /**
     * Fills cvs, or a new instance when cvs is null, and returns it; put overwrites keys already
     * present. On an unreadable cursor it returns null and leaves a given cvs untouched.
     * Projection names the cursor lacks are skipped silently.
     */
    public static ContentValues toContentValues(Cursor cur, String[] projection, ContentValues cvs) {
        if (!isReadable(cur)) {
            sLog.LOGE("toContentValues(), invalid cursor! cur=" + cur);
            return null;
        }

        final int columnCount = cur.getColumnCount();

        if (cvs == null) {
            cvs = new ContentValues();
        }

        // An empty projection array counts the same as null and copies every column.
        if (projection == null || projection.length <= 0) {
            // projection is null or empty, get all columns value
            for (int i = 0; i < columnCount; i++) {
                String columnName = cur.getColumnName(i);
                String valueStr = cur.getString(i);
                cvs.put(columnName, valueStr);
            }
        } else {
            // get special columns value
            for (String column : projection) {
                int index = cur.getColumnIndex(column);
                if (index >= 0) {
                    String valueStr = cur.getString(index);
                    cvs.put(column, valueStr);
                }
            }
        }

        return cvs;
    }

    public static ContentValues toContentValues(Cursor cur, ContentValues cvs) {
        return toContentValues(cur, null, cvs);
    }

}
