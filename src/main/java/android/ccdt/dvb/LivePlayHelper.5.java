package android.ccdt.dvb;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.dvb.utils.LogicNumberDescString;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Switches live programs by logic number, ES PIDs, service ids, name or cursor position, and
 * tracks the current and last position in the monitor cursor. It queues play requests to mHandler
 * and converts between volume 0..100 and audio levels.
 */
public final class LivePlayHelper {

    private static DvbLog sLog = new DvbLog(LivePlayHelper.class);
    /**
     * Static, so the value is shared by every instance of this helper.
     */
    private static boolean HidePipVideo = false;

    private boolean isNvodShow = false;
    private boolean isNvodProStart = false;
    /**
     * Set on the first long-press switch and cleared by StartProgramForLongPress. While set, later
     * long-press switches leave the back target unchanged.
     */
    private boolean isLongPress = false;
    private Context mContext = null;
    private SvcLivePlay mSvcLivePlay = null;
    /**
     * Stays MaxNum until another mode is assigned, so the audio methods throw
     * InvalidPlayModeException until then.
     */
    private LivePlayMode mPlayMode = LivePlayMode.MaxNum;
    private SvcSysConfig mSvcSysConfig = null;
    private Cursor mProgramShowListCursor = null;
    private Cursor mMonitorListCursor = null;

    private final Map<Integer, Integer> mLogicNumberToCursorPosition = new TreeMap<Integer, Integer>(); // Logic
                                                                                                        // number
                                                                                                        // to
                                                                                                        // cursor
                                                                                                        // position
                                                                                                        // map,
                                                                                                        // used
                                                                                                        // by
                                                                                                        // monitor
                                                                                                        // cursor.
    private final Map<Integer, Integer> mServiceKeyToCursorPosition = new TreeMap<Integer, Integer>(); // Service
                                                                                                       // key
                                                                                                       // to
                                                                                                       // cursor
                                                                                                       // position
                                                                                                       // map,
                                                                                                       // used
                                                                                                       // by
                                                                                                       // show
                                                                                                       // cursor.

    private boolean mIsPlayingStart = false;
    private int mAudioLevelCount = 32; // 0~level_count, give a default
    /**
     * Relies on declaration order: mAudioLevelCount must be initialized first, giving 32 / 2 = 16.
     * Moving this line above it would start at 0.
     */
    private int mCurAudioLevel = (mAudioLevelCount / 2);
    private long mLivePlayTimeStamp = 0; // Millisecond

    /**
     * Two entries, and both are cleared by resetWhenSwitchProgram on every switch or stop.
     */
    private EpgPFInfo[] mEpgPFInfo = new EpgPFInfo[]{new EpgPFInfo(), new EpgPFInfo()};

    /**
     * These lists are null until read for the current program, and are reset to null on every
     * switch.
     */
    private String[] mMultiAudioDesc = null;
    private Vector<SvcLivePlay.ElementStream> mMultiAudioList = null;
    private String[] mTeletextDesc = null; // Teletext
    private Vector<SvcLivePlay.ElementStream> mTeletextList = null;
    private String[] mSubtitleDesc = null; // Subtitle
    private Vector<SvcLivePlay.ElementStream> mSubtitleList = null;

    private boolean mIsTeletextStart = false;
    private boolean mIsSubtitleStart = false;
    private Handler mHandler; // Handle play program request
    private OnEventListener mListenerWrapper;

    /**
     * Unchecked, so callers of the audio methods are not forced to catch it.
     */
    public static class InvalidPlayModeException extends RuntimeException {
        private static final long serialVersionUID = 2358946289636526659L;

        InvalidPlayModeException(String desc) {
            super(desc);
        }
    }

    /**
     * Switch to special program by logic number
     *
     * @param logicNum
     *            Specify logic number of a program
     * @return ContentValues Program informations of specified logic number NULL:
     *         invalid program don't support epg program through this logic
     *         number
     */
    public ContentValues switchToSpecialByLogicNum(int logicNum) {
        ContentValues ret = null;

        // Negative logic numbers are rejected before the map lookup.
        if (mMonitorListCursor == null || logicNum < 0) {
            sLog.LOGE("switchToSpecialByLogicNum(), invalid param! logicNumber=" + logicNum);
            return ret;
        }

        sLog.LOGD("switchToSpecialByLogicNum(), enter! logicNumber=" + logicNum);

        // A missing key or a negative position means the program is not in the monitor list.
        Integer cursorPosition = mLogicNumberToCursorPosition.get(logicNum);
        if (cursorPosition == null || cursorPosition < 0) {
             // Invalid logic number
            sLog.LOGE("switchToSpecialByLogicNum(), invalid logic number! logicNumber=" + logicNum);
            return ret;
        }

        ret = switchToSpecialByCursorPos(cursorPosition);
        return ret;
    }

