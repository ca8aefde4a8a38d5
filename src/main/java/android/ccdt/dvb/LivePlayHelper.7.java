package android.ccdt.dvb;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.ivip.IVIPControl;
import android.ccdt.ivip.jni.JniIVIPControl;
import android.ccdt.star.StarControl;
import android.ccdt.star.jni.JniStarControl;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import java.util.Vector;

public final class LivePlayHelper {
    private static DvbLog sLog = new DvbLog(LivePlayHelper.class);
    private SvcLivePlay   mSvcLivePlay  = null;
    private LivePlayMode  mPlayMode     = LivePlayMode.MaxNum;
    private SvcSysConfig  mSvcSysConfig = null;
    private Cursor   mProgramShowListCursor = null;     //current program list cursor
    /**
     * -1 means no service; every check requires a key greater than 0.
     */
    private int      mServiceKey = -1;                  //current live play program
    private int      mGetMessageFlags = -1;              //default get all info
    /**
     * Starts with two empty entries, so present and following slots exist before any EPG data has
     * been read.
     */
    private EpgPFInfo[] mEpgPFInfo = {new EpgPFInfo(), new EpgPFInfo()};   //current program PF info

    /*
     * 描述：当前频道audio list
     */
    private String[]                        mMultiAudioDesc = null;
    private Vector<SvcLivePlay.ElementStream> mMultiAudioList = null;

    /*
     * 描述：当前频道Teletext
     */
    private String[]                        mTeletextDesc = null;
    private Vector<SvcLivePlay.ElementStream> mTeletextList = null;

    /*
     * 描述：当前频道字幕
     */
    private String[]                        mSubtitleDesc = null;
    private Vector<SvcLivePlay.ElementStream> mSubtitleList = null;

    private boolean mIsTeletextStart = false;
    private int     mTeletextNumber  = -1;
    private boolean mIsSubtitleStart = false;

    private Handler  mHandler = null;

    /**
     * ES列表排列的风格
     * Constant: 保持列表顺序不变
     * SelectKeepFirst: 将选中项移到第一个
     */
    public enum EsListOrderStyle {
        Constant,
        SelectKeepFirst
    }

    public void switchMultiAudio(int position, EsListOrderStyle style) {
        sLog.LOGI("switchMultiAudio(), enter! position=" + position);

        //check
        if (mHandler.hasMessages(1)
            || (mSvcLivePlay == null)
            || !(mServiceKey > 0)
            || (mServiceKey != mSvcLivePlay.getCurrentServiceKey())
            || (mMultiAudioList == null)
            || (mMultiAudioDesc == null)
            || !(position >= 0 && position < mMultiAudioDesc.length)) {
            sLog.LOGE("switchMultiAudio(), can't switch! position=" + position
                + ", total=" + ((mMultiAudioDesc != null) ? mMultiAudioDesc.length : 0));
            return;
        }
        // The description array and the stream list are kept the same length and order; every
        // reorder moves both.
        assert mMultiAudioDesc.length == mMultiAudioList.size();

        // Under SelectKeepFirst the first entry is the selected one, so choosing it again sends
        // nothing.
        if (style == EsListOrderStyle.SelectKeepFirst && position == 0) {
            sLog.LOGI("switchMultiAudio(), select the default, no need to swtich!");
            return;
        }

        //check
        int esKey = mMultiAudioList.get(position).esKey;
        assert esKey > 0;

        // A null style is logged but the switch still goes ahead, only without reordering.
        if (style == null) {
            sLog.LOGW("switchMultiAudio(), invalid style!");
        } else if (style == EsListOrderStyle.SelectKeepFirst && mMultiAudioList.size() > 1) {
            SvcLivePlay.ElementStream audioInfo = mMultiAudioList.get(position);
            String audioStr = mMultiAudioDesc[position];
            // Shifts entries 0..position-1 one slot right, walking downward so each entry is read
            // before its slot is overwritten; the selected entry then goes to slot 0. Example:
            // [A,B,C,D] with position 2 becomes [C,A,B,D]. The list and the description array are
            // moved together so their indices stay paired.
            for (int idx = position - 1; idx >= 0; idx--) {
                mMultiAudioList.set(idx + 1, mMultiAudioList.get(idx));
                mMultiAudioDesc[idx + 1] = mMultiAudioDesc[idx];
            }
            mMultiAudioList.set(0, audioInfo);
            mMultiAudioDesc[0] = audioStr;
        }

        //send msg
        mHandler.removeMessages(4);
        Message msg = mHandler.obtainMessage(4, esKey, 0);
        mHandler.sendMessageDelayed(msg, 400);
    }

