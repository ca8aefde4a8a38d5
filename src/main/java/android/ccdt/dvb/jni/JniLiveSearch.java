/*
 * Runs a native channel search. open serializes a SearchParam into a Parcel for native_open and
 * registers the single event listener. start, stop, pause, resume and skipCurrentTransponder
 * control the running search, and close ends it. Native progress arrives through CallBackFunc,
 * which forwards valid events and drops the listener after SEARCH_END. Only one search can be open
 * at a time, because open refuses while a listener is registered.
 */
package android.ccdt.dvb.jni;

import android.ccdt.dvb.data.StLnb;
import android.ccdt.dvb.data.StTransponder;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class JniLiveSearch {
	private static final DvbLog sLog = new DvbLog(JniLiveSearch.class);
	
	private JniLiveSearch() {
	}
	
	/**
	 * Fields left at -1 are still serialized; validity is only checked, and logged, when
	 * SearchParam writes them.
	 */
	public static final class TpParam {
		public int frequencyKHz = -1;
		public int symbolRateKHz = -1;
		public int modulation = -1;
		public boolean bSearchNit = false;			// 是否搜索这个频点的NIT表 
		public boolean bSearchBat = false;			// 是否搜索这个频点的BAT表
		public boolean bSearchSdtOth = false;		// 是否严格搜索SDT other表
		public boolean bHoldSdtOth = false;			// 是否在SDT other表完全搜索完成以后再退出
	}
	
	public static final class NetworkParam {
		public ArrayList<TpParam> tpList = new ArrayList<TpParam>();	// 搜索频点列表
		public boolean bUseLnb = false; 	// 是否使用LNB，卫星情况使用
		public StLnb lnbParam = null;		// LNB参数, 卫星情况使用
	}
	
	/**
	 * The order of writes in writeToParcel is the layout handed to native_open, so any reordering
	 * changes what native code receives.
	 */
	public static final class SearchParam implements Parcelable {
		public ArrayList<NetworkParam> networks = new ArrayList<NetworkParam>();	// 搜索网络列表
	
		public ArrayList<Integer> ValidNetId = new ArrayList<Integer>() ;	// 有效的 networkId 值
		public ArrayList<Integer> ValidServiceType = new ArrayList<Integer>() ;	// 有效的节目类型值
		
		
		public boolean bServiceTypeAdjustByElement = false;			// 是否根据SDT表中的描述符来调整节目类型 
		public boolean bServiceTypeAdjustByValueArea = false;		// 是否根据节目号和节目类型来调整	
		public boolean bTsidByPATOtherwiseSDT = true;				// 传输流ID 为true,从PAT 表中获取,否则从SDT表中获取
		
		public boolean bSearchServiceFTA = true;
		public boolean bSearchServiceScramble = true;
		public boolean bDirectSearchServiceAfterNitFailed = false;

		public SearchParam() {
			
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// One StTransponder is reused for every TP; only frequency, modulation and symbol rate
			// are copied into it each time.
			final StTransponder curTp = new StTransponder();
			// Per network the layout is: the TP count; for each TP the transponder record plus
			// four ints (NIT, BAT, SDT-other, hold); then the LNB flag and, if it is set, the LNB
			// record.
			dest.writeInt(networks.size());
			for (NetworkParam network : networks) {
				dest.writeInt(network.tpList.size());
				for (TpParam tp : network.tpList) {
					curTp.frequencyKHz = tp.frequencyKHz;
					curTp.modulation = tp.modulation;
					curTp.symbolRateKHz = tp.symbolRateKHz;
					curTp.writeToParcel(dest, flags);
					// The check comes after the write, so an invalid transponder is only logged
					// and still reaches the search.
					if(!curTp.isValid()){
						sLog.LOGE("writeToParcel(), invalid transponder param!, tpParam=" + curTp);
					}
					
					dest.writeInt(tp.bSearchNit ? 1 : 0);
					dest.writeInt(tp.bSearchBat ? 1 : 0);
					dest.writeInt(tp.bSearchSdtOth ? 1 : 0);
					dest.writeInt(tp.bHoldSdtOth ? 1 : 0);
				}
				
				// A requested LNB that is null or invalid is switched off on the caller's own
				// NetworkParam, so the flag stays false after this call and no LNB record is
				// written.
				if (network.bUseLnb && (null == network.lnbParam || !network.lnbParam.isValid())) {
					sLog.LOGE("writeToParcel(), invalid lnbParam! lnb=" + network.lnbParam);
					network.bUseLnb = false;
				}
				dest.writeInt(network.bUseLnb ? 1 : 0);
				if (network.bUseLnb) {
					network.lnbParam.writeToParcel(dest, flags);
				}
			}

			// Each list is written as its size followed by its values; for example net IDs [1, 2]
			// become 2, 1, 2. A null element throws on unboxing.
			dest.writeInt(ValidNetId.size());
			for (Integer tempId : ValidNetId) {
				dest.writeInt(tempId);
			}
			
			dest.writeInt(ValidServiceType.size());
			for (Integer tempId : ValidServiceType) {
				dest.writeInt(tempId);
			}

			// Booleans travel as ints, 1 for true and 0 for false, matching the per-TP flags.
			dest.writeInt(bServiceTypeAdjustByElement ? 1 : 0);
			dest.writeInt(bServiceTypeAdjustByValueArea ? 1 : 0);
			dest.writeInt(bTsidByPATOtherwiseSDT ? 1 : 0);
			
			dest.writeInt(bSearchServiceFTA ? 1 : 0);
			dest.writeInt(bSearchServiceScramble ? 1 : 0);
			dest.writeInt(bDirectSearchServiceAfterNitFailed ? 1 : 0);
		}
	}
	
	/**
	 * Codes are 0..18 and 100..104, but CallBackFunc accepts anything below MAX_VALUE, so 19..99
	 * also pass and are labelled Unknown(n).
	 */
	public static final class SearchEvent {
		public static final int SEARCH_START = 0;				// 开始搜索
		public static final int SEARCH_END = 1;					// 结束搜索
		public static final int SEARCH_LIST_START = 2;
		public static final int SEARCH_LIST_END = 3;
		public static final int SEARCH_TRANSPONDER_START = 4;
		public static final int SEARCH_TRANSPONDER_END = 5;
		public static final int TUNER_LOCK = 6;
		public static final int TUNER_UNLOCK = 7;
		public static final int SIGNAL_CHANGED = 8;
		public static final int NEW_SERVICE = 9;
		public static final int NEW_NIT = 10;
		public static final int NEW_TRANSPONDER = 11;
		public static final int NEW_BAT = 12;
		public static final int BAT_COMPLETE = 13;
		public static final int SERACHING = 14;
		public static final int SERVICE_ORDER = 15;
		public static final int SERVICE_FILTER = 16;
		public static final int MAYBE_TP_LOST_SERVICE = 17;		// 可能丢失TP   
		public static final int SDT_CRC32 = 18;
		
		public static final int BS_ScanTpStart = 100;
		public static final int BS_ScannedTp = 101;
		public static final int BS_ScanTpEnd = 102;
		public static final int BS_ScanProgramStart = 103;
		public static final int BS_ScanProgramEnd = 104;
		
		public static final int MAX_VALUE = 105;
		
		/**
		 * Builds a log label; a value with no branch, for example 50, gives "Unknown(50)".
		 */
		public static final String getDebugString(int event) {
			String str = "Unknown(" + event + ")";
			if (event == SearchEvent.SEARCH_START) {
				str = "SearchStart";
			} else if (event == SearchEvent.SEARCH_END) {
				str = "SearchEnd";
			} else if (event == SearchEvent.SEARCH_LIST_START) {
				str = "SearchListStart";
		    } else if (event == SearchEvent.SEARCH_LIST_END) {
		    	str = "SearchListEnd";
		    } else if (event == SearchEvent.SEARCH_TRANSPONDER_START) {
		    	str = "SearchTpStart";
		    } else if (event == SearchEvent.SEARCH_TRANSPONDER_END) {
		    	str = "SearchTpEnd";
		    } else if (event == SearchEvent.TUNER_LOCK) {
		    	str = "TunerLock";
		    } else if (event == SearchEvent.TUNER_UNLOCK) {
		    	str = "TunerUnlock";
		    } else if (event == SearchEvent.SIGNAL_CHANGED) {
		    	str = "SignalChanged";
		    } else if (event == SearchEvent.NEW_SERVICE) {
		    	str = "NewService";
		    } else if (event == SearchEvent.NEW_NIT) {
		    	str = "NewNit";
		    } else if (event == SearchEvent.NEW_TRANSPONDER) {
		    	str = "NewTp";
		    } else if (event == SearchEvent.NEW_BAT) {
		    	str = "NewBat";
		    } else if (event == SearchEvent.BAT_COMPLETE) {
		    	str = "BatComplete";
		    } else if (event == SearchEvent.SERACHING) {
		    	str = "Searching";
		    } else if (event == SearchEvent.SERVICE_ORDER) {
		    	str = "ServiceOrder";
		    } else if (event == SearchEvent.SERVICE_FILTER) {
		    	str = "ServiceFilter";
		    } else if (event == SearchEvent.MAYBE_TP_LOST_SERVICE) {
		    	str = "MaybeLostService";
		    } else if (event == SearchEvent.SDT_CRC32) {
		    	str = "SdtCrc32";
		    } else if (event == SearchEvent.BS_ScanTpStart) {
		    	str = "BS_ScanTpStart";
		    } else if (event == SearchEvent.BS_ScannedTp) {
		    	str = "BS_ScannedTp";
		    } else if (event == SearchEvent.BS_ScanTpEnd) {
		    	str = "BS_ScanTpEnd";
		    } else if (event == SearchEvent.BS_ScanProgramStart) {
		    	str = "BS_ScanProgramStart";
		    } else if (event == SearchEvent.BS_ScanProgramEnd) {
		    	str = "BS_ScanProgramEnd";
		    }
		    return str;
		} // getDebugString
	}
	
	public interface OnSearchEventListener {
		void onSearchEventOccured(int event, Parcel data);
	}
	
	public static native int native_resume();
	
	public static synchronized int open(final SearchParam argOpenParam,
			final OnSearchEventListener listener) {
		// Refuses a second open while a listener is registered; the slot is freed by close or when
		// SEARCH_END is delivered.
		if (null == argOpenParam || null == listener || null != mListener) {
			sLog.LOGE("open(), invalid param! argOpenParam=" + argOpenParam + "listener=" + listener);
			return -1;
		}
		
		final Parcel params = Parcel.obtain();
		argOpenParam.writeToParcel(params, 0);
		int ret = native_open(params);
		params.recycle();
		if (ret != 0) {
			sLog.LOGE("open(), open search failed! ret=" + ret);
			return ret;
		}
		// The listener is stored only after native_open returns 0, so a failed open leaves the
		// slot empty and can be retried.
		mListener = listener;
		return 0;
	}
	
	public static synchronized int close() {
		// The listener is cleared first so later callbacks are dropped; native_close is called
		// even when nothing was open.
		if (null != mListener) {
			mListener = null;
		}
		return native_close();
	}
	
	/**
	 * This control method and the ones that follow pass the native result straight back, with no
	 * Java-side state check and no lock.
	 */
	public static int start() {
		return native_start();
	}
	
	public static int stop() {
		return native_stop();
	}
	
	public static int pause() {
		return native_pause();
	}
	
	public static int resume() {
		return native_resume();
	}
	
	// 跳过当前频点
	public static int skipCurrentTransponder() {
		return native_skip_current_transponder();
	}
	
	// Invoked from native code
	private static final void CallBackFunc(final int event, final Parcel data) {
		if (event < 0 || event >= SearchEvent.MAX_VALUE) {
			sLog.LOGE("CallBackFunc(), invalid param! msg=" + event);
			return;
		}
		
		// The volatile field is read once, so a concurrent close cannot null it between the check
		// and the call.
		final OnSearchEventListener listener = mListener;
		if (null != listener) {
			listener.onSearchEventOccured(event, data);
			// Clearing the slot after SEARCH_END lets a new open succeed without close; the
			// identity check keeps a listener from a newer open from being wiped.
			if (SearchEvent.SEARCH_END == event) {
				synchronized (JniLiveSearch.class) {
					if (mListener == listener) {
						mListener = null;
					}
				}
			}
		}
	}
	
	private static native int native_open(final Parcel argOpenParam);
	private static native int native_close();
	private static native int native_start();
	private static native int native_stop();
	private static native int native_pause();
	private static native int native_skip_current_transponder();
	
	/**
	 * volatile because CallBackFunc reads it without the class lock while open and close write it
	 * under that lock.
	 */
	private static volatile OnSearchEventListener mListener = null;
	
    static {
    	LoadLibs.loadLibrarys();
    } 
}
