/*
 * Builds a search request for the live channel search service from one of three parameter kinds
 * (single transponder, bounded set or frequency range, whole networks), resolves transponder and
 * network keys against the provider's transponder and network tables, and drives that service's
 * start, restart, break-off and stop. A static singleton holds the context, the listener, the
 * running service instance and the last successfully started SearchParam. startSearch must succeed
 * first; until then restartSearch, breakOfSearch and stopSearch only return -1. Inside startSearch
 * the order matters: the TpGroup filter strings and the global table flags are set before any
 * transponder or network is added, because the add methods read both. stopSearch releases the
 * service instance and then asks ReserveHelper to filter reservations whose programs no longer
 * exist.
 */
package android.ccdt.dvb;

import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.svc.SvcLiveSearch;
import android.ccdt.dvb.svc.SvcLiveSearch.NetworkParam;
import android.ccdt.dvb.svc.SvcLiveSearch.OnEventListener;
import android.ccdt.dvb.svc.SvcLiveSearch.SearchParam;
import android.ccdt.dvb.svc.SvcLiveSearch.TpParam;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The helper class for LiveSearch.
 * 
 * @see SvcLiveSearch
 * 
 */
public final class LiveSearchHelper {

    /**
     * This is an Exception for {@code LiveSearchHelper}.
     * 
     */
    public static final class LiveSearchHelperException extends Exception {

        private static final long serialVersionUID = 123654789741258963L;

        public LiveSearchHelperException(String details) {
            super(details);
        }

    }

    /**
     * Holds the table and service-filter switches shared by every search kind. The fields are
     * package-private and read directly by startSearch, which copies them into the SearchParam and
     * the global flag fields. The class is abstract, and startSearch accepts only the three
     * subclasses below; any other subclass makes it throw IllegalArgumentException.
     */
    public static abstract class BaseSearchParam {
        boolean mbNitFlag = false;
        boolean mbBatFlag = false;
        boolean mbSearchSdtOth = false;
        boolean mbHoldSdtOth = false;
        boolean mbAdjustServiceTypeByElement = false;
        boolean mbAdjustServiceTypeByValueArea = false;
        /**
         * Free-to-air and scrambled services are both searched unless a caller turns one off.
         */
        boolean mbSearchServiceFTA = true;
        boolean mbSearchServiceScramble = true;
        boolean mTsidByPATOtherwiseSDT = false;
        /**
         * The default {-1} falls outside the accepted range 0 to 254. startSearch therefore clears
         * ValidServiceType, rejects -1, finds the list empty and refills it with the service
         * defaults.
         */
        int[] mSearchChannelType = { -1 };
        /**
         * A null or empty array means no TpGroup restriction on transponder queries.
         */
        int[] mAllowedTpGroups = null;

        public BaseSearchParam() {
        }

        public void setSearchServiceFTA(boolean bFta) {
            mbSearchServiceFTA = bFta;
        }

        public void setSearchServiceScramble(boolean bScramble) {
            mbSearchServiceScramble = bScramble;
        }

        public void setSearchNit(boolean bNit) {
            mbNitFlag = bNit;
        }

        public void setSearchBat(boolean bBat) {
            mbBatFlag = bBat;
        }

        public void setSearchSdtOth(boolean mbSearchSdtOth) {
            this.mbSearchSdtOth = mbSearchSdtOth;
        }

        public void setHoldSdtOth(boolean mbHoldSdtOth) {
            this.mbHoldSdtOth = mbHoldSdtOth;
        }

        public void setAdjustServiceTypeByElement(boolean bAdjust) {
            mbAdjustServiceTypeByElement = bAdjust;
        }

        public void setAdjustServiceTypeByValueArea(boolean bAdjust) {
            mbAdjustServiceTypeByValueArea = bAdjust;
        }

        public void setTsidByPATOtherwiseSDT(boolean bTsidByPATOtherwiseSDT) {
            mTsidByPATOtherwiseSDT = bTsidByPATOtherwiseSDT;
        }

        /**
         * The array is stored as given. A null or empty array makes startSearch leave
         * ValidServiceType exactly as the new SearchParam built it.
         */
        public void setSearchChannelType(int[] channelType) {
            mSearchChannelType = channelType;
        }

        /**
         * Duplicate group numbers are dropped when startSearch builds the SQL filter, so {3, 3}
         * filters on group 3 once.
         */
        public void setAllowedTpGroups(int[] tpGroups) {
            mAllowedTpGroups = tpGroups;
        }

        @Override
        public String toString() {
            // Only the NIT and BAT flags appear in the text, and each subclass appends this to its
            // own description.
            return "bNitFlag=" + mbNitFlag + ", bBatFlag=" + mbBatFlag;
        }

    }

    /**
     * Searches the transponders of one or more networks by key. In blind mode, each network is
     * only checked for existence and is passed on with no transponders.
     */
    public static class NetworkSearchParam extends BaseSearchParam {

        /**
         * Null stands for "no networks", and deleteNetworkKey resets the list to null rather than
         * leaving it empty. startSearch throws IllegalArgumentException when the list is null or
         * empty.
         */
        List<Integer> mNetworkKeys = null;
        boolean mbIsBlindSearch = false;

        public void setBlindSearch(boolean bIsBlind) {
            mbIsBlindSearch = bIsBlind;
        }

        /**
         * The list is stored without copying, so later changes to it by the caller show through. A
         * null or empty argument keeps the previous list; the assert fires only when assertions
         * are enabled.
         */
        public void setNetworkKeyList(List<Integer> networkKeys) {
            assert (networkKeys != null && !networkKeys.isEmpty());
            if (networkKeys != null && !networkKeys.isEmpty()) {
                mNetworkKeys = networkKeys;
            }
        }

        /**
         * Returns -1 when no list is set or idx lies outside 0 to size-1.
         */
        public int getNetworkKeyByIdx(int idx) {
            if (mNetworkKeys != null && idx >= 0 && idx < mNetworkKeys.size()) {
                return mNetworkKeys.get(idx);
            }
            return -1;
        }