    /*
     * 描述：获取当前频道字幕列表
     *
     * 参数：
     *     null
     *
     * 返回值：
     *     null: 失败
     *     非null: 获取成功，返回频道的字幕列表
     *
     */
    public String[] getSubtitleList() {
        sLog.LOGI("getSubtitleList(), enter! ");
        String[] descs = null;

        //check
        if (mHandler.hasMessages(1)
            || (mSvcLivePlay == null)
            || !(mServiceKey > 0)
            || (mServiceKey != mSvcLivePlay.getCurrentServiceKey())) {
            sLog.LOGW("getSubtitleList(), can't get, need re-try! mSvcLivePlay="
                + mSvcLivePlay
                + ", mServiceKey=" + mServiceKey);
            return descs;
        }

        //init
        if (mSubtitleDesc == null || mSubtitleList == null) {
            mSubtitleDesc = null;
            mSubtitleList = null;
            mSubtitleList = mSvcLivePlay.getSubtitleList();
            if (mSubtitleList == null) {
                sLog.LOGW("getSubtitleList(), failed! curSvrKey=" + mServiceKey);
                return descs;
            }
            mSubtitleDesc = getEsDescFromEsList(mSubtitleList, 3);

            //debug
            if (mSubtitleDesc != null) {
                for (String s : mSubtitleDesc) {
                    sLog.LOGD("getSubtitleList(), " + s);
                }
            }
        }
        assert mSubtitleDesc.length == mSubtitleList.size();
        descs = mSubtitleDesc;

        return descs;
    }

    /*
     * 描述：播放字幕
     *
     * 参数：
     *     position  - 要播放的字幕对应的position，取值范围0 -- getSubtitleList返回列表 - 1
     *     style     - 播放字幕时的字幕列表排序风格
     *
     * 返回值：
     *     null
     *
     */
    public void startSubtitle(int position, EsListOrderStyle style) {
        sLog.LOGI("startSubtitle(), enter! position=" + position);

        //check
        if (!(mSubtitleDesc != null && position >= 0 && position < mSubtitleDesc.length)
            || mHandler.hasMessages(1)
            || (mSvcLivePlay == null)
            || !(mServiceKey > 0)
            || (mServiceKey != mSvcLivePlay.getCurrentServiceKey())
            || (mSubtitleList == null)
            || (mSubtitleDesc == null)) {
            sLog.LOGE("startSubtitle(), can't switch! position=" + position
                + ", total=" + ((mSubtitleDesc != null) ? mSubtitleDesc.length : 0));
            return;
        }
        assert mSubtitleDesc.length == mSubtitleList.size();

        // Stays -1 when the first entry is chosen under SelectKeepFirst, and message 5 then
        // carries -1 instead of a stream key. Under Constant, position 0 sends its real key.
        int esKey = -1;
        if (style == EsListOrderStyle.SelectKeepFirst && position == 0) {
            // Choosing the first entry again only returns early once subtitles are already
            // started; otherwise it still starts playback.
            if (mIsSubtitleStart) {
                sLog.LOGI("startSubtitle(), select the default, no need to swtich. ");
                return;
            } else {
                sLog.LOGI("startSubtitle(), start to play default. ");
            }
        } else {
            sLog.LOGI("startSubtitle(), start to play position " + position);

            //esKey
            esKey = mSubtitleList.get(position).esKey;
            assert esKey > 0;

            // As with audio, a null style still starts the subtitle, just without reordering.
            if (style == null) {
                sLog.LOGW("switchMultiAudio(), invalid style!");
            } else if (style == EsListOrderStyle.SelectKeepFirst && mSubtitleList.size() > 1) {
                SvcLivePlay.ElementStream audioInfo = mSubtitleList.get(position);
                String audioStr = mSubtitleDesc[position];
                for (int idx = position - 1; idx >= 0; idx--) {
                    mSubtitleList.set(idx + 1, mSubtitleList.get(idx));
                    mSubtitleDesc[idx + 1] = mSubtitleDesc[idx];
                }
                mSubtitleList.set(0, audioInfo);
                mSubtitleDesc[0] = audioStr;
            }
        }

        //send msg
        mIsSubtitleStart = true;
        mHandler.removeMessages(5);
        Message msg = mHandler.obtainMessage(5, esKey, 0);
        mHandler.sendMessageDelayed(msg, 200);
    }

