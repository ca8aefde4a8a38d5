/*
 * Connects the Irdeto CAS to the native layer and converts its callbacks into listener calls.
 * initialize follows the same sequence as the AccessCam notifier: write a default init config,
 * init JniCas, call the Initialize token, and register the callback only on a zero result. The
 * callback checks the event type and then dispatches on the Irdeto event class. For error messages
 * it makes a second native call, GetErrorStatus, to fetch the status pair and severity, and sorts
 * them into clear, hidden, card, entitlement or generic notifications. Region-mismatch events read
 * an event subtype from the callback's own Parcel.
 */
package android.ccdt.cas.irdeto;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasNotify;
import android.ccdt.cas.irdeto.data.CasErrorStatus;
import android.ccdt.cas.irdeto.data.CasInitConfigData;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

public class IrdetoCASNotify extends CasNotify {
    private static final DvbLog sLog = new DvbLog(IrdetoCASNotify.class);

    protected int initialize() {
        sLog.LOGD("initialize(), enter! ");
        CasInitConfigData mCasInitConfigData = new CasInitConfigData();

        Parcel inData = Parcel.obtain();
        try {
            mCasInitConfigData.dataToParcel(inData);

            JniCas.init();
            // Input and output share one Parcel, which the finally block recycles regardless of
            // outcome; a failure returns -1 and nothing is registered.
            int res = JniCas.callMethod(IrdetoMethodToken.Initialize.getValue(), inData,
                    inData);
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

        // Registered last, so callbacks only arrive after a successful native init.
        JniCas.registerCallBack(mCaListener);
        return 0;
    }

    private final JniCas.CaListenerInterface mCaListener = new JniCas.CaListenerInterface() {
        @Override
        public void onEvenCallBack(int type, Parcel data) {
            sLog.LOGD("onEvenCallBack(), enter! type=" + type);

            // Types below 0 or above 0xffff are rejected. Events that arrive before a listener is
            // set are dropped, not queued.
            if (type < 0 || type > 0xffff) {// invalid message
                sLog.LOGE("onEvenCallBack(), invalid param! type=" + type);
                return;
            }

            if (mCaMessageListener == null) {
                sLog.LOGW("onEvenCallBack(), user not register listener, just ignore event! type="
                        + type);
                return;
            }

            // Every dispatched message carries the Irdeto category; params and msgId are set per
            // case below.
            CaMessageInfo irdetoMsgData = new CaMessageInfo(
                    CaCategory.IrdetoCAS.getValue());

            switch (type) {
            case IrdetoCASHelper.CaEventType.CA_MSG_CLASS_ERRMSG: {
                /*
                 * maybe error occur! retrieve error details from native
                 * layer,then do action according the error code.
                 */
                CasErrorStatus mStatus = new CasErrorStatus();

                Parcel outData1 = Parcel.obtain();
                // Error details are pulled synchronously from native inside the callback. A
                // nonzero result or an empty Parcel ends the event with no notification.
                int ret = JniCas.callMethod(
                        IrdetoMethodToken.GetErrorStatus.getValue(), outData1,
                        outData1);

                if (ret != 0 || outData1 == null || outData1.dataSize() <= 0) {
                    sLog.LOGE("onEvenCallBack(), get error details failed! ret="
                            + ret + ",outData = " + outData1);
                    if (outData1 != null) {
                        outData1.recycle();
                    }
                    return;
                }

                // Reads from the start of the Parcel. The Parcel is recycled immediately
                // afterwards, so later code uses only the fields copied into mStatus.
                outData1.setDataPosition(0);
                mStatus.readFromParcel(outData1);
                outData1.recycle();

                sLog.LOGD("onEvenCallBack(), error occur! wStatus="
                        + mStatus.status.wStatus + ", eSource="
                        + mStatus.status.eSource);

                int wStatus = mStatus.status.wStatus;
                int eSource = mStatus.status.eSource;
                int eServerity = mStatus.status.eSeverity;

                // For every error-class notification params holds [wStatus, eSource], e.g. {4, 4}.
                irdetoMsgData.params = new Integer[2];
                irdetoMsgData.params[0] = new Integer(wStatus);
                irdetoMsgData.params[1] = new Integer(eSource);

                // The pairs 100/8, 105/9 and 29/4 only clear all notifications. They are tested
                // before severity, so they clear even when severity exceeds 4.
                if ((wStatus == 100 && eSource == 8)
                        || (wStatus == 105 && eSource == 9)
                        || (wStatus == 29 && eSource == 4)) {
                    if (mCaMessageListener != null) {
                        mCaMessageListener.onClearAllNotify();
                    }

                    break;
                }

                // Severity above 4, or the pair 101/8, produces no notification at all.
                if ((eServerity > 4) || (wStatus == 101 && eSource == 8)) {
                    sLog.LOGD("onEvenCallBack(),Debug msg not show!");
                    break;
                }

                // 卡未插入
                if ((wStatus == 4 && eSource == 4)) {
                    // Source 4 with status 4 goes to onSmartCardNotExist. Statuses 5 and 6 with
                    // the same source both go to onSmartCardNotRecognize.
                    if (mCaMessageListener != null) {
                        mCaMessageListener.onSmartCardNotExist(irdetoMsgData);
                    }
                    break;
                } else if ((wStatus == 5 && eSource == 4)) {
                    // 智能卡有错误,无法识别;
                    if (mCaMessageListener != null) {
                        mCaMessageListener
                                .onSmartCardNotRecognize(irdetoMsgData);
                    }
                    break;
                } else if ((wStatus == 6 && eSource == 4)) {
                    // 拔出智能卡或卡未插入
                    if (mCaMessageListener != null) {
                        mCaMessageListener
                                .onSmartCardNotRecognize(irdetoMsgData);
                    }
                    break;
                } else if (((wStatus == 16) || (wStatus == 32) || (wStatus == 100))
                        && (eSource == 4)) {
                    // 节目无授权,
                    if (mCaMessageListener != null) {
                        // For statuses 16, 32 or 100 from source 4, earlier notifications are
                        // cleared before the not-entitled one, so only that message remains.
                        // Status 100 from source 8 was already handled above.
                        mCaMessageListener.onClearAllNotify();
                        mCaMessageListener
                                .onProgramNotEntitled(irdetoMsgData);
                    }
                    break;
                }

                // Any other pair with severity 4 or lower, such as 7/4, falls through to the
                // generic display callback.
                if (mCaMessageListener != null) {
                    mCaMessageListener.onCasNotifyShow(irdetoMsgData);
                }
                break;
            }
            case IrdetoCASHelper.CaEventType.CA_MSG_CLASS_EMAIL: {
                /* new email arrived! */
                sLog.LOGD("onEvenCallBack(), email arrival");
                if (mCaMessageListener != null) {
                    mCaMessageListener.onEMailArrival(irdetoMsgData);
                }
                break;
            }
            case IrdetoCASHelper.CaEventType.CA_MSG_CLASS_ANOUNCE: {
                /* new announcement arrived! */
                sLog.LOGD("onEvenCallBack(), announcement arrival");
                if (mCaMessageListener != null) {
                    mCaMessageListener.onAnnouceArrival(irdetoMsgData);
                }
                break;
            }
            case IrdetoCASHelper.CaEventType.CA_MSG_CLASS_FINGER: {
                /*
                 * new finger arrived! UI layer shows finger to user, then send
                 * feedback to native layer!
                 */
                sLog.LOGD("onEvenCallBack(), finger arrival");
                if (mCaMessageListener != null) {
                    mCaMessageListener.onFingerArrival(irdetoMsgData);
                }

                break;
            }
            case IrdetoCASHelper.CaEventType.CA_MSG_CLASS_UPDATE: {
                /*
                 * smart card insert/pull out event arrived! UI layer should
                 * deatail the event, then do action acccordind to the event
                 * type! for example: if card pull out, then user can not watch
                 * encrypted tv channel
                 */
                sLog.LOGD("onEvenCallBack(), card statu change arrival");
                if (mCaMessageListener != null) {
                    // msgId tells card-update events apart from region-match events, since both
                    // arrive through onMessageOccur.
                    irdetoMsgData.msgId = IrdetoCASHelper.CaEventType.CA_MSG_CLASS_UPDATE;
                    mCaMessageListener.onMessageOccur(irdetoMsgData);
                }
                break;
            }
            case IrdetoCASHelper.CaEventType.CA_MSG_CLASS_REGION_MATCH: {
                /*
                 * sdt does not match! then note user NoServiceAuther info!
                 */
                sLog.LOGD("onEvenCallBack(), sdt region not match msg arrival");
                if (mCaMessageListener != null) {
                    int cbEventType = 0;
                    irdetoMsgData.msgId = IrdetoCASHelper.CaEventType.CA_MSG_CLASS_REGION_MATCH;

                    // When the Parcel is missing or shorter than 4 bytes, cbEventType stays 0 and
                    // the listener is still notified.
                    if ((data == null) || (data.dataSize() < 4)) {
                        sLog.LOGE("onEvenCallBack(),data = " + data);
                        int dataSize = 0;

                        if (data != null) {
                            dataSize = data.dataSize();
                            sLog.LOGD("onEvenCallBack(),data.dataSize() = "
                                    + dataSize);
                        }
                    } else {
                        data.setDataPosition(0);
                        // The Parcel starts with a size int followed by the event subtype; only
                        // the subtype is forwarded.
                        int size = data.readInt(); // size of following data
                        cbEventType = data.readInt();
                        sLog.LOGD("onEvenCallBack(), CA_MSG_CLASS_REGION param size = "
                                + size + ",cbEventType = " + cbEventType);
                    }

                    // params becomes {cbEventType, 0}, e.g. {0, 0} when no usable data arrived,
                    // and all earlier notifications are cleared before the message is sent.
                    irdetoMsgData.params = new Integer[] { cbEventType, 0 };
                    mCaMessageListener.onClearAllNotify();
                    mCaMessageListener.onMessageOccur(irdetoMsgData);
                }
                break;
            }

            default:
                // Unknown in-range types are logged and otherwise ignored.
                sLog.LOGE("onEvenCallBack(), unexpect message! type=" + type);
                break;
            }
        }
    };

}