        /**
         * Non-positive keys are ignored and repeated keys are skipped. A list given through
         * setNetworkKeyList may still hold duplicates, and startSearch skips those itself.
         */
        public void addNetworkKey(int networkKey) {
            assert (networkKey > 0);
            if (networkKey > 0) {
                if (mNetworkKeys == null) {
                    mNetworkKeys = new LinkedList<Integer>();
                    mNetworkKeys.add(networkKey);
                } else {
                    if (!mNetworkKeys.contains(networkKey)) {
                        mNetworkKeys.add(networkKey);
                    }
                }
            }
        }

        public void deleteNetworkKey(int networkKey) {
            assert (networkKey > 0);
            if (networkKey > 0 && mNetworkKeys != null) {
                // Boxing the key makes List.remove(Object) run, which removes by value. Passing
                // the int would call remove(int) and remove by index.
                mNetworkKeys.remove(new Integer(networkKey));
                // An emptied list becomes null, so toString and startSearch treat it the same as
                // never set.
                if (mNetworkKeys.isEmpty()) {
                    mNetworkKeys = null;
                }
            }
        }

        @Override
        public String toString() {
            if (mNetworkKeys != null && !mNetworkKeys.isEmpty()) {
                return "Network{" + "networkKeys=" + mNetworkKeys + ", " + super.toString()
                        + "}";
            } else {
                return "Network{" + "invalid}";
            }
        }

    }

    /**
     * Has two exclusive modes: a list of transponder keys, or an inclusive frequency range on one
     * network with an optional symbol rate and modulation. Each setter for one mode clears the
     * other mode.
     */
    public static class BoundSearchParam extends BaseSearchParam {

        List<Integer> mTpKeys = null;
        int mBeginFrequencyKHz = 0;
        int mEndFrequencyKHz = 0;
        /**
         * In range mode, -1 for both symbol rate and modulation makes addTransponder pass each
         * matching database row by its transponder key. Otherwise the row is passed by its tuning
         * values.
         */
        int mSymbolRateKHz = -1;
        int mModulation = -1;
        int mNetworkKey = 0;

        public BoundSearchParam() {
        }

        public void setTransponderKeyList(List<Integer> tpKeys) {
            assert (tpKeys != null && !tpKeys.isEmpty());
            if (tpKeys != null && !tpKeys.isEmpty()) {
                mTpKeys = tpKeys;
                // Clearing the range fields keeps the two modes exclusive. startSearch checks the
                // key list first in any case.
                mBeginFrequencyKHz = mEndFrequencyKHz = mSymbolRateKHz = mModulation = mNetworkKey = 0;
            }
        }

        public void addTransponderKey(int tpKey) {
            assert (tpKey > 0);
            if (tpKey > 0) {
                if (mTpKeys == null) {
                    mTpKeys = new LinkedList<Integer>();
                    mTpKeys.add(tpKey);
                    // The range fields are cleared only when the first key creates the list. Later
                    // keys just append, skipping any key already present.
                    mBeginFrequencyKHz = mEndFrequencyKHz = mSymbolRateKHz = mModulation = mNetworkKey = 0;
                } else {
                    if (!mTpKeys.contains(tpKey)) {
                        mTpKeys.add(tpKey);
                    }
                }
            }
        }

        public void deleteTransponderKey(int tpKey) {
            assert (tpKey > 0);
            if (tpKey > 0 && mTpKeys != null) {
                // Boxed so List.remove(Object) removes the key by value and not by index.
                mTpKeys.remove(new Integer(tpKey));
                if (mTpKeys.isEmpty()) {
                    mTpKeys = null;
                }
            }
        }

        /**
         * Rejects a network key of 0 or less, a negative begin, or an end below begin, and keeps
         * the old state in that case. Note that a begin of 0 passes here, but the range
         * addTransponder rejects it, so startSearch would return -1.
         */
        public void setTransponderParam(int beginFrequencyKHz, int endFrequencyKHz,
                int symbolRateKHz, int modulation, int networkKey) {
            assert (networkKey > 0 && beginFrequencyKHz >= 0 && endFrequencyKHz >= beginFrequencyKHz);
            if (networkKey > 0 && beginFrequencyKHz >= 0 && endFrequencyKHz >= beginFrequencyKHz) {
                mBeginFrequencyKHz = beginFrequencyKHz;
                mEndFrequencyKHz = endFrequencyKHz;
                mSymbolRateKHz = symbolRateKHz;
                mModulation = modulation;
                mNetworkKey = networkKey;
                mTpKeys = null;
            }
        }

        @Override
        public String toString() {
            // Uses the same precedence as startSearch: the key list wins over a valid range, and
            // anything else prints as invalid.
            if (mTpKeys != null && !mTpKeys.isEmpty()) {
                return "Bound{" + "tpKeys=" + mTpKeys + ", " + super.toString() + "}";
            } else if (mNetworkKey > 0 && mBeginFrequencyKHz >= 0
                        && mEndFrequencyKHz >= mBeginFrequencyKHz) {
                    return "Bound{" + "freqKhz=<" + mBeginFrequencyKHz + " ~ "
                            + mEndFrequencyKHz + ">, symbKhz=" + mSymbolRateKHz + ", mod="
                            + mModulation + ", networkKey=" + mNetworkKey + ", "
                            + super.toString() + "}";
                } else {
                    return "Bound{" + "invalid}";
                }
        }

    }

    /**
     * Searches exactly one transponder, either by its stored key or by explicit tuning values on a
     * network.
     */
    public static class SingleSearchParam extends BaseSearchParam {

        int mTpKey = 0;
        int mFrequencyKHz = 0;
        int mSymbolRateKHz = 0;
        int mModulation = 0;
        int mNetworkKey = 0;

        public SingleSearchParam() {
        }

        public void setTransponderKey(int tpKey) {
            assert (tpKey > 0);
            if (tpKey > 0) {
                mTpKey = tpKey;
                // Zeroing the tuning values makes the key mode the only valid one.
                mFrequencyKHz = mSymbolRateKHz = mModulation = mNetworkKey = 0;
            }
        }

