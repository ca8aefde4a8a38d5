package android.ccdt.dvb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.ccdt.config.Config;
import android.ccdt.dvb.data.StEitEvent;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.Reserve;
import android.ccdt.dvb.provider.utils.CursorToData;
import android.ccdt.dvb.provider.utils.DataToContentValues;
import android.ccdt.dvb.receiver.ReserveTimeUpReciver;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * ReserveHelper class for add, delete, query and so on.
 */
public class ReserveHelper {

    /* debug */
    private static final DvbLog sLog = new DvbLog(ReserveHelper.class);

    /* single instance */
    private static volatile ReserveHelper msInstance = null;

    /**
     * refresh reserve by sending this broadcast after server time sync
     */
    public static final String RESERVE_BROADCAST_FILTER = "reserve_broadcast_filter";
    /**
     * Alarms fire this many ms before an event starts, and events starting sooner than now plus
     * this value are refused or purged. 60000 ms is one minute. getInstance() overwrites it from
     * config.
     */
    public static Integer RESERVE_ADVANCE_TIME = 60000;      /* in ms */
    /**
     * Two Reserve entries whose start times differ by at most this many ms conflict. 65000 ms is
     * 65 s. getInstance() overwrites it from config.
     */
    public static Integer RESERVE_CONFLICT_OFFSET = 65000;      /* in ms */

    /* members */
    private Context mContext = null;

    /* on reserve sync event listener, if needed */
    private OnEventListener mListener = null;

    private boolean mIsActivated = false;

    /* time sync listener */
    private final SvcSysConfig.OnEventListener mSvcSysConfigListener = new SvcSysConfig.OnEventListener() {

        @Override
        public void onTimeAdjusted(int mjd, int hmsBcd) {
            // mjd must exceed 40000, the same threshold the constructor uses to decide the clock
            // is already synced. The upper bound 0x240000 reads as 24:00:00 when hours, minutes
            // and seconds are held as BCD digits. Out-of-range calls are only logged.
            if (mjd > 40000 && hmsBcd >= 0 && hmsBcd < 0x240000) {/* check range */
                sLog.LOGD("onTimeAdjusted(), time adjust! mjd=" + mjd + ", hmsBcd=" + Integer.toHexString(hmsBcd));

                /* start init reserve alarms when first time sync, ever if there is no reserves */
                if (!mIsActivated) {
                    // Runs on the first valid sync only. mIsActivated becomes true only when the
                    // reserve query succeeds, so a failed query is retried on the next time
                    // adjustment.
                    initializeTimeReserve();
                }
            } else {
                sLog.LOGE("onTimeAdjusted(), invalid param! mjd=" + mjd + ", hmsBcd=" + hmsBcd);
            }
        }

        @Override
        public void onTimeZoneAdjusted(int timeZone) {
            sLog.LOGD("onTimeZoneAdjusted(), time zone adjust! timeZone=" + timeZone);
        }

    };

    /**
     * Get the single instance of this class.
     * 
     * @param context (Context) the Context
     * @return The single instance of {@link ReserveHelper}. A RuntimeException is thrown if no instance exists yet
     *         and the context is null
     */
    public static ReserveHelper getInstance(Context context) {

        /* return directly */
        if (msInstance != null) {
            // Lock-free fast path. The latest non-null context replaces the stored one, so later
            // provider and alarm calls use it.
            if (context != null) { /* reduce sync */
                msInstance.mContext = context;
            }
            return msInstance;
        }

        synchronized (ReserveHelper.class) {
            if (msInstance == null) {
                if (context == null) {
                    sLog.LOGE("getInstance(), invalid Context!");
                    throw new RuntimeException("getInstance(), invalid Context!");
                }

                sLog.LOGD("getInstance(), ========= create new instance ========= context=" + context);
                msInstance = new ReserveHelper(context);
                assert (msInstance != null);
            } else {
                if (context != null) {
                    msInstance.mContext = context;
                }
            }
        }

        // The config is re-read on every getInstance() call and overwrites the public statics.
        // This runs after the constructor, so an initializeTimeReserve() started during first
        // creation still sees the initial 60000 and 65000. The cast throws ClassCastException if
        // the stored value is not an Integer.
        RESERVE_ADVANCE_TIME =
                (Integer) Config.getInstance().getPrivateDatas("ReserveNoticeAdvanceTime");
        if (RESERVE_ADVANCE_TIME == null) {
            sLog.LOGE("invalid config! ReserveNoticeAdvanceTimes type not exist, please check!");
            RESERVE_ADVANCE_TIME = 60000;
        }

        RESERVE_CONFLICT_OFFSET =
                (Integer) Config.getInstance().getPrivateDatas("ReserveConflictOffsetTime");
        if (RESERVE_CONFLICT_OFFSET == null) {
            sLog.LOGE("invalid config! ReserveConflictOffsetTime type not exist, please check!");
            RESERVE_CONFLICT_OFFSET = 65000;
        }
        return msInstance;
    }

