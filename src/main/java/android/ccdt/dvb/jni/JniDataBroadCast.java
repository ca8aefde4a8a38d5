/*
 * Bridges a native data broadcast engine to Java. Callers register one DataBroadCastListener and
 * drive the engine with open, start, stop and close, which return the native result unchanged;
 * setHomePage and changeService send a path as ASCII StTextContent in a Parcel. Native code
 * reports events through CallBackFunc, which reads a size from the event Parcel and maps each
 * DataBroadCastEvent code to a listener method. The listener is a single static field, so a later
 * setListener replaces an earlier one and clearListner stops delivery.
 */
package android.ccdt.dvb.jni;

import android.ccdt.dvb.data.CharCode;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public class JniDataBroadCast {
	
	private static final DvbLog sLog = new DvbLog(JniDataBroadCast.class);
	
	private static DataBroadCastListener mDataBroadCastListener = null;

	public static final class DataBroadCastEvent {

		public static final int DVN_MSG_PREPARE_OK = 1;
		public static final int DVN_MSG_PREPARE_FAILED = 2;
		public static final int DVN_MSG_PAGE_UPDATE = 3;
		public static final int DVN_MSG_TUNER_LOCKED = 4;
		public static final int DVN_MSG_TUNER_UNLOCKED = 5;
		public static final int DVN_MSG_TUNER_SIGNAL_CHANGE = 6;
		public static final int DVN_MSG_PAT_TIMEOUT = 7;
		public static final int DVN_MSG_PMT_TIMEOUT = 8;
		public static final int DVN_MSG_SECTIONDATA_TIMEOUT = 9;
		public static final int DVN_MSG_RESERVED = 255;
	}

	static {
		LoadLibs.loadLibrarys();
	}

	private static native int native_open();

	private static native int native_close();

	private static native int native_start();

	private static native int native_stop();

	private static native int native_setHomePage(Parcel dspParcel);

	private static native int native_changeService(Parcel dspParcel);

	public interface DataBroadCastListener {
		public void onPrepareOk(String path);

		public void onPrepareFailed();

		public void onPageUpdate(Parcel page);

		public void onTunnerLocked();

		public void onTunnerUnLocked();

		public void onTunnerSinagnalChange();

		public void onPatTimeOut();

		public void onPmtTimeOut();

		public void onSectionDataTimeOut();
	}

	/**
	 * A null listener is ignored with a warning rather than clearing the field; clearListner is
	 * the way to remove it.
	 */
	public static void setListener(DataBroadCastListener inDataBroadCastListener) {
		if(inDataBroadCastListener == null){
			sLog.LOGW("inDataBroadCastListener = null !!");
			return;
		}
		mDataBroadCastListener = inDataBroadCastListener;
	}

	public static void clearListner() {
		mDataBroadCastListener = null;
	}

	public static int open(){
		return native_open();
	}
	
	public static int close(){
		return native_close();
	}
	
	public static int start(){
		return native_start();
	}
	
	public static int stop(){
		return native_stop();
	}

	/**
	 * Returns -1 for a null or empty path or when the text conversion yields no bytes; otherwise
	 * returns the native result. Once obtained, the Parcel is recycled on every path out of the
	 * method.
	 */
	public static int setHomePage(String path) {
		int ret = -1;
		if (path == null || path.length() <= 0) {
			sLog.LOGE("setLedDisplay(), invalid param! display=" + path);
			return ret;
		}
		
		Parcel dspParcel = Parcel.obtain();
		StTextContent text = new StTextContent(path, CharCode.ASCII);
		if(text == null || !text.isValid() || text.text.length <= 0) {
			sLog.LOGE("setLedDisplay(), convert to text failed! str=" + path);
			dspParcel.recycle();
			return ret;
		}
		
		text.writeToParcel(dspParcel, 0);
		ret = native_setHomePage(dspParcel);
		dspParcel.recycle();
		
		return ret;
	}

	/**
	 * Same steps as setHomePage, but passes the Parcel to the native service change call.
	 */
	public static int changeService(String path) {
		int ret = -1;
		if (path == null || path.length() <= 0) {
			sLog.LOGE("setLedDisplay(), invalid param! display=" + path);
			return ret;
		}
		
		Parcel dspParcel = Parcel.obtain();
		StTextContent text = new StTextContent(path, CharCode.ASCII);
		if(text == null || !text.isValid() || text.text.length <= 0) {
			sLog.LOGE("setLedDisplay(), convert to text failed! str=" + path);
			dspParcel.recycle();
			return ret;
		}
		
		text.writeToParcel(dspParcel, 0);
		ret = native_changeService(dspParcel);
		dspParcel.recycle();
		
		return ret;
	}
	
	/**
	 * Codes outside 0 to 255 are dropped. The first int of inData is read as a size before
	 * dispatch, so onPageUpdate receives the Parcel positioned after that int; size stays -1 when
	 * inData is null.
	 */
	private static void CallBackFunc(int msg, Parcel inData) {
		sLog.LOGD("CallBackFunc(),msg = " + msg);
		if (!(msg >= 0 && msg <= 255)) {
			sLog.LOGE("CallBackFunc(), invalid param! msg=" + msg);
			return;
		}
		
		int size = -1;
		if(inData != null){
			size = inData.readInt();
		}
		
		sLog.LOGD("CallBackFunc param size = " + size);
		
		if (mDataBroadCastListener == null) {
			sLog.LOGE("CallBackFunc(), mDataBroadCastListener = null!!");
			return;
		}
		switch (msg) {
		case DataBroadCastEvent.DVN_MSG_PREPARE_OK:
			// A prepare-ok event with size 0 or less, including a null Parcel (size -1), is
			// dropped; otherwise the path is decoded from the rest of the Parcel.
			if(size <= 0){
				sLog.LOGE("CallBackFunc(), DVN_MSG_PREPARE_OK msgDat size = " + size);
				return;
			}
			String path = new StTextContent(inData).toString();
			mDataBroadCastListener.onPrepareOk(path);
			break;
		case DataBroadCastEvent.DVN_MSG_PREPARE_FAILED:
			mDataBroadCastListener.onPrepareFailed();
			break;
		case DataBroadCastEvent.DVN_MSG_PAGE_UPDATE:
			mDataBroadCastListener.onPageUpdate(inData);
			break;
		case DataBroadCastEvent.DVN_MSG_TUNER_LOCKED:
			mDataBroadCastListener.onTunnerLocked();
			break;
		case DataBroadCastEvent.DVN_MSG_TUNER_UNLOCKED:
			mDataBroadCastListener.onTunnerUnLocked();
			break;
		case DataBroadCastEvent.DVN_MSG_TUNER_SIGNAL_CHANGE:
			mDataBroadCastListener.onTunnerSinagnalChange();
			break;
		case DataBroadCastEvent.DVN_MSG_PAT_TIMEOUT:
			mDataBroadCastListener.onPatTimeOut();
			break;
		case DataBroadCastEvent.DVN_MSG_PMT_TIMEOUT:
			mDataBroadCastListener.onPmtTimeOut();
			break;
		case DataBroadCastEvent.DVN_MSG_SECTIONDATA_TIMEOUT:
			mDataBroadCastListener.onSectionDataTimeOut();
			break;
		// DVN_MSG_RESERVED (255) and any other in-range code without a case land here and are only
		// logged.
		default:
			sLog.LOGE("CallBackFunc(), mDataBroadCastListener unkonwn event = " + msg);
			break;
		}

	}
}