        /**
         * Symbol rate and modulation are not checked here. startSearch requires both to be 0 or
         * more, and addTransponder requires both above 0 with modulation below 12. For example,
         * modulation 0 passes here and in startSearch, but addTransponder rejects it, so
         * startSearch returns -1.
         */
        public void setTransponderParam(int frequencyKHz, int symbolRateKHz, int modulation,
                int networkKey) {
            assert (frequencyKHz >= 0 && networkKey > 0);
            if (frequencyKHz >= 0 && networkKey > 0) {
                mFrequencyKHz = frequencyKHz;
                mSymbolRateKHz = symbolRateKHz;
                mModulation = modulation;
                mNetworkKey = networkKey;
                // Clearing the key makes startSearch fall through to the tuning-value branch.
                mTpKey = 0;
            }
        }

        @Override
        public String toString() {
            if (mTpKey > 0) {
                return "Single{" + "tpKey=" + mTpKey + ", " + super.toString() + "}";
            } else if (mFrequencyKHz >= 0 && mNetworkKey > 0) {
                return "Single{" + "freqKhz=" + mFrequencyKHz + ", symbKhz=" + mSymbolRateKHz
                        + ", mod=" + mModulation + ", networkKey=" + mNetworkKey + ", "
                        + super.toString() + "}";
            } else {
                return "Single{" + "invalid}";
            }
        }

    }

    private static final DvbLog sLog = new DvbLog(LiveSearchHelper.class);

    /**
     * volatile so the unsynchronized null check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile LiveSearchHelper msInstance = null;
    /**
     * Never null after construction. getInstance replaces it only with a non-null context, so
     * every later call that passes a context changes it for all holders of the singleton.
     */
    private Context mContext = null;

    /**
     * Get the {@code LiveSearchHelper} instance, creating it on first use.
     * <p>
     * 获取 {@code LiveSearchHelper} 对象。
     * </p>
     * 
     * @param context
     *            The Android context.
     *            <p>
     *            Android 上下文。
     *            </p>
     */
    public static LiveSearchHelper getInstance(Context context) {
        // The first call must pass a non-null context or a RuntimeException is thrown. Later calls
        // may pass null and keep the last stored context.
        LiveSearchHelper tmpInst = null;
        if (msInstance != null) {
            if (context != null) {
                msInstance.mContext = context;
            }
            tmpInst = msInstance;
        } else {
            synchronized (LiveSearchHelper.class) {
                // Checked again under the class lock so two threads racing past the outer check do
                // not both construct an instance.
                if (null == msInstance) {
                    if (null != context) {
                        sLog.LOGD("getInstance(), ========= create new instance ========="
                                + " context" + "=" + context);

                        tmpInst = msInstance = new LiveSearchHelper(context);

                        assert (msInstance != null);

                    } else {
                        sLog.LOGE("getInstance(), invalid Context!");
                        throw new RuntimeException("getInstance(), invalid Context!");
                    }
                } else {
                    if (null != context) {
                        msInstance.mContext = context;
                    }
                    tmpInst = msInstance;
                }
            }
        }
        return (tmpInst);
    }

    /**
     * Private so instances come only from getInstance. A null context is rejected with a
     * RuntimeException.
     */
    private LiveSearchHelper(Context context) {
        mContext = null;

        if (context == null) {
            sLog.LOGE("LiveSearchHelper(), invalid Context!");
            throw new RuntimeException("LiveSearchHelper(), invalid Context!");
        }

        mContext = context;
    }

    /**
     * Search param.
     */
    private SearchParam mSearchParam = null;

    /**
     * The LiveSearch instance.
     */
    private SvcLiveSearch mSvcLiveSearch = null;
    /**
     * Kept here so a search started later gets the listener even when it was set while no search
     * was running.
     */
    private OnEventListener mListener = null;
    /**
     * The four global flags start from TpParam's defaults and are copied into every TpParam the
     * add methods create. startSearch overwrites them from the caller's param before adding
     * anything, and they keep their values between searches.
     */
    protected boolean bNitGlobalFlag = new TpParam().bSearchNit;
    protected boolean bBatGlobalFlag = new TpParam().bSearchBat;
    protected boolean bSearchSdtOthGlobalFlag = new TpParam().bSearchSdtOth;
    protected boolean bHoldSdtOthGlobalFlag = new TpParam().bHoldSdtOth;
    /**
     * Track the most recent addition: adding a network sets lastAddNetwork and clears
     * lastAddTransponder, and adding a transponder does the reverse.
     */
    protected NetworkParam lastAddNetwork = null;
    protected TpParam lastAddTransponder = null;
    /**
     * SQL fragment and its arguments for the TpGroup restriction, built by startSearch and
     * appended by the add methods to transponder queries. Both are null when there is no
     * restriction, and they stay set until the next startSearch.
     */
    protected String tpGroupSelections = null;
    protected String[] tpGroupSelectionArgs = null;

