/*
 * Holds one process-wide event-description object and forwards requests for event text to it. The
 * object is built on first use as the vendor subclass chosen from the configured CA category.
 * Callers must first obtain it through getInstance with a non-null context; until then
 * getEventDescription logs and returns null. Each later getInstance call with a non-null context
 * swaps in that context.
 */
package android.ccdt.cas;

import android.ccdt.cas.irdeto.IrdetoCasEventDescription;
import android.ccdt.cas.shuma.ShumaCasEventDescription;
import android.ccdt.cas.taixin.TaiXinCASEventDescription;
import android.ccdt.cas.tongfang.CDCasEventDescription;
import android.ccdt.config.Config;
import android.ccdt.utils.DvbLog;
import android.content.Context;

public class CasEventDescription {

	private static final DvbLog 	sLog = new DvbLog(CasEventDescription.class);

	/**
	 * volatile so that the unlocked null check in getInstance sees an instance fully built and
	 * published by another thread.
	 */
	private static volatile CasEventDescription msInstance = null;

	protected Context mContext = null;
	protected static final String RES_TYPE = "string";
	protected String packageName;		// 所处的包名(注意新建资源等同于新建一个包, 设置 assets/R 的路径index)

	protected CasEventDescription() {
		// Default resource package, kept until setResPackageName replaces it.
		packageName = "cn.mivinex.dvbplayer";
	}
	
	public static CasEventDescription getInstance(Context ctx) {
		// Fast path without the lock: an existing instance only has its context replaced, so the
		// last non-null context passed wins.
		if(msInstance != null) {
			if(ctx != null) {
				msInstance.mContext = ctx;
			}
		} else {
			synchronized (CasEventDescription.class) {
				// Checked again under the lock so that two threads racing past the first check
				// build only one instance.
				if(msInstance == null) {
					// check
					if(ctx == null) {
						sLog.LOGE("getInstance(), invalid param! ");
						return null;
					}
					
					sLog.LOGI("getInstance(), ===== create CasEventDescription instance =====  " +
							  "project=" + Config.getInstance().getProjectName() +
							  ", CaCategory=" + Config.getInstance().getCaCategory());
					CasEventDescription casInst = null;
					// Only Irdeto, Shuma, CDCAS and TaiXin are handled here. Any other category,
					// including a null from an unmatched lookup, returns null and stores nothing.
					CaCategory caCategory = CaCategory.getEnum( Config.getInstance().getCaCategory() ); 
					if(caCategory == CaCategory.IrdetoCAS) {
						casInst = new IrdetoCasEventDescription();	
					
					} else if(caCategory == CaCategory.ShumaCAS) {
						casInst = new ShumaCasEventDescription();

					} else if(caCategory == CaCategory.CDCAS) {
						casInst = new CDCasEventDescription();

					} else if(caCategory == CaCategory.TaiXinCAS) {
						casInst = new TaiXinCASEventDescription();

					} else {
						sLog.LOGE("getInstance(), category not support! " +
								  "caCategory=" + caCategory +
								  ", CasName=" + Config.getInstance().getCaCategory());
						return null;
					}
					
					// The instance is stored only after initialize() returns zero, so a failed
					// attempt leaves the field empty and a later call builds a fresh instance.
					if(ctx != null) {
						casInst.mContext = ctx;
					}
					
					int nRet = casInst.initialize();			
					if(nRet != 0) {
						sLog.LOGE("getInstance(), initialize failed! " +
								  "category=" + caCategory +
								  ", ret=" + nRet);
						msInstance = null;
						return null;
					}
					msInstance = casInst;
				}
			}
		}
		return msInstance; 
	}
	
	protected int initialize() { 
		if(msInstance == null) {
			sLog.LOGE("initialize(), invalid instance!");
			return -1;
		} else {
			return msInstance.initialize();
		}
	}
	

	/////////////////////////////////////////////////////////////////////////////
	public String getEventDescription(int nCaSystemID, int EventType, int nCaEventID, int value, String defValue) {
		// Returns null while no instance has been created; otherwise the call is handed to the
		// singleton's implementation.
		if(msInstance == null) {
			sLog.LOGE("getEventDescription(), invalid instance!");
			return null;
		} else {
			return msInstance.getEventDescription(nCaSystemID, EventType, nCaEventID, value, defValue);
		}
	}
		
	// 设置包名
	public void setResPackageName(String pkName) {
		// Replaces the name set by the constructor as given, with no check, so null is stored too.
		packageName = pkName;
	}
		
	/////////////////////////////////////////////////////////////////////////////
	// end of class CasEventDescription
}
