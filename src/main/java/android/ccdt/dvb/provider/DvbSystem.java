/*
 * Stores typed settings as name/value text rows in a content-provider table reached through a
 * ContentResolver. Every put method turns its value into a string with String.valueOf and passes
 * it to putValue, which looks up the row by name and then either updates that row by _id or
 * inserts a new row. Every get method reads the text through getValue and parses it. When the key
 * is absent, the two-argument getters return a sentinel (-1, false or null), while the defaulted
 * getters write the default back and return it. The synchronized static methods share the
 * DvbSystem.class lock, so within one process they run one at a time, while replaceString is a
 * single conditional update outside that lock.
 */
package android.ccdt.dvb.provider;

import android.ccdt.utils.DvbLog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

public final class DvbSystem
{
    /**
     * Column names of the settings table: NAME holds the key, VALUE holds the stringified value,
     * and ID is the row key that putValue uses to target its update.
     */
    public static interface TableDvbSystemColumns
    {
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }

    public static final class URI
    {
        private static final String BASE_URI = "content://" + DvbSystem.AUTHORITY + "/";

        public static final Uri TABLE_DVB_SYSTEM = Uri.parse(BASE_URI + SystemUriType.SYSTEM);
    }

    private static final class SystemUriType
    {
        public static final String SYSTEM = "Data_DvbSystem";
    }

    private static final DvbLog sLog = new DvbLog(DvbSystem.class);

    /**
     * Keys are bound through selectionArgs into this single placeholder rather than spliced into
     * the SQL text, so quotes or other characters in a key stay part of the value.
     */
    private static final String SelectionName = "name = ?";
    private static final String SelectionId = "_id = ?";

    /**
     * Resolver calls reach the provider only if this authority matches the one it is registered
     * under, so changing it here moves every URI built from it.
     */
    public static final String AUTHORITY = "android.ccdt.dvb.provider.DvbSystemProvider";

    // varible
    public static final String DVB_SERVICE_DOWNLOAD_URL = "DVB.Service.Downlad.Url";
    public static final String DVB_State_DB_Program_Lock = "DVB.State.DB.Program.Lock";

