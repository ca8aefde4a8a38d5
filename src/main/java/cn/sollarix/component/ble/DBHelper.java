/*
 * Opens a SQLite database whose schema comes in as a SQL string and is run once, when the file is
 * first created at version 1. onUpgrade only logs, so raising VERSION runs it without changing any
 * table.
 */
package cn.sollarix.component.ble;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Used only by the constructor that takes a schema string.
	 */
	private final static int VERSION = 1;
	/**
	 * Schema string of this helper, run by its own onCreate.
	 * onCreate runs only when the database file is first opened.
	 */
	private String mTableStruct;

	private static final String TAG = "ConnectRecordDBManager";

	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * The only constructor that sets mTableStruct; the other two leave it null.
	 */
	public DBHelper(Context context, String name, String tableStruct) {
		this(context, name, VERSION);
		mTableStruct = tableStruct;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLogger.d(TAG, "create a Database");
		// execSQL函数用于执行SQL语句
		try {
			// A SQLException is swallowed, so a bad schema leaves the database file created
			// without the table, and onCreate does not run again for that file.
			db.execSQL(mTableStruct);
		} catch (SQLException e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLogger.d(TAG, "update a Database");
	}
}
