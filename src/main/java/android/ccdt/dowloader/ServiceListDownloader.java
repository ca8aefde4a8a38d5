/*
 * Polls, on a background HandlerThread, whether a service list needs updating, leaving the check
 * itself, preparation and reset to subclasses and keeping one shared downloader per type string.
 * start runs onPrepare, creates the thread and handler lazily, and posts the first check after 500
 * ms. Each check calls onCheckUpdate, whose result can change the interval or end the polling,
 * after which stop quits the thread and runs onReset. Subclasses report to callers through
 * getListener, which tolerates a null listener, and can serialize access to the program database
 * with lockDbProgram and unlockDbProgram, which share one setting through DvbSystem.
 */
package android.ccdt.dowloader;

import android.ccdt.config.Config;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public abstract class ServiceListDownloader {
	
	/* [CONSTANT DEFINITION] ---------------------------------------------------------- */
	protected static final DvbLog sLog = new DvbLog(ServiceListDownloader.class);
	
	/**
	 * Used when no type is given; it is also the only type getInstance(Context, String) can build.
	 */
	private static final String sDefaultType = "CCDT";
	
	private static final class MsgId {
		public static final int DetectUpdate	= 0;
	}
	
	private static final class MsgDelay {
		public static final int DetectUpdate = 500;		// delay milliseconds for MsgId.DetectUpdate
	}
	
	/* [CLASS DEFINITION] ---------------------------------------------------------- */
	public enum FailReason {
		Failed,					// failed
		LinkError,				// ip link error
	};
	
	/* [EVENT LISTENER INTERFACE] ---------------------------------------------------------- */
	public interface EventListener {
		/** notify after detect service list need to update */
		void onDetectUpdate();
		
		/** notify after detect service list need not update */
		void onNoNeedupdate();
		
		/** notify after update succeed */
		void onUpdateSuccess();
		
		/** notify after update failed */
		void onUpdateFailed(FailReason reason);
		
		/**
		 * Notify the current percent of progress while data transfering.<br>
		 * This will be a loop call.
		 * 
		 * @param	percent		the number of percent of progress
		 */
		void onProgress(int percent);
	}
	
	
	/* [DATA MEMBER DEFINITION] ---------------------------------------------------------- */
	private static Map<String, ServiceListDownloader> sInstances = new HashMap<String, ServiceListDownloader>();
	
	private Context mContext = null;
	private String mType = null;
	/**
	 * True between a successful start and the next stop; start and stop each refuse with -1 when
	 * it is already in the state they would set.
	 */
	private boolean mbStart = false;
	/**
	 * Current polling period in ms, where 0 or less means the next check is the last; written by
	 * start and by handleMessage, which may replace it with onCheckUpdate's result.
	 */
	private int mIntervalMs = 0;
	
	private HandlerThread mHandlerThread = null;
	private WorkHandler mHandler = null;
	/**
	 * Guards creation and teardown of the thread and handler, and is held for the whole of each
	 * handled message, so stop cannot null mHandler while a check is reposting.
	 */
	private final Object mHandlerMutex = new Object();
	
	/**
	 * mListener is the caller's listener and may be null; mListenerWrapper is the fixed object
	 * subclasses get, forwarding each event only while mListener is set.
	 */
	private EventListener mListener = null, mListenerWrapper;
	
	
	/* [METHOD DEFINITION] ---------------------------------------------------------- */
	protected ServiceListDownloader(Context context) {
		mListenerWrapper = new EventListener() {
			
			@Override
			public void onDetectUpdate() {
				if (null != mListener)
					mListener.onDetectUpdate();
			}

			@Override
			public void onNoNeedupdate() {
				if (null != mListener)
					mListener.onNoNeedupdate();
			}

			@Override
			public void onUpdateSuccess() {
				if (null != mListener)
					mListener.onUpdateSuccess();
			}

			@Override
			public void onUpdateFailed(FailReason reason) {
				if (null != mListener)
					mListener.onUpdateFailed(reason);
			}

			@Override
			public void onProgress(int percent) {
				if (null != mListener)
					mListener.onProgress(percent);
			}};
			
		mContext = context;
	}
	
	
	/**
	 * Only one project name, matched ignoring case, maps to the default type; any other configured
	 * project logs an error and gets null.
	 */
	public static ServiceListDownloader getInstance(Context context) {
		final String project = Config.getInstance().getProjectName();
		final String type;
		ServiceListDownloader ret = null;
		
		if ("V200R303GuangXi".equalsIgnoreCase(project)) {
			type = sDefaultType;
			
			sLog.LOGD("ServiceListDownloader(), project=" + project + ", type=" + type);
			ret = getInstance(context, type);
		} else {
			sLog.LOGE("ServiceListDownloader(), project not configure this module! please check!");
			ret = null;
		}
		
		return ret;
	}
	
	
	/**
	 * A null type means the default. An existing instance only has its context replaced when a
	 * non-null one is given; creating one needs a context and a type equal to CCDT ignoring case,
	 * otherwise null is returned.
	 */
	public static ServiceListDownloader getInstance(Context context, String type) {
		if (null == type)
			type = sDefaultType;
		
		synchronized (ServiceListDownloader.class) {
			ServiceListDownloader instance = null;
			
			// Lookup is by the exact string while creation compares ignoring case, so differently
			// cased spellings of the type get separate instances.
			instance = sInstances.get(type);
			if (instance != null) {
				if (null != context)
					instance.mContext = context;
			} else if (null == context) {
				sLog.LOGE("getInstance(), invalid context!");
			} else {
				sLog.LOGD("getInstance(), create instance. type=" + type);
				
				if (type.equalsIgnoreCase("CCDT")) {
					instance = new ServiceListDownloader_CCDT(context);
					instance.mType = type;
					instance.mContext = context;
					sInstances.put(type, instance);
				} else	{
					sLog.LOGE("getInstance(), unknown type! type=" + type);
				}
			}		
			
			return instance;
		}
	}
	
	
	/**
	 * Start detect.
	 * 
	 * @param	intervalMs		detect interval of milliseconds.<P>
	 * 				<code>>0: run detect loop</code> <BR/>
	 * 				<code>=0: run detect once</code> <BR/>
	 * @param listener			event listener.
	 * @return
	 * 			<code>0: succeed</code> <BR/>
	 * 			<code>not 0: failed</code> <BR/>
	 */
	public synchronized int start(int intervalMs, EventListener listener) {
		// Returns -1 if already started, or onPrepare's nonzero code unchanged with nothing else
		// altered; on success the first check runs about 500 ms later on the worker thread.
		sLog.LOGD("start(), enter! intervalMs=" + intervalMs + ", listener=" + listener);
		
		int ret = 0;
		
		// Check started
		if (mbStart) {
			sLog.LOGE("start(), already started!");
			ret = -1;
			return ret;
		}
		
		// Do preparing for detecting
		ret = onPrepare();
		if (ret != 0) {
			sLog.LOGE("start(), prepare failed! ret=" + ret);
			return ret;
		}
		
		// Create thread & handler
		synchronized (mHandlerMutex) {
			// stop nulls both the thread and the handler, so every start after a stop builds a
			// fresh thread.
			if (null == mHandlerThread) {
				mHandlerThread = new HandlerThread("ServiceListDownloader");
				assert null != mHandlerThread;
				
				mHandlerThread.start();
			}
			
			if (null == mHandler) {
				mHandler = new WorkHandler(mHandlerThread.getLooper());
				assert null != mHandler;
			}
		}
				
		// Change some states
		mbStart = true;
		// A negative interval acts like 0 in handleMessage: unless onCheckUpdate returns a
		// positive value, polling stops after the first check.
		mIntervalMs = intervalMs;
		mListener = listener;

		// start detect
		final Message msg = mHandler.obtainMessage(MsgId.DetectUpdate);
    	// Example: start(60000, l) checks at about 500 ms, then every 60000 ms while onCheckUpdate
    	// keeps returning 0.
    	mHandler.sendMessageDelayed(msg, MsgDelay.DetectUpdate);
		
		return 0;
	}
	
	
	/**
	 * Returns -1 if not started; otherwise it tears everything down first and then returns
	 * onReset's code, whatever that code is.
	 */
	public synchronized int stop() {
		sLog.LOGD("stop(), enter!");
		
		int ret = 0;
		
		// Check if started
		if (!mbStart) {
			sLog.LOGE("stop(), not started!");
			ret = -1;
			return ret;
		}
		
		// Change some states
		mbStart = false;
		
		// Remove all message & quit thread & handler
		if (null != mHandler)
			mHandler.removeMessages(MsgId.DetectUpdate);
		
		// Quitting the looper drops any message still queued; nulling the fields makes the next
		// start create new ones.
		synchronized (mHandlerMutex) {
			if (null != mHandlerThread) {
				if (mHandlerThread.isAlive())
					mHandlerThread.quit();
			}

			mHandlerThread = null;
			mHandler = null;
		}
		
		// do reset
		ret = onReset();
		if (ret != 0) {
			sLog.LOGE("stop(), reset failed! ret=" + ret);
		}		
		
		return ret;
	}
	
	
	public final String getType() {
		return mType;
	}
	
	
	/* [Method of Interface] ---------------------------------------------------------- */
	protected abstract int onPrepare();
	
	/**
	 * onPrepare runs at the top of start and must return 0 for start to go on; onReset runs at the
	 * end of stop and its result becomes stop's return value.
	 */
	protected abstract int onReset();
		
	/**
	 * Interface for detect service list need to update.
	 * 
	 * @return : >0 for next interval
	 * 			 =0 for keeping the current interval
	 * 			 <0 for stopping detect
	 */
	protected abstract int onCheckUpdate();
	
	
	/* [Method of Operation] ---------------------------------------------------------- */
	protected final EventListener getListener() {
		return mListenerWrapper;
	}
	
	
	protected final Context getContext() {
		return mContext;
	}
	
	
	/**
	 * The lock is a shared setting holding "0" when free and the owner's id otherwise. timeoutMs
	 * above 0 retries every 500 ms (or every timeoutMs if shorter) until the deadline, 0 tries
	 * once, and a negative value sets no deadline and retries until it succeeds. Example:
	 * timeoutMs 1200 tries at about 0, 500, 1000 and 1500 ms and gives up after the last.
	 */
	protected final boolean lockDbProgram(long timeoutMs) {
		final long step = 500;
		long restMs = step;
		long startTimeMs = 0, exitTimeMs = 0;
		if (timeoutMs > 0) {
			if (timeoutMs < step)
				restMs = timeoutMs;
			startTimeMs = SystemClock.uptimeMillis();
			exitTimeMs = timeoutMs + startTimeMs;
		}
		
		// The owner id comes from this object's hash code, so it identifies the downloader
		// instance, not the calling thread.
		final String uuid = "ServiceListDownloader-" + hashCode();
		
		do {
			String dbProgramLocked = DvbSystem.getString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "0");
			if (!"0".equals(dbProgramLocked)) {
				sLog.LOGE("lockDbProgram(), Database of Program already locked! dbProgramLocked=" + dbProgramLocked);
			} else {
				// Write only over "0", then read back: the lock counts as taken only if this
				// instance's uuid is stored, so a writer that got in between wins and this call retries.
				DvbSystem.replaceString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "0", uuid);
				
				String owner = DvbSystem.getString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "0");
				if (uuid.equals(owner))
					return true;
				
				sLog.LOGE("lockDbProgram(), Database of Program lock failed! owner=" + owner);
			}
			
			final long curTimeMs;
			if (timeoutMs == 0) {
				sLog.LOGE("lockDbProgram(), lock failed and exit! timeout=" + timeoutMs);
				break;
			} else if (timeoutMs > 0 && ((curTimeMs = SystemClock.uptimeMillis()) >= exitTimeMs)) {
				sLog.LOGE("lockDbProgram(), lock timeout and exit! timeout=" + timeoutMs);
				break;
			}
			
			// An interrupt is only printed; the loop carries on and retries.
			try {
				sLog.LOGD("lockDbProgram(), sleep and then retry! step=" + restMs + ", timeout=" + timeoutMs);
				Thread.sleep(restMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while(true);
		
		return false;
	}
	
	
	/**
	 * Clears the lock whoever holds it, then reads back with a default of "1" so that a missing
	 * setting is also logged as a failed unlock.
	 */
	protected final void unlockDbProgram() {
		DvbSystem.putString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "0");
		
		String owner = DvbSystem.getString(mContext.getContentResolver(), "DVB.State.DB.Program.Lock", "1");
		if (!"0".equals(owner)) {
			sLog.LOGE("stop(), unlock Database of Program failed! owner=" + owner);
		}	
	}
	
	
	/* [MEMBER DEFINITION] ---------------------------------------------------------- */
	private final class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// needStop is acted on only after the mutex is released: stop takes this object's lock
			// and then mHandlerMutex, so calling it while holding the mutex could deadlock against
			// a start or stop on another thread.
			boolean needStop = false;
			synchronized (mHandlerMutex) {
				sLog.LOGD("handleMessage(), enter! msg=" + msg);
				
				switch (msg.what) {
				case MsgId.DetectUpdate: {
					// A negative result zeroes the interval, a positive one replaces it and 0
					// keeps it; a follow-up check is posted only while the interval stays above 0.
					int nextIntevalMs = onCheckUpdate();
					if (nextIntevalMs < 0) {
						sLog.LOGD("handleMessage(), need stop detect");
						mIntervalMs = 0;
					} else if (nextIntevalMs > 0) {
						sLog.LOGD("handleMessage(), change detect interval. from=" + mIntervalMs + ", to=" + nextIntevalMs);
						mIntervalMs = nextIntevalMs;
					}
					
					if (mIntervalMs > 0) {
						sLog.LOGD("handleMessage(), next detect interval: " + mIntervalMs);
							
						final Message m = mHandler.obtainMessage(MsgId.DetectUpdate);
						mHandler.sendMessageDelayed(m, mIntervalMs);
					} else {
						sLog.LOGD("handleMessage(), request to stop detect");
						needStop = true;
					}
				} break;

				default: sLog.LOGE("handleMessage(), unexpect message"); break;
				}
			}
			
			// Here stop runs on the worker thread itself, so its looper quits once this message
			// returns.
			if (needStop)
				stop();
		}
	}
}
