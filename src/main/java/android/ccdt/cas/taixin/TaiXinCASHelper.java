/*
 * Wraps the native CAS layer behind JniCas.callMethod. Each public method packs its arguments into
 * a Parcel and calls the native side with a numeric token from TaiXinCASMethodToken. Any reply is
 * read back from an output Parcel into a data object. Mail calls start with a mail-info query that
 * yields the count and the id list, and the id array is cached in allMailIds so that getMail and
 * deleteMail address mails by list index. getMailHeaderList or getLastMail must therefore run
 * before getMail. Card, entitlement, IPP, OSD, fingerprint and setting calls keep no state and
 * return the native status, where 0 means success.
 */
package android.ccdt.cas.taixin;

import android.ccdt.cas.CasHelper;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.cas.taixin.data.CasCardInfo;
import android.ccdt.cas.taixin.data.CasConfirmIppv;
import android.ccdt.cas.taixin.data.CasEmailContent;
import android.ccdt.cas.taixin.data.CasEmailHead;
import android.ccdt.cas.taixin.data.CasEmailInfo;
import android.ccdt.cas.taixin.data.CasFingerPrint;
import android.ccdt.cas.taixin.data.CasIppInfo;
import android.ccdt.cas.taixin.data.CasIppvBuyDialog;
import android.ccdt.cas.taixin.data.CasOsdInfo;
import android.ccdt.cas.taixin.data.CasSectorInfo;
import android.ccdt.cas.taixin.data.CasWorkTime;
import android.ccdt.cas.taixin.data.Utils;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class TaiXinCASHelper extends CasHelper
{	
	private static DvbLog sLog = new DvbLog(TaiXinCASHelper.class);

	/**
	 * Titles containing this marker identify OTA update mails, which deleteMail and deleteAllMails
	 * refuse to remove.
	 */
	public static final String OTA_MAIL_TITLE_FLAG = "../../";

	/**
	 * Mail ids from the last mail-info query; the indexes given to getMail and deleteMail point
	 * into this array, which stays null until a list or delete call fills it.
	 */
	private long[] allMailIds = null;

	public TaiXinCASHelper()
	{

	}

	protected int initialize()
	{
		// A nonzero native result is logged and returned unchanged, and zero passes through as
		// success.
		int ret = JniCas.init();
		if (ret != 0) 
		{
			sLog.LOGE("initialize(), initialize failed! ret=" + ret);
		} 
		else 
		{
			ret = 0;
		}

		return ret;
	}

	//*************************************************************************/
	//                         CAS MAIL APIs
	//*************************************************************************/	
	public CaMailHeader[] getMailHeaderList()
	{
		// Refreshes allMailIds as a side effect, so later index-based calls see the same order as
		// the returned headers.
		CasEmailInfo mailInfo = getEmailInfo();
		CaMailHeader[] mailHeadList = null;

		if (mailInfo == null) {
			sLog.LOGE("getMailHeaderList() getEmailInfo = NULL");
		} else {
			long[] allIds = mailInfo.awEmailID;
			allMailIds = mailInfo.awEmailID;
			// The array is sized by bEmailNum, and the loop reads that many ids from awEmailID; if
			// the id array is null, every slot stays null.
			mailHeadList = new CaMailHeader[mailInfo.bEmailNum];
			if (allIds != null) 
			{
				for (int i = 0; i < mailInfo.bEmailNum; i++) {
					// A failed head lookup yields null, which ConvertMailHead logs and skips, so
					// that entry keeps a CaMailHeader with default fields.
					CasEmailHead oneMailHead = getMailHeadById(allIds[i]);
					CaMailHeader oneCommonMailHead = new CaMailHeader();

					ConvertMailHead(oneMailHead, oneCommonMailHead);

					mailHeadList[i] = oneCommonMailHead;
				}
			}
		}

		return mailHeadList;
	}

	public CaMailBody getMail(int idx)
	{
		CaMailBody commonMail = null;
		// The index must fall within the cached ids, so without an earlier list call allMailIds is
		// null and the result is null.
		if (allMailIds != null && idx >= 0 && idx < allMailIds.length) {
			CasEmailContent mailContent = getMailContentById(allMailIds[idx]);
			commonMail = new CaMailBody();

			// The native status of the content fetch travels through bValid into params key 0, so
			// a caller can tell a failed read from an empty body.
			ConvertMailContent(mailContent, commonMail);
		}
		else {
			sLog.LOGE("getMial faild,idx = " + idx + ",allIds.leng = "
					+ (allMailIds == null ? 0 : allMailIds.length));
		}

		return commonMail;
	}

	public CaMailBody getLastMail()
	{
		// Re-reads the list so that index 0 refers to the current first id rather than a stale
		// cache.
		getMailHeaderList();
		
		return getMail(0);
	}

	@Override
	public int deleteLastMail() {
		// The newest mail is at index 0, as in getLastMail; the ids are read afresh.
		allMailIds = null;
		// Because allMailIds was just cleared, deleteMail fetches the id list itself before it
		// deletes.
		return deleteMail(0);
	}

	public int deleteMail(int idx)
	{
		int ret = -1;
		// Ids are loaded only when none are cached; otherwise the ids from the last list or delete
		// call are used as they stand.
		if (allMailIds == null) {
			CasEmailInfo mailInfo = getEmailInfo();
			if (mailInfo == null) {
				sLog.LOGE("delete mail faild,getEmailInfo = NULL,idx = "+ idx);
				return ret;
			}
			else {
				allMailIds = mailInfo.awEmailID;
				if (allMailIds == null) {
					sLog.LOGE("delete mail faild,awEmailID[] = NULL,idx = "+ idx);
					return ret;
				}
			}
		}
		//check ota_update mail
		if (idx >= 0 && idx < allMailIds.length)
		{
			CasEmailHead head = getMailHeadById(allMailIds[idx]);

			// Only the substring test matters here, so the title is decoded with the default
			// charset rather than UTF-8 as in ConvertMailHead.
			if (head != null && new String(head.abTitle).contains(OTA_MAIL_TITLE_FLAG)) { 
				sLog.LOGE("this is OTA update mail,can not delete here!!");
			}
			else {
				Parcel pInData = Parcel.obtain();
				// The delete request carries just the mail id; ret stays -1 for an OTA mail or a
				// bad index.
				pInData.writeLong(allMailIds[idx]);
				ret = JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_SetDelEmail.getValue(), pInData, null);
			}

		} else {
			sLog.LOGE("delete mail faild,idx = "+ idx + "allMailIds.length = "+allMailIds.length);
		}

		return ret;
	}

	public int deleteAllMails()
	{
		Parcel pInData = Parcel.obtain();
		// Id 0, sent with the same delete token that deleteMail uses for a single mail, is how
		// this method asks for every mail to be deleted.
		pInData.writeLong(0);
		Parcel pOutData = Parcel.obtain();
		int ret = -1;

		//can not delete OTA update mail here
		if (allMailIds == null && (getMailHeaderList() == null || allMailIds == null)) {
			pInData.recycle();
			pOutData.recycle();
			return -1;
		}
		// A single OTA mail anywhere in the list blocks the whole deletion, so no mail is removed.
		for (long id : allMailIds) {
			CasEmailHead head = getMailHeadById(id);
			if (head != null && new String(head.abTitle).contains(OTA_MAIL_TITLE_FLAG)) {
				sLog.LOGE("this is OTA update mail,can not delete all here!!");
				pInData.recycle();
				pOutData.recycle();
				return -1;
			}
		}

		ret = JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_SetDelEmail.getValue(), 
				pInData, pOutData);
		pInData.recycle();
		pOutData.recycle();
		return ret;
	}

	
	
	//*************************************************************************/
	//                         CAS CARD APIs
	//*************************************************************************/

	public int getSCardInfo(CasCardInfo inCardData){
		int res = 0;
		if (inCardData == null) {
			sLog.LOGE("getSCardInfo: inCardData = null!!");
			res = -1;
			return res;
		}
		
		Parcel pInData = Parcel.obtain();
		Parcel pOutData = Parcel.obtain();

		// The input parcel is sent empty; the card data comes only from the output parcel.
		res = JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_GetScardInfo.getValue(),
				pInData, pOutData);
		if (res == 0) {
			if (pOutData != null) {
				if (pOutData.dataSize() > 0) {
					// Rewinds the reply to its start so that readFromParcel begins at the first
					// written field.
					pOutData.setDataPosition(0);
					inCardData.readFromParcel(pOutData);

					return res;
				}
			}

			// Reached only when the call succeeded but returned no data, so res is still 0 and
			// inCardData is left untouched.
			sLog.LOGE("getSCardInfo:pOutData is unvalidata!!");
		}

		return res;
	}

	public int queryScardInfo(){
		// The query calls send no parcels and return only the native status.
		return JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_QeryScardInfo.getValue(),
				null, null);
	}

	public int queryEntitleInfo(){
		return JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_QeryEntitleInfo.getValue(),
				null, null);
	}

	public int queryIppInfo(){
		return JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_QeryIppInfo.getValue(),
				null, null);
	}

	public int getMailCount()
	{
		CasEmailInfo mailInfor = getEmailInfo();
		if (mailInfor == null) {
			sLog.LOGE("getMailCount() getEmailInfor = NULL");
			return -1;
		}

		// A failed query gives -1; otherwise the count reported by the native side is returned.
		return mailInfor.bEmailNum;
	}

	public int getUnReadMailCnt()
	{
		int ret = -1;

		CasEmailInfo mailInfor = getEmailInfo();
		if (mailInfor == null) {
			sLog.LOGE("getUnReadMailCnt() mailInfor = NULL");
		}
		else {
			ret = mailInfor.bNewEmailNum;
		}

		return ret;
	}

	public boolean isMailBoxFull()
	{
		CasEmailInfo mailInfor = getEmailInfo();
		if (mailInfor != null) {
			// The box counts as full only at exactly 100 mails; any other count, or a failed
			// query, reports not full.
			if (mailInfor.bEmailNum == 100) {
				return true;
			}
		}
		return false;
	}
	
	public int setBuyIppv(CasConfirmIppv confirmIppv){
		if (confirmIppv == null || confirmIppv.abPIN == null) {
			sLog.LOGE("confirmIppv null or confirmIppv.abPIN null");
			return -1;
		}
		Parcel in = Parcel.obtain();
		// Only the presence of abPIN is checked above; every field is written in the order that
		// writeToParcel lays down.
		confirmIppv.writeToParcel(in);
		
		return JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_SetBuyIppv.getValue(), in, null);
	}

	public int getIppvBuy(CasIppvBuyDialog ippv) {
		if (ippv == null) {
			ippv = new CasIppvBuyDialog();
		}
		Parcel out = Parcel.obtain();
		int ret = JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_GetIppvBuyInfo.getValue(), null, out);
		out.setDataPosition(0);
		// The object is filled only when the call succeeds and the reply holds data; otherwise its
		// fields are left as they were.
		if (ret == 0 && out.dataAvail() > 0) {
			ippv.readFromParcel(out);
		}
		return ret;
	}
	
	
	public int getSectorInfo(CasSectorInfo info) {
		if (info == null) {
			return -1;
		}
		Parcel pInData = Parcel.obtain();
		Parcel pOutData = Parcel.obtain();

		// The requested sector number is the only input, and a successful reply overwrites the
		// fields of info.
		pInData.writeInt(info.bSector);
		int res = JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_GetEntitleInfo.getValue(),
				pInData, pOutData);

		pOutData.setDataPosition(0);
		if (res == 0 && pOutData.dataAvail() > 0) {
			info.readFromParcel(pOutData);
		} else {
			sLog.LOGE("getSectorInfo(), return value error!!");
		}

		return res;
	}
	
	public int getIppInfo(CasIppInfo ippv) {
		if (ippv == null) {
			return -1;
		}
		Parcel pInData = Parcel.obtain();
		Parcel pOutData = Parcel.obtain();

		int res = JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_GetIppInfo.getValue(),
				pInData, pOutData);

		pOutData.setDataPosition(0);
		if (res == 0 && pOutData.dataAvail() > 0) {
			ippv.readFromParcel(pOutData);
		} else {
			sLog.LOGE("getIppInfo(), return value error!!");
		}

		return res;
	}
	
	public int getOsdInfo(CasOsdInfo osd) {
		if (osd == null) {
			osd = new CasOsdInfo();
		}
		Parcel outData = Parcel.obtain();
		int ret = JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_GetOsdInfo.getValue(), null, outData);
		outData.setDataPosition(0);
		// Unlike getSectorInfo, the reply is read whenever the status is 0, without first checking
		// that data is available.
		if (ret == 0) {
			osd.readFromParcel(outData);
		}
		else {
			sLog.LOGE("getOsdInfo(), return value error!!");
		}
		
		return ret;
	}
	
	public CaFingerPrint getFingerPrint() {
		CasFingerPrint finger = new CasFingerPrint();
		CaFingerPrint caFinger = new CaFingerPrint();

		int ret = getFingerPrint(finger);
		if (ret == 0) {
			try {
				// The native bLenth value becomes the display duration.
				caFinger.wDuration = finger.bLenth;
				caFinger.showType = eShowType.ShowFinger;
				
				byte[] fingerData = new byte[8];
				// Only bytes 8 to 15 are shown. A 16-byte array, for example, gives its last 8
				// bytes decoded as UTF-8 into content, while an array shorter than 16 bytes makes
				// the result null.
				if (finger.abFingerPrint.length < 16) {
					sLog.LOGE("finger.abFingerPrint.length unvalid! len="+finger.abFingerPrint.length);
					caFinger = null;
				}
				else {
					for (int i = 0; i < 8; i++) {
						fingerData[i] = finger.abFingerPrint[i+8];
					}
					caFinger.content = new String(fingerData, "utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// When the native call fails, the result is a CaFingerPrint with default fields rather
		// than null.
		return caFinger;
	}
	
	private int getFingerPrint(CasFingerPrint finger) {
		if (finger == null) {
			finger = new CasFingerPrint();
		}
		Parcel outData = Parcel.obtain();
		int ret = JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_GetFingerPrint.getValue(), null, outData);
		outData.setDataPosition(0);
		if (ret == 0) {
			finger.readFromParcel(outData);
		}
		else {
			sLog.LOGE("getFingerPrint(), return value error!!");
		}
		
		return ret;
	}

	//*************************************************************************/
	//                         CAS SETTING APIs
	//*************************************************************************/
	public int pinChangeSet(byte oldPIN[], byte newPIN[]) { //0~9 -> 0x30~0x39
		if (oldPIN == null || oldPIN.length != 6 ||
				newPIN == null || newPIN.length != 6) {
			return -1;
		}
		Parcel inData = Parcel.obtain();
		for(int i=0; i<6;i++){
			// Each ASCII digit is sent as its numeric value in its own int, so '7' (0x37) goes as
			// 7; the old PIN is sent first, then the new one.
			inData.writeInt(oldPIN[i]-0x30);
		}
		for(int i=0; i<6;i++){
			inData.writeInt(newPIN[i]-0x30);
		}
		return JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_SetSCPassword.getValue(), 
				inData, null);
	}
	
	public int workTimeChangeSet(byte PIN[], byte worktime[], int enable){
		// Bytes 0 and 1 form the begin time and bytes 2 and 3 the end time, each pair combined by
		// Utils.convertTimeToInt.
		if (worktime == null || worktime.length != 4) {
			sLog.LOGE("worktime is null or worktime.length != 4");
			return -1;
		}
		if (PIN == null || PIN.length != 6) {
			sLog.LOGE("PIN is null or PIN.length != 6");
			return -1;
		}
		
		Parcel inData = Parcel.obtain();
		CasWorkTime time = new CasWorkTime();
		// Here the PIN bytes are passed as they are, whereas pinChangeSet and ratingChangeSet
		// convert ASCII digits to their values.
		time.abPIN = PIN;
		// The flag is inverted: an enable of 0 gives bWorktimeEnable 1, and any other value gives
		// 0.
		time.bWorktimeEnable = (enable==0)?1:0;
		time.wWorktimeBegin = Utils.convertTimeToInt(worktime[0],worktime[1]);
		time.wWorktimeEnd = Utils.convertTimeToInt(worktime[2],worktime[3]);
		time.writeToParcel(inData);
		
		return JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_SetWrokTime.getValue(), 
				inData, null);
	}

	public int ratingChangeSet(byte PIN[], int rate){
		if (PIN == null || PIN.length != 6) {
			return -1;
		}
		Parcel inData = Parcel.obtain();
		for(int i=0; i<6;i++){
			inData.writeInt(PIN[i]-0x30);
		}
		// The rating follows the six PIN digits in the same parcel.
		inData.writeInt(rate);
		return JniCas.callMethod(TaiXinCASMethodToken.TaiXinCAMethod_SetSCRating.getValue(), 
				inData, null);
	}


	//====================================================================/
	//                          private function
	//====================================================================/
	private CasEmailHead getMailHeadById(long mailId)
	{
		CasEmailHead mailHead = new CasEmailHead();
		
		mailHead.dwEmailID = mailId;
		int res = getEmailHead(mailHead);
		if (res != 0)
		{
			// A nonzero status becomes null, which is how callers detect a failed head read.
			mailHead = null;
		}

		return mailHead;
	}
	
	public CasEmailContent getMailContentById(long mailId)
	{
		CasEmailContent mailContent = new CasEmailContent();
		
		mailContent.dwEmailID = mailId;
		int res = getMailContent(mailContent);
		// bValid holds the native status, 0 on success, and ConvertMailContent forwards it in
		// params.
		mailContent.bValid = res;

		return mailContent;
	}

	private int getEmailHead(CasEmailHead mailHead){
		int res = 0;
		if (mailHead == null) {
			sLog.LOGE("getEmailHead: mailHead = null!!");
			res = -1;
			return res;
		}

		Parcel pInData = Parcel.obtain();
		Parcel pOutData = Parcel.obtain();
		
		pInData.writeLong(mailHead.dwEmailID);
		res = JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_GetEmailHead.getValue(),
				pInData, pOutData);
		if (res == 0) {
			// A status of 0 with an empty reply leaves mailHead at its defaults apart from the id
			// and still returns 0.
			if (pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				mailHead.readFromParcel(pOutData);

				pInData.recycle();
				pOutData.recycle();
				return res;
			}
		}

		pInData.recycle();
		pOutData.recycle();
		return res;
	}

	private int getMailContent(CasEmailContent mailContent){
		int res = 0;
		if (mailContent == null) {
			sLog.LOGE("getMailContent: mailContent = null!!");
			res = -1;
			return res;
		}

		Parcel pInData = Parcel.obtain();
		Parcel pOutData = Parcel.obtain();
		
		pInData.writeLong(mailContent.dwEmailID);
		res = JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_GetEmailContent.getValue(),
				pInData, pOutData);
		if (res == 0) {
			if (pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				mailContent.readFromParcel(pOutData);

				return res;
			}
		}

		return res;
	}

	private CasEmailInfo getEmailInfo()
	{
		CasEmailInfo emailInfo = new CasEmailInfo();

		int res = getEmailInfo(emailInfo);
		if (res != 0)
		{
			// Callers treat a null result as a failed mail-info query.
			emailInfo = null;
		}

		return emailInfo;
	}

	private int getEmailInfo(CasEmailInfo emailInfo){
		int res = 0;
		if (emailInfo == null) {
			sLog.LOGE("getEmailInfo: emailInfo = null!!");
			res = -1;
			return res;
		}

		Parcel pInData = Parcel.obtain();
		Parcel pOutData = Parcel.obtain();
		res = JniCas.callMethod(
				TaiXinCASMethodToken.TaiXinCAMethod_GetEmailInfo.getValue(),
				pInData, pOutData);
		if (res == 0) {
			// A successful call with an empty reply leaves emailInfo at its defaults, so bEmailNum
			// and awEmailID are not read from the native side.
			if (pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				emailInfo.readFromParcel(pOutData);				
			}
		}

		pInData.recycle();
		pOutData.recycle();
		return res;
	}

	private void ConvertMailHead(CasEmailHead oneMailHead, CaMailHeader commonMailHead)
	{
		if (oneMailHead == null || commonMailHead == null) {
			sLog.LOGE("ConvertMailHead() param unvalide :oneMailHead = " + oneMailHead
					+ "commonMailHead = " + commonMailHead);
			return;
		}

		// The numeric create time is turned into a date string and parsed back; if parsing fails,
		// date keeps the current time.
		String timeStr = Utils.convertIntToyyyyMMdd(oneMailHead.dwCreateTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			date = sdf.parse(timeStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Only a bNew of 1 marks the mail as new.
		commonMailHead.bIsNew = (oneMailHead.bNew == 1) ? true : false;
		commonMailHead.date = date;
		commonMailHead.sender = "";  //no sendor in taixin.
		commonMailHead.id = oneMailHead.dwEmailID;
		commonMailHead.bStatus = oneMailHead.bImportance;
		String title = "";
		try {
			// The title bytes are decoded as UTF-8; if that throws, the title stays empty.
			title = new String(oneMailHead.abTitle, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		commonMailHead.title = title;
	}

	private void ConvertMailContent(CasEmailContent mailContent, CaMailBody commonMail)
	{
		if (mailContent == null || commonMail == null) {
			sLog.LOGE("ConvertMailHead() param unvalide :mailContent = " + mailContent
					+ "commonMail = " + commonMail);
			return;
		}

		String Content = "";
		try {
			Content = new String(mailContent.abContent, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		commonMail.content = Content;
		// Mail bodies are always shown as a popup window.
		commonMail.showType = eShowType.PopWin;
		
		commonMail.params = new HashMap<>();
		// Key 0 carries the native status of the content fetch.
		commonMail.params.put(0, mailContent.bValid);
	}
}