    /**
     * private construct method. for singleton
     */
    private ReserveHelper(Context context) {
        if (context == null) {
            sLog.LOGE("ReserveHelper(), invalid Context!");
            throw new RuntimeException("ReserveHelper(), invalid Context!");
        }

        /* live status init */
        SvcSysConfig svcSysConfig = SvcSysConfig.getInstance(context);
        assert (svcSysConfig != null);
        // The listener is registered before the sync check, so a sync arriving later still
        // triggers initialization.
        svcSysConfig.setOnEventListener(mSvcSysConfigListener);
        mIsActivated = false;

        mContext = context;

        /* check and init for outdated data */
        int mjd = svcSysConfig.getSyncedMjd();
        // If time is already synced, reserves are initialized now; otherwise they wait for
        // onTimeAdjusted().
        if (mjd > 40000) {
            sLog.LOGD("ReserveHelper(), time already sync. mjd=" + mjd);
            initializeTimeReserve();
        }
    }

    /******************************************************
     *                  reserve control                   *
     ******************************************************/

    /**
     * Sets an instance of {@link OnEventListener} to get the {@link OnEventListener#onRefreshForSyncTime()}
     * occurred.
     * 
     * @param listener The listener will be notified after get {@link OnEventListener#onRefreshForSyncTime()}
     * <p>Can be <b>NULL</b> to cancel the callback
     */
    public void setEventListener(OnEventListener listener) {

        if (mListener != listener) {
            sLog.LOGD("setEventListener(), change listener! new=" + listener + ", old=" + mListener);

            mListener = listener;

            // A listener added after activation is refreshed at once, since the sync callback has
            // already passed.
            if (mListener != null && mIsActivated) {
                /* notify refresh UI if already sync before add listener */
                mListener.onRefreshForSyncTime();
            }
        }
    }

    /**
     * Becomes true after the first successful initialization and is never reset.
     */
    public boolean isActivated() {
        return mIsActivated;
    }

    /**
     * Returns null until the first successful initialization. Rows are ordered by start date, then
     * start time.
     */
    public synchronized Cursor getReserveCursor(String selection, String[] selectionArgs, String[] projection) {
        Cursor reserveCur = null;

        /* no reserve before activated */
        if (!mIsActivated) {
            sLog.LOGE("getReserveCursor(), not sync yet");
        } else if (mContext != null) {
            sLog.LOGD("getReserveCursor(), get reserve cursor. selection=" + selection + ", selectionArgs="
                    + selectionArgs + ", projection=" + projection);

            // sort by startMjd and startUtc
            reserveCur = mContext.getContentResolver().query(Reserve.URI.RESERVED, projection, selection,
                    selectionArgs, "StartMjd, StartUtc");
        } else {
            sLog.LOGE("invalid context! context=" + mContext);
        }

        return reserveCur;
    }

    public StEitEvent getReserveContentForEpg(Cursor epgCursor) {
        return CursorToData.CursorTo_StEitEvent(epgCursor, null);
    }

    public StEitEvent getReserveContentForNvod(Cursor refCursor, Cursor tsCursor) {
        StEitEvent event = CursorToData.CursorTo_StEitEvent(tsCursor, null);
        // refCursor must sit on a row. It supplies the text flags and name, with any non-zero
        // value meaning true; tsCursor supplies the rest.
        event.bHasText = (refCursor.getInt(refCursor.getColumnIndex("BHasText")) == 0) ? false : true;
        event.bHasExtraText =
                (refCursor.getInt(refCursor.getColumnIndex("BHasExtraDesc")) == 0) ? false : true;
        event.eventName = refCursor.getString(refCursor.getColumnIndex("EventName"));
        return event;
    }

    /**
     * add reserve
     * 
     * @param event (StEitEvent) the reserve Event
     * @param programKey the reserve program key
     * @param serviceName (String) the name of service
     * @param reserveType (ReserveType) reserve type
     * @param conflicts (ArrayList<ReserveInfo>) return when conflict happen
     * @return reserveKey (>0): success (-1): fail (0xFFFF) :has the same reserve
     */
    public int addReserve(StEitEvent event, int programKey, String serviceName, ReserveType reserveType,
            ArrayList<ReserveInfo> conflicts) {
        // repeatType 0 means a single alarm.
        return addReserve(event, programKey, serviceName, reserveType, conflicts, 0);
    }

