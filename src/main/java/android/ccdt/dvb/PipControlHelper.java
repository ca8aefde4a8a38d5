/*
 * Keeps one process-wide record of picture-in-picture state and pushes rectangles for the main and
 * sub video windows to SvcSysConfig. setPipStatus must turn the PiP flag on before setPipMode or
 * setPipGravity change anything. setPipMode sizes the main window and then reapplies the stored
 * gravity, and setPipGravity places the sub window from a fixed table of coordinates within
 * 1280x720. The getters return the last mode, gravity and rectangles applied, which stay null or
 * -1 until first set.
 */
package android.ccdt.dvb;

import android.ccdt.dvb.data.VideoWindow;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.graphics.Rect;

public final class PipControlHelper {
	private static final DvbLog sLog = new DvbLog(PipControlHelper.class);
	
	/**
	 * Corner indexes 0 to 3, used as the second index into pipModeRects.
	 */
	public static final class PipGravity {
		public static final int RightBottom = 0;
		public static final int RightTop = 1;
		public static final int LeftTop = 2;
		public static final int LeftBottom = 3;
	}
	
	/**
	 * The value is the row index into pipModeRects; DoubleHalf (2) has no row and is laid out
	 * separately.
	 */
	public enum PipMode {
        NormalMode(0),   
        MagnifyMode(1),
        DoubleHalf(2);      
        
        private final int value;
        
        private PipMode(int value) {
            this.value = value;
        }
        
        public int getValue() {
        		sLog.LOGI("value="+value);
            return value;
        }
    }
	
	public static final Rect FULL_SCREEN_WINRECT = new Rect(0, 0, 0, 0);

	private static byte[] mMutex = new byte[0];

	private static volatile PipControlHelper msInstance = null;
	
	/**
	 * Row 0 serves NormalMode and row 1 MagnifyMode, and the columns follow PipGravity; each
	 * rectangle keeps a 10-pixel margin from the 1280x720 edges. Example: MagnifyMode with
	 * RightTop gives Rect(760, 10, 1270, 297), a 510x287 window, against 417x234 in NormalMode.
	 */
	private static final Rect[][] pipModeRects = new Rect[][] {    
		{new Rect(853, 476, 1270, 710), new Rect(853, 10, 1270, 244), new Rect(10, 10, 427, 244), new Rect(10, 476, 427, 710)},
        {new Rect(760, 423, 1270, 710), new Rect(760, 10, 1270, 297), new Rect(10, 10, 520, 297), new Rect(10, 423, 520, 710)}
    };
	
	private static final Rect leftHalfScreen = new Rect(0, 0, 640, 720);
	
	private static final Rect rightHalfScreen = new Rect(640, 0, 1280, 720);

	private Context mContext = null;
	
	private SvcSysConfig mSysConfig = null;
	
	private boolean isPipStatus = false;
	
	private PipMode mPipMode = null;
	
	/**
	 * Stays -1 until a valid gravity is accepted, so setPipMode does not place the sub window
	 * until setPipGravity has succeeded once.
	 */
	private int mPipGravity = -1;
	
	private Rect mainWinRect = null;
	
	private Rect subWinRect = null;
	
