/*
 * Handles the broadcast fired when a reservation comes due. It reads the reserve row named by the
 * intent's "_id" extra and deletes it. It then stops if the service or event name is empty or the
 * event has already ended. When bit value 4 is set in the "Reserved" flags, it looks up the
 * service's stream PIDs and rebroadcasts the details to the PVR record action. Otherwise it adds
 * the program's logic number and service type and starts the service that resolves
 * RESERVATION_ACTION. Any exception, including a null extras bundle, is caught and printed, so
 * onReceive never throws.
 */
package android.ccdt.dvb.receiver;

import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.Reserve;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

public final class ReserveTimeUpReciver extends BroadcastReceiver {
	private static DvbLog sLog = new DvbLog(ReserveTimeUpReciver.class);
	public static final String RESERVATION_ACTION = "android.ccdt.dvb.receiver.ReserveTimeUpReciver.ReserveTimeUp";
	public static final String PVR_RECORD_ACRION = "cn.mivinex.pvr.ACTION_RECORD";
	@Override
	public void onReceive(Context context, Intent data) {
		sLog.LOGD("onReceive(), receive program's reserve timeout! context=" + context + ", data=" + data);
		Cursor cur = null;
		int serviceId;
		int tsId;
		int orgNetId;
		String serviceName;
		String eventName;
		int programId;
		try {
			// "Reserved" is a bit field; only bit value 4 is tested here, and it chooses the PVR
			// path below, while the whole value is passed on unchanged on the other path.
			int reserveBitFlags = data.getExtras().getInt("Reserved");
			int reserveId = data.getExtras().getInt("_id");
			String[] selectionArgs = { String.valueOf(reserveId) };
			// The id selects at most one row; when there is none, the cursor is closed and the
			// broadcast is ignored without deleting anything.
			cur = context.getContentResolver().query(Reserve.URI.RESERVED, null, "_id= ?",
					selectionArgs, null);
			if (cur == null || !cur.moveToFirst()) {
				sLog.LOGE("onReceive(), reserve not exist! reserveBitFlags=" + Integer.toHexString(reserveBitFlags)
						+ ", reserveKey=" + reserveId);
				if (cur != null) {
					cur.close();
				}
				return;
			}
			serviceId = cur.getInt(cur.getColumnIndex("ServiceId"));
			tsId = cur.getInt(cur.getColumnIndex("TsId"));
			orgNetId = cur.getInt(cur.getColumnIndex("OrgNetId"));
			serviceName = cur.getString(cur.getColumnIndex("ServiceName"));
			eventName = cur.getString(cur.getColumnIndex("EventName"));
			programId = cur.getInt(cur.getColumnIndex("ProgramId"));
			int startMjd = cur.getInt(cur.getColumnIndex("StartMjd"));
			int startUtc = cur.getInt(cur.getColumnIndex("StartUtc"));
			int durationUtc = cur.getInt(cur.getColumnIndex("DurationUtc"));
			int textFlag = cur.getInt(cur.getColumnIndex("BHasText"));
			int extraDescFlag = cur.getInt(cur.getColumnIndex("BHasExtraDesc"));
			int eventId = cur.getInt(cur.getColumnIndex("RefEventId"));
			// Every column needed later is copied into locals first, so the cursor can be closed
			// before the row is deleted and before any early return.
			cur.close();
			cur = null;

			// 0: remove current reserve info from database immediately.
			String[] whereArgs = { String.valueOf(reserveId) };
			// The row is deleted before any validity check, so a reservation rejected by a later
			// step (empty name, ended event, missing program, no service) is still removed.
			context.getContentResolver().delete(Epg.URI.RESERVE, "_id= ?", whereArgs);
			if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(serviceName)) {
				sLog.LOGE("onReceive(), reserve is invalid! reserveKey=" + reserveId + ", reserveBitFlags="
						+ Integer.toHexString(reserveBitFlags) + ", programKey=" + programId + ", startMjd=" + startMjd
						+ ", startUtc=" + Integer.toHexString(startUtc) + ", durationUtc="
						+ Integer.toHexString(durationUtc) + ", serviceName=" + serviceName + ", eventName="
						+ eventName);
				return;
			}

			// 1: check whether this program is still playing.
			long startMils = TimeUtils.getEventBeginTime(startMjd, startUtc);
			// The packed duration is converted to seconds and then to milliseconds; the 1000L
			// factor keeps the product in long arithmetic.
			long duration = TimeUtils.HmsBcd.getTotalSecondFromBcd(durationUtc) * 1000L;
			long endMills = startMils + duration;
			long currentMils = (new Date()).getTime();
			// The end is exclusive: at exactly endMills the event counts as over. A late alarm
			// still goes through while the event is running, even after its start time.
			if (currentMils >= endMills) {
				sLog.LOGE("onReceive(), reserve is out of date! reserveKey=" + reserveId + ", reserveBitFlags="
						+ Integer.toHexString(reserveBitFlags) + ", programKey=" + programId + ", startMjd=" + startMjd
						+ ", startUtc=" + Integer.toHexString(startUtc) + ", durationUtc="
						+ Integer.toHexString(durationUtc) + ", serviceName=" + serviceName + ", eventName="
						+ eventName);
				return;
			}

			// 2: get current program info, eg: serviceType, logicNumber.
			ProgramInfo programInfo = getProgramInfoById(context, programId);
			if (programInfo == null) {
				sLog.LOGE("onReceive(), get reserve mProgrameInfo failed! programKey=" + programId);
				return;
			}
			//如果是录制类型的预约，则要特殊处理一下，直接发送广播给PVR
			if ((reserveBitFlags & 4) != 0){
				if (context != null) {
					sLog.LOGD("serviceId:" + serviceId + ",tsId:" + tsId + ",orgNetId:" + orgNetId);
					String[] selectionArgsPVR = { String.valueOf(serviceId), String.valueOf(tsId), String.valueOf(orgNetId) };
					 // The service is matched by its ServiceId, TsId and OrgNetId rather than by
					 // programId, and the first matching row supplies the four PIDs.
					 Cursor timeCur = context.getContentResolver().query(Program.URI.VIEW_PROGRAMS, null,
					 		"ServiceId = ? AND TsId = ? AND OrgNetId = ?",
					 		selectionArgsPVR, null);

					if ((timeCur != null) && (timeCur.getCount() > 0) && timeCur.moveToFirst()) {
							int videoPid = timeCur.getInt(timeCur.getColumnIndex("VideoStreamPid"));
							int audioPid = timeCur.getInt(timeCur.getColumnIndex("AudioStreamPid"));
							int pcrPid = timeCur.getInt(timeCur.getColumnIndex("PcrPid"));
							int pmtPid = timeCur.getInt(timeCur.getColumnIndex("PmtPid"));
						 	Bundle pvrBundle = new Bundle();
					 		pvrBundle.putInt("ServiceId", serviceId);
					 		pvrBundle.putInt("TsId", tsId);
					 		pvrBundle.putInt("OrgNetId", orgNetId);
					 		pvrBundle.putInt("VideoStreamPid", videoPid);
					 		pvrBundle.putInt("AudioStreamPid", audioPid);
					 		pvrBundle.putInt("PcrPid", pcrPid);
					 		pvrBundle.putInt("PmtPid", pmtPid);
					 		pvrBundle.putInt("StartMjd", startMjd);
					 		pvrBundle.putInt("StartUtc", startUtc);
					 		pvrBundle.putInt("DurationUtc", durationUtc);
					 		pvrBundle.putString("ServiceName", serviceName);
					 		pvrBundle.putString("EventName", eventName);

					 		// The action is set but no component, so any receiver registered for
					 		// PVR_RECORD_ACRION gets it.
					 		Intent pvrIntent = new Intent(PVR_RECORD_ACRION);
					 		pvrIntent.putExtras(pvrBundle);
					 		context.sendBroadcast(pvrIntent);
					 		sLog.LOGD("onReceive(),but is PvrRecord,just deliver this broadcast!!");

					}
					if (timeCur != null){
						timeCur.close();
					}
				}
				// The recording path ends here whether or not a program row was found; with no
				// row, nothing is sent and only the cursor is closed.
				return;
			}


			sLog.LOGE("onReceive(), reserve alarm! reserveKey=" + reserveId + ", reserveBitFlags="
					+ Integer.toHexString(reserveBitFlags) + ", programKey=" + programId + ", startMjd=" + startMjd
					+ ", startUtc=" + Integer.toHexString(startUtc) + ", durationUtc="
					+ Integer.toHexString(durationUtc) + ", serviceName=" + serviceName + ", eventName=" + eventName
					+ ", logicNum=" + programInfo.logicNumber + ", serviceType=" + programInfo.serviceType);
			// 3: hand the reserve over to the reservation service
			Intent reserveIntent = new Intent();
			// The "StartUtc" and "DurationUtc" extras carry startMils and endMills in epoch
			// milliseconds, not the raw row values.
			reserveIntent.putExtra("Reserved", reserveBitFlags);
			reserveIntent.putExtra("_id", reserveId);
			reserveIntent.putExtra("ServiceName", serviceName);
			reserveIntent.putExtra("EventName", eventName);
			reserveIntent.putExtra("LogicNumber", programInfo.logicNumber);
			reserveIntent.putExtra("ServiceType", programInfo.serviceType);
			reserveIntent.putExtra("ProgramId", programId);
			reserveIntent.putExtra("StartUtc", startMils);
			reserveIntent.putExtra("DurationUtc", endMills);
			reserveIntent.putExtra("BHasText", textFlag);
			reserveIntent.putExtra("BHasExtraDesc", extraDescFlag);
			reserveIntent.putExtra("RefEventId", eventId);
			reserveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			reserveIntent.setAction(RESERVATION_ACTION);
			// A service is started by an explicit intent only: the one that handles the action.
			List<ResolveInfo> services = context.getPackageManager().queryIntentServices(reserveIntent, 0);
			if (services == null || services.isEmpty()) {
				sLog.LOGE("onReceive(), no reservation service! action=" + RESERVATION_ACTION);
				return;
			}
			// When several services resolve the action, the first entry in the package manager's
			// list is used.
			reserveIntent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
			context.startService(reserveIntent);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Reads LogicNumber and ServiceType for the program row with this _id. It returns null when
	 * programId is zero or below, or when no row matches.
	 */
	private ProgramInfo getProgramInfoById(Context context, int programId) {
		ProgramInfo mProgrameInfo = null;
		if (programId > 0) {
			String[] selectionArgs = { String.valueOf(programId) };
			String[] projection = { "LogicNumber", "ServiceType" };
			Cursor cursor = context.getContentResolver().query(Program.URI.TABLE_PROGRAMS, projection,
					"_id = ?", selectionArgs, null);
			if ((cursor != null) && cursor.moveToFirst()) {
				mProgrameInfo = new ProgramInfo();
				mProgrameInfo.logicNumber = cursor.getInt(cursor.getColumnIndex("LogicNumber"));
				mProgrameInfo.serviceType = cursor.getInt(cursor.getColumnIndex("ServiceType"));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return mProgrameInfo;
	}

	/**
	 * Holder for the two program columns that onReceive forwards to the reservation service.
	 */
	private static class ProgramInfo {
		public int logicNumber, serviceType;
	}

}
