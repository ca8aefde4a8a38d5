package android.ccdt.dvb;

import android.ccdt.dvb.data.AudioMode;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.dvb.utils.ElementStreamNamer;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public final class LivePlayHelper {

	private static DvbLog sLog = new DvbLog(LivePlayHelper.class);
	public static final int TS_UPDATE_TYPE_EVENT = 0;
	public static final int TS_UPDATE_TYPE_RESERVE = 1;
	public static final int REF_UPDATE_TYPE_EVENT = 0;
	public static final int REF_UPDATE_TYPE_PLAY = 1;
	public static final String ADJUST_TIME_ZONE = "cn.mivinex.dvbplayer.utils.LivePlayHelper.ADJUST_TIME_ZONE";
	/**
	 * This is static and shared by every helper instance. It is reset whenever any instance sees a
	 * local date change.
	 */
	public static int updateEpgOffset = 0;

	/**
	 * One helper per play mode.
	 */
	private static Map<LivePlayMode, LivePlayHelper> msInstances = new HashMap<LivePlayMode, LivePlayHelper>();
	private static boolean msPreLoadActions = false;
	private static boolean HidePipVideo = false;
	private static boolean PipMainSwitch = false;

	public static final class EpgPFInfo {
		public String eventName = "";
		public long startTime = 0;
		public long endTime = 0;
		public int parentRating = -1;
	}

	public static final String PLAY_RESERVE_PROGRAM = "PlayReserveProgram";
	public static final String SETTINGS_MENU_LOCK = "MenuLock";

	private String projectName = "Common";
	private Context mContext = null;
	private SvcLivePlay mSvcLivePlay = null;
	private LivePlayMode mPlayMode = LivePlayMode.MaxNum;
	private Cursor mProgramShowListCursor = null;
	private Cursor mMonitorListCursor = null;
	private List<Cursor> mMonitorTsCursor = new ArrayList<Cursor>();
	private Cursor mMonitorRefCursor = null;
	private boolean mVideoMute = false;
	private Rect mCurVideoRect = null;

	private int mServiceKey = -1;
	private StServiceIdent mServiceIdent = new StServiceIdent();
	private int mServiceType = 255;
	private int mServiceStartCnt = 0;
	private int mReceiveStartCnt = 0;
	private boolean mIsPlayingStart = false;
	private int mLogicNum = -1;
	private int mAudioLevelCount = 32;
	/**
	 * This depends on declaration order: mAudioLevelCount is initialised first, so the level
	 * starts at 32 / 2 = 16.
	 */
	private int mCurAudioLevel = mAudioLevelCount / 2;
	private int mPlayListServiceType = -1;
	private long mLivePlayTimeStamp = 0;
	private int mLastTvPosition = -1;
	private int mCurrentTvPosition = -1;
	private int mLastBcPostion = -1;
	private int mCurrentBcPosition = -1;
	private boolean isNvodShow = false;
	private boolean isNvodProStart = false;
	private int mNvodShowDateCnt = 1;
	private int mGetMessageFlags = -1;

	private boolean isLongPress = false;
	/**
	 * Two entries. Only index 0's parentRating is consulted by the lock check in onPlayStart.
	 */
	private EpgPFInfo[] mEpgPFInfo = { new EpgPFInfo(), new EpgPFInfo() };
	private ElementStreamNamer mEsNamer = new ElementStreamNamer();

	private int mLocalMjd = 0;
	private Uri mLocalEpgUri = null;
	private Cursor mCurNvodRefCursor = null;

	private String[] mMultiAudioDesc = null;
	private Vector<SvcLivePlay.ElementStream> mMultiAudioList = null;

	//teletext list
	private String[] mTeletextDesc = null;
	private Vector<SvcLivePlay.ElementStream> mTeletextList = null;
	private boolean mIsTeletextStart = false;
	private int mTeletextNumber = -1;

	//subtitle list
	private String[] mSubtitleDesc = null;
	private Vector<SvcLivePlay.ElementStream> mSubtitleList = null;

	private boolean mIsSubtitleStart = false;

	private int mCurrentTpKey = -1;
	private boolean mbRequestPlaySame = false;
	private int refUpdateType = 0;
	private int tsUpdateType = 0;

	private final SvcLivePlay.OnEventListener svcLivePlayListener = new SvcLivePlay.OnEventListener() {

		@Override
		public void onPlayStart() {
			sLog.LOGD("onPlayStart(), mode=" + mPlayMode + ", receiveStartCnt=" + mReceiveStartCnt);
			// Every reply is counted, including ones that arrive while locked or after the try
			// block fails, so the request/reply comparison below stays aligned.
			++mReceiveStartCnt;

			if (mContext != null) {
				boolean isProgramLocked = false;
				try {
					// A single-pass loop, so the parent-rating match can break out and skip the
					// menu-lock check.
					do {
						if (mSvcSysConfig != null && mEpgPFInfo != null && mEpgPFInfo.length >= 1 && mEpgPFInfo[0] != null) {
							final int sysRating = mSvcSysConfig.getParentRating();
							final int eventRating = mEpgPFInfo[0].parentRating;
							// The rating locks only when both ratings are positive and the event's
							// rating exceeds the system's. The default -1 never locks.
							if (sysRating > 0 && eventRating > 0 && eventRating > sysRating) {
								sLog.LOGD("onPlayStart(), parent rating locked. playMode=" + mPlayMode + ", sysRating=" + sysRating
											+ ", eventRating=" + eventRating);
								isProgramLocked = true;
								break;
							}
						}
                        
                        boolean menuLock = Settings.System.getInt(mContext.getContentResolver(), SETTINGS_MENU_LOCK, 0) == 0 ? false : true;
                        // The stored id, type and lock flag are refreshed only when the stored
                        // service differs from the current one. A same-service replay keeps the
                        // persisted lock flag.
                        if (!mbRequestPlaySame) {
                            final int playServId = DvbSystem.getInt(mContext.getContentResolver(), "PlayServId" + String.valueOf(mPlayMode), -1);
                            final int playServType = DvbSystem.getInt(mContext.getContentResolver(), "PlayServType" + String.valueOf(mPlayMode), -1);

                            if (playServId != mServiceIdent.serviceId || mServiceType != playServType) {
                                // The lock flag is read from the monitor cursor's current row, so
                                // that cursor must already sit on the playing service. A null
                                // cursor throws into the catch below.
                                final int bLock = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("LockFlag"));
                                sLog.LOGD("handleMessage(), bLock. = " + bLock);

                                DvbSystem.putInt(mContext.getContentResolver(), "PlayServId" + String.valueOf(mPlayMode),
                                		mServiceIdent.serviceId);
                            
                                DvbSystem.putInt(mContext.getContentResolver(), "PlayLock" + String.valueOf(mPlayMode),
                                        bLock == 0 ? 0 : 1);

                                DvbSystem.putInt(mContext.getContentResolver(), "PlayServType" + String.valueOf(mPlayMode),
                                		mServiceIdent.extIdent);
                            }
                        }

                        // This is read back from the store rather than from the local bLock, so a
                        // same-service replay uses the value saved earlier.
                        boolean bLock = DvbSystem.getInt(mContext.getContentResolver(), "PlayLock" + String.valueOf(mPlayMode), 0) == 0 ? false : true;

                        if (bLock && menuLock) {
                            sLog.LOGD("onPlayStart(), program locked. playMode=" + mPlayMode + ", menuLock=" + menuLock + ", lockFlag=" + bLock);
                            isProgramLocked = true;
                        }

					} while (false);
                    // NVOD playback is never blocked, whatever the rating or lock checks decided.
                    if (isNvodShow || isNvodProStart) {
                        isProgramLocked = false;
                    }
                    
					if (isProgramLocked) {
						sLog.LOGD("onPlayStart(), program locked. servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
						if (mSvcLivePlay != null) {
							// A blank stop is used so that the locked program's last frame is not
							// left on screen.
							mSvcLivePlay.stop(VideoStopMode.Blank);
						}
                        if (mPlayMode == LivePlayMode.Primary && mMonitorListCursor != null && !mMonitorListCursor.isClosed()) {
                            // A negative position cannot be read. The helper re-seeks through
                            // mLogicNum, which must have an entry in the map, or the unboxing
                            // throws into the catch.
                            if (mMonitorListCursor.getPosition() < 0) {
                                sLog.LOGW("cursor pos error, move to current program!");
                                mMonitorListCursor.moveToPosition(mLogicNumberToCursorPosition.get(mLogicNum));
                            }
                            final int serviceKey = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("_id"));
                            SvcLivePlay.saveLastPlayService(mContext, serviceKey);
                        }
                        
						if (mListenerWrapper != null) {
							mListenerWrapper.onCurrentLockFlagChanged(true);
						}
					} else {
						if (mVideoMute) {
							setVideoMute(false);
						}
						if (mListenerWrapper != null) {
							mListenerWrapper.onCurrentLockFlagChanged(false);
						}
					}
				} catch (Exception e) {
					sLog.LOGE("onPlayStart(), read DvbSystem data failed!");
				}
			}

			// Only replies up to the number of start requests are forwarded. Surplus replies are
			// logged and dropped.
			if (mReceiveStartCnt <= mServiceStartCnt) {
				sLog.LOGD("onPlayStart(), requestCnt=" + mServiceStartCnt + ", replyCnt=" + mReceiveStartCnt
							+ ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
				if (mListenerWrapper != null) {
					mListenerWrapper.onPlayStart(mServiceStartCnt, mReceiveStartCnt);
				}
			} else {
				sLog.LOGD("onPlayStart(), reply exceed request! requestCnt=" + mServiceStartCnt + ", replyCnt=" + mReceiveStartCnt
							+ ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			}

		}

		@Override
		public void onPlayStop() {
			sLog.LOGD("onPlayStop(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			if (mListenerWrapper != null) {
				mListenerWrapper.onPlayStop();
			}
		}

		@Override
		public void onServiceUpdate() {
			sLog.LOGD("onServiceUpdate(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			if (mListenerWrapper != null) {
				mListenerWrapper.onServiceUpdate();
			}
		}

		// Handler messages: 15/16 transponder update (start/over), 17/18 network update (start/over)
		@Override
		public void onTransponderServiceUpdate() {
			sLog.LOGD("onTransponderServiceUpdate(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			// Both the start and over messages are cleared first, so at most one
			// transponder-update state is pending and the latest one wins.
			mHandler.removeMessages(15);
			mHandler.removeMessages(16);
			mHandler.sendEmptyMessageDelayed(15, 0);
		}

		@Override
		public void onTransponderServiceUpdateOver() {
			sLog.LOGD("onTransponderServiceUpdateOver(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			mHandler.removeMessages(15);
			mHandler.removeMessages(16);
			mHandler.sendEmptyMessageDelayed(16, 0);
		}

		@Override
		public void onNetworkServiceUpdate() {
			sLog.LOGD("onNetworkServiceUpdate(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			// This is the same pairing as the transponder case, applied to the network update
			// messages 17 and 18.
			mHandler.removeMessages(17);
			mHandler.removeMessages(18);
			mHandler.sendEmptyMessageDelayed(17, 0);
		}

		@Override
		public void onNetworkServiceUpdateOver() {
			sLog.LOGD("onNetworkServiceUpdateOver(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			mHandler.removeMessages(17);
			mHandler.removeMessages(18);
			mHandler.sendEmptyMessageDelayed(18, 0);
		}

		@Override
		public void onAudioVolumeChanged(int volume) {
			final int oldLevel = mCurAudioLevel;
			final int newLevel = getAudioLevelFromVolume(volume);
			// The level is stored only on a real change, so repeated volume callbacks with the
			// same level are ignored.
			if (newLevel != oldLevel) {
				sLog.LOGD("onAudioVolumeChanged(), audio volume changed by LivePlay!"
				            + " volume=" + volume + ", level={new=" + newLevel + ", old=" + oldLevel + "}");
				mCurAudioLevel = newLevel;
			}
		}

		@Override
		public void onAudioModeChanged(AudioMode mode) {
			sLog.LOGD("onAudioModeChanged(), mode=" + mPlayMode + ", audioMode=" + mode);
		}

		@Override
		public void onTunerSignalChanged(int signalStrength, int signalQuality, int bitErrorRate) {
			if (mListenerWrapper != null) {
				mListenerWrapper.onTunerSignalChanged(signalStrength, signalQuality, bitErrorRate);
			}
		}

		@Override
		public void onStreamLost() {
			sLog.LOGD("onStreamLost(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			if (mListenerWrapper != null) {
				mListenerWrapper.onStreamLost();
			}
		}

		@Override
		public void onStreamResume() {
			sLog.LOGD("onStreamResume(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			if (mListenerWrapper != null) {
				mListenerWrapper.onStreamResume();
			}
		}

		@Override
		public void onDisableSwitchProgram() {
			sLog.LOGD("onDisableSwitchProgram(), mode=" + mPlayMode);
			if (mListenerWrapper != null) {
				mListenerWrapper.onDisableSwitchProgram();
			}
		}

		@Override
		public void onEnableSwitchProgram() {
			sLog.LOGD("onEnableSwitchProgram(), mode=" + mPlayMode);
			if (mListenerWrapper != null) {
				mListenerWrapper.onEnableSwitchProgram();
			}
		}

		@Override
		public void onChangeServiceOverTime(StServiceIdent serviceIdent, long changeServiceTimeMs) {
			sLog.LOGD("onChangeServiceOverTime(), changeServiceTimeMs=" + changeServiceTimeMs);
			if (mListenerWrapper != null) {
				mListenerWrapper.onChangeServiceOverTime(serviceIdent, changeServiceTimeMs);
			}
		}
	};

	private SvcSysConfig.OnEventListener svcSysConfigListener = new SvcSysConfig.OnEventListener() {

		@Override
		public void onTimeZoneAdjusted(int timeZone) {
			sLog.LOGI("onTimeZoneAdjusted(), sync time zone! timeZone=" + timeZone);
		}

		@Override
		public void onTimeAdjusted(int mjd, int hmsBcd) {
			// Only a date strictly above 40000 and a BCD time below 0x240000 (24:00:00) are
			// accepted; anything else, or a missing config service, leaves the local date and the
			// EPG unchanged.
			if (!(mjd > 40000 && hmsBcd >= 0 && hmsBcd < 0x240000) || mSvcSysConfig == null) {
				sLog.LOGI("onTimeAdjusted(), invalid param! mjd=" + mjd + ", hmsBcd=" + hmsBcd + ", mSvcSysConfig=" + mSvcSysConfig);
				return;
			}

			sLog.LOGI("onTimeAdjusted(), sync time! mjd=" + mjd + ", hmsBcd=0x" + Integer.toHexString(hmsBcd) + " updateEpgOffset = " + updateEpgOffset);

			int localMjd = mjd;
			final long timeUtcSecond = TimeUtils.HmsBcd.getTotalSecondFromBcd(hmsBcd);
			final int curTimeZoneOffset = mSvcSysConfig.getTimeZoneOffset();
			// The offset is added in seconds to the UTC time of day to find a day rollover. For
			// example, offset +28800 with 20:00:00 UTC gives 72000 + 28800 = 100800, which is at
			// least 86400, so the local date is mjd + 1. Offset -18000 with 02:00:00 UTC gives
			// -10800, so it is mjd - 1.
			if (curTimeZoneOffset > 0 && (curTimeZoneOffset + timeUtcSecond) >= 24 * 60 * 60) {
				localMjd = mjd + 1;
			} else if (curTimeZoneOffset < 0 && curTimeZoneOffset + timeUtcSecond < 0) {
				localMjd = mjd - 1;
			}

			if (localMjd != mjd) {
				sLog.LOGI("onTimeAdjusted(), timeUtcSecond=" + timeUtcSecond + ", curTimeZoneOffset=" + curTimeZoneOffset);
			}

			// The EPG offset is reset and the EPG is reloaded only when the local date actually
			// changes, not on every sync.
			if (localMjd != mLocalMjd) {
				sLog.LOGI("onTimeAdjusted(), mjd changed when sync time! localMjd: (old)=" + mLocalMjd + ", (new)=" + localMjd);
				mLocalMjd = localMjd;
				updateEpgOffset = 0;
                updateEpgEventsByLocalUri(mLocalEpgUri);
			}

			// This is broadcast on every valid sync, even when the date is unchanged. mContext is
			// dereferenced here without a null check.
			final Intent timeAdjustBc = new Intent("cn.mivinex.dvbplayer.utils.LivePlayHelper.ADJUST_TIME");
			timeAdjustBc.putExtra("mjd", localMjd);
			mContext.sendBroadcast(timeAdjustBc);
		}

		@Override
		public void onDateChanged(int fromMjd, int toMjd) {
		}

		@Override
		public void onAudioVolumeChanged(int volume) {
			final int oldLevel = mCurAudioLevel;
			final int newLevel = getAudioLevelFromVolume(volume);
			if (newLevel != oldLevel) {
				sLog.LOGI("onAudioVolumeChanged(), audio volume changed by SysConfig!"
				            + " volume=" + volume + ", level={new=" + newLevel + ", old=" + oldLevel + "}");
				mCurAudioLevel = newLevel;
			}
		}

		@Override
		public void onAudioModeChanged(AudioMode mode) {
			sLog.LOGI("onAudioModeChanged(), audio mode changed by config service! mode=" + mode);
		}
	};

    /**
     * This is declared after the listeners that use it. They read it only when called, so it may
     * still be null at that point, and they check for that.
     */
    private SvcSysConfig mSvcSysConfig = null;
    private int mPipCursorPosition = -1;

    private ContentObserver pfObserver, epgObserver, nvodRefObserver,
            nvodTsObserver, programObserver, showControlNotifyObserver,
            statusChangedNotifyObserver;

    private final Set<OnEventListener> mPlayerListeners;
	private OnEventListener mListenerWrapper;
    private Handler mHandler;
    private boolean mIsOpened = false;
    /**
     * This maps a logic number to a cursor row. It is used to recover a valid row when the monitor
     * cursor position is negative.
     */
    private final Map<Integer, Integer> mLogicNumberToCursorPosition = new TreeMap<Integer, Integer>();
    private final Map<Integer, Integer> mServiceKeyToCursorPosition = new TreeMap<Integer, Integer>();
    private final Set<Integer> mSkippedCursorPosition = new HashSet<Integer>();

}
