package android.ccdt.dvb;

import android.ccdt.config.Config;
import android.ccdt.data.PropertyKeys;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.Notification;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.dvb.utils.LogicNumberDescString;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 直播播放助手类。主要完成主、子播放的参数配置、资源申请、播放切换等功能
 */
public final class LivePlayHelper {
    private static DvbLog sLog = new DvbLog(LivePlayHelper.class);
    /**
     * One helper per LivePlayMode. A secondary instance looks up the primary here to avoid playing
     * the same program.
     */
    private static Map<LivePlayMode, LivePlayHelper> msInstances = new HashMap<LivePlayMode, LivePlayHelper>();

    private boolean isLongPress = false;
    private Context mContext = null;
    private boolean mIsOpened = false;
    private SvcLivePlay mSvcLivePlay = null;
    /**
     * MaxNum means no mode has been assigned yet.
     */
    private LivePlayMode mPlayMode = LivePlayMode.MaxNum;
    private SvcSysConfig mSvcSysConfig = null;

    private Cursor mProgramShowListCursor = null;  // 用于UI所有TV/BC列表
    private Cursor mMonitorListCursor = null;  // TV/BC，用于播放切换等
    private List<Cursor> mMonitorTsCursor = new ArrayList<Cursor>();  // NVOD类时间轴cursor
    private Cursor mMonitorRefCursor = null;  // NVOD类参考业务cursor
    /**
     * These maps turn a logic number or a service key into a row of mMonitorListCursor. Switching
     * by key depends on them matching the current cursor.
     */
    private final Map<Integer, Integer> mLogicNumberToCursorPosition = new TreeMap<Integer, Integer>();
    private final Map<Integer, Integer> mServiceKeyToCursorPosition = new TreeMap<Integer, Integer>();
    /**
     * Rows of mMonitorListCursor that step switching passes over. When the set is empty, plain
     * moveToNext/moveToPrevious is used.
     */
    private final Set<Integer> mSkippedCursorPosition = new HashSet<Integer>();
    private int mServiceKey = -1;
    private int mServiceStartCnt = 0;
    private int mReceiveStartCnt = 0;
    private boolean mIsPlayingStart = false;
    private int mLogicNum = -1;
    /**
     * The level starts at the middle of the range until open() reads the real volume.
     */
    private int mCurAudioLevel = mAudioLevelCount / 2;
    private int mPlayListServiceType = -1;  // mMonitorListCursor的节目类型：1 - TV，2 - BC

    /**
     * TV and BC lists keep separate current and last positions, so changing the list type does not
     * lose the other list's place.
     */
    private int mLastTvPosition = -1;
    private int mCurrentTvPosition = -1;
    private int mLastBcPostion = -1;
    private int mCurrentBcPosition = -1;

    private Cursor mCurNvodRefCursor = null;
    private int mCurrentTpKey = -1;

    private ContentObserver pfObserver;
    private ContentObserver epgObserver;
    private ContentObserver nvodRefObserver;
    private ContentObserver nvodTsObserver;
    private ContentObserver programObserver;
    private ContentObserver showControlNotifyObserver;
    private ContentObserver statusChangedNotifyObserver;

    private final Set<OnEventListener> mPlayerListeners;
    private OnEventListener mListenerWrapper;

    /**
     * 直播播放错误类
     */
    public static class LivePlayException extends Exception {
        private static final long serialVersionUID = -4327982946462414695L;

        LivePlayException(String desc) {
            super(desc);
        }
    }

