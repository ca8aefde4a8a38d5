/*
 * Wraps the native live-play engine in static methods that check arguments in Java and then call
 * native code. They return -1 when a check fails and otherwise the native result. Each preview
 * window (mode 0 or 1) is opened with open and driven with start, stop, pause, resume and the
 * subtitle, teletext and fast-channel-change calls. It is released with close. Native events
 * arrive through CallBackFunc, which routes them by mode to the listener stored at open time; that
 * listener map is the only shared state and is guarded by the class lock.
 */
package android.ccdt.dvb.jni;

import android.ccdt.dvb.data.StChannelWithTp;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public final class JniLivePlay {
	private static final DvbLog sLog = new DvbLog(JniLivePlay.class);
	
	private JniLivePlay() {
	}
	
	public interface OnPlayEventListener {
		void onPlayEventOccured(int event, Parcel data);
	}
	
	/**
	 * Valid modes are 0 and 1: isValid accepts [0, MAX_VALUE), so MAX_VALUE must grow with any
	 * added mode.
	 */
	public static final class PlayMode {
		public static int PRIMARY = 0;	// 主预览
		public static int SECONDARY = 1;	// 辅预览
		
		public static int MAX_VALUE = 2;

		public static boolean isValid(final int mode) {
			return (mode >= 0 && mode < MAX_VALUE);
		}
	}
	
	/**
	 * isValid accepts only 0 and 1, the values strictly between NuknownType and MaxValue.
	 */
	public static final class ClientType {
		public static final int NuknownType = -1;
		public static final int Normal = 0;		// 普通播放器类型
		public static final int Monitor = 1;	// 监控类型
		
		public static final int MaxValue = 2;
		
		public static boolean isValid(final int type) {
			return (type > NuknownType && type < MaxValue);
		}
	}		
	
	/**
	 * Events must stay within 0..MAX_VALUE-1, because CallBackFunc drops anything at or above
	 * MAX_VALUE, so adding an event means raising MAX_VALUE too.
	 */
	public static final class PlayEvent {
		public static final int TUNER_LOCK_OK = 0;			// 锁定频点成功
		public static final int TUNER_LOCK_FAILED = 1;		// 锁定频点失败
		public static final int TUNER_SIGNAL_CHANGED = 2;	// 播放过程中信号状态改变
		public static final int STREAM_LOST = 3;			// 节目码流丢失
		public static final int STREAM_RESUME = 4;			// 节目码流恢复
		public static final int PLAY_FAILED = 5;			// 播放失败
		public static final int PLAY_START = 6;				// 开始播放
		public static final int PLAY_STOP = 7;				// 停止播放
		public static final int PLAY_PAUSE = 8;				// 暂停播放
		public static final int PLAY_RESUME = 9;			// 恢复播放
		public static final int SERVICE_UPDATE = 10;		// 当前播放节目信息更新
		public static final int TRANSPONDER_SERVICES_CHANGED = 11; // 频点节目数据变化
		public static final int ALL_SERVICES_CHANGED = 12;  // 全局节目数据变化
		public static final int DETECT_OTA_UPGRADE = 13;	// 检测到OTA升级需求
		public static final int DETECT_OTA_ForceUpgrade = 14; // 强制 OTA 升级
		public static final int CHANGE_SERVICE_TIME = 15;         //切换节目耗时
		
		public static final int MAX_VALUE = 16;
	}
	
	public static int startTeletext(final int mode, final int pid, final int magazineNumber, final int pageNumber) {
		// PIDs 0 to 8190 pass; a negative PID or one of 8191 or above returns -1 with no native
		// call. Magazine and page numbers are not checked here.
		if (pid < 0 || pid >= 8191 || !PlayMode.isValid(mode)) {
			sLog.LOGE("startTeletext(), invalid param! mode=" + mode + ", pid=" + pid);
			return -1;
		}
		
		return native_start_teletext(mode, pid, magazineNumber, pageNumber);
	}
	
	public static int stopTeletext(final int mode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("stopTeletext(), invalid param! mode=" + mode);
			return -1;
		}
		
		return native_stop_teletext(mode);
	}
	
	public static int startSubTitle(final int mode, final int pid) {
		if (pid < 0 || pid >= 8191 || !PlayMode.isValid(mode)) {
			sLog.LOGE("startSubTitle(), invalid param! mode=" + mode + ", pid=" + pid);
			return -1;
		}
		
		return native_start_subtitle(mode, pid);
	}
	
	public static int stopSubTitle(final int mode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("stopSubTitle(), invalid param! mode=" + mode);
			return -1;
		}
		
		return native_stop_subtitle(mode);
	}
	
	public static int getPtsValue(final int mode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("getPtsValue(), invalid param! mode=" + mode);
			return -1;
		}
		
		return native_get_pts_value(mode);
	}

	public static int fccCapability(final int mode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("fccCapability(), invalid param! mode=" + mode);
			return -1;
		}
		
		return native_fcc_capability(mode);
	}
	
	public static int fccPrepare(final int mode, final StChannelWithTp[] services) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("fccPrepare(), invalid param! mode=" + mode);
			return -1;
		}
		
		// An empty array is rejected as well as null, so native code never gets a zero count.
		if (services == null || services.length <= 0) {
			sLog.LOGE("fccPrepare(), invalid prepare services! playMode=" + mode + ", services=" + services);
			return -1;
		}
		
		// The parcel holds the count followed by each service's own parcel form in array order;
		// for example three services give the int 3 and then three records.
		Parcel argServices = Parcel.obtain();
		argServices.writeInt(services.length);
		for (int idx = 0; idx < services.length; ++idx) {
			// A single null or invalid entry aborts the whole call with -1 after recycling the
			// parcel, so no partial list is sent.
			if (services[idx] == null || !services[idx].isValid()) {
				sLog.LOGE("fccPrepare(), services slot is null. playMode=" + mode + ", services=" + services + ", idx=" + idx);
				argServices.recycle();
				return -1;
			}
			
			services[idx].writeToParcel(argServices, 0);
		}
		// Rewinds so the reader starts at the count instead of at the end of the written data.
		argServices.setDataPosition(0);
		
		final int ret = native_fcc_prepare(mode, argServices);
		// Recycled once the native call returns; the early exit above recycles too, so every path
		// releases the parcel.
		argServices.recycle();
		return ret;
	}
	
	public static int fccCancel(final int mode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("fccCancel(), invalid param! mode=" + mode);
			return -1;
		}
		
		return native_fcc_cancel(mode);
	}
	
	public static synchronized int open(final int type, final int mode, final OnPlayEventListener listener) {
		if (PlayMode.isValid(mode) && ClientType.isValid(type)) {
			// The native device is opened before the listener is stored, so on failure the native
			// code is returned and the map is left unchanged.
			final int ret = native_open(type, mode);
			if (ret != 0) {
				sLog.LOGE("open(), open live play device failed! ret=" + ret + ", playMode=" + mode);
				return ret;
			}

			// A null listener leaves any listener an earlier open stored for this mode in place.
			if (listener != null) {
				mPlayEventListeners.put(mode, listener);
			} else {
				sLog.LOGW("open(), not give listener! playMode=" + mode + ", type=" + type);
			}
			
			return 0;
		}
		
		sLog.LOGE("open(), invalid param! mode=" + mode + ", type=" + type);
		return -1;
	}
	
	public static synchronized int close(final int mode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("close(), invalid param! mode=" + mode);
			return -1;
		}
		
		// The listener is removed before native_close, so events raised while closing are logged
		// by CallBackFunc as having no listener instead of being delivered.
		mPlayEventListeners.remove(mode);
		
		return native_close(mode);
	}
	
	public static int start(final int mode, final Parcel argStartParam) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("start(), invalid param! mode=" + mode);
			return -1;
		}

		return native_start(mode, argStartParam);
	}
	
	public static int stop(final int mode, final int videoStopMode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("stop(), invalid param! mode=" + mode);
			return -1;
		}
		
		return native_stop(mode, videoStopMode);
	}
	
	public static int pause(final int mode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("pause(), invalid param! mode=" + mode);
			return -1;
		}
		
		return native_pause(mode);
	}
	
	public static int resume(final int mode) {
		if (!PlayMode.isValid(mode)) {
			sLog.LOGE("resume(), invalid param! mode=" + mode);
			return -1;
		}

		return native_resume(mode);
	}
	
	// Invoked from native code
	private static final void CallBackFunc(final int mode, final int event, final Parcel data) {
		// Only events 0 to 15 for modes 0 and 1 get through; anything else is logged and dropped.
		if (!PlayMode.isValid(mode) || event < 0 || event >= PlayEvent.MAX_VALUE) {
			sLog.LOGE("CallBackFunc(), invalid param! mode=" + mode + "msg=" + event);
			return;
		}
		
		OnPlayEventListener listener;
		// Only the lookup holds the lock; the listener runs outside it, so a slow listener does
		// not hold up open or close on other threads.
		synchronized (JniLivePlay.class) {
			listener = mPlayEventListeners.get(mode);
		}
		if(listener != null){
			listener.onPlayEventOccured(event, data);
		}else{
			sLog.LOGE("####   listener = null ##### playMode = "+mode+" #### msg = " + event);
		}
	}
	
	private static native int native_open(final int type, final int mode);
	private static native int native_close(final int mode);
	private static native int native_start(final int mode, final Parcel argStartParam);
	private static native int native_stop(final int mode, final int videoStopMode);
	private static native int native_pause(final int mode);
	private static native int native_resume(final int mode);
	private static native int native_get_pts_value(final int mode);
	private static native int native_start_subtitle(final int mode, final int pid);
	private static native int native_stop_subtitle(final int mode);
	private static native int native_start_teletext(final int mode, final int pid, final int magazineNumber, final int pageNumber);
	private static native int native_stop_teletext(final int mode);
	
	private static native int native_fcc_capability(final int mode);
	private static native int native_fcc_prepare(final int mode, final Parcel argServices);
	private static native int native_fcc_cancel(final int mode);
	
	/**
	 * Keyed by play mode, with at most one listener per mode; it is read and written only under
	 * the class lock.
	 */
	private static Map<Integer, OnPlayEventListener> mPlayEventListeners = new HashMap<Integer, OnPlayEventListener>();

	static {
		LoadLibs.loadLibrarys();
	}
}
