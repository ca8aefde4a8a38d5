/*
 * Creates and removes recording reservations for EPG events through the reserve URI of the Epg
 * content provider. getInstance hands out one shared object, created lazily under a lock.
 * vodReserveRecord inserts a row built from the event and returns its new id. vodDeserveRecord
 * uses the event's stored reserveId and either clears one flag column or deletes the row.
 */
package android.ccdt.vod.sihuaVod.svc;

import android.ccdt.dvb.ReserveHelper;
import android.ccdt.dvb.data.StEitEvent;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.utils.DataToContentValues;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class NPvrReserve {
	
	private static DvbLog sLog = new DvbLog(NPvrReserve.class);
	
	/**
	 * Zero-length array that serves only as the lock for instance creation.
	 */
	private static int[] mMutex = new int[0];
	/**
	 * Marked volatile so the unlocked first check in getInstance sees a fully built instance.
	 */
	private static volatile NPvrReserve mReserve = null;
	
	private Context mContext = null;
	
	public static NPvrReserve getInstance(Context context){
		
		if(mReserve == null){
			synchronized (mMutex) {
				if(mReserve == null){
					if(context == null){
						sLog.LOGE("getInstance(), invalid Context!");
						throw new RuntimeException("getInstance(), invalid Context!");
					}
					sLog.LOGD("getInstance(), ========= create new instance ========= context=" + context);
					mReserve = new NPvrReserve(context);
					assert ( mReserve != null );
				}
			}
		}
		
		// Runs on every call: a non-null context replaces the stored one, while a null context
		// after creation just returns the existing instance.
		if(mReserve != null && context != null){
			mReserve.mContext = context;
		}
		
		return mReserve;
	}
	
	private NPvrReserve(Context context){
		if(context == null){
			sLog.LOGE("NPvrReserve(), invalid Context!");
			throw new RuntimeException("NPvrReserve(), invalid Context!");
		}
		mContext = context;
	}
	
	public int vodReserveRecord(StEitEvent event, int programKey, String serviceName, ReserveHelper.ReserveType reserveType){
		
		int reserveId = -1;
		
		if(event != null && event.isValid() && reserveType != null && serviceName != null && !serviceName.isEmpty()){
			sLog.LOGD("vodReserveRecord(), enter! ProgramId=" + programKey + ", serviceName=" + serviceName + ", reserveType=" + reserveType);
			ContentValues values = DataToContentValues.StEitEventToEpg(event);
			// Removed so that the provider assigns the key; the new id is read back from the
			// returned URI.
			values.remove("ReserveId");
			values.put("Record", 0x01);
			values.put("ProgramId", programKey);
			values.put("ServiceName", serviceName);
			values.put("EventName", event.eventName);
			Uri uri = mContext.getContentResolver().insert(Epg.URI.RESERVE, values);
			if(uri != null){
				try {
					// Takes the id from the end of the URI, so .../5 gives 5. A non-numeric or
					// null last segment throws NumberFormatException, which yields -1.
					reserveId = Integer.parseInt(uri.getLastPathSegment());
				} catch (NumberFormatException e) {
					reserveId = -1;
				}
			}
			sLog.LOGE("vodReserveRecord(), reserveKey = " + reserveId );
			// Callers only ever receive a positive id or -1.
			if(reserveId <= 0){
				sLog.LOGE("vodReserveRecord(), insert reserve record failed! ");
				reserveId = -1;
			}
		}else{
			sLog.LOGE("vodReserveRecord(), invalid param! event=" + event + ", serviceName=" + serviceName + ", reserveType=" + reserveType);
		}
		return reserveId;
	}
	
	/**
	 * Returns the row count from update or delete, or -1 when the event is null, invalid or has no
	 * positive reserveId.
	 */
	public int vodDeserveRecord(StEitEvent event, ReserveHelper.ReserveType reserveType){
		int res = -1;
		if(event != null && event.isValid() && event.reserveId > 0){
			String selection = "_id= ?";
			String[] selectionArgs = {String.valueOf(event.reserveId)};
			// When both flags are set, the row is kept and only the column named by reserveType is
			// set to 0; otherwise the whole row is deleted.
			if (event.bReserve && event.bRecord) {
				sLog.LOGE("vodDeserveRecord(), only update !!");
				ContentValues values = new ContentValues();
				values.put(reserveType.getColumnName(), 0x00);
				res = mContext.getContentResolver().update(Epg.URI.RESERVE, values, selection, selectionArgs);
			}else{
				res = mContext.getContentResolver().delete(Epg.URI.RESERVE, selection, selectionArgs);
			}
			sLog.LOGE("vodDeserveRecord(), res = " + res );
		}else{
			sLog.LOGE("vodDeserveRecord(), invalid param! event=" + event );
		}
		return res;
	}
}
