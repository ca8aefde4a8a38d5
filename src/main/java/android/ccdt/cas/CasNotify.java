/*
 * Supplies one process-wide CA notification source, built on first use as the vendor subclass that
 * matches the configured category. A single listener receives its card, entitlement, mail,
 * announcement and fingerprint events. CaMessageInfo carries each event's id, priority, parameters
 * and the category it came from. CaMessageListener has empty default callbacks, so a listener
 * overrides only the events it needs.
 */
package android.ccdt.cas;

import android.ccdt.cas.accesscam.AccessCamCASNotify;
import android.ccdt.cas.irdeto.IrdetoCASNotify;
import android.ccdt.cas.shuma.ShumaCASNotify;
import android.ccdt.cas.taixin.TaiXinCASNotify;
import android.ccdt.cas.tongfang.CDCASNotify;
import android.ccdt.config.Config;
import android.ccdt.utils.DvbLog;
import android.content.Context;

import java.util.Map;

public class CasNotify {

	private static final DvbLog 	sLog = new DvbLog(CasNotify.class);

	private static CasNotify msInstance = null;

	/**
	 * Replaced on every getInstance call that passes a non-null context, so it holds the most
	 * recent caller's context.
	 */
	protected Context mContext = null;

	/**
	 * Null until setMessageListener is called. It holds one listener, not a list.
	 */
	protected CaMessageListener mCaMessageListener = null;

	protected CasNotify() {
	
	}

	/**
	 * The first call needs a non-null context. The instance is published only after initialize
	 * returns 0, so a failed call is retried on the next one. A thread that loses the race under
	 * the lock only updates the context.
	 */
	public static CasNotify getInstance(Context ctx) {
		if(msInstance != null) {
			if(ctx != null) {
				msInstance.mContext = ctx;
			}
		} else {
			synchronized (CasNotify.class) {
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
					CasNotify casInst = null;
					// Unlike CasHelper and CasEventDescription, this also handles AccessCam,
					// alongside Irdeto, Shuma, CDCAS and TaiXin; any other category returns null.
					CaCategory caCategory = CaCategory.getEnum(Config.getInstance().getCaCategory());
					if(caCategory == CaCategory.IrdetoCAS) {
						casInst = new IrdetoCASNotify();
					} else if(caCategory == CaCategory.ShumaCAS) {
						casInst = new ShumaCASNotify();
					}else if(caCategory == CaCategory.CDCAS) {
						casInst = new CDCASNotify();
					} else if(caCategory == CaCategory.TaiXinCAS) {
						casInst = new TaiXinCASNotify();
					} else if (caCategory == CaCategory.AccessCam) {
						casInst = new AccessCamCASNotify();
					} else {
						sLog.LOGE("getInstance(), category not support! " +
								"caCategory=" + caCategory +
								", CasName=" + Config.getInstance().getCaCategory());
						return null;
					}

					int nRet = casInst.initialize();
					if(nRet != 0) {
						sLog.LOGE("getInstance(), initialize failed! category=" + caCategory + ", ret=" + nRet);
						return null;
					}
					msInstance = casInst;
				}
			}
		}

		// Ensures every return path, including a fresh build, leaves the caller's non-null context
		// in place.
		if(msInstance != null && ctx != null) {
			msInstance.mContext = ctx;
		}

