package android.ccdt.dvb;

import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.data.ServiceType;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.TunerType;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.UsersData;
import android.ccdt.dvb.svc.SvcSysInfo;
import android.ccdt.dvb.utils.LogicNumberGenerator;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One instance per LivePlayMode. Each holds its play-list cursors and lookup caches. PIP methods
 * read the primary instance's fields directly.
 */
public final class LivePlayHelper {

	private static DvbLog sLog = new DvbLog(LivePlayHelper.class);

	// one instance per play mode
	private static Map<LivePlayMode, LivePlayHelper> msInstances = new HashMap<LivePlayMode, LivePlayHelper>();
	// whether preloadActions has been called.
	private static boolean msPreLoadActions = false;
	
	private static boolean PipMainSwitch = false;

	private String projectName = "Common";

	// the context in current thread which create this object
	private Context mContext = null;

	/**
	 * MaxNum marks an unset mode. refreshPlayList only logs an error for it.
	 */
	private LivePlayMode mPlayMode = LivePlayMode.MaxNum;

	// the list of the program play, the show service cursor;
	private Cursor mProgramShowListCursor = null;

	// the cursor of the program play list, positioned at the current service
	private Cursor mMonitorListCursor = null;

	// This map records the {LogicNumber->cursor Position}, it is a TreeMap
	// which sorted by key.
	// As a cache of mMonitorListCursor, this map can quick jump to a channel
	// specified by LogicNumber.
	// Such as if there are [1,2,3,4,5,6,50] LogicNumbers in program table,
	// and user want switch to channel 3, after calculate, the result of
	// mLogicNumberToCursorPosition.get(3) should be 2.
	private final Map<Integer, Integer> mLogicNumberToCursorPosition = new TreeMap<Integer, Integer>();

	// This map records the {channelkey->cursor Position}, it is a TreeMap which
	// sorted by key.
	// As a cache of mMonitorListCursor, this map can quick jump to a channel
	// specified by channel (serviceKey).
	private final Map<Integer, Integer> mServiceKeyToCursorPosition = new TreeMap<Integer, Integer>();

	private final Set<Integer> mSkippedCursorPosition = new HashSet<Integer>();

	/**
	 * The PIP start treats a primary value <= 0 as main play not running.
	 */
	private int mServiceKey = -1;

	private StServiceIdent mServiceIdent = new StServiceIdent();

	private boolean mIsPlayingStart = false;//inverse is stop

	private int mLogicNum = -1;

	private int mPlayListServiceType = -1;

	/**
	 * Values <= 0 mean no transponder. PIP methods read this field of the primary instance to tell
	 * whether main play is running.
	 */
	private int mCurrentTpKey = -1;

	private Handler mHandler;

	/**
	 * exception of LivePlayHelper
	 */
	public static class LivePlayException extends Exception {

		private static final long serialVersionUID = -4327982946462414695L;

		LivePlayException(String desc) {
			super(desc);
		}
	}

	public static enum PlayListType {

		/** customized predicate, need predicate arg and predicate args arg */
		UserSelect,

		/** all of service of the given network type, need network type arg */
		AllService,

		/**
		 * service of the same serviceType (such as TV service,radio
		 * service,nvod...),need serviceType arg; if 2nd arg of arrayObj is >0,
		 * will exclude this program from play list; if 2nd arg of arrayObj <= 0, will include all the programs
		 */
		ServiceType,

		/** preferred service list,need favoriteMark arg */
		Favorite,

		/**
		 * Same arguments as Favorite, read against the favorite-programs view and FavoriteKey.
		 */
		FavoriteExt,

		/** service of the speical bouquet, not supported */
		Bouquet,

		/** service of the speical satellite,need satelliteID arg */
		Satellite,

		/** service of the speical CaSystem,need CaSystem arg */
		CaSystem;

	}

	/**
	 * Rebuilds the PIP list only when it is out of date.
	 */
	public boolean initPipPlayList() {
		return initPipPlayList(false);
	}

