/*
 * Keeps one row of BLE device alert settings per device address in a SQLite table and moves a row
 * to and from a single BleSettingsRecordData object owned by the manager. The constructor opens a
 * writable database through DBHelper with the table's CREATE statement. saveNewSettings adds a row
 * of defaults for an address not yet stored, readSettingsData fills the shared object from the
 * matching row, and writeSettingsData updates that row from a caller's object. closeDB closes the
 * database and drops the context, so it belongs after the last read or write.
 */
package cn.sollarix.component.ble;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;

public class SettingsRecordDBManager {
	
	private final static String TAG = "SettingsRecordDBManager"; 
	private DBHelper helper;
	
	private SQLiteDatabase db;
	
	private final static String mSQLiteName = "dev_settings";
	/**
	 * Single result object reused by every lookup; readSettingsData hands out this same instance
	 * each time, so a caller holding it sees the values of later lookups.
	 */
	BleSettingsRecordData mSettingsRecordData;
    private Context mContext;
	
	public SettingsRecordDBManager(Context context) {
		// Flags are stored as INTEGER and the alarm source as TEXT; the statement is handed to
		// DBHelper together with the database name dev_settings.
		String sql = "CREATE TABLE IF NOT EXISTS settingstable(_id INTEGER PRIMARY KEY AUTOINCREMENT, "//编号id
				+ "DEVADDRESSAB TEXT, "//设备地址
				+ "ANTICONENABLE INTEGER, "//反向寻回连接提醒
				+ "MOBILECONENABLE INTEGER, "//手机连接提醒
				+ "ANTILOSTENABLE INTEGER, "//反向寻回丢失提醒
				+ "MOBILELOSTENABLE INTEGER, "//手机丢失提醒
				+ "MOBILEVIBRATOR INTEGER, "//手机丢失震动
				+ "MOBILEALARMTIME INTEGER, "//手机丢失三分钟
				+ "MOBILERECONNECT INTEGER, "//手机丢失自动重连
				+ "MOBLIELIGHT INTEGER, "//手机丢失灯光闪烁
				+ "ANTILOSTZOONENABLE INTEGER, "//反向寻回丢失禁区警报
				+ "ANTILOSTLEVEL INTEGER, "//反向寻回丢失报警级别
				+ "MOBILEALARMSRC TEXT)";//手机丢失报警来源
				
        helper = new DBHelper(context, mSQLiteName, sql);
        // Opened once here and kept open for the life of the manager; every query, insert and
        // update below runs on this handle.
        db = helper.getWritableDatabase();
        DebugLogger.d(TAG, "SettingsInfoDBManager Create");
        
        mContext = context;
        
        mSettingsRecordData = new BleSettingsRecordData();
	}
	
	private String getDefaultRingtoneUri(int type) {
		// With no ringtone chosen on the phone, the default URI of the type stands in.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, type);
		return (uri != null ? uri : RingtoneManager.getDefaultUri(type)).toString();
	}
	
