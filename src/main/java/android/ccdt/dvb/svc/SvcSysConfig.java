/*
 * Singleton service that keeps DVB receiver settings in step across a user-data content provider
 * row, the program database and a native layer reached through JniSystemConfig. Volume and audio
 * mode changes reach the device at once and are saved after a short debounce, and parental rating
 * is saved the same way, all through messages on one Handler. That Handler also takes native time
 * and time-zone events and user-data change notifications. When the user-data row changes, the
 * handler re-reads it, updates the cached fields, and rewrites localized names and preferred
 * audio, subtitle and teletext streams in the program tables. Registered OnEventListener objects
 * hear of volume, audio mode, time, date and zone changes, while video window, LED panel and
 * DiSEqC motor calls pass straight to native.
 */
package android.ccdt.dvb.svc;

import android.app.AlarmManager;
import android.ccdt.dvb.data.AppUiState;
import android.ccdt.dvb.data.AudioMode;
import android.ccdt.dvb.data.FpLedBackgroundMode;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.data.VideoAspectMode;
import android.ccdt.dvb.data.VideoScreenRatio;
import android.ccdt.dvb.data.VideoStandard;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.dvb.data.VideoWindow;
import android.ccdt.dvb.jni.JniSystemConfig;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.UsersData;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Built only through getInstance. The constructor must run on a thread with a Looper, because
 * mHandler is created in a field initializer with the no-argument Handler constructor, which binds
 * to the constructing thread's Looper.
 */
public final class SvcSysConfig {
    private static final DvbLog sLog = new DvbLog(SvcSysConfig.class);
    
    
    // for singleton mode relative
    //========================================================
    private static int[] sMutex = new int[0];
    /**
     * Double-checked singleton: sMutex, an empty array used only as a lock, guards creation. The
     * volatile field makes the fully built instance visible to threads that skip the lock in
     * getInstance.
     */
    private static volatile SvcSysConfig sSysCfg = null;
    
    
    // for message process
    //========================================================
    private boolean mValid = false;
    /**
     * Assigned only at the end of the constructor and replaced by every getInstance call with a
     * non-null context, so resolver calls and broadcasts use the most recent caller's context.
     * While the constructor runs it is still null, so setVolumeWithoutSaving skips its DvbSystem
     * writes during synchronizeUserConfig.
     */
    private Context mContext = null;
    /**
     * Set semantics: adding the same listener twice keeps one entry. Add and remove are
     * synchronized on this instance, and the handler walks the set when it fires callbacks.
     */
    private Set<OnEventListener> mListeners = new HashSet<OnEventListener>();
    

    // for configuration information
    //========================================================
    private int mTimeZoneOffset = 480; // in minute
    private int mParentRating = 0;
    /**
     * 0 saves volume in the global user-data row and 1 saves it per program in the programs table
     * Volume column; any other stored value is logged and treated as 0.
     */
    private int mAudioVolumeStyle = 0;
    /**
     * Same 0/1 meaning as mAudioVolumeStyle, but for audio mode: the global AudioMode column or
     * the per-program VolBalance column.
     */
    private int mAudioModeStyle = 0;
    /**
     * Stays -1 until the user-data row is read. The handler adopts the first value it sees without
     * rebuilding names, and only a later positive change runs cfgChg4LanguageCode.
     */
    private int mLanguageCode = -1;
    /**
     * Two preference slots, read from the columns AudioLanguageCode0 and AudioLanguageCode1; slot
     * 0 is tried first when choosing each program's stream. The subtitle and teletext arrays below
     * use the same layout.
     */
    private int[] mAudioLanguageCode = {-1, -1};
    private int[] mSubtitleLanguageCode = {-1, -1};
    private int[] mTeletextLanguageCode = {-1, -1};
    /**
     * 0 means no date has been accepted yet. The TimeAdjust handler seeds or updates it and passes
     * the old value to onDateChanged.
     */
    private int mSyncedMjd = 0;
    /**
     * hmsBcd of the last accepted time event. Because -1 never matches a valid event, the first
     * successful sync always notifies onTimeAdjusted.
     */
    private int mSyncedHmsBcd = -1;
    /**
     * Zone in whole hours as last applied. Integer.MIN_VALUE makes the first TimeZoneAdjust always
     * notify listeners and set the AlarmManager zone.
     */
    private int mSyncedTimeZone = Integer.MIN_VALUE;
    
    
    //========================================================
    // for user config detect relative
    private final String updateSelection = "_id = ?";
    /**
     * Together with updateSelection, every user-data update targets the row whose _id is 1, while
     * reads take whatever row moveToFirst lands on.
     */
    private final String[] updateSelectionArgs = {"1"};
    
    
    // audio stream used for volume and mute control
    private final static int AudioSource = AudioManager.STREAM_MUSIC;

    
    //for locale change
    private AppUiState mAppUiState = AppUiState.UnknownState;
    /**
     * Guards the receiver registration in the constructor.
     */
    private boolean mReceiverIsReg = false;
    /**
     * System property that holds the default zone's current UTC offset in minutes, as a decimal
     * string, written on ACTION_TIMEZONE_CHANGED.
     */
    private static final String TIMEZONE_OFFSET_PROPERTY = "persist.sys.timezone_offset";

	/**
	 * Static, so it is shared by every instance. The TimeZoneAdjust handler rewrites it as
	 * GMT+h:00 or GMT-h:00.
	 */
	public static String sTimeZoneStr = "GMT";

    // add for volume 
    private AudioManager mAudioManager = null;
    /**
     * When false, setAudioVolumeInner leaves the stream alone and returns -1. That result also
     * stops setVolume from saving and setVolumeWithoutSaving from recording VolumeSrc and
     * VolumeDst.
     */
    private boolean mbEnableChangeAudioVolume = true;


	/**
	 * Delays in milliseconds before each message is handled. For the save messages the sender
	 * first removes any pending message with the same id, so a burst of calls inside the window
	 * ends in one database write carrying the last value.
	 */
	private static final class MessageProcDelay
	{
		public static final int TimeAdjust = 0;
		public static final int TimeZoneAdjust = 0;		
		public static final int UserDataChanged = 500;
		public static final int SaveAudioVolume = 300;
		public static final int SaveAudioMode = 300;
		public static final int SaveParentRating = 300;
	}

    /**
     * Values of Message.what for mHandler; the arguments each case expects in arg1 and arg2 are
     * described at that case in handleMessage.
     */
    private static final class MessageId
    {
        public static final int UserDataChanged = 0;
        public static final int SaveAudioVolume = 1;
        public static final int SaveAudioMode = 2;
        public static final int SaveParentRating = 3;
        public static final int TimeAdjust = 5;
        public static final int TimeZoneAdjust = 6;
    }
    
    /**
     * Broadcast action sent after a successful time sync that changed the stored time. The MJD
     * travels under the extra named by ADJUST_TIME_MJD.
     */
    public static final String ADJUST_TIME = "cn.mivinex.dvbplayer.utils.LivePlayHelper.ADJUST_TIME";
    public static final String ADJUST_TIME_MJD = "mjd";

    /**
     * Every callback has an empty body, so a subclass overrides only what it needs. Callbacks
     * raised by the handler run on mHandler's thread, while onAudioVolumeChanged can also come
     * from setAudiotMute on the caller's thread.
     */
    public static abstract class OnEventListener
    {
        public void onDateChanged(int fromMjd, int toMjd) {}
        public void onTimeAdjusted(int mjd, int hmsBcd) {}
        public void onTimeZoneAdjusted(int timeZone) {}
        public void onAudioVolumeChanged(int volume) {}
        public void onAudioModeChanged(AudioMode mode) {}
    }
    
    /**
     * A null listener is logged and ignored.
     */
    public synchronized void setOnEventListener(OnEventListener listener)
    {
        if(listener == null)
        {
            sLog.LOGE("setOnEventListener(), invalid param! ");
        }
        else
        {
            mListeners.add(listener);
        }
    	
    	return;
    }
    /**
     * Removing a listener that is not registered changes nothing; null is logged and ignored.
     */
    public synchronized void clrOnEventListener(OnEventListener listener)
    {
        if(listener == null)
        {
            sLog.LOGE("clrOnEventListener(), invalid param! ");
        }
        else
        {
            mListeners.remove(listener);
        }
    	
    	return;
    }
    

