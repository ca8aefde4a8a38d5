/*
 * Connects the generic CA helper interface to a native conditional-access library through
 * JniCas.callMethod. Each call packs its arguments into an input Parcel, passes a ShumaMethodToken
 * value, and, on a zero result with a non-empty output, rewinds the output Parcel so a data object
 * can read itself from it. Mail support builds on getEmailInfo, which fetches the mailbox summary
 * (count, new count, id array). Headers and bodies are then fetched one id at a time and converted
 * to the common CaMailHeader and CaMailBody types, with byte text decoded as GBK. The id array is
 * cached in allMailIds by getMailHeaderList and read by deleteMail, so delete indices follow the
 * last fetched list.
 */
package android.ccdt.cas.shuma;

import android.ccdt.cas.CasHelper;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.cas.shuma.data.CasCardInfo;
import android.ccdt.cas.shuma.data.CasEntitle;
import android.ccdt.cas.shuma.data.CasFingerPrint;
import android.ccdt.cas.shuma.data.CasIpp;
import android.ccdt.cas.shuma.data.CasIppv;
import android.ccdt.cas.shuma.data.CasIppvBuyInfo;
import android.ccdt.cas.shuma.data.CasMailContent;
import android.ccdt.cas.shuma.data.CasMailHead;
import android.ccdt.cas.shuma.data.CasMailInfo;
import android.ccdt.cas.shuma.data.CasOsdInfo;
import android.ccdt.cas.shuma.data.CasPIN;
import android.ccdt.cas.shuma.data.CasPurse;
import android.ccdt.cas.shuma.data.CasRating;
import android.ccdt.cas.shuma.data.CasWorkTimeData;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 数码的CAHelper，通过JNI与数码的CA进行交互
 * @Class ShumaCASHelper
 *
 */
public class ShumaCASHelper extends CasHelper {
	private static DvbLog 	sLog 					= new DvbLog(ShumaCASHelper.class);
	/**
	 * Charset used to decode every byte-array text field from the CA (sender, title, mail body,
	 * fingerprint) into Java strings.
	 */
	private static final String ShumaCACharCode 	= "GBK";
	/**
	 * Mail ids from the last summary fetched by getMailHeaderList or deleteMail. deleteMail
	 * resolves its index against this array; null makes deleteMail fetch a fresh summary first.
	 */
	private long[] 				allMailIds 				= null;

	@Override
    protected int initialize() {
        // A nonzero native code is logged and passed back unchanged to the caller; zero means
        // success.
        int res = JniCas.init();
        if (res != 0) {
        	sLog.LOGE("initialize(), initialize failed! ret=" + res);
        } else {
        	res = 0;
        }

        return res;
    }