    /**
     * 
     * add timely reserve
     * 
     * @param event (StEitEvent) the reserve Event
     * @param programKey the reserve program key
     * @param serviceName (String) the name of service
     * @param reserveType (ReserveType) reserve type
     * @param conflicts (ArrayList<ReserveInfo>) return when conflict happen
     * @param repeatType 0: single, 1: daily, 2: weekly
     * @return reserveKey (>0): success (-1): fail (0xFFFF) :has the same reserve
     */
    public int addReserve(StEitEvent event, int programKey, String serviceName, ReserveType reserveType,
            ArrayList<ReserveInfo> conflicts, int repeatType) {

        // programKey is not checked here, though replaceReserve() requires it > 0.
        if (event == null || !event.isValid() || reserveType == null || serviceName == null || serviceName.isEmpty()) {
            sLog.LOGE("addReserve(), invalid param! event=" + event + ", conflicts=" + conflicts + ", serviceName="
                    + serviceName + ", reserveType=" + reserveType);
            return -1;
        }

        sLog.LOGD("addReserve(), enter! ProgramId=" + programKey + ", serviceName=" + serviceName + ", reserveType="
                + reserveType);

        /* clear last conflict datas */
        if (conflicts != null) {
            // Clears the list so it holds only this call's conflicts. The conflict and duplicate
            // checks run only when conflicts is non-null and reserveType is Reserve.
            conflicts.clear();
        }

        /* add reserve */
        long startTime = TimeUtils.getEventBeginTime(event.startMjd, event.startUtc);
        // Events starting within the advance window are refused. With 60000 ms, an event starting
        // 30 s from now returns -1.
        if (startTime < (System.currentTimeMillis() + RESERVE_ADVANCE_TIME)) {
            sLog.LOGE("addReserve(), invalid time to reserve! event=" + event.eventName + ", startMjd="
                    + event.startMjd + ", startUtc=" + Integer.toHexString(event.startUtc));
            return -1;
        }

        /* check conflict if needed */
        if (conflicts != null && reserveType == ReserveType.Reserve) {
            /* query reserves by type */
            Cursor oldReserve = mContext.getContentResolver().query(reserveType.getUri(), null, "Reserved <> 0", null,
                    null);
            if (oldReserve != null) {
                String[] projection = {
                        "LogicNumber", "ServiceName"
                };

                /* find the conflict then */
                while (oldReserve.moveToNext()) {
                    // The duplicate test runs before the conflict test. With refEventId > 0,
                    // identity is refServiceId, refEventId, eventId and the exact start time.
                    // Otherwise it is serviceId, transportStreamId, originalNetworkId and eventId.
                    // A duplicate returns 0xFFFF at once, and conflicts gathered from earlier rows
                    // stay in the list.
                    if (event.refEventId > 0) {
                        int oldRefServiceId =
                                oldReserve.getInt(oldReserve.getColumnIndex("RefServiceId"));
                        int oldRefId = oldReserve.getInt(oldReserve.getColumnIndex("RefEventId"));
                        int oldEventId = oldReserve.getInt(oldReserve.getColumnIndex("EventId"));
                        int temStartMjd = oldReserve.getInt(oldReserve.getColumnIndex("StartMjd"));
                        int temStartUtc = oldReserve.getInt(oldReserve.getColumnIndex("StartUtc"));
                        long temStartTime = TimeUtils.getEventBeginTime(temStartMjd, temStartUtc);
                        long newStartTime = TimeUtils.getEventBeginTime(event.startMjd, event.startUtc);
                        if (event.refServiceId == oldRefServiceId && event.refEventId == oldRefId
                                && event.eventId == oldEventId && (temStartTime == newStartTime)) {
                            sLog.LOGI("addReserve(), the same event! event=" + event + ", refEventId="
                                    + event.refEventId);
                            oldReserve.close();
                            return 0xFFFF; /* the same reserve, return directly */
                        }
                    } else {
                        int serviceId = oldReserve.getInt(oldReserve.getColumnIndex("ServiceId"));
                        int tsId = oldReserve.getInt(oldReserve.getColumnIndex("TsId"));
                        int orgNetId = oldReserve.getInt(oldReserve.getColumnIndex("OrgNetId"));
                        int eventId = oldReserve.getInt(oldReserve.getColumnIndex("EventId"));
                        if (event.servIdent.serviceId == serviceId && event.servIdent.transportStreamId == tsId
                                && event.servIdent.originalNetworkId == orgNetId && event.eventId == eventId) {
                            sLog.LOGI("addReserve(), the same event !");
                            oldReserve.close();
                            return 0xFFFF; /* the same reserve, return directly */
                        }
                    }
                    /* check time offset */
                    int temStartMjd = oldReserve.getInt(oldReserve.getColumnIndex("StartMjd"));
                    int temStartUtc = oldReserve.getInt(oldReserve.getColumnIndex("StartUtc"));
                    long temStartTime = TimeUtils.getEventBeginTime(temStartMjd, temStartUtc);
                    // The window is inclusive on both sides. With a 65000 ms offset, a new start
                    // of 20:00:00 conflicts with an old one at 20:01:05 but not with one at
                    // 20:01:06.
                    if (Math.abs(startTime - temStartTime) <= RESERVE_CONFLICT_OFFSET) {
                        sLog.LOGD("addReserve(), ###>>> detect conflict: startMjd=" + event.startMjd + ", startUtc=0x"
                                + Integer.toHexString(event.startUtc) + ", temStartMjd=" + temStartMjd
                                + ", temStartUtc=0x" + Integer.toHexString(temStartUtc) + ", startTime=" + startTime
                                + ", temStartTime=" + temStartTime);

                        /* query conflict service info */
                        ReserveInfo r = new ReserveInfo();
                        // The conflicting reserve's ProgramId is resolved to channel number and
                        // name. A reserve whose program no longer exists is skipped and is not
                        // reported as a conflict.
                        int servKey = oldReserve.getInt(oldReserve.getColumnIndex("ProgramId"));
                        String[] selectionArgs = {
                            String.valueOf(servKey)
                        };
                        Cursor cur = mContext.getContentResolver()
                                .query(Program.URI.TABLE_PROGRAMS, projection, "_id = ?", selectionArgs, null);
                        if (cur != null && cur.moveToFirst()) {
                            r.channelNum = cur.getInt(cur.getColumnIndex("LogicNumber"));
                            r.channelName = cur.getString(cur.getColumnIndex("ServiceName"));
                            cur.close();
                        } else {
                            sLog.LOGD("addReserve(), conflict service not exist! servKey=" + servKey);
                            if (cur != null) {
                                cur.close();
                            }
                            /* not a good problem, ignore the wrong conflict */
                            continue;
                        }

                        r.reserveKey = oldReserve.getInt(oldReserve.getColumnIndex("_id"));
                        r.EventId = oldReserve.getInt(oldReserve.getColumnIndex("EventId"));
                        r.StartMjd = oldReserve.getInt(oldReserve.getColumnIndex("StartMjd"));
                        r.StartUtc = oldReserve.getInt(oldReserve.getColumnIndex("StartUtc"));
                        r.DurationUtc = oldReserve.getInt(oldReserve.getColumnIndex("DurationUtc"));
                        r.EventName = oldReserve.getString(oldReserve.getColumnIndex("EventName"));
                        r.EventType = oldReserve.getInt(oldReserve.getColumnIndex("EventType"));
                        r.RefServiceId = oldReserve.getInt(oldReserve.getColumnIndex("RefServiceId"));

                        conflicts.add(r);
                    }
                }
                oldReserve.close();
            }

            // Any conflict refuses the add with -1 and nothing is written. The caller can pass the
            // reported reserveKey values to replaceReserve().
            if (!conflicts.isEmpty()) {
                sLog.LOGD("addReserve(), exist conflict reserve(s)! programKey=" + programKey + ", conflictSize="
                        + conflicts.size() + ", serviceName=" + serviceName);
                return -1;
            }
        }

        /*
         * all is well, find the reserve to add then
         */

        int reserveKey;

        event.repeatType = repeatType;

        /* first check update instead of insert only reserve */
        int updateRows = 0;
        // If the event already carries another type's flag, its row exists under event.reserveId.
        // Only the column for reserveType is set to 1, and the returned key is event.reserveId
        // whatever the update count.
        if (((reserveType == ReserveType.Reserve) && (event.bRecord || event.bPvrRecord))
                || ((reserveType == ReserveType.Record) && (event.bReserve || event.bPvrRecord))
                || ((reserveType == ReserveType.PvrRecord) && (event.bReserve || event.bRecord))) {

            String where = "_id= ?";
            String[] selectionArgs = {
                String.valueOf(event.reserveId)
            };
            ContentValues values = new ContentValues();
            int columnValue = 1;
            values.put(reserveType.getColumnName(), columnValue);
            updateRows = mContext.getContentResolver().update(Epg.URI.RESERVE, values, where, selectionArgs);
            reserveKey = event.reserveId;
            sLog.LOGD("addReserve(), updateRows = " + updateRows);
        } else {

            ContentValues cvs = DataToContentValues.StEitEventToEpg(event);
            // Drops ReserveId so the provider assigns a fresh _id. The new key is then read back
            // from the returned URI's last path segment.
            cvs.remove("ReserveId");

            /* reserve */
            if (reserveType == ReserveType.Reserve) {
                cvs.put("Reserved", 1);
            }
            /* record */
            else if (reserveType == ReserveType.Record) {
                cvs.put("Record", 1);
            }
            /* pvr record */
            else if (reserveType == ReserveType.PvrRecord) {
                cvs.put("PvrRecord", 1);
            }

            /* channel info */
            cvs.put("ProgramId", programKey);
            cvs.put("ServiceName", serviceName);

            /* event name */
            cvs.put("EventName", event.eventName);

            /* add reserve finally */
            Uri uri = mContext.getContentResolver().insert(Epg.URI.RESERVE, cvs);
            reserveKey = Integer.parseInt(uri.getLastPathSegment());
        }

        if (reserveKey > 0) {// insert suscess
            sLog.LOGD("addReserve(), reserveKey = " + reserveKey);
            /* add to alarm */
            int lRsvFlag = 0x00;
            // Bit flags sent to the receiver: 0x01 reserve, 0x02 record, 0x04 pvr record. The new
            // type's bit is set, plus the bits the updated row already holds.
            if (reserveType == ReserveType.Reserve) {
                lRsvFlag = 0x01;
            }
            /* record */
            else if (reserveType == ReserveType.Record) {
                lRsvFlag = 0x02;
            }
            /* pvr record */
            else if (reserveType == ReserveType.PvrRecord) {
                lRsvFlag = 0x04;
            }
            if (updateRows > 0) {
                lRsvFlag |= (event.bReserve ? 0x01 : 0) | (event.bRecord ? 0x02 : 0) | (event.bPvrRecord ? 0x04 : 0);
            }
            // The alarm fires RESERVE_ADVANCE_TIME before the start. With a start of 20:00:00 and
            // 60000 ms, it fires at 19:59:00.
            addReserveEventToAlarm(mContext, reserveKey, startTime - RESERVE_ADVANCE_TIME, lRsvFlag, repeatType);
        } else {
            sLog.LOGE("addReserve(), insert reserve failed! ");
            reserveKey = -1;
        }

        return reserveKey;
    }