    /**
     * 打开播放：获取系统配置和直播服务实例，并注册数据库监听
     * @param context 上下文，为null时沿用之前的上下文
     */
    public synchronized void open(Context context) throws LivePlayException {
        if (null == mPlayMode || (null == context && null == mContext)) {
            sLog.LOGE("open(), invalid param! playMode=" + mPlayMode + "context=" + context);
            throw new LivePlayException("invalid param");
        }

        // The context is updated before the already-open check, so a repeated open() still
        // replaces the stored context.
        if (context != null) {
            mContext = context;
        }

        if (mIsOpened) {
            return;
        }

        sLog.LOGI("open(), ========= prepare to open ========= playMode=" + mPlayMode + ", context=" + mContext);
        // Only the primary instance issues this permission command, on the program icon files,
        // through a system property.
        if (mPlayMode == LivePlayMode.Primary) {
            PropertyKeys.setProperty("sys.cmd.SystemCall",
                    "SysCall:chmod 777 " + Config.getInstance().getPrivateDatas("ProgramIconFilePath") + "/*");
        }

        if (null == mSvcSysConfig) {
            mSvcSysConfig = SvcSysConfig.getInstance(mContext);
            if (null == mSvcSysConfig) {
                sLog.LOGE("open(), get instance of SvcSysConfig failed! ");
                throw new LivePlayException("get instance of SvcSysConfig failed");
            }
            // The volume is read only when SvcSysConfig is first obtained. A later open() on the
            // same object keeps the current audio level.
            int nAudioVolume = mSvcSysConfig.getVolume();
            mCurAudioLevel = getAudioLevelFromVolume(nAudioVolume);
            sLog.LOGD("open(), mCurAudioLevel=" + mCurAudioLevel);
        }

        if (null == mSvcLivePlay) {
            // If creating a new instance fails, an existing instance for this mode is reused. An
            // exception is thrown only when both calls fail.
            mSvcLivePlay = SvcLivePlay.createInstance(mPlayMode, mContext);
            if (null == mSvcLivePlay) {
                sLog.LOGW("open(), create SvcLivePlay instance failed! ");
                mSvcLivePlay = SvcLivePlay.getInstance(mPlayMode);
                if (null == mSvcLivePlay) {
                    sLog.LOGE("open(), get instance of SvcLivePlay failed! ");
                    throw new LivePlayException("get instance of SvcLivePlay failed");
                }
            }
        }

        // Every mode watches the program table. The EPG, NVOD and notification observers and the
        // service listeners are attached only for the primary, and close() detaches exactly the
        // same set.
        mContext.getContentResolver().registerContentObserver(Program.URI.TABLE_PROGRAMS, false, programObserver);
        if (mPlayMode == LivePlayMode.Primary) {
            sLog.LOGD("open(), prepare bottom initialize for primary play!");
            mSvcSysConfig.setOnEventListener(svcSysConfigListener);
            mSvcLivePlay.setOnEventListener(svcLivePlayListener);
            mContext.getContentResolver().registerContentObserver(Epg.URI.PF, false, pfObserver);
            mContext.getContentResolver().registerContentObserver(Epg.URI.EPG, false, epgObserver);
            mContext.getContentResolver().registerContentObserver(Epg.URI.RESERVE, false, epgObserver);
            mContext.getContentResolver().registerContentObserver(Epg.URI.REFERENCE, false, nvodRefObserver);
            mContext.getContentResolver().registerContentObserver(Epg.URI.TIMESHIFT, false, nvodTsObserver);
            mContext.getContentResolver().registerContentObserver(Notification.URI.TABLE_SHOW_CONTROL, true,
                    showControlNotifyObserver);
            mContext.getContentResolver().registerContentObserver(Notification.URI.TABLE_STATUS_CHANGED, true,
                    statusChangedNotifyObserver);
        } else {
            sLog.LOGD("open(), prepare bottom initialize for non-primary play! playMode=" + mPlayMode);
        }

        // This is set last, so an exception above leaves the helper closed and a later open()
        // retries from the start.
        mIsOpened = true;
    }