    /**
     * Start to search in a transponder.
     * <p>
     * 启动一个 transponder 的搜索。
     * </p>
     * 
     * @param param
     *            Search parameters which include a transponder info and NIT/BAT flags.
     *            <p>
     *            搜索参数，包括 transponder 的信息和 NIT/BAT 搜索表的标志。
     *            </p>
     * @see SvcLiveSearch#start(SearchParam)
     */
    public synchronized int startSearch(BaseSearchParam param) throws IllegalArgumentException {
        // start search param
        sLog.LOGI("startSearch(), enter!");
        // Only one search may run through this helper; stopSearch must release the current one
        // first.
        if (mSvcLiveSearch != null) {
            sLog.LOGE("startSearch(), already started, should stop first!");
            return -1;
        }
        if (mContext == null || param == null) {
            sLog.LOGE("startSearch(), invalid param! param=" + param + ", mContext=" + mContext);
            return -1;
        }

        // use group selection
        if (param.mAllowedTpGroups != null && param.mAllowedTpGroups.length > 0) {
            // The set drops repeated group numbers, so each one gets a single placeholder. For {3,
            // 5, 3}, selections becomes "TpGroup = ? " followed by " OR TpGroup = ? ", and the
            // arguments become ["3", "5"].
            Set<Integer> tpGroups = new HashSet<Integer>();
            String selections = "";
            List<String> selectionArgs = new LinkedList<String>();
            for (int idx = 0; idx < param.mAllowedTpGroups.length; idx++) {
                int tpGroup = param.mAllowedTpGroups[idx];
                if (!tpGroups.contains(tpGroup)) {
                    tpGroups.add(tpGroup);
                    selectionArgs.add(String.valueOf(tpGroup));
                    if (idx == 0) {
                        selections += "TpGroup = ? ";
                    } else {
                        selections += " OR TpGroup = ? ";
                    }
                }
            }

            // The parentheses keep the OR chain together when the add methods join it to their
            // conditions with AND.
            tpGroupSelections = " ( " + selections + " ) ";
            tpGroupSelectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
            sLog.LOGD("startSearch(), use TpGroup limit!"
                    + " Selections='" + tpGroupSelections + "'"
                    + ", SelectionArgs=" + tpGroupSelectionArgs);
        } else {
            sLog.LOGD("startSearch(), not use TpGroup limit");
            // Reset so a restriction from an earlier search does not carry into this one.
            tpGroupSelections = null;
            tpGroupSelectionArgs = null;
        }

        // config param
        mSearchParam = null;
        // mSearchParam was cleared above and is set again only once the service starts, so every
        // early return leaves restartSearch with nothing to reuse.
        SearchParam searchParam = new SearchParam();
        // These run before any transponder is added. Their lasting effect is to set the global
        // flag fields that the add calls below copy into each TpParam, so this order must be kept.
        setGlobalSearchNit(searchParam, param.mbNitFlag);
        setGlobalSearchBat(searchParam, param.mbBatFlag);
        setGlobalSearchSdtOther(searchParam, param.mbSearchSdtOth);
        setGlobalHoldSdtOther(searchParam, param.mbHoldSdtOth);
        searchParam.bServiceTypeAdjustByElement = param.mbAdjustServiceTypeByElement;
        searchParam.bServiceTypeAdjustByValueArea = param.mbAdjustServiceTypeByValueArea;
        searchParam.bSearchServiceFTA = param.mbSearchServiceFTA;
        searchParam.bSearchServiceScramble = param.mbSearchServiceScramble;
        searchParam.bTsidByPATOtherwiseSDT = param.mTsidByPATOtherwiseSDT;

        sLog.LOGD("startSearch(), mbNitFlag=" + param.mbNitFlag
                + ", mbSearchServiceFTA=" + param.mbSearchServiceFTA
                + ", mbSearchServiceScramble=" + param.mbSearchServiceScramble
                + ", mTsidByPATOtherwiseSDT=" + param.mTsidByPATOtherwiseSDT);

        // config search channel type
        if (param.mSearchChannelType != null && param.mSearchChannelType.length > 0) {
            // Any non-empty type array replaces the existing valid types. Only values 0 to 254 are
            // kept, so {1, 300} keeps just 1 and logs 300 as invalid.
            searchParam.ValidServiceType.clear();
            for (int type : param.mSearchChannelType) {
                if ((type >= 0) && (type < 0xff)) {
                    searchParam.ValidServiceType.add(type);
                } else {
                    sLog.LOGE("startSearch(), invalid service type. please check app!"
                            + " type=" + type);
                }
            }
            // If every given value was out of range, the service's default list is used rather
            // than an empty one.
            if (searchParam.ValidServiceType.isEmpty()) {
                sLog.LOGE("startSearch(), do not given valid service type, "
                        + "just use default. please check app!");
                searchParam.ValidServiceType.clear();
                searchParam.fillValidServiceTypeWithDefault();
            }
        }

        // config transponder to search
        if (param instanceof SingleSearchParam) {
            SingleSearchParam p = (SingleSearchParam) param;
            if (p.mTpKey > 0) {
                if (!addTransponder(searchParam, p.mTpKey)) {
                    sLog.LOGE("startSearch(), add transponder failed! tpKey=" + p.mTpKey);
                    return -1;
                }
            } else if (p.mFrequencyKHz >= 0 && p.mNetworkKey > 0
                    && p.mSymbolRateKHz >= 0 && p.mModulation >= 0) {
                    // The five-argument overload builds one transponder from the tuning values
                    // without querying the database.
                    if (!addTransponder(searchParam, p.mNetworkKey, p.mFrequencyKHz,
                            p.mSymbolRateKHz, p.mModulation)) {
                        sLog.LOGE("startSearch(), add transponder failed! networkKey="
                                + p.mNetworkKey + ", freqKHz=" + p.mFrequencyKHz + ", symbKHz="
                                + p.mSymbolRateKHz + ", modu=" + p.mModulation);
                        return -1;
                    }
                } else {
                    sLog.LOGE("startSearch(), invalid search param! param=" + p.toString());
                    throw new IllegalArgumentException();
                }
        } else if (param instanceof BoundSearchParam) {
            BoundSearchParam p = (BoundSearchParam) param;
            // Succeeds if at least one key resolves. Keys that are missing or excluded by the
            // TpGroup filter are skipped, so keys [4, 9] with only 4 in an allowed group search
            // transponder 4 and return 0.
            if (p.mTpKeys != null && !p.mTpKeys.isEmpty()) {
                boolean addOk = false;
                Set<Integer> settedTpKey = new HashSet<Integer>();
                for (Integer tpKey : p.mTpKeys) {
                    if (!settedTpKey.contains(tpKey)) {
                        settedTpKey.add(tpKey);
                        boolean thisAddOk = addTransponder(searchParam, tpKey);
                        if (thisAddOk) {
                            addOk = true;
                        }
                    }
                }
                if (!addOk) {
                    sLog.LOGE("startSearch(), add transponder failed! tpKeys=" + p.mTpKeys);
                    return -1;
                }
            } else if (p.mNetworkKey > 0 && p.mBeginFrequencyKHz >= 0
                    && p.mEndFrequencyKHz >= p.mBeginFrequencyKHz) {
                    // The six-argument overload queries the transponder table for every row of the
                    // network inside the inclusive range.
                    if (!addTransponder(searchParam, p.mNetworkKey, p.mBeginFrequencyKHz,
                            p.mEndFrequencyKHz, p.mSymbolRateKHz, p.mModulation)) {
                        sLog.LOGE("startSearch(), add transponder failed! networkKey="
                                + p.mNetworkKey + ", beginFreqKHz=" + p.mBeginFrequencyKHz
                                + ", endFreqKHz=" + p.mEndFrequencyKHz + ", symbKHz="
                                + p.mSymbolRateKHz + ", modu=" + p.mModulation);
                        return -1;
                    }
                } else {
                    sLog.LOGE("startSearch(), invalid search param! param=" + p.toString());
                    throw new IllegalArgumentException();
                }
        } else if (param instanceof NetworkSearchParam) {
            NetworkSearchParam p = (NetworkSearchParam) param;
            // An unset or empty key list is a caller error and throws, unlike a lookup failure,
            // which returns -1.
            if (p.mNetworkKeys == null || p.mNetworkKeys.isEmpty()) {
                sLog.LOGE("startSearch(), invalid search param! param=" + p.toString());
                throw new IllegalArgumentException();
            }
            boolean addOk = false;
            Set<Integer> settedNetworkKey = new HashSet<Integer>();
            for (Integer networkKey : p.mNetworkKeys) {
                if (!settedNetworkKey.contains(networkKey)) {
                    settedNetworkKey.add(networkKey);
                    // Each distinct network is added once, and one successful network is enough to
                    // proceed.
                    boolean thisAddOk = addNetwork(searchParam, networkKey, p.mbIsBlindSearch);
                    if (thisAddOk) {
                        addOk = true;
                    }
                }
            }
            if (!addOk) {
                sLog.LOGE("startSearch(), add network failed! networkKeys=" + p.mNetworkKeys);
                return -1;
            }
        } else {
            // Only the three shown subclasses are supported.
            sLog.LOGE("startSearch(), invalid search type! param=" + param.toString());
            throw new IllegalArgumentException();
        }

        // create instance for search
        mSvcLiveSearch = SvcLiveSearch.createInstance();
        if (mSvcLiveSearch == null) {
            sLog.LOGE("startSearch(), create SvcLiveSearch instance failed!");
            return -1;
        }
        // Context and listener are attached before start so events raised during the search reach
        // the listener.
        mSvcLiveSearch.setContext(mContext);
        if (mListener != null) {
            mSvcLiveSearch.setOnEventListener(mListener);
        }

        // start search
        int ret = mSvcLiveSearch.start(searchParam);
        if (ret != 0) {
            sLog.LOGE("startSearch(), start search failed! ret=" + ret);
            // On a failed start the service instance is freed and the field cleared, so a later
            // startSearch is not blocked by the check at its top.
            SvcLiveSearch.freeInstance();
            mSvcLiveSearch = null;
            return -1;
        }
        // Stored only after a successful start; restartSearch reuses this exact object.
        mSearchParam = searchParam;
        return 0;
    }

