/*
 * Drives live DVB playback for each LivePlayMode through the native JniLivePlay layer, and keeps
 * at most one instance per mode in a static registry. The start calls read a service row from the
 * program provider, pack tuner, channel, window and SDT CRC data into a Parcel for native code,
 * then post delayed follow-up work to a private HandlerThread. Native play events reach
 * JniLivePlayListener and become OnEventListener callbacks; some of them launch a background
 * rescan that disables program switching on every registered instance until the scan ends. Bouquet
 * monitor events and database writes also run on that handler thread, under the instance lock.
 */
package android.ccdt.dvb.svc;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.AudioMode;
import android.ccdt.dvb.data.FpLedBackgroundMode;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StBouquet;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StChannelWithTp;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTableCrc32;
import android.ccdt.dvb.data.StTransponder;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.StTunerState;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.dvb.jni.JniBouquetMonitor;
import android.ccdt.dvb.jni.JniLivePlay;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.UsersData;
import android.ccdt.dvb.provider.utils.CursorToData;
import android.ccdt.dvb.provider.utils.DataToContentValues;
import android.ccdt.dvb.utils.LiveSearchParamSaver;
import android.ccdt.dvb.utils.LogicNumberDescString;
import android.ccdt.dvb.utils.ProgramChangedNotify;
import android.ccdt.utils.DvbLog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Obtain instances through createInstance rather than the constructor, so that each one is entered
 * in sLives; the native listener and freeInstance both depend on that registry entry.
 */
public final class SvcLivePlay {
    
    private static final DvbLog sLog = new DvbLog(SvcLivePlay.class);
    
    /**
     * A zero-length array used only as a lock object. It guards sLives in createInstance,
     * getInstance and freeInstance, and it guards the loops that flip mbEnableSwitchProgram on
     * every instance while a rescan runs.
     */
    private static int[] sMutex = new int[0];
    /**
     * Maps each mode to its single live instance. createInstance refuses a second entry for the
     * same mode, freeInstance removes the entry, and the native event listener drops events whose
     * instance is no longer the registered one.
     */
    private static Map<LivePlayMode, SvcLivePlay> sLives = new HashMap<LivePlayMode, SvcLivePlay>();
    /**
     * Written into the start Parcel whenever the caller passes a null winSize, so the window-rect
     * slot is always present and the fields that follow keep their positions.
     */
    private static final StWindowRect sInvalidWinSize = new StWindowRect();
    
    /**
     * Created and started in the constructor and quit in finalize; the work handler below is bound
     * to its looper, so every queued message runs on this one thread.
     */
    private HandlerThread mHandlerThread = null;
    /**
     * Set to null in finalize; setLedDisplay and the bouquet listener check for null so that
     * nothing is posted after the instance has been released.
     */
    private WorkHandler mHandler = null;
    /**
     * Becomes true only at the end of a successful constructor. finalize tears down only while it
     * is true and then clears it, so teardown runs once even if finalize is called again by the
     * garbage collector.
     */
    private boolean mValid = false;
    private Context mContext = null;
    private SvcSysConfig mSvcSysConfig = null;
    /**
     * Set after a successful native start and cleared by stop; stop returns early while it is
     * false, and pause and resume refuse with -1.
     */
    private boolean mIsPlayingStart = false;
    /**
     * Cleared on every registered instance while a transponder or network rescan runs, and set
     * again when the scan ends; startInner returns -2 while it is false.
     */
    private boolean mbEnableSwitchProgram = true;
    
    private OnEventListener mListener = null;
    private LivePlayMode mMode = null;
    /**
     * Passed unchanged as the second argument to SvcSysConfig.setLedDisplay when a queued
     * LedDisplay message is handled; it stays -1 unless a caller assigns it.
     */
    public int mLedDisplaySecond = -1;
    
    /**
     * Edge flag for tuner lock: lock-ok and lock-failed callbacks fire only when this flag
     * actually changes, so repeated native reports of the same state are not forwarded.
     */
    private boolean mTuneFailed = false;
    /**
     * Edge flag for stream loss, which works like mTuneFailed; stream-lost reports are also
     * suppressed while the tuner is unlocked.
     */
    private boolean mStreamLost = false;
    /**
     * Provider _id of the service started through startInner, or -1 when stopped or when the raw
     * start overload is used. Subtitle, teletext and element-stream queries need it, and queued
     * handler messages compare their key with it to discard stale work.
     */
    private int mCurSvrKey = -1;
    private StChannel mCurService = null;
    /**
     * Lock parameters and channel of the current service. Both are written by startInner and
     * cleared by stop and by the raw start; mCurService also decides whether the SDT CRC must be
     * reloaded.
     */
    private StTunerLockParam mCurLockParam = null;
    /**
     * Pending volume restore: when set, mResetAudioVolume holds the value to apply. PLAY_START
     * applies it through a delayed message, while stop, a failed start and finalize apply it at
     * once; each path clears the pair after use.
     */
    private boolean mbNeedResetAudioVolume = false;
    private int mResetAudioVolume = -1;
    /**
     * Unlike mCurSvrKey, this key survives stop, so callers can find the last service played even
     * when nothing is playing.
     */
    private int mLastSvrKey = -1;
    /**
     * Service type and logic number of the last startInner service; the main bottom-proc message
     * saves them as the last played service, and the type also selects the LED number format.
     */
    private int mCurSvrType = -1;
    private int mLastSvrLogicNum = -1;
    /**
     * Set when native subtitle or teletext decoding starts; startInner and stop check them so that
     * these decoders are stopped before the service changes.
     */
    private boolean mbSubtitleStarted = false;
    private boolean mbTeletextStarted = false;
    /**
     * Volume compensation of the current service, 100 when nothing is playing. startInner compares
     * the old and new values to decide whether the volume needs to be reset.
     */
    private int mCurSvrVolCompensation = 100;
    /**
     * Cached FCC capability; -1 means not yet queried. isInFccState reads only this cache, so
     * fccCapability must run before the FCC prepare and cancel calls can pass their check.
     */
    private int mFccCapability = -1;
    
    /**
     * SDT CRC data loaded from the CRC table for the current transport stream and passed to native
     * code in the start Parcel. Several events reset it so the next start reloads it.
     */
    private StTableCrc32 mSdtCrc32 = new StTableCrc32();
    
    /**
     * Snapshot of SortKey, LogicNumber and ServiceType per service identity, taken before a
     * transponder rescan deletes programs and written back by recoveryUserFlag. Lookups depend on
     * StServiceIdent equality across all four identity fields.
     */
    private Map<StServiceIdent, ContentValues> mProgramFlagCache = 
            new HashMap<StServiceIdent, ContentValues>();
    
    /**
     * One element stream of the current service. esKey is the element-stream table _id, and
     * isDefault marks the stream whose PID matches the program row's default PID column.
     */
    public static final class ElementStream {
        public int esKey = 0;
        public boolean isDefault = false;
        public int langCode = 0;
        public int pid = 0;
    }
    
    /**
     * Handler message codes. Each code has a matching delay in MessageProcDelay, and the code is
     * used both to post messages and to remove pending ones of the same kind.
     */
    private static final class MessageId {
        public static final int MainPlayBottomProc = 1;
        public static final int PipPlayBottomProc = 2;
        public static final int SaveUpdateService = 3;
        public static final int ResetAudioVolume = 4;
        public static final int BouquetUpdate = 5;
        public static final int BouquetDelete = 6;
        public static final int LedDisplay = 7;
    }
    
    /**
     * Posting delays in milliseconds, one per MessageId. The 300 ms entries are posted after
     * removing pending messages of the same code, so rapid repeated calls collapse into the last
     * one.
     */
    private static final class MessageProcDelay {
        public static final int MainPlayBottomProc = 300;    //ms
        public static final int PipPlayBottomProc = 300;    //ms
        public static final int SaveUpdateService = 0;    //ms
        public static final int ResetAudioVolume = 300;    //ms
        public static final int BouquetUpdate = 0;
        public static final int BouquetDelete = 0;
        public static final int LedDisplay = 300;    //ms
    }
    
    /**
     * All callbacks have empty bodies, so a subclass overrides only the events it needs. Most are
     * called on the native event thread, but onAudioModeChanged comes from startInner on the
     * caller's thread and onAudioVolumeChanged from the work handler.
     */
    public abstract static class OnEventListener {
        public void onTunerLockFailed() {}
        public void onTunerLockOk() {}
        public void onTunerSignalChanged(int signalStrength, int signalQuality, int bitErrorRate) {}
        public void onStreamLost() {}
        public void onStreamResume() {}
        public void onPlayFailed() {}
        public void onPlayStart() {}
        public void onPlayStop() {}
        public void onPlayPause() {}
        public void onPlayResume() {}
        public void onAudioVolumeChanged(int volume) {}
        public void onAudioModeChanged(AudioMode audioMode) {}
        public void onServiceUpdate() {}
        public void onTransponderServiceUpdate() {}
        public void onTransponderServiceUpdateOver(){}
        public void onNetworkServiceUpdate() {}
        public void onNetworkServiceUpdateOver() {}
        public void onDisableSwitchProgram() {}
        public void onEnableSwitchProgram() {}
        public void onChangeServiceOverTime(StServiceIdent si, long changeTime){}
        /** The stream announces an OTA upgrade for this box; bForce for a forced one. */
        public void onDetectOTAUpgrade(boolean bForce) {}
    }
    
    /**
     * Builds the worker thread, opens the native player for the mode and gets SvcSysConfig. Each
     * failure undoes what was already set up (thread quit, player closed) and then throws
     * RuntimeException, so a half-built object is never returned.
     */
    protected SvcLivePlay(LivePlayMode mode, Context context) {
        if (mode == null || context == null) {
            sLog.LOGE("SvcLivePlay(), invalid param! ");
            throw new RuntimeException("SvcLivePlay(), invalid param! ");
        }
        
        // The thread must be started before getLooper, which otherwise has no looper to return.
        mHandlerThread = new HandlerThread("SvcLivePlayThread");
        assert(mHandlerThread != null);
        mHandlerThread.start();
        mHandler = new WorkHandler(mHandlerThread.getLooper());
        assert(mHandler != null);
        
        JniLivePlay.OnPlayEventListener listener = null;
        // Only the primary player receives play events; other modes open with a null listener and
        // therefore never raise tuner, stream or rescan callbacks.
        if (mode == LivePlayMode.Primary) {
            listener = JniLivePlayListener;
        }
        int ret = JniLivePlay.open(0, mode.getValue(), listener);
        if (ret != 0) {
            sLog.LOGE("SvcLivePlay(), open play failed! ret=" + ret);
            mHandlerThread.quit();
            throw new RuntimeException("SvcLivePlay(), open play failed! ret=" + ret);
        }
        
        // mContext, mMode and mValid are assigned only after every fallible step has succeeded, so
        // mValid marks a fully opened player.
        mSvcSysConfig = SvcSysConfig.getInstance(context);
        if (mSvcSysConfig == null) {
            sLog.LOGE("SvcLivePlay(), get SvcSysConfig failed!");
            JniLivePlay.close(mode.getValue());
            mHandlerThread.quit();
            throw new RuntimeException("SvcLivePlay(), get SvcSysConfig failed!");
        }
        
        mContext = context;
        mMode = mode;
        mValid = true;
        
        if (mode == LivePlayMode.Primary) {
            sLog.LOGD("SvcLivePlay(), prepare bottom initialize for primary play!");
            
            // The primary player also owns the front-panel LED mode and the bouquet monitor. A
            // failure to register the listener skips starting the monitor, but the construction
            // still succeeds and only logs.
            mSvcSysConfig.setLedBackgroundMode(FpLedBackgroundMode.RefreshTime);
            
            ret = JniBouquetMonitor.setEventListener(JniBouquetListener);
            if (ret != 0) {
                sLog.LOGE("SvcLivePlay(), set bouquet listener failed! ret=" + ret);
            } else {
                ret = JniBouquetMonitor.startBouquetMonitor();
                if (ret != 0) {
                    sLog.LOGE("SvcLivePlay(), start bouquet monitor failed! ret=" + ret);
                }
            }
        } else {
            sLog.LOGD("SvcLivePlay(), prepare bottom initialize for non-primary play! mode=" + mode);
        }
    }
    
    /**
     * Returns null for null arguments or when the mode already has an instance. A failure inside
     * the constructor is not caught here and reaches the caller as RuntimeException. Holding
     * sMutex for the whole call keeps two threads from creating the same mode twice.
     */
    public static SvcLivePlay createInstance(LivePlayMode mode, Context context) {
        synchronized (sMutex) {
            if (mode == null || context == null) {
                sLog.LOGE("createInstance(), invalid param! mode=" + mode + "  context = " + context);
                return null;
            }
            
            if (sLives.get(mode) != null) {
                sLog.LOGE("createInstance(), SvcLivePlay object already exist! ");
                return null;
            }
            
            sLog.LOGD("createInstance(), ========= create SvcLivePlay object! mode=" + mode + "=========");
            SvcLivePlay live = new SvcLivePlay(mode, context);
            // A constructor that returns always leaves mValid true, so this else branch is reached
            // only if that changes.
            if (live != null && live.mValid) {
                live.mMode = mode;
                sLives.put(mode, live);
                return live;
            } else {
                sLog.LOGE("createInstance(), create SvcLivePlay object failed! ");
                return null;
            }
        }
    }
    
    /**
     * Returns the registered instance or null; a null mode is logged and gives null.
     */
    public static SvcLivePlay getInstance(LivePlayMode mode) {
        synchronized (sMutex) {
            if (mode == null) {
                sLog.LOGE("getInstance(), invalid mode! mode=" + mode);
                return null;
            }
            return sLives.get(mode);
        }
    }
    
