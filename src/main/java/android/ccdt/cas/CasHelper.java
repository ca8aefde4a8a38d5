/*
 * Supplies one process-wide CAS helper, built on first use as the vendor subclass that matches the
 * configured category. It also defines the mail, entitlement, announcement, fingerprint and
 * card-info records the helper returns. The base query methods return -1, null or false, and
 * vendor subclasses override the ones they implement. getRandomLocation is a static utility that
 * picks a screen position inside a fixed 1280x720 frame.
 */
package android.ccdt.cas;

import android.ccdt.cas.irdeto.IrdetoCASHelper;
import android.ccdt.cas.shuma.ShumaCASHelper;
import android.ccdt.cas.taixin.TaiXinCASHelper;
import android.ccdt.cas.tongfang.CDCASHelper;
import android.ccdt.config.Config;
import android.ccdt.utils.DvbLog;
import android.content.Context;

import java.util.Date;
import java.util.Map;
import java.util.Random;

//综合类
public abstract class CasHelper {
	/**
	 * A fixed 1280x720 frame used only by getRandomLocation, whatever the real display size is.
	 */
	private static final int SCREEN_H = 720;
	private static final int SCREEN_W = 1280;

	private static final DvbLog 	sLog = new DvbLog(CasHelper.class);
	
	private static CasHelper msInstance = null;
	
	private Context 	mContext = null;

	protected CasHelper() {
		
	}

	/**
	 * A null context on the very first call returns null and creates nothing. After the instance
	 * exists, null is accepted and the current instance is returned.
	 */
	public static CasHelper getInstance(Context ctx) {
		if(msInstance != null) {
			if(ctx != null) {
				msInstance.mContext = ctx;
			}
		} else {
			synchronized (CasHelper.class) {
				// Checked again under the lock; a thread that lost the race only updates the
				// context.
				if(msInstance != null) {
					if(ctx != null) {
						msInstance.mContext = ctx;
					}			
				} else {
					// check
					if(ctx == null) {
						sLog.LOGE("getInstance(), invalid param! ");
						return null;
					}
					
					sLog.LOGI("getInstance(), ===== create CasNotify instance =====  " +
							  "project=" + Config.getInstance().getProjectName() +
							  ", CaCategory=" + Config.getInstance().getCaCategory());
					CasHelper casInst = null;
					// Handles Irdeto, Shuma, CDCAS and TaiXin. AccessCam and every other category
					// log and return null.
					CaCategory caCategory = CaCategory.getEnum(Config.getInstance().getCaCategory()); 				
					
					if(caCategory == CaCategory.IrdetoCAS) {
						casInst = new IrdetoCASHelper();
					} else if(caCategory == CaCategory.ShumaCAS) {
						casInst = new ShumaCASHelper();
					}else if(caCategory == CaCategory.CDCAS) {
						casInst = new CDCASHelper();
					} else if(caCategory == CaCategory.TaiXinCAS) {
						casInst = new TaiXinCASHelper();					
					} else {
						sLog.LOGE("getInstance(), category not support! " +
								  "caCategory=" + caCategory +
								  ", CasName=" + Config.getInstance().getCaCategory());
						return null;
					}
					
					// The instance is published only when initialize returns 0, so a failed
					// attempt leaves the field null and the next call tries again.
					int nRet = casInst.initialize();
					if(nRet != 0) {
						sLog.LOGE("getInstance(), initialize failed! category=" + caCategory + ", ret=" + nRet);
						return null;
					}
					msInstance = casInst;
				}
			}
		}

		// Repeats the context update so every path, including a fresh build, ends holding the
		// caller's non-null context.
		if(msInstance != null && ctx != null) {
			msInstance.mContext = ctx;
		}
		
		return msInstance; 
	}
	
	/**
	 * The default succeeds. A subclass overrides it to prepare vendor state, and a non-zero return
	 * stops the instance from being published.
	 */
	protected int initialize() {
		return 0;
	}
	
	
	///////////////////////////////////////////////////////////////////////////// 
	/**
	 *  显示方式
	 */
	public enum eShowType {
		/**
		 * The codes 0 to 7 are set explicitly, so getValue does not depend on declaration order.
		 */
		ShowIcon(0),		// 显示图标
		HideIcon(1),		// 隐藏图标
		PopWin(2),			// 显示弹出对话框
		HidPopWin(3),		// 隐藏对话框
		ShowFinger(4),		// 显示指纹
		HideFinger(5),		// 隐藏指纹
		Flash(6),			// 闪显
		StopFlash(7);		// 停止闪显
		
		private int value;

		eShowType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
	}
	
	
	// 邮件头部信息(邮件列表)
	public static class CaMailHeader {
		/**
		 * -1 and null mark fields that were not filled in. wDuration has no initializer, so it
		 * starts at 0.
		 */
		public long 	id = -1;		// 邮件ID
		public boolean 	bIsNew = false;	// 是否新邮件
		public Date 	date = null;	// 邮件时间
		public String 	sender = null;	// 邮件发送者
		public int 		bStatus = -1;		// 邮件状态
		public int		wDuration;
		public String 	title = null;	// 邮件主题(邮件标题/简短信息)

