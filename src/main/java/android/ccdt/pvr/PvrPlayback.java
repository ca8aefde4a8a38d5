/*
 * Drives one native PVR playback session through a process-wide singleton whose lifecycle is
 * tracked by two flags: open, then start, then stop, then close. Callers open with a parameter and
 * an optional listener, then start with a window rectangle. Pause, resume, seek, speed and
 * snapshot calls need the session both opened and started, while userConfig needs it only opened.
 * Native events come in through a JNI listener, are posted to a Handler and are processed under
 * the same instance lock the public methods use. Failure and fatal events there notify the
 * listener and then tear the session down by stopping and closing it. Each control method returns
 * 0 on success and -1 on any failure.
 */
package android.ccdt.pvr;

import android.ccdt.data.PlaySpeed;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.data.VideoStopMode;
import android.ccdt.pvr.data.PvrEvent;
import android.ccdt.pvr.data.PvrPlaybackParam;
import android.ccdt.pvr.jni.JniPvrPlayback;
import android.ccdt.utils.DvbLog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;

public final class PvrPlayback {

	private static final DvbLog						sLog				= new DvbLog(PvrPlayback.class);

	private static PvrPlayback						sInstance			= null;

	/**
	 * Both fields are static, so they belong to the class rather than the instance. mPlayStatus
	 * starts at MaxValue and keeps that value until the first successful start.
	 */
	private static PvrPlaybackParam					mPvrPlaybackParam	= null;
	private static int								mPlayStatus			= PlayStatus.MaxValue;
	private boolean									mbOpen				= false;
	private boolean									mbStart				= false;
	private OnEventListener							mListener			= null;

	/**
	 * A Handler built with no Looper argument binds to the Looper of the constructing thread. That
	 * thread is the one that first calls getInstance, so native events are handled on it.
	 */
	private Handler									mHandler			= new Handler()
																		{

																			@Override
																			public void handleMessage(Message msg) {
																				// Takes the instance lock so that event handling
																				// never interleaves with open, close or the other
																				// synchronized calls.
																				synchronized (PvrPlayback.this) {
																					sLog.LOGD("handleMessage(), enter! msg="
																							+ msg);
																					// Events still queued when close runs are dropped
																					// here instead of reaching a cleared listener.
																					if (!mbOpen) {
																						sLog.LOGE("handleMessage(), already closed! msg="
																								+ msg);
																						return;
																					}

																					switch (msg.what) {
																						case MsgId.JniPvrPlaybackEvent:
																							int msgId = msg.arg1;
																							Parcel args = (Parcel) msg.obj;
																							msgProc_JniPvrPlaybackEvent(
																									msgId, args);
																							break;

																						default:
																							sLog.LOGE("handleMessage(), unexpect message! msg="
																									+ msg);
																							break;
																					}
																				}
																			}

																		};

	private final JniPvrPlayback.OnPlaybackEventListener	JniPvrPlaybackListener	= new JniPvrPlayback.OnPlaybackEventListener()
																			{
																				@Override
																				public void onPlaybackEventOccured(
																						int msgId, Parcel args) {
																					// arg1 carries the native event id and obj carries
																					// its argument Parcel; arg2 is unused. MsgDelay is
																					// 0, so the message is queued with no delay but
																					// still runs later on the Handler's thread.
																					Message msg = mHandler.obtainMessage(
																							MsgId.JniPvrPlaybackEvent,
																							msgId, -1, args);
																					mHandler.sendMessageDelayed(msg,
																							MsgDelay.JniPvrPlaybackEvent);
																				}
																			};

	private PvrPlayback() {
		sLog.LOGD("PvrPlayback(), enter!");
	}

	/**
	 * The fast path returns the existing instance without locking. Otherwise the class lock makes
	 * sure only one instance is created.
	 */
	public static PvrPlayback getInstance() {
		if (sInstance != null) {
			return sInstance;
		}

		synchronized (PvrPlayback.class) {
			if (sInstance == null) {
				sInstance = new PvrPlayback();
			}
			return sInstance;
		}
	}

