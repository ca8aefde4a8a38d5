// Stand-in for the phone's media provider (MediaStore, authority "media"), images only: an in-memory
// SQLite table of image rows (_data, mime_type, dates, ...) that answers query, insert, update,
// delete and openFile. Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package cn.sollarix.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> COLUMNS = Arrays.asList(Media._ID, Media.DATA, Media.MIME_TYPE, Media.TITLE,
            Media.DISPLAY_NAME, Media.DESCRIPTION, Media.DATE_ADDED, Media.DATE_MODIFIED, Media.IS_PENDING,
            Media.WIDTH, Media.HEIGHT);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " title TEXT, _display_name TEXT, description TEXT, date_added INTEGER, date_modified INTEGER,"
                + " is_pending INTEGER DEFAULT 0, width INTEGER, height INTEGER)");
        return true;
    }

    /** "_id=N" for a row uri, else the given selection. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String id = Media._ID + "=" + last;
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every uri reads the one images table, and rows with is_pending 1 come back too, unlike
        // MediaStore, which from Android 10 leaves pending rows out of a query unless asked.
        Cursor c = db.query("images", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (COLUMNS.contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        long now = System.currentTimeMillis();
        if (!row.containsKey(Media.DATA)) {
            String name = row.containsKey(Media.DISPLAY_NAME) ? row.getAsString(Media.DISPLAY_NAME) : now + ".jpg";
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            row.put(Media.DATA, new File(dir, name).getPath());
        }
        // date_added is never filled in here, unlike MediaStore, which sets it on insert.
        if (!row.containsKey(Media.DATE_MODIFIED)) {
            row.put(Media.DATE_MODIFIED, now / 1000);
        }
        if (!row.containsKey(Media.MIME_TYPE)) {
            row.put(Media.MIME_TYPE, "image/jpeg");
        }
        long id = db.insert("images", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (COLUMNS.contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        // No change is notified on update or delete, unlike MediaStore.
        return row.size() == 0 ? 0 : db.update("images", row, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Any uri gives image/jpeg, a collection uri included, unlike MediaStore, which answers
        // vnd.android.cursor.dir/image for the images collection.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{Media.DATA}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }
}
