/*
 * Static bridge to a native mosaic player that shows several services at once. open stores the
 * listener that CallBackFunc reports to, playProgram packs a main service ident and a counted list
 * of services into Parcels and unpacks the idents the native side reports as failed, and
 * CallBackFunc turns event codes and their Parcels into listener calls. The listener is one static
 * field shared by all callers and replaced on each open.
 */
package android.ccdt.mosaic.jni;

import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.mosaic.data.MosaicPlayFailReason;
import android.ccdt.mosaic.data.MosaicService;
import android.ccdt.utils.DvbLog;
import android.ccdt.utils.LoadLibs;
import android.os.Parcel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class JniMosaicPlay {
    private static final DvbLog sLog = new DvbLog(JniMosaicPlay.class);
    private static EventListener mListener = null;
    
    static{
        LoadLibs.loadLibrarys();
    }
    
    private JniMosaicPlay() {
    }

    public static int open(EventListener l) {
        sLog.LOGD("open(), open mosaic play");
        // Replaces any listener from an earlier open; it stays set even if native_open then fails.
        mListener = l;
        
        int ret = 0;
        
        ret = native_open();
        if (ret != 0) {
            sLog.LOGE("open(), open failed! ret=" + ret);
        }
        
        return ret;
    }

    
    public static int close() {
        sLog.LOGD("close(), close mosaic play");
        int ret = 0;
        
        ret = native_close();
        if (ret != 0) {
            sLog.LOGE("close(), close failed! ret=" + ret);
        }
        
        return ret;
    }
    
    public static int playProgram(StServiceIdent mainServiceIdent, Collection<MosaicService> serviceList, List<StServiceIdent> playFailedServiceIdentList) {
        int ret = -1;
        
        // A null or empty list is rejected with -1 and the caller's failed list is left untouched.
        if ((null == serviceList) || serviceList.isEmpty()) {
            sLog.LOGE("playProgram(), invalid param! serviceList=" + serviceList);
            return ret;
        }
        
        if (null != playFailedServiceIdentList) {
            // Cleared before any packing, so after every later return it holds only failures from
            // this call, and it stays empty if a service is rejected or the play fails.
            playFailedServiceIdentList.clear();
        }

        // A null main ident is replaced by a default-constructed StServiceIdent so an ident is
        // always written for the native side.
        StServiceIdent mainServiceIdentS = (null == mainServiceIdent)?(new StServiceIdent()):mainServiceIdent;
        sLog.LOGD("playProgram(), play program. count=" + serviceList.size());

        Parcel mainServiceIdentParcel = Parcel.obtain();
        mainServiceIdentS.writeToParcel(mainServiceIdentParcel, 0);
        Parcel serviceListParcel = Parcel.obtain();
        // The count goes first and each service follows it, e.g. three services give the int 3 and
        // then three channel-and-rect entries.
        serviceListParcel.writeInt(serviceList.size());
        Iterator<MosaicService> it = serviceList.iterator();
        MosaicService mosaicService = null;
        while (it.hasNext()) {
            mosaicService = it.next();
            // A null or invalid entry aborts the call, because its writeToParcel would write
            // nothing and leave the count ahead of the entries; both Parcels are recycled before
            // -1 is returned.
            if ((null == mosaicService) || !mosaicService.isValid()) {
                sLog.LOGE("playProgram(), invalid mosaic service! service=" + mosaicService);
                mainServiceIdentParcel.recycle();
                serviceListParcel.recycle();
                return ret;
            }
            
            mosaicService.writeToParcel(serviceListParcel, 0);
        } // END of while

        Parcel playFailedServiceIdentListParcel = Parcel.obtain();
        ret = native_playProgram(mainServiceIdentParcel, serviceListParcel, playFailedServiceIdentListParcel);
        if (0 == ret) {
            // Failures are read only on success and only when the native side wrote at least a
            // 4-byte count; the reply is that count followed by that many idents.
            if ((null != playFailedServiceIdentList) && (playFailedServiceIdentListParcel.dataSize() >= 4)) {
                playFailedServiceIdentListParcel.setDataPosition(0);
                int servIdentCnt = playFailedServiceIdentListParcel.readInt();
                StServiceIdent servIdent = null;
                for(int idx = 0;idx < servIdentCnt;idx++){
                    servIdent = new StServiceIdent(playFailedServiceIdentListParcel);
                    playFailedServiceIdentList.add(servIdent);
                } // END of for
            } // END of if
        } else {
            sLog.LOGE("playProgram(), play program failed! ret=" + ret);
        }
        
        // All three Parcels are recycled on every path that reaches here, success or failure.
        mainServiceIdentParcel.recycle();
        serviceListParcel.recycle();
        playFailedServiceIdentListParcel.recycle();
        
        return ret;
    }

    public static int stopProgram() {
        int ret = 0;
        
        sLog.LOGD("stopProgram(), stop program");
        ret = native_stopProgram();
        if (ret != 0) {
            sLog.LOGE("stopProgram(), stop program failed! ret=" + ret);
        }
        
        return ret;
    }

    /**
     * Events 0 and 1 carry the services that play or failed; 2 says the resource was grabbed.
     */
    private static final void CallBackFunc(int msg, Parcel in) {
        // Every event is dropped after logging while no listener is set.
        if (null == mListener) {
            sLog.LOGE("CallBackFunc(), invalid param! mListener=" + mListener);
            return;
        }

        switch (msg) {
            case CbEvent.CbEvent_ServicePlayOk: 
            case CbEvent.CbEvent_ServicePlayFailed:  
                // size, count, then each service's ident, and for failures its reason code
                if ((null == in) || (in.readInt() < 4)) {
                    sLog.LOGE("CallBackFunc(), invalid parcel! msg=" + msg);
                    break;
                }
                // Idents are kept in the order they were read; for failures the map adds each
                // one's reason keyed by its ident.
                Vector<StServiceIdent> servIdents = new Vector<StServiceIdent>();
                Map<StServiceIdent, MosaicPlayFailReason> reasons = new HashMap<StServiceIdent, MosaicPlayFailReason>();
                // A zero or negative count yields empty collections, and the listener is still
                // called with them.
                for (int cnt = in.readInt(); cnt > 0; cnt--) {
                    StServiceIdent servIdent = new StServiceIdent(in);
                    servIdents.add(servIdent);
                    if (msg == CbEvent.CbEvent_ServicePlayFailed) {
                        // getEnum returns null for an unknown code, so the map may hold null
                        // reasons.
                        reasons.put(servIdent, MosaicPlayFailReason.getEnum(in.readInt()));
                    }
                }
                if (msg == CbEvent.CbEvent_ServicePlayOk) {
                    mListener.onServicePlayOk(servIdents);
                } else {
                    mListener.onServicePlayFailed(servIdents, reasons);
                }
                break;
            case CbEvent.CbEvent_ResourceBeGrabed:   
                // The Parcel is not read for this event.
                mListener.onResoureBeGrabed();
                break;
            default:
                // Unknown codes, including CbEvent_MaxNum, are only logged.
                sLog.LOGE("unkown msg, msg=" + msg);
                break;
        } // END of switch
    }
    
    private static native int native_open();
    private static native int native_close();
    private static native int native_playProgram(Parcel mainServiceIdentParcel, Parcel serviceListParcel, Parcel playFailedServiceIdentListParcel);
    private static native int native_stopProgram();

    /**
     * Event codes decoded by CallBackFunc; CbEvent_MaxNum is one past the last code and no case
     * handles it.
     */
    public static final class CbEvent {
        public static final int CbEvent_ServicePlayOk = 0;   ///< all service play ok
        public static final int CbEvent_ServicePlayFailed = 1; ///< some service play failed
        public static final int CbEvent_ResourceBeGrabed = 2; ///< mosaic resource has been grabed by others
        public static final int CbEvent_MaxNum = 3;
    }
    
    /**
     * Every callback defaults to doing nothing, so a subclass overrides only the events it needs.
     */
    public static class EventListener {
        /**
         * @see CbEvent
         */
        public void onServicePlayOk(Vector<StServiceIdent> playOkList){}
        public void onServicePlayFailed(Vector<StServiceIdent> playFailedList, Map<StServiceIdent, MosaicPlayFailReason> playFailedReason){}
        public void onResoureBeGrabed(){}
    };
}