    /**
     * replace (add reserve with conflicts)
     * 
     * @param event (StEitEvent) the reserve Event
     * @param conflictIds (ArrayList<Integer>) the ids of reserve to be replaced in one time
     * @param programKey the reserve program key
     * @param serviceName (String) the name of service
     * @param reserveType (ReserveType) reserve type
     * @return reserveKey (>0): success (-1): fail
     */
    public int replaceReserve(StEitEvent event, ArrayList<Integer> conflictIds, int programKey, String serviceName,
            ReserveType reserveType) {

        if (event == null || !event.isValid() || conflictIds == null || conflictIds.size() <= 0 || programKey <= 0
                || reserveType == null || serviceName == null || serviceName.isEmpty()) {
            sLog.LOGE("replaceReserve(), invalid param! event=" + event + ", programId=" + programKey + ", serviceName="
                    + serviceName + ", reserveType=" + reserveType);
            return -1;
        }

        /* 1. delete old reserve */
        int ret = deleteReserves(conflictIds);
        if (ret != 0) {
            sLog.LOGE("replaceReserve(), delete reserves faild! ret=" + ret);
            return -1;
        }

        /* 2. add new reserve */
        int reserveKey = addReserve(event, programKey, serviceName, reserveType, null);
        if (reserveKey <= 0) {
            sLog.LOGE("replaceReserve(), add reserve failed!");
            return -1;
        }

        return reserveKey;
    }

