/*
 * Connects the TaiXin conditional-access native layer to the generic CasNotify listener.
 * initialize() sends a configuration parcel through JniCas to start the CA core, and registers
 * mCaListener for native events only if that call returns 0. Each native event then pulls its own
 * payload with a follow-up JniCas.callMethod and parses it with a data class such as
 * CasErrorStatus or CasOsdInfo. The result is forwarded to the inherited mCaMessageListener as a
 * CaMessageInfo tagged with the TaiXinCAS category. Events that arrive while no listener is set
 * are dropped.
 */
package android.ccdt.cas.taixin;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasNotify;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.cas.taixin.data.CasErrorStatus;
import android.ccdt.cas.taixin.data.CasInitConfig;
import android.ccdt.cas.taixin.data.CasOsdInfo;
import android.ccdt.cas.taixin.data.DataConst;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.util.HashMap;

public class TaiXinCASNotify extends CasNotify {
    private static final DvbLog sLog = new DvbLog(TaiXinCASNotify.class);

    public TaiXinCASNotify() {
    }

    /**
     * Returns 0 on success and -1 when the native Initialize call returns non-zero or any step
     * throws. In both failure cases the callback is never registered, so no events reach the
     * listener.
     */
    @Override
    protected int initialize() {
        sLog.LOGD("initialize(), enter! ");
        // A freshly constructed config is sent, so its fields keep their declared defaults.
        CasInitConfig mCasInitConfigData = new android.ccdt.cas.taixin.data.CasInitConfig();
        try {
            Parcel inData = Parcel.obtain();
            mCasInitConfigData.dataToParcel(inData);
            // Native setup runs first, then the Initialize token is dispatched with the same
            // parcel passed as both input and output.
            JniCas.init();
            int res = JniCas.callMethod(
                    TaiXinCASMethodToken.TaiXinCAMethod_Initialize
                            .getValue(),
                    inData,
                    inData);
            if (res != 0) {
                sLog.LOGE("initialize(), initialize faild! res = " + res);
                return -1;
            }
        } catch (Exception e) {
            sLog.LOGE("initialize(), initialize faild!");
            e.printStackTrace();
            return -1;
        }
        // Reached only after a zero result, so a failed start leaves no event callback attached.
        JniCas.registerCallBack(mCaListener);
        return 0;
    }

