package android.ccdt.dvb.provider.utils;

import android.ccdt.dvb.provider.Program;
import android.ccdt.utils.DvbLog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Utils for program sort key.
 */
public final class ProgramSortUtils {
    //Printer
    private static final DvbLog sLog = new DvbLog(ProgramUtils.class);

    /**
     *  Change sort key by sort columns.
     *
     * @param ctx
     *          App context to operation the database
     * @param columns
     *          Program columns to sort, the first column takes precedence over the second. like
     *          "["SortKey", "_id"]".
     * @param desc
     *          Columns to sort in descending order
     * @return
     *          Return true on success, false on failed.
     */
    public static boolean resetSortKeyByColumns(final Context ctx, final String[] columns,
                                                final Set<String> desc){
        sLog.LOGD("resetSortKeyByColumns(), enter! context=" + ctx + ", columns=" + columns
                 + ", desc=" + desc);
        boolean result = false;

        // Runs once so each failed check can break out to the single return with result still
        // false.
        do{
            if (null == ctx || null == columns || columns.length <= 0){
                sLog.LOGE("resetSortKeyByColumns(), invalid param! context=" + ctx
                         + ", columns=" + columns);
                break;
            }

            // Build sort order
            boolean bAppendComma = false;
            StringBuilder sortOrder = new StringBuilder();
            // Null or empty entries are skipped without leaving a stray comma. For example,
            // columns ["SortKey", "", "_id"] with desc {"_id"} give "SortKey,_id DESC".
            for (String column : columns){
                if (null != column && column.length() > 0){
                    if (bAppendComma){
                        sortOrder.append(",");
                    }

                    sortOrder.append(column);
                    // A column is matched against desc by exact string, so a desc entry must be
                    // spelled exactly as it appears in columns.
                    if ((null != desc) && desc.contains(column)) {
                        sortOrder.append(" DESC");
                    }
                    bAppendComma = true;
                }
            }

            // Query program order by give order.
            // NOTE: assign sort id to program one by one.
            String[] projection = {"_id"};
            Cursor cur = ctx.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projection,
                         null, null, sortOrder.toString());
            // An empty program table fails here, and moveToFirst also places the cursor on the
            // first row for the do/while below.
            if (null == cur || !cur.moveToFirst()){
                sLog.LOGE("resetSortKeyByColumns(), no program exist! cur=" + cur
                         + ", sortOrder=" + sortOrder);
                if (null != cur){
                    cur.close();
                }
                break;
            }

            // Update sort id
            int sortKeyIndex = 1000;
            int servKey = 0;
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            int servKeyIdx = cur.getColumnIndex("_id");
            do {
                servKey = cur.getInt(servKeyIdx);
                // Rows get consecutive keys in query order, starting at 1000 and written as
                // decimal strings. For example, three programs get "1000", "1001" and "1002".
                ops.add(ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
                        .withSelection("_id = ? ", new String[]{String
                                .valueOf(servKey)})
                        .withValue("SortKey", String.valueOf(sortKeyIndex++))
                        .build());
            } while (cur.moveToNext());
            cur.close();

            // Apply update
            try {
                // All per-row updates go in one batch. Any exception leaves result false, but the
                // cursor has already been closed.
                ctx.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                result = true;
            } catch (Throwable t){
                sLog.LOGE("resetSortKeyByColumns(), update sort key failed! context=" + ctx
                         + ", columns=" + columns+", desc=" + desc);
                t.printStackTrace();
            }

        }while (false);

