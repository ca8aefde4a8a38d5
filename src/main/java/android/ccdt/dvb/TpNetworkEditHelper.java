/*
 * Keeps one shared helper that reads and edits network and transponder rows in the program content
 * provider, and reads program rows by transponder. getInstance builds the instance once; later
 * calls with a non-null Context replace the stored Context, which every provider call goes
 * through. Inserts take a logic number from the shared LogicNumberGenerator, which is prepared
 * again just before each use. Multi-row deletes and reordering are sent as one applyBatch. The
 * default network id comes from a Settings.System key and feeds getDefaultSNetwork, getDefaultTps,
 * getDefaultSNetworkName and getFirstSNetworkId. Cursors returned to callers stay open until the
 * caller closes them.
 */
package android.ccdt.dvb;

import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.utils.LogicNumberGenerator;
import android.ccdt.utils.DvbLog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TpNetworkEditHelper {
	// MACROS FOR TAG
	private static DvbLog sLog = new DvbLog(TpNetworkEditHelper.class);

	// MACROS FOR CONSTS
	public static final int MAX_NETWORKS_NUM = 125;
	// Settings key of the default network
	public static final String DEFAULT_NETWORK_ID = "defaultNetworkId";
	
	/**
	 * Bound to msSelection, so network list queries return only rows whose _id is at least the
	 * DVB_S begin key defined in Program.DefaultNetwork.
	 */
	private static final String[] msSelectionArgs = { String
			.valueOf(Program.DefaultNetwork.DVB_S_BEGIN_KEY.getKey()) };

	/**
	 * Network lists are ordered by the same LogicNumber column that switchLogicNumber rewrites, so
	 * a reorder shows on the next query.
	 */
	private static final String msNetWorkSortBy = "LogicNumber";

	// MACROS FOR FILTERING BY ID/NAME
	private static final String msSelection = "_id >= ?";

	/**
	 * Non-static holder that getDefaultSNetwork fills from one network row. It needs an enclosing
	 * helper instance to be created, and it keeps keyId -1 and an empty name until filled.
	 */
	public final class Network {
		public int keyId = -1;

		public String networkName = "";

	}

	// *************************************************************
	// MEMBERS
	// *************************************************************
	// Context for provider reference
	private Context mContext = null;

	/**
	 * Volatile so that the unlocked null check in getInstance sees a fully built instance.
	 */
	private static volatile TpNetworkEditHelper msInstance = null;

	private LogicNumberGenerator mLogicNumGen = null;

	// *************************************************************
	// FUNCTIONS
	// *************************************************************
	private TpNetworkEditHelper(Context context) {
		// Throws a RuntimeException on a null Context, so a built instance always starts with a
		// usable Context.
		if (null == context) {
			sLog.LOGE("TpNetworkEditHelper(), invalid Context!");
			throw new RuntimeException("TpNetworkEditHelper(), invalid Context!");
		}

		// A new instance always has a null generator here, so this runs once per construction and
		// prepares the generator with the first Context.
		if (null == mLogicNumGen) {
			mLogicNumGen = LogicNumberGenerator.getInstance();
			mLogicNumGen.prepare(context, 0);
		}

		mContext = context;
	}

	/**
	 * Double-checked creation: the lock is taken only while no instance exists. A null Context is
	 * accepted only after the instance exists; on the first call it throws.
	 */
	public static TpNetworkEditHelper getInstance(Context context) {
		if (null != msInstance) {
			if (null != context) {
				msInstance.mContext = context;
			}
		} else {

			synchronized (TpNetworkEditHelper.class) {
				if (null == msInstance) {
					if (null != context) {
						sLog.LOGD("getInstance(), ========= create new instance ========= context=" +  context);
						msInstance = new TpNetworkEditHelper(context);
					} else {
						sLog.LOGE("getInstance(), invalid Context!");
						throw new RuntimeException("getInstance(), invalid Context!");
					}
				} else {
					if (null != context) {
						msInstance.mContext = context;
					}
				}
			}
		}

		assert (null != msInstance);
		return msInstance;
	}


	public Cursor getAllTps() {
		Cursor retCursor = null;
		if (null != mContext) {
			// Unfiltered and unsorted, so row order is whatever the provider returns.
			retCursor=mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS, null, null, null, null);
		} 
		return  retCursor;
	}
	
	// get all TPS of a certain network
	public Cursor getTpsByNetworkId(int id) {
		Cursor tpsCursor = null;

		if (null != mContext ) {
			String[] selectionArgs = { String.valueOf(id) };
			// Ordered by LogicNumber ascending, which is the order switchLogicNumber expects its
			// cursor positions to follow.
			tpsCursor=mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS, null, "NetworksId = ?",selectionArgs
					,"LogicNumber ASC ") ;
		}

		return tpsCursor;
	}

	/**
	 * sortBy is passed through as the ORDER BY text; null leaves the order to the provider.
	 */
	public Cursor getTpsByNetworkId(int id, String sortBy) {
		Cursor tpsCursor = null;

		if (null != mContext) {
			String[] selectionArgs = { String.valueOf(id) };
			tpsCursor=mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS, null, "NetworksId = ?",selectionArgs,sortBy) ;
		}

		return tpsCursor;
	}

	public int editTp(int frequency, int symbolRate, int polar,int tpId) {
		
		// Stays -1 only without a Context; otherwise it holds the provider's updated-row count,
		// which is 0 when tpId matches no row.
		int result=-1;
		
		if (mContext != null) {
			ContentValues updateNetworkCvs = new ContentValues();
					
			updateNetworkCvs.put("Frequency", frequency);
			updateNetworkCvs.put("SymbolRate", symbolRate);
			// The polarization value is stored in the Modulation column; getTPInfo shows 6 as H
			// and 7 as V.
			updateNetworkCvs.put("Modulation", polar);

			
			String seclection = "_id = ?";
			
			String[] selectionArgs = { String.valueOf(tpId) };
			
			result = mContext.getContentResolver().update(
					Program.URI.TABLE_TRANSPONDERS, updateNetworkCvs, seclection, selectionArgs);
		} 
		return result;
	}

	public int deleteTp(int tpId)
	{
		int result=-1;
		
		if (mContext != null)
		{
			// Only rows with DeleteLevel below 7 are removed, so for a row at level 7 or above the
			// returned count is 0 and the row stays.
			String seclection = "_id = ? and DeleteLevel < ? ";
			String[] selectionArgs = { String.valueOf(tpId)
					,  String.valueOf(7)};
			sLog.LOGD("deleteTp in keyId = " + tpId);
			sLog.LOGD("deleteTp in seclection = " + seclection);
			result = mContext.getContentResolver().delete(
					Program.URI.TABLE_TRANSPONDERS, seclection, selectionArgs);
		} 

		return result;
	}
	
	/**
	 * Queues one delete per id with the same DeleteLevel rule and applies them in one batch. It
	 * returns 0 once the batch is applied, however many rows matched, and an empty array gives an
	 * empty batch and also 0. It returns -1 for a null array or a failed batch.
	 */
	public int deleteTps(int[] allKeyIds)
	{
		int result=-1;
		if (mContext != null)
		{
			if(null==allKeyIds)
			{
				sLog.LOGE("deleteTps allKeyIds = null !!");
			}else
			{
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				String seclection;
				String[] selectionArgs;
				// delete all transponders one by one
				for (int keyId : allKeyIds) {
					seclection = "_id = ? and DeleteLevel < ? ";

					selectionArgs = new String[]{ String.valueOf(keyId)
							, String.valueOf(7)};
					
					ops.add(ContentProviderOperation
							.newDelete(Program.URI.TABLE_TRANSPONDERS)
							.withSelection(seclection,
									selectionArgs).build());
				}

				try {
					// The authority string must name the provider behind Program.URI, or the batch
					// cannot be applied.
					mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
					result=0;
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the new transponder's row id, or -1 when there is no Context or no network row with
	 * id superNet.
	 */
	public int addTp(int frequency, int symbolRate, int polar, int superNet) {
		int result = -1;
		
		if (mContext != null) {
			// first check the given network id is valid.
			if (!isNetworkIdExist(superNet)) {
				sLog.LOGE("netWorkId not exist !! netWorkId = " + superNet);			

			}else
			{
				ContentValues insertTpCvs = new ContentValues();
				
				insertTpCvs.put("Frequency", frequency);
				insertTpCvs.put("SymbolRate", symbolRate);
				insertTpCvs.put("Modulation", polar);
				insertTpCvs.put("NetworksId", superNet);
				// The generator gives the transponder a logic number within superNet. It is shared,
				// and a scan or a program delete resets it, so it is prepared again here.
				mLogicNumGen.prepare(mContext, 0);
				insertTpCvs.put("LogicNumber", mLogicNumGen.getTransponderLogicNumber(superNet, -1));
				
				Uri res=mContext.getContentResolver().insert(
						Program.URI.TABLE_TRANSPONDERS, insertTpCvs);
				
				// The provider's insert URI ends in the new row id, which is parsed as the result.
				result=Integer.parseInt(res.getLastPathSegment());
			}	
		}

		return result;
	}

	// from TS table to Program table
	public Cursor getProgramsByTpId(int tpKey) {
		Cursor ret = null;

		if (null != mContext) {

			String[] selectionArgs = { String.valueOf(tpKey) };
			
			// Programs are matched by their TransponderId column, which holds a transponder _id.
			ret=mContext.getContentResolver().query(Program.URI.TABLE_PROGRAMS, null,
					"TransponderId = ?", selectionArgs,null);
		}

		return ret;
	}

	public Cursor getAllSNetworks() {
		Cursor networkCur = null;

		if (null != mContext) {
			networkCur = mContext.getContentResolver().query(Program.URI.TABLE_NETWORKS, null,
					msSelection, msSelectionArgs, msNetWorkSortBy);
		}

		return networkCur;
	}

	
	public Cursor getAllSelectedSNetworks() {
		Cursor networkCur = null;
		// Adds SelectionFlag = 1 to the range filter, so only flagged networks at or above the
		// begin key are returned.
		String selection = msSelection + " and SelectionFlag = 1";
		if (null != mContext) {
			networkCur = mContext.getContentResolver().query(Program.URI.TABLE_NETWORKS, null,
					selection, msSelectionArgs, msNetWorkSortBy);
		}

		return networkCur;
	}
	
	public Map<Integer, String> getAllSNetworkInfo() {
		// A TreeMap iterates by ascending _id, so the LogicNumber ordering of the query is lost in
		// the returned map.
		Map<Integer, String> networkInfos = new TreeMap<Integer, String>();
		Cursor networkCur;

		String[] projection = { "_id", "NetworkName" };
		// Unlike most methods here, this queries without checking mContext.
		networkCur = mContext.getContentResolver().query(Program.URI.TABLE_NETWORKS,
				projection, msSelection, msSelectionArgs, msNetWorkSortBy);

		if (null != networkCur) {
			// get column index here, to enhance performance
			int keyColIndex = networkCur
					.getColumnIndex("_id");
			int valColIndex = networkCur
					.getColumnIndex("NetworkName");
			while (networkCur.moveToNext()) {
				networkInfos.put(networkCur.getInt(keyColIndex), networkCur
						.getString(valColIndex));
			}
			networkCur.close();
		}

		return networkInfos;
	}

	
	public Map<Integer, String> getAllSelectedSNetworkInfo() {
		Map<Integer, String> networkInfos = new TreeMap<Integer, String>();
		Cursor networkCur;
		// Same range filter plus SelectionFlag = 1; column indexes are looked up again on every
		// row.
		String selection = msSelection + " AND SelectionFlag = 1";

		networkCur = mContext.getContentResolver().query(Program.URI.TABLE_NETWORKS,
					null, selection, msSelectionArgs, msNetWorkSortBy);

		if (null != networkCur) {
			while (networkCur.moveToNext()) {
				networkInfos.put(networkCur.getInt(
						networkCur.getColumnIndex("_id")),
						networkCur
						.getString(networkCur.getColumnIndex("NetworkName")));
			}
			networkCur.close();
		}
		return networkInfos;
	}

	public int reNameNetwork(String newName, int keyId) {
		int result=-1;
		
		if (mContext != null) {
			ContentValues updateNetworkCvs = new ContentValues();
			updateNetworkCvs.put("NetworkName", newName);
			
			String seclection = "_id = ?";
			
			String[] selectionArgs = { String.valueOf(keyId) };
			
			// Returns the number of network rows renamed, 0 when keyId is absent.
			result = mContext.getContentResolver().update(
					Program.URI.TABLE_NETWORKS, updateNetworkCvs, seclection, selectionArgs);
		} 

		return result;
	}

	public int deleteNetwork(int keyId) {
		int result=-1;
		if (null != mContext) 
		{
			// Same DeleteLevel rule as for transponders: only rows below level 7 are deleted.
			String seclection = "_id = ? and DeleteLevel < ? ";
	
			String[] selectionArgs = new String[]
			 { String.valueOf(keyId)
				, String.valueOf(7)
			 };
			
			result=mContext.getContentResolver().delete(Program.URI.TABLE_NETWORKS, seclection, selectionArgs);
		}

		return result;
	}

	/**
	 * Batch form of deleteNetwork: one queued delete per id. It returns 0 once the batch is
	 * applied and -1 for a null array or a failed batch.
	 */
	public int deleteNetworks(int[] allKeyIds) {
		int result=-1;
		if (null != mContext) {
			if(null==allKeyIds)
			{
				sLog.LOGE("deleteNetworks allKeyIds = null !!");
			}else
			{
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				String seclection;
				String[] selectionArgs;
				// delete all networks one by one
				for (int keyId : allKeyIds) {
					seclection = "_id = ? AND DeleteLevel < ? ";

					selectionArgs = new String[]{ String.valueOf(keyId)
							, String.valueOf(7)};
					
					ops.add(ContentProviderOperation
							.newDelete(Program.URI.TABLE_NETWORKS)
							.withSelection(seclection,
									selectionArgs).build());

				}
				

				try {
					mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider", ops);
					result=0;
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private int getNeworkCnts() {
		int result=-1;
		
		if (null != mContext) {
			String[] projection = new String[1];
			projection[0] = "_id";
			// Counts every network row with no range filter, so rows below the begin key also
			// count toward MAX_NETWORKS_NUM.
			Cursor tempCntCur =mContext.getContentResolver().query(Program.URI.TABLE_NETWORKS, projection, null, null,null);
			if(null==tempCntCur)
			{
				sLog.LOGE("getNeworkCnts tempCntCur = null !!");
			}else
			{
				result=tempCntCur.getCount();
				tempCntCur.close();
			}
		}
		return result;
	}

	/**
	 * Copies the given values into a new ContentValues, so the caller's object is left unchanged.
	 * Any LogicNumber the caller supplied is replaced by the generator's next network number. With
	 * 125 rows already present the insert is skipped and -1 is returned; a null count cursor gives
	 * -1, which passes the limit check.
	 */
	public int addNewSatellite(ContentValues netWorkCvs) {
		int result = -1;
		if (null != mContext && null != netWorkCvs) {
			// check network amount first
			if (getNeworkCnts() >= MAX_NETWORKS_NUM) {
					sLog.LOGE("networks num >= MAX_NETWORKS_NUM  num = "+getNeworkCnts());
			} else {
				ContentValues newSatelliteCvs= new ContentValues();
				newSatelliteCvs.putAll(netWorkCvs);
				mLogicNumGen.prepare(mContext, 0);
				newSatelliteCvs.put("LogicNumber", mLogicNumGen.getNetworkLogicNumber());
				Uri res=mContext.getContentResolver().insert(Program.URI.TABLE_NETWORKS,newSatelliteCvs);
				result=Integer.parseInt(res.getLastPathSegment());
			}
		}
		return result;
	}

	// set content value of network by given network id
	public int editNetwork(ContentValues networkCvs, int keyId) {
		int result = -1;
		if (null != mContext && null != networkCvs) {
			String seclection = "_id = ?";
			String[] selectionArgs = { String.valueOf(keyId) };

			result = mContext.getContentResolver().update(Program.URI.TABLE_NETWORKS, networkCvs, seclection, selectionArgs);
		}

		return result;
	}

	// check if the network id is exist or not. this used for adding TP
	private boolean isNetworkIdExist(int id) {
		int netWorkCnt;
		boolean result = false;

		if (null != mContext) {
			String[] selectionArgs = { String.valueOf(id) };

			String[] projection = new String[1];
			projection[0] = "_id";

			String selection = "_id = ?";
			Cursor networkCur = mContext.getContentResolver().query(Program.URI.TABLE_NETWORKS, 
					projection, selection, selectionArgs,null);

			if (null != networkCur) {
				netWorkCnt = networkCur.getCount();

				networkCur.close();

				if (netWorkCnt > 0) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * move an element (tp or network) from one cursor position to another,
	 * shifting the logic numbers of the elements in between.
	 * 
	 * @param type
	 *            : 0 TS(tP), 1 network.
	 * @param mCursor
	 *            : cursor of the element list.
	 * @param startPos
	 *            :start position in the cursor.
	 * @param endPos
	 *            :destination position in the cursor.
	 * @return :-1 fail, 1 success.
	 */

	public int switchLogicNumber(int type, Cursor mCursor, int startPos,
			int endPos) {
		sLog.LOGD("switchLogicNumber in type = "+type +" startPos = "+startPos+" endPos = "+endPos );
		int result=-1;

		if(null==mContext)
		{
			return result;
		}

		String fColName, fSelection;
		Uri mUri;
		if (type == 0) { // move TP.
			fSelection = "_id = ? ";
			fColName = "LogicNumber";
			mUri = Program.URI.TABLE_TRANSPONDERS;
		} else if (type == 1) { // move network.
			fSelection = "_id = ? ";
			fColName = "LogicNumber";
			mUri = Program.URI.TABLE_NETWORKS;
		} else {
			return -1;
		}
		if ( null != mCursor && mCursor.getCount()>=0 ) {
			result=1;
		} else {
			sLog.LOGE("mCursor not validate!!"+" mCursor = "+mCursor);
			return -1;
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// One slot per row from fMin to fMax inclusive; for positions 1 and 3 that is three slots.
		int[] fArrayLN = new int[Math.abs(startPos - endPos) + 1];
		LinkedList<Integer> mIdList = new LinkedList<Integer>();
		int fMax = (startPos > endPos) ? startPos : endPos;
		int fMin = (startPos > endPos) ? endPos : startPos;
		String[] fSelectionArgs;
		// Lands just before fMin, so the first moveToNext reads row fMin; when fMin is 0 this is
		// the before-first position -1.
		mCursor.moveToPosition(fMin - 1);
		int i = -1;
		// get logic number list
		while (mCursor.moveToNext() && (mCursor.getPosition() <= fMax)) {
			i++;
			fArrayLN[i] = mCursor.getInt(mCursor.getColumnIndexOrThrow(fColName));
			mIdList.add(mCursor.getInt(mCursor
					.getColumnIndexOrThrow("_id")));
		}
		// exchange id
		mIdList.add(endPos - fMin, mIdList.remove(startPos - fMin));
		ContentValues fValues;
		// The logic numbers are written back in their original cursor order to the reordered ids,
		// so the set of numbers in the range stays the same.
		for (i = 0; i < fArrayLN.length; i++) {
			fValues = new ContentValues();
			fValues.put(fColName, fArrayLN[i]);
			fSelectionArgs = new String[] { String.valueOf(mIdList.get(i)) };
			ops.add(ContentProviderOperation.newUpdate(mUri)
					.withSelection(fSelection, fSelectionArgs).withValues(
							fValues).build());
		}

		try {
			mContext.getContentResolver().applyBatch("android.ccdt.dvb.provider.ProgramProvider",ops);
			result=1;
		} catch (RemoteException e) {
			e.printStackTrace();
			result=-1;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			result=-1;
		}

		return result;
	}

	/**
	 * to get the default network which saved in the system settings.
	 * 
	 * @return the default network, or null if it is not set or not found
	 */
	public Network getDefaultSNetwork() {
		Network mNetwork = null;

		if (null != mContext) {
			// to retrieve from system settings
			Integer defaultSateId = null;
			try {
				// Settings.System.getInt returns an int that is boxed here; a missing key throws
				// and leaves defaultSateId null.
				defaultSateId = Settings.System.getInt(mContext.getContentResolver(), DEFAULT_NETWORK_ID);
			} catch (Settings.SettingNotFoundException e) {
				sLog.LOGD(e.getMessage());
			}

			if (null != defaultSateId) {
				// get network name info by network id.
				String[] whereArgs = { String.valueOf(defaultSateId) };
				String[] projection = { "_id", "NetworkName" };

				Cursor networkCur = mContext.getContentResolver()
						.query(Program.URI.TABLE_NETWORKS, projection,
								"_id = ?",
								whereArgs,"LogicNumber");

				// A stored id with no matching network row also gives null.
				if (null != networkCur && networkCur.getCount() > 0
						&& networkCur.moveToFirst()) {
					mNetwork = new Network();
					mNetwork.keyId = networkCur
							.getInt(networkCur
									.getColumnIndex("_id"));
					mNetwork.networkName = networkCur
							.getString(networkCur
									.getColumnIndex("NetworkName"));
					networkCur.close();
					return mNetwork;
				} else {
					sLog.LOGE("getDefaultSNetwork networkCur invalidate");
				}

				if (null != networkCur) {
					networkCur.close();
				}

			}

			sLog.LOGE(" no -s networks !!");
		}
		
		
		
		return mNetwork;

	}

	/**
	 * to get the tps info of default network
	 * 
	 * @return
	 */
	public Cursor getDefaultTps() {
		Cursor tpCur = null;
		// No cursor is returned when no default network is set or its row is missing.
		Network mNetwork = getDefaultSNetwork();
		if (null == mNetwork) {
			sLog.LOGE("getDefaultNetwork faild !!");
		} else {
			tpCur = getTpsByNetworkId(mNetwork.keyId);
		}

		return tpCur;
	}

	/**
	 * returns default network name
	 * 
	 * @return
	 */
	public String getDefaultSNetworkName() {
		String nwName;
		Network mNetwork = getDefaultSNetwork();
		if (null == mNetwork) {
			sLog.LOGE("getDefaultNetwork faild !!");
			nwName = null;
		} else {

			nwName = mNetwork.networkName;
		}

		return nwName;
	}

	// get the id of the default network, -1 if there is none
	public int getFirstSNetworkId() {
		int result;

		// Uses the same settings lookup as getDefaultSNetwork, so this is the default network's
		// id, not the lowest id.
		Network mNetwork = getDefaultSNetwork();
		if (null == mNetwork) {
			sLog.LOGE("getDefaultNetwork faild !!");
			result = -1;
		} else {
			result = mNetwork.keyId;
		}

		return result;
	}

	public Cursor getSNetworkById(int id) {
		Cursor networkCur = null;

		if (null != mContext) {
			String[] whereArgs = { String.valueOf(id) };

			networkCur = mContext.getContentResolver().query(
					Program.URI.TABLE_NETWORKS, null,
					"_id = ?",
					whereArgs, msNetWorkSortBy);

			// An empty result is closed and turned into null, so a non-null return always has at
			// least one row. The cursor is not moved, so the caller must move to the first row.
			if (null == networkCur
					|| (null != networkCur && networkCur.getCount() <= 0)) {
				if (null != networkCur) {
					networkCur.close();
				}
				networkCur = null;
				sLog.LOGE(" no -s networks with id = " + id);
			}
		}

		return networkCur;
	}

	public Cursor getSNetworkByName(String networkName) {
		Cursor networkCur = null;

		if (null != mContext && null != networkName) {
			String whereClause = "NetworkName = ?";
			String[] whereArgs = { networkName };

			// Names are not checked for uniqueness, so several rows may match; they come back in
			// LogicNumber order.
			networkCur = mContext.getContentResolver().query(
					Program.URI.TABLE_NETWORKS, null, whereClause, whereArgs,
					msNetWorkSortBy);

			if (null == networkCur
					|| (null != networkCur && networkCur.getCount() <= 0)) {
				if (null != networkCur) {
					networkCur.close();
				}
				networkCur = null;
				sLog.LOGE(" no -s networks with name = " + networkName);
			}
		}

		return networkCur;
	}

	public List<Pair<Integer, String>> getTPInfo(int keyId) {
		List<Pair<Integer, String>> tpList = new ArrayList<Pair<Integer, String>>();
		// The private constructor is called only inside getInstance, which stores the result in
		// msInstance, so this is the same object as this.
		Cursor tpCur = msInstance.getTpsByNetworkId(keyId);
		int tpKey;
		sLog.LOGI("TABLE_TRANSPONDERS count = " + (null != tpCur ? tpCur.getCount() : 0));
		while (null != tpCur && tpCur.moveToNext()) {
			tpKey = tpCur.getInt(tpCur
					.getColumnIndex("_id"));
			String modu="";
			// modulation 6 is horizontal, 7 is vertical polarization
			if(6 == tpCur.getInt(tpCur.getColumnIndex("Modulation")))
			{
				 modu="H";
			}
			if(7 == tpCur.getInt(tpCur.getColumnIndex("Modulation")))
			{
				 modu="V";
			}
			String tp =new String();
			
			// Builds "frequency/polarity   symbolRate". For example, Frequency 11880, Modulation 6
			// and SymbolRate 27500 give "11880/H   27500"; any Modulation other than 6 or 7 leaves
			// the polarity empty, giving "11880/   27500".
			tp= tpCur.getString(tpCur.getColumnIndex("Frequency"))+"/"+modu
				+"   "
				+ tpCur.getString(tpCur.getColumnIndex("SymbolRate"));
			tpList.add(new Pair<Integer, String>(tpKey, tp));
		}
		if (null != tpCur) {
			tpCur.close();
		}
		return tpList;

	}

}
