/*
 * Bridges the generic CAS helper contract to a native conditional-access module. Most operations
 * pack arguments into an android.os.Parcel and call JniCas.callMethod with a token from
 * CDCasMethodToken. On a zero status they rewind the output parcel and let a data object read
 * itself from it. The mailbox operations share the cached id array allMailIds, which
 * getMailHeaderList and deleteMail fill from the mailbox info, so getMail works only after one of
 * them has run and its index refers to that snapshot. Native mail heads and bodies are converted
 * into the generic CaMailHeader and CaMailBody with text decoded as GBK, and PIN digits given as
 * ASCII bytes are sent as numeric ints.
 */
package android.ccdt.cas.tongfang;

import android.ccdt.cas.CasHelper;
import android.ccdt.cas.jni.JniCas;
import android.ccdt.cas.tongfang.data.CasCardInfo;
import android.ccdt.cas.tongfang.data.CasEmailContent;
import android.ccdt.cas.tongfang.data.CasEmailHead;
import android.ccdt.cas.tongfang.data.CasEmailInfo;
import android.ccdt.cas.tongfang.data.CasFingerPrint;
import android.ccdt.cas.tongfang.data.CasIppInfo;
import android.ccdt.cas.tongfang.data.CasIppvBuyDialog;
import android.ccdt.cas.tongfang.data.CasLockService;
import android.ccdt.cas.tongfang.data.CasOsdInfo;
import android.ccdt.cas.tongfang.data.CasParentFeedInfo;
import android.ccdt.cas.tongfang.data.CasSectorInfo;
import android.ccdt.cas.tongfang.data.CasSetConfirmIppv;
import android.ccdt.cas.tongfang.data.CasWorkTime;
import android.ccdt.utils.DvbLog;
import android.os.Parcel;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * CDCA CAS助手类
 * 
 */
public final class CDCASHelper extends CasHelper {

	/**
	 * Charset for every title, body and fingerprint text read from the native side; an unknown
	 * name would make the String constructors throw UnsupportedEncodingException, which the
	 * callers catch and print.
	 */
	private final String TongfangCACharCode="gbk";//通方CA对应的编码格式
	/**
	 * A mail whose title contains this substring makes deleteMail refuse that mail and makes
	 * deleteAllMails refuse everything; those checks decode the title with the platform default
	 * charset, not with the GBK constant.
	 */
	public static final String OTA_MAIL_TITLE_FLAG="../../";//同方软件升级邮件的头部标识 
	
	
	private static DvbLog sLog = new DvbLog(CDCASHelper.class);

	/**
	 * 邮箱中所有邮件的id
	 */
	private long[] allMailIds = null; 
	
	/**
	 * The native init status is returned unchanged; any non-zero value is logged first.
	 */
	@Override
	protected int initialize() {
		// 初始化cas模块
		int ret = JniCas.init();
		if (ret != 0)
			sLog.LOGE("initialize(), initialize failed! ret=" + ret);
		return ret;
	}
	
	/**
	 * 获得邮箱头列表
	 * @return
	 * 		邮箱头列表
	 */
	@Override
	public CaMailHeader[] getMailHeaderList(){
		/**
		 * 先获取邮箱信息CasEmailInfo，然后获取CasEmailHead[]列表，再获取邮件列表
		 */
		CaMailHeader[] mailHeadList = null;//获取的邮件头列表
		// Mailbox info is read from the native side afresh on every call; a failed read returns
		// null and leaves allMailIds as it was.
		CasEmailInfo mailInfor =  getEmailInfo();
		if(mailInfor==null){
			sLog.LOGE("getMailHeaderList() getEmailInfo = NULL");
			return null;
		}
		long [] allIds = mailInfor.awEmailID;//获取所有邮件id
		 // Replaces the cache with this snapshot, even a null array, so later getMail and
		 // deleteMail indexes map to the same ids this list is built from.
		 allMailIds = mailInfor.awEmailID; //用来保存获取到的原始id
		// Sized by bEmailNum, not by the id array; the loop reads allIds[i] for every i below
		// bEmailNum, so the id array must hold at least that many entries, and if it is null every
		// slot stays null.
		mailHeadList = new CaMailHeader[mailInfor.bEmailNum];//构建返回 的邮件头大小
		//获取邮件头的存储类
		if(allIds!=null){
			for(int i=0; i<mailInfor.bEmailNum; i++){
				// Returns null when the native head read fails; ConvertMailHead then logs and
				// leaves the new header with its default fields, so the slot is still filled.
				CasEmailHead oneMailHead=getMailHeadById(allIds[i]);//获取一封邮件
				CaMailHeader oneCommonMailHead = new CaMailHeader();
				ConvertMailHead(oneMailHead, oneCommonMailHead);
				mailHeadList[i] = oneCommonMailHead;

			}
		}
		return mailHeadList;
	}
	