        return result;
    }

    /**
     * Switch sort key between two programs.
     *
     * @param ctx
     *          App context to operation the database
     * @param servKey1
     *          Service key to switch sort key between servKey2
     * @param servKey2
     *          Service key to switch sort key between servKey1
     * @return
     *          Return true on success, false on failed.
     */
    public static boolean switchSortKey(final Context ctx, final int servKey1, final int servKey2){
        sLog.LOGD("switchSortKey(), enter! context=" + ctx + ", servKey1=" + servKey1
                 + ", servKey2=" + servKey2);
        boolean result = false;

        do {
            // Check parameter
            if (null == ctx || servKey1 <= 0 || servKey2 <= 0 || servKey1 == servKey2){
                sLog.LOGE("switchSortKey(), invalid param! context=" + ctx
                         + ", servKey1=" + servKey1 + ", servKey2=" + servKey2);
                break;
            }

            // Query the two programs
            String[] selectionArgs = {String.valueOf(servKey1), String.valueOf(servKey2)};
            String[] projection = {"_id", "SortKey"};
            Cursor cur = ctx.getContentResolver().query(
                    Program.URI.TABLE_PROGRAMS,
                    projection,
                    "_id = ? or _id = ? ",
                    selectionArgs,
                    null
            );

            // Check program cursor
            if (null == cur || cur.getCount() != 2) {
                // A count of exactly two is required, so both ids must exist as distinct rows.
                sLog.LOGE("switchSortKey(), no program exist! cur=" + cur);
                if (null != cur){
                    cur.close();
                }
                break;
            }

            // Forearch to check service
            int servKey = 0;
            String sortKeyStr = null;
            String sortKey1 = null;
            String sortKey2 = null;
            int servKeyIdx = cur.getColumnIndex("_id");
            int sortKeyIdx = cur.getColumnIndex("SortKey");
            // A new cursor sits before the first row, so moveToNext visits every row, including
            // the first.
            while (cur.moveToNext()) {
                // Get service key and sKey id
                servKey = cur.getInt(servKeyIdx);
                sortKeyStr = cur.getString(sortKeyIdx);

                // Check service key and sKey id
                if ((servKey != servKey1 && servKey != servKey2) ||
                        (sortKeyStr == null || sortKeyStr.length() <= 0)) {
                    sLog.LOGE("switchSortKey(), invalid sort key! servKey=" + servKey
                             + ", sortKey=" + sortKeyStr);
                    cur.close();
                    // This returns directly instead of breaking, so the cursor is closed first.
                    return false;
                }

                // Find sortKey1 and sortKey2
                if (servKey == servKey1){
                    sortKey1 = sortKeyStr;
                } else if (servKey == servKey2){
                    sortKey2 = sortKeyStr;
                }
            }
            cur.close();

            // Switch the sort key
            // NOTE: Do NOT check the cur data, as it already checked at previous
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // After the loop, two rows with distinct ids among servKey1 and servKey2 have been
            // seen, so sortKey1 and sortKey2 are both set. For example, id 5 with "1003" and id 9
            // with "1007" end as 5 → "1007" and 9 → "1003".
            ops.add(ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
                    .withSelection("_id = ? ",
                                   new String[]{String.valueOf(servKey1)})
                    .withValue("SortKey", sortKey2)
                    .build());

            ops.add(ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
                    .withSelection("_id = ? ",
                                   new String[]{String.valueOf(servKey2)})
                    .withValue("SortKey", sortKey1)
                    .build());

            try {
                ctx.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                result = true;
            } catch (Throwable t){
                sLog.LOGE("switchSortKey(), update sort key failed! context=" + ctx
                         + ", servKey1=" + servKey1 + ", servKey2=" + servKey2);
                t.printStackTrace();
            }

        }while (false);

        return result;
    }

    /**
     * Set sort key of service.
     *
     * @param ctx
     *            App context to operation the database
     * @param servKey
     *            Service key of the program to update
     * @param sortKey
     *            Sort key to set
     * @return Return true on success, false on failed.
     */
    public static boolean setSortKey(final Context ctx, final int servKey, final String sortKey){
        sLog.LOGD("setSortKey(), enter! context=" + ctx + ", servKey=" + servKey
                + ", sortKey=" + sortKey);
        boolean result = false;

        do {
            // Check parameter
            if (ctx == null || servKey <= 0 || sortKey == null || sortKey.length() <= 0) {
                sLog.LOGE("setSortKey(), invalid param! context=" + ctx
                        + ", servKey=" + servKey + ", sortKey=" + sortKey);
                break;
            }

            // Set the sort key
            String[] selectionArgs = { String.valueOf(servKey) };
            ContentValues cvs = new ContentValues();
            cvs.put("SortKey", sortKey);

            int updateCnt = ctx.getContentResolver().update(
                    Program.URI.TABLE_PROGRAMS, cvs,
                    "_id = ? ", selectionArgs);
            // Zero rows updated, for example when no program has this id, counts as failure, as
            // does more than one.
            if (updateCnt != 1) {
                sLog.LOGE("setSortKey(), update sort key failed! context=" + ctx
                        + ", servKey=" + servKey + ", sortKey=" + sortKey);
                break;
            }
            result = true;
        }while (false);

        return result;
    }

    /**
     * Set sort key of service.
     *
     * @param ctx
     *            App context to operation the database
     * @param sortKeys
     *            <servKey, sortKey> pairs
     * @return Return true on success, false on failed.
     */
    public static boolean setSortKey(final Context ctx, final Map<Integer, String> sortKeys){
        sLog.LOGD("setSortKey(), enter! context=" + ctx + ", sortKeys=" + sortKeys);
        boolean result = false;

        do {
            // Check parameter
            if (ctx == null || sortKeys == null || sortKeys.isEmpty()) {
                sLog.LOGE("setSortKey(), invalid param! context=" + ctx
                        + ", sortKeys=" + sortKeys);
                break;
            }

            // Set the sort key
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (final Map.Entry<Integer, String> entry : sortKeys.entrySet()) {
                Integer servKey = entry.getKey();
                String sortKey = entry.getValue();
                // A bad pair is logged and left out of the batch. It does not fail the whole call.
                if (null == servKey || servKey <= 0 || sortKey == null || sortKey.length() <= 0) {
                    sLog.LOGE("setSortKey(), invalid param! servKey=" + servKey + ", sortKey=" + sortKey);
                } else {
                    ops.add(ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
                            .withSelection("_id = ? ",
                                    new String[]{String.valueOf(servKey)})
                            .withValue("SortKey", sortKey)
                            .build());
                }
            }

            // When every pair was invalid, no batch is applied and the method still returns true.
            if (!ops.isEmpty()) {
                try {
                    ctx.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                } catch (Throwable t) {
                    sLog.LOGE("setSortKey(), update sort key failed! context=" + ctx
                            + ", sortKeys=" + sortKeys);
                    t.printStackTrace();
                    // Breaking here skips setting result, so the method returns false.
                    break;
                }
            }
            result = true;
        }while (false);

        return result;
    }
}
