/*
 * Bridges native conditional-access events to the application's message listener. initialize()
 * must succeed first: it sends the init configuration through JniCas and only then registers the
 * callback. The callback's onEvenCallBack switches on the event type and pulls any extra data with
 * a follow-up JniCas.callMethod into a pooled Parcel. It wraps that data in a CaMessageInfo tagged
 * with the CDCAS category and passes it to the listener stored by setMessageListener. The OTA mail
 * helpers find an update notice among stored mails and compare its versions with the box's, then
 * either raise an OTA message or delete the mail through the native layer.
 */
package android.ccdt.cas.tongfang;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasHelper;
import android.ccdt.cas.CasNotify;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.cas.tongfang.data.CasCDConst;
import android.ccdt.cas.tongfang.data.CasCardInfo;
import android.ccdt.cas.tongfang.data.CasEmailContent;
import android.ccdt.cas.tongfang.data.CasErrorStatus;
import android.ccdt.cas.tongfang.data.CasInitConfig;
import android.ccdt.cas.tongfang.data.CasLockService;
import android.ccdt.cas.tongfang.data.CasOsdInfo;
import android.ccdt.cas.tongfang.data.CasSCardUpdateProgress;
import android.ccdt.dvb.svc.SvcSysInfo;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.util.HashMap;

public class CDCASNotify extends CasNotify {

    private static final DvbLog sLog = new DvbLog(CDCASNotify.class);