    /**
     * Starts the running service again with the last stored SearchParam, including its
     * TpGroup-filtered transponders and flags. The service's return code is passed through
     * unchanged rather than mapped to -1. On failure the instance stays allocated, so stopSearch
     * is still needed to release it.
     */
    public synchronized int restartSearch() {
        // start search param
        sLog.LOGI("startSearch(), enter!");
        if (mSvcLiveSearch == null) {
            sLog.LOGE("restartSearch(), not started, should start first!");
            return -1;
        }
        if (mSearchParam == null) {
            sLog.LOGE("restartSearch(), invalid param!" + " mSearchParam=" + mSearchParam);
            return -1;
        }

        // start search
        int ret = mSvcLiveSearch.start(mSearchParam);

        return ret;
    }

    /**
     * Stop searching.
     * <p>
     * 停止搜索的方法。如果停止搜索成功，将返回0，否则返回-1，表示停止搜索失败。
     * </p>
     * 
     * @return 0 if stop searching success, or -1 if failed to stop searching.
     *         <p>
     *         停止搜索是否成功：如果停止搜索成功，将返回0，否则返回-1，表示停止搜索失败。
     *         </p>
     * @see SvcLiveSearch#stop()
     */
    public synchronized int stopSearch() {
        sLog.LOGI("stopSearch(), enter!");
        if (mSvcLiveSearch == null) {
            sLog.LOGE("stopSearch(), not started, should start first!");
            return -1;
        }

        // Whatever the service returns, the helper releases its state below, so after this call a
        // new startSearch is accepted even when ret is non-zero.
        int ret = mSvcLiveSearch.stop();

        if (ret != 0) {
            sLog.LOGE("stopSearch(), stop search failed! ret=" + ret);
        }
        mSearchParam = null;
        SvcLiveSearch.freeInstance();
        mSvcLiveSearch = null;
        // Runs after every stop through this method so reservations for programs that vanished
        // during the search can be filtered out.
        ReserveHelper.getInstance(mContext).filterForNonexistenceProgram();

        return ret;
    }

    /**
     * Break off the current search.
     * <p>
     * 停止搜索的方法。如果停止搜索成功，将返回0，否则返回-1，表示停止搜索失败。
     * </p>
     * 
     * @return 0 if stop searching success, or -1 if failed to stop searching.
     *         <p>
     *         停止搜索是否成功：如果停止搜索成功，将返回0，否则返回-1，表示停止搜索失败。
     *         </p>
     */
    public synchronized int breakOfSearch() {
        // Unlike stopSearch, this keeps the service instance and mSearchParam, so restartSearch or
        // stopSearch can follow. The no-argument breakOf form is used here.
        sLog.LOGI("breakOfSearch(), enter!");
        if (mSvcLiveSearch == null) {
            sLog.LOGE("breakOfSearch(), not started, should start first!");
            return -1;
        }

        int ret = mSvcLiveSearch.breakOf();

        if (ret != 0) {
            sLog.LOGE("stopSearch(), stop search failed! ret=" + ret);
        }

        return ret;
    }

