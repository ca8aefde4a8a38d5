/*
 * Connects one client to the native resource manager. open registers the client's user name and an
 * event listener, and acquireResource and releaseResource pass requests to native code.
 * CallBackFunc turns native callbacks into release-request or force-grab calls on the listener,
 * passing the resource handle read from the callback parcel.
 */
package android.ccdt.dvb.jni;

import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public final class JniResourceManager {
	private static final DvbLog sLog = new DvbLog(JniResourceManager.class);
	private static OnEventListener mListener = null;
	
	/**
	 * Callback codes: CallBackFunc handles 0 and 1 and logs any other code.
	 */
	private static class CbEvent {
		public static final int RequestRelease = 0;
		public static final int ForceGrab = 1;
		public static final int MaxNum = 2;
	}
	
	public static int InvalidValue = -1;
	
	/**
	 * Native code gets the explicit numbers through getValue, not ordinals, so reordering
	 * constants is harmless but changing a number is not.
	 */
	public enum UserName { 
		LivePlayMain (13),
		LivePlayPip (12),
		QamPlay (11),
		NVOD (10),
		MosaicPlay (9),
		MosaicCapture (8),
		VoipCaller (7),
		VoipCallee (6),
		MediaPlayer (5),
		PvrPlayback (4),
		PvrRecord (3),
		EpgAutoScanTp (2),
		Gateway (1),
		RealNetworkCobra(-100); 
		
		private final int value;
		private UserName(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
	}
	
	public enum ResourceName { 
		Tuner_0             (0),
		Tuner_1             (1),
		Tuner_2             (2),
		VideoDecoder_0      (3),
		VideoDecoder_1      (4),
		VideoEncoder_0      (5),
		VideoHdWindow_0     (6),
		VideoHdWindow_1     (7),
		VideoSdWindow_0     (8),
		VideoSdWindow_1     (9),
		AudioDecoder_0      (10),
		AudioDecoder_1      (11),
		AudioDecoder_2      (12),
		AudioEncoder_0      (13); 
		
		private final int value;
		private ResourceName(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
	}
	
	public interface OnEventListener {
		void requestRealseResource(final int resHandle);
		void resourceForceGrab(final int resHandle);
	}
	
	/**
	 * A null userName or resName throws NullPointerException at getValue before the native call;
	 * par is passed on as given.
	 */
	public static int acquireResource(final UserName userName, final ResourceName resName, final Parcel par) {
		sLog.LOGD("acquireResource(), userName=" + userName +", resName=" + resName);
		return native_acquireResource(userName.getValue(), resName.getValue(), par);
	}
	
	public static int releaseResource(final int resHandle){
		return native_releaseResource(resHandle);
	}
	
	public static synchronized int open(final UserName userName, final OnEventListener listener) {
		// A null listener keeps the earlier one, and close does not clear it, so a listener stays
		// registered across close.
		if (null != listener) {
			mListener = listener;	
		}
		return native_open(userName.getValue());
	}
	
	public static synchronized int close() {		
		return native_close();
	}
	
	// Invoked from native code
	private static final void CallBackFunc(final int event, final Parcel data) {
		sLog.LOGD("CallBackFunc(), msg=" + event + ",args=" + data);
		int resHandle = InvalidValue;
		// The parcel holds the payload size, then the handle; without a handle listeners receive
		// InvalidValue.
		if (data != null && 8 <= data.dataAvail()) {
			data.readInt();
			resHandle = data.readInt();
		}
		
		switch (event) {
		case CbEvent.RequestRelease:
			if (null != mListener) {
				mListener.requestRealseResource(resHandle);
			}
			break;
		case CbEvent.ForceGrab:
			if (null != mListener) {
				mListener.resourceForceGrab(resHandle);
			}
			break;
		default:
			sLog.LOGE("CallBackFunc(), msg invaild! msg=" + event);
			break;
		}
	}
	
	private static native int native_open(final int userName);
	private static native int native_close();
	private static native int native_acquireResource(final int userName, final int resName, final Parcel par);
	private static native int native_releaseResource(final int resHandle);
	
    static {
    	LoadLibs.loadLibrarys();		
    }
}
