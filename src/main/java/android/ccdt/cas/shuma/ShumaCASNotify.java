package android.ccdt.cas.shuma;

import android.ccdt.cas.CaCategory;
import android.ccdt.cas.CasNotify;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.cas.shuma.data.CasCardInfo;
import android.ccdt.cas.shuma.data.CasErrorStatus;
import android.ccdt.cas.shuma.data.CasInitialize;
import android.ccdt.cas.shuma.data.CasLockService;
import android.ccdt.cas.shuma.data.CasOsdInfo;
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
	 * Registered with JniCas only after initialize() succeeds. Every event is dropped when no
	 * message listener is set.
	 */
	private final JniCas.CaListenerInterface mCaListener = new JniCas.CaListenerInterface() {

		@Override
		public void onEvenCallBack(int type, Parcel in) {
			sLog.LOGD("onEvenCallBack(), enter! type=" + type);
			// Only type codes 0 through 0xFFFF are dispatched. Anything else is logged and
			// ignored.
			if ((type < 0) || (type > 0xFFFF)) {
				sLog.LOGE("onEvenCallBack(), invalid param! type=" + type);
				return;
			} else if (ShumaCASNotify.this.mCaMessageListener == null) {
				sLog.LOGD("mCaMessageListener = null!!");
				return;
			}
			// msgId carries the raw type. Branches that attach a payload build their own
			// CaMessageInfo instead.
			CaMessageInfo shumaMsgData = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
			shumaMsgData.msgId = type;
			switch (type) {
			case 0x0002: // email
				sLog.LOGD("onEevenCallBack(), email arrival");
				if (mCaMessageListener != null) {
					mCaMessageListener.onEMailArrival(shumaMsgData);
				}
				break;
	
			case 0x0010: // fingerprint
				sLog.LOGD("onEevenCallBack(), finger arrival");
				if (mCaMessageListener != null) {
					mCaMessageListener.onFingerArrival(shumaMsgData);
				}
				break;

			case 0x0008:  //CA_MSG_CLASS_OSD
				Parcel osdDataParcel = Parcel.obtain();
				// The OSD payload is not in the callback parcel and must be fetched. A nonzero
				// result drops the event without notifying anyone.
				int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetOsdInfo.getValue(), null, osdDataParcel);
				if (res != 0) {
					sLog.LOGD("recive CA_MSG_CLASS_OSD,but get osd failed!! res = " + res);
					osdDataParcel.recycle();
					return;
				}
				if ((osdDataParcel != null) && (osdDataParcel.dataSize() > 0)) {
					final CasOsdInfo osdData = new CasOsdInfo();
					osdDataParcel.setDataPosition(0);
					osdData.readFromParcel(osdDataParcel);
					if (mCaMessageListener != null) {
						final CaMessageInfo msgOsdInfo = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
						msgOsdInfo.msgId = 0x0008; //OSD
						msgOsdInfo.extParams = new HashMap<>();
						// Receivers find the payload by key: 0 holds CasOsdInfo here, and 1 holds
						// CasLockService in the 0x0200 branch.
						msgOsdInfo.extParams.put(0, osdData);
						mCaMessageListener.onMessageOccur(msgOsdInfo);

						// Display time is 12000 ms plus 150 ms per abOSD element. For example, 20
						// elements give 12000 + 3000 = 15000 ms.
						long charSlipOnceDur = osdData.abOSD.length * 150L;
						final long osdDrawDuration = 3 * 4000 + charSlipOnceDur;
						// tell the CA the OSD is over once it has been drawn
						new Thread(new Runnable(){  
							public void run() {
								try {
									// Sleeps on its own thread so the callback thread is not
									// blocked. If the thread is interrupted, SetOsdOver is never
									// sent.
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
				osdDataParcel.recycle();
				break;

			// The same message object is delivered to both the announcement and the fingerprint
			// callbacks.
			case 0x0004:  // announcement, also reported as fingerprint
				sLog.LOGD("onEevenCallBack(), announcement arrival");
				if (mCaMessageListener != null) {
					mCaMessageListener.onAnnouceArrival(shumaMsgData);
				}
				sLog.LOGD("onEevenCallBack(), finger arrival");
				if (mCaMessageListener != null) {
					mCaMessageListener.onFingerArrival(shumaMsgData);
				}
				break;

			case 0x0020: // IPPV order
				if (mCaMessageListener != null) {
					final CaMessageInfo msgIppvOrderInfo = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
					msgIppvOrderInfo.msgId = 0x0020; //IPPV Order
					mCaMessageListener.onMessageOccur(msgIppvOrderInfo);
				}
				break;
				
			case 0x0200:  // lock service info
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
						msgServiceInfo.msgId = 0x0200;
						msgServiceInfo.extParams = new HashMap<>();
						msgServiceInfo.extParams.put(1, serviceData);
						mCaMessageListener.onMessageOccur(msgServiceInfo);
					}
				} else {
					sLog.LOGD("read errorDataParcel error,outServiceData = " + outServiceData);
				}
				outServiceData.recycle();
				break;
			case 0x0400: // feed
				if (mCaMessageListener != null) {
					final CaMessageInfo msgFeedInfo = new CaMessageInfo(CaCategory.ShumaCAS.getValue());
					msgFeedInfo.msgId = 0x0400;
					mCaMessageListener.onMessageOccur(msgFeedInfo);
				}
				break;
			case 0x0001: //CA_MSG_CLASS_ERRMSG
				Parcel errorDataParcel = Parcel.obtain();
				res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetErrorInfo.getValue(), null, errorDataParcel);
				if (res != 0) {
					sLog.LOGD("shuma ca msg CA_MSG_CLASS_ERRMSG,get error msg data error,res = " + res);
					errorDataParcel.recycle();
					return;
				}
				CasErrorStatus errorData = new CasErrorStatus();
				// Preset to -1 so an empty error parcel matches no case and falls to the default
				// log.
				errorData.iErrorCode = -1;
				if ((errorDataParcel != null) && (errorDataParcel.dataSize() > 0)) {
					errorDataParcel.setDataPosition(0);
					errorData.readFromParcel(errorDataParcel);
				} else {
					sLog.LOGD("read errorDataParcel error,errorDataParcel = " + errorDataParcel);
				}
				errorDataParcel.recycle();
				
				// params[0] passes the error code on to the notify receivers.
				shumaMsgData.params = new Integer[1];
				shumaMsgData.params[0] = errorData.iErrorCode;
				switch (errorData.iErrorCode) {
				case 0:
					mCaMessageListener.onClearAllNotify();
					break;
				case 1:
				case 2:
				case 3:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 19:
				case 21:
				case 22:
				case 23:
				case 24:
					// Code 6 first checks the card. If bStatus is 0, it is reported exactly like
					// code 5, with params[0] set to 5.
					if (6 == errorData.iErrorCode) {
						CasCardInfo cardInfo = new CasCardInfo();
						Parcel outData = Parcel.obtain();
						// The query result is ignored. Only the GetScardInfo result decides
						// whether the card data is read.
						JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryScardInfo.getValue(), outData, outData);
						res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetScardInfo.getValue(), outData, outData);
						if (res == 0) {
							outData.setDataPosition(0);
							cardInfo.readFromParcel(outData);
							if (cardInfo.bStatus == 0) {
								shumaMsgData.params = new Integer[1];
								shumaMsgData.params[0] = 5;
								mCaMessageListener.onSmartCardNotExist(shumaMsgData);
								if (isCurrentPreviewEnding) {
									isCurrentPreviewEnding = false;
								}
								outData.recycle();
								return;
							}
						}
						outData.recycle();
						
						// After a 0x2000 event, one code 6 notification is swallowed and the flag
						// is cleared.
						if (isCurrentPreviewEnding) {
							isCurrentPreviewEnding = false;
							return;
						}
					
					}
					mCaMessageListener.onCasNotifyShow(shumaMsgData);
					break;
				case 5:
					mCaMessageListener.onSmartCardNotExist(shumaMsgData);
					break;
				// Code 17 is ignored silently.
				case 17:
					break;
				default:
					sLog.LOGD("unknown errorData.iErrorCode = " + errorData.iErrorCode);
					break;
				}
				break;
			case 0x1000: // card status changed
				sLog.LOGD("onEevenCallBack(), card statu change arrival");
				if (mCaMessageListener == null)
					return;
				
				// onMessageOccur fires before the card query, so receivers see the event even if
				// the query fails.
				shumaMsgData.msgId = 0x1000;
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
				// bStatus 1 means ready, 2 or 5 show notify code 24, and 0 means no card. Any
				// other value produces no callback.
				if (cardInfo.bStatus == 1) {
					mCaMessageListener.onSmartCardReady(null);
				} else if ((cardInfo.bStatus == 2) || (cardInfo.bStatus == 5)) {
					shumaMsgData.params = new Integer[1];
					shumaMsgData.params[0] = 24;
					mCaMessageListener.onCasNotifyShow(shumaMsgData);
				} else if (cardInfo.bStatus == 0) {
					mCaMessageListener.onSmartCardNotExist(shumaMsgData);
				}
				break;

			// If the card is absent, this is reported as code 5 and the flag stays unset.
			// Otherwise the flag is set so the next code 6 is suppressed.
			case 0x2000:
				CasCardInfo cardParcelInfo = new CasCardInfo();
				Parcel scardoutData = Parcel.obtain();
				JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryScardInfo.getValue(), scardoutData, scardoutData);
				res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetScardInfo.getValue(), scardoutData, scardoutData);
				if (res == 0) {
					scardoutData.setDataPosition(0);
					cardParcelInfo.readFromParcel(scardoutData);
					if (cardParcelInfo.bStatus == 0) {
						shumaMsgData.params = new Integer[1];
						shumaMsgData.params[0] = 5;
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
	 * Set only by a 0x2000 event, and cleared by the next error code 6.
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