    /**
     * 关闭播放：注销数据库监听，释放服务实例及各类cursor
     */
    public synchronized void close() throws LivePlayException {
        if (!mIsOpened) {
            return;
        }

        sLog.LOGI("close(), ========= prepare to close ========= playMode=" + mPlayMode + ", context=" + mContext);
        // Playback handlers are cleared before the observers and services are released.
        clearHandlerWhenStopProgram();

        mContext.getContentResolver().unregisterContentObserver(programObserver);
        if (mPlayMode == LivePlayMode.Primary) {
            sLog.LOGD("close(), prepare bottom finalize for primary play!");
            mContext.getContentResolver().unregisterContentObserver(pfObserver);
            // epgObserver was registered for both EPG and RESERVE. One unregister call removes it
            // from every URI.
            mContext.getContentResolver().unregisterContentObserver(epgObserver);
            mContext.getContentResolver().unregisterContentObserver(nvodRefObserver);
            mContext.getContentResolver().unregisterContentObserver(nvodTsObserver);
            mContext.getContentResolver().unregisterContentObserver(showControlNotifyObserver);
            mContext.getContentResolver().unregisterContentObserver(statusChangedNotifyObserver);
        } else {
            sLog.LOGD("close(), prepare bottom finalize for non-primary play!playMode=" + mPlayMode);
        }

        if (mSvcSysConfig != null) {
            sLog.LOGD("close(), free mSvcSysConfig!");
            mSvcSysConfig.clrOnEventListener(svcSysConfigListener);
            mSvcSysConfig = null;
        }

        if (mSvcLivePlay != null) {
            sLog.LOGD("close(), free mSvcLivePlay!");
            // The listener is detached before the instance is freed, so no callback arrives during
            // or after release.
            mSvcLivePlay.setOnEventListener(null);
            SvcLivePlay.freeInstance(mSvcLivePlay);
            mSvcLivePlay = null;
        }

        if (mProgramShowListCursor != null && !mProgramShowListCursor.isClosed()) {
            mProgramShowListCursor.close();
        }
        mProgramShowListCursor = null;

        if (mMonitorListCursor != null && !mMonitorListCursor.isClosed()) {
            mMonitorListCursor.close();
        }
        mMonitorListCursor = null;

        if (mMonitorTsCursor != null && !mMonitorTsCursor.isEmpty()) {
            for (Cursor cur : mMonitorTsCursor) {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
            mMonitorTsCursor.clear();
        }

        if (mMonitorRefCursor != null) {
            mMonitorRefCursor.close();
            mMonitorRefCursor = null;
        }

        if (mCurNvodRefCursor != null && !mCurNvodRefCursor.isClosed()) {
            mCurNvodRefCursor.close();
        }
        mCurNvodRefCursor = null;

        // The keys and start counters are reset so the next open() begins with no current service.
        mCurrentTpKey = -1;
        mServiceKey = -1;
        mServiceStartCnt = 0;
        mReceiveStartCnt = 0;
        mIsOpened = false;
    }

    /**
     * 设置事件监听器
     * @param listener 事件监听器对象
     */
    public void setOnEventListener(OnEventListener listener) {
        if (null == listener) {
            sLog.LOGE("removeOnEventListener(), invalid param. listener=" + listener);
            return;
        }

        // These methods are not synchronized on this, so the listener set is guarded by its own
        // lock. Adding the same listener twice has no effect, because it is a Set.
        synchronized (mPlayerListeners) {
            mPlayerListeners.add(listener);
            sLog.LOGD("setOnEventListener(), add listener. listener=" + listener + ", listenerCount=" + mPlayerListeners.size());
        }
    }

    /**
     * 移除事件监听器
     * @param listener 事件监听器对象
     */
    public void removeOnEventListener(OnEventListener listener) {
        if (null == listener) {
            sLog.LOGE("removeOnEventListener(), invalid param. listener=" + listener);
            return;
        }

        synchronized (mPlayerListeners) {
            mPlayerListeners.remove(listener);
            sLog.LOGD("setOnEventListener(), remove listener. listener=" + listener + ", listenerCount=" + mPlayerListeners.size());
        }
    }

    /**
     * 获取直播播放模式
     */
    public LivePlayMode getSvcLivePlayMode() {
        return mPlayMode;
    }

    // 节目类型：1 - TV，2 - BC
    private void setCurrentCursorPosition(int pos) {
        switch (mPlayListServiceType) {
            case 1:
                mCurrentTvPosition = pos;
                break;

            case 2:
                mCurrentBcPosition = pos;
                break;

            default:
                break;
        }
    }

    private int getCurrentCursorPosition() {
        // For an unknown list type, 0 is returned. 0 is also a valid row, so callers cannot tell
        // the two cases apart.
        int pos = 0;

        switch (mPlayListServiceType) {
            case 1:
                pos = mCurrentTvPosition;
                break;

            case 2:
                pos = mCurrentBcPosition;
                break;

            default:
                sLog.LOGE("getCurrentCursorPosition(), invalid service type! type=" + mPlayListServiceType);
                break;
        }

        return pos;
    }

    private void setLastCursorPosition(int pos) {
        switch (mPlayListServiceType) {
            case 1:
                mLastTvPosition = pos;
                break;

            case 2:
                mLastBcPostion = pos;
                break;

            default:
                break;
        }
    }

    private int getLastCursorPosition() {
        int pos = 0;

        switch (mPlayListServiceType) {
            case 1:
                pos = mLastTvPosition;
                break;

            case 2:
                pos = mLastBcPostion;
                break;

            default:
                sLog.LOGE("getLastCursorPosition(), invalid service type! type=" + mPlayListServiceType);
                break;
        }

        return pos;
    }

    /**
     * 切换到下一个节目
     * @return 包含切换后节目信息的ContentValues对象，如果失败返回null
     */
    public ContentValues switchToNextProgram() {
        if (null == mMonitorListCursor) {
            sLog.LOGE("switchToNextProgram(), invalid program cursor ");
            return null;
        }

        // Switching needs at least two programs. With zero or one row, null is returned and the
        // cursor is left unchanged.
        if (mMonitorListCursor.getCount() <= 1) {
            sLog.LOGE("switchToNextProgram(), too few program to switch program");
            return null;
        }

        // The previous position is saved before the move, so it is overwritten even when no valid
        // target is found.
        setLastCursorPosition(mMonitorListCursor.getPosition());
        if (!mSkippedCursorPosition.isEmpty()) {
            int count = mMonitorListCursor.getCount();
            int beginPos = mMonitorListCursor.getPosition();
            // Walks forward with wrap-around, e.g. count 5 and beginPos 4 start at 0. If every
            // other position is in the skip set, the walk comes back to beginPos and nothing is
            // played. The current row itself is never tested against the skip set.
            int curPos = (beginPos + 1) % count;
            while (curPos != beginPos) {
                if (!mSkippedCursorPosition.contains(curPos)) {
                    mMonitorListCursor.moveToPosition(curPos);
                    setCurrentCursorPosition(mMonitorListCursor.getPosition());
                    sLog.LOGD("switchToNextProgram(), [skip] find out new position! cursorPosition=" + getCurrentCursorPosition());
                    break;
                }
                curPos = (curPos + 1) % count;
            }
            if (curPos == beginPos) {
                sLog.LOGE("switchToNextProgram(), [skip] not find valid program!");
                return null;
            }
        } else {
            // At the end of the list, the cursor wraps to the first row.
            if (!mMonitorListCursor.moveToNext()) {
                boolean flag = mMonitorListCursor.moveToFirst();

                if (!flag) {
                    sLog.LOGE("switchToNextProgram(), [normal] move cursor failed!");
                    return null;
                }
            }
            setCurrentCursorPosition(mMonitorListCursor.getPosition());
            sLog.LOGD("switchToNextProgram(), [normal] find out new position! cursorPosition=" + getCurrentCursorPosition());
        }

        // 切换到pip时，如果待播放的当前将播放的主画面节目，需要跳过
        if (mPlayMode == LivePlayMode.Secondary) {
            boolean isSkipMainPlaying;
            LivePlayHelper mainObj = msInstances.get(LivePlayMode.Primary);

            if (mainObj == null) {
                isSkipMainPlaying = false;
            } else {
                isSkipMainPlaying = mainObj.mIsPlayingStart;

                if (isSkipMainPlaying) {
                    Integer v = mServiceKeyToCursorPosition.get(mainObj.mServiceKey);
                    isSkipMainPlaying = (v != null) && (v == getCurrentCursorPosition());
                }
            }

            if (isSkipMainPlaying) {
                // Skipping needs at least 3 rows, so that a row other than the start and the main
                // program exists. With 2 rows the cursor stays on the main program's row and null
                // is returned. The recursive call records the skipped row as the last position.
                if (mMonitorListCursor.getCount() >= 3) {
                    sLog.LOGD("switchToNextProgram(), pip need skip main playing");
                    return switchToNextProgram();
                }

                sLog.LOGW("switchToNextProgram(), pip can't skip main playing. " +
                        "logicNum=" + mainObj.mLogicNum + ", listCount=" + mMonitorListCursor.getCount());
                return null;
            }
        }

        // Listeners are told about the switch before playback of the new row starts.
        if (mListenerWrapper != null) {
            mListenerWrapper.onUiRequestSwitchProgram();
        }

        return startPlayProgramInner();
    }

    public ContentValues switchToNextProgramForLongPress() {
        if (null == mMonitorListCursor) {
            sLog.LOGE("switchToNextProgramForLongPress(), invalid program cursor ");
            return null;
        }

        if (mMonitorListCursor.getCount() <= 1) {
            sLog.LOGE("switchToNextProgram(), too few program to switch program");
            return null;
        }

        // The last position is recorded only on the first step of a long press. Repeated steps
        // while the key is held keep the position from before the press.
        if (isLongPress == false) {
            isLongPress = true;
            setLastCursorPosition(mMonitorListCursor.getPosition());
        }

        if (!mSkippedCursorPosition.isEmpty()) {
            int count = mMonitorListCursor.getCount();
            int beginPos = mMonitorListCursor.getPosition();
            int curPos = (beginPos + 1) % count;
            while (curPos != beginPos) {
                if (!mSkippedCursorPosition.contains(curPos)) {
                    mMonitorListCursor.moveToPosition(curPos);
                    setCurrentCursorPosition(mMonitorListCursor.getPosition());
                    sLog.LOGD("switchToNextProgramForLongPress(), [skip] find out new position! cursorPosition=" + getCurrentCursorPosition());
                    break;
                }
                curPos = (curPos + 1) % count;
            }
            if (curPos == beginPos) {
                sLog.LOGE("switchToNextProgramForLongPress(), [skip] not find valid program!");
                return null;
            }
        } else {
            if (!mMonitorListCursor.moveToNext()) {
                boolean flag = mMonitorListCursor.moveToFirst();
                if (!flag) {
                    sLog.LOGE("switchToNextProgramForLongPress(), [normal] move cursor failed!");
                    return null;
                }
            }
            setCurrentCursorPosition(mMonitorListCursor.getPosition());
            sLog.LOGD("switchToNextProgramForLongPress(), [normal] find out new position! cursorPosition=" + getCurrentCursorPosition());
        }

        // A long-press step only moves the cursor and updates the LED text, without starting
        // playback. LED type 0 shows the LogicNumber column, any other type shows ServiceId. The
        // secondary-picture skip of the main program is not applied here.
        boolean isFrontType = Config.getInstance().getFpLedDisplayType() == 0;
        int idxLogicNum = mMonitorListCursor.getColumnIndex(isFrontType ? "LogicNumber" : "ServiceId");
        int idxServiceType = mMonitorListCursor.getColumnIndex("ServiceType");
        int logicNum = mMonitorListCursor.getInt(idxLogicNum);
        int serviceType = mMonitorListCursor.getInt(idxServiceType);
        String str = LogicNumberDescString.getInstance().getProgramLogicNumDesc(serviceType, logicNum);
        mSvcLivePlay.setLedDisplay(str);

        resetWhenSwitchProgram();

        if (mListenerWrapper != null) {
            mListenerWrapper.onUiRequestSwitchProgram();
        }

        return getMessage();
    }

    /**
     * 切换到上一个节目
     * @return 包含切换后节目信息的ContentValues对象，如果失败返回null
     */
    public ContentValues switchToPreviousProgram() {
        if (null == mMonitorListCursor) {
            sLog.LOGE("switchToPreviousProgram(), invalid program cursor ");
            return null;
        }

        if (mMonitorListCursor.getCount() <= 1) {
            sLog.LOGE("switchToNextProgram(), too few program to switch program");
            return null;
        }

        setLastCursorPosition(mMonitorListCursor.getPosition());
        if (!mSkippedCursorPosition.isEmpty()) {
            int count = mMonitorListCursor.getCount();
            int beginPos = mMonitorListCursor.getPosition();
            // Adding count before % keeps the index non-negative, because Java's % keeps the sign
            // of the left operand. For example, beginPos 0 and count 5 give 4, not -1.
            int curPos = (beginPos - 1 + count) % count;
            while (curPos != beginPos) {
                if (!mSkippedCursorPosition.contains(curPos)) {
                    mMonitorListCursor.moveToPosition(curPos);
                    setCurrentCursorPosition(mMonitorListCursor.getPosition());
                    sLog.LOGD("switchToPreviousProgram(), [skip] find out new position! cursorPosition=" + getCurrentCursorPosition());
                    break;
                }
                curPos = (curPos - 1 + count) % count;
            }
            if (curPos == beginPos) {
                sLog.LOGE("switchToPreviousProgram(), [skip] not find valid program!");
                return null;
            }
        } else {
            // At the start of the list, the cursor wraps to the last row.
            if (!mMonitorListCursor.moveToPrevious()) {
                boolean flag = mMonitorListCursor.moveToLast();
                if (!flag) {
                    sLog.LOGE("switchToPreviousProgram(), [normal] move cursor failed!");
                    return null;
                }
            }
            setCurrentCursorPosition(mMonitorListCursor.getPosition());
            sLog.LOGD("switchToPreviousProgram(), [normal] find out new position! cursorPosition=" + getCurrentCursorPosition());
        }

        // 切换到pip时，如果待播放的当前将播放的主画面节目，需要跳过
        if (mPlayMode == LivePlayMode.Secondary) {
            // Unlike the forward switch, the main program is matched here by its logic number
            // through mLogicNumberToCursorPosition, and the primary's playing state is not
            // checked.
            Integer v;
            LivePlayHelper mainObj = msInstances.get(LivePlayMode.Primary);

            if (mainObj != null) {
                v = mLogicNumberToCursorPosition.get(mainObj.mLogicNum);
                if (v != null && v.intValue() == getCurrentCursorPosition()) {
                    if (mMonitorListCursor.getCount() >= 3) {
                        sLog.LOGD("switchToPreviousProgram(), pip need skip main playing");
                        return switchToPreviousProgram();
                    }

                    sLog.LOGW("switchToPreviousProgram(), pip can't skip main playing. " +
                            "logicNum=" + mainObj.mLogicNum + ", listCount=" + mMonitorListCursor.getCount());
                    return null;  // can't skip main playing, just return.
                }
            }
        }

        if (mListenerWrapper != null) {
            mListenerWrapper.onUiRequestSwitchProgram();
        }

        return startPlayProgramInner();
    }

    public ContentValues switchToPreviousProgramForLongPress() {
        if (null == mMonitorListCursor) {
            sLog.LOGE("switchToPreviousProgramForLongPress(), invalid program cursor ");
            return null;
        }

        if (mMonitorListCursor.getCount() <= 1) {
            sLog.LOGE("switchToNextProgram(), too few program to switch program");
            return null;
        }

        if (isLongPress == false) {
            isLongPress = true;
            setLastCursorPosition(mMonitorListCursor.getPosition());
        }

        if (!mSkippedCursorPosition.isEmpty()) {
            int count = mMonitorListCursor.getCount();
            int beginPos = mMonitorListCursor.getPosition();
            int curPos = (beginPos - 1 + count) % count;
            while (curPos != beginPos) {
                if (!mSkippedCursorPosition.contains(curPos)) {
                    mMonitorListCursor.moveToPosition(curPos);
                    setCurrentCursorPosition(mMonitorListCursor.getPosition());
                    sLog.LOGD("switchToPreviousProgramForLongPress(), [skip] find out new position! cursorPosition=" + getCurrentCursorPosition());
                    break;
                }
                curPos = (curPos - 1 + count) % count;
            }
            if (curPos == beginPos) {
                sLog.LOGE("switchToPreviousProgramForLongPress(), [skip] not find valid program!");
                return null;
            }
        } else {
            if (!mMonitorListCursor.moveToPrevious()) {
                boolean flag = mMonitorListCursor.moveToLast();
                if (!flag) {
                    sLog.LOGE("switchToPreviousProgramForLongPress(), [normal] move cursor failed!");
                    return null;
                }
            }
            setCurrentCursorPosition(mMonitorListCursor.getPosition());
            sLog.LOGD("switchToPreviousProgramForLongPress(), [normal] find out new position! cursorPosition=" + getCurrentCursorPosition());
        }

        boolean isFrontType = Config.getInstance().getFpLedDisplayType() == 0;
        int idxLogicNum = mMonitorListCursor.getColumnIndex(isFrontType ? "LogicNumber" : "ServiceId");
        int idxServiceType = mMonitorListCursor.getColumnIndex("ServiceType");
        int logicNum = mMonitorListCursor.getInt(idxLogicNum);
        int serviceType = mMonitorListCursor.getInt(idxServiceType);
        String str = LogicNumberDescString.getInstance().getProgramLogicNumDesc(serviceType, logicNum);
        mSvcLivePlay.setLedDisplay(str);

        resetWhenSwitchProgram();

        if (mListenerWrapper != null) {
            mListenerWrapper.onUiRequestSwitchProgram();
        }

        return getMessage();
    }

    /**
     * 通过节目的service key切换节目
     * @param serviceKey 节目的service key
     * @return 包含切换后节目信息的ContentValues对象，如果失败返回null
     */
    public ContentValues switchToSpecialByServiceKey(int serviceKey) {
        // Service keys must be positive. A key not found in mServiceKeyToCursorPosition returns
        // null without moving the cursor.
        if (null == mMonitorListCursor || serviceKey <= 0) {
            sLog.LOGE("switchToSpecialByServiceKey(), invalid param! serviceKey=" + serviceKey);
            return null;
        }

        sLog.LOGD("switchToSpecialByServiceKey(), enter! serviceKey=" + serviceKey);

        Integer cursorPos = mServiceKeyToCursorPosition.get(serviceKey);
        if (null != cursorPos && cursorPos >= 0) {
            return switchToSpecialByCursorPos(cursorPos);
        } else {
            sLog.LOGE("switchToSpecialByServiceKey(), invalid service key! serviceKey=" + serviceKey);
            return null;
        }
    }

    /**
     * 通过节目的service key切换节目，长按时调用
     */
    public ContentValues switchToSpecialByServiceKeyForLongPress(int serviceKey) {
        // Same lookup as switchToSpecialByServiceKey, but the matching row is handled as a
        // long-press step.
        if (null == mMonitorListCursor || serviceKey <= 0) {
            sLog.LOGE("switchToSpecialByServiceKey(), invalid param! serviceKey=" + serviceKey);
            return null;
        }

        sLog.LOGD("switchToSpecialByServiceKey(), enter! serviceKey=" + serviceKey);

        Integer cursorPos = mServiceKeyToCursorPosition.get(serviceKey);
        if (null != cursorPos && cursorPos >= 0) {
            return switchToSpecialByCursorPosForLongPress(cursorPos);
        } else {
            sLog.LOGE("switchToSpecialByServiceKey(), invalid service key! serviceKey=" + serviceKey);
            return null;
        }

    }

}