    /**
     * delete one reserve
     * 
     * @param event (StEitEvent) the The Reserve to be deleted
     * @return count: success >0: del count; 0: none need delete -1: fail
     */
    public int delReserve(StEitEvent event, ReserveType reserveType) {

        if (event == null || !event.isValid() || event.reserveId <= 0) {
            sLog.LOGE("delReserve(), invalid param! event=" + event);
            return -1;
        }

        int res;
        String where = "_id= ?";
        String[] selectionArgs = {
            String.valueOf(event.reserveId)
        };

        // The row is kept, and only this type's column is cleared to 0, while another type flag is
        // still set. Otherwise the row is deleted. The alarm is cancelled only when the row is deleted.
        boolean onlyUpdate = false;
        if (((reserveType == ReserveType.Reserve) && (event.bRecord || event.bPvrRecord))
                || ((reserveType == ReserveType.Record) && (event.bReserve || event.bPvrRecord))
                || ((reserveType == ReserveType.PvrRecord) && (event.bReserve || event.bRecord))) {
            sLog.LOGE("delReserve(), only update !!");
            onlyUpdate = true;
            ContentValues values = new ContentValues();
            int columnValue = 0;
            values.put(reserveType.getColumnName(), columnValue);
            res = mContext.getContentResolver().update(Epg.URI.RESERVE, values, where, selectionArgs);
        } else {
            res = mContext.getContentResolver().delete(Epg.URI.RESERVE, where, selectionArgs);
        }
        sLog.LOGD("delReserve(), res = " + res);

        if (res > 0 && !onlyUpdate) {
            /* remove from alarm */
            removeReserveEventFromAlarm(mContext, event.reserveId);
        } else if (res > 0) {
            /* re-arm with the types that remain */
            int lRsvFlag = (event.bReserve && reserveType != ReserveType.Reserve ? 0x01 : 0)
                    | (event.bRecord && reserveType != ReserveType.Record ? 0x02 : 0)
                    | (event.bPvrRecord && reserveType != ReserveType.PvrRecord ? 0x04 : 0);
            addReserveEventToAlarm(mContext, event.reserveId,
                    TimeUtils.getEventBeginTime(event.startMjd, event.startUtc) - RESERVE_ADVANCE_TIME, lRsvFlag,
                    event.repeatType);
        }

        return res;
    }

    /**
     * get reserve count(all)
     * 
     * @return count (>=0):count <0:fail
     */
    public int getReservesCount() {
        String[] projection = {
                "_id"
        };
        // Counts every row in Epg.URI.RESERVE regardless of type.
        Cursor reserveCur = mContext.getContentResolver().query(Epg.URI.RESERVE, projection, null, null, null);
        int count;
        if (reserveCur != null) {
            count = reserveCur.getCount();
            reserveCur.close();
        } else {
            sLog.LOGE("getReservesCount(), query all reserve failed!");
            count = -1;
        }
        return count;
    }

    /**
     * get reserve info
     * 
     * @param from (index)get reserve from (0-n)
     * @param count
     * @return List<ReserveInfo> reserve list
     */
    public ArrayList<ReserveInfo> getReserves(int from, int count) {
        return null;
    }

    /**
     * get reserve info by key
     * 
     * @param resKey (key)get reserve key
     * @return ReserveInfo reserve info
     */
    public ReserveInfo getReserveByKey(int resKey) {
        return null;
    }

    /**
     * delete Reserve
     * 
     * @param reserveCursor cursor positioned on the reserve to delete
     * @return true if the reserve was deleted
     */
    public boolean deleteCurentReserve(Cursor reserveCursor) {
        // The cursor must be open and on a real row. Otherwise false is returned and nothing is
        // deleted.
        if ((reserveCursor != null) && !reserveCursor.isClosed() && (reserveCursor.getPosition() >= 0)
                && (reserveCursor.getPosition() < reserveCursor.getCount())) {
            // The key is read before requery(), so the alarm is cancelled for the deleted row.
            int reserveKey = reserveCursor.getInt(reserveCursor.getColumnIndexOrThrow("_id"));

            String selection = "_id = ? ";

            String[] args = new String[] {
                String.valueOf(reserveKey)
            };
            int resKey = mContext.getContentResolver().delete(Reserve.URI.RESERVED, selection, args);
            if (resKey > 0) {
                reserveCursor.requery();
                removeReserveEventFromAlarm(mContext, reserveKey);
                return true;
            } else {
                sLog.LOGI("delete reserve faild ! resKey = " + resKey);
            }
        } else {
            sLog.LOGI("reserve cursor unvalide!!");
        }

        return false;
    }