    /**
     * Switch to special program by logic number
     *
     * @param logicNum
     *            Specify logic number of a program
     * @return ContentValues Program informations of specified logic number NULL:
     *         invalid program don't support epg program through this logic
     *         number
     */
    public ContentValues switchToSpecialByLogicNumForLongPress(int logicNum) {
        ContentValues ret = null;

        if (mMonitorListCursor == null || logicNum < 0) {
            sLog.LOGE("switchToSpecialByLogicNum(), invalid param! logicNumber=" + logicNum);
            return ret;
        }

        sLog.LOGD("switchToSpecialByLogicNum(), enter! logicNumber=" + logicNum);

        Integer cursorPosition = mLogicNumberToCursorPosition.get(logicNum);
        if (cursorPosition == null || cursorPosition < 0) {
             // Invalid logic number
            sLog.LOGE("switchToSpecialByLogicNum(), invalid logic number! logicNumber=" + logicNum);
            return ret;
        }

        // The long-press path updates the front panel and current position but does not post a
        // play request.
        ret = switchToSpecialByCursorPosForLongPress(cursorPosition);
        return ret;
    }

    /**
     * Switch to special program by ES information
     *
     * @param freqKHz
     *            Frequency of transponder to switch, unit is KHz.
     * @param videoPid
     *            Video PID to switch, "-1" means don't care.
     * @param audioPid
     *            Audio PID to switch, "-1" means don't care.
     * @return ContentValues Program informations of specified ES information
     *         NULL: invalid program don't support epg program through ES
     *         information (Frequency, Video PID, Audio PID)
     */
    public ContentValues switchToSpecialByEsInfo(int freqKHz, int videoPid, int audioPid) {
        // videoPid must be in 0..8190 and has no don't-care value, so -1 is rejected here, unlike
        // audioPid.
        if (mContext == null || freqKHz <= 0 || videoPid < 0 || videoPid >= 8191) {
            sLog.LOGE("switchToSpecialByEsInfo(), invalid param! mContext=" + mContext + ", freqKHz="
                    + freqKHz + ", videoPid=" + videoPid);
            return null;
        }

        ContentValues ret = null;
        int logicNumber = -1;
        Cursor cursor = null;

        // 1. Query transponder by frequency
        String selection = "Frequency = ? ";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(freqKHz);
        String[] projection = new String[1];
        projection[0] = "_id";
        // Only the first transponder with this frequency is used.
        cursor = mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS, projection,
                selection, selectionArgs, null);
        if (null == cursor || !cursor.moveToFirst()) {
            sLog.LOGE("switchToSpecialByEsInfo(), frequency not exist! freqKHz=" + freqKHz);
            if (null != cursor) {
                cursor.close();
            }
            return ret;
        }
        int tpKey = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();

