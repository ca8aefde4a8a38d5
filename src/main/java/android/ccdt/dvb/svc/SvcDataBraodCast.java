/*
 * Singleton front for the native data-broadcast layer: the static open, close, start, stop,
 * setHomePage and changeService calls pass straight to JniDataBroadCast, and the two path calls
 * reject a null or blank path with -1. Building the instance binds one JNI listener, which relays
 * each native event to every listener added through setDataBroadCastListener. The listener list is
 * the shared state: adds and removes lock it, and each relay loops over a copy. getInstance needs
 * a non-null context on the first call; later calls may pass null and keep the stored one.
 */
package android.ccdt.dvb.svc;

import android.ccdt.dvb.jni.JniDataBroadCast;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.os.Parcel;

import java.util.ArrayList;

public class SvcDataBraodCast {
	private static final DvbLog sLog = new DvbLog(SvcDataBraodCast.class);

	/**
	 * volatile lets the unlocked first check in getInstance see a fully built instance once
	 * another thread has published it.
	 */
	private static volatile SvcDataBraodCast  mSvcDataBraodCast;

	private Context mContext;

	/**
	 * Duplicates are allowed, so a listener added twice gets each event twice.
	 */
	private ArrayList<DataBroadCastListener> mDataBroadCastListeners = new ArrayList<>();

	protected SvcDataBraodCast(Context inContext) {

		if (inContext != null) {
			mContext = inContext;
		}

		// Native events start reaching this object as soon as it is built; events that arrive
		// before any listener is added go to an empty copy and are dropped.
		JniDataBroadCast.setListener(jniDataBroadCastListener);
	}

	/**
	 * get instance of SvcDataBraodCast object
	 * 
	 * @param inContext android context
	 * @return the shared instance, null if no instance exists and the context is invalid
	 */
	public static SvcDataBraodCast getInstance(Context inContext) {
		// check instance
		if (mSvcDataBraodCast == null) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each building an instance.
			synchronized (SvcDataBraodCast.class) {
				// check instance
				if (mSvcDataBraodCast == null) {
					// check context
					if (inContext == null) {
						sLog.LOGE("getInstance(), invalid context!");
						// Nothing is cached here, so a later call with a valid context can still
						// create the instance.
						return null;
					} else {
						sLog.LOGI("getInstance(), ========= create SvcDataBraodCast object ========= context"
								+ inContext);
						mSvcDataBraodCast = new SvcDataBraodCast(inContext);

						if (mSvcDataBraodCast == null) {
							sLog.LOGE("getInstance(), create mSvcDataBraodCast object failed! ");
							mSvcDataBraodCast = null;
						}

					}
				}
			}
		}

		// Each non-null context replaces the stored one, so the most recent caller's context wins;
		// a null argument keeps the previous one.
		if (mSvcDataBraodCast != null && inContext != null) {

			mSvcDataBraodCast.mContext = inContext;

		}

