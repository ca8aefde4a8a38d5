/*
 * Wraps a native EPG service in static methods. Lifecycle calls pass straight through, while event
 * data is read through snapshots: integer handles created natively by snapshotCreate and released
 * by snapshotDestory. The handle-to-listener map is both the callback registry and the list of
 * live handles. Every method taking a handle refuses one that is not in the map, except
 * getEventDesc and getEventExtraDesc when given -1. CallBackFunc sends snapshot updates to the
 * listener stored for their handle, and OSD and search events to the two global listeners. Query
 * results come back as Parcels rewound to position 0.
 */
package android.ccdt.dvb.jni;

import android.ccdt.dvb.data.StTextContent;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public final class JniEPG {

    private static final DvbLog      sLog                = new DvbLog (
                                                                 JniEPG.class);

    /**
     * Keyed by native snapshot handle. An entry exists from a successful snapshotCreate until
     * snapshotDestory, and its presence is what makes a handle valid. Create, update, destroy and
     * the snapshot callback access it under the class lock.
     */
    private static Map<Integer, OnSnapshotEventListener> mSnapshotListeners  = new HashMap<Integer, OnSnapshotEventListener> ();

    /**
     * Global listeners replaced by the setters below; while null, OSD events are logged and
     * dropped.
     */
    private static OnEpgOsdShowListener mEpgOsdShowListener  = null;
    private static OnEpgSearchListener mEpgSearchListener = null;


    private JniEPG () {
    }


    /**
     * Registered per snapshot; the handle is passed back, so one listener can tell its snapshots
     * apart.
     */
    public interface OnSnapshotEventListener {
        /**
         * @param handle
         *            - The signature of the snapshot
         *
         */
        public abstract void onSnapshotUpdate (int handle);
    }

    public interface OnEpgOsdShowListener {
        /**
         * @param showText
         *            - The text of the OSD
         */
        public abstract void onEpgOsdShow (String showText);
        /**
         * Should clear all show osd.
         */
        public abstract void onEpgOsdHide ();
    }

    public interface OnEpgSearchListener {
        /**
         * Called when an epg search round is reported.
         */
        public abstract void onEpgSearchRound ();
    }

    /**
     * Codes handled by CallBackFunc; MAX_VALUE is one past the last code, that is 4.
     */
    public static final class EpgEvent {
        public static final int SnapshotUpdate              = 0;
        public static final int OsdShow                     = 1;
        public static final int OsdHide                     = 2;
        public static final int EpgSearchRound              = 3;
        public static final int MAX_VALUE                   = (EpgSearchRound + 1);
    }

    /**
     * Orders accepted by sort: 0 and 1 pass, while 2 (MAX_VALUE) and above are refused.
     */
    public static final class SortType {
        public static final int SERVICE                     = 0;
        public static final int START_TIME                  = 1;

        public static final int MAX_VALUE                   = (START_TIME + 1);
    }

    /**
     * Bit flags that combine: PF 0x03 is PF_ACTUAL 0x01 | PF_OTHER 0x02, ACTUAL 0x05 is 0x01 |
     * SCH_ACTUAL 0x04, OTHER 0x0a is 0x02 | SCH_OTHER 0x08, SCH 0x0c is 0x04 | 0x08, and ALL 0x0f
     * sets all four. snapshotCreate passes the value on without checking it.
     */
    public static final class FilterType {
        public static final int INVALID                     = 0x00;
        public static final int PF_ACTUAL                   = 0x01;
        public static final int PF_OTHER                    = 0x02;
        public static final int PF                          = 0x03;
        public static final int SCH_ACTUAL                  = 0x04;
        public static final int ACTUAL                      = 0x05;
        public static final int SCH_OTHER                   = 0x08;
        public static final int OTHER                       = 0x0a;
        public static final int SCH                         = 0x0c;
        public static final int ALL                         = 0x0f;
    }

    /**
     * INVALID_SNAPSHOT_HANDLE (-1) is both the failure result of snapshot creation and the handle
     * that lets the description lookups skip the registry check.
     */
    public static final class InvaildParam {
        public static final int INVALID_SNAPSHOT_HANDLE     = -1;
        public static final int INVALID_MJD                 = 0xffff;
    }



    /**
     * Dispatches an event code with an optional payload parcel; negative codes are rejected up
     * front. Events with a payload read a leading int as the payload size in bytes before the
     * data.
     */
    private static void CallBackFunc (int msg, Parcel args) {
        if ((msg < EpgEvent.SnapshotUpdate) || (msg > EpgEvent.MAX_VALUE)) {
            sLog.LOGE ("CallBackFunc(), invalid param! msg=" + msg);
            return;
        }

        switch (msg) {
        case EpgEvent.SnapshotUpdate:
            // At least 4 bytes must follow for the handle int. The handle then selects the
            // listener, looked up under the class lock so it cannot race with create or destroy.
            if ((args == null) || (args.readInt () < 4)) {
                sLog.LOGE ("CallBackFunc(), invalid args parcel! msg=" + msg + ", args="
                        + args);
                break;
            }

            int sHandle = args.readInt ();
            OnSnapshotEventListener listener;
            synchronized (JniEPG.class) {
                listener = mSnapshotListeners.get (sHandle);
            }
            // A handle with no entry, for instance one already destroyed, is logged with the
            // parcel's size and remaining bytes instead of being delivered.
            if (listener != null) {
                sLog.LOGD ("CallBackFunc(), epg snapshot update! handle=" + sHandle);
                listener.onSnapshotUpdate (sHandle);
            }
            else {
                sLog.LOGE ("CallBackFunc(), invalid snapshot handle! handle=" + sHandle
                        + ", argsSize=" + args.dataSize () + ", argsAvail=" + args.dataAvail ());
            }

            break;
        case EpgEvent.OsdShow:
            // The listener is checked before the payload is parsed, so nothing is read when no one
            // is listening.
            if (mEpgOsdShowListener == null) {
                sLog.LOGW ("CallBackFunc(), invalid epg osd show listener! ");
                break;
            }

            if ((args == null) || (args.readInt () < 4)) {
                sLog.LOGE ("CallBackFunc(), invalid args parcel! msg=" + msg + ", args="
                        + args);
                break;
            }

            // StTextContent reads the text from the parcel's current position, just after the size
            // int; a null or empty result is dropped without calling the listener.
            StTextContent stOsdShow = new StTextContent (args);
            String sOsdStr = stOsdShow.toString ();
            if ((sOsdStr == null) || (sOsdStr.length() <= 0)) {
                sLog.LOGE ("CallBackFunc(), convert osd show string failed! ");
                break;
            }

            // The field is read again into a local, so a setter clearing it between the check and
            // the call cannot cause a call on null.
            OnEpgOsdShowListener osdShowListener = mEpgOsdShowListener;
            if (osdShowListener != null) {
                osdShowListener.onEpgOsdShow (sOsdStr);
            }
            break;
        case EpgEvent.OsdHide:
            // A single read into a local for the same reason; hiding carries no payload, so args
            // is not touched.
            OnEpgOsdShowListener osdHideListener = mEpgOsdShowListener;
            if (osdHideListener == null) {
                sLog.LOGW ("CallBackFunc(), invalid epg osd show listener! ");
                break;
            }

            osdHideListener.onEpgOsdHide ();

            break;
        case EpgEvent.EpgSearchRound:
            OnEpgSearchListener searchListener = mEpgSearchListener;
            if (searchListener == null) {
                sLog.LOGW("CallBackFunc(), invalid epg search listener! ");
                break;
            }

            sLog.LOGD ("CallBackFunc(), epg search round!");
            searchListener.onEpgSearchRound ();
            break;
        default:
            sLog.LOGW ("CallBackFunc(), unexpected msg! msg=" + msg);
            break;
        }
    }


    /**
     * Plain assignment; passing null turns off OSD show and hide delivery.
     */
    public static void setEpgOsdShowListener (OnEpgOsdShowListener listener) {
        mEpgOsdShowListener = listener;
    }

    /**
     * Passing null turns off search-round delivery.
     */
    public static void setEpgSearchListener (OnEpgSearchListener listener) {
        mEpgSearchListener = listener;
    }


    /**
     * @brief This method is used to open epg service.
     * @return 0 if open successfully, otherwise open failed.
     */
    public static int open () {
        // Opening is left to the caller here, because the static initializer only loads the
        // libraries.
        return native_open ();
    }

    /**
     * @brief This method is used to close epg service.
     * @return 0 if close successfully, otherwise close failed.
     */
    public static int close () {
        return native_close ();
    }

    /**
     * @brief This method is used to start epg service.
     * @return 0 if start successfully, otherwise start failed.
     */
    public static int start () {
        return native_start ();
    }

    /**
     * @brief This method is used to stop epg service.
     * @return 0 if stop successfully, otherwise stop failed.
     */
    public static int stop () {
        return native_stop ();
    }

    /**
     * @brief This method is used to create snapshot.
     * @return-Return the signature of the snapshot.
     */
    public static synchronized int snapshotCreate (Parcel argServIdents,
                        int filterType, Parcel argMjds, int maxNum,
                        OnSnapshotEventListener listener) {
        // A null listener or identifier parcel, or a maxNum of 0, returns -1 with no native call;
        // argMjds and filterType are passed on unchecked.
        if ((listener == null) || (argServIdents == null) || (maxNum == 0)) {
            sLog.LOGE ("snapshotCreate(), invalid param! " + "listener=" + listener
                    + ", argServIdents=" + argServIdents + ", maxNum=" + maxNum);
            return InvaildParam.INVALID_SNAPSHOT_HANDLE;
        }

        int sHandle = native_snapshot_create (argServIdents, filterType, argMjds, maxNum);
        // Only the exact value -1 counts as failure; any other result is taken as a valid handle.
        if (sHandle == InvaildParam.INVALID_SNAPSHOT_HANDLE) {
            sLog.LOGE ("snapshotCreate(), create snapshot failed! ");
            return InvaildParam.INVALID_SNAPSHOT_HANDLE;
        }

        // Registering the handle is what makes it usable by every other handle-based method; if
        // the handle is already in the map, its listener is replaced.
        mSnapshotListeners.put (Integer.valueOf (sHandle), listener);
        sLog.LOGI ("snapshotCreate(), create snapshot! handle=" + sHandle);

        return sHandle;
    }


    /**
     * @param sHandle
     *            - The signature of the snapshot.
     * @return the state of this event success or not.
     */
    public static synchronized int snapshotUpdate (int sHandle) {
        // Unknown handles are refused locally with -1 and never reach the native side.
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("snapshotUpdate(), invalid param! sHandle=" + sHandle);
            return -1;
        }

        return native_snapshot_update (sHandle);
    }

    /**
     * @param sHandle
     *            - The signature of the snapshot.
     * @return the state of this event success or not.
     */
    public static synchronized int snapshotDestory (int sHandle) {
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("snapshotDestory(), invalid param! sHandle=" + sHandle);
            return -1;
        }

        sLog.LOGI ("snapshotDestory(), destory snapshot! handle=" + sHandle);
        // Removed before the native destroy, so update events still arriving for this handle are
        // logged as invalid rather than delivered.
        mSnapshotListeners.remove (Integer.valueOf(sHandle));

        return native_snapshot_destory (sHandle);
    }

    public static Parcel getEvent (int sHandle, int mjd, int startIndex,
                        int number) {
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("getEvent(), invalid param! sHandle=" + sHandle);
            return null;
        }

        // The result is rewound to position 0 so callers read it from the start; a null result is
        // returned as is.
        Parcel args = native_get_event (sHandle, mjd, startIndex, number);
        if (args != null) {
            args.setDataPosition (0);
        }
        return args;
    }

    public static int getEventCnt (int sHandle, int mjd) {
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("getEventCnt(), invalid param! sHandle=" + sHandle);
            // An unknown handle yields a count of 0, the same as an empty result, rather than -1.
            return 0;
        }

        return native_get_event_count (sHandle, mjd);
    }

    public static Parcel getTimeshiftEvent (int sHandle, int mjd, int refEventId,
                        Parcel argIdent, int startIndex, int number) {
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("getTimeshiftEvent(), invalid param! sHandle=" + sHandle);
            return null;
        }

        // Rewound like getEvent's result so callers read from the start.
        Parcel args = native_get_timeshift_event (sHandle, mjd, refEventId,
                argIdent, startIndex, number);
        if (args != null) {
            args.setDataPosition (0);
        }
        return args;
    }

    public static int getTimeshiftEventCnt (int sHandle, int mjd, int refEventId,
                        Parcel argRefIdent) {
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("getTimeshiftEventCnt(), invalid param! sHandle=" + sHandle);
            return 0;
        }

        return native_get_timeshift_event_count (sHandle, mjd, refEventId, argRefIdent);
    }

    public static Parcel getEventDesc (int sHandle, Parcel argIdent, int eventId) {
        // Handle -1 skips the registry check, so a description can be fetched without a snapshot.
        // eventId must fit in 16 bits (0 to 65535), and argIdent must hold data.
        if (((sHandle != InvaildParam.INVALID_SNAPSHOT_HANDLE) && (mSnapshotListeners
                .containsKey(sHandle) == false)) || (eventId < 0)
                || (eventId > 0xFFFF) || (argIdent == null) || (argIdent.dataSize () <= 0)) {
            sLog.LOGE ("getEventDesc(), invalid param! sHandle=" + sHandle);
            return null;
        }

        Parcel args = native_get_event_desc (sHandle, argIdent, eventId);
        if (args != null) {
            args.setDataPosition (0);
        }
        return args;
    }

    public static Parcel getEventExtraDesc (int sHandle, Parcel argIdent, int eventId) {
        // Same rules as getEventDesc: handle -1 or a registered one, eventId from 0 to 65535, and
        // a non-empty identifier parcel.
        if (((sHandle != InvaildParam.INVALID_SNAPSHOT_HANDLE) && (mSnapshotListeners
                .containsKey(sHandle) == false)) || (eventId < 0)
                || (eventId > 0xFFFF) || (argIdent == null) || (argIdent.dataSize () <= 0)) {
            sLog.LOGE ("getEventExtraDesc(), invalid param! sHandle=" + sHandle);
            return null;
        }

        Parcel args = native_get_event_extdesc (sHandle, argIdent, eventId);
        if (args != null) {
            args.setDataPosition (0);
        }

        return args;
    }

    public static int cleanUpOldEvent (int sHandle) {
        // Only the handle is checked; the native status code is returned unchanged.
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("cleanUpOldEvent(), invalid param! sHandle=" + sHandle);
            return -1;
        }

        return native_cleanup_old_event (sHandle);
    }

    public static int filterInvalidRefevent (int sHandle, Parcel argRefIdents,
                        Parcel argTimIdents, int localMjd) {
        // Only the handle is validated; both identifier parcels and localMjd are passed on as
        // given.
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("filterInvalidRefevent(), invalid param! sHandle=" + sHandle);
            return -1;
        }

        return native_filter_invalid_refevent (sHandle, argRefIdents, argTimIdents,
                localMjd);
    }
    public static int sort (int sHandle, int sortType) {
        // sortType must be SERVICE (0) or START_TIME (1); any value from MAX_VALUE (2) up is
        // refused, as is an unknown handle.
        if (mSnapshotListeners.containsKey (sHandle) == false || sortType < 0 || sortType >= SortType.MAX_VALUE) {
            sLog.LOGE ("sHandle(), invalid param! sHandle=" + sHandle + ", sortType="
                    + sortType);
            return -1;
        }
        return native_sort (sHandle, sortType);
    }


    /**
     * Only the handle is validated; bAutoUpdate is passed to the native side unchecked.
     */
    public static int setAutoUpdate (int sHandle, int bAutoUpdate) {
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("setAutoUpdate(), invalid param! sHandle=" + sHandle);
            return -1;
        }

        return native_set_auto_update (sHandle, bAutoUpdate);
    }


    /**
     * intervalMs is passed on unchecked, so zero or negative values reach the native side.
     */
    public static int setUpdateInterval (int sHandle, int intervalMs) {
        if (mSnapshotListeners.containsKey (sHandle) == false) {
            sLog.LOGE ("setUpdateInterval(), invalid param! sHandle=" + sHandle);
            return -1;
        }

        return native_set_update_interval (sHandle, intervalMs);
    }

    public static int setSearchTransponder (Parcel argLockParams) {
        // Only null is rejected; the parcel's content is not inspected.
        if (argLockParams == null) {
            sLog.LOGE ("setSearchTransponder(), invalid param! " + "argLockParams="
                    + argLockParams);
            return -1;
        }

        return native_set_search_transponder (argLockParams);
    }

    /**
     * Takes no handle and does no check; the native result is returned unchanged.
     */
    public static int clrSearchTransponder () {
        return native_clear_search_transponder ();
    }


    private static native int native_open ();
    private static native int native_close ();

    private static native int native_start ();

    private static native int native_stop ();

    private static native int native_snapshot_create (Parcel argServIdents,
                        int filterType, Parcel argMjds, int maxNum);

    private static native int native_snapshot_update (int sHandle);

    private static native int native_snapshot_destory (int sHandle);

    private static native Parcel native_get_event (int sHandle, int mjd, int startIndex,
                        int number);

    private static native int native_get_event_count (int sHandle, int mjd);

    private static native Parcel native_get_timeshift_event (int sHandle, int mjd,
                        int refEventId, Parcel argRefIdent, int startIndex, int number);

    private static native int native_get_timeshift_event_count (int sHandle, int mjd,
                        int refEventId, Parcel argRefIdent);

    private static native Parcel native_get_event_desc (int sHandle, Parcel argReturnIdent,
                        int eventId);

    private static native Parcel native_get_event_extdesc (int sHandle, Parcel argReturnIdent,
                        int eventId);

    private static native int native_cleanup_old_event (int sHandle);

    private static native int native_sort (int sHandle, int sortType);

    private static native int native_filter_invalid_refevent (int sHandle, Parcel argRefIdents,
                        Parcel argTimIdents, int localMjd);

    private static native int native_set_auto_update (int sHandle, int bAutoUpdate);

    private static native int native_set_update_interval (int sHandle, int interval);

    private static native int native_clear_search_transponder ();

    private static native int native_set_search_transponder (Parcel argLockParams);

    static {
        // Unlike the initializer in JniDvbUpdate, this one only loads the libraries and does not
        // open the native service.
        LoadLibs.loadLibrarys ();
    }
}
