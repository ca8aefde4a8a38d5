package android.ccdt.dvb.svc;

import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StTextContent;
import android.ccdt.dvb.data.StTunerLockParam;
import android.ccdt.dvb.jni.JniEPG;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.utils.CursorToData;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import java.util.Set;

/**
 * this svc class contains epg related functions of dvb
 *
 */
public final class SvcEPG {
    /** log wrapper object */
    private final static DvbLog sLog = new DvbLog(SvcEPG.class);

    /** mutex object use for syncronization */
    private static int[] sMutex = new int[0];

    /** svc object, singleton pattern */
    private static volatile SvcEPG sEpg = null;

    /** valid status */
    private boolean mValid = false;

    /** android context */
    private Context mContext = null;

    /** callback to handle epg osd show event, should be implemented by caller
     * if user want to use it
     */
    public static abstract class OnEpgOsdShowListener {

    	/**
    	 * defines the actually handler of the osd show event
    	 *
    	 * @param epgOsd osd content string
    	 */
        public abstract void onEpgOsdShow(String epgOsd);

    	/**
    	 * defines the actually handler of the osd hide event
    	 */
        public void onEpgOsdHide() {}
    }

    /** actual implementation of the epg osd show listener */
    private OnEpgOsdShowListener mEpgOsdShowListener = null;

    /**
     * callback to handle epg search event, should be implemented by caller
     * if user want to use it
     */
    public static interface OnEpgSearchListener {

    	/**
    	 * defines the actually handler of the epg search event
    	 */
    	public void onEpgSearchRound();
    }

    /** actual implementation of the epg search listener */
    private OnEpgSearchListener mEpgSearchListener = null;

    /**
     * constructor of SvcEPG, doing some basis preparation before actual using
     *
     * @param context context
     */
    protected SvcEPG(Context context) {
        // check parameter
        if (context == null) {
            sLog.LOGE("SvcEPG(), invalid param! ");
            return;
        }

        // not opened yet, open
        int ret = JniEPG.open();
        // On a null context or a failed open, mValid stays false and getInstance reports null to
        // its caller.
        if (ret != 0) {
            sLog.LOGE("SvcEPG(), open JniEPG failed!");
            return;
        }

        // set listener
        JniEPG.setEpgOsdShowListener(mJniEpgOsdListener);

        // The context and valid flag are set only after open succeeded and the osd listener was
        // attached.
        mContext = context;
        mValid = true;
    }

    /**
     * create a instance of SvcEPG
     *
     * @param context context
     * @return a object of SvcEPG, null if any error occurs
     */
    public static SvcEPG getInstance(Context context) {
        // check instance
        if (sEpg == null) {
            // sMutex is a zero-length array used only as a lock object.
            synchronized (sMutex) {
                // double check
                if (sEpg == null) {
                    // check context
                    if (context == null) {
                        sLog.LOGE("getInstance(), invalid context!");
                        return null;
                    } else {
                        sLog.LOGI("getInstance(), ========= create SvcEPG " +
                            "object ========= context=" + context);
                    }

                    // try create SvcEPG
                    SvcEPG epg = new SvcEPG(context);
                    if (epg == null || epg.mValid == false) {
                        sLog.LOGE("getInstance(), create SvcEPG object failed! ");
                        return null;
                    }
                    sEpg = epg;
                }
            }
        }

        // if current context is not null, change!
        if (sEpg != null && context != null) {
            // The latest non-null context replaces the stored one. setSearchTransponder uses it
            // for content resolver queries.
            sEpg.mContext = context;
        }

        return sEpg;
    }

    /**
     * before SvcEPG instance destroyed, clear/free some resource
     */
    @Override
    protected void finalize() throws Throwable {
    	// Closes the native EPG and clears its listener only if open had succeeded, then clears
    	// the singleton so the next getInstance builds a new object.
    	if (mValid) {
    		mValid = false;
    		int ret = JniEPG.close();
    		// An assert is evaluated only when assertions are enabled; otherwise the result of
    		// close is ignored.
    		assert(ret == 0 );

    		JniEPG.setEpgOsdShowListener(null);
    	}

    	mContext = null;

    	if (sEpg != null) {
    	    sEpg = null;
    	}
    }

