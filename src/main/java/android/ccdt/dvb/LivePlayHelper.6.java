package android.ccdt.dvb;

import android.ccdt.dvb.data.LivePlayMode;
import android.ccdt.dvb.provider.Epg;
import android.ccdt.dvb.svc.SvcLivePlay;
import android.ccdt.dvb.svc.SvcSysConfig;
import android.ccdt.dvb.utils.ElementStreamNamer;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.TimeUtils;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public final class LivePlayHelper {

	public static class InvalidPlayModeException extends RuntimeException {

		private static final long serialVersionUID = 2358946289636526659L;

		InvalidPlayModeException(String desc) {
			super(desc);
		}
	}

	public static final class EpgPFInfo {
		public String eventName = "";
		public long startTime = 0L;
		public long endTime = 0L;
		public int parentRating = -1;
	}

	private static DvbLog sLog = new DvbLog(LivePlayHelper.class);
	private Context mContext = null;
	private SvcLivePlay mSvcLivePlay = null;
	private LivePlayMode mPlayMode = LivePlayMode.MaxNum;
	private SvcSysConfig mSvcSysConfig = null;
	private Cursor mProgramShowListCursor = null;
	private Cursor mMonitorListCursor = null;
	private final Map<Integer, Integer> mLogicNumberToCursorPosition = new TreeMap<Integer, Integer>();
	private final Map<Integer, Integer> mServiceKeyToCursorPosition = new TreeMap<Integer, Integer>();
	private final Set<Integer> mSkippedCursorPosition = new HashSet<Integer>();
	private Rect mCurVideoRect = null;
	private int mServiceKey = -1;
	private int mAudioLevelCount = 32;
	private int mCurAudioLevel = mAudioLevelCount / 2;
	private int mNvodShowDateCnt = 1;
	private EpgPFInfo[] mEpgPFInfo = new EpgPFInfo[] { new EpgPFInfo(), new EpgPFInfo() };
	private ElementStreamNamer mEsNamer = new ElementStreamNamer();
	private Cursor mCurNvodRefCursor = null;
	private String[] mMultiAudioDesc = null;
	private Vector<SvcLivePlay.ElementStream> mMultiAudioList = null;
	private Handler mHandler;

	public boolean setMute(boolean bMuteFlag) throws InvalidPlayModeException {
		int ret = 0;
		// Every mute and volume call throws unless the mode is Primary; the mode starts as MaxNum,
		// so these throw until it is set.
		if (mPlayMode != LivePlayMode.Primary) {
			sLog.LOGE("setMute(), not support for non-primary play! playMode=" + mPlayMode);
			throw new InvalidPlayModeException("setMute(), playMode=" + mPlayMode);
		}

		if (mSvcSysConfig == null) {
			sLog.LOGE("setMute(), mSvcSysConfig is null!!");
			// Returns the state actually in effect: false without a config service, or the state
			// read back after a failed set.
			bMuteFlag = false;
		} else {
			ret = mSvcSysConfig.setAudiotMute(bMuteFlag);
			if (ret != 0) {
				sLog.LOGE("setMute(), set audio mute failed! ret=" + ret + ", bMuteFlag=" + bMuteFlag);
				bMuteFlag = mSvcSysConfig.isAudioMute();
			}
		}
		return bMuteFlag;
	}

	public boolean isMute() throws InvalidPlayModeException {
		if (mPlayMode != LivePlayMode.Primary) {
			sLog.LOGE("isMute(), not support for non-primary play! playMode=" + mPlayMode);
			throw new InvalidPlayModeException("isMute(), playMode=" + mPlayMode);
		}

		return mSvcSysConfig == null ? false : mSvcSysConfig.isAudioMute();
	}

	public int getVolume() throws InvalidPlayModeException {
		if (mPlayMode != LivePlayMode.Primary) {
			sLog.LOGE("getVolume(), not support for non-primary play! playMode=" + mPlayMode);
			throw new InvalidPlayModeException("getVolume(), playMode=" + mPlayMode);
		}

		int level = -1;
		// Returns the cached level, not one read from the service, and -1 while no service key is
		// set.
		if (mServiceKey <= 0) {
			sLog.LOGE("getVolume(), no program is playing! ");
		} else {
			level = mCurAudioLevel;
		}
		return level;
	}

	public int setVolume(int vol) throws InvalidPlayModeException {
		int level = -1;
		if (mPlayMode != LivePlayMode.Primary) {
			sLog.LOGE("setVolume(), not support for non-primary play! playMode=" + mPlayMode);
			throw new InvalidPlayModeException("setVolume(), playMode=" + mPlayMode);
		}

		// Clamps to 0..mAudioLevelCount, so with 32 levels a request of 40 becomes 32 and -3
		// becomes 0.
		if (vol < 0)
			vol = 0;
		else if (vol > mAudioLevelCount)
			vol = mAudioLevelCount;

		// Without a config service nothing changes and -1 is returned.
		if (mSvcSysConfig == null) {
			sLog.LOGE("mSvcSysConfig is null!!");
		} else {
			int ret = 0;
			// The service is called only when the level changes or audio is muted; a failed call
			// reloads the cached level from the service's volume.
			if (vol != mCurAudioLevel || mSvcSysConfig.isAudioMute()) {
				if (mSvcSysConfig.isAudioMute())
					mSvcSysConfig.setAudiotMute(false);
				int setVolume = getVolumeFromAudioLevel(vol);
				ret = mSvcSysConfig.setVolume(setVolume);
				if (ret == 0) {
					mCurAudioLevel = vol;
				} else {
					sLog.LOGE("setVolume(), set audio volume failed! level=" + vol + ", volume=" + setVolume + ", ret=" + ret);
					int volume = mSvcSysConfig.getVolume();
					mCurAudioLevel = getAudioLevelFromVolume(volume);
				}
			}
			level = mCurAudioLevel;
		}
		return level;
	}

	public int increaseVolume() throws InvalidPlayModeException {
		sLog.LOGI("increaseVolume(), mCurAudioLevel=" + mCurAudioLevel);
		// Unmutes first, so at the top level the call is a no-op: muted at 32, the request for 33
		// clamps to 32, which equals the cached level and is no longer muted, and 32 comes back.
		if (mSvcSysConfig != null && mSvcSysConfig.isAudioMute())
			mSvcSysConfig.setAudiotMute(false);
		return setVolume(mCurAudioLevel + 1);
	}

	public int reduceVolume() throws InvalidPlayModeException {
		sLog.LOGI("reduceVolume(), mCurAudioLevel=" + mCurAudioLevel);
		if (mSvcSysConfig != null && mSvcSysConfig.isAudioMute())
			mSvcSysConfig.setAudiotMute(false);
		return setVolume(mCurAudioLevel - 1);
	}

	private boolean synchronizeCursorMap() {
		boolean result = true;

		mLogicNumberToCursorPosition.clear();
		mServiceKeyToCursorPosition.clear();
		mSkippedCursorPosition.clear();

		Cursor cur = mMonitorListCursor;
		if (cur != null && cur.moveToFirst()) {
			final int logicNumberColumnIndex = cur.getColumnIndex("LogicNumber");
			final int serviceKeyColumnIndex = cur.getColumnIndex("_id");
			final int skipFlagColumnIndex = cur.getColumnIndex("SkipFlag");

			do {
				final int cursorPosition = cur.getPosition();
				final int logicNumber = cur.getInt(logicNumberColumnIndex);
				final int serviceKey = cur.getInt(serviceKeyColumnIndex);
				// Rows with a negative logic number or a non-positive key get no map entry;
				// continue still advances through moveToNext.
				if (cursorPosition < 0 || logicNumber < 0 || serviceKey <= 0) {
					sLog.LOGW("synchronizeCursorMap(), invalid service information! " + "" + ", logicNumber=" + logicNumber + ", serviceKey="
							+ serviceKey);
					continue;
				}

				// On a repeated logic number or key the later row's position replaces the earlier
				// one.
				mLogicNumberToCursorPosition.put(logicNumber, cursorPosition);
				mServiceKeyToCursorPosition.put(serviceKey, cursorPosition);

				final int skipFlag = cur.getInt(skipFlagColumnIndex);
				// A position counts as skipped only when SkipFlag is neither 0 nor 1.
				if (skipFlag != 0 && skipFlag != 1)
					mSkippedCursorPosition.add(cursorPosition);
			} while (cur.moveToNext());
			// Leaves the cursor before its first row, so no row is current when this returns.
			cur.moveToPosition(-1);
		} else {
			// A null or empty cursor leaves all three maps empty and returns false.
			sLog.LOGE("synchronizeCursorMap(), invalid monitor cursor! cursor=" + cur);
			result = false;
		}

		return result;
	}

	private boolean initProgramCursors(Uri uri, String selection, String[] selectionArgs, String orderBy) {
		// Both previous cursors are closed before requerying; on every failure path both fields
		// end up null.
		if (mMonitorListCursor != null && !mMonitorListCursor.isClosed())
			mMonitorListCursor.close();

		if (mProgramShowListCursor != null && !mProgramShowListCursor.isClosed())
			mProgramShowListCursor.close();

		boolean result = false;
		mMonitorListCursor = null;
		mProgramShowListCursor = null;
		ContentResolver resolver = null;

		if (mContext != null)
			resolver = mContext.getContentResolver();

		if (mContext == null || resolver == null) {
			sLog.LOGE("initProgramCursors(), invalid param! mContext=" + mContext + ", resolver=" + resolver);
		} else {
			String[] monitorListCursorColumns = { "_id", "LogicNumber", "TransponderId", "ServiceType", "ServiceId",
					"TsId", "OrgNetId", "LockFlag", "SkipFlag" };
			String[] programShowListCursorColumns = { "_id", "NetworkName", "LogicNumber", "TransponderId",
					"ServiceName", "ServiceType", "FavoriteFlag", "LockFlag", "SkipFlag", "AppBitFlag", "FTAFlag",
					"TransponderId", "SortKey", "VolBalance", "ServiceId", "TsId", "OrgNetId", "Frequency",
					"SymbolRate", "Modulation", "PictureUrl", "PcrPid", "VideoStreamPid", "AudioStreamPid" };
			// Both queries share uri, selection, arguments and order, so a position from the maps
			// names the same service in either cursor.
			mMonitorListCursor = resolver.query(uri, monitorListCursorColumns, selection, selectionArgs, orderBy);
			if (mMonitorListCursor != null && mMonitorListCursor.getCount() > 0) {
				mProgramShowListCursor = resolver.query(uri, programShowListCursorColumns, selection, selectionArgs, orderBy);

				if (mProgramShowListCursor != null && mProgramShowListCursor.getCount() > 0) {
					if (!synchronizeCursorMap()) {
						sLog.LOGE("initProgramCursors(), synchronize cursor failed! ");
						mMonitorListCursor.close();
						mMonitorListCursor = null;
						mProgramShowListCursor.close();
						mProgramShowListCursor = null;
						result = false;
					} else {
						// Only here does the monitor cursor get a current row again after
						// synchronizeCursorMap left it before the first row.
						mMonitorListCursor.moveToPosition(getCurrentCursorPosition());
						result = true;
					}
				} else {
					sLog.LOGE("initProgramCursors(), create mPlayListCursor failed");
					mMonitorListCursor.close();
					mMonitorListCursor = null;

					if (mProgramShowListCursor != null)
						mProgramShowListCursor.close();

					mProgramShowListCursor = null;
				}
			} else {
				sLog.LOGE("initProgramCursors(), create mMonitorListCursor failed");
				if (mMonitorListCursor != null)
					mMonitorListCursor.close();

				mMonitorListCursor = null;
			}
		}

		return result;
	}

	public void setVideoWindowRect(Rect rect) {
		if (mSvcSysConfig == null || rect == null || mPlayMode == null || mPlayMode.getCorrespondVideoWindow() == null) {
			sLog.LOGE("setVideoWindowRect(), invalid param! mSvcSysConfig=" + mSvcSysConfig + ", rect=" + rect + ", playMode="
					+ mPlayMode);
		} else {
			// An equal rectangle is only logged; the refresh below is still scheduled.
			if (mCurVideoRect != null && rect.equals(mCurVideoRect)) {
				sLog.LOGW("setVideoWindowRect(), set the same size! win=" + mPlayMode.getCorrespondVideoWindow() + ", rect=" + rect);
			} else {
				sLog.LOGI("setVideoWindowRect(), set video window size! win=" + mPlayMode.getCorrespondVideoWindow() + ", rect=" + rect);
				mCurVideoRect = rect;
			}

			// the delayed window refresh (message 14) is only posted while messages 1, 2 and 4 are not pending
			if ((mHandler.hasMessages(1)) || (mHandler.hasMessages(2))
					|| (mHandler.hasMessages(4))) {
				sLog.LOGD("setVideoWindowRect(), here! " + mHandler.hasMessages(1) + " "
						+ mHandler.hasMessages(2) + " " + mHandler.hasMessages(4));

				mHandler.removeMessages(14);
			} else {
				mHandler.removeMessages(14);
				// Removing then resending debounces: calls less than 500 ms apart yield one
				// refresh, 500 ms after the last call.
				mHandler.sendEmptyMessageDelayed(14, 500);
				sLog.LOGD("setVideoWindowRect(), set video window size!");
			}
		}
	}

	public Rect getVideoWindowRect() {
		return mCurVideoRect;
	}

	public void updateVideoWindowRect(Rect rect) {
		mCurVideoRect = rect;
	}

	public EpgPFInfo[] getEpgPFInfo() {
		// Returns the held array itself, so callers share its entries.
		return mEpgPFInfo;
	}

	public Cursor getEpgInfo(Date date, int offset) {
		Date selectedDate = new Date(date.getTime() + offset * 24 * 60 * 60 * 1000);
		TimeUtils.Mjd mjd = new TimeUtils.Mjd(selectedDate);

		return getEpgEventsByUri(Epg.URI.EPG, mjd.mjd);
	}

	public Cursor getNvodRef(Date date, int offset) {
		Date selectedDate = new Date(date.getTime() + offset * 24 * 60 * 60 * 1000);
		TimeUtils.Mjd mjd = new TimeUtils.Mjd(selectedDate);

		return getEpgEventsByUri(Epg.URI.REFERENCE, mjd.mjd);
	}

	public Cursor getNvodTs(Date date, int offset, int nvod_ts_dates, Cursor refCursor) {
		// Day counts outside 1..7 fall back to 1; for example 0 or 8 become 1.
		if ((nvod_ts_dates <= 0) || (nvod_ts_dates > 7)) {
			nvod_ts_dates = 1;
		}

		// The previous reference cursor is closed unless it is the one passed in; the passed
		// cursor is then held for later.
		if (mCurNvodRefCursor != null && mCurNvodRefCursor != refCursor && !mCurNvodRefCursor.isClosed()) {
			mCurNvodRefCursor.close();
		}

		mCurNvodRefCursor = null;
		mNvodShowDateCnt = nvod_ts_dates;

		Date selectedDate = new Date(date.getTime() + offset * 24 * 60 * 60 * 1000);
		TimeUtils.Mjd mjd = new TimeUtils.Mjd(selectedDate);

		mCurNvodRefCursor = refCursor;
		return getEpgEventsByUri(Epg.URI.TIMESHIFT, mjd.mjd);
	}

	private String[] formatCurrentServiceIdent(Uri uri) {
		String ident[] = null;

		// PF requests read the ids from the monitor cursor, others from the show cursor; either
		// way null comes back when the cursor is before its first row.
		if (uri.equals(Epg.URI.PF)) {
			if ((mMonitorListCursor != null) && (mMonitorListCursor.getCount() > 0)) {
				if (mMonitorListCursor.getPosition() == -1) {
					sLog.LOGW("invald PlayListCursor position:" + mMonitorListCursor.getPosition());
				} else {
					int ServiceId = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("ServiceId"));
					int TsId = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("TsId"));
					int OrgNetId = mMonitorListCursor.getInt(mMonitorListCursor.getColumnIndex("OrgNetId"));
					ident = new String[] { "[ServiceId=" + ServiceId + ", TsId=" + TsId + ", OrgNetId=" + OrgNetId + "]" };
				}
			}
		} else {
			if ((mProgramShowListCursor == null) || (mProgramShowListCursor.isClosed())) {
				sLog.LOGE("formatCurrentServiceIdent(), invalid cursor! cursor=" + mProgramShowListCursor);
			} else {
				if (mProgramShowListCursor.getCount() > 0) {
					if (mProgramShowListCursor.getPosition() == -1) {
						sLog.LOGW("invald PlayListCursor position:" + mProgramShowListCursor.getPosition());
					} else {
						int ServiceId = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("ServiceId"));
						int TsId = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("TsId"));
						int OrgNetId = mProgramShowListCursor.getInt(mProgramShowListCursor.getColumnIndex("OrgNetId"));
						ident = new String[] { "[ServiceId=" + ServiceId + ", TsId=" + TsId + ", OrgNetId=" + OrgNetId + "]" };
					}
				}
			}
		}

		return ident;
	}

	private EpgPFInfo[] formatEpgPfInfo(Cursor cur) {
		// Stays null when the cursor is null, closed or empty.
		EpgPFInfo[] infos = null;
		if ((cur != null) && (!cur.isClosed()) && (cur.getCount() > 0)) {
			infos = new EpgPFInfo[] { new EpgPFInfo(), new EpgPFInfo() };

			EpgPFInfo[] defPfInfo = new EpgPFInfo[mEpgPFInfo.length];
			int defPfInfoIdx = 0;
			final int evType_P = 0;
			final int evType_F = 1;
			boolean isFillP = false;
			boolean isFillF = false;
			// Reads rows after the cursor's current position; a freshly queried cursor sits before
			// its first row, so every row is seen.
			while (cur.moveToNext()) {
				EpgPFInfo pfInfo = new EpgPFInfo();
				pfInfo.eventName = cur.getString(cur.getColumnIndex("EventName"));

				final int startMjd = cur.getInt(cur.getColumnIndex("StartMjd"));
				final int startUtc = cur.getInt(cur.getColumnIndex("StartUtc"));
				final int durationUtc = cur.getInt(cur.getColumnIndex("DurationUtc"));
				long startTime = TimeUtils.getEventBeginTime(startMjd, startUtc);
				// The duration column is BCD-coded; it is turned into seconds and then
				// milliseconds so both times share one unit.
				long endTime = startTime + TimeUtils.HmsBcd.getTotalSecondFromBcd(durationUtc) * 1000L;
				pfInfo.startTime = startTime;
				pfInfo.endTime = endTime;

				int pfType = cur.getInt(cur.getColumnIndex("EventType"));

				sLog.LOGD("formatEpgPfInfo(), eventName=" + pfInfo.eventName + ",pfType=" + pfType);
				// Only the first row of EventType 0 becomes present and the first of EventType 1
				// becomes following; any other or repeated rows are kept as spares, at most
				// mEpgPFInfo.length (two) of them.
				if (pfType == evType_P && !isFillP) {
					infos[0] = pfInfo;
					isFillP = true;
				} else if ((pfType == evType_F) && !isFillF) {
					infos[1] = pfInfo;
					isFillF = true;
				} else {
					if (defPfInfoIdx < defPfInfo.length) {
						defPfInfo[defPfInfoIdx++] = pfInfo;
					}
				}
			}
			// A slot still holding the default, empty entry takes the next unused spare, in row
			// order.
			if (defPfInfoIdx > 0) {
				for (int idx = 0; idx < infos.length; idx++) {
					if (isValidEpgPfInfo(infos[idx])) {
						continue;
					}
					for (int kkk = 0; kkk < defPfInfoIdx; kkk++) {
						if (defPfInfo[kkk] == null) {
							continue;
						}
						infos[idx] = defPfInfo[kkk];
						sLog.LOGD("fill PF user buffer data idx = " + idx + ",kkk=" + kkk);
						defPfInfo[kkk] = null;
						break;
					}
					if (infos[idx] == null) {
						break;
					}
				}
				// Keeps the present event first: two valid entries whose starts are out of order
				// are swapped.
				if (isValidEpgPfInfo(infos[0])
						&& isValidEpgPfInfo(infos[1])
						&& (infos[0].startTime > infos[1].startTime)) {
					EpgPFInfo temp = new EpgPFInfo();

					temp = infos[0];
					infos[0] = infos[1];
					infos[1] = temp;
					sLog.LOGD("ExChange PF for wrong time");
				}
			}
		} else {
			sLog.LOGI("formatEpgPfInfo(), does not get valid pf informaton and will keep default data content!");
		}
		return infos;
	}

	private boolean isValidEpgPfInfo(EpgPFInfo inEpgPFInfo) {
		boolean ret = true;

		if (inEpgPFInfo == null) {
			return false;
		}

		// An entry with an empty name or no positive start time is invalid, so a default EpgPFInfo
		// never counts as valid.
		if (inEpgPFInfo.eventName.equals("")
				|| (inEpgPFInfo.startTime <= 0)) {
			ret = false;
		}
		return ret;
	}

	public void setElementStreamNamer(ElementStreamNamer namer) {
		sLog.LOGD("setElementStreamNamer(), set element stream namer! namer=" + namer);
		// A null namer puts back a default one, so mEsNamer is never null.
		if (namer == null)
			mEsNamer = new ElementStreamNamer();
		else
			mEsNamer = namer;
	}

	private String[] getEsDescFromEsList(Vector<SvcLivePlay.ElementStream> list, int esType) {
		String[] desc = null;
		if (list != null && !list.isEmpty()) {
			final int listSize = list.size();
			desc = new String[listSize];

			final class LangCodeInfo {
				public int index = -1;
				public int total = 0;
			}
			Map<Integer, LangCodeInfo> langCodeInfo = new HashMap<Integer, LangCodeInfo>();
			int unknownIdx = 0;

			for (int idx = 0; idx < listSize; ++idx) {
				SvcLivePlay.ElementStream es = list.get(idx);
				int langCode = es.langCode;

				// Negative language codes are grouped with code 0.
				if (langCode < 0) {
					langCode = 0;
				}

				LangCodeInfo speclangCodeInfo = langCodeInfo.get(langCode);
				// The total for a language is counted once, on its first occurrence; index then
				// gives each stream's ordinal within it.
				if (speclangCodeInfo == null) {
					speclangCodeInfo = new LangCodeInfo();
					for (SvcLivePlay.ElementStream curEs : list) {
						int tmpLangCode = curEs.langCode;
						if (tmpLangCode < 0) {
							tmpLangCode = 0;
						}
						if (tmpLangCode == langCode) {
							++speclangCodeInfo.total;
						}
					}
					assert (speclangCodeInfo.total > 0);
					langCodeInfo.put(langCode, speclangCodeInfo);
				}

				++speclangCodeInfo.index;
				desc[idx] = mEsNamer.getEsString(esType, langCode, es.pid);
				if (desc[idx] == null) {
					sLog.LOGW("getEsDescFromEsList(), get es desc failed! langCode=" + langCode
							+ ", index=" + speclangCodeInfo.index + ", total=" + speclangCodeInfo.total);
					// Names without a description are numbered in order of failure: Unknown-0,
					// Unknown-1 and so on.
					desc[idx] = "Unknown-" + unknownIdx++;
				}
			}
		} else {
			// Null or empty lists give null; otherwise the array has one entry per stream.
			sLog.LOGE("getEsDescFromEsList(), invalid param! ");
		}
		return desc;
	}

	public String[] getMultiAudioList() {
		String[] ident = null;

		sLog.LOGI("getMultiAudioList(), enter! ");
		// Returns null while message 1 is pending or the stored key is not the one currently
		// playing, so callers must ask again.
		if (mHandler.hasMessages(1) || mSvcLivePlay == null || mServiceKey <= 0
				|| mServiceKey != mSvcLivePlay.getCurrentServiceKey()) {
			sLog.LOGW("getMultiAudioList(), can't get, need re-try! mSvcLivePlay=" + mSvcLivePlay + ", mServiceKey=" + mServiceKey);
		} else {
			// The list and its descriptions are fetched together and reused until either is
			// missing.
			if ((mMultiAudioDesc == null) || (mMultiAudioList == null)) {
				mMultiAudioDesc = null;
				mMultiAudioList = null;
				mMultiAudioList = mSvcLivePlay.getMultiAudioList();
				if (mMultiAudioList == null) {
					sLog.LOGW("getMultiAudioList(), failed! curSvrKey=" + mServiceKey);
				} else {
					mMultiAudioDesc = getEsDescFromEsList(mMultiAudioList, 1);
				}
			}

			if ((mMultiAudioList != null)) {
				assert (mMultiAudioDesc.length == mMultiAudioList.size());
				ident = mMultiAudioDesc;
			}
		}
		return ident;
	}

}