    /*
     * 描述：停止播放当前频道字幕
     *
     * 参数：
     *     null
     *
     * 返回值：
     *     null
     *
     */
    public void stopSubtitle() {
        sLog.LOGD("stopSubtitle(), enter!");

        //check
        if (mSvcLivePlay == null) {
            sLog.LOGE("stopSubtitle(), invalid param! ");
        } else if (mIsSubtitleStart) {
            mHandler.removeMessages(5);
            int ret = mSvcLivePlay.stopSubtitle();
            if (ret != 0) {
                sLog.LOGE("stopSubtitle(), stop failed! ret=" + ret);
            }
            // Cleared even when the stop call fails, so a later start is not skipped as already
            // running.
            mIsSubtitleStart = false;
        } else {
            sLog.LOGW("stopSubtitle(), not started! ");
        }

        return;
    }

    /*
     * 描述：获取当前频道Teletext列表
     *
     * 参数：
     *     null
     *
     * 返回值：
     *     null: 失败
     *     非null: 获取成功，返回频道的Teletext列表
     *
     */
    public String[] getTeletextList() {
        sLog.LOGI("getTeletextList(), enter! ");
        String[] descs = null;

        //check
        if (mHandler.hasMessages(1)
            || (mSvcLivePlay == null)
            || !(mServiceKey > 0)
            || (mServiceKey != mSvcLivePlay.getCurrentServiceKey())) {
            sLog.LOGW("getTeletextList(), can't get, need re-try! mSvcLivePlay="
                + mSvcLivePlay
                + ", mServiceKey=" + mServiceKey);
            return descs;
        }

        //init
        if (mTeletextDesc == null || mTeletextList == null) {
            mTeletextDesc = null;
            mTeletextList = null;
            mTeletextList = mSvcLivePlay.getTeletextList();
            if (mTeletextList == null) {
                sLog.LOGW("getTeletextList(), failed! curSvrKey=" + mServiceKey);
                return descs;
            }
            mTeletextDesc = getEsDescFromEsList(mTeletextList, 2);
        }
        assert mTeletextDesc.length == mTeletextList.size();
        descs = mTeletextDesc;

        return descs;
    }

