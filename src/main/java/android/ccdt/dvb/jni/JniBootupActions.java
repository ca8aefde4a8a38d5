/*
 * Asks the native library whether boot detected an OTA upgrade or a service list update, and logs
 * the answer before returning it unchanged.
 */
package android.ccdt.dvb.jni;

import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;

public class JniBootupActions {
	
    private static final DvbLog sLog = new DvbLog(JniBootupActions.class);

    static {
    	// The libraries must be loaded before any native method is called; this block runs when
    	// the class is first used.
    	LoadLibs.loadLibrarys();
    }
    
    private static native boolean native_is_detect_ota_upgrade();
    private static native boolean native_is_detect_service_list_update();
    
    public static boolean isDetectOtaUpgrade() {
    	boolean ret = native_is_detect_ota_upgrade();
    	
    	if(ret) {
    		sLog.LOGI("isDetectOtaUpgrade(), bootup detect ota upgrade! ");
    	} else {
    		sLog.LOGI("isDetectOtaUpgrade(), bootup do not detect ota upgrade! ");
    	}
    	
    	return ret;
    }
    
    public static boolean isDetectServiceListUpdate() {
    	boolean ret = native_is_detect_service_list_update(); 

    	if(ret) {
    		sLog.LOGI("isDetectServiceListUpdate(), bootup detect service list update! ");
    	} else {
    		sLog.LOGI("isDetectServiceListUpdate(), bootup do not detect service list update! ");
    	}
    	
    	return ret;
    }
}