	/**
	 * Returns false in primary mode or without a context. It returns true also when the list did
	 * not need rebuilding.
	 */
	private synchronized boolean initPipPlayList(final boolean bForce) {
		boolean res = false;

		if (mContext == null) {
			sLog.LOGE("initPipPlayList(), invalid param! context=" + mContext);
		} else if (LivePlayMode.Primary == mPlayMode) {
			sLog.LOGE("initPipPlayList(), main play not support this api");
		} else {
			sLog.LOGD("initPipPlayList(), refresh pip play list! bForce=" + bForce);
			
			// remember old service play position before re-init pip play list
			mPlayListServiceType = 1;// pip only play TV service
			boolean bRefreshedList = false;
			int orgServId = -1;
			if (mServiceIdent != null) {
				orgServId = mServiceIdent.serviceId;
			}
			// A cursor sitting on a real row takes precedence over mServiceIdent. Otherwise the
			// ident's serviceId is used, or -1 when the ident is null.
			if (mMonitorListCursor != null && !mMonitorListCursor.isClosed() && !mMonitorListCursor.isAfterLast()
					&& !mMonitorListCursor.isBeforeFirst()) {
				orgServId = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("ServiceId"));
			}
			
			// With a single tuner the PIP list is limited to the transponder main play is on. It
			// fails if main play does not exist or has no transponder key (<= 0).
			if (1 == SvcSysInfo.getInstance(mContext).getTunerCount(TunerType.All)) {
				LivePlayHelper mainPlay = msInstances.get(LivePlayMode.Primary);
				if (mainPlay == null || mainPlay.mCurrentTpKey <= 0) {
					sLog.LOGE("initPipProgramPlay(), main play not be playing! mainPlay=" + mainPlay);
					return false;
				}
				
				final int mainTpKey = mainPlay.mCurrentTpKey;
				// Rebuilds only when forced, when no transponder is recorded yet, when main moved
				// to another transponder, or when there is no cursor. Otherwise the current list
				// and position are kept as they are.
				if (bForce || mCurrentTpKey <= 0 || mCurrentTpKey != mainTpKey || getProgramCursor() == null) {
					sLog.LOGD("initPipPlayList(), switch PIP play list for single tuner. tpKey={from=" + mCurrentTpKey + ", to=" + mainTpKey + "}");
					
					// Order matches the placeholders: transponder key first, then service type 1.
					final String[] selectionArgs = { String.valueOf(mainTpKey), String.valueOf(1) };
					final boolean getPlayList = initProgramCursors(Program.URI.VIEW_PROGRAMS, 
							"TransponderId = ? AND ServiceType = ?", 
							selectionArgs, PlayListOrder.ByLogicNumber.getOrderString());
					
					if (!getPlayList) {
						sLog.LOGE("initPipProgramPlay(), init pip program play list failed!");
						return false;
					}
				
					bRefreshedList = true;
				}

			} else {
				if (bForce || getProgramCursor() == null) {
					sLog.LOGD("initPipPlayList(), switch PIP play list for multi tuner");
					// get video program list
					final boolean getPlayList = switchPlayList(PlayListType.ServiceType, 
							new Object[] { Integer.valueOf(1), Integer.valueOf(0)}, PlayListOrder.ByLogicNumber);
					if (!getPlayList) {
						sLog.LOGE("initPipProgramPlay(), init pip program play list failed!");
						return false;
					}

					bRefreshedList = true;
				}
			}
			
			// The old serviceId is searched for only after a rebuild. If it is not found, or is
			// -1, play resumes at position 0. Both cursors are set to the same index.
			if (bRefreshedList && mMonitorListCursor != null && !mMonitorListCursor.isClosed() && mMonitorListCursor.getCount() > 0) {
				int cursorPosi = 0;
				int cursorCount = mMonitorListCursor.getCount();
				int monitorServIdColumnIndex = mMonitorListCursor.getColumnIndex("ServiceId");
				for (int idx = 0; idx < cursorCount; idx++) {
					mMonitorListCursor.moveToPosition(idx);
					final int serviceId = mMonitorListCursor.getInt(monitorServIdColumnIndex);
					if (serviceId == orgServId) {
						cursorPosi = idx;
						break;
					}
				}
				sLog.LOGD("initPipProgramPlay(), resume play position! position=" + cursorPosi + 
						", serviceId=" + orgServId);
				mMonitorListCursor.moveToPosition(cursorPosi);
				assert mProgramShowListCursor != null;
				if (mProgramShowListCursor != null) {
					mProgramShowListCursor.moveToPosition(cursorPosi);
				}
			}
			
			res = true;
		}