    /**
     * 停止当前搜索，以便切换到新模式搜索使用。
     * 
     * @param sdkStopSearch
     *            ignored; the search is always broken off with {@code breakOf(true)}.
     * @return 0 if stop searching success, or -1 if failed to stop searching.
     */
    public synchronized int breakOfSearch(boolean sdkStopSearch) {
        sLog.LOGI("breakOfSearch(), enter!");
        if (mSvcLiveSearch == null) {
            sLog.LOGE("breakOfSearch(), not started, should start first!");
            return -1;
        }

        // The argument is not read; breakOf is always called with true. The service instance stays
        // allocated as in the other overload.
        int ret = mSvcLiveSearch.breakOf(true);

        if (ret != 0) {
            sLog.LOGE("stopSearch(), stop search failed! ret=" + ret);
        }

        return ret;
    }

    /**
     * Set on event listener.
     * 
     * @param listener
     *            The listener to set.
     * @see OnEventListener
     */
    public void setOnEventListener(OnEventListener listener) {
        sLog.LOGI("setOnEventListener(), enter! listener=" + listener);
        mListener = listener;
        SvcLiveSearch svcLiveSearch = mSvcLiveSearch;
        if (svcLiveSearch != null) {
            svcLiveSearch.setOnEventListener(listener);
        }
    }

    /**
     * Builds a single transponder from explicit tuning values with no database lookup. Every value
     * must be above 0, and modulation must be 1 to 11. Each call appends a new NetworkParam, even
     * when the same network key is already present.
     */
    private boolean addTransponder(SearchParam searchParam, int networkKey, int frequency,
            int symbolRate, int modulation) {
        if (searchParam == null || mContext == null || networkKey <= 0 || frequency <= 0
                || symbolRate <= 0 || modulation <= 0 || modulation >= 12) {
            sLog.LOGE("addTransponder(), invalid params! searchParam=" + searchParam
                    + ", mContext=" + mContext + "networkKey=" + networkKey
                    + ", frequency=" + frequency + ", symbolRate=" + symbolRate
                    + ", modulation=" + modulation);
            return false;
        }
        NetworkParam network = new NetworkParam();
        network.networkKey = networkKey;
        TpParam tp = new TpParam();
        tp.frequencyKHz = frequency;
        tp.symbolRateKHz = symbolRate;
        tp.modulation = modulation;
        tp.bSearchBat = bBatGlobalFlag;
        tp.bSearchNit = bNitGlobalFlag;
        tp.bHoldSdtOth = bHoldSdtOthGlobalFlag;
        tp.bSearchSdtOth = bSearchSdtOthGlobalFlag;
        network.tpList.add(tp);

        searchParam.networks.add(network);
        lastAddNetwork = null;
        lastAddTransponder = tp;
        return true;

    }

    /**
     * Queries the transponder table for rows of the network whose frequency lies inside the
     * inclusive range, ordered by frequency. A positive symbol rate also requires an exact match,
     * and the TpGroup filter is applied when set. All matching rows go into one new NetworkParam,
     * and false is returned when nothing matches.
     */
    private boolean addTransponder(SearchParam searchParam, int networkKey, int beginFrequencyKHz,
            int endFrequencyKHz, int symbolRateKHz, int modulation) {
        if (searchParam == null || mContext == null || networkKey <= 0 || beginFrequencyKHz <= 0
                || endFrequencyKHz <= 0 || beginFrequencyKHz > endFrequencyKHz) {
            sLog.LOGE("addTransponder(), invalid params! searchParam="
                    + searchParam
                    + ", mContext=" + mContext
                    + ", networkKey=" + networkKey
                    + ", beginFrequencyKHz=" + beginFrequencyKHz
                    + ", endFrequencyKHz=" + endFrequencyKHz
                    + ", symbolRateKHz=" + symbolRateKHz
                    + ", modulation=" + modulation);
            return false;
        }

        Cursor tpCur = null;
        String selection = null;
        String[] selectionArgs = null;

        // query transponder info
        if (this.tpGroupSelections == null || this.tpGroupSelectionArgs == null) {
            // A symbol rate of 0 or -1 adds no condition, so rows with any symbol rate match.
            if (symbolRateKHz > 0) {
                selection = "NetworksId = ? AND Frequency >= ? AND Frequency <= ? AND SymbolRate = ? ";
                selectionArgs = new String[] {
                        String.valueOf(networkKey), String.valueOf(beginFrequencyKHz),
                        String.valueOf(endFrequencyKHz), String.valueOf(symbolRateKHz)
                };
            } else {
                selection = "NetworksId = ? AND Frequency >= ? AND Frequency <= ? ";
                selectionArgs = new String[] {
                        String.valueOf(networkKey), String.valueOf(beginFrequencyKHz),
                        String.valueOf(endFrequencyKHz)
                };
            }
        } else {
            if (symbolRateKHz > 0) {
                selection = "NetworksId = ? AND Frequency >= ? AND Frequency <= ? AND SymbolRate = ? AND "
                        + this.tpGroupSelections;
                // Four fixed arguments come first, in placeholder order, followed by the group
                // arguments. With groups ["3", "5"] the array has six entries.
                selectionArgs = new String[4 + this.tpGroupSelectionArgs.length];
                selectionArgs[0] = String.valueOf(networkKey);
                selectionArgs[1] = String.valueOf(beginFrequencyKHz);
                selectionArgs[2] = String.valueOf(endFrequencyKHz);
                selectionArgs[3] = String.valueOf(symbolRateKHz);
                for (int idx = 0; idx < this.tpGroupSelectionArgs.length; idx++) {
                    selectionArgs[idx + 4] = this.tpGroupSelectionArgs[idx];
                }
            } else {
                selection = "NetworksId = ? AND Frequency >= ? AND Frequency <= ? AND "
                        + this.tpGroupSelections;
                selectionArgs = new String[3 + this.tpGroupSelectionArgs.length];
                selectionArgs[0] = String.valueOf(networkKey);
                selectionArgs[1] = String.valueOf(beginFrequencyKHz);
                selectionArgs[2] = String.valueOf(endFrequencyKHz);
                for (int idx = 0; idx < this.tpGroupSelectionArgs.length; idx++) {
                    selectionArgs[idx + 3] = this.tpGroupSelectionArgs[idx];
                }
            }
        }

        String[] projection = new String[] {
                "_id",
                "Frequency",
                "Modulation",
                "SymbolRate"
        };
        tpCur = mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS, projection,
                selection, selectionArgs, "Frequency");
        // Also covers the case where the TpGroup filter excludes every row in range; the cursor is
        // closed before returning false.
        if (tpCur == null || !tpCur.moveToFirst()) {
            sLog.LOGE("addTransponder(), invalid transponder!" + " networkKey=" + networkKey
                    + ", beginFrequencyKHz=" + beginFrequencyKHz
                    + ", endFrequencyKHz=" + endFrequencyKHz
                    + ", symbolRateKHz=" + symbolRateKHz
                    + ", modulation=" + modulation);
            if (tpCur != null)
                tpCur.close();
            return false;
        }

