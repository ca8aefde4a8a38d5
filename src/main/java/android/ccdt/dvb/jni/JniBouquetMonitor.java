/*
 * Wraps native bouquet monitoring: the static initializer loads the libraries and opens the native
 * side, start and stop toggle monitoring, and the getters fetch bouquet data as Parcels only while
 * monitoring runs. Native code reports bouquet deletes and updates through CallBackFunc, which
 * checks the event code and the argument Parcel and forwards the bouquet id to the registered
 * listener. bStarted and mListener are static, so all callers share one monitor and one listener.
 */
package android.ccdt.dvb.jni;

import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public final class JniBouquetMonitor {
	
	private static final DvbLog sLog = new DvbLog(JniBouquetMonitor.class);

    private static OnEventListener mListener = null;
    private static boolean bStarted = false;
    
    static {
    	LoadLibs.loadLibrarys();
        native_open();
    }
    
    private JniBouquetMonitor() {	
    }
    
    private static final class CallbackEvent {
        public static final int BOUQUET_DELETE = 0;
        public static final int BOUQUET_UPDATE = 1;
        
        public static final int MAX_VALUE = 2;
    }
    
    private static native int native_open();
    private static native int native_close();
    
    private static native int native_start_bouquet_monitor();
    private static native int native_stop_bouquet_monitor();
    
    private static native Parcel native_get_bouquetList();
    private static native Parcel native_get_bouquet_detial(int bouquetId);
    
    public interface OnEventListener {
    	public void onBouquetDelete(int bouquetId);
        public void onBouquetUpdate(int bouquetId);
    }

    /**
     * Replaces any earlier listener after logging a warning; returns 0 in every case.
     */
    public static int setEventListener(OnEventListener listener) {
    	if(mListener != null) {
    		sLog.LOGW("startBouquetMonitor(): already started! listener=" + mListener);
    	}
    	
    	mListener = listener;
    	return 0;
    }
    
    /**
     * Synchronized and idempotent: a call while already running returns 0 without touching native
     * code; on native failure bStarted stays false and the native error code is returned.
     */
    public synchronized static int startBouquetMonitor() {
    	if(!bStarted) {
    		int ret = native_start_bouquet_monitor();
    		if(ret != 0) {
    			sLog.LOGE("start bouquet monitor failed! ret=" + ret);
    			return ret;
    		}
    		
    		bStarted = true;
    	}
    	
    	return 0;
    }
    
    public synchronized static int stopBouquetMonitor() {
    	if(bStarted) {
    		int ret = native_stop_bouquet_monitor();
    		if(ret != 0) {
    			sLog.LOGE("stop bouquet monitor failed! ret=" + ret);
    			return ret;
    		}
    		
    		bStarted = false;
    	}
    	
    	return 0;
    }
    
    public static Parcel getBouquetList() {
    	if(!bStarted) {
    		return null;
    	}
    	
    	return native_get_bouquetList();
    }
    
    public static Parcel getBouquetDetail(int bid) {
    	if(!bStarted) {
    		return null;
    	}
    	
    	// The Parcel is rewound to position 0 so the caller reads it from the start.
    	Parcel detail = native_get_bouquet_detial(bid);
    	if(detail != null) {
    		detail.setDataPosition(0);
    	}
    	return detail;
    }

    /**
     * Called from native code with an event code and an argument Parcel, which is read from its
     * current position.
     */
    private static void CallBackFunc(int msg, Parcel args) {
    	if(msg < 0 || msg > CallbackEvent.MAX_VALUE) {
    		sLog.LOGE("CallBackFunc(), invalid param! msg=" + msg);
			return;
		}
		
		if(mListener == null) {
			sLog.LOGE("CallBackFunc(), invalid param! ");
			return;
		}
		
		switch(msg) {
		case CallbackEvent.BOUQUET_DELETE: {
			// The first int is a length that must be at least 4; only then is the next int read as
			// the bouquet id.
			if(args == null || args.readInt() < 4) {
				sLog.LOGE("CallBackFunc(), invalid args parcel! args=" + args);
				break;
			}
			
			int bouquetId = args.readInt();
			sLog.LOGI("CallBackFunc(), detect delete bouquet! bqtId=" + bouquetId);
			mListener.onBouquetDelete(bouquetId);
			break;
		}
		
		case CallbackEvent.BOUQUET_UPDATE: {
			if(args == null || args.readInt() < 4) {
				sLog.LOGE("CallBackFunc(), invalid args parcel! args=" + args);
				break;
			}
			
			int bouquetId = args.readInt();
			sLog.LOGI("CallBackFunc(), detect update bouquet! bqtId=" + bouquetId);
			mListener.onBouquetUpdate(bouquetId);
			break;
		}
		
		default: {
			sLog.LOGW("CallBackFunc(): unexpected msg! msg=" + msg);
			break;
		}
		}
	}
}
