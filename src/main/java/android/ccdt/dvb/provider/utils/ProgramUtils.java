/*
 * Static helpers that run queries and inserts against the DVB program provider through the
 * context's content resolver, covering the program, transponder, network, bouquet and
 * element-stream tables and the program, bouquet-program and transponder views. Each method builds
 * a parameterised selection from its arguments, runs one or two queries and turns the rows into a
 * boolean, count, key, list or tuning structure, or hands back the live cursor. Methods that
 * return a Cursor leave closing it to the caller; the other methods close their cursors before
 * returning. Invalid input or a failed query is reported as false, -1 or null after a log line, so
 * callers must check for these values. The count helpers wrap the cursor helpers, and tuning
 * parameters can be built either from two table queries or from one joined view.
 */
package android.ccdt.dvb.provider.utils;

import android.ccdt.dvb.LivePlayHelper;
import android.ccdt.dvb.data.BouquetInfo;
import android.ccdt.dvb.data.Modulation;
import android.ccdt.dvb.data.ServiceType;
import android.ccdt.dvb.data.StLnb;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.provider.Program;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ProgramUtils {
	/**
	 * Shared logger used by every helper to report rejected arguments and failed or empty queries.
	 */
	private static final DvbLog sLog = new DvbLog(ProgramUtils.class);

	/**
	 * Reports whether a row with this _id exists in the program table; keys of zero or below are
	 * rejected without running a query.
	 */
	public static boolean isProgramKeyValid(Context context, int programKey) {
		if (context == null || programKey <= 0) {
			sLog.LOGE("isProgramKeyValid(), invalid param! context=" + context
					+ ", programKey=" + programKey);
			return false;
		}
		
		boolean ret = true;
		String[] selectionArgs = new String[] { String.valueOf(programKey) };
		String[] projection = new String[] { "_id" };

		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_PROGRAMS, projection, "_id = ? ",
				selectionArgs, null);
		// A null cursor and a cursor with no rows are both treated as a missing key, and the
		// cursor is still closed below in either case.
		if (cur == null || cur.moveToFirst() == false) {
			sLog.LOGE("isProgramKeyValid(), invalid program! key="
					+ programKey);
			ret = false;
		}

		if (cur!= null) {
			cur.close();
		}

		return ret;
	}
	/**
	 * Same existence check as for programs, applied to the transponder table.
	 */
	public static boolean isTpKeyValid(Context context, int tpKey) {
		if (context == null || tpKey <= 0) {
			sLog.LOGE("isTpKeyValid(), invalid param! context=" + context
					+ ", tpKey=" + tpKey);
			return false;
		}
		
		boolean ret = true;
		String[] selectionArgs = new String[] { String.valueOf(tpKey) };
		String[] projection = new String[] { "_id" };

		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_TRANSPONDERS, projection, "_id = ? ",
				selectionArgs, null);
		if (cur == null || cur.moveToFirst() == false) {
			sLog.LOGE("isTpKeyValid(), invalid transponder! key="
					+ tpKey);
			ret = false;
		}

		if (cur!= null) {
			cur.close();
		}

		return ret;
	}

	/**
	 * Same existence check, applied to the network table.
	 */
	public static boolean isNetworkKeyValid(Context context, int networkKey) {
		if (context == null || networkKey <= 0) {
			sLog.LOGE("isNetworkKeyValid(), invalid param! context=" + context
					+ ", networkKey=" + networkKey);
			return false;
		}
		
		boolean ret = true;
		String[] selectionArgs = new String[] { String.valueOf(networkKey) };
		String[] projection = new String[] { "_id" };

		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_NETWORKS, projection, "_id = ? ",
				selectionArgs, null);
		if (cur == null || cur.moveToFirst() == false) {
			sLog.LOGE("isNetworkKeyValid(), invalid network! key="
					+ networkKey);
			ret = false;
		}

		if (cur!= null) {
			cur.close();
		}

		return ret;
	}

	/**
	 * Returns true when at least one program has HdSdFLAG equal to 1, optionally limited to one
	 * service type; a null cursor counts as no match.
	 */
	public static boolean hasHdProgram(Context context, int serviceType) {
		if (context == null) {
			sLog.LOGW("hasHdProgram(), invalid param! context=" + context);
			return false;
		}

		String selection = null;
		String[] selectionArgs = null;

		// Only service types strictly between 0 and 255 add a type filter; 0, negatives and 255
		// all search every type.
		if (serviceType > 0
				&& serviceType < 255) {
			selection = "HdSdFLAG = ? and ServiceType = ? ";
			selectionArgs = new String[] {
					"1",
					String.valueOf(serviceType) };
		} else {
			selection = "HdSdFLAG = ? ";
			selectionArgs = new String[] { "1" };
		}

		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_PROGRAMS, new String[] { "_id" }, selection,
				selectionArgs, null);

		boolean ret = false;
		if (cur != null && cur.getCount() > 0) {
			ret = true;
		}

		if (cur != null) {
			cur.close();
		}

		return ret;
	}

	/**
	 * Counterpart of the HD check that matches every program whose HdSdFLAG is anything other than
	 * 1.
	 */
	public static boolean hasSdProgram(Context context, int serviceType) {
		if (context == null) {
			sLog.LOGW("hasHdProgram(), invalid param! context=" + context);
			return false;
		}

		String selection = null;
		String[] selectionArgs = null;

		if (serviceType > 0
				&& serviceType < 255) {
			selection = "HdSdFLAG != ? and ServiceType = ? ";
			selectionArgs = new String[] {
					"1",
					String.valueOf(serviceType) };
		} else {
			selection = "HdSdFLAG != ? ";
			selectionArgs = new String[] { "1" };
		}

		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_PROGRAMS, new String[] { "_id" }, selection,
				selectionArgs, null);

		boolean ret = false;
		if (cur != null && cur.getCount() > 0) {
			ret = true;
		}

		if (cur != null) {
			cur.close();
		}

		return ret;
	}

	/**
	 * Gives -1 rather than 0 when the cursor is null, so a caller can tell a rejected type or
	 * failed query from a type that simply has no programs.
	 */
	public static int getProgramCountByServiceType(Context context,
			int serviceType) {
		Cursor cur = getProgramByServiceType(context, serviceType);
		int count = -1;

		if (cur != null) {
			count = cur.getCount();
			cur.close();
		}

		return count;
	}
	
	/**
	 * Returns an open cursor over the bouquet-program view ordered by SortKey, or null for a null
	 * context or a key of zero or below; the caller must close it.
	 */
	public static Cursor getProgramsByBouquetKey(Context context,
			int bouquetKey, String[] projection, int serviceType) {

		if (context == null || bouquetKey <= 0) {
			sLog.LOGW("getProgramsByBouquetKey(), get porgrams failed! context="
					+ context);
			return null;
		}

		String selection = null;
		String[] selectionArgs = null;

		// As in the HD and SD checks, a service type outside the open range 0 to 255 drops the
		// type filter and returns every program in the bouquet.
		if (serviceType > 0
				&& serviceType < 255) {
			selection = "BouquetKey = ? and ServiceType = ?";
			selectionArgs = new String[] { String.valueOf(bouquetKey),
					String.valueOf(serviceType) };
		} else {
			selection = "BouquetKey = ?";
			selectionArgs = new String[] { String.valueOf(bouquetKey) };
		}

		Cursor cur = context.getContentResolver().query(
				Program.URI.VIEW_BOUQUET_PROGRAMS, projection, selection, selectionArgs,
				"SortKey");
		return cur;
	}

	/**
	 * Overload that always adds an HdSdFLAG match; hdSDFlag is passed through as given without a
	 * range check.
	 */
	public static Cursor getProgramsByBouquetKey(Context context,
			int bouquetKey, String[] projection, int serviceType, int hdSDFlag) {

		if (context == null || bouquetKey <= 0) {
			sLog.LOGW("getProgramsByBouquetKey(), get porgrams failed! context="
					+ context);
			return null;
		}

		String selection = null;
		String[] selectionArgs = null;

		if (serviceType > 0
				&& serviceType < 255) {
			selection = "BouquetKey = ? and ServiceType = ? and HdSdFLAG = ? ";
			selectionArgs = new String[] { String.valueOf(bouquetKey),
					String.valueOf(serviceType), String.valueOf(hdSDFlag) };
		} else {
			selection = "BouquetKey = ? and HdSdFLAG = ? ";
			selectionArgs = new String[] { String.valueOf(bouquetKey),
					String.valueOf(hdSDFlag) };
		}

		Cursor cur = context.getContentResolver().query(
				Program.URI.VIEW_BOUQUET_PROGRAMS, projection, selection,
				selectionArgs, "SortKey");

		return cur;
	}

	/**
	 * Returns null when the context is null or the query yields no cursor, and an empty list when
	 * the bouquet table has no rows.
	 */
	public static ArrayList<BouquetInfo> getAllBouquetInfo(Context context) {

		if (context == null) {
			sLog.LOGE("getAllBouquetInfo(), invalid param! context=" + context);
			return null;
		}

		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_BOUQUETS, null, null, null, null);
		ArrayList<BouquetInfo> retBouquetInfoList = null;

		if (cur != null) {
			retBouquetInfoList = new ArrayList<BouquetInfo>();
			
			if (cur.getCount() > 0) {
				// Column indexes are looked up once before the loop, because every row shares the
				// same column layout.
				int keyIdx = cur.getColumnIndex("_id");
				int bqtIdIdx = cur.getColumnIndex("BouquetId");
				int bqtNameIdx = cur.getColumnIndex("BouquetName");
				int bqtVersionIdx = cur.getColumnIndex("BatVersion");

				// A fresh cursor sits before the first row, so moveToNext visits every row
				// starting with the first.
				while (cur.moveToNext()) {
					BouquetInfo bqt = new BouquetInfo();
					bqt.bouquetKey = cur.getInt(keyIdx);
					bqt.bouquetId = cur.getInt(bqtIdIdx);
					bqt.bouquetName = cur.getString(bqtNameIdx);
					bqt.batVersion = cur.getInt(bqtVersionIdx);

					retBouquetInfoList.add(bqt);
				}
			}
		}

		if (cur != null) {
			cur.close();
		}

		return retBouquetInfoList;
	}

	/**
	 * Only 255 is rejected here, so 0 or a negative type still runs a query and matches rows whose
	 * ServiceType equals that value; results are ordered by LogicNumber.
	 */
	public static Cursor getProgramByServiceType(Context context, int serviceType) {

		if (context == null || serviceType == 255) {
			sLog.LOGE("getProgramsByServiceType(), invalid param! serviceType="
					+ serviceType);
			return null;
		}

		String[] selectionArgs = { String.valueOf(serviceType) };
		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_PROGRAMS, null, "ServiceType = ?",
				selectionArgs, "LogicNumber");
		return cur;
	}

	/**
	 * Returns -1 when the element-stream cursor is null, keeping a rejected argument or failed
	 * query separate from a count of 0.
	 */
	public static int getElementStreamCountByProgramKey(Context context,
			int programKey, int esType) {

		Cursor cur = getElementStreamByProgramKey(context, programKey,
				esType);
		int count = -1;

		if (cur != null) {
			count = cur.getCount();
			cur.close();
		}

		return count;
	}

	/**
	 * esType must lie in 0 to 4 and programKey must be positive; the program key is matched
	 * against the ProgramId column of the element-stream table.
	 */
	public static Cursor getElementStreamByProgramKey(Context context,
			int programKey, int esType) {
		if (context == null || programKey <= 0 || esType < 0
				|| esType >= 5) {
			sLog.LOGE("getElementStreamByProgramKey(), invalid param! programKey="
					+ programKey + ", esType=" + esType);
			return null;
		}

		String[] selectionArgs = { String.valueOf(programKey),
				String.valueOf(esType) };
		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_ELEMENT_STREAM, null,
				"ProgramId = ? AND Type = ?", selectionArgs, null);
		return cur;
	}
	
	/**
	 * Chooses the comparison operator that getFavorite places between FavoriteFlag and the
	 * requested value.
	 */
	public enum FavorFilterType {
		Equals,
		NotEquals,
		BigThan,
		SmallThan,
		BigOrEquals,
		SmallOrEquals

	}

	/**
	 * Builds a condition of the form "FavoriteFlag <op> ?", for example BigThan with favorValue 0
	 * gives "FavoriteFlag > ?" with argument "0", and adds a ServiceType match when that type is
	 * valid.
	 */
	public static Cursor getFavorite(Context context, int serviceType, int favorValue, FavorFilterType favorType) {
		if (context == null) {
			sLog.LOGE("getFavoriteByServiceType(), invalid param! ");
			return null;
		}
		Cursor cur = null;

		String selection = "FavoriteFlag";
		switch (favorType) {
		case Equals:
			selection += " = ? ";
			break;
		case NotEquals:
			selection += " != ? ";
			break;
		case BigThan:
			selection += " > ? ";
			break;
		case SmallThan:
			selection += " < ? ";
			break;
		case BigOrEquals:
			selection += " >= ? ";
			break;
		case SmallOrEquals:
			selection += " <= ? ";
			break;
		default:
			break;
		}
		String[] selectionArgs = null;

		// The argument array has to follow placeholder order, so favorValue comes first and
		// serviceType second when the type condition is appended.
		if (ServiceType.isServiceTypeValid(serviceType)) {
			selection += " AND ServiceType = ? ";
			selectionArgs = new String[] { String.valueOf(favorValue), String.valueOf(serviceType)};
		} else {
			selectionArgs = new String[] { String.valueOf(favorValue) };
		}

		// Queries the program view rather than the program table and sorts by the order string for
		// the by-sort-key play list.
		cur = context.getContentResolver().query(Program.URI.VIEW_PROGRAMS, null,
				selection, selectionArgs, LivePlayHelper.PlayListOrder.BySortKey.getOrderString());

		return cur;
	}

	/**
	 * Only modulation is range-checked, to 1 through 11; networkKey, frequency and symbol rate are
	 * stored as given.
	 */
	public static int insertTransponder(Context context, int networkKey,
			int frequencyKHz, int modulation, int symbolRateKHz) {
		if (context == null || modulation < 1
				|| modulation >= 12) {
			sLog.LOGE("insertTransponder() invalid param! frequencyKHz"
					+ frequencyKHz + ", modulation=" + modulation
					+ ", symbolrateKHz=" + symbolRateKHz);
			return -1;
		}

		ContentValues newTpValue = new ContentValues();
		newTpValue.put("NetworksId", networkKey);
		newTpValue.put("Frequency", frequencyKHz);
		newTpValue.put("Modulation", modulation);
		newTpValue.put("SymbolRate", symbolRateKHz);

		Uri retUri = context.getContentResolver().insert(
				Program.URI.TABLE_TRANSPONDERS, newTpValue);

		if (retUri == null) {
			sLog.LOGE("insertTransponder(), insert tp failed!");
			return -1;
		}
		// The provider's returned URI ends with the new row id, so a URI ending in "/17" yields
		// key 17; a non-numeric last segment would make Integer.valueOf throw
		// NumberFormatException.
		int newTpKey = Integer.valueOf(retUri.getLastPathSegment());
		return newTpKey;
	}

	/**
	 * Collects the keys of every transponder in one network whose frequency lies within the
	 * inclusive range between the two frequencies; modulation and symbolrateKHz appear only in the
	 * error log and do not filter the query.
	 */
	public static List<Integer> getTransponderKeyList(Context context, 
			int networkKey, int firstFrequencyKHz, int secondFrequencyKHz,
			int modulation, int symbolrateKHz) {
		
		if (firstFrequencyKHz <= 0 || secondFrequencyKHz <= 0 
				|| networkKey <= 0 || context == null) {
			sLog.LOGE("getTransponderKeyList(), invalid param! firstFrequencyKHz="
					+ firstFrequencyKHz + ", secondFrequencyKHz=" + secondFrequencyKHz
					+ ", networkKey=" + networkKey + ", modulation=" + modulation
					+ ", symbolrateKHz=" + symbolrateKHz);
			return null;
		}

		String selection = "NetworksId = ? AND "
				+ "Frequency >= ?" 
				+ " AND " + "Frequency <= ?";
		String[] selectionArgs = new String[3];
		selectionArgs[0] = "" + networkKey;
		// The bounds are put in ascending order so that either argument order works, for example
		// 474000 and 306000 give the range 306000 to 474000.
		if (firstFrequencyKHz >= secondFrequencyKHz) {
			selectionArgs[1] = "" + secondFrequencyKHz;
			selectionArgs[2] = "" + firstFrequencyKHz;
		}
		else {
			selectionArgs[1] = "" + firstFrequencyKHz;
			selectionArgs[2] = "" + secondFrequencyKHz;
		}
		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_TRANSPONDERS, null, selection,
				selectionArgs, null);
		if (cur == null) {
			sLog.LOGE("getTransponderKeyList(), query tp failed! ");
			return null;
		}		

		List<Integer> tpKeyList = new ArrayList<Integer>();		
		while (cur.moveToNext()) {
			tpKeyList.add(cur.getInt(cur.getColumnIndex("_id")));
		}
		cur.close();	
		
		return tpKeyList;		
	}	

	/**
	 * Finds a transponder by an exact match on network, frequency, modulation and symbol rate,
	 * returning the first matching _id or -1; zero is accepted for every numeric argument and only
	 * negatives are rejected.
	 */
	public static int getTransponderKey(Context context, int networkKey,
			int frequencyKHz, int modulation, int symbolRateKHz) {

		if (context == null || networkKey < 0 || frequencyKHz < 0
				|| modulation < 0 || symbolRateKHz < 0) {
			sLog.LOGE("getTransponderKey(), invalid param! networkId="
					+ networkKey + ", frequencyKHz=" + frequencyKHz 
					+ ", modulation=" + modulation + ", symbolRateKHz="
					+ symbolRateKHz);

			return -1;
		}
				
		String[] selectionArgs = new String[] { String.valueOf(networkKey),
				String.valueOf(frequencyKHz), String.valueOf(modulation),
				String.valueOf(symbolRateKHz) };
		String[] projection = new String[] { "_id" };
		int key = -1;

		Cursor cur = context.getContentResolver().query(
				Program.URI.TABLE_TRANSPONDERS, projection,
				"NetworksId = ?" + 
				" AND " + "Frequency = ?"
						+ " AND " + "Modulation = ?" 
						+ " AND " + "SymbolRate = ? ", 
						selectionArgs, null);

		if (cur != null && cur.moveToFirst()) {
			key = cur.getInt(cur.getColumnIndex("_id"));
			cur.close();
		} else {
			sLog.LOGW("getTransponderKey(), query tp failed! networkKey="
					+ networkKey + ", freqKHz=" + frequencyKHz + ", modulation="
					+ modulation + ", symbolRateKHz=" + symbolRateKHz);

			if (cur != null) {
				cur.close();
			}
		}

		return key;
	}

	/**
	 * Builds tuning parameters in two steps: the transponder row first, then, for satellite
	 * modulations only, the LNB settings from the owning network row.
	 */
	public static StTunerLockParam getTransponderByTpKey(Context context,
			int tpKey) {
		String[] tpselectionArgs = new String[] { String.valueOf(tpKey) };

		Cursor tpCur = context.getContentResolver().query(
				Program.URI.TABLE_TRANSPONDERS, null,
				"_id = ? ", tpselectionArgs, null);

		if (tpCur == null || tpCur.moveToFirst() == false) {
			sLog.LOGE("getTransponderByTpKey(), query transponder failed! tpKey="
					+ tpKey);
			if (tpCur != null) {
				tpCur.close();
			}
			return null;
		}

		StTunerLockParam lockParam = new StTunerLockParam();
		lockParam.tpParam = CursorToData.CursorTo_StTransponder(tpCur, null);
		// NetworksId has to be read before tpCur is closed, because the network lookup further
		// down needs it after the cursor is gone.
		int networkKey = tpCur.getInt(tpCur
				.getColumnIndex("NetworksId"));
		tpCur.close();

		if (lockParam.tpParam == null || !lockParam.tpParam.isValid()) {
			sLog.LOGE("getTransponderByTpKey(), get tp from cursor failed! ");
			return null;
		}

		// Non-satellite transponders need no LNB, so they return here with only the transponder
		// part filled in.
		if (!Modulation.isSatellite(lockParam.tpParam.modulation)) {
			return lockParam;
		}

		if (networkKey <= 0) {
			sLog.LOGE("getTransponderByTpKey(), transponder not belong to any network. tpKey="
					+ tpKey + ", tpParam=" + lockParam.tpParam);
			return null;
		}

		String[] selectionArgs = new String[] { String.valueOf(networkKey) };
		Cursor networkCur = context.getContentResolver().query(
				Program.URI.TABLE_NETWORKS, null,
				"_id" + " = ? ", selectionArgs, null);

		if (networkCur == null || networkCur.moveToFirst() == false) {
			sLog.LOGE("getTransponderByTpKey(), query network failed! networkKey="
					+ networkKey);
			if (networkCur != null) {
				networkCur.close();
			}
			return null;
		}

		StLnb lnbParam = CursorToData.CursorTo_StLnb(networkCur, null);
		networkCur.close();

		// LNB use is enabled only when the network row yields an LNB that passes its own validity
		// check; otherwise lnbParam is left unset.
		lockParam.bUseLnb = (lnbParam == null ? false : lnbParam.isValid());
		if (lockParam.bUseLnb) {
			lockParam.lnbParam = lnbParam;
		}

		return lockParam;
	}

	/**
	 * Reads the transponder and network columns together from the joined transponder view in one
	 * query, instead of the two separate lookups used by getTransponderByTpKey.
	 */
	public static StTunerLockParam getLockParamByTpKey(Context context,
			int tpKey) {
		if (context == null || tpKey <= 0) {
			sLog.LOGE("getLockParamByTpKey(), invalid param! context="
					+ context + ", tpKey=" + tpKey);
			return null;
		}

		String[] selectionArgs = new String[] { String.valueOf(tpKey) };

		Cursor tpAndNetCur = context.getContentResolver().query(
				Program.URI.VIEW_TRANSPONDERS, null,
				"_id = ?", selectionArgs, null);

		if (tpAndNetCur == null || tpAndNetCur.moveToFirst() == false) {
			sLog.LOGE("getLockParamByTpKey(), query tp view failed! tpKey="
					+ tpKey);
			if (tpAndNetCur != null) {
				tpAndNetCur.close();
			}
			return null;
		}

		StTunerLockParam lockParam = CursorToData
				.CursorTo_StTunerLockParam(tpAndNetCur, null);
		// The NIT version is copied from the view row onto the transponder part after conversion,
		// while the cursor is still open.
		lockParam.tpParam.nNITVersion = tpAndNetCur
				.getInt(tpAndNetCur
						.getColumnIndex("NitVersion"));
		tpAndNetCur.close();

		return lockParam;
	}

	/**
	 * Fills a service identity from the ServiceId, TsId and OrgNetId columns of one program row,
	 * or returns null when the key is not found.
	 */
	public static StServiceIdent getServiceIdentByProgramKey(Context context,
			int programKey) {
		if (context == null || programKey <= 0) {
			sLog.LOGE("getServiceIdentByProgramKey(), invalid param! context="
					+ context + ", tpKey=" + programKey);
			return null;
		}

		String[] selectionArgs = new String[] { String.valueOf(programKey) };
		String[] projection = new String[] { "ServiceId",
				"TsId", "OrgNetId" };

		Cursor programCur = context.getContentResolver()
				.query(Program.URI.TABLE_PROGRAMS,
						projection, "_id = ?",
						selectionArgs, null);

		if (programCur == null || programCur.moveToFirst() == false) {
			sLog.LOGE("getServiceIdentByProgramKey(), query program failed! programKey="
					+ programKey);
			if (programCur != null) {
				programCur.close();
			}
			return null;
		}

		StServiceIdent retServIdent = new StServiceIdent();
		retServIdent.serviceId = programCur.getInt(programCur
				.getColumnIndex("ServiceId"));
		retServIdent.transportStreamId = programCur.getInt(programCur
				.getColumnIndex("TsId"));
		retServIdent.originalNetworkId = programCur.getInt(programCur
				.getColumnIndex("OrgNetId"));

		programCur.close();

		return retServIdent;
	}

	/**
	 * Returns the program's LogicNumber, or -1 for a bad argument or an unknown key.
	 */
	public static int getLogicNumberByProgramKey(Context context,
			int programKey) {
		if (context == null || programKey <= 0) {
			sLog.LOGE("getServiceIdentByProgramKey(), invalid param! context="
					+ context + ", tpKey=" + programKey);
			return -1;
		}

		String[] selectionArgs = new String[] { String.valueOf(programKey) };
		String[] projection = new String[] { "LogicNumber" };

		Cursor programCur = context.getContentResolver()
				.query(Program.URI.TABLE_PROGRAMS,
						projection, "_id = ?",
						selectionArgs, null);

		if (programCur == null || programCur.moveToFirst() == false) {
			sLog.LOGE("getLogicNumberByProgramKey(), query program failed! programKey="
					+ programKey);
			if (programCur != null) {
				programCur.close();
			}
			return -1;
		}

		int colIdx = programCur.getColumnIndex("LogicNumber");
		int lcn = -1;
		if (colIdx >= 0) {
			lcn = programCur.getInt(colIdx);
			programCur.close();
		}

		return lcn;
	}

	/**
	 * Returns the distinct frequencies of programs in the program view, optionally filtered by
	 * service type, network or both; it returns null on a null context, a failed query or no
	 * matching rows.
	 */
	public static Integer[] getServiceFrequencyList(Context context,
			Integer serviceType, Integer networkKey) {

		Integer[] retFreqArray = null;
		if (context == null) {
			sLog.LOGE("getServiceFrequencyList(), invalid param! context="
					+ context);
			return retFreqArray;
		}

		String tmpSelection = "";
		List<String> tmpSelectionArgs = new LinkedList<String>();

		// selection and selection args string.
		if (serviceType != null && serviceType != 0
				&& serviceType != 255) {
			tmpSelection += "ServiceType = ? ";

			tmpSelectionArgs.add(String.valueOf(serviceType));
		}

		if (networkKey != null && networkKey > 0) {
			// The conjunction is inserted only when a type condition already exists, so a
			// network-only filter reads "NetworksId = ? " with no leading "and".
			if (tmpSelection.length() > 0) {
				tmpSelection += " and ";
			}
			tmpSelection += "NetworksId = ? ";

			tmpSelectionArgs.add(String.valueOf(networkKey));
		}

		// truely selection
		String selection = null;
		String[] selectionArgs = null;

		// With no filters, selection and selectionArgs both stay null, so the query returns every
		// row of the view.
		if (tmpSelection.length() > 0) {
			selection = tmpSelection;
		}
		if (tmpSelectionArgs.isEmpty() == false) {
			selectionArgs = tmpSelectionArgs.toArray(new String[tmpSelectionArgs.size()]);
		}

		String[] projection = new String[] { "Frequency" };
		Cursor cur = context.getContentResolver().query(Program.URI.VIEW_PROGRAMS,
				projection, selection, selectionArgs, null);

		if (cur == null) {
			sLog.LOGE("getServiceFrequencyList(), query failed! context="
					+ context + "serviceType=" + serviceType + ", networkKey="
					+ networkKey);

			return retFreqArray;
		} else if (cur.moveToFirst() == false) {
			sLog.LOGE("getServiceFrequencyList(), query empty! context="
					+ context + "serviceType=" + serviceType + ", networkKey="
					+ networkKey);
			cur.close();

			return retFreqArray;
		}

		final int freqColIdx = cur.getColumnIndex("Frequency");
		// The set removes repeats because many programs share one frequency; rows at 474000,
		// 474000 and 482000 give two entries, and the array is not sorted.
		Set<Integer> freqencySet = new HashSet<Integer>();
		// A do-while is used because moveToFirst above has already placed the cursor on the first
		// row.
		do {
			freqencySet.add(cur.getInt(freqColIdx));
		} while (cur.moveToNext());
		cur.close();

		retFreqArray = freqencySet.toArray(new Integer[freqencySet.size()]);
		return retFreqArray;
	}

}