		return msInstance;
	}
	
	/**
	 * The default succeeds; a vendor subclass that returns non-zero stops the instance from being
	 * published.
	 */
	protected int initialize() {
		return 0;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Callback 接口定义
	public static class CaMessageInfo {
		public int 			msgId = -1;			// 消息的类型，是一个枚举数据。
		public int 			priority = -1;		// 消息的优先级。
		public Integer[] 	params = null;		// 消息的参数。
		public String 		description = null;	// 消息的文字描述信息。(非必须)
		public Map<Integer, Object> extParams = null;	// 扩展(键值对) -- 备用
		
		/**
		 * final, so it can be set only through the constructor and stays fixed for the message's
		 * lifetime.
		 */
		public final int 	caCategory; 		// 创建对象时必须初始化, 消息所属的CAS


		public CaMessageInfo(int caCate) {
			caCategory = caCate;
		}
	};
	
	
	// 回调接口
	public static class CaMessageListener {
		/**
		 * 清除所有的Notify显示消息
		 */
		public void onClearAllNotify() {}
		
		
		/**
		 * 智能卡已就绪(智能卡已插入并处于可用状态)
		 */
		public void onSmartCardReady(CaMessageInfo caMessageInfo) {}
		
		
		/**
		 * 智能卡不存在(未插入智能卡)
		 */
		public void onSmartCardNotExist(CaMessageInfo caMessageInfo) {}
		
		
		/**
		 * 智能卡不匹配（主要是厂家和项目不匹配）
		 */
		public void onSmartCardNotRecognize(CaMessageInfo caMessageInfo) {}
		
		
		/**
		 * 智能卡被反插
		 */
		public void onSmartCardReverse(CaMessageInfo caMessageInfo) {}
		
		
		/**
		 * 当播放区域码不正确时，回调该事件，并提示用户。
		 */
		public void onRegionNotMatch(CaMessageInfo caMessageInfo) {}
		
		
		/**
		 * 播放成人频道，且智能卡已对该成人节目进行授权时，回调该事件（用于取消子母锁）。
		 */
		public void onProgramEntitled(CaMessageInfo caMessageInfo) {}
		

		/**
		 * 播放被限制的节目、子母锁等没有权限节目时，回调该事件（用于输入子母密码）。
		 */
		public void onProgramNotEntitled(CaMessageInfo caMessageInfo) {}
		

		/**
		 * 当钱包金额变0值时，回调该事件，钱包密码可能被锁定，需要插卡器解锁。
		 */
		public void onWalletEmpty(CaMessageInfo caMessageInfo) {}
		

		/**
		 * 当播放限制级别比较大的节目，即家长等级设置不符合当前节目限制等级时，回调本事件。
		 */
		public void onParentRatingNotMatch(CaMessageInfo caMessageInfo) {}
		

		/**
		 * 当有新的邮件到达时，回调本事件， caMessageInfo.params = [1]{参数1：未读邮件数目}.
		 */
		public void onEMailArrival(CaMessageInfo caMessageInfo) {}
		

		/**
		 * 当有新的广播到达时，回调本事件， caMessageInfo.params = [1]{参数1：剩余广播数目}.
		 */
		public void onAnnouceArrival(CaMessageInfo caMessageInfo) {}


		/**
		 * 当有新的指纹到达时，回调本事件， caMessageInfo.params = [1]{参数1：未读指纹数目}.
		 */
		public void onFingerArrival(CaMessageInfo caMessageInfo) {}
		

		/**
		 * 显示通用消息，具体消息通过caMessageInfo.msgId表示。
		 */
		public void onCasNotifyShow(CaMessageInfo caMessageInfo) {}
		

		/**
		 * 关闭显示的通用消息。
		 */
		public void onCasNotifyHide() {}


		/**
		 * 消息发生
		 */
		public void onMessageOccur(CaMessageInfo caMessageInfo) {}
		
	};

	
	/**
	 *设置CA相关消息监听
	 *
	 *@param listener 消息监听回调对象
	 */
	public void setMessageListener(CaMessageListener listener) {
		// 设为新值 (该实现类实例唯一, 仅以最后设置的 listener 为准)
		sLog.LOGD("setMessageListener(), set listener! new=" + listener + ", old=" + mCaMessageListener);
		// A second call replaces the first listener, and passing null clears it. The log line
		// above prints both the new and the old value.
		mCaMessageListener = listener;
	}

	/////////////////////////////////////////////////////////////////////////////	
	// end of class CasNotify
}
