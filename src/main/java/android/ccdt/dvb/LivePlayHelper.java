/*
 * Drives live DVB playback for one main player and one picture-in-picture player, with one helper
 * per LivePlayMode. A play list is built from the program provider into two cursors over the same
 * query: a narrow monitor cursor that switching moves, and a wide show cursor that callers read
 * for display. Maps from logic number and service key to row position speed up lookups. Every
 * switch only moves the monitor cursor and queues a message on mHandler, whose handler re-checks
 * the cursor before calling SvcLivePlay, steers pip from the primary and schedules follow-up work
 * such as FCC preparation. Player, config and content-provider events come back as handler
 * messages or callbacks and fan out to registered OnEventListeners through mListenerWrapper. The
 * expected order is getInstance (which opens), then switchPlayList or initPipPlayList, then
 * StartProgram or a switch, with close releasing everything.
 */
package android.ccdt.dvb;

import android.ccdt.config.Config;
import android.ccdt.data.PropertyKeys;
import android.ccdt.dvb.data.AudioMode;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.ServiceType;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.TunerType;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.dvb.data.VideoWindow;
import android.ccdt.dvb.jni.JniLivePlay;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.Notification;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.Reserve;
import android.ccdt.dvb.provider.UsersData;
import android.ccdt.dvb.provider.utils.ProgramUtils;
import android.ccdt.dvb.svc.SvcDvbUpdate;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.dvb.svc.SvcSysInfo;
import android.ccdt.dvb.utils.ElementStreamNamer;
import android.ccdt.dvb.utils.LogicNumberDescString;
import android.ccdt.dvb.utils.LogicNumberGenerator;
import android.ccdt.ivip.IVIPControl;
import android.ccdt.ivip.jni.JniIVIPControl;
import android.ccdt.star.StarControl;
import android.ccdt.star.jni.JniStarControl;
import android.ccdt.utils.CursorHelper;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 直播播放助手类。主要完成主、子播放的参数配置、资源申请、播放切换等功能
 * One instance per LivePlayMode. Each holds its play-list cursors and lookup caches. PIP methods
 * read the primary instance's fields directly.
 * Switches live programs by logic number, ES PIDs, service ids, name or cursor position, and
 * tracks the current and last position in the monitor cursor. It queues play requests to mHandler
 * and converts between volume 0..100 and audio levels.
 */
public final class LivePlayHelper {


	/*
	 * Debugging tools
	 */
	private static DvbLog sLog = new DvbLog(LivePlayHelper.class);
	/**
	 * The values 0 and 1 match what the observers store in tsUpdateType before onNvodTsEventUpdate
	 * is called: the timeshift-table observer stores 0 and the EPG/reserve observer stores 1.
	 */
	public static final int TS_UPDATE_TYPE_EVENT = 0;
	public static final int TS_UPDATE_TYPE_RESERVE = 1;
	/**
	 * refUpdateType takes these values: it becomes 1 when the delayed reference update posted by
	 * startProgramForNvodInner fires, and goes back to 0 after each onNvodRefEventUpdate call.
	 */
	public static final int REF_UPDATE_TYPE_EVENT = 0;
	public static final int REF_UPDATE_TYPE_PLAY = 1;
	public static final String ADJUST_TIME_ZONE = "cn.mivinex.dvbplayer.utils.LivePlayHelper.ADJUST_TIME_ZONE";
	/**
	 * Static and public, so every instance and any caller share it. It is the number of days after
	 * today that a guide (Epg.URI.EPG) refresh asks for, and negative values fall back to today.
	 * onTimeAdjusted resets it to 0 whenever the local date changes. Example: 2 makes a guide
	 * refresh query the MJD of the day after tomorrow.
	 */
	public static int updateEpgOffset = 0;

	/*
	 * One helper per LivePlayMode. The play handler looks up the Secondary entry here so that
	 * the Primary helper can steer picture-in-picture.
	 * One helper per LivePlayMode. A secondary instance looks up the primary here to avoid playing
	 * the same program.
	 * Helper instances, one per play mode.
	 * One helper is kept per LivePlayMode. unlockProgram reads the Primary and Secondary entries
	 * from this map to decide whether to skip playing and which other listener to notify.
	 */
	// one instance per play mode
	private static Map<LivePlayMode, LivePlayHelper> msInstances = new HashMap<LivePlayMode, LivePlayHelper>();
	// whether preloadActions has been called.
	private static boolean msPreLoadActions = false;
	/*
	 * Static, so every instance shares it. It is set when pip is closed because main switched to
	 * pip's service, and cleared when main moves to a different service and pip is reopened.
	 * Static, so the value is shared by every instance of this helper.
	 */
	private static boolean HidePipVideo = false;
	/**
	 * Set by switchMainPip just before main switches to pip's logic number. When main's play
	 * handler then finds pip on the same service and the listeners answer HidePipVideo, the flag
	 * is consumed (set back to false) instead of closing pip, so the swap does not hide the pip
	 * window.
	 */
	private static boolean PipMainSwitch = false;
	/*  program play  */
	private static final int	MSG_PROGRAM_PLAY = 1;
	/**
	 * arg1 carries the program key. The handler starts it with startRaw and without the cursor
	 * checks used for MSG_PROGRAM_PLAY.
	 */
	private static final int	MSG_NVOD_PLAY = 2;
	/**
	 * arg1 is the service key and arg2 the cursor position. The message is posted 200 ms after a
	 * play request for a service identity different from the previous one.
	 */
	private static final int	MSG_FCC_PREPARE = 3;
	/**
	 * arg1 is the chosen audio ES key. The service key is read from mServiceKey when the message
	 * runs, not when it is posted.
	 */
	private static final int	MSG_AUDIO_START = 4;
    /**
     * arg1 is the subtitle ES key, or -1 to let the player start its default subtitle.
     */
    private static final int    MSG_SUBTITLE_START = 5;
	private static final int    MSG_TELETEXT_START = 6;

	/* epg */
	private static final int	MSG_UPDATE_EXTENDS_PF = 7;
	/**
	 * Posted by epgObserver for EPG or reserve changes while no NVOD view is shown.
	 */
	private static final int	MSG_UPDATE_EXTENDS_GUIDE = 8;
	/**
	 * Only the delayed message from startProgramForNvodInner carries arg1 = 1. That value turns
	 * NVOD display on and sets refUpdateType to 1 before listeners are told.
	 */
	private static final int	MSG_UPDATE_EXTENDS_NVOD_REF = 9;
	private static final int	MSG_UPDATE_EXTENDS_NVOD_TS = 10;
	/**
	 * Posted 500 ms after a program-table change. The delay is restarted by each further change.
	 */
	private static final int	MSG_UPDATE_EXTENDS_PROGRAM = 11;

	/* notification */
	private static final int	MSG_NOTIFY_SHOW_CONTROL = 12;
	private static final int	MSG_NOTIFY_STATUS_CHANGED = 13;

	/* others */
	private static final int	MSG_SET_VIDEO_WINDOW = 14;
	/**
	 * Posted with zero delay by the SvcLivePlay callbacks. Each callback first removes both
	 * messages of its begin/end pair, so a begin quickly followed by an end delivers only the end.
	 */
	private static final int	MSG_TRANSPONDER_SERVICE_UPDATE = 15;
	private static final int	MSG_TRANSPONDER_SERVICE_UPDATE_OVER = 16;
	private static final int	MSG_NETWORK_SERVICE_UPDATE = 17;
	private static final int	MSG_NETWORK_SERVICE_UPDATE_OVER = 18;

	/*
	 * Holds one present or following event. Zero times and parentRating -1 are the unset values.
	 * Present/following event info.
	 */
	//current event name
	//当前事件的rating
	//-1代表invalid
	public static final class EpgPFInfo {
		public String eventName = "";
		/**
		 * Milliseconds, built in formatEpgPfInfo by TimeUtils.getEventBeginTime. endTime adds the
		 * BCD duration converted to seconds and multiplied by 1000.
		 */
		public long startTime = 0;
		public long endTime = 0;
		public int parentRating = -1;
	}

	/**
	 * Same key string that the project-specific AllService branch of switchPlayList reads and
	 * writes in DvbSystem, with a default of 1.
	 */
	public static final String PLAY_RESERVE_PROGRAM = "PlayReserveProgram";
	/**
	 * Settings.System key read in onPlayStart. Any nonzero value turns on the check against the
	 * stored PlayLock flag.
	 */
	public static final String SETTINGS_MENU_LOCK = "MenuLock";

	/**
	 * Replaced in the constructor by Config's project name. switchPlayList and startProgramForNvod
	 * compare it, ignoring case, to turn on project-specific branches.
	 */
	private String projectName = "Common";
	/*
	 * Application context.
	 */
	// the context in current thread which create this object
	private Context mContext = null;
	/*
	 * Service for low-level program player
	 */
	private SvcLivePlay mSvcLivePlay = null;
	/*
	 * MaxNum marks an unset mode. refreshPlayList only logs an error for it.
	 * MaxNum means no mode has been assigned yet.
	 * Stays MaxNum until another mode is assigned, so the audio methods throw
	 * InvalidPlayModeException until then.
	 * MaxNum is the starting value. The mode held here is appended to the DvbSystem keys written
	 * in setProgramLock.
	 */
	private LivePlayMode mPlayMode = LivePlayMode.MaxNum;
	// the list of the program play, the show service cursor;
	private Cursor mProgramShowListCursor = null;
	// the cursor of the program play list, positioned at the current service
	// 用于UI所有TV/BC列表
	private Cursor mMonitorListCursor = null;
	// TV/BC，用于播放切换等
	private List<Cursor> mMonitorTsCursor = new ArrayList<Cursor>();
	// NVOD类时间轴cursor
	private Cursor mMonitorRefCursor = null;
	/**
	 * Tracks only successful setVideoMute calls. onPlayStart calls setVideoMute(false) when a
	 * newly started program is not locked and this flag is true.
	 */
	private boolean mVideoMute = false;
	/**
	 * Passed to every start call the handler makes, so a rectangle stored while a play is queued
	 * reaches that play. It stays null until setVideoWindowRect or updateVideoWindowRect stores
	 * one.
	 */
	private Rect mCurVideoRect = null;

	/*
	 * The PIP start treats a primary value <= 0 as main play not running.
	 * -1 means no service; every check requires a key greater than 0.
	 * A value <= 0 is treated by getProperty as no program playing.
	 * -1 means no service has been chosen. unlockProgram refuses any key of 0 or less.
	 * Both fields start at -1 until a program is set.
	 */
	//current program list cursor
	private int mServiceKey = -1;
	/**
	 * Identity of the last program accepted by the play handler. Each new request is compared with
	 * it to tell a repeat of the same service from a new one.
	 */
	private StServiceIdent mServiceIdent = new StServiceIdent();
	/**
	 * 255 until the first play. refreshAfterProgramListUpdate restores the position only for types
	 * 1 and 2, and the primary steers pip only when this is 1.
	 */
	private int mServiceType = 255;
	/**
	 * Request and reply counters for the current service. The handler resets them to 1 and 0 for a
	 * new identity and adds one request for a repeat. onPlayStart adds one reply and forwards
	 * onPlayStart to listeners only while replies do not exceed requests.
	 */
	private int mServiceStartCnt = 0;
	private int mReceiveStartCnt = 0;
	// Service
	// key
	// show
	private boolean mIsPlayingStart = false;
	//inverse is stop
	private int mLogicNum = -1;
	/**
	 * Number of volume steps exposed to callers, 1..100. setVolume levels range from 0 to this
	 * value, and both volume conversions divide 100 by it.
	 */
	private int mAudioLevelCount = 32;
	/*
	 * The level starts at the middle of the range until open() reads the real volume.
	 * Relies on declaration order: mAudioLevelCount must be initialized first, giving 32 / 2 = 16.
	 * Moving this line above it would start at 0.
	 */
	// 0~level_count, give a default
	private int mCurAudioLevel = mAudioLevelCount / 2;
	/**
	 * A value of 1 or 2 selects which pair of current/last position fields the position helpers
	 * use. Any other value, including the initial -1, makes the setters drop positions and the
	 * getters return 0. Only switchPlayList with PlayListType.ServiceType and initPipPlayList set
	 * it.
	 */
	private int mPlayListServiceType = -1;
	/**
	 * Uptime of the previous startPlayProgramInner call, refreshed on every call.
	 */
	private long mLivePlayTimeStamp = 0;
	/*
	 * TV and BC lists keep separate current and last positions, so changing the list type does not
	 * lose the other list's place.
	 */
	// mMonitorListCursor的节目类型：1 - TV，2 - BC
	private int mLastTvPosition = -1;
	private int mCurrentTvPosition = -1;
	private int mLastBcPostion = -1;
	private int mCurrentBcPosition = -1;
	/* NVOD : prefix flag when related to nvod */
	private boolean isNvodShow = false;
	/**
	 * Set once an NVOD play is queued, and cleared by startPlayProgramInner and
	 * StopProgramForNvod. While it or isNvodShow is true, onPlayStart never treats the program as
	 * locked.
	 */
	private boolean isNvodProStart = false;
	/**
	 * Number of consecutive days getNvodTs asks for, clamped there to 1..7. The time-shift query
	 * lists that many MJDs.
	 */
	private int mNvodShowDateCnt = 1;
	//current live play program
	private int mGetMessageFlags = -1;

	/**
	 * True while a long-press sequence runs. The ForLongPress switches record the last position
	 * only when it is false, and StartProgramForLongPress clears it before the real play.
	 */
	private boolean isLongPress = false;
	/*
	 * Two entries, and both are cleared by resetWhenSwitchProgram on every switch or stop.
	 * Starts with two empty entries, so present and following slots exist before any EPG data has
	 * been read.
	 * Holds two entries and is replaced as a whole by the array formatEpgPfInfo returns.
	 */
	// Millisecond
	//default get all info
	private EpgPFInfo[] mEpgPFInfo = { new EpgPFInfo(), new EpgPFInfo() };
	/**
	 * Builds the display strings for audio, teletext and subtitle streams. setElementStreamNamer
	 * replaces it, and a null argument restores a default namer.
	 */
	private ElementStreamNamer mEsNamer = new ElementStreamNamer();

	/**
	 * Local date last seen by onTimeAdjusted. It is 0 until the first valid time, so the first
	 * valid time always counts as a date change and refreshes EPG.
	 */
	private int mLocalMjd = 0;
	/**
	 * URI of the last EPG query or refresh. onTimeAdjusted refreshes this URI when the local date
	 * changes.
	 */
	private Uri mLocalEpgUri = null;
	/**
	 * Reference-event cursor handed in through getNvodTs. Its current row chooses the event whose
	 * time-shift entries are queried. The helper closes it when getNvodTs receives a different
	 * cursor, and in close().
	 */
	private Cursor mCurNvodRefCursor = null;

	/*
	 * These lists are null until read for the current program, and are reset to null on every
	 * switch.
	 * 描述：当前频道audio list
	 */
	//current program PF info
	private String[] mMultiAudioDesc = null;
	private Vector<SvcLivePlay.ElementStream> mMultiAudioList = null;

	/*
	 * 描述：当前频道Teletext
	 */
	//teletext list
	private String[] mTeletextDesc = null;
	// Teletext
	private Vector<SvcLivePlay.ElementStream> mTeletextList = null;
	/**
	 * Must be true when MSG_TELETEXT_START runs, so startTeletext sets it before posting.
	 * stopTeletext, and resetWhenSwitchProgram through it, clear the flag.
	 */
	private boolean mIsTeletextStart = false;
	/**
	 * Packed magazine/page of the running teletext, or -1 when stopped. A default restart for the
	 * same packed value is skipped.
	 */
	private int mTeletextNumber = -1;

	/*
	 * 描述：当前频道字幕
	 */
	//subtitle list
	private String[] mSubtitleDesc = null;
	// Subtitle
	private Vector<SvcLivePlay.ElementStream> mSubtitleList = null;

	/**
	 * Must be true when MSG_SUBTITLE_START runs, so startSubtitle sets it before posting.
	 * stopSubtitle clears it.
	 */
	private boolean mIsSubtitleStart = false;

	/**
	 * Transponder _id of the program last accepted by the play handler. It is -1 until then and
	 * again after close(). With a single tuner, pip compares its value with the primary's to
	 * decide which programs it can show.
	 */
	private int mCurrentTpKey = -1;
	/**
	 * True when the handler's last request kept the same service identity. It suppresses the FCC
	 * prepare and stops onPlayStart from rewriting the stored per-mode lock keys.
	 */
	private boolean mbRequestPlaySame = false;
	private int refUpdateType = 0;
	/**
	 * Last value stored by the EPG/reserve observer (1) or the timeshift observer (0). The handler
	 * passes this field, not the message's arg1, to onNvodTsEventUpdate, so whichever observer
	 * fired last decides the value.
	 */
	private int tsUpdateType = 0;

