/*
 * Stand-in for the box firmware's VOD content provider (authority
 * android.ccdt.vod.provider.VodContentProvider), which holds the VOD settings and lists that the
 * SDK's CiTV and Sihua clients read and write. A small SQLite-backed provider: the first path
 * segment of a URI names the table or view.
 */
package android.ccdt.vod.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class VodContentProvider extends ContentProvider {

    public static final String AUTHORITY = "android.ccdt.vod.provider.VodContentProvider";

    private static final String[] SCHEMA = {
        // CiTV
        "CREATE TABLE vodinfo (_id INTEGER PRIMARY KEY, ServerAddr_Ipv4 TEXT, QamName INTEGER, VodPlayMode INTEGER, UserId INTEGER)",
        "CREATE TABLE tsprograms (_id INTEGER PRIMARY KEY, serviceID INTEGER, channelid INTEGER, name TEXT, resourcename TEXT,"
            + " tsid INTEGER, orderflag INTEGER, broadcast_ip TEXT, broadcast_port INTEGER, channel_type INTEGER)",
        "CREATE TABLE parameters (_id INTEGER PRIMARY KEY, key TEXT, value TEXT, code TEXT, groupSeq TEXT)",
        // Sihua: row 1 holds the automatic settings, row 2 the manual ones
        "CREATE TABLE Table_VodInfo (_id INTEGER PRIMARY KEY, SrmAddr_Origin INTEGER, SrmAddr_Ipv4 TEXT, SrmPort INTEGER,"
            + " EpgAddr_Origin INTEGER, EpgAddr_Ipv4 TEXT, EpgPort INTEGER, TsgAddr_Origin INTEGER, TsgAddr_Ipv4 TEXT,"
            + " TsgProt INTEGER, QamName INTEGER, VodPlayMode INTEGER)",
        "INSERT INTO Table_VodInfo VALUES (1, 0, '0.0.0.0', 0, 0, '0.0.0.0', 0, 0, '0.0.0.0', 0, 0, 0)",
        "INSERT INTO Table_VodInfo VALUES (2, 0, '0.0.0.0', 0, 0, '0.0.0.0', 0, 0, '0.0.0.0', 0, 0, 0)",
        "CREATE TABLE Table_Programs (_id INTEGER PRIMARY KEY, channelID TEXT, isStartOver INTEGER, isNPVR INTEGER,"
            + " isTVAnyTime INTEGER, isStandardChannel INTEGER, channelName TEXT, channelNumber INTEGER, channelCode TEXT,"
            + " logo TEXT, npvrOrderFlag INTEGER, startOverOrderFlag INTEGER, tVAnyTimeOrderFlag INTEGER)",
        // ServiceKey is the _id of the programme the parameters belong to
        "CREATE TABLE Table_Parameters (_id INTEGER PRIMARY KEY, frequency INTEGER, customerGroup TEXT, symbolRate INTEGER,"
            + " Qam INTEGER, bitRate INTEGER, broadcastIp TEXT, broadcastPort INTEGER, tsId INTEGER, onId INTEGER,"
            + " serviceId INTEGER, ServiceKey INTEGER)",
        "CREATE TABLE Table_Events (_id INTEGER PRIMARY KEY, programId TEXT, programName TEXT, channelId TEXT,"
            + " startDateTime TEXT, endDateTime TEXT, isTVAnyTime INTEGER, status INTEGER, isNPVR INTEGER, assetId TEXT)",
        "CREATE TABLE Table_UserNPvrs (_id INTEGER PRIMARY KEY, EventId INTEGER, channelId TEXT, StartTime TEXT,"
            + " EndTime TEXT, EventName TEXT, ServiceId INTEGER, ServiceName TEXT)",
        "CREATE VIEW View_Programs AS SELECT p.*, a.frequency, a.customerGroup, a.symbolRate, a.Qam, a.bitRate,"
            + " a.broadcastIp, a.broadcastPort, a.tsId, a.onId, a.serviceId, a.ServiceKey"
            + " FROM Table_Programs p LEFT JOIN Table_Parameters a ON a.ServiceKey = p._id",
    };

    private SQLiteOpenHelper mDb;

    @Override
    public boolean onCreate() {
        mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mDb.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mDb.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mDb.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
