/*
 * Static facade over native system control for audio, video, the front-panel LED, locale codes, a
 * shared system resource and DiSEqC dish positioner and motor commands. Most methods pass their
 * arguments straight to a matching private native method and return its int status. A few check
 * their input first and return -1 without reaching native code when it is rejected. Events travel
 * the other way: native code calls CallBackFunc, which hands event codes in range to the one
 * registered listener.
 */
package android.ccdt.dvb.jni;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.FpLedBackgroundMode;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public final class JniSystemConfig {
	
	private final static DvbLog sLog = new DvbLog(JniSystemConfig.class);

	/**
	 * Event codes passed to the listener by CallBackFunc; SysCtrlEvent_MaxNum is not an event but
	 * the exclusive upper bound used to filter codes, so only 0 and 1 are delivered.
	 */
	public final static class SystemConfigType {
		public final static int SysCtrlEvent_TimeAdjust = 0;
		public final static int SysCtrlEvent_TimeZoneAdjust = 1;
		public final static int SysCtrlEvent_MaxNum = 2;
	}
	
	public interface OnEventListener {
		public void onEventOccured(int msgType, Parcel msgData);
	}
	
	/**
	 * Holds a single listener, so a second setOnEventListener call replaces the first, and setting
	 * null stops delivery so that CallBackFunc only logs.
	 */
	private static OnEventListener mListener = null;
	public static void setOnEventListener(OnEventListener ls) {
		mListener = ls;
	}
	
	static {
		// Runs once when the class is initialized, so the native libraries are loaded before any
		// of the native_ methods below can be bound and called.
		LoadLibs.loadLibrarys();
	}
	
	private JniSystemConfig() {}
	
	public static int open() {
		return native_open();
	}
	
	public static int close() {
		return native_close();
	}
	
	public static void setAppUiState(int state) {
		native_set_app_ui_state(state);
	}
	
	public static int setVolume(int nVolume) {
		return native_set_volume(nVolume);
	}
	
	public static int setVolumeCom(int nVolume, int audioCompensation) {
		return native_set_volume_com(nVolume, audioCompensation);
	}
	
	public static int getVolume() {
		return native_get_volume();
	}
	
	public static int setAudioMute(int bMute) {
		return native_set_audio_mute(bMute);
	}
	
	public static int isAudioMute() {
		return native_is_audio_mute();
	}
	
	public static int setAudioMode(int audioMode) {
		return native_set_audio_mode(audioMode);
	}
	
	public static int getAudioMode() {
		return native_get_audio_mode();
	}
	
	public static int setScreenRatio(int screenRatio) {
		return native_set_screen_ratio(screenRatio);
	}
	
	public static int getScreenRatio() {
		return native_get_screen_ratio();
	}
	
	public static int setVideoAspectMode(int argWin, int aspectMode) {
		return native_set_video_aspect_mode(argWin, aspectMode);
	}
	
	public static int getVideoAspectMode(int argWin) {
		return native_get_video_aspect_mode(argWin);
	}
	
	/**
	 * The native side takes an int flag, so true becomes 1 and false becomes 0.
	 */
	public static int setVideoMute(int argWin, boolean bMute) {
		return native_set_video_mute(argWin, bMute ? 1 : 0);
	}
	
	public static boolean isVideoMute(int argWin) {
		// Any nonzero native result counts as muted, not just 1.
		return (0 != native_is_video_mute(argWin));
	}
	
	public static int setVideoStopMode(int argWin, int stopMode) {
		return native_set_video_stop_mode(argWin, stopMode);
	}
	
	public static int getVideoStopMode(int argWin) {
		return native_get_video_stop_mode(argWin);
	}
	
	public static int setVideoWinSize(int argWin, Parcel argRect) {
		// The rectangle Parcel is handed over exactly as the caller built it; this method neither
		// writes, rewinds nor recycles it.
		return native_set_video_window_size(argWin, argRect);
	}
	
	public static Parcel getVideoWinSize(int argWin) {
		// The native Parcel is returned as-is, possibly null and without rewinding or recycling,
		// so reading it and recycling it are left to the caller.
		return native_get_video_window_size(argWin);
	}
	
	public static int setLedDisplay(String str, int lastingMs) {
		// Stays -1 unless the native call is reached; for example setLedDisplay("", 500) logs an
		// error and returns -1 without touching native code.
		int result = -1;
		if (null != str && str.length() > 0) {
			// The Parcel is obtained only after the string check, so a rejected string allocates
			// nothing.
			Parcel dspParcel = Parcel.obtain();
			StTextContent text = new StTextContent(str, CharCode.ASCII);
			// The ASCII conversion must report itself valid and yield at least one element,
			// otherwise nothing is sent to the LED.
			if (null != text && text.isValid() && text.text.length > 0) {
				text.writeToParcel(dspParcel, 0);
				result = native_set_led_display(dspParcel, lastingMs);
			} else {
				sLog.LOGE("setLedDisplay(), convert to text failed! str=" + str);
			}
			// Recycled on both the success and the conversion-failure branches, after the native
			// call has returned.
			dspParcel.recycle();
		} else {
			sLog.LOGE("setLedDisplay(), invalid param! display=" + str);
		}

		return result;
	}
	
	public static int setLocalLanguageCode(int code) {
		int result = -1;
		// Only negative codes are rejected; zero and every positive value reach native code, so
		// for example -1 returns -1 and is logged.
		if (code < 0) {
			sLog.LOGE("setLocalLanguageCode(), invalid param! code=" + code);
		} else {
			result = native_set_local_language_code(code);
		}
		
		return result;
	}
	
	public static int getLocalLanguageCode() {
		return native_get_local_language_code();
	}
	
	public static int setLocalCountryCode(int code) {
		int result = -1;
		// Same rule as the language code: negative values return -1 and are logged, everything
		// else is forwarded.
		if (code < 0) {
			sLog.LOGE("setLocalCountryCode(), invalid param! code=" + code);
		} else {
			result = native_set_local_country_code(code);
		}
		
		return result;
	}
	
	public static int getLocalCountryCode() {
		return native_get_local_country_code();
	}
	
	public static int setLedBackgroundMode(FpLedBackgroundMode mode) {
		int result = -1;
		if (null == mode) {
			sLog.LOGE("setLedBackgroundMode(), invalid param! mode=" + mode);
		} else {
			// The enum is reduced to its int value through getValue, because the native method
			// takes a plain int.
			result = native_set_led_background_mode(mode.getValue());
		}
		
		return result;
	}
	
	public static int acquireSystemResource() {
		return native_acquire_system_resource();
	}
	
	public static int releaseSystemResource() {
		return native_release_system_resource();
	}
	
	public static int diseqcHaltPositioner(int tunerId) {
		return native_diseqcHaltPositioner(tunerId);
	}
	
	public static int diseqcDriveEastPositioner(int tunerId, int timeout) {
		// The timeout is forwarded unchanged, with no range check on this side.
		return native_diseqcDriveEastPositioner(tunerId, timeout);
	}
	
	public static int diseqcDriveWestPositioner(int tunerId, int timeout) {
		return native_diseqcDriveWestPositioner(tunerId, timeout);
	}
	
	public static int diseqcSetEastLimitPositioner(int tunerId) {
		return native_diseqcSetEastLimitPositioner(tunerId);
	}
	
	public static int diseqcSetWestLimitPositioner(int tunerId) {
		return native_diseqcSetWestLimitPositioner(tunerId);
	}
	
	public static int diseqcDisableLimitPositioner(int tunerId) {
		return native_diseqcDisableLimitPositioner(tunerId);
	}
	
	public static int diseqcGotoPositioner(int tunerId, int positioner) {
		return native_diseqcGotoPositioner(tunerId, positioner);
	}
	
	public static int diseqcStorePositioner(int tunerId, int positioner) {
		return native_diseqcStorePositioner(tunerId, positioner);
	}

	public static int diseqcGotoSatAngle(int tunerId, int CMD1, int CMD2) {
		// Both command values go to native code unchanged.
		return native_diseqcGotoSatAngle(tunerId, CMD1, CMD2);
	}
	
	public static int diseqcGetPositioner(int tunerId) {
		return native_diseqcGetPositioner(tunerId);
	}
	
	public static int diseqcSetSwitch(int tunerId, int diseqcPort, int tone22k, int polar) {
		return native_diseqcSetSwitch(tunerId, diseqcPort, tone22k, polar);
	}
	
	public static int motorSetting_DriveMotorDirectionAngular(int tunerId, float inGSLat, float inGSLon, float inSatLon) {
		// The three float coordinates are forwarded unchanged, without any range check.
		return native_MotorSetting_DriveMotorDirectionAngular(tunerId, inGSLat, inGSLon, inSatLon);
	}
	
	// Invoked from native code to deliver system events.
	private final static void CallBackFunc(int msg, Parcel args) {
		// Delivery needs both a registered listener and 0 <= msg < 2; msg 2, or any msg while no
		// listener is set, only logs an error, and args is never recycled here.
		if (null != mListener && msg >= 0 && msg < SystemConfigType.SysCtrlEvent_MaxNum) {
			mListener.onEventOccured(msg, args);
		} else {
			sLog.LOGE("CallBackFunc(), invalid param! msg=" + msg);
		}
	}
	
	
	/**
	 * These declarations are bound by JNI to the loaded libraries, so renaming any of them or
	 * changing a signature breaks that binding at call time.
	 */
	private static native int native_open();

	private static native int native_close();
	
	private static native void native_set_app_ui_state(int state);
	
	private static native int native_set_volume(int nVolume);
	
	private static native int native_set_volume_com(int nVolume, int audioCompensation);
	
	private static native int native_get_volume();
	
	private static native int native_set_audio_mute(int bMute);
	
	private static native int native_is_audio_mute();
	
	private static native int native_set_audio_mode(int audioMode);
	
	private static native int native_get_audio_mode();	
	
	private static native int native_set_screen_ratio(int screenRatio);	
	
	private static native int native_get_screen_ratio();	
	
	private static native int native_set_video_aspect_mode(int argWin, int aspectMode);
	
	private static native int native_get_video_aspect_mode(int argWin);
	
	private static native int native_set_video_mute(int argWin, int bMute);
	
	private static native int native_is_video_mute(int argWin);
	
	private static native int native_set_video_stop_mode(int argWin, int stopMode);
	
	private static native int native_get_video_stop_mode(int argWin);
	
	private static native int native_set_video_window_size(int argWin, Parcel argRect);
	
	private static native Parcel native_get_video_window_size(int argWin);
	
	private static native int native_set_led_display(Parcel dspParcel, int lastingMs);
	
	private static native int native_set_local_language_code(int code);
	
	private static native int native_get_local_language_code();	

	private static native int native_set_local_country_code(int country);
	
	private static native int native_get_local_country_code();	
	
	private static native int native_set_led_background_mode(int mode);	
	
	private static native int native_acquire_system_resource();	
	
	private static native int native_release_system_resource();		
	
	private static native int native_diseqcHaltPositioner(int tunerId);	
	
	private static native int native_diseqcDriveEastPositioner(int tunerId, int timeout);	
	
	private static native int native_diseqcDriveWestPositioner(int tunerId, int timeout);
	
	private static native int native_diseqcSetEastLimitPositioner(int tunerId);
	
	private static native int native_diseqcSetWestLimitPositioner(int tunerId);
	
	private static native int native_diseqcDisableLimitPositioner(int tunerId);
	
	private static native int native_diseqcGotoPositioner(int tunerId, int positioner);
	
	private static native int native_diseqcStorePositioner(int tunerId, int positioner);
	
	private static native int native_diseqcGotoSatAngle(int tunerId, int CMD1, int CMD2);
	
	private static native int native_diseqcGetPositioner(int tunerId);
	
	private static native int native_diseqcSetSwitch(int tunerId, int diseqcPort, int tone22k, int polar);
	
	private static native int native_MotorSetting_DriveMotorDirectionAngular(int tunderId, float inGSLat, float inGSLon, float inSatLon);
}