    /**
     * set epg osd show listener, user should implement the listener and
     * give it to SvcEPG to receive epg osd show event from SvcEPG
     *
     * @param l listener
     */
    public void setEpgOsdShowListener(OnEpgOsdShowListener l) {
        // just set
        mEpgOsdShowListener = l;
    }

    /**
     * set epg search listener, user should implement the listener and
     * give it to SvcEPG to receive epg search event from SvcEPG
     *
     * @param l listener
     */
    public void setEpgSearchListener(OnEpgSearchListener l) {
        // just set
        mEpgSearchListener = l;
    }

    /**
     * start epg
     *
     * @return 0 success. non zero failed
     */
    public int start() {
        int ret = -1;
        // Returns -1 without touching native code when open had failed.
        if (!mValid) {
            sLog.LOGE("start(), SvcEPG not ready!");
            return ret;
        }
        sLog.LOGI("start(), ========== prepare to start epg ==========");
        ret = JniEPG.start();
        assert(ret == 0);
        return ret;
    }

    /**
     * stop epg
     *
     * @return 0 success. non zero failed
     */
    public int stop() {
        int ret = -1;
        if (!mValid) {
            sLog.LOGE("stop(), SvcEPG not ready!");
            return ret;
        }

        sLog.LOGI("stop(), ========== prepare to stop epg ==========");
        ret = JniEPG.stop();
        assert(ret == 0);
        return ret;
    }

    /**
     * get event descriptor
     *
     * @param servIdent service identity
     * @param eventId event identity, 0 to 0xFFFF
     * @return description of this event descriptor, null on failure
     */
    public String getEventDesc(StServiceIdent servIdent, int eventId) {
    	String str = null;
        // check parameter
        if (servIdent == null || eventId < 0 || eventId > 0xFFFF) {
            sLog.LOGE("getEventDesc(), invalid param! " +
                "servIdent=" + servIdent + ", eventId=" + eventId);
            return str;
        }

        // The service identity is marshalled into a parcel for the native lookup.
        Parcel in = Parcel.obtain();
        servIdent.writeToParcel(in, 0);
        Parcel out = JniEPG.getEventDesc(-1, in, eventId);
        in.recycle();
        if (out == null) {
            sLog.LOGE("getEventDesc(), get event desc failed! " +
                "servIdent=" + servIdent + ", eventId=" + eventId);
            return str;
        }

        // The returned parcel is decoded as text content and its string form is returned.
        StTextContent textContent = new StTextContent(out);
        out.recycle();
        str = textContent.toString();
        return str;
    }

    /**
     * get event extra descriptor
     *
     * @param servIdent service identity
     * @param eventId event identity, 0 to 0xFFFF
     * @return description of this event extra descriptor, null on failure
     */
    public String getEventExtraDesc(StServiceIdent servIdent, int eventId) {
    	String str = null;
        // check parameter
        if (servIdent == null || eventId < 0 || eventId > 0xFFFF) {
            sLog.LOGE("getEventExtraDesc(), invalid param! " +
                "servIdent=" + servIdent + ", eventId=" + eventId);
            return str;
        }

        Parcel in = Parcel.obtain();
        servIdent.writeToParcel(in, 0);
        Parcel out = JniEPG.getEventExtraDesc(-1, in, eventId);
        in.recycle();
        if (out == null) {
            sLog.LOGE("getEventExtraDesc(), get event extra desc failed! " +
                "servIdent=" + servIdent + ", eventId=" + eventId);
            return str;
        }

        StTextContent textContent = new StTextContent(out);
        out.recycle();
        str = textContent.toString();
        return str;
    }