    /**
     * Queries only the _id column for rows with this name. Returns true when at least one row
     * exists, and false for a null resolver, no matching row, or any exception. The cursor is
     * closed in finally on every path.
     */
    public synchronized static boolean containsKey(ContentResolver resolver, String key)
    {
        boolean result = false;

        if (null == resolver)
        {
            sLog.LOGE("containsKey(), invalid param! resolver=" + resolver);
            return result;
        }

        // A null key is looked up under the literal "<n/a>", and the other methods in this class
        // do the same, so a null key and "<n/a>" address the same row.
        String valueKey = (null == key) ? "<n/a>" : key;

        Cursor cur = null;
        try
        {
            String[] ProjectionID = new String[]{ TableDvbSystemColumns.ID };

            cur = resolver.query(
                    URI.TABLE_DVB_SYSTEM,
                    ProjectionID,
                    SelectionName,
                    new String[] { valueKey },
                    null);

            // A null cursor, returned when the provider cannot be reached, counts as "absent"
            // rather than as an error.
            if (null != cur && cur.moveToFirst())
            {
                result = true;
            }
            else
            {
                sLog.LOGW("containsKey(), has no value with key:" + valueKey);
                result = false;
            }
        }
        catch (Exception e)
        {
            sLog.LOGE("containsKey(), failed with exception! " + e.getMessage());
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Returns the provider's count of deleted rows, or -1 when resolver is null. Unlike the other
     * methods, it catches no exceptions from delete, so they reach the caller.
     */
    public synchronized static int remove(ContentResolver resolver, String key)
    {
        int result = -1;

        if (null == resolver)
        {
            sLog.LOGE("remove(), invalid param! resolver=" + resolver);
            return result;
        }

        String valueKey = (null == key) ? "<n/a>" : key;

        // The selection matches by name only, so every row with this key is deleted, duplicates
        // included.
        result = resolver.delete(URI.TABLE_DVB_SYSTEM, SelectionName, new String[] { valueKey });

        return result;
    }

    /**
     * Upsert that finds the row by name and then updates it by _id, or inserts a new row. Holding
     * the class lock across both steps stops two callers of this class in the same process from
     * both seeing no row and both inserting. Returns false on a null resolver, a write that
     * changes nothing, or any exception.
     */
    private synchronized static boolean putValue(ContentResolver resolver, String key, String value)
    {
        boolean result = true;

        if (null == resolver)
        {
            sLog.LOGE("putValue(), invalid param! resolver=" + resolver);
            return false;
        }

        String valueKey = (null == key) ? "<n/a>" : key;
        // A null value is stored as the empty string, so a later getString returns "" rather than
        // null.
        String valueValue = (null == value) ? "" : value;

        Cursor cur = null;
        try
        {
            String[] ProjectionID = new String[]{ TableDvbSystemColumns.ID };

            cur = resolver.query(
                    URI.TABLE_DVB_SYSTEM,
                    ProjectionID,
                    SelectionName,
                    new String[] { valueKey },
                    null);

            if (null != cur && cur.moveToFirst())
            {
                // Only the first matching row's _id is used, so if duplicate names exist, only
                // that row is updated.
                int primaryKey = cur.getInt(cur.getColumnIndex(TableDvbSystemColumns.ID));

                ContentValues values = new ContentValues();
                values.put(TableDvbSystemColumns.VALUE, valueValue);
                int ret = resolver.update(URI.TABLE_DVB_SYSTEM, values, SelectionId, new String[] { String.valueOf(primaryKey) });

                // A count of zero means the row with that _id was gone or nothing was written.
                if (0 >= ret)
                {
                    // Update Failed
                    sLog.LOGE("putValue(), update failed! key=" + valueKey + ", value=" + valueValue);

                    result = false;
                }
            }
            else
            {
                // Create Data
                ContentValues values = new ContentValues();
                values.put(TableDvbSystemColumns.NAME, valueKey);
                values.put(TableDvbSystemColumns.VALUE, valueValue);
                // No row with this name exists yet, so a new row is created holding both name and
                // value.
                Uri uri = resolver.insert(URI.TABLE_DVB_SYSTEM, values);

                // The provider's URI ends with the new row id, so ".../Data_DvbSystem/7" parses to
                // 7 and counts as success. A null URI or a non-numeric last segment throws, and
                // the catch below turns that into false.
                int ret = Integer.valueOf(uri.getLastPathSegment());
                if (0 >= ret)
                {
                    sLog.LOGE("putValue(), insert failed! key=" + valueKey + ", value=" + valueValue);

                    result = false;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure during the lookup or the write lands here and makes the call return
            // false, logged at debug level.
            sLog.LOGD("putValue(), failed with exception! " + e.getMessage());

            result = false;
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Returns the VALUE text of the first row whose name matches, or null for a null resolver, no
     * row, or an exception. The typed getters treat that null as "absent".
     */
    private synchronized static String getValue(ContentResolver resolver, String key)
    {
        String result = null;

        if (null == resolver)
        {
            sLog.LOGE("getValue(), invalid param! resolver=" + resolver);
            return result;
        }

        String valueKey = (null == key) ? "<n/a>" : key;

        Cursor cur = null;
        try
        {
            String[] ProjectionValue = new String[]{ TableDvbSystemColumns.VALUE };

            cur = resolver.query(
                    URI.TABLE_DVB_SYSTEM,
                    ProjectionValue,
                    SelectionName,
                    new String[] { valueKey },
                    null);

            if (null != cur && cur.moveToFirst())
            {
                result = cur.getString(cur.getColumnIndex(TableDvbSystemColumns.VALUE));
            }
            else
            {
                sLog.LOGW("getValue(), get value failed! key: " + valueKey);
            }
        }
        catch (Exception e)
        {
            sLog.LOGE("getValue(), falied with exception! " + e.getMessage());
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        return result;
    }

    //
    // DVBSystem put methods.
    //
    public static boolean putString(ContentResolver resolver, String key, String value)
    {
        // The text is stored unchanged, except that null becomes "" inside putValue.
        return putValue(resolver, key, value);
    }

    /**
     * Writes value only over a row that still holds expected, in one update, so of two callers
     * that both read expected, one changes the row. Returns false when no row changed.
     */
    public static boolean replaceString(ContentResolver resolver, String key, String expected, String value)
    {
        ContentValues values = new ContentValues();
        values.put(TableDvbSystemColumns.VALUE, value);
        // Binds key then expected into "name = ? AND value = ?", so the row changes only when both
        // still match. A missing key gives false instead of an insert, and the key is not mapped
        // to "<n/a>".
        return 0 < resolver.update(URI.TABLE_DVB_SYSTEM, values, SelectionName + " AND " + TableDvbSystemColumns.VALUE + " = ?",
                new String[] { key, expected });
    }

    public static boolean putBoolean(ContentResolver resolver, String key, boolean value)
    {
        // Stored as the text "true" or "false".
        return putValue(resolver, key, String.valueOf(value));
    }

    public static boolean putInt(ContentResolver resolver, String key, int value)
    {
        // Integral puts store decimal text, for example 42 becomes "42" and -7 becomes "-7", and
        // the matching getter parses it back.
        return putValue(resolver, key, String.valueOf(value));
    }

    public static boolean putLong(ContentResolver resolver, String key, long value)
    {
        return putValue(resolver, key, String.valueOf(value));
    }

    public static boolean putShort(ContentResolver resolver, String key, short value)
    {
        return putValue(resolver, key, String.valueOf(value));
    }

    public static boolean putByte(ContentResolver resolver, String key, byte value)
    {
        return putValue(resolver, key, String.valueOf(value));
    }

    public static boolean putFloat(ContentResolver resolver, String key, float value)
    {
        // Floating puts store Java's String.valueOf form, for example 1.5f becomes "1.5" and 1e10
        // becomes "1.0E10", which Float.parseFloat and Double.parseDouble read back.
        return putValue(resolver, key, String.valueOf(value));
    }

    public static boolean putDouble(ContentResolver resolver, String key, double value)
    {
        return putValue(resolver, key, String.valueOf(value));
    }

    //
    // DVBSystem get methods.
    //
    public static String getString(ContentResolver resolver, String key)
    {
        return getValue(resolver, key);
    }

    /**
     * When no value is found, defValue is written and returned. If that write fails, for example
     * because resolver is null, the result stays null. A stored value is returned as-is and never
     * overwritten.
     */
    public static String getString(ContentResolver resolver, String key, String defValue)
    {
        String ret = getValue(resolver, key);
        if (null == ret && putValue(resolver, key, defValue))
        {
            ret = defValue;
        }

        return ret;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so "1", "yes" or an
     * absent key all give false.
     */
    public static boolean getBoolean(ContentResolver resolver, String key)
    {
        boolean retVal = false;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Boolean.parseBoolean(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getBoolean(), format not fit! key=" + key);
            }
        }

        return retVal;
    }

    /**
     * An absent key stores defValue and returns it, but if that store fails the result is false,
     * not defValue. Stored text other than "true" (any case) parses to false instead of falling
     * back to defValue.
     */
    public static boolean getBoolean(ContentResolver resolver, String key, boolean defValue)
    {
        boolean retVal = false;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Boolean.parseBoolean(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getBoolean(), format not fit! key=" + key);

                retVal = defValue;
            }
        }
        else
        {
            if (putValue(resolver, key, String.valueOf(defValue)))
            {
                retVal = defValue;
            }
        }

        return retVal;
    }

    /**
     * Returns -1 both when the key is absent and when the text does not parse, so a stored -1
     * cannot be told apart from a missing key. For example "42" gives 42 and "abc" gives -1.
     */
    public static int getInt(ContentResolver resolver, String key)
    {
        int retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Integer.parseInt(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getInt(), format not fit! key=" + key);
            }
        }

        return retVal;
    }

    /**
     * Unparsable stored text returns defValue but stays in the table. An absent key stores
     * defValue and returns it, or returns -1 if that store fails.
     */
    public static int getInt(ContentResolver resolver, String key, int defValue)
    {
        int retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Integer.parseInt(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getInt(), format not fit! key=" + key);

                retVal = defValue;
            }
        }
        else
        {
            if (putValue(resolver, key, String.valueOf(defValue)))
            {
                retVal = defValue;
            }
        }

        return retVal;
    }

    public static long getLong(ContentResolver resolver, String key)
    {
        // Same rules as getInt, with a 64-bit range, so "3000000000" parses here but would give -1
        // from getInt.
        long retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Long.parseLong(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getLong(), format not fit! key=" + key);
            }
        }

        return retVal;
    }

    public static long getLong(ContentResolver resolver, String key, long defValue)
    {
        // Same fallback order as getInt with a default: stored text wins, parse failure gives
        // defValue, and absence stores defValue unless that write fails.
        long retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Long.parseLong(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getLong(), format not fit! key=" + key);

                retVal = defValue;
            }
        }
        else
        {
            if (putValue(resolver, key, String.valueOf(defValue)))
            {
                retVal = defValue;
            }
        }

        return retVal;
    }

    public static short getShort(ContentResolver resolver, String key)
    {
        // Text outside the short range fails to parse, so "40000" gives -1.
        short retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Short.parseShort(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getShort(), format not fit! key=" + key);
            }
        }

        return retVal;
    }

    public static short getShort(ContentResolver resolver, String key, short defValue)
    {
        // Out-of-range text such as "40000" returns defValue but is left stored.
        short retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Short.parseShort(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getShort(), format not fit! key=" + key);

                retVal = defValue;
            }
        }
        else
        {
            if (putValue(resolver, key, String.valueOf(defValue)))
            {
                retVal = defValue;
            }
        }

        return retVal;
    }

