/*
 * Stores live-search settings per transponder in the provider's transponder search-parameter table
 * and later restores them into a SearchParam. saveSearchParam encodes the settings shared by the
 * whole search into one comma-separated string ending in the "###" separator, appends each
 * transponder's NIT and BAT flags, and upserts one row per transponder in a single batch.
 * resumeSearchParam reads those rows back by transponder key. It parses the shared part once and
 * the per-transponder flags for every transponder. Both methods look up missing transponder keys
 * from frequency, modulation and symbol rate, and both need getInstance to have received a Context
 * first.
 */
package android.ccdt.dvb.utils;

import android.ccdt.config.Config;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.utils.ProgramUtils;
import android.ccdt.dvb.svc.SvcLiveSearch;
import android.ccdt.utils.DvbLog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class LiveSearchParamSaver {

	protected static final DvbLog sLog = new DvbLog(LiveSearchParamSaver.class);
	
	protected LiveSearchParamSaver() {
		mContext = null;
	}

	
	/**
	 * Marks where the shared settings end and the per-transponder NIT and BAT flags begin in each
	 * stored string.
	 */
	private static final String mCmnSplitStr = "###"; // for common param
	
	private static LiveSearchParamSaver msInstance = null;
	/**
	 * Replaced by any non-null context passed to getInstance; used for every provider query and
	 * transponder-key lookup.
	 */
	private Context mContext = null;

	/**
	 * Returns the single shared saver and creates it on first use. A null context on that first
	 * call yields null, and later calls with a non-null context swap in that context. Both project
	 * branches build the same class.
	 */
	public static LiveSearchParamSaver getInstance(Context context)
	{
		if (msInstance != null)
		{
			if (context != null)
				msInstance.mContext = context;
			return msInstance;
		}

		synchronized (SortKeyGenerator.class)
		{
			if (msInstance == null)
			{
				if (context == null)
				{
					sLog.LOGE("getInstance(), invalid context! ");
					return null;
				}
				String projectName = Config.getInstance().getProjectName();
				sLog.LOGD("getInstance(), ========= create instance of LiveSearchParamSaver =========. projectName="
						+ projectName);
				
				if ("Common".equalsIgnoreCase(projectName))
				{
					msInstance = new LiveSearchParamSaver();
				}
				else
				{
					sLog.LOGE("getInstance(), unknown project name!!! just use common.");
					msInstance = new LiveSearchParamSaver();
				}
			}
			if (msInstance != null && context != null)
			{
				msInstance.mContext = context;
			}
			return msInstance;
		}
	}
	
	
	/**
	 * Stores the settings for each usable transponder and returns 0 once the batch is submitted,
	 * or -1 when the parameter is null or the first network has no transponders. Bad networks and
	 * transponders are logged and skipped; they do not end the call.
	 */
	public int saveSearchParam(SvcLiveSearch.SearchParam searchParam)
	{
		if (searchParam != null 
				&& searchParam.networks.size() > 0 && searchParam.networks.get(0).tpList != null
				&& searchParam.networks.get(0).tpList.size() > 0)
		{}
		else
		{
			sLog.LOGE("saveSearchParam(), invalid param! searchParam=" + searchParam);
			return -1;
		}

		// Shared part layout: net id count and ids, service type count and types, then six flags
		// as 1 or 0. Example: net ids {10,20}, no service types and flags 1,0,0,1,1,0 give
		// "2,10,20,0,1,0,0,1,1,0###"; a transponder with NIT on and BAT off then stores
		// "2,10,20,0,1,0,0,1,1,0###1,0".
		String cmnParamStr = new String();
		if (searchParam.ValidNetId != null && searchParam.ValidNetId.size() > 0)
		{
			cmnParamStr += String.valueOf(searchParam.ValidNetId.size()) + ",";
			for (Integer netId : searchParam.ValidNetId)
				cmnParamStr += netId + ",";
		}
		else
			cmnParamStr += "0" + ",";
		if (searchParam.ValidServiceType != null && searchParam.ValidServiceType.size() > 0)
		{
			cmnParamStr += String.valueOf(searchParam.ValidServiceType.size()) + ",";
			for (Integer netId : searchParam.ValidServiceType)
				cmnParamStr += netId + ",";
		}
		else
			cmnParamStr += "0" + ",";
		cmnParamStr += String.valueOf(searchParam.bServiceTypeAdjustByElement ? 1 : 0) + ",";
		cmnParamStr += String.valueOf(searchParam.bServiceTypeAdjustByValueArea? 1 : 0) + ",";
		cmnParamStr += String.valueOf(searchParam.bTsidByPATOtherwiseSDT? 1 : 0) + ",";
		cmnParamStr += String.valueOf(searchParam.bSearchServiceFTA? 1 : 0) + ",";
		cmnParamStr += String.valueOf(searchParam.bSearchServiceScramble? 1 : 0) + ",";
		cmnParamStr += String.valueOf(searchParam.bDirectSearchServiceAfterNitFailed? 1 : 0) + mCmnSplitStr;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (SvcLiveSearch.NetworkParam network : searchParam.networks)
		{
			if (network.networkKey <= 0)
			{
				sLog.LOGE("saveSearchParam(), invalid network key! networkKey=" + network.networkKey
						+ ", network=" + network);
				continue;
			}
			
			for (SvcLiveSearch.TpParam tpParam : network.tpList)
			{
				// A transponder needs either a positive key, or positive frequency, symbol rate
				// and modulation so that its key can be looked up.
				if (tpParam.tpKey <= 0
						&& (tpParam.frequencyKHz <= 0 || tpParam.symbolRateKHz <= 0
						|| tpParam.modulation <= 0))
				{
					sLog.LOGE("saveSearchParam(), invalid transponder key! tpKey=" + tpParam.tpKey
							+ ", frequencyKHz=" + tpParam.frequencyKHz
							+ ", symbolRateKHz=" + tpParam.symbolRateKHz
							+ ", modulation=" + tpParam.modulation);
					continue;
				}
				// A positive tpKey is used as given; otherwise the key is looked up within the
				// network from the tuning values, and the transponder is skipped if none is found.
				int tpKey = tpParam.tpKey;
				if (tpKey <= 0)
				{
					tpKey = ProgramUtils.getTransponderKey(mContext, network.networkKey,
							tpParam.frequencyKHz, tpParam.modulation,
							tpParam.symbolRateKHz);
					if (tpKey <= 0)
					{
						sLog.LOGE("saveSearchParam(), failed to get tpKey! frequencyKHz=" + tpParam.frequencyKHz
								+ ", symbolRateKHz=" + tpParam.symbolRateKHz
								+ ", modulation=" + tpParam.modulation);
						continue;
					}
				}
				String programParamStr = cmnParamStr + String.valueOf(tpParam.bSearchNit ? 1 : 0) + ",";
				programParamStr += String.valueOf(tpParam.bSearchBat ? 1 : 0);
				sLog.LOGI(String.format("saveSearchParam(), tpKey=%d, tpParam=<%d,%d,%d>, str=[%s]",
						tpKey, tpParam.frequencyKHz, tpParam.modulation, tpParam.symbolRateKHz, programParamStr));
				final String[] selectionArgs = new String[]{
						String.valueOf(tpKey)
					};
				final String[] projections = new String[] { "_id" };
				// Looks for an existing row for this transponder: a found row is updated by its
				// _id, otherwise a new row is inserted.
				Cursor cur = mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS_SEARCH_PARAM,
						projections, "TransponderId = ? ", selectionArgs, null);
				
				if (cur != null && cur.moveToFirst())
				{
					int id = cur.getInt(cur.getColumnIndex("_id"));
					cur.close();
					
					ContentValues cvs = new ContentValues();
					cvs.put("SearchParamDesc", programParamStr);
					ops.add(ContentProviderOperation.
							newUpdate(Program.URI.TABLE_TRANSPONDERS_SEARCH_PARAM).
							withValues(cvs).
							withSelection("_id = ? ", 
									new String[]{String.valueOf(id)}).
							build());
				}
				else
				{
					if (cur != null)
						cur.close();
					
					ContentValues cvs = new ContentValues();
					cvs.put("TransponderId", tpKey);
					cvs.put("SearchParamDesc", programParamStr);

					ops.add(ContentProviderOperation.
							newInsert(Program.URI.TABLE_TRANSPONDERS_SEARCH_PARAM).
							withValues(cvs).
							build());
				}
			}
		}

		// All updates and inserts go to the provider in one applyBatch call; any Throwable is
		// printed and the method still returns 0.
		if (!ops.isEmpty())
		{
			try {
				mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * Fills searchParam from stored rows: the shared settings come from the first transponder's
	 * row, and the NIT and BAT flags come from each transponder's row. Unlike saving, any bad
	 * network or transponder, missing key or missing row stops the call with -1, possibly after
	 * some fields have already been filled.
	 */
	public int resumeSearchParam(SvcLiveSearch.SearchParam searchParam)
	{
		if (searchParam == null
				|| searchParam.networks.size() <= 0 || searchParam.networks.get(0).tpList == null
				|| searchParam.networks.get(0).tpList.size() <= 0)
		{
			sLog.LOGE("resumeSearchParam(), invalid param! searchParam=" + searchParam);
			return -1;
		}

		boolean bFillCmnSearchParam = false;
		for (SvcLiveSearch.NetworkParam network : searchParam.networks)
		{
			if (network.networkKey <= 0)
			{
				sLog.LOGE("resumeSearchParam(), invalid network key! networkKey=" + network.networkKey
						+ ", network=" + network);
				return -1;
			}
			
			for (SvcLiveSearch.TpParam tpParam : network.tpList)
			{
				if (tpParam.tpKey <= 0
						&& (tpParam.frequencyKHz <= 0 || tpParam.symbolRateKHz <= 0
						|| tpParam.modulation <= 0))
				{
					sLog.LOGE("resumeSearchParam(), invalid transponder key! tpKey=" + tpParam.tpKey
							+ ", frequencyKHz=" + tpParam.frequencyKHz
							+ ", symbolRateKHz=" + tpParam.symbolRateKHz
							+ ", modulation=" + tpParam.modulation);
					return -1;
				}
				int tpKey = tpParam.tpKey;
				if (tpKey <= 0)
				{
					tpKey = ProgramUtils.getTransponderKey(mContext, network.networkKey,
							tpParam.frequencyKHz, tpParam.modulation,
							tpParam.symbolRateKHz);
					if (tpKey <= 0)
					{
						sLog.LOGE("resumeSearchParam(), failed to get tpKey! frequencyKHz=" + tpParam.frequencyKHz
								+ ", symbolRateKHz=" + tpParam.symbolRateKHz
								+ ", modulation=" + tpParam.modulation);
						return -1;
					}
				}
				final String[] selectionArgs = new String[] {
						String.valueOf(tpKey)
				};
				final String[] projections = new String[] { "SearchParamDesc" };
				Cursor cur = mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS_SEARCH_PARAM,
						projections, "TransponderId = ? ", selectionArgs, null);
				if (cur != null && cur.moveToFirst())
				{
					String searchParamStr = cur.getString(cur.getColumnIndex("SearchParamDesc"));
					cur.close();
					if (searchParamStr == null || searchParamStr.length() <= 0)
					{
						sLog.LOGE("resumeSearchParam(), get search param failed! tpKey=" + tpKey
								+ ", searchParamStr=" + searchParamStr);
						return -1;
					}
					
					// Shared settings are parsed only once, from the first transponder that has a
					// row, and the ids are added to the lists already in searchParam. Example:
					// "2,10,20,0,1,0,0,1,1,0" adds net ids 10 and 20, reads a service-type count
					// of 0, then sets the six flags in saved order.
					if (!bFillCmnSearchParam)
					{
						bFillCmnSearchParam = true;
						
						String cmnParamStrSub = searchParamStr.substring(0, searchParamStr.indexOf(mCmnSplitStr));
						String[] cmnParams = cmnParamStrSub.split(",");
						int cmnIndex = 0;
						int cnt = Integer.parseInt(cmnParams[cmnIndex++]);
						for (int i = 0; i < cnt; ++i)
							searchParam.ValidNetId.add(Integer.parseInt(cmnParams[cmnIndex++]));
						cnt = Integer.parseInt(cmnParams[cmnIndex++]);
						for (int i = 0; i < cnt; ++i)
							searchParam.ValidServiceType.add(Integer.parseInt(cmnParams[cmnIndex++]));
						searchParam.bServiceTypeAdjustByElement = (Integer.parseInt(cmnParams[cmnIndex++]) != 0);
						searchParam.bServiceTypeAdjustByValueArea = (Integer.parseInt(cmnParams[cmnIndex++]) != 0);
						searchParam.bTsidByPATOtherwiseSDT = (Integer.parseInt(cmnParams[cmnIndex++]) != 0);
						searchParam.bSearchServiceFTA = (Integer.parseInt(cmnParams[cmnIndex++]) != 0);
						searchParam.bSearchServiceScramble = (Integer.parseInt(cmnParams[cmnIndex++]) != 0);
						searchParam.bDirectSearchServiceAfterNitFailed = (Integer.parseInt(cmnParams[cmnIndex++]) != 0);
					}
					
					// The text after the separator holds the transponder's NIT flag, then its BAT
					// flag; for example, "1,0" sets bSearchNit true and bSearchBat false.
					String prgParamStrSub = searchParamStr.substring(searchParamStr.indexOf(mCmnSplitStr) + mCmnSplitStr.length());
					String[] params = prgParamStrSub.split(",");
					int nIndex = 0;
					tpParam.bSearchNit = (Integer.parseInt(params[nIndex++]) != 0);
					tpParam.bSearchBat = (Integer.parseInt(params[nIndex++]) != 0);
				}
				else
				{
					sLog.LOGE("resumeSearchParam(), get search param failed! tpKey=" + tpKey);
					if (cur != null)
						cur.close();
					return -1;
				}
			}
		}

		return 0;
	}
	
}
