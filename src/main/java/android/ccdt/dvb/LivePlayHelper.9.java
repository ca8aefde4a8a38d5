package android.ccdt.dvb;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.Reserve;
import android.ccdt.dvb.provider.UsersData;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.utils.LogicNumberGenerator;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class LivePlayHelper {

    /**
     * Helper instances, one per play mode.
     * 
     */
    private static Map<LivePlayMode, LivePlayHelper> msInstances = new HashMap<LivePlayMode, LivePlayHelper>();

    
    /*
     * Debugging tools
     */
    private static DvbLog sLog = new DvbLog(LivePlayHelper.class);
    
    /*
     * Application context.
     */
    private Context mContext = null;
    
    /*
     * Service for low-level program player
     */
    private SvcLivePlay mSvcLivePlay = null;

    private LivePlayMode mPlayMode = LivePlayMode.MaxNum;

    /**
     * Shared by all helpers. It is the day offset from today used for EPG guide queries; a
     * negative value means today.
     */
    public static int updateEpgOffset = 0;

    private boolean isNvodShow = false;

    private Cursor mProgramShowListCursor = null;

    private Cursor mMonitorListCursor = null;
    
    private int mServiceKey = -1;
    
    private StServiceIdent mServiceIdent = new StServiceIdent();
    
    private int mServiceType = 255;

    private boolean mIsPlayingStart = false; 

    private int mLogicNum = -1;

    /**
     * Number of consecutive days included in timeshift queries, starting from the requested day.
     */
    private int mNvodShowDateCnt = 1;

    public static final class EpgPFInfo {
        public String eventName = "";
        public long startTime = 0;
        public long endTime = 0;
        public int parentRating = -1;
    }

    /**
     * Holds two entries and is replaced as a whole by the array formatEpgPfInfo returns.
     */
    private EpgPFInfo[] mEpgPFInfo = {new EpgPFInfo(), new EpgPFInfo()};   

    private Uri mLocalEpgUri = null;

    /**
     * Listener that receives the play and EPG events.
     */
    private OnEventListener mListenerWrapper;

    /**
     * Handler used to post delayed events.
     *
     */
    private Handler mHandler;

    /**
     * Passed to the listener on a reference update and then cleared to 0.
     */
    private int refUpdateType = 0;

    /**
     * Passed to the listener on a timeshift update. It is not cleared here.
     */
    private int tsUpdateType = 0;

    /**
     * Deletes the program at the show-list cursor's current row. Only a row with DeleteLevel 4 or
     * lower can go. After a successful delete, the lists are requeried and the current program is
     * replayed. Reservations with a null ProgramId are then removed, and the logic numbers that
     * followed the deleted program are reassigned. Returns true only when the program row was
     * deleted. Later failures do not change the result.
     */
    public boolean deleteCurrentProgram() {
        boolean ret = false;
        
        if (mContext == null) {
            sLog.LOGE("deleteCurrentProgram(), invalid mContext!");
        } else if (mProgramShowListCursor == null || mProgramShowListCursor.isClosed()) { 
            sLog.LOGE("deleteCurrentProgram(), invalid cursor! cursor=" + mProgramShowListCursor);
        } else {
            // These values must be read before the delete and requery move or empty the cursor.
            int programKey = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndexOrThrow("_id"));
            int logicNumber = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndexOrThrow("LogicNumber"));
            int serviceType = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndexOrThrow("ServiceType"));

            String selection = "_id = ? AND DeleteLevel <= ? ";
            String[] args = { String.valueOf(programKey), String.valueOf(4) };

            int res = mContext.getContentResolver().delete(Program.URI.TABLE_PROGRAMS, selection, args);
            // A DeleteLevel above 4 also lands here, because no row matches.
            if(res <= 0) {
                sLog.LOGE("deleteCurrentProgram(), delete program failed! programKey=" + programKey);
            } else {
                mProgramShowListCursor.requery();
                mMonitorListCursor.requery();

                if (synchronizeCursorMap()) {
                    playLastProgram(false);
                } else {
                    sLog.LOGE("deleteCurrentProgram(), create program logicNumber to cursor Postion failed!");
                }

                ArrayList<ContentProviderOperation> delReserveOps = new ArrayList<ContentProviderOperation>();
                String[] projection = { "_id", };
                int reserveId = -1;
                // Each matching reservation's alarm is removed while the cursor is read, before
                // the batch delete runs.
                Cursor reserveCur = mContext.getContentResolver().query(Reserve.URI.RESERVED, projection, 
                    "ProgramId is null ", null, null);
                if (reserveCur != null) {

                    sLog.LOGD("deleteCurrentProgram(), current reserve null pgid cnt = " + reserveCur.getCount());
                    ReserveHelper tempReserveHelper = ReserveHelper.getInstance(mContext);

                    while(reserveCur.moveToNext()) {
                        reserveId = reserveCur.getInt(0);

                        sLog.LOGD("deleteCurrentProgram(), reserveId =" + reserveId);

                        String[] delArgs = { String.valueOf(reserveId) };
                                
                        ContentProviderOperation oneDelOps = ContentProviderOperation.newDelete(Reserve.URI.RESERVED)
                            .withSelection("_id = ? ", delArgs).build(); 
                        
                        delReserveOps.add(oneDelOps);

                        if (tempReserveHelper != null) {
                            tempReserveHelper.removeReserveEventFromAlarm(mContext, reserveId);
                        }
                    }

                    reserveCur.close();
                } else {
                    sLog.LOGE("deleteCurrentProgram(), reserve record not exist!");
                }

                if(!delReserveOps.isEmpty()) {
                    try {
                        sLog.LOGD("deleteCurrentProgram(), before del reserve when del program, del cnt = " + delReserveOps.size());
                        // A batch failure is only logged. The alarms are already gone and the
                        // method still returns true.
                        mContext.getContentResolver().applyBatch(
                               "android.ccdt.dvb.provider.ReserveProvider", delReserveOps);
                    } catch (Throwable t) {
                        sLog.LOGE("deleteCurrentProgram(), update reserve record faild ! resetReserveOps.cnt = " + delReserveOps.size());
                        t.printStackTrace();
                    }                    
                }

                LogicNumberGenerator logicNumGen = LogicNumberGenerator.getInstance();
                // The generator is prepared before renumbering and reset afterwards.
                logicNumGen.prepare(mContext, 0);
                String[] logicSelectionArgs = { String.valueOf(logicNumber), String.valueOf(serviceType) };
                // Renumbers programs of the same service type whose logic number is above the
                // deleted one, in ascending order, passing the deleted program's number.
                logicNumGen.resetProgramLogicNum(
                        "ServiceId", 
                        "LogicNumber > ? AND ServiceType = ? ", 
                        logicSelectionArgs,
                        "LogicNumber ASC",
                        logicNumber);
                logicNumGen.reset();    
                // Logic numbers changed, so both cursors are requeried and the position map
                // rebuilt again.
                mProgramShowListCursor.requery();
                mMonitorListCursor.requery();
                synchronizeCursorMap();
                ret = true;
            }            
        }
        return ret;
    }

    /**
     * Returns the number of rows updated, or -1 when a parameter or the context is invalid. A key
     * of 0 is accepted.
     */
    public int renameProgram(int pgKey, String newName) {
        int res = -1;
        if (pgKey < 0 || newName == null || mContext == null) {
            sLog.LOGE("renameProgram(), invalid param! pgKey="
                    + pgKey + ", newName=" + newName + ", mContext="
                    + mContext);
        } else {
            String where = "_id = ? ";
            String[] selectionArgs = { String.valueOf(pgKey) };
            ContentValues values = new ContentValues();
            values.put("ServiceName", newName);
            res = mContext.getContentResolver().update(Program.URI.TABLE_PROGRAMS, values, where, selectionArgs);
            if (res > 0) {
                mProgramShowListCursor.requery();
                mMonitorListCursor.requery();
            }
        }
        return res;
    }

    /**
     * A Primary helper first refreshes the Secondary helper, but only if that helper is playing.
     * This call takes the Secondary instance's own lock while holding this one. Afterwards the
     * current service is found again in the monitor list for service types 1 and 2.
     */
    private synchronized void refreshAfterProgramListUpdate() {  
        sLog.LOGD("refreshAfterProgramListUpdate(), enter. playMode=" + mPlayMode);

        if (mPlayMode == null) {
            sLog.LOGE("refreshAfterProgramListUpdate(), invalid param. playMode=" + mPlayMode);
        } else {
            if (mPlayMode == LivePlayMode.Primary) {
                LivePlayHelper pipObj = msInstances.get(LivePlayMode.Secondary);
                if (pipObj == null || pipObj.mSvcLivePlay == null || !pipObj.mIsPlayingStart) {
                    sLog.LOGD("refreshAfterProgramListUpdate(), no need to refresh pip play list");
                } else {
                    sLog.LOGD("refreshAfterProgramListUpdate(), begin of refresh pip play list");
                    pipObj.refreshAfterProgramListUpdate();
                    sLog.LOGD("refreshAfterProgramListUpdate(), end of refresh pip play list");
                }
            }

            if (mMonitorListCursor == null || mMonitorListCursor.isClosed()) {
                // do nothing.
            } else {
                sLog.LOGD("refreshAfterProgramListUpdate(), requery monitor list cursor");
                mMonitorListCursor.requery();
            }

            if (mProgramShowListCursor == null || mProgramShowListCursor.isClosed()) {
                // do nothing.
            } else {
                sLog.LOGD("refreshAfterProgramListUpdate(), requery show list cursor");
                mProgramShowListCursor.requery();   
            }

            sLog.LOGD("refreshAfterProgramListUpdate(), refresh cursor mapping");
            synchronizeCursorMap();

            if (mServiceIdent != null && mServiceIdent.isValid() &&
                (mServiceType == 1 || 
                 mServiceType == 2)) {

                // An empty monitor list leaves the key and logic number untouched.
                if (mMonitorListCursor == null || mMonitorListCursor.isClosed() || mMonitorListCursor.getCount() <= 0) {
                    sLog.LOGD("refreshAfterProgramListUpdate(), no need to resume cursor position and last play. "
                            + "mMonitorListCursor=" + mMonitorListCursor);
                    return;
                }

                // resume cursor position
                int servIdIdx = mMonitorListCursor.getColumnIndex("ServiceId");
                int tsIdIdx = mMonitorListCursor.getColumnIndex("TsId");
                int orgNetIdIdx = mMonitorListCursor.getColumnIndex("OrgNetId");
                int servTypeIdx = mMonitorListCursor.getColumnIndex("ServiceType");

                // Rewinding to -1 makes the scan start at the first row wherever the cursor was
                // left.
                mMonitorListCursor.moveToPosition(-1);
                while (mMonitorListCursor.moveToNext()) {
                    int servType = mMonitorListCursor.getInt(servTypeIdx);
                    // Rows are matched on service type first, then on the ServiceId, TsId and
                    // OrgNetId triple.
                    if (servType != mServiceType) {
                        continue;
                    }

                    StServiceIdent servIdent = new StServiceIdent(mMonitorListCursor.getInt(servIdIdx), 
                        mMonitorListCursor.getInt(tsIdIdx), mMonitorListCursor.getInt(orgNetIdIdx));
                    if (servIdent.equals(mServiceIdent)) {
                        // check last play info
                        sLog.LOGD("refreshAfterProgramListUpdate(), find last play cursor position");
                        mServiceKey = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("_id"));
                        mLogicNum = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("LogicNumber"));
                        // update users data table
                        if (mPlayMode == LivePlayMode.Primary) {
                            if (servType == 1) {
                                sLog.LOGD("refreshAfterProgramListUpdate(), resume last tv key & logicNum. servKey=" 
                                        + mServiceKey + ", logicNum=" + mLogicNum);
                                ContentValues cvs = new ContentValues();
                                cvs.put("LastPlayType", servType);
                                cvs.put("LastPlayTvKey", mServiceKey);
                                cvs.put("LastPlayTvNum", mLogicNum);
                                mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, cvs, "_id = ?", new String[] {"1"});
                            } else {
                                sLog.LOGD("refreshAfterProgramListUpdate(), resume last audio key & logicNum. servKey=" 
                                        + mServiceKey + ", logicNum=" + mLogicNum);
                                ContentValues cvs = new ContentValues();
                                cvs.put("LastPlayType", servType);
                                cvs.put("LastPlayBcKey", mServiceKey);
                                cvs.put("LastPlayBcNum", mLogicNum);
                                mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, cvs, "_id = ?", new String[] {"1"});
                            }
                        }
                        // The scan stops at the first match. With no match, mServiceKey and
                        // mLogicNum keep their earlier values.
                        break;
                    }
                }
            } else {
                sLog.LOGD("refreshAfterProgramListUpdate(), no need to resume cursor position and last play. "
                        + "servIdent=" + mServiceIdent + ", servType=" + mServiceType);
            }
        }
    }

    /**
     * Reference and timeshift updates only notify the listener with the pending update type; they
     * run no query here. refUpdateType is cleared after notifying, but tsUpdateType is left as it
     * is. A PF cursor is parsed and closed before the listener is told. An EPG cursor is handed to
     * the listener and is not closed here.
     */
    private void updateEpgEventsByUri(final Uri updateUri, final int mjd) {
        if (updateUri == null || mListenerWrapper == null) {
            sLog.LOGE("updateEpgEventsByLocalUri(), invalid running status! invalid localEpgUri or mListener object!");
        } else {
            Cursor cur = null;
            try {
                if (updateUri.equals(Epg.URI.REFERENCE)) { 
                    if (isNvodShow == true) {
                        sLog.LOGI("notify app when nvod ref update. Uri=" + updateUri);       
                        mListenerWrapper.onNvodRefEventUpdate(refUpdateType);
                        refUpdateType = 0;
                    } else {
                        sLog.LOGI("nvod ref update. isNvodShow is false");
                    }
                } else if (updateUri.equals(Epg.URI.TIMESHIFT)) {
                    if (isNvodShow == true) {
                        sLog.LOGI("notify app when nvod ts update. Uri=" + updateUri + ", tsUpdateType=" + tsUpdateType);  
                        mListenerWrapper.onNvodTsEventUpdate(tsUpdateType);
                    } else {
                        sLog.LOGI("nvod ts update. isNvodShow is false");
                    }
                } else {
                    cur = getEpgEventsByUri(updateUri, mjd);
                    if (cur != null) {
                        if (updateUri.equals(Epg.URI.PF)) {
                            EpgPFInfo[] epgPFInfo = formatEpgPfInfo(cur);
                            // If parsing yields null, the previous PF info stays in place.
                            if (epgPFInfo != null) {
                                mEpgPFInfo = epgPFInfo;
                            }
                            // release cur now.
                            cur.close();
                            sLog.LOGI("notify app when epg pf update. Uri=" + updateUri);
                            mListenerWrapper.onEpgPFEventUpdate();
                        } else if (updateUri.equals(Epg.URI.EPG)) {
                            sLog.LOGI("notify app when epg guide update. Uri=" + updateUri);
                            mListenerWrapper.onEpgGuideEventUpdate(cur);
                        }
                    }
                }
            } catch (Exception e) {
                sLog.LOGE("updateEpgEventsByUri(), query Cursor failed with exception " + e);
                // The PF branch may already have closed the cursor, so it is closed only if still
                // open.
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
        }
    }

    private void updateEpgEventsByLocalUri(Uri updateUri) {
        if (updateUri == null) {
            sLog.LOGE("updateEpgEventsByLocalUri(), invlid updateUri!");
        } else {
            sLog.LOGD("updateEpgEventsByLocalUri(), updateUri=" + updateUri + ", updateUri=" + updateUri);
            mLocalEpgUri = updateUri;
            Date selectedDate = null;
            TimeUtils.Mjd mjd = null;
            // Only the EPG guide URI uses the day offset. PF, reference and timeshift updates, and
            // any negative offset, always query today.
            if (updateUri.equals(Epg.URI.EPG) && updateEpgOffset >= 0) {
                // The day offset is multiplied in int arithmetic before being added to the long
                // time. Offsets up to 24 days fit: 24 × 86,400,000 = 2,073,600,000. An offset of 2
                // gives now + 172,800,000 ms.
                selectedDate = new Date(new Date().getTime()
                        + updateEpgOffset * 24 * 60 * 60 * 1000);
                mjd = new TimeUtils.Mjd(selectedDate);
                updateEpgEventsByUri(updateUri, mjd.mjd);
            } else {
                selectedDate = new Date();
                mjd = new TimeUtils.Mjd(selectedDate);
                updateEpgEventsByUri(updateUri, mjd.mjd);
            }
            
        }
    }

    /**
     * PF and EPG queries are scoped to the current service. Reference and timeshift queries first
     * collect every ServiceType 4 and ServiceType 5 service as "[ServiceId=.., TsId=..,
     * OrgNetId=..]" strings. They return null if either list is empty. Timeshift also needs a
     * non-empty mCurNvodRefCursor. The URI is recorded as mLocalEpgUri even when the query later
     * fails.
     */
    private synchronized Cursor getEpgEventsByUri(Uri queryUri, int mjd) {
        
        Cursor epgCursor = null;
        if (queryUri == null) {
            sLog.LOGE("getEpgEventsByUri(), queryUri is null !");
            return epgCursor;
        }
        mLocalEpgUri = queryUri;
        sLog.LOGD("getEpgEventsByUri(), request to get epg. uri=" + queryUri + ", mjd=" + mjd);

        try {
            if (queryUri.equals(Epg.URI.PF) || queryUri.equals(Epg.URI.EPG)) {
                if (mProgramShowListCursor == null) {
                    sLog.LOGE("getEpgEventsByUri(), invalid running status! mPlayListCursor is null !");
                }
                String[] currentIdent = formatCurrentServiceIdent(queryUri);
                // The mjd string is passed as the selection and the current service ident as the
                // projection.
                epgCursor = mContext.getContentResolver().query(queryUri, currentIdent, String.valueOf(mjd), null, null);
            } else if (queryUri.equals(Epg.URI.REFERENCE) || queryUri.equals(Epg.URI.TIMESHIFT)) {
                String[] refIdnets = null;
                String[] tsIdnets = null;
                Cursor refCur = null;
                Cursor tsCur = null;
   
                try {
                    String selection = "ServiceType = ? ";
                    String[] selectionArgs = new String[] { String.valueOf(4) };
                    String[] projection = new String[] {
                        "ServiceId",
                        "TsId",
                        "OrgNetId" };
                    refCur = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS,
                        projection, selection, selectionArgs, "TsId,ServiceId");

                    //get ref service
                    if (refCur != null && refCur.getCount() != 0) {
                        int serviceIdIndex = refCur.getColumnIndex("ServiceId");
                        int tsIdIndex = refCur.getColumnIndex("TsId");
                        int orgNetIdIndex = refCur.getColumnIndex("OrgNetId");

                        int i = 0;
                        refIdnets = new String[refCur.getCount()];
                        // The index check keeps the fill inside the array sized from getCount().
                        while (refCur.moveToNext() && i < refIdnets.length) {
                            refIdnets[i++]  = "[ServiceId=" + refCur.getInt(serviceIdIndex)
                                            + ", TsId=" + refCur.getInt(tsIdIndex)
                                            + ", OrgNetId=" + refCur.getInt(orgNetIdIndex)
                                            + "]";
                        }
                    } else {
                        // With no reference services the timeshift services are never queried.
                        return null;
                    }
                } catch (Exception e) {
                    sLog.LOGE("getEpgEventsByUri(), Cursor<refCur:" + refCur + "> operation error witch exception! error msg:" + e.getMessage());
                    return null;
                } finally {
                    if (refCur != null) {
                        refCur.close();
                    }
                }

                String selection = "ServiceType = ?";
                String[] selectionArgs = new String[] { String.valueOf(5) };
                String[] projection = new String[] {
                    "ServiceId",
                    "TsId",
                    "OrgNetId" };

                //get ts service
                try {
                    tsCur = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS,
                        projection, selection, selectionArgs, null);
                    if (tsCur != null && tsCur.getCount() != 0) {
                        int serviceIdIndex = tsCur.getColumnIndex("ServiceId");
                        int tsIdIndex = tsCur.getColumnIndex("TsId");
                        int orgNetIdIndex = tsCur.getColumnIndex("OrgNetId");

                        int i = 0;
                        tsIdnets = new String[tsCur.getCount()];
                        while (tsCur.moveToNext() && i < tsIdnets.length) {
                            tsIdnets[i++]  = "[ServiceId=" + tsCur.getInt(serviceIdIndex)
                                           + ", TsId=" + tsCur.getInt(tsIdIndex)
                                           + ", OrgNetId=" + tsCur.getInt(orgNetIdIndex)
                                           + "]";
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    sLog.LOGE("getEpgEventsByUri(), Cursor<tsCur:" + tsCur + "> operation error witch exception! error msg:" + e.getMessage());
                    return null;
                } finally {
                    if (tsCur != null) {
                        tsCur.close();
                    }
                }

                // Both ident lists must be non-empty before a reference or timeshift query is
                // sent.
                if (refIdnets == null || tsIdnets == null ||
                    refIdnets.length == 0 || tsIdnets.length == 0) {
                    sLog.LOGE("getEpgEventsByUri(), fill ref or ts idents faild.<refIdnets:" + refIdnets
                                + ", tsIdnets:" + tsIdnets + ">");
                    return null;
                }

                if (queryUri.equals(Epg.URI.REFERENCE)) {
                    try {
                        epgCursor = mContext.getContentResolver().query(
                            Epg.URI.REFERENCE, refIdnets, String.valueOf(mjd), tsIdnets, null);
                        if (epgCursor == null || epgCursor.isClosed() || epgCursor.getCount() <= 0) {
                            // no valid reference events yet, ask for a refresh later
                            sLog.LOGI("refEvents are all invalid ! need refresh !");
                            // Any queued message 9 is removed before posting, so at most one
                            // refresh retry is pending. It fires 2.5 s later. It is sent only when
                            // the reference query returns null, a closed cursor or no rows.
                            mHandler.removeMessages(9);
                            mHandler.sendEmptyMessageDelayed(9, 2500L);
                        }
                    } catch (Exception e) {
                        sLog.LOGE("getEpgEventsByUri(), get ref events failed with exception!");
                        return null;
                    }
                } else if (queryUri.equals(Epg.URI.TIMESHIFT)) {
                    int curRefEventId = -1;
                    try {
                        if (mCurNvodRefCursor == null || mCurNvodRefCursor.getCount() <= 0) {
                            return null;
                        } else {
                            // A cursor that has never been moved sits at position -1, where column
                            // reads fail. The first row is used in that case.
                            if (mCurNvodRefCursor.getPosition() == -1) {
                                sLog.LOGW("getEpgEventsByUri(), refPositon = -1");
                                mCurNvodRefCursor.moveToFirst();
                            }

                            sLog.LOGW("getEpgEventsByUri(), refPositon = " + mCurNvodRefCursor.getPosition());

                            String[] refIdentForTs = new String[1];
                            refIdentForTs[0] = "[ServiceId=" + mCurNvodRefCursor.getInt(mCurNvodRefCursor.getColumnIndex("ServiceId"))
                                                + ", TsId=" + mCurNvodRefCursor.getInt(mCurNvodRefCursor.getColumnIndex("TsId"))
                                                + ", OrgNetId=" + mCurNvodRefCursor.getInt(mCurNvodRefCursor.getColumnIndex("OrgNetId"))
                                                + "]";
                            sLog.LOGI("refIdentForTs[0] = " + refIdentForTs[0]);
                            curRefEventId = mCurNvodRefCursor.getInt(mCurNvodRefCursor.getColumnIndex("EventId"));
                            sLog.LOGI("eventId = " + curRefEventId);

                            String mjds = String.valueOf(mjd);
                            // Builds a comma-separated list of consecutive day numbers. For
                            // example, mjd 58000 with mNvodShowDateCnt 3 gives
                            // "58000,58001,58002". A count of 1 or less sends only the given day.
                            if (mNvodShowDateCnt > 1) {
                                for (int i = 1; i < mNvodShowDateCnt; i++) {
                                    mjds += "," + String.valueOf(mjd + i);
                                }
                            }
                            
                            // The reference event id travels in the sortOrder argument, and the
                            // ident array in the projection slot. The provider reads these slots
                            // in its own way, so keep the argument order unchanged.
                            epgCursor = mContext.getContentResolver().query(queryUri, refIdentForTs, mjds, tsIdnets, String.valueOf(curRefEventId));
                            return epgCursor;
                        }
                    } catch (Exception e) {
                        sLog.LOGE("getEpgEventsByUri(), get ts events failed with exception!");
                        return null;
                    }                    
                }
            } else {
                sLog.LOGW("getEpgEventsByUri(), onknow queryUri:" + queryUri.toString());
                return null;
            }                   
        } catch (Exception e) {
            sLog.LOGE("getEpgEventsByUri(), query EpgCursor failed with exception " + e);
            epgCursor = null;
        }

        return epgCursor;
    }

    /**
     * Queries with today's day number.
     */
    private Cursor getEpgEventsByUri(Uri queryUri) {
        Date selectedDate = new Date();
        TimeUtils.Mjd mjd = new TimeUtils.Mjd(selectedDate);
        return getEpgEventsByUri(queryUri, mjd.mjd);
    }

    /**
     * Returns 0 on success and -1 on any failure, including when no player service is set.
     */
    public int pause() {
        int ret = -1;
        if(mSvcLivePlay == null) {
            sLog.LOGE("pause(), invalid param! ");
        } else {
            int retcode = mSvcLivePlay.pause();
            if(retcode != 0) {
                sLog.LOGE("pause(), pause program failed! ret=" + retcode
                        + ", mServiceKey=" + mServiceKey);
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Timeshift queries read the reference service and event id from this cursor's current row.
     */
    private Cursor mCurNvodRefCursor = null;

}