    /**
     * Runs for every native event once initialize() has registered it. When no listener is set,
     * the event is dropped before any native query is made, so events that arrive before
     * setMessageListener are lost.
     */
    private final JniCas.CaListenerInterface mCaListener = new JniCas.CaListenerInterface() {
        @Override
        public void onEvenCallBack(int mTypeId, Parcel mInData) {
            if (mCaMessageListener == null) {
                sLog.LOGD("mCaMessageListener = null!!");
                return;
            }
            // Shared message for the simpler cases. Its msgId is the raw event type, and the
            // error, update, progress and preview branches fill its params before sending it.
            CaMessageInfo tongfangMsgData = new CaMessageInfo(CaCategory.CDCAS.getValue());
            tongfangMsgData.msgId = mTypeId;
            switch (mTypeId) {
                // Announcement events are accepted but produce no message.
                case CasCDConst.CaEventType.CA_MSG_CLASS_ANOUNCE:
                    break;
                // fingerprint
                case CasCDConst.CaEventType.CA_MSG_CLASS_FINGER:
                    if (mCaMessageListener != null) {
                        mCaMessageListener.onFingerArrival(tongfangMsgData);
                    }
                    break;
                // OSD message
                case CasCDConst.CaEventType.CA_MSG_CLASS_OSD:
                    // The OSD data is not in the callback parcel; a separate native call fetches
                    // it. It is forwarded only when that call returns 0 and writes something into
                    // the parcel.
                    Parcel mParcel = Parcel.obtain();
                    int res = JniCas.callMethod(CDCasMethodToken.CDCAMethod_GetOsdInfo.getValue(), null, mParcel);
                    if (res != 0) {
                        sLog.LOGW("recive CA_MSG_CLASS_OSD,but get osd failed!! res = " + res);
                    } else {
                        if (mParcel != null && mParcel.dataSize() > 0) {
                            CasOsdInfo mCasOsdInfo = new CasOsdInfo();
                            // Reading starts from position 0, wherever the native call left the
                            // cursor.
                            mParcel.setDataPosition(0);
                            mCasOsdInfo.readFromParcel(mParcel);
                            if (mCaMessageListener != null) {
                                CaMessageInfo mMsg = new CaMessageInfo(CaCategory.CDCAS.getValue());
                                mMsg.msgId = CasCDConst.CaEventType.CA_MSG_CLASS_OSD;
                                mMsg.extParams = new HashMap<Integer, Object>();
                                // Receivers look the OSD object up under EXTR_PARAM_OSD_KEY.
                                mMsg.extParams.put(CasCDConst.EXTR_PARAM_OSD_KEY, mCasOsdInfo);
                                mCaMessageListener.onMessageOccur(mMsg);
                            }
                        }
                    }
                    // Recycled after both the success and the failure path of this case.
                    mParcel.recycle();
                    break;
                // error message
                case CasCDConst.CaEventType.CA_MSG_CLASS_ERRMSG:
                    // The error status also comes from a native query. Its code is passed as
                    // params[0] so the receiver can map it to text.
                    Parcel errorDataParcel = Parcel.obtain();
                    res = JniCas.callMethod(CDCasMethodToken.CDCAMethod_GetErrorInfo.getValue(), null, errorDataParcel);
                    if (res != 0) {
                        sLog.LOGD("tongfang ca msg CA_MSG_CLASS_ERRMSG,get error msg data error,res = " + res);
                    } else {
                        errorDataParcel.setDataPosition(0);
                        CasErrorStatus error = new CasErrorStatus(errorDataParcel);
                        tongfangMsgData.params = new Integer[] {
                            error.iErrorCode
                        };
                        // PLAYOK clears all notices instead of showing one. Each other listed code
                        // is shown with the same message, and a code not listed is only logged.
                        switch (error.iErrorCode) {
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_PLAYOK:
                                if (mCaMessageListener != null) {
                                    mCaMessageListener.onClearAllNotify();
                                }
                                break;
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_BADCARD:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_EXPICARD:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_INSERTCARD:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_NOOPER:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_BLACKOUT:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_OUTWORKTIME:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_WATCHLEVEL:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_PAIRING:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_NOENTITLE:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_DECRYPTFAIL:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_NOMONEY:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_ERRREGION:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_NEEDFEED:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_ERRCARD:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_UPDATE:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_LOWCARDVER:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_VIEWLOCK:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_MAXRESTART:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_FREEZE:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_CALLBACK:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_CURTAIN:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_CARDTESTSTART:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_CARDTESTFAILD:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_CARDTESTSUCC:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_NOCALIBOPER:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_STBLOCKED:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_STBFREEZE:
                            case CasCDConst.CaErrorType.CAS_ERROR_STATUS_UNKOWN_CA:
                                mCaMessageListener.onCasNotifyShow(tongfangMsgData);
                                break;
                            default:
                                sLog.LOGW("unknown error msg , error.iErrorCode = " + error.iErrorCode);
                                break;
                        }
                    }
                    errorDataParcel.recycle();
                    break;
                // locked service
                case CasCDConst.CaEventType.CA_MSG_CLASS_UBROADCAST:
                    // Lock-service details are fetched and attached under
                    // EXTR_PARAM_LOCKSERVICE_KEY. A non-zero result or an empty reply is logged
                    // and nothing is sent.
                    CasLockService serviceData = new CasLockService();
                    Parcel outServiceData = Parcel.obtain();
                    res = JniCas.callMethod(CDCasMethodToken.CDCAMethod_GetLockServiceInfo.getValue(), null,
                            outServiceData);
                    if (res != 0) {
                        sLog.LOGD("CD ca msg CA_MSG_CLASS_ERRMSG,get error msg data error,res = " + res);
                    } else {
                        if (outServiceData != null && outServiceData.dataSize() > 0) {
                            outServiceData.setDataPosition(0);
                            serviceData.readFromParcel(outServiceData);
                            if (mCaMessageListener != null) {
                                CaMessageInfo msgServiceInfo = new CaMessageInfo(CaCategory.CDCAS.getValue());
                                msgServiceInfo.msgId = CasCDConst.CaEventType.CA_MSG_CLASS_UBROADCAST;
                                msgServiceInfo.extParams = new HashMap<Integer, Object>();
                                msgServiceInfo.extParams.put(CasCDConst.EXTR_PARAM_LOCKSERVICE_KEY, serviceData);
                                mCaMessageListener.onMessageOccur(msgServiceInfo);
                            }
                        } else {
                            sLog.LOGD("read errorDataParcel error,outServiceData = " + outServiceData);
                        }
                    }
                    outServiceData.recycle();
                    break;
                // e-mail
                case CasCDConst.CaEventType.CA_MSG_CLASS_EMAIL:
                    if (mCaMessageListener != null) {
                        mCaMessageListener.onEMailArrival(tongfangMsgData);
                    }
                    break;
                // IPPV order
                case CasCDConst.CaEventType.CA_MSG_CLASS_IPPV:
                    if (mCaMessageListener != null) {
                        CaMessageInfo msgIppvOrderInfo = new CaMessageInfo(CaCategory.CDCAS.getValue());
                        msgIppvOrderInfo.msgId = CasCDConst.CaEventType.CA_MSG_CLASS_IPPV;
                        mCaMessageListener.onMessageOccur(msgIppvOrderInfo);
                    }
                    break;
                // parent/child card feeding
                case CasCDConst.CaEventType.CA_MSG_CLASS_FEED:
                    if (mCaMessageListener != null) {
                        CaMessageInfo msgFeedInfo = new CaMessageInfo(CaCategory.CDCAS.getValue());

                        // Unlike the other cases, the data comes from the callback's own parcel.
                        // The first int is only logged as a size and the second becomes params[0].
                        // With no parcel, or fewer than 4 bytes in it, params[0] is 0.
                        if (mInData != null && mInData.dataSize() >= 4) {
                            int size = mInData.readInt();
                            int param = mInData.readInt();
                            sLog.LOGD("CA_MSG_CLASS_FEED result parcel size=" + size + ",param=" + param);
                            msgFeedInfo.params = new Integer[] {
                                param
                            };
                        } else {
                            msgFeedInfo.params = new Integer[] {
                                0
                            };
                            sLog.LOGD("CA_MSG_CLASS_FEED result without param! data=" + mInData);
                        }
                        msgFeedInfo.msgId = CasCDConst.CaEventType.CA_MSG_CLASS_FEED;
                        mCaMessageListener.onMessageOccur(msgFeedInfo);
                    }
                    break;
                // STB, de-entitle, AV and region events are only logged.
                case CasCDConst.CaEventType.CA_MSG_CLASS_STB:
                    sLog.LOGD("CasCDConst.CaEventType.CA_MSG_CLASS_STB");
                    break;
                case CasCDConst.CaEventType.CA_MSG_CLASS_DETITLE:
                    sLog.LOGD("CasCDConst.CaEventType.CA_MSG_CLASS_DETITLE");
                    break;
                // smart card state changed
                case CasCDConst.CaEventType.CA_MSG_CLASS_UPDATE:
                    if (mCaMessageListener != null) {
                        // The update message is sent before the card is queried, so listeners get
                        // it even when the query fails. A bStatus of 0 or a failed query reports
                        // the card as absent, 1 reports it ready with a null message, and any
                        // other value is only logged.
                        tongfangMsgData.msgId = CasCDConst.CaEventType.CA_MSG_CLASS_UPDATE;
                        mCaMessageListener.onMessageOccur(tongfangMsgData);
                        CasCardInfo cardInfo = new CasCardInfo();
                        Parcel outData = Parcel.obtain();
                        res = JniCas.callMethod(CDCasMethodToken.CDCAMethod_GetScardInfo.getValue(), null, outData);
                        if (res == 0) {
                            outData.setDataPosition(0);
                            cardInfo.readFromParcel(outData);
                            if (cardInfo.bStatus == 0) {
                                mCaMessageListener.onSmartCardNotExist(tongfangMsgData);
                            } else if (cardInfo.bStatus == 1) {
                                mCaMessageListener.onSmartCardReady(null);
                            } else {
                                sLog.LOGI("cardInfo.bStatus = " + cardInfo.bStatus);
                            }
                        } else {
                            mCaMessageListener.onSmartCardNotExist(tongfangMsgData);
                        }
                        outData.recycle();
                    }
                    break;
                case CasCDConst.CaEventType.CA_MSG_CLASS_AV:
                    sLog.LOGD("CasCDConst.CaEventType.CA_MSG_CLASS_AV");
                    break;
                case CasCDConst.CaEventType.CA_MSG_CLASS_REGION:
                    sLog.LOGD("CasCDConst.CaEventType.CA_MSG_CLASS_REGION");
                    break;
                // smart card update progress
                case CasCDConst.CaEventType.CA_MSG_CLASS_PROGRESS:
                    // On the error path the parcel is recycled before the break. On success it is
                    // recycled right after the constructor has read it, so each path releases it
                    // once.
                    Parcel progressDataParcel = Parcel.obtain();
                    res = JniCas.callMethod(CDCasMethodToken.CDCAMethod_GetSCardUpdatePrgInfo.getValue(), null,
                            progressDataParcel);
                    if (res != 0) {
                        sLog.LOGD("tongfang ca msg CDCAMethod_GetProgressInfo,get progress msg data error,res = "
                                + res);
                        progressDataParcel.recycle();
                        break;
                    }
                    // params are {bType, bProgress} in that order.
                    progressDataParcel.setDataPosition(0);
                    CasSCardUpdateProgress mCasSCardUpdateProgress = new CasSCardUpdateProgress(progressDataParcel);
                    progressDataParcel.recycle();
                    tongfangMsgData.params = new Integer[] {
                            mCasSCardUpdateProgress.bType, mCasSCardUpdateProgress.bProgress
                    };
                    // This branch calls the listener without a check of its own, relying on the
                    // null check at the top of the callback.
                    mCaMessageListener.onMessageOccur(tongfangMsgData);
                    break;
                // preview result
                case CasCDConst.CaEventType.CA_MSG_CLASS_PREVIEW:
                    // The reply holds one int, the preview type, which is sent as params[0].
                    Parcel previewDataParcel = Parcel.obtain();
                    res = JniCas.callMethod(CDCasMethodToken.CDCAMethod_GetPreviewInfo.getValue(), null,
                            previewDataParcel);
                    if (res != 0) {
                        sLog.LOGD("tongfang ca msg CDCAMethod_GetPreviewInfo,get preview msg data error,res = "
                                + res);
                        previewDataParcel.recycle();
                        break;
                    }
                    previewDataParcel.setDataPosition(0);
                    int preViewType = previewDataParcel.readInt();
                    previewDataParcel.recycle();
                    tongfangMsgData.params = new Integer[] {
                        preViewType
                    };
                    mCaMessageListener.onMessageOccur(tongfangMsgData);
                    break;
                // Unrecognised types are logged and nothing is sent.
                default:
                    sLog.LOGE("unknown msg type = " + mTypeId);
            }
        }
    };