	/**
	 * Only the primary registers this listener with SvcLivePlay, in open(). The secondary gets
	 * onPlayStart by a direct call from its own play handler after a successful start. Update
	 * begin/end events are routed through mHandler; the other events are forwarded to listeners at
	 * once.
	 */
	private final SvcLivePlay.OnEventListener svcLivePlayListener = new SvcLivePlay.OnEventListener() {

		@Override
		public void onPlayStart() {
			sLog.LOGD("onPlayStart(), mode=" + mPlayMode + ", receiveStartCnt=" + mReceiveStartCnt);
			++mReceiveStartCnt;

			if (mContext != null) {
				boolean isProgramLocked = false;
				try {
					// The do/while(false) lets the parental check leave early with break once it
					// has found a lock, skipping the menu-lock checks.
					do {
						if (mSvcSysConfig != null && mEpgPFInfo != null && mEpgPFInfo.length >= 1 && mEpgPFInfo[0] != null) {
							final int sysRating = mSvcSysConfig.getParentRating();
							final int eventRating = mEpgPFInfo[0].parentRating;
							// Locks only when both ratings are positive and the present event's
							// rating exceeds the system rating. System 12 with event 15 locks; a
							// system rating of 0, or the unset event rating -1, never locks.
							if (sysRating > 0 && eventRating > 0 && eventRating > sysRating) {
								sLog.LOGD("onPlayStart(), parent rating locked. playMode=" + mPlayMode + ", sysRating=" + sysRating
											+ ", eventRating=" + eventRating);
								isProgramLocked = true;
								break;
							}
						}
                        
                        boolean menuLock = Settings.System.getInt(mContext.getContentResolver(), SETTINGS_MENU_LOCK, 0) == 0 ? false : true;
                        if (!mbRequestPlaySame) {
                            final int playServId = DvbSystem.getInt(mContext.getContentResolver(), "PlayServId" + String.valueOf(mPlayMode), -1);
                            final int playServType = DvbSystem.getInt(mContext.getContentResolver(), "PlayServType" + String.valueOf(mPlayMode), -1);

                            // The cursor's LockFlag is copied into PlayLock only when the stored
                            // service id or type differs from the playing one. When they already
                            // match, whatever PlayLock holds is kept, including the 0 that
                            // unlockProgram writes.
                            if (playServId != mServiceIdent.serviceId || mServiceType != playServType) {
                                // Reads the row the monitor cursor is on, which the play handler
                                // left on the program it just started.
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

                        // Locked only when the stored PlayLock and the menu-lock setting are both
                        // nonzero.
                        boolean bLock = DvbSystem.getInt(mContext.getContentResolver(), "PlayLock" + String.valueOf(mPlayMode), 0) == 0 ? false : true;

                        if (bLock && menuLock) {
                            sLog.LOGD("onPlayStart(), program locked. playMode=" + mPlayMode + ", menuLock=" + menuLock + ", lockFlag=" + bLock);
                            isProgramLocked = true;
                        }

					} while (false);
                    if (isNvodShow || isNvodProStart) {
                        isProgramLocked = false;
                    }
                    
					// Locked: the video is blanked, the primary saves the monitor cursor's program
					// as last played, and listeners hear locked. Unlocked: a video mute is undone
					// and listeners hear unlocked.
					if (isProgramLocked) {
						sLog.LOGD("onPlayStart(), program locked. servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
						if (mSvcLivePlay != null) {
							mSvcLivePlay.stop(VideoStopMode.Blank);
						}
                        if (mPlayMode == LivePlayMode.Primary && mMonitorListCursor != null && !mMonitorListCursor.isClosed()) {
                            // A cursor still before the first row is moved to the playing logic
                            // number's row, so the saved key belongs to the playing program.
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

			// After two requests for the same service, replies 1 and 2 are forwarded and a third
			// reply is only logged. A new service resets the counts, so only its first reply is
			// forwarded.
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
			// Together with the removal in the matching "over" callback, repeated begin/end events
			// collapse into one pending message for the handler.
			mHandler.removeMessages(MSG_TRANSPONDER_SERVICE_UPDATE);
			mHandler.removeMessages(MSG_TRANSPONDER_SERVICE_UPDATE_OVER);
			mHandler.sendEmptyMessageDelayed(MSG_TRANSPONDER_SERVICE_UPDATE, MsgProcDelay.TransponderServiceUpdate);
		}

		@Override
		public void onTransponderServiceUpdateOver() {
			sLog.LOGD("onTransponderServiceUpdateOver(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			mHandler.removeMessages(MSG_TRANSPONDER_SERVICE_UPDATE);
			mHandler.removeMessages(MSG_TRANSPONDER_SERVICE_UPDATE_OVER);
			mHandler.sendEmptyMessageDelayed(MSG_TRANSPONDER_SERVICE_UPDATE_OVER, MsgProcDelay.TransponderServiceUpdateOver);
		}

		@Override
		public void onNetworkServiceUpdate() {
			sLog.LOGD("onNetworkServiceUpdate(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			mHandler.removeMessages(MSG_NETWORK_SERVICE_UPDATE);
			mHandler.removeMessages(MSG_NETWORK_SERVICE_UPDATE_OVER);
			mHandler.sendEmptyMessageDelayed(MSG_NETWORK_SERVICE_UPDATE, MsgProcDelay.NetworkServiceUpdate);
		}

		@Override
		public void onNetworkServiceUpdateOver() {
			sLog.LOGD("onNetworkServiceUpdateOver(), mode=" + mPlayMode + ", servKey=" + mServiceKey + ", servIdent=" + mServiceIdent);
			mHandler.removeMessages(MSG_NETWORK_SERVICE_UPDATE);
			mHandler.removeMessages(MSG_NETWORK_SERVICE_UPDATE_OVER);
			mHandler.sendEmptyMessageDelayed(MSG_NETWORK_SERVICE_UPDATE_OVER, MsgProcDelay.NetworkServiceUpdateOver);
		}

		@Override
		public void onAudioVolumeChanged(int volume) {
			final int oldLevel = mCurAudioLevel;
			// Keeps mCurAudioLevel in step with volume changes made by the player. With 32 levels,
			// volume 50 gives level 16.
			final int newLevel = getAudioLevelFromVolume(volume);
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
		public void onDetectOTAUpgrade(boolean bForce) {
			if (mListenerWrapper != null) {
				mListenerWrapper.onDetectOTAUpgrade(bForce);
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

	/**
	 * Only the primary registers this listener in open(), and close() removes it. It follows time
	 * and volume changes made through the system-configuration service.
	 */
	private SvcSysConfig.OnEventListener svcSysConfigListener = new SvcSysConfig.OnEventListener() {

		@Override
		public void onTimeZoneAdjusted(int timeZone) {
			sLog.LOGI("onTimeZoneAdjusted(), sync time zone! timeZone=" + timeZone);
		}

		@Override
		public void onTimeAdjusted(int mjd, int hmsBcd) {
			// Accepts only an MJD above 40000 and a BCD time below 0x240000, which keeps the hour
			// digits under 24. Anything else, or a null config service, is logged and ignored.
			if (!(mjd > 40000 && hmsBcd >= 0 && hmsBcd < 0x240000) || mSvcSysConfig == null) {
				sLog.LOGI("onTimeAdjusted(), invalid param! mjd=" + mjd + ", hmsBcd=" + hmsBcd + ", mSvcSysConfig=" + mSvcSysConfig);
				return;
			}

			sLog.LOGI("onTimeAdjusted(), sync time! mjd=" + mjd + ", hmsBcd=0x" + Integer.toHexString(hmsBcd) + " updateEpgOffset = " + updateEpgOffset);

			int localMjd = mjd;
			final long timeUtcSecond = TimeUtils.HmsBcd.getTotalSecondFromBcd(hmsBcd);
			final int curTimeZoneOffset = mSvcSysConfig.getTimeZoneOffset();
			// The offset is added to the UTC seconds, and the local date moves when the sum leaves
			// 0..86399. UTC 20:00:00 (72000 s) plus 28800 gives 100800, one day later. UTC
			// 02:00:00 (7200 s) minus 18000 gives -10800, one day earlier.
			if (curTimeZoneOffset > 0 && (curTimeZoneOffset + timeUtcSecond) >= 24 * 60 * 60) {
				localMjd = mjd + 1;
			} else if (curTimeZoneOffset < 0 && curTimeZoneOffset + timeUtcSecond < 0) {
				localMjd = mjd - 1;
			}

			if (localMjd != mjd) {
				sLog.LOGI("onTimeAdjusted(), timeUtcSecond=" + timeUtcSecond + ", curTimeZoneOffset=" + curTimeZoneOffset);
			}

			// mLocalMjd starts at 0, so the first valid time always takes this branch. The branch
			// resets updateEpgOffset and refreshes whichever EPG URI was used last.
			if (localMjd != mLocalMjd) {
				sLog.LOGI("onTimeAdjusted(), mjd changed when sync time! localMjd: (old)=" + mLocalMjd + ", (new)=" + localMjd);
				mLocalMjd = localMjd;
				updateEpgOffset = 0;
                updateEpgEventsByLocalUri(mLocalEpgUri);
			}

			// Broadcast on every valid time sync, whether or not the date changed, with the local
			// MJD as the "mjd" extra.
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
			// Same level conversion as the player listener, for volume changes made through the
			// config service.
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
     * Obtained in open() and set to null in close(). Most audio and video-window methods check it
     * and return a failure value when it is null.
     */
    private SvcSysConfig mSvcSysConfig = null;
    /**
     * Pip's cursor position, saved by the primary's handler when it closes pip for HidePipVideo.
     * It is restored as pip's current and last position when main moves to a different service.
     */
    private int mPipCursorPosition = -1;

	// The handler is not created yet here, so these observers are notified without one.
	private ContentObserver pfObserver = new ContentObserver(this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), pf self change = " + selfChange);
			// Removing the pending message first means a burst of PF notifications triggers one
			// present/following refresh.
			mHandler.removeMessages(MSG_UPDATE_EXTENDS_PF);
			mHandler.sendEmptyMessage(MSG_UPDATE_EXTENDS_PF);
			super.onChange(selfChange);
		}
	};

	private ContentObserver epgObserver = new ContentObserver(this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), epg self change = " + selfChange);
			// Registered on both the EPG and the reserve URI. While NVOD is shown a change becomes
			// a time-shift update with tsUpdateType 1; otherwise it refreshes the guide.
			if (isNvodShow){
				mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_TS);
				Message message = Message.obtain();
				message.arg1 = 1;
				tsUpdateType = 1;
				message.what = MSG_UPDATE_EXTENDS_NVOD_TS;
				mHandler.sendMessage(message);
			}
			else{
				mHandler.removeMessages(MSG_UPDATE_EXTENDS_GUIDE);
				mHandler.sendEmptyMessage(MSG_UPDATE_EXTENDS_GUIDE);
			}
			super.onChange(selfChange);
		}
	};

	private ContentObserver nvodRefObserver = new ContentObserver(this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), nvod ref observer self change = " + selfChange);
			mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_REF);
			Message message = Message.obtain();
			// arg1 0 leaves isNvodShow as it is in the handler, unlike the delayed NVOD end
			// message that carries 1.
			message.arg1 = 0;
			message.what = MSG_UPDATE_EXTENDS_NVOD_REF;
			mHandler.sendMessage(message);
			super.onChange(selfChange);
		}
	};

	private ContentObserver nvodTsObserver = new ContentObserver(this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), nvod ts observer self change = " + selfChange);
			mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_TS);
			Message message = Message.obtain();
			message.arg1 = 0;
			// Stores 0 so that the coming time-shift notification reports a timeshift-table
			// change.
			tsUpdateType = 0;
			message.what = MSG_UPDATE_EXTENDS_NVOD_TS;
			mHandler.sendMessage(message);
			super.onChange(selfChange);
		}
	};

	private ContentObserver programObserver = new ContentObserver(this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("program update observer self change = " + selfChange);
			// Each change restarts the 500 ms delay, so a stream of table edits yields one
			// message.
			mHandler.removeMessages(MSG_UPDATE_EXTENDS_PROGRAM);
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_EXTENDS_PROGRAM, MsgProcDelay.ProgramUpdate);
			super.onChange(selfChange);
		}
	};

	private ContentObserver showControlNotifyObserver = new ContentObserver(
			this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), showControlNotify observer self change = "
					+ selfChange);
			// Registered with notifyForDescendants true, so changes below the table URI also
			// trigger. The handler reads the whole table and hands it to listeners.
			mHandler.removeMessages(MSG_NOTIFY_SHOW_CONTROL);
			mHandler.sendEmptyMessage(MSG_NOTIFY_SHOW_CONTROL);
		}
	};

	private ContentObserver statusChangedNotifyObserver = new ContentObserver(
			this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), statusChangedNotify observer self change = "
					+ selfChange);
			mHandler.removeMessages(MSG_NOTIFY_STATUS_CHANGED);
			mHandler.sendEmptyMessage(MSG_NOTIFY_STATUS_CHANGED);
		}
	};

	/**
	 * A HashSet, so adding the same listener twice keeps one entry, and the call order among
	 * listeners is unspecified. Adds, removes and every fan-out loop lock on it.
	 */
	private final Set<OnEventListener> mPlayerListeners = new HashSet<OnEventListener>();

	/*
	 * Listener that receives the play and EPG events.
	 */
	// Handle play program request
	private OnEventListener mListenerWrapper = new OnEventListener() {

		@Override
		public void onUiRequestSwitchProgram() {
			// The emptiness test runs without the lock only to skip the no-listener case. The loop
			// itself holds the lock, so an add or remove on another thread waits until the loop
			// ends.
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onUiRequestSwitchProgram();
					}
				}
			}
		}

		@Override
		public void onPlayListChanged() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onPlayListChanged();
					}
				}
			}
		}

		@Override
		public void onEpgPFEventUpdate() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onEpgPFEventUpdate();
					}
				}
			}
		}

		@Override
		public void onEpgGuideEventUpdate(Cursor guideCur) {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onEpgGuideEventUpdate(guideCur);
					}
				}
			}
		}

		@Override
		public void onNvodRefEventUpdate(int refUpdateType) {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onNvodRefEventUpdate(refUpdateType);
					}
				}
			}
		}

		@Override
		public void onNvodTsEventUpdate(int tsUpdateType) {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onNvodTsEventUpdate(tsUpdateType);
					}
				}
			}
		}

		@Override
		public void onTunerSignalChanged(int signalStrength, int signalQuality,
				int bitErrorRate) {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onTunerSignalChanged(signalStrength, signalQuality,
								bitErrorRate);
					}
				}
			}
		}

		@Override
		public void onLangCodeChanged() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onLangCodeChanged();
					}
				}
			}
		}

		@Override
		public void onPlayStart(int requestCnt, int replyCnt) {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onPlayStart(requestCnt, replyCnt);
					}
				}
			}
		}

		@Override
		public void onPlayStop() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onPlayStop();
					}
				}
			}
		}

		@Override
		public void onServiceUpdate() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onServiceUpdate();
					}
				}
			}
		}

		@Override
		public void onTransponderServiceUpdate() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onTransponderServiceUpdate();
					}
				}
			}
		}

		@Override
		public void onTransponderServiceUpdateOver() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onTransponderServiceUpdateOver();
					}
				}
			}
		}

		@Override
		public void onNetworkServiceUpdate() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onNetworkServiceUpdate();
					}
				}
			}
		}

		@Override
		public void onNetworkServiceUpdateOver() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onNetworkServiceUpdateOver();
					}
				}
			}
		}

		@Override
		public void onDisableSwitchProgram() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onDisableSwitchProgram();
					}
				}
			}
		}

		@Override
		public void onEnableSwitchProgram() {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onEnableSwitchProgram();
					}
				}
			}
		}

		@Override
		public PipSameMode onPipSameWithMain() {
            // Starts from BlackBackground and takes any listener's non-null answer other than
            // BlackBackground. If several listeners give such an answer, the one iterated last
            // wins, and HashSet order decides which that is.
            PipSameMode retVal = PipSameMode.BlackBackground;
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
                    PipSameMode mode = listener.onPipSameWithMain();
                    if (mode != null && mode != PipSameMode.BlackBackground) {
                        retVal = mode;
					}
				}
			}
			}
            return retVal;
		}

		public void onStreamLost(){
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onStreamLost();
					}
				}
			}
		}

		public void onDetectOTAUpgrade(boolean bForce) {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onDetectOTAUpgrade(bForce);
					}
				}
			}
		}

		public void onStreamResume(){
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onStreamResume();
					}
				}
			}
		}

		@Override
		public void onShowControlNotify(Cursor cur) {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onShowControlNotify(cur);
					}
				}
			}
		}

		@Override
		public void onStatusChangedNotify(Cursor cur) {
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onStatusChangedNotify(cur);
					}
				}
			}
		}

		@Override
		public void onCurrentLockFlagChanged(boolean bLocked){
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onCurrentLockFlagChanged(bLocked);
					}
				}
			}
		}

		@Override
		public void onChangeServiceOverTime(StServiceIdent serviceIdent, long changeServiceTimeMs){
			if (!mPlayerListeners.isEmpty()) {
				synchronized (mPlayerListeners) {
					for (OnEventListener listener : mPlayerListeners) {
						listener.onChangeServiceOverTime(serviceIdent, changeServiceTimeMs);
					}
				}
			}
		}
	};

	/*
	 * Handler used to post delayed events.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Locks the helper instance, so a message never runs at the same time as the
			// synchronized methods such as startPlayProgramInner, open or close called from
			// another thread.
			synchronized (LivePlayHelper.this) {
				sLog.LOGI("=====>>>>> enter handler =====>>>>> msg=" + msg);

				// After close() the player is null, so any message still queued is dropped here.
				if (null == mSvcLivePlay) {
					sLog.LOGI("handleMessage(), invalid param! mSvcLivePlay=" + mSvcLivePlay);
					return;
				}

				switch (msg.what) {
				case MSG_PROGRAM_PLAY: {
					int servKey = -1;
					// All three values were captured by startPlayProgramInner when the request was
					// queued.
					int cursorPosi = msg.arg1;
					int serviceKey = msg.arg2;
					StServiceIdent servIdent = (StServiceIdent) msg.obj;
					if (null == servIdent || cursorPosi < 0 || serviceKey <= 0) {
						sLog.LOGE("handleMessage(), [PLAY] invalid param! ignore request. cursorPosi=" + cursorPosi
								+ ", servKey=" + serviceKey + ", servIdent=" + servIdent);
						return;
					}

					if (null == mContext || null == mSvcLivePlay) {
						sLog.LOGE("handleMessage(), [PLAY] player not valid! mContext=" + mContext + ", mSvcLivePlay="
								+ mSvcLivePlay);
						return;
					}

					// The request is stale if the cursor moved or was replaced after it was
					// queued. A later switch that repositions the cursor makes an older queued
					// request fail here and be ignored.
					if (mMonitorListCursor == null || mMonitorListCursor.isClosed() || mMonitorListCursor.getCount() <= 0
							|| cursorPosi != mMonitorListCursor.getPosition() || mMonitorListCursor.isBeforeFirst() || mMonitorListCursor.isAfterLast()) {
						sLog.LOGE("handleMessage(), [PLAY] cursor be touched! ignore request. cursor="
								+ mMonitorListCursor + ", cursorPosi=" + cursorPosi);
						return;
					}

					// A requery can keep the position but put a different program there, so the
					// _id at that position must still equal the requested key.
					servKey = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("_id"));
					if (servKey != serviceKey) {
						sLog.LOGE("handleMessage(), [PLAY] cursor content changed! ignore request. cursor="
								+ mMonitorListCursor + ", serviceKey={request=" + serviceKey + ", current=" + servKey
								 + "}");
						return;
					}
                    // The show cursor follows the monitor cursor to the same program, so
                    // getMessage and the lock/favorite methods read the program being played.
                    moveToProgramShowPosition(serviceKey);

					// Same key and same identity counts as a repeat: only the request count grows.
					if (serviceKey == mServiceKey && servIdent.equals(mServiceIdent)) {
						mbRequestPlaySame = true;
						sLog.LOGD("handleMessage(), [PLAY] request play SAME! playMode=" + mPlayMode + ", key="
								+ servKey + ", logicNumber=" + mLogicNum + ", ServiceType=" + mServiceType
								 + ", servIdent=" + servIdent + ", curosrPos=" + mMonitorListCursor.getPosition()
								+ ", requestCnt=" + (mServiceStartCnt + 1));

						++mServiceStartCnt;
					}
					else {
						// The same identity under a different key keeps mbRequestPlaySame true and
						// leaves the counters as they are. Only a new identity starts a new
						// request/reply count at 1/0.
						if (!servIdent.equals(mServiceIdent)){
							mbRequestPlaySame = false;
							mServiceStartCnt = 1;
							mReceiveStartCnt = 0;
						}
						else{
							mbRequestPlaySame = true;
						}

						mServiceKey = servKey;
						mServiceIdent = servIdent;
						mLogicNum = mMonitorListCursor.getInt(mMonitorListCursor
								.getColumnIndex("LogicNumber"));
						mServiceType = mMonitorListCursor.getInt(mMonitorListCursor
								.getColumnIndex("ServiceType"));

						// The old transponder is kept so the single-tuner pip check below can see
						// whether main left its transponder.
						int oldTpKey = mCurrentTpKey;
						mCurrentTpKey = mMonitorListCursor.getInt(mMonitorListCursor
								.getColumnIndex("TransponderId"));	// update current transponder key

						sLog.LOGD("handleMessage(), [PLAY] request play NEW! playMode=" + mPlayMode + ", key="
								+ mServiceKey + ", logicNumber=" + mLogicNum + ", ServiceType=" + mServiceType
                    							 + ", servIdent=" + servIdent + ", curosrPos=" + mMonitorListCursor.getPosition());

						//Pip process
						LivePlayHelper pipObj = msInstances.get(LivePlayMode.Secondary);
						// PIP steering runs only on the primary and only for service type 1. It
						// also needs a second instance that is either playing or was hidden by
						// HidePipVideo.
						if (null != pipObj && ((null != pipObj.mSvcLivePlay && pipObj.mIsPlayingStart) || HidePipVideo) &&
								LivePlayMode.Primary == mPlayMode &&
								1 == mServiceType &&
								msInstances.size() > 1) {

							// Compares service keys, so main and pip count as the same only when
							// both lists hold the same program row key.
							if (mServiceKey == pipObj.mServiceKey) {
								sLog.LOGD("handleMessage(), [PLAY] (pip) main play switch same with pip. servKey=" + mServiceKey);

								if (null != pipObj.mListenerWrapper) {
									PipSameMode mPipSameMode = pipObj.mListenerWrapper.onPipSameWithMain();
									sLog.LOGD("handleMessage(), PipSameMode=" + mPipSameMode);
									// BlackBackground keeps pip on its service but blanks its
									// video.
									if (mPipSameMode == PipSameMode.BlackBackground) {
										pipObj.mSvcLivePlay.stop(VideoStopMode.Blank);
									}
				    							else if (mPipSameMode == PipSameMode.HidePipVideo) {
										// Unless a main/pip swap is running, pip's position is
										// saved, its video frozen and it is closed, and
										// HidePipVideo is set so that main's next move to another
										// service reopens it. During a swap the flag is only
										// consumed.
										if (!PipMainSwitch)
										{
											HidePipVideo = true;
											mPipCursorPosition = pipObj.getCurrentCursorPosition();
											pipObj.mSvcLivePlay.stop(VideoStopMode.Freeze);
											try {
												pipObj.close();
											} catch (LivePlayException e) {
												e.printStackTrace();
											}
										}
										else
											PipMainSwitch = false;
									}
									else if (mPipSameMode == PipSameMode.SwitchReplay) {
										  // Pip moves to its next program, which skips main's
										  // service when pip has three or more entries. With fewer
										  // than two entries pip is only blanked.
										  if(pipObj.getProgramCursor().getCount()<2){
										       pipObj.mSvcLivePlay.stop(VideoStopMode.Blank);
										  }else{
										       pipObj.switchToNextProgram();
										  }
									}
								}
							}
							else {
								sLog.LOGD("handleMessage(), [PLAY] (pip) main play switch diff with pip."
										+ " mainServKey=" + mServiceKey
										+ ", pipServKey=" + pipObj.mServiceKey);

								// Reopen order matters: open, then a forced pip list rebuild, then
								// restoring the saved position, then a start. The position can
								// only be set once the list exists, and the start reads the cursor
								// row.
								if (HidePipVideo) {
									sLog.LOGD("handleMessage(), Hide pip window before, now show pip window!");
									HidePipVideo = false;

									try {
										pipObj.open(mContext);
									} catch (LivePlayException e) {
										e.printStackTrace();
									}

									pipObj.initPipPlayList(true);
									pipObj.setCurrentCursorPosition(mPipCursorPosition);
									pipObj.setLastCursorPosition(mPipCursorPosition);
									pipObj.startPlayProgramInner();
								}
								else {
									int tunerCount = SvcSysInfo.getInstance(mContext).getTunerCount(TunerType.All);

									// With one tuner, pip can only show programs of main's
									// transponder. The list is rebuilt when main left a known
									// transponder, or when there was no earlier key and pip sits
									// on another transponder than main. Example: main moves from
									// tp 3 to tp 5, so pip is rebuilt for tp 5.
									if (((0 < oldTpKey && oldTpKey != mCurrentTpKey)
											|| (0 >= oldTpKey && pipObj.mCurrentTpKey != mCurrentTpKey))
											&& 1 == tunerCount) {
										sLog.LOGD("handleMessage(), [PLAY] (pip) transponder changed!"
												+ " main={from=" + oldTpKey
												+ ", to=" + mCurrentTpKey + "}"
												+ ", pip=" + pipObj.mCurrentTpKey);

										if (pipObj.initPipPlayList(true)) {
											// A rebuilt list with a single entry holds only main's
											// service. Pip is stopped, its key cleared, and its
											// listeners told it is not locked.
											if (pipObj.getProgramCursor() != null && pipObj.getProgramCursor().getCount() <= 1) {
												sLog.LOGW("handleMessage(), [PLAY] (pip) no program to switch pip!");
												pipObj.mServiceKey = -1;
												pipObj.mSvcLivePlay.stop();

												if (null != pipObj.mListenerWrapper) {
													pipObj.mListenerWrapper.onCurrentLockFlagChanged(false);
												}
											}
											else {
												sLog.LOGD("handleMessage(), [PLAY] (pip) restart pip play after refresh pip list");
												// With false, StartPipProgramPlay plays the program
												// after main's in pip's new list.
												pipObj.StartPipProgramPlay(false);
											}
										}
										else {
											sLog.LOGE("handleMessage(), [PLAY] (pip) pip play list init failed!");
										}
									}
									else if (!pipObj.mSvcLivePlay.isPlayingStart() && pipObj.getProgramCursor() != null
											&& (tunerCount > 1 || pipObj.getProgramCursor().getCount() > 1)) // with two tuners a single service can still play in pip
									{
										sLog.LOGD("handleMessage(), [PLAY] (pip) re-start pip play inner. pipServKey=" + pipObj.mServiceKey);
										int ret = 0;
										if ( pipObj.mServiceKey > 0 ) {
											ret = pipObj.mSvcLivePlay.start(pipObj.mServiceKey, pipObj.mCurVideoRect);
										}
										if (0 != ret) {
											pipObj.StartPipProgramPlay(false);
										}
									}
                              }
                            }
                        }
					}

				         // Every accepted request starts the player, a repeat included. The return
				         // code reuses servKey, and 0 means success.
				         servKey = mSvcLivePlay.start(serviceKey, mCurVideoRect);
					if (0 == servKey) {
						mIsPlayingStart = true;
						// The secondary never registered svcLivePlayListener, so its lock check
						// and reply counting are run here by a direct call.
						if ( LivePlayMode.Secondary == mPlayMode ) {
							sLog.LOGD("handleMessage(), [PLAY] notify pip with onPlayStart.");
							svcLivePlayListener.onPlayStart();
						}
					} else {
						sLog.LOGE("handleMessage(), [PLAY] start program play failed! ret=" +
								servKey + ", servKey = "
								+ serviceKey + ", playMode=" + mPlayMode + ", serviceType = "
								+ mServiceType);
					}

					// FCC neighbours only change when the service identity changes, so repeats
					// skip the 200 ms prepare.
					if(!mbRequestPlaySame){//change serviceKey need fcc prepare
						Message newMsg = mHandler.obtainMessage(MSG_FCC_PREPARE, serviceKey, cursorPosi);
						mHandler.sendMessageDelayed(newMsg, MsgProcDelay.FccPrepare);
					}

				}
					break;

				case MSG_NVOD_PLAY:{

					int servKey = msg.arg1;
					if (servKey <= 0 || null == mSvcLivePlay) {
						sLog.LOGE("handleMessage(), [NVOD] invalid param!"
								+ " servKey=" + servKey
								+ ", mSvcLivePlay=" + mSvcLivePlay);

						break;
					}

					int ret = mSvcLivePlay.startRaw(servKey, mCurVideoRect);

					if (0 == ret) {
						mIsPlayingStart = true;
					} else {
						sLog.LOGE("handleMessage(), [NVOD] start program play failed! ret=" + ret
								+ ", servKey=" + servKey);
					}
				}
					break;

				case MSG_FCC_PREPARE : {
					if (mMonitorListCursor == null || mMonitorListCursor.isClosed()) {
						sLog.LOGE("handleMessage(), [FCC] play cursor not ready.");
						return;
					}
					int servKey = msg.arg1;
					int cursorPosi = msg.arg2;
					// A list of one program has no neighbours to prepare.
					int cnt = mMonitorListCursor.getCount();
					if( cnt <= 1 ){
						sLog.LOGW("handleMessage(), [FCC] no need to prepare fcc. programCnt=" + cnt);
						return;
					}
					sLog.LOGD("handleMessage(), [FCC] prepare FCC. servKey=" + servKey
							+ ", cursorPosi=" + cursorPosi + ", programCnt=" + cnt);


					// Number of services the player can prepare. Zero or less stops here.
					int prepare_num = mSvcLivePlay.fccCapability();
					if(prepare_num <= 0){
						return;
					}

					Vector<Integer> servicesKey = new Vector<Integer>();
					int move_num_front = 0;
					int move_num_next = 0;

					// split the prepare count between the programs before and after the current one
					if(prepare_num % 2 == 0){
						// The two counts always add up to the capability minus one: 4 gives 1
						// before and 2 after, and 5 gives 2 and 2.
						move_num_front = (prepare_num - 1) / 2;
						move_num_next  = (prepare_num + 1) / 2;
					} else {
						move_num_front = (prepare_num - 1) / 2;
						move_num_next  = (prepare_num - 1) / 2;
					}

					// start from the current program
					int start_position = cursorPosi;
					mMonitorListCursor.moveToPosition(start_position);

					// programs before the current one
					for(int i=0; i < move_num_front ; i++){
						// Stepping back from the first row wraps to the last row, so neighbours
						// are taken around both ends. With 10 programs and the current one at 0,
						// the earlier neighbour is position 9.
						if (mMonitorListCursor.moveToPrevious()) {
							// prepare front part
						}
						else if (mMonitorListCursor.moveToLast()) {
							// has been at the begin,just move to last
						}
						else {
							sLog.LOGE("fcc prepare, moveToPrevious failed!");
							continue;
						}

						servicesKey.add(mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("_id")));
					}
					// The cursor returns to the current row before each pass and after the
					// prepare, because the play handler and the switch methods rely on it staying
					// on the playing program.
					mMonitorListCursor.moveToPosition(start_position);
					// programs after the current one
					for(int i=0; i < move_num_next; i++){
						if (mMonitorListCursor.moveToNext()) {
							// prepare next part
						}
						else if (mMonitorListCursor.moveToFirst()) {
							// has been at the end,just move to first
						}
						else {
							sLog.LOGE("fcc prepare, moveToPrevious failed!");
							continue;
						}

						servicesKey.add(mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("_id")));
					}

					for (int servKey1: servicesKey) {
						sLog.LOGD(" fcc prepare   servicesKey   " + servKey1);
					}

					mSvcLivePlay.fccPrepare(servicesKey);
					mMonitorListCursor.moveToPosition(start_position);

				}
					break;

				case MSG_AUDIO_START: {
					int esKey = msg.arg1;
					// Audio switching applies to the service already playing, so the key is read
					// now.
					int servKey = mServiceKey;
					if (servKey <= 0 || esKey <= 0 || null == mSvcLivePlay) {
						sLog.LOGE("handleMessage(), [audio] invalid param! servKey=" + servKey
								+ ", esKey=" + esKey
								+ ", mSvcLivePlay=" + mSvcLivePlay);
						break;
					}

					// Restarts the current service with the chosen audio stream and the current
					// window.
					servKey = mSvcLivePlay.start(esKey, servKey, mCurVideoRect);
					if (0 == servKey) {
						mIsPlayingStart = true;
					} else {
						sLog.LOGE("handleMessage(), [audio] start failed! ret=" + servKey);
					}
				}
					break;
				case MSG_SUBTITLE_START: {
					if (mServiceKey <= 0 || !mIsSubtitleStart
							|| null == mSvcLivePlay) {
						sLog.LOGE("handleMessage(), (subtitle) can't play! mServiceKey=" + mServiceKey
								+ ", mIsSubtitleStart=" + mIsSubtitleStart
								+ ", mSvcLivePlay=" + mSvcLivePlay);
						break;
					}

					int esKey = msg.arg1;
					int ret = 0;
					// Without an ES key the player starts its default subtitle.
					if (esKey <= 0) {
						ret = mSvcLivePlay.startSubtitle();
					} else {
						ret = mSvcLivePlay.startSubtitle(esKey);
					}
					if (0 != ret) {
						sLog.LOGE("handleMessage(), (subtitle) start failed! ret=" + ret);
					}
				}
					break;
				case MSG_TELETEXT_START: {
					// msg.arg1: esKey
					// msg.arg2: magazine number in the high 16 bits, page number in the low 16 bits.

					int telNum = msg.arg2;
					if (mServiceKey <= 0 || telNum < 0
							|| !mIsTeletextStart
							|| null == mSvcLivePlay) {
						sLog.LOGE("handleMessage(), (teletext) can't play! mServiceKey=" + mServiceKey
								+ ", telNum=" + telNum
								+ ", mIsTeletextStart=" + mIsTeletextStart
								+ ", mSvcLivePlay=" + mSvcLivePlay);
						break;
					}

					int esKey = msg.arg1;
					// Unpacks the value built by startTeletext. 65636 gives magazine 1 and page
					// 100.
					int magNum = (telNum >> 16) & 0xFFFF;
					int pageNum = telNum & 0xFFFF;
					int ret = 0;
					if (esKey <= 0) {
						ret = mSvcLivePlay.startTeletext(magNum, pageNum);
					} else {
						ret = mSvcLivePlay.startTeletext(esKey, magNum, pageNum);
					}
					if (0 != ret) {
						sLog.LOGE("handleMessage(), (teletext) start failed! ret=" + ret
								+ ", magNum=" + magNum
								+ ", pageNum=" + pageNum);
					}
				}
					break;

				case MSG_UPDATE_EXTENDS_PF: {
					// Re-reads PF for the playing program into mEpgPFInfo and notifies listeners.
					updateEpgEventsByLocalUri(Epg.URI.PF);
				}
					break;

				case MSG_UPDATE_EXTENDS_GUIDE: {
					if (null != mListenerWrapper) {
						/* Deal with EPG updates */
						updateEpgEventsByLocalUri(Epg.URI.EPG);
					} else {
						sLog.LOGE("mListener is null!");
					}
				}
					break;

				case MSG_UPDATE_EXTENDS_NVOD_REF: {
					// Only the NVOD end message carries 1. Observer messages carry 0 and leave
					// isNvodShow alone.
					int epgType = msg.arg1;
					if (epgType == 1) {
						isNvodShow = true;
						refUpdateType = 1;
					}

					if (null != mListenerWrapper) {
						updateEpgEventsByLocalUri(Epg.URI.REFERENCE);
					}
				}
					break;

				case MSG_UPDATE_EXTENDS_NVOD_TS: {
					if (null != mListenerWrapper) {
						/* Deal with EPG updates */
						updateEpgEventsByLocalUri(Epg.URI.TIMESHIFT);
					}
				}
					break;

				case MSG_UPDATE_EXTENDS_PROGRAM: {
				}
					break;
				case MSG_NOTIFY_SHOW_CONTROL: {
					/* Deal with showControlNotify updates */
					if (null != mListenerWrapper) {
						// The cursor is closed right after the listeners return, so they must read
						// what they need during the call.
						Cursor cur = mContext.getContentResolver().query(
								Notification.URI.TABLE_SHOW_CONTROL, null,
								null, null, null);
						if (cur != null) {
							cur.moveToFirst();
						} else {
							sLog.LOGE("handleMessage(), [ShowControlNotify] get cursor failed! ");
							break;
						}
						mListenerWrapper.onShowControlNotify(cur);
						if (!cur.isClosed()) {
							cur.close();
						}
					} else {
						sLog.LOGI("handleMessage(), [ShowControlNotify] no listener! ");
					}
				}
					break;
				case MSG_NOTIFY_STATUS_CHANGED: {
					/* Deal with statusChangedNotify updates */
					if (null != mListenerWrapper) {
						Cursor cur = mContext.getContentResolver().query(
								Notification.URI.TABLE_STATUS_CHANGED, null,
								null, null, null);
						if (cur != null) {
							cur.moveToFirst();
						} else {
							sLog.LOGE("handleMessage(), [StatusChangedNotify] get cursor failed! ");
							break;
						}
						mListenerWrapper.onStatusChangedNotify(cur);
						if (!cur.isClosed()) {
							cur.close();
						}
					} else {
						sLog.LOGI("handleMessage(), [StatusChangedNotify] no listener! ");
					}
				}
					break;

				case MSG_SET_VIDEO_WINDOW: {
					if (null == mCurVideoRect || null == mSvcSysConfig
							|| null == mPlayMode) {
						sLog.LOGE("handleMessage(), [SetVideoWindow] invalid param!"
								+ " mCurVideoRect=" + mCurVideoRect
								+ ", mSvcSysConfig=" + mSvcSysConfig
								+ ", mPlayMode=" + mPlayMode);
						break;
					}

					sLog.LOGD("handleMessage(), [SetVideoWindow] set video window rect! mCurVideoRect=" + mCurVideoRect
							+ ", mPlayMode=" + mPlayMode);

					// Each mode owns its own video window. The rectangle stored by
					// setVideoWindowRect is applied to it.
					VideoWindow videoWin = mPlayMode.getCorrespondVideoWindow();
					mSvcSysConfig.setVideoWinSize(videoWin, mCurVideoRect);
					break;
				}

				 case MSG_TRANSPONDER_SERVICE_UPDATE: {
					if ( null != mListenerWrapper ) {
						sLog.LOGD("handleMessage(), [TransponderServiceUpdate]" +
						" notify tp service update begin");
						mListenerWrapper.onTransponderServiceUpdate();
					} else {
						sLog.LOGE("handleMessage(), [TransponderServiceUpdate]"
							+ " empty listener wrapper");
					}
					break;
				 }

				 case MSG_TRANSPONDER_SERVICE_UPDATE_OVER: {
					// The play list is refreshed before listeners hear that the update is over, so
					// they read the new list.
					refreshPlayList();
					if ( null != mListenerWrapper ) {
						sLog.LOGD("handleMessage(), [TransponderServiceUpdateOver]" +
							" notify tp service update end");
						mListenerWrapper.onTransponderServiceUpdateOver();
					} else {
						sLog.LOGE("handleMessage(), [TransponderServiceUpdateOver]"
							+ " empty listener wrapper");
					}
					break;
				 }

				 case MSG_NETWORK_SERVICE_UPDATE: {
					if ( null != mListenerWrapper ) {
						sLog.LOGD("handleMessage(), [NetworkServiceUpdate]"
							 + " notify network service update end");
						mListenerWrapper.onNetworkServiceUpdate();
					} else {
						sLog.LOGE("handleMessage(), [NetworkServiceUpdate]"
							+ " empty listener wrapper");
					}
					break;
				 }

				 case MSG_NETWORK_SERVICE_UPDATE_OVER: {
					refreshPlayList();
					if ( null != mListenerWrapper ) {
						sLog.LOGD("handleMessage(), [NetworkServiceUpdateOver]"
							 + " notify network service update end");
						mListenerWrapper.onNetworkServiceUpdateOver();
					} else {
						sLog.LOGE("handleMessage(), [NetworkServiceUpdateOver]"
							+ " empty listener wrapper");
					}
					break;
				  }

				default:
					sLog.LOGW("handleMessage(), unexpect message! msg=" + msg);
					super.handleMessage(msg);
					break;
				}

				sLog.LOGI("<<<<<===== exit handler <<<<<===== msg=" + msg);
			}
		}
	};
    /**
     * Guards open() and close() so repeated calls do nothing. close() clears it, so the same
     * instance can be reopened, as the primary does for a hidden pip.
     */
    private boolean mIsOpened = false;
    /*
     * These maps turn a logic number or a service key into a row of mMonitorListCursor. Switching
     * by key depends on them matching the current cursor.
     * Maps logic numbers to cursor positions. unlockProgram only checks whether the primary
     * helper's logic number has an entry here.
     * TreeMap keeps the keys in ascending order, so iterating over the maps gives logic numbers
     * and service keys sorted.
     */
    // This map records the {LogicNumber->cursor Position}, it is a TreeMap
    // which sorted by key.
    // As a cache of mMonitorListCursor, this map can quick jump to a channel
    // specified by LogicNumber.
    // Such as if there are [1,2,3,4,5,6,50] LogicNumbers in program table,
    // and user want switch to channel 3, after calculate, the result of
    // mLogicNumberToCursorPosition.get(3) should be 2.
    // NVOD类参考业务cursor
    private final Map<Integer, Integer> mLogicNumberToCursorPosition = new TreeMap<Integer, Integer>();
    // This map records the {channelkey->cursor Position}, it is a TreeMap which
    // sorted by key.
    // specified by channel (serviceKey).
    // Logic
    // number
    // to
    // cursor
    // position
    // map,
    // used
    // by
    // monitor
    // cursor.
    private final Map<Integer, Integer> mServiceKeyToCursorPosition = new TreeMap<Integer, Integer>();
    /**
     * Positions whose SkipFlag is neither 0 nor 1, filled by synchronizeCursorMap. When the set is
     * not empty, next/previous switching walks around the list and passes these rows over.
     */
    private final Set<Integer> mSkippedCursorPosition = new HashSet<Integer>();


	/**
	 * Construction function.
	 * 
	 * @param context
	 *            Context for operation
	 * @param playMode
	 *            LivePlayMode, this determines which mode DVB will work on
	 * @throws LivePlayException
	 *             when player create failed.
	 */
	private LivePlayHelper(Context context, LivePlayMode playMode)
			throws LivePlayException {
		// The mode must be stored before open(), which throws LivePlayException for a null mode.
		mPlayMode = playMode;
		// Used later to turn on project-specific branches.
		projectName = Config.getInstance().getProjectName();
		sLog.LOGD("project="+projectName);
		open(context);
	}

	/**
	 * Rebuilds only when needed. The primary's play handler calls the private overload with true
	 * instead.
	 */
	public boolean initPipPlayList() {
		return initPipPlayList(false);
	}

	/**
	 * Builds or refreshes the secondary's TV-only play list and puts the cursor back on the
	 * service it showed. Returns false for the primary, with no context, when a single-tuner setup
	 * has no primary transponder yet, or when the list query fails. Returns true when nothing
	 * needed rebuilding.
	 */
	private synchronized boolean initPipPlayList(final boolean bForce) {
		boolean res = false;

		if (mContext == null) {
			sLog.LOGE("initPipPlayList(), invalid param! context=" + mContext);
		} else if (LivePlayMode.Primary == mPlayMode) {
			sLog.LOGE("initPipPlayList(), main play not support this api");
		} else {
			sLog.LOGD("initPipPlayList(), refresh pip play list! bForce=" + bForce);
			
			// remember old service play position before re-init pip play list
			mPlayListServiceType = 1;// pip only play TV service
			boolean bRefreshedList = false;
			int orgServId = -1;
			if (mServiceIdent != null) {
				orgServId = mServiceIdent.serviceId;
			}
			// The service id to resume comes from the cursor row when there is one, otherwise from
			// mServiceIdent. The fallback matters after close(), which drops the cursor but keeps
			// mServiceIdent.
			if (mMonitorListCursor != null && !mMonitorListCursor.isClosed() && !mMonitorListCursor.isAfterLast()
					&& !mMonitorListCursor.isBeforeFirst()) {
				orgServId = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("ServiceId"));
			}
			
			// A single tuner limits pip to main's transponder; with more tuners pip can use every
			// TV program.
			if (1 == SvcSysInfo.getInstance(mContext).getTunerCount(TunerType.All)) {
				LivePlayHelper mainPlay = msInstances.get(LivePlayMode.Primary);
				if (mainPlay == null || mainPlay.mCurrentTpKey <= 0) {
					sLog.LOGE("initPipProgramPlay(), main play not be playing! mainPlay=" + mainPlay);
					return false;
				}
				
				final int mainTpKey = mainPlay.mCurrentTpKey;
				// Rebuilds when forced, when pip has no transponder yet, when it differs from
				// main's, or when pip has no list.
				if (bForce || mCurrentTpKey <= 0 || mCurrentTpKey != mainTpKey || getProgramCursor() == null) {
					sLog.LOGD("initPipPlayList(), switch PIP play list for single tuner. tpKey={from=" + mCurrentTpKey + ", to=" + mainTpKey + "}");
					
					// Arguments are main's transponder key and service type 1, in logic-number
					// order.
					final String[] selectionArgs = { String.valueOf(mainTpKey), String.valueOf(1) };
					final boolean playListReady = initProgramCursors(Program.URI.VIEW_PROGRAMS, 
							"TransponderId = ? AND ServiceType = ?", 
							selectionArgs, PlayListOrder.ByLogicNumber.getOrderString());
					
					if (!playListReady) {
						sLog.LOGE("initPipProgramPlay(), init pip program play list failed!");
						return false;
					}
				
					bRefreshedList = true;
				}

			} else {
				if (bForce || getProgramCursor() == null) {
					sLog.LOGD("initPipPlayList(), switch PIP play list for multi tuner");
					// get video program list
					final boolean playListReady = switchPlayList(PlayListType.ServiceType, 
							new Object[] { Integer.valueOf(1), Integer.valueOf(0)}, PlayListOrder.ByLogicNumber);
					if (!playListReady) {
						sLog.LOGE("initPipProgramPlay(), init pip program play list failed!");
						return false;
					}

					bRefreshedList = true;
				}
			}
			
			// Only after a rebuild: the first row with the remembered ServiceId becomes current,
			// and row 0 is used when there is none. The show cursor takes the same index because
			// both cursors come from one query.
			if (bRefreshedList && mMonitorListCursor != null && !mMonitorListCursor.isClosed() && mMonitorListCursor.getCount() > 0) {
				int cursorPosi = 0;
				int cursorCount = mMonitorListCursor.getCount();
				int monitorServIdColumnIndex = mMonitorListCursor.getColumnIndex("ServiceId");
				for (int idx = 0; idx < cursorCount; idx++) {
					mMonitorListCursor.moveToPosition(idx);
					final int serviceId = mMonitorListCursor.getInt(monitorServIdColumnIndex);
					if (serviceId == orgServId) {
						cursorPosi = idx;
						break;
					}
				}
				sLog.LOGD("initPipProgramPlay(), resume play position! position=" + cursorPosi + 
						", serviceId=" + orgServId);
				mMonitorListCursor.moveToPosition(cursorPosi);
				assert mProgramShowListCursor != null;
				if (mProgramShowListCursor != null) {
					mProgramShowListCursor.moveToPosition(cursorPosi);
				}
			}
			
			res = true;
		}

		return res;
	}

	/**
	 * Starts pip either on its first program or on the program after the primary's current one.
	 * The primary must have a transponder and a service key. Returns getMessage() for the chosen
	 * program, or null.
	 */
	public synchronized ContentValues StartPipProgramPlay(boolean playFirst) {
		ContentValues values = null;

		if (LivePlayMode.Primary == mPlayMode) {
			sLog.LOGE("StartPipProgramPlay(), main play not support this api");
		} else {
			LivePlayHelper mainPlay = msInstances.get(LivePlayMode.Primary);
			if (mainPlay == null || mainPlay.mCurrentTpKey <= 0 || mainPlay.mServiceKey <= 0) {
				sLog.LOGE("StartPipProgramPlay(), main play not be playing! mainPlay=" + mainPlay + 
						", mainTpKey=" + (mainPlay != null ? mainPlay.mCurrentTpKey : -1) + 
						", mainServKey=" + (mainPlay != null ? mainPlay.mServiceKey : -1));
				return null;
			}
			int mainServKey = mainPlay.mServiceKey;
			if (mMonitorListCursor == null || mMonitorListCursor.isClosed() || mMonitorListCursor.getCount() <= 0) {
				sLog.LOGE("StartPipProgramPlay(), invalid mMonitorListCursor object!");
			} else {
				if (playFirst) {
					sLog.LOGD("StartPipProgramPlay(), request to play first program of list");
					
					if (mMonitorListCursor.moveToFirst()) {
						setCurrentCursorPosition(mMonitorListCursor.getPosition());
						setLastCursorPosition(mMonitorListCursor.getPosition());
						values = startPlayProgramInner();
					} else {
						sLog.LOGE("StartPipProgramPlay(), cursor move to first failed! cursor=" + mMonitorListCursor);
					}
				} else {
					sLog.LOGD("StartPipProgramPlay(), request to play next program of main playing");
					
					// When main's service is in pip's list, the cursor is placed on it and
					// switchToNextProgram moves on. Main on position 3 of pip's list makes pip
					// play position 4, wrapping to 0 at the end.
					Integer mainPlayingPos = mServiceKeyToCursorPosition.get(mainServKey);
					if (mainPlayingPos != null && mainPlayingPos.intValue() >= 0) {
						sLog.LOGD("StartPipProgramPlay(), main playing found in pip play list. " + 
								"mainServKey=" + mainServKey + ", mainPlayingPos=" + mainPlayingPos);
						setLastCursorPosition(mMonitorListCursor.getPosition());
						if (mMonitorListCursor.moveToPosition(mainPlayingPos)) {
							setCurrentCursorPosition(mMonitorListCursor.getPosition());
							values = switchToNextProgram();
						} else {
							sLog.LOGE("StartPipProgramPlay(), move to cPos failed! posi=" + mainPlayingPos);
						}
					} else {
						sLog.LOGW("StartPipProgramPlay(), pip play list not contains main playing. mainServKey=" + mainServKey);
						
						// When main's service is not in pip's list, pip simply starts from the
						// top.
						if (mMonitorListCursor.moveToFirst()) {
							setCurrentCursorPosition(mMonitorListCursor.getPosition());
							setLastCursorPosition(mMonitorListCursor.getPosition());
							values = startPlayProgramInner();
						} else {
							sLog.LOGE("StartPipProgramPlay(), cursor move to first failed! cursor=" + mMonitorListCursor);
						}
					}
				}
			}
		}

		return values;
	}


	/**
	 * Swaps main's and pip's programs by logic number. Takes the class lock, then main's and pip's
	 * locks in that order. Both must be playing and on different numbers.
	 */
	public static synchronized boolean switchMainPip() {
		boolean res = false;

		LivePlayHelper mainObj = msInstances.get(LivePlayMode.Primary);
		LivePlayHelper pipObj = msInstances.get(LivePlayMode.Secondary);

		if (mainObj == null || pipObj == null) {
			sLog.LOGE("switchMainPip(), main or pip is not exist! mainObj=" + mainObj + ", pipObj=" + pipObj);
			return res;
		}

		synchronized (mainObj) {
			synchronized (pipObj) {
				if (!mainObj.mIsPlayingStart || !pipObj.mIsPlayingStart) {
					sLog.LOGE("switchMainPip(), both main and pip should be started! " + 
								"mainStart=" + mainObj.mIsPlayingStart + ", pipStart=" + pipObj.mIsPlayingStart);
				} else {
					int mNum = mainObj.mLogicNum;
					int dNum = pipObj.mLogicNum;

					if (mNum == dNum) {
						sLog.LOGW("switchMainPip(), it is no need to switch!");
					} else {
						// Set before main switches so that main's handler, on finding pip on the
						// same service, does not hide pip.
						PipMainSwitch = true;
						// Each call only queues a play on its own helper's handler, and the starts
						// run later. Each helper looks the number up in its own list.
						mainObj.switchToSpecialByLogicNum(dNum);
						pipObj.switchToSpecialByLogicNum(mNum);			
						res = true;
					}
				}
			}
		}

		return res;

	}

	/**
	 * give a definite playList
	 * 
	 * @param type
	 *            playListType
	 * @param arg1
	 *            the value of playListType param
	 * @param order
	 *            how to order the playlist
	 * @see {@link PlayListType}
	 */
	public boolean switchPlayList(PlayListType type, Object arg1, Object arg2, PlayListOrder order) {
		// The arguments go into a new array, so values the main overload writes back into it never
		// reach the caller.
		return switchPlayList(type, new Object[] { arg1, arg2 }, order);
	}

	/**
	 * give a definite playList
	 * 
	 * @param type
	 *            playListType
	 * @param arg1
	 *            the value of playListType param
	 * @param order
	 *            how to order the playlist
	 * @see {@link PlayListType}
	 */
	public boolean switchPlayList(PlayListType type, Object arg1, Object arg2, Object arg3, PlayListOrder order) {
		return switchPlayList(type, new Object[] { arg1, arg2, arg3 }, order);
	}

	public boolean switchPlayList(PlayListType type, Object[] argList, PlayListOrder order) {
		// Skipped programs are left out unless a caller passes false.
		return switchPlayList(type, argList, order, true);
	}

	/**
	 * give a definite playList, then channel always switch in this playList
	 * 
	 * @param type
	 *            playListType
	 * @param argList
	 *            the arguments of the playlist, their meaning depends on type
	 * @param order
	 *            how to order the playlist
	 * @param bSkipFlag
	 *            whether skip out the mask channel, true will skip out mask
	 *            channel, false will not skip out mask channel, default with
	 *            true
	 * @see {@link PlayListType}
	 */
	public boolean switchPlayList(PlayListType type, Object[] argList, PlayListOrder order, boolean bSkipFlag) {
		sLog.LOGD("switchPlayList(), enter! type=" + type + ", argList=" + argList + ", order=" + order + 
				", bSkipFlag=" + bSkipFlag);
		boolean res = true;

		// Without a type or an order no query is built.
		if (type == null || order == null) {
			res = false;
			sLog.LOGE("switchPlayList(), invalid params! type=" + type + ", argList=" + argList + ", order=" + order);
		} else {
			sLog.LOGI("switchPlayList(), enter! type=" + type + ", argList=" + argList + ", order=" + order);
			
			// For one named project, the first AllService switch while the DvbSystem flag
			// PlayReserveProgram is nonzero (default 1) clears that flag. It forces the network
			// argument to 1 and writes user-data row 1 so the last TV program becomes key 1 with
			// logic number 0. Later calls see 0 and skip this.
			if("V200R301Baoding".equalsIgnoreCase(projectName) && 
				type == PlayListType.AllService){
				int flag = DvbSystem.getInt(mContext.getContentResolver(), "PlayReserveProgram", 1);
                boolean playReserveZeroProgram = (flag == 0 ? false : true);
                if (playReserveZeroProgram){
                	sLog.LOGI("switchPlayList(), ===== play baoding's 0 program =====");
                	DvbSystem.putInt(mContext.getContentResolver(), "PlayReserveProgram", 0);
                	// argList is the caller's array, so the forced value is written back into it.
                	argList[0] = 1;//Tv
                	String where = "_id = ?";
        			ContentValues values = new ContentValues();
        			values.put("LastPlayType", (Integer) argList[0]);
        			values.put("LastPlayTvKey", 1);
        			values.put("LastPlayTvNum", 0);
        			mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, values, where, new String[] { String.valueOf(1) });
                }
			}

			Uri uri = Program.URI.VIEW_PROGRAMS;
			String selection = null;
			String[] selectionArgs = null;
			switch (type) {
			// argList[0] is the WHERE text and argList[1] its String[] arguments.
			case UserSelect:
				selection = (String) argList[0];
				selectionArgs = (String[]) argList[1];
				break;
			case AllService:
				// Values match AllServiceType: 0 all, 1 cable, 2 terrestrial, 3 satellite, 4 to 6
				// the pairs.
				switch ((Integer) argList[0]) {
				case 0:
					// all of service
					break;
				case 1:
					// all of service at Cable network
					selection = "NetworksId = ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_C.getKey()) };
					break;
				case 2:
					// all of service at Terrestrial network
					selection = "NetworksId = ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_T.getKey()) };
					break;

				case 3:
					// all of service at Satellite network,
					// if param2 <= 0, means all of satellite
					// else ; means the assign satellite
					if ((Integer) argList[1] <= 0) {
						selection = "NetworksId >= ?";
						selectionArgs = new String[] { String.valueOf(3) };
					} else {
						selection = "NetworksId = ?";
						selectionArgs = new String[] { String.valueOf(argList[1]) };
					}
					break;
				case 4:
					// all of service at Cable and Terrestrial network
					selection = "NetworksId = ? or NetworksId = ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_C.getKey()), String.valueOf(Program.DefaultNetwork.DVB_T.getKey()) };

					break;
				case 5:
					// all of service at Cable and Satellite network
					selection = "NetworksId = ? or NetworksId >= ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_C.getKey()), String.valueOf(3) };
					break;

				case 6:
					// all of service at Terrestrial
					// and Satellite network
					selection = "NetworksId = ? or NetworksId >= ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_T.getKey()), String.valueOf(3) };
					break;
				default:
					sLog.LOGE("switchPlayList(), AllService:" + " unknown network type:" + argList[0]);
					res = false;
					break;
				}
				break;
			case ServiceType:
				// An invalid type is replaced by 1 in the caller's array before it is recorded.
				if (!ServiceType.isServiceTypeValid((Integer) argList[0])) {
					sLog.LOGW("switchPlayList(), invalid service type! type=" + (Integer) argList[0]);
					argList[0] = 1;// TV
				}
				// record the service type 
				mPlayListServiceType = (Integer) argList[0];
				// A positive second argument is a program _id to leave out, as pip uses it.
				if (argList.length >= 2 && (Integer) argList[1] > 0) {
					selection = "ServiceType = ? AND _id != ?";
					selectionArgs = new String[] { String.valueOf(argList[0]), String.valueOf(argList[1]) };
				} else {
					selection = "ServiceType = ?";
					selectionArgs = new String[] { String.valueOf(argList[0]) };
				}
				break;
			case Favorite:
				// With other than three arguments, the list holds programs of argList[0]'s type
				// with a nonzero FavoriteFlag. With three, argList[1]'s sign picks the comparison
				// and argList[2] the value: {1, 1, 2} gives FavoriteFlag > 2, and {1, 0, 2} gives
				// FavoriteFlag = 2.
				if (argList.length != 3) {

				    selection = "ServiceType = ? AND FavoriteFlag != ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), "0", };
				} else {
					// the argList[1] means favorite more than,less than or equals.
					selection = "ServiceType = ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), String.valueOf(argList[2]) };

					if ((Integer) argList[1] > 0) {
						selection = selection + " AND FavoriteFlag > ? ";
					} else if ((Integer) argList[1] < 0) {
						selection = selection + " AND FavoriteFlag < ? ";
					} else {
						selection = selection + " AND FavoriteFlag = ? ";
					}
				}
				break;
			case FavoriteExt:
				// Same argument rules as Favorite, against the favorite-programs view and its
				// FavoriteKey column.
				uri = Program.URI.VIEW_FAVORITE_PROGRAMS;
				if (argList.length != 3) {

					selection = "ServiceType = ? AND FavoriteKey != ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), "0", };
				} else {
					// the argList[1] means favorite more than,less than or equals.
					selection = "ServiceType = ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), String.valueOf(argList[2]) };

					if ((Integer) argList[1] > 0) {
						selection = selection + " AND FavoriteKey > ? ";
					} else if ((Integer) argList[1] < 0) {
						selection = selection + " AND FavoriteKey < ? ";
					} else {
						selection = selection + " AND FavoriteKey = ? ";
					}
				}
				break;
			case Bouquet:
				sLog.LOGE("switchPlayList(), not support switch type! type=" + type);
				res = false;
				break;
			case Satellite:
				// One argument selects a network only; two also select a service type. Other
				// counts fail.
				if (argList.length == 1) {// without the service_type

					selection = "NetworksId = ?";
					selectionArgs = new String[] { String.valueOf(argList[0])};
				} else if(argList.length == 2){

					selection = "NetworksId = ? AND ServiceType = ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), String.valueOf(argList[1])};
				}else{
					sLog.LOGE("switchPlayList(), invalid argument list! type=" + type + ", argList=" + argList);
					res = false;
				}
				break;
			case CaSystem:
				String caSysDesc = (String) argList[0];
				selection = "CaSystemDesc like ?";
				// Matches descriptions containing the given text wrapped in '#'. "X" selects rows
				// whose CaSystemDesc contains "#X#".
				selectionArgs = new String[] { "%#" + caSysDesc + "#%" };
				break;
			default:
				sLog.LOGE("switchPlayList(), unknow PlayListType! type=" + type);
				res = false;
				break;

			}

			if (res) {
				//  new playList must delete the skipped program
				if (bSkipFlag) {
					// Appended last so it applies to every list type. Rows with a negative
					// SkipFlag never enter the list, while rows whose SkipFlag is 2 or more enter
					// it and are only passed over by next/previous.
					selection = (selection == null ? "" : selection + " AND ") + "SkipFlag >= 0 ";
				}

				// On failure initProgramCursors leaves both cursors null. Clearing the caches
				// makes later lookups by number or key fail instead of pointing into a list that
				// is gone.
				if (!initProgramCursors(uri, selection, selectionArgs, order.getOrderString())) {
					sLog.LOGE("switchPlayList(), initialize program cursor failed!");
					res = false;
					mLogicNum = -1;
					mLogicNumberToCursorPosition.clear();
					mServiceKeyToCursorPosition.clear();
					mSkippedCursorPosition.clear();
				}
			}
		}

		return res;

	}

	/**
	 * refresh the play list
	 */
	public void refreshPlayList() {

		// Both modes use the same refresh. An unset mode only logs.
		if (mPlayMode == LivePlayMode.Primary) {
			sLog.LOGD("refreshPlayList(), refresh main video play list");
			refreshAfterProgramListUpdate();
		} else if (mPlayMode == LivePlayMode.Secondary) {
			sLog.LOGD("refreshPlayList(), refresh pip video play list");
			refreshAfterProgramListUpdate();
		} else {
			sLog.LOGE("refreshPlayList(), invalid play mode! playMode=" + mPlayMode);
		}

	}

	// drops pending handler messages 1..10 and 14
	private void clearHandlerWhenSwitchProgram() {
		// Keeps the program-update, notification and transponder/network messages (11 to 13 and 15
		// to 18), so they still arrive across a program switch.
		mHandler.removeMessages(MSG_PROGRAM_PLAY);
		mHandler.removeMessages(MSG_NVOD_PLAY);
		mHandler.removeMessages(MSG_FCC_PREPARE);
		mHandler.removeMessages(MSG_AUDIO_START);
		mHandler.removeMessages(MSG_SUBTITLE_START);
		mHandler.removeMessages(MSG_TELETEXT_START);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_PF);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_GUIDE);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_REF);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_TS);
		mHandler.removeMessages(MSG_SET_VIDEO_WINDOW);
	}

	// drops pending handler messages 1..14
	private void clearHandlerWhenStopProgram() {
		// Unlike the switch variant, this also drops 11 to 13. The transponder and network
		// messages 15 to 18 survive even a stop or close.
		mHandler.removeMessages(MSG_PROGRAM_PLAY);
		mHandler.removeMessages(MSG_NVOD_PLAY);
		mHandler.removeMessages(MSG_FCC_PREPARE);
		mHandler.removeMessages(MSG_AUDIO_START);
		mHandler.removeMessages(MSG_SUBTITLE_START);
		mHandler.removeMessages(MSG_TELETEXT_START);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_PF);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_GUIDE);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_REF);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_TS);
		mHandler.removeMessages(MSG_UPDATE_EXTENDS_PROGRAM);
		mHandler.removeMessages(MSG_NOTIFY_SHOW_CONTROL);
		mHandler.removeMessages(MSG_NOTIFY_STATUS_CHANGED);
		mHandler.removeMessages(MSG_SET_VIDEO_WINDOW);
	}

	/**
	 * get the livePlay instance corresponding to the input mode
	 * 
	 * @param context
	 *            context in the current thread
	 * @param play_mode
	 *            PRIMARY, means the main video stream; SECONDARY, means the PIP
	 *            video stream
	 * @see {@link LivePlayMode}
	 */
	public static LivePlayHelper getInstance(Context context, LivePlayMode play_mode) throws LivePlayException {

		// The first lookup runs without a lock. Only on a miss is the class locked and the map
		// checked again, so two threads asking for the same mode create a single instance.
		LivePlayHelper instance = msInstances.get(play_mode);

		if (instance == null) {

			synchronized (LivePlayHelper.class) {

				instance = msInstances.get(play_mode);

				if (instance == null) {

					// A context is required only when the instance has to be created.
					if (context == null) {
						sLog.LOGE("getInstance(), not give context when construct instance! ");
						throw new LivePlayException("not give context when construct instance! ");
					}

					sLog.LOGD("getInstance(), ========= create new instance ========= , playMode=" + play_mode + ", context=" + context);
					instance = new LivePlayHelper(context, play_mode);
					assert (instance != null);

					// The constructor has already opened the instance when it is stored here.
					msInstances.put(play_mode, instance);

					// Preloading runs once per process, on the first instance created.
					if (!msPreLoadActions) {
						preloadActions(context);
					}
				} else {
					// An existing instance takes a newer non-null context; a null context keeps
					// the old one.
					if (context != null) {
						instance.mContext = context;
					}
				}
			}
		} else if (context != null) {
			instance.mContext = context;
		}

		return instance;
	}

	private static synchronized void preloadActions(Context context) {

		// Checked again inside the synchronized method, so two callers cannot both run the
		// preload.
		if (!msPreLoadActions) {
			msPreLoadActions = true;

			sLog.LOGD("preload start");

			// let LogicNumberGenerator check for work left over from a reboot
			LogicNumberGenerator.getInstance().checkRebootAction(context);

			sLog.LOGD("preload end");
		}
	}

    /**
     * 打开播放：获取系统配置和直播服务实例，并注册数据库监听
     * @param context 上下文，为null时沿用之前的上下文
     */
    public synchronized void open(Context context) throws LivePlayException {
        // A null context is allowed once one has been stored. The mode must be set.
        if (null == mPlayMode || (null == context && null == mContext)) {
            sLog.LOGE("open(), invalid param! playMode=" + mPlayMode + "context=" + context);
            throw new LivePlayException("invalid param");
        }

        // The context is replaced even when the instance is already open.
        if (context != null) {
            mContext = context;
        }

        if (mIsOpened) {
            return;
        }

        sLog.LOGI("open(), ========= prepare to open ========= playMode=" + mPlayMode + ", context=" + mContext);
        // Only the primary sends the system-call property that applies mode 777 to the files in
        // the configured program-icon directory.
        if (mPlayMode == LivePlayMode.Primary) {
            PropertyKeys.setProperty("sys.cmd.SystemCall",
                    "SysCall:chmod 777 " + Config.getInstance().getPrivateDatas("ProgramIconFilePath") + "/*");
        }

        // Fetched once per open. Its current volume seeds mCurAudioLevel; volume 50 with 32 levels
        // gives 16.
        if (null == mSvcSysConfig) {
            mSvcSysConfig = SvcSysConfig.getInstance(mContext);
            if (null == mSvcSysConfig) {
                sLog.LOGE("open(), get instance of SvcSysConfig failed! ");
                throw new LivePlayException("get instance of SvcSysConfig failed");
            }
            int nAudioVolume = mSvcSysConfig.getVolume();
            mCurAudioLevel = getAudioLevelFromVolume(nAudioVolume);
            sLog.LOGD("open(), mCurAudioLevel=" + mCurAudioLevel);
        }

        if (null == mSvcLivePlay) {
            // If creating fails, the existing instance for this mode is fetched. Only when both
            // give null does open() throw.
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

        // Both modes watch the program table. Only the primary registers the callbacks and
        // EPG/notification observers, so those events reach only the primary's listeners.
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

        mIsOpened = true;
    }

    /**
     * 关闭播放：注销数据库监听，释放服务实例及各类cursor
     */
    public synchronized void close() throws LivePlayException {
        // Does nothing unless the instance is open.
        if (!mIsOpened) {
            return;
        }

        sLog.LOGI("close(), ========= prepare to close ========= playMode=" + mPlayMode + ", context=" + mContext);
        // Pending messages are dropped first so none runs against services that are being
        // released.
        clearHandlerWhenStopProgram();

        mContext.getContentResolver().unregisterContentObserver(programObserver);
        if (mPlayMode == LivePlayMode.Primary) {
            sLog.LOGD("close(), prepare bottom finalize for primary play!");
            mContext.getContentResolver().unregisterContentObserver(pfObserver);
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
            mSvcLivePlay.setOnEventListener(null);
            // The player instance is freed, so the next open() creates or fetches a new one.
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

        // Keys, transponder and counters are reset. mServiceIdent and mLogicNum are kept, and
        // initPipPlayList uses mServiceIdent to find pip's old service after a reopen.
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
        // Null is rejected. Adding happens under the set's lock, and a listener already present is
        // not added twice.
        if (null == listener) {
            sLog.LOGE("removeOnEventListener(), invalid param. listener=" + listener);
            return;
        }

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
        // Stores into the TV pair for list type 1 and the radio pair for 2. Any other
        // mPlayListServiceType drops the value.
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

    /**
     * Reads the position for the current list type. For a type other than 1 or 2 it logs and
     * returns 0, which callers then treat as the first row.
     */
    private int getCurrentCursorPosition() {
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

    /**
     * Same type rule as setCurrentCursorPosition, for the position that switchBackProgram returns
     * to.
     */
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

    /**
     * Returns 0 for list types other than 1 and 2, like getCurrentCursorPosition.
     */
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

        // A single program cannot be switched away from, so null is returned.
        if (mMonitorListCursor.getCount() <= 1) {
            sLog.LOGE("switchToNextProgram(), too few program to switch program");
            return null;
        }

        // The old position is recorded before the cursor moves, so switchBackProgram can return to
        // it.
        setLastCursorPosition(mMonitorListCursor.getPosition());
        // With skipped rows, the walk goes forward modulo the count from the current row and stops
        // at the first row not in the set. With 5 rows, current 4 and skipped {0}, it tries 0 and
        // then takes 1. Returning to the start means every other row is skipped, and null is
        // returned.
        if (!mSkippedCursorPosition.isEmpty()) {
            int count = mMonitorListCursor.getCount();
            int beginPos = mMonitorListCursor.getPosition();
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
            // Without skipped rows, the cursor steps forward and wraps from the last row to the
            // first.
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
                // Main counts only while it is playing. Its key is looked up in pip's key map, so
                // main's program is recognised only when it is in pip's list.
                isSkipMainPlaying = mainObj.mIsPlayingStart;

                if (isSkipMainPlaying) {
                    Integer v = mServiceKeyToCursorPosition.get(mainObj.mServiceKey);
                    isSkipMainPlaying = (v != null) && (v == getCurrentCursorPosition());
                }
            }

            if (isSkipMainPlaying) {
                // Skipping needs at least three entries: with two, the only other program is
                // main's. With three or more, the recursive call advances once more.
                if (mMonitorListCursor.getCount() >= 3) {
                    sLog.LOGD("switchToNextProgram(), pip need skip main playing");
                    return switchToNextProgram();
                }

                sLog.LOGW("switchToNextProgram(), pip can't skip main playing. " +
                        "logicNum=" + mainObj.mLogicNum + ", listCount=" + mMonitorListCursor.getCount());
                return null;
            }
        }

        if (mListenerWrapper != null) {
            // The UI is told before the play is queued, then startPlayProgramInner returns the new
            // program's info.
            mListenerWrapper.onUiRequestSwitchProgram();
        }

        return startPlayProgramInner();
    }

    /**
     * Long-press variant: it moves the cursor like switchToNextProgram but does not play and has
     * no pip check. It shows the number on the front panel, clears per-program state and returns
     * the info of the row it stopped on. The real play comes from StartProgramForLongPress.
     */
    public ContentValues switchToNextProgramForLongPress() {
        if (null == mMonitorListCursor) {
            sLog.LOGE("switchToNextProgramForLongPress(), invalid program cursor ");
            return null;
        }

        if (mMonitorListCursor.getCount() <= 1) {
            sLog.LOGE("switchToNextProgram(), too few program to switch program");
            return null;
        }

        // Only the first step of a press records where it started.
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

        // LED type 0 shows the logic number; any other type shows the service id.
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
            // Adding count keeps the index non-negative: from row 0 of 5 it gives 4.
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
            Integer v;
            LivePlayHelper mainObj = msInstances.get(LivePlayMode.Primary);

            if (mainObj != null) {
                // Unlike the next direction, main's program is found here through the logic-number
                // map.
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

    /**
     * Backward long-press step, with the same no-play and first-step rules as
     * switchToNextProgramForLongPress.
     */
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
        // Keys of 0 or less are rejected. The key must be in the map of the current list, so a
        // program outside this list cannot be reached by key.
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
        // Key lookup for a long press. The move itself is switchToSpecialByCursorPosForLongPress,
        // which does not play.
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

        // Logic number 0 is accepted; only negative numbers are rejected. The number must be in
        // the current list's map: with numbers [1,2,3,4,5,6,50], 50 maps to position 6.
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

        // Same lookup as switchToSpecialByLogicNum, ending in the long-press move that does not
        // play.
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
        // The frequency must be positive and the video PID within 0..8190. An audio PID outside
        // that range means the audio PID is not used.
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
        // The first transponder row with that frequency is used.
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
        // The first matching program is used, and its logic number must also be in the current
        // play list for the switch to succeed.
        logicNumber = cursor.getInt(cursor.getColumnIndex("LogicNumber"));
        cursor.close();

        // 3. Play program
        sLog.LOGD("switchToSpecialByEsInfo(), switch program. freqKHz=" + freqKHz + ", videoPid="
                + videoPid + ", audioPid=" + audioPid + ", logicNumber=" + logicNumber);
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
        // Empty names are rejected along with null.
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
                cursor = null;
            }
        }

        // Reached when the exact query found nothing. The LIKE pattern matches names containing
        // the text followed by '(', so "News" matches "World News(HD)" but not "News HD".
        if (null == cursor || cursor.isClosed()) {
            // 2. Fuzzy query
            selection = "ServiceName like ? ";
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
        // The position must lie within 0..count-1 of the monitor cursor.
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

        // The last position changes only when the target differs, so re-selecting the playing row
        // keeps the back target.
        int curPos = getCurrentCursorPosition();
        if (curPos != cursorPosition) {
            setLastCursorPosition(curPos);
        }

        // If the move fails, the first row is used instead.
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
        // Same LED rule as the other long-press steps: type 0 shows the logic number, otherwise
        // the service id.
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

        resetWhenSwitchProgram();
        // Notify UI still need to do something
        if (null != mListenerWrapper) {
            mListenerWrapper.onUiRequestSwitchProgram();
        }
        ret = getMessage();
        return ret;
    }

    /**
     * Swaps current and last positions and plays the old last one. With current 5 and last 2 it
     * plays 2 and stores 5 as last, so a second call returns to 5. Equal positions give null.
     */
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

            int toBackPos = getLastCursorPosition();
            setLastCursorPosition(getCurrentCursorPosition());

            // If the move fails, the first row is used instead.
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
     * Turns the cursor's current row into a queued MSG_PROGRAM_PLAY and returns getMessage() for
     * that row at once, before the play runs. Next/previous, the special switches, back, pip start
     * and playLastProgram all play through here.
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

        // Leaving any NVOD state, both NVOD flags clear so onPlayStart applies locks again. The
        // old program's ES lists, PF data and queued messages are dropped.
        isNvodProStart = false;
        isNvodShow = false;
        resetWhenSwitchProgram();
        clearHandlerWhenSwitchProgram();

        // 1. Get service information from cursor
        final int cursorPosi = mMonitorListCursor.getPosition();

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

        // The fourth value is the row's ServiceType. The handler compares this identity with
        // mServiceIdent to tell repeats from new services.
        final StServiceIdent servIdent = new StServiceIdent(serviceId, tsId, orgNetId,
                servType);

        sLog.LOGD("startPlayProgramInner(), request to play program. playMode=" + mPlayMode
                + ", servIdent=" + servIdent + ", cursorPosi=" + cursorPosi);

        // 2. Send message to play program
        long playDelayMs = 0;
        final long curTimeStamp = SystemClock.uptimeMillis();
        if (Math.abs(curTimeStamp - mLivePlayTimeStamp) >= 3000L) {
            playDelayMs = 0;
        }
        mLivePlayTimeStamp = curTimeStamp;
        // Position and key travel with the message so the handler can detect that the cursor moved
        // or changed before it ran.
        Message msg = mHandler.obtainMessage(MSG_PROGRAM_PLAY, cursorPosi, serviceKey, servIdent);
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
        if (serviceKey <= 0
                || mProgramShowListCursor == null
                || mProgramShowListCursor.isClosed()) {
            sLog.LOGE("moveToProgramShowPosition(), invalid param! serviceId=" + serviceKey
                    + ", cursor="
                    + mProgramShowListCursor);
            return;
        }

        // The monitor cursor's key map also serves the show cursor, because initProgramCursors
        // builds both with the same URI, selection, arguments and order, so the rows line up.
        position = mServiceKeyToCursorPosition.get(serviceKey);
        if (null != position && position >= 0
                && position < mProgramShowListCursor.getCount()) {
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
            // An unknown key leaves the show cursor before its first row.
            mProgramShowListCursor.moveToPosition(-1);
        }
    }

    /**
     * Start play program
     */
    public ContentValues StartProgram() {
        // Plays the program recorded in user data as last played, falling back to the first row
        // (see playLastProgram).
        ContentValues ret = null;
        if (mMonitorListCursor != null && mMonitorListCursor.getCount() > 0) {
            ret = playLastProgram(true);
        } else {
            sLog.LOGE("StartProgram(), invalid program cursor ");
        }

        return ret;
    }

    /**
     * Ends a long press by clearing isLongPress and playing the row the long-press steps left
     * current. A press from 3 through 4, 5 and 6 then release plays 6, and the last position stays
     * 3 because the current position already equals the target.
     */
    public ContentValues StartProgramForLongPress() {
        ContentValues ret = null;
        if (mMonitorListCursor != null && mMonitorListCursor.getCount() > 0) {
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
        StopProgram(null);
    }

    public void StopProgram(VideoStopMode videoStopMode) {
        // Cleared first, even with no player, so a stopped main never reopens a hidden pip.
        HidePipVideo = false;

        if (mSvcLivePlay == null) {
            sLog.LOGE("StopProgram(), invalid param! mSvcLivePlay=" + mSvcLivePlay);
            return;
        }

        sLog.LOGD("StopProgram(), mPlayMode=" + mPlayMode + ", mode=" + videoStopMode);

        // Per-program state and every queued message are dropped before the player stops.
        resetWhenSwitchProgram();
        clearHandlerWhenStopProgram();
        final int ret = mSvcLivePlay.stop(videoStopMode);
        if (ret != 0) {
            sLog.LOGE("StopProgram(), stop failed! mPlayMode=" + mPlayMode + ", ret=" + ret
                    + ", videoStopMode=" + videoStopMode);
        } else {
            // Only a successful stop marks the helper as not playing.
            mIsPlayingStart = false;
        }
    }

    /**
     * Stops running teletext and subtitles and drops cached ES lists, so the next get re-reads
     * them from the player. Both PF entries are reset in place, so an array obtained earlier from
     * getEpgPFInfo sees the reset too.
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
        mEpgPFInfo[0].parentRating = -1;
        mEpgPFInfo[1].eventName = "";
        mEpgPFInfo[1].startTime = 0;
        mEpgPFInfo[1].endTime = 0;
        mEpgPFInfo[1].parentRating = -1;
        /*************************** EPG PF information ********************************/
    }

    /**
     * Maps volume 0..100, clamped, to a level 0..mAudioLevelCount. With 32 levels the divisor is
     * 100/32 - 1 = 2 and the level is (volume + 2) * 32 / 100: volume 0 gives 0, 50 gives 16 and
     * 100 gives 32.
     */
    private int getAudioLevelFromVolume(int volume) {
        sLog.LOGI("getAudioLevelFromVolume(), volume=" + volume);

        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }

        final int divisor = (100 / mAudioLevelCount - 1);
        return (volume + divisor) * mAudioLevelCount / 100;
    }

    /**
     * Turns a level back into a volume after clamping the level to 0..100. With 32 levels each
     * level is worth 100/32 = 3, and the remainder 4 adds one point every 32/4 = 8 levels: level
     * 16 gives 48 + 2 = 50, level 32 gives 96 + 4 = 100.
     */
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

    /**
     * Primary only. Accepts 1..100 and returns the previous count, or the unchanged count when
     * rejected. The current level is rescaled with integer division: 16 of 32 becomes 16 * 64 / 32
     * = 32 of 64, and 5 of 32 becomes 5 * 10 / 32 = 1 of 10.
     */
    public int setAudioLevelCount(int level) throws InvalidPlayModeException {
        if (mPlayMode != LivePlayMode.Primary) {
            sLog.LOGE("setAudioLevelCount(), not support for non-primary play! playMode="
                    + mPlayMode);
            throw new InvalidPlayModeException("setAudioLevelCount(), playMode=" + mPlayMode);
        }

        int ret = 0;
        if (level > 0 && level <= 100) {
            // Recalculate current level to adjust to new audio level count
            ret = mAudioLevelCount;
            if (level != mAudioLevelCount) {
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

    /**
     * Toggles from the config service's current mute state and returns what setMute reports.
     */
    public boolean switchMute() throws InvalidPlayModeException {
        if (mPlayMode != LivePlayMode.Primary) {
            sLog.LOGE("switchMute(), not support for non-primary play! playMode=" + mPlayMode);
            throw new InvalidPlayModeException("switchMute(), playMode=" + mPlayMode);
        }
        if (null == mSvcSysConfig) {
            sLog.LOGE("switchMute(), mSvcSysConfig is null!!");
            return false;
        }

        final boolean flag = !mSvcSysConfig.isAudioMute();
        return setMute(flag);
    }

	/**
	 * Returns the mute state actually in effect: the requested one on success, the config's
	 * reading on failure, and false with no config service.
	 */
	public boolean setMute(boolean bMuteFlag) throws InvalidPlayModeException {
		int ret = 0;
		if (mPlayMode != LivePlayMode.Primary) {
			sLog.LOGE("setMute(), not support for non-primary play! playMode=" + mPlayMode);
			throw new InvalidPlayModeException("setMute(), playMode=" + mPlayMode);
		}

		if (mSvcSysConfig == null) {
			sLog.LOGE("setMute(), mSvcSysConfig is null!!");
			bMuteFlag = false;
		} else {
			ret = mSvcSysConfig.setAudiotMute(bMuteFlag);
			if (ret != 0) {
				sLog.LOGE("setMute(), set audio mute failed! ret=" + ret + ", bMuteFlag=" + bMuteFlag);
				bMuteFlag = mSvcSysConfig.isAudioMute();
			}
		}
		return bMuteFlag;
	}

	public boolean isMute() throws InvalidPlayModeException {
		if (mPlayMode != LivePlayMode.Primary) {
			sLog.LOGE("isMute(), not support for non-primary play! playMode=" + mPlayMode);
			throw new InvalidPlayModeException("isMute(), playMode=" + mPlayMode);
		}

		return mSvcSysConfig == null ? false : mSvcSysConfig.isAudioMute();
	}

	/**
	 * Returns the cached level, not a volume. It is -1 while no service key is set, which is
	 * before the first play and after close.
	 */
	public int getVolume() throws InvalidPlayModeException {
		if (mPlayMode != LivePlayMode.Primary) {
			sLog.LOGE("getVolume(), not support for non-primary play! playMode=" + mPlayMode);
			throw new InvalidPlayModeException("getVolume(), playMode=" + mPlayMode);
		}

		int level = -1;
		if (mServiceKey <= 0) {
			sLog.LOGE("getVolume(), no program is playing! ");
		} else {
			level = mCurAudioLevel;
		}
		return level;
	}

	/**
	 * Takes a level, not a 0..100 volume, clamped to 0..mAudioLevelCount. Mute is cleared and the
	 * volume written only when the level changes or audio is muted; level 17 of 32 writes volume
	 * 51 + 2 = 53. On failure the level is re-read from the config service.
	 */
	public int setVolume(int vol) throws InvalidPlayModeException {
		int level = -1;
		if (mPlayMode != LivePlayMode.Primary) {
			sLog.LOGE("setVolume(), not support for non-primary play! playMode=" + mPlayMode);
			throw new InvalidPlayModeException("setVolume(), playMode=" + mPlayMode);
		}

		if (vol < 0)
			vol = 0;
		else if (vol > mAudioLevelCount)
			vol = mAudioLevelCount;

		if (mSvcSysConfig == null) {
			sLog.LOGE("mSvcSysConfig is null!!");
		} else {
			int ret = 0;
			if (vol != mCurAudioLevel || mSvcSysConfig.isAudioMute()) {
				if (mSvcSysConfig.isAudioMute())
					mSvcSysConfig.setAudiotMute(false);
				int setVolume = getVolumeFromAudioLevel(vol);
				ret = mSvcSysConfig.setVolume(setVolume);
				if (ret == 0) {
					mCurAudioLevel = vol;
				} else {
					sLog.LOGE("setVolume(), set audio volume failed! level=" + vol + ", volume=" + setVolume + ", ret=" + ret);
					int volume = mSvcSysConfig.getVolume();
					mCurAudioLevel = getAudioLevelFromVolume(volume);
				}
			}
			level = mCurAudioLevel;
		}
		return level;
	}

	/**
	 * Clears mute first, then asks for one level more. At the top the request is clamped back, so
	 * 32 of 32 stays 32.
	 */
	public int increaseVolume() throws InvalidPlayModeException {
		sLog.LOGI("increaseVolume(), mCurAudioLevel=" + mCurAudioLevel);
		if (mSvcSysConfig != null && mSvcSysConfig.isAudioMute())
			mSvcSysConfig.setAudiotMute(false);
		return setVolume(mCurAudioLevel + 1);
	}

	/**
	 * Clears mute first, then asks for one level less. At level 0 the request is clamped back to
	 * 0.
	 */
	public int reduceVolume() throws InvalidPlayModeException {
		sLog.LOGI("reduceVolume(), mCurAudioLevel=" + mCurAudioLevel);
		if (mSvcSysConfig != null && mSvcSysConfig.isAudioMute())
			mSvcSysConfig.setAudiotMute(false);
		return setVolume(mCurAudioLevel - 1);
	}

	/**
	 * Rebuilds the number and key maps and the skipped set from every row of the monitor cursor.
	 * Rows with a negative number or a key of 0 or less are left out, and a repeated logic number
	 * keeps the later row's position. Returns false for a null or empty cursor, and leaves the
	 * cursor before the first row.
	 */
	private boolean synchronizeCursorMap() {
		boolean result = true;

		mLogicNumberToCursorPosition.clear();
		mServiceKeyToCursorPosition.clear();
		mSkippedCursorPosition.clear();

		Cursor cur = mMonitorListCursor;
		if (cur != null && cur.moveToFirst()) {
			final int logicNumberColumnIndex = cur.getColumnIndex("LogicNumber");
			final int serviceKeyColumnIndex = cur.getColumnIndex("_id");
			final int skipFlagColumnIndex = cur.getColumnIndex("SkipFlag");

			do {
				final int cursorPosition = cur.getPosition();
				final int logicNumber = cur.getInt(logicNumberColumnIndex);
				final int serviceKey = cur.getInt(serviceKeyColumnIndex);
				if (cursorPosition < 0 || logicNumber < 0 || serviceKey <= 0) {
					sLog.LOGW("synchronizeCursorMap(), invalid service information! " + "" + ", logicNumber=" + logicNumber + ", serviceKey="
							+ serviceKey);
					// In a do/while, continue jumps to the moveToNext test, so one bad row is
					// skipped rather than ending the loop.
					continue;
				}

				mLogicNumberToCursorPosition.put(logicNumber, cursorPosition);
				mServiceKeyToCursorPosition.put(serviceKey, cursorPosition);

				final int skipFlag = cur.getInt(skipFlagColumnIndex);
				// 0 and 1 are the normal values. Any other nonnegative value keeps the row in the
				// list but marks it to be passed over.
				if (skipFlag != 0 && skipFlag != 1)
					mSkippedCursorPosition.add(cursorPosition);
			} while (cur.moveToNext());
			cur.moveToPosition(-1);
		} else {
			sLog.LOGE("synchronizeCursorMap(), invalid monitor cursor! cursor=" + cur);
			result = false;
		}

		return result;
	}

	/**
	 * Replaces both play-list cursors with new queries on the same arguments. The monitor cursor
	 * holds the few columns switching needs; the show cursor holds the columns callers display.
	 * Both must be non-empty and the maps must build, or both end null and false is returned.
	 */
	private boolean initProgramCursors(Uri uri, String selection, String[] selectionArgs, String orderBy) {
		if (mMonitorListCursor != null && !mMonitorListCursor.isClosed())
			mMonitorListCursor.close();

		if (mProgramShowListCursor != null && !mProgramShowListCursor.isClosed())
			mProgramShowListCursor.close();

		boolean result = false;
		mMonitorListCursor = null;
		mProgramShowListCursor = null;
		ContentResolver resolver = null;

		if (mContext != null)
			resolver = mContext.getContentResolver();

		if (mContext == null || resolver == null) {
			sLog.LOGE("initProgramCursors(), invalid param! mContext=" + mContext + ", resolver=" + resolver);
		} else {
			String[] monitorListCursorColumns = { "_id", "LogicNumber", "TransponderId", "ServiceType", "ServiceId",
					"TsId", "OrgNetId", "LockFlag", "SkipFlag" };
			String[] programShowListCursorColumns = { "_id", "NetworkName", "LogicNumber", "TransponderId",
					"ServiceName", "ServiceType", "FavoriteFlag", "LockFlag", "SkipFlag", "AppBitFlag", "FTAFlag",
					"TransponderId", "SortKey", "VolBalance", "ServiceId", "TsId", "OrgNetId", "Frequency",
					"SymbolRate", "Modulation", "PictureUrl", "PcrPid", "VideoStreamPid", "AudioStreamPid", "PmtPid" };
			mMonitorListCursor = resolver.query(uri, monitorListCursorColumns, selection, selectionArgs, orderBy);
			if (mMonitorListCursor != null && mMonitorListCursor.getCount() > 0) {
				mProgramShowListCursor = resolver.query(uri, programShowListCursorColumns, selection, selectionArgs, orderBy);

				if (mProgramShowListCursor != null && mProgramShowListCursor.getCount() > 0) {
					if (!synchronizeCursorMap()) {
						sLog.LOGE("initProgramCursors(), synchronize cursor failed! ");
						mMonitorListCursor.close();
						mMonitorListCursor = null;
						mProgramShowListCursor.close();
						mProgramShowListCursor = null;
						result = false;
					} else {
						// The map rebuild left the cursor before the first row. It goes to the
						// stored position of the list type, which is 0 when none is stored.
						mMonitorListCursor.moveToPosition(getCurrentCursorPosition());
						result = true;
					}
				} else {
					sLog.LOGE("initProgramCursors(), create mPlayListCursor failed");
					mMonitorListCursor.close();
					mMonitorListCursor = null;

					if (mProgramShowListCursor != null)
						mProgramShowListCursor.close();

					mProgramShowListCursor = null;
				}
			} else {
				sLog.LOGE("initProgramCursors(), create mMonitorListCursor failed");
				if (mMonitorListCursor != null)
					mMonitorListCursor.close();

				mMonitorListCursor = null;
			}
		}

		return result;
	}

	/**
	 * Stores the rectangle and schedules MSG_SET_VIDEO_WINDOW 500 ms later. If a play, NVOD play
	 * or audio start is still queued, the window message is dropped instead, because those starts
	 * pass mCurVideoRect to the player themselves.
	 */
	public void setVideoWindowRect(Rect rect) {
		if (mSvcSysConfig == null || rect == null || mPlayMode == null || mPlayMode.getCorrespondVideoWindow() == null) {
			sLog.LOGE("setVideoWindowRect(), invalid param! mSvcSysConfig=" + mSvcSysConfig + ", rect=" + rect + ", playMode="
					+ mPlayMode);
		} else {
			// An equal rectangle is only logged and kept, but the window message is still
			// rescheduled below.
			if (mCurVideoRect != null && rect.equals(mCurVideoRect)) {
				sLog.LOGW("setVideoWindowRect(), set the same size! win=" + mPlayMode.getCorrespondVideoWindow() + ", rect=" + rect);
			} else {
				sLog.LOGI("setVideoWindowRect(), set video window size! win=" + mPlayMode.getCorrespondVideoWindow() + ", rect=" + rect);
				mCurVideoRect = rect;
			}

			// the delayed window refresh (message 14) is only posted while messages 1, 2 and 4 are not pending
			if ((mHandler.hasMessages(MSG_PROGRAM_PLAY)) || (mHandler.hasMessages(MSG_NVOD_PLAY))
					|| (mHandler.hasMessages(MSG_AUDIO_START))) {
				sLog.LOGD("setVideoWindowRect(), here! " + mHandler.hasMessages(MSG_PROGRAM_PLAY) + " "
						+ mHandler.hasMessages(MSG_NVOD_PLAY) + " " + mHandler.hasMessages(MSG_AUDIO_START));

				mHandler.removeMessages(MSG_SET_VIDEO_WINDOW);
			} else {
				mHandler.removeMessages(MSG_SET_VIDEO_WINDOW);
				mHandler.sendEmptyMessageDelayed(MSG_SET_VIDEO_WINDOW, MsgProcDelay.SetVideoWindow);
				sLog.LOGD("setVideoWindowRect(), set video window size!");
			}
		}
	}

	public Rect getVideoWindowRect() {
		return mCurVideoRect;
	}

	/**
	 * Only stores the rectangle for the next start; nothing is sent to the video window now.
	 */
	public void updateVideoWindowRect(Rect rect) {
		mCurVideoRect = rect;
	}

	/**
	 * Returns the live array. resetWhenSwitchProgram changes its entries in place, while a PF
	 * refresh installs a new array.
	 */
	public EpgPFInfo[] getEpgPFInfo() {
		return mEpgPFInfo;
	}

	/**
	 * Guide events of the show cursor's program for the day date + offset. Offset 1 adds
	 * 86,400,000 ms, and the MJD of that moment is the day queried.
	 */
	public Cursor getEpgInfo(Date date, int offset) {
		Date selectedDate = new Date(date.getTime() + offset * 24 * 60 * 60 * 1000);
		TimeUtils.Mjd mjd = new TimeUtils.Mjd(selectedDate);

		return getEpgEventsByUri(Epg.URI.EPG, mjd.mjd);
	}

	/**
	 * Reference events of every service-type-4 program for the day date + offset, with the
	 * service-type-5 identities as arguments.
	 */
	public Cursor getNvodRef(Date date, int offset) {
		Date selectedDate = new Date(date.getTime() + offset * 24 * 60 * 60 * 1000);
		TimeUtils.Mjd mjd = new TimeUtils.Mjd(selectedDate);

		return getEpgEventsByUri(Epg.URI.REFERENCE, mjd.mjd);
	}

	/**
	 * Time-shift events for the event at refCursor's current row, over nvod_ts_dates days from
	 * date + offset; values outside 1..7 become 1. The helper keeps refCursor and closes the
	 * cursor it held before when a different one is passed.
	 */
	public Cursor getNvodTs(Date date, int offset, int nvod_ts_dates, Cursor refCursor) {
		if ((nvod_ts_dates <= 0) || (nvod_ts_dates > 7)) {
			nvod_ts_dates = 1;
		}

		if (mCurNvodRefCursor != null && mCurNvodRefCursor != refCursor && !mCurNvodRefCursor.isClosed()) {
			mCurNvodRefCursor.close();
		}

		mCurNvodRefCursor = null;
		mNvodShowDateCnt = nvod_ts_dates;

		Date selectedDate = new Date(date.getTime() + offset * 24 * 60 * 60 * 1000);
		TimeUtils.Mjd mjd = new TimeUtils.Mjd(selectedDate);

		mCurNvodRefCursor = refCursor;
		return getEpgEventsByUri(Epg.URI.TIMESHIFT, mjd.mjd);
	}

	/**
	 * Builds the one-element service filter the EPG provider takes as its projection, such as
	 * "[ServiceId=101, TsId=1, OrgNetId=1]". PF uses the monitor cursor, the row being played;
	 * other URIs use the show cursor. Returns null when the chosen cursor has no current row.
	 */
	private String[] formatCurrentServiceIdent(Uri uri) {
		String ident[] = null;

		if (uri.equals(Epg.URI.PF)) {
			if ((mMonitorListCursor != null) && (mMonitorListCursor.getCount() > 0)) {
				if (mMonitorListCursor.getPosition() == -1) {
					sLog.LOGW("invald PlayListCursor position:" + mMonitorListCursor.getPosition());
				} else {
					int ServiceId = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("ServiceId"));
					int TsId = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("TsId"));
					int OrgNetId = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("OrgNetId"));
					ident = new String[] { "[ServiceId=" + ServiceId + ", TsId=" + TsId + ", OrgNetId=" + OrgNetId + "]" };
				}
			}
		} else {
			if ((mProgramShowListCursor == null) || (mProgramShowListCursor.isClosed())) {
				sLog.LOGE("formatCurrentServiceIdent(), invalid cursor! cursor=" + mProgramShowListCursor);
			} else {
				if (mProgramShowListCursor.getCount() > 0) {
					if (mProgramShowListCursor.getPosition() == -1) {
						sLog.LOGW("invald PlayListCursor position:" + mProgramShowListCursor.getPosition());
					} else {
						int ServiceId = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("ServiceId"));
						int TsId = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("TsId"));
						int OrgNetId = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("OrgNetId"));
						ident = new String[] { "[ServiceId=" + ServiceId + ", TsId=" + TsId + ", OrgNetId=" + OrgNetId + "]" };
					}
				}
			}
		}

		return ident;
	}

	/**
	 * The first EventType 0 row fills slot 0 and the first EventType 1 row fills slot 1, while up
	 * to two other rows become spares for slots with no name or start time. Rows 'B' (type 1,
	 * 21:00) and 'C' (type 1, 22:00) put B in slot 1 and C in slot 0; as 22:00 is after 21:00 they
	 * swap to B, C. Empty cursor gives null.
	 */
	private EpgPFInfo[] formatEpgPfInfo(Cursor cur) {
		EpgPFInfo[] infos = null;
		if ((cur != null) && (!cur.isClosed()) && (cur.getCount() > 0)) {
			infos = new EpgPFInfo[] { new EpgPFInfo(), new EpgPFInfo() };

			EpgPFInfo[] defPfInfo = new EpgPFInfo[mEpgPFInfo.length];
			int defPfInfoIdx = 0;
			final int evType_P = 0;
			final int evType_F = 1;
			boolean isFillP = false;
			boolean isFillF = false;
			// Reads from the cursor's current position onward, so a fresh cursor, which starts
			// before the first row, is read from the start.
			while (cur.moveToNext()) {
				EpgPFInfo pfInfo = new EpgPFInfo();
				pfInfo.eventName = cur.getString(cur.getColumnIndex("EventName"));

				final int startMjd = cur.getInt(cur.getColumnIndex("StartMjd"));
				final int startUtc = cur.getInt(cur.getColumnIndex("StartUtc"));
				final int durationUtc = cur.getInt(cur.getColumnIndex("DurationUtc"));
				long startTime = TimeUtils.getEventBeginTime(startMjd, startUtc);
				// The duration is BCD hh:mm:ss, converted to seconds and then to milliseconds.
				long endTime = startTime + TimeUtils.HmsBcd.getTotalSecondFromBcd(durationUtc) * 1000L;
				pfInfo.startTime = startTime;
				pfInfo.endTime = endTime;
				// onPlayStart compares this rating with the system's parental rating.
				pfInfo.parentRating = cur.getInt(cur.getColumnIndex("ParentRating"));

				int pfType = cur.getInt(cur.getColumnIndex("EventType"));

				sLog.LOGD("formatEpgPfInfo(), eventName=" + pfInfo.eventName + ",pfType=" + pfType);
				if (pfType == evType_P && !isFillP) {
					infos[0] = pfInfo;
					isFillP = true;
				} else if ((pfType == evType_F) && !isFillF) {
					infos[1] = pfInfo;
					isFillF = true;
				} else {
					if (defPfInfoIdx < defPfInfo.length) {
						defPfInfo[defPfInfoIdx++] = pfInfo;
					}
				}
			}
			if (defPfInfoIdx > 0) {
				for (int idx = 0; idx < infos.length; idx++) {
					if (isValidEpgPfInfo(infos[idx])) {
						continue;
					}
					for (int spareIdx = 0; spareIdx < defPfInfoIdx; spareIdx++) {
						if (defPfInfo[spareIdx] == null) {
							continue;
						}
						infos[idx] = defPfInfo[spareIdx];
						sLog.LOGD("fill PF user buffer data idx = " + idx + ",spareIdx=" + spareIdx);
						defPfInfo[spareIdx] = null;
						break;
					}
					if (infos[idx] == null) {
						break;
					}
				}
				if (isValidEpgPfInfo(infos[0])
						&& isValidEpgPfInfo(infos[1])
						&& (infos[0].startTime > infos[1].startTime)) {
					EpgPFInfo temp = new EpgPFInfo();

					temp = infos[0];
					infos[0] = infos[1];
					infos[1] = temp;
					sLog.LOGD("ExChange PF for wrong time");
				}
			}
		} else {
			sLog.LOGI("formatEpgPfInfo(), does not get valid pf informaton and will keep default data content!");
		}
		return infos;
	}

	/**
	 * An entry is valid with a non-empty name and a positive start time. A null entry is invalid.
	 */
	private boolean isValidEpgPfInfo(EpgPFInfo inEpgPFInfo) {
		boolean ret = true;

		if (inEpgPFInfo == null) {
			return false;
		}

		if (inEpgPFInfo.eventName.equals("")
				|| (inEpgPFInfo.startTime <= 0)) {
			ret = false;
		}
		return ret;
	}

	public void setElementStreamNamer(ElementStreamNamer namer) {
		sLog.LOGD("setElementStreamNamer(), set element stream namer! namer=" + namer);
		if (namer == null)
			mEsNamer = new ElementStreamNamer();
		else
			mEsNamer = namer;
	}

	/**
	 * Names each stream through mEsNamer from its type (callers pass 1 audio, 2 teletext, 3
	 * subtitle), language code and PID, with negative codes treated as 0. Streams the namer cannot
	 * name become "Unknown-0", "Unknown-1" and so on in list order. Returns null for a null or
	 * empty list.
	 */
	private String[] getEsDescFromEsList(Vector<SvcLivePlay.ElementStream> list, int esType) {
		String[] desc = null;
		if (list != null && !list.isEmpty()) {
			final int listSize = list.size();
			desc = new String[listSize];

			final class LangCodeInfo {
				public int index = -1;
				public int total = 0;
			}
			Map<Integer, LangCodeInfo> langCodeInfo = new HashMap<Integer, LangCodeInfo>();
			int unknownIdx = 0;

			for (int idx = 0; idx < listSize; ++idx) {
				SvcLivePlay.ElementStream es = list.get(idx);
				int langCode = es.langCode;

				if (langCode < 0) {
					langCode = 0;
				}

				LangCodeInfo speclangCodeInfo = langCodeInfo.get(langCode);
				if (speclangCodeInfo == null) {
					speclangCodeInfo = new LangCodeInfo();
					for (SvcLivePlay.ElementStream curEs : list) {
						int tmpLangCode = curEs.langCode;
						if (tmpLangCode < 0) {
							tmpLangCode = 0;
						}
						if (tmpLangCode == langCode) {
							++speclangCodeInfo.total;
						}
					}
					assert (speclangCodeInfo.total > 0);
					langCodeInfo.put(langCode, speclangCodeInfo);
				}

				// The per-language index and total appear only in the warning log; they do not
				// change the name.
				++speclangCodeInfo.index;
				desc[idx] = mEsNamer.getEsString(esType, langCode, es.pid);
				if (desc[idx] == null) {
					sLog.LOGW("getEsDescFromEsList(), get es desc failed! langCode=" + langCode
							+ ", index=" + speclangCodeInfo.index + ", total=" + speclangCodeInfo.total);
					desc[idx] = "Unknown-" + unknownIdx++;
				}
			}
		} else {
			sLog.LOGE("getEsDescFromEsList(), invalid param! ");
		}
		return desc;
	}

	/**
	 * Returns null while a play is still queued, or while the player's current key differs from
	 * mServiceKey, meaning the switch has not reached the player yet; callers retry. The list is
	 * read once per program and cached. The returned array is the cache itself, which
	 * switchMultiAudio reorders.
	 */
	public String[] getMultiAudioList() {
		String[] ident = null;

		sLog.LOGI("getMultiAudioList(), enter! ");
		if (mHandler.hasMessages(MSG_PROGRAM_PLAY) || mSvcLivePlay == null || mServiceKey <= 0
				|| mServiceKey != mSvcLivePlay.getCurrentServiceKey()) {
			sLog.LOGW("getMultiAudioList(), can't get, need re-try! mSvcLivePlay=" + mSvcLivePlay + ", mServiceKey=" + mServiceKey);
		} else {
			if ((mMultiAudioDesc == null) || (mMultiAudioList == null)) {
				mMultiAudioDesc = null;
				mMultiAudioList = null;
				mMultiAudioList = mSvcLivePlay.getMultiAudioList();
				if (mMultiAudioList == null) {
					sLog.LOGW("getMultiAudioList(), failed! curSvrKey=" + mServiceKey);
				} else {
					mMultiAudioDesc = getEsDescFromEsList(mMultiAudioList, 1);
				}
			}

			if ((mMultiAudioList != null)) {
				assert (mMultiAudioDesc.length == mMultiAudioList.size());
				ident = mMultiAudioDesc;
			}
		}
		return ident;
	}

    /**
     * Position indexes the array getMultiAudioList returned. With SelectKeepFirst, position 0 is
     * the stream in use and nothing happens, and any other position moves to the front: [A, B, C]
     * with 2 becomes [C, A, B]. The ES key is read before reordering and started 400 ms later.
     */
    public void switchMultiAudio(int position, EsListOrderStyle style) {
        sLog.LOGI("switchMultiAudio(), enter! position=" + position);

        //check
        if (mHandler.hasMessages(MSG_PROGRAM_PLAY)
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
        assert mMultiAudioDesc.length == mMultiAudioList.size();

        if (style == EsListOrderStyle.SelectKeepFirst && position == 0) {
            sLog.LOGI("switchMultiAudio(), select the default, no need to swtich!");
            return;
        }

        //check
        int esKey = mMultiAudioList.get(position).esKey;
        assert esKey > 0;

        if (style == null) {
            sLog.LOGW("switchMultiAudio(), invalid style!");
        } else if (style == EsListOrderStyle.SelectKeepFirst && mMultiAudioList.size() > 1) {
            SvcLivePlay.ElementStream audioInfo = mMultiAudioList.get(position);
            String audioStr = mMultiAudioDesc[position];
            // Shifts entries before the chosen one down by one, starting from the end, so none is
            // overwritten before it is copied.
            for (int idx = position - 1; idx >= 0; idx--) {
                mMultiAudioList.set(idx + 1, mMultiAudioList.get(idx));
                mMultiAudioDesc[idx + 1] = mMultiAudioDesc[idx];
            }
            mMultiAudioList.set(0, audioInfo);
            mMultiAudioDesc[0] = audioStr;
        }

        //send msg
        mHandler.removeMessages(MSG_AUDIO_START);
        Message msg = mHandler.obtainMessage(MSG_AUDIO_START, esKey, 0);
        mHandler.sendMessageDelayed(msg, MsgProcDelay.SwitchMultiAudio);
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
        // Same retry and caching rules as getMultiAudioList, naming streams with type 3.
        sLog.LOGI("getSubtitleList(), enter! ");
        String[] descs = null;

        //check
        if (mHandler.hasMessages(MSG_PROGRAM_PLAY)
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
        // With SelectKeepFirst, position 0 starts the player's default subtitle (ES key -1) unless
        // subtitles already run. Other positions use that stream's ES key and move it to the
        // front. The flag is set before posting because MSG_SUBTITLE_START refuses to run without
        // it, and the start happens 200 ms later.
        sLog.LOGI("startSubtitle(), enter! position=" + position);

        //check
        if (!(mSubtitleDesc != null && position >= 0 && position < mSubtitleDesc.length)
            || mHandler.hasMessages(MSG_PROGRAM_PLAY)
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

        int esKey = -1;
        if (style == EsListOrderStyle.SelectKeepFirst && position == 0) {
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
        mHandler.removeMessages(MSG_SUBTITLE_START);
        Message msg = mHandler.obtainMessage(MSG_SUBTITLE_START, esKey, 0);
        mHandler.sendMessageDelayed(msg, MsgProcDelay.StartSubtitle);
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
        // A queued start is removed too, so a start posted just before the stop cannot turn
        // subtitles back on.
        sLog.LOGD("stopSubtitle(), enter!");

        //check
        if (mSvcLivePlay == null) {
            sLog.LOGE("stopSubtitle(), invalid param! ");
        } else if (mIsSubtitleStart) {
            mHandler.removeMessages(MSG_SUBTITLE_START);
            int ret = mSvcLivePlay.stopSubtitle();
            if (ret != 0) {
                sLog.LOGE("stopSubtitle(), stop failed! ret=" + ret);
            }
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
        // Same retry and caching rules as getMultiAudioList, naming streams with type 2.
        sLog.LOGI("getTeletextList(), enter! ");
        String[] descs = null;

        //check
        if (mHandler.hasMessages(MSG_PROGRAM_PLAY)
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
        // Magazine and page must be non-negative and are packed into one int for the handler and
        // the repeat check: magazine 1, page 100 gives 65536 + 100 = 65636. A SelectKeepFirst
        // default restart is skipped only when teletext already runs on the same packed page. The
        // start happens 400 ms later.
        sLog.LOGI("startTeletext(), enter! position=" + position);

        //check
        if (!(magNum >= 0 && pageNum >= 0 && position >= 0 && mTeletextDesc != null
                && position < mTeletextDesc.length)
            || mHandler.hasMessages(MSG_PROGRAM_PLAY)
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
        mHandler.removeMessages(MSG_TELETEXT_START);
        Message msg = mHandler.obtainMessage(MSG_TELETEXT_START, esKey, telNum);
        mHandler.sendMessageDelayed(msg, MsgProcDelay.StartTeletext);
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
            // A queued start is removed too, so it cannot restart teletext after this stop.
            mHandler.removeMessages(MSG_TELETEXT_START);
            int ret = mSvcLivePlay.stopTeletext();
            if (ret != 0) {
                sLog.LOGE("stopTeletext(), stop failed! ret=" + ret);
            }
            mIsTeletextStart = false;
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

        // Moves the show cursor to the current position as a side effect. The position comes from
        // the per-type fields, so it names the row last switched to, which may still be waiting in
        // the play queue.
        int curPosi = getCurrentCursorPosition();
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
        // Compares the result of getCurrentPlayingProgram in its order: original network id,
        // transport stream id, service id.
        return currentPlayingServiceIdent != null
            && currentPlayingServiceIdent.length == 3
            && currentPlayingServiceIdent[0] == orgNetId
            && currentPlayingServiceIdent[1] == tsId
            && currentPlayingServiceIdent[2] == serviceId;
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
        // Returns the previous flags; when unchanged, the current value is returned, which is the
        // same number. The initial -1 equals MessageBitFlags.ALL, so getMessage collects
        // everything until narrowed.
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
        // Returns the flags before the change: with 1 set, adding 2 stores 3 and returns 1.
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
        // Returns the flags before the change, like addMessageFlags.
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
        // A mask of 0 asks for nothing, so null is returned.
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
        // Base info needs the show cursor on the current position, and the move is made here, so
        // this method also repositions the show cursor.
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
                mProgramShowListCursor.getString(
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
                mProgramShowListCursor.getString(
                    mProgramShowListCursor.getColumnIndex("NetworkName")));

            // Save style 1 reports the program's own VolBalance column as an int. Any other style,
            // or the default when no config service exists, reports the global audio mode as a
            // string.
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
            // An add-on counts as present when its configured version is not "n/a". Only the
            // primary reports the service change, and a 0 return triggers fetching the program-bar
            // ad bitmap.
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
                if (mPlayMode == LivePlayMode.Primary) {
                    // Star is told the service by its stream PIDs (PMT, video, audio).
                    if (starAdvValid && JniStarControl.serviceChanged(
                            mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("PmtPid")),
                            mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("VideoStreamPid")),
                            mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("AudioStreamPid"))) == 0) {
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

        // PF uses the monitor cursor's row and today's MJD. A non-empty result replaces
        // mEpgPFInfo, otherwise the previous pair is reported.
        if ((flags & MessageBitFlags.EitPF) == MessageBitFlags.EitPF) {
            Cursor cur = getEpgEventsByUri(Epg.URI.PF);
            if (cur != null) {
                if (!isCvsUsed) {
                    cvs = new ContentValues();
                    isCvsUsed = true;
                }

                //format pf info
                EpgPFInfo[] epgPFInfo = formatEpgPfInfo(cur);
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

    /*
     * Builds the message window values of a program: ServiceId, TsId,
     * PictureUrl, LogicNum, channel, favorite, PcrPid, VideoStreamPid,
     * AudioStreamPid, VolBalance (int or string), lock, free, and the
     * present/following event info pName, pStartTime, pEndTime, fName,
     * fStartTime, fEndTime.
     */
    public ContentValues getMessageByServiceKey(int serviceKey) {
        sLog.LOGD("getMessageByServiceKey(), serviceKey=" + serviceKey);

        ContentValues msgCvs = null;
        ContentValues cvs = null;
        if (serviceKey <= 0 || null == mContext) {
            sLog.LOGE("getMessageByServiceKey(), invalid service key or mContext! serviceKey="
                            + serviceKey + ",mContext=" + mContext);
            return msgCvs;
        }

        final String[] SELECTION_ARG = { String.valueOf(serviceKey) };
        // The projection has no OrgNetId or NetworkName, so those keys are absent from the result.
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
            cvs.put("PictureUrl", cur.getString(cur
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

            cvs.put("lock", cur.getInt(cur
                    .getColumnIndex("LockFlag")) != 0);
            cvs.put("free", cur.getInt(cur
                    .getColumnIndex("FTAFlag")) != 0);

            cur.close();
            cur = null;

            Date date = new Date();
            TimeUtils.Mjd mjd = new TimeUtils.Mjd(date);

            // The identity for the PF filter is looked up separately, because the projection above
            // does not carry all three ids.
            StServiceIdent serviceIdent = ProgramUtils
                    .getServiceIdentByProgramKey(mContext, serviceKey);
            // A program that exists but has no identity gives null rather than partial values.
            if (null == serviceIdent) {
                sLog.LOGE("getMessageByServiceKey(), get ServiceIdent faild,serviceKey = "
                                + serviceKey);
                cvs = null;
            } else {
                String[] selectionArgs = { "[ServiceId="
                        + serviceIdent.serviceId
                        + ", TsId="
                        + serviceIdent.transportStreamId
                        + ", OrgNetId="
                        + serviceIdent.originalNetworkId + "]" };

                // Uses today's MJD and leaves mEpgPFInfo untouched, so asking about another
                // program does not change the playing program's PF data.
                Cursor pfCur = mContext.getContentResolver().query(
                        Epg.URI.PF,
                        selectionArgs,
                        String.valueOf(mjd.mjd),
                        null,
                        null);

                if (null != pfCur && pfCur.getCount() > 0) {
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
        ContentValues cvs = null;
        if (null == mContext) {
            sLog.LOGE("getProperty(), invalid param! mContext=" + mContext);
            return null;
        }

        // Works only after a play has set the service key.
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

        // Every projected column of the row becomes a ContentValues entry.
        cvs = CursorHelper.toContentValues(cur, cvs);
        cur.close();
        cur = null;
        if (null == cvs) {
            sLog.LOGE("getProperty(), convert cursor failed!");
            return null;
        }
        // VolBalance is always the global audio mode as a string here, whatever the save style.
        cvs.put("VolBalance",
                String.valueOf(getAudioMode()));
        return cvs;
    }

    /**
     * Writes LockFlag for one program; a flag that already matches returns true without an update,
     * and only an update result of -1 counts as failure. When the program shares the playing
     * ServiceId, the per-mode DvbSystem keys are written so onPlayStart checks the new lock on the
     * next start.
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

            if (null != mProgramShowListCursor
                    && !mProgramShowListCursor.isClosed()) {
                // Requeried so the show list reports the new flag.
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
     * Acts on the show cursor's current row, which getMessage and the play handler keep on the
     * current program.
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

    /**
     * Toggles the lock of the show cursor's current program and returns whether the write
     * succeeded.
     */
    public final boolean switchProgramLock() {
        if (null == mContext) {
            sLog.LOGE("switchProgramLock(), invalid param! mContext=" + mContext);
            return false;
        }

        return setProgramLock(!getProgramLock());
    }

    /**
     * Any nonzero LockFlag counts as locked. A program that is not found reads as unlocked.
     */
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

    /**
     * Reads the lock of the show cursor's current row.
     */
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
     * Stores the level as given; a level already in place returns true without an update. Only an
     * update result of -1 counts as failure, and the show cursor is requeried afterwards.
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
     * Acts on the show cursor's current row.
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
     * Returns the stored FavoriteFlag, or -1 when the key is invalid or not found.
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

    /**
     * Reads the favorite level of the show cursor's current row, -1 on failure.
     */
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
        // Every row from the lower to the higher position is rewritten, both ends included.
        int size = Math.abs(startPos - endPos) + 1;
        String[] sortKeys = new String[size];
        ArrayList<ContentProviderOperation> opsLogic = new ArrayList<ContentProviderOperation>();
        String[] logicNumbers = new String[size];
        int fCursorSelectionId = -1;

        // get move program _id list, sort in program sortKey
        LinkedList<Integer> mIdList = new LinkedList<Integer>();
        int maxPos = (startPos > endPos) ? startPos : endPos;
        int minPos = (startPos > endPos) ? endPos : startPos;
        // Starting one before minPos and stepping forward reads rows minPos..maxPos in order,
        // collecting SortKey, LogicNumber and _id of each.
        mProgramShowListCursor.moveToPosition(minPos - 1);
        int index = -1;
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
        // The dragged _id moves from its offset to the target offset, and the i-th collected
        // SortKey and LogicNumber go to the i-th _id of the new order. Rows 2..4 with ids [a, b,
        // c] and keys [k2, k3, k4], moving 4 to 2, give [c, a, b], so c gets k2, a gets k3 and b
        // gets k4.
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
            // Sort keys are applied first, then logic numbers, as two separate batches.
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
                // Both cursors are requeried and the maps rebuilt, which leaves the monitor cursor
                // before its first row.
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

    /**
     * Deletes the show cursor's current program if its DeleteLevel is 4 or lower, then repositions
     * on the last played program without playing. It removes reservations whose ProgramId is null
     * with their alarms, and renumbers same-type programs above the deleted logic number. Returns
     * true only when a row was deleted.
     */
    public boolean deleteCurrentProgram() {
        boolean ret = false;
        
        if (mContext == null) {
            sLog.LOGE("deleteCurrentProgram(), invalid mContext!");
        } else if (mProgramShowListCursor == null || mProgramShowListCursor.isClosed()) { 
            sLog.LOGE("deleteCurrentProgram(), invalid cursor! cursor=" + mProgramShowListCursor);
        } else {
            int programKey = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndexOrThrow("_id"));
            int logicNumber = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndexOrThrow("LogicNumber"));
            int serviceType = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndexOrThrow("ServiceType"));

            String selection = "_id = ? AND DeleteLevel <= ? ";
            String[] args = { String.valueOf(programKey), String.valueOf(4) };

            int res = mContext.getContentResolver().delete(Program.URI.TABLE_PROGRAMS, selection, args);
            if(res <= 0) {
                sLog.LOGE("deleteCurrentProgram(), delete program failed! programKey=" + programKey);
            } else {
                mProgramShowListCursor.requery();
                mMonitorListCursor.requery();

                if (synchronizeCursorMap()) {
                    // With false, playLastProgram only moves the monitor cursor and sets
                    // positions; nothing starts.
                    playLastProgram(false);
                } else {
                    sLog.LOGE("deleteCurrentProgram(), create program logicNumber to cursor Postion failed!");
                }

                ArrayList<ContentProviderOperation> delReserveOps = new ArrayList<ContentProviderOperation>();
                String[] projection = { "_id", };
                int reserveId = -1;
                // Each null-ProgramId reservation gets both an alarm removal and a delete in one
                // batch.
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
                        mContext.getContentResolver().applyBatch(
                               "android.ccdt.dvb.provider.ReserveProvider", delReserveOps);
                    } catch (Throwable t) {
                        sLog.LOGE("deleteCurrentProgram(), update reserve record faild ! resetReserveOps.cnt = " + delReserveOps.size());
                        t.printStackTrace();
                    }                    
                }

                // The generator is prepared, asked to renumber same-type rows with a higher
                // LogicNumber in ascending order given the deleted number, and reset. The cursors
                // are then requeried and the maps rebuilt, which leaves the monitor cursor before
                // its first row.
                LogicNumberGenerator logicNumGen = LogicNumberGenerator.getInstance();
                logicNumGen.prepare(mContext, 0);
                String[] logicSelectionArgs = { String.valueOf(logicNumber), String.valueOf(serviceType) };
                logicNumGen.resetProgramLogicNum(
                        "ServiceId", 
                        "LogicNumber > ? AND ServiceType = ? ", 
                        logicSelectionArgs,
                        "LogicNumber ASC",
                        logicNumber);
                logicNumGen.reset();    
                mProgramShowListCursor.requery();
                mMonitorListCursor.requery();
                synchronizeCursorMap();
                ret = true;
            }            
        }
        return ret;
    }

    /**
     * Returns the update count, or -1 for a negative key, a null name or no context. A successful
     * rename requeries both cursors so the lists show the new name.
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
     * The primary first refreshes a playing pip. Both cursors are requeried and the maps rebuilt.
     * For a playing TV (1) or radio (2) service, rows of that type are scanned for the same
     * identity, and a match supplies the new key and logic number. Only the cursor row moves; the
     * current and last positions are not updated.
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

                // The scan starts before the first row. A match leaves the cursor on it; no match
                // leaves the cursor after the last row.
                mMonitorListCursor.moveToPosition(-1);
                while (mMonitorListCursor.moveToNext()) {
                    int servType = mMonitorListCursor.getInt(servTypeIdx);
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
     * Reference and time-shift changes only notify, without a query, while NVOD is shown, and
     * refUpdateType returns to 0 after use. PF rows go into mEpgPFInfo and the cursor is closed
     * before notifying. The guide cursor is passed to listeners open and is not closed here.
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
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
        }
    }

    /**
     * Records the URI for onTimeAdjusted. A guide refresh with a non-negative offset queries today
     * plus updateEpgOffset days; everything else queries today.
     */
    private void updateEpgEventsByLocalUri(Uri updateUri) {
        if (updateUri == null) {
            sLog.LOGE("updateEpgEventsByLocalUri(), invlid updateUri!");
        } else {
            sLog.LOGD("updateEpgEventsByLocalUri(), updateUri=" + updateUri + ", updateUri=" + updateUri);
            mLocalEpgUri = updateUri;
            Date selectedDate = null;
            TimeUtils.Mjd mjd = null;
            if (updateUri.equals(Epg.URI.EPG) && updateEpgOffset >= 0) {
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
     * PF and guide pass the current service filter as the projection and the MJD as the selection.
     * Reference and time-shift first collect the identities of all service-type-4 and
     * service-type-5 programs, and return null if either list is empty. The URI is also recorded
     * as the last one used.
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
                        // Identities are built in the same text form as formatCurrentServiceIdent,
                        // ordered by TsId and ServiceId.
                        while (refCur.moveToNext() && i < refIdnets.length) {
                            refIdnets[i++]  = "[ServiceId=" + refCur.getInt(serviceIdIndex)
                                            + ", TsId=" + refCur.getInt(tsIdIndex)
                                            + ", OrgNetId=" + refCur.getInt(orgNetIdIndex)
                                            + "]";
                        }
                    } else {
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

                if (refIdnets == null || tsIdnets == null ||
                    refIdnets.length == 0 || tsIdnets.length == 0) {
                    sLog.LOGE("getEpgEventsByUri(), fill ref or ts idents faild.<refIdnets:" + refIdnets
                                + ", tsIdnets:" + tsIdnets + ">");
                    return null;
                }

                if (queryUri.equals(Epg.URI.REFERENCE)) {
                    try {
                        // Reference identities go in the projection, the MJD in the selection and
                        // the service-type-5 identities in the selection arguments.
                        epgCursor = mContext.getContentResolver().query(
                            Epg.URI.REFERENCE, refIdnets, String.valueOf(mjd), tsIdnets, null);
                        // No reference events yet, so a refresh is scheduled 2.5 s later; each
                        // empty result pushes it back again.
                        if (epgCursor == null || epgCursor.isClosed() || epgCursor.getCount() <= 0) {
                            // no valid reference events yet, ask for a refresh later
                            sLog.LOGI("refEvents are all invalid ! need refresh !");
                            mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_REF);
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_EXTENDS_NVOD_REF, MsgProcDelay.RequeryNvod);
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
                            // A reference cursor still before its first row is read from the first
                            // event.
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

                            // Lists one MJD per day asked for: MJD 60000 with 3 days gives
                            // "60000,60001,60002".
                            String mjds = String.valueOf(mjd);
                            if (mNvodShowDateCnt > 1) {
                                for (int i = 1; i < mNvodShowDateCnt; i++) {
                                    mjds += "," + String.valueOf(mjd + i);
                                }
                            }
                            
                            // The reference event id is passed in the sort-order argument, with
                            // the service-type-5 identities as selection arguments.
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
     * Queries with today's MJD.
     */
    private Cursor getEpgEventsByUri(Uri queryUri) {
        Date selectedDate = new Date();
        TimeUtils.Mjd mjd = new TimeUtils.Mjd(selectedDate);
        return getEpgEventsByUri(queryUri, mjd.mjd);
    }

    /**
     * Returns 0 on success and -1 when there is no player or the pause fails.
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


    /** resume live-video */
    /** Arguments:
     * @return int, 0 for success, others for failed.
     */
    public int resume() {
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

    /**
     * Reads LastPlayType from user-data row 1, giving 0 when the row or context is unavailable.
     */
    public int getLastPlayType() {
        int serviceType = 0;
        do {
            if (null == mContext) {
                sLog.LOGE("getLastPlayType(), invalid param! mContext=" + mContext);
                break;
            }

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
     * Type 2 in user-data row 1 uses the radio key and number; any other type uses the TV ones. It
     * looks for the saved key in the current list, then the saved logic number, then falls back to
     * the first row with both positions 0. With isPlay true the choice plays; with false only the
     * cursor moves and null is returned.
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
                        lastServiceKey = cur.getInt(cur
                                .getColumnIndex("LastPlayTvKey"));
                    }
                }

            } else {
                sLog.LOGW("playLastPlay(), get data failed! ");
            }

            sLog.LOGW("playLastPlay(), lastServiceKey = " + lastServiceKey);
            // The saved key is searched row by row in the monitor cursor, and its logic number is
            // taken from the matching row.
            if (0 < lastServiceKey) {

                do {
                    if (null == mMonitorListCursor || 0 == mMonitorListCursor.getCount()) {
                        sLog.LOGI("playLastPlay(), mMonitorListCursor is invalid!");
                        break;
                    }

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
            if (-1 == lastPlayLogicNumber && null != cur && cur.moveToFirst()) {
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
            // A found number reaches this branch only from the key search.
            // switchToSpecialByLogicNum then resolves it through the map.
            if ((0 < lastServiceKey) && (-1 != lastPlayLogicNumber)) {
                if (isPlay) {
                    return switchToSpecialByLogicNum(lastPlayLogicNumber);
                }
            } else {

                // Fallback: the first row becomes both current and last.
                if (!mMonitorListCursor.moveToFirst()) {
                    sLog.LOGE("PlayCurrentProgram(), mPlayListCursor.moveToFirst failed");
                    return null;
                }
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

    /**
     * Favorites of the type whose level equals 1.
     */
    public Cursor getFavoriteCursor(int serviceType) {
        return ProgramUtils.getFavorite(mContext, serviceType, 1, ProgramUtils.FavorFilterType.Equals);
    }

    public Cursor getFavoriteCursor(int serviceType, int level, ProgramUtils.FavorFilterType filterType) {
        return ProgramUtils.getFavorite(mContext, serviceType, level, filterType);
    }

    /**
     * Returns the helper's own show cursor, not a copy, so callers must not close it. An empty
     * cursor is closed and dropped here, and null is returned.
     */
    public Cursor getProgramCursor() {
        Cursor cursor = null;
        do {
            if (mProgramShowListCursor == null
                    || mProgramShowListCursor.isClosed()
                    || mProgramShowListCursor.getCount() == 0) {
                sLog.LOGE("getProgramCursor(), invalid cursor! cursor=" + mProgramShowListCursor);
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

    /**
     * Returns -1 when the number has no AudioMode or there is no config service; otherwise returns
     * the config service's result.
     */
    public int setAudioMode(int mode) {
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

    /**
     * Returns -1 without a config service. getMessage and getProperty put this value into
     * VolBalance as a string.
     */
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

    /**
     * Returns 0 when there is no config service.
     */
    public int getVolumeStyle() {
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

    /**
     * Returns -1 when there is no config service.
     */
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
        boolean ret = false;
        // Mutes the video window that belongs to this mode. mVideoMute changes only on success,
        // and that flag is what onPlayStart checks.
        if (null != mSvcSysConfig && mPlayMode != null) {
            if (videoMute) {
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

            // A pip on the same logic number as a playing main does not start; the method returns
            // true without playing.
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

            // Writing the playing service's id and type with PlayLock 0 means the following
            // onPlayStart finds a matching stored service and keeps the 0, provided the stored
            // type matches mServiceType.
            DvbSystem.putInt(mContext.getContentResolver(), "PlayServId" + mPlayMode,
                    mServiceIdent.serviceId);
            DvbSystem.putInt(mContext.getContentResolver(), "PlayLock" + mPlayMode, 0);
            DvbSystem.putInt(mContext.getContentResolver(), "PlayServType" + mPlayMode,
                    mServiceIdent.extIdent);

            // Starts directly, bypassing the handler, so no request is counted and no FCC prepare
            // is queued.
            int ret = mSvcLivePlay.start(mServiceKey, mCurVideoRect);
            if (0 != ret) {
                sLog.LOGE("unlockProgram(), start play program failed! mPlayMode=" + mPlayMode
                        + ", ret=" + ret + ", programKey=" + mServiceKey);
            }

            if (mListenerWrapper != null) {
                mListenerWrapper.onCurrentLockFlagChanged(false);
            }

            // The other instance's listeners are told too when it plays the same service key.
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
        // endTime is an absolute time in milliseconds, like Date.getTime(). The play lasts endTime
        // minus now: 90,000 ms before the end gives a 90 s play, after which the reference update
        // fires.
        sLog.LOGD("startNvodByLogicNum(), enter! logicNum=" + logicNum + ", endTime=" + endTime);
        if (null != mHandler) {
            mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_REF);
        }

        boolean result = false;
        do {
            if ((logicNum <= 0) || (endTime <= 0)) {
                sLog.LOGE("startNvodByLogicNum(), invalid param, l=" + logicNum + ", e=" + endTime);
                break;
            }

            String[] params = new String[]{String.valueOf(logicNum)};
            String[] projection = new String[]{"_id"};
            String selection = "LogicNumber = ? ";

            // The first program-view row with that logic number gives the key.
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
     * @param nvodProgramKey, the key of NVOD program.
     * @param endTime, NVOD program's end time.
     *
     * @return boolean, true for success, false for failed.
     */
    public boolean startNvodByProgramKey(int nvodProgramKey, long endTime) {
        // Same as startNvodByLogicNum but takes the key directly and leaves mServiceKey unchanged.
        sLog.LOGD("startNvodByLogicNum(), enter! nvodProgramKey=" + nvodProgramKey + ", endTime="
                + endTime);
        if (null != mHandler) {
            mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_REF);
        }

        boolean result = false;
        do {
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
        // Plays the time-shift event at a row of a time-shift cursor, moving the cursor to that
        // row first if needed.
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
                // The service type to play comes from project configuration; without it nothing
                // starts.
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

                mServiceKey = nvodPlayCursor.getInt(
                        nvodPlayCursor.getColumnIndex("_id"));
                nvodPlayCursor.close();
                // 300 × 1000 ms, a five-minute play after which the reference update fires.
                int playTimeMs = 300 * 1000;
                sLog.LOGD("startProgramForNvod(), start playing nvod's pianhua, refsSvcId=" + refsSvcId
                        + ", servKey=" + mServiceKey);
                result = startProgramForNvodInner(mServiceKey, playTimeMs);
            } else {
                int startMjd = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("StartMjd"));
                int startUtc = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("StartUtc"));
                int durationUtc = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("DurationUtc"));
                long startMils = TimeUtils.getEventBeginTime(startMjd, startUtc);
                long duration = TimeUtils.HmsBcd.getTotalSecondFromBcd(durationUtc) * 1000L;
                long endMills = startMils + duration;
                Date date = new Date();
                long current = date.getTime();
                // the time shift event must be playing now
                if ((current >= endMills) || (current < startMils)) {
                    sLog.LOGE("startProgramForNvod(), nvod program not in playing time." + " current=" + date + ", start=" + startMils + ", end=" + endMills);
                    break;
                }
                // Remaining milliseconds of the event; it becomes the delay of the NVOD end
                // message.
                long playTime = endMills - date.getTime();

                int serviceId = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("ServiceId"));
                int tsId = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("TsId"));
                int orgId = nvodTsCursor.getInt(nvodTsCursor.getColumnIndex("OrgNetId"));

                String[] params = new String[]{String.valueOf(serviceId), String.valueOf(tsId), String.valueOf(orgId)};
                String[] projection = new String[]{"_id"};
                String selection = "ServiceId = ? AND TsId = ? AND OrgNetId = ? ";

                // The triplet from the time-shift row selects the program to play, and its key
                // becomes mServiceKey.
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

    /**
     * Queues the NVOD start 400 ms later and a reference update with arg1 1 after time ms. When
     * that fires the handler turns NVOD display on and listeners get onNvodRefEventUpdate(1). Both
     * are cancelled first, so only the newest play and end time count.
     */
    private boolean startProgramForNvodInner(final int programKey, final long time) {
        boolean ret = true;
        sLog.LOGD("startProgramForNvodInner(), request to play nvod. programKey=" + programKey
                   + ", time=" + time);

        mHandler.removeMessages(MSG_NVOD_PLAY);
        mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_REF);
        if ( programKey > 0 && time > 0 )
        {
            resetWhenSwitchProgram();
            clearHandlerWhenSwitchProgram();
            Message msg = mHandler.obtainMessage(MSG_NVOD_PLAY, programKey, 0);
            mHandler.sendMessageDelayed(msg, MsgProcDelay.PlayNvod);

            msg = mHandler.obtainMessage(MSG_UPDATE_EXTENDS_NVOD_REF, 1, 0);
            mHandler.sendMessageDelayed(msg, time);
            // While this is true onPlayStart skips the lock check.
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
        // Stops through JniLivePlay with the mode's value and the stop mode's value, or -1 when
        // none is given. mIsPlayingStart is not changed here.
        sLog.LOGD("StopProgramForNvod(), stop nvod program play. stopMode=" + stopMode);

        mHandler.removeMessages(MSG_NVOD_PLAY);
        if( mHandler != null && mPlayMode != null)
        {
            int ret = JniLivePlay.stop(mPlayMode.getValue(),
                              null==stopMode?-1:stopMode.getValue());
            if ( 0 != ret )
            {
                sLog.LOGE("StopProgramForNvod(), stop nvod failed! ret=" + ret + ", stopMode=" + stopMode
                        + ", mPlayMode=" + mPlayMode);
            }

            isNvodProStart=false;
        }
        else
        {
            sLog.LOGE("StopProgramForNvod(), invalid param! mHandler=" + mHandler + ", mPlayMode=" + mPlayMode);
        }
    }

    public void closeNvod()
    {
        // Cancels the pending NVOD end update, closes the NVOD cursors and turns NVOD display off.
        if( mHandler != null)
        {
            mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_REF);
        }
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
            mMonitorRefCursor = null;
        }
        isNvodShow=false;
    }

    public void openNvod()
    {
        // Turns NVOD display on, which routes epgObserver changes to time-shift updates and lets
        // reference and time-shift updates reach listeners. The front-panel LED also gets a fixed
        // description.
        isNvodShow=true;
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
        // Returns -1 when the flag is 0, the listener is null, or the lock parameter is null or
        // invalid.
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
            // For the service-list bit, the NitVersion of the transponder matching frequency,
            // symbol rate and modulation is written into the caller's lockParam. No matching
            // transponder returns -1.
            String selection = "Frequency = ? AND SymbolRate = ? AND Modulation = ? ";
            String[] selectionArgs = { String.valueOf(lockParam.tpParam.frequencyKHz)
                    , String.valueOf(lockParam.tpParam.symbolRateKHz)
                    , String.valueOf(lockParam.tpParam.modulation) };
            String[] projection = { "NitVersion" };
            Cursor cur = mContext.getContentResolver().query(Program.URI.VIEW_TRANSPONDERS
                                        , projection, selection, selectionArgs, null);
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

        if ( detectTpTimeoutMs >= 3000 ) {
            // set detech-time-out ms. not less than 3 seconds.
            dvbUpdate.setDetectTimeoutMs(detectTpTimeoutMs);
        }

        // The inner listener records each answered bit once in detectResultFlag. When the recorded
        // bits equal detectTpFlag it stops detection and calls onDetectEnd. For flag 3, an OTA
        // answer sets 1 and a list answer sets 2, and the second of them ends detection.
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

                    // A negative answer sets its bit without calling the listener, and is ignored
                    // once the bit is set.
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

    /**
     * Returns -1 until the play handler accepts a program; close() does not reset it.
     */
    public int getCurrentLogicNum()
    {
        return mLogicNum;
    }

    public int getCurrentServiceKey()
    {
        return mServiceKey;
    }

    /**
     * An unmodifiable view, not a copy, so it reflects later rebuilds of the map.
     */
    public Map<Integer, Integer> getLogicNumberToCursorPositionMap() {
        return Collections.unmodifiableMap(mLogicNumberToCursorPosition);
    }

    /**
     * Get current service-key to current-service-list-cursor-position map.
     * @return unmodifiable map.
     */
    public Map<Integer, Integer> getServiceKeyToCursorPositionMap() {
        // Also a view: it changes whenever synchronizeCursorMap rebuilds the key map.
        return Collections.unmodifiableMap(mServiceKeyToCursorPosition);
    }

    /**
     * Callbacks of startupDetectTpUpdate. Each kind is reported at most once per detection.
     */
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
        private static final long serialVersionUID = 2358946289636526659L;

        /**
         * Unchecked, so the audio methods that throw it do not force callers to catch it.
         */
        InvalidPlayModeException(final String detailMessage)
        {
            super(detailMessage);
        }
    }

    /*
     * Exception of live play operation.
     * exception of LivePlayHelper
     * 直播播放错误类
     */
    /**
     * Exception for live-play-helper running.
     */
    public static class LivePlayException extends Exception
    {
        private static final long serialVersionUID = -4327982946462414695L;

        /**
         * Checked, so callers of getInstance, open and close must handle it.
         */
        LivePlayException(final String detailMessage)
        {
            super(detailMessage);
        }
    }

    /**
     * Callbacks of live play events. Override the ones needed.
     */
    public abstract static class OnEventListener
    {
        /**
         * Every callback has an empty default, so a subclass overrides only what it needs.
         */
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
            // The default answer blanks pip. mListenerWrapper combines the answers of all
            // registered listeners.
            return PipSameMode.BlackBackground;
        }

        public void onStreamLost() {}

        /** The stream announces an OTA upgrade for this box; bForce for a forced one. */
        public void onDetectOTAUpgrade(boolean bForce) {}

        public void onStreamResume() {}

        public void onShowControlNotify(Cursor cur) {}

        public void onStatusChangedNotify(Cursor cur) {}

        public void onCurrentLockFlagChanged(boolean bLocked) {}

        public void onChangeServiceOverTime(StServiceIdent serviceIdent, long changeServiceTimeMs) {}
    }

    /* Inner class */
    //program info including service base info
    // The compound assignment only changes the parameter copy; callers must use the
    // returned value.
    // Example: deleting EitPF (2) from ALL (-1) gives 0xFFFFFFFD.
    /**
     * Bit flags of messages.
     */
    public static final class MessageBitFlags
    {
        /**
         * -1 has every bit set, so every (flags & X) == X test in getMessage passes.
         */
        public static final int ALL = -1;
        public static final int EitPF = 2;
        public static final int ProgramBaseInfo = 1;

        /**
         * Returns original with add's bits set: 1 and 2 give 3.
         */
        public static int addFlag(int original, int add)
        {
            return original | add;
        }

        public static int deleteFlag(int original, int delete)
        {
            return ~delete & original;
        }
    }

    /** Order of play list.
     *  Notice : mPlayListOrderBy[] must be synchronized with this.
     */
    public enum PlayListOrder
    {
        /**
         * Each constant's value is the index of its ORDER BY text in mPlayListOrderBy.
         */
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
         * ByNameEnToCn and ByNameCnToEn use the SortKey orders; ByFta sorts by FTAFlag descending,
         * then SortKey.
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
            // Indexes the array by value, so values and array order must stay aligned.
            return mPlayListOrderBy[value];
        }

        /**
         * A null order gives a null ORDER BY, leaving the order to the provider.
         */
        public static String getOrderString(PlayListOrder order) {
            return null != order ? order.getOrderString() : null;
        }
    }

    /*
     * ES列表排列的风格
     * Constant: 保持列表顺序不变
     * SelectKeepFirst: 将选中项移到第一个
     */
    public enum EsListOrderStyle {
        /**
         * play by the order from EsList.
         */
        Constant,
        /**
         * default-selection then select first from EsList.
         */
        SelectKeepFirst,
    }

    /*
     * service of the same serviceType (such as TV service,radio
     * service,nvod...),need serviceType arg; if 2nd arg of arrayObj is >0,
     * will exclude this program from play list; if 2nd arg of arrayObj <= 0, will include all the programs
     * Same arguments as Favorite, read against the favorite-programs view and FavoriteKey.
     */
    /** customized predicate, need predicate arg and predicate args arg */
    /** all of service of the given network type, need network type arg */
    /** preferred service list,need favoriteMark arg */
    /** service of the speical bouquet, not supported */
    /** service of the speical satellite,need satelliteID arg */
    /** service of the speical CaSystem,need CaSystem arg */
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

    // main and pip switch to same service, pip windows show black background
    // hide pip video
    // move and play next service in pip service list
    // application decides
    /**
     * class PipSameMode.
     * ProcByApk: please implement interface onPipSameWithMain().
     */
    public enum PipSameMode
    {
        /**
         * Blanks pip's video; it is also the answer used when no listener answers otherwise.
         */
        BlackBackground,
        /**
         * Closes pip until main moves to another service.
         */
        HidePipVideo,
        /**
         * Moves pip on to its next program.
         */
        SwitchReplay,

        /**
         * The play handler has no branch for this value, so pip is left untouched.
         */
        ProcByApk;
    }

    /**
     * Keys match those getMessage and getMessageByServiceKey put into the returned ContentValues.
     */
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

    /**
     * Values of the first AllService argument of switchPlayList, matching its cases 0 to 6.
     */
    public static final class AllServiceType {
        public static final int ALL_TYPE = 0x00;
        public static final int DVB_C = 0x01;
        public static final int DVB_T = 0x02;
        public static final int DVB_S = 0x03;
        public static final int DVB_C_T = 0x04;
        public static final int DVB_C_S = 0x05;
        public static final int DVB_T_S = 0x06;
    }

    /**
     * Same numbers as the MSG_ constants the handler switches on.
     */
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
     * Delays in milliseconds passed to sendMessageDelayed.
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
        /**
         * Delay before retrying an empty reference-event query.
         */
        public static final int RequeryNvod = 2500;
        public static final int ProgramUpdate = 500;
        public static final int SetVideoWindow = 500;
    }
}