    /**
     * Only the instance currently registered for its mode is released. A stale or foreign object
     * is logged and ignored, so freeing twice does nothing the second time.
     */
    public static void freeInstance(SvcLivePlay live) {
        synchronized (sMutex) {
            if (live == null) {
                sLog.LOGE("freeInstance(), invalid object! live=" + live);
                return;
            }
            if (live != sLives.get(live.mMode)) {
                sLog.LOGE("freeInstance(), invalid live object! live=" + live);
                return;
            }
            
            sLog.LOGD("freeInstance(), ========= destory SvcLivePlay object! mode=" + live.mMode + "=========");
            sLives.remove(live.mMode);
            
            try {
                // finalize is called directly to release native and thread resources now instead
                // of waiting for garbage collection; its mValid guard makes the later collector
                // call a no-op.
                live.finalize();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
    
    /**
     * Releases in a fixed order: it stops the worker thread, then (for the primary player)
     * restores any pending volume, resets the LED mode and detaches the bouquet monitor, and
     * finally stops and closes the native player.
     */
    @Override
    protected synchronized void finalize() throws Throwable {
        if (mValid) {
            sLog.LOGD("finalize SvcLivePlay object. this=" + this);
            mValid = false;
            
            // Quitting the looper discards queued messages, and the handler also bails out once
            // mContext is null, so later handler work is dropped.
            if (mHandlerThread != null && mHandlerThread.isAlive()) {
                mHandlerThread.quit();
            }
            mHandlerThread = null;
            mHandler = null;
            
            if (mMode == LivePlayMode.Primary) {
                sLog.LOGD("finalize(), prepare bottom finalize for primary play!");
                
                // Restoring here means a temporary per-service volume is not left applied after
                // the player goes away.
                if (mSvcSysConfig != null && mbNeedResetAudioVolume) {
                    mbNeedResetAudioVolume = false;
                    mSvcSysConfig.setVolumeWithoutSaving(mResetAudioVolume);
                    mResetAudioVolume = -1;
                }
                if (mSvcSysConfig != null) {
                    mSvcSysConfig.setLedBackgroundMode(FpLedBackgroundMode.RefreshTime);
                }
                JniBouquetMonitor.setEventListener(null);
                JniBouquetMonitor.stopBouquetMonitor();
            } else {
                sLog.LOGD("finalize(), prepare bottom finalize for non-primary play! mode=" + mMode);
            }
            
            // -1 is the same video stop mode that stop() passes when no VideoStopMode is given.
            JniLivePlay.stop(mMode.getValue(), -1);
            JniLivePlay.close(mMode.getValue());
            
            mContext = null;
            mSvcSysConfig = null;
        }
    }
    
    /**
     * Returns the current service's streams of one type, with the default stream always at index
     * 0. It gives null when no service is playing, the type is unknown or the program row is
     * missing, and an empty vector when the default PID is out of range or the table has no rows
     * of that type. Example: AudioStreamPid 0x101 with rows for 0x101 and 0x102 gives [default
     * 0x101, 0x102].
     */
    private synchronized Vector<ElementStream> getElementStreamList(int esType) {
        if (mCurSvrKey <= 0) {
            sLog.LOGE("getElementStreamList(), no valid play! ");
            return null;
        }
        
        String[] selProgramArgs = new String[] {String.valueOf(mCurSvrKey)};
        String[] projProgram = new String[1];
        // Each element-stream type maps to the program-table column that holds its default PID;
        // any other type yields null.
        switch (esType) {
            case Program.EsType.VIDEO: // video
                projProgram[0] = "VideoStreamPid";
                break;
                
            case Program.EsType.AUDIO: // audio
                projProgram[0] = "AudioStreamPid";
                break;
                
            case Program.EsType.TELETEXT: // teletext
                projProgram[0] = "TeletextStreamPid";
                break;
                
            case Program.EsType.SUBTITLE: // subtitle
                projProgram[0] = "SubtitleStreamPid";
                break;
                
            default:
                sLog.LOGE("getElementStreamList(), invalid element stream type! esType=" + esType);
                return null;
        }
        Cursor programCur = mContext.getContentResolver().query(
                Program.URI.TABLE_PROGRAMS, 
                projProgram, 
                "_id = ?", 
                selProgramArgs, 
                null);
        if (programCur == null || !programCur.moveToFirst()) {
            sLog.LOGE("getElementStreamList(), invalid program! " +
                    "mCurSvrKey=" + mCurSvrKey + ", esType=" + esType);
            if (programCur != null) {
                programCur.close();
            }
            return null;
        }
        
        int defEsPid = programCur.getInt(programCur.getColumnIndex(projProgram[0]));
        programCur.close();
        // PIDs are 13-bit, and the code treats only 0 to 8190 as a usable default, so -1 or 8191
        // means the service has no default stream of this type.
        if (defEsPid < 0 || defEsPid >= 8191) {
            sLog.LOGW("getElementStreamList(), no default element stream! " +
                    "mCurSvrKey=" + mCurSvrKey + ", esType=" + esType);
            return new Vector<SvcLivePlay.ElementStream>();
        }
        
        // The default entry is added first and filled in during the scan, which keeps it at index
        // 0 whatever the row order. If no row carries the default PID, the entry stays with zero
        // key, PID and language.
        ElementStream defEs = new ElementStream();
        defEs.isDefault = true;
        Vector<ElementStream> esList = new Vector<SvcLivePlay.ElementStream>();
        esList.add(defEs);
        String[] selEsArgs = new String[] {
                String.valueOf(mCurSvrKey), String.valueOf(esType)
        };
        String[] projEs = new String[] {
                "_id", "StreamPid", "LangCode"
        };
        Cursor esCur = mContext.getContentResolver().query(
                Program.URI.TABLE_ELEMENT_STREAM, 
                projEs, 
                "ProgramId = ? AND Type = ? ", 
                selEsArgs, 
                null);
        // With a valid default PID but no matching element-stream rows, a new empty vector is
        // returned, not the list that already holds the unfilled default entry.
        if (esCur == null || !esCur.moveToNext()) {
            sLog.LOGE("getElementStreamList(), no element stream in EsTable! " +
                    "mCurSvrKey=" + mCurSvrKey + ", esType=" + esType);
            if (esCur != null) {
                esCur.close();
            }
            return new Vector<SvcLivePlay.ElementStream>();
        }
        
        int esKeyIndex = esCur.getColumnIndex("_id");
        int pidIndex = esCur.getColumnIndex("StreamPid");
        int langCodeIndex = esCur.getColumnIndex("LangCode");
        do {
            int pid = esCur.getInt(pidIndex);
            // The row matching the default PID fills the pre-added entry and is not appended, so
            // the default appears exactly once.
            if (pid == defEsPid) {
                defEs.esKey = esCur.getInt(esKeyIndex);
                defEs.langCode = esCur.getInt(langCodeIndex);
                defEs.pid = pid;
                continue;
            }
            
            ElementStream es = new ElementStream();
            es.esKey = esCur.getInt(esKeyIndex);
            es.langCode = esCur.getInt(langCodeIndex);
            es.pid = pid;
            esList.add(es);
        } while (esCur.moveToNext());
        esCur.close();
        return esList;
    }
    
    /**
     * Makes one element stream the program's default of its type by copying that stream's PID, PES
     * type, language code and FTA flag into the program row. Later starts read the default from
     * that row. Non-positive keys or a stream not owned by the program and type cause no change.
     */
    private void switchDefaultElementStream(int programKey, int esType, int esKey) {
        if (programKey <= 0 || esKey <= 0) {
            sLog.LOGE("switchDefaultElementStream(), invalid param! " +
                    "servKey=" + programKey + ", esKey=" + esKey);
            return;
        }
        
        String[] selectionArgs = new String[] {
                String.valueOf(esKey), String.valueOf(programKey), String.valueOf(esType)
        };
        // Filtering on _id, ProgramId and Type together rejects a stream key that belongs to
        // another program or another type.
        Cursor esCur = mContext.getContentResolver().query(
                Program.URI.TABLE_ELEMENT_STREAM, 
                null, 
                "_id = ? AND ProgramId = ? AND Type = ?",
                selectionArgs, 
                null);
        if (esCur == null || !esCur.moveToFirst()) {
            sLog.LOGE("switchDefaultElementStream(), invalid element stream! " +
                    "servKey=" + programKey + ", esKey=" + esKey);
            if (esCur != null) {
                esCur.close();
            }
            return;
        }
        ContentValues newEsCvs = new ContentValues();
        switch (esType) {
            case Program.EsType.VIDEO: // video
                newEsCvs.put("VideoStreamPid", 
                        esCur.getInt(esCur.getColumnIndex("StreamPid")));
                newEsCvs.put("VideoPesType", 
                        esCur.getInt(esCur.getColumnIndex("PesType")));
                newEsCvs.put("VideoFtaFlag", 
                        esCur.getInt(esCur.getColumnIndex("FTAFlag")));
                break;
                
            case Program.EsType.AUDIO: // audio
                newEsCvs.put("AudioStreamPid", 
                        esCur.getInt(esCur.getColumnIndex("StreamPid")));
                newEsCvs.put("AudioPesType", 
                        esCur.getInt(esCur.getColumnIndex("PesType")));
                newEsCvs.put("AudioLangCode", 
                        esCur.getInt(esCur.getColumnIndex("LangCode")));
                newEsCvs.put("AudioFtaFlag", 
                        esCur.getInt(esCur.getColumnIndex("FTAFlag")));
                break;
                
            case Program.EsType.TELETEXT: // teletext
                newEsCvs.put("TeletextStreamPid", 
                        esCur.getInt(esCur.getColumnIndex("StreamPid")));
                newEsCvs.put("TeletextPesType", 
                        esCur.getInt(esCur.getColumnIndex("PesType")));
                // For teletext and subtitle the stream's LangCode is stored in the StreamDesc
                // column, whereas audio keeps it in AudioLangCode.
                newEsCvs.put("TeletextStreamDesc", 
                        esCur.getInt(esCur.getColumnIndex("LangCode")));
                newEsCvs.put("TeletextFtaFlag", 
                        esCur.getInt(esCur.getColumnIndex("FTAFlag")));
                break;
                
            case Program.EsType.SUBTITLE: // subtitle
                newEsCvs.put("SubtitleStreamPid", 
                        esCur.getInt(esCur.getColumnIndex("StreamPid")));
                newEsCvs.put("SubtitlePesType", 
                        esCur.getInt(esCur.getColumnIndex("PesType")));
                newEsCvs.put("SubtitleStreamDesc", 
                        esCur.getInt(esCur.getColumnIndex("LangCode")));
                newEsCvs.put("SubtitleFtaFlag", 
                        esCur.getInt(esCur.getColumnIndex("FTAFlag")));
                break;
                
            default:
                sLog.LOGE("switchDefaultElementStream(), invalid element stream type! esType=" + esType);
                esCur.close();
                return;
        }
        
        String selectionPrg = "_id = ?";
        String selectionPrgArgs[] = {String.valueOf(programKey)};
        // An update count of 0 or less is only logged; callers such as start(esKey, ...) go on to
        // play anyway. The log text says audio for every type.
        int res = mContext.getContentResolver().update(Program.URI.TABLE_PROGRAMS, newEsCvs, selectionPrg, selectionPrgArgs);
        if (res <= 0) {
            sLog.LOGE("switchDefaultElementStream(), update default audio failed! " +
                    "servKey=" + programKey + ", esKey=" + esKey);
        } else {
            sLog.LOGD("switchDefaultElementStream(), update default audio ok! " +
                    "servKey=" + programKey + ", esKey=" + esKey);
        }
        esCur.close();
    }
    
    /**
     * @warning it may return null!
     */
    public synchronized Vector<ElementStream> getMultiAudioList() {
        return getElementStreamList(Program.EsType.AUDIO);
    }
    
    /**
     * Starts a service without queuing the delayed bottom-proc message, so the service is not
     * saved as the last played one; all other start work is the same as start.
     */
    public synchronized int startRaw(int servKey, Rect winSize) {
        return startInner(servKey, winSize, true);
    }
    
    /**
     * Normal start: after playing, the service is saved as last played once it has stayed current
     * for 300 ms.
     */
    public synchronized int start(int servKey, Rect winSize) {
        return startInner(servKey, winSize, false);
    }
    
    /**
     * Makes esKey the default audio track of servKey in the program table before starting, so the
     * chosen track becomes that service's default for later starts too.
     */
    public synchronized int start(int esKey, int servKey, Rect winSize) {
        if (esKey <= 0 || servKey <= 0) {
            sLog.LOGE("start(), invalid param! esKey=" + esKey + ", servKey=" + servKey);
            return -1;
        }
        
        switchDefaultElementStream(servKey, Program.EsType.AUDIO, esKey);
        return startInner(servKey, winSize, false);
    }
    
    /**
     * Plays a caller-built service that may have no database row. It patches missing type, PCR PID
     * and identity in the given StChannel object, sends a fresh StTableCrc32, and leaves no
     * current service key. Returns -1 for bad arguments, -2 if no valid track exists to infer a
     * type, and -4 if the native start fails.
     */
    public synchronized int start(StTunerLockParam lockParam, StChannel serv, Rect winSize) {
        if (mMode == null || lockParam == null || !lockParam.isValid() 
                || serv == null || !serv.isAvPlayable()) {
            sLog.LOGE("start(), invalid param! mMode=" + mMode + ", lockParam=" + lockParam 
                    + ", serv=" + serv + ", winSize=" + winSize);
            return -1;
        }
        // A service type of 0 or 255 and above is replaced: a valid video track gives type 1,
        // otherwise a valid first audio track gives type 2. Those are the two types
        // saveLastPlayService accepts.
        if (serv.serviceType >= 255 || serv.serviceType <= 0) {
            if (serv.videoTrack != null && serv.videoTrack.isValid()) {
                serv.serviceType = 1;
            } else if (serv.audioTrack != null 
                    && serv.audioTrack.length >= 1 
                    && serv.audioTrack[0].isValid()) {
                serv.serviceType = 2;
            } else {
                sLog.LOGE("start(), invalid av pes for fix service type! serv=" + serv);
                return -2;
            }
        }
        // An out-of-range PCR PID becomes 8191, or the video PID when a valid video track exists.
        // Example: pcrPid -1 with video PID 0x200 gives 0x200; an audio-only service keeps 8191.
        if (serv.pcrPid < 0 || serv.pcrPid > 8191) {
            serv.pcrPid = 8191;
            if (serv.videoTrack != null && serv.videoTrack.isValid()) {
                serv.pcrPid = serv.videoTrack.streamPid;
            }
        }
        // A missing or invalid identity is replaced by one whose service id is derived from the
        // video PID, or from the first audio PID when there is no valid video.
        if (serv.serviceIdent == null || !serv.serviceIdent.isValid()) {
            serv.serviceIdent = new StServiceIdent();
            if (serv.videoTrack != null && serv.videoTrack.isValid()) {
                serv.serviceIdent.serviceId = serv.videoTrack.streamPid;
            } else {
                serv.serviceIdent.serviceId = serv.audioTrack[0].streamPid;
            }
            // Example: a video PID of 0x100 OR 0xE0 gives service id 0x1E0. Any other identity
            // fields keep the values of a new StServiceIdent.
            serv.serviceIdent.serviceId |= 0xE0;
        }
        
        // The field order is lock parameters, channel, window rect, mode value, -1, SDT CRC, then
        // the current time. startInner writes the same sequence, and both feed JniLivePlay.start.
        Parcel playStartParam = Parcel.obtain();
        lockParam.writeToParcel(playStartParam, 0);
        serv.writeToParcel(playStartParam, 0);
        if (winSize != null) {
            new StWindowRect(winSize).writeToParcel(playStartParam, 0);
        } else {
            sInvalidWinSize.writeToParcel(playStartParam, 0);
        }
        playStartParam.writeInt(mMode.getValue());
        playStartParam.writeInt(-1);
        (new StTableCrc32()).writeToParcel(playStartParam, 0);
        playStartParam.writeLong(System.currentTimeMillis());
        sLog.LOGD("startInner(), switch program! " +
                "mode=" + mMode + ", serv=" + serv + ", lockParam=" + lockParam + 
                ", winSize=" + winSize);
        int ret = JniLivePlay.start(mMode.getValue(), playStartParam);
        if (ret != 0) {
            sLog.LOGE("start(), request to play service failed! mode=" + mMode + ", ret=" + ret);
            return -4;
        }
        // The current key and service are cleared because this service need not exist in the
        // database. Subtitle, teletext, element-stream lists and the key check in the bottom-proc
        // message therefore do not apply to it.
        mCurSvrKey = -1;
        mCurLockParam = null;
        mCurService = null;
        mSdtCrc32.reset();
        // No per-service volume applies to a raw service, so a volume still pending from the
        // previous service is restored at once.
        if (mSvcSysConfig != null && mbNeedResetAudioVolume) {
            mbNeedResetAudioVolume = false;
            mSvcSysConfig.setVolumeWithoutSaving(mResetAudioVolume);
            mResetAudioVolume = -1;
        }
        // Pending bottom-proc work for the previous service is removed; on the primary player the
        // LED shows a placeholder, replacing any queued LED text.
        if (mMode == LivePlayMode.Primary) {
            mHandler.removeMessages(MessageId.MainPlayBottomProc);
            setLedDisplay("----", true);
        } else {
            mHandler.removeMessages(MessageId.PipPlayBottomProc);
        }
        mIsPlayingStart = true;
        return 0;
    }
    
    /**
     * Looks up the service in VIEW_PROGRAMS, reloads SDT CRC data when the transport stream
     * changes, records the new current service, prepares volume and audio mode, then starts native
     * playback. Returns -1 for bad input or an unknown key, -2 while switching is disabled, or the
     * native error code.
     */
    private synchronized int startInner(int servKey, Rect winSize, boolean bRawPlay) {
        if (mMode == null || servKey <= 0) {
            sLog.LOGE("startInner(), invalid param! mode=" + mMode + ", servKey=" + servKey);
            return -1;
        }
        // Switching stays disabled on every instance while a transponder or network rescan
        // rewrites the program table.
        if (!mbEnableSwitchProgram) {
            sLog.LOGW("startInner(), has disabled switch program! " +
                    "mode=" + mMode + ", servKey=" + servKey);
            return -2;
        }
        // Subtitle and teletext decoders are tied to the old service's PIDs, so they are stopped
        // before anything else changes.
        if (mbSubtitleStarted) {
            stopSubtitle();
        }
        if (mbTeletextStarted) {
            stopTeletext();
        }
        
        String[] selectionArgs = new String[] {
                String.valueOf(servKey)
        };
        Cursor cur = mContext.getContentResolver().query(
                Program.URI.VIEW_PROGRAMS,
                null,
                "_id = ?",
                selectionArgs,
                null);
        if (cur == null || !cur.moveToFirst()) {
            sLog.LOGE("startInner(), invalid service key! mode=" + mMode + ", servKey=" + servKey);
            if (cur != null) {
                cur.close();
            }
            return -1;
        }
        String servName = cur.getString(cur.getColumnIndex("ServiceName"));
        int servVolume = cur.getInt(cur.getColumnIndex("Volume"));
        int servVolumeComp = cur.getInt(cur.getColumnIndex("VolCompensation"));
        int servAudioMode = cur.getInt(cur.getColumnIndex("VolBalance"));
        int servServId = cur.getInt(cur.getColumnIndex("ServiceId"));
        int servLogicNum = cur.getInt(cur.getColumnIndex("LogicNumber"));
        int tpKey = cur.getInt(cur.getColumnIndex("TransponderId"));
        int pmtVersion = cur.getInt(cur.getColumnIndex("PmtVersion"));
        
        // Both objects are built from the same cursor row, which comes from the program view and
        // must therefore hold both channel and transponder columns.
        StChannel curService = CursorToData.CursorTo_StChannel(cur, null, true);
        StTunerLockParam curLockParam = CursorToData.CursorTo_StTunerLockParam(cur, null);
        cur.close();
        
        boolean bSwSameProgram = false;
        if (mIsPlayingStart && curService != null && mCurService != null 
                && curService.serviceIdent != null && mCurService.serviceIdent != null 
                && curService.serviceIdent.equals(mCurService.serviceIdent)) {
            sLog.LOGD("startInner(), re-start same program. servIdent=" + curService.serviceIdent);
            bSwSameProgram = true;
        }
        
        // CRC data is reloaded when none is cached, when this is the first service, or when the
        // transport stream or original network id differs. The null check on mCurService comes
        // first, so the field reads never see null. Changes within the same stream keep the cached
        // data.
        if (!mSdtCrc32.isValid() || mCurService == null 
                || mCurService.serviceIdent.transportStreamId != curService.serviceIdent.transportStreamId 
                || mCurService.serviceIdent.originalNetworkId != curService.serviceIdent.originalNetworkId) {
            
            mSdtCrc32.reset();
            
            // load the SDT crc32 saved for this transponder (table id 66)
            String sdtCrc32Str = null;
            String[] crc32Args = new String[] {
                    String.valueOf(tpKey), String.valueOf(66)
            };
            Cursor crc32Cur = mContext.getContentResolver().query(
                    Program.URI.TABLE_CRC32, 
                    null, 
                    "TransponderKey = ? AND TableId = ? ", 
                    crc32Args, 
                    null);
            // Only the first matching row is read, and its Crc32 string is used only when
            // SectionNumber is positive; otherwise mSdtCrc32 stays reset.
            if (crc32Cur != null && crc32Cur.moveToNext()) {
                int sectionNum = crc32Cur.getInt(crc32Cur.getColumnIndex("SectionNumber"));
                if (sectionNum > 0) {
                    sdtCrc32Str = crc32Cur.getString(crc32Cur.getColumnIndex("Crc32"));
                }
            }
            if (crc32Cur != null) {
                crc32Cur.close();
            }
            
            if (sdtCrc32Str != null) {
                sLog.LOGD("Current tp have SDT's crc32. tpKey=" + tpKey + ", str=" + sdtCrc32Str);
                mSdtCrc32.readFromString(sdtCrc32Str);
            } else {
                sLog.LOGD("Current tp have no SDT's crc32. tpKey=" + tpKey + ", crc32Cur=" + crc32Cur);
            }
        }
        
        // Same field order as the raw start overload, but with this transponder's cached SDT CRC
        // in place of an empty one.
        Parcel playStartParam = Parcel.obtain();
        curLockParam.writeToParcel(playStartParam, 0);
        curService.writeToParcel(playStartParam, 0);
        if (winSize != null) {
            new StWindowRect(winSize).writeToParcel(playStartParam, 0);
        } else {
            sInvalidWinSize.writeToParcel(playStartParam, 0);
        }
        playStartParam.writeInt(mMode.getValue());
        playStartParam.writeInt(-1);
        mSdtCrc32.writeToParcel(playStartParam, 0);
        playStartParam.writeLong(System.currentTimeMillis());
        sLog.LOGD("startInner(), switch program! " +
                "mode=" + mMode + ", name=" + servName + ", logicNum=" + servLogicNum +
                ", From=" + mCurService + ", To=" + curService + ", servKey=" + servKey + 
                ", winSize=" + winSize + ", bRawPlay=" + bRawPlay +  
                ", lockParam=" + curLockParam + 
                ", pmtVersion=0x" + Integer.toHexString(pmtVersion));
        
        // save current play status
        mCurSvrKey = servKey;
        // The new service is recorded before the native start, so a PLAY_START callback arriving
        // on another thread already sees the new key and any pending volume reset. On native
        // failure these fields keep the new service.
        mLastSvrKey = servKey;
        mCurLockParam = curLockParam;
        mCurService = curService;
        mLastSvrLogicNum = servLogicNum;
        mCurSvrType = curService.serviceType;
        mTuneFailed = false;
        
        // process audio volume & audio mode
        int oldVolComp = mCurSvrVolCompensation;
        // On the primary player a reset is armed when the compensation changes or the save style
        // is 1. Style 1 restores the service's own Volume column. Otherwise the current system
        // volume is captured, unless a reset is already pending, in which case the earlier value
        // is kept. Example: compensation 100 to 80 at system volume 40 arms a reset to 40.
        mCurSvrVolCompensation = servVolumeComp;
        if (mMode == LivePlayMode.Primary && mSvcSysConfig != null) {
            int audioVolumeSaveStyle = mSvcSysConfig.getAudioVolumeSaveStyle();
            if (oldVolComp != mCurSvrVolCompensation || audioVolumeSaveStyle == 1) {
                boolean bNeedResetOldVal = mbNeedResetAudioVolume;
                mbNeedResetAudioVolume = true;
                if (audioVolumeSaveStyle == 1) {
                    mResetAudioVolume = servVolume;
                } else if (!bNeedResetOldVal) {
                    mResetAudioVolume = mSvcSysConfig.getVolume();
                }
            }
            
            // With audio-mode save style 1, the service's stored VolBalance value is applied as
            // the audio mode; an unknown value or a failed set is only logged, and playback still
            // starts.
            if (mSvcSysConfig.getAudioModeSaveStyle() == 1) {
                AudioMode mode = AudioMode.getEnum(servAudioMode);
                if (mode != null) {
                    int modeRet = mSvcSysConfig.setAudioMode(mode);
                    if (modeRet == 0) {
                        if (mListener != null) {
                            mListener.onAudioModeChanged(mode);
                        }
                    } else {
                        sLog.LOGE("startInner(), set audioMode failed! ret=" + modeRet + 
                                ", servKey=" + servKey + ", audioMode=" + mode);
                    }
                } else {
                    sLog.LOGE("startInner(), get audio mode failed! " +
                            "servKey=" + servKey + ", audioMode=" + servAudioMode);
                }
            }
        }
        
        // play the program
        int ret = JniLivePlay.start(mMode.getValue(), playStartParam);
        // On a native failure the armed volume reset is applied at once, because no PLAY_START
        // will arrive to apply it.
        if (ret != 0) {
            sLog.LOGE("startInner(), request to play program failed! mode=" + mMode + ", ret=" + ret);
            if (mSvcSysConfig != null && mbNeedResetAudioVolume) {
                mbNeedResetAudioVolume = false;
                mSvcSysConfig.setVolumeWithoutSaving(mResetAudioVolume);
                mResetAudioVolume = -1;
            }
            return ret;
        }
        
        // process bottom work after play
        if (mMode == LivePlayMode.Primary) {
            // Removing before posting means a burst of quick switches saves only the service that
            // is still current 300 ms after the last switch; the handler also checks that the key
            // still matches mCurSvrKey.
            if (!bRawPlay) {
                mHandler.removeMessages(MessageId.MainPlayBottomProc);
                Message pbpMsg = mHandler.obtainMessage(MessageId.MainPlayBottomProc, mCurSvrKey, -1);
                mHandler.sendMessageDelayed(pbpMsg, MessageProcDelay.MainPlayBottomProc);
            }
            
            // The LED shows the logic number when the front-panel display type is 0 and the
            // service id otherwise, formatted per service type.
            String ledStr = LogicNumberDescString.getInstance().getProgramLogicNumDesc(
                    mCurSvrType, 
                    Config.getInstance().getFpLedDisplayType() == 0 ? 
                            servLogicNum : servServId);
            setLedDisplay(ledStr, true);
        } else {
            if (!bRawPlay) {
                mHandler.removeMessages(MessageId.PipPlayBottomProc);
                Message pbpMsg = mHandler.obtainMessage(MessageId.PipPlayBottomProc, mCurSvrKey, -1);
                mHandler.sendMessageDelayed(pbpMsg, MessageProcDelay.PipPlayBottomProc);
            }
        }
        mIsPlayingStart = true;
        return 0;
    }
    
    /**
     * Stops with the default video stop mode, which passes -1 to native code.
     */
    public int stop() {
        return stop(null);
    }
    
    /**
     * Returns 0 without any native call when not started. Otherwise it stops the overlays, asks
     * native code to stop, and applies any pending volume reset. The native result is returned,
     * but local state is cleared even when that call fails.
     */
    public synchronized int stop(VideoStopMode mode) {
        if (!mIsPlayingStart) {
            sLog.LOGW("stop(), already stopped!");
            return 0;
        }
        
        if (mbSubtitleStarted) {
            stopSubtitle();
        }
        if (mbTeletextStarted) {
            stopTeletext();
        }
        
        int videoStopMode = -1;
        if (mode != null) {
            videoStopMode = mode.getValue();
        }
        
        int ret = JniLivePlay.stop(mMode.getValue(), videoStopMode);
        if (ret != 0) {
            sLog.LOGE("stop(), request to stop program failed! " +
                        "ret=" + ret + ", mode=" + mMode + ", videoStopMode=" + mode);
        }
        if (mSvcSysConfig != null && mbNeedResetAudioVolume) {
            mbNeedResetAudioVolume = false;
            mSvcSysConfig.setVolumeWithoutSaving(mResetAudioVolume);
            mResetAudioVolume = -1;
        }
        
        // Pending LED text is removed first, so a delayed message cannot redraw a channel number
        // after the display has been cleared.
        if (mSvcSysConfig != null) {
            if (mHandler != null) {
                mHandler.removeMessages(MessageId.LedDisplay);
            }
            mSvcSysConfig.setLedDisplay(null, 1);
            mSvcSysConfig.setLedBackgroundMode(FpLedBackgroundMode.RefreshTime);
        }
        
        // mLastSvrKey and mLastSvrLogicNum are kept on purpose, so getLastServiceKey still reports
        // the service that just stopped.
        mCurSvrKey = -1;
        mCurLockParam = null;
        mCurService = null;
        mCurSvrVolCompensation = 100;
        mIsPlayingStart = false;
        mSdtCrc32.reset();
        return ret;
    }
    
    /**
     * Pauses only a started player; returns -1 when not started, otherwise the native result, with
     * 0 for success.
     */
    public synchronized int pause() {
        if (!mIsPlayingStart) {
            sLog.LOGE("pause(), not started!");
            return -1;
        }
        
        int ret = JniLivePlay.pause(mMode.getValue());
        if (ret != 0) {
            sLog.LOGE("pause(), request to pause program failed! ret=" + ret);
            return ret;
        }
        return 0;
    }
    
    /**
     * Mirror of pause: -1 when not started, otherwise the native result.
     */
    public synchronized int resume() {
        if (!mIsPlayingStart) {
            sLog.LOGE("resume(), not started!");
            return -1;
        }
        
        int ret = JniLivePlay.resume(mMode.getValue());
        if (ret != 0) {
            sLog.LOGE("resume(), request to resume program failed! ret=" + ret);
            return ret;
        }
        return 0;
    }
    
    public void setLedDisplay(String ledStr) {
        setLedDisplay(ledStr, false);
    }
    
    /**
     * The text is shown 300 ms later on the handler thread. With bRemoveOld, queued LED text is
     * dropped first, so only the newest string appears. Null text, or a call after release, is
     * ignored.
     */
    public void setLedDisplay(String ledStr, boolean bRemoveOld) {
        if (ledStr == null || mHandler == null) {
            sLog.LOGE("setLedDisplay(), invalid param! ledStr=" + ledStr + 
                        ", mHandler=" + mHandler);
            return;
        }
        
        sLog.LOGD("setLedDisplay(), ledStr=" + ledStr + ", bRemoveOld=" + bRemoveOld);
        if (bRemoveOld) {
            mHandler.removeMessages(MessageId.LedDisplay);
        }
        Message ledMsg = mHandler.obtainMessage(MessageId.LedDisplay, ledStr);
        mHandler.sendMessageDelayed(ledMsg, MessageProcDelay.LedDisplay);
    }
    
    /**
     * True only when a cached capability above zero exists; before fccCapability has run, the
     * cache is -1 and this returns false.
     */
    public boolean isInFccState() {
        return (mFccCapability > 0);
    }
    
    /**
     * Queries native code once and caches the answer. Non-primary players are fixed at 0 without a
     * native call, so FCC calls on them always fail their state check.
     */
    public int fccCapability() {
        if (mFccCapability >= 0) {
            return mFccCapability;
        }
        
        if (mMode == LivePlayMode.Primary) {
            mFccCapability = JniLivePlay.fccCapability(mMode.getValue());
        } else {
            mFccCapability = 0;
        }
        return mFccCapability;
    }
    
    /**
     * Hands candidate services to native code for fast channel change. Requires a positive cached
     * capability and a non-empty array; otherwise returns -1.
     */
    public int fccPrepare(StChannelWithTp[] services) {
        if (!isInFccState()) {
            sLog.LOGE("fccPrepare(), not in FCC state! mMode=" + mMode);
            return -1;
        }
        if (services == null || services.length <= 0) {
            sLog.LOGE("fccPrepare(), invalid param! services=" + services);
            return -1;
        }
        return JniLivePlay.fccPrepare(mMode.getValue(), services);
    }
    
    /**
     * Builds StChannelWithTp objects from provider keys. Non-positive and repeated keys are
     * skipped, as are keys with no row. If every key is dropped, the empty array makes the array
     * overload return -1.
     */
    public int fccPrepare(Vector<Integer> servicesKey) {
        if (mContext == null || servicesKey == null || servicesKey.size() <= 0) {
            sLog.LOGE("fccPrepare(), invalid param! " +
                    "mContext=" + mContext + ", servicesKey=" + servicesKey);
            return -1;
        }
        
        // Tracks keys already used, so a list such as [5, 5, 7] queries key 5 only once and passes
        // two services.
        Set<Integer> usedKey = new HashSet<Integer>();
        Vector<StChannelWithTp> services = new Vector<StChannelWithTp>();
        for (int servKey : servicesKey) {
            if (servKey <= 0 || usedKey.contains(servKey)) {
                sLog.LOGW("fccPrepare(), ignore service key! key=" + servKey);
                continue;
            }
            
            usedKey.add(servKey);
            String[] selectionArgs = new String[] {
                    String.valueOf(servKey)
            };
            Cursor cur = mContext.getContentResolver().query(
                    Program.URI.VIEW_PROGRAMS,
                    null,
                    "_id = ?",
                    selectionArgs,
                    null);
            if (cur == null || !cur.moveToFirst()) {
                sLog.LOGE("fccPrepare(), invalid service key! mode=" + mMode + ", servKey=" + servKey);
                if (cur != null) {
                    cur.close();
                }
                continue;
            }
            StChannelWithTp serv = CursorToData.CursorTo_StChannelWithTp(cur, null, true);
            assert(serv != null);
            if (serv != null) {
                services.add(serv);
            }
            cur.close();
        }
        
        return fccPrepare(services.toArray(new StChannelWithTp[services.size()]));
    }
    
    /**
     * Cancels FCC preparation in native code; like fccPrepare it returns -1 unless a positive
     * capability is cached.
     */
    public int fccCancel() {
        if (!isInFccState()) {
            sLog.LOGE("fccCancel(), not in FCC state! mMode=" + mMode);
            return -1;
        }
        return JniLivePlay.fccCancel(mMode.getValue());
    }
    
    /**
     * @warning it may return null!
     */
    public synchronized Vector<ElementStream> getSubtitleList() {
        return getElementStreamList(Program.EsType.SUBTITLE);
    }
    
    /**
     * Makes esKey the program's default subtitle in the database, then starts it through
     * startSubtitle(). Only the primary player with a current service is accepted.
     */
    public synchronized int startSubtitle(int esKey) {
        if (mCurSvrKey <= 0 || esKey <= 0) {
            sLog.LOGE("startSubtitle(), invalid param! " +
                        "mCurSvrKey=" + mCurSvrKey + ", esKey=" + esKey);
            return -1;
        }
        if (mMode != LivePlayMode.Primary) {
            sLog.LOGE("startSubtitle(), only support main live play. mMode=" + mMode);
            return -1;
        }
        
        switchDefaultElementStream(mCurSvrKey, Program.EsType.SUBTITLE, esKey);
        return startSubtitle();
    }
    
    /**
     * Reads the default SubtitleStreamPid of the current service and starts native subtitle
     * decoding on it. The PID must lie between 1 and 8190; anything else, including a missing row,
     * returns -1.
     */
    public synchronized int startSubtitle() {
        if (mCurSvrKey <= 0) {
            sLog.LOGE("startSubtitle(), invalid param! mCurSvrKey=" + mCurSvrKey);
            return -1;
        }
        if (mMode != LivePlayMode.Primary) {
            sLog.LOGE("startSubtitle(), only support main live play. mMode=" + mMode);
            return -1;
        }
        
        String[] selectionArgs = new String[] {
                String.valueOf(mCurSvrKey)
        };
        String[] projection = new String[] {
                "SubtitleStreamPid"
        };
        Cursor pidCur = mContext.getContentResolver().query(
                Program.URI.TABLE_PROGRAMS, projection, "_id = ? ", selectionArgs, null);
        int pid = -1;
        if (pidCur != null && pidCur.moveToFirst()) {
            pid = pidCur.getInt(pidCur.getColumnIndex("SubtitleStreamPid"));
        }
        if (pidCur != null) {
            pidCur.close();
        }
        if (pid <= 0 || pid >= 8191) {
            sLog.LOGE("startSubtitle(), get subtitle pid failed! mCurSvrKey=" + mCurSvrKey);
            return -1;
        }
        
        int ret = JniLivePlay.startSubTitle(mMode.getValue(), pid);
        // The started flag is set only on success, so a failed start is not stopped later.
        if (ret == 0) {
            mbSubtitleStarted = true;
        }
        return ret;
    }
    
    /**
     * Calls native code only when a subtitle was started. The flag is cleared whatever the native
     * result, so a second call returns 0.
     */
    public synchronized int stopSubtitle() {
        int ret = 0;
        if (mbSubtitleStarted) {
            ret = JniLivePlay.stopSubTitle(mMode.getValue());
            mbSubtitleStarted = false;
        }
        return ret;
    }
    
    /**
     * @warning it may return null!
     */
    public synchronized Vector<ElementStream> getTeletextList() {
        return getElementStreamList(Program.EsType.TELETEXT);
    }
    
    /**
     * Makes esKey the program's default teletext in the database, then opens the given magazine
     * and page through startTeletext(magNum, pageNum).
     */
    public synchronized int startTeletext(int esKey, int magNum, int pageNum) {
        if (mCurSvrKey <= 0 || esKey <= 0) {
            sLog.LOGE("startTeletext(), invalid param! " +
                        "mCurSvrKey=" + mCurSvrKey + ", esKey=" + esKey);
            return -1;
        }
        if (mMode != LivePlayMode.Primary) {
            sLog.LOGE("startTeletext(), only support main live play. mMode=" + mMode);
            return -1;
        }
        
        switchDefaultElementStream(mCurSvrKey, Program.EsType.TELETEXT, esKey);
        return startTeletext(magNum, pageNum);
    }
    
    /**
     * Starts native teletext on the current service's default TeletextStreamPid, which must lie
     * between 1 and 8190. magNum and pageNum pass to native code unchecked.
     */
    public synchronized int startTeletext(int magNum, int pageNum) {
        if (mCurSvrKey <= 0) {
            sLog.LOGE("startTeletext(), invalid param! mCurSvrKey=" + mCurSvrKey);
            return -1;
        }
        if (mMode != LivePlayMode.Primary) {
            sLog.LOGE("startTeletext(), only support main live play. mMode=" + mMode);
            return -1;
        }
        
        String[] selectionArgs = new String[] {
                String.valueOf(mCurSvrKey)
        };
        String[] projection = new String[] {
                "TeletextStreamPid"
        };
        Cursor pidCur = mContext.getContentResolver().query(
                Program.URI.TABLE_PROGRAMS, projection, "_id = ? ", selectionArgs, null);
        int pid = -1;
        if (pidCur != null && pidCur.moveToFirst()) {
            pid = pidCur.getInt(pidCur.getColumnIndex("TeletextStreamPid"));
        }
        if (pidCur != null) {
            pidCur.close();
        }
        if (pid <= 0 || pid >= 8191) {
            sLog.LOGE("startTeletext(), get teletext pid failed! mCurSvrKey=" + mCurSvrKey);
            return -1;
        }
        
        int ret = JniLivePlay.startTeletext(mMode.getValue(), pid, magNum, pageNum);
        if (ret == 0) {
            mbTeletextStarted = true;
        }
        return ret;
    }
    
    /**
     * Calls native code only when teletext was started, and clears the flag even if that call
     * fails.
     */
    public synchronized int stopTeletext() {
        int ret = 0;
        if (mbTeletextStarted) {
            ret = JniLivePlay.stopTeletext(mMode.getValue());
            mbTeletextStarted = false;
        }
        return ret;
    }
    
    /**
     * Replaces the single listener; pass null to stop callbacks. Native events and handler
     * messages read the field directly.
     */
    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }
    
    public int getCurrentServiceKey() {
        return mCurSvrKey;
    }
    
    /**
     * Returns -1 when no instance exists for the mode.
     */
    public static int getCurrentServiceKey(LivePlayMode mode) {
        SvcLivePlay livePlay = getInstance(mode);
        return ((livePlay != null) ? livePlay.getCurrentServiceKey() : -1);
    }
    
    public int getLastServiceKey() {
        return mLastSvrKey;
    }
    
    public static int getLastServiceKey(LivePlayMode mode) {
        SvcLivePlay livePlay = getInstance(mode);
        return ((livePlay != null) ? livePlay.getLastServiceKey() : -1);
    }
    
    /**
     * Asks native code directly and needs no instance, but the mode must be non-null because its
     * value is read.
     */
    public static int getPtsValue(LivePlayMode mode){
        
        return JniLivePlay.getPtsValue(mode.getValue());
    }
    
    public int getVolCompensation() {
        return mCurSvrVolCompensation;
    }
    
    /**
     * Records the last played service in UsersData row 1. Type 1 fills the Tv columns and type 2
     * the Bc columns, and LastPlayType is set to match. Any other type, a null context or a
     * non-positive key leaves the row unchanged.
     */
    public static void saveLastPlayService(Context context, int serviceType, int serviceKey, int logicNum) {
        if (context == null || serviceKey <= 0) {
            sLog.LOGE("saveLastPlayService(), invalid param! " +
                    "context=" + context + ", serviceKey=" + serviceKey + ", logicNum=" + logicNum);
            return;
        }
        if (serviceType != 1 && serviceType != 2) {
            sLog.LOGE("saveLastPlayService(), unexpect service type! " +
                    "serviceKey=" + serviceKey + ", serviceType=" + serviceType);
            return;
        }
        
        String selections = "_id = ?";
        String[] selectionArgs = new String[] {"1"};
        ContentValues updateData = new ContentValues();
        if (serviceType == 1) {
            updateData.put("LastPlayTvKey", serviceKey);
            updateData.put("LastPlayTvNum", logicNum);
            updateData.put("LastPlayType", 1);
        } else {
            updateData.put("LastPlayBcKey", serviceKey);
            updateData.put("LastPlayBcNum", logicNum);
            updateData.put("LastPlayType", 2);
        }
        context.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, updateData, selections, selectionArgs);
    }
    
    /**
     * Looks up the service type and logic number of serviceKey and then saves through the
     * four-argument overload; a missing row is logged, and nothing is written.
     */
    public static void saveLastPlayService(Context context, int serviceKey) {
        if (context == null || serviceKey <= 0) {
            sLog.LOGE("saveLastPlayService(), invalid param! " +
                        "context=" + context + ", serviceKey=" + serviceKey);
            return;
        }
        
        String[] selectionArgs = new String[] {
                String.valueOf(serviceKey)
        };
        String[] projection = new String[] {
                "ServiceType", "LogicNumber"
        };
        Cursor cur = context.getContentResolver().query(
                Program.URI.TABLE_PROGRAMS, projection, "_id = ? ", selectionArgs, null);
        if (cur == null || !cur.moveToFirst()) {
            sLog.LOGE("saveLastPlayService(), service not exist! " +
                    "serviceKe=" + serviceKey);
            if (cur != null) {
                cur.close();
            }
            return;
        }
        int serviceType = cur.getInt(cur.getColumnIndex("ServiceType"));
        int logicNum = cur.getInt(cur.getColumnIndex("LogicNumber"));
        cur.close();
        saveLastPlayService(context, serviceType, serviceKey, logicNum);
    }
    
    public boolean isEnableSwitchProgram() {
        return mbEnableSwitchProgram;
    }
    
    public boolean isPlayingStart(){
        return mIsPlayingStart;
    }
    
    /**
     * Copies SortKey, LogicNumber and ServiceType of every row returned by VIEW_PROGRAMS, with no
     * selection, into mProgramFlagCache, keyed by the four-field identity. The transponder rescan
     * calls it before deleting that transponder's programs, so recoveryUserFlag can restore these
     * values afterwards.
     */
    private void bakProgramFlgByTP(int tpKey) {
        if (mContext == null) {
            sLog.LOGD("bakProgramFlgByTP(), failed!! mContext = " + mContext);
        } else {
            Cursor flagCur = null;
            String[] flagProjection = {
                    "ServiceId",
                    "TsId",
                    "OrgNetId",
                    "TransponderId",
                    "NetworksId",
                    "SortKey",
                    "LogicNumber",
                    "ServiceType",
            };

            flagCur = mContext.getContentResolver().query(Program.URI.VIEW_PROGRAMS, flagProjection, null, null, null);
            if (flagCur != null && flagCur.moveToFirst()) {
                int serviceIdIndex = flagCur.getColumnIndex("ServiceId");
                int tsIdIndex = flagCur.getColumnIndex("TsId");
                int orgNetIdIndex = flagCur.getColumnIndex("OrgNetId");
                int tpKeyIndex = flagCur.getColumnIndex("TransponderId");
                int sortKeyIndex = flagCur.getColumnIndex("SortKey");
                int LogicNumIndex = flagCur.getColumnIndex("LogicNumber");
                int serviceTypeIndex = flagCur.getColumnIndex("ServiceType");
                StServiceIdent servIdent;
                ContentValues cvs;
                sLog.LOGI("bakProgramFlgByTP(), need bak prgoram count=" + flagCur.getCount());
                do {
                    servIdent = new StServiceIdent();
                    servIdent.serviceId = flagCur.getInt(serviceIdIndex);
                    servIdent.transportStreamId = flagCur.getInt(tsIdIndex);
                    servIdent.originalNetworkId = flagCur.getInt(orgNetIdIndex);
                    // extIdent holds the transponder key, so the cache key matches the four-column
                    // selection recoveryUserFlag uses to write the values back.
                    servIdent.extIdent = flagCur.getInt(tpKeyIndex);
                    cvs = new ContentValues();
                    cvs.put("SortKey", flagCur.getString(sortKeyIndex));
                    cvs.put("LogicNumber", flagCur.getInt(LogicNumIndex));
                    cvs.put("ServiceType", flagCur.getInt(serviceTypeIndex));

                    mProgramFlagCache.put(servIdent, cvs);
                    sLog.LOGD("bakProgramFlgByTP(), cvs = " + cvs + " " + servIdent);

                } while (flagCur.moveToNext());
                flagCur.close();
            } else {
                if (flagCur != null) {
                    flagCur.close();
                }
            }
        } 
    }
    /**
     * Runs after a transponder rescan. Services that now hold a cached logic number but are not
     * themselves cached are collected. Each cached service then gets its saved SortKey,
     * LogicNumber and ServiceType back, and the collected services receive fresh logic numbers so
     * no two services of a type share one.
     */
    private synchronized void recoveryUserFlag() {
        sLog.LOGD("recoveryUserFlag in");
        if (mContext == null) {
            sLog.LOGD("recoveryUserFlag(), failed!! mContext = " + mContext);
        } else {
            Cursor programCursor = null;
            String seltion = "LogicNumber=? and ServiceType=? ";
            sLog.LOGD("recoveryUserFlag(), selection = " + seltion);

            String[] projection = {
                    "ServiceId",
                    "TsId",
                    "OrgNetId",
                    "TransponderId"
            };

            List<StServiceIdent> serviceIdentList = new ArrayList<StServiceIdent>();
            List<Integer> serviceTypeList = new ArrayList<Integer>();
            // For each cached entry, finds the current programs with the same logic number and
            // type. Example: cached service A had number 12; if a newly found service B was also
            // given 12, both A and B are listed here.
            for (Map.Entry<StServiceIdent, ContentValues> entry : mProgramFlagCache.entrySet()) {
                ContentValues cvs = entry.getValue();
                int logicNum = cvs.getAsInteger("LogicNumber");
                int serviceType = cvs.getAsInteger("ServiceType");
                sLog.LOGD("recoveryUserFlag(), logicNum=" + logicNum + ",serviceType=" + serviceType);

                programCursor = mContext.getContentResolver().query(
                        Program.URI.TABLE_PROGRAMS,
                        projection,
                        seltion,
                        new String[] {
                                String.valueOf(logicNum),
                                String.valueOf(serviceType)
                        },
                        null);

                StServiceIdent servIdent;
                if (programCursor != null && programCursor.moveToFirst()) {
                    int serviceIdIndex = programCursor.getColumnIndex("ServiceId");
                    int tsIdIndex = programCursor.getColumnIndex("TsId");
                    int orgNetIdIndex = programCursor.getColumnIndex("OrgNetId");
                    int tpKeyIndex = programCursor.getColumnIndex("TransponderId");
                    do {
                        servIdent = new StServiceIdent();
                        servIdent.serviceId = programCursor.getInt(serviceIdIndex);
                        servIdent.transportStreamId = programCursor.getInt(tsIdIndex);
                        servIdent.originalNetworkId = programCursor.getInt(orgNetIdIndex);
                        servIdent.extIdent = programCursor.getInt(tpKeyIndex);
                        sLog.LOGD("recoveryUserFlag(), cache service " + servIdent + ",serviceType=" + serviceType);
                        serviceIdentList.add(servIdent);
                        serviceTypeList.add(serviceType);
                    } while (programCursor.moveToNext());
                }
                if (programCursor != null) {
                    programCursor.close();
                }
            }

            List<StServiceIdent> updateServiceList = new ArrayList<StServiceIdent>();
            List<Integer> updateServiceTypeList = new ArrayList<Integer>();
            // Identities already in the cache will get their own saved values back, so only the
            // others, such as B in the example, must be renumbered.
            for (int i = 0; i < serviceIdentList.size(); i++) {
                StServiceIdent ident = serviceIdentList.get(i);
                if (mProgramFlagCache.get(ident) == null) {
                    updateServiceList.add(ident);
                    updateServiceTypeList.add(serviceTypeList.get(i));
                    sLog.LOGD("recoveryUserFlag(), need to update logicNum " + ident + ",serviceType=" + serviceTypeList.get(i));
                }
            }

            if (mProgramFlagCache != null && !mProgramFlagCache.isEmpty()) {
                sLog.LOGI("recoveryUserFlag(), program's bit flags. count=" + mProgramFlagCache.size());

                ArrayList<ContentProviderOperation> prgOps = new ArrayList<ContentProviderOperation>();
                String selection = "ServiceId = ? and TsId = ? and OrgNetId = ? and TransponderId = ?";
                String[] selectionArgs;
                // One batch update per cached identity. A service that disappeared in the rescan
                // matches no row, and its update changes nothing.
                for (Map.Entry<StServiceIdent, ContentValues> entry : mProgramFlagCache.entrySet()) {
                    StServiceIdent servIdent = entry.getKey();
                    sLog.LOGD("recoveryUserFlag()," + servIdent + " " + entry.getValue());
                    selectionArgs = new String[] {
                            String.valueOf(servIdent.serviceId),
                            String.valueOf(servIdent.transportStreamId),
                            String.valueOf(servIdent.originalNetworkId),
                            String.valueOf(servIdent.extIdent)
                    };
                    prgOps.add(ContentProviderOperation
                            .newUpdate(Program.URI.TABLE_PROGRAMS)
                            .withSelection(selection, selectionArgs)
                            .withValues(entry.getValue())
                            .build());

                }
                // Provider or batch failures are only printed; the cache is cleared and
                // renumbering goes ahead regardless.
                try {
                    mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", prgOps);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                mProgramFlagCache.clear();
                List<StServiceIdent> updateServiceTVList = new ArrayList<StServiceIdent>();
                List<StServiceIdent> updateServiceBCList = new ArrayList<StServiceIdent>();
                // Renumbering is done per service type (1 and 2) because logic numbers are
                // assigned within a type; entries of other types are not renumbered.
                for (int i = 0; i < updateServiceTypeList.size(); i++) {
                    int serviceType = updateServiceTypeList.get(i);
                    if (serviceType == 1) {
                        updateServiceTVList.add(updateServiceList.get(i));
                    } else if (serviceType == 2) {
                        updateServiceBCList.add(updateServiceList.get(i));
                    }
                }
                if (!updateServiceTVList.isEmpty()) {
                    updateLogicNumAfterSearch(updateServiceTVList, 1);
                }
                if (!updateServiceBCList.isEmpty()) {
                    updateLogicNumAfterSearch(updateServiceBCList, 2);
                }
            }

        }
    }

    /**
     * Gives each listed service of one type a logic number not in use among programs of that type.
     * Gaps are filled in ascending order, and numbers past the highest checked slot are used after
     * that. Nothing happens when no program of the type exists.
     */
    private void updateLogicNumAfterSearch(List<StServiceIdent> updateServiceList, int type) {
        String selection = "ServiceId = ? and TsId = ? and OrgNetId = ? and TransponderId = ?";
        if (!updateServiceList.isEmpty()) {
            Cursor programCursor;
            sLog.LOGD("updateLogicNumAfterSearch(), update LogicNumber!type=" + type);
            String[] colum = new String[] {
                "LogicNumber"
            };
            String[] where = null;
            if (type == 1) {
                where = new String[] {
                        "1"
                };
            } else if (type == 2) {
                where = new String[] {
                        "2"
                };
            }

            programCursor = mContext.getContentResolver().query(
                    Program.URI.TABLE_PROGRAMS,
                    colum,
                    "ServiceType=?",
                    where,
                    null);

            if (programCursor != null && programCursor.moveToFirst()) {
                byte[] indexs;
                int logicNumIndex = programCursor.getColumnIndex("LogicNumber");
                // The array has one slot per row plus one, so numbers 1 to row count are checked
                // for gaps, and numbers outside that range are ignored.
                indexs = new byte[programCursor.getCount() + 1];
                sLog.LOGD("updateLogicNumAfterSearch(), indexs.length=" + indexs.length);
                do {
                    int logicNum = programCursor.getInt(logicNumIndex);
                    sLog.LOGD("updateLogicNumAfterSearch(), logicNum=" + logicNum);
                    if (logicNum > 0 && logicNum < indexs.length) {
                        indexs[logicNum] = 0x11;
                    }

                } while (programCursor.moveToNext());
                programCursor.close();

                List<Integer> logicNums = new ArrayList<Integer>();

                // Example: four rows numbered 1, 2, 4, 4 give an array of length 5 with slots 1, 2
                // and 4 marked, so 3 is the only gap.
                for (int i = 1; i < indexs.length; i++) {
                    if (indexs[i] != (byte) 0x11) {
                        sLog.LOGD("updateLogicNumAfterSearch(), logicNumber = " + i + " is lost!");
                        logicNums.add(i);
                    }
                }

                ContentValues cvs;
                int logicNumsIndex = 0;
                int logicNum;
                // Continuing the example: three services to renumber get 3 from the gap list, then
                // 5 and 6 counting up from the array length.
                int newLogicNumBegin = indexs.length;
                ArrayList<ContentProviderOperation> Ops = new ArrayList<ContentProviderOperation>();

                for (StServiceIdent idet : updateServiceList) {
                    String[] selectionArgs = new String[] {
                            String.valueOf(idet.serviceId),
                            String.valueOf(idet.transportStreamId),
                            String.valueOf(idet.originalNetworkId),
                            String.valueOf(idet.extIdent)
                    };
                    cvs = new ContentValues();
                    sLog.LOGD("updateLogicNumAfterSearch(), logicNumsIndex" + logicNumsIndex + ",logicNums.size=" + logicNums.size());
                    if (logicNumsIndex < logicNums.size()) {
                        logicNum = logicNums.get(logicNumsIndex);
                        logicNumsIndex++;
                    } else {
                        logicNum = newLogicNumBegin;
                        newLogicNumBegin++;
                    }
                    sLog.LOGD("updateLogicNumAfterSearch(), update the logicNumber = " + logicNum);
                    cvs.put("LogicNumber", logicNum);
                    Ops.add(ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
                            .withSelection(selection, selectionArgs)
                            .withValues(cvs)
                            .build());

                }
                try {
                    mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", Ops);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Runs queued work on the play thread. Holding the outer instance lock around each message
     * serializes it with the synchronized public methods, so a message never sees half-updated
     * play state.
     */
    private final class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            synchronized (SvcLivePlay.this) {
                // mContext becomes null in finalize, so messages still queued after release are
                // dropped here.
                if (mContext == null) {
                    sLog.LOGE("handleMessage(), invalid param! msg=" + msg 
                            + ", mContext=" + mContext);
                    return;
                }
                
                switch (msg.what) {
                    case MessageId.MainPlayBottomProc:
                        {
                            int servKey = msg.arg1;
                            // A key that no longer matches mCurSvrKey means another service was
                            // started or playback stopped during the delay, so the save is
                            // skipped.
                            if (servKey <= 0 || servKey != mCurSvrKey) {
                                sLog.LOGE("handleMessage(), [MainPlayBottomProc] invalid param! " +
                                        "servKey=" + servKey);
                                return;
                            }
                            
                            sLog.LOGD("handleMessage(), [MainPlayBottomProc] " +
                                        "servKey=" + servKey + ", servType=" + mCurSvrType + 
                                        ", logicNum=" + mLastSvrLogicNum +
                                        ", mode=" + mMode + ", mCurService=" + mCurService);
                            saveLastPlayService(mContext, mCurSvrType, servKey, mLastSvrLogicNum);
                        }
                        break;
                        
                    // Validates the key like the main-player case but only logs; no work is done
                    // for the secondary player.
                    case MessageId.PipPlayBottomProc:
                        {
                            int servKey = msg.arg1;
                            if (servKey <= 0 || servKey != mCurSvrKey) {
                                sLog.LOGE("handleMessage(), [PipPlayBottomProc] invalid param! " +
                                        "servKey=" + servKey);
                                return;
                            }
                            
                            sLog.LOGD("handleMessage(), [PipPlayBottomProc] " +
                                        "servKey=" + servKey + ", servType=" + mCurSvrType +
                                        ", mode=" + mMode);
                        }
                        break;
                        
                    // Carries a PMT-driven channel update from SERVICE_UPDATE into the database.
                    // It updates the program row matched by service id, TS id and network id, then
                    // that program's element-stream rows matched by language code, and notifies
                    // listeners that the key in the message changed.
                    case MessageId.SaveUpdateService:
                        {
                            int servKey = msg.arg1;
                            StChannel channel = (StChannel) msg.obj;
                            if (servKey <= 0 || channel == null) {
                                sLog.LOGE("handleMessage(), [SaveUpdateService] invalid param! " +
                                        "servKey=" + servKey + ", channel=" + channel);
                                return;
                            }
                            
                            sLog.LOGD("handleMessage(), [SaveUpdateService] udpate service to database. " +
                                    "servKey=" + servKey + ", channel=" + channel);
                            
                            int langCode = -1;
                            String[] projection = new String[] {
                                    "LanguageCode"
                            };
                            // Reads the LanguageCode of the first UsersData row for the program
                            // conversion; it stays -1 when the row is absent.
                            Cursor cur = mContext.getContentResolver().query(
                                    UsersData.URI.TABLE_USERSDATA, projection, null, null, null);
                            if (cur != null && cur.moveToFirst()) {
                                langCode = cur.getInt(cur.getColumnIndex("LanguageCode"));
                            }
                            if (cur != null) {
                                cur.close();
                            }
                            
                            String[] selectionArgs = new String[]{
                                    String.valueOf(channel.serviceIdent.serviceId),
                                    String.valueOf(channel.serviceIdent.transportStreamId),
                                    String.valueOf(channel.serviceIdent.originalNetworkId)
                            };
                            ContentValues cvs = DataToContentValues.StChannelToProgramForPMTInfo(channel, langCode);
                            
                            int updateRes = mContext.getContentResolver().update(
                            Program.URI.TABLE_PROGRAMS,
                            cvs,
                            "ServiceId = ? AND TsId = ? AND OrgNetId = ?",
                            selectionArgs);
                            
                            if (updateRes <= 0) {
                                sLog.LOGE("handleMessage(), [SaveUpdateService] update failed! " +
                                        "ret=" + updateRes + ", channel=" + channel);
                            } else {
                                String[] programProjection = new String[] {
                                        "_id"
                                };
                                // The program key is read again after the update, because element
                                // streams are linked by ProgramId.
                                Cursor programCur = mContext.getContentResolver().query(
                                        Program.URI.TABLE_PROGRAMS, 
                                        programProjection, 
                                        "ServiceId = ? AND TsId = ? AND OrgNetId = ?",
                                        selectionArgs, 
                                        null);
                                if (programCur == null || !programCur.moveToFirst()) {
                                	
                                	sLog.LOGD("handleMessage(), [SaveUpdateService] program not exist! servieid = " 
                                	           + cvs.getAsString("ServiceId")
                                	           + ", tsid = " + cvs.getAsString("TsId")
                                	           + ", orgnetid = " + cvs.getAsString("OrgNetId"));
                                    if (programCur != null) {
                                        programCur.close();
                                    }
                                    // This break leaves the switch, so no element streams are
                                    // updated and no change notice is sent.
                                    break;
                                }
                                channel.key = programCur.getInt(programCur.getColumnIndex("_id"));
                                programCur.close();
                                assert(channel.key > 0);
                                
                                ArrayList<ContentValues> allEsCvs = DataToContentValues.StChannelToElementStream(channel);
                                if (allEsCvs != null && allEsCvs.size() > 0) {
                                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                                    for (ContentValues oneCvs : allEsCvs) {
                                    	
                                        // Each stream matches on program key and language code, so
                                        // streams sharing a language receive the same update, and
                                        // a stream with a new language updates nothing.
                                        String updateEsSelection = "ProgramId= ? AND LangCode = ? ";
                                        String[] updateEsArgs = new String[] {
                                            String.valueOf(channel.key),
                                            oneCvs.getAsString("LangCode")
                                        };
                                        
                                        ops.add(ContentProviderOperation.newUpdate(Program.URI.TABLE_ELEMENT_STREAM)
                                                .withSelection(updateEsSelection, updateEsArgs)
                                                .withValues(oneCvs)
                                                .build());
                                    }
                                    try {
                                        ContentProviderResult[] res = mContext.getContentResolver().applyBatch(
                                                "android.ccdt.dvb.provider.ProgramProvider", ops);
                                        if (res != null) {
                                            int insertEsNum = res.length;
                                            for (int i=0; i<insertEsNum; ++i) {
                                                sLog.LOGD("handleMessage(), [SaveUpdateService] update elementstream " + i);
                                            }
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (OperationApplicationException e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                ProgramChangedNotify notify = ProgramChangedNotify.getInstance(mContext);
                                if (notify != null) {
                                    notify.ProgramChanged(servKey, ProgramChangedNotify.ChangeStyle.Update);
                                } else {
                                    sLog.LOGE("handleMessage(), [SaveUpdateService] get ProgramChangedNotify failed! " +
                                            "context=" + mContext);
                                }
                            }
                        }
                        break;
                        
                    // Applies a volume armed by startInner 300 ms after PLAY_START. It skips work
                    // if the service changed, the volume is outside 0 to 100, or audio is muted.
                    // The value is applied without being saved, and the listener hears only on
                    // success.
                    case MessageId.ResetAudioVolume:
                        {
                            int servKey = msg.arg1;
                            int volume = msg.arg2;
                            if (servKey <= 0 || servKey != mCurSvrKey 
                                    || volume < 0 || volume > 100 
                                    || mSvcSysConfig == null) {
                                sLog.LOGE("handleMessage(), [ResetAudio] invalid param! " +
                                        "servKey=" + servKey + ", mCurSvrKey=" + mCurSvrKey + 
                                        ", volume=" + volume + 
                                        ", mSvcSysConfig" + mSvcSysConfig);
                                return;
                            }
                            
                            if (mSvcSysConfig.isAudioMute()) {
                                sLog.LOGD("handleMessage(), [ResetAudio] is under audio mute, do nothing. " +
                                        "servKey=" + servKey + ", audioVolume=" + volume);
                                return;
                            }
                            
                            int saveStyle = mSvcSysConfig.getAudioVolumeSaveStyle();
                            sLog.LOGD("handleMessage(), [ResetAudio] reset volume! " +
                                    "servKey=" + servKey + ", saveStyle=" + saveStyle + 
                                    ", volume=" + volume);
                            
                            int ret = mSvcSysConfig.setVolumeWithoutSaving(volume);
                            if (ret == 0) {
                                if (mListener != null) {
                                    mListener.onAudioVolumeChanged(volume);
                                }
                            } else {
                                sLog.LOGE("handleMessage(), [ResetAudio] reset volume failed! " +
                                        "ret=" + ret + ", servKey=" + servKey + ", volume=" + volume);
                            }
                        }
                        break;
                        
                    // Loads the updated bouquet's details from the monitor, upserts its row in the
                    // bouquets table by BouquetId, and inserts mapping rows for each listed
                    // service that exists in the program table and is not mapped yet. A bouquet
                    // with no services is logged and skipped.
                    case MessageId.BouquetUpdate:
                        {
                            StBouquet bouquet = null;
                            int bouquetId = msg.arg1;
                            Parcel bqtParcel = JniBouquetMonitor.getBouquetDetail(bouquetId);
                            if (bqtParcel != null && bqtParcel.dataSize() > 0) {
                                bouquet = new StBouquet(bqtParcel);
                            }
                            if (bouquet == null || bouquet.serviceList == null || bouquet.serviceList.length <= 0) {
                                sLog.LOGE("handleMessage(), [BouquetUpdate] get bouquet details failed! " +
                                        "bouquetId=" + bouquetId + ", bqtParcel=" + bqtParcel + ", bouquet" + bouquet);
                                return;
                            }
                            
                            sLog.LOGD("handleMessage(), [BouquetUpdate] bouquet update! bouquet=" + bouquet);
                            if (bouquet.serviceList != null && bouquet.serviceList.length > 0) {
                                String[] selectionArgs = new String[]{
                                        String.valueOf(bouquet.bouquetId)
                                };
                                String[] projection = new String[]{
                                        "_id"
                                };
                                Cursor bqtCur = mContext.getContentResolver().query(
                                        Program.URI.TABLE_BOUQUETS, 
                                        projection, 
                                        "BouquetId = ? ", 
                                        selectionArgs,
                                        null);
                                
                                // insert or update bouquets table
                                int bqtKey;
                                // An existing bouquet keeps its _id and has name and BAT version
                                // refreshed; otherwise a row is inserted and its key is taken from
                                // the last path segment of the returned URI.
                                if (bqtCur != null && bqtCur.moveToFirst()) {
                                    sLog.LOGD("handleMessage(), [BouquetUpdate] bouquet already exist, just update! " +
                                            "bouquet=" + bouquet);
                                    bqtKey = bqtCur.getInt(bqtCur.getColumnIndex("_id"));
                                    bqtCur.close();
                                    
                                    String[] selArgs = new String[] {
                                            String.valueOf(bqtKey)
                                    };
                                    ContentValues cvs = new ContentValues();
                                    cvs.put("BouquetId", bouquet.bouquetId);
                                    cvs.put("BouquetName", bouquet.bouquetName);
                                    cvs.put("BatVersion", bouquet.batVersion);
                                    int cnt = mContext.getContentResolver().update(
                                            Program.URI.TABLE_BOUQUETS, 
                                            cvs,
                                            "_id = ?", 
                                            selArgs);
                                    assert(cnt == 1);
                                } else {
                                    sLog.LOGD("handleMessage(), [BouquetUpdate] bouquet not exist, just insert new! " +
                                            "bouquet=" + bouquet);
                                    if (bqtCur != null) {
                                        bqtCur.close();
                                    }
                                    
                                    ContentValues cvs = new ContentValues();
                                    cvs.put("BouquetId", bouquet.bouquetId);
                                    cvs.put("BouquetName", bouquet.bouquetName);
                                    cvs.put("BatVersion", bouquet.batVersion);
                                    Uri uri = mContext.getContentResolver().insert(Program.URI.TABLE_BOUQUETS, cvs);
                                    bqtKey = Integer.parseInt(uri.getLastPathSegment());
                                    assert(bqtKey > 0);
                                }
                                
                                // insert bouquet<->program mapping data
                                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                                String[] progProjection = new String[]{
                                        "_id"
                                };
                                // Services missing from the program table and pairs already mapped
                                // are skipped, so repeated updates of the same bouquet add only
                                // new pairs.
                                for (StServiceIdent servIdent : bouquet.serviceList) {
                                    String[] progSelArgs = new String[]{
                                            String.valueOf(servIdent.serviceId),
                                            String.valueOf(servIdent.transportStreamId),
                                            String.valueOf(servIdent.originalNetworkId)
                                    };
                                    Cursor progCur = mContext.getContentResolver().query(
                                            Program.URI.TABLE_PROGRAMS, 
                                            progProjection, 
                                            "ServiceId = ? AND TsId = ? AND OrgNetId = ?", 
                                            progSelArgs,
                                            null);
                                    if (progCur == null || !progCur.moveToFirst()) {
                                        if (progCur != null) {
                                            progCur.close();
                                        }
                                        continue;
                                    }
                                    
                                    int programKey = progCur.getInt(progCur.getColumnIndex("_id"));
                                    assert(programKey > 0);
                                    progCur.close();
                                    
                                    String[] batSelArgs = new String[]{
                                            String.valueOf(bqtKey), 
                                            String.valueOf(programKey)
                                    };
                                    Cursor batCur = mContext.getContentResolver().query(
                                            Program.URI.TABLE_BOUQUET_MAPPING, 
                                            null, 
                                            "BouquetKey = ? AND ProgramKey = ?", 
                                            batSelArgs,
                                            null);
                                    if (batCur != null && batCur.moveToFirst()) {
                                        batCur.close();
                                        sLog.LOGD("handleMessage(), [BouquetUpdate] <bouquet,program> pair alreay exist. " +
                                                "bqtKey=" + bqtKey + ", programKey=" + programKey);
                                        continue;
                                    }
                                    if (batCur != null) {
                                        batCur.close();
                                    }
                                    
                                    sLog.LOGD("handleMessage(), [BouquetUpdate] <bouquet,program> pair not exist. " +
                                            "bqtKey=" + bqtKey + ", programKey=" + programKey);
                                    ContentValues cvs = new ContentValues();
                                    cvs.put("BouquetKey", bqtKey);
                                    cvs.put("ProgramKey", programKey);
                                    cvs.put("ServiceId", servIdent.serviceId);
                                    cvs.put("TsId", servIdent.transportStreamId);
                                    cvs.put("OrgNetId", servIdent.originalNetworkId);
                                    
                                    ops.add(ContentProviderOperation.newInsert(Program.URI.TABLE_BOUQUET_MAPPING)
                                            .withValues(cvs)
                                            .build());
                                }
                                // All new mapping rows go in one batch, and the batch is skipped
                                // when there is nothing to insert.
                                if (!ops.isEmpty()) {
                                    try {
                                        mContext.getContentResolver().applyBatch(
                                                "android.ccdt.dvb.provider.ProgramProvider", ops);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (OperationApplicationException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                sLog.LOGD("handleMessage(), [BouquetUpdate] bouquet need to be delete! bouquet="
                                        + bouquet);
                                String selection = "BouquetId = ?";
                                String[] selectionArgs = new String[]{String.valueOf(bouquet.bouquetId)};
                                mContext.getContentResolver().delete(Program.URI.TABLE_BOUQUETS, selection, selectionArgs);
                            }
                            break;
                        }
                        
                    // Deletes the bouquets row or rows with the monitor's bouquet id; mapping rows
                    // are not touched here.
                    case MessageId.BouquetDelete:
                        {
                            int bouquetId = msg.arg1;
                            sLog.LOGD("onBouquetDelete(), bouquet delete! bouquetId=" + bouquetId);
                            
                            String where = "BouquetId = ?";
                            String[] selectionArgs = new String[]{String.valueOf(bouquetId)};
                            mContext.getContentResolver().delete(Program.URI.TABLE_BOUQUETS, where, selectionArgs);
                        }
                        break;
                        
                    // Shows queued LED text using the current mLedDisplaySecond value at handling
                    // time, not its value when the text was posted.
                    case MessageId.LedDisplay:
                        {
                            String ledStr = (String) msg.obj;
                            if (mSvcSysConfig != null && ledStr != null) {
                                mSvcSysConfig.setLedDisplay(ledStr, mLedDisplaySecond);
                            }
                        }
                        break;
                        
                    default:
                        sLog.LOGW("handleMessage(), unexpect message! msg=" + msg);
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }
    
    /**
     * Receives play events from native code for the primary player only. Tuner and stream states
     * are edge-filtered, service updates are forwarded to the work handler, and transponder or
     * network changes start a rescan through SvcLiveSearch.
     */
    private final JniLivePlay.OnPlayEventListener JniLivePlayListener = new JniLivePlay.OnPlayEventListener() {
        
        // Prevents a second SDK-driven network rescan while one is running; every early return in
        // that branch clears it again, and so does the end of the scan.
        private boolean bInAutoSearch = false;
        
        @Override
        public void onPlayEventOccured(int event, Parcel args) {
            sLog.LOGD("JniLivePlayListener(), event=" + event 
                    + ", args=" + args + "args.size=" + ((args != null) ? args.dataSize() : 0));
            
            SvcLivePlay mSvcLivePlay = null;
            // Events are handled only while this object is still the registered instance for its
            // mode; events arriving after freeInstance are dropped.
            if (mMode == null) {
                mSvcLivePlay = null;
            }else {
                mSvcLivePlay = sLives.get(mMode);
            }
            if (mSvcLivePlay == null || mSvcLivePlay != SvcLivePlay.this) {
                sLog.LOGE("JniLivePlayListener(), no valid SvcLivePlay available! mode=" + mMode);
                return;
            }
            
            // skip the leading int of the event arguments
            if (args != null) { args.readInt(); }
            
            switch (event) {
                case JniLivePlay.PlayEvent.TUNER_LOCK_OK: // tuner lock ok
                    {
                        // Forwarded only on a change from failed to locked, so a stream of lock-ok
                        // reports yields one callback.
                        if (mTuneFailed) {
                            sLog.LOGD("JniLivePlayListener(), tuner lock ok! mode=" + mMode);
                            mTuneFailed = false;
                            if (mListener != null) {
                                mListener.onTunerLockOk();
                            }
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.TUNER_LOCK_FAILED: // tuner lock failed
                    {
                        if (!mTuneFailed) {
                            sLog.LOGD("JniLivePlayListener(), tuner lock failed! mode=" + mMode);
                            mTuneFailed = true;
                            if (mListener != null) {
                                mListener.onTunerLockFailed();
                                // After a lock failure the listener also gets the values of a
                                // newly constructed StTunerState, not figures read from the event.
                                StTunerState state = new StTunerState();
                                mListener.onTunerSignalChanged(
                                        state.signalStrength, 
                                        state.signalQuality, 
                                        state.bitErrorRate);
                            }
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.TUNER_SIGNAL_CHANGED: // tuner signal changed
                    {
                        StTunerState state = new StTunerState(args);
                        if (mListener != null) {
                            mListener.onTunerSignalChanged(
                                    state.signalStrength, 
                                    state.signalQuality, 
                                    state.bitErrorRate);
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.STREAM_LOST: // stream lost
                    {
                        // Stream loss is reported once, and not while the tuner is already failed,
                        // since a lost lock already accounts for it.
                        if (!mTuneFailed && !mStreamLost) {
                            sLog.LOGD("JniLivePlayListener(), stream lost! mode=" + mMode);
                            mStreamLost = true;
                            if (mListener != null) {
                                mListener.onStreamLost();
                            }
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.STREAM_RESUME: // stream resume
                    {
                        if (mStreamLost) {
                            sLog.LOGD("JniLivePlayListener(), stream resume! mode=" + mMode);
                            mStreamLost = false;
                            if (mListener != null) {
                                mListener.onStreamResume();
                            }
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.PLAY_FAILED: // play failed
                    {
                        if (mListener != null) {
                            mListener.onPlayFailed();
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.PLAY_START: // play start
                    {
                        mSvcSysConfig.enableChangeAudioVolume(true);
                        // The volume armed in startInner is applied only now, through a delayed
                        // message, so it takes effect after the new service has actually started.
                        if (mCurSvrKey > 0 && mbNeedResetAudioVolume) {
                            mbNeedResetAudioVolume = false;
                            int volume = mResetAudioVolume;
                            mResetAudioVolume = -1;
                            
                            sLog.LOGD("JniLivePlayListener(), config audio after program switch ok! " +
                                    "curServKey=" + mCurSvrKey + ", volume=" + volume);
                            mHandler.removeMessages(MessageId.ResetAudioVolume);
                            Message msg = mHandler.obtainMessage(MessageId.ResetAudioVolume, mCurSvrKey, volume);
                            mHandler.sendMessageDelayed(msg, MessageProcDelay.ResetAudioVolume);
                        }
                        
                        if (mListener != null) {
                            mListener.onPlayStart();
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.PLAY_STOP: // play stop
                    {
                        if (mListener != null) {
                            mListener.onPlayStop();
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.PLAY_PAUSE: // play pause
                    {
                        if (mListener != null) {
                            mListener.onPlayPause();
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.PLAY_RESUME: // play resume
                    {
                        if (mListener != null) {
                            mListener.onPlayResume();
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.SERVICE_UPDATE: // service update
                    {
                        // Needs a current database service, because the update is written against
                        // the current key; raw starts therefore drop service updates.
                        if (mCurSvrKey <= 0 || mCurService == null) {
                            sLog.LOGE("JniLivePlayListener(), current service invalid! " +
                                    "mCurSvrKey=" + mCurSvrKey + ", mCurService=" + mCurService);
                            return;
                        }
                        StChannel channel = null;
                        if (args != null && args.dataSize() > 0) {
                            channel = new StChannel(args);
                        }
                        
                        // The database write runs on the work handler, while the listener is told
                        // right away, and only when the play parameters differ from the current
                        // service.
                        Message msg = mHandler.obtainMessage(MessageId.SaveUpdateService, mCurSvrKey, 0, channel);
                        mHandler.sendMessageDelayed(msg, MessageProcDelay.SaveUpdateService);
                        
                        if (mListener != null) {
                            if (mCurService.isPlayParamSame(channel)) {
                                sLog.LOGD("JniLivePlayListener(), play param same, not notify ServiceUpdate to user. " +
                                        "channel=" + channel);
                            } else {
                                mListener.onServiceUpdate();
                            }
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.TRANSPONDER_SERVICES_CHANGED: // transponder service update
                    {
                        // The flag cache starts empty for this rescan, so the first onExistProgram
                        // snapshots fresh values.
                        mProgramFlagCache.clear();
                        StTransponder tp = new StTransponder(args);
                        StTunerLockParam lockParam = new StTunerLockParam();
                        lockParam.tpParam = tp;
                        mSdtCrc32.reset();
                        
                        String[] selectionTpArgs = new String[] {
                                String.valueOf(tp.frequencyKHz),
                                String.valueOf(tp.modulation),
                                String.valueOf(tp.symbolRateKHz)
                        };
                        String[] projection = new String[] {
                                "_id", "NetworksId"
                        };
                        // The event's frequency, modulation and symbol rate must match a
                        // transponders row; an unknown transponder stops handling before any
                        // search begins.
                        Cursor tpCur = mContext.getContentResolver().query(
                                Program.URI.TABLE_TRANSPONDERS,
                                projection,
                                "Frequency = ? AND Modulation = ? AND SymbolRate = ?",
                                selectionTpArgs, 
                                null);
                        if (tpCur == null || !tpCur.moveToFirst()) {
                            sLog.LOGE("JniLivePlayListener(), transponder not exist in database! " +
                                    "freq=" + tp.frequencyKHz + ", symb=" + tp.symbolRateKHz + 
                                    ", mod=" + tp.modulation);
                            if (tpCur != null) {
                                tpCur.close();
                            }
                            return;
                        }
                        int tpKey = tpCur.getInt(tpCur.getColumnIndex("_id"));
                        int networkKey = tpCur.getInt(tpCur.getColumnIndex("NetworksId"));
                        tpCur.close();
                        
                        SvcLiveSearch.SearchParam searchParam = new SvcLiveSearch.SearchParam();
                        SvcLiveSearch.NetworkParam networkParam = new SvcLiveSearch.NetworkParam();
                        networkParam.networkKey = networkKey;
                        SvcLiveSearch.TpParam tpParam = new SvcLiveSearch.TpParam();
                        tpParam.tpKey = tpKey;
                        networkParam.tpList.add(tpParam);
                        searchParam.networks.add(networkParam);
                        
                        // Saved search settings are restored into searchParam. If that fails, or
                        // no saver exists, the default service types are used instead.
                        LiveSearchParamSaver paramSaver = LiveSearchParamSaver.getInstance(mContext);
                        if (paramSaver != null) {
                            sLog.LOGD("JniLivePlayListener(), prepare to resume SearchParam ");
                            int ret = paramSaver.resumeSearchParam(searchParam);
                            if (ret != 0) {
                                sLog.LOGE("JniLivePlayListener(), resume search param failed! " +
                                        "ret=" + ret);
                                searchParam.fillValidServiceTypeWithDefault();
                            } else if (tpParam.bSearchNit || tpParam.bSearchBat) {
                                sLog.LOGD("JniLivePlayListener(), do not search NIT & BAT in TpServiceListChanged");
                                tpParam.bSearchNit = false;
                                tpParam.bSearchBat = false;
                            }
                        } else {
                            sLog.LOGE("JniLivePlayListener(), get LiveSearchParamSaver instance failed! ");
                            searchParam.fillValidServiceTypeWithDefault();
                        }
                        
                        // An already running search is left alone, and no second one is queued.
                        SvcLiveSearch liveSearch = SvcLiveSearch.createInstance();
                        if (liveSearch == null) {
                            sLog.LOGE("JniLivePlayListener(), create instance of SvcLiveSearch failed! ");
                            return;
                        }
                        if (liveSearch.isStarted()) {
                            sLog.LOGE("JniLivePlayListener(), search already started, just ignore");
                            return;
                        }
                        
                        sLog.LOGD("JniLivePlayListener(), prepare to single search. tp=" + tp);
                        liveSearch.setContext(mContext);
                        liveSearch.setOnEventListener(new SvcLiveSearch.OnEventListener() {
                            @Override
                            public void onExistProgram(int tpKey) {
                                // The snapshot is taken only when the cache is empty, so later
                                // onExistProgram calls cannot overwrite it with rows already
                                // affected by the delete. The transponder's programs with
                                // DeleteLevel below 7 are then removed, so the search can re-add
                                // them.
                                if(mContext != null) {
                                	if(mProgramFlagCache.size() == 0) {
                                		bakProgramFlgByTP(tpKey);
                                	}
	                                sLog.LOGD("JniLivePlayListener(), delete tp's programs when tp service change! " +
	                                		"tpKey=" + tpKey);
	                                String[] selectionArgs = new String[]{
	                                        String.valueOf(tpKey), String.valueOf(7)
	                                };
	                                mContext.getContentResolver().delete(
	                                        Program.URI.TABLE_PROGRAMS, 
	                                        "TransponderId = ? AND DeleteLevel < ? ", 
	                                        selectionArgs);	
                                }else {
                                	sLog.LOGW("JniLivePlayListener(), context invalid! ");
                                	liveSearch.stop();
        	                        SvcLiveSearch.freeInstance();
                                }

                            }
                            
                            @Override
                            public void onSearchEnd() {
                            	// Order matters: saved user values are restored and numbers fixed
                            	// before switching is re-enabled and listeners are told the
                            	// transponder changed.
                            	recoveryUserFlag();
                                mSdtCrc32.reset();
                                SvcLiveSearch.freeInstance();
                                if (mListener != null) {
                                    mListener.onTransponderServiceUpdateOver();
                                }
                                
                                sLog.LOGD("JniLivePlayListener(), can switch program after tp update");
                                // Re-enables switching on every registered instance, not just this
                                // one, and notifies only instances whose flag actually changes.
                                synchronized(sMutex) {
                                    Iterator<Map.Entry<LivePlayMode, SvcLivePlay>> iter = sLives.entrySet().iterator();
                                    while (iter.hasNext()){
                                       Map.Entry<LivePlayMode, SvcLivePlay> entry = iter.next();
                                       SvcLivePlay livePlay = entry.getValue();
                                       if (!livePlay.mbEnableSwitchProgram) {
                                           livePlay.mbEnableSwitchProgram = true;
                                           if (livePlay.mListener != null) {
                                               livePlay.mListener.onEnableSwitchProgram();
                                           }
                                       }
                                    }

                                }
                                ProgramChangedNotify notify = ProgramChangedNotify.getInstance(mContext);
                                if (notify != null) {
                                    notify.TransponderChanged(tpKey);
                                } else {
                                    sLog.LOGE("JniLivePlayListener(), get ProgramChangedNotify failed! " +
                                            "context=" + mContext);
                                }
                            }
                        });
                        // Switching is disabled only after the search has started; on failure the
                        // listener is detached and the search instance freed, so switching stays
                        // enabled.
                        int ret = liveSearch.start(searchParam);
                        if (ret != 0) {
                            sLog.LOGE("JniLivePlayListener(), start SvcLiveSearch failed! " +
                                    "ret=" + ret);
                            liveSearch.setOnEventListener(null);
                            SvcLiveSearch.freeInstance();
                            return;
                        }
                        
                        sLog.LOGD("JniLivePlayListener(), can't switch program under tp update");
                        synchronized(sMutex) {
                            Iterator<Map.Entry<LivePlayMode, SvcLivePlay>> iter = sLives.entrySet().iterator();
                            while (iter.hasNext()){
                               Map.Entry<LivePlayMode, SvcLivePlay> entry = iter.next();
                               SvcLivePlay livePlay = entry.getValue();
                               if (livePlay.mbEnableSwitchProgram) {
                                   livePlay.mbEnableSwitchProgram = false;
                                   if (livePlay.mListener != null) {
                                       livePlay.mListener.onDisableSwitchProgram();
                                   }
                               }
                            }
                        }
                        
                        if (mListener != null) {
                            mListener.onTransponderServiceUpdate();
                        }
                    }
                    break;
                    
                case JniLivePlay.PlayEvent.ALL_SERVICES_CHANGED: // network service update
                	    // The Config flag chooses who runs a network-wide rescan: when false, the
                	    // listener is only told to handle it; when true, a full search runs here
                	    // on the main transponder.
                	    if(!Config.getInstance().getAllServUpdateBySdk()){
                	    	sLog.LOGD("JniLivePlayListener(), auto search by DvbApp when all services list need be changed. projectName=" + Config.getInstance().getProjectName());
                	    	
                	        if (mListener != null) {
                                mListener.onNetworkServiceUpdate();
                            }
                	    }else{
	                        sLog.LOGD("JniLivePlayListener(), auto search by DvbSdk when all services list need be update. projectName=" + Config.getInstance().getProjectName());
	                        
	                        if (bInAutoSearch) {
	                            sLog.LOGE("JniLivePlayListener(), still be in auto search when all services list need to be update.");
	                            return;
	                        }
	                        bInAutoSearch = true;
	                        mSdtCrc32.reset();
	                        
	                        int freqKHz;
	                        int symbKHz;
	                        int modu;
	                        int networkKey;
	                        try {
	                            ContentResolver resolver = mContext.getContentResolver();
	                            // Main transponder settings come from system settings. The
	                            // frequency is multiplied by 1000 to give kHz, so the stored value
	                            // is in MHz, and any missing setting ends the handling.
	                            freqKHz = Settings.System.getInt(resolver, "main_tp_freq") * 1000;
	                            symbKHz = Settings.System.getInt(resolver, "main_tp_sym");
	                            modu = Settings.System.getInt(resolver, "main_tp_modu");
	                            networkKey = Program.DefaultNetwork.DVB_C.getKey();
	                            sLog.LOGD("JniLivePlayListener(), get main transponder ok! " +
	                            		"freqKHz=" + freqKHz + ", symbKHz" + symbKHz + ", modu=" + modu);
	                        } catch (Exception e) {
	                            sLog.LOGE("JniLivePlayListener(), get main transponder failed!");
	                            e.printStackTrace();
	                            bInAutoSearch = false;
	                            return;
	                        }
	                        
	                        SvcLiveSearch.TpParam tpParam = new SvcLiveSearch.TpParam();
	                        tpParam.frequencyKHz = freqKHz;
	                        tpParam.symbolRateKHz = symbKHz;
	                        tpParam.modulation = modu;
	                        // Unlike the transponder rescan, NIT and BAT are searched, so the
	                        // whole network and its bouquets are discovered from the main
	                        // transponder.
	                        tpParam.bSearchBat = true;
	                        tpParam.bSearchNit = true;
	                        SvcLiveSearch.NetworkParam networkParam = new SvcLiveSearch.NetworkParam();
	                        networkParam.tpList.add(tpParam);
	                        networkParam.networkKey = networkKey;
	                        SvcLiveSearch.SearchParam searchParam = new SvcLiveSearch.SearchParam();
	                        searchParam.networks.add(networkParam);
	                        searchParam.fillValidServiceTypeWithDefault();
	                        
	                        final SvcLiveSearch liveSearch = SvcLiveSearch.createInstance();
	                        if (liveSearch == null) {
	                            sLog.LOGE("JniLivePlayListener(), create instance of SvcLiveSearch failed! ");
	                            bInAutoSearch = false;
	                            return;
	                        }
	                        if (liveSearch.isStarted()) {
	                            sLog.LOGE("JniLivePlayListener(), search already started, just ignore");
	                            bInAutoSearch = false;
	                            return;
	                        }
	                        
	                        sLog.LOGD("JniLivePlayListener(), prepare to auto search. tp={" + freqKHz + "," + symbKHz +"," + modu+ "}");
	                        liveSearch.setContext(mContext);
	                        liveSearch.setOnEventListener(new SvcLiveSearch.OnEventListener() {
	                        	
	                        	private boolean bFirstFindService = false;
	                        	
	                            @Override
	                            public void onExistProgram(int tpKey) {
	                        		if(mContext != null) {
		                                // On the first transponder reporting programs, every
		                                // program with DeleteLevel below 7 is deleted once;
		                                // bFirstFindService stops this from repeating for later
		                                // transponders in the same scan.
		                                if(!bFirstFindService) {
		                                	bFirstFindService = true;
		                                    sLog.LOGD("JniLivePlayListener(), delete all programs before program list update! ");
		                                    String[] selArgs = new String[]{
		                                            String.valueOf(7),
		                                    };
		                                    mContext.getContentResolver().delete(Program.URI.TABLE_PROGRAMS, 
		                                    		"DeleteLevel < ? ", 
		                                    		selArgs);
		                                }
	                        		}else {
	                        			sLog.LOGW("JniLivePlayListener(), context invalid! ");
	                        			liveSearch.stop();
		                                SvcLiveSearch.freeInstance();
	                        		}

	                            }
	                            
	                            @Override
	                            public void onSearchEnd() {
	                                // The end of the scan clears both guards, so the next network
	                                // event can start a new search and delete again.
	                                mSdtCrc32.reset();
	                                bInAutoSearch = false;
	                                bFirstFindService = false;
	                                SvcLiveSearch.freeInstance();
	                                
	                                if (mListener != null) {
	                                    mListener.onNetworkServiceUpdateOver();
	                                }
	                                
	                                sLog.LOGD("JniLivePlayListener(), can switch program after list update");
	                                synchronized(sMutex) {
	                                    Iterator<Map.Entry<LivePlayMode, SvcLivePlay>> iter = sLives.entrySet().iterator();
	                                    while (iter.hasNext()){
	                                       Map.Entry<LivePlayMode, SvcLivePlay> entry = iter.next();
	                                       SvcLivePlay livePlay = entry.getValue();
	                                       if (!livePlay.mbEnableSwitchProgram) {
	                                           livePlay.mbEnableSwitchProgram = true;
	                                           if (livePlay.mListener != null) {
	                                               livePlay.mListener.onEnableSwitchProgram();
	                                           }
	                                       }
	                                    }

	                                }
	                                ProgramChangedNotify notify = ProgramChangedNotify.getInstance(mContext);
	                                if (notify != null) {
	                                    notify.AllChanged();
	                                } else {
	                                    sLog.LOGE("JniLivePlayListener(), get ProgramChangedNotify failed! " +
	                                            "context=" + mContext);
	                                }
	                            }
	                        });
	                        int ret = liveSearch.start(searchParam);
	                        if (ret != 0) {
	                            sLog.LOGE("JniLivePlayListener(), start SvcLiveSearch failed! " +
	                                    "ret=" + ret);
	                            liveSearch.setOnEventListener(null);
	                            SvcLiveSearch.freeInstance();
	                            bInAutoSearch = false;
	                            return;
	                        }
	                        
	                        sLog.LOGD("JniLivePlayListener(), can't switch program under list update");
	                        // As in the transponder rescan, switching is disabled on all instances
	                        // only after the search has started, and re-enabled in onSearchEnd.
	                        synchronized(sMutex) {
	                            Iterator<Map.Entry<LivePlayMode, SvcLivePlay>> iter = sLives.entrySet().iterator();
	                            while (iter.hasNext()){
	                               Map.Entry<LivePlayMode, SvcLivePlay> entry = iter.next();
	                               SvcLivePlay livePlay = entry.getValue();
	                               if (livePlay.mbEnableSwitchProgram) {
	                                   livePlay.mbEnableSwitchProgram = false;
	                                   if (livePlay.mListener != null) {
	                                       livePlay.mListener.onDisableSwitchProgram();
	                                   }
	                               }
	                            }

	                        }
	                        
	                        if (mListener != null) {
	                            mListener.onNetworkServiceUpdate();
	                        }
                	    }
                    break;
                // Both OTA events share one callback; the flag is true only for the forced
                // variant.
                case JniLivePlay.PlayEvent.DETECT_OTA_UPGRADE: // OTA upgrade detected
                case JniLivePlay.PlayEvent.DETECT_OTA_ForceUpgrade: // forced OTA upgrade detected
                    if (mListener != null) {
                        mListener.onDetectOTAUpgrade(event == JniLivePlay.PlayEvent.DETECT_OTA_ForceUpgrade);
                    }
                    break;

              case JniLivePlay.PlayEvent.CHANGE_SERVICE_TIME: // change service time
              {
            	  sLog.LOGD(" JniLivePlay.PlayEvent.CHANGE_SERVICE_TIME process !");
            	  // The arguments hold a service identity followed by an int time value, which is
            	  // widened to long for the callback.
            	  StServiceIdent serviceIdent = new StServiceIdent(args);
            	  int changeServiceTime = args.readInt();
            	  sLog.LOGD(" serviceid = " + serviceIdent.serviceId + " change service time = " + changeServiceTime);
            	  if (mListener != null) {
            	      mListener.onChangeServiceOverTime(serviceIdent,changeServiceTime);
            	  }
              }
              break;
                    
                default:
                    break;
            }
        }
    };
    
    /**
     * Forwards bouquet monitor events to the work handler with no delay, so database work happens
     * on the play thread under the instance lock and not on the monitor's callback thread. Events
     * arriving after release are dropped.
     */
    private final JniBouquetMonitor.OnEventListener JniBouquetListener = new JniBouquetMonitor.OnEventListener() {
        @Override
        public void onBouquetUpdate(int bouquetId) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(MessageId.BouquetUpdate, bouquetId, 0);
                mHandler.sendMessageDelayed(msg, MessageProcDelay.BouquetUpdate);
            }
        }
        
        @Override
        public void onBouquetDelete(int bouquetId) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(MessageId.BouquetDelete, bouquetId, 0);
                mHandler.sendMessageDelayed(msg, MessageProcDelay.BouquetDelete);
            }
        }
    };
}
