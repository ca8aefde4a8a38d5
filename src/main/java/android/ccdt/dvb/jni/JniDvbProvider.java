/*
 * Fills a CursorWindow with EPG rows in native code from an EIT event Parcel. epgCursorFillWindow
 * checks its arguments and the Parcel's leading length, then passes the window's native pointer
 * and start position to the native fill; it returns that result, or 0 on bad input, an empty
 * Parcel, or an IllegalStateException.
 */
package android.ccdt.dvb.jni;

import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.database.CursorWindow;
import android.os.Parcel;

public final class JniDvbProvider {
	
	private static final DvbLog sLog = new DvbLog(JniDvbProvider.class);

    static {
    	LoadLibs.loadLibrarys();
    }
    
    private static native int native_epg_cursor_fill_window(long windowPtr, int startPos, 
    		int maxRead, int lastPos, Parcel eitEvents, Parcel resEvents);

	public static int epgCursorFillWindow(CursorWindow window, int maxRead, int lastPos, 
			Parcel eitEvents, Parcel resEvents) {
		if(window == null || eitEvents == null || eitEvents.dataSize() <= 0 
				|| maxRead < 0 || lastPos < 0) {
			sLog.LOGE("epgCursorFillWindow(), invalid param! ");
			return 0;
		}
		
		eitEvents.setDataPosition(0);
		int length = eitEvents.readInt();
		if(length <= 0) {
			sLog.LOGD("epgCursorFillWindow(), empty eit event parcel!");
			return 0;
		}
		
		// Rewound again after reading the length so native code reads the Parcel from its start,
		// length included.
		eitEvents.setDataPosition(0);
		try {
			// The reference taken for the native call is released in finally, even when the call
			// throws.
			window.acquireReference();
			int startPos = window.getStartPosition();
			sLog.LOGD("epgCursorFillWindow(), startPos=" + startPos 
					+ ", maxRead=" + maxRead + ", lastPos=" + lastPos);
			return native_epg_cursor_fill_window(window.mWindowPtr, startPos,
					maxRead, lastPos, eitEvents, resEvents);
		} catch(IllegalStateException e) {
			sLog.LOGE("epgCursorFillWindow(), native fill window failed!");
			return 0;
		} finally {
			window.releaseReference();
		}
	}
}