	/**
	 * Walks every row, logging each column, and copies a row into mSettingsRecordData when its
	 * address equals devAddressAB exactly. Integer columns become booleans by > 0, so 1 gives true
	 * and 0 gives false; ANTILOSTLEVEL and MOBILEALARMSRC are copied as stored. If several rows
	 * share the address, the last one read wins; if none matches, the object keeps its earlier
	 * values and false is returned.
	 */
	private boolean queryDevAddress(String devAddressAB) {
		
		Cursor cursor = queryTheCursor();
		boolean found = false;

		while (cursor.moveToNext()) {

			String devAddress = cursor.getString(cursor.getColumnIndex("DEVADDRESSAB"));
			DebugLogger.d(TAG, "query address--->" + devAddress);
			
			int rtrivrConEnable = cursor.getInt(cursor.getColumnIndex("ANTICONENABLE"));
			DebugLogger.d(TAG, "query rtrivrConEnable--->" + rtrivrConEnable);
			
			int mobileConEnable= cursor.getInt(cursor.getColumnIndex("MOBILECONENABLE"));
			DebugLogger.d(TAG, "query mobileConEnable--->" + mobileConEnable);
			
			int rtrivrDisconEnable= cursor.getInt(cursor.getColumnIndex("ANTILOSTENABLE"));
			DebugLogger.d(TAG, "query rtrivrDisconEnable--->" + rtrivrDisconEnable);
			
			int mobileDisconEnable= cursor.getInt(cursor.getColumnIndex("MOBILELOSTENABLE"));
			DebugLogger.d(TAG, "query mobileDisconEnable--->" + mobileDisconEnable);
			
			int mobileVibrator= cursor.getInt(cursor.getColumnIndex("MOBILEVIBRATOR"));
			DebugLogger.d(TAG, "query mobileVibrator--->" + mobileVibrator);
			
			String mobileAlarmSrc = cursor.getString(cursor.getColumnIndex("MOBILEALARMSRC"));
			DebugLogger.d(TAG, "query mobileAlarmSrc--->" + mobileAlarmSrc);
			
			int mobileReconnect= cursor.getInt(cursor.getColumnIndex("MOBILERECONNECT"));
			DebugLogger.d(TAG, "query mobileReconnect--->" + mobileReconnect);
			
			int mobileLight= cursor.getInt(cursor.getColumnIndex("MOBLIELIGHT"));
			DebugLogger.d(TAG, "query mobileLight--->" + mobileLight);
			
			int antilostZoonEnable= cursor.getInt(cursor.getColumnIndex("ANTILOSTZOONENABLE"));
			DebugLogger.d(TAG, "query antilostZoonEnable--->" + antilostZoonEnable);
			
			int antilostLevel= cursor.getInt(cursor.getColumnIndex("ANTILOSTLEVEL"));
			DebugLogger.d(TAG, "query antilostLevel--->" + antilostLevel);
			
			int mobileAlarmTime= cursor.getInt(cursor.getColumnIndex("MOBILEALARMTIME"));
			DebugLogger.d(TAG, "query mobileAlarmTime--->" + mobileAlarmTime);

			if (devAddress.equals(devAddressAB)) {
				//read the object user's data
				
				mSettingsRecordData.setDevAddress(devAddress);
				mSettingsRecordData.setRtrivrConNotification((rtrivrConEnable > 0) ? true : false);
				mSettingsRecordData.setMobileConNotification((mobileConEnable > 0) ? true : false);
				mSettingsRecordData.setRtrivrDisconNotification((rtrivrDisconEnable > 0) ? true : false);
				mSettingsRecordData.setMobileDisconNotification((mobileDisconEnable > 0) ? true : false);
				mSettingsRecordData.setMobileVibrator((mobileVibrator > 0) ? true : false);
				mSettingsRecordData.setMobileAlarmTime((mobileAlarmTime > 0) ? true : false);
				mSettingsRecordData.setMobileReconnect((mobileReconnect> 0) ? true : false);
				mSettingsRecordData.setMobileLight((mobileLight> 0) ? true : false);
				mSettingsRecordData.setAntilostZoonEnable((antilostZoonEnable> 0) ? true : false);
				mSettingsRecordData.setAntilostLostLevel((antilostLevel));
				mSettingsRecordData.setMobileAlarmSrc((mobileAlarmSrc));

				found = true;
			}
		}//while end
		
		// The loop does not stop at a match, so the cursor is closed only after the whole table
		// has been read.
		cursor.close();
		
		return found;
		
	}
	
	private Cursor queryTheCursor() {

		String sql = "SELECT * FROM settingstable";

		return db.rawQuery(sql, null);

	}
	
	/**
	 * Binds the address as a ? argument, so SQLite does the matching instead of a scan in Java.
	 */
	private Cursor queryByAddress(String devAddressAB) {
		
		String sql = "SELECT * FROM settingstable where DEVADDRESSAB=?";
		
		return db.rawQuery(sql, new String[] { devAddressAB });
	}
	
/*public -------------------------*/    
	public void closeDB() {
        db.close();
        DebugLogger.d(TAG, "closeDB");
        mContext = null;
    }
	
