/*
 * Turns native CA event callbacks into listener notifications. initialize() sets up the native
 * layer and runs the initialize method with a parcelled CasInitialize; only if that succeeds does
 * it register mCaListener, so that native events reach onEvenCallBack. Each event type is handled
 * by one branch of a switch. Several branches first fetch a payload through JniCas.callMethod with
 * a ShumaMethodToken value, read it into a data object and pass it to mCaMessageListener inside a
 * CaMessageInfo. The isCurrentPreviewEnding flag links two events: a free-preview-end event sets
 * it, and the next no-entitlement error clears it and is not shown unless the card is reported
 * absent.
 */
package android.ccdt.cas.shuma;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasNotify;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.cas.shuma.data.CasCardInfo;
import android.ccdt.cas.shuma.data.CasErrorStatus;
import android.ccdt.cas.shuma.data.CasInitialize;
import android.ccdt.cas.shuma.data.CasLockService;
import android.ccdt.cas.shuma.data.CasOsdInfo;
import android.ccdt.cas.shuma.data.CasShumaConst;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.util.HashMap;

/**
 * 硕正CA推送通知
 * 
 */
public class ShumaCASNotify extends CasNotify {
	private static final DvbLog sLog = new DvbLog(ShumaCASNotify.class);
	/**
	 * Listener handed to JniCas.registerCallBack in initialize(). The incoming parcel is never
	 * read; payloads are fetched back through JniCas.callMethod instead.
	 */
	private final JniCas.CaListenerInterface mCaListener = new JniCas.CaListenerInterface() {

		@Override
		public void onEvenCallBack(int type, Parcel in) {
			sLog.LOGD("onEvenCallBack(), enter! type=" + type);
			// Rejects types outside 0 to 0xFFFF and drops events while no listener is set, so
			// branches further down can call the listener without another check.
			if ((type < 0) || (type > 0xFFFF)) {
				sLog.LOGE("onEvenCallBack(), invalid param! type=" + type);
				return;
			} else if (ShumaCASNotify.this.mCaMessageListener == null) {
				sLog.LOGD("mCaMessageListener = null!!");
				return;
			}
			// Message object reused by the branches that carry only the event type; its msgId
			// starts out equal to the raw type.
			CaMessageInfo shumaMsgData = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
			shumaMsgData.msgId = type;
			switch (type) {
			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_EMAIL: // email
				sLog.LOGD("onEevenCallBack(), email arrival");
				if (mCaMessageListener != null) {
					mCaMessageListener.onEMailArrival(shumaMsgData);
				}
				break;
	
			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_FINGER: // fingerprint
				sLog.LOGD("onEevenCallBack(), finger arrival");
				if (mCaMessageListener != null) {
					mCaMessageListener.onFingerArrival(shumaMsgData);
				}
				break;

			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_OSD:  //CA_MSG_CLASS_OSD
				Parcel osdDataParcel = Parcel.obtain();
				// Pulls the OSD payload into a fresh parcel through the GetOsdInfo method; a
				// nonzero result recycles the parcel and ends handling.
				int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetOsdInfo.getValue(), null, osdDataParcel);
				if (res != 0) {
					sLog.LOGD("recive CA_MSG_CLASS_OSD,but get osd failed!! res = " + res);
					osdDataParcel.recycle();
					return;
				}
				if ((osdDataParcel != null) && (osdDataParcel.dataSize() > 0)) {
					final CasOsdInfo osdData = new CasOsdInfo();
					// Rewinds to the start so that readFromParcel begins at the first field the
					// native call wrote.
					osdDataParcel.setDataPosition(0);
					osdData.readFromParcel(osdDataParcel);
					if (mCaMessageListener != null) {
						final CaMessageInfo msgOsdInfo = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
						msgOsdInfo.msgId = ShumaCASHelper.CaEventType.CA_MSG_CLASS_OSD; //OSD
						msgOsdInfo.extParams = new HashMap<>();
						msgOsdInfo.extParams.put(CasShumaConst.EXTR_PARAM_OSD_KEY, osdData);
						mCaMessageListener.onMessageOccur(msgOsdInfo);

						// Display time is 150 ms per element of abOSD plus a fixed 12000 ms (3 ×
						// 4000). For example, a 40-element abOSD gives 6000 + 12000 = 18000 ms.
						long charSlipOnceDur = osdData.abOSD.length * 150L;
						final long osdDrawDuration = 3 * 4000 + charSlipOnceDur;
						// tell the CA the OSD is over once it has been drawn
						new Thread(new Runnable(){  
							public void run() {
								try {
									// Sleeps for the computed time, then sends that time as a long
									// to the SetOsdOver method. If the thread is interrupted,
									// SetOsdOver is never called.
									Thread.sleep(osdDrawDuration);  
									Parcel dataParcel = Parcel.obtain(); 
									dataParcel.writeLong(osdDrawDuration);
									int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetOsdOver.getValue(), dataParcel, null);
									dataParcel.recycle();
									sLog.LOGD("ShumaMethod_SetOsdOver!! res = " + res);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start(); 
					}
				}
				// The background thread builds its own parcel, so recycling this one does not
				// affect it.
				osdDataParcel.recycle();
				break;

			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_ANOUNCE:  // announcement, also reported as fingerprint
				sLog.LOGD("onEevenCallBack(), announcement arrival");
				if (mCaMessageListener != null) {
					mCaMessageListener.onAnnouceArrival(shumaMsgData);
				}
				sLog.LOGD("onEevenCallBack(), finger arrival");
				if (mCaMessageListener != null) {
					mCaMessageListener.onFingerArrival(shumaMsgData);
				}
				break;

			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_IPPV: // IPPV order
				if (mCaMessageListener != null) {
					// A new message carrying only msgId is sent, so no IPPV data is attached.
					final CaMessageInfo msgIppvOrderInfo = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
					msgIppvOrderInfo.msgId = ShumaCASHelper.CaEventType.CA_MSG_CLASS_IPPV; //IPPV Order
					mCaMessageListener.onMessageOccur(msgIppvOrderInfo);
				}
				break;
				
			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_UBROADCAST:  // lock service info
				// The lock-service payload comes from GetLockServiceInfo and is attached under
				// EXTR_PARAM_LOCKSERVICE_KEY. An empty reply is only logged, and nothing is sent.
				CasLockService serviceData = new CasLockService();
				Parcel outServiceData = Parcel.obtain();
				res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetLockServiceInfo.getValue(), null, outServiceData);
				if (res != 0) {
					sLog.LOGD("shuma ca msg CA_MSG_CLASS_ERRMSG,get error msg data error,res = " + res);
					outServiceData.recycle();
					return;
				}
				if ((outServiceData != null) && (outServiceData.dataSize() > 0)) {
					outServiceData.setDataPosition(0);
					serviceData.readFromParcel(outServiceData);
					if (mCaMessageListener != null) {
						CaMessageInfo msgServiceInfo = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
						msgServiceInfo.msgId = ShumaCASHelper.CaEventType.CA_MSG_CLASS_UBROADCAST;
						msgServiceInfo.extParams = new HashMap<>();
						msgServiceInfo.extParams.put(CasShumaConst.EXTR_PARAM_LOCKSERVICE_KEY, serviceData);
						mCaMessageListener.onMessageOccur(msgServiceInfo);
					}
				} else {
					sLog.LOGD("read errorDataParcel error,outServiceData = " + outServiceData);
				}
				outServiceData.recycle();
				break;
			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_FEED: // feed
				if (mCaMessageListener != null) {
					final CaMessageInfo msgFeedInfo = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
					msgFeedInfo.msgId = ShumaCASHelper.CaEventType.CA_MSG_CLASS_FEED;
					mCaMessageListener.onMessageOccur(msgFeedInfo);
				}
				break;
			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_ERRMSG: //CA_MSG_CLASS_ERRMSG
				Parcel errorDataParcel = Parcel.obtain();
				res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetErrorInfo.getValue(), null, errorDataParcel);
				if (res != 0) {
					sLog.LOGD("shuma ca msg CA_MSG_CLASS_ERRMSG,get error msg data error,res = " + res);
					errorDataParcel.recycle();
					return;
				}
				CasErrorStatus errorData = new CasErrorStatus();
				// Preset so that an empty reply still yields a defined code for params and for the
				// switch below.
				errorData.iErrorCode = -1;
				if ((errorDataParcel != null) && (errorDataParcel.dataSize() > 0)) {
					errorDataParcel.setDataPosition(0);
					errorData.readFromParcel(errorDataParcel);
				} else {
					sLog.LOGD("read errorDataParcel error,errorDataParcel = " + errorDataParcel);
				}
				errorDataParcel.recycle();
				
				// params[0] passes the error code to the listener; the no-entitlement path below
				// may replace it with INSERTCARD.
				shumaMsgData.params = new Integer[1];
				shumaMsgData.params[0] = errorData.iErrorCode;
				// NORMAL_PLAY clears all notices, the long group of states is shown through
				// onCasNotifyShow, INSERTCARD reports a missing card, DATA_INVALID is ignored, and
				// any other code is only logged.
				switch (errorData.iErrorCode) {
				case ShumaCASHelper.CaErrorType.CAS_ERROR_NORMAL_PLAY:
					mCaMessageListener.onClearAllNotify();
					break;
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_WATCHLEVEL:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_OUTWORKTIME:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_PAIRING:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_NOENTITLE:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_BLACKOUT:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_ERRREGION:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_NEEDFEED:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_NOMONEY:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_IPPV_NO_CONFIRM:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_IPPV_NO_BOOK:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_IPPT_NO_CONFIRM:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_IPPT_NO_BOOK:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_FREEZE:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_NOOPER:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_IPP_NEEDCALLBACK:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_FREE_PREVIEWING:
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_BADCARD:
					// A no-entitlement error first checks the card: if the card status is 0, a
					// missing-card notice is sent instead of the no-entitlement notice.
					if (ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_NOENTITLE == errorData.iErrorCode) {
						CasCardInfo cardInfo = new CasCardInfo();
						Parcel outData = Parcel.obtain();
						// Qery runs before Get, and both use the same parcel for input and output;
						// only the result of Get is checked.
						JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryScardInfo.getValue(), outData, outData);
						res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetScardInfo.getValue(), outData, outData);
						if (res == 0) {
							outData.setDataPosition(0);
							cardInfo.readFromParcel(outData);
							if (cardInfo.bStatus == 0) {
								shumaMsgData.params = new Integer[1];
								shumaMsgData.params[0] = ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_INSERTCARD;
								mCaMessageListener.onSmartCardNotExist(shumaMsgData);
								if (isCurrentPreviewEnding) {
									isCurrentPreviewEnding = false;
								}
								outData.recycle();
								return;
							}
						}
						outData.recycle();
						
						// After a free-preview end, the first no-entitlement error is consumed
						// here without a notice, and the flag is reset so that later ones are
						// shown.
						if (isCurrentPreviewEnding) {
							isCurrentPreviewEnding = false;
							return;
						}
					
					}
					mCaMessageListener.onCasNotifyShow(shumaMsgData);
					break;
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_INSERTCARD:
					mCaMessageListener.onSmartCardNotExist(shumaMsgData);
					break;
				case ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_DATA_INVALID:
					break;
				default:
					sLog.LOGD("unknown errorData.iErrorCode = " + errorData.iErrorCode);
					break;
				}
				break;
			case ShumaCASHelper.CaEventType.CA_MSG_CLASS_UPDATE: // card status changed
				sLog.LOGD("onEevenCallBack(), card statu change arrival");
				if (mCaMessageListener == null)
					return;
				
				shumaMsgData.msgId = ShumaCASHelper.CaEventType.CA_MSG_CLASS_UPDATE;
				// The update event is forwarded before the card read, so it goes out even if that
				// read fails.
				mCaMessageListener.onMessageOccur(shumaMsgData);
				CasCardInfo cardInfo = new CasCardInfo();
				Parcel outData = Parcel.obtain();
				JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryScardInfo.getValue(), outData, outData);
				res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetScardInfo.getValue(), outData, outData);
				if (res != 0) {
					outData.recycle();
					return;
				}
				
				outData.setDataPosition(0);
				cardInfo.readFromParcel(outData);
				outData.recycle();
				// A card status of 1 maps to onSmartCardReady, 2 or 5 to a BADCARD notice, and 0
				// to onSmartCardNotExist; any other status sends nothing further.
				if (cardInfo.bStatus == 1) {
					mCaMessageListener.onSmartCardReady(null);
				} else if ((cardInfo.bStatus == 2) || (cardInfo.bStatus == 5)) {
					shumaMsgData.params = new Integer[1];
					shumaMsgData.params[0] = ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_BADCARD;
					mCaMessageListener.onCasNotifyShow(shumaMsgData);
				} else if (cardInfo.bStatus == 0) {
					mCaMessageListener.onSmartCardNotExist(shumaMsgData);
				}
				break;

			case ShumaCASHelper.CaEventType.CA_MSG_FREE_PREVIEW_END:
				// With no card (status 0), the event is reported as a missing card and the flag is
				// left alone. Otherwise, including when the card read fails, the flag is set and
				// the event is forwarded, so the next no-entitlement error is suppressed once.
				CasCardInfo cardParcelInfo = new CasCardInfo();
				Parcel scardoutData = Parcel.obtain();
				JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryScardInfo.getValue(), scardoutData, scardoutData);
				res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetScardInfo.getValue(), scardoutData, scardoutData);
				if (res == 0) {
					scardoutData.setDataPosition(0);
					cardParcelInfo.readFromParcel(scardoutData);
					if (cardParcelInfo.bStatus == 0) {
						shumaMsgData.params = new Integer[1];
						shumaMsgData.params[0] = ShumaCASHelper.CaErrorType.CAS_ERROR_STATUS_INSERTCARD;
						mCaMessageListener.onSmartCardNotExist(shumaMsgData);
						scardoutData.recycle();
						return;
					}
				}
				scardoutData.recycle();
				
				isCurrentPreviewEnding = true;
				mCaMessageListener.onMessageOccur(shumaMsgData);
				break;

			default:
				sLog.LOGD("unknown msg type = " + type);
				break;

			}
		}

	};

	/**
	 * Set on free-preview end and cleared the next time a no-entitlement error is processed.
	 */
	private boolean isCurrentPreviewEnding = false;

	public ShumaCASNotify(){
		super();
	}

	@Override
	protected int initialize() {
		sLog.LOGD("initialize(), enter! ");
		CasInitialize mCasInitConfigData = new CasInitialize();
		try {
			Parcel inData = Parcel.obtain();
			mCasInitConfigData.dataToParcel(inData);
			// JniCas.init() runs before the first callMethod; the same parcel serves as both input
			// and output.
			JniCas.init();
			int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_Initialize.getValue(), inData, inData);
			if (res != 0) {
				sLog.LOGE("initialize(), initialize faild! res = " + res);
				return -1;
			}
		} catch (Exception e) {
			sLog.LOGE("initialize(), initialize faild!");
			e.printStackTrace();
			return -1;
		}
		JniCas.registerCallBack(mCaListener);
		return 0;
	}

}