        // 2. Query service by transponder key, video PID and audio PID
        String[] projection2 = new String[2];
        projection2[0] = "_id";
        projection2[1] = "LogicNumber";
        String selection2 = null;
        String[] selectionArgs2 = null;
        // Any audio PID outside 0..8190, not only -1, is treated as don't-care rather than as an
        // error.
        if (audioPid < 0 || audioPid >= 8191) {
            // Video PID only, audio PID is "don't care"
            selection2 = "TransponderId = ? AND VideoStreamPid = ?";
            selectionArgs2 = new String[2];
            selectionArgs2[0] = String.valueOf(tpKey);
            selectionArgs2[1] = String.valueOf(videoPid);
        } else {
            // Both video & audio PID is valid
            selection2 = "TransponderId = ? AND VideoStreamPid = ? AND AudioStreamPid = ?";
            selectionArgs2 = new String[3];
            selectionArgs2[0] = String.valueOf(tpKey);
            selectionArgs2[1] = String.valueOf(videoPid);
            selectionArgs2[2] = String.valueOf(audioPid);
        }
        // When several services share these PIDs, the first row returned is used.
        cursor = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projection2,
                selection2, selectionArgs2, null);
        if (null == cursor || !cursor.moveToFirst()) {
            sLog.LOGE("switchToSpecialByEsInfo(), get service failed! tpKey=" + tpKey
                    + ", videoPid=" + videoPid + ", audioPid=" + audioPid);
            if (null != cursor) {
                cursor.close();
            }
            return ret;
        }
        logicNumber = cursor.getInt(cursor.getColumnIndex("LogicNumber"));
        cursor.close();

        // 3. Play program
        sLog.LOGD("switchToSpecialByEsInfo(), switch program. freqKHz=" + freqKHz + ", videoPid="
                + videoPid + ", audioPid=" + audioPid + ", logicNumber=" + logicNumber);
        // The service must also be in mLogicNumberToCursorPosition, otherwise this returns null
        // even though the database query matched.
        ret = switchToSpecialByLogicNum(logicNumber);
        return ret;
    }

    /**
     * Switch to special program by SVC service identification information
     *
     * @param servIdent
     *            SVC service identification to switch
     * @return ContentValues Program informations of specified service
     *         identification information NULL: invalid program don't support
     *         epg program through SVC service identification
     */
    public ContentValues switchToSpecialByServiceIdent(StServiceIdent servIdent) {
        if (null == servIdent || null == mContext) {
            sLog.LOGE("switchToSpecialByServiceIdent(), invalid param! servIdent=" + servIdent
                    + ", mContext=" + mContext);
            return null;
        }

        ContentValues ret = null;
        int logicNumber = -1;
        Cursor cursor = null;

        // 1. Query service by SVC ident information
        String selection = "OrgNetId = ? AND TsId = ? AND ServiceId = ?";
        // Service type is not part of the match; only the three ids are compared.
        String[] selectionArgs = new String[3];
        selectionArgs[0] = String.valueOf(servIdent.originalNetworkId);
        selectionArgs[1] = String.valueOf(servIdent.transportStreamId);
        selectionArgs[2] = String.valueOf(servIdent.serviceId);
        String[] projection = new String[2];
        projection[0] = "_id";
        projection[1] = "LogicNumber";
        cursor = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projection,
                selection, selectionArgs, null);
        if (null == cursor || !cursor.moveToFirst()) {
            sLog.LOGE("switchToSpecialByServiceIdent(), get logic number failed! servIdent="
                    + servIdent);
            if (null != cursor) {
                cursor.close();
            }
            return ret;
        }
        logicNumber = cursor.getInt(cursor.getColumnIndex("LogicNumber"));
        cursor.close();

        // 2. Play program
        sLog.LOGD("switchToSpecialByServiceIdent(), switch program. servIdent=" + servIdent
                + ", logicNumber=" + logicNumber);
        ret = switchToSpecialByLogicNum(logicNumber);
        return ret;
    }

    /**
     * Switch to special program by service name
     *
     * @param servName
     *            Service name to switch
     * @return ContentValues Program informations of specified service name NULL:
     *         invalid program don't support epg program through service name
     */
    public ContentValues switchToSpecialByServiceName(String servName) {
        // An empty name is rejected, so the LIKE pattern below is never just "%(%".
        if (null == servName || servName.equals("") || null == mContext) {
            sLog.LOGE("switchToSpecialByServiceName(), invalid param! serviceName=" + servName
                    + ", mContext=" + mContext);
            return null;
        }

        ContentValues ret = null;
        int logicNumber = -1;
        Cursor cursor = null;

        // 1. Query service by exact service name
        String[] projection = new String[2];
        projection[0] = "_id";
        projection[1] = "LogicNumber";
        String selection = "ServiceName = ? ";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = servName;
        cursor = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projection,
                selection, selectionArgs, null);
        if (null == cursor || !cursor.moveToFirst()) {
            sLog.LOGE("switchToSpecialByServiceName(), match by name failed! serviceName="
                    + servName);
            if (null != cursor) {
                cursor.close();
                // Setting the cursor to null is what makes the fuzzy query below run.
                cursor = null;
            }
        }

        if (null == cursor || cursor.isClosed()) {
            // 2. Fuzzy query
            selection = "ServiceName like ? ";
            // Matches names that contain servName directly followed by "(", for example "News"
            // matches "City News(HD)". Any % or _ inside servName also acts as a LIKE wildcard.
            selectionArgs[0] = "%" + servName + "(%"; // like '%serviceName(%'
            cursor = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projection,
                    selection, selectionArgs, null);
            if (null == cursor || !cursor.moveToFirst()) {
                sLog.LOGE("switchToSpecialByServiceName(), fuzzy match by name failed! serviceName="
                        + servName);
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        if (null == cursor || cursor.isClosed()) {
            sLog.LOGE("switchToSpecialByServiceName(), all query failed! serviceName=" + servName);
            if (null != cursor) {
                cursor.close();
            }
            return ret;
        }

        // 3. Get logic number
        logicNumber = cursor.getInt(cursor.getColumnIndex("LogicNumber"));
        cursor.close();

        // 4. Play program
        sLog.LOGD("switchToSpecialByServiceName(), switch program. serviceName=" + servName
                + ", logicNumber=" + logicNumber);
        ret = switchToSpecialByLogicNum(logicNumber);
        return ret;
    }

    /**
     * Switch to special program by cursor position
     *
     * @param cursorPosition
     *            Cursor position to switch
     * @return ContentValues Program informations of specified position NULL:
     *         invalid program don't support epg
     */
    public ContentValues switchToSpecialByCursorPos(Integer cursorPosition) {
        ContentValues ret = null;
        // cursorPosition must not be null; unboxing it in the comparison throws
        // NullPointerException.
        if (mMonitorListCursor == null
                || cursorPosition < 0
                || cursorPosition >= mMonitorListCursor.getCount()) {
            sLog.LOGE("switchToSpecialByCursorPos(), invalid param! position=" + cursorPosition);
            return ret;
        }

        sLog.LOGD("switchToSpecialByCursorPos(), enter! position=" + cursorPosition
                + ", currentPosition=" + getCurrentCursorPosition()
                + ", lastPosition=" + getLastCursorPosition()
                );

        // The back target is only overwritten when switching to a different position, so
        // re-selecting the current program keeps the previous one for switchBackProgram.
        int curPos = getCurrentCursorPosition();
        if (curPos != cursorPosition) {
            setLastCursorPosition(curPos);
        }

        // The range was already checked, so the fallback to the first row only applies if the move
        // itself fails. The current position records where the cursor actually landed.
        if (mMonitorListCursor.moveToPosition(cursorPosition) || mMonitorListCursor.moveToFirst()) {
            setCurrentCursorPosition(mMonitorListCursor.getPosition());
        } else {
            sLog.LOGE("switchToSpecialByCursorPos(), move cursor failed!");
            return ret;
        }

        sLog.LOGD("switchToSpecialByCursorPos(), currentPosition is "
                + getCurrentCursorPosition()
                );

        // Notify UI still need to do something
        if (null != mListenerWrapper) {
            mListenerWrapper.onUiRequestSwitchProgram();
        }
        ret = startPlayProgramInner();
        return ret;
    }

    public ContentValues switchToSpecialByCursorPosForLongPress(Integer cursorPosition) {
        ContentValues ret = null;
        if (mMonitorListCursor == null
                || cursorPosition < 0
                || cursorPosition >= mMonitorListCursor.getCount()) {
            sLog.LOGE("switchToSpecialByCursorPos(), invalid param! position=" + cursorPosition);
            return ret;
        }

        sLog.LOGD("switchToSpecialByCursorPos(), enter! position=" + cursorPosition
                + ", currentPosition=" + getCurrentCursorPosition()
                + ", lastPosition=" + getLastCursorPosition()
                );

        // Remember the last position only on the first switch of a long press
        if (!isLongPress) {
            isLongPress = true;
            int curPos = getCurrentCursorPosition();
            if (curPos != cursorPosition) {
                setLastCursorPosition(curPos);
            }
        }
        if (mMonitorListCursor.moveToPosition(cursorPosition)
                || mMonitorListCursor.moveToFirst()) {
            setCurrentCursorPosition(mMonitorListCursor.getPosition());
        } else {
            sLog.LOGE("switchToSpecialByCursorPos(), move cursor failed!");
            return ret;
        }

        sLog.LOGD("switchToSpecialByCursorPos(), currentPosition is "
                + getCurrentCursorPosition()
                );
        // The front panel shows the logic number when the LED display type is 0, and the service
        // id otherwise.
        final int servIdx = mMonitorListCursor.getColumnIndex(
                Config.getInstance().getFpLedDisplayType() == 0 ? "LogicNumber"
                        : "ServiceId");
        final int servId = mMonitorListCursor.getInt(servIdx);
        final int servTypeIdx = mMonitorListCursor
                .getColumnIndex("ServiceType");
        final int servType = mMonitorListCursor.getInt(servTypeIdx);
        final String logicNumDesc = LogicNumberDescString.getInstance()
                .getProgramLogicNumDesc(servType, servId);
        // Show the current channel on the front panel
        mSvcLivePlay.setLedDisplay(logicNumDesc);

        // Clears teletext, subtitles and the cached stream lists as a real switch does, but no
        // play request is posted. Only the front panel and the UI follow the long press.
        resetWhenSwitchProgram();
        // Notify UI still need to do something
        if (null != mListenerWrapper) {
            mListenerWrapper.onUiRequestSwitchProgram();
        }
        ret = getMessage();
        return ret;
    }

    public ContentValues switchBackProgram() {
        ContentValues ret = null;

        if (mMonitorListCursor == null) {
            sLog.LOGE("switchBackProgram(), invalid program cursor");
        } else if (getCurrentCursorPosition() == getLastCursorPosition()) {
            // Can not back to the same program twice.
            sLog.LOGW("switchBackProgram(), current and last is same, no need to switch");
        } else {
            sLog.LOGD("switchBackProgram(), currentPositon="
                    + getCurrentCursorPosition()
                    + ", lastPosition=" + getLastCursorPosition()
                    );

            // Swap current and last, so calling this twice returns to the original program. For
            // example, current 5 and last 2 become current 2 and last 5.
            int toBackPos = getLastCursorPosition();
            setLastCursorPosition(getCurrentCursorPosition());

            if (mMonitorListCursor.moveToPosition(toBackPos)
                    || mMonitorListCursor.moveToFirst()) {
                if (null != mListenerWrapper) {
                    mListenerWrapper.onUiRequestSwitchProgram();
                }
                setCurrentCursorPosition(mMonitorListCursor.getPosition());
            } else {
                sLog.LOGE("switchBackProgram(), move cursor failed!");
                return ret;
            }
            sLog.LOGD("switchBackProgram(), currentPosition is "
                    + getCurrentCursorPosition());
            ret = startPlayProgramInner();
        }
        return ret;
    }

    /**
     * Synchronized so concurrent switch requests read the cursor row and queue their messages one
     * at a time. The cursor must already point at a valid row.
     */
    private synchronized ContentValues startPlayProgramInner() {
        if (mMonitorListCursor == null || mMonitorListCursor.isClosed()
                || mMonitorListCursor.getCount() <= 0
                || mMonitorListCursor.isBeforeFirst()
                || mMonitorListCursor.isAfterLast()
                ) {
            sLog.LOGE("startPlayProgramInner(), invalid cursor to play! cursor="
                    + mMonitorListCursor);
            return null;
        }

        // State tied to the previous program is cleared before the new request is queued.
        isNvodProStart = false;
        isNvodShow = false;
        resetWhenSwitchProgram();
        clearHandlerWhenSwitchProgram();

        // 1. Get service information from cursor
        final int cursorPosi = mMonitorListCursor.getPosition();

        // These columns must be in the monitor cursor's projection. getColumnIndex returns -1 for
        // a missing column.
        final int serviceKeyIdx = mMonitorListCursor.getColumnIndex("_id");
        final int serviceKey = mMonitorListCursor.getInt(serviceKeyIdx);

        final int servIdIdx = mMonitorListCursor.getColumnIndex("ServiceId");
        final int serviceId = mMonitorListCursor.getInt(servIdIdx);

        final int tsIdIdx = mMonitorListCursor.getColumnIndex("TsId");
        final int tsId = mMonitorListCursor.getInt(tsIdIdx);

        final int orgNetIdIdx = mMonitorListCursor
                .getColumnIndex("OrgNetId");
        final int orgNetId = mMonitorListCursor.getInt(orgNetIdIdx);

        final int servTypeIdx = mMonitorListCursor
                .getColumnIndex("ServiceType");
        final int servType = mMonitorListCursor.getInt(servTypeIdx);

        // The constructor order is service id, TS id, original network id, then service type.
        final StServiceIdent servIdent = new StServiceIdent(serviceId, tsId, orgNetId,
                servType);

        sLog.LOGD("startPlayProgramInner(), request to play program. playMode=" + mPlayMode
                + ", servIdent=" + servIdent + ", cursorPosi=" + cursorPosi);

        // 2. Send message to play program
        long playDelayMs = 0;
        // Uptime clock, so the stamp is not affected by wall-clock changes. It is updated on every
        // request.
        final long curTimeStamp = SystemClock.uptimeMillis();
        if (Math.abs(curTimeStamp - mLivePlayTimeStamp) >= 3000L) {
            playDelayMs = 0;
        }
        mLivePlayTimeStamp = curTimeStamp;
        // Request layout: what is 1, arg1 is the monitor cursor position, arg2 is the service key
        // (_id) and obj is the service identification.
        Message msg = mHandler.obtainMessage(1, cursorPosi, serviceKey, servIdent);
        mHandler.sendMessageDelayed(msg, playDelayMs);
        return getMessage();
    }

    /**
     * Move the program show list cursor to the position of the specified
     * service key.
     *
     * @param serviceKey
     *            The service key to move to
     */
    private void moveToProgramShowPosition(int serviceKey) {
        Integer position = -1;
        // Non-positive keys are rejected before the map lookup.
        if (serviceKey <= 0
                || mProgramShowListCursor == null
                || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("moveToProgramShowPosition(), invalid param! serviceId=" + serviceKey
                    + ", cursor="
                    + mProgramShowListCursor);
            return;
        }

        position = mServiceKeyToCursorPosition.get(serviceKey);
        if (null != position && position >= 0
                && position < mProgramShowListCursor.getCount()) {
            // Skips the move when the cursor is already on the row.
            if (mProgramShowListCursor.getPosition() != position) {
                boolean ret = mProgramShowListCursor.moveToPosition(position);
                if (!ret) {
                    sLog.LOGE("moveToProgramShowPosition(), move cursor failed! serviceKey="
                            + serviceKey + ", cursorPosition=" + position);
                }
            } else {
                sLog.LOGD("moveToProgramShowPosition(), no need to move. serviceKey="
                        + serviceKey + ", position=" + position);
            }
        } else {
            sLog.LOGE("moveToProgramShowPosition(), invalid service key! serviceKey=" + serviceKey
                    + ", cursorPosition=" + position + ", cursorCount="
                    + mProgramShowListCursor.getCount());
            // An unknown key leaves the show cursor before the first row, so it points at no
            // program until moved again.
            mProgramShowListCursor.moveToPosition(-1);
        }
    }

    /**
     * Start play program
     */
    public ContentValues StartProgram() {
        ContentValues ret = null;
        if (mMonitorListCursor != null && mMonitorListCursor.getCount() > 0) {
            ret = playLastProgram(true);
        } else {
            sLog.LOGE("StartProgram(), invalid program cursor ");
        }

        return ret;
    }

    public ContentValues StartProgramForLongPress() {
        ContentValues ret = null;
        if (mMonitorListCursor != null && mMonitorListCursor.getCount() > 0) {
            // Clearing the flag lets the next long press record its own back target. The program
            // the long press stopped on is then played through the normal switch path.
            isLongPress = false;
            ret = switchToSpecialByCursorPos(mMonitorListCursor.getPosition());
        } else {
            sLog.LOGE("StartProgramForLongPress(), invalid program cursor ");
        }

        return ret;
    }

    /**
     * Stop play program
     */
    public void StopProgram() {
        // A null mode is passed through to mSvcLivePlay.stop unchanged.
        StopProgram(null);
    }

    public void StopProgram(VideoStopMode videoStopMode) {
        // Reset even when mSvcLivePlay is null and the stop is skipped. The flag is static, so
        // this affects every instance.
        HidePipVideo = false;

        if (mSvcLivePlay == null) {
            sLog.LOGE("StopProgram(), invalid param! mSvcLivePlay=" + mSvcLivePlay);
            return;
        }

        sLog.LOGD("StopProgram(), mPlayMode=" + mPlayMode + ", mode=" + videoStopMode);

        resetWhenSwitchProgram();
        clearHandlerWhenStopProgram();
        // mIsPlayingStart is only cleared when stop returns 0; after a failed stop it keeps its
        // previous value.
        final int ret = mSvcLivePlay.stop(videoStopMode);
        if (ret != 0) {
            sLog.LOGE("StopProgram(), stop failed! mPlayMode=" + mPlayMode + ", ret=" + ret
                    + ", videoStopMode=" + videoStopMode);
        } else {
            mIsPlayingStart = false;
        }
    }

    /**
     * Teletext and subtitle are stopped only if they were started. The null stream lists and
     * descriptions mark them as not yet read for the new program.
     */
    private void resetWhenSwitchProgram() {
        if (mIsTeletextStart) {
            stopTeletext();
        }

        if (mIsSubtitleStart) {
            stopSubtitle();
        }

        mMultiAudioDesc = null;
        mMultiAudioList = null;
        mTeletextDesc = null;
        mTeletextList = null;
        mSubtitleDesc = null;
        mSubtitleList = null;

        /*************************** EPG PF information ********************************/
        mEpgPFInfo[0].eventName = "";
        mEpgPFInfo[0].startTime = 0;
        mEpgPFInfo[0].endTime = 0;
        // -1 is the rating value stored for an empty entry.
        mEpgPFInfo[0].parentRating = -1;
        mEpgPFInfo[1].eventName = "";
        mEpgPFInfo[1].startTime = 0;
        mEpgPFInfo[1].endTime = 0;
        mEpgPFInfo[1].parentRating = -1;
        /*************************** EPG PF information ********************************/
    }

    private int getAudioLevelFromVolume(int volume) {
        sLog.LOGI("getAudioLevelFromVolume(), volume=" + volume);

        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }

        // Integer division throughout. With 32 levels the divisor is 100 / 32 - 1 = 2, so volume
        // 50 gives 52 * 32 / 100 = 16, volume 100 gives 32 and volume 0 gives 0. With more than 50
        // levels the divisor is 0.
        final int divisor = (100 / mAudioLevelCount - 1);
        return (volume + divisor) * mAudioLevelCount / 100;
    }

    private int getVolumeFromAudioLevel(int audioLevel) {
        if (audioLevel < 0) {
             audioLevel = 0;
        } else if (audioLevel > 100) {
            audioLevel = 100;
        }

        // Spread the remainder of 100 / level count over the levels
        return audioLevel * (100 / mAudioLevelCount)
                + (((100 % mAudioLevelCount) == 0) ? 0 : audioLevel
                        / (mAudioLevelCount / (100 % mAudioLevelCount)));
    }

    public int setAudioLevelCount(int level) throws InvalidPlayModeException {
        // Audio level and mute control only work in Primary mode. Any other mode, including the
        // initial MaxNum, throws.
        if (mPlayMode != LivePlayMode.Primary) {
            sLog.LOGE("setAudioLevelCount(), not support for non-primary play! playMode="
                    + mPlayMode);
            throw new InvalidPlayModeException("setAudioLevelCount(), playMode=" + mPlayMode);
        }

        int ret = 0;
        // Returns the previous count on success. An out-of-range count changes nothing and returns
        // the current count.
        if (level > 0 && level <= 100) {
            // Recalculate current level to adjust to new audio level count
            ret = mAudioLevelCount;
            if (level != mAudioLevelCount) {
                // Rescale the current level before storing the new count, because the old count is
                // the divisor. For example, level 16 of 32 becomes 16 * 10 / 32 = 5 of 10. Both
                // factors are at most 100, so the product cannot overflow.
                mCurAudioLevel = (mCurAudioLevel * level / mAudioLevelCount);
                mAudioLevelCount = level;
            }
        } else {
            sLog.LOGE("setAudioLevelCount(), invalid audio level count! levelCount=" + level);
            ret = mAudioLevelCount;
        }
        return ret;
    }

    public int getAudioLevelCount() throws InvalidPlayModeException {
        if (mPlayMode != LivePlayMode.Primary) {
            sLog.LOGE("getAudioLevelCount(), not support for non-primary play! playMode="
                    + mPlayMode);
            throw new InvalidPlayModeException("getAudioLevelCount(), playMode=" + mPlayMode);
        }

        return mAudioLevelCount;
    }

    public boolean switchMute() throws InvalidPlayModeException {
        if (mPlayMode != LivePlayMode.Primary) {
            sLog.LOGE("switchMute(), not support for non-primary play! playMode=" + mPlayMode);
            throw new InvalidPlayModeException("switchMute(), playMode=" + mPlayMode);
        }
        if (null == mSvcSysConfig) {
            sLog.LOGE("switchMute(), mSvcSysConfig is null!!");
            return false;
        }

        // The toggle is based on the mute state held by the system config, not on a local flag.
        final boolean flag = !mSvcSysConfig.isAudioMute();
        return setMute(flag);
    }

}