    /*
     * 描述：播放Teletext
     *
     * 参数：
     *     position  - 要播放的Teletext对应的position，取值范围0 -- getTeletextList返回列表 - 1
     *     magNum    - 要播放的Teletext magazine number
     *     pageNum    - 要播放的Teletext page number
     *     style     - 播放Teletext时的Teletext列表排序风格
     *
     * 返回值：
     *     null
     *
     */
    public void startTeletext(int position, int magNum, int pageNum, EsListOrderStyle style) {
        sLog.LOGI("startTeletext(), enter! position=" + position);

        //check
        if (!(magNum >= 0 && pageNum >= 0 && position >= 0 && mTeletextDesc != null
                && position < mTeletextDesc.length)
            || mHandler.hasMessages(1)
            || (mSvcLivePlay == null)
            || !(mServiceKey > 0)
            || (mServiceKey != mSvcLivePlay.getCurrentServiceKey())
            || (mTeletextList == null)
            || (mTeletextDesc == null)) {
            sLog.LOGE("startTeletext(), can't switch! position=" + position
                + ", total=" + ((mTeletextDesc != null) ? mTeletextDesc.length : 0));
            return;
        }
        assert mTeletextDesc.length == mTeletextList.size();

        int esKey = -1;
        //magazine number in the high 16 bits, page number in the low 16 bits
        int telNum = (magNum << 16 & 0xFFFF0000) + (pageNum & 0x0000FFFF);
        if (style == EsListOrderStyle.SelectKeepFirst && position == 0) {
            // Skipped only when the same magazine and page are already running; a different page
            // on the first entry is sent again.
            if (mIsTeletextStart && telNum == mTeletextNumber) {
                sLog.LOGI("startTeletext(), select the default, no need to swtich. ");
                return;
            } else {
                sLog.LOGI("startTeletext(), start to play default. telNum=" + telNum);
            }
        } else {
            sLog.LOGI("startTeletext(), start to play position " + position);

            //esKey
            esKey = mTeletextList.get(position).esKey;
            assert esKey > 0;

            if (style == null) {
                sLog.LOGW("switchMultiAudio(), invalid style!");
            } else if (style == EsListOrderStyle.SelectKeepFirst && mTeletextList.size() > 1) {
                SvcLivePlay.ElementStream audioInfo = mTeletextList.get(position);
                String audioStr = mTeletextDesc[position];
                for (int idx = position - 1; idx >= 0; idx--) {
                    mTeletextList.set(idx + 1, mTeletextList.get(idx));
                    mTeletextDesc[idx + 1] = mTeletextDesc[idx];
                }
                mTeletextList.set(0, audioInfo);
                mTeletextDesc[0] = audioStr;
            }
        }

        //send msg
        mIsTeletextStart = true;
        mTeletextNumber = telNum;
        mHandler.removeMessages(6);
        Message msg = mHandler.obtainMessage(6, esKey, telNum);
        mHandler.sendMessageDelayed(msg, 400);
    }

    /*
     * 描述：停止播放当前频道Teletext
     *
     * 参数：
     *     null
     *
     * 返回值：
     *     null
     *
     */
    public void stopTeletext() {
        //check
        if (mSvcLivePlay == null) {
            sLog.LOGE("stopTeletext(), invalid param! ");
        } else if (mIsTeletextStart) {
            mHandler.removeMessages(6);
            int ret = mSvcLivePlay.stopTeletext();
            if (ret != 0) {
                sLog.LOGE("stopTeletext(), stop failed! ret=" + ret);
            }
            mIsTeletextStart = false;
            // Reset so that a later start of the first entry with the same page is not taken as
            // already running.
            mTeletextNumber  = -1;
        } else {
            sLog.LOGW("stopTeletext(), not started! ");
        }

        return;
    }

    /*
     * 描述：获取当前播放的sevice ID，ts ID和orgNetwork ID
     *
     * 参数：
     *     null
     *
     * 返回值：
     *     null - 获取失败
     *     非null - 当前正在播放的program的ID，依次为orgNetwork ID，ts ID和service ID
     * 注：
     *     用于确定当前播放的program
     */
    public int[] getCurrentPlayingProgram() {
        //global
        int nowServiceId = 0;
        int nowTsId = 0;
        int nowOrgNetId = 0;
        int[] programIds = null;

        //check
        if (mProgramShowListCursor == null || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("getCurrentPlayingProgram(), invalid cursor! cursor=" + mProgramShowListCursor);
            return programIds;
        }

        int curPosi = getCurrentCursorPosition();
        // Moves the shared cursor; null is returned when the current position is out of range.
        if (mProgramShowListCursor.moveToPosition(curPosi)) {
            nowServiceId = mProgramShowListCursor.getInt(
                mProgramShowListCursor.getColumnIndex("ServiceId"));
            nowTsId = mProgramShowListCursor.getInt(
                mProgramShowListCursor.getColumnIndex("TsId"));
            nowOrgNetId = mProgramShowListCursor.getInt(
                mProgramShowListCursor.getColumnIndex("OrgNetId"));

            //save
            programIds = new int[] {nowOrgNetId, nowTsId, nowServiceId};
        } else {
            sLog.LOGE("getCurrentPlayingProgram(), invalid cursor! curPosi=" + curPosi
                + ", cursor=" + mProgramShowListCursor);
        }

        return programIds;
    }

