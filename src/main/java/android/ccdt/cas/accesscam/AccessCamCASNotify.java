/*
 * Connects the AccessCam CAS to the native layer and turns its callbacks into listener
 * notifications. initialize writes a default init config into a Parcel, initializes JniCas and
 * invokes the Initialize method token. Only a zero result leads to callback registration; a
 * nonzero result or an exception returns -1 with nothing registered. The callback then sends
 * descramble-failed events to the not-entitled notification and descramble-resume events to
 * clearing all notifications, using the listener held by the CasNotify parent.
 */
package android.ccdt.cas.accesscam;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasNotify;
import android.ccdt.cas.irdeto.data.CasInitConfigData;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

public class AccessCamCASNotify extends CasNotify {
    private static final DvbLog sLog = new DvbLog(AccessCamCASNotify.class);

    protected int initialize() {
        sLog.LOGD("initialize(), enter! ");
        CasInitConfigData mCasInitConfigData = new CasInitConfigData();

        Parcel inData = Parcel.obtain();
        try {
            mCasInitConfigData.dataToParcel(inData);

            JniCas.init();
            // The same Parcel serves as input and output, and the finally block recycles it on
            // every path, so it must not be touched after the try.
            int res = JniCas.callMethod(AccessCamMethodToken.Initialize.getValue(),
                    inData, inData);
            if (res != 0) {
                sLog.LOGE("initialize(), initialize faild! res = " + res);
                return -1;
            }
        } catch (Exception e) {
            sLog.LOGE("initialize(), initialize faild!");
            e.printStackTrace();
            return -1;
        } finally {
            inData.recycle();
        }

        // Registered only after native initialization succeeded, so a failed init leaves no
        // callback installed.
        JniCas.registerCallBack(mCaListener);
        return 0;
    }

    public void setMessageListener(CaMessageListener msgListener) {
        super.setMessageListener(msgListener);
    }

    private final JniCas.CaListenerInterface mCaListener = new JniCas.CaListenerInterface() {
        @Override
        public void onEvenCallBack(int type, Parcel outData) {
            sLog.LOGD("onEvenCallBack(), enter! type=" + type);

            // Out-of-range types such as -1 or 0x10000 are dropped before the listener is even
            // checked.
            if (type < 0 || type > 0xffff) {// invalid message
                sLog.LOGE("onEvenCallBack(), invalid param! type=" + type);
                return;
            }

            if (mCaMessageListener == null) {
                sLog.LOGW("onEvenCallBack(), user not register listener, just ignore event! type="
                        + type);
                return;
            }

            // The message carries only the AccessCam category; neither event fills in params or
            // msgId.
            CaMessageInfo accessCamCasMsgData = new CaMessageInfo(
                    CaCategory.AccessCam.getValue());

            switch (type) {
            case AccessCamCASHelper.CaEventType.AccessCamEvent_DescrambleFailed: {
                sLog.LOGD("onEvenCallBack(), descrable failed,show no single !!");
                if (mCaMessageListener != null) {
                    mCaMessageListener
                            .onProgramNotEntitled(accessCamCasMsgData);
                }
                break;
            }
            case AccessCamCASHelper.CaEventType.AccessCamEvent_DescrambleResume: {
                sLog.LOGD("onEvenCallBack(), descrable ok,remove no single!!");
                if (mCaMessageListener != null) {
                    mCaMessageListener.onClearAllNotify();
                }
                break;
            }
            // Any other in-range type, for example 2, is silently ignored.
            default:
                break;
            }
        }
    };

}