        // get transponders
        NetworkParam network = new NetworkParam();
        network.networkKey = networkKey;
        int idIndex = tpCur.getColumnIndex("_id");
        int freqIndex = tpCur.getColumnIndex("Frequency");
        int symIndex = tpCur.getColumnIndex("SymbolRate");
        int moduIndex = tpCur.getColumnIndex("Modulation");
        do {
            TpParam tp = new TpParam();
            tp.bSearchBat = bBatGlobalFlag;
            tp.bSearchNit = bNitGlobalFlag;
            tp.bHoldSdtOth = bHoldSdtOthGlobalFlag;
            tp.bSearchSdtOth = bSearchSdtOthGlobalFlag;
            // Both values negative pass the row by key. Otherwise the row's frequency is used,
            // along with each given value that is 0 or more, or else the row's own value. For
            // example, a symbol rate of 6875 and a modulation of -1 give the row's frequency,
            // 6875, and the row's modulation.
            if (symbolRateKHz < 0 && modulation < 0) {
                tp.tpKey = tpCur.getInt(idIndex);
            } else {
                tp.frequencyKHz = tpCur.getInt(freqIndex);
                if (symbolRateKHz >= 0) {
                    tp.symbolRateKHz = symbolRateKHz;
                } else {
                    tp.symbolRateKHz = tpCur.getInt(symIndex);
                }
                if (modulation >= 0) {
                    tp.modulation = modulation;
                } else {
                    tp.modulation = tpCur.getInt(moduIndex);
                }
            }
            // Skips a TpParam that already equals one in the list, as judged by TpParam's equals.
            if (!network.tpList.contains(tp)) {
                network.tpList.add(tp);
            }
            // Updated on every row, so after the loop it refers to the last transponder in
            // frequency order.
            lastAddNetwork = null;
            lastAddTransponder = tp;
        } while (tpCur.moveToNext());

        // close cursor
        tpCur.close();

