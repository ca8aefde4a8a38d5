/*
 * Tracks, per resource-manager user, the hardware resource handles taken through
 * JniResourceManager and releases them as a group. getInstance keeps one helper per UserName.
 * acquireResource opens the manager with this helper's user and its event bridge, then takes five
 * video resources for the two VoIP users, takes nothing but reports success for the mosaic and PVR
 * users, and closes again for any other user. releaseResource frees the held handles and closes
 * the manager, and a forced grab reported by the native side reaches the caller's EventListener.
 */
package android.ccdt.dvb;

import android.ccdt.dvb.jni.JniResourceManager;
import android.ccdt.dvb.jni.JniResourceManager.ResourceName;
import android.ccdt.dvb.jni.JniResourceManager.UserName;
import android.ccdt.utils.DvbLog;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class ResourceManagerHelper {
	private static final DvbLog sLog = new DvbLog(ResourceManagerHelper.class);
    /**
     * getInstance rechecks this map under the class lock before creating, so two callers racing
     * for one user get the same helper.
     */
    private static Map<UserName, ResourceManagerHelper> msInstances = Collections.synchronizedMap(new HashMap<UserName, ResourceManagerHelper>());
	private Context mContext = null;
	private UserName mUserName = null;
	/**
	 * Handles in acquisition order; releaseResource frees them front to back.
	 */
	private Vector<Integer> mResHandlers = new Vector<Integer>();
	private EventListener mEventListener = null;
	
	public interface EventListener {
		void onResourceForceGrabed();
	}
	
	/**
	 * Bridge handed to JniResourceManager.open: a release request is only logged, while a forced
	 * grab is passed on to mEventListener when one is set.
	 */
	private JniResourceManager.OnEventListener jniListener = new JniResourceManager.OnEventListener() {
		
		@Override
		public void requestRealseResource(int resourceHandler) {
			sLog.LOGD("requestRealseResource(), enter! resHandler=" + resourceHandler);
		}
		
		@Override
		public void resourceForceGrab(int resourceHandler) {
			if (null != mEventListener) {
				mEventListener.onResourceForceGrabed();
			}
		}
	};
	
	public ResourceManagerHelper(Context context, UserName userName) {
		mContext = context;
		mUserName = userName;
	}
	
	/**
	 * Returns the registry's helper for userName and updates its context when one is given;
	 * creating a new helper without a context throws Exception.
	 */
	public static ResourceManagerHelper getInstance(Context context, UserName userName) throws Exception {
		ResourceManagerHelper instance = msInstances.get(userName);
		if (null != instance) {
			if (null != context)
				instance.mContext = context;
		} else {
			synchronized (ResourceManagerHelper.class) {
				instance = msInstances.get(userName);
				if (instance == null) {
					if (context == null) {
						sLog.LOGE("getInstance(), not give context when construct instance! ");
						throw new Exception("not give context when construct instance! ");
					}
					
					sLog.LOGD("getInstance(), =====>>> userName=" + userName + "context=" + context);
					instance = new ResourceManagerHelper(context, userName);
					msInstances.put(userName, instance);
				} else if (context != null) {
					instance.mContext = context;
				}
			}
		}
		
		return instance;
	}
	
	private int open() {
		return JniResourceManager.open(mUserName, jniListener);
	}
	
	private int close() {
		return JniResourceManager.close();
	}
	
	/**
	 * The userName argument only selects the branch; open and acquireResourceOfIms use the
	 * helper's own mUserName. A null listener keeps the previous one. For the mosaic and PVR users
	 * the manager stays open with nothing acquired, so a later releaseResource closes it and
	 * returns -1.
	 */
	public int acquireResource(UserName userName, EventListener listener) {
		int retValue = -1;
		if (null != listener) {
			mEventListener = listener;
		}
		open();
		int mashupUserName = userName.getValue();
		if(mashupUserName == UserName.VoipCallee.getValue() || mashupUserName == UserName.VoipCaller.getValue()) {
			retValue = acquireResourceOfIms();
		}
		else if(mashupUserName == UserName.MosaicPlay.getValue()|| mashupUserName == UserName.MosaicCapture.getValue() 
				|| mashupUserName == UserName.PvrPlayback.getValue() || mashupUserName == UserName.PvrRecord.getValue()) {
			retValue = 0;
		}
		else {
			close();
			retValue = -1;
			sLog.LOGE("acquireResource(), unkown user, userName=" + userName);
		}

		return retValue;
	}
	
	public int releaseResource() {
		int retVal = -1;
		// Releases in acquisition order and stops at the first failure, keeping the unreleased
		// handles in the list and the manager open; closes the manager and returns -1 when no
		// handle is held.
		if (!mResHandlers.isEmpty()) {
			while (!mResHandlers.isEmpty()) {
				Integer handle = mResHandlers.get(0);
				if (JniResourceManager.releaseResource(handle) != 0) {                    
					sLog.LOGE("releaseResource(), releaseResource failded, mUserName=" + mUserName + ",handle="+handle);
					return retVal;
				}
				mResHandlers.remove(0);
			}
			mResHandlers.clear();
			close();
			retVal = 0;
		}
		else {
			sLog.LOGE("releaseResource(), no resource!");
			close();
		}
		return retVal;
	}
	
	/**
	 * Takes five resources in a fixed order; any failure releases those already taken and returns
	 * -1. If the first one fails the list is empty, so releaseResource only logs and closes the
	 * manager.
	 */
	private int acquireResourceOfIms() {
		int retVal = -1;
		int resHandler;
		resHandler = JniResourceManager.acquireResource(mUserName, 
				ResourceName.VideoEncoder_0, null);
		if(resHandler == JniResourceManager.InvalidValue) {
			retVal = -1;
			sLog.LOGE("acquireResourceOfIms(), media acquire video encode 0 failed!");
			releaseResource();
			return retVal;
		}
		mResHandlers.add(resHandler);
		
		resHandler = JniResourceManager.acquireResource(mUserName, 
				ResourceName.VideoSdWindow_0, null);
		if(resHandler == JniResourceManager.InvalidValue) {
			retVal = -1;
			sLog.LOGE("acquireResourceOfIms(), media acquire video sd window 0 failed!");
			releaseResource();
			return retVal;
		}
		mResHandlers.add(resHandler);
		
		resHandler = JniResourceManager.acquireResource(mUserName, 
				ResourceName.VideoDecoder_0, null);
		if(resHandler == JniResourceManager.InvalidValue) {
			retVal = -1;
			sLog.LOGE("acquireResourceOfIms(), media acquire video decode 0 failed!");
			releaseResource();
			return retVal;
		}
		mResHandlers.add(resHandler);
		
		resHandler = JniResourceManager.acquireResource(mUserName, 
				ResourceName.VideoHdWindow_0, null);
		if(resHandler == JniResourceManager.InvalidValue) {
			retVal = -1;
			sLog.LOGE("acquireResourceOfIms(), media acquire video hd window 0 failed!");
			releaseResource();
			return retVal;
		}
		mResHandlers.add(resHandler);
		
		resHandler = JniResourceManager.acquireResource(mUserName, 
				ResourceName.VideoSdWindow_1, null);
		if(resHandler == JniResourceManager.InvalidValue) {
			retVal = -1;
			sLog.LOGE("acquireResourceOfIms(), media acquire video sd window 1 failed!");
			releaseResource();
			return retVal;
		}
		mResHandlers.add(resHandler);
		
		retVal = 0;
		
		return retVal;
	}
}
