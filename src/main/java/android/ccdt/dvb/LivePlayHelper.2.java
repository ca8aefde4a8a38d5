package android.ccdt.dvb;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.TunerType;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.dvb.data.VideoWindow;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.Notification;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.dvb.svc.SvcSysInfo;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class LivePlayHelper {
	private static DvbLog sLog = new DvbLog(LivePlayHelper.class);
    	/**
    	 * One helper per LivePlayMode. The play handler looks up the Secondary entry here so that
    	 * the Primary helper can steer picture-in-picture.
    	 */
    	private static Map<LivePlayMode, LivePlayHelper> msInstances  =
			new HashMap<LivePlayMode, LivePlayHelper>();
    	
    	private String projectName = "Common";
	/*  program play  */
	private static final int	MSG_PROGRAM_PLAY = 1;
	private static final int	MSG_NVOD_PLAY = 2;
	private static final int	MSG_FCC_PREPARE = 3;
	private static final int	MSG_AUDIO_START = 4;
    private static final int    MSG_SUBTITLE_START = 5;
	private static final int    MSG_TELETEXT_START = 6;

	/* epg */
	private static final int	MSG_UPDATE_EXTENDS_PF = 7;
	private static final int	MSG_UPDATE_EXTENDS_GUIDE = 8;
	private static final int	MSG_UPDATE_EXTENDS_NVOD_REF = 9;
	private static final int	MSG_UPDATE_EXTENDS_NVOD_TS = 10;
	private static final int	MSG_UPDATE_EXTENDS_PROGRAM = 11;

	/* notification */
	private static final int	MSG_NOTIFY_SHOW_CONTROL = 12;
	private static final int	MSG_NOTIFY_STATUS_CHANGED = 13;

	/* others */
	private static final int	MSG_SET_VIDEO_WINDOW = 14;
	private static final int	MSG_TRANSPONDER_SERVICE_UPDATE = 15;
	private static final int	MSG_TRANSPONDER_SERVICE_UPDATE_OVER = 16;
	private static final int	MSG_NETWORK_SERVICE_UPDATE = 17;
	private static final int	MSG_NETWORK_SERVICE_UPDATE_OVER = 18;
	/**
	 * Static, so every instance shares it. It is set when pip is closed because main switched to
	 * pip's service, and cleared when main moves to a different service and pip is reopened.
	 */
	private static boolean HidePipVideo = false;
	/**
	 * While true, the next HidePipVideo decision only resets this flag to false and leaves pip
	 * playing.
	 */
	private static boolean PipMainSwitch = false;

	/* NVOD : prefix flag when related to nvod */
	private boolean	isNvodShow = false;

	private Context mContext = null;
	private SvcLivePlay mSvcLivePlay = null;
	private LivePlayMode mPlayMode = LivePlayMode.MaxNum;
	private SvcSysConfig mSvcSysConfig = null;
	private Cursor mMonitorListCursor = null;
	private Rect mCurVideoRect = null;
	private int mServiceKey = -1;
	private StServiceIdent mServiceIdent = new StServiceIdent();
	private int mServiceType = 255;
	/**
	 * Counts play requests for the current service ident. It restarts at 1, and mReceiveStartCnt
	 * at 0, whenever a request brings a different ident.
	 */
	private int mServiceStartCnt = 0;
	private int mReceiveStartCnt = 0;
	private boolean mIsPlayingStart = false;
	private int mLogicNum = -1;
	private int mPipCursorPosition = -1;
	private boolean mIsTeletextStart = false;
	private boolean mIsSubtitleStart = false;
	private int mCurrentTpKey = -1;
	/**
	 * True when the last play request kept the same ident. It suppresses the FCC prepare that
	 * follows a play.
	 */
	private boolean mbRequestPlaySame = false;
	private int refUpdateType = 0;
	private int tsUpdateType = 0;

	/**
	 * Exception of live play operation.
	 */
	public static class LivePlayException extends Exception {
		private static final long serialVersionUID = -4327982946462414695L;

		LivePlayException(String desc) {
			super(desc);
		}
	}

    public enum PipSameMode {
        BlackBackground,        /* main and pip switch to same service, pip windows show black background */
        HidePipVideo,           /* hide pip video */
        SwitchReplay,           /* move and play next service in pip service list */
        ProcByApk               /* application decides */
    };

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
		mPlayMode = playMode;
		projectName = Config.getInstance().getProjectName();
		sLog.LOGD("project="+projectName);
		open(context);
	}

	// The handler is not created yet here, so these observers are notified without one.
	private ContentObserver pfObserver = new ContentObserver(this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), pf self change = " + selfChange);
			// Removing before sending keeps at most one update pending, so a burst of changes
			// gives one refresh.
			mHandler.removeMessages(MSG_UPDATE_EXTENDS_PF);
			mHandler.sendEmptyMessage(MSG_UPDATE_EXTENDS_PF);
			super.onChange(selfChange);
		}
	};

	private ContentObserver epgObserver = new ContentObserver(this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), epg self change = " + selfChange);
			if (isNvodShow){
				mHandler.removeMessages(MSG_UPDATE_EXTENDS_NVOD_TS);
				Message message = Message.obtain();
				message.arg1 = 1;
				// arg1 and tsUpdateType record where the timeshift update came from: 1 from here,
				// 0 from nvodTsObserver.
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
			tsUpdateType = 0;
			message.what = MSG_UPDATE_EXTENDS_NVOD_TS;
			mHandler.sendMessage(message);
			super.onChange(selfChange);
		}
	};

	private ContentObserver programObserver = new ContentObserver(this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("program update observer self change = " + selfChange);
			mHandler.removeMessages(MSG_UPDATE_EXTENDS_PROGRAM);
			// The 500 ms delay is re-armed on every change, so the message fires only after
			// changes stop for half a second.
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_EXTENDS_PROGRAM, 500);
			super.onChange(selfChange);
		}
	};

	private ContentObserver showControlNotifyObserver = new ContentObserver(
			this.mHandler) {
		public void onChange(boolean selfChange) {
			sLog.LOGD("onChange(), showControlNotify observer self change = "
					+ selfChange);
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

	private final Set<OnEventListener> mPlayerListeners = new HashSet<OnEventListener>();

	/**
	 * Fans each event out to every registered listener. The isEmpty check is an unlocked fast
	 * path, and iteration holds the set's lock. The lock is reentrant, so a listener that adds or
	 * removes listeners inside its callback changes the set mid-iteration and gets
	 * ConcurrentModificationException.
	 */
	private OnEventListener mListenerWrapper = new OnEventListener() {

		@Override
		public void onUiRequestSwitchProgram() {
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
            // The result is BlackBackground unless a listener returns another non-null mode. If
            // several do, the last one iterated wins, and HashSet order is unspecified.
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

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Holding the helper's monitor serializes message handling with any code synchronized
			// on this helper.
			synchronized (LivePlayHelper.this) {
				sLog.LOGI("=====>>>>> enter handler =====>>>>> msg=" + msg);

				if (null == mSvcLivePlay) {
					sLog.LOGI("handleMessage(), invalid param! mSvcLivePlay=" + mSvcLivePlay);
					return;
				}

				switch (msg.what) {
				case MSG_PROGRAM_PLAY: {
					int servKey = -1;
					// Here arg1 is the cursor position and arg2 the service key. MSG_FCC_PREPARE
					// uses the opposite order.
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

					// The cursor can move or be requeried between posting and handling. A request
					// is dropped unless the cursor still sits on the requested row and that row's
					// _id matches the requested key.
					if (mMonitorListCursor == null || mMonitorListCursor.isClosed() || mMonitorListCursor.getCount() <= 0
							|| cursorPosi != mMonitorListCursor.getPosition() || mMonitorListCursor.isBeforeFirst() || mMonitorListCursor.isAfterLast()) {
						sLog.LOGE("handleMessage(), [PLAY] cursor be touched! ignore request. cursor="
								+ mMonitorListCursor + ", cursorPosi=" + cursorPosi);
						return;
					}

					servKey = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("_id"));
					if (servKey != serviceKey) {
						sLog.LOGE("handleMessage(), [PLAY] cursor content changed! ignore request. cursor="
								+ mMonitorListCursor + ", serviceKey={request=" + serviceKey + ", current=" + servKey
								 + "}");
						return;
					}
                    moveToProgramShowPosition(serviceKey);

					// With the same key and ident, only the request count grows.
					if (serviceKey == mServiceKey && servIdent.equals(mServiceIdent)) {
						mbRequestPlaySame = true;
						sLog.LOGD("handleMessage(), [PLAY] request play SAME! playMode=" + mPlayMode + ", key="
								+ servKey + ", logicNumber=" + mLogicNum + ", ServiceType=" + mServiceType
								 + ", servIdent=" + servIdent + ", curosrPos=" + mMonitorListCursor.getPosition()
								+ ", requestCnt=" + (mServiceStartCnt + 1));

						++mServiceStartCnt;
					}
					else {
						// A different ident resets the counters. The same ident with a different
						// key keeps them and still counts as a same request, so no FCC prepare
						// follows.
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

						int oldTpKey = mCurrentTpKey;
						mCurrentTpKey = mMonitorListCursor.getInt(mMonitorListCursor
								.getColumnIndex("TransponderId"));	// update current transponder key

						sLog.LOGD("handleMessage(), [PLAY] request play NEW! playMode=" + mPlayMode + ", key="
								+ mServiceKey + ", logicNumber=" + mLogicNum + ", ServiceType=" + mServiceType
                    							 + ", servIdent=" + servIdent + ", curosrPos=" + mMonitorListCursor.getPosition());

						//Pip process
						LivePlayHelper pipObj = msInstances.get(LivePlayMode.Secondary);
						// Pip coordination runs only when this is the Primary helper and the new
						// service type is 1. A Secondary helper must also exist and be either
						// playing or hidden.
						if (null != pipObj && ((null != pipObj.mSvcLivePlay && pipObj.mIsPlayingStart) || HidePipVideo) &&
								LivePlayMode.Primary == mPlayMode &&
								1 == mServiceType &&
								msInstances.size() > 1) {

							if (mServiceKey == pipObj.mServiceKey) {
								sLog.LOGD("handleMessage(), [PLAY] (pip) main play switch same with pip. servKey=" + mServiceKey);

								if (null != pipObj.mListenerWrapper) {
									// The pip listener chooses the reaction. BlackBackground
									// blanks pip. HidePipVideo freezes and closes it and keeps its
									// cursor position for later. SwitchReplay moves pip to its
									// next service unless its list has fewer than two entries.
									PipSameMode mPipSameMode = pipObj.mListenerWrapper.onPipSameWithMain();
									sLog.LOGD("handleMessage(), PipSameMode=" + mPipSameMode);
									if (mPipSameMode == PipSameMode.BlackBackground) {
										pipObj.mSvcLivePlay.stop(VideoStopMode.Blank);
									}
				    							else if (mPipSameMode == PipSameMode.HidePipVideo) {
										if (!PipMainSwitch)
										{
											HidePipVideo = true;
											// Saved on the main helper and read back when main
											// moves to a different service.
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

								// Pip was closed by the HidePipVideo branch, so it is reopened,
								// its list rebuilt and play resumed at the saved position.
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

									// With one tuner, pip must stay on main's transponder. This
									// fires when main's transponder changed, or on a first play
									// (no valid old key) when pip sits elsewhere. Example:
									// oldTpKey -1, main now 5, pip on 3, so pip's list is rebuilt.
									if (((0 < oldTpKey && oldTpKey != mCurrentTpKey)
											|| (0 >= oldTpKey && pipObj.mCurrentTpKey != mCurrentTpKey))
											&& 1 == tunerCount) {
										sLog.LOGD("handleMessage(), [PLAY] (pip) transponder changed!"
												+ " main={from=" + oldTpKey
												+ ", to=" + mCurrentTpKey + "}"
												+ ", pip=" + pipObj.mCurrentTpKey);

										if (pipObj.initPipPlayList(true)) {
											// With one entry or none left, pip has nothing to
											// play. It is stopped, its key is invalidated and the
											// lock flag is cleared.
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
										// Pip's own key is retried first. StartPipProgramPlay runs
										// only when that start returns nonzero. With no valid key,
										// ret stays 0 and nothing is started.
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

				         // servKey is reused for the start result; 0 means success.
				         servKey = mSvcLivePlay.start(serviceKey, mCurVideoRect);
					if (0 == servKey) {
						mIsPlayingStart = true;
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

					if(!mbRequestPlaySame){//change serviceKey need fcc prepare
						// Sent 200 ms later, and only for a new ident.
						Message newMsg = mHandler.obtainMessage(MSG_FCC_PREPARE, serviceKey, cursorPosi);
						mHandler.sendMessageDelayed(newMsg, 200);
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
					int cnt = mMonitorListCursor.getCount();
					// With a single program there is nothing besides the current one to prepare.
					if( cnt <= 1 ){
						sLog.LOGW("handleMessage(), [FCC] no need to prepare fcc. programCnt=" + cnt);
						return;
					}
					sLog.LOGD("handleMessage(), [FCC] prepare FCC. servKey=" + servKey
							+ ", cursorPosi=" + cursorPosi + ", programCnt=" + cnt);


					// How many services the player can prepare. Zero or less skips FCC.
					int prepare_num = mSvcLivePlay.fccCapability();
					if(prepare_num <= 0){
						return;
					}

					Vector<Integer> servicesKey = new Vector<Integer>();
					int move_num_front = 0;
					int move_num_next = 0;

					// split the prepare count between the programs before and after the current one
					if(prepare_num % 2 == 0){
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
					// Restores the row, because later MSG_PROGRAM_PLAY requests compare
					// getPosition() with their posted position and would otherwise be dropped.
					mMonitorListCursor.moveToPosition(start_position);

				}
					break;

				case MSG_AUDIO_START: {
					int esKey = msg.arg1;
					// Audio is switched on the service already playing. arg1 is the elementary
					// stream key.
					int servKey = mServiceKey;
					if (servKey <= 0 || esKey <= 0 || null == mSvcLivePlay) {
						sLog.LOGE("handleMessage(), [audio] invalid param! servKey=" + servKey
								+ ", esKey=" + esKey
								+ ", mSvcLivePlay=" + mSvcLivePlay);
						break;
					}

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
					// A non-positive esKey calls the overload that takes no stream key.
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
					// Worked example: arg2 0x00010064 gives magNum 1 and pageNum 100. Negative
					// arg2 is rejected above, so the magazine field stays below 0x8000.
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
					int epgType = msg.arg1;
					// Only arg1 1 switches NVOD mode on, which makes epgObserver route changes to
					// the timeshift update. nvodRefObserver posts 0 and leaves the mode unchanged.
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
						Cursor cur = mContext.getContentResolver().query(
								Notification.URI.TABLE_SHOW_CONTROL, null,
								null, null, null);
						if (cur != null) {
							cur.moveToFirst();
						} else {
							sLog.LOGE("handleMessage(), [ShowControlNotify] get cursor failed! ");
							break;
						}
						// The cursor is closed once the listeners return, so they must read it
						// inside the callback and not keep it.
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

					// Each play mode maps to its own video window.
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
					// The play list is refreshed before listeners hear that the update is over.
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
}