        // add to search param
        searchParam.networks.add(network);
        return true;
    }

    /**
     * Looks up the network of one transponder key, filtered by the TpGroup restriction when set,
     * and files the transponder under that network. It reuses the first NetworkParam with the same
     * network key, or appends a new one. A key already present under that network returns true
     * without adding anything.
     */
    private boolean addTransponder(SearchParam searchParam, int tpKey) {
        if (searchParam == null || mContext == null || tpKey <= 0) {
            sLog.LOGE("addTransponder(), invalid params!" + " searchParam=" + searchParam
                    + ", mContext=" + mContext
                    + ", tpKey=" + tpKey);
            return false;
        }

        Cursor tpCur = null;
        String selection = null;
        String[] selectionArgs = null;

        // query transponder info
        if (this.tpGroupSelections == null || this.tpGroupSelectionArgs == null) {
            selection = "_id = ? ";
            selectionArgs = new String[] {
                String.valueOf(tpKey)
            };
        } else {
            selection = "_id = ? AND " + this.tpGroupSelections;
            selectionArgs = new String[1 + this.tpGroupSelectionArgs.length];
            selectionArgs[0] = String.valueOf(tpKey);
            for (int idx = 0; idx < this.tpGroupSelectionArgs.length; idx++) {
                selectionArgs[idx + 1] = this.tpGroupSelectionArgs[idx];
            }
        }

        String[] projection = new String[] {
            "NetworksId"
        };
        tpCur = mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS, projection,
                selection, selectionArgs, null);
        // Returns false when the key is unknown or excluded by the group filter; the bounded
        // search loop treats that as a skipped key.
        if (tpCur == null || !tpCur.moveToFirst()) {
            sLog.LOGE("addTransponder(), invalid transponder!" + " tpKey=" + tpKey);
            if (tpCur != null)
                tpCur.close();
            return false;
        }

        // config param
        int networkKey = tpCur.getInt(tpCur.getColumnIndex("NetworksId"));
        tpCur.close();
        NetworkParam network = null;
        // Only the first NetworkParam with this network key is examined, both for the duplicate
        // check and as the place to add.
        for (NetworkParam net : searchParam.networks) {
            if (net.networkKey == networkKey) {
                for (TpParam tp : net.tpList) {
                    if (tp.tpKey == tpKey) {
                        // network and transponder key already exist, so just
                        // skip
                        return true;
                    }
                }
                network = net;
                break;
            }
        }
        if (network == null) {
            network = new NetworkParam();
            network.networkKey = networkKey;
            searchParam.networks.add(network);
        }
        TpParam tp = new TpParam();
        tp.tpKey = tpKey;
        tp.bSearchBat = bBatGlobalFlag;
        tp.bSearchNit = bNitGlobalFlag;
        tp.bHoldSdtOth = bHoldSdtOthGlobalFlag;
        tp.bSearchSdtOth = bSearchSdtOthGlobalFlag;
        network.tpList.add(tp);
        lastAddNetwork = null;
        lastAddTransponder = tp;
        return true;
    }

    /**
     * Replaces any earlier entry for the same network key (only the first match is removed) with a
     * freshly built one. Returns false when the network or its transponders are not found; in that
     * case the removed entry is not restored.
     */
    private boolean addNetwork(SearchParam searchParam, int networkKey, boolean bBlindSearch) {
        if (searchParam == null || mContext == null || networkKey <= 0) {
            sLog.LOGE("addNetwork(), invalid param!" + " searchParam=" + searchParam
                    + ", mContext=" + mContext
                    + ", networkKey=" + networkKey);
            return false;
        }
        sLog.LOGI("addNetwork(), add network!" + " networkKey=" + networkKey);

        Cursor tpCur = null;
        String selection = null;
        String[] selectionArgs = null;

        // remove old network
        Iterator<NetworkParam> netIter = searchParam.networks.iterator();
        while (netIter.hasNext()) {
            NetworkParam network = netIter.next();
            if (network.networkKey == networkKey) {
                netIter.remove();
                break;
            }
        }

        // create network param
        NetworkParam networkForAdd = new NetworkParam();
        networkForAdd.networkKey = networkKey;

        // blind search: only check that the network exists
        if (bBlindSearch) {
            selection = "_id = ?";
            selectionArgs = new String[] {
                String.valueOf(networkKey)
            };
            String[] projection = new String[] {
                "_id"
            };
            tpCur = mContext.getContentResolver().query(Program.URI.TABLE_NETWORKS, projection,
                    selection, selectionArgs, null);
            if (tpCur == null || tpCur.getCount() <= 0) {
                sLog.LOGE("addNetwork(), invalid network!" + " networkKey=" + networkKey);
                if (tpCur != null)
                    tpCur.close();
                return false;
            }

            // close cursor
            tpCur.close();

        } else {
            // query transponder info
            if (this.tpGroupSelections == null || this.tpGroupSelectionArgs == null) {
                selection = "NetworksId = ?";
                selectionArgs = new String[] {
                    String.valueOf(networkKey)
                };
            } else {
                selection = "NetworksId = ? AND " + this.tpGroupSelections;
                selectionArgs = new String[1 + this.tpGroupSelectionArgs.length];
                selectionArgs[0] = String.valueOf(networkKey);
                for (int idx = 0; idx < this.tpGroupSelectionArgs.length; idx++) {
                    selectionArgs[idx + 1] = this.tpGroupSelectionArgs[idx];
                }
            }
            String[] projection = new String[] {
                "_id", // tp_id
            };
            tpCur = mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS,
                    projection,
                    selection, selectionArgs, "_id");
            if (tpCur == null || !tpCur.moveToFirst()) {
                sLog.LOGE("addNetwork(), invalid transponder!" + " networkKey=" + networkKey);
                if (tpCur != null)
                    tpCur.close();
                return false;
            }
            // get transponder
            int tpKeyIndex = tpCur.getColumnIndex("_id");
            do {
                TpParam tpForAdd = new TpParam();
                tpForAdd.tpKey = tpCur.getInt(tpKeyIndex);
                tpForAdd.bSearchNit = bNitGlobalFlag;
                tpForAdd.bSearchBat = bBatGlobalFlag;
                tpForAdd.bHoldSdtOth = bHoldSdtOthGlobalFlag;
                tpForAdd.bSearchSdtOth = bSearchSdtOthGlobalFlag;
                networkForAdd.tpList.add(tpForAdd);
            } while (tpCur.moveToNext());

            // close cursor
            tpCur.close();

        }

        // add network to search param
        searchParam.networks.add(networkForAdd);
        // Records this network as the most recent addition and clears the transponder record.
        lastAddNetwork = networkForAdd;
        lastAddTransponder = null;
        return true;
    }

    /**
     * Applies the flag to every transponder already in searchParam and stores it as the global
     * default, so transponders added afterwards inherit the same value. The three methods below
     * follow the same pattern for BAT, SDT other and hold SDT other.
     */
    private void setGlobalSearchNit(SearchParam searchParam, boolean bEnable) {
        for (NetworkParam curNetWork : searchParam.networks) {
            for (TpParam curTp : curNetWork.tpList) {
                curTp.bSearchNit = bEnable;
            }
        }
        bNitGlobalFlag = bEnable;
    }

    /**
     * Same as setGlobalSearchNit, for the BAT flag and bBatGlobalFlag.
     */
    private void setGlobalSearchBat(SearchParam searchParam, boolean bEnable) {
        for (NetworkParam curNetWork : searchParam.networks) {
            for (TpParam curTp : curNetWork.tpList) {
                curTp.bSearchBat = bEnable;
            }
        }
        bBatGlobalFlag = bEnable;
    }

    /**
     * Same pattern, for the SDT-other search flag.
     */
    private void setGlobalSearchSdtOther(SearchParam searchParam, boolean bEnable) {
        for (NetworkParam curNetWork : searchParam.networks) {
            for (TpParam curTp : curNetWork.tpList) {
                curTp.bSearchSdtOth = bEnable;
            }
        }
        bSearchSdtOthGlobalFlag = bEnable;
    }

    /**
     * Same pattern, for the hold-SDT-other flag.
     */
    private void setGlobalHoldSdtOther(SearchParam searchParam, boolean bEnable) {
        for (NetworkParam curNetWork : searchParam.networks) {
            for (TpParam curTp : curNetWork.tpList) {
                curTp.bHoldSdtOth = bEnable;
            }
        }
        bHoldSdtOthGlobalFlag = bEnable;
    }

    /**
     * Returns the key of a transponder whose frequency equals freq exactly, or -1 when none
     * exists. No network or TpGroup condition and no sort order are applied, so when several rows
     * share the frequency, the row returned is whichever the provider lists first.
     */
    public int getTransponderId(int freq) {
        int id = -1;
        String selection = "Frequency = ?";
        String[] selectionArgs = new String[] {
            String.valueOf(freq)
        };
        String[] projection = new String[] {
            "_id"
        };
        Cursor tpCur = mContext.getContentResolver().query(Program.URI.TABLE_TRANSPONDERS,
                projection,
                selection, selectionArgs, null);
        if (tpCur == null || tpCur.getCount() <= 0 || !tpCur.moveToFirst()) {
            sLog.LOGE("getTransponderId(), invalid FREQUENCY!" + " freq=" + freq);
            if (tpCur != null)
                tpCur.close();
            return id;
        }
        id = tpCur.getInt(tpCur.getColumnIndex("_id"));
        tpCur.close();
        return id;

    }

}
