/*
 * In finish, TV (type 1) and radio (type 2) programs are each numbered separately from 1 in
 * ascending service id order. All other types count from 10001, keeping them apart from the first
 * two groups while those stay below 10001. getProgramLogicNumber returns 1111 for every program,
 * so the real numbers come only from finish.
 */
package android.ccdt.dvb.utils;

import android.ccdt.dvb.data.StChannel;
import android.content.Context;

class LogicNumberGenerator_V200R302AnGuang extends LogicNumberGenerator {
	@Override
	public void prepare(Context context, int flag) {
		super.prepare(context, flag);
	}
	
	@Override
	public void finish(int flag) {
		String selection;
		String[] selectionArgs; 
		String keyColumn = "ServiceId";
		String order = "ServiceId"+" ASC";
		
		// service type 1: digital tv
		selectionArgs = new String[] {String.valueOf(1)};
		selection = "ServiceType"+" = ?";
		sLog.LOGD("finish(), re-sort logic number for tv");
		resetProgramLogicNum(keyColumn, selection, selectionArgs, order, 1);
		
		// service type 2: digital radio
		selectionArgs = new String[] {String.valueOf(2)};
		selection = "ServiceType"+" = ?";
		sLog.LOGD("finish(), re-sort logic number for audio");
		resetProgramLogicNum(keyColumn, selection, selectionArgs, order, 1);
		
		selectionArgs = new String[] {String.valueOf(1)
				, String.valueOf(2)};
		// Selects every service type other than 1 and 2.
		selection = "ServiceType"+" != ? AND "+"ServiceType"+" != ? ";
		sLog.LOGD("finish(), re-sort logic number for others");
		resetProgramLogicNum(keyColumn, selection, selectionArgs, order, 10001);
	}
	
	@Override
	public void reset() {
		super.reset();
	}
	
	public int getProgramLogicNumber(StChannel program) {
		//reserved
		return 1111;
	}
	
}
