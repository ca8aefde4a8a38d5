/*
 * Reads system information from native code: tuner state and counts, and the box ID, serial
 * number, hardware version and software version. The static initializer loads the native libraries
 * and then calls native_open once, ignoring its result, so every query runs after that setup. Lock
 * parameters are serialized into a Parcel on the way in, and tuner state comes back as a Parcel
 * that is decoded into StTunerState.
 */
package android.ccdt.dvb.jni;

import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.data.StTunerState;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public final class JniSystemInfo {
	
	private final static DvbLog sLog = new DvbLog(JniSystemInfo.class);
	
	static {
		LoadLibs.loadLibrarys();
		native_open();
	}
	
	private JniSystemInfo() {}
	
	/**
	 * Synchronized, so calls run one at a time. A null or invalid lockParam sends null to native
	 * code instead of a Parcel. Returns null when native code gives back a null or empty Parcel,
	 * and both Parcels are recycled before returning.
	 */
	public synchronized static StTunerState getTuneInfo(int tunerId, StTunerLockParam lockParam) {
		StTunerState result = null;
		Parcel lockParamParcel = null;
		if (null != lockParam && lockParam.isValid()) {
			lockParamParcel = Parcel.obtain();
			lockParam.writeToParcel(lockParamParcel, 0);
		}

		Parcel stateParcel = JniSystemInfo.native_get_tune_info(tunerId, lockParamParcel);
		if (null != lockParamParcel) {
			lockParamParcel.recycle();
		}
		if (null != stateParcel && stateParcel.dataSize() > 0) {
			// Rewound to position 0 so the StTunerState constructor reads from the first byte.
			stateParcel.setDataPosition(0);
			
			result = new StTunerState(stateParcel);
		} else {
			sLog.LOGE("getTuneInfo(), get tune info failed! lockParam=" + lockParam);
		}
		
		if (null != stateParcel) {
			stateParcel.recycle();
		}
		return result;
	}
	
	public static int getTunerCount(int tunerType) {
		return native_get_tuner_count(tunerType);
	}
	
	/**
	 * Unlike getTuneInfo, there is neither a null check nor an isValid check, so a null lockParam
	 * throws NullPointerException at writeToParcel.
	 */
	public static int getValidTunerCount(StTunerLockParam lockParam) {
		Parcel lockParamParcel = Parcel.obtain();
		lockParam.writeToParcel(lockParamParcel, 0);
		int count = native_get_tuner_valid_count(lockParamParcel);
		lockParamParcel.recycle();
		return count;
	}
	
	// Invoked from native code; no events are expected here.
	private static void CallBackFunc(int msg, Parcel args) {
		// Every message is only logged as a warning; none is forwarded or handled.
		sLog.LOGW("CallBackFunc(): unexpected msg! msg=" + msg);
	}
	
	public static long getBoxId()
	{
		// The native long is returned unchanged, as are the serial number and both version values
		// below.
		long boxId = JniSystemInfo.native_get_box_id();

		return boxId;
	}
	
	public static long getBoxSn()
	{
		long boxSn = JniSystemInfo.native_get_box_sn();

		return boxSn;
	}
	
	public static long getHardwareVersion()
	{
		long hwVersion = JniSystemInfo.native_get_hardware_version();

		return hwVersion;
	}
	
	public static long getSoftwareVersion()
	{
		long swVersion = JniSystemInfo.native_get_software_version();

		return swVersion;
	}
	
	private static native int native_open();

	private static native int native_close();
	
	private static native Parcel native_get_tune_info(int tunerId, Parcel lockParamParcel);
	
	private static native int native_get_tuner_count(int tunerType);
	
	private static native int native_get_tuner_valid_count(Parcel lockParamParcel);
	
	private static native long native_get_box_id();
	
	private static native long native_get_box_sn();
	
	private static native long native_get_hardware_version();
	
	private static native long native_get_software_version();
}