	/**
	 * Rewrites localized names for language langCode. Three queries, each filtered by
	 * LanguageCode, produce update operations keyed by _id, and all of them go to the provider in
	 * one applyBatch call. A query that returns null or no rows only logs, so with no matches
	 * anywhere no batch is sent. mLanguageCode is set before any query, so it changes even when
	 * every update fails.
	 */
	private final void cfgChg4LanguageCode(int langCode)
    {
    	mLanguageCode = langCode;
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	
    	ContentProviderOperation op = null;
		ContentProviderResult[] cpRes = null;
    	
		String selection = "LanguageCode = ? ";
		String[] selectionArgs = { String.valueOf(langCode) };
		// Each row gives a ProgramId and its ProgramName in this language. The name is copied into
		// ServiceName of the programs row whose _id equals that ProgramId.
		Cursor allProgramsCur = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAM_NAME, null, selection, selectionArgs, null);
		if( allProgramsCur != null && allProgramsCur.moveToFirst() ) 
		{
			sLog.LOGD("cfgChg4LanguageCode(), add Update Service Name over by Change LanguageCode!");
			int programIdIndex = allProgramsCur.getColumnIndex("ProgramId");
			int programNameIndex = allProgramsCur.getColumnIndex("ProgramName");
			
			String programName;
			int programKey;
			do
			{
				programKey = allProgramsCur.getInt(programIdIndex);
				programName = allProgramsCur.getString(programNameIndex);
				
				ContentValues values = new ContentValues();
	            values.put("ServiceName", programName);
	            String[] selectionArgsId = {String.valueOf(programKey)};
				op = ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS).withSelection("_id = ? ",selectionArgsId).withValues(values).build();
				ops.add(op);
			}
			while (allProgramsCur.moveToNext());
			allProgramsCur.close();
		}
		else
		{
			sLog.LOGE("cfgChg4LanguageCode(), get ProgramName failed,langCode="+langCode);
			if( allProgramsCur != null )
			{
				allProgramsCur.close();
			}
		}

		// Second pass: the ProgramProvider text for each ProgramId goes into ProviderName of the
		// same programs rows.
		Cursor allProgramsCur2 = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAM_PROVIDER, null, selection, selectionArgs, null);
		if( allProgramsCur2 != null && allProgramsCur2.moveToFirst() ) 
		{
			sLog.LOGD("cfgChg4LanguageCode(), add Update Program Name over by Change LanguageCode!");
			int programIdIndex = allProgramsCur2.getColumnIndex("ProgramId");
			int programNameIndex = allProgramsCur2.getColumnIndex("ProgramProvider");
			
			String programName;
			int programKey;
			do
			{
				programKey = allProgramsCur2.getInt(programIdIndex);
				programName = allProgramsCur2.getString(programNameIndex);
				
				ContentValues values = new ContentValues();
	            values.put("ProviderName", programName);
	            String[] selectionArgsId = {String.valueOf(programKey)};
				op = ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS).withSelection("_id = ? ",selectionArgsId).withValues(values).build();
				ops.add(op);
			}
			while (allProgramsCur2.moveToNext());
			allProgramsCur2.close();
		}
		else
		{
			sLog.LOGE("cfgChg4LanguageCode(), get ProgramProvider failed,langCode="+langCode);
			if( allProgramsCur2 != null )
			{
				allProgramsCur2.close();
			}
		}

		// Third pass: BouquetName for each BouquetKey, written to the bouquets table row with that
		// _id.
		Cursor allBouquetsCur = mContext.getContentResolver().query(Program.URI.TABLE_BOUQUETS_NAME, null, selection, selectionArgs, null);
		if( allBouquetsCur != null && allBouquetsCur.moveToFirst() ) 
		{
			int bouquetKeyIndex = allBouquetsCur.getColumnIndex("BouquetKey");
			int bouquetNameIndex = allBouquetsCur.getColumnIndex("BouquetName");
			
			String bouquetName;
			int bouquetKey;
			do
			{
				bouquetKey = allBouquetsCur.getInt(bouquetKeyIndex);
				bouquetName = allBouquetsCur.getString(bouquetNameIndex);
				
				ContentValues values = new ContentValues();
	            values.put("BouquetName", bouquetName);
	            String[] selectionArgsId = {String.valueOf(bouquetKey)};
				op = ContentProviderOperation.newUpdate(Program.URI.TABLE_BOUQUETS).withSelection("_id = ? ",selectionArgsId).withValues(values).build();
				ops.add(op);
			}
			while (allBouquetsCur.moveToNext());
			sLog.LOGD("cfgChg4LanguageCode(), add Update Bouquet Name over by Change LanguageCode!");
			allBouquetsCur.close();
		}
		else
		{
			sLog.LOGE("cfgChg4LanguageCode(), get BouquetName failed,langCode="+langCode);
			if( allBouquetsCur != null )
			{
				allBouquetsCur.close();
			}
		}
		
		// The batch runs against the provider authority string. A result counts as good only if it
		// carries a URI whose last segment parses to a number of at least 0; anything else is
		// logged. Exceptions from the batch or from parsing land in the catch below and are only
		// printed, so this step never throws.
		if( !ops.isEmpty() )
		{
			try
			{
				cpRes = mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
				if( cpRes != null && cpRes.length > 0 )
				{
					for( ContentProviderResult x : cpRes )
					{
						int res = -1;
						if( x != null && x.uri != null )
						{
							res = Integer.parseInt(x.uri.getLastPathSegment());
							if( res >= 0 )
							{
								continue;
							}
							else
							{// error
								sLog.LOGE("cfgChg4LanguageCode(), [3] update failed! uri="+x.uri);
							}
						}
						else
						{
							sLog.LOGE("cfgChg4LanguageCode(), [2] update failed! ");
						}
					}
				}
				else
				{
					sLog.LOGE("cfgChg4LanguageCode(), [1] update failed! ");
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		return;
    }

    /**
     * For each program, chooses the audio stream that matches the preferred languages and stores
     * its PID, PES type, FTA flag and language code in the programs row; langCode is kept by
     * reference as mAudioLanguageCode. Codes are tried in array order, and procServKeys records
     * programs that already have a stream. Example: codes {A, B} and program 7 has streams in
     * both; the A pass records 7 and the B pass skips it.
     */
    private final void cfgChg4AudioLanguageCode(int[] langCode)
    {
    	mAudioLanguageCode = langCode;
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	
    	ContentProviderOperation op = null;
		ContentValues cvs = null;
		ContentProviderResult[] cpRes = null;
		
		Set<Integer> procServKeys = new HashSet<Integer>();
		for(int languageCode : langCode)
		{
			// A code of 0 or below marks an empty slot and is skipped.
			if( languageCode > 0 )
			{
				String selection = "LangCode = ? AND Type = ? ";
				// Element-stream rows of Type 1 are the ones this method writes as audio; the
				// subtitle and teletext variants query Types 3 and 2.
				String[] selectionArgs = { String.valueOf(languageCode), String.valueOf(1) };
		        Cursor cur = mContext.getContentResolver().query(Program.URI.TABLE_ELEMENT_STREAM, null, selection, selectionArgs, null);
		        if( cur == null )
		        {// error
		        	sLog.LOGE("cfgChg4AudioLanguageCode(), query audio es failed! languageCode=0x"+Integer.toHexString(languageCode));
		        	continue;
		        }
		        else if( !cur.moveToFirst() )
		        {
		        	cur.close();
		        	continue;
		        }

		    	{
		    		// ProgramId is required through getColumnIndexOrThrow; the other columns are
		    		// looked up without throwing.
		    		int indexServKey = cur.getColumnIndexOrThrow("ProgramId");
		    		int indexPid = cur.getColumnIndex("StreamPid");
		    		int indexPesType = cur.getColumnIndex("PesType");
		    		int indexFtaFlag = cur.getColumnIndex("FTAFlag");
		    		int indexLangCode = cur.getColumnIndex("LangCode");
		        	do
			        {
		        		int servKey = cur.getInt(indexServKey);
		        		// A program can have several matching rows for one language; only the
		        		// first row returned is used. The continue jumps to the moveToNext test,
		        		// so iteration goes on.
		        		if( procServKeys.contains(servKey) )
		        		{// have been processed
		        			continue;
		        		}
		        		procServKeys.add(servKey);
		        		
		        		cvs = new ContentValues();

		        		cvs.put("AudioStreamPid", cur.getInt(indexPid));
		        		cvs.put("AudioPesType", cur.getInt(indexPesType));
		        		cvs.put("AudioFtaFlag", cur.getInt(indexFtaFlag));
		        		cvs.put("AudioLangCode", cur.getInt(indexLangCode));
		        		
		                String selectionId = "_id = ? ";
		        		String[] selectionArgsId = { String.valueOf(servKey) };
		        		op = ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS).withSelection(selectionId, selectionArgsId).withValues(cvs).build();
		        		ops.add(op);
			        }while(cur.moveToNext());
			        cur.close();
		    	}
			}
		}

		// Same batch apply and result check as in cfgChg4LanguageCode.
		if( !ops.isEmpty() )
		{
			try
			{
				cpRes = mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
				if( cpRes != null && cpRes.length > 0 )
				{
					for( ContentProviderResult x : cpRes )
					{
						int res = -1;
						if( x != null && x.uri != null )
						{
							res = Integer.parseInt(x.uri.getLastPathSegment());
							if( res >= 0 )
							{
								continue;
							}
							else
							{// error
								sLog.LOGE("cfgChg4AudioLanguageCode(), [3] update failed! uri="+x.uri);
							}
						}
						else
						{
							sLog.LOGE("cfgChg4AudioLanguageCode(), [2] update failed! ");
						}
					}
				}
				else
				{
					sLog.LOGE("cfgChg4AudioLanguageCode(), [1] update failed! ");
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		return;
    }

    /**
     * Subtitle counterpart using Type 3 rows and the Subtitle columns, with the stream's language
     * code stored in SubtitleStreamDesc. Slot order and the rule that a program keeps its first
     * match are the same as for audio.
     */
    private final void cfgChg4SubtitleLanguageCode(int[] langCode)
    {
    	mSubtitleLanguageCode = langCode;
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	
    	ContentProviderOperation op = null;
		ContentValues cvs = null;
		ContentProviderResult[] cpRes = null;
		
		Set<Integer> procServKeys = new HashSet<Integer>();
		for(int languageCode : langCode)
		{
			if( languageCode > 0 )
			{
				String selection = "LangCode = ? AND Type = ? ";
				String[] selectionArgs = { String.valueOf(languageCode), String.valueOf(3) };
		        Cursor cur = mContext.getContentResolver().query(Program.URI.TABLE_ELEMENT_STREAM, null, selection, selectionArgs, null);
		        if( cur == null )
		        {// error
		        	sLog.LOGE("cfgChg4SubtitleLanguageCode(), query subtitle es failed! languageCode=0x"+Integer.toHexString(languageCode));
		        	continue;
		        }
		        else if( !cur.moveToFirst() )
		        {
		        	cur.close();
		        	continue;
		        }

		    	{
		    		int indexServKey = cur.getColumnIndexOrThrow("ProgramId");
		    		int indexPid = cur.getColumnIndex("StreamPid");
		    		int indexPesType = cur.getColumnIndex("PesType");
		    		int indexFtaFlag = cur.getColumnIndex("FTAFlag");
		    		int indexLangCode = cur.getColumnIndex("LangCode");
		        	do
			        {
		        		int servKey = cur.getInt(indexServKey);
		        		if( procServKeys.contains(servKey) )
		        		{// have been processed
		        			continue;
		        		}
		        		procServKeys.add(servKey);
		        		
		        		cvs = new ContentValues();

		        		cvs.put("SubtitleStreamPid", cur.getInt(indexPid));
		        		cvs.put("SubtitlePesType", cur.getInt(indexPesType));
		        		cvs.put("SubtitleFtaFlag", cur.getInt(indexFtaFlag));
		        		cvs.put("SubtitleStreamDesc", cur.getInt(indexLangCode));
		        		
		                String selectionId = "_id = ? ";
		        		String[] selectionArgsId = { String.valueOf(servKey) };
		        		op = ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS).withSelection(selectionId, selectionArgsId).withValues(cvs).build();
		        		ops.add(op);
			        }while(cur.moveToNext());
			        cur.close();
		    	}
			}
		}

		if( !ops.isEmpty() )
		{
			try
			{
				cpRes = mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
				if( cpRes != null && cpRes.length > 0 )
				{
					for( ContentProviderResult x : cpRes )
					{
						int res = -1;
						if( x != null && x.uri != null )
						{
							res = Integer.parseInt(x.uri.getLastPathSegment());
							if( res >= 0 )
							{
								continue;
							}
							else
							{// error
								sLog.LOGE("cfgChg4SubtitleLanguageCode(), [3] update failed! uri="+x.uri);
							}
						}
						else
						{
							sLog.LOGE("cfgChg4SubtitleLanguageCode(), [2] update failed! ");
						}
					}
				}
				else
				{
					sLog.LOGE("cfgChg4SubtitleLanguageCode(), [1] update failed! ");
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		return;
    }

    /**
     * Teletext counterpart using Type 2 rows and the Teletext columns, with the language code
     * stored in TeletextStreamDesc. Slot order and the first-match rule per program are the same
     * as for audio.
     */
    private final void cfgChg4TeletextLanguageCode(int[] langCode)
    {
    	mTeletextLanguageCode = langCode;
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	
    	ContentProviderOperation op = null;
		ContentValues cvs = null;
		ContentProviderResult[] cpRes = null;
		
		Set<Integer> procServKeys = new HashSet<Integer>();
		for(int languageCode : langCode)
		{
			if( languageCode > 0 )
			{
				String selection = "LangCode = ? AND Type = ? ";
				String[] selectionArgs = { String.valueOf(languageCode), String.valueOf(2) };
		        Cursor cur = mContext.getContentResolver().query(Program.URI.TABLE_ELEMENT_STREAM, null, selection, selectionArgs, null);
		        if( cur == null )
		        {// error
		        	sLog.LOGE("cfgChg4TeletextLanguageCode(), query teletext es failed! languageCode=0x"+Integer.toHexString(languageCode));
		        	continue;
		        }
		        else if( !cur.moveToFirst() )
		        {
		        	cur.close();
		        	continue;
		        }

		    	{
		    		int indexServKey = cur.getColumnIndexOrThrow("ProgramId");
		    		int indexPid = cur.getColumnIndex("StreamPid");
		    		int indexPesType = cur.getColumnIndex("PesType");
		    		int indexFtaFlag = cur.getColumnIndex("FTAFlag");
		    		int indexLangCode = cur.getColumnIndex("LangCode");
		        	do
			        {
		        		int servKey = cur.getInt(indexServKey);
		        		if( procServKeys.contains(servKey) )
		        		{// have been processed
		        			continue;
		        		}
		        		procServKeys.add(servKey);
		        		
		        		cvs = new ContentValues();

		        		cvs.put("TeletextStreamPid", cur.getInt(indexPid));
		        		cvs.put("TeletextPesType", cur.getInt(indexPesType));
		        		cvs.put("TeletextFtaFlag", cur.getInt(indexFtaFlag));
		        		cvs.put("TeletextStreamDesc", cur.getInt(indexLangCode));
		        		
		                String selectionId = "_id = ? ";
		        		String[] selectionArgsId = { String.valueOf(servKey) };
		        		op = ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS).withSelection(selectionId, selectionArgsId).withValues(cvs).build();
		        		ops.add(op);
			        }while(cur.moveToNext());
			        cur.close();
		    	}
			}
		}

		if( !ops.isEmpty() )
		{
			try
			{
				cpRes = mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
				if( cpRes != null && cpRes.length > 0 )
				{
					for( ContentProviderResult x : cpRes )
					{
						int res = -1;
						if( x != null && x.uri != null )
						{
							res = Integer.parseInt(x.uri.getLastPathSegment());
							if( res >= 0 )
							{
								continue;
							}
							else
							{// error
								sLog.LOGE("cfgChg4TeletextLanguageCode(), [3] update failed! uri="+x.uri);
							}
						}
						else
						{
							sLog.LOGE("cfgChg4TeletextLanguageCode(), [2] update failed! ");
						}
					}
				}
				else
				{
					sLog.LOGE("cfgChg4TeletextLanguageCode(), [1] update failed! ");
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		return;
    }
    
    /**
     * Debounced saves, user-data resync and native time events all run here, on the thread whose
     * Looper the handler bound to at construction. Because they share this one queue, these paths
     * run one at a time in posting order.
     */
    private final Handler mHandler = new Handler()
    {
    	@Override
		public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
			// arg1 carries the observer's selfChange flag, which is only logged. The row is
			// re-read and compared field by field with the cached values, and work is done only
			// for fields that differ.
			case MessageId.UserDataChanged:
				{
					final boolean selfChange = (msg.arg1 == 0) ? false : true;
					
					if( mContext == null )
					{// error
						sLog.LOGE("handleMessage(), [UserDataChanged] invalid param! mContext="+mContext);
					}
					else
					{
						sLog.LOGD("handleMessage(), [UserDataChanged] selfChange="+selfChange+", listenerCnt="+sSysCfg.mListeners.size());

						Cursor cur = mContext.getContentResolver().query(UsersData.URI.TABLE_USERSDATA, null, null, null, null);
						if( cur != null && cur.moveToFirst() )
						{// sync
							// Volume is re-applied only when the save style itself changes. A
							// plain AudioVolume change, such as the one a SaveAudioVolume message
							// writes, leaves the style equal and is not applied again here.
							int audioVolumeStyle = cur.getInt(cur.getColumnIndex("AudioVolumeSaveStyle"));
							if( audioVolumeStyle != mAudioVolumeStyle )
							{
								sLog.LOGD("handleMessage(), [UserDataChanged] audio volume save style changed! new="+audioVolumeStyle+", old="+mAudioVolumeStyle);

								// Switching to global applies the stored global volume without
								// saving it, since it came from the row, and tells the listeners.
								// When the stream is muted, only the style is recorded.
								if( audioVolumeStyle == 0 )
								{// global
									mAudioVolumeStyle = 0;
									
									if( !isAudioMute() )
									{
										sLog.LOGD("handleMessage(), [UserDataChanged] prepare to resume volume");
										// should resume volume
										int nAudioVolume = cur.getInt(cur.getColumnIndex("AudioVolume"));
										setVolumeWithoutSaving(nAudioVolume);
										for(OnEventListener listener : mListeners)
										{
											sLog.LOGD("handleMessage(), [UserDataChanged] listener="+listener);
											if(listener!=null)
											{
												listener.onAudioVolumeChanged(nAudioVolume);
											}
										}
									}
								}
								else if( audioVolumeStyle == 1 )
								{// program
									mAudioVolumeStyle = 1;

									// Switching to per-program reads the Volume column of the
									// program last played on the primary path. With no such
									// program, a key of 0 or below, only the style changes.
									int curServKey = SvcLivePlay.getLastServiceKey(LivePlayMode.Primary);
									if (curServKey <= 0)
									{// no program currently played
										sLog.LOGW("handleMessage(), [UserDataChanged] video primay not playing");
									}
									else
									{
										if( isAudioMute() )
										{
											sLog.LOGD("handleMessage(), [UserDataChanged] is under audio mute");
										}
										else
										{
											sLog.LOGD("handleMessage(), [UserDataChanged] prepare to resume volume");
											// should resume volume
											String[] selectionArgs = { String.valueOf(curServKey) };
											String[] projections = {"Volume"};
									        Cursor progCur = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projections, "_id = ?", selectionArgs, null);
											if (progCur != null && progCur.moveToFirst())
											{
												final int nAudioVolume = progCur.getInt(progCur.getColumnIndex("Volume"));
												setVolumeWithoutSaving(nAudioVolume);
												for(OnEventListener listener : mListeners)
												{
													sLog.LOGD("handleMessage(), [UserDataChanged] listener="+listener);
													if(listener!=null)
													{
														listener.onAudioVolumeChanged(nAudioVolume);
													}
												}
											}
											
											if (progCur != null)
											{
												progCur.close();
											}
										}
									}
								}
								else
								{// invalid
									// An unknown style value is logged and the cache falls back to
									// global without restoring any volume.
									sLog.LOGE("handleMessage(), [UserDataChanged] invalid audio volume save style! value="+audioVolumeStyle);

									mAudioVolumeStyle = 0;
								}
							}

							// Audio mode follows the same rule and is applied only when
							// AudioModeSaveStyle changes. setAudioMode queues a SaveAudioMode
							// write of the same value, and that write fires the observer again,
							// but the style then matches and nothing more happens.
							int audioModeStyle = cur.getInt(cur.getColumnIndex("AudioModeSaveStyle"));
							if( audioModeStyle != mAudioModeStyle )
							{
								sLog.LOGD("handleMessage(), [UserDataChanged] audio channel mode save style changed! new="+audioModeStyle+", old="+mAudioModeStyle);

								if( audioModeStyle == 0 )
								{// global
									mAudioModeStyle = 0;
									
									final int nAudioMode = cur.getInt(cur.getColumnIndex("AudioMode"));
									// When getEnum returns null, nothing is applied or announced
									// and only the style is recorded.
									final AudioMode mode = AudioMode.getEnum(nAudioMode);
									if( mode != null )
									{
										setAudioMode(mode);
										for(OnEventListener listener : mListeners)
										{
											if(listener!=null)
											{
												listener.onAudioModeChanged(mode);
											}
										}
									}
								}
								else if( audioModeStyle == 1 )
								{// program
									mAudioModeStyle = 1;
									
									// Per-program audio mode comes from the VolBalance column of
									// the program last played on the primary path.
									int curServKey = SvcLivePlay.getLastServiceKey(LivePlayMode.Primary);
									if (curServKey <= 0)
									{// no program currently played
										sLog.LOGW("handleMessage(), [UserDataChanged] video primay not playing");
									}
									else
									{
										String[] selectionArgs = { String.valueOf(curServKey) };
										String[] projections = {"VolBalance"};
										Cursor progCur = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projections, "_id = ?", selectionArgs, null);
										if (progCur != null && progCur.moveToFirst())
										{
											final int nAudioMode = progCur.getInt(progCur.getColumnIndex("VolBalance"));
											final AudioMode mode = AudioMode.getEnum(nAudioMode);
											if( mode != null )
											{
												setAudioMode(mode);
												for(OnEventListener listener : mListeners)
												{
													if(listener!=null)
													{
														listener.onAudioModeChanged(mode);
													}
												}
											}
										}
										
										if (progCur != null)
										{
											progCur.close();
										}
									}
								}
								else
								{// invalid
									sLog.LOGE("handleMessage(), [UserDataChanged] invalid audio mode save style! value="+audioModeStyle);

									mAudioModeStyle = 0;
								}
							}

							// A first read, with mLanguageCode still -1, only caches the code.
							// After that, a positive code that differs from the cache rebuilds the
							// localized names, and a stored 0 or negative code is ignored.
							int newLangCode = cur.getInt(cur.getColumnIndex("LanguageCode"));
							if( mLanguageCode < 0 )
							{
								mLanguageCode = newLangCode;
							}
							else if( newLangCode > 0 && newLangCode != mLanguageCode )
							{
								sLog.LOGD("handleMessage(), [UserDataChanged] language code changed."
									+" from=0x"+Integer.toHexString(mLanguageCode)
									+", to=0x"+Integer.toHexString(newLangCode));
								
								cfgChg4LanguageCode(newLangCode);
							}
							
							// The slots are compared one by one. A difference in either slot
							// re-runs stream selection with the whole new array, which then
							// becomes the cached array.
							boolean audioLangCodeChanged = false;
							int[] audioLangCode = new int[mAudioLanguageCode.length];
							for(int idx=0; idx<mAudioLanguageCode.length; idx++)
							{
								// The replace turns the column template into AudioLanguageCode0 or
								// AudioLanguageCode1 for idx 0 and 1.
								final String columeName = "AudioLanguageCode0".replace("0", String.valueOf(idx));
								int langCode = cur.getInt(cur.getColumnIndex(columeName));
								audioLangCode[idx] = langCode;
								if( mAudioLanguageCode[idx] != langCode )
								{
									audioLangCodeChanged = true;
								}
							}
							if( audioLangCodeChanged )
							{
								sLog.LOGD("handleMessage(), [UserDataChanged] audio language code changed. from="+mAudioLanguageCode
									+", to="+audioLangCode);
								
								cfgChg4AudioLanguageCode(audioLangCode);
							}
							
							boolean subtitleLangCodeChanged = false;
							int[] subtitleLangCode = new int[mSubtitleLanguageCode.length];
							for(int idx=0; idx<mSubtitleLanguageCode.length; idx++)
							{
								final String columeName = "SubtitleLanguageCode0".replace("0", String.valueOf(idx));
								int langCode = cur.getInt(cur.getColumnIndex(columeName));
								subtitleLangCode[idx] = langCode;
								if( mSubtitleLanguageCode[idx] != langCode )
								{
									subtitleLangCodeChanged = true;
								}
							}
							if( subtitleLangCodeChanged )
							{
								sLog.LOGD("handleMessage(), [UserDataChanged] subtitle language code changed. from="+mSubtitleLanguageCode
									+", to="+subtitleLangCode);
								
								cfgChg4SubtitleLanguageCode(subtitleLangCode);
							}
							
							boolean teletextLangCodeChanged = false;
							int[] teletextLangCode = new int[mTeletextLanguageCode.length];
							for(int idx=0; idx<mTeletextLanguageCode.length; idx++)
							{
								final String columeName = "TeletextLanguageCode0".replace("0", String.valueOf(idx));
								int langCode = cur.getInt(cur.getColumnIndex(columeName));
								teletextLangCode[idx] = langCode;
								if( mTeletextLanguageCode[idx] != langCode )
								{
									teletextLangCodeChanged = true;
								}
							}
							if( teletextLangCodeChanged )
							{
								sLog.LOGD("handleMessage(), [UserDataChanged] teletext language code changed. from="+mTeletextLanguageCode
									+", to="+teletextLangCode);
								
								cfgChg4TeletextLanguageCode(teletextLangCode);
							}

							// Outside construction, only this handler updates mParentRating.
							// getParentRating therefore reflects a setParentRating call only after
							// the debounced save and this re-read.
							int parentRating = cur.getInt(cur.getColumnIndex("ParentRating"));
							if( mParentRating != parentRating)
							{
								sLog.LOGD("handleMessage(), [UserDataChanged] parent rating changed from "+mParentRating+" to "+parentRating);
								
								mParentRating = parentRating;
							}
							
							if( cur != null && !cur.isClosed() )
							{
								cur.close();
							}
						}
						else
						{// error
							sLog.LOGE("handleMessage(), [UserDataChanged] get configure failed! cur="+cur);
							if( cur != null )
							{
								cur.close();
							}
						}
					}
				}
				break;
				
			// arg1 is the service key, with 0 or below meaning the global row, and arg2 is the
			// volume, as posted by saveAudioVolumeInner. The per-program path reads the current
			// Volume first and writes only if it differs; a key with no programs row is logged and
			// nothing is written.
			case MessageId.SaveAudioVolume:
				{
					if( mContext == null )
					{// error
						sLog.LOGE("handleMessage(), [SaveAudioVolume] invalid context! context="+mContext);
					}
					else
					{
						final int servKey = msg.arg1;
						final int volume = msg.arg2;

						sLog.LOGD("handleMessage(), [SaveAudioVolume] servKey="+servKey
							+", volume="+volume);
						
						if( servKey <= 0 )
						{// global
					        ContentValues values = new ContentValues();
					        values.put("AudioVolume", volume);
					        mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, values, updateSelection, updateSelectionArgs);
						}
						else
						{// program
					        String[] selectionArgs = { String.valueOf(servKey) };
					        String[] proj = {"Volume"};
					        Cursor progCur = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, proj, "_id = ?", selectionArgs, null);
					        if (progCur != null && progCur.moveToFirst())
					        {
					        	final int nAudioVolume = progCur.getInt(progCur.getColumnIndex("Volume"));
					        	progCur.close();
					        	
					        	if( nAudioVolume != volume )
					        	{
					    	        ContentValues values = new ContentValues();
					    	        values.put("Volume", volume);
					    	        mContext.getContentResolver().update(Program.URI.TABLE_PROGRAMS, values, "_id = ?", selectionArgs);
					        	}
					        }
					        else
					        {// error
					        	sLog.LOGE("handleMessage(), [SaveAudioVolume] service not exist! servKey="+servKey
					        		+", volume="+volume);
					        }
					        if (progCur != null)
					        {
					        	progCur.close();
					        }
						}
					}
				}
				break;
				
			// Mirrors SaveAudioVolume for audio mode: arg1 is the service key or -1 for global,
			// and arg2 is the AudioMode value. The value is stored in the global AudioMode column
			// or in the program's VolBalance column.
			case MessageId.SaveAudioMode:
				{
					final int servKey = msg.arg1;
					final int audioMode = msg.arg2;
	
					sLog.LOGD("handleMessage(), [SaveAudioMode] servKey="+servKey
						+", audioMode="+audioMode);
					
					if( servKey <= 0 )
					{// global
				        ContentValues values = new ContentValues();
				        values.put("AudioMode", audioMode);
				        mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, values, updateSelection, updateSelectionArgs);
					}
					else
					{// program
				        String[] selectionArgs = { String.valueOf(servKey) };
				        String[] projections = {"VolBalance"};
				        Cursor progCur = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projections, "_id = ?", selectionArgs, null);
				        if (progCur != null && progCur.moveToFirst())
				        {
					        final int curAudioMode = progCur.getInt(progCur.getColumnIndex("VolBalance"));
					        progCur.close();
					        
				        	if( audioMode != curAudioMode )
				        	{
				    	        ContentValues values = new ContentValues();
				    	        values.put("VolBalance", audioMode);
				    	        mContext.getContentResolver().update(Program.URI.TABLE_PROGRAMS, values, "_id = ?", selectionArgs);
				        	}

				        }
				        else
				        {// error
				        	sLog.LOGE("handleMessage(), [SaveAudioMode] service not exist! servKey="+servKey
				        		+", audioMode="+audioMode);

				        }
				        if (progCur != null)
				        {
				        	progCur.close();
				        }
					}
				}
				break;
				
			// Writes arg1 to ParentRating in the user-data row; the observer then refreshes
			// mParentRating.
			case MessageId.SaveParentRating:
				{
					final int rating = msg.arg1;
	
					sLog.LOGD("handleMessage(), [SaveParentRating] rating="+rating);
					
					ContentValues values = new ContentValues();
			        values.put("ParentRating", rating);
			        mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, values, updateSelection, updateSelectionArgs);
				}
				break;
			// arg1 is the MJD and arg2 the hmsBcd from the native event, already range-checked
			// there. setSystemTime returns 0 after setting the clock, 1 when the clock is already
			// within a minute, and -1 on invalid input or a failed set.
			case MessageId.TimeAdjust:
			{
				int mjd = msg.arg1;
				int hmsBcd = msg.arg2;

				int synTimeRes = setSystemTime(mjd, hmsBcd);
				if( synTimeRes != 0)
				{
					sLog.LOGW("no need sync time or syn failed!! synTimeRes = " + synTimeRes);
					// On a non-zero result an unseeded date is still recorded, so a later date
					// change reports a real fromMjd rather than 0. No listener is notified on this
					// path.
					if(mSyncedMjd == 0 && 
							mjd > 40000)
					{
						mSyncedMjd = mjd;
					}
				}
				else
				{
					boolean triggerTimeChgEvt = false;
					boolean triggerDateChgEvt = false;
					// A time event fires when the date or the time of day differs from the last
					// accepted pair, and a date event only when the MJD differs. Example: from (D,
					// T1) to (D, T2) gives onTimeAdjusted only, while to (D+1, T2) gives both,
					// with onDateChanged(D, D+1).
					if(mSyncedMjd != mjd || mSyncedHmsBcd != hmsBcd)
					{
						triggerTimeChgEvt = true;
					}
	            	if( mSyncedMjd != mjd )
	    			{
	    				triggerDateChgEvt = true;
	    			}
					if(triggerTimeChgEvt)
	    			{
	    				for(OnEventListener listener : sSysCfg.mListeners)
	    				{
	    					listener.onTimeAdjusted(mjd, hmsBcd);
	    				}
	    				// mSyncedHmsBcd is updated after the listeners run. mSyncedMjd is left to
	    				// the date branch, so onDateChanged still receives the old MJD.
	    				mSyncedHmsBcd = hmsBcd;

	    				if(null != mContext)
	    				{
		    				// Sent only when a context is set. It carries the MJD but not the time
		    				// of day.
		    				Intent timeAdjustBc = new Intent(ADJUST_TIME);
		    				timeAdjustBc.putExtra(ADJUST_TIME_MJD, mjd);
		    				mContext.sendBroadcast(timeAdjustBc);				
	    				}	    				
	    			}
	            	if( triggerDateChgEvt )
	    			{
	            		for(OnEventListener listener : sSysCfg.mListeners)
	    				{
	    					listener.onDateChanged(mSyncedMjd, mjd);
	    				}
	            		mSyncedMjd = mjd;
	    			}
				}
			}
				break;
			// arg1 is the offset in minutes, checked to lie within plus or minus 720. Integer
			// division gives whole hours, truncating toward zero, so 330 becomes 5 and -210
			// becomes -3. Listeners, sTimeZoneStr and the AlarmManager zone change only when this
			// hour value differs from the last one applied.
			case MessageId.TimeZoneAdjust:
			{
				int timeZone = msg.arg1;
				
				timeZone /= 60;
				if(mSyncedTimeZone != timeZone)
				{
					for(OnEventListener listener : sSysCfg.mListeners)
					{
						listener.onTimeZoneAdjusted(timeZone);
					}
					mSyncedTimeZone = timeZone;
					// Failures in getting AlarmManager or setting the zone are logged and printed.
					// mSyncedTimeZone is already updated by then, so the same hour value is not
					// retried.
					try {
						sLog.LOGD("befor setTimeZone timeMils = "+System.currentTimeMillis());
						AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						// Example: 8 gives GMT+8:00, -5 gives GMT-5:00 and 0 gives GMT+0:00.
						if(timeZone >= 0)
						{
							sTimeZoneStr = "GMT+"+timeZone+":00";
						}
						else if(timeZone < 0)
						{
							sTimeZoneStr = "GMT-"+Math.abs(timeZone)+":00";
						}
						sLog.LOGD("sTimeZoneStr = "+sTimeZoneStr);
						// AlarmManager takes Olson ids only, whose Etc/GMT zones count the other way:
						// GMT+8:00 is Etc/GMT-8.
						mAlarmManager.setTimeZone("Etc/GMT" + (timeZone > 0 ? "-" : "+") + Math.abs(timeZone));
					} catch (Exception e) {
						sLog.LOGD("set sTimeZoneStr err!!");
						e.printStackTrace();
					}
				}
			}
				break;
			default:
				{
					super.handleMessage(msg);
				}
				break;
			}
			
			return;
		}
    };

    /**
     * Registered in the constructor for the user-data table and built with mHandler, so onChange
     * runs on the handler's thread. Each change removes a pending UserDataChanged and posts a new
     * one 500 ms later, so several quick writes lead to one re-read.
     */
    private final ContentObserver mUsersDataObserver = new ContentObserver(mHandler)
    {
		@Override
		public void onChange(boolean selfChange)
		{
			mHandler.removeMessages(MessageId.UserDataChanged);
			Message msg = mHandler.obtainMessage(MessageId.UserDataChanged, selfChange ? 1 : 0, 0);
			mHandler.sendMessageDelayed(msg, MessageProcDelay.UserDataChanged);
			
			return;
		}
    };
    
    
    //for locale change
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // Only ACTION_TIMEZONE_CHANGED and ACTION_LOCALE_CHANGED are handled, the two actions
            // the constructor adds to the filter.
            final String action = intent.getAction();
            if( action == null )
            {// error
                sLog.LOGE("BroadcastReceiver(), invalid action! intent="+intent+", context="+context);
            }
            else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) 
            {
                sLog.LOGD("BroadcastReceiver(), time zone changed!");

                TimeZone curTz = TimeZone.getDefault();                
                // getOffset at the current instant includes any daylight saving. The division
                // turns milliseconds into minutes, so 28800000 ms becomes 480.
                String newTimeZone = String.valueOf(curTz.getOffset(System.currentTimeMillis())/1000/60);
                SystemProperties.set(TIMEZONE_OFFSET_PROPERTY, newTimeZone);
            }
            else if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED))
            {// continue locale change
                sLog.LOGD("BroadcastReceiver(), locale change!");

                // Uses the locale's ISO 639-2 three-letter code. The terminology code zho is
                // replaced by the bibliographic code chi before packing.
                Locale locale = mContext.getResources().getConfiguration().locale;
                String language = locale.getISO3Language();
                if (language.equals("zho"))
                {
                    language = "chi";
                }
                
                byte[] langCode = language.getBytes();
                if( langCode.length != 3 )
                {// error
                    sLog.LOGD("BroadcastReceiver(), invalid language code length!, language="+language);
                }
                else
                {
                    // Packs the three ASCII bytes big-endian into 24 bits: chi gives 0x63 << 16 |
                    // 0x68 << 8 | 0x69 = 0x636869. A code whose length is not 3 bytes was already
                    // rejected above.
                    int languageCode = 0;
                    languageCode |= ((langCode[0] << 16) & 0xFF0000);
                    languageCode |= ((langCode[1] << 8) & 0xFF00);
                    languageCode |= (langCode[2] & 0xFF);
                    
                    if( languageCode > 0 )
                    {
                        sLog.LOGD("BroadcastReceiver(), current locale change! language="+language
                            +", languageCode=0x"+Integer.toHexString(languageCode));

                        // setLanguageCode saves the code and passes it to native, then
                        // cfgChg4LanguageCode caches it and rewrites names at once. Because the
                        // cache already matches when the debounced observer later reads the same
                        // code, the handler does not rebuild the names again.
                        setLanguageCode(languageCode);
                        
                        cfgChg4LanguageCode(languageCode);
                    }
                    else
                    {// error
                        sLog.LOGE("BroadcastReceiver(), invalid language code! languageCode"
                            +"=0x"+Integer.toHexString(languageCode));
                    }
                }
            }
        }
    };
	

	//call back from jni.
    private final JniSystemConfig.OnEventListener jniSysCfgEventListener = new JniSystemConfig.OnEventListener()
	{
		// May run on whatever thread the native layer calls from; it only validates and posts,
		// leaving the work to mHandler. Events outside 0 to SysCtrlEvent_MaxNum - 1, or events
		// arriving before the singleton exists, are dropped.
		@Override
		public void onEventOccured(final int event, Parcel args)
		{
			// event 0: time adjust, event 1: time zone adjust
			if(sSysCfg == null || event < 0 || event >= JniSystemConfig.SystemConfigType.SysCtrlEvent_MaxNum)
			{
				sLog.LOGE("onEventOccured(), invalid param! sSysCfg="+String.valueOf(sSysCfg)+", event="+event);
				return;
			}

            switch( event )
            {
            case JniSystemConfig.SystemConfigType.SysCtrlEvent_TimeAdjust:
                {
                	// This test reads and consumes the parcel's first int as a payload size. A
                	// time event needs at least 8, covering the two ints that follow: MJD, then
                	// hmsBcd.
                	if( args == null || args.readInt() < 8 )
                	{// error
                		sLog.LOGE("onEventOccured(), invalid args parcel! event="+event+", args="+args);
                	}
                	else
                	{
                		int mjd = args.readInt();
                		int hmsBcd = args.readInt();
                		// The MJD must exceed 40000 and hmsBcd must lie in [0, 0x240000);
                		// setSystemTime applies the same test again.
                		if( mjd <= 40000 || hmsBcd < 0 || hmsBcd >= 0x240000 )
                		{// error
                			sLog.LOGE("onEventOccured(), invalid timeAdjust param! mjd="+mjd+", hmsBcd="+Integer.toHexString(hmsBcd));
                		}
                		else
                		{
	        				Message msg = mHandler.obtainMessage(MessageId.TimeAdjust, mjd, hmsBcd);
	        				mHandler.sendMessageDelayed(msg, MessageProcDelay.TimeAdjust);
                		}
                	}
                }
                break;
            case JniSystemConfig.SystemConfigType.SysCtrlEvent_TimeZoneAdjust:
                {
                	// A zone event needs a size of at least 4 for its single int, an offset in
                	// minutes limited to plus or minus 720.
                	if( args == null || args.readInt() < 4 )
                	{// error
                		sLog.LOGE("onEventOccured(), invalid args parcel! event="+event+", args="+args);
                	}
                	else
                	{
                		int timeZone = args.readInt();
                		if( timeZone < -720 || timeZone > 720 )
                		{// error
                			sLog.LOGE("onEventOccured(), invalid timeZoneAdjust param! timeZone="+timeZone);
                		}
                		else
                		{
	        				Message msg = mHandler.obtainMessage(MessageId.TimeZoneAdjust, timeZone, 0);
	        				mHandler.sendMessageDelayed(msg, MessageProcDelay.TimeZoneAdjust);
                		}
                	}
                }
                break;
            default:
                {
                	sLog.LOGW("onEventOccured(), unexpect event! event="+event);
                }
                break;
            }
			
			return;
		}
	};
	
    
    //========================================================
    //public methods
    //========================================================
    protected SvcSysConfig(Context context)
    {
        // Set-up runs in a fixed order: audio manager, native open and listener,
        // synchronizeUserConfig with the context argument, then the observer and receiver, and
        // only then mContext and mValid. Any earlier failure throws RuntimeException, which
        // propagates out of getInstance.
        if( context == null )
        {// error
            sLog.LOGE("SvcSysConfig(), invalid param! ");
            throw new RuntimeException("SvcSysConfig(), invalid param! ");
        }
        
        //Init volume manager.
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(mAudioManager==null)
        {
            sLog.LOGE("SvcSysConfig(), get AudioManager service failed! ");
            throw new RuntimeException("SvcSysConfig(), get AudioManager service failed! ");
        }
        
        int ret = JniSystemConfig.open();
        if (ret != 0)
        {
            sLog.LOGE("SvcSysConfig(), open JniSysConfig failed! ret="+ret);
            throw new RuntimeException("SvcSysConfig(), open JniSysConfig failed! ret="+ret);
        }
        else
        {
            JniSystemConfig.setOnEventListener(jniSysCfgEventListener);
        }
        
        // Runs before mContext is assigned, so the volume it applies is not recorded in DvbSystem.
        synchronizeUserConfig(context);
        
        // notifyForDescendants is false, so only changes reported for this exact URI reach the
        // observer.
        context.getContentResolver().registerContentObserver(UsersData.URI.TABLE_USERSDATA, false, mUsersDataObserver);
        
        if( !mReceiverIsReg )
        {
            mReceiverIsReg = true;
            final IntentFilter intentFilter = new IntentFilter(); 
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            context.registerReceiver(mReceiver, intentFilter);
        }
        
        mContext = context;
        mValid = true;
    }
    
    /**
     * Returns the shared instance, creating it on the first call under the sMutex lock. The first
     * call needs a non-null context or it returns null. Any later call with a non-null context
     * replaces the stored context, and a later call with null just returns the existing instance.
     */
    public static SvcSysConfig getInstance(Context context)
    {
        if( sSysCfg == null )
        {
            synchronized( sMutex )
            {
                if( sSysCfg == null )
                {
                    if( context == null )
                    {
                        sLog.LOGE("getInstance(), invalid context! ");
                        return null;
                    }
                    else
                    {
                        sLog.LOGD("getInstance(), ========= create SvcSysConfig object ========= context="+context);

                        sSysCfg = new SvcSysConfig(context);
                        if( sSysCfg == null || !sSysCfg.mValid )
                        {
                            sLog.LOGE("getInstance(), create SvcSysConfig object failed! ");
                            return null;
                        }
                    }
                }
            }
        }
        
        if( sSysCfg != null && context != null )
        {
            sSysCfg.mContext = context;
        }
        
        return sSysCfg;
    }
    
    /**
     * Tears down once, guarded by mValid: it unregisters the user-data observer, detaches the
     * native listener and closes the native config.
     */
    @Override
    protected synchronized void finalize( ) throws Throwable 
    {
        if( mValid )
        {
            mValid = false;
            
            mContext.getContentResolver().unregisterContentObserver(mUsersDataObserver);
            
            JniSystemConfig.setOnEventListener(null);
            JniSystemConfig.close();
        }
    }
    
    /**
     * Native state is updated only when the state actually changes; null is logged and ignored.
     */
    public void setAppUiState(AppUiState state)
    {
    	if( state == null )
    	{// error
    		sLog.LOGE("setAppUiState(), invalid param! state="+state);
    	}
    	else if( mAppUiState != state )
    	{
    		sLog.LOGD("setAppUiState(), change app state! old="+mAppUiState+", new="+state);
    		
    		mAppUiState = state;
    		// notify layers that app state changed.
    		JniSystemConfig.setAppUiState(state.getValue());
    	}
    	
    	return;
    }
    public AppUiState getAppUiState()
	{
    	return mAppUiState;
	}
    
    /**
     * Rejects 0 and -1 and needs a context. Native gets the code before the database write, so it
     * is updated even when the write changes no row. Returns 0 only if at least one row was
     * updated. mLanguageCode is not touched here; it changes when the handler re-reads the row or
     * through cfgChg4LanguageCode.
     */
    public int setLanguageCode(int languageCode)
    {
    	int ret = -1;
    	if( mContext != null && languageCode != 0 && languageCode != -1)
    	{
    		sLog.LOGD("setLanguageCode(), langCode="+Integer.toHexString(languageCode));
    		
    		ContentValues cvs = new ContentValues();
    		// Stored as a decimal string; the handler and synchronizeUserConfig read it back with
    		// getInt.
    		cvs.put("LanguageCode", String.valueOf(languageCode));

    		setLanguageCodeToNative(languageCode);
    		
    		int cnt = mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, cvs, updateSelection, updateSelectionArgs);
    		
    		if( cnt <= 0 )
    		{// error
    			sLog.LOGE("setLanguageCode(), update failed!");
    		}
    		else
    		{
    			ret = 0;
    		}
    	}
    	else
    	{
    		sLog.LOGE("setLanguageCode(), invalid param! mContext="+mContext+", langCode="+languageCode);
    	}
    	
    	return ret;
    }
    
    public int setLanguageCodeToNative(int languageCode)
    {
    	return JniSystemConfig.setLocalLanguageCode(languageCode);
    }
    
    public int getLanguageCode()
    {
    	return mLanguageCode;
    }
    
    public int setLocalCountryCodeToNative(int languageCode)
    {
    	return JniSystemConfig.setLocalCountryCode(languageCode);
    }
    
    public int getLocalCountryCode()
    {
    	return JniSystemConfig.getLocalCountryCode();
    }
    
    /**
     * Last MJD accepted from a native time event, or 0 before any.
     */
    public int getSyncedMjd()
    {
    	return mSyncedMjd;
    }
    
    /**
     * Accepts an offset in minutes within plus or minus 720 and returns the previous offset.
     * Out-of-range input is logged, leaves the value unchanged and returns the current value.
     */
    public int setTimeZoneOffset(int offset)
    {
        int curOffset = 0;
        if( offset < -720 || offset > 720 )
        {// error
        	sLog.LOGE("invalid time zone offset! offset="+offset);
        	curOffset = mTimeZoneOffset;
        }
        else
        {
        	sLog.LOGD("setTimeZoneOffset(), offset="+offset);

	    	curOffset = mTimeZoneOffset;
	        mTimeZoneOffset = offset;
        }
        
        return curOffset;
    }
    
    public int getTimeZoneOffset()
    {
        return mTimeZoneOffset;
    }
    
    /**
     * Only queues a save. The value is written 300 ms later, replacing any pending save, and
     * getParentRating returns the old value until the observer re-reads the row.
     */
    public void setParentRating(int rating)
    {
		sLog.LOGD("setParentRating(), rating="+rating);

		mHandler.removeMessages(MessageId.SaveParentRating);
		Message msg = mHandler.obtainMessage(MessageId.SaveParentRating, rating, 0);
		mHandler.sendMessageDelayed(msg, MessageProcDelay.SaveParentRating);
    }
    public int getParentRating()
    {
        return mParentRating;
    }
    
    /**
     * Applies the volume, then queues a save only if the stream was changed, so while volume
     * control is disabled the stored value stays as it was.
     */
    public int setVolume(int nVolume)
    {
    	sLog.LOGD("setVolume(), nVolume="+nVolume);
    	
    	int ret = setVolumeWithoutSaving(nVolume);
    	if( ret == 0 )
    	{
    		saveAudioVolumeInner(nVolume);
    	}
    	
    	return ret;
    }
    /**
     * Scales the requested volume by the primary service's compensation percentage before applying
     * it. Example: volume 50 with compensation 80 applies 40, while a negative compensation or
     * exactly 100 leaves the value as given. On success the requested value goes to VolumeSrc and
     * the applied one to VolumeDst in DvbSystem, which is how getVolume reports the requested
     * value.
     */
    public int setVolumeWithoutSaving(int nVolume)
    {
    	sLog.LOGD("setVolumeWithoutSaving(), nVolume="+nVolume);
    	
    	int dstVolume = nVolume;
    	SvcLivePlay svcLivePlay = SvcLivePlay.getInstance(LivePlayMode.Primary);
    	if( svcLivePlay != null )
    	{
	    	int servVolCompensation = svcLivePlay.getVolCompensation();
	        if( servVolCompensation >= 0 && servVolCompensation != 100 )
	        {
	        	dstVolume = nVolume * servVolCompensation / 100;
	        	sLog.LOGD("setVolumeWithoutSaving(), compensation="+servVolCompensation
	        		+", orgVolume="+nVolume
	        		+", dstVolume="+dstVolume);
	        }
    	}
    	
    	int ret = setAudioVolumeInner(dstVolume);
    	if( ret == 0 && mContext != null )
    	{
	    	DvbSystem.putInt(mContext.getContentResolver(), "VolumeSrc", nVolume);
	    	DvbSystem.putInt(mContext.getContentResolver(), "VolumeDst", dstVolume);
    	}
    	
    	return ret;
    }
    
    /**
     * Reports the volume the user asked for, not the compensated stream level: a stored VolumeSrc
     * in 0..100 wins, otherwise the value mapped back from the stream is used. Example: after
     * setVolumeWithoutSaving(50) with compensation 80, the stream sits near 40 but this returns
     * 50. VolumeDst is read only for logging, and the method needs a context.
     */
    public int getVolume()
    {
    	int dstVolume = getAudioVolumeInner();
    	
    	int tmpDstVolume = DvbSystem.getInt(mContext.getContentResolver(), "VolumeDst", -1);
    	int tmpSrcVolume = DvbSystem.getInt(mContext.getContentResolver(), "VolumeSrc", -1);
    	
    	int nVolume = dstVolume;
    	if( tmpSrcVolume >= 0 && tmpSrcVolume <= 100 )
    	{
    		nVolume = tmpSrcVolume;
    	}
    	
    	sLog.LOGD("getVolume() nVolume="+nVolume
    		+",dstVolume="+dstVolume
    		+",tmpDstVolume="+tmpDstVolume
    		+",tmpSrcVolume="+tmpSrcVolume);
    	
        return nVolume;
    }
      
    /**
     * Clamps the volume to 0..100 and passes it with a compensation value to native in one call,
     * saving the clamped volume on success. It bypasses setAudioVolumeInner, so the enable flag
     * and the DvbSystem records play no part.
     */
    public int setVolumeCom(int nVolume, int audioCompensation)
    {
    	sLog.LOGD("setVolumeCom(), nVolume="+nVolume+", audioCompensation="+audioCompensation);

    	if (nVolume > 100)
    	{
    		nVolume = 100;
    	}
    	else if (nVolume < 0)
    	{
    		nVolume = 0;
    	}
    	
    	int ret = JniSystemConfig.setVolumeCom(nVolume, audioCompensation);
    	if( ret == 0 )
    	{
    		saveAudioVolumeInner(nVolume);
    	}
        
        return ret;
    }
    
    /**
     * Package-private switch read by setAudioVolumeInner; setting the same value again does
     * nothing.
     */
    void enableChangeAudioVolume(boolean bEnable)
    {
    	if( mbEnableChangeAudioVolume != bEnable )
    	{
    		sLog.LOGD("enableChangeAudioVolume(), enable/disable change volume. bEnable="+bEnable);
    		
    		mbEnableChangeAudioVolume = bEnable;
    	}

    	return;
    }
    
    /**
     * Clamps to 0..100 and converts to stream steps. Example with a maximum of 15: 100/15 = 6, so
     * levelStep = 5; volume 50 gives 55*15/100 = 8, volume 100 gives 15 and volume 1 gives 90/100
     * = 0. Returns 0 when applied and -1 when disabled.
     */
    int setAudioVolumeInner(int nVolume)
    {
		int ret = 0;
		
		if( mbEnableChangeAudioVolume )
		{
			if (nVolume > 100)
	    	{
				nVolume = 100;
	    	}
	    	else if (nVolume < 0)
	    	{
	    		nVolume = 0;
	    	}
			int maxVolume = mAudioManager.getStreamMaxVolume(SvcSysConfig.AudioSource);
			
			// map the app volume 0-100 onto the stream volume steps, rounding each step up
			int levelStep = (100/maxVolume - 1);
					
			int realVolume = (nVolume+levelStep)*maxVolume / 100  ;
			
			
			sLog.LOGD("setAudioVolumeInner(), nVolume="+nVolume+", maxVolume="+maxVolume+", realVolume="+realVolume);
			mAudioManager.setStreamVolume(SvcSysConfig.AudioSource,  realVolume ,AudioManager.FLAG_VIBRATE);
		}
		else
		{
			sLog.LOGW("setAudioVolumeInner(), disabled change audio volume now! ");
			
			ret = -1;
		}

    	return ret;
    }
    
    /**
     * Maps stream steps back to 0..100. A muted stream reports its last audible level, so mute
     * does not read as 0, and levels at or above the maximum give 100. Example with a maximum of
     * 15: the step is 6, the remainder 10 and 15/10 = 1, so level 8 gives 6*8 + 8/1 = 56.
     */
    int getAudioVolumeInner()
    {
    	int realVolume = 0;
		if( mAudioManager.isStreamMute(SvcSysConfig.AudioSource) )
		{
			realVolume = mAudioManager.getLastAudibleStreamVolume(SvcSysConfig.AudioSource);
		}
		else
		{
			realVolume = mAudioManager.getStreamVolume(SvcSysConfig.AudioSource);
		}
		
    	int maxVolume = mAudioManager.getStreamMaxVolume(SvcSysConfig.AudioSource);  
		int volume = 100;
		if(realVolume < 0)
		{
			volume=0;
		}
		else if(realVolume < maxVolume)
		{
			// map the stream volume back onto 0-100, spreading the remainder of 100/maxVolume over the steps
			int volumeStep = (100 / maxVolume);			
			int volumePlus = (100 %  maxVolume) != 0 ? realVolume/(maxVolume/((100 %  maxVolume))) : 0;			
			volume=(volumeStep*realVolume+ volumePlus);
			sLog.LOGD("getAudioVolumeInner(), volume="+volume+", realVolume="+realVolume+", maxVolume="+maxVolume);
		}

		return volume;
    }
    
    /**
     * Chooses where to save and posts SaveAudioVolume with a 300 ms debounce: arg1 is -1 for the
     * global row, or the primary service key in per-program mode. Per-program mode with no key
     * above 0 falls back to the global row, and an unknown style saves nothing.
     */
    private void saveAudioVolumeInner(int nVolume)
    {
    	if( mAudioVolumeStyle == 0 )
    	{// global
    		sLog.LOGD("saveAudioVolumeInner(), save in Global mode. volume="+nVolume);
    		
    		Message msg = mHandler.obtainMessage(MessageId.SaveAudioVolume, -1, nVolume);
			// obtainMessage does not enqueue, so removing pending messages after building the new
			// one still leaves only the new one queued.
			mHandler.removeMessages(MessageId.SaveAudioVolume);
			mHandler.sendMessageDelayed(msg, MessageProcDelay.SaveAudioVolume);
    	}
    	else if( mAudioVolumeStyle == 1 )
    	{// program
          	int curServKey = -1;
        	SvcLivePlay svcLivePlay = SvcLivePlay.getInstance(LivePlayMode.Primary);
        	if( svcLivePlay != null )
        	{
        		curServKey = svcLivePlay.getLastServiceKey();
        	}
    		if( curServKey > 0 )
    		{
        		sLog.LOGD("saveAudioVolumeInner(), save in ByProgram mode. volume="+nVolume
        			+", curServKey="+curServKey);

        		Message msg = mHandler.obtainMessage(MessageId.SaveAudioVolume, curServKey, nVolume);
    			mHandler.removeMessages(MessageId.SaveAudioVolume);
    			mHandler.sendMessageDelayed(msg, MessageProcDelay.SaveAudioVolume);
    		}
    		else
    		{// no program currently playing, just saved to global
        		sLog.LOGW("saveAudioVolumeInner(), save to global when no playing exist in ByProgram mode. volume="+nVolume);

        		Message msg = mHandler.obtainMessage(MessageId.SaveAudioVolume, -1, nVolume);
    			mHandler.removeMessages(MessageId.SaveAudioVolume);
    			mHandler.sendMessageDelayed(msg, MessageProcDelay.SaveAudioVolume);
    		}
    	}
    	else
    	{// invalid save style
    		sLog.LOGE("saveAudioVolumeInner(), invalid save style! style="+mAudioVolumeStyle
    			+", volume="+nVolume);
    	}
    	
    	return;
    }

    
    /**
     * Loads the user-data row once at construction and applies it. The volume style is applied,
     * with the stored volume in global mode, and likewise the audio mode style with the stored
     * audio mode. The language code, the three preferred-language arrays and the parental rating
     * go into the cache. No listener is notified and no program table is rewritten, and a missing
     * row leaves every field at its initial value.
     */
    private void synchronizeUserConfig(Context context)
    {
    	if( context == null )
    	{// error
    		sLog.LOGE("synchronizeUserConfig(), invalid context param!");
    	}
    	else
    	{
			Cursor cur = context.getContentResolver().query(UsersData.URI.TABLE_USERSDATA, null, null, null, null);
			if( cur != null && cur.moveToFirst() )
			{// sync
				int volumeSaveStyle = cur.getInt(cur.getColumnIndex("AudioVolumeSaveStyle"));
				if( volumeSaveStyle == 0 )
				{// global
					sLog.LOGD("synchronizeUserConfig(), audio volume save style is Global");

					mAudioVolumeStyle = 0;
					
			        int audioVolume = cur.getInt(cur.getColumnIndex("AudioVolume"));
			        // The stream is driven to level 0 and then to the stored global volume. In
			        // per-program mode no volume is applied here.
			        setAudioVolumeInner(0);
			        setVolumeWithoutSaving(audioVolume);
				}
				else if( volumeSaveStyle == 1 )
				{// program
					sLog.LOGD("synchronizeUserConfig(), audio volume save style is ByProgram");

					mAudioVolumeStyle = 1;
				}
				else
				{// invalid
					sLog.LOGE("synchronizeUserConfig(), invalid audio volume save style! value="+volumeSaveStyle);

					mAudioVolumeStyle = 0;
				}
				
				int volumeModeStyle = cur.getInt(cur.getColumnIndex("AudioModeSaveStyle"));
				if( volumeModeStyle == 0 )
				{// global
					sLog.LOGD("synchronizeUserConfig(), audio mode save style is Global");

					mAudioModeStyle = 0;
				}
				else if( volumeModeStyle == 1 )
				{// program
					sLog.LOGD("synchronizeUserConfig(), audio mode save style is ByProgram");

					mAudioModeStyle = 1;
				}
				else
				{// invalid
					sLog.LOGE("synchronizeUserConfig(), invalid audio mode save style! value="+volumeModeStyle);

					mAudioModeStyle = 0;
				}

				if( mAudioModeStyle == 0 )
				{// global
					int nAudioMode = cur.getInt(cur.getColumnIndex("AudioMode"));
					// An unknown stored number falls back to LeftToBoth after logging. Applying
					// the mode also queues a SaveAudioMode write of the same value when a primary
					// SvcLivePlay instance exists.
					AudioMode audioMode = AudioMode.LeftToBoth;
					if( nAudioMode == AudioMode.Stereo.getValue() )
					{
						audioMode = AudioMode.Stereo;
					}
					else if( nAudioMode == AudioMode.LeftToBoth.getValue() )
					{
						audioMode = AudioMode.LeftToBoth;
					}
					else if( nAudioMode == AudioMode.RightToBoth.getValue() )
					{
						audioMode = AudioMode.RightToBoth;
					}
					else if( nAudioMode == AudioMode.Mono.getValue() )
					{
						audioMode = AudioMode.Mono;
					}
					else
					{
						sLog.LOGE("synchronizeUserConfig(), invalid audio mode! mode="+nAudioMode);
					}
					
					if( audioMode != null )
					{
						setAudioMode(audioMode);
					}
				}

				{
					// Cached even when it is not positive; a non-positive value is only logged
					// here.
					mLanguageCode = cur.getInt(cur.getColumnIndex("LanguageCode"));
					if( mLanguageCode > 0 )
					{
						sLog.LOGD("synchronizeUserConfig(), language code is "+Integer.toHexString(mLanguageCode));
					}
					else
					{// error
						sLog.LOGE("synchronizeUserConfig(), invalid language code! mLanguageCode="+mLanguageCode);
					}
				}

				// Fills the existing arrays in place, slot by slot, from the columns ending in 0
				// and 1.
				for(int idx=0; idx<mAudioLanguageCode.length; idx++)
				{
					final String columeName = "AudioLanguageCode0".replace("0", String.valueOf(idx));
					int langCode = cur.getInt(cur.getColumnIndex(columeName));
					mAudioLanguageCode[idx] = langCode;
					sLog.LOGD("synchronizeUserConfig(), resume audio language code. "+columeName+"="+Integer.toHexString(langCode));
				}

				for(int idx=0; idx<mSubtitleLanguageCode.length; idx++)
				{
					final String columeName = "SubtitleLanguageCode0".replace("0", String.valueOf(idx));
					int langCode = cur.getInt(cur.getColumnIndex(columeName));
					mSubtitleLanguageCode[idx] = langCode;
					sLog.LOGD("synchronizeUserConfig(), resume subtitle language code. "+columeName+"="+Integer.toHexString(langCode));
				}

				for(int idx=0; idx<mTeletextLanguageCode.length; idx++)
				{
					final String columeName = "TeletextLanguageCode0".replace("0", String.valueOf(idx));
					int langCode = cur.getInt(cur.getColumnIndex(columeName));
					mTeletextLanguageCode[idx] = langCode;
					sLog.LOGD("synchronizeUserConfig(), resume teletext language code. "+columeName+"="+Integer.toHexString(langCode));
				}

				{
					mParentRating = cur.getInt(cur.getColumnIndex("ParentRating"));
					sLog.LOGD("synchronizeUserConfig(), parent rating is "+mParentRating);
				}
			}
			else
			{// error
				sLog.LOGE("synchronizeUserConfig(), get volume failed! ");
			}
			if( cur != null )
			{
				cur.close();
			}
    	}
    	
    	return;
    }
    
    /**
     * Only writes the new style to the user-data row, returning 0 if a row changed.
     * mAudioVolumeStyle and the volume follow about 500 ms later, when the observer re-reads the
     * row and the handler switches to the global or per-program volume.
     */
    public int setAudioVolumeSaveStyle(int style)
    {
    	int ret = -1;
    	if( mContext == null )
    	{// error
    		sLog.LOGE("setAudioVolumeSaveStyle(), invalid param! vs="+style);
    	}
    	else
    	{
	    	sLog.LOGD("setAudioVolumeSaveStyle(), style="+style);

	    	ContentValues values = new ContentValues();
	        values.put("AudioVolumeSaveStyle", style);
	        int cnt = mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, values, updateSelection, updateSelectionArgs);
	        if( cnt <= 0 )
	        {// error
	        	sLog.LOGE("setAudioVolumeSaveStyle(), update failed!");
	        }
	        else
	        {
	        	ret = 0;
	        }
    	}
        
        return ret;
    }
    public int getAudioVolumeSaveStyle()
    {
        return mAudioVolumeStyle;
    }
    
    /**
     * Same as setAudioVolumeSaveStyle, but for the audio mode style. The handler applies the
     * global AudioMode or the program's VolBalance when it sees the change.
     */
    public int setAudioModeSaveStyle(int style)
    {
    	int ret = -1;
        	
    	if( mContext == null )
    	{// error
    		sLog.LOGE("setAudioModeSaveStyle(), invalid param! style="+style);
    	}
    	else
    	{
	        sLog.LOGD("setAudioModeSaveStyle(), style="+style);

	        ContentValues values = new ContentValues();
	        values.put("AudioModeSaveStyle", style);
	        int cnt = mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, values, updateSelection, updateSelectionArgs);
	        if( cnt <= 0 )
	        {// error
	        	sLog.LOGE("setAudioModeSaveStyle(), update failed!");
	        }
	        else
	        {
	        	ret = 0;
	        }
    	}
        
        return ret;
    }
    
    public int getAudioModeSaveStyle()
    {
        return mAudioModeStyle;
    }
    
    /**
     * Mutes or unmutes the music stream and checks the result with isAudioMute; a mismatch returns
     * -1. On unmute the saved volume is applied again without saving, from the global row or the
     * last primary program's Volume depending on the style. Listeners hear of it when the value
     * lies in 0..100, and muting leaves the stored volumes alone.
     */
    public int setAudiotMute(boolean bMute)
    {
    	int ret = -1;
    	
    	sLog.LOGD("setAudiotMute(), bMute="+bMute);
    	
    	mAudioManager.setStreamMute(SvcSysConfig.AudioSource, bMute);
        final boolean nMute = isAudioMute();
        if( bMute != nMute )
        {// error
            sLog.LOGE("setAudiotMute(), set audio mute failed! bMute="+bMute);
        }
        else
        {
        	ret = 0;
        	if( !bMute )
        	{// unmute
        		int nAudioVolume = -1;
	        	
	        	if( mAudioVolumeStyle == 0 )
	        	{// global
	        		sLog.LOGD("setAudiotMute(), resume audio volume in Global. ");
	        		
		            final String[] projection = {"AudioVolume"};
		            Cursor cur = mContext.getContentResolver().query(UsersData.URI.TABLE_USERSDATA, projection, null, null, null);
		            if( cur != null && cur.moveToFirst() )
		            {
			            nAudioVolume = cur.getInt(cur.getColumnIndex("AudioVolume"));
		            	setVolumeWithoutSaving(nAudioVolume);
		            }
		            
		            if( cur != null )
		            {
		            	cur.close();
		            }
	        	}
	        	else if( mAudioVolumeStyle == 1 )
	        	{// program
	              	// With no program on the primary path, nAudioVolume stays -1 and no listener
	              	// is notified.
	              	int curServKey = SvcLivePlay.getLastServiceKey(LivePlayMode.Primary);
	            	if( curServKey <= 0 )
	            	{
	                    sLog.LOGW("setAudiotMute(), video primay not playing, just do nothing.");
	            	}
	            	else
	            	{
	            		sLog.LOGD("setAudiotMute(), resume audio volume in ByProgram. ");
	            		
	                    String[] selectionArgs = { String.valueOf(curServKey) };
	                    String[] projections = {"Volume"};
	                    Cursor progCur = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projections, "_id = ?", selectionArgs, null);
	                    if (progCur != null && progCur.moveToFirst())
	                    {
		                    nAudioVolume = progCur.getInt(progCur.getColumnIndex("Volume"));
	                    	setVolumeWithoutSaving(nAudioVolume);
	                    }
	                    
	                    if (progCur != null)
	                    {
	                    	progCur.close();
	                    }
	            	}
	        	}
	            
	            if( nAudioVolume >=0 && nAudioVolume <= 100 )
	            {
		            if( mListeners == null || mListeners.isEmpty() )
		            {
		            }
		            else
		            {
		                sLog.LOGD("setAudiotMute(), notify user volume changed! nAudioVolume="+nAudioVolume);
		                
		                for(OnEventListener listener : mListeners)
		                {
		                    if( listener != null )
		                    {
		                        listener.onAudioVolumeChanged(nAudioVolume);
		                    }
		                }
		            }
	            }
        	}
        }
        
        return ret;
    }

    public boolean isAudioMute()
    {
    	return mAudioManager.isStreamMute(SvcSysConfig.AudioSource);
    }

    /**
     * mode must not be null. The native call comes first, and only its success queues a save.
     */
    public int setAudioMode(AudioMode mode)
    {
    	sLog.LOGD("setAudioMode(), mode="+mode);
    	
    	int ret = JniSystemConfig.setAudioMode(mode.getValue());
    	if( ret == 0 )
    	{
        	saveAudioMode(mode.getValue());
    	}
    	
    	return ret;
    }
    
    /**
     * Reads the mode back from native, not from the database.
     */
    public int getAudioMode()
    {
    	return JniSystemConfig.getAudioMode();
    }
    
    /**
     * Queues SaveAudioMode with a 300 ms debounce, with arg1 set to -1 for global or to the
     * primary service key per program. Nothing is saved when no primary SvcLivePlay instance
     * exists, whatever the style, or in per-program mode when the key is 0 or below.
     */
    private void saveAudioMode(int mode)
    {
    	SvcLivePlay svcLivePlay = SvcLivePlay.getInstance(LivePlayMode.Primary);
    	if( svcLivePlay == null )
    	{
            sLog.LOGW("saveAudioMode(), video primay not playing, just do nothing.");
    	}
    	else
    	{
	    	Message msg = null;
	    	
	    	if( mAudioModeStyle == 0 )
	    	{// global
	    		msg = mHandler.obtainMessage(MessageId.SaveAudioMode, -1, mode);
	    	}
	    	else if( mAudioModeStyle == 1 )
	    	{// program
	        	int servKey = svcLivePlay.getLastServiceKey();
	        	if( servKey > 0 )
	        	{
	        		msg = mHandler.obtainMessage(MessageId.SaveAudioMode, servKey, mode);
	        	}
	        	else
	        	{
	            	sLog.LOGE("saveAudioMode(), no program currently played! ");
	        	}
	    	}
	    	else
	    	{// invalid
	        	sLog.LOGE("saveAudioMode(), invalid save style! style="+mAudioModeStyle);
	    	}
	    	
	    	if( msg != null )
	    	{
	    		mHandler.removeMessages(MessageId.SaveAudioMode);
	    		mHandler.sendMessageDelayed(msg, MessageProcDelay.SaveAudioMode);
	    	}
    	}
    	
    	return;
    }
    
    public int setSreenRatio(VideoScreenRatio screenRatio)
    {
    	sLog.LOGD("setSreenRatio(), screenRatio="+screenRatio);
    	
    	return JniSystemConfig.setScreenRatio(screenRatio.getValue());
	}
	public int getSreenRatio()
	{
		return JniSystemConfig.getScreenRatio();
	}
	
	/**
	 * Like the other video calls here, converts the enum arguments to their numeric values and
	 * returns the native status unchanged; the arguments must not be null.
	 */
	public int setVideoAspectMode(final VideoWindow win, final VideoAspectMode aspectMode)
	{
    	sLog.LOGD("setVideoAspectMode(), win="+win+", aspectMode="+aspectMode);
    	
		return JniSystemConfig.setVideoAspectMode(win.getValue(), aspectMode.getValue());
	}
	public int getVideoAspectMode(final VideoWindow win)
	{
		return JniSystemConfig.getVideoAspectMode(win.getValue());
	}
	
    public int setVideoMute(final VideoWindow win, final boolean bMute)
    {
    	sLog.LOGD("setVideoMute(), win="+win+", bMute="+bMute);
    	
		return JniSystemConfig.setVideoMute(win.getValue(), bMute);
    }
    public boolean isVideoMute(final VideoWindow win)
    {
		return JniSystemConfig.isVideoMute(win.getValue());
    }
    
    public int setVideoStopMode(final VideoWindow win, final VideoStopMode stopMode)
    {
    	sLog.LOGD("setVideoStopMode(), win="+win+", stopMode="+stopMode);
    	
		return JniSystemConfig.setVideoStopMode(win.getValue(), stopMode.getValue());
    }
    public int getVideoStopMode(final VideoWindow win)
    {
		return JniSystemConfig.getVideoStopMode(win.getValue());
    }
    
    /**
     * Serializes rect through StWindowRect into a freshly obtained Parcel, which native reads.
     */
    public int setVideoWinSize(final VideoWindow win, final Rect rect)
    {
    	sLog.LOGD("setVideoWinSize(), win="+win+", rect="+rect);
    	
    	Parcel argRect = Parcel.obtain();
    	new StWindowRect(rect).writeToParcel(argRect, 0);
    	
    	return JniSystemConfig.setVideoWinSize(win.getValue(), argRect);
    }
    public Rect getVideoWinSize(final VideoWindow win)
    {
		// Native returns a filled Parcel or null. The data position is rewound to 0 so
		// StWindowRect reads from the start.
		Parcel argRect = JniSystemConfig.getVideoWinSize(win.getValue());
		if( argRect == null )
		{// native gave no window
			return null;
		}
		argRect.setDataPosition(0);

    	return new StWindowRect(argRect).getRect();
    }
    
    /**
     * Returns -1 for a null mode, otherwise the native status.
     */
    public int setLedBackgroundMode(final FpLedBackgroundMode mode)
    {
    	int ret = -1;
    	
    	if( mode == null )
    	{// error
    		sLog.LOGE("setLedBackgroundMode(), invalid param! mode="+mode);
    	}
    	else
    	{
        	sLog.LOGD("setLedBackgroundMode(), change led background mode! mode="+mode);
        	
        	ret = JniSystemConfig.setLedBackgroundMode(mode);
    	}
    	
    	return ret;
    }
    
    /**
     * A null display string becomes four spaces. A lastingSecond above 0 is turned into
     * milliseconds (5 gives 5000), and 0 or less is sent as -1. Any non-zero native result is
     * logged and returned.
     */
    public int setLedDisplay(final String display, final int lastingSecond)
    {
    	int ret = -1;
    	
    	if( mHandler == null )
    	{// error
    		sLog.LOGE("setLedDisplay(), invalid param! mHandler="+mHandler);
    	}
    	else
    	{
        	sLog.LOGD("setLedDisplay(), set led display!"
        		+" display="+display
        		+", lastingSecond="+lastingSecond);

        	final String dpStr = (display != null) ? display : "    ";
        	int lastingMs = -1;
        	if( lastingSecond > 0 )
        	{
        		lastingMs = lastingSecond * 1000;
        	}
        	
        	ret = JniSystemConfig.setLedDisplay(dpStr, lastingMs);
        	if( ret != 0 )
        	{// error
        		sLog.LOGE("setLedDisplay(), set led display failed!"
        			+" ret="+ret
        			+", dpStr="+dpStr
        			);
        	}
    	}
    	
    	return ret;
    }
	
	public int acquireSystemResource()
	{
		return -1;
	}
	
	public int releaseSystemResource()
	{
		return -1;
	}

	/**
	 * Maps a rectangle in bitmap coordinates to video-layer pixels. It first scales to the
	 * 1280x720 app screen, then, with the mode fixed to 1080P 50Hz (1920x1080), places each edge
	 * relative to the centre (640, 360) with the factor 1920/1280 = 1.5. Example: bitmap 1280x720
	 * and slot (0, 0, 1280, 720) give left 960 - 640*1.5 = 0, right 1920, top 540 - 360*1.5 = 0
	 * and bottom 1080. bitmapWidth and bitmapHeight must not be 0.
	 */
	public static Rect MapVideoLayerFromAppRect(Rect slotRect, int bitmapWidth, int bitmapHeight)
	{
		VideoStandard mode = VideoStandard.VideoStandard_1080P_50Hz;
		int appScreenWidth = 1280;
		int appScreenHeight = 720;
		
		Rect rect = new Rect();
		rect.left = slotRect.left * appScreenWidth / bitmapWidth;
		rect.right = slotRect.right * appScreenWidth / bitmapWidth;
		rect.top = slotRect.top * appScreenHeight / bitmapHeight;
		rect.bottom = slotRect.bottom * appScreenHeight / bitmapHeight;
		
		Rect outRect = new Rect();
		
		int passWidth = 0;
		int passHeight = 0;
		// With the mode fixed above, only the 1080-line branch runs; the other cases set the sizes
		// for other standards.
		switch (mode)
		{
		case VideoStandard_480P:
		case VideoStandard_480I:
			passWidth = 720;
			passHeight = 480;

			break;

		case VideoStandard_720P:
		case VideoStandard_720P_50Hz:
			passWidth = 1280;
			passHeight = 720;

			break;

		case VideoStandard_1080P_60Hz:
		case VideoStandard_1080P_50Hz:
		case VideoStandard_1080I:
		case VideoStandard_1080I_50Hz:
			passWidth = 1920;
			passHeight = 1080;

			break;

		case VideoStandard_576P:

			passWidth = 720;
			passHeight = 576;

			break;

		default:
			break;
		}

		outRect.left = rect.left ;
		outRect.right = rect.right ;
		outRect.top = rect.top ;
		outRect.bottom = rect.bottom;

		outRect.left = (passWidth / 2 - (640 - outRect.left) * passWidth /appScreenWidth );
		outRect.right = (passWidth / 2 - (640 - outRect.right) * passWidth /appScreenWidth );

		outRect.top = (passHeight / 2 - (360 - outRect.top) * passWidth /appScreenWidth );
		outRect.bottom = (passHeight / 2 - (360 - outRect.bottom) * passWidth /appScreenWidth );
		
		return outRect;
	}
	
    /**
     * Synchronized on this instance, as listener registration is. A non-positive code returns -1;
     * otherwise names are rewritten for langCode and 0 is returned whatever the batch outcome.
     */
    public synchronized int syncProgramByLangCode(int langCode)
    {
    	int ret = -1;
    	if( langCode <= 0 )
    	{// invalid param
    		sLog.LOGE("syncProgramByLangCode(), invalid param! langCode="+langCode);
    		
    		ret = -1;
    	}
    	else
    	{
    		sLog.LOGD("syncProgramByLangCode(), langCode=0x"+Integer.toHexString(langCode));
    		
    		ret = 0;

    		this.cfgChg4LanguageCode(langCode);
    	}
    	
    	return ret;
    }
    
    /**
     * Converts the MJD and hmsBcd to epoch milliseconds through TimeUtils and compares the result
     * with the current clock. If they are less than a minute apart it returns 1 without setting
     * anything. Otherwise it sets the clock with SystemClock.setCurrentTimeMillis, returning 0 on
     * success and -1 if that reports failure. Example: a 30 s difference returns 1, while 90 s
     * sets the clock.
     */
    private int setSystemTime(int utcMjd, int utcHmsBcd)
    {
    	int ret = 0;
    	if( utcMjd <= 40000 || utcHmsBcd < 0 || utcHmsBcd >= 0x240000 )
    	{// error
    		sLog.LOGE("setSystemTime(), invalid param! utcMjd="+utcMjd+", utcHmsBcd="+utcHmsBcd);
    		
    		ret = -1;
    	}
    	else
    	{
    		sLog.LOGD("setSystemTime(), sync time to system. mjd="+utcMjd+", hmsBcd="+Integer.toHexString(utcHmsBcd));
    		
    		long calUtcTimeMs = TimeUtils.getCalendarFromMjdHmsbcd(utcMjd, utcHmsBcd, null).getTimeInMillis();
    		final long curTimeMs = (new Date()).getTime();
    		if( Math.abs(calUtcTimeMs - curTimeMs) < 60*1000 )
    		{
    			sLog.LOGD("setSystemTime(), no need to sync time. calUtcTimeMs="+calUtcTimeMs
    				+", curTimeMs="+curTimeMs);

    	    	ret = 1;

    	    	return ret;
    		}
    		
    		// The calendar round trip yields the same milliseconds; the calendar serves the debug
    		// log of the wall time below.
    		GregorianCalendar gCal = new GregorianCalendar();
    		gCal.setTimeInMillis(calUtcTimeMs);
    		
    		if ( sLog.isOutputEnable(DvbLog.LogLevel.LogLevel_Debug) )
    		{// for debug
    			sLog.LOGD( String.format("setSystemTime(), current wall time is %d-%d-%d %d:%d:%d",
    	    		gCal.get(Calendar.YEAR),
    	    		gCal.get(Calendar.MONTH)+1,
    	    		gCal.get(Calendar.DATE),
    	    		gCal.get(Calendar.HOUR_OF_DAY),
    	    		gCal.get(Calendar.MINUTE),
    	    		gCal.get(Calendar.SECOND)
    	    		) );

    		}
    		
    		boolean setTimeRes = SystemClock.setCurrentTimeMillis(gCal.getTimeInMillis());
            if( !setTimeRes )
            {// error
                sLog.LOGE("setSystemTime(), sync time failed! ");
                
                ret = -1;
            }
            else
            {
                sLog.LOGD("setSystemTime(), sync time ok.");
            }
    	}
    	
    	return ret;
    }

    
    //========================================================================
    // motor control 
    //--------------------------------------------------------
    public int diseqcHaltPositioner(int tunerId)
    {
        // Forwards to native and returns its status unchanged. The motor calls below do the same,
        // with no checks of tunerId or the other arguments here.
        return JniSystemConfig.diseqcHaltPositioner(tunerId);
    }
    
    public int diseqcDriveEastPositioner(int tunerId, int timeout)
    {
        return JniSystemConfig.diseqcDriveEastPositioner(tunerId, timeout);
    }
    
    public int diseqcDriveWestPositioner(int tunerId, int timeout)
    {
        return JniSystemConfig.diseqcDriveWestPositioner(tunerId, timeout);
    }
    
    public int diseqcSetEastLimitPositioner(int tunerId)
    {
        return JniSystemConfig.diseqcSetEastLimitPositioner(tunerId);
    }
    
    public int diseqcSetWestLimitPositioner(int tunerId)
    {
        return JniSystemConfig.diseqcSetWestLimitPositioner(tunerId);
    }
    
    public int diseqcDisableLimitPositioner(int tunerId)
    {
        return JniSystemConfig.diseqcDisableLimitPositioner(tunerId);
    }
    
    public int diseqcGotoPositioner(int tunerId, int positioner)
    {
        return JniSystemConfig.diseqcGotoPositioner(tunerId, positioner);
    }
    
    public int diseqcStorePositioner(int tunerId, int positioner)
    {
        return JniSystemConfig.diseqcStorePositioner(tunerId, positioner);
    }
    
    public int diseqcGotoSatAngle(int tunerId, int CMD1, int CMD2)
    {
        return JniSystemConfig.diseqcGotoSatAngle(tunerId, CMD1, CMD2);
    }
    
    public int diseqcGetPositioner(int tunerId)
    {
        return JniSystemConfig.diseqcGetPositioner(tunerId);
    }
    
    public int diseqcSetSwitch(int tunerId, int diseqcPort, int tone22k, int polar)
    {
        return JniSystemConfig.diseqcSetSwitch(tunerId, diseqcPort, tone22k, polar);
    }
    
    public int diseqcMotorSettingDriveMotorDirectionAngular(int tunerId, float inGSLat, float inGSLon, float inSatLon)
    {
        return JniSystemConfig.motorSetting_DriveMotorDirectionAngular(tunerId, inGSLat, inGSLon, inSatLon);
    }
    //------------------------------------------------------------------------
}
