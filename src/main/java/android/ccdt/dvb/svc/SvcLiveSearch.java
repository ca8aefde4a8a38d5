/*
 * Runs a live channel search through JniLiveSearch and stores what it finds through the program
 * and reserve content providers. A single instance, made by createInstance, owns a HandlerThread.
 * start() locks the program database through a system setting, turns the caller's SearchParam into
 * a JNI parameter and opens the native search. The native side reports events through a callback
 * that posts each one as a Message to WorkHandler. WorkHandler hands every event, one at a time on
 * its thread, to the LiveSearchEventHandler for the current LiveSearchMode, which writes
 * transponders, programs, bouquets, CRCs and mappings, tracks progress and relays events to the
 * OnEventListener. setContext must come before start, and the lock taken in start is released by
 * stop() or by a failed start.
 */
package android.ccdt.dvb.svc;

import android.ccdt.config.Config;
import android.ccdt.data.PropertyKeys;
import android.ccdt.dvb.data.StBouquet;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.dvb.data.StLnb;
import android.ccdt.dvb.data.StMultLanguageDesc;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTableCrc32;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.StTransponder;
import android.ccdt.dvb.data.StTunerState;
import android.ccdt.dvb.jni.JniLiveSearch;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.Reserve;
import android.ccdt.dvb.provider.UsersData;
import android.ccdt.dvb.provider.utils.CursorToData;
import android.ccdt.dvb.provider.utils.DataToContentValues;
import android.ccdt.dvb.provider.utils.ProgramUtils;
import android.ccdt.dvb.utils.LiveSearchParamSaver;
import android.ccdt.dvb.utils.LiveSearchProgramFilter;
import android.ccdt.dvb.utils.LogicNumberGenerator;
import android.ccdt.utils.DvbLog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton facade over the native search. Public methods run on the caller's thread under this
 * object's monitor, and WorkHandler takes the same monitor before handling an event. A call such
 * as stop() and the handling of an event therefore never run at the same time.
 */
public final class SvcLiveSearch {
    
    private static final DvbLog sLog                   = new DvbLog(SvcLiveSearch.class);
    /**
     * Zero-length array used only as a lock object. createInstance, freeInstance, the JNI callback
     * and WorkHandler.handleMessage all synchronize on it, so the singleton cannot be freed while
     * an event is being posted or handled.
     */
    private static int[]        sMutex                 = new int[0];
    /**
     * The one live instance: null before createInstance and after freeInstance. Event handling
     * reads it and drops the event when it is null.
     */
    private static SvcLiveSearch sSearch               = null;
    
    /**
     * SortKey value that switches logicNumBegin to 0 when a newly stored program carries it.
     */
    private static final String Zero_Channel_Sortkey = "0";
    
    // search mode
    private LiveSearchMode                  mSearchMode         = null;
    /**
     * Thread that runs every search event; the constructor creates and starts it, and finalize
     * quits it.
     */
    private HandlerThread                    mHandlerThread      = null;
    /**
     * Moves JNI events onto the handler thread and picks the event handler for the search mode.
     */
    private WorkHandler                      mHandler            = null;
    /**
     * The caller's parameters for the running search. start() sets this just before the native
     * open so the SEARCH_START handler can read it, and clears it again if open or start fails.
     */
    private SearchParam                      mCurSearchParam     = null;
    /**
     * Receives every report. It may be null, and each report checks it before calling.
     */
    private OnEventListener                  mListener           = null;
    /**
     * Optional hook asked for an existing transponder key before the database lookup, when a
     * searched transponder has no key yet.
     */
    private TransponderRepeatChecker        mTpRepeatChk        = null;
    private LogicNumberGenerator             mLogicNumGen        = LogicNumberGenerator.getInstance();
    /**
     * True from a successful start() until stop(). It guards pause, resume, skipCurrentTp, breakOf
     * and mode changes.
     */
    private boolean                          mStarted            = false;
    private Context                          mContext            = null;

    /**
     * Counts the SEARCH_END messages handled since start(), which resets it to 0. Only the first
     * end message of a search does the end-of-search work; a second one, e.g. from breakOf and
     * from the native side, is skipped.
     */
    private int msgSearchEndCount = 0;
    /**
     * First logic number passed to LogicNumberGenerator.finish. It starts at 1 and becomes 0 once
     * a stored program gets the SortKey "0".
     */
    private int logicNumBegin = 1;
    
    /**
     * Protected so that instances come from createInstance. The handler needs the thread's Looper,
     * so the thread must start before the handler is built. Applying the default mode then
     * installs its event handler at once, because none is current yet.
     */
    protected SvcLiveSearch() {
        
        mHandlerThread = new HandlerThread("SvcLiveSearchThread"); 
        assert(mHandlerThread != null);
        mHandlerThread.start();
        
        mHandler = new WorkHandler(mHandlerThread.getLooper());
        assert(mHandler != null);
        
        mSearchMode = LiveSearchMode.getDefaultMode();
        mHandler.setLiveSearchMode(mSearchMode);
    }
    
    /**
     * Caller-side search request: the networks and transponders to scan plus service filters.
     * start() copies it field by field into a JniLiveSearch.SearchParam.
     */
    public static final class SearchParam {
        
        public ArrayList<NetworkParam> networks = new ArrayList<NetworkParam>();
        
        // support all service type: Tv=1, Radio=2, Nvod=4, Data=5;
        public HashSet<Integer> ValidNetId = new HashSet<Integer>();
        public HashSet<Integer> ValidServiceType = new HashSet<Integer>();
        
        /**
         * These six switches go unchanged to the native search. SEARCH_START also copies them into
         * the parameter that is saved at each network list end.
         */
        public boolean bServiceTypeAdjustByElement = false;
        public boolean bServiceTypeAdjustByValueArea = false;
        public boolean bTsidByPATOtherwiseSDT = false;
        public boolean bSearchServiceFTA = true;
        public boolean bSearchServiceScramble = true;
        
        public boolean bDirectSearchServiceAfterNitFailed = true;
        
        /**
         * Every new parameter starts with the default service types, so a caller who wants fewer
         * types must clear ValidServiceType first.
         */
        public SearchParam() {
            fillValidServiceTypeWithDefault();
        }
        
        /**
         * Adds to the set rather than replacing it. Because it is a HashSet, calling this again on
         * a set that already holds these types changes nothing.
         */
        public void fillValidServiceTypeWithDefault() {
            
            ValidServiceType.add(1);
            ValidServiceType.add(2);
            ValidServiceType.add(4);
            ValidServiceType.add(5);
        }
    }
    
    /**
     * One network to scan, named by its row _id in the networks table. start() rejects a key that
     * has no matching row.
     */
    public static final class NetworkParam {
        
        public ArrayList<TpParam> tpList = new ArrayList<TpParam>();
        /**
         * -1 means unset. start() queries the networks table with this key, so it must name an
         * existing row.
         */
        public int networkKey = -1;
    }
    
    /**
     * One transponder to scan. With tpKey > 0 the tuning values come from the stored transponder
     * row. Otherwise frequencyKHz, modulation and symbolRateKHz must all be zero or more, and -1
     * marks them unset.
     */
    public static final class TpParam {
        
        public int tpKey = -1;
        public int frequencyKHz = -1;
        public int modulation = -1;
        public int symbolRateKHz = -1;
        public boolean bSearchNit = false;
        public boolean bSearchBat = false;
        public boolean bSearchSdtOth = false;
        public boolean bHoldSdtOth = false;
        
        /**
         * Combines all eight fields with the usual prime-31 scheme. The booleans use 1231 and
         * 1237, the values Boolean.hashCode returns, so two params that are equal under equals
         * always hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (bHoldSdtOth ? 1231 : 1237);
            result = prime * result + (bSearchBat ? 1231 : 1237);
            result = prime * result + (bSearchNit ? 1231 : 1237);
            result = prime * result + (bSearchSdtOth ? 1231 : 1237);
            result = prime * result + frequencyKHz;
            result = prime * result + modulation;
            result = prime * result + symbolRateKHz;
            result = prime * result + tpKey;
            return result;
        }
        
        /**
         * Equal only when the runtime class and all eight fields match, which keeps it consistent
         * with hashCode.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TpParam other = (TpParam) obj;
            if (bHoldSdtOth != other.bHoldSdtOth)
                return false;
            if (bSearchBat != other.bSearchBat)
                return false;
            if (bSearchNit != other.bSearchNit)
                return false;
            if (bSearchSdtOth != other.bSearchSdtOth)
                return false;
            if (frequencyKHz != other.frequencyKHz)
                return false;
            if (modulation != other.modulation)
                return false;
            if (symbolRateKHz != other.symbolRateKHz)
                return false;
            if (tpKey != other.tpKey)
                return false;
            return true;
        }
    }
    
    /**
     * Lets the application map tuning values to an existing transponder key. A getTpKey result <=
     * 0 means no key is known, and the search goes on to the database lookup.
     */
    public static interface TransponderRepeatChecker {
        
        public int getTpKey(int networkKey, int frequencyKHz, int modulation, int symbolRateKHz);
        public boolean isTpSame(int lhsFrequencyKHz, int lhsModulation, int lhsSymbolRateKHz,
                                int rhsFrequencyKHz, int rhsModulation, int rhsSymbolRateKHz);
    }
    
    /**
     * Callback set with empty defaults, so a listener overrides only what it needs. The callbacks
     * invoked in this class run on the search handler thread, not the caller's thread.
     */
    public static abstract class OnEventListener {
        
        public void onSearchStart(SvcLiveSearch search) {}
        public void onSearchStop(SvcLiveSearch search) {}
        public void onSearchEnd() {}
        public void onListStart(SvcLiveSearch search, int listIdx) {}
        public void onListEnd(SvcLiveSearch search, int listIdx) {}
        public void onTpStart(SvcLiveSearch search, int tpKey, int tpIndex, int tpTotal, int tpTotalOfAll,
                                int frequencyKHz, int modulate, int symbolRateKHz) {}
        public void onTpEnd(SvcLiveSearch search, int tpKey) {}
        
        public void onTunerLock(SvcLiveSearch search, int signalStrength, int signalQuality, int bitErrorRate) {}
        public void onTunerUnlock(SvcLiveSearch search) {}
        public void onSignalChanged(SvcLiveSearch search, int signalStrength, int signalQuality, int bitErrorRate) {}
        
        public void onNewService(SvcLiveSearch search, int servKey, int servId, String servName, int servType) {}
        public void onNewNit(SvcLiveSearch search, int netId, String netName, int tsCnt) {}
        public void onNewTp(SvcLiveSearch search, int tpIndex, int tpTotal, int tpTotalOfAll, int listIndex, 
                            int frequencyKHz, int modulate, int symbolRateKHz) {}
        public void onNewBat(SvcLiveSearch search, String bqtName, int servCnt) {}
        public void onBatComplete(SvcLiveSearch search) {}
        
        public void onSearching(SvcLiveSearch search, int tsId, int networkId, int orgNetworkId, int serviceNum, int patVersion, int sdtVersion) {}
        
        public void onProgress(SvcLiveSearch search, int percent) {}
        
        public void onExistProgram(int tpKey) {}
        
        public void onMaybeTpLostService(StTransponder tp) {}
        
        // blind scan
        public void onBSScanTpStart() {}
        public void onBSScannedTp(StTransponder tpParam) {}
        public void onBSScanTpEnd() {}
        public void onBSScanProgramStart() {}
        public void onBSScanProgramEnd() {}
        
        public boolean onNeedSaveResult() {
            return true;
        }
    }
    
    /**
     * Returns null, without replacing anything, when an instance already exists, so callers must
     * check the result or use getInstance.
     */
    public static SvcLiveSearch createInstance() {
        
        synchronized(sMutex) {
            
            if (sSearch != null) {
                sLog.LOGE("createInstance(), SvcLiveSearch object already exist! ");
                return null;
            }
            
            sLog.LOGI("createInstance(), create SvcLiveSearch object");
            sSearch = new SvcLiveSearch();
            assert(sSearch != null);
            
            return sSearch;
        }
    }
    
    /**
     * Unsynchronized read; returns null before createInstance and after freeInstance.
     */
    public static SvcLiveSearch getInstance() {
        return sSearch;
    }
    
    /**
     * Calls finalize directly, which stops a running search and quits the handler thread, then
     * drops the singleton. An exception from that teardown is printed and the reference is cleared
     * anyway.
     */
    public static void freeInstance() {
        
        synchronized(sMutex) {
            
            if (sSearch != null) {
                sLog.LOGI("freeInstance(), destory SvcLiveSearch object");
                try {
                    sSearch.finalize();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                sSearch = null;
            }
        }
    }
    
    /**
     * Returns the previous context. start() refuses to run while the context is null, and every
     * event handler returns early without one.
     */
    public synchronized Context setContext(Context context) {
        
        sLog.LOGI("setContext(), set context! newContext=" + context + ", oldContext=" + mContext);
        Context oldContext = mContext;
        
        mContext = context;
        return oldContext;
    }
    
    public Context getContext() {
        return mContext;
    }
    
    /**
     * Returns -1 for a null mode or while a search runs, else 0. WorkHandler receives the new
     * mode; the constructor has already installed a handler, so the change takes effect at the
     * next SEARCH_START.
     */
    public int setLiveSearchMode(LiveSearchMode mode) {
        
        if (mode == null) {
            sLog.LOGE("setLiveSearchMode(), invalid param! mode=" + mode);
            return -1;
        }
        
        if (mStarted) {
            // do not support
            sLog.LOGE("setLiveSearchMode(), search is running, request not allowed! ");
            return -1;
        }
        
        if (mode != mSearchMode) {
            sLog.LOGD("setLiveSearchMode(), request to switch mode! mode=" + mode);
            mSearchMode = mode;
            mHandler.setLiveSearchMode(mode);
        }
        
        return 0;
    }
    
    /**
     * Tears the instance down. A running search is stopped first so the native side is closed and
     * the database lock released. Then the listener and context are dropped and the handler
     * thread's looper is told to quit. The stop goes through sSearch, so it relies on the
     * singleton still being set.
     */
    @Override
    protected synchronized void finalize() throws Throwable {
        
        if (mStarted) {
            sSearch.stop();
        }
        
        mStarted = false;
        mListener = null;
        mContext = null;
        
        // quit handler thread
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            // Looper.quit discards the messages still queued, so events posted after this point
            // are not handled.
            mHandlerThread.quit();
        }
        mHandlerThread = null;
        mHandler = null;
    }
    
