/*
 * Wraps a native conditional-access library behind the CasHelper interface, covering mail,
 * announcements, fingerprints, smart-card sectors and ECM/EMM monitor data. Nearly every call
 * follows one path: rewind the two shared parcels, write any arguments into pInData, call
 * JniCas.callMethod with an IrdetoMethodToken, then rewind pOutData and deserialize it into a data
 * object or convert it into a CaMailHeader, CaMailBody, CaAnnounce or CaFingerPrint. Mail methods
 * build on each other: ids come from GetMailInfo, headers are fetched one id at a time with
 * GetMailHead, and bodies combine a header with GetMailContent or GetLastMail data. Text bytes are
 * decoded as GBK. Because every call reuses the same parcels, a nested call replaces the previous
 * output, so each result must be read before the next native call.
 */
package android.ccdt.cas.irdeto;

import android.ccdt.cas.CasHelper;
import android.ccdt.cas.irdeto.data.CasEcmMonitor;
import android.ccdt.cas.irdeto.data.CasEcmSvcInfo;
import android.ccdt.cas.irdeto.data.CasEmmMonitor;
import android.ccdt.cas.irdeto.data.CasEmmSvcInfo;
import android.ccdt.cas.irdeto.data.CasErrorStatus;
import android.ccdt.cas.irdeto.data.CasMailContent;
import android.ccdt.cas.irdeto.data.CasMailHead;
import android.ccdt.cas.irdeto.data.CasMailInfo;
import android.ccdt.cas.irdeto.data.CasMessageInfo;
import android.ccdt.cas.irdeto.data.CasRegionInfo;
import android.ccdt.cas.irdeto.data.CasSCSectorInfo;
import android.ccdt.cas.irdeto.data.CasScardInfo;
import android.ccdt.cas.irdeto.data.CasStatus;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Android-side adapter for the native CAS; all native traffic goes through the two instance
 * parcels below, so one instance carries per-call state between its methods.
 */
public class IrdetoCASHelper extends CasHelper {
	
	/**
	 * Upper bounds for a native display duration; a duration above the bound, or a negative one,
	 * is replaced by the matching show time below, e.g. 45 becomes 5 while 20 is kept.
	 */
	public static final int DEFUALT_ANNOUNCE_MAX_FLASH_TIMES_SECONDS = 30;
	public static final int DEFUALT_MAIL_MAX_FLASH_TIMES_SECONDS = 30;
	public static final int DEFUALT_FINGER_MAX_FLASH_TIMES_SECONDS = 30;
	
	/**
	 * Fallback display durations in seconds, used when the native duration is out of range.
	 */
	public static final int DEFUALT_ANNOUNCE_SHOW_TIMES_SECONDS = 5;
	public static final int DEFUALT_MAIL_SHOW_TIMES_SECONDS = 5;
	public static final int DEFUALT_FINGER_SHOW_TIMES_SECONDS = 5;
	
	/**
	 * Charset name passed to new String for every mail title, mail body, announcement and
	 * fingerprint text.
	 */
	private static final String irdetoCharCode = "GBK";

