/*
 * Singleton service that reads tuner counts and box identity and version numbers from the native
 * layer, and polls the tuning state of one transponder on a background HandlerThread. getInstance
 * creates the single instance lazily with double-checked locking and updates its context on later
 * calls. startMonitorTpTuneInfo stores the tuner id, lock param, listener and interval in fields,
 * then posts a RefreshTpTuneInfo message. WorkHandler reads those same fields on the worker
 * thread, queries JniSystemInfo.getTuneInfo, reports only changed states and reposts itself while
 * a listener is set. stopMonitorTpTuneInfo drops the pending message and clears the fields, which
 * ends the loop.
 */
package android.ccdt.dvb.svc;

import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.StTunerState;
import android.ccdt.dvb.data.TunerType;
import android.ccdt.dvb.jni.JniSystemInfo;
import android.ccdt.dvb.provider.utils.ProgramUtils;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public final class SvcSysInfo {
	private static final DvbLog sLog = new DvbLog(SvcSysInfo.class);

	public interface OnTpTuneListener {
		void onTpTuneInfo(final StTunerState info);
	}

	/**
	 * volatile is needed so the unsynchronized first null check in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile SvcSysInfo sSysInfo = null;

	/**
	 * Set true as the last step of the constructor; getInstance discards an instance whose flag is
	 * still false.
	 */
	private boolean mValid = false;

	private Context mContext = null;

	private Handler mHandler = null;

	/**
	 * -1 while nothing is monitored and after stopMonitorTpTuneInfo; getMonitorTunerId returns
	 * this value.
	 */
	private int mTpInfoTunerId = -1;

	private OnTpTuneListener mTpInfoListener = null;

	private StTunerLockParam mTpInfoTuneParam = null;

	private int mTpInfoIntervalMs = 1000;

	/**
	 * Last state passed to the listener; null forces the next poll to report whatever it reads.
	 */
	private StTunerState mTpInfo = null;

	/**
	 * Per-type cache: the first query for a type goes to the native layer, and later queries
	 * return the stored count.
	 */
	private Map<TunerType, Integer> mTunerCountCfg = new HashMap<TunerType, Integer>();

	/**
	 * A null context on the first call returns null and creates nothing; once the instance exists,
	 * a null context just returns it unchanged.
	 */
	public static SvcSysInfo getInstance(Context context) {
		if (sSysInfo == null) {
			synchronized (SvcSysInfo.class) {
				if (sSysInfo == null) {
					if (context == null) {
						sLog.LOGE("getInstance(), invalid context!");
						return null;
					}

					sLog.LOGI("getInstance(), ========= create SvcSysInfo object ========= context" + context);
					sSysInfo = new SvcSysInfo(context);
					if ((sSysInfo == null) || (sSysInfo.mValid == false)) {
						sLog.LOGE("getInstance(), create SvcSysInfo object failed! ");
						sSysInfo = null;
					}
				}
			}
		}

		// Each non-null context replaces the stored one, so the ProgramUtils lookups below use the
		// most recent caller's context.
		if (sSysInfo != null) {
			if (context != null) {
				sSysInfo.mContext = context;
			}
		}

		return sSysInfo;
	}

	@Override
	protected void finalize() throws Throwable {
		if (mValid) {
			mValid = false;
		}
	}

	protected SvcSysInfo(Context context) {
		// The looper of this thread runs WorkHandler, so listener callbacks arrive on this worker
		// thread, not on the thread that started monitoring.
		HandlerThread hThread = new HandlerThread("SvcSysInfo");
		assert (hThread != null);
		hThread.start();

		mHandler = new WorkHandler(hThread.getLooper());
		assert (mHandler != null);

		mContext = context;

		mValid = true;
	}

	/**
	 * get the system tuner count.
	 * 
	 * @param tunerType -- [in] the tuner type
	 * @return tuner count
	 */
	public int getTunerCount(TunerType tunerType) {
		// The -1 error result is returned without being cached.
		if ((tunerType == null) || (tunerType == TunerType.Invalid)) {
			sLog.LOGE("getTunerCount(), invalid param! tunerType=" + tunerType);
			return -1;
		}

		Integer count = mTunerCountCfg.get(tunerType);
		if (count == null) {
			count = JniSystemInfo.getTunerCount(tunerType.getValue());
			mTunerCountCfg.put(tunerType, count);
		}

		return count;
	}

	/**
	 * get the system valid tuner count
	 * 
	 * @param lockParam -- the tp tune param
	 * @return valid count
	 */
	public int getValidTunerCount(StTunerLockParam lockParam) {
		if ((lockParam == null) || (!lockParam.isValid())) {
			sLog.LOGE("getValidTunerCount(), invalid param! lockParam=" + lockParam);
			return -1;
		}

		return JniSystemInfo.getValidTunerCount(lockParam);
	}

	/**
	 * get the system valid tuner count
	 * 
	 * @param tpKey -- the tp key
	 * @return valid count
	 */
	public int getValidTunerCount(int tpKey) {
		// The tpKey is resolved to a lock param first; a null lookup result fails the check in the
		// other overload, which then returns -1.
		if (tpKey <= 0) {
			sLog.LOGE("getValidTunerCount(), invalid param! tpKey=" + tpKey);
			return -1;
		}

		StTunerLockParam lockParam = ProgramUtils.getLockParamByTpKey(mContext, tpKey);
		return getValidTunerCount(lockParam);
	}

	/**
	 * monitor tune info of a tp by tp key
	 * 
	 * @param tunerId -- the tuner id
	 * @param tpKey -- the tp key
	 * @param intervalMs -- feedback interval
	 * @param listener -- tune info listener
	 * @return 0--ok, <0--fail
	 */
	public int startMonitorTpTuneInfo(int tunerId, int tpKey, int intervalMs, OnTpTuneListener listener) {
		if ((tpKey <= 0) || (intervalMs <= 0) || (listener == null)) {
			sLog.LOGE("startMonitorTpTuneInfo(), invalid param! tpKey=" + tpKey + ", intervalMs=" + intervalMs
					+ ", listener=" + listener);
			return -1;
		}

		// Uses getTransponderByTpKey, a different lookup from the one in getValidTunerCount(int).
		StTunerLockParam lockParam = ProgramUtils.getTransponderByTpKey(mContext, tpKey);
		if ((lockParam == null) || (!lockParam.isValid())) {
			sLog.LOGE("startMonitorTpTuneInfo(), get lock param by tpKey failed! tpKey=" + tpKey + ", lockParam=" + lockParam);
			return -1;
		}

		sLog.LOGD("startMonitorTpTuneInfo(), request to monitor tp tune. tpKey=" + tpKey + ", tunerId=" + tunerId
				+ ", intervalMs=" + intervalMs + ", lockParam=" + lockParam);
		return startMonitorTpTuneInfo(tunerId, lockParam, intervalMs, listener);
	}

	/**
	 * monitor tune info of a tp by tp tune param
	 * 
	 * @param tunerId -- the tuner id
	 * @param lockParam -- the tp tune param
	 * @param intervalMs -- feedback interval
	 * @param listener -- tune info listener
	 * @return 0--ok, <0--fail
	 */
	public synchronized int startMonitorTpTuneInfo(int tunerId, StTunerLockParam lockParam, int intervalMs,
			OnTpTuneListener listener) {
		// tunerId must lie in -1..31; -1 is accepted as a valid id.
		if ((intervalMs <= 0) || (listener == null) || (tunerId < -1) || (tunerId > 31) || (lockParam == null)
				|| (!lockParam.isValid())) {
			sLog.LOGE("startMonitorTpTuneInfo(), invalid param! intervalMs=" + intervalMs + ", tunerId=" + tunerId
					+ ", listener=" + listener);
			return -1;
		}

		// Counts as the same transponder when the params are equal and the tunerId is -1 or
		// matches the current one; the running poll schedule is kept, and a -1 tunerId leaves the
		// stored id unchanged.
		if ((mTpInfoTuneParam != null) && (mTpInfoTuneParam.equals(lockParam))
				&& ((tunerId == -1) || (tunerId == mTpInfoTunerId))) {
			sLog.LOGD("startMonitorTpTuneInfo(), monitor same tp. tunerId=" + tunerId + ", intervalMs=" + intervalMs
					+ ", lockParam=" + lockParam);
			if (mTpInfoListener != listener) {
				// Clearing the last state makes the next poll deliver the current state to the new
				// listener even if nothing changed.
				mTpInfo = null;
				mTpInfoListener = listener;
			}

			// Intervals are floored at 1000 ms: 500 becomes 1000, while 2500 stays 2500.
			mTpInfoIntervalMs = (intervalMs <= 1000) ? 1000 : intervalMs;
		} else {
			sLog.LOGD("startMonitorTpTuneInfo(), monitor new tp. tunerId=" + tunerId + ", intervalMs=" + intervalMs
					+ ", lockParam=" + lockParam);

			mTpInfo = null;
			mTpInfoTunerId = tunerId;
			mTpInfoListener = listener;
			mTpInfoTuneParam = lockParam;
			mTpInfoIntervalMs = (intervalMs <= 1000) ? 1000 : intervalMs;
			// Removing first keeps at most one refresh pending; the first poll for a new
			// transponder runs after a fixed 1000 ms, whatever the interval.
			mHandler.removeMessages(MessageId.RefreshTpTuneInfo);
			mHandler.sendEmptyMessageDelayed(MessageId.RefreshTpTuneInfo, MessageProcDelay.RefreshTpTuneInfo);
		}

		return 0;
	}

	/**
	 * stop monitor tune info
	 * 
	 * @return 0--ok, <0--fail
	 */
	public synchronized int stopMonitorTpTuneInfo() {
		int ret = 0;

		// Besides dropping the queued refresh, the null listener set below makes a poll already
		// running skip its reschedule at the listener check after the native call.
		mHandler.removeMessages(MessageId.RefreshTpTuneInfo);

		mTpInfoTunerId = -1;
		mTpInfoListener = null;
		mTpInfoTuneParam = null;
		mTpInfoIntervalMs = 1000;
		mTpInfo = null;

		return ret;
	}

	/**
	 * get the monitor tuner id
	 * 
	 * @return -1 or tunerId
	 */
	public int getMonitorTunerId() {
		return mTpInfoTunerId;
	}

	/**
	 * get the box id
	 * 
	 * @return box id
	 */
	public static long getBoxId() {
		// Static pass-throughs to the native layer, callable without getInstance.
		return JniSystemInfo.getBoxId();
	}

	/**
	 * get the box serial number
	 * 
	 * @return box sn
	 */
	public static long getBoxSn() {
		return JniSystemInfo.getBoxSn();
	}

	/**
	 * get the software version
	 * 
	 * @return version info
	 */
	public static long getSoftwareVersion() {
		return JniSystemInfo.getSoftwareVersion();
	}

	/**
	 * get the hardware version
	 * 
	 * @return version info
	 */
	public static long getHardwareVersion() {
		return JniSystemInfo.getHardwareVersion();
	}

	private final class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageId.RefreshTpTuneInfo: {
				// Covers a message that was already dequeued when monitoring stopped.
				if (mTpInfoListener == null) {
					break;
				}

				StTunerState info = JniSystemInfo.getTuneInfo(mTpInfoTunerId, mTpInfoTuneParam);
				// Copied into a local, since stopMonitorTpTuneInfo may null the field from another
				// thread during the native call.
				OnTpTuneListener listener = mTpInfoListener;
				if (listener != null) {
					// A null native result is reported as an unlocked state rather than skipped.
					if (info == null) {
						info = new StTunerState();
						info.lockState = false;
					}

					// Uses StTunerState.equals, so an unchanged state is not reported again.
					if ((mTpInfo == null) || (!mTpInfo.equals(info))) {
						listener.onTpTuneInfo(info);
						mTpInfo = info;
					}
				} else {
					sLog.LOGW("handleMessage(), listener has gone (1) !!!");
				}

				if (mTpInfoListener != null) {
					// Floors the interval again, so each later poll runs at least 1000 ms after
					// the previous one.
					int intervalMs = (mTpInfoIntervalMs > 1000) ? mTpInfoIntervalMs : 1000;
					mHandler.removeMessages(MessageId.RefreshTpTuneInfo);
					mHandler.sendEmptyMessageDelayed(MessageId.RefreshTpTuneInfo, intervalMs);
				} else {
					sLog.LOGW("handleMessage(), listener has gone (2) !!!");
				}
				break;
			}

			default: {
				super.handleMessage(msg);
				break;
			}
			}
		}
	}

	private static final class MessageId {
		public static final int RefreshTpTuneInfo = 0;
	}

	private static final class MessageProcDelay {
		public static final int RefreshTpTuneInfo = 1000;
	}
}