    public boolean deleteCurentReserve(Cursor reserveCursor, ReserveType reserveType) {
        if ((reserveCursor != null) && !reserveCursor.isClosed() && (reserveCursor.getPosition() >= 0)
                && (reserveCursor.getPosition() < reserveCursor.getCount())) {
            int reserveKey = reserveCursor.getInt(reserveCursor.getColumnIndexOrThrow("_id"));

            String selection = "_id = ? ";

            String[] args = new String[] {
                String.valueOf(reserveKey)
            };

            // there is other reserve type, only to update
            int record = reserveCursor.getInt(reserveCursor.getColumnIndex("Record"));
            int pvrRecord = reserveCursor.getInt(reserveCursor.getColumnIndex("PvrRecord"));
            int reserve = reserveCursor.getInt(reserveCursor.getColumnIndex("Reserved"));

            // Flags must equal exactly 1 to count as still set here.
            if (((reserveType == ReserveType.Reserve) && ((record == 1) || (pvrRecord == 1)))
                    || ((reserveType == ReserveType.Record) && ((reserve == 1) || (pvrRecord == 1)))
                    || ((reserveType == ReserveType.PvrRecord) && ((reserve == 1) || (record == 1)))) {
                sLog.LOGD("delReserve(), only update !!");
                ContentValues values = new ContentValues();
                int columnValue = 0;
                values.put(reserveType.getColumnName(), columnValue);

                int updateRows =
                        mContext.getContentResolver().update(Reserve.URI.RESERVED, values, selection, args);
                sLog.LOGD("updateRows:" + updateRows);

                // The update path clears one flag and leaves the alarm in place.
                if (updateRows > 0) {
                    reserveCursor.requery();
                    return true;
                }
            } else {

                int resKey = mContext.getContentResolver().delete(Reserve.URI.RESERVED, selection, args);
                if (resKey > 0) {
                    reserveCursor.requery();
                    removeReserveEventFromAlarm(mContext, reserveKey);
                    return true;
                } else {
                    sLog.LOGI("delete reserve faild ! resKey = " + resKey);
                }
            }
        } else {
            sLog.LOGI("reserve cursor unvalide!!");
        }

        return false;
    }

    /**
     * filter the nonexistence program from reserve database. notice : this method maybe take a long time, so is
     * suggested to be executed in a async thread.
     * 
     * @return 0: for success; other for fail
     */
    public int filterForNonexistenceProgram() {
        sLog.LOGD("filterForNonexistenceProgram(), enter!");

        // get all programs.
        final ArrayList<Integer> allProgramsIds = new ArrayList<Integer>();
        String[] projection = {
                "_id"
        };

        Cursor allPrograms = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projection, null, null,
                null);
        if (allPrograms != null) {
            int programKeyIndex = allPrograms.getColumnIndex("_id");
            while (allPrograms.moveToNext()) {
                allProgramsIds.add(allPrograms.getInt(programKeyIndex));
            }
            allPrograms.close();

            // An empty program table returns -1 before touching reserves, so reserves are never
            // wiped just because no programs are present.
            if (allProgramsIds.size() <= 0) {
                sLog.LOGE("filterForNonexistenceProgram(), no valid program!");
                return -1;
            }
        } else {
            sLog.LOGE("filterForNonexistenceProgram(), query program failed! ");
            return -1;
        }

        // get all reserve.
        String[] reserveProjection = {
                "_id", "ProgramId"
        };

        Cursor allReserve = mContext.getContentResolver().query(Reserve.URI.RESERVED, reserveProjection, null, null,
                null);
        if (allReserve != null) {
            // delete the reserve.
            final ArrayList<Integer> allDeleteReserveIds = new ArrayList<Integer>();
            int reserveKeyIndex = allReserve.getColumnIndex("_id");
            int programIdIndex = allReserve.getColumnIndex("ProgramId");
            while (allReserve.moveToNext()) {
                int programId = allReserve.getInt(programIdIndex);
                // contains() scans the list, making the filter cost about reserves × programs
                // comparisons.
                if (!allProgramsIds.contains(new Integer(programId))) {
                    allDeleteReserveIds.add(allReserve.getInt(reserveKeyIndex));
                }
            }

            allReserve.close();

            // delete the reserves of nonexistence programs from database.
            if (allDeleteReserveIds.size() > 0) {
                // The result of the delete is not checked; the method still returns 0.
                deleteReserves(allDeleteReserveIds);
            }
        } else {
            sLog.LOGE("filterForNonexistenceProgram(), query reserve failed! ");
            return -1;
        }