    public static byte getByte(ContentResolver resolver, String key)
    {
        // Text outside -128..127 fails to parse, so "200" gives -1.
        byte retVal = -1;

        String val = getValue(resolver, key);

        if ( null != val)
        {
            try
            {
                retVal = Byte.parseByte(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getByte(), format not fit! key=" + key);
            }
        }

        return retVal;
    }

    public static byte getByte(ContentResolver resolver, String key, byte defValue)
    {
        // Out-of-range text such as "200" returns defValue, and an absent key stores defValue or
        // gives -1 if that store fails.
        byte retVal = -1;

        String val = getValue(resolver, key);

        if ( null != val)
        {
            try
            {
                retVal = Byte.parseByte(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getByte(), format not fit! key=" + key);

                retVal = defValue;
            }
        }
        else
        {
            if (putValue(resolver, key, String.valueOf(defValue)))
            {
                retVal = defValue;
            }
        }

        return retVal;
    }

    public static float getFloat(ContentResolver resolver, String key)
    {
        // Float.parseFloat also accepts "NaN" and "Infinity", so those come back as values rather
        // than as -1.
        float retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Float.parseFloat(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getFloat(), format not fit! key=" + key);
            }
        }

        return retVal;
    }

    public static float getFloat(ContentResolver resolver, String key, float defValue)
    {
        float retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Float.parseFloat(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getFloat(), format not fit! key=" + key);

                retVal = defValue;
            }
        }
        else
        {
            if (putValue(resolver, key, String.valueOf(defValue)))
            {
                retVal = defValue;
            }
        }

        return retVal;
    }

