package android.ccdt.dvb;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.AudioMode;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.UsersData;
import android.ccdt.dvb.provider.utils.ProgramUtils;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Handler;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class LivePlayHelper {

    private static DvbLog sLog = new DvbLog(LivePlayHelper.class);

    /**
     * One helper is kept per LivePlayMode. unlockProgram reads the Primary and Secondary entries
     * from this map to decide whether to skip playing and which other listener to notify.
     */
    private static Map<LivePlayMode, LivePlayHelper> msInstances
            = new HashMap<LivePlayMode, LivePlayHelper>();

    private String projectName   = "Common";
    private Context mContext     = null;
    private SvcLivePlay mSvcLivePlay = null;
    private LivePlayMode mPlayMode   = LivePlayMode.MaxNum;
    private SvcSysConfig mSvcSysConfig = null;
    private Cursor mProgramShowListCursor = null;
    private Cursor mMonitorListCursor     = null;
    /**
     * Maps logic numbers to cursor positions. unlockProgram only checks whether the primary
     * helper's logic number has an entry here.
     */
    private final Map<Integer, Integer> mLogicNumberToCursorPosition
            = new TreeMap<Integer, Integer>();
    private boolean mVideoMute           = false;
    private Rect mCurVideoRect           = null;
    /**
     * -1 means no service has been chosen. unlockProgram refuses any key of 0 or less.
     */
    private int mServiceKey              = -1;
    private StServiceIdent mServiceIdent = new StServiceIdent();
    private boolean mIsPlayingStart      = false;
    private int mLogicNum                = -1;
    private OnEventListener mListenerWrapper;
    private Handler mHandler;


    /** resume live-video */
    /** Arguments:
     * @return int, 0 for success, others for failed.
     */
    public int resume() {
        // Any failure returns -1, including a missing player. A non-zero code from the player is
        // logged but not passed back.
        int result = -1;
        do {
            if (null == mSvcLivePlay) {
                sLog.LOGE("resume(), invalid param! ");
                break;
            }

            int ret = mSvcLivePlay.resume();
            if (0 != ret) {
                sLog.LOGE("resume(), resume program failed! ret=" + ret
                        + ", mServiceKey=" + mServiceKey);
                break;
            }

            result = 0;
        } while (false);
        return result;
    }

    public int getLastPlayType() {
        // 0 is returned when the context is missing or row 1 cannot be read, so callers cannot
        // tell that apart from a stored type of 0.
        int serviceType = 0;
        do {
            if (null == mContext) {
                sLog.LOGE("getLastPlayType(), invalid param! mContext=" + mContext);
                break;
            }

            // Users data is read from the single row whose _id is 1.
            String[] params = new String[]{String.valueOf(1)};
            String[] projection = new String[]{"LastPlayType"};
            String selection = "_id = ?";

            Cursor cur = mContext.getContentResolver().query(UsersData.URI.TABLE_USERSDATA,
                    projection, selection, params, null);
            if (null != cur && cur.moveToNext()) {
                serviceType = cur.getInt(cur.getColumnIndex("LastPlayType"));
                cur.close();
                sLog.LOGD("getLastPlayType(), last play type is " + serviceType);
            } else {
                sLog.LOGE("getLastPlayType(), get last play type failed!");
                if (null != cur) {
                    cur.close();
                }
            }
        } while (false);
        return serviceType;
    }

    /**
     * Looks up the last played service from users row 1 and finds it in the monitor list. Only
     * when isPlay is true does it switch to it. Returns the switch result, or null when isPlay is
     * false, nothing is started, or an exception is caught. The users cursor is closed in finally
     * on every path.
     */
    private ContentValues playLastProgram(boolean isPlay) {
        Cursor cur = null;
        int lastServiceKey = -1;
        int lastPlayLogicNumber = -1;

        try {
            String[] params = new String[]{String.valueOf(1)};
            String[] projection = new String[]{
                    "LastPlayType",
                    "LastPlayTvKey",
                    "LastPlayBcKey",
                    "LastPlayTvNum",
                    "LastPlayBcNum" };
            String selection = "_id = ?";

            cur = mContext.getContentResolver().query(UsersData.URI.TABLE_USERSDATA,
                    projection, selection, params, null);
            if (null != cur) {
                if (cur.moveToFirst()) {
                    int type = cur.getInt(cur.getColumnIndex("LastPlayType"));
                    sLog.LOGW("type = " + type);
                    // TV type
                    if (type == 1) {
                        lastServiceKey = cur.getInt(cur
                                .getColumnIndex("LastPlayTvKey"));
                    // Radio type
                    } else if (type == 2) {
                        lastServiceKey = cur.getInt(cur
                                .getColumnIndex("LastPlayBcKey"));
                    } else {
                        // Any type other than 1 or 2 is read from the TV columns.
                        lastServiceKey = cur.getInt(cur
                                .getColumnIndex("LastPlayTvKey"));
                    }
                }

            } else {
                sLog.LOGW("playLastPlay(), get data failed! ");
            }

            sLog.LOGW("playLastPlay(), lastServiceKey = " + lastServiceKey);
            // Only a positive key is searched for. -1 or 0 skips straight to the saved logic
            // number.
            if (0 < lastServiceKey) {

                do {
                    if (null == mMonitorListCursor || 0 == mMonitorListCursor.getCount()) {
                        sLog.LOGI("playLastPlay(), mMonitorListCursor is invalid!");
                        break;
                    }

                    // Rewinds to before the first row so every row is checked, whatever position
                    // earlier callers left the shared cursor in.
                    mMonitorListCursor.moveToPosition(-1);
                    while (mMonitorListCursor.moveToNext()) {
                        int tmpKey = mMonitorListCursor.getInt(mMonitorListCursor
                                .getColumnIndex("_id"));
                        if (tmpKey == lastServiceKey) {
                            lastPlayLogicNumber = mMonitorListCursor
                                    .getInt(mMonitorListCursor
                                            .getColumnIndex("LogicNumber"));
                            break;
                        }
                    }

                } while (false);
            }

            sLog.LOGW("playLastPlay(), lastPlayLogicNumber1 = " + lastPlayLogicNumber);
            // if the last service is not in the current play list, fall back to
            // the saved logic number and look it up in the current play list.
            if (-1 == lastPlayLogicNumber) {
                int type = cur.getInt(cur.getColumnIndex("LastPlayType"));
                // TV type
                if (type == 1) {
                    lastPlayLogicNumber = cur.getInt(cur
                            .getColumnIndex("LastPlayTvNum"));
                    // Radio type
                } else if (type == 2) {
                    lastPlayLogicNumber = cur.getInt(cur
                            .getColumnIndex("LastPlayBcNum"));
                } else {
                    lastPlayLogicNumber = cur.getInt(cur
                            .getColumnIndex("LastPlayTvNum"));
                }

                // Only a non-negative saved number is searched for. A match returns here and never
                // reaches the final branch below.
                if (-1 < lastPlayLogicNumber) {

                    do {
                        if (null == mMonitorListCursor || 0 == mMonitorListCursor.getCount()) {
                            sLog.LOGI("playLastPlay(), mMonitorListCursor is invalid!");
                            break;
                        }

                        mMonitorListCursor.moveToPosition(-1);
                        boolean bFind = false;
                        while (mMonitorListCursor.moveToNext()) {
                            int tmpNum = mMonitorListCursor.getInt(mMonitorListCursor
                                    .getColumnIndex("LogicNumber"));
                            if (tmpNum == lastPlayLogicNumber) {
                                if (isPlay) {
                                    return switchToSpecialByLogicNum(tmpNum);
                                }
                                return null;
                            }
                        }

                        if (!bFind) {
                            lastPlayLogicNumber = -1;
                        }
                    } while (false);
                }
            }

            sLog.LOGW("playLastPlay(), lastPlayLogicNumber2 = " + lastPlayLogicNumber);
            // Switching by logic number needs both a positive key and a found number. Otherwise
            // playback falls back to the first row of the monitor list.
            if ((0 < lastServiceKey) && (-1 != lastPlayLogicNumber)) {
                if (isPlay) {
                    return switchToSpecialByLogicNum(lastPlayLogicNumber);
                }
            } else {

                if (!mMonitorListCursor.moveToFirst()) {
                    sLog.LOGE("PlayCurrentProgram(), mPlayListCursor.moveToFirst failed");
                    return null;
                }
                // moveToFirst has succeeded, so row 0 is recorded as both the current and the last
                // position before playback starts.
                setCurrentCursorPosition(0);
                setLastCursorPosition(0);
                if (isPlay) {
                    return startPlayProgramInner();
                }
            }
        } catch (Exception e) {
            sLog.LOGE("playLastProgram(), faild witch exception " + e);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return null;
    }

    public Cursor getFavoriteCursor(int serviceType) {
        return ProgramUtils.getFavorite(mContext, serviceType, 1, ProgramUtils.FavorFilterType.Equals);
    }

    public Cursor getFavoriteCursor(int serviceType, int level, ProgramUtils.FavorFilterType filterType) {
        return ProgramUtils.getFavorite(mContext, serviceType, level, filterType);
    }

    /**
     * Returns the helper's own show-list cursor, not a new one. If a caller closes it, later calls
     * return null.
     */
    public Cursor getProgramCursor() {
        Cursor cursor = null;
        do {
            if (mProgramShowListCursor == null
                    || mProgramShowListCursor.isClosed()
                    || mProgramShowListCursor.getCount() == 0) {
                sLog.LOGE("getProgramCursor(), invalid cursor! cursor=" + mProgramShowListCursor);
                // An open but empty cursor is closed and the field cleared. A cursor that is
                // already closed is left in the field and keeps failing this check.
                if (mProgramShowListCursor != null && !mProgramShowListCursor.isClosed()) {
                    mProgramShowListCursor.close();
                    mProgramShowListCursor = null;
                }
                break;
            }

            cursor = mProgramShowListCursor;
        } while (false);

        return cursor;
    }

    public int setAudioMode(int mode) {
        // A null from getEnum is rejected below with -1.
        AudioMode audioMode = AudioMode.getEnum(mode);
        int ret = -1;
        do {
            if ((null == mSvcSysConfig) || (null == audioMode)) {
                sLog.LOGE("setAudioMode(), invalid param! mSvcSysConfig=" + mSvcSysConfig
                        + ", mode=" + mode);
                break;
            }

            ret = mSvcSysConfig.setAudioMode(audioMode);
        } while (false);
        return ret;
    }

    public int getAudioMode() {
        int ret = -1;
        do {
            if (null == mSvcSysConfig) {
                sLog.LOGE("getAudioMode(), invalid param! mSvcSysConfig=" + mSvcSysConfig);
                break;
            }

            ret = mSvcSysConfig.getAudioMode();
        } while (false);
        return ret;
    }

    public int getVolumeStyle() {
        // Unlike the other getters, this returns 0 rather than -1 when the config service is
        // missing.
        int ret = 0;
        do {
            if (null == mSvcSysConfig) {
                sLog.LOGE("getVolumeStyle(), invalid param! ");
                break;
            }

            ret = mSvcSysConfig.getAudioVolumeSaveStyle();
        } while (false);
        return ret;
    }

    public int setVolumeStyle(int style) {
        int ret = -1;
        do {
            if (null == mSvcSysConfig) {
                sLog.LOGE("setVolumeStyle(), invalid param! ");
                break;
            }
            sLog.LOGI("setVolumeStyle, style=" + style);
            ret = mSvcSysConfig.setAudioVolumeSaveStyle(style);
        } while (false);
        return ret;
    }

    /** set video window mute or not. if mute, close screen.*/
    public boolean setVideoMute(boolean videoMute) {
        // Returns true only when the window call returns 0. mVideoMute changes only then.
        boolean ret = false;
        if (null != mSvcSysConfig && mPlayMode != null) {
            if (videoMute) {
                // The window to mute is taken from this helper's play mode.
                int result = mSvcSysConfig.setVideoMute(mPlayMode.getCorrespondVideoWindow(), true);
                if (0 != result) {
                    sLog.LOGE("setVideoMute(), set video mute failed! ret=" + result);
                    return ret;
                }

                mVideoMute = true;
            } else {
                int result = mSvcSysConfig.setVideoMute(mPlayMode.getCorrespondVideoWindow(), false);
                if (0 != result) {
                    sLog.LOGE("setVideoMute(), set video mute failed! ret=" + result);
                    return ret;
                }

                mVideoMute = false;
            }
            ret = true;
        } else {
            sLog.LOGE("setVideoMute faild!! mSvcSysConfig = null,videoMute = " + videoMute);
        }
        return ret;
    }

    /** unlock current play program */
    public boolean unlockProgram() {
        // Stays true even when secondary play is skipped, and when start fails. A start failure is
        // only logged, and listeners are still told the lock has cleared.
        boolean result = true;

        do {
            if (null == mContext || null == mPlayMode
                    || mServiceKey <= 0 || null == mServiceIdent || mSvcLivePlay == null) {
                sLog.LOGE("unlockProgram(), invalid condition! mContext=" + mContext
                        + ", mPlayMode=" + mPlayMode + ", mServiceKey="
                        + mServiceKey + ", mServiceIdent=" + mServiceIdent
                        + ", mSvcLivePlay=" + mSvcLivePlay);
                result = false;
                break;
            }

            sLog.LOGD("unlockProgram(), playMode=" + mPlayMode + ", servKey=" + mServiceKey
                    + ", servIdent=" + mServiceIdent);

            // For a non-primary helper, no second play starts if the primary is already playing
            // the same logic number. The primary's number must also have an entry in this helper's
            // map.
            if (mPlayMode != LivePlayMode.Primary) {
                LivePlayHelper mainObj = msInstances.get(LivePlayMode.Primary);
                if (mainObj != null && mainObj.mSvcLivePlay != null && mainObj.mIsPlayingStart) {
                    Integer position = mLogicNumberToCursorPosition.get(mainObj.mLogicNum);
                    if (position != null && mainObj.mLogicNum == mLogicNum) {
                        sLog.LOGD("unlockProgram(), pip is same with main, no need to play pip");
                        break;
                    }
                }
            }

            // Each setting name has the play mode appended, so every mode keeps its own service
            // id, lock flag and type. The lock flag is written as 0 before start is called.
            DvbSystem.putInt(mContext.getContentResolver(), "PlayServId" + mPlayMode,
                    mServiceIdent.serviceId);
            DvbSystem.putInt(mContext.getContentResolver(), "PlayLock" + mPlayMode, 0);
            DvbSystem.putInt(mContext.getContentResolver(), "PlayServType" + mPlayMode,
                    mServiceIdent.extIdent);

            int ret = mSvcLivePlay.start(mServiceKey, mCurVideoRect);
            if (0 != ret) {
                sLog.LOGE("unlockProgram(), start play program failed! mPlayMode=" + mPlayMode
                        + ", ret=" + ret + ", programKey=" + mServiceKey);
            }

            if (mListenerWrapper != null) {
                mListenerWrapper.onCurrentLockFlagChanged(false);
            }

            // The other mode's listener is told only when it holds the same service key, so both
            // views clear their lock state together.
            if (mPlayMode == LivePlayMode.Primary) {
                LivePlayHelper pipObj = msInstances.get(LivePlayMode.Secondary);
                if (pipObj != null && pipObj.mListenerWrapper != null
                        && pipObj.mServiceKey == mServiceKey) {
                    pipObj.mListenerWrapper.onCurrentLockFlagChanged(false);
                }
            } else {
                LivePlayHelper mainObj = msInstances.get(LivePlayMode.Primary);
                if (mainObj != null && mainObj.mListenerWrapper != null
                        && mainObj.mServiceKey == mServiceKey) {
                    mainObj.mListenerWrapper.onCurrentLockFlagChanged(false);
                }
            }
        } while (false);
        return result;
    }

    /** start play the NVOD time shift program */
    /** Arguments:
     * @param logicNum, the logic number of NVOD program.
     * @param endTime, NVOD program's end time.
     *
     * @return boolean, true for success, false for failed.
     */
    public boolean startNvodByLogicNum(int logicNum, long endTime) {
        sLog.LOGD("startNvodByLogicNum(), enter! logicNum=" + logicNum + ", endTime=" + endTime);
        // Drops any pending message 9 before validation, so it is removed even if this call then
        // fails.
        if (null != mHandler) {
            mHandler.removeMessages(9);
        }

        boolean result = false;
        do {
            // A zero or negative number or time is rejected. endTime is compared with
            // Date.getTime(), so it is in epoch milliseconds.
            if ((logicNum <= 0) || (endTime <= 0)) {
                sLog.LOGE("startNvodByLogicNum(), invalid param, l=" + logicNum + ", e=" + endTime);
                break;
            }

            String[] params = new String[]{String.valueOf(logicNum)};
            String[] projection = new String[]{"_id"};
            String selection = "LogicNumber = ? ";

            Cursor nvodPlayCursor = mContext.getContentResolver().query(Program.URI.VIEW_PROGRAMS,
                                                                        projection, selection, params, null);
            if (null == nvodPlayCursor || !nvodPlayCursor.moveToFirst()) {
                sLog.LOGE("startNvodByLogicNum(), get nvodPlayCursor failed!");
                if (null != nvodPlayCursor) {
                    nvodPlayCursor.close();
                }
                break;
            }

            int nvodProgramKey = nvodPlayCursor.getInt(
                    nvodPlayCursor.getColumnIndex("_id"));
            nvodPlayCursor.close();
            // mServiceKey is set before the time check, so it changes even when the event has
            // already ended.
            mServiceKey = nvodProgramKey;

            Date date = new Date();
            long current = date.getTime();
            // An end time equal to now already counts as ended.
            if (current >= endTime) {
                sLog.LOGE("startNvodByLogicNum(), nvod program not in playing time. current="
                        + date + ", end=" + endTime);
                result = false;
                break;
            }
            // Remaining play time in ms. For example, now at 1,000,000 and endTime 1,300,000 gives
            // 300,000.
            long playTime = endTime - date.getTime();
            result = startProgramForNvodInner(nvodProgramKey, playTime);
        } while (false);
        return result;
    }

    /** start play the NVOD time shift program */
    /** Arguments:
     * @param nvodProgramKey, the key of NVOD program.
     * @param endTime, NVOD program's end time.
     *
     * @return boolean, true for success, false for failed.
     */
    public boolean startNvodByProgramKey(int nvodProgramKey, long endTime) {
        sLog.LOGD("startNvodByLogicNum(), enter! nvodProgramKey=" + nvodProgramKey + ", endTime="
                + endTime);
        if (null != mHandler) {
            mHandler.removeMessages(9);
        }

        boolean result = false;
        do {
            // Same checks as startNvodByLogicNum, but the key is used directly, with no query and
            // no change to mServiceKey.
            if ((nvodProgramKey <= 0) || (endTime <= 0)) {
                sLog.LOGE("startNvodByLogicNum(), invalid param, nvodProgramKey="
                        + nvodProgramKey + ", e=" + endTime);
                break;
            }

            Date date = new Date();
            long current = date.getTime();
            if (current >= endTime) {
                sLog.LOGE("startNvodByLogicNum(), nvod program not in playing time. current="
                        + date + ", end=" + endTime);
                result = false;
                break;
            }
            long playTime = endTime - date.getTime();
            result = startProgramForNvodInner(nvodProgramKey, playTime);
        } while (false);
        return result;
    }

    /** start play the NVOD time shift program */
    /** Arguments:
     * @param nvodTsCursor, sql cursor relate to current ts.
     * @param cursorPosition, event's position in cursor.
     *
     * @return boolean, true for success, false for failed.
     */
    public boolean startProgramForNvod(Cursor nvodTsCursor, int cursorPosition) {
        sLog.LOGD("startProgramForNvod(), enter! cursor=" + nvodTsCursor + ", position="
                + cursorPosition);
        boolean result = false;
        do {
            if ((null == nvodTsCursor) || nvodTsCursor.isClosed() || (nvodTsCursor.getCount() <= 0)
                    || (cursorPosition < 0) || (cursorPosition >= nvodTsCursor.getCount())) {
                sLog.LOGE("startProgramForNvod(), invalid param! cursor=" + nvodTsCursor
                        + ", position=" + cursorPosition);
                break;
            }

            // Moves the cursor only when it is not already on the requested row. A failed move
            // returns false at once.
            if (nvodTsCursor.getPosition() != cursorPosition) {
                sLog.LOGW("startProgramForNvod(), position warning. nvodTsCursor.getPosition()="
                        + nvodTsCursor.getPosition() + ", position = " + cursorPosition);
                if (!nvodTsCursor.moveToPosition(cursorPosition)) {
                    sLog.LOGE("startProgramForNvod(), move cursor position failed! cursor=" + nvodTsCursor + ", position=" + cursorPosition);
                    return false;
                }
            }

            // this project plays the NVOD trailer service for a fixed time
            if ("V200R303GuangXi".equalsIgnoreCase(projectName)) {
                int refsSvcId = nvodTsCursor.getInt(
                        nvodTsCursor.getColumnIndex("RefServiceId"));
                // The trailer service type comes from config private data. If it is missing, the
                // call ends with false.
                Integer serviceTypePianHua = (Integer) Config.getInstance().getPrivateDatas("NvodPianhuaServType");
                if (null == serviceTypePianHua) {
                    sLog.LOGE("startProgramForNvod(), invalid config! Nvod pianhua's service type not exist, please check Config!");
                    break;
                }
                String[] params = new String[]{String.valueOf(refsSvcId), String.valueOf(serviceTypePianHua.intValue())};
                String[] projection = new String[]{"_id"};
                String selection = "RefServiceId = ? AND ServiceType = ? ";

                Cursor nvodPlayCursor = mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS,
                        projection, selection, params, null);
                if (null == nvodPlayCursor || !nvodPlayCursor.moveToFirst()) {
                    sLog.LOGE("startNvodByLogicNum(), get pianhua failed! refsSvcId=" + refsSvcId + ", pianhuaServType=" + serviceTypePianHua);
                    if (null != nvodPlayCursor) {
                        nvodPlayCursor.close();
                    }
                    break;
                }

                // The first matching row's key is used and stored in mServiceKey before playing.
                mServiceKey = nvodPlayCursor.getInt(
                        nvodPlayCursor.getColumnIndex("_id"));
                nvodPlayCursor.close();
                // A fixed 300 * 1000 = 300,000 ms, that is five minutes, replaces the event's
                // remaining time.
                int playTimeMs = 300 * 1000;
                sLog.LOGD("startProgramForNvod(), start playing nvod's pianhua, refsSvcId=" + refsSvcId
                        + ", servKey=" + mServiceKey);
                result = startProgramForNvodInner(mServiceKey, playTimeMs);
            } else {
                int startMjd = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("StartMjd"));
                int startUtc = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("StartUtc"));
                int durationUtc = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("DurationUtc"));
                // The event start comes from the MJD date and UTC time columns.
                long startMils = TimeUtils.getEventBeginTime(startMjd, startUtc);
                // The seconds from the BCD field are multiplied by the long 1000L, so the product
                // is computed as a long. For example, 5,400 s gives 5,400,000 ms.
                long duration = TimeUtils.HmsBcd.getTotalSecondFromBcd(durationUtc) * 1000L;
                long endMills = startMils + duration;
                Date date = new Date();
                long current = date.getTime();
                // the time shift event must be playing now
                if ((current >= endMills) || (current < startMils)) {
                    sLog.LOGE("startProgramForNvod(), nvod program not in playing time." + " current=" + date + ", start=" + startMils + ", end=" + endMills);
                    break;
                }
                // Remaining time until the event ends. For example, a start of 0, a 5,400,000 ms
                // duration and now at 1,400,000 gives 4,000,000 ms.
                long playTime = endMills - date.getTime();

                int serviceId = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("ServiceId"));
                int tsId = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("TsId"));
                int orgId = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("OrgNetId"));

                // The playable service is matched on ServiceId, TsId and OrgNetId together. If
                // several rows match, the first one wins.
                String[] params = new String[]{String.valueOf(serviceId), String.valueOf(tsId), String.valueOf(orgId)};
                String[] projection = new String[]{"_id"};
                String selection = "ServiceId = ? AND TsId = ? AND OrgNetId = ? ";

                Cursor nvodPlayCursor = mContext.getContentResolver().query(Program.URI.VIEW_PROGRAMS, projection, selection, params, null);
                if (null == nvodPlayCursor || !nvodPlayCursor.moveToFirst()) {
                    sLog.LOGE("startProgramForNvod(), get nvodPlayCursor failed!");
                    if (null != nvodPlayCursor) {
                        nvodPlayCursor.close();
                    }
                    break;
                }
                mServiceKey = nvodPlayCursor.getInt(nvodPlayCursor.getColumnIndex("_id"));
                nvodPlayCursor.close();
                result = startProgramForNvodInner(mServiceKey, playTime);
            }
        } while (false);
        return result;
    }

}