	/**
	 * 获取邮件内容
	 * @param idx
	 * 		需要获取邮件的下标
	 * @return
	 * 		邮件内容
	 */
	@Override
	public CaMailBody getMail(int idx)
	{
		/**
		 * 根据下标取得邮件ID，再根据ID获取邮件内容
		 */
		CaMailBody commonMail = null; //返回的邮件类
		// Checked against the cached ids, which exist only after getMailHeaderList or deleteMail
		// has filled them; with three cached ids, index 3 is rejected.
		if((allMailIds==null) ||idx<0||(idx>=allMailIds.length)){
			sLog.LOGE("getMial faild,idx = " +idx+",allIds.leng = "+(allMailIds == null ? 0 : allMailIds.length));
			return null;
		}
		// Never null: a failed native read is recorded in bValid, which ConvertMailContent then
		// carries into params under key 0.
		CasEmailContent mailContent = getMailContentById(allMailIds[idx]);//根据id获取邮件类
		
		commonMail = new  CaMailBody();
		ConvertMailContent(mailContent,commonMail);
		
		
		return commonMail; 
	}
	
	/**
	 * 获得最新的一封邮件
	 * @return
	 * 		最新一封邮件
	 */
	@Override
	public CaMailBody getLastMail(){
		// Called only to refresh allMailIds; the returned header list is discarded.
		getMailHeaderList();
		// If no ids are cached, or the cached array is empty, getMail rejects index 0 and null is
		// returned.
		CaMailBody lastMail = getMail(0);
		return lastMail;
	}
	
	@Override
	public int deleteLastMail() {
		// The newest mail is at index 0, as in getLastMail; the ids are read afresh.
		allMailIds = null;
		// Because the cache was just cleared, deleteMail reads the id list itself before resolving
		// index 0.
		return deleteMail(0);
	}