    /**
     * Returns 0 on success and -1 for bad input or any failure while building, opening or starting
     * the search. It returns 1 if already running, 2 if the previous search's end message is still
     * queued, and 3 if the database lock is not gained within 3 seconds. Every failure after the
     * lock is taken releases it before returning.
     */
    public synchronized int start(SearchParam param) {
        sLog.LOGD("start(), enter! ");
        
        // An empty network list and a missing context are rejected here, before the lock is taken.
        // Every query below needs the context.
        if (param == null || param.networks == null || param.networks.size() <= 0 || mContext == null) {
            sLog.LOGE("start(), invalid param! mContext=" + mContext);
            return -1;
        }
        
        if (mStarted) {
            sLog.LOGE("start(), already opened search! ");
            return 1;
        }
        
        // the end event of the previous search is still pending
        if (mHandler.hasMessages(JniLiveSearch.SearchEvent.SEARCH_END)) {
            // A queued SEARCH_END still has to run its database work, so a new search must wait
            // until the handler thread has taken it.
            sLog.LOGE("start(), service save not finish!");
            return 2;
        }
        
        // Blocks the caller for up to 3000 ms, retrying every 500 ms; see lockDbProgram.
        if (! lockDbProgram(3000)) {
            sLog.LOGE("start(), Database of Program lock failed!");
            return 3;
        }
            
        // The JNI parameter is built in full before anything native is opened. A bad network or
        // transponder key therefore aborts the start with only the lock to undo.
        JniLiveSearch.SearchParam searchParam = new JniLiveSearch.SearchParam();
        for (int curNetId : param.ValidNetId) {
            searchParam.ValidNetId.add(curNetId);
        }
        for (int curServiceType : param.ValidServiceType) {
            searchParam.ValidServiceType.add(curServiceType);
        }
        
        searchParam.bServiceTypeAdjustByElement = param.bServiceTypeAdjustByElement;
        searchParam.bServiceTypeAdjustByValueArea = param.bServiceTypeAdjustByValueArea;
        searchParam.bTsidByPATOtherwiseSDT = param.bTsidByPATOtherwiseSDT;
        searchParam.bSearchServiceFTA = param.bSearchServiceFTA;
        searchParam.bSearchServiceScramble = param.bSearchServiceScramble;
        searchParam.bDirectSearchServiceAfterNitFailed = param.bDirectSearchServiceAfterNitFailed;
        
        for (NetworkParam network : param.networks) {
            
            JniLiveSearch.NetworkParam addNetwork = new JniLiveSearch.NetworkParam();
            
            // get network param
            String[] selectionArgs = { String.valueOf(network.networkKey) };
            // Only the LNB settings are read from the network row.
            Cursor networkCur = mContext.getContentResolver().query(Program.URI.TABLE_NETWORKS, 
                                    null, "_id = ? ", selectionArgs, null);
            if (networkCur == null || ! networkCur.moveToFirst()) {
                sLog.LOGE("start(), invalid network(networkKey=" + network.networkKey + ")");
                
                if (networkCur != null) {
                    networkCur.close();
                }
                unlockDbProgram();
                return -1;
            }
            
            StLnb lnbParam = CursorToData.CursorTo_StLnb(networkCur, null);
            // When the row's LNB data is not valid, bUseLnb is false and lnbParam keeps its JNI
            // default.
            addNetwork.bUseLnb = lnbParam.isValid();
            if(addNetwork.bUseLnb) {
            addNetwork.lnbParam = lnbParam;
            }
            networkCur.close();
            
            // for all tp
            for (TpParam tp : network.tpList) {
                
                JniLiveSearch.TpParam addTp = new JniLiveSearch.TpParam();
                // A positive key wins over any tuning values in the TpParam. The stored row's
                // Frequency, SymbolRate and Modulation are used, and the row must belong to this
                // network or the start fails.
                if (tp.tpKey > 0) {
                    // get tp param
                    String[] tpselectionArgs = {String.valueOf(tp.tpKey), String.valueOf(network.networkKey)};
                    // Selecting on both _id and NetworksId means a key that names another
                    // network's transponder finds no row.
                    Cursor tpCur = mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS, null, 
                                                            "_id = ? AND NetworksId = ? ", tpselectionArgs, null);
                    if (tpCur == null || ! tpCur.moveToFirst()) {
                        sLog.LOGE("start(), query transponder failed(tpKey=" + tp.tpKey + ", networkKey=" + network.networkKey + ")");
                        if (tpCur != null) {
                            tpCur.close();
                        }
                        unlockDbProgram();
                        return -1;
                    }
                    
                    addTp.frequencyKHz = tpCur.getInt(tpCur.getColumnIndex("Frequency"));
                    addTp.symbolRateKHz = tpCur.getInt(tpCur.getColumnIndex("SymbolRate"));
                    addTp.modulation = tpCur.getInt(tpCur.getColumnIndex("Modulation"));
                    tpCur.close();
                } else {
                    
                    // Without a key, every tuning value must be set, and a single negative value
                    // fails the whole start. E.g. frequency 474000, symbol rate 6875 and
                    // modulation -1 returns -1.
                    if (tp.frequencyKHz < 0 || tp.symbolRateKHz < 0 || tp.modulation < 0) {
                        sLog.LOGE("start(), invalid tp param!!! ");
                        unlockDbProgram();
                        return -1;
                    }
                    
                    addTp.frequencyKHz = tp.frequencyKHz;
                    addTp.symbolRateKHz = tp.symbolRateKHz;
                    addTp.modulation = tp.modulation;
                }
                
                // The table flags are copied whether the tuning values came from the database or
                // from the caller.
                addTp.bSearchNit = tp.bSearchNit;
                addTp.bSearchBat = tp.bSearchBat;
                addTp.bSearchSdtOth = tp.bSearchSdtOth;
                addTp.bHoldSdtOth = tp.bHoldSdtOth;
                
                addNetwork.tpList.add(addTp);
            }
            
            searchParam.networks.add(addNetwork);
        }
        
        // Stored before open so that the SEARCH_START handler, which reads this field, sees the
        // new request.
        mCurSearchParam = param;
        
        // open search
        int ret = JniLiveSearch.open(searchParam, mJniSearchListener);
        // A failed open needs no close, but a failed start does. Both paths clear the stored
        // request and release the lock.
        if (ret != 0) {
            sLog.LOGE("start(), open failed! ret=" + ret);
            mCurSearchParam = null;
            unlockDbProgram();
            
            return -1;
        }
        
        // start search
        ret = JniLiveSearch.start();
        if (ret != 0) {
            sLog.LOGE("start(), start failed! ret=" + ret);
            mCurSearchParam = null;
            JniLiveSearch.close();
            unlockDbProgram();
            
            return -1;
        }
        
        // The counter is reset here so the first SEARCH_END of this search is processed in full.
        mStarted = true;
        msgSearchEndCount = 0;
        return 0;
    }
    
    /**
     * Returns -1 when not running. Closes the native search, finishes the program filter and the
     * logic-number generator, and releases the database lock. It posts no SEARCH_END, so the
     * end-of-search database work runs only when an end message is handled.
     */
    public synchronized int stop() {
        
        sLog.LOGD("stop(), enter! ");
        
        if (! mStarted) {
            sLog.LOGE("stop(), not start! ");
            return -1;
        }
        
        JniLiveSearch.stop();
        JniLiveSearch.close();
        
        mStarted = false;
        
        // The generator is finished with logicNumBegin, then reset and its reboot action cleared.
        // This undoes the prepare and setRebootAction calls made at each network list start.
        LiveSearchProgramFilter.getInstance().finish(0);
        mLogicNumGen.finish(logicNumBegin);
        mLogicNumGen.reset();
        mLogicNumGen.setRebootAction(null);
        
        unlockDbProgram();
        
        return 0;
    }
    
    /**
     * Queues a SEARCH_END with arg2 = 1 instead of stopping directly. The stop and the
     * end-of-search work then run on the handler thread, after the events already queued. arg1
     * stays 0, so the end handler treats the search as not broken by the user and resets the LED.
     */
    public synchronized int breakOf() {
        
        sLog.LOGD("breakOf(), enter! ");
        if (! mStarted) {
            sLog.LOGE("breakOf(), not start! ");
            return -1;
        }
        
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(JniLiveSearch.SearchEvent.SEARCH_END); // end msg
            msg.arg2 = 1;
            mHandler.sendMessage(msg);
        }
        
