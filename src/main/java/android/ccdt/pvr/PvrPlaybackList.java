/*
 * Wraps native playback-list functions in a lazily created singleton. scanFile scans one recording
 * synchronously. scanDirectory scans asynchronously and reports each directory and entry through a
 * JNI listener that forwards to the registered OnEventListener. getCacheList copies the native
 * cache into a shared static list and attaches a thumbnail to each entry, and delete and rename
 * pass paths straight to native. All paths and names are sent as ASCII StTextContent parcels, and
 * the native return code is passed back unchanged.
 */
package android.ccdt.pvr;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.pvr.data.PvrListEntry;
import android.ccdt.pvr.data.PvrServiceInfo;
import android.ccdt.pvr.jni.JniPvrPlaybackList;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class PvrPlaybackList {

	private static final DvbLog				sLog			= new DvbLog(PvrPlaybackList.class);
	private static PvrPlaybackList			sInstance		= null;
	/**
	 * Public static holder for the last scanFile result; scanFile resets it to null when nothing
	 * is found.
	 */
	public static PvrListEntry				mPvrListEntry	= null;
	/**
	 * A single shared list that getCacheList clears and refills, so a list returned earlier
	 * changes on the next call.
	 */
	public static List<PvrListEntry>				mCacheList		= new ArrayList<PvrListEntry>();
	private OnEventListener					mListener		= null;

	/**
	 * Each event Parcel is read in a fixed order. EnterDir holds an int size and then the
	 * directory text. GetEntry holds the same two fields followed by a PvrListEntry. AllDone
	 * carries nothing that is read, and unknown ids are ignored.
	 */
	private final JniPvrPlaybackList.OnPbListEventListener	JniPvrPbListListener 	= new JniPvrPlaybackList.OnPbListEventListener()
	{
		@Override
		public void onPbListEventOccured(int msgId, Parcel args)
		{
			int size;
			StTextContent curDir;
			sLog.LOGD("OnPbListEventListener(), msgId=" + msgId + ", msgName="
					+ JniPvrPlaybackList.DirScanEvent.getDebugString(msgId) + ", args=" + args + ", args.size="
					+ ((args != null) ? args.dataSize() : 0));

			switch (msgId) {
				// enter directory
				case JniPvrPlaybackList.DirScanEvent.EnterDir:
					size = args.readInt();
					curDir = new StTextContent(args);
					sLog.LOGD("OnPbListEventListener, EnterDir, curDir="
							+ curDir.toString()
							+ ", size="
							+ size);
					// Events that arrive before setOnEventListener is called are only logged.
					if (mListener != null) {
						mListener.onScanEnterDir();
					}
					break;

				// new entry found
				case JniPvrPlaybackList.DirScanEvent.GetEntry:
					size = args.readInt();
					curDir = new StTextContent(args);
					sLog.LOGD("OnPbListEventListener, GetEntry, curDir="
							+ curDir.toString());
					PvrListEntry entry = new PvrListEntry(args);
					sLog.LOGD("OnPbListEventListener, pvr list entry, pvrInfo="
							+ entry
							+ ", size="
							+ size);
					if (mListener != null) {
						mListener.onScanNewPvrData(entry);
					}
					break;

				// scan finished
				case JniPvrPlaybackList.DirScanEvent.AllDone:
					sLog.LOGD("OnPbListEventListener, AllDone.");
					if(mListener != null){
						mListener.onScanDirAllDone();
					}
					break;

				default:
					break;

			}

		}
	};

	/**
	 * Synchronized on the class, so concurrent first calls create only one instance.
	 */
	public synchronized static PvrPlaybackList getInstance() {
		if (sInstance != null) {
			return sInstance;
		}

		sInstance = new PvrPlaybackList();
		return sInstance;
	}

	private PvrPlaybackList() {
		sLog.LOGD("PvrPlaybackList(), enter!");
	}

	public synchronized int open() {
		sLog.LOGD("PvrPlaybackList open.");
		return JniPvrPlaybackList.open();
	}

	public synchronized int close() {
		sLog.LOGD("PvrPlaybackList clsoe.");
		return JniPvrPlaybackList.close();
	}

	/**
	 * Synchronous: the result goes to mPvrListEntry; returns 0, or -1 (and null) when the path
	 * holds no recording. The path is encoded as ASCII.
	 */
	public synchronized int scanFile(String path) {
		sLog.LOGD("PvrPlaybackList scanFile.path="
				+ path);
		Parcel pPathParcel = Parcel.obtain();
		StTextContent pvrPath = new StTextContent(path, CharCode.ASCII);
		pvrPath.writeToParcel(pPathParcel, 0);
		Parcel PvrEntry = JniPvrPlaybackList.scanFile(pPathParcel);
		pPathParcel.recycle();
		if (PvrEntry == null) {
			// no recording at this path
			mPvrListEntry = null;
			return -1;
		}
		PvrEntry.setDataPosition(0);
		mPvrListEntry = new PvrListEntry(PvrEntry);
		PvrEntry.recycle();
		sLog.LOGD("mServicePath="
				+ mPvrListEntry.path);
		sLog.LOGD("servName="
				+ mPvrListEntry.servInfo.servName.toString());
		return 0;
	}

	public synchronized int scanDirectory(String path) {
		sLog.LOGD("PvrPlaybackList scanDirectory.path="
				+ path);
		Parcel pPathParcel = Parcel.obtain();
		StTextContent pvrPath = new StTextContent(path, CharCode.ASCII);
		pvrPath.writeToParcel(pPathParcel, 0);
		// Returns once the native call does. Results come later through JniPvrPbListListener, so
		// the listener should be registered before this call.
		int ret = JniPvrPlaybackList.scanDirectory(pPathParcel, JniPvrPbListListener);
		pPathParcel.recycle();
		return ret;
	}

	public synchronized List<PvrListEntry> getCacheList() {
		sLog.LOGD("PvrPlaybackList getCacheList.");
		// A null result leaves the shared list empty and returns it.
		Parcel cacheList = JniPvrPlaybackList.getCacheList();
		mCacheList.clear();
		if (cacheList == null) {
			return mCacheList;
		}
		// Layout: an int count, then for each entry a path StTextContent followed by a
		// PvrServiceInfo. A count of 0 adds nothing.
		cacheList.setDataPosition(0);
		int cacheCnt = cacheList.readInt();
		for(int idx = 0; idx < cacheCnt; idx++) {
			PvrListEntry entry = new PvrListEntry();
			entry.path = new StTextContent(cacheList);
			entry.servInfo = new PvrServiceInfo(cacheList);
			PvrThumbnail pvrThumbnail = PvrThumbnail.getInstance();
			// Each entry's thumbnail is taken at position 0 of its own path.
			entry.bitmap = pvrThumbnail.getThumbnail(entry.path.toString(), 0);
			mCacheList.add(entry);
		}
		cacheList.recycle();
		return mCacheList;
	}

	public synchronized int getCacheListCount() {
		sLog.LOGD("PvrPlaybackList getCacheListCount.");
		return JniPvrPlaybackList.getCacheListCount();
	}

	public synchronized int clearCacheList() {
		sLog.LOGD("PvrPlaybackList clearCacheList.");
		return JniPvrPlaybackList.clearCacheList();
	}

	public synchronized int deletePvrRecord(String path) {
		sLog.LOGD("PvrPlaybackList deletePvrRecord.path="
				+ path);
		Parcel pPath = Parcel.obtain();
		StTextContent pvrPath = new StTextContent(path, CharCode.ASCII);
		pvrPath.writeToParcel(pPath, 0);
		int ret = JniPvrPlaybackList.deletePvrRecord(pPath);
		pPath.recycle();
		return ret;
	}

	public synchronized int reNamePvrRecord(String path, String name) {
		sLog.LOGD("PvrPlaybackList reNamePvrRecord.path="
				+ path);
		sLog.LOGD("PvrPlaybackList reNamePvrRecord.name="
			+ name);
		Parcel pPathParcel = Parcel.obtain();
		Parcel pNameParcel = Parcel.obtain();
		StTextContent pvrPath = new StTextContent(path, CharCode.ASCII);
		StTextContent pvrName = new StTextContent(name, CharCode.ASCII);
		pvrPath.writeToParcel(pPathParcel, 0);
		pvrName.writeToParcel(pNameParcel, 0);
		int ret = JniPvrPlaybackList.reNamePvrRecord(pPathParcel, pNameParcel);
		pPathParcel.recycle();
		pNameParcel.recycle();
		return ret;
	}

	public void setOnEventListener(OnEventListener listener) {
		sLog.LOGD("setOnEventListener(), enter! ");
		// A null listener is ignored, so a listener cannot be cleared once it is set.
		if (listener != null) {
			mListener = listener;
		}
	}
	/**
	 * Empty default callbacks let subclasses override only the scan events they care about.
	 */
	public static abstract class OnEventListener {
		// async call related event
		public void onScanEnterDir() {
		}

		public void onScanNewPvrData(PvrListEntry file) {
		}

		public void onScanDirAllDone(){
		}

	}
}