    /*
     * 描述：判断当前播放的program是不是给定ID的program
     *
     * 参数：
     *     orgNetId     - 当前要判断的program id
     *     tsId     - 当前要判断的program id
     *     serviceId    - 当前要判断的program id
     *
     * 返回值：
     *     true    - 是给定ID的program
     *     false    - 不是给定ID的program
     */
    public boolean isCurrentPlayingProgram(int orgNetId, int tsId, int serviceId) {
        //init
        int[] currentPlayingServiceIdent = getCurrentPlayingProgram();
        // Also false when the cursor is missing or closed.
        return currentPlayingServiceIdent != null
            && currentPlayingServiceIdent.length == 3
            && currentPlayingServiceIdent[0] == orgNetId
            && currentPlayingServiceIdent[1] == tsId
            && currentPlayingServiceIdent[2] == serviceId;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Inner class */
    public static final class MessageBitFlags {
        /**
         * -1 has every bit set, so ALL covers every flag; it is also the initial value of
         * mGetMessageFlags.
         */
        public static final int ALL                = -1;
        public static final int ProgramBaseInfo    = (1 << 0); //program info including service base info
        public static final int EitPF              = (1 << 1);

        public static int addFlag(int original, int add) {
            // The compound assignment only changes the parameter copy; callers must use the
            // returned value.
            return original |= add;
        }

        public static int deleteFlag(int original, int delete) {
            // Example: deleting EitPF (2) from ALL (-1) gives 0xFFFFFFFD.
            return ~delete & original;
        }
    }

    public static final class EpgPFInfo {
        public String eventName = "";      //current event name
        public long   startTime = 0;
        public long   endTime = 0;

        //当前事件的rating
        //-1代表invalid
        public int    parentRating = -1;
    }

    /*
     * 描述：设置消息获取掩码，在消息发生时，可以设置当前需要哪些消息中的内容
     *
     * 参数：
     *     flags    - 获取信息的掩码，位掩码如下
     *                MessageBitFlags.ProgramBaseInfo: program属性信息，包括service信息
     *                MessageBitFlags.EitPF: 当前播放program的PF EIT信息
     *
     * 返回值：
     *     修改前的消息掩码
     */
    public int setMessageFlags(int flags) {
        // Always returns the value held before the call; when nothing changes that equals the
        // current value.
        if (flags != mGetMessageFlags) {
            sLog.LOGD("setMessageFlags(), change flags from " + Integer.toHexString(mGetMessageFlags)
                + " to " +Integer.toHexString(flags));
            int f = mGetMessageFlags;
            mGetMessageFlags = flags;
            return f;
        }

        return mGetMessageFlags;
    }

    /*
     * 描述：添加消息获取掩码，在消息发生时，可以添加获取的消息中的内容
     *
     * 参数：
     *     flags    - 添加的消息掩码
     *
     * 返回值：
     *     修改前的消息掩码
     */
    public int addMessageFlags(int flags) {
        int dstFlags = MessageBitFlags.addFlag(mGetMessageFlags, flags);
        if (dstFlags != mGetMessageFlags) {
            sLog.LOGD("addMessageFlags(), change flags from " + Integer.toHexString(mGetMessageFlags)
                + " to " +Integer.toHexString(dstFlags));
            int f = mGetMessageFlags;
            mGetMessageFlags = dstFlags;
            return f;
        }

        return mGetMessageFlags;
    }

    /*
     * 描述：删除消息获取掩码，在消息发生时，可以删除获取的消息中的内容
     *
     * 参数：
     *     flags    - 要删除的消息掩码
     *
     * 返回值：
     *     修改前的消息掩码
     */
    public int deleteMessageFlags(int flags) {
        int dstFlags = MessageBitFlags.deleteFlag(mGetMessageFlags, flags);
        if (dstFlags != mGetMessageFlags) {
            sLog.LOGD("deleteMessageFlags(), change flags from " + Integer.toHexString(mGetMessageFlags)
                + " to " +Integer.toHexString(dstFlags));
            int f = mGetMessageFlags;
            mGetMessageFlags = dstFlags;
            return f;
        }

        return mGetMessageFlags;
    }

    /*
     * 描述：按当前的消息获取掩码获取当前频道的消息
     *       MessageBitFlags.ProgramBaseInfo: program属性信息，包括service信息
     *       MessageBitFlags.EitPF: 当前播放program的PF EIT信息
     *
     * 返回值：
     *     null: 失败
     *     非null: 获取成功，返回频道信息
     */
    public ContentValues getMessage() {
        ContentValues cvs = null;
        int flags = mGetMessageFlags;
        // Zero selects nothing. Flags with neither known bit set also end with null, because
        // nothing below fills cvs.
        if (flags == 0) {
            sLog.LOGW("getMessage(), invalid flags! flags=" + flags);
            return cvs;
        }

        //check
        if (mProgramShowListCursor == null || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("getMessage(), invalid cursor! cursor=" + mProgramShowListCursor);
            return cvs;
        }

        sLog.LOGD("getMessage(), enter! flags=" + Integer.toHexString(flags)
            + ", cursorPosition=" + mProgramShowListCursor.getPosition()
            + ", curCursorPosition=" + getCurrentCursorPosition()
            + ", lastCursorPosition=" + getLastCursorPosition());

        //get
        boolean isCvsUsed = false;
        // Also leaves the cursor at the current position; base info is skipped when that position
        // is out of range.
        if ((flags & MessageBitFlags.ProgramBaseInfo) == MessageBitFlags.ProgramBaseInfo
                && mProgramShowListCursor.moveToPosition(getCurrentCursorPosition())
                && !mProgramShowListCursor.isBeforeFirst()
                && !mProgramShowListCursor.isAfterLast()) {
            //init content values
            if (!isCvsUsed) {
                cvs = new ContentValues();
                isCvsUsed = true;
            }

            //set
            cvs.put("ServiceId",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("ServiceId")));
            cvs.put("TsId",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("TsId")));
            cvs.put("OrgNetId",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("OrgNetId")));
            cvs.put("PictureUrl",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("PictureUrl")));
            cvs.put("LogicNum",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("LogicNumber")));
            cvs.put("channel",
                mProgramShowListCursor.getString(
                    mProgramShowListCursor.getColumnIndex("ServiceName")));
            cvs.put("favorite",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("FavoriteFlag")));
            cvs.put("PcrPid",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("PcrPid")));
            cvs.put("VideoStreamPid",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("VideoStreamPid")));
            cvs.put("AudioStreamPid",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("AudioStreamPid")));

            cvs.put("NetworkName",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("NetworkName")));

            // Defaults to 1 when there is no config service, so VolBalance then comes from the
            // cursor as an int; otherwise it is stored as a String, so readers must accept both
            // types.
            int audioModeSaveStyle = 1;
            if(null != mSvcSysConfig){
                audioModeSaveStyle = mSvcSysConfig.getAudioModeSaveStyle();
            } else {
                sLog.LOGE("getMessage(), mSvcSysConfig = " + mSvcSysConfig);
            }
            if(1 == audioModeSaveStyle){
                cvs.put("VolBalance", mProgramShowListCursor.
                        getInt(mProgramShowListCursor.
                                getColumnIndex("VolBalance")));
            } else {
                cvs.put("VolBalance", String.valueOf(getAudioMode()));
            }

            //1 - locked, 0 - unlocked
            cvs.put("lock",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("LockFlag")) != 0);
            cvs.put("free",
                mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("FTAFlag")) != 0);

            //check StarAdv or IVIP exist
            String starAdvVersion = Config.getInstance().getStarAdvVersion();
            // The version "n/a" marks a module as absent; either module being present enables this
            // block.
            boolean starAdvValid = !"n/a".equals(starAdvVersion);
            String ivipVersion = Config.getInstance().getIVIPVersion();
            boolean ivipValid = !"n/a".equals(ivipVersion);
            if (starAdvValid || ivipValid) {
                int serviceId = mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("ServiceId"));
                int tsId = mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("TsId"));
                int orgNetId = mProgramShowListCursor.getInt(
                    mProgramShowListCursor.getColumnIndex("OrgNetId"));
                sLog.LOGD("getMessage(), servId=" + serviceId + ", tsId=" + tsId
                    + ", orgNetId=" + orgNetId);
                // Ad modules are told of the service change only in Primary mode, and the program
                // bar bitmap is fetched only when serviceChanged returns 0.
                if (mPlayMode == LivePlayMode.Primary) {
                    if (starAdvValid
                        && JniStarControl.serviceChanged(serviceId, tsId, orgNetId) == 0) {
                        sLog.LOGD("getMessage(), StarAdv[" + starAdvVersion + "] "
                            + "service channge! ");
                        StarControl.getMenuAdBitmap(StarControl.AdType.ProgramBar,
                            StarControl.AdBitmapConfig.ARGB_8888);
                    }
                    if (ivipValid
                        && JniIVIPControl.serviceChanged(serviceId, tsId, orgNetId) == 0) {
                        sLog.LOGD("getMessage(), IVIP[" + ivipVersion + "] "
                            + "service channge! ");
                        IVIPControl.getMenuAdBitmap(IVIPControl.AdType.ProgramBar,
                            IVIPControl.AdBitmapConfig.ARGB_8888);
                    }
                }
            }
        }

        // With no PF cursor no EPG keys are added, and cvs stays null if base info was not added
        // either.
        if ((flags & MessageBitFlags.EitPF) == MessageBitFlags.EitPF) {
            Cursor cur = getEpgEventsByUri(Epg.URI.PF);
            if (cur != null) {
                if (!isCvsUsed) {
                    cvs = new ContentValues();
                    isCvsUsed = true;
                }

                //format pf info
                EpgPFInfo[] epgPFInfo = formatEpgPfInfo(cur);
                // When formatting fails the previous PF info is kept and reported again.
                if (epgPFInfo != null) {
                    mEpgPFInfo = epgPFInfo;
                }

                //close cursor
                cur.close();

                //save
                if (mEpgPFInfo.length > 0 && mEpgPFInfo[0] != null) {
                    cvs.put("pName", mEpgPFInfo[0].eventName);
                    cvs.put("pStartTime", mEpgPFInfo[0].startTime);
                    cvs.put("pEndTime", mEpgPFInfo[0].endTime);
                    sLog.LOGD("getMessage(), mEpgPFInfo[0]: eventName=" + mEpgPFInfo[0].eventName
                        + ", startTime=" + mEpgPFInfo[0].startTime
                        + ", endTime=" + mEpgPFInfo[0].endTime);
                }

                if (mEpgPFInfo.length > 1 && mEpgPFInfo[1] != null) {
                    cvs.put("fName", mEpgPFInfo[1].eventName);
                    cvs.put("fStartTime", mEpgPFInfo[1].startTime);
                    cvs.put("fEndTime", mEpgPFInfo[1].endTime);
                    sLog.LOGD("getMessage(), mEpgPFInfo[1]: eventName=" + mEpgPFInfo[1].eventName
                        + ", startTime=" + mEpgPFInfo[1].startTime
                        + ", endTime=" + mEpgPFInfo[1].endTime);
                }
            }
        }

        return cvs;
    }
}