        return 0;
    }
    
    /**
     * Like breakOf(), but arg1 = 1 marks the end as user-requested, which skips the LED reset.
     * Only sdkCloseSearch = true makes the handler call stop(). With false, the native search
     * stays open and the lock stays held until stop() is called.
     */
    public synchronized int breakOf(boolean sdkCloseSearch) {
        
        sLog.LOGD("breakOf(boolean), enter! sdkCloseSearch=" + sdkCloseSearch);
        if (! mStarted) {
            sLog.LOGE("breakOf(boolean), not start! ");
            return -1;
        }
        
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(JniLiveSearch.SearchEvent.SEARCH_END); // end msg
            msg.arg1 = 1; // end by menu
            msg.arg2 = (sdkCloseSearch ? 1 : 0);
            mHandler.sendMessage(msg);
        }
        
        return 0;
    }
    
    /**
     * pause, resume and skipCurrentTp each return -1 when no search runs, otherwise the native
     * call's result unchanged.
     */
    public synchronized int pause() {
        
        sLog.LOGD("pause(), enter! ");
        
        if (! mStarted) {
            sLog.LOGE("pause(), not start! ");
            return -1;
        }
        
        return JniLiveSearch.pause();
    }
    
    public synchronized int resume() {
        
        sLog.LOGD("resume(), enter! ");
        
        if (! mStarted) {
            sLog.LOGE("resume(), not start! ");
            return -1;
        }
        
        return JniLiveSearch.resume();
    }
    
    public synchronized int skipCurrentTp() {
        
        sLog.LOGD("skipCurrentTp(), enter! ");
        
        if (! mStarted) {
            sLog.LOGE("skipCurrentTp(), not start! ");
            return -1;
        }
        
        return JniLiveSearch.skipCurrentTransponder();
    }
    
    /**
     * Returns the caller's own object, not a copy. During a search, NEW_TRANSPONDER and
     * transponder inserts append to its tpList.
     */
    public SearchParam getSearchParam() {
        return mCurSearchParam;
    }
    
    /**
     * Not synchronized. The handler thread reads mListener at each event, so a change applies from
     * the next report.
     */
    public void setOnEventListener(OnEventListener listener) {
        
        sLog.LOGD("setOnEventListener(), enter! ");
        
        mListener = listener;
    }
    
    /**
     * Read on the handler thread at each transponder start; null turns the hook off.
     */
    public void setTransponderRepeatChecker(TransponderRepeatChecker chk) {
        
        sLog.LOGD("setTransponderRepeatChecker(), enter! ");
        
        mTpRepeatChk = chk;
    }
    
    public boolean isStarted() {
        return mStarted;
    }
    
    // lock the program database by writing an owner id to the system setting, retry until timeout
    private final boolean lockDbProgram(long timeoutMs) {
        
        // The sleep step is capped at the timeout, e.g. a 200 ms timeout gives a 200 ms step. A
        // positive timeout sets a deadline on the uptime clock. 0 means a single attempt. A
        // negative value leaves exitTimeMs at 0, and since neither exit check applies, the loop
        // retries without limit.
        long sleepStepMs = 500;
        long exitTimeMs = 0;
        if (timeoutMs > 0) {
            if (timeoutMs < sleepStepMs) {
                sleepStepMs = timeoutMs;
            }
            exitTimeMs = timeoutMs + SystemClock.uptimeMillis();
        }
        
        // The owner id is unique per instance hash. It is written only over "0", then read back:
        // another writer may have raced in between the "0" check and the write, and only a
        // matching read-back counts as holding the lock.
        String uuid = "SvcLiveSearch-" + hashCode();
        // Each pass reads the owner, writes this instance's id only over "0" if the lock is free,
        // and reads it back. With timeout 3000 and step 500, this makes seven attempts, at 0, 500,
        // ..., 3000 ms, before giving up.
        while (true) {
            // A missing setting reads as "0", which counts as unlocked.
            String dbProgramLocked = DvbSystem.getString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "0");
            if (! "0".equals(dbProgramLocked)) {
                sLog.LOGE("lockDbProgram(), Database of Program already locked! dbProgramLocked=" + dbProgramLocked);
            } else {
                DvbSystem.replaceString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "0", uuid);
                String owner = DvbSystem.getString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "0");
                if (uuid.equals(owner)) {
                    return true;
                }
                sLog.LOGE("lockDbProgram(), Database of Program lock failed! owner=" + owner);
            }
            
            if (timeoutMs == 0) {
                sLog.LOGE("lockDbProgram(), lock failed and exit! timeout=0");
                return false;
            }
            
            if (timeoutMs > 0) {
                long curTimeMs = SystemClock.uptimeMillis();
                if (curTimeMs >= exitTimeMs) {
                    sLog.LOGE("lockDbProgram(), lock timeout and exit! timeout=" + timeoutMs);
                    return false;
                }
            }
            
            // An interrupt only ends the current sleep; the loop keeps retrying until it gets the
            // lock or reaches the deadline.
            try {
                sLog.LOGD("lockDbProgram(), sleep and then retry! step=" + sleepStepMs + ", timeout=" + timeoutMs);
                Thread.sleep(sleepStepMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Clears the owner no matter who holds it, then reads it back with a default of "1". A missing
     * setting is therefore logged as a failed unlock rather than taken as success.
     */
    private final void unlockDbProgram() {
        
        DvbSystem.putString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "0");
        String owner = DvbSystem.getString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "1");
        if (! "0".equals(owner)) {
            sLog.LOGE("stop(), unlock Database of Program failed! owner=" + owner);
        }
    }
    
    /**
     * Called from the native side. It only checks the event and forwards the Parcel to the handler
     * thread. The Parcel object itself is posted, so its read position carries over to the
     * handler.
     */
    private final JniLiveSearch.OnSearchEventListener mJniSearchListener = new JniLiveSearch.OnSearchEventListener() {
        
        @Override
        public void onSearchEventOccured(int event, Parcel args) {
            
            synchronized (sMutex) {
                if (args == null || sSearch == null || mHandler == null || event < 0 || event >= JniLiveSearch.SearchEvent.MAX_VALUE) {
                    sLog.LOGE("OnSearchEventListener(), invalid param! event=" + event + ", args=" + args 
                                + ", sSearch=" + sSearch + ", mHandler=" + mHandler);
                    return;
                }
                
                // Every event Parcel starts with a size int. Reading it here leaves the position
                // just after it, which is where each event case starts its own reads, in order.
                args.setDataPosition(0);
                int validDataSize = args.readInt();
                sLog.LOGD("OnSearchEventListener(), search event occur. event=" + JniLiveSearch.SearchEvent.getDebugString(event) 
                            + ", validDataSize=" + validDataSize);
    
                // Posting under sMutex keeps freeInstance from clearing the singleton between the
                // checks above and the send.
                Message msg = mHandler.obtainMessage(event, args);
                mHandler.sendMessage(msg);
            }
        }
    };
    
    /**
     * Per-mode event logic. The base class keeps the position counters that drive the progress
     * percentage, and subclasses update them as list, transponder and service events arrive.
     */
    private abstract class LiveSearchEventHandler {
        
        /**
         * The running request, taken from mCurSearchParam at SEARCH_START.
         */
        protected SearchParam    mSearchParam                   = null;
        
        /**
         * -1 before the first transponder or list. Each start event increments it, so the first
         * one is index 0.
         */
        protected int            mCurTpIndex                    = -1;
        protected int            mCurNetworkIndex               = -1;
        protected int            mSearchedProgramCntInCurTp     = 0;            // searched program count, include new insert and exist.
        protected int            mTpCntInCurNetwork             = 0;            // may be adjust by NIT::TsCnt, see handleMessage for detail.
        protected int            mProgressPercent               = 0;            // progress percent
        /**
         * Service count reported by SEARCHING for the current transponder. It is 0 until then,
         * which keeps the service share of progress at 0.
         */
        protected int            mProgramTotalCntInCurTp        = 0;
        
        public abstract void handleMessage(Message msg);
        
        /**
         * Returns every counter to its pre-search value; called at SEARCH_START and after
         * SEARCH_END.
         */
        protected void resetData() {
            
            mSearchParam                    = null;
            mCurNetworkIndex                = -1;
            mCurTpIndex                     = -1;
            mProgressPercent                = 0;
            mProgramTotalCntInCurTp         = 0;
            mSearchedProgramCntInCurTp      = 0;
            mTpCntInCurNetwork              = 0;
        }
        
        /**
         * Computes the percent as network share plus transponder share plus service share, and
         * reports it only when the whole number changes.
         */
        protected void refreshAndReportProgress() {
            
            if (sSearch == null  || mSearchParam == null || sSearch.mListener == null || mSearchParam.networks.size() <= 0) {
                sLog.LOGW("refreshAndReportProgress(), no need to caculate! sSearch=" + sSearch + ", mSearchParam=" + mSearchParam 
                            + ", listener=" +  (sSearch == null ? null : sSearch.mListener));
                return;
            }
            
            double netPercent = 0, tpPercent = 0, progPercent = 0;
            // Nothing is counted until the first list start has set a network index.
            if (mCurNetworkIndex >= 0) {
                int totalNetworkSize = mSearchParam.networks.size();
                assert(mCurNetworkIndex < totalNetworkSize);
                // 100 / size is integer division done before the double conversion, so each
                // network gets a whole-number step: 3 networks give 33 each. Worked case: network
                // 1 of 3, transponder 2 of 4, 5 of 10 services. That gives 33 + 2*8.25 + 5*8.25/10
                // = 53.6, reported as 53.
                double networkStep = 100 / totalNetworkSize;
                netPercent = mCurNetworkIndex * networkStep;
                
                // While the transponder count is 0, one transponder step covers the whole network
                // step and tpPercent stays 0.
                double tpStep = networkStep;
                if (mTpCntInCurNetwork > 0) {
                    tpStep = networkStep / mTpCntInCurNetwork;
                    
                    if (mCurTpIndex >= 0) {
                        tpPercent = mCurTpIndex * tpStep;
                    }
                }
                
                // The service share is capped at one transponder step once the searched count
                // reaches or passes the reported total.
                if (mProgramTotalCntInCurTp <= 0) {
                    progPercent = 0;
                } else {
                    if (mSearchedProgramCntInCurTp < mProgramTotalCntInCurTp) {
                        progPercent = (mSearchedProgramCntInCurTp * tpStep / mProgramTotalCntInCurTp);
                    } else {
                        progPercent = tpStep;
                    }
                }
            }
            
            // Truncated toward zero, then capped at 100.
            int totalPercent = (int)(netPercent + tpPercent + progPercent);
            if (totalPercent > 100) {
                totalPercent = 100;
            }
            
            // A drop, e.g. when a later event raises the transponder count and so shrinks each
            // step, is only logged. The lower value is still reported below.
            if (totalPercent < mProgressPercent) {
                sLog.LOGW("refreshAndReportProgress(), process warning! totalPercent=" + totalPercent + ", mProgressPercent=" + mProgressPercent);
            }
            
            if (totalPercent != mProgressPercent) {
                sLog.LOGD("refreshAndReportProgress(), percent=" + totalPercent + "(" + mProgressPercent + ")" 
                            + String.format("<%.1f, %.1f, %.1f>", netPercent, tpPercent, progPercent)
                            + ", netIndex=" + mCurNetworkIndex + ", netNum=" + mSearchParam.networks.size() + ", tpIndex=" + mCurTpIndex 
                            + ", tpNum=" + mTpCntInCurNetwork + ", progIndex=" + mSearchedProgramCntInCurTp + ", progNum=" + mProgramTotalCntInCurTp);
                mProgressPercent = totalPercent;
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onProgress(sSearch, totalPercent);
                }
            }
        }
    }
    
    /**
     * Event handler used for both modes. Between events it keeps per-search state: the current
     * network and transponder keys, table versions, and the bouquet, NVOD and key mappings that
     * SEARCH_END turns into database rows.
     */
    private final class EventHandlerForMode1 extends LiveSearchEventHandler {
        
        /**
         * Copy of the request that records, for each network list, the transponders where services
         * were found. It is written out through LiveSearchParamSaver at each list end.
         */
        private SearchParam         mSaveSearchParam           = null;
        /**
         * -1 outside a list or when the list's network key is not valid. Transponder starts are
         * ignored while it is not positive.
         */
        private int                 mCurNetworkKey             = -1;
        /**
         * Key of the transponder being searched; -1 between transponders. NEW_SERVICE and
         * SDT_CRC32 are ignored while it is not positive.
         */
        private int                 mCurTpKey                  = -1;
        /**
         * Only a row inserted here, never a row that existed before, can be removed at transponder
         * end.
         */
        private boolean             mCurTpIsNewInsert          = false;        // get tp by search, if true and no program, we delete it in search end.
        /**
         * PAT and SDT versions from the last SEARCHING event, written to the transponder row at
         * its end; -1 if none arrived.
         */
        private int                 mCurTpPATVersion           = -1;
        private int                 mCurTpSDTVersion           = -1;
        
        /**
         * Set at SEARCH_START when bouquet rows, or favorite mapping rows, already exist. When
         * set, NEW_SERVICE records service keys and SEARCH_END relinks mapping rows.
         */
        private boolean             mbNeedUpdateBouquet        = false;
        private boolean             mbNeedUpdateFavorite       = false;
        /**
         * Counts bouquets with services found in this search; the first one clears the old bouquet
         * tables.
         */
        private int                 mSearchedBouquetCnt        = 0;
        /**
         * Bouquet row key to the services its BAT listed. SEARCH_END turns these into bouquet
         * mapping rows.
         */
        private Map<Integer, Set<StServiceIdent>> mBouquetServices = new HashMap<Integer, Set<StServiceIdent>>();
        /**
         * Service ident to the program key it was stored under in this search. Filled only when
         * one of the two update flags is set.
         */
        private Map<StServiceIdent, Integer>      mServIdentKeyMapping = new HashMap<StServiceIdent, Integer>();
        
        /**
         * NVOD reference program key to its time-shifted service idents.
         */
        private Map<Integer, Set<StServiceIdent>> mNvodServices = new HashMap<Integer, Set<StServiceIdent>>();
        /**
         * For each network list: the non-default user settings of existing programs, keyed by
         * ident with extIdent holding the transponder key, restored at the list end.
         */
        private Map<StServiceIdent, ContentValues> mProgramAttrCache = new HashMap<StServiceIdent, ContentValues>();
        
        /**
         * Also clears the collected maps. mCurTpIsNewInsert and the version fields are reset at
         * each transponder start instead.
         */
        @Override
        protected void resetData() {
           
            super.resetData();
            mSaveSearchParam                = null;
            mCurNetworkKey                  = -1;
            mCurTpKey                       = -1;
            
            mbNeedUpdateBouquet             = false;
            mbNeedUpdateFavorite            = false;
            mSearchedBouquetCnt             = 0;
            mBouquetServices.clear();
            mServIdentKeyMapping.clear();
            
            mNvodServices.clear();
            mProgramAttrCache.clear();
        }
        
        /**
         * Runs on the handler thread with sMutex and the service's monitor held. Each case reads
         * its Parcel fields in a fixed order after the size int. An early return leaves the state
         * of other events untouched.
         */
        @Override
        public void handleMessage(Message msg) {

            // Events that arrive after freeInstance, or before setContext, are dropped.
            if (sSearch == null) {
                sLog.LOGE("handleMessage()-1, SvcLiveSearch sSearch invalid!");
                return;
            }
            if (sSearch.mContext == null) {
                sLog.LOGE("handleMessage()-1, invalid context!");
                return;
            }
            
            sLog.LOGD("handleMessage()-1, received live search event! event=" + msg.what);
            assert(mHandlerThread.isAlive());
            
            switch (msg.what) {
            
            // search start
            case JniLiveSearch.SearchEvent.SEARCH_START: {
                
                // Clears any state left by a previous search before taking the new request.
                resetData();
                
                // The same object the caller passed to start(), so transponders appended during
                // the search show up in getSearchParam().
                mSearchParam = mCurSearchParam;
                assert(mSearchParam != null);
                
                // A fresh SearchParam already holds the default service types. The assignments
                // below replace its sets with the request's own sets, which are shared, not
                // copied.
                mSaveSearchParam = new SearchParam();
                assert(mSaveSearchParam != null);
                mSaveSearchParam.bDirectSearchServiceAfterNitFailed = mSearchParam.bDirectSearchServiceAfterNitFailed;
                mSaveSearchParam.bSearchServiceFTA = mSearchParam.bSearchServiceFTA;
                mSaveSearchParam.bSearchServiceScramble = mSearchParam.bSearchServiceScramble;
                mSaveSearchParam.bServiceTypeAdjustByElement = mSearchParam.bServiceTypeAdjustByElement;
                mSaveSearchParam.bServiceTypeAdjustByValueArea = mSearchParam.bServiceTypeAdjustByValueArea;
                mSaveSearchParam.bTsidByPATOtherwiseSDT = mSearchParam.bTsidByPATOtherwiseSDT;
                mSaveSearchParam.ValidNetId = mSearchParam.ValidNetId;
                mSaveSearchParam.ValidServiceType = mSearchParam.ValidServiceType;
                
                // networks is set at construction, so this only leaves the list empty for the list
                // starts to fill.
                if(mSaveSearchParam.networks !=null){
                    mSaveSearchParam.networks.clear();    
                }
                
                // Only existence matters. Any bouquet row sets the flag that makes the end of the
                // search relink bouquet mappings to the new program keys.
                String[] bqtProjection = {"_id"}; 
                Cursor bqtCur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_BOUQUETS, 
                                                        bqtProjection, null, null, null);
                if (bqtCur != null && bqtCur.moveToFirst()) {
                    sLog.LOGD("handleMessage()-1, already exist bouquet, need update mapping after search");
                    mbNeedUpdateBouquet = true;
                }
                if (bqtCur != null) {
                    bqtCur.close();
                }
                
                String[] favProjection = {"_id"};
                Cursor favCur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_FAVORITE_MAPPING, 
                                                                    favProjection, null, null, null);
                // The same existence test on favorite mappings sets the favorite flag.
                if (favCur != null && favCur.moveToFirst()) {
                    sLog.LOGD("handleMessage()-1, already exist favorite, need update mapping after search");
                    mbNeedUpdateFavorite = true;
                }
                if (favCur != null) {
                    favCur.close();
                }
                
                // need free live play program when search start
                String[] selectionArgs = {String.valueOf(1)};
                // Zeroes the four LastPlay columns of the user data row with _id 1.
                ContentValues values = new ContentValues();
                values.put("LastPlayTvKey", 0);
                values.put("LastPlayTvNum", 0);
                values.put("LastPlayBcKey", 0);
                values.put("LastPlayBcNum", 0);
                sSearch.mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, 
                        values, "_id = ?", selectionArgs);  
                        
                // report to application
                if (sSearch.mListener != null) {
                    // Progress starts at 0 for each search.
                    sSearch.mListener.onSearchStart(sSearch);
                    sSearch.mListener.onProgress(sSearch, 0);
                }
                
            }
            break;
            
            // search end
            case JniLiveSearch.SearchEvent.SEARCH_END: {
            
                // start() sets this counter to 0, so a repeat end message in the same search is
                // skipped here.
                if(msgSearchEndCount != 0){
                    sLog.LOGD("handlerMessage()-1, application already breaked search progress! msgSearchEndCount="+msgSearchEndCount);
                    break;
                }
                msgSearchEndCount ++;
                // arg2 = 1 comes from breakOf. stop() closes the native search and releases the
                // lock before the database work below. It re-enters the monitor this thread
                // already holds, which Java allows.
                if (msg.arg2 == 1) {
                    sLog.LOGD("handlerMessage()-1, auto stop search by SDK");
                    sSearch.stop();
                }
                
                // finish callback
                if (sSearch.mListener != null) {
                    
                    // report to application
                    sSearch.mListener.onProgress(sSearch, 100);
                    // The listener hears 100% and onSearchStop before the mapping work, and
                    // onSearchEnd only after it.
                    sSearch.mListener.onSearchStop(sSearch);
                }
                
                // db ops
                String[] progProj = { "_id" };
                Set<StServiceIdent> updatedBqtMappingServIdent = new HashSet<StServiceIdent>();
                // For each bouquet gathered from BATs, each listed service is linked to its stored
                // program. Services not stored and pairs already present are skipped, and the rest
                // are inserted in one batch per bouquet.
                for (Map.Entry<Integer, Set<StServiceIdent>> bqtEntry : mBouquetServices.entrySet()) {
                    int bqtKey = bqtEntry.getKey();
                    Set<StServiceIdent> bqtServices = bqtEntry.getValue();
                    
                    // Skips entries that are empty or have no key; they are not fatal.
                    if (bqtKey <= 0 || bqtServices == null || bqtServices.size() <= 0) {
                        sLog.LOGE("handleMessage()-1, invalid bouquet mapping! bqtKey=" + bqtKey + ", bqtServices=" + bqtServices);
                        continue;
                    }
                    
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    for (StServiceIdent servIdent : bqtServices) {
                        if (mbNeedUpdateBouquet) {
                            updatedBqtMappingServIdent.add(servIdent);
                        }
                            
                        // Programs are matched only by service id, transport stream id and
                        // original network id, so the first matching row is used when the same
                        // triple exists on several transponders.
                        String[] progSelArgs = {String.valueOf(servIdent.serviceId), 
                                                String.valueOf(servIdent.transportStreamId), 
                                                String.valueOf(servIdent.originalNetworkId) };
                        Cursor progCur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, progProj, 
                                                                            "ServiceId = ? AND TsId = ? AND OrgNetId = ?", progSelArgs, null);
                        if (progCur == null || ! progCur.moveToFirst()) {
                            if (progCur != null) {
                                progCur.close();
                            }
                            continue;
                        }
                        
                        int programKey = progCur.getInt(progCur.getColumnIndex("_id"));
                        assert(programKey > 0);
                        progCur.close();
                        
                        String[] batSelArgs = { String.valueOf(bqtKey), String.valueOf(programKey) };
                        Cursor batCur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_BOUQUET_MAPPING, 
                                                                    null, 
                                                                    "BouquetKey = ? AND ProgramKey = ?", 
                                                                    batSelArgs, 
                                                                    null);
                        // An existing <bouquet, program> pair is left alone, so each pair is
                        // inserted at most once.
                        if (batCur != null && batCur.moveToFirst()) {
                            
                            sLog.LOGD("handleMessage()-1, <bouquet,program> pair alreay exist. bqtKey=" + bqtKey 
                                        + ", programKey=" + programKey);
                            batCur.close();
                            continue; 
                        }
                        
                        if (batCur != null) {
                            batCur.close();
                        }
                        
                        sLog.LOGD("handleMessage()-1, <bouquet,program> pair not exist. bqtKey=" + bqtKey 
                                    + ", programKey=" + programKey);
                        
                        ContentValues cvs = new ContentValues();
                        cvs.put("BouquetKey", bqtKey);
                        cvs.put("ProgramKey", programKey);
                        cvs.put("ServiceId", servIdent.serviceId);
                        cvs.put("TsId", servIdent.transportStreamId);
                        cvs.put("OrgNetId", servIdent.originalNetworkId);
                            
                        ops.add(ContentProviderOperation.newInsert(Program.URI.TABLE_BOUQUET_MAPPING).withValues(cvs).build());
                    }
                    
                    // A failed batch is logged and the next bouquet is still processed.
                    if (! ops.isEmpty()) {
                        try {
                            sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                        } catch (Throwable t) {
                            sLog.LOGE("handleMessage()-1, save bouquet-program mapping faild!" + " bqtKey" + bqtKey);
                            t.printStackTrace();
                        }
                    }
                }
    
                Cursor tCur;
                // Relinks bouquet mapping rows that have a null ProgramKey to the program keys
                // recorded in this search. This runs only if bouquets existed at start and at
                // least one key was recorded.
                if (mbNeedUpdateBouquet && ! mServIdentKeyMapping.isEmpty()) {
                    
                    // First drops unlinked rows whose ServiceId lies outside 0..65534. E.g. a row
                    // with ServiceId 65535 and no ProgramKey is deleted, not relinked.
                    sSearch.mContext.getContentResolver().delete
                            (Program.URI.TABLE_BOUQUET_MAPPING,"ProgramKey is null and ServiceId not between 0 and 65534",null);
                    String selections = "ProgramKey is null ";
                    tCur = sSearch.mContext.getContentResolver().query
                            (Program.URI.TABLE_BOUQUET_MAPPING, null, selections, null, null);
                    if (tCur != null && tCur.moveToFirst()) {
                        sLog.LOGD("handleMessage()-1, update bouquet mapping. updateCount=" + tCur.getCount());
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        int idIdx = tCur.getColumnIndex("_id");
                        int servIdIdx = tCur.getColumnIndex("ServiceId");
                        int tsIdIdx = tCur.getColumnIndex("TsId");
                        int orgNetIdx = tCur.getColumnIndex("OrgNetId");
                        
                        // One ident object is reused for every lookup. HashMap.get does not keep
                        // its argument, so changing it between rows leaves the map untouched.
                        StServiceIdent servIdent = new StServiceIdent();
                        do {
                            // bqtKey here holds the mapping row's own _id, which the update below
                            // selects on.
                            int bqtKey = tCur.getInt(idIdx);
                            servIdent.serviceId = tCur.getInt(servIdIdx);
                            servIdent.transportStreamId = tCur.getInt(tsIdIdx);
                            servIdent.originalNetworkId = tCur.getInt(orgNetIdx);
                            
                            Integer servKey = mServIdentKeyMapping.get(servIdent);
                            // Rows whose ident was not stored in this search keep a null
                            // ProgramKey.
                            if (servKey != null && servKey > 0) {
                                String[] updateSelections = {String.valueOf(bqtKey)};
                                
                                ContentValues cvs = new ContentValues();
                                cvs.put("ProgramKey", servKey);
                                
                                ContentProviderOperation oneUpdateOps = ContentProviderOperation.
                                                                        newUpdate(Program.URI.TABLE_BOUQUET_MAPPING).
                                                                        withSelection("_id = ? ", updateSelections).
                                                                        withValues(cvs).
                                                                        build();
                                ops.add(oneUpdateOps);
                            }
    
                        } while (tCur.moveToNext());
                        
                        tCur.close();
                        
                        if (! ops.isEmpty()) {
                            try {
                                sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                            } catch (Throwable t) {
                                sLog.LOGE("handleMessage()-1, update bouquet mapping faild!");
                                t.printStackTrace();
                            }
                        }
                    } else {
                        if (tCur != null) {
                            tCur.close();
                        }
                    }
                }
                
                // The same relinking for favorite mappings, run only when mbNeedUpdateFavorite is
                // set.
                if (mbNeedUpdateFavorite && ! mServIdentKeyMapping.isEmpty()) {
                    
                    sSearch.mContext.getContentResolver().delete(Program.URI.TABLE_FAVORITE_MAPPING,"ProgramKey is null and ServiceId not between 0 and 65534",null);
                    String selections = "ProgramKey is null ";
                    tCur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_FAVORITE_MAPPING, null,
                                                            selections, null, null);
                    if (tCur != null && tCur.moveToFirst()) {
                        sLog.LOGD("handleMessage()-1, update favorite mapping. updateCount=" + tCur.getCount());
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        int idIdx = tCur.getColumnIndex("_id");
                        int servIdIdx = tCur.getColumnIndex("ServiceId");
                        int tsIdIdx = tCur.getColumnIndex("TsId");
                        int orgNetIdx = tCur.getColumnIndex("OrgNetId");
                        
                        StServiceIdent servIdent = new StServiceIdent();
                        do {
                            int favKey = tCur.getInt(idIdx);
                            servIdent.serviceId = tCur.getInt(servIdIdx);
                            servIdent.transportStreamId = tCur.getInt(tsIdIdx);
                            servIdent.originalNetworkId = tCur.getInt(orgNetIdx);
                            
                            Integer servKey = mServIdentKeyMapping.get(servIdent);
                            if (servKey != null && servKey > 0) {
                                String[] updateSelections = {String.valueOf(favKey)};
                                
                                ContentValues cvs = new ContentValues();
                                cvs.put("ProgramKey", servKey);
                                
                                ContentProviderOperation oneUpdateOps = ContentProviderOperation.
                                                                        newUpdate(Program.URI.TABLE_FAVORITE_MAPPING).
                                                                        withSelection("_id = ? ", updateSelections).
                                                                        withValues(cvs).
                                                                        build();
                                ops.add(oneUpdateOps);
                            }
    
                        } while (tCur.moveToNext());
                        
                        tCur.close();
                        
                        if (! ops.isEmpty()) {
                            try {
                                sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                            } catch (Throwable t) {
                                sLog.LOGE("handleMessage()-1, update favorite mapping faild!");
                                t.printStackTrace();
                            }
                        }
                    } else {
                        if (tCur != null) {
                            tCur.close();
                        }
                    }
                }
     
                // update nvod program mapping
                String[] pgProjection = new String[] {"_id"};
                // For each NVOD reference program, one NVOD row is inserted per time-shifted
                // service that was stored. If none of them was stored, the reference program
                // itself is deleted.
                for (Map.Entry<Integer, Set<StServiceIdent>> nvodEntry : mNvodServices.entrySet()) {
                    
                    int refProgramKey = nvodEntry.getKey();
                    Set<StServiceIdent> tmProgramList = nvodEntry.getValue();
                    
                    boolean bRefProgramValid = false;
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    for (StServiceIdent tmProgram : tmProgramList) {
                        
                        String[] selectionArgs = { String.valueOf(tmProgram.serviceId), 
                                                    String.valueOf(tmProgram.transportStreamId), 
                                                    String.valueOf(tmProgram.originalNetworkId) };
                        Cursor programCur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, 
                                pgProjection, "ServiceId = ? AND TsId = ? AND OrgNetId = ?", 
                                selectionArgs, null);
                        if (programCur == null || ! programCur.moveToFirst()) {
                            if (programCur != null) {
                                programCur.close();
                            }
                            continue;
                        }
                        
                        // One stored time-shifted service is enough to keep the reference program.
                        bRefProgramValid = true;
                        int tmProgramKey = programCur.getInt(programCur.getColumnIndex("_id"));
                        programCur.close();
                        
                        ContentValues cvs = new ContentValues();
                        cvs.put("ReferenceIdent", refProgramKey);
                        cvs.put("TimeShiftedIdent", tmProgramKey);
                        
                        ops.add(ContentProviderOperation.newInsert(Program.URI.TABLE_NVOD).withValues(cvs).build());
                    }
                    
                    if (! ops.isEmpty()) {
                        try {
                            sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                        } catch (Throwable t) {
                            sLog.LOGE("handleMessage()-1, update nvod mapping faild!");
                            t.printStackTrace();
                        }
                    }
                    
                    // delete reference program while not exist valid timeshifted program 
                    if (! bRefProgramValid) {
                        
                        sLog.LOGD("handleMessage()-1, delete invalid nvod ref program. servKey=" + refProgramKey);
                        
                        String[] selectionArgs = { String.valueOf(refProgramKey) };
                        sSearch.mContext.getContentResolver().
                        delete(Program.URI.TABLE_PROGRAMS, "_id = ?", selectionArgs);
                    }
                }
                
                //update reserve record where programId is null,if not in program list ,delete this record
                ArrayList<ContentProviderOperation> resetReserveOps = new ArrayList<ContentProviderOperation>();
                // Reservations with a null ProgramId are matched to programs by their service
                // triple. A match sets ProgramId, no match deletes the reservation, and all
                // changes go in one batch to the reserve provider.
                String[] rsvProjection = new String[] {"_id",
                                                    "ServiceId",
                                                    "TsId",
                                                    "OrgNetId"};
                Cursor reserveCur = sSearch.mContext.getContentResolver().query(Reserve.URI.RESERVED, 
                                                        rsvProjection, "ProgramId is null ", null, null);
                if(reserveCur!=null && reserveCur.moveToFirst()){   
                    sLog.LOGD("handleMessage()-1, update reserve. updateCount=" + reserveCur.getCount());
                
                    int rsvIdIndex =reserveCur.getColumnIndex("_id");
                    int rsvServIdIndex= reserveCur.getColumnIndex("ServiceId");
                    int rsvTsIdIndex= reserveCur.getColumnIndex("TsId");
                    int rsvOrgNetIdIndex= reserveCur.getColumnIndex("OrgNetId");
                    
                    String[] progProjection = new String[] {"_id"};
                    do{
                        int reserveId = reserveCur.getInt(rsvIdIndex);
                        int service_id = reserveCur.getInt(rsvServIdIndex);
                        int ts_id= reserveCur.getInt(rsvTsIdIndex);
                        int org_net_id=reserveCur.getInt(rsvOrgNetIdIndex);
                        
                        String[] selectionArgs = { String.valueOf(service_id), 
                                String.valueOf(ts_id), String.valueOf(org_net_id)};

                        Cursor pgCur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, 
                                progProjection, "ServiceId = ? AND TsId = ? AND OrgNetId = ?", 
                                selectionArgs, null);
                        
                        // Reads column 0, the only column in the projection.
                        if(pgCur!=null && pgCur.moveToFirst()) {
                            int pgId = pgCur.getInt(0);//progProjection[0]=_id
                            pgCur.close();
                            String updateSelection = "_id = ? ";
                            String[] updateArgs = {String.valueOf(reserveId)};
                            ContentProviderOperation oneUpdateOps =  ContentProviderOperation.
                                    newUpdate(Reserve.URI.RESERVED).
                                    withSelection(updateSelection, updateArgs).
                                    withValue("ProgramId", pgId).
                                    build();
                            resetReserveOps.add(oneUpdateOps);
                        }else{
                            if(pgCur!=null){
                                pgCur.close();
                            }
                            String[] delArgs = {String.valueOf(reserveId)};
                                            
                            ContentProviderOperation oneDelOps =  ContentProviderOperation.
                                    newDelete(Reserve.URI.RESERVED).
                                    withSelection("_id = ? ", delArgs).
                                    build();                    
                            resetReserveOps.add(oneDelOps);
                        }
                    }while (reserveCur.moveToNext());
                    reserveCur.close();
                    
                    if(! resetReserveOps.isEmpty()){
                        try {
                            sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ReserveProvider", resetReserveOps);
                        } catch (Throwable t) {
                            sLog.LOGE("handleMessage()-1, update reserve record faild ! resetReserveOps."
                                    +"cnt = "+resetReserveOps.size());
                            t.printStackTrace();
                        }
                    }
                }else{
                    sLog.LOGE("need update reserve when search end cursor is null!!");
                    if(reserveCur!=null){
                        reserveCur.close();
                    }
                }

                // reset data
                resetData();
               
                // The same teardown as stop(). When breakOf triggered this end with arg2 = 1,
                // stop() has already run it once.
                LiveSearchProgramFilter.getInstance().finish(0);
                mLogicNumGen.finish(logicNumBegin);
                mLogicNumGen.reset();
                mLogicNumGen.setRebootAction(null);
                // Uses the service's context field. If the config is unavailable, both the LED
                // reset and the name sync are skipped.
                SvcSysConfig svcSysConfig = SvcSysConfig.getInstance(mContext);
                
                // arg1 = 1 is set only by breakOf(boolean). Ends reported by the native side, or
                // requested through breakOf(), reset the LED.
                if( msg.arg1 != 1 && svcSysConfig != null ) {       // not broken by user
                svcSysConfig.setLedDisplay(null, 1);    
                }
                // sync program names with the current language
                if( svcSysConfig != null )
                {
                    svcSysConfig.syncProgramByLangCode(svcSysConfig.getLanguageCode());
                }
                
                // Fires after all of the database updates above have been issued.
                if (sSearch.mListener != null) {
                    sSearch.mListener.onSearchEnd();
                }
                
                // Asks for a database backup to the entries under /mnt/removable by setting a
                // system property to a list of paths.
                File removableDir = new File("/mnt/removable");
                if(removableDir != null && removableDir.isDirectory()){
                    
                    String[] fileList = removableDir.list();
                        
                    if(fileList != null){
                        String dbSavePath = "";
                        // Each entry adds "/mnt/removable/<name>;" while the total stays under 90
                        // characters. With four-character names each entry is 20 characters, so
                        // four fit (80) and the fifth, which would reach 100, stops the loop.
                        for (String filePath : fileList) {
                            String curPath = "/mnt/removable/" + filePath + ";";
                            if (dbSavePath.length() + curPath.length() < 90) {
                                
                                dbSavePath += curPath;
                            } else {
                                sLog.LOGE("handleMessage()-1, total db save path exceed! dbSavePath=" + dbSavePath + ", curPath=" + curPath);
                                break;
                            }
                        }
                        // An empty directory, or a first entry that is already too long, sets no
                        // property.
                        if(dbSavePath.length()>0){
                            sLog.LOGD("handleMessage()-1, dbSavePath='" + dbSavePath + "'");
                            PropertyKeys.setProperty("sys.cmd.BackupDvbDatabase", dbSavePath);
                        }
                    }
                }
            }
            break;
            
            // network list start
            case JniLiveSearch.SearchEvent.SEARCH_LIST_START: {
                
                // Needs the request taken at SEARCH_START; an event that arrives without one is
                // dropped.
                if (mSearchParam == null || mSearchParam.networks == null) {
                    sLog.LOGE("handleMessage()-1, invalid mSearchPrarm! in msg.what = " + msg.what);
                    return;
                }
                
                // A list start beyond the requested networks is dropped without advancing the
                // index.
                if (mCurNetworkIndex + 1 >= mSearchParam.networks.size()) {
                    sLog.LOGE("handleMessage()-1, invalid network(mCurNetworkIndex = " + mCurNetworkIndex 
                                + ", network.size = " + mSearchParam.networks.size() + ")");
                    return;
                }
                
                // prepare mLogicNumGen and LiveSearchProgramFilter in case of reboot
                LiveSearchProgramFilter.getInstance().prepare(sSearch.mContext, 0);
                // Prepared again for each list. stop() and SEARCH_END finish them, reset the
                // generator and clear the reboot action set here.
                mLogicNumGen.prepare(mContext, 0);
                mLogicNumGen.setRebootAction("LiveSearch");
                
                // get the param for current network list
                mCurNetworkIndex++;
                // The network is taken from the request by the local counter; the Parcel's list
                // index is only asserted to match it.
                NetworkParam curNetwork = mSearchParam.networks.get(mCurNetworkIndex);
                
                mCurNetworkKey = curNetwork.networkKey;
                
                // The transponder index restarts at -1 for each list, so the first transponder
                // start makes it 0.
                mCurTpIndex = -1;
                mCurTpKey = -1;
                
                // Starts from the requested transponder count; transponder start and SEARCHING
                // events can only raise it.
                mTpCntInCurNetwork = (curNetwork.tpList != null ? curNetwork.tpList.size() : 0);
                
                // Two ints follow: the list index, then the list count.
                Parcel args = (Parcel) msg.obj;
                int listIdx = args.readInt();
                assert(listIdx == mCurNetworkIndex);
                int listTotalNum = args.readInt();
                assert(listTotalNum == mSearchParam.networks.size());
                
                // check valid
                if (! ProgramUtils.isNetworkKeyValid(sSearch.mContext, mCurNetworkKey)) {
                    
                    // An invalid key leaves mCurNetworkKey at -1. Every transponder start in this
                    // list is then ignored, and the list is not added to the saved parameters.
                    sLog.LOGE("handleMessage()-1, invalid network! key=" + mCurNetworkKey);
                    mCurNetworkKey = -1;
                    return;
                }
                
                // The saved entry starts with no transponders; NEW_SERVICE adds those where
                // services were found.
                NetworkParam net = new NetworkParam();
                net.networkKey = mCurNetworkKey;
                mSaveSearchParam.networks.add(net);
                
                // save program flags for reset after program md5 change. 
                mProgramAttrCache.clear();
                // Selects programs of this network with any value that differs from 0 for the four
                // flags, 62 for Volume or 1 for VolBalance. HdSdFLAG is read but is not part of
                // the filter.
                String[] attrProjection = new String[] {
                                    "ServiceId", 
                                    "TsId", 
                                    "OrgNetId",
                                    "TransponderId",
                                    "NetworksId",
                                    "FavoriteFlag", 
                                    "LockFlag", 
                                    "SkipFlag", 
                                    "AppBitFlag", 
                                    "Volume",
                                    "VolBalance",
                                    "HdSdFLAG" };
                String[] attrSelectionArgs = {
                                "0", 
                                "0",
                                "0", 
                                "0",
                                "62", 
                                "1",
                                String.valueOf(mCurNetworkKey) };
                Cursor attrCur = sSearch.mContext.getContentResolver().query(Program.URI.VIEW_PROGRAMS, attrProjection,
                                            "(FavoriteFlag != ? OR LockFlag != ? OR SkipFlag != ? OR AppBitFlag != ? OR Volume != ? OR VolBalance != ?) AND NetworksId = ?", 
                                            attrSelectionArgs, null);
                if (attrCur != null && attrCur.moveToFirst()) {
                    
                    sLog.LOGI("handleMessage()-1, cache program's flags. count=" + attrCur.getCount());
                    
                    int serviceIdIndex = attrCur.getColumnIndex("ServiceId");
                    int tsIdIndex = attrCur.getColumnIndex("TsId");
                    int orgNetIdIndex = attrCur.getColumnIndex("OrgNetId");
                    int tpKeyIndex = attrCur.getColumnIndex("TransponderId");
                    int favoriteFlagIndex = attrCur.getColumnIndex("FavoriteFlag");
                    int lockFlagIndex = attrCur.getColumnIndex("LockFlag");
                    int skipFlagIndex = attrCur.getColumnIndex("SkipFlag");
                    int appBitFlagIndex = attrCur.getColumnIndex("AppBitFlag");
                    int volumeIndex = attrCur.getColumnIndex("Volume");
                    int volBalanceIndex = attrCur.getColumnIndex("VolBalance");
                    int HDSDFlagIndex = attrCur.getColumnIndex("HdSdFLAG");
                    
                    do {
                        // A new ident for each row, because it becomes a map key. extIdent carries
                        // the transponder key, so the restore matches the program on the same
                        // transponder.
                        StServiceIdent servIdent = new StServiceIdent();
                        servIdent.serviceId = attrCur.getInt(serviceIdIndex);
                        servIdent.transportStreamId = attrCur.getInt(tsIdIndex);
                        servIdent.originalNetworkId = attrCur.getInt(orgNetIdIndex);
                        servIdent.extIdent = attrCur.getInt(tpKeyIndex);
                        
                        ContentValues cvs = new ContentValues();
                        
                        // Only the non-default columns go into the cache, so the restore writes
                        // those and leaves the row's other values. E.g. a row with LockFlag 1 and
                        // Volume 62 caches only LockFlag.
                        int favorFlag = attrCur.getInt(favoriteFlagIndex);
                        if (favorFlag != 0) {
                            cvs.put("FavoriteFlag", Integer.valueOf(favorFlag));
                        }
                        
                        int lockFlag = attrCur.getInt(lockFlagIndex);
                        if (lockFlag != 0) {
                            cvs.put("LockFlag", Integer.valueOf(lockFlag));
                        }
                        
                        int skipFlag = attrCur.getInt(skipFlagIndex);
                        if (skipFlag != 0) {
                            cvs.put("SkipFlag", Integer.valueOf(skipFlag));
                        }
                        
                        int appBitFlag = attrCur.getInt(appBitFlagIndex);
                        if (appBitFlag != 0) {
                            cvs.put("AppBitFlag", Integer.valueOf(appBitFlag));
                        }
                        
                        int volume = attrCur.getInt(volumeIndex);
                        if (volume != 62) {
                            cvs.put("Volume", Integer.valueOf(volume));
                        }
                        
                        int volBalance = attrCur.getInt(volBalanceIndex);
                        if (volBalance != 1) {
                            cvs.put("VolBalance", Integer.valueOf(volBalance));
                        }
                        
                        int HDSDFlag = attrCur.getInt(HDSDFlagIndex);
                        if (HDSDFlag != 0) {
                            cvs.put("HdSdFLAG", Integer.valueOf(HDSDFlag));
                        }
                        
                        // A later row with the same ident and transponder replaces the earlier
                        // entry.
                        mProgramAttrCache.put(servIdent, cvs);
                    } while (attrCur.moveToNext());
                    
                    attrCur.close();
                } else {
                    if (attrCur != null) {
                        attrCur.close();
                    }
                }
                
                // report to application
                if (sSearch.mListener != null) {
                    sSearch.mListener.onListStart(sSearch, mCurNetworkIndex);
                }
                
                // progress caculation
                refreshAndReportProgress();
            }
            break;
            
            // network list end
            case JniLiveSearch.SearchEvent.SEARCH_LIST_END:
            {
                // Writes the cached settings back onto the programs that match ident and
                // transponder key. A cached ident with no program left updates no row.
                if (mProgramAttrCache != null && ! mProgramAttrCache.isEmpty()) {
                    
                    // resume flags
                    sLog.LOGI("handleMessage()-1, resume program's bit flags. count=" + mProgramAttrCache.size());
                    
                    ArrayList<ContentProviderOperation> prgOps = new ArrayList<ContentProviderOperation>();
                    for (Map.Entry<StServiceIdent, ContentValues> entry : mProgramAttrCache.entrySet()) {
                        StServiceIdent servIdent = entry.getKey();
                        
                        String[] selectionArgs = { String.valueOf(servIdent.serviceId), 
                                                    String.valueOf(servIdent.transportStreamId), 
                                                    String.valueOf(servIdent.originalNetworkId),
                                                    String.valueOf(servIdent.extIdent) };
                        
                        prgOps.add(ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
                                                            .withSelection("ServiceId = ? AND TsId = ? AND OrgNetId = ? AND TransponderId = ?", 
                                                                            selectionArgs)
                                                            .withValues(entry.getValue())
                                                            .build());
                    }
                    
                    // Failures are printed, and the cache is still cleared.
                    try {
                        sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", prgOps);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                    
                    mProgramAttrCache.clear();
                }
                
                // save the search param for future use
                LiveSearchParamSaver paramSaver = LiveSearchParamSaver.getInstance(sSearch.mContext);
                if (paramSaver != null) {
                    sLog.LOGI("handleMessage()-1, prepare to save SearchParam ");
                    // Saves this list's network with the transponders that yielded services, then
                    // empties the networks so the next list saves only its own network.
                    if(mSaveSearchParam !=null && mSaveSearchParam.networks !=null){
                        
                        paramSaver.saveSearchParam(mSaveSearchParam);
                        mSaveSearchParam.networks.clear();
                    }
                } else {
                    sLog.LOGE("handleMessage()-1, get LiveSearchParamSaver instance failed! ");
                }
                
                // reset data
                mCurNetworkKey = -1;
                
                // Clearing both keys makes transponder-level events between lists be ignored.
                mCurTpKey = -1;
                
                // report to application
                if (sSearch.mListener != null) {
                    // Passes the index of the list just finished. It is not reset here, so the
                    // next list start continues from it.
                    sSearch.mListener.onListEnd(sSearch, mCurNetworkIndex);
                }
            }
            break;
            
            // tp search start
            case JniLiveSearch.SearchEvent.SEARCH_TRANSPONDER_START: {
                
                // Dropped when the list's network key was invalid; mCurTpIndex then does not
                // advance.
                if (mCurNetworkKey <= 0) {
                    sLog.LOGE("handleMessage()-1, invalid network! mCurNetworkKey=" + mCurNetworkKey);
                    return;
                }
                
                if (mSearchParam == null || mSearchParam.networks == null) {
                    sLog.LOGE("handleMessage()-1, invalid mSearchPrarm! in msg.what = " + msg.what);
                    return;
                }
                
                if (mSaveSearchParam == null || mSaveSearchParam.networks == null) {
                    sLog.LOGE("handleMessage()-1, invalid mSaveSearchParam! in msg.what = " + msg.what);
                    return;
                }
                // The requested transponder at the same index, if any, lends its key.
                ArrayList<TpParam> tpList = mSearchParam.networks.get(mCurNetworkIndex).tpList;
                
                // Per-transponder counters and versions are reset before the Parcel is read.
                mSearchedProgramCntInCurTp = 0;
                mProgramTotalCntInCurTp = 0;
                
                mCurTpSDTVersion = -1;
                mCurTpPATVersion = -1;
                
                mCurTpIndex++;
                mCurTpIsNewInsert = false;
                
                mCurTpKey = -1;
                // A requested key is used only if it still names a transponder row. Otherwise the
                // key is resolved from the tuning values below.
                if (tpList != null && mCurTpIndex < tpList.size() && tpList.get(mCurTpIndex).tpKey > 0) {
                    
                    int tpKey = tpList.get(mCurTpIndex).tpKey;
                    if (! ProgramUtils.isTpKeyValid(sSearch.mContext, tpKey)) {
                        mCurTpKey = -1;
                    } else {
                        mCurTpKey = tpKey;
                    }
                }
                
                Parcel args = (Parcel) msg.obj;
                
                // Seven ints, in order: index in list, list total, overall total, frequency,
                // symbol rate, modulation, and a seventh that is discarded.
                int tpIndexOfList = args.readInt();
                int tpTotalNumOfList = args.readInt();
                int tpTotalNumOfAll = args.readInt();
                
                StTransponder curTp = new StTransponder();
                curTp.frequencyKHz = args.readInt();
                curTp.symbolRateKHz = args.readInt();
                curTp.modulation = args.readInt();
                args.readInt();
               
                // Copy appended to the request's list if the transponder has to be inserted.
                TpParam tp = new TpParam();
                tp.frequencyKHz = curTp.frequencyKHz;
                tp.symbolRateKHz = curTp.symbolRateKHz;
                tp.modulation = curTp.modulation;
                
                // display the center frequency of current transponder
                SvcSysConfig svcSysConfig = SvcSysConfig.getInstance(mContext);
                if( svcSysConfig != null ) {
                    // Frequency in whole MHz, with negatives shown as 0. E.g. 474000 kHz gives
                    // "F474" and 55000 kHz gives "F055".
                    int freqMHz = (curTp.frequencyKHz >= 0 ? curTp.frequencyKHz : 0) / 1000;
                    String ledStr = String.format("F%03d", freqMHz );
                    
                    svcSysConfig.setLedDisplay(ledStr, -1);
                }
               
                // The native list total can only raise the count used for progress.
                if (mTpCntInCurNetwork < tpTotalNumOfList) {
                    mTpCntInCurNetwork = tpTotalNumOfList;
                }
                
                // get or insert transponder
                if (mCurTpKey <= 0) {
                    
                    // Key lookup order: the application's repeat checker, then a database match on
                    // network and tuning values, then inserting a new row.
                    if (mTpRepeatChk != null) {
                        
                        mCurTpKey = mTpRepeatChk.getTpKey(mCurNetworkKey, curTp.frequencyKHz, curTp.modulation, curTp.symbolRateKHz);
                        if (mCurTpKey > 0) {
                            sLog.LOGI("handleMessage()-1, get tpKey from user ok! tpKey=" + mCurTpKey + ", networkKey=" + mCurNetworkKey + ", curTp=" + curTp);
                        }
                    }
                    
                    if (mCurTpKey <= 0) {
                        
                        mCurTpKey = ProgramUtils.getTransponderKey(sSearch.mContext, mCurNetworkKey, 
                                                                    curTp.frequencyKHz, curTp.modulation, curTp.symbolRateKHz);
                        if (mCurTpKey > 0) {
                            sLog.LOGI("handleMessage()-1, query tpKey ok! tpKey=" + mCurTpKey + ", networkKey=" + mCurNetworkKey + ", curTp=" + curTp);
                        } else {
                            
                            // A new row gets a logic number from the generator, based on the
                            // network and its position in the list.
                            int tpLogicNum = mLogicNumGen.getTransponderLogicNumber(mCurNetworkKey, tpIndexOfList);
                            ContentValues tpCvs = DataToContentValues.StTransponderToTransponder(curTp, mCurNetworkKey, tpLogicNum);
                            
                            // The inserted row's key comes from the last path segment of the
                            // returned URI.
                            String tpKeyStr = sSearch.mContext.getContentResolver().insert(Program.URI.TABLE_TRANSPONDERS, tpCvs).getLastPathSegment();
                            if (tpKeyStr != null) {
                                
                                try {
                                    mCurTpKey = Integer.parseInt(tpKeyStr);
                                    
                                    // Only a successfully inserted transponder is appended to the
                                    // request's list.
                                    mSearchParam.networks.get(mCurNetworkIndex).tpList.add(tp);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    mCurTpKey = -1;
                                }
                            }
                            
                            // Without a key the event ends here. The listener gets no onTpStart,
                            // and services for this transponder are not stored.
                            if (mCurTpKey <= 0) {
                                sLog.LOGE("handleMessage()-1, insert tp failed! networkKey=" + mCurNetworkKey + ", curTp=" + curTp);
                                return;
                            }
                            
                            sLog.LOGI("handleMessage()-1, insert tp ok. networkKey=" + mCurNetworkKey + ", tpKey=" + mCurTpKey + ", curTp=" + curTp);
                            // Marks the row for deletion at transponder end if no service is found
                            // on it.
                            mCurTpIsNewInsert = true;
                        }
                    }
                } else {
                    
                    sLog.LOGI("handleMessage()-1, current tp already has key! tpKey=" + mCurTpKey + ", networkKey=" + mCurNetworkKey + ", curTp=" + curTp);
                }
                
                // report to application
                if (sSearch.mListener != null) {
                    sSearch.mListener.onTpStart(sSearch, mCurTpKey, tpIndexOfList, tpTotalNumOfList, tpTotalNumOfAll,
                                                curTp.frequencyKHz, curTp.modulation, curTp.symbolRateKHz);
                }
                
                // progress caculation
                refreshAndReportProgress();
            }
            break;
            
            // tp search end
            case JniLiveSearch.SearchEvent.SEARCH_TRANSPONDER_END: {
                
                // Counters are taken and reset first, so the next transponder's progress starts
                // from zero.
                int curTpSearchedProgramCnt = mSearchedProgramCntInCurTp;
                mSearchedProgramCntInCurTp = 0;
                mProgramTotalCntInCurTp = 0;
                
                // Clearing the key makes services or CRCs that arrive after the end be ignored.
                int curTpKey = mCurTpKey;
                mCurTpKey = -1;
                assert(curTpKey > 0);
                
                if (curTpKey > 0) {
                    
                    sLog.LOGI("handleMessage()-1, update table version! curTpKey=" + curTpKey 
                               + ", PatVersion=" + mCurTpPATVersion + ", SdtVersion=" + mCurTpSDTVersion);
                    String selections = "_id = ?";
                    String[] selectionArgs = {String.valueOf(curTpKey)};
                    
                    // Writes the versions last reported by SEARCHING, or -1 if none arrived.
                    ContentValues tpCvs = new ContentValues();
                    tpCvs.put("NPATVersion", mCurTpPATVersion);
                    tpCvs.put("NSDTVersion", mCurTpSDTVersion);
    
                    sSearch.mContext.getContentResolver().update(Program.URI.TABLE_TRANSPONDERS, tpCvs, selections, selectionArgs);
                }
                
                // Only a row inserted by this search and left without services is removed; rows
                // that existed before are kept even when empty.
                if (curTpKey > 0 && curTpSearchedProgramCnt <= 0 && mCurTpIsNewInsert) {
                    
                    sLog.LOGI("handleMessage()-1, delete new insert tp! curTpKey=" + curTpKey);
    
                    String selection = "_id = ?";
                    String[] selectionArgs = { String.valueOf(curTpKey) };
                    sSearch.mContext.getContentResolver().
                                        delete(Program.URI.TABLE_TRANSPONDERS, selection, selectionArgs);
                }
                
                // report to application
                if (sSearch.mListener != null) {
                    // Reports the key held at the end, which may be -1.
                    sSearch.mListener.onTpEnd(sSearch, curTpKey);
                }
            }
            break;
            
            // tuner lock
            case JniLiveSearch.SearchEvent.TUNER_LOCK: {
                
                Parcel args = (Parcel) msg.obj;
                // StTunerState reads its fields from the Parcel, starting after the size int.
                StTunerState state = new StTunerState(args);
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onTunerLock(sSearch, state.signalStrength, state.signalQuality, state.bitErrorRate);
                }
            }
            break;
            
            // tuner unlock
            case JniLiveSearch.SearchEvent.TUNER_UNLOCK: {
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onTunerUnlock(sSearch);
                }
            }
            break;
            
            // signal changed
            case JniLiveSearch.SearchEvent.SIGNAL_CHANGED: {
                
                Parcel args = (Parcel) msg.obj;
                StTunerState state = new StTunerState(args);
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onSignalChanged(sSearch, state.signalStrength, state.signalQuality, state.bitErrorRate);
                }
            }
            break;
            
            // new service
            case JniLiveSearch.SearchEvent.NEW_SERVICE: {
                
                // Services need a transponder key; without one they are not stored.
                if (mCurTpKey <= 0) {
                    sLog.LOGE("handleMessage()-1, invalid transponder! mCurTpKey=" + mCurTpKey);
                    return;
                }
                
                // Counted before filtering, so a discarded service still counts toward progress
                // and still marks the transponder as having services.
                ++mSearchedProgramCntInCurTp;
                
                // ui callback for existed program in each tp
                if ((mSearchedProgramCntInCurTp) == 1) {
                    
                    // Runs once per transponder, on its first service.
                    sLog.LOGI("handleMessage()-1, tp has searched program! tpKey=" + mCurTpKey);
                    
                    if (SvcLiveSearch.this.mListener != null) {
                        SvcLiveSearch.this.mListener.onExistProgram(mCurTpKey);
                        
                        // The listener may have closed the search from inside its callback; if so,
                        // this event is not processed further.
                        if (sSearch == null || mContext == null)
                        {
                            sLog.LOGD("handleMessage()-1, detect user close search. do not prcess event.");
                            break;
                        }
                    }
                    
                    // store tp param in mSaveSearchParam, in order to skip the tp by after search. 
                    try {
                        
                        // Guarded by the size check and by the catch, since the request's list may
                        // have no transponder at this index.
                        if (mSearchParam.networks.get(mCurNetworkIndex).tpList.size() > mCurTpIndex) {
                            
                            TpParam tp = mSearchParam.networks.get(mCurNetworkIndex).tpList.get(mCurTpIndex);
                            if (tp != null && mSaveSearchParam.networks.get(0) !=null) {
                                
                                // Always appended to entry 0, the only network in the saved list,
                                // because each list end clears that list after saving it.
                                mSaveSearchParam.networks.get(0).tpList.add(tp);
                            }
                        }
                        
                    } catch (Exception e) {
                        sLog.LOGE("handleMessage()-1, save valid tarnsponder param failed with exception!"
                                   + " mCurNetworkIndex=" + mCurNetworkIndex + ", mCurTpIndex=" + mCurTpIndex + ", msg=" + e.getMessage());
                    }
                }
                
                // display program
                Parcel args = (Parcel) msg.obj;
                
                // StChannel decodes the rest of the Parcel, and its transponder key is then set to
                // the current one.
                StChannel channel = new StChannel(args);
                channel.tpKey = mCurTpKey;
                sLog.LOGI("handleMessage()-1, new service! tpKey=" + channel.tpKey + ", service=" + channel);
                
                // The AudioMode setting from user data becomes the program's volBalance.
                Cursor userDataCursor = sSearch.mContext.getContentResolver().query(UsersData.URI.TABLE_USERSDATA, 
                        new String[]{"AudioMode"}, null, null, null);
                if (userDataCursor != null && userDataCursor.moveToFirst()) {
                    
                    channel.volBalance =  userDataCursor.getInt(userDataCursor.getColumnIndex("AudioMode"));
                }
                if (userDataCursor != null) {
                    userDataCursor.close();
                }
                
                // A logic number outside 0..65534 is replaced by the generator's; if the generator
                // returns -1, it becomes 0. E.g. 65535 is replaced and 12 is kept.
                if (channel.logicNumber < 0 || channel.logicNumber >= 65535) {
                    
                    int newLogicNum = mLogicNumGen.getProgramLogicNumber(channel);
                    if (newLogicNum == -1) {
                        sLog.LOGW("handleMessage()-1, get program's logic number failed! tpKey=" + channel.tpKey 
                                + ", servType=" + channel.serviceType + ", servId=" + channel.serviceIdent.serviceId);
                        
                        channel.logicNumber = 0;
                    } else {
                        channel.logicNumber = newLogicNum;
                    }
                }
                
                // do service filter
                int skipFlg = 0;
                // Discarded services are neither stored nor reported, and they do not refresh
                // progress.
                LiveSearchProgramFilter programFilter = LiveSearchProgramFilter.getInstance();
                if (programFilter != null) {
                    
                    LiveSearchProgramFilter.FilterResult result = programFilter.filterProcessProgram(channel);
                    if (result == LiveSearchProgramFilter.FilterResult.DiscardService) {
                        sLog.LOGI("handleMessage()-1, program is discard by failter! serviceName=" + channel.serviceName 
                                  + ", projectName=" + Config.getInstance().getProjectName());
                        break;
                    }
                    
                    if (result == LiveSearchProgramFilter.FilterResult.NeedSkip) {
                        sLog.LOGI("handleMessage()-1, program need be skipped! serviceName=" + channel.serviceName 
                                  + ", servIdent=" + channel.serviceIdent);
                        // SkipFlag is 2 for NeedSkip, 1 for NotSkipForAuthority and 0 otherwise.
                        // It is written after the conversion, so it replaces any SkipFlag the
                        // conversion set.
                        skipFlg = 2;
                    } else if (result == LiveSearchProgramFilter.FilterResult.NotSkipForAuthority) {
                        skipFlg = 1;
                    }
                }
                
                // Program names are converted with the current language code.
                ContentValues cvs = DataToContentValues.StChannelToProgram(channel, SvcSysConfig.getInstance(mContext).getLanguageCode());
                cvs.put("SkipFlag", String.valueOf(skipFlg));
                
                // save to db
                Uri servUri = sSearch.mContext.getContentResolver().insert(Program.URI.TABLE_PROGRAMS, cvs);
                sLog.LOGI("NEW_SERVICE: channel.sortKey:"+cvs.get("SortKey"));
                // A stored SortKey of "0" makes the later generator finish start numbering at 0.
                if(cvs.get("SortKey").equals(Zero_Channel_Sortkey)){
                    logicNumBegin = 0;
                }
                int result = Integer.parseInt(servUri.getLastPathSegment());
                // A returned id of -1 leads to a lookup by transponder and service triple. If that
                // fails too, the key stays -1 and nothing else is stored for this service.
                if (result == -1) {
                    
                    Cursor cur = null;
                    try {
                        String[] prgArgs = { String.valueOf(channel.tpKey),  String.valueOf(channel.serviceIdent.serviceId),  
                                            String.valueOf(channel.serviceIdent.transportStreamId), 
                                            String.valueOf(channel.serviceIdent.originalNetworkId) };
                        String[] proProjection = new String[] {"_id"}; 
                        cur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, 
                                                                            proProjection, 
                                                                            "TransponderId = ? and ServiceId = ? and TsId = ? and OrgNetId = ?", 
                                                                            prgArgs,
                                                                            null);
                        if (cur != null && cur.moveToFirst()) {
                            
                            channel.key = cur.getInt(cur.getColumnIndex("_id")); 
                        } else {
                            
                            channel.key = -1;
                        }
                    } catch (Exception e) {
                        sLog.LOGE("handleMessage()-1, find Program failed with exception!"
                                    + " serviceId = "
                                    + channel.serviceIdent.serviceId
                                    + ", tsId = "
                                    + channel.serviceIdent.transportStreamId
                                    + ", orgnetId = "
                                    + channel.serviceIdent.originalNetworkId);
                        channel.key = -1;
                    } finally {
                        if (cur != null) {
                            
                            cur.close();
                        }
                    }
                    
                } else {
                    
                    channel.key = result;
                }
                assert(channel.key >0 );
                
                // Elementary streams, NVOD links, the ident-to-key mapping and multi-language
                // names are stored only when the key is valid; the listener is told in either
                // case.
                if (channel.key > 0) {

                    // save ElementStream
                    ArrayList<ContentValues> allEsCvs = DataToContentValues.StChannelToElementStream(channel);
                    if (allEsCvs != null && allEsCvs.size() > 0) {
                        
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        for (ContentValues oneCvs : allEsCvs) {
                            
                            ops.add(ContentProviderOperation.newInsert(Program.URI.TABLE_ELEMENT_STREAM).withValues(oneCvs).build());
                        }
                        
                        try {
                            sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // nvod reference service
                    if (channel.serviceType == 4 && channel.nvodTimeshiftServices != null
                        && channel.nvodTimeshiftServices.length > 0) {
                        
                        // Service type 4 with time-shifted services: the set is kept so SEARCH_END
                        // can link it or delete this reference program.
                        Set<StServiceIdent> tmServList = new HashSet<StServiceIdent>();
                        for (StServiceIdent servIdent : channel.nvodTimeshiftServices) {
                            tmServList.add(servIdent);
                        }
                        
                        mNvodServices.put(Integer.valueOf(channel.key), tmServList);
                    }
                    
                    // Recorded only when bouquet or favorite mappings will need relinking at the
                    // end.
                    if (mbNeedUpdateBouquet || mbNeedUpdateFavorite) {
                        mServIdentKeyMapping.put(channel.serviceIdent, Integer.valueOf(channel.key));
                    }
                    
                    // save multi-languase name and provider
                    ArrayList<ContentProviderOperation> multLangOpt = null;
                        
                    // Names and providers each delete the program's old rows before inserting the
                    // new ones, in one batch that keeps the deletes ahead of the inserts.
                    if (channel.allServiceName != null && channel.allServiceName.length > 0) {
                        if (multLangOpt == null) {
                            multLangOpt = new ArrayList<ContentProviderOperation>();
                        }
                        
                        String selection = "ProgramId = ? ";
                        String[] delArgs = {String.valueOf(channel.key)};
                        multLangOpt.add(ContentProviderOperation.newDelete(Program.URI.TABLE_PROGRAM_NAME)
                                                                                .withSelection(selection, delArgs)
                                                                                .build());
                        
                        for (StMultLanguageDesc name : channel.allServiceName) {
                            ContentValues oneCvs = new ContentValues();
                            oneCvs.put("ProgramId", channel.key);
                            oneCvs.put("LanguageCode", name.languageCode);
                            oneCvs.put("ProgramName", name.desStr);
                            
                            multLangOpt.add(ContentProviderOperation.newInsert(Program.URI.TABLE_PROGRAM_NAME).withValues(oneCvs).build());
                        }
                    }
                    
                    if (channel.allProviderName != null && channel.allProviderName.length > 0) {
                        
                        if (multLangOpt == null) {
                            multLangOpt = new ArrayList<ContentProviderOperation>();
                        }
                        
                        String selection = "ProgramId = ? ";
                        String[] delArgs = {String.valueOf(channel.key)};
                        multLangOpt.add(ContentProviderOperation.newDelete(Program.URI.TABLE_PROGRAM_PROVIDER)
                                                                                .withSelection(selection, delArgs)
                                                                                .build());
                        
                        for (StMultLanguageDesc name : channel.allProviderName) {
                            ContentValues oneCvs = new ContentValues();
                            oneCvs.put("ProgramId", channel.key);
                            oneCvs.put("LanguageCode", name.languageCode);
                            oneCvs.put("ProgramProvider", name.desStr);
                            
                            multLangOpt.add(ContentProviderOperation.newInsert(Program.URI.TABLE_PROGRAM_PROVIDER).withValues(oneCvs).build());
                        }
                    }
                    
                    if (multLangOpt != null && ! multLangOpt.isEmpty()) {
                        
                        try {
                            sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", multLangOpt);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    
                    sLog.LOGE("handleMessage()-1, insert program failed!");
                }
                
                // report to application
                if (sSearch.mListener != null) {
                    // The key is -1 here when the program could not be stored.
                    sSearch.mListener.onNewService(sSearch, channel.key, channel.serviceIdent.serviceId, channel.serviceName, channel.serviceType);
                }
                
                // progress caculation
                refreshAndReportProgress();
            }
            break;
            
            // new nit
            case JniLiveSearch.SearchEvent.NEW_NIT: {
                
                Parcel args = (Parcel) msg.obj;
                // Network id, name as text content, NIT version and transport stream count, read
                // in that order.
                int networkId = args.readInt();
                String networkName = new StTextContent(args).toString();
                int nitVersion = args.readInt();
                int totalTsNum = args.readInt();
                
                // save the nit version to db
                String selections = "_id = ?";
                // The version goes to the current list's network row. With an invalid key of -1,
                // the update matches no row.
                String[] selectionArgs = {String.valueOf(mCurNetworkKey)};
                ContentValues netCvs = new ContentValues();
                netCvs.put("NitVersion", nitVersion);
                sSearch.mContext.getContentResolver().update(Program.URI.TABLE_NETWORKS, netCvs, selections, selectionArgs);
                
                sLog.LOGI("handleMessage()-1, nitVersion=" + nitVersion);
                
                // report to application
                if (sSearch.mListener != null) {
                    sSearch.mListener.onNewNit(sSearch, networkId, networkName, totalTsNum);
                }
            }
            break;
            
            // new tp
            case JniLiveSearch.SearchEvent.NEW_TRANSPONDER: {
                
                Parcel args = (Parcel) msg.obj;
                
                // Seven ints; the last is the index of the list the transponder belongs to.
                int tpIndexOfList = args.readInt();
                int tpTotalNumOfList = args.readInt();
                int tpTotalNumOfAll = args.readInt();
                int freqKHz = args.readInt();
                int symbKHz = args.readInt();
                int mod = args.readInt();
                int listIndex = args.readInt();
                
                TpParam tp = new TpParam();
                tp.frequencyKHz = freqKHz;
                tp.symbolRateKHz = symbKHz;
                tp.modulation = mod;
                // The discovered transponder is appended without a key to that network's list in
                // the request. A later transponder start at its index finds tpKey -1 and resolves
                // the key from the tuning values.
                if( mSearchParam != null && mSearchParam.networks != null 
                    && mSearchParam.networks.get(listIndex) != null && mSearchParam.networks.get(listIndex).tpList != null) {
                    mSearchParam.networks.get(listIndex).tpList.add(tp);
                }
               
                if (sSearch.mListener != null) {
                    sSearch.mListener.onNewTp(sSearch, tpIndexOfList, tpTotalNumOfList, tpTotalNumOfAll, listIndex, freqKHz, mod, symbKHz);
                }
            }
            break;
            
            // new bat
            case JniLiveSearch.SearchEvent.NEW_BAT: {
                
                Parcel args = (Parcel) msg.obj;
                // A constructor result is never null, so only the service list checks below have
                // effect.
                StBouquet bouquet = new StBouquet(args);
                
                // A BAT with no services is ignored and not counted, so it cannot trigger the
                // clearing of old bouquets.
                if (bouquet == null || bouquet.serviceList == null 
                    || bouquet.serviceList.length <= 0) {
                    
                    sLog.LOGD("handleMessage()-1, ignore delete bouquet request! bouquetId=" + (bouquet != null ? bouquet.bouquetId : -1));
                    return;
                }
                
                mSearchedBouquetCnt++;
                sLog.LOGD("handleMessage()-1, find new bouquet! bouquetId=" + bouquet.bouquetId 
                            + ", totalCount=" + mSearchedBouquetCnt);
                // The first bouquet with services in a search deletes all bouquets and their
                // names; later ones are added to the emptied tables.
                if (mSearchedBouquetCnt == 1) {
                    
                    sLog.LOGD("handleMessage()-1, delete old bouquet info");
                    
                    sSearch.mContext.getContentResolver().delete(Program.URI.TABLE_BOUQUETS, null, null);
                    sSearch.mContext.getContentResolver().delete(Program.URI.TABLE_BOUQUETS_NAME, null, null);
                }
                
                // After that clear, the lookup by BouquetId finds a row only if the same bouquet
                // id was already added in this search, and that row is updated.
                String[] selectionArgs = new String[] { String.valueOf(bouquet.bouquetId) };
                Cursor bqtCur = sSearch.mContext.getContentResolver().query(Program.URI.TABLE_BOUQUETS, null, 
                                                            "BouquetId = ? ", selectionArgs, null);
                int bqtKey = -1;
                if (bqtCur != null && bqtCur.moveToFirst()) {
                    
                    sLog.LOGI("handleMessage()-1, bouquet already exist, just update! bouquet=" + bouquet);
                    
                    bqtKey = bqtCur.getInt(bqtCur.getColumnIndex("_id"));
                    assert(bqtKey > 0);
                    
                    bqtCur.close();
                    
                    String[] selArgs = { String.valueOf(bqtKey) };
                    
                    ContentValues cvs = new ContentValues();
                    cvs.put("BouquetId", bouquet.bouquetId);
                    cvs.put("BouquetName", bouquet.bouquetName);
                    cvs.put("BatVersion", bouquet.batVersion);
                    
                    int cnt = sSearch.mContext.getContentResolver().update(Program.URI.TABLE_BOUQUETS, cvs, 
                                                            "_id = ?", selArgs);
                    assert(cnt == 1);
                } else {
                    
                    sLog.LOGI("handleMessage()-1, bouquet not exist, just insert new! bouquet=" + bouquet);
                    
                    if (bqtCur != null) {
                        bqtCur.close();
                    }
                    
                    ContentValues cvs = new ContentValues();
                    cvs.put("BouquetId", bouquet.bouquetId);
                    cvs.put("BouquetName", bouquet.bouquetName);
                    cvs.put("BatVersion", bouquet.batVersion);
                    
                    // The new row's key is parsed from the last path segment of the inserted URI.
                    bqtKey = Integer.parseInt(sSearch.mContext.getContentResolver().
                                                    insert(Program.URI.TABLE_BOUQUETS, cvs).getLastPathSegment());
                    assert(bqtKey > 0);
                }
                
                // store the bouquet's services, so that we can update the mapping when search finish
                if (bqtKey > 0) {
                    // Only non-null, valid idents are kept. A bouquet left with none gets no
                    // mapping entry but is still reported, and a repeated bouquet key replaces the
                    // earlier service set.
                    Set<StServiceIdent> serviceIdents = new HashSet<StServiceIdent>();
                    for (StServiceIdent servIdent : bouquet.serviceList) {
                        if (servIdent != null && servIdent.isValid()) {
                            
                            serviceIdents.add(servIdent);
                        }
                    }
                    
                    if (! serviceIdents.isEmpty()) {
                        mBouquetServices.put(Integer.valueOf(bqtKey), serviceIdents);
                    } else {
                        sLog.LOGE("handleMessage()-1, invalid bouquet! bouquet=" + bouquet);
                    }
                } else {
                    sLog.LOGE("handleMessage()-1, invalid bouquet key! bouquet=" + bouquet);
                }
                
                // save multi-language name
                if (bqtKey > 0 && bouquet.allBouquetNames != null && bouquet.allBouquetNames.length > 0) {
                    
                    // Names are inserted without deleting earlier ones for the same key; the
                    // tables were cleared at the first bouquet.
                    ArrayList<ContentProviderOperation> multLangOpt = new ArrayList<ContentProviderOperation>();
                    for (StMultLanguageDesc name : bouquet.allBouquetNames) {
                        ContentValues oneCvs = new ContentValues();
                        oneCvs.put("BouquetKey", bqtKey);
                        oneCvs.put("LanguageCode", name.languageCode);
                        oneCvs.put("BouquetName", name.desStr);
                        
                        multLangOpt.add(ContentProviderOperation.newInsert(Program.URI.TABLE_BOUQUETS_NAME).withValues(oneCvs).build());
                    }
                    
                    if (multLangOpt != null && ! multLangOpt.isEmpty()) {
                        
                        try {
                            sSearch.mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", multLangOpt);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                if (sSearch.mListener != null) {
                    // Reports the BAT's raw service count, invalid idents included.
                    sSearch.mListener.onNewBat(sSearch, bouquet.bouquetName, bouquet.serviceList.length);
                }
            }
            break;
            
            // bat complete
            case JniLiveSearch.SearchEvent.BAT_COMPLETE: {
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onBatComplete(sSearch);
                }
            }
            break;
            
            // searching
            case JniLiveSearch.SearchEvent.SERACHING: {
                
                Parcel args = (Parcel) msg.obj;
                // Seven ints: ts id, network id, original network id, service count, transponder
                // count, PAT version and SDT version.
                int tsId = args.readInt();
                int networkId = args.readInt();
                int orgNetworkId = args.readInt();
                int serviceNum = args.readInt();
                int tpNum = args.readInt();
                int patVersion = args.readInt();
                int sdtVersion = args.readInt();
                
                // adjust the tp count of current network by the reported one
                if (mTpCntInCurNetwork < tpNum) {
                    mTpCntInCurNetwork = tpNum;
                }
                
                // Feeds the service share of progress and the versions written at transponder end.
                mProgramTotalCntInCurTp = serviceNum;
                mCurTpPATVersion = patVersion;
                mCurTpSDTVersion = sdtVersion;
                
                // report to application
                if (sSearch.mListener != null) {
                    sSearch.mListener.onSearching(sSearch, tsId, networkId, orgNetworkId, serviceNum, patVersion, sdtVersion);
                }
            }
            break;
            
            // ignore event
            case JniLiveSearch.SearchEvent.SERVICE_ORDER:
            // Accepted but not acted on.
            case JniLiveSearch.SearchEvent.SERVICE_FILTER:
                break;
            
            // tp may lost program
            case JniLiveSearch.SearchEvent.MAYBE_TP_LOST_SERVICE: {
                
                // The transponder read from the Parcel is passed on as it is.
                Parcel args = (Parcel) msg.obj;
                StTransponder tpParam = new StTransponder(args);
                sLog.LOGW("handleMessage()-1, detect tp may lost service! tpParam=" + tpParam);
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onMaybeTpLostService(tpParam);
                }
            }
            break;
            
            // table crc32
            case JniLiveSearch.SearchEvent.SDT_CRC32: {
                
                // Stored against the current transponder, so CRCs between transponders are
                // ignored.
                if (mCurTpKey <= 0) {
                    sLog.LOGE("handleMessage()-1, invalid transponder! mCurTpKey=" + mCurTpKey);
                    return;
                }
                
                Parcel args = (Parcel) msg.obj;
                
                StTableCrc32 crc32 = new StTableCrc32(args);
                // Only the two listed table ids are accepted, and a table without section CRCs is
                // rejected.
                if (crc32 == null 
                    || (crc32.tableId != 66 && crc32.tableId != 70) 
                    || crc32.sectionCrc32 == null || crc32.sectionCrc32.length <= 0) {
                    
                    sLog.LOGE("handleMessage()-1, invalid sdt crc32. crc32=" + crc32 + ", args.size=" + args.dataSize());
                    return;
                }
                
                // The section CRCs are written out as one string; SectionNumber stores how many
                // there are.
                String crc32Str = crc32.writeToString(null);
                if (crc32Str == null) {
                    sLog.LOGE("get sdt crc32 string desc failed! crc32=" + crc32);
                    return;
                }
                
                ContentValues crc32Cvs = new ContentValues();
                crc32Cvs.put("SectionNumber", crc32.sectionCrc32.length);
                crc32Cvs.put("Crc32", crc32Str);
                
                // Upsert keyed by transponder and table id: update if any row exists, else insert
                // with both key columns added.
                String[] selectionArgs = { String.valueOf(mCurTpKey), String.valueOf(crc32.tableId) };
                Cursor crcCursor = sSearch.mContext.getContentResolver().
                                    query(Program.URI.TABLE_CRC32, null, 
                                            "TransponderKey = ? AND TableId = ? ", 
                                            selectionArgs, null);
                if (crcCursor != null && crcCursor.getCount() > 0) {
                    
                    crcCursor.close();
                    sSearch.mContext.getContentResolver().
                        update(Program.URI.TABLE_CRC32, crc32Cvs, 
                                "TransponderKey = ? AND TableId = ? ", 
                                selectionArgs);
                    
                    sLog.LOGD("handleMessage()-1, update sdt crc32! tpKey=" + mCurTpKey + ", crc32Str=" + crc32Str);
                } else {
                    
                    if (crcCursor != null) {
                        crcCursor.close();
                    }
                    
                    crc32Cvs.put("TransponderKey", mCurTpKey);
                    crc32Cvs.put("TableId", crc32.tableId);
                    sSearch.mContext.getContentResolver().insert(Program.URI.TABLE_CRC32, crc32Cvs);
                    
                    sLog.LOGD("handleMessage()-1, insert sdt crc32! tpKey=" + mCurTpKey + ", crc32Str=" + crc32Str);
                }
            }
            break;
            
            // blind scan
            case JniLiveSearch.SearchEvent.BS_ScanTpStart: {
                
                // Blind scan events are only relayed to the listener, with no database work.
                if (sSearch.mListener != null) {
                    sSearch.mListener.onBSScanTpStart();
                }
            }
            break;
            
            case JniLiveSearch.SearchEvent.BS_ScannedTp: {
                
                Parcel args = (Parcel) msg.obj;
                StTransponder tpParam = new StTransponder(args);
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onBSScannedTp(tpParam);
                }
            }
            break;
            
            case JniLiveSearch.SearchEvent.BS_ScanTpEnd: {
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onBSScanTpEnd();
                }
            }
            break;
            
            case JniLiveSearch.SearchEvent.BS_ScanProgramStart: {
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onBSScanProgramStart();
                }
            }
            break;
            
            case JniLiveSearch.SearchEvent.BS_ScanProgramEnd: {
                
                if (sSearch.mListener != null) {
                    sSearch.mListener.onBSScanProgramEnd();
                }
            }
            break;
                
            // Other event codes below MAX_VALUE end up here and are only logged.
            default: {
                sLog.LOGV("handleMessage()-1, ignore event! event=" + msg.what);
            }
            break;
            }
        }
    }
    
    /**
     * Picks the event handler; each value maps to its own EventHandlerForMode1 instance.
     */
    public enum LiveSearchMode {
        Mode1,
        Mode2;
        
        public static LiveSearchMode getDefaultMode() {
            return Mode1;
        }
        
        /**
         * Exact, case-sensitive name match: "Mode2" gives Mode2, while "mode2", an empty string or
         * null give null.
         */
        public static LiveSearchMode getModeByString(String modeStr) {
            
            if (modeStr != null && modeStr.length() > 0) {
                for (LiveSearchMode mode : LiveSearchMode.values()) {
                    if (mode.toString().equals(modeStr)) {
                        return mode;
                    }
                }
            }
            
            sLog.LOGE("getModeByString(), invalid mode string! modeStr=" + modeStr);
            return null;
        }
    }
    
    /**
     * Routes each message to the current mode's handler and swaps handlers only at search
     * boundaries.
     */
    private final class WorkHandler extends Handler {
        
        /**
         * The handler that processes events now.
         */
        private LiveSearchEventHandler        mCurHandler           = null;
        /**
         * Handler chosen by a mode change made after construction; adopted at the next
         * SEARCH_START.
         */
        private LiveSearchEventHandler        mDstHandler           = null;
        
        /**
         * Created lazily, one per mode, and reused, so each mode keeps its own handler object
         * across searches.
         */
        private LiveSearchEventHandler        mEventHandlerMode1    = null;
        private LiveSearchEventHandler        mEventHandlerMode2    = null;
        
        public WorkHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            // Takes sMutex, then the service's monitor, so an event never runs alongside
            // freeInstance or a synchronized public call.
            synchronized(sMutex) {
                if (sSearch == null 
                    || msg == null) {
                    sLog.LOGE("invalid param! sSearch=" + sSearch + ", msg=" + msg);
                    return;
                }
                
                synchronized(SvcLiveSearch.this) {
                    // prepare for switch work handler
                    if (mDstHandler != null && (mCurHandler == null || msg.what == JniLiveSearch.SearchEvent.SEARCH_START)) {
                        sLog.LOGD("handleMessage(), switch search event handler! mDstHandler=" + mDstHandler
                                     + ", mCurHandler=" + mCurHandler + ", msg=" + msg);
                        // A pending handler is adopted only when none is current or a search is
                        // starting, so a running search finishes with the handler it began with.
                        mCurHandler = mDstHandler;
                        mDstHandler = null;
                    }
                    
                    // handle search event
                    if (mCurHandler != null) {
                        sLog.LOGD("handleMessage(), process search event. event=" + JniLiveSearch.SearchEvent.getDebugString(msg.what));
                        mCurHandler.handleMessage(msg);
                    } else {
                        sLog.LOGE("handleMessage(), invalid handler! mDstHandler=" + mDstHandler + ", mCurHandler=" + mCurHandler 
                                    + ", event=" + JniLiveSearch.SearchEvent.getDebugString(msg.what));
                    }
                }
            }
        }
        
        /**
         * Called from the constructor and from setLiveSearchMode. It takes the service's monitor,
         * so it never runs during the handler thread's swap.
         */
        public void setLiveSearchMode(LiveSearchMode mode) {
            
            if (mode == null) {
                sLog.LOGE("setLiveSearchMode(), invalid param! mode=" + mode);
                return;
            }
            
            synchronized(SvcLiveSearch.this) {
                LiveSearchEventHandler handler = null;
                if (mode == LiveSearchMode.Mode1) {
                    if (mEventHandlerMode1 == null) {
                        mEventHandlerMode1 = new EventHandlerForMode1();
                    }
                    
                    handler = mEventHandlerMode1;
                } else if (mode == LiveSearchMode.Mode2) {
                    if (mEventHandlerMode2 == null) {
                        // mode 2 uses the mode 1 handler as well
                        mEventHandlerMode2 = new EventHandlerForMode1();
                    }
                    
                    handler = mEventHandlerMode2;
                }
                
                if (handler == null) {
                    sLog.LOGE("setLiveSearchMode(), failed to prepare handler! mode=" + mode);
                    return;
                }
                
                // Only at construction is there no current handler, so every later change is
                // deferred.
                if (mCurHandler == null) {
                    // switch mode immediately
                    sLog.LOGD("setLiveSearchMode(), switch mode immediately! mode=" + mode);
                    mCurHandler = handler;
                    mDstHandler = null;
                } else {
                    // switch mode delayed
                    sLog.LOGD("setLiveSearchMode(), switch mode delayed! mode=" + mode);
                    mDstHandler = handler;
                }
            }
        }
    }
}