	protected PipControlHelper(Context context) {
		if (null == context) {
			sLog.LOGE("PipControlHelper(), invalid Context!");
			throw new RuntimeException("PipControlHelper(), invalid Context!");
		}
		
		// mSysConfig is always null at this point, so the instance is always fetched; a null
		// result aborts construction.
		if (null == mSysConfig) {
			mSysConfig = SvcSysConfig.getInstance(context);
			if (null == mSysConfig) {
				sLog.LOGE("PipControlHelper(), get SvcSysConfig instance failed!");
				throw new RuntimeException("PipControlHelper(), get SvcSysConfig instance failed!");
			}
		}
		
		mContext = context;
	}
	
	
	/**
	 * Double-checked singleton on the volatile msInstance; the first call must pass a context or a
	 * RuntimeException is thrown, and later calls with a non-null context replace the stored one.
	 */
	public static PipControlHelper getInstance(Context context) {
		if (null != msInstance) {
			if (null != context)
				msInstance.mContext = context;
		} else {
			synchronized (PipControlHelper.class) {
				if (null == msInstance) {
					if (null == context) {
						sLog.LOGE("getInstance(), invalid Context!");
						throw new RuntimeException("getInstance(), invalid Context!");
					}
					
					sLog.LOGD("getInstance(), ========= create new instance ========= context=" + context);
					msInstance = new PipControlHelper(context);
					assert null != msInstance;
				} else if (null != context) {
					msInstance.mContext = context;
				}
			}
		}
		return msInstance;
	}
	
	public void setPipStatus(boolean status) {
		isPipStatus = status;
	}
	
	public boolean isInPipMode() {
		return isPipStatus;
	}
	
	/**
	 * Does nothing unless PiP status is on. DoubleHalf gives the left half to the main window and
	 * the right half to the sub window; other modes set the main window to FULL_SCREEN_WINRECT.
	 * Both then rerun setPipGravity, which DoubleHalf rejects, keeping the right half.
	 */
	public void setPipMode(PipMode mode) {
		if (null == mode) {
			sLog.LOGE("setPipMode(), invalid pip mode!");
			return;
		}
		
		try {
			if(isPipStatus && null != mSysConfig) {
				if(mode == PipMode.DoubleHalf) {
					mSysConfig.setVideoWinSize(VideoWindow.Main, leftHalfScreen);
					mainWinRect = leftHalfScreen;
					mSysConfig.setVideoWinSize(VideoWindow.Sub, rightHalfScreen);
					subWinRect = rightHalfScreen;					
				}
				else {
					mSysConfig.setVideoWinSize(VideoWindow.Main, FULL_SCREEN_WINRECT);
					mainWinRect = FULL_SCREEN_WINRECT;
				}
				
				// Must be stored before setPipGravity, which picks its table row from mPipMode.
				mPipMode = mode;
				setPipGravity(mPipGravity);
			}
			else {
				sLog.LOGE("setPipMode(), not in pip status!");
			}
		} catch (Exception e) {
			sLog.LOGE("setPipMode(), failed with exception! " + e.getMessage());
		}
	}
	
	/**
	 * Returns true only when gravity is 0 to 3, the mode is NormalMode or MagnifyMode and PiP
	 * status is on; on any failure the stored gravity stays as it was.
	 */
	public boolean setPipGravity(int gravity) {
		boolean ret = false;
		
		if(gravity < 0 || gravity > 3) {
			sLog.LOGE("setPipGravity(), invalid pip gravity " + gravity);
			return ret;
		}
		
		if (PipMode.NormalMode == mPipMode || PipMode.MagnifyMode == mPipMode) {
			try {
				if(isPipStatus && null != mSysConfig) {
					sLog.LOGE("setPipGravity(), pipModeRects[" + mPipMode.getValue() + "][" + gravity + "]");
					subWinRect = pipModeRects[mPipMode.getValue()][gravity];
					mSysConfig.setVideoWinSize(VideoWindow.Sub, subWinRect);
					mPipGravity = gravity;
					ret = true;
				}
				else {
					sLog.LOGE("setPipGravity(), invalid status!");
				}
			} catch (Exception e) {
				sLog.LOGE("setPipMode(), failed with exception! " + e.getMessage());
			}
		} else {
			sLog.LOGE("setPipGravity(), invalid pip mode " + mPipMode);
		}
        
		return ret;
	}
	
	public PipMode getPipMode() {
		return mPipMode;
	}
	
	public int getPipGravity() {
		return mPipGravity;
	}
	
	public Rect getMainRect() {
		return mainWinRect;
	}
	
	public Rect getSubRect() {
		return subWinRect;
	}

}