    /**
     * Native event handler. type is an event class from DataConst.CaEventType, and the data parcel
     * is not read; each branch fetches its own payload from native code.
     */
    private final JniCas.CaListenerInterface mCaListener = new JniCas.CaListenerInterface() {
        @Override
        public void onEvenCallBack(int type, Parcel data) {
            // With no listener set, the event is discarded before any native payload query.
            if (mCaMessageListener == null) {
            	sLog.LOGD("mCaMessageListener = null!!");
                return;
            }
            // The error and e-mail branches use this shared message, which carries category
            // TaiXinCAS and msgId equal to the event type. The OSD and IPPV branches build their
            // own message.
            CaMessageInfo taixingMsgData = new CaMessageInfo(
                    CaCategory.TaiXinCAS.getValue());
            taixingMsgData.msgId = type;
            switch (type) {
            case DataConst.CaEventType.CA_MSG_CLASS_ERRMSG: {// error msg
                // The error status is fetched into a new parcel. A non-zero result drops the event
                // without notifying the listener.
                Parcel errorDataParcel = Parcel.obtain();
                int res = JniCas
                        .callMethod(
                        		TaiXinCASMethodToken.TaiXinCAMethod_GetErrorInfo
                                        .getValue(), null, errorDataParcel);
                if (res != 0) {
                    sLog.LOGD("taixing ca msg CA_MSG_CLASS_ERRMSG,get error msg data error,res = "
                            + res);
                    break;
                }
                // Rewinds to the start so CasErrorStatus reads bValid, bLenth and iErrorCode in
                // order from the first written int.
                errorDataParcel.setDataPosition(0);
                CasErrorStatus error = new CasErrorStatus(errorDataParcel);
                // The listener gets the code as params[0]. For example, a
                // CAS_ERROR_STATUS_NOENTITLE status arrives as a one-element Integer array holding
                // that constant.
                taixingMsgData.params = new Integer[] { error.iErrorCode };
                // Every listed status is shown through onCasNotifyShow. A code with no case here
                // falls to the default branch and is only logged.
                switch (error.iErrorCode) {
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_BADCARD:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_EXPICARD:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_INSERTCARD:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_NOOPER:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_BLACKOUT:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_OUTWORKTIME:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_WATCHLEVEL:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_PAIRING:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_NOENTITLE:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_DECRYPTFAIL:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_NOMONEY:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_ERRREGION:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_NEEDFEED:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_ERRCARD:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_UPDATE:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_LOWCARDVER:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_VIEWLOCK:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_MAXRESTART:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_FREEZE:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_CALLBACK:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_CURTAIN:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_CARDTESTSTART:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_CARDTESTFAILD:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_CARDTESTSUCC:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_NOCALIBOPER:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_STBLOCKED:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_STBFREEZE:
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_UNKOWN_CA: {
                    	mCaMessageListener.onCasNotifyShow(taixingMsgData);
                        break;
                    }
                    case DataConst.CaErrorType.CAS_ERROR_STATUS_PLAYOK:// no error, clear all notifications
                        if(mCaMessageListener != null) {
                            mCaMessageListener.onClearAllNotify();
                        }
                        break;
                    default:
                    	sLog.LOGW("unknown error msg , error.iErrorCode = " + error.iErrorCode);
                        break;
                }

                break;
            }
            case DataConst.CaEventType.CA_MSG_CLASS_OSD:// osd show
            {
                // The OSD payload is fetched into its own parcel. A failing call, or a parcel with
                // no data, is logged and nothing is delivered.
                Parcel osdDataParcel = Parcel.obtain();
                int res = JniCas
                        .callMethod(
                                TaiXinCASMethodToken.TaiXinCAMethod_GetOsdInfo
                                        .getValue(), null, osdDataParcel);
                if (res != 0) {
                    sLog.LOGW("recive CA_MSG_CLASS_OSD,but get osd failed!! res = "
                            + res);
                    break;
                }
                if (osdDataParcel != null && osdDataParcel.dataSize() > 0) {
                    CasOsdInfo osdData = new CasOsdInfo();
                    // Rewinds so CasOsdInfo starts at bValid.
                    osdDataParcel.setDataPosition(0);
                    osdData.readFromParcel(osdDataParcel);
                    if (mCaMessageListener != null) {
                        // The parsed OSD record travels in extParams under EXTR_PARAM_OSD_KEY
                        // rather than in params, inside a new message with the same category and
                        // msgId.
                        CaMessageInfo msgOsdInfo = new CaMessageInfo(
                                CaCategory.TaiXinCAS.getValue());
                        msgOsdInfo.msgId = DataConst.CaEventType.CA_MSG_CLASS_OSD;
                        msgOsdInfo.extParams = new HashMap<>();
                        msgOsdInfo.extParams.put(Integer.valueOf(DataConst.EXTR_PARAM_OSD_KEY), osdData);
                        mCaMessageListener.onMessageOccur(msgOsdInfo);
                    }
                } else {
                    sLog.LOGE("osd occur error, osdDataParcel null or dataSize <= 0!");
                }
                break;
            }
            case DataConst.CaEventType.CA_MSG_CLASS_IPPV: {// ippv order info
                // IPPV events make no native call here; the listener gets only the category and
                // the event id.
                if (mCaMessageListener != null) {
                    CaMessageInfo msgIppvOrderInfo = new CaMessageInfo(
                            CaCategory.TaiXinCAS.getValue());
                    msgIppvOrderInfo.msgId = DataConst.CaEventType.CA_MSG_CLASS_IPPV;
                    mCaMessageListener.onMessageOccur(msgIppvOrderInfo);
                }
                break;
            }
            case DataConst.CaEventType.CA_MSG_CLASS_EMAIL:// email arrival
                if (mCaMessageListener != null) {
                	// Passes the shared message, which holds only the category and the event id.
                	mCaMessageListener.onEMailArrival(taixingMsgData);
                }
                break;
            default:
            	sLog.LOGE("unknown msg type = " + type);
                break;
            }
        }
    };
}