		public Map<Integer, Object> params = null;	// 扩展(键值对)
	};

	
	// 邮件
	public static class CaMailBody {
		public long 	id = -1;
		public eShowType showType = null;
		public Date 	date = null;
		public String 	title = null;
		public String 	content = null;
		public int		wDuration;
		public Map<Integer, Object> params = null;	// 扩展(键值对)
	}

	
	// 智能卡授权信息
	public static class CaEntitle {
		public int		type = -1;		// 业务定义
		public int 		id = -1;
		public Map<Integer, Object> params = null;	// 扩展(键值对) -- 备用
	};

	
	// 广播
	public static class CaAnnounce {
		public int 		priority = -1;				// 优先级
		public eShowType showType = null;			// 显示方式
		public String 	content = null;				// 广播内容
		public int		wDuration;
		public Map<Integer, Object> params = null;	// 扩展(键值对)
	};
	

	// 指纹
	public static class CaFingerPrint {
		public String 	content = null;
		public int		wDuration;
		public eShowType showType = null;
	};
		
	// 智能卡状态
	public static class CasInfo {
		public String 	cardSn = null;
		public String 	cardVersion = null;
		public String 	libVersion = null;
		public String 	cardNationality = null;
		public String 	stbNationality = null;
		public Map<Integer, Object> params = null;	// 扩展(键值对) -- 备用
	};
	
	// CA其他类型信息	
	public static class CasOthInfo {
		public int 		type = -1;
		public Map<Integer, Object> params = null;	// 扩展(键值对) -- 备用
	}
	/**
	 * Invalid equals the -1 default of CasOthInfo.type.
	 */
	public static class CasOthInfoType {
		public static final int Invalid 	= -1;
	}
	/////////////////////////////////////////////////////////////////////////////	
	
	//获取邮件总数*******************
	public int getMailCount() {
		// -1 is the base answer when a vendor helper does not override this.
		return -1;
	}		

	// 在屏幕中间区域随机取一个显示坐标
	public static int[] getRandomLocation() {
		int[] org = {0, 0};

		Random mRandom = new Random();
		double x 	   = 0;
		double y 	   = 0;
		
		// nextInt(10) gives 0 to 9, so the offset moves in tenths of a third of the width; n = 9
		// gives 0.9 * 1280 / 3 = 384.
		x = (double)mRandom.nextInt(10) / 10 * SCREEN_W / 3;
		y = (double)mRandom.nextInt(10) / 10 * SCREEN_H / 3;
		
		// The width third is computed in floating point (426.67), while 720 / 3 is the integer
		// 240, so x falls in 426..810 and y in 240..456. Example: n = 9 for both gives {810, 456}.
		org[0] = (int)(SCREEN_W / 3.0 + x);
		org[1] = (int)(SCREEN_H / 3 + y);

		return org;
	}


	///////////////////////////////////////////////////////////////////////////// 
	// 获取所有邮件头信息
	public CaMailHeader[] getMailHeaderList() {
		return null;
	}

	
	// 获取一个邮件
	public CaMailBody getMail(int index) {
		return null;
	}
	
	
	// 获取最新邮件
	public CaMailBody getLastMail() {
		// Passes -1 as the index for the newest mail; how -1 is handled is left to the overriding
		// getMail.
		return getMail(-1); 
	}
	
	
	// 删除一个邮件
	public int deleteMail(int index) {
		return -1; 
	}
	
	
	// 删除所有邮件
	public int deleteAllMails() {
		return -1; 
	}
	
	
	// 删除最新邮件
	public int deleteLastMail() {
		// Uses the same -1 index convention as getLastMail, routed through deleteMail.
		return deleteMail(-1); 
	}
	

	// 获取授权信息
	public CaEntitle getEntitle(int type) {
		return null;
	}
	
	
	// 设置授权信息
	public int setEntitle(int type, CaEntitle obj) {
		return -1;
	}
	
	
	// 获取最新的广播
	public CaAnnounce getLastAnnounce() {
		return null;
	}


	// 获取最新的指纹
	public CaFingerPrint getFingerPrint() {
		return null;
	}


	// 获取智能卡信息
	public CasInfo getCasInfo() {
		return null;
	}

	
	// 其他信息, type 对应注册该类型的辅助helper类
	public CasOthInfo getCasOthInfo(int type) {		
		return null;
	}

	// 获取未读邮件数量
	public int getUnReadMailCnt(){
		return -1;
	}

	// 邮箱是否满
	public boolean isMailBoxFull(){
		return false;
	}

	// 发送数据到智能卡，需要时由上层调用
	public int setTransParentData(int type){
		return -1;
	}
	
	
	// end of class CasHelper
	/////////////////////////////////////////////////////////////////////////////
}