		return res;
	}

	/**
	 * Needs a primary instance with a positive transponder key and service key, otherwise returns
	 * null. Without playFirst it looks up main's service in this list and steps to the next one
	 * from there. If main's service is not listed, it starts at the first row. Returns null on any
	 * failure.
	 */
	public synchronized ContentValues StartPipProgramPlay(boolean playFirst) {
		ContentValues values = null;

		if (LivePlayMode.Primary == mPlayMode) {
			sLog.LOGE("StartPipProgramPlay(), main play not support this api");
		} else {
			LivePlayHelper mainPlay = msInstances.get(LivePlayMode.Primary);
			if (mainPlay == null || mainPlay.mCurrentTpKey <= 0 || mainPlay.mServiceKey <= 0) {
				sLog.LOGE("StartPipProgramPlay(), main play not be playing! mainPlay=" + mainPlay + 
						", mainTpKey=" + (mainPlay != null ? mainPlay.mCurrentTpKey : -1) + 
						", mainServKey=" + (mainPlay != null ? mainPlay.mServiceKey : -1));
				return null;
			}
			int mainServKey = mainPlay.mServiceKey;
			if (mMonitorListCursor == null || mMonitorListCursor.isClosed() || mMonitorListCursor.getCount() <= 0) {
				sLog.LOGE("StartPipProgramPlay(), invalid mMonitorListCursor object!");
			} else {
				if (playFirst) {
					sLog.LOGD("StartPipProgramPlay(), request to play first program of list");
					
					if (mMonitorListCursor.moveToFirst()) {
						setCurrentCursorPosition(mMonitorListCursor.getPosition());
						setLastCursorPosition(mMonitorListCursor.getPosition());
						values = startPlayProgramInner();
					} else {
						sLog.LOGE("StartPipProgramPlay(), cursor move to first failed! cursor=" + mMonitorListCursor);
					}
				} else {
					sLog.LOGD("StartPipProgramPlay(), request to play next program of main playing");
					
					Integer mainPlayingPos = mServiceKeyToCursorPosition.get(mainServKey);
					if (mainPlayingPos != null && mainPlayingPos.intValue() >= 0) {
						sLog.LOGD("StartPipProgramPlay(), main playing found in pip play list. " + 
								"mainServKey=" + mainServKey + ", mainPlayingPos=" + mainPlayingPos);
						// Records the row PIP was on before the cursor jumps to main's position.
						setLastCursorPosition(mMonitorListCursor.getPosition());
						if (mMonitorListCursor.moveToPosition(mainPlayingPos)) {
							setCurrentCursorPosition(mMonitorListCursor.getPosition());
							values = switchToNextProgram();
						} else {
							sLog.LOGE("StartPipProgramPlay(), move to cPos failed! posi=" + mainPlayingPos);
						}
					} else {
						sLog.LOGW("StartPipProgramPlay(), pip play list not contains main playing. mainServKey=" + mainServKey);
						
						if (mMonitorListCursor.moveToFirst()) {
							setCurrentCursorPosition(mMonitorListCursor.getPosition());
							setLastCursorPosition(mMonitorListCursor.getPosition());
							values = startPlayProgramInner();
						} else {
							sLog.LOGE("StartPipProgramPlay(), cursor move to first failed! cursor=" + mMonitorListCursor);
						}
					}
				}
			}
		}

		return values;
	}


	/**
	 * Locks the class, then the main instance, then the PIP instance. Code that takes these locks
	 * together should keep this order. It returns false unless both instances exist and are
	 * started and their logic numbers differ.
	 */
	public static synchronized boolean switchMainPip() {
		boolean res = false;

		LivePlayHelper mainObj = msInstances.get(LivePlayMode.Primary);
		LivePlayHelper pipObj = msInstances.get(LivePlayMode.Secondary);

		if (mainObj == null || pipObj == null) {
			sLog.LOGE("switchMainPip(), main or pip is not exist! mainObj=" + mainObj + ", pipObj=" + pipObj);
			return res;
		}

		synchronized (mainObj) {
			synchronized (pipObj) {
				if (!mainObj.mIsPlayingStart || !pipObj.mIsPlayingStart) {
					sLog.LOGE("switchMainPip(), both main and pip should be started! " + 
								"mainStart=" + mainObj.mIsPlayingStart + ", pipStart=" + pipObj.mIsPlayingStart);
				} else {
					// Both numbers are read before either switch, so the PIP switch still gets
					// main's original number even after main has moved.
					int mNum = mainObj.mLogicNum;
					int dNum = pipObj.mLogicNum;

					if (mNum == dNum) {
						sLog.LOGW("switchMainPip(), it is no need to switch!");
					} else {
						PipMainSwitch = true;
						mainObj.switchToSpecialByLogicNum(dNum);
						pipObj.switchToSpecialByLogicNum(mNum);			
						res = true;
					}
				}
			}
		}

		return res;

	}

	/**
	 * give a definite playList
	 * 
	 * @param type
	 *            playListType
	 * @param arg1
	 *            the value of playListType param
	 * @param order
	 *            how to order the playlist
	 * @see {@link PlayListType}
	 */
	public boolean switchPlayList(PlayListType type, Object arg1, Object arg2, PlayListOrder order) {
		// Both overloads wrap their arguments in a new array, so their meaning depends on type as
		// in the array form.
		return switchPlayList(type, new Object[] { arg1, arg2 }, order);
	}

	/**
	 * give a definite playList
	 * 
	 * @param type
	 *            playListType
	 * @param arg1
	 *            the value of playListType param
	 * @param order
	 *            how to order the playlist
	 * @see {@link PlayListType}
	 */
	public boolean switchPlayList(PlayListType type, Object arg1, Object arg2, Object arg3, PlayListOrder order) {
		return switchPlayList(type, new Object[] { arg1, arg2, arg3 }, order);
	}

	public boolean switchPlayList(PlayListType type, Object[] argList, PlayListOrder order) {
		return switchPlayList(type, argList, order, true);
	}

	/**
	 * give a definite playList, then channel always switch in this playList
	 * 
	 * @param type
	 *            playListType
	 * @param argList
	 *            the arguments of the playlist, their meaning depends on type
	 * @param order
	 *            how to order the playlist
	 * @param bSkipFlag
	 *            whether skip out the mask channel, true will skip out mask
	 *            channel, false will not skip out mask channel, default with
	 *            true
	 * @see {@link PlayListType}
	 */
	public boolean switchPlayList(PlayListType type, Object[] argList, PlayListOrder order, boolean bSkipFlag) {
		sLog.LOGD("switchPlayList(), enter! type=" + type + ", argList=" + argList + ", order=" + order + 
				", bSkipFlag=" + bSkipFlag);
		boolean res = true;

		// Only type and order are checked here. A null or too-short argList, or an element of the
		// wrong type, throws from the casts below.
		if (type == null || order == null) {
			res = false;
			sLog.LOGE("switchPlayList(), invalid params! type=" + type + ", argList=" + argList + ", order=" + order);
		} else {
			sLog.LOGI("switchPlayList(), enter! type=" + type + ", argList=" + argList + ", order=" + order);
			
			// This branch changes the caller's array: argList[0] becomes 1, which the AllService
			// switch below then reads as network type 1. It runs only while the stored
			// "PlayReserveProgram" flag is non-zero (1 when absent), and clears the flag first so
			// it happens once. It also rewrites the last-play columns of the UsersData row with
			// _id 1.
			if("V200R301Baoding".equalsIgnoreCase(projectName) && 
				type == PlayListType.AllService){
				int flag = DvbSystem.getInt(mContext.getContentResolver(), "PlayReserveProgram", 1);
                boolean playReserveZeroProgram = (flag == 0 ? false : true);
                if (playReserveZeroProgram){
                	sLog.LOGI("switchPlayList(), ===== play baoding's 0 program =====");
                	DvbSystem.putInt(mContext.getContentResolver(), "PlayReserveProgram", 0);
                	argList[0] = 1;//Tv
                	String where = "_id = ?";
        			ContentValues values = new ContentValues();
        			values.put("LastPlayType", (Integer) argList[0]);
        			values.put("LastPlayTvKey", 1);
        			values.put("LastPlayTvNum", 0);
        			mContext.getContentResolver().update(UsersData.URI.TABLE_USERSDATA, values, where, new String[] { String.valueOf(1) });
                }
			}

			Uri uri = Program.URI.VIEW_PROGRAMS;
			String selection = null;
			String[] selectionArgs = null;
			switch (type) {
			case UserSelect:
				selection = (String) argList[0];
				selectionArgs = (String[]) ((String[]) argList[1]);
				break;
			case AllService:
				switch ((Integer) argList[0]) {
				case 0:
					// all of service
					break;
				case 1:
					// all of service at Cable network
					selection = "NetworksId = ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_C.getKey()) };
					break;
				case 2:
					// all of service at Terrestrial network
					selection = "NetworksId = ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_T.getKey()) };
					break;

				// A second argument <= 0 selects every NetworksId from 3 up. Otherwise only the
				// given NetworksId is selected.
				case 3:
					// all of service at Satellite network,
					// if param2 <= 0, means all of satellite
					// else ; means the assign satellite
					if ((Integer) argList[1] <= 0) {
						selection = "NetworksId >= ?";
						selectionArgs = new String[] { String.valueOf(3) };
					} else {
						selection = "NetworksId = ?";
						selectionArgs = new String[] { String.valueOf(argList[1]) };
					}
					break;
				case 4:
					// all of service at Cable and Terrestrial network
					selection = "NetworksId = ? or NetworksId = ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_C.getKey()), String.valueOf(Program.DefaultNetwork.DVB_T.getKey()) };

					break;
				case 5:
					// all of service at Cable and Satellite network
					selection = "NetworksId = ? or NetworksId >= ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_C.getKey()), String.valueOf(3) };
					break;

				case 6:
					// all of service at Terrestrial
					// and Satellite network
					selection = "NetworksId = ? or NetworksId >= ?";
					selectionArgs = new String[] { String.valueOf(Program.DefaultNetwork.DVB_T.getKey()), String.valueOf(3) };
					break;
				default:
					sLog.LOGE("switchPlayList(), AllService:" + " unknown network type:" + argList[0]);
					res = false;
					break;
				}
				break;
			case ServiceType:
				// An invalid type falls back to 1 and is written back into argList.
				// mPlayListServiceType keeps the value actually used.
				if (!ServiceType.isServiceTypeValid((Integer) argList[0])) {
					sLog.LOGW("switchPlayList(), invalid service type! type=" + (Integer) argList[0]);
					argList[0] = 1;// TV
				}
				// record the service type 
				mPlayListServiceType = (Integer) argList[0];
				// When argList[1] is positive, the row whose _id equals it is left out. The length
				// check lets one-element arrays through.
				if (argList.length >= 2 && (Integer) argList[1] > 0) {
					selection = "ServiceType = ? AND _id != ?";
					selectionArgs = new String[] { String.valueOf(argList[0]), String.valueOf(argList[1]) };
				} else {
					selection = "ServiceType = ?";
					selectionArgs = new String[] { String.valueOf(argList[0]) };
				}
				break;
			case Favorite:
				// Unless exactly three arguments are given, any non-zero FavoriteFlag matches and
				// argList[1] is ignored. With three, the sign of argList[1] chooses >, < or =
				// against argList[2]. Example: {1, 1, 5} gives "ServiceType = 1 AND FavoriteFlag >
				// 5".
				if (argList.length != 3) {

				    selection = "ServiceType = ? AND FavoriteFlag != ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), "0", };
				} else {
					// the argList[1] means favorite more than,less than or equals.
					selection = "ServiceType = ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), String.valueOf(argList[2]) };

					if ((Integer) argList[1] > 0) {
						selection = selection + " AND FavoriteFlag > ? ";
					} else if ((Integer) argList[1] < 0) {
						selection = selection + " AND FavoriteFlag < ? ";
					} else {
						selection = selection + " AND FavoriteFlag = ? ";
					}
				}
				break;
			// Same argument rules as Favorite, but against the favorite-programs view and
			// FavoriteKey.
			case FavoriteExt:
				uri = Program.URI.VIEW_FAVORITE_PROGRAMS;
				if (argList.length != 3) {

					selection = "ServiceType = ? AND FavoriteKey != ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), "0", };
				} else {
					// the argList[1] means favorite more than,less than or equals.
					selection = "ServiceType = ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), String.valueOf(argList[2]) };

					if ((Integer) argList[1] > 0) {
						selection = selection + " AND FavoriteKey > ? ";
					} else if ((Integer) argList[1] < 0) {
						selection = selection + " AND FavoriteKey < ? ";
					} else {
						selection = selection + " AND FavoriteKey = ? ";
					}
				}
				break;
			case Bouquet:
				sLog.LOGE("switchPlayList(), not support switch type! type=" + type);
				res = false;
				break;
			case Satellite:
				// Takes one argument (network) or two (network, service type). Any other length
				// fails.
				if (argList.length == 1) {// without the service_type

					selection = "NetworksId = ?";
					selectionArgs = new String[] { String.valueOf(argList[0])};
				} else if(argList.length == 2){

					selection = "NetworksId = ? AND ServiceType = ? ";
					selectionArgs = new String[] { String.valueOf(argList[0]), String.valueOf(argList[1])};
				}else{
					sLog.LOGE("switchPlayList(), invalid argument list! type=" + type + ", argList=" + argList);
					res = false;
				}
				break;
			case CaSystem:
				String caSysDesc = (String) argList[0];
				selection = "CaSystemDesc like ?";
				// The value must appear between '#' marks inside CaSystemDesc. For example, "X"
				// becomes the pattern "%#X#%".
				selectionArgs = new String[] { "%#" + caSysDesc + "#%" };
				break;
			default:
				sLog.LOGE("switchPlayList(), unknow PlayListType! type=" + type);
				res = false;
				break;

			}

			// The skip filter is appended last with AND. When no selection was built, it becomes
			// the whole selection.
			if (res) {
				//  new playList must delete the skipped program
				if (bSkipFlag) {
					selection = (selection == null ? "" : selection + " AND ") + "SkipFlag >= 0 ";
				}

				// On failure the logic number and all three position caches are cleared, so
				// positions from the previous list are not reused.
				if (!initProgramCursors(uri, selection, selectionArgs, order.getOrderString())) {
					sLog.LOGE("switchPlayList(), initialize program cursor failed!");
					res = false;
					mLogicNum = -1;
					mLogicNumberToCursorPosition.clear();
					mServiceKeyToCursorPosition.clear();
					mSkippedCursorPosition.clear();
				}
			}
		}

		return res;

	}

	/**
	 * refresh the play list
	 */
	public void refreshPlayList() {

		// Primary and Secondary refresh the same way. Any other mode is only logged.
		if (mPlayMode == LivePlayMode.Primary) {
			sLog.LOGD("refreshPlayList(), refresh main video play list");
			refreshAfterProgramListUpdate();
		} else if (mPlayMode == LivePlayMode.Secondary) {
			sLog.LOGD("refreshPlayList(), refresh pip video play list");
			refreshAfterProgramListUpdate();
		} else {
			sLog.LOGE("refreshPlayList(), invalid play mode! playMode=" + mPlayMode);
		}

	}

	// drops pending handler messages 1..10 and 14
	private void clearHandlerWhenSwitchProgram() {
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeMessages(4);
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeMessages(7);
		mHandler.removeMessages(8);
		mHandler.removeMessages(9);
		mHandler.removeMessages(10);
		mHandler.removeMessages(14);
	}

	// drops pending handler messages 1..14
	private void clearHandlerWhenStopProgram() {
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeMessages(4);
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeMessages(7);
		mHandler.removeMessages(8);
		mHandler.removeMessages(9);
		mHandler.removeMessages(10);
		mHandler.removeMessages(11);
		mHandler.removeMessages(12);
		mHandler.removeMessages(13);
		mHandler.removeMessages(14);
	}

	/**
	 * get the livePlay instance corresponding to the input mode
	 * 
	 * @param context
	 *            context in the current thread
	 * @param play_mode
	 *            PRIMARY, means the main video stream; SECONDARY, means the PIP
	 *            video stream
	 * @see {@link LivePlayMode}
	 */
	public static LivePlayHelper getInstance(Context context, LivePlayMode play_mode) throws LivePlayException {

		// The first lookup is done without the lock. Creation happens under the class lock after a
		// second lookup, so each mode gets one instance. A context is required only when creating.
		// Later, a non-null context replaces the stored one and null keeps it.
		LivePlayHelper instance = msInstances.get(play_mode);

		if (instance == null) {

			synchronized (LivePlayHelper.class) {

				instance = msInstances.get(play_mode);

				if (instance == null) {

					if (context == null) {
						sLog.LOGE("getInstance(), not give context when construct instance! ");
						throw new LivePlayException("not give context when construct instance! ");
					}

					sLog.LOGD("getInstance(), ========= create new instance ========= , playMode=" + play_mode + ", context=" + context);
					instance = new LivePlayHelper(context, play_mode);
					assert (instance != null);

					msInstances.put(play_mode, instance);

					// Runs on the first creation of any mode, not once per mode.
					if (!msPreLoadActions) {
						preloadActions(context);
					}
				} else {
					if (context != null) {
						instance.mContext = context;
					}
				}
			}
		} else if (context != null) {
			instance.mContext = context;
		}

		return instance;
	}

	/**
	 * The flag is set before the work, so a checkRebootAction that throws is not retried.
	 */
	private static synchronized void preloadActions(Context context) {

		if (!msPreLoadActions) {
			msPreLoadActions = true;

			sLog.LOGD("preload start");

			// let LogicNumberGenerator check for work left over from a reboot
			LogicNumberGenerator.getInstance().checkRebootAction(context);

			sLog.LOGD("preload end");
		}
	}

}