	/**
	 * Sorts native events into groups: results passed on with no argument, results that carry one
	 * int, speed results, and fatal events that also end the session. End-of-file and
	 * beginning-of-file events are only reported and leave playback running.
	 */
	private void msgProc_JniPvrPlaybackEvent(int msgId, Parcel args) {
		sLog.LOGD("msgProc_JniPvrPlaybackEvent(), enter! msgId=" + msgId + ", msg="
				+ PvrEvent.getEventName(msgId) + ", args=" + args + ", args.size="
				+ ((args != null) ? args.dataSize() : 0));

		switch (msgId) {
			// async type event(don't need care arguments)
			case PvrEvent.OpenOk:
			case PvrEvent.CloseOk:
			case PvrEvent.CloseFailed:
			case PvrEvent.StartOk:
			case PvrEvent.StopOk:
			case PvrEvent.StopFailed:
			case PvrEvent.PauseOk:
			case PvrEvent.PauseFailed:
			case PvrEvent.ResumeOk:
			case PvrEvent.ResumeFailed:
			case PvrEvent.SeekToFailed:
			case PvrEvent.SetSpeedFailed:
				if (mListener != null) {
					mListener.onAsyncRequestResult(msgId, null);
				}
				break;

			// async type event(need care arguments)
			case PvrEvent.SeekToOk:
			case PvrEvent.ConfigOk:
			case PvrEvent.ConfigFailed:
				// dataAvail() >= 4 checks that a whole 4-byte int is left before readInt. If not,
				// the event is logged and the listener hears nothing.
				if ((args != null) && (args.dataAvail() >= 4)) {
					Integer intParam = args.readInt();
					if (mListener != null) {
						mListener.onAsyncRequestResult(msgId, intParam);
					}
				} else {
					sLog.LOGE("msgProc_JniPvrPlaybackEvent(), invalid param. args=" + args);
				}
				break;

			case PvrEvent.SetSpeedOk:
				if ((args != null) && (args.dataAvail() >= 4)) {
					// The raw speed int from native is mapped back to a PlaySpeed before it is
					// handed to the listener.
					PlaySpeed speed = PlaySpeed.getEnum(args.readInt());
					if (mListener != null) {
						mListener.onAsyncRequestResult(msgId, speed);
					}
				} else {
					sLog.LOGE("msgProc_JniPvrPlaybackEvent(), invalid param. args=" + args);
				}
				break;

			// async type event(handle it internal)
			case PvrEvent.OpenFailed:
				sLog.LOGE("msgProc_JniPvrPlaybackEvent(), open failed!");
				if (mListener != null) {
					mListener.onAsyncRequestResult(msgId, null);
				}
				// Teardown order is stop, then close. stop clears mbStart, so close does not try
				// to stop a second time.
				if (mbStart) {
					stop(VideoStopMode.Blank);
				}
				if (mbOpen) {
					close();
				}
				break;

			case PvrEvent.StartFailed:
				sLog.LOGE("msgProc_JniPvrPlaybackEvent(), start failed!");
				if (mListener != null) {
					mListener.onAsyncRequestResult(msgId, null);
				}
				if (mbStart) {
					stop(VideoStopMode.Blank);
				}
				if (mbOpen) {
					close();
				}
				break;

			// fs related event
			case PvrEvent.FsInvalid:
				sLog.LOGE("msgProc_JniPvrPlaybackEvent(), file system invalid!");
				if (mListener != null) {
					mListener.onRecFsInvalid();
				}
				if (mbStart) {
					stop(VideoStopMode.Blank);
				}
				if (mbOpen) {
					close();
				}
				break;

			// sync type event in async msg proc
			case PvrEvent.Pb_ReachBof:
				sLog.LOGW("msgProc_JniPvrPlaybackEvent(), reach begin of file!");
				if (mListener != null) {
					mListener.onEventReachBof();
				}
				break;

			case PvrEvent.Pb_ReachEof:
				sLog.LOGW("msgProc_JniPvrPlaybackEvent(), reach end of file!");
				if (mListener != null) {
					mListener.onEventReachEof();
				}
				break;

			case PvrEvent.Pb_CasError:
				sLog.LOGE("msgProc_JniPvrPlaybackEvent(), cas error occur!");
				if (mListener != null) {
					mListener.onEventCasError();
				}
				break;

			case PvrEvent.Pb_DecryptError:
				sLog.LOGE("msgProc_JniPvrPlaybackEvent(), decrypt error occur!");
				if (mListener != null) {
					mListener.onEventDecryptError();
				}
				if (mbStart) {
					stop(VideoStopMode.Blank);
				}
				if (mbOpen) {
					close();
				}
				break;

			case PvrEvent.CbEvent_Res_BeGrabed:
				sLog.LOGE("msgProc_JniPvrPlaybackEvent(), resource be grabed!");
				if (mListener != null) {
					mListener.onResForeGrabed();
				}
				if (mbStart) {
					stop(VideoStopMode.Blank);
				}
				if (mbOpen) {
					close();
				}
				break;

			// invalid msg => should never happen
			default:
				sLog.LOGE("msgProc_JniPvrPlaybackEvent(), unexpect event! msgId=" + msgId);
				break;
		}
	}