	/**
	 * 删除邮箱中的邮件
	 * @param idx
	 * 		要删除邮件的下标
	 * @return
	 * 		成功或失败
	 */
	@Override
	public int deleteMail(int idx){
		
		// Only a null cache triggers a fetch; an existing cache is used as it is, even if the
		// mailbox has changed since it was read.
		if(allMailIds ==null){
			/**
			 * 邮件列表为空，就去获取邮箱信息
			 */
			CasEmailInfo mailInfor = getEmailInfo();
			if(mailInfor ==null){
				sLog.LOGE("delete mail faild,getEmailInfo = NULL,idx = " + idx);
				return -1;
			}
			allMailIds = mailInfor.awEmailID;
			if(allMailIds ==null){
				sLog.LOGE("delete mail faild,awEmailID[] = NULL,idx = " + idx);
				return -1;
			}
		}
		// With five cached ids, indexes 0 to 4 pass and 5 is rejected with -1.
		if((idx<0) || (idx>=allMailIds.length)){
			sLog.LOGE("delete mail faild,idx = " + idx + "allMailIds.length = " + allMailIds.length);
			return -1;
		}
		/**
		 * 若为OTA标题邮件，则不能删除
		 */
		CasEmailHead  emailHead =  getMailHeadById(allMailIds[idx]);
		// A head that cannot be read comes back null and does not block deletion; only a readable
		// title containing the marker does.
		if(emailHead != null && new String(emailHead.abTitle).contains(CDCASHelper.OTA_MAIL_TITLE_FLAG)){
			sLog.LOGE("this is OTA update mail,can not delete here!!");
			return -1;
		}
		
		Parcel pInData = Parcel.obtain();
		// Only the selected id is sent, with no output parcel; allMailIds is not updated after the
		// call.
		pInData.writeLong(allMailIds[idx]);
		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_SetDelEmail.getValue(), pInData, null);
		return result;
	}
	
	/**
	 * 删除所有邮件
	 * 
	 * @return
	 * 		成功或失败
	 */
	@Override
	public int deleteAllMails() {
		Parcel pInData = Parcel.obtain();
		// Id 0 is sent to the same delete method that deleteMail calls with a real id.
		pInData.writeLong(0);
		// 将执行结果数据放入对象
		Parcel pOutData = Parcel.obtain();
		
		/**
		 * 若为OTA标题邮件，则不能删除
		 */
		if ((allMailIds == null && getMailHeaderList() == null) || allMailIds == null) {
			// Reached when nothing is cached and the refresh does not supply ids;
			// getMailHeaderList fills allMailIds as a side effect, so the second test sees the
			// refreshed value.
			return -1;
		}
		// A single marked mail anywhere in the box aborts before the native call, so nothing at
		// all is deleted.
		for(long emailId:allMailIds){
			CasEmailHead  emailHead =  getMailHeadById(emailId);
			if(emailHead != null && new String(emailHead.abTitle).contains(CDCASHelper.OTA_MAIL_TITLE_FLAG)){
				sLog.LOGE("this is OTA update mail,can not delete all here!!");
				return -1;
			}
		}
		
		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_SetDelEmail.getValue(), pInData,
				pOutData);
		return result;		
	}
	/**
	 * 获取智能卡信息
	 * 
	 * @param inCardData
	 *            输出智能卡信息
	 * @return 成功或失败
	 */
	public int getSCardInfo(CasCardInfo inCardData) {
		// The caller's object is filled in place; the return value is only the status.
		if (inCardData == null) {
			sLog.LOGE("getSCardInfo: inCardData = null!!");
			return -1;
		}
		Parcel pInData = Parcel.obtain();
		// 将执行结果数据放入对象
		Parcel pOutData = Parcel.obtain();
		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetScardInfo.getValue(), pInData,
				pOutData);
		// On success with an empty output parcel the object is left untouched, yet 0 is still
		// returned.
		if (result == 0) {
			if (pOutData != null && pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				inCardData.readFromParcel(pOutData);
			} else {
				sLog.LOGE("getSCardInfo:pOutData is unvalidata!!");
			}
		}
		return result;
	}

	/**
	 * 查询智能卡信息
	 * 
	 * @return 成功或失败
	 */
	public int queryScardInfo() {
		// No input and no output parcel are passed, so only the native status comes back.
		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_QeryScardInfo.getValue(), null,
				null);
		return result;
	}

	/**
	 * 查询智能卡权限信息
	 * 
	 * @return 成功或失败
	 */
	public int queryEntitleInfo() {
		// Like queryScardInfo, this returns the status only.
		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_QeryEntitleInfo.getValue(), null,
				null);
		return result;
	}
	
	/**
	 * 查询智能卡IPP信息
	 * 
	 * @return 成功或失败
	 */
	public int queryIppInfo() {
		// Like queryScardInfo, this returns the status only.
		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_QeryIppInfo.getValue(), null, null);
		return result;
	}

	/**
	 * 获取邮箱中邮件数量
	 * 
	 * @return 邮箱中邮件数量
	 */
	@Override
	public int getMailCount() {
		CasEmailInfo mailInfor =  getEmailInfo();
		if(mailInfor==null){
			sLog.LOGE("getMailCount() getEmailInfor = NULL");
			return -1;
		}
		
		// -1 above tells a failed read apart from an empty box, which returns 0.
		return mailInfor.bEmailNum;
	}
	/**
	 * 获取邮箱中未读邮件数量
	 * 
	 * @return 邮箱中未读邮件数量
	 */
	@Override
	public int getUnReadMailCnt(){
		
		CasEmailInfo mailInfor =  getEmailInfo();
		if(mailInfor==null){
			sLog.LOGE("getUnReadMailCnt() mailInfor = NULL");
			return -1;
		}
		
		// Unread count is taken from the same mailbox info read; -1 above again marks a failed
		// read.
		return mailInfor.bNewEmailNum;
	}

	/**
	 * 邮箱是否已满
	 * 
	 * @return 邮箱满返回true
	 */
	@Override
	public boolean isMailBoxFull() {
		CasEmailInfo mailInfor =  getEmailInfo();
		
		// Full means exactly 100 mails; a failed read counts as not full.
		return mailInfor!=null && mailInfor.bEmailNum==100?true:false;
	}
	/**
	 * 设置IPP购买
	 * 
	 * @param confirmIppv
	 *            IPP购买信息
	 * @return 成功或失败
	 */
	public int setBuyIppv(CasSetConfirmIppv confirmIppv){
		if(confirmIppv==null){
			sLog.LOGE("confirmIppv null");
			return -1;
		}
		Parcel in=Parcel.obtain();		
		// The data object decides the field order written into the parcel for the native method.
		confirmIppv.writeToParcel(in);
		return JniCas.callMethod(CDCasMethodToken.CDCAMethod_SetBuyIppv.getValue(), in, null);
	}
	/**
	 * 设置CD Cas透传信息
	 * 
	 * @param wTvsID
	 * @return 成功或失败
	 */
	@Override
	public int setTransParentData(int wTvsID){
		Parcel in=Parcel.obtain();
		// A single int argument is sent, with no output parcel.
		in.writeInt(wTvsID);
		return JniCas.callMethod(CDCasMethodToken
				.CDCAMethod_SetTransParentData.getValue(), in, null);
	} 
    
	/**
	 * 获取购买IPPV弹出框信息
	 * 
	 * @param ippv
	 *            输出IPPV信息
	 * @return 成功或失败
	 */
	public int getIppvBuy(CasIppvBuyDialog ippv){
		// A null argument gets a local object, so whatever is read into it is lost and only the
		// status reaches the caller.
		if(ippv==null){
			ippv=new CasIppvBuyDialog();
		}
		
		Parcel outData = Parcel.obtain();
		int ret = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetIppvBuyInfo.getValue(), null, outData);
		// Rewinds so reading starts at the first field the native side wrote; dataAvail below
		// counts from this position.
		outData.setDataPosition(0);
		// 读取ippv信息
		if(ret == 0 && outData.dataAvail() > 0){
			ippv.readFromParcel(outData);
		}
		
		return ret;
	}
	
	/**
	 * 获取CD CAS 授权信息
	 * 
	 * @param info
	 *          
	 * @return 成功或失败
	 */	
	public int getSectorInfo(CasSectorInfo info){
		 if(info==null){
			 return -1;
		 }
		
		Parcel inData = Parcel.obtain();
		Parcel outData = Parcel.obtain();
		
		// bSector selects which sector is queried, so the caller must set it first; the same
		// object then receives the reply.
		inData.writeInt(info.bSector);
		int ret = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetEntitleInfo.getValue(), inData, outData);
		outData.setDataPosition(0);
		
		if(ret == 0 && outData.dataAvail() > 0){
			info.readFromParcel(outData);
		}
		else{
			sLog.LOGE("getSectorInfo(), return value error!!");
		}
		
		return ret;
	}
	
	/**
	 * 获取CD CAS IPP权限信息
	 * 
	 * @param ippv
	 * 		  
	 * @return 成功或失败
	 */	
	public int getIppInfo(CasIppInfo ippv){
		if(ippv==null){
			return -1;
		}
		Parcel inData = Parcel.obtain();
		Parcel outData = Parcel.obtain();
		
		// As in getSectorInfo, bSector chooses the sector and the same object is filled with the
		// result.
		inData.writeInt(ippv.bSector);
		int ret = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetIppInfo.getValue(), inData, outData);
		outData.setDataPosition(0);
		
		if(ret == 0 && outData.dataAvail() > 0){
			ippv.readFromParcel(outData);
		}
		else{
			sLog.LOGE("getIppInfo(), return value error!!");
		}
		
		return ret;
	}
	
	
	/**
	 * 获取CD CAS OSD信息
	 * 
	 * @param osd
	 *          显示OSD信息
	 * @return 成功或失败
	 */	
	public int getOsdInfo(CasOsdInfo osd){
	    if (osd == null){
	    	// As in getIppvBuy, a null argument is replaced by a local object, so only the status
	    	// is useful to the caller.
	    	osd = new CasOsdInfo();
	    }	    
	    Parcel outData = Parcel.obtain();
		int ret = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetOsdInfo.getValue(), null, outData);
		outData.setDataPosition(0);
		// Unlike getIppvBuy, the object is read whenever the status is 0, without checking that
		// data is available.
		if(ret == 0){
			osd.readFromParcel(outData);
		}else{
			sLog.LOGE("getOsdInfo(), return value error!!");
		}
		return ret;
	}
	
	/**
	 * 获取指纹信息
	 * 
	 * @return 指纹显示信息
	 */
	@Override
	public CaFingerPrint getFingerPrint() {
		// The private overload fills finger, and this method copies the parts it needs into
		// caFinger.
		CasFingerPrint finger = new CasFingerPrint();
		CaFingerPrint caFinger = new CaFingerPrint();
		
		int ret = getFingerPrint(finger);
		if(ret==0){
			try {			
				// bLenth becomes the display duration.
				caFinger.wDuration = finger.bLenth;
				caFinger.showType = eShowType.ShowFinger;
				
				byte [] fingerData = new byte[8];
				// At least 16 bytes are required and the text is taken from bytes 8 to 15; for a
				// 16-byte array, indexes 8 to 15 go to fingerData[0] to fingerData[7], while a
				// shorter array yields null.
				if(finger.abFingerPrint.length <16){
					sLog.LOGE("finger.abFingerPrint.length unvalid! len=" + finger.abFingerPrint.length );
					caFinger = null;	
				}else{
					for(int i=0; i<fingerData.length; i++){
						fingerData[i] = finger.abFingerPrint[i+8];
					}
					caFinger.content = new String(fingerData,TongfangCACharCode);
				}				
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		}
		// A non-zero status returns a CaFingerPrint with default fields, not null.
		return caFinger;
	}
	
	/**
	 * 获取指纹信息
	 * 
	 * @param finger
	 *            指纹显示信息
	 * @return 成功或失败
	 */
	private int getFingerPrint(CasFingerPrint finger){
		
		// The public getFingerPrint always passes its own object, so this branch is not taken from
		// there.
		if(finger==null){
			finger = new CasFingerPrint();
		}
		
		Parcel outData = Parcel.obtain();
		int ret = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetFingerPrint.getValue(), null, outData);
		outData.setDataPosition(0);
		if(ret == 0){
			finger.readFromParcel(outData);
		}else{
			sLog.LOGE("getFingerPrint(), return value error!!");
		}
		return ret;
		
	}
	
	/**
	 * 查询CD CAS 父母信息
	 * 
	 * @param mCasParentFeedInfo
	 *            输出父母信息
	 * @return 成功或失败
	 */	
	public int getParentFeedInfo(CasParentFeedInfo mCasParentFeedInfo){
		int ret = 0;
		if(mCasParentFeedInfo==null){
			return -1;
		}
		
		Parcel inData = Parcel.obtain();
		Parcel outData = Parcel.obtain();
		
		inData.writeInt(mCasParentFeedInfo.bSector);
		// The query runs first with the same two parcels; its status is ignored, and only the
		// second call's status decides the result.
		JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_QeryParentInfo.getValue(), inData, outData);
		
		ret = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetParentFeedInfo.getValue(), inData, outData);
		outData.setDataPosition(0);
		
		if(ret == 0){
			mCasParentFeedInfo.readFromParcel(outData);
		}else{
			sLog.LOGE("getParentFeedInfo(), return value error!!");
		}
		return ret;
	}	
	
	/**
	 * 获取CD CAS 锁定频道
	 * 
	 * @param mCasLockService
	 *            输出锁定频道
	 * @return 成功或失败
	 */	
	public int getLockService(CasLockService mCasLockService){
		 // As in getOsdInfo, a null argument is replaced by a local object, so the caller only
		 // learns the status.
		 if(mCasLockService==null){
			 mCasLockService=new CasLockService();
		 }
		
		 Parcel outData = Parcel.obtain();
		 int ret = JniCas.callMethod(
			CDCasMethodToken.CDCAMethod_GetLockServiceInfo.getValue(), null, outData);
		 outData.setDataPosition(0);
		 if(ret == 0){
		 	mCasLockService.readFromParcel(outData);
		 }else{
			sLog.LOGE("getLockService(), return value error!!");
		 }
		 return ret;
	}

	/**
	 * 验证PIN码
	 * 
	 * @param pin
	 *            PIN码
	 * @return 成功或失败
	 */
	public int pinCheck(final byte[] pin) {
		// A non-null PIN shorter than six bytes is not caught here and would fail at the array
		// read below.
		if (pin == null) {
			return -1;
		}
		Parcel inData = Parcel.obtain();
		// Only the first six bytes are sent, so pin must hold at least six bytes. ASCII digit to
		// value, as in pinChangeSet and ratingChangeSet.
		for (int j = 0; j < 6; j++) {
			inData.writeInt(pin[j] -0x30);
		}

		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_CheckPIN.getValue(), inData, null);
		return result;
	}
	
	/**
	 * 修改PIN码
	 * 
	 * @param oldPIN
	 *        	用户旧PIN码
	 * @param newPIN
	 *            用户新PIN码
	 * @return 成功或失败
	 */
	public int pinChangeSet(final byte[] oldPIN, final byte[] newPIN){
		// Both PINs must be exactly six bytes; anything else returns -1 without a native call.
		if(oldPIN==null||oldPIN.length!=6||newPIN==null||newPIN.length!=6){
			return -1;
		}
		Parcel inData = Parcel.obtain();
		for (int j = 0; j < 6; j++) {
			// The six old digits are written first, then the six new ones; for example '1' (0x31)
			// becomes 1.
			inData.writeInt(oldPIN[j] -0x30);
		}
		for (int j = 0; j < 6; j++) {
			inData.writeInt(newPIN[j] -0x30);
		}
		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_SetSCPassword.getValue(), inData, null);
		return result;
	}
	
	/**
	 * 修改智能卡工作时段
	 * 
	 * @param PIN
	 *            用户PIN码
	 * @param worktime
	 *            工作时段
	 * @return 成功或失败
	 */
	public int workTimeChangeSet(byte[] PIN,byte[] worktime){
		if(worktime==null||worktime.length!=6||PIN==null||PIN.length!=6){
			return -1;
		}
		Parcel inData = Parcel.obtain();
		
		CasWorkTime time=new CasWorkTime();
		// Both arrays are assigned by reference, not copied, and CasWorkTime writes them in its
		// own layout.
		time.abPIN=PIN;
		time.abWorktime=worktime;
		time.writeToParcel(inData);

		int result = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_SetWrokTime.getValue(), inData, null);
		return result;
	}
	
	/**
	 * 修改分级信息
	 * 
	 * @param PIN
	 *            用户PIN码
	 * @param rate
	 *            分级模式
	 * @return 成功或失败
	 */
	public int ratingChangeSet(byte[] PIN,int rate){
		if(PIN==null||PIN.length!=6){
			return -1;
		}
		Parcel inData = Parcel.obtain();
		int res=0;
		// Unlike pinCheck and pinChangeSet, the length 6 is written before the digits, and the
		// rating follows them.
		inData.writeInt(PIN.length);
		for (int j = 0; j < PIN.length; j++) {
			inData.writeInt(PIN[j] -0x30);
		}
		inData.writeInt(rate);			
		res=JniCas.callMethod(CDCasMethodToken.CDCAMethod_SetSCRating.getValue(), inData, null);
		return res;
	}
	
	/******************************************************
	 * 
	 * 以下是Mail 邮件的接口
	 * 说明：
	 *   1、getMailHeadById       通过ID获取对应邮件头
	 *   2、getMailContentById    通过ID获取对应邮件内容
	 *   3、getEmailInfo          获取邮箱信息（有多少邮件、有多少未读，空间使用情况等）并将邮件ID列表返回
	 *   
	 ****************************************************/
	/**
	 * 根据id去获取相应的邮件头部 (id是getEmailInfo函数里获取的)
	 * @param mailId id
	 * @return 返回的邮件头部信息
	 */
	private android.ccdt.cas.tongfang.data.CasEmailHead getMailHeadById(long mailId){
		// Only the id is set here; the native read fills in the remaining fields.
		CasEmailHead mailHead = new CasEmailHead();
		mailHead.dwEmailID = mailId;
		int res = getEmailHead(mailHead);
		// Any non-zero status gives null, which the delete checks treat as having no marked title.
		if(res !=0){
			mailHead = null;
		}		
		return mailHead;
	}
	

	/**
	 * 根据邮件ID去获取邮件内容
	 * 
	 * @param mailId
	 *            邮件ID
	 * @return CasEmailContent
	 */
	public CasEmailContent getMailContentById(long mailId) {
		CasEmailContent mailContent = new CasEmailContent();

		mailContent.dwEmailID = mailId;
		int res = getMailContent(mailContent);
		// The status is stored in bValid so the caller can see a failed read; 0 means the read
		// succeeded.
		mailContent.bValid = res;

		return mailContent;
	}

	

	/**
	 * 获取邮件头信息
	 * 
	 * @param mailHead
	 *            CasEmailHead，需要里面已经设置好唯一的ID：dwEmailID
	 * @return 结果：-1 - error 0 - right
	 */
	private int getEmailHead(CasEmailHead mailHead) {
		int res = -1;
		if (mailHead == null) {
			sLog.LOGE("getEmailHead: mailHead = null!!");
			return res;
		}

		Parcel pInData = Parcel.obtain();
		// 将执行结果数据放入对象
		Parcel pOutData = Parcel.obtain();
		// 写入邮件ID
		pInData.writeLong(mailHead.dwEmailID);

		res = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetEmailHead.getValue(), pInData,
				pOutData);
		// 读取信息
		if (res == 0) {
			// An empty reply leaves the head as constructed, yet the success status is still
			// returned.
			if (pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				mailHead.readFromParcel(pOutData);
			}
		}
		return res;
	}

	/**
	 * 获取邮件内容
	 * 
	 * @param mailContent
	 *            邮件内容，1.需要设置好邮件ID： dwEmailID 2.其他参数不需要设置
	 * @return 0：成功 其他为错误码
	 */
	private int getMailContent(CasEmailContent mailContent) {
		int res = -1;
		if (mailContent == null) {
			sLog.LOGE("getMailContent: mailContent = null!!");
			return res;
		}
		Parcel pInData = Parcel.obtain();
		// 将执行结果数据放入对象
		Parcel pOutData = Parcel.obtain();
		// 写入邮件ID
		pInData.writeLong(mailContent.dwEmailID);
		res = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetEmailContent.getValue(),
				pInData, pOutData);
		// 读取信息
		if (res == 0) {
			if (pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				mailContent.readFromParcel(pOutData);
			}
		}
		return res;
	}


	/**
	 * 获取邮箱信息
	 * 
	 * @return CasEmailInfo
	 */
	private CasEmailInfo getEmailInfo() {
		CasEmailInfo emailInfo = new CasEmailInfo();
		// The overload returns the status, and any non-zero status turns into null for the
		// callers.
		int res = getEmailInfo(emailInfo);
		if(res !=0){
			emailInfo = null;
		}
		return emailInfo;
	}
	
	/**
	 * 获取邮箱信息------内部调用
	 * @param emailInfo
	 * @return 0：成功 其他为错误码
	 */
	private int getEmailInfo(CasEmailInfo emailInfo) {
		int res = -1;
		if (emailInfo == null) {
			sLog.LOGE("getEmailInfo: emailInfo = null!!");
			return res;
		}
		Parcel pInData = Parcel.obtain();
		// 将执行结果数据放入对象
		Parcel pOutData = Parcel.obtain();

		// The input parcel is sent empty; the mailbox info arrives in pOutData.
		res = JniCas.callMethod(
				CDCasMethodToken.CDCAMethod_GetEmailInfo.getValue(), pInData,
				pOutData);
		// 读取信息
		if (res == 0) {
			if (pOutData.dataSize() > 0) {
				pOutData.setDataPosition(0);
				emailInfo.readFromParcel(pOutData);
			}
		}
		return res;
	}
	
	/**********************************************************
	 * 
	 * 以下的是内部函数，使用者不需要关心
	 * 
	 **********************************************************
	 */
	private void ConvertMailHead(CasEmailHead oneMailHead,CaMailHeader commonMailHead){
		if (oneMailHead == null || commonMailHead == null) {
			sLog.LOGE("ConvertMailHead() param unvalide :oneMailHead = "
					+ oneMailHead + "commonMailHead = " + commonMailHead);
			return;
		}
		
		// The year comes from the first two bytes, the high byte shifted left by 8 and the low
		// byte masked to unsigned; for example 0x01,0x02 gives 258. Month, day, hour, minute and
		// second follow as plain decimals.
		String sTime = (oneMailHead.abCreateTime[0]<<8|oneMailHead.abCreateTime[1]&0xff)+"-"+oneMailHead.abCreateTime[2]+"-"+oneMailHead.abCreateTime[3]+" "+oneMailHead.abCreateTime[4]+":"+oneMailHead.abCreateTime[5]+":"+oneMailHead.abCreateTime[6];
		// kk reads the hour of day in its 1 to 24 form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		// If parsing fails, the current time set here is kept as the mail date.
		Date date = new Date();
		try {
			date = sdf.parse(sTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// Only bNew equal to 1 marks the mail as new.
		commonMailHead.bIsNew = oneMailHead.bNew==1?true:false;
		commonMailHead.date = date;
		commonMailHead.sender = "";//不提供发件人
		commonMailHead.id = oneMailHead.dwEmailID;
		// The importance byte is copied into bStatus unchanged.
		commonMailHead.bStatus = oneMailHead.bImportance;
		String title = "";
		try {
			title = new String(oneMailHead.abTitle,TongfangCACharCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}//邮件抬头
		commonMailHead.title = title;

	}
	
	
	private void ConvertMailContent(CasEmailContent mailContent,CaMailBody commonMail){
		if (mailContent == null || commonMail == null) {
			sLog.LOGE("ConvertMailHead() param unvalide :mailContent = "
					+ mailContent + "commonMail = " + commonMail);
			return;
		}
		String Content ="";
		try {
			Content = new String(mailContent.abContent,TongfangCACharCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		commonMail.content = Content;
		// Every body is shown as a popup, and params key 0 holds the native read status recorded
		// in bValid.
		commonMail.showType = eShowType.PopWin;
		commonMail.params = new HashMap<>();
		commonMail.params.put(0, mailContent.bValid);

	}
}
