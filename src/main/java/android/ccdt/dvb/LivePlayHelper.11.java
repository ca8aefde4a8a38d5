package android.ccdt.dvb;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.dvb.jni.JniLivePlay;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.svc.SvcDvbUpdate;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.dvb.utils.LogicNumberDescString;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LivePlayHelper {
    private static DvbLog sLog = new DvbLog(LivePlayHelper.class);

    private boolean isNvodShow=false;
    private boolean isNvodProStart=false;
    private Context mContext=null;
    private LivePlayMode mPlayMode=LivePlayMode.MaxNum;

    private Handler mHandler;
    private SvcSysConfig mSvcSysConfig=null;

    private List<Cursor> mMonitorTsCursor = new ArrayList<Cursor>();
    private Cursor mMonitorRefCursor = null;

    /**
     * TreeMap keeps the keys in ascending order, so iterating over the maps gives logic numbers
     * and service keys sorted.
     */
    private final Map<Integer, Integer> mLogicNumberToCursorPosition = new TreeMap<Integer, Integer>();
    private final Map<Integer, Integer> mServiceKeyToCursorPosition = new TreeMap<Integer, Integer>();

    /**
     * Both fields start at -1 until a program is set.
     */
    private int mServiceKey=-1;
    private int mLogicNum=-1;

    private boolean startProgramForNvodInner(final int programKey, final long time) {
        // These local ids must stay equal to MsgId.PlayNvod and MsgId.NvodRefUpdate, or the
        // handler will not match the messages.
        final int MSG_PLAY_NVOD = 2;    // 通知播放NVOD
        final int MSG_NVOD_REF_UPDATE = 9;
        boolean ret = true;
        sLog.LOGD("startProgramForNvodInner(), request to play nvod. programKey=" + programKey
                   + ", time=" + time);

        // Pending play and ref-update messages are dropped first, so at most one of each is
        // queued. They are dropped even when the parameters below are rejected.
        mHandler.removeMessages(MSG_PLAY_NVOD);
        mHandler.removeMessages(MSG_NVOD_REF_UPDATE);
        // Both values must be strictly positive; zero or negative values are rejected and the
        // method returns false.
        if ( programKey > 0 && time > 0 )
        {
            resetWhenSwitchProgram();
            clearHandlerWhenSwitchProgram();
            // The program key is carried in arg1 of the play message.
            Message msg = mHandler.obtainMessage(MSG_PLAY_NVOD, programKey, 0);
            mHandler.sendMessageDelayed(msg, MsgProcDelay.PlayNvod);

            // arg1 of 1 is passed as the ref-update type, and time is the delay before it in
            // milliseconds.
            msg = mHandler.obtainMessage(MSG_NVOD_REF_UPDATE, 1, 0);
            mHandler.sendMessageDelayed(msg, time);
            isNvodProStart=true;
        }
        else
        {
            sLog.LOGE("startProgramForNvodInner(), invalid param! programKey=" + programKey
                       + ", time=" + time);
            ret = false;
        }

        return ret;
    }

    public void StopProgramForNvod()
    {
        StopProgramForNvod(null);
    }
    /**
     * Stop live play in nvod mode.
     */
    public void StopProgramForNvod(VideoStopMode stopMode)
    {
        // This id must stay equal to MsgId.PlayNvod.
        final int MSG_PLAY_NVOD = 2;    // 通知播放NVOD
        sLog.LOGD("StopProgramForNvod(), stop nvod program play. stopMode=" + stopMode);

        mHandler.removeMessages(MSG_PLAY_NVOD);
        if( mHandler != null && mPlayMode != null)
        {
            // A null stopMode is passed to the native stop as -1.
            int ret = JniLivePlay.stop(mPlayMode.getValue(),
                              null==stopMode?-1:stopMode.getValue());
            if ( 0 != ret )
            {
                sLog.LOGE("StopProgramForNvod(), stop nvod failed! ret=" + ret + ", stopMode=" + stopMode
                        + ", mPlayMode=" + mPlayMode);
            }

            // The started flag is cleared even when the native stop returns an error.
            isNvodProStart=false;
        }
        else
        {
            sLog.LOGE("StopProgramForNvod(), invalid param! mHandler=" + mHandler + ", mPlayMode=" + mPlayMode);
        }
    }

    public void closeNvod()
    {
        // This id must stay equal to MsgId.NvodRefUpdate.
        final int MSG_NVOD_REF_UPDATE = 9;
        if( mHandler != null)
        {
            mHandler.removeMessages(MSG_NVOD_REF_UPDATE);
        }
        // Cursors that are already closed are skipped. The list is cleared afterwards, so a second
        // call closes nothing again.
        if( null != mMonitorTsCursor && !mMonitorTsCursor.isEmpty() )
        {
            for( Cursor cur : mMonitorTsCursor )
            {
                if( null != cur && !cur.isClosed() )
                {
                    cur.close();
                }
            }
            mMonitorTsCursor.clear();
        }
        if(null != mMonitorRefCursor)
        {
            mMonitorRefCursor.close();
            // Clearing the field keeps a repeated closeNvod from closing this cursor twice.
            mMonitorRefCursor = null;
        }
        isNvodShow=false;
    }

    public void openNvod()
    {
        isNvodShow=true;
        // isNvodShow is set even when there is no system config, and then the LED display is left
        // unchanged.
        if(mSvcSysConfig!=null)
        {
            String ledStr = LogicNumberDescString.getInstance().getProgramLogicNumDesc(5, 6666);
            mSvcSysConfig.setLedDisplay( ledStr, -1 );
        }
    }
    /**
     * Startup to detect update. Callback of DetecterListener will be invoked if detecting data.
     * @param detectTpFlag bit flag to tell which data to detect: 1 for OTA upgrade, 2 for service list.
     * @param lockParam Transponder paramter to detect update.
     * @param detectTpTimeoutMs Time-out limit (milliseconds) for detect data, applied only if not less than 3000.
     * @param listener DetecterListener callback.
     * @return 0 for startup to detect successfully, other value means failed.
     */
    public int startupDetectTpUpdate(
            final int detectTpFlag,
            StTunerLockParam lockParam,
            final int detectTpTimeoutMs,
            final DetecterListener listener) {
        // A zero flag, a null listener or a missing or invalid lockParam returns -1 before any
        // query or detection starts.
        if ( 0 == detectTpFlag
                || null == listener
                || null == lockParam
                || !lockParam.isValid() ) {
            sLog.LOGE("startupDetectTpUpdate(), invalid param! listener=" + listener
                       + ", detectTpFlag=" + detectTpFlag + ", lockParam=" + lockParam);
            return -1;
        }

        /*
         * Tricky: get NitVersion.
         */
        if ( (detectTpFlag & 2) != 0 ) {
            String selection = "Frequency = ? AND SymbolRate = ? AND Modulation = ? ";
            String[] selectionArgs = { String.valueOf(lockParam.tpParam.frequencyKHz)
                    , String.valueOf(lockParam.tpParam.symbolRateKHz)
                    , String.valueOf(lockParam.tpParam.modulation) };
            String[] projection = { "NitVersion" };
            Cursor cur = mContext.getContentResolver().query(Program.URI.VIEW_TRANSPONDERS
                                        , projection, selection, selectionArgs, null);
            // No matching transponder row fails the whole call with -1, and the cursor is closed
            // before returning.
            if ( null == cur || !cur.moveToFirst()) {
                sLog.LOGE("startupDetectTpUpdate(), query nit version failed! detectTpFlag=" + detectTpFlag
                        + ", lockParam=" + lockParam);
                if ( null != cur ) {
                    cur.close();
                }
                return -1;
            }
            lockParam.tpParam.nNITVersion =
                    cur.getInt(cur.getColumnIndex("NitVersion"));
            cur.close();
        }
        /*
         * Step: start detect.
         */
        SvcDvbUpdate dvbUpdate = SvcDvbUpdate.getInstance(mContext);
        if ( null == dvbUpdate ) {
            sLog.LOGE("startupDetectTpUpdate(), get SvcDvbUpdate object failed! ");
            return -1;
        }

        // A timeout below 3000 ms is ignored and the service keeps its current timeout.
        if ( detectTpTimeoutMs >= 3000 ) {
            // set detech-time-out ms. not less than 3 seconds.
            dvbUpdate.setDetectTimeoutMs(detectTpTimeoutMs);
        }

        // The listener below keeps its own detectResultFlag, so each call to this method tracks
        // its results separately. Detection ends only when the reported bits equal detectTpFlag
        // exactly: with flag 3, the end comes after both bit 1 and bit 2 have been reported, in
        // either order.
        int ret = dvbUpdate.startDetectUpdate(
                detectTpFlag,
                lockParam,
                null,
                new SvcDvbUpdate.UpdateDetecterListener() {
                    // update detect-result-bit-flag.
                    // detect-end if all-bit-of-target-flag onto.
                    private int detectResultFlag = 0;

                    @Override
                    public void onDetectOTAUpgrade() {
                        // The detected and not-detected OTA callbacks share bit 1, so whichever
                        // arrives first wins and later OTA callbacks of either kind are ignored.
                        if ((detectResultFlag & 1) != 0) {
                            sLog.LOGI("onDetectOTAUpgrade(), already report onDetectOTAUpgrade!");
                            return;
                        }
                        sLog.LOGI("startupDetectTpUpdate(), onDetectOTAUpgrade ");
                        detectResultFlag |= 1;
                        if ( null != listener ) {
                            listener.onDetectOTAUpgrade();
                        }
                        // check detect-end.
                        if ( detectResultFlag == detectTpFlag ) {
                            sLog.LOGI("startupDetectTpUpdate(), all detect end!!! ");
                            dvbUpdate.stopDetectUpdate();
                            if ( null != listener ) {
                                listener.onDetectEnd();
                            }
                        }
                    }

                    @Override
                    public void onNotDetectOTAUpgrade() {
                        if ((detectResultFlag & 1) != 0) {
                            sLog.LOGI("startupDetectTpUpdate(), already report onNotDetectOTAUpgrade!");
                            return;
                        }
                        sLog.LOGI("startupDetectTpUpdate(), onNotDetectOTAUpgrade ");
                        detectResultFlag |= 1;
                        // check detect-end.
                        if ( detectResultFlag == detectTpFlag ) {
                            sLog.LOGI("startupDetectTpUpdate(), all detect end!!! ");
                            dvbUpdate.stopDetectUpdate();
                            if ( null != listener ) {
                                listener.onDetectEnd();
                            }
                        }
                    }

                    @Override
                    public void onAllServiceListChanged() {
                        // The changed and not-changed service-list callbacks share bit 2, so only
                        // the first of them counts.
                        if ((detectResultFlag & 2) != 0) {
                            sLog.LOGI("startupDetectTpUpdate(), already report onAllServiceListChanged!");
                            return;
                        }
                        sLog.LOGI("startupDetectTpUpdate(), onAllServiceListChange ");
                        detectResultFlag |= 2;
                        if ( null != listener ) {
                            listener.onAllServiceListChanged();
                        }

                        // check detect-end.
                        if ( detectResultFlag == detectTpFlag ) {
                            sLog.LOGI("startupDetectTpUpdate(), all detect end!!! ");
                            dvbUpdate.stopDetectUpdate();
                            if ( null != listener ) {
                                listener.onDetectEnd();
                            }
                        }
                    }

                    @Override
                    public void onAllServiceListNotChange() {
                        if ((detectResultFlag & 2) != 0) {
                            sLog.LOGI("startupDetectTpUpdate(), already report onAllServiceListNotChange!");
                            return;
                        }
                        sLog.LOGI("startupDetectTpUpdate(), onAllServiceListNotChange ");
                        detectResultFlag |= 2;

                        // check detect-end.
                        if ( detectResultFlag == detectTpFlag ) {
                            sLog.LOGI("startupDetectTpUpdate(), all detect end!!! ");
                            dvbUpdate.stopDetectUpdate();
                            if ( null != listener ) {
                                listener.onDetectEnd();
                            }
                        }
                    }
                });
        if ( 0 != ret ) {
            sLog.LOGE("startupDetectTpUpdate(), start detect failed! ret=" + ret
                    + ", detectTpFlag=" + detectTpFlag
                    + ", lockParam=" + lockParam);
            return -1;
        }
        sLog.LOGI("startupDetectTpUpdate(), start to detect update! detectTpFlag=" + detectTpFlag
                + ", detectTpTimeoutMs=" + detectTpTimeoutMs
                + ", lockParam=" + lockParam);
        return 0;
    }

    public interface DetecterListener {
        /**
         * Callback to tell if there is dvb-ota upgrade.
         */
        void onDetectOTAUpgrade();

        /**
         * Callback to tell the service list changed.
         */
        void onAllServiceListChanged();

        /**
         * Callback to tell all detect end.
         */
        void onDetectEnd();
    }

    /**
     * Exception for invalid live-play-mode to get program info.
     */
    public static class InvalidPlayModeException extends RuntimeException
    {
        /**
         * The fixed id keeps the serialized form compatible across builds of this class.
         */
        private static final long serialVersionUID = 2358946289636526659L;

        InvalidPlayModeException(final String detailMessage)
        {
            super(detailMessage);
        }
    }

    /**
     * Exception for live-play-helper running.
     */
    public static class LivePlayException extends Exception
    {
        private static final long serialVersionUID = -4327982946462414695L;

        LivePlayException(final String detailMessage)
        {
            super(detailMessage);
        }
    };

    /**
     * Callbacks of live play events. Override the ones needed.
     */
    public abstract static class OnEventListener
    {
        public void onUiRequestSwitchProgram() {}

        public void onPlayListChanged() {}

        public void onEpgPFEventUpdate() {}

        public void onEpgGuideEventUpdate(Cursor guideCur) {}

        public void onNvodRefEventUpdate(int refUpdateType) {}

        public void onNvodTsEventUpdate(int tsUpdateType) {}

        public void onTunerSignalChanged(int signalStrength, int signalQuality, int bitErrorRate) {}

        public void onLangCodeChanged() {}

        public void onPlayStart(int requestCnt, int replyCnt) {}

        public void onPlayStop() {}

        public void onServiceUpdate() {}

        public void onTransponderServiceUpdate() {}

        public void onTransponderServiceUpdateOver() {}

        public void onNetworkServiceUpdate() {}

        public void onNetworkServiceUpdateOver() {}

        public void onDisableSwitchProgram() {}

        public void onEnableSwitchProgram() {}

        /**
         * Tell how to handle pip playing the same program as main.
         */
        public PipSameMode onPipSameWithMain()
        {
            // This default applies unless a subclass overrides it.
            return PipSameMode.BlackBackground;
        }

        public void onStreamLost() {}

        public void onStreamResume() {}

        public void onShowControlNotify(Cursor cur) {}

        public void onStatusChangedNotify(Cursor cur) {}

        public void onCurrentLockFlagChanged(boolean bLocked) {}

        public void onChangeServiceOverTime(StServiceIdent serviceIdent, long changeServiceTimeMs) {}
    }

    /**
     * Present/following event info.
     */
    public static final class EpgPFInfo
    {
        public String eventName = "";
        public long startTime = 0L;
        public long endTime = 0L;
        public int parentRating = -1;
    }

    /**
     * Bit flags of messages.
     */
    public static final class MessageBitFlags
    {
        /**
         * -1 has every bit set, so addFlag(x, ALL) is -1 and deleteFlag(x, ALL) is 0.
         */
        public static final int ALL = -1;
        public static final int EitPF = 2;
        public static final int ProgramBaseInfo = 1;

        public static int addFlag(int original, int add)
        {
            return original | add;
        }

        public static int deleteFlag(int original, int delete)
        {
            // This clears the given bits and keeps the rest, e.g. deleteFlag(3, EitPF) gives 1.
            return ~delete & original;
        }
    }

    /** Order of play list.
     *  Notice : mPlayListOrderBy[] must be synchronized with this.
     */
    public enum PlayListOrder
    {
        ByDefault(0),
        BySortKey(1),
        BySortKeyReverse(2),
        ByLogicNumber(3),
        ByLogicNumberReverse(4),
        ByNameEnToCn(5),
        ByNameCnToEn(6),
        ByFta(7),
        ByFtaReverse(8),
        ByServiceId(9),
        ByServiceIdReverce(10),
        ByServiceName(11);

        private final int value;
        PlayListOrder(int value)
        {
            this.value=value;
        }
        public final int getValue()
        {
            return this.value;
        }
        /**
         * Each enum value is used as an index into this array, so the entries must stay in the
         * same order as the constants, 0 through 11. Both name orders use SortKey.
         */
        private final static String[] mPlayListOrderBy =
            {  "_id"
            ,  "SortKey"
            ,  "SortKey desc"
            ,  "LogicNumber"
            ,  "LogicNumber desc"
            ,  "SortKey"
            ,  "SortKey desc"
            ,  "FTAFlag desc , SortKey"
            ,  "FTAFlag, SortKey"
            ,  "ServiceId"
            ,  "ServiceId desc"
            ,  "ServiceName" };

        /**
         * Get order string.
         */
        public String getOrderString() {
            // The value must be between 0 and 11, or the array lookup throws.
            return mPlayListOrderBy[value];
        }

        public static String getOrderString(PlayListOrder order) {
            // A null order gives a null order string.
            return null != order ? order.getOrderString() : null;
        }
    }

    public enum EsListOrderStyle {
        /**
         * play by the order from EsList.
         */
        Constant,
        /**
         * default-selection then select first from EsList.
         */
        SelectKeepFirst,
    };

    /**
     * Program-play-mode. Interface play-list.
     */
    public enum PlayListType
    {

        /**
         * User select the program that will play.
         */
        UserSelect,

        /**
         * Play all services.
         */
        AllService,

        /**
         * Play service-list by user selected-type.
         */
        ServiceType,

        /**
         * Play favorite list.
         */
        Favorite,

        /**
         * Play extended favorite list.
         */
        FavoriteExt,
        /**
         * play Bouquet list.
         */
        Bouquet,

        /**
         * Play satellite list.
         */
        Satellite,

        /**
         * play by CA system.
         */
        CaSystem

    }

    /**
     * class PipSameMode.
     * ProcByApk: please implement interface onPipSameWithMain().
     */
    public enum PipSameMode
    {
        BlackBackground,
        HidePipVideo,
        SwitchReplay,

        ProcByApk;
    }

    public interface ProgramInfoContent
    {
        String CONTENT_LOGICAL_NUMBER_STRING = "LogicNum";
        String CONTENT_PROGRAM_NAME_STRING = "channel";
        String CONTENT_FAVORITE_INT = "favorite";
        String CONTENT_LOCKED_BOOLEAN = "lock";
        String CONTENT_FTA_BOOLEAN = "free";
        String CONTENT_ICON_PATH = "PictureUrl";
        String CONTENT_INTRODUCTION_STRING = "introduce";

        String CONTENT_PRESENT_EVENT_NAME_STRING = "pName";
        String CONTENT_PRESENT_EVENT_START_TIME_LONG = "pStartTime";
        String CONTENT_PRESENT_EVENT_ENT_TIME_LONG = "pEndTime";

        String CONTENT_FOLLOWING_EVENT_NAME_STRING = "fName";
        String CONTENT_FOLLOWING_EVENT_START_TIME_LONG = "fStartTime";
        String CONTENT_FOLLOWING_EVENT_ENT_TIME_LONG = "fEndTime";

        String CONTENT_VOLUME_BALANCE_INT = "VolBalance";
        String CONTENT_TS_ID = "TsId";
        String CONTENT_SERVICE_ID = "ServiceId";
        String CONTENT_ORG_NET_ID = "OrgNetId";
    }

    public static final class AllServiceType {
        public static final int ALL_TYPE = 0x00;
        public static final int DVB_C = 0x01;
        public static final int DVB_T = 0x02;
        public static final int DVB_S = 0x03;
        public static final int DVB_C_T = 0x04;
        public static final int DVB_C_S = 0x05;
        public static final int DVB_T_S = 0x06;
    }

    private static final class MsgId
    {
        public static final int PlayProgram = 1;
        public static final int PlayNvod = 2;
        public static final int FccPrepare = 3;
        public static final int SwitchMultiAudio = 4;
        public static final int StartSubtitle = 5;
        public static final int StartTeletext = 6;
        public static final int PfUpdate = 7;
        public static final int EpgUpdate = 8;
        public static final int NvodRefUpdate = 9;
        public static final int NvodTsUpdate  = 10;
        public static final int ProgramUpdate = 11;
        public static final int ShowControlNotify = 12;
        public static final int StatusChangedNotify = 13;
        public static final int SetVideoWindow = 14;
        public static final int TransponderServiceUpdate = 15;
        public static final int TransponderServiceUpdateOver = 16;
        public static final int NetworkServiceUpdate = 17;
        public static final int NetworkServiceUpdateOver = 18;
    }
    /**
     * These are handler delays in milliseconds, since PlayNvod is passed to sendMessageDelayed.
     */
    private static final class MsgProcDelay
    {
        public static final int PlayProgram = 0;
        public static final int NetworkServiceUpdate = 0;
        public static final int NetworkServiceUpdateOver = 0;
        public static final int TransponderServiceUpdate = 0;
        public static final int TransponderServiceUpdateOver = 0;

        public static final int PlayNvod = 400;
        public static final int FccPrepare = 200;
        public static final int SwitchMultiAudio = 400;
        public static final int StartSubtitle = 200;
        public static final int StartTeletext = 400;
        public static final int RequeryNvod = 2500;
        public static final int ProgramUpdate = 500;
        public static final int SetVideoWindow = 500;
    }

    public int getCurrentLogicNum()
    {
        return mLogicNum;
    }

    public int getCurrentServiceKey()
    {
        return mServiceKey;
    }

    public Map<Integer, Integer> getLogicNumberToCursorPositionMap() {
        // The returned view is read-only but not a copy, so later changes to the map show through
        // it.
        return Collections.unmodifiableMap(mLogicNumberToCursorPosition);
    }

    /**
     * Get current service-key to current-service-list-cursor-position map.
     * @return unmodifiable map.
     */
    public Map<Integer, Integer> getServiceKeyToCursorPositionMap() {
        return Collections.unmodifiableMap(mServiceKeyToCursorPosition);
    }
}