        return 0;
    }

    /******************************************************
     *            internal really working logic           *
     ******************************************************/

    /**
     * init reserve at startup. check if reserve is outdated after reserve create and reset alarm.
     */
    private synchronized int initializeTimeReserve() {
        sLog.LOGD("initializeTimeReserve(), enter!");

        if (mContext == null) {
            sLog.LOGE("initializeTimeReserve(), invalid param! mContext=" + mContext);
            return -1;
        }

        String[] projection = {
                "_id", "StartMjd", "StartUtc", "Reserved", "Record", "PvrRecord", "Repeat"
        };

        Cursor allReserve = mContext.getContentResolver().query(Reserve.URI.RESERVED, projection, null, null, null);
        if (allReserve != null) {
            int rsvInitCount = allReserve.getCount();
            if (rsvInitCount > 0) { /* exist reserve for init */
                sLog.LOGI("initializeTimeReserve(), prepare to sync reserve! count=" + rsvInitCount);

                long currentTime = System.currentTimeMillis();
                int keyIndex = allReserve.getColumnIndex("_id");
                int startMjdIndex = allReserve.getColumnIndex("StartMjd");
                int startUtcIndex = allReserve.getColumnIndex("StartUtc");
                int bReserveIndex = allReserve.getColumnIndex("Reserved");
                int bRecordIndex = allReserve.getColumnIndex("Record");
                int bPvrRecordIndex = allReserve.getColumnIndex("PvrRecord");
                int repeatIndex = allReserve.getColumnIndex("Repeat");

                // find all delete reserve.
                final ArrayList<Integer> allDeleteReserveIds = new ArrayList<Integer>();
                for (int i = 0; allReserve.moveToNext(); i++) { // reseve event index [0, n)
                    int reserveId = allReserve.getInt(keyIndex);
                    int startMjd = allReserve.getInt(startMjdIndex);
                    int startUtc = allReserve.getInt(startUtcIndex);
                    long temStartTime = TimeUtils.getEventBeginTime(startMjd, startUtc);

                    int bReserve = allReserve.getInt(bReserveIndex);
                    int bRecord = allReserve.getInt(bRecordIndex);
                    int bPvrRecord = allReserve.getInt(bPvrRecordIndex);
                    int repeatType = allReserve.getInt(repeatIndex);

                    // if outdated time
                    if (temStartTime <= (RESERVE_ADVANCE_TIME + currentTime)) {
                        // Outdated means start <= now + advance. With now at 20:00:00 and 60000
                        // ms, an event at 20:01:00 is deleted and one at 20:01:01 is re-armed.
                        sLog.LOGD("initializeTimeReserve(), [" + i + "] delete outdated reserve! reserveId="
                                + reserveId + ", startMjd=" + startMjd + ", startUtc=" + Integer.toHexString(startUtc));
                        allDeleteReserveIds.add(reserveId);
                    } else {
                        sLog.LOGD("initializeTimeReserve(), [" + i + "] find valid reserve! reserveId=" + reserveId
                                + ", startMjd=" + startMjd + ", startUtc=" + Integer.toHexString(startUtc)
                                + ", bReserve=" + bReserve + ", bRecord=" + bRecord + ", bPvrRecord=" + bPvrRecord);
                        // Sums the bits of every set column. For example, Reserved plus PvrRecord
                        // gives 0x05.
                        int lRsvFlag = 0x00;
                        if (bReserve != 0) {
                            lRsvFlag += 0x01;
                        }
                        if (bRecord != 0) {
                            lRsvFlag += 0x02;
                        }
                        if (bPvrRecord != 0) {
                            lRsvFlag += 0x04;
                        }

                        // As in addReserve, the alarm fires RESERVE_ADVANCE_TIME before the start.
                        if (repeatType >= 0) {
                            addReserveEventToAlarm(mContext, reserveId, temStartTime - RESERVE_ADVANCE_TIME, lRsvFlag, repeatType);
                        } else {
                            addReserveEventToAlarm(mContext, reserveId, temStartTime - RESERVE_ADVANCE_TIME, lRsvFlag);
                        }
                    }
                }
                allReserve.close();

                // delete the outdated reserves.
                if (allDeleteReserveIds.size() > 0) {
                    deleteReserves(allDeleteReserveIds);
                }
            } else {
                sLog.LOGI("initializeTimeReserve(), no reserve to sync");
                allReserve.close();
            }

            // notify for reserve sync over.
            mIsActivated = true;
            if (mListener != null) {
                // The listener is called after mIsActivated is set, so getReserveCursor() inside
                // the callback returns the reserves.
                mListener.onRefreshForSyncTime();
            }
        } else {
            sLog.LOGE("initializeTimeReserve(), query reserve failed! ");
            return -1;
        }

        return 0;
    }

    /**
     * add reserve event to alarm
     * 
     * @param context
     * @param reserveId db key
     * @param startTime (ms) event start time
     */
    private void addReserveEventToAlarm(Context context, int reserveId, long startTime, int reserveBitFlags) {
        sLog.LOGI("add reserve event to alam! reserveId=" + reserveId + ", startTime=" + startTime
                + ", reserveBitFlags=" + Integer.toHexString(reserveBitFlags));
        addReserveEventToAlarm(context, reserveId, startTime, reserveBitFlags, 0);
    }

    /**
     * add reserve event to alarm
     * 
     * @param context
     * @param reserveId db key
     * @param startTime (ms) event start time
     */
    private void addReserveEventToAlarm(Context context, int reserveId, long startTime, int reserveBitFlags,
            int repeatType) {
        sLog.LOGI("add reserve event to alam! reserveId=" + reserveId + ", startTime=" + startTime
                + ", reserveBitFlags=" + Integer.toHexString(reserveBitFlags) + ",repeatType=" + repeatType);

        // The PendingIntent is identified by request code reserveId together with the intent's
        // component and action; extras do not count. One pending alarm therefore exists per
        // reserve, and FLAG_UPDATE_CURRENT swaps in the new flags on re-arm. Cancelling must
        // rebuild an intent with the same action.
        Intent intent = new Intent(mContext, ReserveTimeUpReciver.class);
        intent.putExtra("_id", reserveId);
        intent.putExtra("Reserved", reserveBitFlags);
        if (repeatType > 0) {
            intent.setAction("repeating");
        }
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, reserveId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long currentSystemTime = System.currentTimeMillis();
        long trigerDurationTime = startTime - currentSystemTime;

        sLog.LOGI("add reserve event to alam! trigerDurationTime=" + trigerDurationTime);

        long elapsedRealTime = SystemClock.elapsedRealtime();
        // Converts the wall-clock start into the elapsed-realtime base, so a later wall-clock
        // change does not move the alarm. For example, a start 600000 ms ahead with
        // elapsedRealtime 5000000 triggers at 5600000. A negative duration places the trigger in
        // the past, and AlarmManager then fires it at once.
        elapsedRealTime = elapsedRealTime + trigerDurationTime;

        switch (repeatType) {
        case 1: // daily
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealTime,
                    AlarmManager.INTERVAL_DAY, pendingIntent);
            break;
        case 2: // weekly
            // 1000*60*60*24*7 = 604800000 ms, one week, which still fits in int (max 2147483647)
            // before widening to long.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealTime, 1000 * 60 * 60 * 24 * 7,
                    pendingIntent);
            break;
        default: // single
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealTime, pendingIntent);
            break;
        }
    }

    public void removeReserveEventFromAlarm(Context context, int reserveId) {
        sLog.LOGI("remove reserve event to alam! reserveId = " + reserveId);
        // The repeat type is not known here, so both the single and the repeating alarm go.
        removeReserveEventFromAlarm(context, reserveId, 0);
        removeReserveEventFromAlarm(context, reserveId, 1);
    }

    public void removeReserveEventFromAlarm(Context context, int reserveId, int repeatType) {
        sLog.LOGI("remove reserve event to alam! reserveId = " + reserveId);
        Intent intent = new Intent(mContext, ReserveTimeUpReciver.class);
        if (repeatType > 0) {
            intent.setAction("repeating");
        }
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, reserveId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * delete reserve events from db.
     * 
     * @param ids of delete reserves
     * @return 0 for success, other for fail
     */
    private int deleteReserves(ArrayList<Integer> ids) {
        int ret;

        if (ids == null || ids.size() <= 0) {
            sLog.LOGE("deleteReserves(), invalid param! ids=" + ids);
            return -1;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder mBuilder;

        // Alarms are cancelled while the batch is built, before applyBatch. If the batch then
        // fails, the rows remain but their alarms are gone.
        for (Integer id : ids) {
            mBuilder = ContentProviderOperation.newDelete(Epg.URI.RESERVE);
            String selection = "_id = ?";
            String[] selectionArgs = {
                String.valueOf(id)
            };
            mBuilder.withSelection(selection, selectionArgs);
            ops.add(mBuilder.build());

            /* delete from alarm */
            removeReserveEventFromAlarm(mContext, id);
        }

        ret = 0;
        try {
            // The authority string must name the provider behind Epg.URI.RESERVE. Either exception
            // type makes the method return -1.
            mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.EpgProvider", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            ret = -1;
        }

        return ret;
    }

    /**
     * delete all existence reserve events from db.
     * 
     * @param reserveCursor: the reserve cursor to be refreshed
     * @return count (>=0):count, -1:fail
     */
    public int deleteAllResevers(Cursor reserveCursor) {
        int delCnt;

        if (mContext != null && reserveCursor != null && !reserveCursor.isClosed()) {

            // Matches every row with a positive key. No alarm is cancelled here.
            String selection = "_id > ?";

            String[] selectionArgs =
                    {
                        String.valueOf(0)
                    };

            delCnt = mContext.getContentResolver().delete(Reserve.URI.RESERVED, selection, selectionArgs);
            if (delCnt > 0) {
                reserveCursor.requery();
            }
        } else {
            sLog.LOGE("deleteAllResevers(), invalid param! mContext=" + mContext + ", reserveCursor="
                    + reserveCursor);
            delCnt = -1;
        }

        return delCnt;
    }

    /******************************************************
     *                inner class descriptions            *
     ******************************************************/

    /**
     * Callback definition for reserve events.
     */
    abstract public static class OnEventListener {

        /**
         * refresh reserve UI, as time sync may happen after launch reserve edit or epg window.<br>
         * in this case, App should requery cursor for reserve UI refresh
         */
        /* optional */
        public void onRefreshForSyncTime() {
        }
    }

    /**
     * reserve type
     */
    public static enum ReserveType {
        /**
         * The value doubles as the index into columnName and uri, so the order of all three must
         * stay aligned.
         */
        Reserve(0),
        Record(1),
        PvrRecord(2);

        private final int value;

        private static final String[] columnName = {
                "Reserved", "Record", "PvrRecord"
        };

        private static final Uri[] uri = {
                android.ccdt.dvb.provider.Reserve.URI.RESERVED, android.ccdt.dvb.provider.Reserve.URI.RECORD,
                android.ccdt.dvb.provider.Reserve.URI.PVR_RECORD
        };

        private ReserveType(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Returns null for a value with no matching type.
         */
        public static ReserveType getEnum(int val) {
            for (ReserveType type : ReserveType.values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }

            return null;
        }

        public String getColumnName() {
            return columnName[value];
        }

        public Uri getUri() {
            return uri[value];
        }
    }

    /**
     * Simple container for basic Reserve data.
     */
    public static final class ReserveInfo {
        /**
         * Stays -1 until filled from a reserve row.
         */
        public int reserveKey = -1;
        public int channelNum;
        public String channelName;

        public int EventId;
        public int StartMjd;
        public int StartUtc;
        public int DurationUtc;
        public String EventName;
        public int EventType;
        public int RefServiceId;
    }
}
