// Stand-in for the storage behind the box firmware's content providers.
package android.ccdt.dvb.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the stand-ins for the box firmware's content providers (the firmware is not part of
 * this code base): a SQLite database whose tables are named by the URI's first path segment,
 * "<table>/<id>" selecting one row. insert answers ".../<id>", every write notifies the URI
 * written (and whatever notifyUris adds), applyBatch runs through these methods.
 */
public abstract class HostDbProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    /** The database file; providers that name the same file share its tables. */
    protected abstract String dbName();

    protected abstract void onCreate(SQLiteDatabase db);

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), dbName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                HostDbProvider.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    protected SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    /** The table behind uri. */
    protected String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 2) {
            return selection;
        }
        String byId = "_id = " + Long.parseLong(seg.get(1));
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = db().query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insertOrThrow(table(uri), null, values == null ? new ContentValues() : values);
        notifyWrite(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = db().update(table(uri), values, where(uri, selection), selectionArgs);
        if (n > 0) {
            notifyWrite(uri);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = db().delete(table(uri), where(uri, selection), selectionArgs);
        if (n > 0) {
            notifyWrite(uri);
        }
        return n;
    }

    protected void notifyWrite(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** The column names a contract interface declares, _id first. */
    protected static Set<String> columns(Class<?>... contracts) {
        Set<String> cols = new LinkedHashSet<String>();
        cols.add("_id");
        for (Class<?> contract : contracts) {
            for (Field f : contract.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                    try {
                        cols.add((String) f.get(null));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return cols;
    }

    /**
     * CREATE TABLE with the contracts' columns; names of texts (names, descriptions, URLs,
     * sort keys, idents, values) get TEXT affinity, the rest NUMERIC, so that selection
     * arguments, which come as strings, compare as the numbers they are. A row's DeleteLevel
     * (how well it is kept from deletion) is 0 and a network's Positioner (its DiSEqC motor
     * position) -1, none, unless given.
     */
    protected static void createTable(SQLiteDatabase db, String name, Class<?>... contracts) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String col : columns(contracts)) {
            if (!col.equals("_id")) {
                sql.append(", ").append(col).append(isText(col) ? " TEXT" : " NUMERIC");
                if (col.equals("DeleteLevel")) {
                    sql.append(" DEFAULT 0");
                } else if (col.equals("Positioner")) {
                    sql.append(" DEFAULT -1");
                }
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private static boolean isText(String col) {
        return col.matches("(?i).*(name|desc|url|hash|ident|value|action|sortkey)");
    }
}