	/**
	 * Message class codes, each a distinct single bit up to 0x2000 so they can be OR-ed together;
	 * REGION_MATCH (0xF000) and ALL (0xFFFF) are multi-bit masks, and 0xF000 overlaps UPDATE
	 * 0x1000 and RESULT 0x2000.
	 */
	public static class CaEventType{
		/** None CAS Message class. */
	    public static final int CA_MSG_CLASS_NONE      = 0x00;
	    /** Error Message. */
	    public static final int CA_MSG_CLASS_ERRMSG    = 0x01;
	    /** E-Mail Icon. */
	    public static final int CA_MSG_CLASS_EMAIL     = 0x02;
	    /** Announce Message. */
	    public static final int CA_MSG_CLASS_ANOUNCE   = 0x04;
	    /** On Screen Message. */
	    public static final int CA_MSG_CLASS_OSD       = 0x08;
	    /** Finger Message. */
	    public static final int CA_MSG_CLASS_FINGER    = 0x10;
	    /** IPPV Message. */
	    public static final int CA_MSG_CLASS_IPPV      = 0x20;
	    /** AV Control Message. */
	    public static final int CA_MSG_CLASS_AV        = 0x40;
	    /** STB Control Message. */
	    public static final int CA_MSG_CLASS_STB       = 0x80;
	    /** Region Filter Control Message. */
	    public static final int CA_MSG_CLASS_REGION    = 0x0100;
	    /** Message Filter Control Message. */
	    public static final int CA_MSG_CLASS_UBROADCAST = 0x0200;
	    /** Authorize Feed Message. */
	    public static final int CA_MSG_CLASS_FEED      = 0x0400;
	    /** Detitle Message. */
	    public static final int CA_MSG_CLASS_DETITLE   = 0x0800;
	    /** Update Message. */
	    public static final int CA_MSG_CLASS_UPDATE   = 0x1000;
	    /** Events execute result. */
	    public static final int CA_MSG_CLASS_RESULT   = 0x2000;
	    /** Region matched. */
	    public static final int CA_MSG_CLASS_REGION_MATCH = 0xF000;
	    /** All Message class. */
	    public static final int CA_MSG_CLASS_ALL       = 0xFFFF;
	}
	
	/**
	 * Request and response parcels obtained once per instance and reused by every native call
	 * through resetParamParcel.
	 */
	private Parcel pInData = Parcel.obtain();
	private Parcel pOutData = Parcel.obtain();

	private static DvbLog sLog = new DvbLog(IrdetoCASHelper.class);

	/**
	 * Returns the native init code unchanged; a nonzero code is logged, zero means success.
	 */
	@Override
	protected int initialize() {
		int ret = 0;
		ret = JniCas.init();
		if (ret != 0) {
			sLog.LOGE("initialize(), initialize failed! ret=" + ret);
		} else {
			ret = 0;
		}

		return ret;
	}

