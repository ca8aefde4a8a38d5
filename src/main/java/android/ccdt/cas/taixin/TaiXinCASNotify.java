package android.ccdt.cas.taixin;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasNotify;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.cas.taixin.data.CasErrorStatus;
import android.ccdt.cas.taixin.data.CasInitConfig;
import android.ccdt.cas.taixin.data.CasOsdInfo;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.util.HashMap;

/**
 * Bridges native CA events from JniCas to the listener inherited from CasNotify. Every message it
 * builds is tagged with the TaiXinCAS category.
 */
public class TaiXinCASNotify extends CasNotify {
    private static final DvbLog sLog = new DvbLog(TaiXinCASNotify.class);

    public TaiXinCASNotify() {
    }

    /**
     * Returns 0 on success. Returns -1 if building the config or any native call throws, and in
     * that case no callback is registered.
     */
    @Override
    protected int initialize() {
        sLog.LOGD("initialize(), enter! ");
        // All fields keep their defaults here, so abVersion is sent as 32 zero bytes.
        CasInitConfig mCasInitConfigData = new android.ccdt.cas.taixin.data.CasInitConfig();
        try {
            Parcel inData = Parcel.obtain();
            mCasInitConfigData.dataToParcel(inData);
            JniCas.init();
            // The same parcel is passed as both the input and the output argument.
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
        // This runs only after both init calls have returned without throwing.
        JniCas.registerCallBack(mCaListener);
        return 0;
    }

    /**
     * The event type decides which detail call is made. Events are dropped when no message
     * listener is set.
     */
    private final JniCas.CaListenerInterface mCaListener = new JniCas.CaListenerInterface() {
        @Override
        public void onEvenCallBack(int type, Parcel data) {
            if (mCaMessageListener == null) {
            	sLog.LOGD("mCaMessageListener = null!!");
                return;
            }
            CaMessageInfo taixingMsgData = new CaMessageInfo(
                    CaCategory.TaiXinCAS.getValue());
            // msgId carries the raw event type. The error branch and the email branch forward it
            // unchanged.
            taixingMsgData.msgId = type;
            switch (type) {
            case 1: {// error msg
                Parcel errorDataParcel = Parcel.obtain();
                // A nonzero result drops the event without notifying the listener.
                int res = JniCas
                        .callMethod(
                        		TaiXinCASMethodToken.TaiXinCAMethod_GetErrorInfo
                                        .getValue(), null, errorDataParcel);
                if (res != 0) {
                    sLog.LOGD("taixing ca msg CA_MSG_CLASS_ERRMSG,get error msg data error,res = "
                            + res);
                    break;
                }
                // Rewind so parsing starts at the first value written into the parcel.
                errorDataParcel.setDataPosition(0);
                CasErrorStatus error = new CasErrorStatus(errorDataParcel);
                // params holds exactly one Integer, the error code.
                taixingMsgData.params = new Integer[] { error.iErrorCode };
                // Codes 1 to 25, 32, 33 and 100 are shown. Code 0 clears every notification. Any
                // other code is only logged.
                switch (error.iErrorCode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 32:
                    case 33:
                    case 100: {
                    	mCaMessageListener.onCasNotifyShow(taixingMsgData);
                        break;
                    }
                    case 0:// no error, clear all notifications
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
            case 8:// osd show
            {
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
                // Parsing happens only when the parcel holds data. The result goes out under
                // extParams key 17 with msgId 8.
                if (osdDataParcel != null && osdDataParcel.dataSize() > 0) {
                    CasOsdInfo osdData = new CasOsdInfo();
                    osdDataParcel.setDataPosition(0);
                    osdData.readFromParcel(osdDataParcel);
                    if (mCaMessageListener != null) {
                        CaMessageInfo msgOsdInfo = new CaMessageInfo(
                                CaCategory.TaiXinCAS.getValue());
                        msgOsdInfo.msgId = 8;
                        msgOsdInfo.extParams = new HashMap<>();
                        msgOsdInfo.extParams.put(Integer.valueOf(17), osdData);
                        mCaMessageListener.onMessageOccur(msgOsdInfo);
                    }
                } else {
                    sLog.LOGE("osd occur error, osdDataParcel null or dataSize <= 0!");
                }
                break;
            }
            // This message carries only its msgId, with no params or extParams.
            case 32: {// ippv order info
                if (mCaMessageListener != null) {
                    CaMessageInfo msgIppvOrderInfo = new CaMessageInfo(
                            CaCategory.TaiXinCAS.getValue());
                    msgIppvOrderInfo.msgId = 32;
                    mCaMessageListener.onMessageOccur(msgIppvOrderInfo);
                }
                break;
            }
            // The forwarded message has msgId 2 and no params.
            case 2:// email arrival
                if (mCaMessageListener != null) {
                	mCaMessageListener.onEMailArrival(taixingMsgData);
                }
                break;
            // Unknown types are logged and dropped.
            default:
            	sLog.LOGE("unknown msg type = " + type);
                break;
            }
        }
    };
}