	/**
	 * The lookup's result is ignored, so for an unknown address this returns the shared object
	 * unchanged, which is a newly constructed object if nothing was read yet.
	 */
	public BleSettingsRecordData readSettingsData(String devAddressAB) {
		 
		queryDevAddress(devAddressAB);
		return mSettingsRecordData;
	}
	
	/**
	 * Inserts a default row only when no row has the address and returns true just in that case;
	 * for a known address it returns false and, through the lookup, leaves that row's values in
	 * mSettingsRecordData. Example: a new address gets connection and loss alerts, vibration and
	 * reconnect set to 1, alarm time, light and zone set to 0, level 6, and the phone's ringtone
	 * URI as alarm source.
	 */
	public boolean saveNewSettings(String devAddressAB) {
		int isSaved = 0;
		boolean ret = false;
		
  		isSaved = queryDevAddress(devAddressAB) ? 1 : 0;
  		if (isSaved == 0) {
  			// Uses mContext, which closeDB sets to null.
  			String uriStr = getDefaultRingtoneUri(RingtoneManager.TYPE_RINGTONE);
  			ContentValues cv = new ContentValues();

	         cv.put("DEVADDRESSAB", devAddressAB);
	         cv.put("ANTICONENABLE", 1);
	         cv.put("MOBILECONENABLE", 1);
	         cv.put("ANTILOSTENABLE", 1);
	         cv.put("MOBILELOSTENABLE", 1);
	         cv.put("MOBILEVIBRATOR", 1);
	         cv.put("MOBILEALARMTIME", 0);
	         cv.put("MOBILERECONNECT", 1);
	         cv.put("MOBLIELIGHT", 0);
	         cv.put("ANTILOSTZOONENABLE", 0);
	         cv.put("ANTILOSTLEVEL", 6);
	         cv.put("MOBILEALARMSRC", uriStr);

	         db.insert("settingstable", null, cv);
	         
	         ret = true;
  		}
  		
  		return ret;
	}
	
	/**
	 * Updates only the row whose address matches the object's address and writes every column, so
	 * each field of the object replaces the stored value. No row is inserted: for an address never
	 * saved through saveNewSettings the update changes nothing.
	 */
	public void writeSettingsData(BleSettingsRecordData settingsRecordData) {
		
		ContentValues cv = new ContentValues();
         
         cv.put("DEVADDRESSAB", settingsRecordData.getDevAddress());
         cv.put("ANTICONENABLE", settingsRecordData.getRtrivrConNotification());//Anti confor reconnect alarm
         cv.put("MOBILECONENABLE", settingsRecordData.getMobileConNotification());//Mobile connect alarm
         cv.put("ANTILOSTENABLE", settingsRecordData.getRtrivrDisconNotification());//Anti confor loss alarm
         cv.put("MOBILELOSTENABLE", settingsRecordData.getMobileDisconNofitifcation());//Mobile disconnect alarm
         cv.put("MOBILEVIBRATOR", settingsRecordData.getMobileVibrator());//Mobile alarm for vibrator
         cv.put("MOBILEALARMTIME", settingsRecordData.getMobileAlarm3Min());//Anti management 3min remind
         cv.put("MOBILERECONNECT", settingsRecordData.getMobileReconnect());//alarm for reconnected
         cv.put("MOBLIELIGHT", settingsRecordData.getMobileLight());//light mobile
         cv.put("ANTILOSTZOONENABLE", settingsRecordData.getAntilostZoonEnable());//zoon out warning
         cv.put("ANTILOSTLEVEL", settingsRecordData.getAntilostLostLevel());//zoon lost warning level
         cv.put("MOBILEALARMSRC", settingsRecordData.getMobileAlarmSrc());//alarm ringtone uri
         
         db.update("settingstable", cv, "DEVADDRESSAB"+"=?", new String[] { settingsRecordData.getDevAddress() });
	}
}
