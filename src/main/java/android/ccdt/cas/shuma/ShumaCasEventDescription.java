/*
 * Maps a CA error code to its text. It obtains the shared ShumaErrorXMLHandler for mContext on
 * first use and looks the code up in that handler's parsed table.
 */
package android.ccdt.cas.shuma;

import android.ccdt.cas.CasEventDescription;
import android.ccdt.utils.DvbLog;

/**
 * 解析详细的错误码信息
 * 
 */
public class ShumaCasEventDescription extends CasEventDescription {
	private ShumaErrorXMLHandler shumaErrorStrHandler = null;
	private static final DvbLog sLog = new DvbLog(ShumaCasEventDescription.class);
	private static ShumaCasEventDescription msInstance = null;

	public ShumaCasEventDescription() {
		super();
	}

	/**
	 * Returns 0 when a handler is already held or was just obtained, and -1 otherwise. A failed
	 * attempt leaves the field null, so the next call tries again.
	 */
	protected int initialize() {
		int ret = 0;
		if (shumaErrorStrHandler == null) {
			shumaErrorStrHandler = ShumaErrorXMLHandler.getInstance(mContext);
			if (shumaErrorStrHandler != null) {
				sLog.LOGD("shumaErrorStrHandler init success!!,xml parse over!!");
			} else {
				sLog.LOGE("shumaErrorStrHandler init failed !!");
				ret = -1;
			}
		}
		return ret;
	}

	/**
	 * Only paramInt1 is used as the code. The result is null when setup fails or when the code has
	 * no entry.
	 */
	public String getEventDescription(int paramInt1, int paramInt2,
			int paramInt3, int paramInt4, String paramString) {
		String retString = null;
		if (shumaErrorStrHandler != null || initialize() == 0) {
			retString = shumaErrorStrHandler.getStatusByCode(paramInt1);
		}else{
			sLog.LOGD("initialize failed!");
		}
		return retString;
	}
}