	/**
	 * Returns -1 for a null param, for a session that is already open, or when native open fails;
	 * the listener may be null. mbOpen and mListener are set before the native call and reset if
	 * it fails.
	 */
	public synchronized int open(PvrPlaybackParam param, OnEventListener listener) {
		int result = -1;
		sLog.LOGD("open(), enter! param=" + param + ", listener=" + listener);
		if (param == null) {
			sLog.LOGE("open(), invalid param! param=" + param + ", listener=" + listener);
		} else if (mbOpen) {
			sLog.LOGE("open(), already opened!");
		} else {
			mbOpen = true;
			mListener = listener;

			Parcel openParam = Parcel.obtain();
			param.writeToParcel(openParam, 0);
			// Kept for getSnapshotBySecond, which reads its filename. It is assigned before the
			// native call.
			mPvrPlaybackParam = param;
			int ret = JniPvrPlayback.open(openParam, JniPvrPlaybackListener);
			openParam.recycle();
			if (ret != 0) {
				sLog.LOGE("open(), failed! ret=" + ret + ", param=" + param);
				mListener = null;
				mbOpen = false;
			} else {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Returns 0 whenever the session was open, even if the inner stop or the native close fails.
	 * The listener and the open flag are cleared in every case.
	 */
	public synchronized int close() {
		int result = 0;
		sLog.LOGD("close(), enter!");
		if (!mbOpen) {
			sLog.LOGE("close(), not opened!");
			result = -1;
		} else {
			if (mbStart) {
				sLog.LOGD("close(), stop before close");
				int ret = stop(VideoStopMode.Blank);
				if (ret != 0) {
					sLog.LOGE("close(), stop failed! ret=" + ret);
				}
			}

			int ret = JniPvrPlayback.close(null);
			if (ret != 0) {
				sLog.LOGE("close(), close failed! ret=" + ret);
			}
			mListener = null;
			mbOpen = false;
		}
		return result;
	}

	/**
	 * Succeeds only from the opened but not started state. On success it sets the play status to
	 * NormalPlay and marks the session started.
	 */
	public synchronized int start(Rect winSize) {
		int result = -1;
		sLog.LOGD("start(), enter!");

		if (!mbOpen) {
			sLog.LOGE("start(), not opened!");
		} else if (mbStart) {
			sLog.LOGE("start(), already start!");
		} else {
			Parcel param = Parcel.obtain();
			if (winSize != null) {
				StWindowRect stWin = new StWindowRect(winSize);
				stWin.writeToParcel(param, 0);
			} else {
				// A null window size sends a default-constructed StWindowRect instead.
				StWindowRect stWin = new StWindowRect();
				stWin.writeToParcel(param, 0);
			}

			int ret = JniPvrPlayback.start(param);
			param.recycle();
			if (ret != 0) {
				sLog.LOGE("start(), start failed! ret=" + ret);
			} else {
				mPlayStatus = PlayStatus.NormalPlay;
				mbStart = true;
				result = 0;
			}
		}
		return result;
	}

	/**
	 * A null stopMode passes a null Parcel to native and does no stop-mode encoding.
	 */
	public synchronized int stop(VideoStopMode stopMode) {
		int result = -1;
		sLog.LOGD("stop(), enter! stopMode=" + stopMode);

		if (!mbOpen) {
			sLog.LOGE("stop(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("stop(), not start!");
		} else {
			Parcel param = null;
			if (stopMode != null) {
				param = Parcel.obtain();
				param.writeInt(stopMode.getValue());
				// Rewinds the Parcel so that native reads the mode int from the start.
				param.setDataPosition(0);
			}

			// Cleared before the native call. Even if native stop fails, the session counts as
			// stopped and can be started again; on failure the play status is left unchanged.
			mbStart = false;

			int ret = JniPvrPlayback.stop(param);
			if (param != null) {
				param.recycle();
			}
			if (ret != 0) {
				sLog.LOGE("stop(), stop failed! ret=" + ret);
			} else {
				mPlayStatus = PlayStatus.Stop;
				result = 0;
			}
		}
		return result;
	}

	public synchronized int pause() {
		int result = -1;
		sLog.LOGD("pause(), enter!");

		if (!mbOpen) {
			sLog.LOGE("pause(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("pause(), not start!");
		} else {
			int ret = JniPvrPlayback.pause(null);
			if (ret != 0) {
				sLog.LOGE("pause(), pause failed! ret=" + ret);
			} else {
				mPlayStatus = PlayStatus.Pause;
				result = 0;
			}
		}
		return result;
	}

	public synchronized int resume() {
		int result = -1;
		sLog.LOGD("resume(), enter!");

		if (!mbOpen) {
			sLog.LOGE("resume(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("resume(), not start!");
		} else {
			int ret = JniPvrPlayback.resume(null);
			if (ret != 0) {
				sLog.LOGE("resume(), resume failed! ret=" + ret);
			} else {
				// Sets NormalPlay no matter which state came before, including TrickMode.
				mPlayStatus = PlayStatus.NormalPlay;
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Writes second and then base in that order. The outcome may also come back later as a
	 * SeekToOk or SeekToFailed event.
	 */
	public synchronized int seekTo(int second, int base) {
		int result = -1;
		sLog.LOGD("seekTo(), enter! second=" + second + ", base=" + base);

		if (!mbOpen) {
			sLog.LOGE("seekTo(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("seekTo(), not start!");
		} else {
			Parcel param = Parcel.obtain();
			param.writeInt(second);
			param.writeInt(base);
			int ret = JniPvrPlayback.seekTo(param);
			param.recycle();
			if (ret != 0) {
				sLog.LOGE("seekTo(), seek failed! ret=" + ret + ", second=" + second + ", base=" + base);
			} else {
				result = 0;
			}
		}
		return result;
	}

	public synchronized int getCurPosition() {
		int result = -1;
		sLog.LOGD("getCurPosition(), enter!");

		if (!mbOpen) {
			sLog.LOGE("getCurPosition(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("getCurPosition(), not start!");
		} else {
			// Passes the native value through unchecked; -1 comes back only when the session is
			// not open or not started.
			result = JniPvrPlayback.getCurPosition();
		}
		return result;
	}

	public synchronized int getDurPosition() {
		int ret = -1;
		sLog.LOGD("getDurPosition(), enter!");

		if (!mbOpen) {
			sLog.LOGE("getDurPosition(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("getDurPosition(), not start!");
		} else {
			ret = JniPvrPlayback.getDurPosition();
			sLog.LOGD("getDurPosition(), ret=" + ret);
		}
		return ret;
	}

	public synchronized int setSpeed(PlaySpeed speed) {
		int result = -1;
		sLog.LOGD("setSpeed(), enter! speed=" + speed);

		if (speed == null) {
			sLog.LOGE("setSpeed(), invlalid param! speed=" + speed);
		} else if (!mbOpen) {
			sLog.LOGE("setSpeed(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("setSpeed(), not start!");
		} else {
			int ret = JniPvrPlayback.setSpeed(speed.getValue());
			if (ret != 0) {
				sLog.LOGE("setSpeed(), set speed failed! ret=" + ret + ", speed=" + speed);
			} else {
				// Any successful speed change, whatever its value, sets the status to TrickMode.
				mPlayStatus = PlayStatus.TrickMode;
				result = 0;
			}
		}
		return result;
	}

	public synchronized PlaySpeed getSpeed() {
		PlaySpeed speed = null;
		sLog.LOGD("getSpeed(), enter!");

		if (!mbOpen) {
			sLog.LOGE("getSpeed(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("getSpeed(), not start!");
		} else {
			int speedValue = JniPvrPlayback.getSpeed();
			speed = PlaySpeed.getEnum(speedValue);
		}
		return speed;
	}

	/**
	 * Needs only an open session, not a started one. The Parcel layout is a count followed by each
	 * value; for example {3, 7} is written as 2, 3, 7. A null or empty array sends a null Parcel.
	 */
	public synchronized int userConfig(int configId, int[] paramData) {
		int result = -1;
		sLog.LOGD("userConfig(), enter! configId=" + configId);
		if (!mbOpen) {
			sLog.LOGE("userConfig(), not opened!");
		} else {
			Parcel param = null;
			if ((paramData != null) && (paramData.length > 0)) {
				param = Parcel.obtain();
				param.writeInt(paramData.length);
				for (int val : paramData) {
					param.writeInt(val);
				}
			}

			int ret = JniPvrPlayback.userConfig(configId, param);
			if (param != null) {
				param.recycle();
			}
			if (ret != 0) {
				sLog.LOGE("userConfig(), config failed! ret=" + ret + ", configId=" + configId + ", paramData="
						+ paramData);
			} else {
				result = 0;
			}
		}
		return result;
	}

	public synchronized Bitmap getSnapshotBySecond(int pos) {
		Bitmap bitmap = null;
		if (!mbOpen) {
			sLog.LOGE("getSpeed(), not opened!");
		} else if (!mbStart) {
			sLog.LOGE("getSpeed(), not start!");
		} else {
			PvrThumbnail pvrThumbnail = PvrThumbnail.getInstance();
			// Takes the frame at pos from the file given in the most recent open call.
			bitmap = pvrThumbnail.getThumbnail(mPvrPlaybackParam.filename, pos);
		}
		return bitmap;
	}

	/**
	 * Not synchronized; it reads the static status directly.
	 */
	public int getPlaybackStatus() {
		return mPlayStatus;
	}

	/**
	 * An abstract class with empty defaults, so listeners override only the callbacks they need.
	 */
	public static abstract class OnEventListener {
		// async call related event
		public void onAsyncRequestResult(int event, Object param) {}

		// fs related event
		public void onRecFsInvalid() {}

		// play related event
		public void onEventReachBof() {}

		public void onEventReachEof() {}

		// DRM related event
		public void onEventCasError() {}

		public void onEventDecryptError() {}

		// resource related event
		public void onResForeGrabed() {}
	}

	private static final class MsgId {
		// event msg
		public static final int	JniPvrPlaybackEvent	= 1;
	}

	private static final class MsgDelay {
		// event msg
		public static final int	JniPvrPlaybackEvent	= 0;
	}

	/**
	 * Values 1 to 4 are play states. MaxValue is the starting value, used before any start has
	 * succeeded.
	 */
	public static final class PlayStatus {
		public static final int	Stop		= 2;
		public static final int	NormalPlay	= 1;
		public static final int	Pause		= 3;
		public static final int	TrickMode	= 4;
		public static final int	MaxValue	= 5;
	}

}