		return mSvcDataBraodCast;
	}

	/**
	 * add a listener for data broadcast events
	 * 
	 * @param inDataBroadCastListener listener to add
	 * @return true if the listener was added
	 */
	public boolean setDataBroadCastListener(DataBroadCastListener inDataBroadCastListener) {

		boolean isSetSuccess = false;

		if (inDataBroadCastListener != null && mDataBroadCastListeners != null) {

			synchronized (mDataBroadCastListeners) {
				// Entries are not checked for duplicates; removeDataBroadCastListener drops one
				// occurrence per call.
				mDataBroadCastListeners.add(inDataBroadCastListener);
			}

			isSetSuccess = true;

		} else {

			sLog.LOGW("add listener failed!! inDataBroadCastListener = " + inDataBroadCastListener
					+ " mDataBroadCastListeners = " + mDataBroadCastListeners);
		}

		return isSetSuccess;
	}

	/**
	 * @param inDataBroadCastListener listener to remove
	 * @return true if the listener was registered and has been removed
	 */
	public boolean removeDataBroadCastListener(DataBroadCastListener inDataBroadCastListener) {

		boolean isRemoveSuccess = false;

		if (inDataBroadCastListener != null && mDataBroadCastListeners != null) {

			synchronized (mDataBroadCastListeners) {
				if (mDataBroadCastListeners.contains(inDataBroadCastListener)) {

					// ArrayList.remove(Object) removes only the first equal entry, so a listener
					// added twice needs two removals.
					mDataBroadCastListeners.remove(inDataBroadCastListener);

					isRemoveSuccess = true;
				}
			}

		} else {

			sLog.LOGW("remove listener failed!! inDataBroadCastListener = " + inDataBroadCastListener
					+ " mDataBroadCastListener = " + mDataBroadCastListeners);
		}

		return isRemoveSuccess;
	}

	/**
	 * The copy is taken under the lock and callbacks then run without it, so a listener may add or
	 * remove listeners mid-dispatch; one removed during a dispatch still gets that event.
	 */
	private ArrayList<DataBroadCastListener> snapshotListeners() {
		synchronized (mDataBroadCastListeners) {
			return new ArrayList<>(mDataBroadCastListeners);
		}
	}

	public static int open() {
		return JniDataBroadCast.open();
	}

	public static int close() {
		return JniDataBroadCast.close();
	}

	public static int start() {
		return JniDataBroadCast.start();
	}

	public static int stop() {
		return JniDataBroadCast.stop();
	}

	public static int setHomePage(String path) {
		int result = -1;
		if (path != null) {
			// A whitespace-only path such as "  " trims to length 0, so -1 is returned without a
			// native call; otherwise the untrimmed path is passed on and the native result is
			// returned.
			if (path.trim().length() != 0) {
				result = JniDataBroadCast.setHomePage(path);
			} else {
				sLog.LOGE("setHomePage path = " + path);
			}
		} else {
			sLog.LOGE("setHomePage path = " + path);
		}

		return result;
	}

	public static int changeService(String path) {

		// Applies the same null and blank checks as setHomePage, returning -1 when either fails.
		int result = -1;

		if (path != null) {
			if (path.trim().length() != 0) {
				result = JniDataBroadCast.changeService(path);
			} else {
				sLog.LOGE("changeService path = " + path);
			}
		} else {
			sLog.LOGE("changeService path = " + path);
		}

		return result;
	}

	/**
	 * Each method matches a JniDataBroadCast.DataBroadCastListener callback of the same name,
	 * which the adapter below forwards unchanged.
	 */
	public interface DataBroadCastListener {
		public void onPageUpdate(Parcel inData);
		// Tunner status
		public void onTunnerLocked();
		public void onTunnerUnLocked();
		public void onTunnerSinagnalChange();
		public void onPrepareOk(String inProtocol);
		public void onPrepareFailed();
		// PAT TIME OUT
		public void onPatTimeOut();
		// PMT TIME OUT
		public void onPmtTimeOut();
		// SECTION DATA TiME OUT
		public void onSectionDataTimeOut();
	}

	JniDataBroadCast.DataBroadCastListener jniDataBroadCastListener = new JniDataBroadCast.DataBroadCastListener() {

		@Override
		public void onTunnerUnLocked() {
			if (mDataBroadCastListeners != null) {
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {
					broadCastListener.onTunnerUnLocked();

				}
			}
		}

		@Override
		public void onTunnerSinagnalChange() {
			if (mDataBroadCastListeners != null) {
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {
					broadCastListener.onTunnerSinagnalChange();

				}
			}
		}

		@Override
		public void onTunnerLocked() {
			if (mDataBroadCastListeners != null) {
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {
					broadCastListener.onTunnerLocked();

				}
			}
		}

		@Override
		public void onSectionDataTimeOut() {
			if (mDataBroadCastListeners != null) {
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {
					broadCastListener.onSectionDataTimeOut();

				}
			}
		}

		@Override
		public void onPrepareFailed() {
			if (mDataBroadCastListeners != null) {
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {
					broadCastListener.onPrepareFailed();

				}
			}
		}

		@Override
		public void onPmtTimeOut() {

			if (mDataBroadCastListeners != null) {
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {
					broadCastListener.onPmtTimeOut();

				}
			}

		}

		@Override
		public void onPatTimeOut() {

			if (mDataBroadCastListeners != null) {
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {
					broadCastListener.onPatTimeOut();

				}
			}

		}

		@Override
		public void onPrepareOk(String inProtocol) {

			if (mDataBroadCastListeners != null) {
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {
					broadCastListener.onPrepareOk(inProtocol);

				}
			}

		}

		@Override
		public void onPageUpdate(Parcel p) {

			// Every listener receives the same Parcel object (or null), rewound to where the page
			// starts.
			if (mDataBroadCastListeners != null) {
				// Each listener reads the parcel forward from its current position. If the page
				// starts at position 8 and the first listener reads 40 bytes, the position is 48.
				// Rewinding to 8 before the next listener lets that listener read the same page.
				final int pageStart = (p == null) ? 0 : p.dataPosition();
				for (DataBroadCastListener broadCastListener : snapshotListeners()) {

					if (p != null) {
						p.setDataPosition(pageStart);
					}
					broadCastListener.onPageUpdate(p);

				}
			}

		}
	};

}