    public static double getDouble(ContentResolver resolver, String key)
    {
        // Returns -1.0 for an absent key or unparsable text, the same as a stored -1.
        double retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Double.parseDouble(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getDouble(), format not fit! key=" + key);
            }
        }

        return retVal;
    }

    public static double getDouble(ContentResolver resolver, String key, double defValue)
    {
        // Same fallback order as the other defaulted getters: stored text wins, parse failure
        // gives defValue, and absence stores defValue unless that write fails.
        double retVal = -1;

        String val = getValue(resolver, key);

        if (null != val)
        {
            try
            {
                retVal = Double.parseDouble(val);
            }
            catch (NumberFormatException e)
            {
                sLog.LOGE("getDouble(), format not fit! key=" + key);

                retVal = defValue;
            }
        }
        else
        {
            if (putValue(resolver, key, String.valueOf(defValue)))
            {
                retVal = defValue;
            }
        }

        return retVal;
    }

    /**
     * Writes each entry through the put method that matches its boxed type, one upsert per key.
     * Returns true only if every entry was written; an empty set returns true. A null entry value
     * or an unsupported type such as byte[] is logged and makes the result false, and the
     * remaining entries are still written.
     */
    public static boolean putContentValues(ContentResolver resolver, ContentValues cvs)
    {
        boolean result = true;

        for (Map.Entry<String, Object> pair : cvs.valueSet())
        {
            if (pair.getValue() instanceof String)
            {
                // The &= operator still calls the put after an earlier failure, so one bad entry
                // does not stop later keys from being saved.
                result &= putString(resolver, pair.getKey(), (String)pair.getValue());
            }
            else if (pair.getValue() instanceof Boolean)
            {
                result &= putBoolean(resolver, pair.getKey(), (Boolean)pair.getValue());
            }
            else if (pair.getValue() instanceof Integer)
            {
                result &= putInt(resolver, pair.getKey(), (Integer)pair.getValue());
            }
            else if (pair.getValue() instanceof Long)
            {
                result &= putLong(resolver, pair.getKey(), (Long)pair.getValue());
            }
            else if (pair.getValue() instanceof Short)
            {
                result &= putShort(resolver, pair.getKey(), (Short)pair.getValue());
            }
            else if (pair.getValue() instanceof Byte)
            {
                result &= putByte(resolver, pair.getKey(), (Byte)pair.getValue());
            }
            else if (pair.getValue() instanceof Float)
            {
                result &= putFloat(resolver, pair.getKey(), (Float)pair.getValue());
            }
            else if (pair.getValue() instanceof Double)
            {
                result &= putDouble(resolver, pair.getKey(), (Double)pair.getValue());
            }
            else
            {
                sLog.LOGE("putContentValues(), invalid type! key=" + pair.getKey());

                result = false;
            }
        }

        return result;
    }

}