    /**
     * Returns the code of the get call, not the query call. inCardData is filled only when the get
     * returns 0 and the output holds data; otherwise it keeps its prior contents.
     */
    public int getSCardInfo(CasCardInfo inCardData) {
        if (inCardData == null) {
        	sLog.LOGE("getSCardInfo: inCardData = null!!");
        	return -1;
        }

        Parcel pInData  = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();

        // The query is issued before the get, and its result is only logged; it never stops the
        // get from running.
        int queryRes = JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryScardInfo.getValue(), pInData, pOutData);
        sLog.LOGE("ShumaMethod_QeryScardInfo queryRes = " + queryRes);

        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetScardInfo.getValue(), pInData, pOutData);
        if (res == 0) {
        	if (pOutData != null && pOutData.dataSize() > 0) {
        		// Writing into the Parcel leaves its position at the end, so it must be rewound to
        		// 0 or readFromParcel would read nothing.
        		pOutData.setDataPosition(0);
        		inCardData.readFromParcel(pOutData);
        	} else {
        		sLog.LOGE("getSCardInfo:pOutData is unvalidate!!");
        	}
        }

        return res;
    }

    public int setParentRating(CasRating ratingData) {
        if (ratingData == null) {
        	sLog.LOGE("setParentRating: ratingData = null!!");
        	return -1;
        }

        Parcel pInData = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // CasRating serializes its own fields; the output Parcel is not read back, so only the
        // return code reports success.
        ratingData.writeToParcel(pInData);

        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetSCRating.getValue(), pInData, pOutData);

        return res;
    }

    public int setPINPassword(CasPIN oldPin, CasPIN newPin) {
        if (oldPin == null || newPin == null) {
            return -1;
        }

        Parcel pInData = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();

        // The old PIN is written before the new one, and the native side reads them in that order.
        // Swapping these lines would swap their roles.
        oldPin.writeToParcel(pInData);
        newPin.writeToParcel(pInData);

        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetSCPassword.getValue(), pInData, pOutData);
        return res;
    }

    public int setWorkTime(CasWorkTimeData workTimeData) {
        // A missing PIN inside the work-time data is rejected like a missing object, returning -1
        // before any native call.
        if (workTimeData == null || workTimeData.pinData == null) {
            return -1;
        }

        Parcel pInData = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        workTimeData.writeToParcel(pInData);

        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetWrokTime.getValue(), pInData, pOutData);

        return res;
    }

	@Override
    public int setTransParentData(int cmdType) {

        Parcel pInData = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // The command type is the only input value; the native result code is returned as is.
        pInData.writeInt(cmdType);

        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetTransParentData.getValue(), pInData, pOutData);
        return res;
    }

    /**
     * Reuses getIppInfo rather than a dedicated purse call, using whatever sector a freshly built
     * CasIpp carries. The code from getIppInfo is returned even when the purse fields were not
     * copied.
     */
    public int getPurseInfo(CasPurse outPurseData) {
        CasIpp ippData = new CasIpp();
        int res = getIppInfo(ippData);
        if (res != 0 || ippData == null || ippData.astPurse == null) {
        	sLog.LOGE("getPurseInfo : getIppInfo Faild ,res = " + res + " ippData = " + ippData);
        } else {
        	// Only the first purse entry is used. For example, if it holds spend 30 and balance
        	// 70, outPurseData receives exactly those two values, and all other entries are
        	// ignored.
        	CasPurse purse = ippData.astPurse[0];
        	if (purse != null) {
        		outPurseData.dwSpend = purse.dwSpend;
        		outPurseData.dwBalance = purse.dwBalance;
        	}
        }

        return res;
    }

    public int getEntitleInfo(CasEntitle entitleData) {
        if (entitleData == null) {
            sLog.LOGE("getEntitleInfo: entitleData = null!!");
            return -1;
        }

        Parcel pInData = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // The caller picks the sector through entitleData.bSector. The reply is read back into the
        // same object, replacing its fields.
        pInData.writeInt(entitleData.bSector);
        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetEntitleInfo.getValue(), pInData, pOutData);
        if (res == 0 && (pOutData.dataSize() > 0)) {
            pOutData.setDataPosition(0);
            entitleData.readFromParcel(pOutData);
        } else {
        	sLog.LOGE("getEntitleInfo : pOutData is unvalidate!!");
        }

        return res;
    }

    public int getIppInfo(CasIpp ippData) {
        if (ippData == null) {
        	sLog.LOGE("getIppInfo: ippData = null!!");
        	return -1;
        }

        Parcel pInData = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // Same pattern as getEntitleInfo: the sector goes in as an int, and the reply overwrites
        // ippData on success.
        pInData.writeInt(ippData.bSector);
        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetIppInfo.getValue(), pInData, pOutData);
        if (res == 0 && (pOutData.dataSize() > 0)) {
            pOutData.setDataPosition(0);
            ippData.readFromParcel(pOutData);
        } else {
        	sLog.LOGE("getSCardInfo : pOutData is unvalidate!!");
        }

        return res;
    }

    /**
     * Takes no input values. On failure nothing is logged here and emailInfo stays as it was;
     * callers rely on the return code.
     */
    private int	getEmailInfo(CasMailInfo emailInfo) {
        if (emailInfo == null) {
        	sLog.LOGE("getEmailInfo: emailInfo = null!!");
        	return -1;
        }

        Parcel pInData  = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetEmailInfo.getValue(), pInData, pOutData);
        if (res == 0 && (pOutData.dataSize() > 0)) {
            pOutData.setDataPosition(0);
            emailInfo.readFromParcel(pOutData);
        } 

        return res;
    }

    /**
     * Turns a nonzero code into null, which every mail method tests for. A zero code with an empty
     * reply still returns an object with default fields.
     */
    private CasMailInfo getEmailInfo() {
        CasMailInfo emailInfo = new CasMailInfo();
        int res = getEmailInfo(emailInfo);
        if (res != 0) {
        	emailInfo = null;
        }

        return emailInfo;
    }

    private int getEmailHead(CasMailHead mailHead) {

        if (mailHead == null) {
        	sLog.LOGE("getEmailHead: mailHead = null!!");
            return -1;
        }

        Parcel pInData 	= Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // The id selects which header the native side returns; it is written as a long, matching
        // the width used for deletion.
        pInData.writeLong(mailHead.dwEmailID);
        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetEmailHead.getValue(), pInData, pOutData);
        if (res == 0 && (pOutData.dataSize() > 0)) {
            pOutData.setDataPosition(0);
            mailHead.readFromParcel(pOutData);
        }

        return res;
    }

    /**
     * Returns null when the header fetch fails, which ConvertMailHead later rejects.
     */
    private CasMailHead getMailHeadById(long mailId) {
        CasMailHead mailHead = new CasMailHead();
        mailHead.dwEmailID = mailId;
        int res = getEmailHead(mailHead);
        if (res != 0) {
	    	mailHead = null;
        }

        return mailHead;
    }

    private int getMailContent(CasMailContent mailContent) {
        if (mailContent == null) {
        	sLog.LOGE("getMailContent: mailContent = null!!");
        	return -1;
        }

        int res;
        Parcel pInData 	= Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // The id selects the mail body; the reply is read into the same object only on success.
        pInData.writeLong(mailContent.dwEmailID);
        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetEmailContent.getValue(), pInData, pOutData);
        if (res == 0 && (pOutData.dataSize() > 0)) {
            pOutData.setDataPosition(0);
            mailContent.readFromParcel(pOutData);
        }

        return res;
    }

    private CasMailContent getMailContentById(long mailId) {
        CasMailContent mailContent = new CasMailContent();
        mailContent.dwEmailID = mailId;
        int res = getMailContent(mailContent);

        // The native result code is stored in bValid after the read, replacing any value the read
        // set. ConvertMailContent then chooses the show type from this code, so a failed fetch
        // still yields an object.
        mailContent.bValid = res;
        return mailContent;
    }

	@Override
    public int getMailCount() {
        CasMailInfo mailInfor = getEmailInfo();
        if (mailInfor == null) {
            sLog.LOGE("getMailCount() getEmailInfo = NULL");
            return -1;
        }

        return mailInfor.bEmailNum;
    }

	@Override
    public int getUnReadMailCnt() {
        CasMailInfo mailInfor = getEmailInfo();
        if (mailInfor == null) {
            sLog.LOGE("getMailCount() getEmailInfo = NULL");
            return -1;
        }

        return mailInfor.bNewEmailNum;
    }

	@Override
    public boolean isMailBoxFull() {
        CasMailInfo mailInfor = getEmailInfo();
        if (mailInfor == null)
            return false;
        return (mailInfor.bValid == 2);
    }

	@Override
    public CaMailHeader[] getMailHeaderList() {
        CaMailHeader[] mailHeadList = null;

        CasMailInfo mailInfo 		= getEmailInfo();
        if (mailInfo == null) {
            sLog.LOGE("getMailHeaderList() getEmailInfo = NULL");
        } else {
        	long[] allIds = mailInfo.awEmailID;
        	// Caches the ids so a later deleteMail(i) removes the mail shown at position i of this
        	// list.
        	allMailIds = mailInfo.awEmailID;
            mailHeadList = new CaMailHeader[mailInfo.bEmailNum];
            // If the summary carries no id array, the returned array keeps bEmailNum null slots.
            if (allIds != null) {
                // The loop is bounded by bEmailNum, so awEmailID must hold at least that many ids.
                // A failed header fetch leaves a default CaMailHeader in its slot, because
                // ConvertMailHead returns early on null.
                for (int i = 0; i < mailInfo.bEmailNum; i++) {
                	CasMailHead oneMailHead = getMailHeadById(allIds[i]);
                	CaMailHeader oneCommonMailHead = new CaMailHeader();
                	ConvertMailHead(oneMailHead, oneCommonMailHead);
                	mailHeadList[i] = oneCommonMailHead;
                }
            }
        }

        return mailHeadList;
    }

    private void ConvertMailHead(CasMailHead oneMailHead, CaMailHeader commonMailHead) {
        if (oneMailHead == null || commonMailHead == null) {
            sLog.LOGE("ConvertMailHead() param unvalide :oneMailHead = " + oneMailHead + "commonMailHead = " + commonMailHead);
            return;
        }

        //CA邮件时间：年占两个字节，其后依次为月、日、时、分、秒，拼成字符串后再解析
        int year 	= ((oneMailHead.abDatetime[0] << 8) | (oneMailHead.abDatetime[1] & 0x00ff));
        int month 	= oneMailHead.abDatetime[2];
        int day		= oneMailHead.abDatetime[3];
        int hour			= oneMailHead.abDatetime[4];
        int min				= oneMailHead.abDatetime[5];
        int sec				= oneMailHead.abDatetime[6];

        String timeStr = "" + year + "-" + month + "-" + day + " " + hour + ":"
                                      + min + ":" + sec;

        // The pattern uses kk, so hours run 1 to 24. Fields built from unpadded numbers such as
        // month 1 still parse, because each field is ended by a delimiter.
        SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd kk:mm:ss" );
        sLog.LOGE("ConvertMailHead() timeStr = " + timeStr);
        // Defaults to the current time, which is kept if parsing fails.
        Date date = new Date();
        try {
        	date = sdf.parse(timeStr);
        }
        catch(ParseException e1) {
        	sLog.LOGE("mailHead datetime format faild!!");
        	e1.printStackTrace();
        }

        // Any status other than 2 marks the mail as new.
        commonMailHead.bIsNew = (oneMailHead.bStatus != 2) ? true : false;
        commonMailHead.date = date;
        String sender = "";
        try {
        	sender = new String(oneMailHead.abNameFrom, ShumaCACharCode);
        } catch(UnsupportedEncodingException e) {
        	e.printStackTrace();
        }

        commonMailHead.sender = sender;
        commonMailHead.id = oneMailHead.dwEmailID;
        // The raw CA status is copied as well, so callers can tell states apart beyond the
        // boolean.
        commonMailHead.bStatus = oneMailHead.bStatus;

        String title = "";
        try {
        	title = new String(oneMailHead.abTitle, ShumaCACharCode);
        } catch(UnsupportedEncodingException e) {
        	e.printStackTrace();
        }

        commonMailHead.title = title;
    }

	@Override
    public CaMailBody getMail(int idx) {
		CaMailBody commonMail = null;

        CasMailInfo mailInfo = getEmailInfo();
        if (mailInfo == null) {
            sLog.LOGE("getMail() getEmailInfo = NULL");
        } else {
        	long[] allIds = mailInfo.awEmailID;
            if (idx < 0 || idx >= allIds.length) {
            	sLog.LOGE("getMial faild,idx = " + idx + ",allIds.leng = " + allIds.length);
            	return null;
            }

            // The body is fetched by the id found at that index; a failed content fetch still
            // produces a CaMailBody.
            CasMailContent mailContent = getMailContentById(allIds[idx]);
            commonMail = new CaMailBody();
            ConvertMailContent(mailContent, commonMail);
        }

        return commonMail;
    }

	@Override
    public CaMailBody getLastMail() {
        // Index 0 is treated as the newest mail.
        return getMail(0);
    }

	@Override
	public int deleteLastMail() {
		// The newest mail is at index 0, as in getLastMail; the ids are read afresh.
		allMailIds = null;
		return deleteMail(0);
	}

	@Override
    public int deleteMail(int idx) {
        int res = -1;

        if (allMailIds == null) {
        	CasMailInfo mailInfo = getEmailInfo();
        	if (mailInfo == null) {
        		sLog.LOGE("delete mail faild,getEmailInfo = NULL,idx = " + idx);
        		return res;
        	} else {
        		allMailIds = mailInfo.awEmailID;
        		if (allMailIds == null) {
        			sLog.LOGE("delete mail faild,awEmailID[] = NULL,idx = " + idx);
        			return res;
        		}
        	}
        }

        if (idx >= 0 && idx < allMailIds.length) {
        	Parcel pInData = Parcel.obtain();
            // The mail id, not the index, is sent to the native delete method.
            pInData.writeLong(allMailIds[idx]);
            Parcel pOutData = Parcel.obtain();
            res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetDelEmail.getValue(), pInData, pOutData);
            sLog.LOGE("delete mail idx = " + idx + " res = " + res);
        } else {
        	sLog.LOGE("delete mail faild,idx = " + idx + "allMailIds.length = " + allMailIds.length);
        }

        return res;
    }

    /**
     * In this class, bValid holds the native result code set by getMailContentById, not a field
     * read from the card.
     */
    private void ConvertMailContent(CasMailContent mailContent, CaMailBody commonMail) {
        if (mailContent == null || commonMail == null) {
            sLog.LOGE("ConvertMailHead() param unvalide :mailContent = " + mailContent + "commonMail = " + commonMail);
            return;
        }

        String Content = "";
        try {
        	Content = new String(mailContent.abContent, ShumaCACharCode);
        } catch(UnsupportedEncodingException e) {
        	e.printStackTrace();
        }

        commonMail.content = Content;
        // A code of 2 selects flashing display; any other value, including 0 for success, selects
        // a popup window.
        if (mailContent.bValid == 2) {
            commonMail.showType = eShowType.Flash;
        } else {
            commonMail.showType = eShowType.PopWin;
        }

        commonMail.params = new HashMap<Integer, Object>();
        // The same code is exposed to callers under key 0, autoboxed to an Integer.
        commonMail.params.put(0, (mailContent.bValid));
    }

    public int setBuyIPPV(CasIppv ippvData) {
        if (ippvData == null) {
        	sLog.LOGE("setBuyIPPV:ippvData = null !!");
        	return -1;
        }

        int res;
        Parcel pInData 	= Parcel.obtain();
        Parcel pOutData = Parcel.obtain();

        // The fields are written as ints in a fixed order that the native side reads positionally,
        // so the order must not change.
        pInData.writeInt(ippvData.wTvsID);
        pInData.writeInt(ippvData.wProductID);
        pInData.writeInt(ippvData.bBookedType);
        pInData.writeInt(ippvData.bBookedInterval);
        pInData.writeInt(ippvData.bIntervalUnit);
        pInData.writeInt(ippvData.wIpptPeriodCount);
        pInData.writeInt(ippvData.wBookedPrice);

        // Exactly eight PIN entries are sent, so abPIN must hold at least eight values, each
        // written as a separate int.
        for (int i = 0; i < 8; i++) {
        	pInData.writeInt(ippvData.abPIN[i]);
        }

        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetBuyIppv.getValue(), pInData, pOutData);

        return res;
    }

    public int getIPPVBuyInfo(CasIppvBuyInfo ippvBuyInfo) {
        int res;
        Parcel pInData  = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // No input values are sent; the reply is read into ippvBuyInfo only on a zero code with
        // data.
        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetIppvBuyInfo.getValue(), pInData, pOutData);
        if (res == 0) {
        	if (pOutData != null && pOutData.dataSize() > 0) {
        		pOutData.setDataPosition(0);
        		ippvBuyInfo.readFromParcel(pOutData);
        	} else {
        		sLog.LOGE("getIPPVBuyInfo ateutData unvalidate : pOutData =" + pOutData);
        	}
        } else {
        	sLog.LOGE("getIPPVBuyInfo faild : res =" + res);
        }

        return res;
    }

    public int queryScardInfo() {
        int res;

        Parcel pInData 	= Parcel.obtain();
        Parcel pOutData = Parcel.obtain();

        // Only triggers the query; any output is ignored and only the code is returned.
        // getSCardInfo issues the same query itself.
        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryScardInfo.getValue(), pInData, pOutData);

        return res;
    }

    public int queryEntitleInfo() {
        int res;
        Parcel pInData 	= Parcel.obtain();
        Parcel pOutData = Parcel.obtain();

        // Triggers the entitlement query with empty input and returns the code alone.
        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryEntitleInfo.getValue(), pInData, pOutData);

        return res;
    }

    public int qeruyIppInfo() {
        int res;
        Parcel pInData  = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // Triggers the IPP query with empty input; output is not read.
        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_QeryIppInfo.getValue(), pInData, pOutData);

        return res;
    }

    private int queryParentInfo() {
		// Makes no native call and always reports success.
		return 0;
    }

    public int getOsdInfo(CasOsdInfo osdInfo) {
        if (osdInfo == null) {
        	sLog.LOGE("getOsdInfo:osdInfo = null !!");
        	return -1;
        }

        int res;
        Parcel pInData  = Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // The OSD data is read into osdInfo only when the call succeeds and returns data;
        // otherwise osdInfo is left untouched.
        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetOsdInfo.getValue(), pInData, pOutData);
        if (res == 0 && pOutData != null && pOutData.dataSize() > 0) {
            pOutData.setDataPosition(0);
            osdInfo.readFromParcel(pOutData);
        }

        return res;
    }

    public int setOsdOvert() {
        int res;
        Parcel pInData 	= Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        // Sends an empty request and returns only the native code.
        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetOsdOver.getValue(), pInData, pOutData);

        return res;
    }

	@Override
    public CaAnnounce getLastAnnounce() {
		// Defers to the base class; no native announcement call is made here.
		return super.getLastAnnounce();
    }

	@Override
    public CaFingerPrint getFingerPrint() {
        int res;
        Parcel pInData 	= Parcel.obtain();
        Parcel pOutData = Parcel.obtain();
        res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_GetFingerPrint.getValue(), pInData, pOutData);
        if (res == 0 && pOutData != null && pOutData.dataSize() > 0) {
            pOutData.setDataPosition(0);
            CasFingerPrint fingerData = new CasFingerPrint();
            CaFingerPrint print = new CaFingerPrint();
            fingerData.readFromParcel(pOutData);
            try {
	        	print.content = new String(fingerData.abFingerPrint, ShumaCACharCode);
	        } catch(UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        }

            print.wDuration = fingerData.wTimeout;
            // Tags the result so the display layer shows it as a fingerprint.
            print.showType  = eShowType.ShowFinger;

            return print;
        } else {
        	return null;
        }
    }

    public int setCasLogPrint(int openFlg) {

        Parcel pInData 	= Parcel.obtain();
        // The flag is passed through as an int; its meaning is set by the native side.
        pInData.writeInt(openFlg);
        Parcel pOutData = Parcel.obtain();

        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetLogPrintFlg.getValue(), pInData, pOutData);

        return res;
    }

	/**
	 * 邮件ID传0表示删除全部邮件
	 */
	@Override
    public int deleteAllMails() {
        // allMailIds is left unchanged, so a following deleteMail still indexes the ids cached
        // before this call.
        Parcel pInData 	= Parcel.obtain();
        // Written as a long, matching the width deleteMail uses for real ids.
        pInData.writeLong(0);
        Parcel pOutData = Parcel.obtain();

        int res = JniCas.callMethod(ShumaMethodToken.ShumaMethod_SetDelEmail.getValue(), pInData, pOutData);
        sLog.LOGE("deleteAllMails ! res = " + res);
        return res;
    }

    //属于CA私有的数据结构
    public static enum FeedingStatus {//The Status of Feeding Card Operation
    	/**
    	 * Each constant carries an explicit code, returned by getValue, that matches its
    	 * declaration position 0 to 5.
    	 */
    	feedingOk(0),
    	feedingReadFail(1),
    	feedingWriteFail(2),
    	feedingInsMcard(3),
    	feedingInsScard(4),
    	feedingNotTimeUp(5);

    	int value;
    	private FeedingStatus(int val) {
    		value = val;
    	}

    	public int getValue() {
    		return value;
    	}
    }

    public static class CaEventType {
        /**
         * Each class is a single bit, so several classes combine with OR. For example, EMAIL | OSD
         * = 0x02 | 0x08 = 0x0A. ALL sets the low 16 bits, and NONE is 0.
         */
        public static final int	CA_MSG_CLASS_NONE        		= 0,
                                CA_MSG_CLASS_ERRMSG    			= 0x00000001,
                                CA_MSG_CLASS_EMAIL     			= 0x00000002,
                                CA_MSG_CLASS_ANOUNCE   			= 0x00000004,
                                CA_MSG_CLASS_OSD       			= 0x00000008,
                                CA_MSG_CLASS_FINGER    			= 0x00000010,
                                CA_MSG_CLASS_IPPV      			= 0x00000020,
                                CA_MSG_CLASS_AV       			= 0x00000040,

                                CA_MSG_CLASS_STB       			= 0x00000080,
                                CA_MSG_CLASS_REGION    			= 0x00000100,
                                CA_MSG_CLASS_UBROADCAST			= 0x00000200,
                                CA_MSG_CLASS_FEED      			= 0x00000400,
                                CA_MSG_CLASS_DETITLE   			= 0x00000800,
                                CA_MSG_CLASS_UPDATE    			= 0x00001000,
                                CA_MSG_FREE_PREVIEW_END			= 0x00002000,
                                CA_MSG_CLASS_ALL       			= 0x0000FFFF;
    }

    public static final class CaErrorType {
        /**
         * Status codes are distinct but not contiguous, and 0 means normal playback. Compare
         * values by name, not by range.
         */
        public static final int CAS_ERROR_NORMAL_PLAY				= 0,

                                CAS_ERROR_STATUS_WATCHLEVEL 		= 1,
                                CAS_ERROR_STATUS_OUTWORKTIME 		= 2,
                                CAS_ERROR_STATUS_PAIRING 			= 3,
                                CAS_ERROR_STATUS_INSERTCARD 		= 5,
                                CAS_ERROR_STATUS_NOENTITLE 			= 6,
                                CAS_ERROR_STATUS_BLACKOUT 			= 7,
                                CAS_ERROR_STATUS_ERRREGION 			= 8,
                                CAS_ERROR_STATUS_NEEDFEED 			= 9,
                                CAS_ERROR_STATUS_NOMONEY 			= 10,

                                CAS_ERROR_STATUS_IPPV_NO_CONFIRM 	= 11,
                                CAS_ERROR_STATUS_IPPV_NO_BOOK 		= 12,
                                CAS_ERROR_STATUS_IPPT_NO_CONFIRM 	= 13,
                                CAS_ERROR_STATUS_IPPT_NO_BOOK 		= 14,

                                CAS_ERROR_STATUS_DATA_INVALID 		= 17,
                                CAS_ERROR_STATUS_FREEZE 			= 19,
                                CAS_ERROR_STATUS_IPP_NEEDCALLBACK 	= 22,
                                CAS_ERROR_STATUS_NOOPER 			= 21,
                                CAS_ERROR_STATUS_FREE_PREVIEWING	= 23,
                                CAS_ERROR_STATUS_BADCARD 			= 24;
    }
}