	@Override
	public int getMailCount() {
		int res = 0;
		resetParamParcel();
		res = JniCas.callMethod(IrdetoMethodToken.GetMailInfo.getValue(), null, pOutData);
		CasMailInfo mCasMailInfo = new CasMailInfo();
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				mCasMailInfo.readFromParcel(pOutData);
				return mCasMailInfo.bEmailNum;
			}
		}
		return -1;
	}

	@Override
	public int getUnReadMailCnt() {
		int res = 0;
		resetParamParcel();
		res = JniCas.callMethod(IrdetoMethodToken.GetMailInfo.getValue(), null, pOutData);
		CasMailInfo mCasMailInfo = new CasMailInfo();
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				mCasMailInfo.readFromParcel(pOutData);
				return mCasMailInfo.bNewEmailNum;
			}
		}
		return -1;
	}
	

	@Override
	public CaMailHeader[] getMailHeaderList() {
		CaMailHeader[] allMailHeads = null;
		int mailCount = 0;
		int res = 0;
		long mailIds[] = null;

		resetParamParcel();

		res = JniCas.callMethod(IrdetoMethodToken.GetMailInfo.getValue(), null, pOutData);

		if (res == 0 && pOutData != null && pOutData.dataSize() > 0) {
			pOutData.setDataPosition(0);
			CasMailInfo mCasMailInfo = new CasMailInfo();
			mCasMailInfo.readFromParcel(pOutData);
			mailCount = mCasMailInfo.bEmailNum;
			// The id array is sized from the reported count before the cap, e.g. bEmailNum 12
			// allocates 12 slots but only the first 10 are filled and only 10 headers are
			// requested.
			mailIds = new long[mailCount];
			if (mailCount > 10) {
				mailCount = 10;
			}

			for (int i = 0; i < mailCount; i++) {
				mailIds[i] = mCasMailInfo.awEmailID[i];
			}
		}

		if (mailCount > 0) {
			allMailHeads = new CaMailHeader[mailCount];
			for (int i = 0; i < mailCount; i++) {

				CasMailHead oneCaMailHeader = new CasMailHead();
				oneCaMailHeader.dwEmailID = mailIds[i];

				// Rewinding before each write makes the new id overwrite the previous one at
				// position 0, so the native side reads this mail's id.
				resetParamParcel();

				pInData.writeLong(oneCaMailHeader.dwEmailID);
				int getHeadRes = JniCas.callMethod(IrdetoMethodToken.GetMailHead.getValue(), pInData, pOutData);

				if (getHeadRes == 0 && pOutData != null && pOutData.dataSize() > 0) {
					pOutData.setDataPosition(0);
					oneCaMailHeader.readFromParcel(pOutData);
					allMailHeads[i] = ConvertMailHeadFromIrdeto(oneCaMailHeader, mailIds[i]);
				} else {
					sLog.LOGE("get mail Head faild! mailId = " + oneCaMailHeader.dwEmailID);
				}
			}
		} else {
			sLog.LOGE("getMailHeaderList::getCasMailInfo ->mailCount = " + mailCount);
		}

		return allMailHeads;

	}
	
	/**
	 * Returns the whole awEmailID array as read, without trimming to bEmailNum, or null on
	 * failure; an index into it matches the index used by getMailHeaderList and getMailHeader.
	 */
	private long[] getMailsIds() {
		long ids[] = null;
		resetParamParcel();
		int res = 0;
		res = JniCas.callMethod(IrdetoMethodToken.GetMailInfo.getValue(), pInData, pOutData);
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				CasMailInfo mCasMailInfo = new CasMailInfo();
				pOutData.setDataPosition(0);
				mCasMailInfo.readFromParcel(pOutData);
				ids = mCasMailInfo.awEmailID;
			}
		}
		return ids;
	}
	

	/**
	 * Builds a header only from a non-null input, otherwise returns a default CaMailHeader.
	 * dwCreateTime is in seconds and is scaled to milliseconds for Date, e.g. 1000 becomes 1000000
	 * ms; bNew of 1 marks the mail as new.
	 */
	private CaMailHeader ConvertMailHeadFromIrdeto(CasMailHead irdetoCasMailHead, long mailId) {
		CaMailHeader oneCaMailHeader = new CaMailHeader();
		if (irdetoCasMailHead != null) {
			oneCaMailHeader.id = mailId;
			oneCaMailHeader.bIsNew = irdetoCasMailHead.bNew == 1 ? true : false;
			oneCaMailHeader.date = new Date(irdetoCasMailHead.dwCreateTime* 1000L);
			String title = "";
			try {
				// If the charset is unsupported the exception is printed and the title stays the
				// empty string.
				title = new String(irdetoCasMailHead.abTitle, irdetoCharCode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			oneCaMailHeader.title = title;
		}
		return oneCaMailHeader;
	}
	/**
	 * Refetches the full header list, one native call per mail, and indexes it; returns null when
	 * the list is null, the index is out of range, or that header failed to load.
	 */
	private CaMailHeader getMailHeader(int index) {
		CaMailHeader header = null;
		CaMailHeader[] allMailHeads = getMailHeaderList();
		if (allMailHeads == null)
			sLog.LOGE(" getMailHeader faild,getMailHeaderList = null");
		else if (index >= 0 && index < allMailHeads.length)
			header = allMailHeads[index];

		return header;
	}
	
	/**
	 * An idx of -1 is delegated to getLastMail and any other negative idx is rejected. Otherwise
	 * the idx is resolved to an id, the content is fetched by id, and the header is fetched by the
	 * same idx; null is returned if any step fails.
	 */
	public CaMailBody getMail(int idx) {
		CaMailBody mCaMailBody = null;

		if (idx == -1) {
			mCaMailBody = this.getLastMail();
		} else {
			if (idx < 0 ) {
				sLog.LOGE("getMail(), invalid param! idx=" + idx);
			} else {
				
				long allMailIds[] = getMailsIds();
				if(allMailIds == null){
					sLog.LOGE("getMail(), get mail idents faild");
				}else{
					
					// An id of zero or below is treated as an empty slot, e.g. idx 3 with a stored
					// id of 0 is logged and yields null.
					if(idx >= allMailIds.length || allMailIds[idx] <= 0){
						sLog.LOGE("getMail(), invalid idx! idx=" + idx  + ", mailCount="+allMailIds.length + ", mailId=" + (idx >= allMailIds.length? -1 : allMailIds[idx]));
					}else{
						CasMailContent mailContent = new CasMailContent();
						mailContent.dwEmailID =  allMailIds[idx];

						resetParamParcel();
						pInData.writeLong(mailContent.dwEmailID);
						int res = JniCas.callMethod(IrdetoMethodToken.GetMailContent.getValue(), pInData,
								pOutData);

						if (res != 0) {
							sLog.LOGE("getMail(), get mail content failed! res=" + res + ", idx=" + idx + ", mailId="
									+ allMailIds[idx]);
						} else {
							if (pOutData != null && pOutData.dataSize() > 0) {
								pOutData.setDataPosition(0);
								mailContent.readFromParcel(pOutData);
							}
							
							// The header is requested only after the content has been parsed,
							// because getMailHeader resets and overwrites the shared output
							// parcel.
							CaMailHeader mailHead = getMailHeader(idx); 
							if (mailHead == null) {
								sLog.LOGE("get mailHead faild in getMail()!!,idx = " + idx);
							} else {
								mCaMailBody = new CaMailBody();
								ConvertMailBodyFromIrdeto(allMailIds[idx], mCaMailBody,
										mailHead, mailContent);
							}
						}
					}
				}
			} // idx limit
		} // idx not -1
		return mCaMailBody;
	}


	/**
	 * Copies id, date and title from the header, then takes the text bytes from either a
	 * CasMailContent or a CasMessageInfo; any other input type returns early, leaving the body
	 * with id, date and title set but no content.
	 */
	private void ConvertMailBodyFromIrdeto(long mailId, CaMailBody outMailBody, CaMailHeader inHeader, Object inMsg) {
		
		if(outMailBody == null || inHeader == null || inMsg == null){
			sLog.LOGE("inParam unvalide!! outMailBody = " + outMailBody + "inHeader = " + inHeader +"inMsg = " + inMsg);
			return;
		}
		
		outMailBody.id = mailId;
		outMailBody.date = inHeader.date;
		outMailBody.title = inHeader.title;

		String msg = "";
		byte[] data ;
		
		if(inMsg instanceof CasMailContent){
			CasMailContent mMailContnt = (CasMailContent)inMsg; 
			 data = mMailContnt.abContent;
		}else if(inMsg instanceof CasMessageInfo){
			CasMessageInfo mMsgInfo = (CasMessageInfo)inMsg;
			// Show type depends on class and status: class 0 shows or hides the icon, class 2
			// shows or hides the pop window, depending on whether bStatus is 1; other classes
			// leave showType unchanged, and bFlash of 1 then overrides every case.
			if (mMsgInfo.bStatus == 1 && mMsgInfo.bClass == 0x0) {
				outMailBody.showType = eShowType.ShowIcon;
			}else if(mMsgInfo.bClass == 0x0)
				outMailBody.showType = eShowType.HideIcon;
			else if(mMsgInfo.bStatus == 1 && mMsgInfo.bClass == 0x2)
				outMailBody.showType = eShowType.PopWin;
			else if(mMsgInfo.bClass == 0x2)
				outMailBody.showType = eShowType.HidPopWin;
			
			if(mMsgInfo.bFlash == 1){
				outMailBody.showType = eShowType.Flash;
			}
				
			// Example: a duration of 40 exceeds the 30 second bound and becomes 5, while 12 is
			// kept.
			int duration = mMsgInfo.wDuration;
			if(duration < 0 || duration > DEFUALT_MAIL_MAX_FLASH_TIMES_SECONDS){
				duration = DEFUALT_MAIL_SHOW_TIMES_SECONDS;
			}
			outMailBody.wDuration = duration;
			
			data = mMsgInfo.bMsgData; 
		}else{
			sLog.LOGE("buildCaMailBody :unknown type of inMsg!!");
			return;
		}
		
		// On an unsupported charset the content stays the empty string.
		try {
			msg = new String(data, irdetoCharCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		outMailBody.content = msg;
		
	}

	/**
	 * Needs a mail count above zero. The header lookup runs before GetLastMail, and the message
	 * info is parsed before getMailsIds, because both lookups reset the shared parcels.
	 */
	public CaMailBody getLastMail() {
		CaMailBody mCaMailBody = null;
		
		int mailsCnt = this.getMailCount();
		if(mailsCnt <= 0){
			sLog.LOGE("getLastMail(), none email exist! ");
		}else{
			CaMailHeader mailHead = getMailHeader(mailsCnt-1);
			CasMessageInfo mCasMessageInfo = new CasMessageInfo();

			resetParamParcel();

			int res = JniCas.callMethod(IrdetoMethodToken.GetLastMail.getValue(), pInData, pOutData);
			if (res == 0) {
				if (pOutData != null && pOutData.dataSize() > 0) {

					pOutData.setDataPosition(0);
					mCasMessageInfo.readFromParcel(pOutData);

					long allMailIds[] = getMailsIds();
					if (allMailIds != null) {
						// The last id sits at min(count, ids length) - 1, e.g. count 5 with a
						// 10-slot array gives index 4.
						long lastMailId = allMailIds[Math.min(mailsCnt, allMailIds.length) - 1];
						// When the list lookup did not yield a header, it is fetched directly by
						// id with GetMailHead.
						if (mailHead == null) {
							CasMailHead lastHead = new CasMailHead();
							resetParamParcel();
							pInData.writeLong(lastMailId);
							int headRes = JniCas.callMethod(IrdetoMethodToken.GetMailHead.getValue(), pInData, pOutData);
							if (headRes == 0 && pOutData != null && pOutData.dataSize() > 0) {
								pOutData.setDataPosition(0);
								lastHead.readFromParcel(pOutData);
								mailHead = ConvertMailHeadFromIrdeto(lastHead, lastMailId);
							}
						}
						if (mailHead != null) {
							mCaMailBody = new CaMailBody();
							ConvertMailBodyFromIrdeto(lastMailId, mCaMailBody, mailHead, mCasMessageInfo);
						} else {
							sLog.LOGE("get mailHead faild in getLastMail()!!, mailId = " + lastMailId);
						}
					}
				}
			}
		}
		return mCaMailBody;
	}

	/**
	 * Resolves idx to an id through getMailsIds; an out-of-range idx or an id of zero or below
	 * returns -1 without a native call, otherwise the native result is returned unchanged.
	 */
	public int deleteMail(int idx) {
		int res = -1;
		
		long allMailIds[] = getMailsIds();
		if(allMailIds == null)
			sLog.LOGE("deleteMail faild!! getMailsIds = null");
		else if(idx >= 0 && idx < allMailIds.length){
			long deletId = allMailIds[idx];
			if(deletId > 0){
				resetParamParcel();
				pInData.writeLong(deletId);
				res = JniCas.callMethod(IrdetoMethodToken.DeleteMail.getValue(), pInData, pOutData);
				if(res > 0)
					sLog.LOGD("delete mail success,idx = " + idx);
			}
		}else{
			sLog.LOGE("deleteMail faild!! idx unvalide! idx = " + idx+" allMailIds.len = " + allMailIds.length);
		}
		
		return res;
	}
	
	public int deleteLastMail() {		
		long allMailIds[] = getMailsIds();
		if(allMailIds == null || allMailIds.length <= 0){
			sLog.LOGE("deleteMail faild!! getMailsIds = null or len = 0");
			return -1;
		}
		
		// The index is the smaller of the count and the array length, minus one; if getMailCount
		// returns -1, the index is min(-1, n) - 1 = -2, which deleteMail rejects with -1, and a
		// count of 0 likewise gives -1.
		return deleteMail(Math.min(getMailCount(), allMailIds.length) - 1);
	}

	/**
	 * Returns null unless GetLastAnnounce succeeds with data. bStatus 1 selects PopWin, anything
	 * else HidPopWin, and bFlash 1 overrides both; the duration is bounded like mail durations.
	 */
	public CaAnnounce getLastAnnounce() {
		CaAnnounce mAnnouce = null;
		CasMessageInfo mCasMessageInfo = new CasMessageInfo();
		resetParamParcel();
		int res = JniCas.callMethod(IrdetoMethodToken.GetLastAnnounce.getValue(), pInData, pOutData);

		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				mCasMessageInfo.readFromParcel(pOutData);

				mAnnouce = new CaAnnounce();
				mAnnouce.priority = mCasMessageInfo.bPriority;
				if (mCasMessageInfo.bStatus == 1) {
					mAnnouce.showType = eShowType.PopWin;
				}else
					mAnnouce.showType = eShowType.HidPopWin;
				
				if(mCasMessageInfo.bFlash == 1){
					mAnnouce.showType = eShowType.Flash;
				}
					
				
				int duration = mCasMessageInfo.wDuration;
				if(duration < 0 || duration > DEFUALT_ANNOUNCE_MAX_FLASH_TIMES_SECONDS){
					duration = DEFUALT_ANNOUNCE_SHOW_TIMES_SECONDS;
				}
				mAnnouce.wDuration = duration;
				
				try {
					String msg = new String(mCasMessageInfo.bMsgData, irdetoCharCode);
					mAnnouce.content = msg;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Key 1 of params carries bCoverage from the native message to the caller.
				if(mAnnouce.params == null)
					mAnnouce.params = new HashMap<Integer, Object>();
				mAnnouce.params.put(1, mCasMessageInfo.bCoverage);

			}
		}
		return mAnnouce;

	}

	/**
	 * Returns null unless GetFingerPrint succeeds with data; showType is Flash when bFlash is 1,
	 * otherwise ShowFinger.
	 */
	public CaFingerPrint getFingerPrint() {
		CaFingerPrint mFingPrint = null;
		CasMessageInfo mCasMessageInfo = new CasMessageInfo();
		resetParamParcel();
		int res = JniCas.callMethod(IrdetoMethodToken.GetFingerPrint.getValue(), pInData, pOutData);
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				mFingPrint = new CaFingerPrint();
				pOutData.setDataPosition(0);
				mCasMessageInfo.readFromParcel(pOutData);

				if (mCasMessageInfo.bFlash == 1) {
					mFingPrint.showType = eShowType.Flash;
				}else{
					mFingPrint.showType = eShowType.ShowFinger;
				}

				try {
					String msg = new String(mCasMessageInfo.bMsgData, irdetoCharCode);
					mFingPrint.content = msg;
					
					mFingPrint.wDuration = mCasMessageInfo.wDuration;
					// A duration of zero or below becomes 5; the 30 second bound applies only to
					// Flash, e.g. 60 stays 60 for ShowFinger but becomes 5 for Flash.
					int duration = mCasMessageInfo.wDuration;
					if(duration <= 0)
						duration = DEFUALT_FINGER_SHOW_TIMES_SECONDS;
					if(mFingPrint.showType == eShowType.Flash && (duration > DEFUALT_FINGER_MAX_FLASH_TIMES_SECONDS))
						duration = DEFUALT_FINGER_SHOW_TIMES_SECONDS;
					mFingPrint.wDuration = duration;
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
		return mFingPrint;

	}

	/**
	 * These four overrides only delegate to CasHelper.
	 */
	@Override
	public CaEntitle getEntitle(int type) {
		return super.getEntitle(type);
	}

	@Override
	public int setEntitle(int type, CaEntitle entitle) {
		return super.setEntitle(type, entitle);
	}

	@Override
	public CasInfo getCasInfo() {
		return super.getCasInfo();
	}

	@Override
	public CasOthInfo getCasOthInfo(int type) {
		return super.getCasOthInfo(type);
	}

	/**
	 * Pattern shared by the query methods that take an output object: a null argument returns -1
	 * without a native call, otherwise the native code is returned and the object is filled only
	 * when the code is 0 and output is present.
	 */
	public int getCaErrorStatus(CasErrorStatus mStatus) {
		if (mStatus == null)
			return -1;

		resetParamParcel();
		int res = JniCas.callMethod(IrdetoMethodToken.GetErrorStatus.getValue(), pInData, pOutData);
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				mStatus.readFromParcel(pOutData);
			}
		}
		return res;

	}

	/********************
	 * 
	 * @discription 获取已购买的节目区域信息
	 * 
	 * @param regionInfo
	 *            :要获取该CA大区的相关信息 ,对regionInfo的bSector赋值
	 * @return
	 ***********************/
	public int getCasRegionInfo(CasRegionInfo regionInfo) {
		if (regionInfo == null)
			return -1;

		resetParamParcel();
		// bSector is the only argument sent, and readFromParcel then overwrites the object,
		// including that field, with the native reply.
		pInData.writeInt(regionInfo.bSector);
		int res = JniCas.callMethod(IrdetoMethodToken.GetRegionInfo.getValue(), pInData, pOutData);

		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				regionInfo.readFromParcel(pOutData);
			}
		}
		return res;
	}
	/********************
	 * 
	 * @discription 通知CA模块查询授权
	 ***********************/
	public void queryCasEntitleInfo(){
		resetParamParcel();
		// The native return code is discarded, so callers get no indication of failure.
		JniCas.callMethod(IrdetoMethodToken.QueryEntitleInfo.getValue(), pInData, pOutData);
	}

	/********************
	 * 
	 * @discription 获取智能卡扇区信息（含产品列表）
	 * 
	 * @param sectorInfo
	 *            :要获取该CA大区的相关信息 ,对sectorInfo的bSector赋值
	 * @return
	 ***********************/
	public int getSCSectorInfo(CasSCSectorInfo sectorInfo) {
		if (sectorInfo == null)
			return -1;

		resetParamParcel();
		// The requested sector number is the only argument; the reply replaces the object's
		// contents.
		pInData.writeInt(sectorInfo.bSector);
		int res = JniCas.callMethod(IrdetoMethodToken.GetSCSectorInfo.getValue(), pInData, pOutData);

		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				sectorInfo.readFromParcel(pOutData);
			}
		}
		return res;
	}

	/**
	 * Queries sectors 0 to 3 and concatenates their product ids; a sector whose query fails adds
	 * nothing. Within a sector, reading stops at bProductCount, at index 64, or at the first null
	 * entry, e.g. a count of 3 gives 3 ids unless an earlier entry is null.
	 */
	public ArrayList<Integer> getAllProductIds() {
		ArrayList<Integer> allProductIds = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			CasSCSectorInfo sectorInfo = new CasSCSectorInfo();
			sectorInfo.bSector = i;
			if (getSCSectorInfo(sectorInfo) == 0) {
				for (int j = 0; j < sectorInfo.bProductCount && j <= 64; j++) {
					if (sectorInfo.pstExtendProducts[j] != null)
						allProductIds.add(sectorInfo.pstExtendProducts[j].wProduct);
					else
						break;
				}

			}
		}
		return allProductIds;

	}

	public int getEcmSvcInfo(CasEcmSvcInfo ecmSvcInfo) {
		if (ecmSvcInfo == null)
			return -1;

		resetParamParcel();
		int res = JniCas.callMethod(IrdetoMethodToken.GetEcmSvcInfo.getValue(), pInData, pOutData);
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				// These reads must follow the native write order exactly; they only feed the debug
				// log below.
				int bValid = pOutData.readInt();
				int bLenth = pOutData.readInt();
				long wGroupHandle = pOutData.readLong();
				long wServiceType = pOutData.readLong();
				int wServiceHandle = pOutData.readInt();
				CasStatus stGlobalStatus = new CasStatus(pOutData);
				CasStatus stServiceStatus = new CasStatus(pOutData);
				int bStreamCount = pOutData.readInt();
				sLog.LOGD("bValid = " + bValid);
				sLog.LOGD("bLenth = " + bLenth);
				sLog.LOGD("wGroupHandle = " + wGroupHandle);
				sLog.LOGD("wServiceType = " + wServiceType);
				sLog.LOGD("wServiceHandle = " + wServiceHandle);
				sLog.LOGD("stGlobalStatus = " + stGlobalStatus.eSource);
				sLog.LOGD("stServiceStatus = " + stServiceStatus.eSource);
				sLog.LOGD("bStreamCount = " + bStreamCount);
				

				// Rewinding again is required so readFromParcel starts at the first field rather
				// than after bStreamCount.
				pOutData.setDataPosition(0);
				ecmSvcInfo.readFromParcel(pOutData);
			}
		}
		return res;

	}

	public int getEmmSvcInfo(CasEmmSvcInfo emmSvcInfo) {
		if (emmSvcInfo == null)
			return -1;

		resetParamParcel();
		int res = JniCas.callMethod(IrdetoMethodToken.GetEmmSvcInfo.getValue(), pInData, pOutData);
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				emmSvcInfo.readFromParcel(pOutData);
			}
		}
		return res;

	}

	/**
	 * Sends bEnable as a single int; a nonzero native result is only logged, and nothing is
	 * returned to the caller.
	 */
	public void setCasMonitorEnable(int bEnable) {
		resetParamParcel();
		pInData.writeInt(bEnable);
		int res = JniCas.callMethod(IrdetoMethodToken.SetMonitorEnable.getValue(), pInData, pOutData);
		if (res != 0) {
			sLog.LOGE("setCasMonitorEnable faild!!");
		}
	}

	public int getEcmMonitorInfo(CasEcmMonitor ecmMonitor) {
		if (ecmMonitor == null)
			return -1;

		resetParamParcel();
		int res = JniCas.callMethod(IrdetoMethodToken.GetEcmMonitorInfo.getValue(), pInData, pOutData);
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				ecmMonitor.readFromParcel(pOutData);
			}
		}
		return res;

	}

	public int getEmmMonitorInfo(CasEmmMonitor emmMonitor) {
		if (emmMonitor == null)
			return -1;

		resetParamParcel();
		int res = JniCas.callMethod(IrdetoMethodToken.GetEmmMonitorInfo.getValue(), pInData, pOutData);
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				emmMonitor.readFromParcel(pOutData);
			}
		}
		return res;

	}

	/**
	 * Same fill-in-place pattern as the other queries: -1 for a null argument, otherwise the
	 * native code, with the card info filled only on 0 and non-empty output.
	 */
	public int getSCardInfo(CasScardInfo cardInfo) {
		if (cardInfo == null)
			return -1;

		resetParamParcel();
		int res = JniCas.callMethod(IrdetoMethodToken.GetScardInfo.getValue(), pInData, pOutData);
		if (res == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				cardInfo.readFromParcel(pOutData);
			}
		}
		return res;

	}

	// reuse the parcels, creating them only when missing
	private void resetParamParcel() {
		if (pInData == null)
			pInData = Parcel.obtain();

		if (pOutData == null)
			pOutData = Parcel.obtain();

		// Only the positions are rewound, not the data sizes, so new arguments overwrite earlier
		// ones from the start, and a dataSize() check after a call also counts bytes left from
		// earlier calls.
		pInData.setDataPosition(0);
		pOutData.setDataPosition(0);
	}

}
