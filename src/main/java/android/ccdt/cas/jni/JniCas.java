/*
 * Static bridge to a native CA library: the libraries load when the class loads, calls pass an
 * integer intent with input and output Parcels, and events reach one registered listener.
 */
package android.ccdt.cas.jni;

import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

public final class JniCas {
	private static final DvbLog sLog = new DvbLog(JniCas.class);
    static {
    	LoadLibs.loadLibrarys();
    }

    public static interface CaListenerInterface {
        void onEvenCallBack(int eventId, Parcel data);    
    }    
    
    public static int init(){
    	return native_cas_init();
    }
    
    public static int uninit(){
    	return native_cas_uninit();
    }
    
    public static int callMethod(int intent, Parcel strIn, Parcel strOut) {
    	return native_call_method(intent, strIn, strOut);
    }
    
    
    //about CaModule Event Callback
    public static CaListenerInterface mCaListener = null;
    /**
     * Replaces any earlier listener; passing null stops event delivery.
     */
    public static void registerCallBack(CaListenerInterface ls) {
        mCaListener = ls;
    }
    public static void onEventCallBack(int eventId, Parcel data) {
    	sLog.LOGD("onEventCallBack:eventId = " + eventId);
    	if(data != null){
    		// Rewinds so the listener reads the Parcel from its first byte.
    		data.setDataPosition(0);
        	sLog.LOGD("data.size = " + data.dataSize());
    	}
        // Copied to a local so a concurrent registerCallBack cannot null it between the check and
        // the call.
        CaListenerInterface listener = mCaListener;
        if (listener != null) {
            listener.onEvenCallBack(eventId, data);
        }
    }
    
    private native static int native_cas_init();
    private native static int native_cas_uninit();  
    private native static int native_call_method(int intent, Parcel strIn, Parcel strOut);
    
}