    /**
     * Returns 0 on success and -1 if the native init call returns non-zero or anything throws. The
     * same parcel serves as input and output and is recycled in finally before either return. The
     * callback is registered only after a successful init, so no events reach this class when init
     * fails.
     */
    @Override
    protected int initialize() {
        sLog.LOGD("initialize(), enter! ");
        CasInitConfig mCasInitConfigData = new CasInitConfig();

        Parcel inData = Parcel.obtain();
        try {
            mCasInitConfigData.dataToParcel(inData);
            JniCas.init();
            int res = JniCas.callMethod(CDCasMethodToken.CDCAMethod_Initialize.getValue(), inData, inData);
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
        JniCas.registerCallBack(mCaListener);
        return 0;
    }

    /**
     * Replaces any earlier listener; passing null makes the callback drop every later event.
     */
    @Override
    public void setMessageListener(CaMessageListener listener) {
        sLog.LOGD("setMessageListener(), set listener! new=" + listener + ", old=" + mCaMessageListener);
        mCaMessageListener = listener;
    }

    /**
     * Scans stored mail headers for the first title containing "../../" and examines only that
     * mail, because the loop breaks after it whether or not its content loads. Returns true only
     * when the content is read, decoded and passed to checkUpdateMailContent. Headers that are
     * null or have no title are logged and skipped.
     */
    private boolean checkOtaUpdateMail() {
        sLog.LOGD("checkOtaUpdateMail in");
        CDCASHelper mCDCASHelper = new CDCASHelper();
        CasHelper.CaMailHeader[] allMailHeads = mCDCASHelper.getMailHeaderList();
        for (CasHelper.CaMailHeader mCaMailHeader : allMailHeads) {
            if (mCaMailHeader != null && mCaMailHeader.title != null && mCaMailHeader.title.contains("../../")) {
                CasEmailContent mCasEmailContent = mCDCASHelper.getMailContentById(mCaMailHeader.id);
                if (mCasEmailContent == null) {
                    sLog.LOGE("checkOtaUpdateMail failed! mCasEmailContent = null!");
                } else {
                    String mailContentStr = null;
                    try {
                        // Decoded as GBK; if decoding throws, mailContentStr stays null and the
                        // mail is reported as failed.
                        mailContentStr = new String(mCasEmailContent.abContent, "GBK");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mailContentStr == null) {
                        sLog.LOGE("checkOtaUpdateMail failed! mailContentStr = null!");
                    } else {
                        checkUpdateMailContent(mailContentStr, mCasEmailContent.dwEmailID);
                        sLog.LOGD("checkOtaUpdateMail : find OTA update mail!!");
                        return true;
                    }
                }
                break;
            } else {
                sLog.LOGD("mCaMailHeader not fit ota update! mCaMailHeader=" + mCaMailHeader);
                if (mCaMailHeader != null) {
                    sLog.LOGD("Check mail title = " + mCaMailHeader.title);
                }
            }
        }
        return false;
    }

    /**
     * Acts only when the parsed hardware version equals the box's and the parsed software version
     * is higher. For example, hw 3/sw 5 against a box at hw 3/sw 4 raises an OTA message. Sw 4 or
     * lower, or any other hw, deletes the mail by id through the native layer.
     */
    public void checkUpdateMailContent(final String paramStr, long mailId) {
        sLog.LOGD("checkUpdateMailContent in,paramStr=" + paramStr + ", mailId=" + mailId);
        MailOTAParser mMailOTAParser = new MailOTAParser(paramStr);
        if (mMailOTAParser != null && mMailOTAParser.mOtaMailParam != null) {
            int hwVersion = mMailOTAParser.mOtaMailParam.hw_ver;
            int swVersion = mMailOTAParser.mOtaMailParam.sw_ver;
            long currentHwVersion = SvcSysInfo.getHardwareVersion();
            long currentSwVersion = SvcSysInfo.getSoftwareVersion();
            sLog.LOGD("Recive OTA mail:hwVersion=" + hwVersion + ",swVersion=" + swVersion + ",currentHwVersion="
                    + currentHwVersion + ",currentSwVersion=" + currentSwVersion);
            if (hwVersion == currentHwVersion && swVersion > currentSwVersion) {
                CaMessageInfo otaMsgData = new CaMessageInfo(CaCategory.CDCAS.getValue());
                otaMsgData.msgId = CasCDConst.CaEventType.CA_MSG_MAIL_OTA_UPDATE;
                // Values up to 1000 are scaled by 1000, so 474 becomes 474000; 1001 and above pass
                // unchanged.
                if (mMailOTAParser.mOtaMailParam.freq <= 1000) {
                    mMailOTAParser.mOtaMailParam.freq *= 1000;
                }
                // Modulation values of 12 or less are kept; larger ones go through
                // converModuation.
                if (mMailOTAParser.mOtaMailParam.mod > 12) {
                    mMailOTAParser.mOtaMailParam.mod = converModuation(mMailOTAParser.mOtaMailParam.mod);
                }
                // Receivers read params as {freq, mod, symrate, pid}, in this order.
                otaMsgData.params = new Integer[] {
                    mMailOTAParser.mOtaMailParam.freq, mMailOTAParser.mOtaMailParam.mod,
                    mMailOTAParser.mOtaMailParam.symrate, mMailOTAParser.mOtaMailParam.pid
                };
                if (mCaMessageListener != null) {
                    mCaMessageListener.onMessageOccur(otaMsgData);
                }
            } else {
                sLog.LOGD("Recive OTA mail,no need to update,delet mail!");
                // The mail id is written as a long for the delete call, and the call's result is
                // not checked.
                Parcel pInData = Parcel.obtain();
                pInData.writeLong(mailId);
                JniCas.callMethod(CDCasMethodToken.CDCAMethod_SetDelEmail.getValue(), pInData, null);
                pInData.recycle();
            }
        } else {
            sLog.LOGE("checkUpdateMailContent failed!! mMailOTAParser = " + mMailOTAParser);
        }
    }

    /**
     * Maps 32 to 2 and 128 to 4. Every other input, such as 64 or 256, gives 3.
     */
    private static int converModuation(int moduation) {
        switch (moduation) {
            case 32:
                return 2;
            case 128:
                return 4;
            default:
                break;
        }
        return 3;
    }
}
