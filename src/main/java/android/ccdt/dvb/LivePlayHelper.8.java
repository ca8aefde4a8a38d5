package android.ccdt.dvb;

import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.utils.ProgramUtils;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.utils.CursorHelper;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public final class LivePlayHelper {

    private static DvbLog sLog = new DvbLog(LivePlayHelper.class);

    private Context mContext = null;
    /**
     * MaxNum is the starting value. The mode held here is appended to the DvbSystem keys written
     * in setProgramLock.
     */
    private LivePlayMode mPlayMode = LivePlayMode.MaxNum;
    private SvcSysConfig mSvcSysConfig = null;
    private Cursor mProgramShowListCursor = null;
    private Cursor mMonitorListCursor = null;
    /**
     * A value <= 0 is treated by getProperty as no program playing.
     */
    private int mServiceKey = -1;
    private StServiceIdent mServiceIdent = new StServiceIdent();

    /**
     * Holds one present or following event. Zero times and parentRating -1 are the unset values.
     */
    public static final class EpgPFInfo {
        public String eventName = "";
        public long startTime = 0;
        public long endTime = 0;
        public int parentRating = -1;
    }

    /*
     * Builds the message window values of a program: ServiceId, TsId,
     * PictureUrl, LogicNum, channel, favorite, PcrPid, VideoStreamPid,
     * AudioStreamPid, VolBalance (int or string), lock, free, and the
     * present/following event info pName, pStartTime, pEndTime, fName,
     * fStartTime, fEndTime.
     */
    public ContentValues getMessageByServiceKey(int serviceKey) {
        // Returns null for a non-positive key, a missing context, a missing program row or an
        // unresolved service ident. If no PF result is found, the program values are still
        // returned, only without the p* and f* keys.
        sLog.LOGD("getMessageByServiceKey(), serviceKey=" + serviceKey);

        ContentValues msgCvs = null;
        ContentValues cvs = null;
        if (serviceKey <= 0 || null == mContext) {
            sLog.LOGE("getMessageByServiceKey(), invalid service key or mContext! serviceKey="
                            + serviceKey + ",mContext=" + mContext);
            return msgCvs;
        }

        final String[] SELECTION_ARG = { String.valueOf(serviceKey) };
        final String[] SELECT_PROGRAM = { "ServiceId",
                "TsId", "PictureUrl",
                "LogicNumber", "ServiceName",
                "FavoriteFlag", "VolBalance",
                "FavoriteFlag", "LockFlag",
                "FTAFlag", "PcrPid",
                "VideoStreamPid", "AudioStreamPid" };
        Cursor cur = mContext.getContentResolver().query(
                Program.URI.VIEW_PROGRAMS, SELECT_PROGRAM,
                "_id = ?", SELECTION_ARG, null);
        if (null != cur && cur.moveToFirst()) {
            // create ContentValues.
            cvs = new ContentValues();
            cvs.put("ServiceId", cur.getInt(cur
                    .getColumnIndex("ServiceId")));
            cvs.put("TsId", cur.getInt(cur
                    .getColumnIndex("TsId")));
            cvs.put("PictureUrl", cur.getInt(cur
                    .getColumnIndex("PictureUrl")));
            cvs.put("LogicNum", cur.getInt(cur
                    .getColumnIndex("LogicNumber")));
            cvs.put("channel", cur.getString(cur
                    .getColumnIndex("ServiceName")));
            cvs.put("favorite", cur.getInt(cur
                    .getColumnIndex("FavoriteFlag")));
            cvs.put("PcrPid",
                    cur.getInt(cur
                            .getColumnIndex("PcrPid")));
            cvs.put(
                    "VideoStreamPid",
                    cur.getInt(cur
                            .getColumnIndex("VideoStreamPid")));
            cvs.put(
                    "AudioStreamPid",
                    cur.getInt(cur
                            .getColumnIndex("AudioStreamPid")));

            // Without a config the style stays 1, so VolBalance is the stored program column as an
            // int. Any other style stores the current audio mode as a string, so readers must
            // accept both types.
            int audioModeSaveStyle = 1;
            if (null != mSvcSysConfig) {
                audioModeSaveStyle = mSvcSysConfig.getAudioModeSaveStyle();
            } else {
                sLog.LOGE("getMessageByServiceKey(), mSvcSysConfig = " + mSvcSysConfig);
            }
            if (1 == audioModeSaveStyle) {
                cvs.put("VolBalance", cur.getInt(cur
                        .getColumnIndex("VolBalance")));
            } else {
                cvs.put("VolBalance",
                        String.valueOf(getAudioMode()));
            }

            // Stored as booleans: any non-zero flag counts as true.
            cvs.put("lock", cur.getInt(cur
                    .getColumnIndex("LockFlag")) != 0);
            cvs.put("free", cur.getInt(cur
                    .getColumnIndex("FTAFlag")) != 0);

            // All program columns have been read at this point, and this cursor is not used again.
            cur.close();
            cur = null;

            Date date = new Date();
            TimeUtils.Mjd mjd = new TimeUtils.Mjd(date);

            StServiceIdent serviceIdent = ProgramUtils
                    .getServiceIdentByProgramKey(mContext, serviceKey);
            if (null == serviceIdent) {
                sLog.LOGE("getMessageByServiceKey(), get ServiceIdent faild,serviceKey = "
                                + serviceKey);
                // Clearing cvs leaves msgCvs null, so an unresolved ident fails the whole call
                // even though the program row was already read.
                cvs = null;
            } else {
                // This bracketed ident text goes in the projection argument and today's MJD goes
                // in the selection argument of the PF query.
                String[] selectionArgs = { "[ServiceId="
                        + serviceIdent.serviceId
                        + ", TsId="
                        + serviceIdent.transportStreamId
                        + ", OrgNetId="
                        + serviceIdent.originalNetworkId + "]" };

                Cursor pfCur = mContext.getContentResolver().query(
                        Epg.URI.PF,
                        selectionArgs,
                        String.valueOf(mjd.mjd),
                        null,
                        null);

                if (null != pfCur && pfCur.getCount() > 0) {
                    // Index 0 is the present event and index 1 is the following one. Either may be
                    // absent or null, and its keys are then left out.
                    EpgPFInfo[] pfInfo = formatEpgPfInfo(pfCur);
                    if (null != pfInfo) {
                        if (pfInfo.length > 0 && null != pfInfo[0]) {
                            cvs.put("pName",
                                    pfInfo[0].eventName);
                            cvs.put("pStartTime",
                                    pfInfo[0].startTime);
                            cvs.put("pEndTime",
                                    pfInfo[0].endTime);

                            sLog.LOGD("getMessageByServiceKey(), pfInfo[0]: eventName="
                                            + pfInfo[0].eventName
                                            + ", startTime="
                                            + pfInfo[0].startTime
                                            + ", endTime="
                                            + pfInfo[0].endTime);
                        }

                        if (pfInfo.length > 1 && null != pfInfo[1]) {
                            cvs.put("fName",
                                    pfInfo[1].eventName);
                            cvs.put("fStartTime",
                                    pfInfo[1].startTime);
                            cvs.put("fEndTime",
                                    pfInfo[1].endTime);

                            sLog.LOGD("getMessageByServiceKey(), pfInfo[1]: eventName="
                                            + pfInfo[1].eventName
                                            + ", startTime="
                                            + pfInfo[1].startTime
                                            + ", endTime="
                                            + pfInfo[1].endTime);
                        }
                    }
                    pfCur.close();
                    pfCur = null;
                } else {
                    sLog.LOGE("getMessageByServiceKey() get PF faild,pfCur = "
                            + pfCur);
                    if (null != pfCur) {
                        pfCur.close();
                        pfCur = null;
                    }
                }
                msgCvs = cvs;
            }
        } else {
            sLog.LOGE("getMessageByServiceKey(), program not exist in Datebase. serviceKey="
                            + serviceKey);
            if (null != cur) {
                cur.close();
                cur = null;
            }
        }
        return msgCvs;
    }

    /*
     * Returns the properties of the playing program read from the program
     * view, plus the current audio mode as VolBalance.
     */
    public synchronized ContentValues getProperty() {
        // Works only while a program is playing, that is, when mServiceKey > 0. Unlike
        // getMessageByServiceKey, VolBalance here is always the current audio mode as a string.
        ContentValues cvs = null;
        if (null == mContext) {
            sLog.LOGE("getProperty(), invalid param! mContext=" + mContext);
            return null;
        }

        if (mServiceKey <= 0) {
            sLog.LOGE("getProperty(), program is not in playing. mServiceKey="
                    + mServiceKey);
            return null;
        }

        final String[] REFERENCE = {
                "_id", "ServiceName",
                "LogicNumber", "ServiceId",
                "TsId", "OrgNetId",
                "VideoStreamPid", "VideoPesType",
                "AudioStreamPid", "AudioPesType",
                "PcrPid", "PmtPid",
                "Frequency", "Modulation",
                "SymbolRate", "FTAFlag",
                "SkipFlag", "PictureUrl",
                "NetworkName" };
        final String[] SELECTION_ARG = { String.valueOf(mServiceKey) };

        Cursor cur = mContext.getContentResolver().query(
                Program.URI.VIEW_PROGRAMS, REFERENCE,
                "_id = ?", SELECTION_ARG, null);

        if (null == cur || cur.moveToFirst() == false) {
            sLog.LOGE("getProperty(), program not exist in Datebase. mServiceKey="
                            + mServiceKey);
            if (null != cur) {
                cur.close();
                cur = null;
            }
            return null;
        }

        cvs = CursorHelper.toContentValues(cur, cvs);
        cur.close();
        cur = null;
        // A failed conversion is reported as null, the same as a missing program.
        if (null == cvs) {
            sLog.LOGE("getProperty(), convert cursor failed!");
            return null;
        }
        cvs.put("VolBalance",
                String.valueOf(getAudioMode()));
        return cvs;
    }

    /**
     * Also returns true without writing when the flag already has the requested value. Only a -1
     * from update counts as failure, so an update that touches no rows still returns true.
     */
    public final boolean setProgramLock(int programKey, boolean bLock) {

        if (null == mContext || programKey <= 0) {
            sLog.LOGE("setProgramLock(), invalid param! mContext=" + mContext
                            + ", mPlayMode=" + mPlayMode + ", programKey="
                            + programKey);
            return false;
        }

        final int dstLock = bLock ? 1 : 0;
        final String appendString = " = ? ";
        final String[] selectionArgs = { String.valueOf(programKey) };
        final String[] projection = { "LockFlag",
                "ServiceId", "ServiceType" };

        // query program lock status
        Cursor qCur = mContext.getContentResolver().query(
                Program.URI.TABLE_PROGRAMS,
                projection, "_id" + appendString, selectionArgs,
                null);

        if (null != qCur && qCur.moveToFirst()) {
            int curLockFlag = qCur.getInt(qCur
                    .getColumnIndex("LockFlag"));
            final int servId = qCur.getInt(qCur
                    .getColumnIndex("ServiceId"));
            final int servType = qCur.getInt(qCur
                    .getColumnIndex("ServiceType"));
            qCur.close();
            qCur = null;

            if (curLockFlag == dstLock) {
                sLog.LOGW("setProgramLock(), program's lock already be setted!"
                                + " playMode=" + mPlayMode + ", programKey="
                                + programKey + ", servId=" + servId
                                + ", bLock=" + bLock);
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("LockFlag", dstLock);
            if (-1 == mContext.getContentResolver().update(
                    Program.URI.TABLE_PROGRAMS, values,
                    "_id" + appendString, selectionArgs)) {

                sLog.LOGE("setProgramLock(), update program lock flag failed!"
                                + " programKey=" + programKey + ", servId="
                                + servId + ", dstLock=" + dstLock);
                return false;
            }

            // Matches on serviceId alone. The saved keys carry the play mode as a suffix, so each
            // mode keeps its own PlayServId, PlayLock and PlayServType.
            if (null != mServiceIdent && mServiceIdent.serviceId == servId) {
                // 保存本业务的锁信息
                if (null != mPlayMode) {
                    DvbSystem.putInt(mContext.getContentResolver(),
                            "PlayServId" + mPlayMode,
                            servId);
                    DvbSystem.putInt(mContext.getContentResolver(),
                            "PlayLock" + mPlayMode,
                            dstLock);
                    DvbSystem.putInt(mContext.getContentResolver(),
                            "PlayServType" + mPlayMode,
                            servType);
                }
            }

            // Requeried so that the show list shows the new flag.
            if (null != mProgramShowListCursor
                    && !mProgramShowListCursor.isClosed()) {
                mProgramShowListCursor.requery();
            }

            return true;
        } else {
            sLog.LOGE("setProgramLock(), program not exist!"
                            + " playMode=" + mPlayMode + ", programKey="
                            + programKey + ", bLock=" + bLock);
            if (null != qCur) {
                qCur.close();
                qCur = null;
            }
            return false;
        }
    }

    /**
     * Acts on the row the show list cursor currently points at and does not move the cursor.
     */
    public final boolean setProgramLock(boolean bLock) {
        if (null == mContext) {
            sLog.LOGE("setProgramLock(), invalid param! mContext=" + mContext);
            return false;
        }

        if (null == mProgramShowListCursor || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("setProgramLock(), invalid cursor! cursor="
                            + mProgramShowListCursor);
            return false;
        }

        int programKey = mProgramShowListCursor.getInt(mProgramShowListCursor
                .getColumnIndex("_id"));

        return setProgramLock(programKey, bLock);
    }

    public final boolean switchProgramLock() {
        if (null == mContext) {
            sLog.LOGE("switchProgramLock(), invalid param! mContext=" + mContext);
            return false;
        }

        // getProgramLock() also returns false when the lookup fails, and that case becomes a
        // request to lock.
        return setProgramLock(!getProgramLock());
    }

    public final boolean getProgramLock(int programKey) {
        if (null == mContext || programKey <= 0) {
            sLog.LOGE("getProgramLock(), invalid param! mContext=" + mContext
                            + ", mPlayMode=" + mPlayMode + ", programKey="
                            + programKey);
            return false;
        }

        final String appendString = " = ? ";
        final String[] selectionArgs = { String.valueOf(programKey) };
        final String[] projection = { "LockFlag" };

        // query program lock status
        Cursor qCur = mContext.getContentResolver().query(
                Program.URI.TABLE_PROGRAMS,
                projection, "_id" + appendString, selectionArgs,
                null);

        if (null != qCur && qCur.moveToFirst()) {
            int curLockFlag = qCur.getInt(qCur
                    .getColumnIndex("LockFlag"));

            qCur.close();
            qCur = null;

            // Any non-zero LockFlag counts as locked.
            return !(0 == curLockFlag);
        } else {
            sLog.LOGE("getProgramLock(), program not exist!" + " playMode="
                            + mPlayMode + ", programKey=" + programKey);
            if (null != qCur) {
                qCur.close();
                qCur = null;
            }
            return false;
        }
    }

    public final boolean getProgramLock() {
        if (null == mContext) {
            sLog.LOGE("getProgramLock(), invalid param! mContext=" + mContext);
            return false;
        }

        if (null == mProgramShowListCursor || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("getProgramLock(), invalid cursor! cursor="
                            + mProgramShowListCursor);
            return false;
        }

        int programKey = mProgramShowListCursor.getInt(mProgramShowListCursor
                .getColumnIndex("_id"));
        return getProgramLock(programKey);
    }

    /**
     * level is written to FavoriteFlag as given, with no range check. Returns true without writing
     * when the stored value already matches.
     */
    public final boolean setProgramFavorite(int programKey, int level) {

        if (null == mContext || programKey <= 0) {
            sLog.LOGE("setProgramFavorite(), invalid param! mContext=" + mContext
                            + ", mPlayMode=" + mPlayMode + ", programKey="
                            + programKey);
            return false;
        }

        final String appendString = " = ? ";
        final String[] selectionArgs = { String.valueOf(programKey) };
        final String[] projection = { "FavoriteFlag" };

        // query program favorite flag
        Cursor qCur = mContext.getContentResolver().query(
                Program.URI.TABLE_PROGRAMS,
                projection, "_id" + appendString, selectionArgs,
                null);

        if (null != qCur && qCur.moveToFirst()) {
            int curFavorFlag = qCur.getInt(qCur
                    .getColumnIndex("FavoriteFlag"));
            qCur.close();
            qCur = null;

            if (curFavorFlag == level) {
                sLog.LOGW("setProgramFavorite(), program's favor already be setted!"
                                + " playMode=" + mPlayMode
                                + ", programKey=" + programKey + ", level="
                                + level);
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("FavoriteFlag", level);
            if (-1 == mContext.getContentResolver().update(
                    Program.URI.TABLE_PROGRAMS, values,
                    "_id" + appendString, selectionArgs)) {
                sLog.LOGE("setProgramFavorite(), update program favor flag failed!"
                                + " programKey=" + programKey + ", level=" + level);
                return false;
            }

            if (null != mProgramShowListCursor
                    && !mProgramShowListCursor.isClosed()) {
                mProgramShowListCursor.requery();
            }
            return true;
        } else {
            sLog.LOGE("setProgramFavorite(), program not exist!"
                            + " playMode=" + mPlayMode + ", programKey="
                            + programKey + ", level=" + level);
            if (null != qCur) {
                qCur.close();
                qCur = null;
            }
            return false;
        }

    }

    /**
     * Uses the row the show list cursor currently points at.
     */
    public final boolean setProgramFavorite( int level) {
        if (null == mContext) {
            sLog.LOGE("setProgramFavorite(), invalid param! mContext=" + mContext);
            return false;
        }

        if (null == mProgramShowListCursor || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("setProgramFavorite(), invalid cursor! cursor=" + mProgramShowListCursor);
            return false;
        }

        int programKey = mProgramShowListCursor.getInt(mProgramShowListCursor
                .getColumnIndex("_id"));

        return setProgramFavorite(programKey, level);
    }

    /**
     * Returns -1 for invalid input or a missing program, so callers cannot tell those cases apart
     * from a stored value of -1.
     */
    public final int getProgramFavorite(int programKey ) {
        if (null == mContext || programKey <= 0) {
            sLog.LOGE("getProgramFavorite(), invalid param! mContext=" + mContext
                            + ", mPlayMode=" + mPlayMode + ", programKey=" + programKey);
            return -1;
        }

        final String appendString = " = ? ";
        final String[] selectionArgs = { String.valueOf(programKey) };
        final String[] projection = { "FavoriteFlag" };

        // query program favorite flag
        Cursor qCur = mContext.getContentResolver().query(
                Program.URI.TABLE_PROGRAMS,
                projection, "_id" + appendString, selectionArgs,
                null);

        if (null != qCur && qCur.moveToFirst()) {
            int curFavorFlag = qCur.getInt(qCur
                    .getColumnIndex("FavoriteFlag"));

            qCur.close();
            qCur = null;

            return curFavorFlag;
        }

        sLog.LOGE("getProgramFavorite(), program not exist!" + " playMode=" + mPlayMode + ", programKey=" + programKey);
        if (null != qCur) {
            qCur.close();
            qCur = null;
        }
        return -1;
    }

    public final int getProgramFavorite() {
        if (null == mContext) {
            sLog.LOGE("getProgramFavorite(), invalid param! mContext=" + mContext);
            return -1;
        }

        if (null == mProgramShowListCursor || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("getProgramFavorite(), invalid cursor! cursor=" + mProgramShowListCursor);
            return -1;
        }

        int programKey = mProgramShowListCursor.getInt(mProgramShowListCursor
                .getColumnIndex("_id"));

        return getProgramFavorite(programKey);
    }

    /*
     * Moves a program to a new position in the show list. startPos: position
     * of the moved program; endPos: its new position; startId, endId: _id
     * values of the programs at those positions.
     */
    public void programCompositor(final int startPos, int startId,
                                  final int endPos, int endId) {
        // Returns without writing when there is no context or when the show list cursor is missing
        // or closed. The positions are indexes into that cursor.
        if (null == mContext) {
            sLog.LOGE("programDateUpdate(), invalid mContext!");
            return;
        }

        if (null == mProgramShowListCursor || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("programCompositor(), invalid cursor! cursor="
                            + mProgramShowListCursor);
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Both ends are inclusive, so a move from position 3 to position 7 touches 5 rows.
        int size = Math.abs(startPos - endPos) + 1;
        String[] sortKeys = new String[size];
        ArrayList<ContentProviderOperation> opsLogic = new ArrayList<ContentProviderOperation>();
        String[] logicNumbers = new String[size];
        int fCursorSelectionId = -1;

        // get move program _id list, sort in program sortKey
        LinkedList<Integer> mIdList = new LinkedList<Integer>();
        int maxPos = (startPos > endPos) ? startPos : endPos;
        int minPos = (startPos > endPos) ? endPos : startPos;
        // Placing the cursor one row before minPos makes the first moveToNext land on minPos. For
        // minPos 0 this is the before-first position -1.
        mProgramShowListCursor.moveToPosition(minPos - 1);
        int index = -1;
        // Rows are read in cursor order, so array index 0 is minPos and index size-1 is maxPos.
        while (mProgramShowListCursor.moveToNext()
                && mProgramShowListCursor.getPosition() <= maxPos) {
            index++;
            sortKeys[index] = mProgramShowListCursor
                    .getString(mProgramShowListCursor
                            .getColumnIndexOrThrow("SortKey"));
            logicNumbers[index] = mProgramShowListCursor
                    .getString(mProgramShowListCursor
                            .getColumnIndexOrThrow("LogicNumber"));
            fCursorSelectionId = mProgramShowListCursor
                    .getInt(mProgramShowListCursor
                            .getColumnIndexOrThrow("_id"));
            mIdList.add(fCursorSelectionId);
        }

        // move _id in list
        fCursorSelectionId = endPos - minPos;
        // Only the _id order changes here. sortKeys and logicNumbers keep their slot order, so the
        // loop below gives each slot's old values to whichever program now sits in that slot.
        // Example: startPos=2, endPos=5 reads ids [a,b,c,d] and turns them into [b,c,d,a]. Program
        // a then takes the sort key and logic number that belonged to position 5, and b, c and d
        // each move up one slot. startPos=5, endPos=2 gives [d,a,b,c].
        mIdList.add(fCursorSelectionId, mIdList.remove(startPos - minPos));

        for (int opIndex = 0; opIndex < size; opIndex++) {
            ContentValues fValues = new ContentValues();
            fValues.put("SortKey", sortKeys[opIndex]);

            final String[] fSelectionArgs = { String.valueOf(mIdList.get(opIndex)) };

            ops.add(ContentProviderOperation
                    .newUpdate(Program.URI.TABLE_PROGRAMS)
                    .withSelection("_id = ?", fSelectionArgs)
                    .withValues(fValues).build());

            ContentValues fValuesLogic = new ContentValues();
            fValuesLogic.put("LogicNumber", logicNumbers[opIndex]);
            opsLogic.add(ContentProviderOperation
                    .newUpdate(Program.URI.TABLE_PROGRAMS)
                    .withSelection("_id = ?", fSelectionArgs)
                    .withValues(fValuesLogic).build());
        }

        try {
            // The two batches are applied one after the other. If the second one throws, the sort
            // keys from the first are already written.
            mContext.getContentResolver().applyBatch(
                    "android.ccdt.dvb.provider.ProgramProvider", ops);
            mContext.getContentResolver().applyBatch(
                    "android.ccdt.dvb.provider.ProgramProvider", opsLogic);

            // update mProgramShowListCursor & mMonitorListCursor
            if (null == mProgramShowListCursor
                    || mProgramShowListCursor.getCount() == 0
                    || null == mMonitorListCursor
                    || mMonitorListCursor.getCount() == 0) {
                // do nothing.
            } else {
                mProgramShowListCursor.requery();
                mMonitorListCursor.requery();
                if (!synchronizeCursorMap()) {
                    sLog.LOGE("programCompositor(), create program logicNumber to cursor Postion failed!");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

}
