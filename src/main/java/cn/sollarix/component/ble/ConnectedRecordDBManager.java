/*
 * Stores devices that have connected, as address and name rows in table connected_record of the
 * SQLite database dev_list, which DBHelper creates from the schema string given in the
 * constructor. The constructor opens one writable connection that every method uses until closeDB,
 * so no method may run after closeDB. Reads scan the table and build BleConnectedRecordData from
 * name then address; saveNewRtrivr scans first to skip duplicate addresses, and delete and update
 * match rows by address.
 */
package cn.sollarix.component.ble;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ConnectedRecordDBManager {
	/**
	 * Database file name; the table in the schema below is created only when this file is first
	 * created.
	 */
	private final static String mSQLiteName = "dev_list";
	private DBHelper helper;
	private SQLiteDatabase db;
	private static final String TAG = "ConnectRecordDBManager";

	public ConnectedRecordDBManager(Context context) {
		helper = new DBHelper(context, mSQLiteName,
				"CREATE TABLE IF NOT EXISTS connected_record(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "DEVADDRESS TEXT, DEVNAME TEXT)");

		// Opening the writable database triggers DBHelper.onCreate on first use, which creates the
		// table.
		db = helper.getWritableDatabase();
		DebugLogger.d(TAG, "DevInfoDBManager Create");
	}

	private Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM connected_record", null);
	}
	/**
	 * The address is bound as a parameter, not concatenated into the SQL.
	 */
	private Cursor queryByAddress(String address) {
		return db.rawQuery("SELECT * FROM connected_record where DEVADDRESS=?",
				new String[] { address });
	}
	public void closeDB() {
		db.close();
		DebugLogger.d(TAG, "closeDB");
	}

	/**
	 * Removes every row whose address matches, including any duplicates.
	 */
	public void deleteDevRecord(BleConnStateData rtrivrData) {
		db.delete("connected_record", "DEVADDRESS=?",
				new String[] { rtrivrData.getAddress() });
	}

	public ArrayList<BleConnStateData> getRecordedConnStateRtrivr() {
		ArrayList<BleConnStateData> list = new ArrayList<BleConnStateData>();
		Cursor cursor = queryTheCursor();
		while (cursor.moveToNext()) {
			// Name comes first and address second in this constructor, in all three read methods.
			list.add(new BleConnStateData(
					new BleConnectedRecordData(cursor.getString(cursor
							.getColumnIndex("DEVNAME")), cursor.getString(cursor
							.getColumnIndex("DEVADDRESS")))));
		}
		cursor.close();
		return list;
	}

	public List<BleConnectedRecordData> getRecordedRtrivr() {
		ArrayList<BleConnectedRecordData> list = new ArrayList<BleConnectedRecordData>();
		Cursor cursor = queryTheCursor();
		while (cursor.moveToNext()) {
			list.add(new BleConnectedRecordData(cursor.getString(cursor
					.getColumnIndex("DEVNAME")), cursor.getString(cursor
					.getColumnIndex("DEVADDRESS"))));
		}
		cursor.close();
		return list;
	}
	/**
	 * Collects all matches but returns only the first one, or null when no row has that address.
	 */
	public BleConnectedRecordData getRecordedByAddress(String address) {
		ArrayList<BleConnectedRecordData> list = new ArrayList<BleConnectedRecordData>();
		Cursor cursor = queryByAddress(address);
		while (cursor.moveToNext()) {
			list.add(new BleConnectedRecordData(cursor.getString(cursor
					.getColumnIndex("DEVNAME")), cursor.getString(cursor
					.getColumnIndex("DEVADDRESS"))));
		}
		cursor.close();
		return list.size() == 0 ? null : list.get(0);
	}
	/**
	 * Scans the whole table and keeps looping after a match; the comparison is exact and
	 * case-sensitive String.equals.
	 */
	public boolean queryDevAddress(BleConnectedRecordData rtrivrData) {
		Cursor c = queryTheCursor();
		boolean exist = false;
		String AddressTemp;
		while (c.moveToNext()) {
			DebugLogger.d(
					TAG,
					"query--->"
							+ c.getString(c.getColumnIndex("DEVNAME")));
			AddressTemp = c.getString(c.getColumnIndex("DEVADDRESS"));
			DebugLogger.d(TAG, "query--->" + AddressTemp);
			if (AddressTemp.equals(rtrivrData.getAddress())) {
				exist = true;
			}
		}
		c.close();
		return exist;
	}
	/**
	 * If several rows share the address, the name from the last matching row wins; the result is
	 * null when none match.
	 */
	public String queryDevName(BluetoothDevice device) {
		Cursor c = queryTheCursor();
		String NameTemp = null;
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndex("DEVNAME"));
			String address = c.getString(c.getColumnIndex("DEVADDRESS"));
			DebugLogger.d(TAG, "query--->" + name);
			DebugLogger.d(TAG, "query--->" + address);
			if (address.equals(device.getAddress())) {
				NameTemp = name;
			}
		}
		c.close();
		return NameTemp;
	}
	
	/**
	 * Returns false without writing when the address is already stored; otherwise it inserts one
	 * row and returns true.
	 */
	public boolean saveNewRtrivr(BleConnectedRecordData rtrivrData) {
		if(queryDevAddress(rtrivrData)){
			return false;
		}else{
		ContentValues cv = new ContentValues();
		cv.put("DEVADDRESS", rtrivrData.getAddress());
		cv.put("DEVNAME", rtrivrData.getName());
		db.insert("connected_record", null, cv);
		}return true;
	}
	
	
	/**
	 * Changes only DEVNAME; if no row has the address, nothing is updated and no row is inserted.
	 */
	public void updateDevRecord(BleConnStateData rtrivrData) {
		ContentValues cv = new ContentValues();
		cv.put("DEVNAME", rtrivrData.getName());
		db.update("connected_record", cv, "DEVADDRESS=?",
				new String[] { rtrivrData.getAddress() });
	}
	
}