    /**
     * set search transponder
     *
     * @param tpKeyList transponder key list
     * @return 0 success. non zero failed
     */
    public int setSearchTransponder(Set<Integer> tpKeyList) {
        int ret = -1;
        // Needs both a successful open and a context, because transponders are read through the
        // content resolver.
        if (!mValid || mContext == null) {
            sLog.LOGE("setSearchTransponder(), SvcEPG not ready!");
            return ret;
        }

        // check parameter
        if (tpKeyList == null || tpKeyList.size() == 0) {
            sLog.LOGE("setSearchTransponder(), invalid param! " +
                "tpKeyList=" + tpKeyList);
            return ret;
        }
        sLog.LOGI("setSearchTransponder(), " +
            "========== prepare to setSearchTransponder ==========");

        // write count first
        Parcel argLockParams = Parcel.obtain();
        if (argLockParams == null) {
            sLog.LOGE("setSearchTransponder(), obtain parcel failed! ");
            return ret;
        }
        // The parcel starts with the number of lock params appended below, followed by those
        // params.
        argLockParams.writeInt(tpKeyList.size());
        int count = 0;

        // write all lock params
        for (Integer obj : tpKeyList) {
            // Null entries in the set are skipped.
            if (obj == null) continue;

            // query transponder pointed by key
            int tpKey = obj;
            // Each key is looked up by _id in the transponder view. A key with no matching row
            // appends nothing.
            String where = "_id = ?";
            String[] argWhere = new String[] { String.valueOf(tpKey) };
            Cursor cur = mContext.getContentResolver().query(
                Program.URI.VIEW_TRANSPONDERS, null, where, argWhere, null);

            if (cur != null && cur.moveToFirst()) {
                // Only the first row of the cursor is converted.
                StTunerLockParam lockParam = CursorToData.
                    CursorTo_StTunerLockParam(cur, null);
                sLog.LOGD("setSearchTransponder(), >>> search tp: " +
                    "key=" + tpKey + ", param=" + lockParam);
                Parcel tmpParcel = Parcel.obtain();
                lockParam.writeToParcel(tmpParcel, 0);
                // Serialized into a temporary parcel and then copied whole, so the params sit end
                // to end after the count.
                argLockParams.appendFrom(tmpParcel, 0, tmpParcel.dataSize());
                tmpParcel.recycle();
                count++;
            }
            // The cursor is closed whether or not a row matched.
            if (cur != null) cur.close();
        }

        int end = argLockParams.dataPosition();
        argLockParams.setDataPosition(0);
        argLockParams.writeInt(count);
        argLockParams.setDataPosition(end);

        // set search transponder
        ret = JniEPG.setSearchTransponder(argLockParams);
        argLockParams.recycle();
        if (ret != 0) {
            sLog.LOGE("setSearchTransponder(), set search failed! " +
                "ret=" + ret);
            return ret;
        }

        // every thing ok
        JniEPG.setEpgSearchListener(mJniEpgSearchListener);
        ret = 0;
        return ret;
    }

    /**
     * clear epg search transponder
     *
     * @return 0 success. non zero failed
     */
    public int clrSearchTransponder() {
        sLog.LOGI("clrSearchTransponder(), " +
            "========== prepare to clrSearchTransponder ==========");

        // Search-round forwarding is detached before the native list is cleared.
        JniEPG.setEpgSearchListener(null);
        return JniEPG.clrSearchTransponder();
    }

    /** listener to receive epg osd show event from jni layer */
    private JniEPG.OnEpgOsdShowListener mJniEpgOsdListener =
        new JniEPG.OnEpgOsdShowListener() {

        @Override
        public void onEpgOsdShow(String epgOsd) {
            // an empty osd string means the osd should be hidden
            if (mEpgOsdShowListener != null) {
                // A null or empty osd string is treated as a hide event, so "" calls onEpgOsdHide.
                if ((epgOsd != null) && (epgOsd.length() > 0)) {
                    mEpgOsdShowListener.onEpgOsdShow(epgOsd);
                } else {
                    mEpgOsdShowListener.onEpgOsdHide();
                }
            }
        }

        @Override
        public void onEpgOsdHide() {
            // With no listener set, both show and hide events are dropped.
            if (mEpgOsdShowListener != null) {
                mEpgOsdShowListener.onEpgOsdHide();
            }
        }
    };

    /** epg search listener, only one method of this listener */
    private JniEPG.OnEpgSearchListener mJniEpgSearchListener =
        new JniEPG.OnEpgSearchListener() {
        @Override
        public void onEpgSearchRound() {
            if (mEpgSearchListener != null) {
                mEpgSearchListener.onEpgSearchRound();
            }
        }
    };
}
