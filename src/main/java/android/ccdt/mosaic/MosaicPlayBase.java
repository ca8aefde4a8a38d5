/*
 * Base for the two mosaic singletons, capture and player: it keeps an ordered program cursor, cuts
 * it into pages the size of the current layout, and tracks the focused slot. It also keeps a
 * per-page snapshot cache and a global one, while subclasses supply the open, close, start, stop,
 * page and focus hooks. Public calls follow open, start, stop, close order: open creates the
 * worker handler, and start loads the list and posts the first page refresh. Layout controller
 * callbacks and, optionally, keys become delayed handler messages, each replacing any pending
 * message of the same id, so rapid input collapses into one page switch, focus change or
 * full-screen request. On the handler, switchPage rebuilds the page maps and calls the subclass
 * hooks, and events reach the application through a wrapper that can also record the last focus.
 */
package android.ccdt.mosaic;

import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.ccdt.dvb.provider.utils.CursorToData;
import android.ccdt.mosaic.data.MosaicKeyEvent;
import android.ccdt.mosaic.data.MosaicPlayFailReason;
import android.ccdt.mosaic.data.MosaicService;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//所有时间单位为毫秒。

/**分屏播放基类。 */
public abstract class MosaicPlayBase {

	/**
	 * Public methods lock the instance, handler messages lock the instance and then mHandlerMutex, and the snapshot
	 * caches lock mSnapshotMutex. Every on* hook returns 0 for success.
	 */
	private final static DvbLog sLog = new DvbLog(MosaicPlayBase.class);

	/** 最近一次焦点所在的分屏窗口 */
	private static String KEY_LastFocus_SlotIdx = "MosaicPlayBase.LastFocus.SlotIdx";
	/** 最近一次焦点对应的节目服务key */
	private static String KEY_LastFocus_ServKey = "MosaicPlayBase.LastFocus.ServKey";

	/** 同时只能存在一个 MosaicCapture 对象 */
	private static MosaicPlayBase msInstanceCapture = null;
	/** 同时只能存在一个 MosaicPlayer 对象 */
	private static MosaicPlayBase msInstancePlayer = null;

	/** 当前播放窗口矩形 */
	private StWindowRect mCurrentPlayRect;
	/** 底层按键处理处理。如果为true，使用当前线程，否则使用消息队列的方式。 */
	private boolean mKeyProcSync = true;
	/** 分屏类型 */
	private MosaicType mType = null;
	/** 分屏实例是否已经调用初始化 */
	private boolean mbOpened = false;
	/** 分屏实例是否已经开始播放 */
	private boolean mbStarted = false;
	/** 上下文 */
	private Context mContext = null;
	/** 事件监听器 */
	private EventListener mListener = null;

	/** 消息处理器互斥量 */
	private Integer mHandlerMutex = new Integer(0);
	/** 消息处理器 */
	private Handler mHandler = null;

	/** 当前分屏第一个窗口对应的节目列表位置 */
	private int mCurPagePosi = 0;
	/** 当前分屏数量 */
	private int mCurPageSlot = 0;
	/** 节目列表 */
	private Cursor mProgramList = null;
	/** 打开时传入的自定义节目列表 */
	private Cursor mCustomProgramList = null;
	/** 节目ID：mosaicServKey--------realServKey映射表 */
	private Map<Integer, Integer> mServiceMap = new HashMap<Integer, Integer>();
	/** 节目位置映射表。key=servKey, val=mProgramList中的positon */
	private Map<Integer, Integer> mServPosiMap = new HashMap<Integer, Integer>();
	/** 分屏布局控制器 */
	private MosaicLayoutCtrl mLayoutCtrl = new MosaicLayoutCtrl();

	/** 分屏节目服务类型 */
	private int mMosaicServType = 1;
	/** 当前页面服务列表 */
	private Map<Integer, MosaicService> mPageServices = new HashMap<Integer, MosaicService>();
	/** 当前页面服务ID映射表 slotIdx--servKey */
	private Map<Integer, Integer> mPageServKeyMap = new HashMap<Integer, Integer>();
	/** 当前页面服务信息表 slotIdx--servInfo */
	private Map<Integer, ContentValues> mPageServInfos = new HashMap<Integer, ContentValues>();

	/** 是否记录最后一次焦点 */
	private boolean mbRecordLastFocus = false;
	/** 固定焦点视频窗口 */
	private StWindowRect mFixFocusVideoRect = null;
	/** 焦点跟随位置，是否进行焦点大小扩增 */
	private boolean mIsBlitPlayRect = false;
	/** 如果需要进行扩增，倍率，相对于边框宽度，0表示不扩增。 */
	private double mBlitPlayRectRate = 0.0;
	/** 是否允许聚焦即播 */
	private boolean mbEnableFocusPlay = true;

	/** 分屏截图缓存互斥量 */
	private Integer mSnapshotMutex = 0;
	/** 全局分屏截图缓存容量，0表示当前只保存会被屏幕显示的截图。>0表示全局缓存最多保存的截图数量。 */
	private int mSnapshotCacheCapability = 0;
	/** 分屏截图缓存存活期，单位毫秒，当前至少为10分钟 */
	private long mSnapshotAliveTimeMs = 15 * 60 * 1000;
	/** 分屏截图缓存，该缓存只限于当前分屏内，缓存的截图不会多用 */
	private Map<Integer, Bitmap> mSnapshotCache = new HashMap<Integer, Bitmap>();
	/**
	 * 全局截图缓存
	 * 使用List的原因：为了方便按照时间排序。
	 * 缓存数量受 mSnapshotCacheCapability 限制，超过存活期的截图在切换页面时释放。
	 */
	private List<SnapshotShell> mGlobalSnapshotCache = new LinkedList<SnapshotShell>();

	/** 事件监听器包装类 */
	private EventListener mEventListenWrapper = new EventListener() {
		@Override
		public void onPreChangePage(int direction) {
			// Each forwarding method copies mListener into a local first, so the null check and
			// the call see the same reference even if close() clears the field in between; with no
			// listener the event is simply dropped.
			EventListener listener = mListener;
			if (listener != null) {
				listener.onPreChangePage(direction);
			}
		}

		@Override
		public void onChangePage(Map<Integer, MosaicService> servList) {
			EventListener listener = mListener;
			if (listener != null) {
				listener.onChangePage(servList);
			}
		}

		@Override
		public void onChangeFocus(int slotIdx, StWindowRect slotRect, StWindowRect playRect) {
			EventListener listener = mListener;
			if (listener != null) {
				listener.onChangeFocus(slotIdx, slotRect, playRect);
			}

			// 保存最后一次焦点数据
			if (mbRecordLastFocus) {
				// When recording is on, the focused slot and the mosaic service key shown there
				// are written to DvbSystem settings, and start() reads them back when
				// resumeLastFocus is set. A slot with no key in mPageServKeyMap, such as one left
				// empty by switchPage, is logged and not stored.
				Integer servKey = mPageServKeyMap.get(slotIdx);
				if (slotIdx >= 0 && servKey != null && servKey >= 0 && mContext != null) {
					sLog.LOGD("onChangeFocus(), record last focus. slotIdx=" + slotIdx + ", servKey=" + servKey);
					DvbSystem.putInt(mContext.getContentResolver(),
							KEY_LastFocus_SlotIdx, slotIdx);
					DvbSystem.putInt(mContext.getContentResolver(),
							KEY_LastFocus_ServKey, servKey);
				} else {
					sLog.LOGE("onChangeFocus(), record last focus failed! slotIdx=" + slotIdx
					        + ", servKey=" + servKey + ", context=" + mContext);
				}
			}
		}

		@Override
		public void onFullScreenPlay(int servKey) {
			EventListener listener = mListener;
			if (listener != null) {
				listener.onFullScreenPlay(servKey);
			}
		}

		@Override
		public void onDrawSnapshot(int slotIdx, StWindowRect rect, Bitmap snapshot) {
			EventListener listener = mListener;
			if (listener != null) {
				listener.onDrawSnapshot(slotIdx, rect, snapshot);
			}
		}

		@Override
		public void onSnapshotFailed(int slotIdx, StWindowRect rect) {
			EventListener listener = mListener;
			if (listener != null) {
				listener.onSnapshotFailed(slotIdx, rect);
			}
		}

		@Override
		public void onEraseSnapshot(int slotIdx, StWindowRect rect) {
			EventListener listener = mListener;
			if (listener != null) {
				listener.onEraseSnapshot(slotIdx, rect);
			}
		}

		@Override
		public void onPlayOk(int slotIdx, StWindowRect rect) {
			EventListener listener = mListener;
			if (listener != null) {
				listener.onPlayOk(slotIdx, rect);
			}
		}

		@Override
		public void onPlayFailed(int slotIdx, StWindowRect rect, MosaicPlayFailReason reason) {
			EventListener listener = mListener;
			if (listener != null) {
				listener.onPlayFailed(slotIdx, rect, reason);
			}
		}
	};

	/** 布局控制器回调 */
	private MosaicLayoutCtrl.EventListener mLayoutCtrlListener = new MosaicLayoutCtrl.EventListener() {
		@Override
		public void onTurnToNextPage() {
			// The page is not switched here: the application is warned through onPreChangePage and
			// a NextPage message is posted for one second later. Removing any pending SwitchPage
			// first means several page turns within that second collapse into a single move,
			// because the step is computed from mCurPagePosi when the message runs.
			sLog.LOGD("onTurnToNextPage(), refresh page");
			if (!isStarted()) {
				sLog.LOGE("onTurnToNextPage(), ignore for status! mbOpened=" + mbOpened + ", mbStarted=" + mbStarted);
				return;
			}

			// 通知分屏窗口下一页即将切到
			mEventListenWrapper.onPreChangePage(1);

			Handler handler = mHandler;
			if (handler != null) {
				// 如果已经存在切换到下一页消息，移除
				handler.removeMessages(MsgId.SwitchPage);
				Message msg = handler.obtainMessage(MsgId.SwitchPage, SwitchPageType.NextPage);
				handler.sendMessageDelayed(msg, MsgDelay.SwitchPage);
			} else {
				sLog.LOGE("onTurnToNextPage(), invalid handle! handler=" + handler);
			}
		}

		@Override
		public void onTurnToPrevPage() {
			// Mirror of onTurnToNextPage with direction -1 and a PrevPage message; since a pending
			// NextPage is removed too, the last direction pressed within the delay is the one
			// applied.
			sLog.LOGD("onTurnToPrevPage(), refresh page");
			if (!isStarted()) {
				sLog.LOGE("onTurnToPrevPage(), ignore for status! mbOpened=" + mbOpened + ", mbStarted=" + mbStarted);
				return;
			}

			// 通知分屏窗口上一页即将切到
			mEventListenWrapper.onPreChangePage(-1);

			Handler handler = mHandler;
			if (handler != null) {

				// 如果已经存在切换到上一页消息，移除
				handler.removeMessages(MsgId.SwitchPage);
				Message msg = handler.obtainMessage(MsgId.SwitchPage, SwitchPageType.PrevPage);
				handler.sendMessageDelayed(msg, MsgDelay.SwitchPage);
			} else {
				sLog.LOGE("onTurnToPrevPage(), invalid handle! handler=" + handler);
			}
		}

		@Override
		public void onChangeFocus(int slotIdx) {
			// The application hears the new focus at once, while the subclass is told only after
			// the 300 ms FocusChange delay and only if focus is still on that slot. While a page
			// switch is pending no focus message is posted at all, because switchPage itself
			// notifies the subclass of the focus after building the page.
			sLog.LOGD("onChangeFocus(), change focus! slotIdx=" + slotIdx);
			if (!isStarted()) {
				sLog.LOGE("onChangeFocus(), ignore for status! mbOpened=" + mbOpened + ", mbStarted=" + mbStarted);
				return;
			}

			// 通知分屏窗口焦点变化
			notifyFocusChange(slotIdx, true, false);

			Handler handler = mHandler;
			if (handler != null) {
				// 如果正在切换分屏，忽略焦点变化消息
				if (mHandler.hasMessages(MsgId.SwitchPage)) {
					sLog.LOGW("is switching page,ignore focus change!");
				} else {

					// 添加焦点变化监听
					handler.removeMessages(MsgId.FocusChange);
					Message msg = handler.obtainMessage(MsgId.FocusChange, slotIdx, 0);
					handler.sendMessageDelayed(msg, MsgDelay.FocusChange);
				}
			} else {
				sLog.LOGE("onChangeFocus(), invalid handle! handler=" + handler);
			}
		}

		@Override
		public void onFullScreenPlay(int slotIdx) {
			// Full-screen play is deferred by 500 ms; when the message runs, the handler checks
			// that focus is still on this slot before mapping the slot to a real service key and
			// telling the application.
			if (!isStarted()) {
				sLog.LOGE("onFullScreenPlay(), ignore for status! mbOpened=" + mbOpened + ", mbStarted=" + mbStarted);
				return;
			}
			sLog.LOGD("onFullScreenPlay(), full screen play! slotIdx=" + slotIdx);

			Handler handler = mHandler;
			if (handler != null) {

				// 如果已经存在全屏播放消息，移除
				handler.removeMessages(MsgId.FullScreenPlay);
				Message msg = handler.obtainMessage(MsgId.FullScreenPlay, slotIdx, 0);
				handler.sendMessageDelayed(msg, MsgDelay.FullScreenPlay);
			} else {
				sLog.LOGE("onFullScreenPlay(), invalid handle! handler=" + handler);
			}
		}
	};

	/** 消息ID */
	private static final class MsgId {
		/** 按键事件 */
		public static final int KeyEvent = 0;
		/** 分屏切换消息 */
		public static final int SwitchPage = 1;
		/** 焦点变化消息：如果分屏在切换阶段，忽略焦点变化事件 */
		public static final int FocusChange = 2;
		/** 全屏播放消息：只有当焦点仍在该窗口时才全屏播放 */
		public static final int FullScreenPlay = 3;
	}

	/** 消息延迟 */
	private static final class MsgDelay {
		/** 按键事件 */
		public static final int KeyEvent = 300;
		/** 分屏切换消息 */
		public static final int SwitchPage = 1000;
		/** 焦点变化消息：如果分屏在切换阶段，忽略焦点变化事件 */
		public static final int FocusChange = 300;
		/** 全屏播放消息：只有当焦点仍在该窗口时才全屏播放 */
		public static final int FullScreenPlay = 500;
	}

	/** 切换方向 */
	private enum SwitchPageType {
		/** 向前切换一页 */
		NextPage,
		/** 向后切换一页 */
		PrevPage,
		/** 按照当前页索引刷新一页 */
		RefreshPage,
	}

	/**
	 * 保存的分屏截图信息
	 * 注：因为有回收问题，所以在释放时，置空，防止应用层多次去回收的异常错误。
	 */
	private static final class SnapshotShell {
		/** 直播服务标识 */
		public StServiceIdent servIdent = null;
		/** 截图 */
		public Bitmap bitmap = null;
		/** 时间戳 */
		public long timestamp = 0;

		@Override
		public String toString() {
			return "{servIdent=" + servIdent + ", timestamp=" + timestamp + ", bitmap=" + bitmap + "}";
		}
	}

	/** 分屏类型 */
	public enum MosaicType {
		/** 分屏状态捕获 */
		Capture,
		/** 分屏播放 */
		Player,
	}

	/** 分屏基类事件监听器 */
	public static class EventListener {

		/**
		 * 事件回调：分屏窗口下一页即将切到
		 * @param direction 1=向后翻一页，-1=向前翻一页
		 */
		public void onPreChangePage(int direction) {
		}

		/**
		 * 事件回调：分屏窗口改变
		 * @param servList 当前分页服务列表
		 */
		public void onChangePage(Map<Integer, MosaicService> servList) {
		}

		/**
		 * 事件回调：焦点变化
		 * @param slotIdx 目标焦点窗口
		 * @param slotRect 目标窗口矩形
		 * @param playRect 视频播放窗口矩形
		 */
		public void onChangeFocus(int slotIdx, StWindowRect slotRect, StWindowRect playRect) {
		}

		/**
		 * 事件回调：全屏播放
		 * @param servKey 真实服务ID
		 */
		public void onFullScreenPlay(int servKey) {
		}

		/**
		 * 事件回调：绘制某窗口截图
		 * @param slotIdx 目标分屏窗口索引
		 * @param rect 窗口矩形
		 * @param snapshot 截图
		 */
		public void onDrawSnapshot(int slotIdx, StWindowRect rect, Bitmap snapshot) {
		}

		/**
		 * 事件回调：清除某窗口内容
		 * @param slotIdx 目标分屏窗口索引
		 * @param rect 目标分屏窗口矩形
		 */
		public void onEraseSnapshot(int slotIdx, StWindowRect rect) {
		}

		/**
		 * 事件回调：获取分屏截图失败
		 * @param slotIdx 目标分屏窗口索引
		 * @param rect 目标分屏窗口矩形，如果有效
		 */
		public void onSnapshotFailed(int slotIdx, StWindowRect rect) {
		}

		/**
		 * 事件回调：play回调OK
		 * @param slotIdx 目标分屏窗口索引
		 * @param rect 窗口矩形
		 */
		public void onPlayOk(int slotIdx, StWindowRect rect) {
		}

		/**
		 * 事件回调：play回调NG
		 * @param slotIdx 目标分屏窗口索引
		 * @param rect 窗口矩形
		 * @param reason 失败原因
		 */
		public void onPlayFailed(int slotIdx, StWindowRect rect, MosaicPlayFailReason reason) {
		}
	}

	/** 打开可选参数 */
	public static final class OpenOptionalParam {
		/** 是否允许对焦窗口自动播放 */
		public boolean bEnableFocusPlay = true;
		/** 如果True，会自动记录最后一次焦点。 */
		public boolean recordLastFocus = false;
		/** 设置焦点窗口的播放窗口矩形固定。该参数优先级最高 */
		public StWindowRect fixFocusVideoRect = null;
		/** 焦点截图多扩张一圈。该参数优先级次之。 */
		public boolean isBlitPlayRect = false;
		/** 如果需要进行扩增，倍率，相对于边框宽度，只有正数有效。 */
		public double blitPlayRectRate = -1;
		/** 自定义显示服务列表，优先判断该参数有效性，如果不存在有效列表，根据 mosaicServiceType 查询该服务类型下的所有分屏。 */
		public Cursor mosaicServiceList = null;
		/** 将查询该类型的全部服务作为分屏服务列表。如果 mosaicServiceList 有效，使用 mosaicServiceList。 */
		public int mosaicServiceType = 1;

		/** 截图缓存容量，如果小于当前布局分屏数量，以分屏数量为准进行缓存。 */
		public int snapshotCacheCapability = 0;
		/** 缓存存活期，单位毫秒，当前至少为10分钟 */
		public int snapshotAliveTimeMs = 15 * 60 * 1000;

		@Override
		public String toString() {
			return "{bEnableFocusPlay=" + bEnableFocusPlay
					+ ", recordLastFocus=" + recordLastFocus
					+ ", fixFocusVideoRect=" + fixFocusVideoRect
					+ ", isBlitPlayRect=" + isBlitPlayRect
					+ ", blitPlayRectRate" + blitPlayRectRate
					+ ", mosaicServiceList=" + mosaicServiceList
					+ ", mosaicServiceType=" + mosaicServiceType
					+ ", snapshotCacheCapability=" + snapshotCacheCapability
					+ ", snapshotAliveTimeMs=" + snapshotAliveTimeMs
					+ "}";
		}

	}

	/** 启动分屏可选参数 */
	public static final class StartOptionalParam {
		/** 是否从上次最后断开分屏窗口开始（记录的最后一次焦点和窗口）。如果 resumeLastFocus 有效，忽略 focusSlotIndex 和 focusServKey */
		public boolean resumeLastFocus = false;
		/** 指定起始焦点分屏窗口 */
		public int focusSlotIndex = -1;
		/** 指定源服务ID，优先级2*/
		public int focusServKey = -1;

		@Override
		public String toString() {
			return "{resumeLastFocus=" + resumeLastFocus
					+ ", focusSlotIndex=" + focusSlotIndex
					+ ", focusServKey=" + focusServKey + "}";
		}
	}

	/**
	 * 保护型构造函数
	 * @throws MosaicException 初始化失败
	 */
	protected MosaicPlayBase() throws MosaicException {
		sLog.LOGD("MosaicPlayBase(), enter!");
		// The default controller gets the layout listener here; setLayoutCtrl moves the listener
		// over when the controller is replaced.
		if (mLayoutCtrl != null && mLayoutCtrlListener != null) {
			mLayoutCtrl.setEventListener(mLayoutCtrlListener);
		}
	}

	/**
	 * 获取分屏类型
	 * @return 分屏类型
	 */
	public MosaicType getMosaicType() {
		return mType;
	}

	/**
	 * 获取分屏实例
	 * @param type 目标分屏类型
	 * @return 分屏实例
	 * @throws MosaicException 创建分屏实例失败
	 */
	public static MosaicPlayBase getInstance(MosaicType type) throws MosaicException {
		// Double-checked creation: the unlocked read serves the common case, and the class lock
		// makes sure each field is assigned at most once. mType is set under that lock so the
		// object reports its type before it is returned. A type other than Capture or Player, null
		// included, throws.
		MosaicPlayBase instance = null;
		if (type == MosaicType.Capture) {
			if (msInstanceCapture != null) {
				instance = msInstanceCapture;
			} else {
				synchronized (MosaicPlayBase.class) {
					if (msInstanceCapture == null) {
						msInstanceCapture = new MosaicCapture();
					}
					msInstanceCapture.mType = MosaicType.Capture;
					instance = msInstanceCapture;
				}
			}
		} else if (type == MosaicType.Player) {
			if (msInstancePlayer != null) {
				instance = msInstancePlayer;
			} else {
				synchronized (MosaicPlayBase.class) {
					if (msInstancePlayer == null) {
						msInstancePlayer = new MosaicPlayer();
					}
					msInstancePlayer.mType = MosaicType.Player;
					instance = msInstancePlayer;
				}
			}
		} else {
			sLog.LOGE("getInstance(), invalid mosaic type! type=" + type);
			throw new MosaicException("invalid masaic type!");
		}
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		sLog.LOGD("finalize(), enter!");
		super.finalize();
	}

	/**
	 * 线程安全获取上下文
	 * @return 上下文
	 */
	protected final synchronized Context getContext() {
		return mContext;
	}

	/**
	 * 线程安全获取监听器：获取包装后的监听器
	 * @return 事件监听器包装
	 */
	protected final synchronized EventListener getListener() {
		return mEventListenWrapper;
	}

	/**
	 * 事件回调：分屏切换页面
	 * @param servList 当前分页服务列表
	 * @return 0=成功，<0=失败
	 */
	protected abstract int onChangePage(Map<Integer, MosaicService> servList);

	/**
	 * 切换页面回调处理
	 * @param servList 当前分页服务列表
	 * @return 0=成功，<0=失败
	 */
	private int doOnChangePage(Map<Integer, MosaicService> servList) {
		// Runs on the handler thread from switchPage before the application hears onChangePage, so
		// the global cache is tidied and cached bitmaps are drawn first. An empty page returns -1
		// and switchPage stops there.
		if (servList == null || servList.isEmpty()) {
			sLog.LOGE("doOnChangePage(), invalid param! services=" + servList);
			return -1;
		}

		// 清理不需要保存在全局cache中的截图
		if (false == mGlobalSnapshotCache.isEmpty()) {
			// Entries are collected first and removed in a second pass so the list is not changed
			// while it is being iterated. An entry goes when its bitmap is missing or recycled, or
			// when it is older than the alive time: with the 600000 ms floor, a snapshot stored at
			// uptime 100000 is dropped on the first page change at uptime 700000 or later.
			List<SnapshotShell> removes = new LinkedList<SnapshotShell>();
			long curUpTimeMs = SystemClock.uptimeMillis();
			Iterator<SnapshotShell> iterator = mGlobalSnapshotCache.iterator();
			while (iterator.hasNext()) {
				SnapshotShell shell = iterator.next();

				// 找出需要回收的截图
				if (shell == null ||
				        shell.bitmap == null || true == shell.bitmap.isRecycled() ||
				        (curUpTimeMs - shell.timestamp) >= mSnapshotAliveTimeMs) {
					removes.add(shell);
					continue;
				}
			}

			iterator = removes.iterator();
			while (iterator.hasNext()) {
				SnapshotShell shell = iterator.next();
				sLog.LOGD("doOnChangePage(), remove useless snapshot: " + shell);
				if (shell != null) {
					if (shell.bitmap != null && false == shell.bitmap.isRecycled()) {
						shell.bitmap.recycle();
					}
					shell.bitmap = null;
				}
				mGlobalSnapshotCache.remove(shell);
			}
		}

		// 清理分屏缓存，不回收截图。
		mSnapshotCache.clear();
		// The per-page map was only cleared above, not recycled, because its bitmaps may still be
		// owned by global entries the new page reuses. Each slot of the new page then looks up the
		// global cache by service identity: a hit seeds mSnapshotCache and is drawn at once, a
		// miss reports onSnapshotFailed. When the global cache is empty, nothing is drawn or
		// reported here.
		if (mGlobalSnapshotCache.isEmpty() == false) {
			int slotIdx;
			StServiceIdent servIdent;
			EventListener listener = getListener();
			for (Map.Entry<Integer, MosaicService> entry : servList.entrySet()) {
				slotIdx = entry.getKey();
				servIdent = entry.getValue().channel.channel.serviceIdent;
				boolean bFindCacheBmp = false;

				Iterator<SnapshotShell> iterator = mGlobalSnapshotCache.iterator();
				while (iterator.hasNext()) {
					SnapshotShell shell = iterator.next();

					// 判断是否能够找到对应的位图
					if (shell.servIdent.equals(servIdent) == false) {
						continue;
					}

					sLog.LOGD("doOnChangePage(), use global cache. slotIdx=" + slotIdx + ", servIdent=" + servIdent);
					bFindCacheBmp = true;
					mSnapshotCache.put(slotIdx, shell.bitmap);

					// 回调给应用层绘制图像
					if (listener != null) {
						listener.onDrawSnapshot(slotIdx, getPageSlotRect(slotIdx), shell.bitmap);
					}
					break;
				}

				// 找不到对应位图，可能是首次进入分屏。
				if (!bFindCacheBmp && listener != null) {
					sLog.LOGD("doOnChangePage(), no global cache. slotIdx=" + slotIdx + ", servIdent=" + servIdent);
					listener.onSnapshotFailed(slotIdx, getPageSlotRect(slotIdx));
				}
			}
		}

		// The subclass hook runs last, and its return value becomes the result that switchPage
		// checks.
		return onChangePage(servList);
	}

	/**
	 * 事件回调：焦点变化
	 * @param slotIdx 目标焦点窗口
	 * @param slotRect 目标窗口矩形
	 * @param playRect 视频播放窗口矩形
	 * @return 0=成功，<0=失败
	 */
	protected abstract int onChangeFocus(int slotIdx, StWindowRect slotRect, StWindowRect playRect);

	/**
	 * 事件回调：焦点变化回调处理
	 * @param slotIdx 目标焦点窗口
	 * @param slotRect 目标窗口矩形
	 * @param playRect 视频播放窗口矩形
	 * @return 0=成功，<0=失败
	 */
	private int doOnChangeFocus(int slotIdx, StWindowRect slotRect, StWindowRect playRect) {
		return onChangeFocus(slotIdx, slotRect, playRect);
	}

	/**
	 * 事件回调：初始化
	 * @return 0=成功，<0=失败
	 */
	protected abstract int onOpen();

	/**
	 * 事件回调：去初始化
	 * @return 0=成功，<0=失败
	 */
	protected abstract int onClose();

	/**
	 * 事件回调：开始
	 * @return 0=成功，<0=失败
	 */
	protected abstract int onStart();

	/**
	 * 事件回调：停止
	 * @return 0=成功，<0=失败
	 */
	protected abstract int onStop();

	/**
	 * 设置分屏布局控制器，该方法如果切换布局后，一般需要紧跟着setLayout方法
	 * @param layoutCtrl 布局控制器，注意：需要保证该变量对象始终有效。
	 * @throws MosaicException 控制器设置失败
	 */
	public final synchronized void setLayoutCtrl(MosaicLayoutCtrl layoutCtrl) throws MosaicException {
		// Replacing the controller detaches the old one's listener so its callbacks stop reaching
		// this instance, resets the page step and focus, and, when started, posts a RefreshPage so
		// the page is rebuilt from the new controller's layout. Passing the current controller
		// again does nothing.
		if (layoutCtrl == null) {
			sLog.LOGE("setLayoutCtrl(), invalid param! layoutCtrl=" + layoutCtrl);
			throw new MosaicException("invalid layout controller!");
		}

		if (mLayoutCtrl != layoutCtrl) {
			sLog.LOGD("setLayoutCtrl(), change layout controller. from=" + mLayoutCtrl + ", to=" + layoutCtrl);

			// 重新设置布局并刷新分屏
			mLayoutCtrl.clrEventListener();
			mLayoutCtrl = layoutCtrl;
			mLayoutCtrl.setEventListener(mLayoutCtrlListener);

			sLog.LOGD("setLayoutCtrl(), refresh page");
			// Zero page slots makes a following NextPage start from the current position instead
			// of stepping past a page of the old size.
			mCurPageSlot = 0;
			mLayoutCtrl.setFocus(-1);

			if (mbStarted) {
				sLog.LOGD("setLayoutCtrl(), request to refresh page");
				Handler handler = mHandler;
				if (handler != null) {
					handler.removeMessages(MsgId.SwitchPage);
					Message msg = handler.obtainMessage(MsgId.SwitchPage, SwitchPageType.RefreshPage);
					handler.sendMessageDelayed(msg, MsgDelay.SwitchPage);
				} else {
					sLog.LOGE("setLayoutCtrl(), invalid handle! handler=" + handler);
				}
			}
		}
	}

	/**
	 * 设置布局
	 * 注意：需要调用setLayoutCtrl提前设置好布局控制器对象。
	 * @param layout 分屏布局
	 * @throws MosaicException 布局控制器未创建或者布局为空。
	 */
	public final synchronized void setLayout(MosaicLayout layout) throws MosaicException {
		// Layouts are compared by reference; only a different object resets focus, raises the
		// snapshot capacity and, when started, schedules a page refresh.
		if (layout == null || mLayoutCtrl == null) {
			sLog.LOGE("setLayout(), invalid param! layout=" + layout + ", mLayoutCtrl=" + mLayoutCtrl);
			throw new MosaicException("invalid layout!");
		}

		if (mLayoutCtrl.getLayout() != layout) {
			sLog.LOGD("setLayout(), change layout. from=" + mLayoutCtrl.getLayout() + ", to=" + layout);

			// 重新设置布局并刷新分屏
			mLayoutCtrl.setLayout(layout);

			sLog.LOGD("setLayout(), refresh page");
			mCurPageSlot = 0;
			mLayoutCtrl.setFocus(-1);

			// 重新计算一次截图缓存需求同时
			int pageSlotCnt = getPageSlotCount();
			if (pageSlotCnt > 0 && mSnapshotCacheCapability < pageSlotCnt) {
				mSnapshotCacheCapability = pageSlotCnt;
			}
			sLog.LOGD("setLayout(), calculate snapshot cache capability. capablity=" + mSnapshotCacheCapability + ", pageSlotCnt=" + pageSlotCnt);

			if (mbStarted) {
				sLog.LOGD("setLayout(), request to refresh page");
				Handler handler = mHandler;
				if (handler != null) {
					handler.removeMessages(MsgId.SwitchPage);
					Message msg = handler.obtainMessage(MsgId.SwitchPage, SwitchPageType.RefreshPage);
					handler.sendMessageDelayed(msg, MsgDelay.SwitchPage);
				} else {
					sLog.LOGE("setLayout(), invalid handle! handler=" + handler);
				}
			}
		}
	}

	/**
	 * 初始化
	 * @param context 上下文
	 * @param listener 事件监听器
	 * @param optionalParam 可选参数，如果数据正确，优先使用。
	 * @throws MosaicException 初始化失败
	 */
	public final synchronized void open(Context context, EventListener listener, OpenOptionalParam optionalParam) throws MosaicException {
		// Context and listener are required. A second open on an opened instance returns quietly,
		// and a failing onOpen rolls back the opened flag, context and listener before throwing.
		sLog.LOGD("open(), enter!");
		if (context == null || listener == null) {
			sLog.LOGE("open(), invalid param! context=" + context + ", listener=" + listener);
			throw new MosaicException("invalid param!");
		}

		if (mbOpened) {
			sLog.LOGW("open(), already open!");
			return;
		}

		// 判断同一实例的重复初始化
		if ((this == msInstancePlayer && msInstancePlayer.mbOpened) ||
		        (this == msInstanceCapture && msInstanceCapture.mbOpened)) {
			sLog.LOGE("open(), multiple open! type=" + mType);
			throw new MosaicException("multiple open!");
		}

		// 创建消息处理器
		synchronized (mHandlerMutex) {
			// The handler is built with Handler's default constructor, so it is bound to the
			// Looper of the thread calling open(); that thread must have a Looper, and every
			// delayed message and switchPage call runs on it.
			if (mHandler == null) {
				sLog.LOGD("open(), create handle!");
				mHandler = new WorkHandler();
				assert (mHandler != null);
			} else {
				sLog.LOGW("open(), handle already exist! mHandler=" + mHandler);
			}
		}

		// 保存实例变量
		mbOpened = true;
		mContext = context;
		mListener = listener;

		// 重置可选参数变量
		mbRecordLastFocus = false;
		// Together with mbRecordLastFocus just above, these reset options from an earlier open so
		// a reopen without them starts from defaults; mbEnableFocusPlay, the cache capacity, the
		// alive time and the service type are not reset and keep their last values.
		mIsBlitPlayRect = false;
		mBlitPlayRectRate = 0;
		mFixFocusVideoRect = null;
		mCustomProgramList = null;

		// 设置可选参数
		if (optionalParam != null) {
			sLog.LOGD("open(), given optional parameters. optParam=" + optionalParam);

			// 设置是否允许对焦窗口自动播放，只对分屏窗口捕获有效
			if (mType == MosaicType.Capture) {
				// Focus play can only be configured for the capture type; for the player the flag
				// keeps its current value, true by default.
				mbEnableFocusPlay = optionalParam.bEnableFocusPlay;
			}

			// 如果True，会自动记录最后一次焦点。
			mbRecordLastFocus = optionalParam.recordLastFocus;

			// 截图缓存容量，如果小于当前布局分屏数量，以分屏数量为准进行缓存。
			mSnapshotCacheCapability = optionalParam.snapshotCacheCapability;
			// 截图缓存存活期，单位毫秒，当前至少为10分钟
			mSnapshotAliveTimeMs = optionalParam.snapshotAliveTimeMs;

			// A valid fixed video rectangle takes precedence, and then isBlitPlayRect and the rate
			// are ignored. Otherwise a non-positive rate leaves the rate at 0, which makes
			// getBlitPlayRect return a rectangle equal to the slot.
			if (optionalParam.fixFocusVideoRect != null && optionalParam.fixFocusVideoRect.isValid()) {
				mFixFocusVideoRect = optionalParam.fixFocusVideoRect;
			} else {
				// 设置焦点跟随位置，是否进行焦点大小扩增
				mIsBlitPlayRect = optionalParam.isBlitPlayRect;
				// 如果需要进行扩增，倍率，相对于边框宽度，只有正数有效。
				if (mIsBlitPlayRect && optionalParam.blitPlayRectRate > 0) {
					mBlitPlayRectRate = optionalParam.blitPlayRectRate;
				}
			}

			// 自定义显示服务列表，优先判断该参数有效性，如果不存在有效列表，根据 mosaicServiceType 查询该服务类型下的所有分屏。
			if (optionalParam.mosaicServiceList != null &&
			        optionalParam.mosaicServiceList.isClosed() == false &&
			        optionalParam.mosaicServiceList.getCount() > 0) {
				// A custom cursor is used only if it is open and non-empty; it becomes both the
				// program list and mCustomProgramList, which stop() checks so this cursor survives
				// a stop. Otherwise start() queries all programs of mosaicServiceType.
				sLog.LOGD("open(), use optional param with mosaic program list. list=" + optionalParam.mosaicServiceList);
				mProgramList = optionalParam.mosaicServiceList;
				mCustomProgramList = optionalParam.mosaicServiceList;
			} else {
				sLog.LOGD("open(), use optional param with mosaic service type. type=" + optionalParam.mosaicServiceType);
				mMosaicServType = optionalParam.mosaicServiceType;
			}
		}

		// 再次检查缓存容量，如果小于当前布局分屏节目数量，调整为布局服务数量。
		int pageSlotCnt = getPageSlotCount();
		// Checked again after the options, since the caller's capacity may be below one page: 0
		// with a 4-slot layout becomes 4. Before any layout is set getPageSlotCount returns -1, so
		// the value is left for setLayout to raise.
		if (pageSlotCnt > 0 && mSnapshotCacheCapability < pageSlotCnt) {
			mSnapshotCacheCapability = pageSlotCnt;
			sLog.LOGD("open(), fix snapshot cache capability. capablity=" + mSnapshotCacheCapability + ", pageSlotCnt=" + pageSlotCnt);
		}
		// 截图缓存存活期最少为10分钟
		if (mSnapshotAliveTimeMs < 600000) {
			// Alive times under ten minutes are raised to 600000 ms, so a caller asking for five
			// minutes gets ten.
			mSnapshotAliveTimeMs = 600000;
			sLog.LOGD("open(), fix snapshot alive time. aliveTimeMs=" + mSnapshotAliveTimeMs);
		}

		// 调用具体的打开操作
		sLog.LOGD("open(), do open action! context=" + mContext + ", listener=" + mListener);
		// onOpen runs while still holding the instance lock, after every field above is set, so
		// the subclass can read the context, listener and options.
		int ret = onOpen();
		if (ret != 0) {
			sLog.LOGE("open(), open failed! ret=" + ret);
			mbOpened = false;
			mContext = null;
			mListener = null;
			throw new MosaicException("open failed!");
		}

	}

	/**
	 * 去初始化
	 * @throws MosaicException 去初始化失败
	 */
	public final synchronized void close() throws MosaicException {
		// Teardown order: the handler is dropped first so no queued message runs mid-teardown,
		// then a running instance is stopped through onStop, then onClose runs, and only then are
		// bitmaps recycled and the cursor closed. Hook failures are logged and teardown continues.
		sLog.LOGD("close(), enter!");
		if (false == mbOpened) {
			sLog.LOGE("close(), not open!");
			return;
		}

		// 注销消息处理器
		synchronized (mHandlerMutex) {
			if (mHandler != null) {
				sLog.LOGD("close(), destroy handler!");
				// 移除所有相关消息
				mHandler.removeMessages(MsgId.KeyEvent);
				mHandler.removeMessages(MsgId.SwitchPage);
				mHandler.removeMessages(MsgId.FocusChange);
				mHandler.removeMessages(MsgId.FullScreenPlay);
				mHandler = null;
			} else {
				sLog.LOGE("close(), handle not exist! mHandler=" + mHandler);
			}
		}

		// 需要调用stop方法
		if (mbStarted) {
			sLog.LOGD("close(), need stop first!");
			int ret = onStop();
			if (ret != 0) {
				sLog.LOGE("close(), stop failed! ret=" + ret);
			}
			// mbStarted is cleared even when onStop fails, unlike stop(), which throws and stays
			// started.
			mbStarted = false;
		}

		// 调用具体的去初始化操作
		sLog.LOGD("close(), do close action");
		int ret = onClose();
		if (ret != 0) {
			sLog.LOGE("close(), close failed! ret=" + ret);
		}

		// 释放缓存数据
		for (Map.Entry<Integer, Bitmap> entry : mSnapshotCache.entrySet()) {
			Bitmap bitmap = entry.getValue();
			if (bitmap != null && bitmap.isRecycled() == false) {
				bitmap.recycle();
			}
		}
		mSnapshotCache.clear();

		for (SnapshotShell shell : mGlobalSnapshotCache) {
			if (shell.bitmap != null && false == shell.bitmap.isRecycled()) {
				shell.bitmap.recycle();
			}
		}
		mGlobalSnapshotCache.clear();

		// 释放列表数据
		if (mProgramList != null && false == mProgramList.isClosed()) {
			sLog.LOGD("close(), close program list cursor");
			mProgramList.close();
			mProgramList = null;
		}

		// 清理实例变量
		mbOpened = false;
		mContext = null;
		mListener = null;
	}

	/**
	 * 启动播放
	 * 该方法会在节目列表内容为空时自动获取一次，如果已经获取了，就不再获取了。
	 * @param optionalParam 可选参数
	 * @throws MosaicException 启动播放失败：分屏未初始化、服务列表初始化失败或者启动失败。
	 */
	public final synchronized void start(StartOptionalParam optionalParam) throws MosaicException {
		// mbStarted is set before the list is loaded, and each failure path clears it again, so a
		// failed start leaves the instance opened but not started.
		sLog.LOGD("start(), enter!");

		if (false == mbOpened) {
			sLog.LOGE("start(), not open!");
			throw new MosaicException("not open!");
		}

		if (mbStarted) {
			sLog.LOGE("start(), already start!");
			return;
		}

		mbStarted = true;

		// 获取分屏service列表
		if (mProgramList != null && mProgramList.isClosed() == false && mProgramList.getCount() > 0) {
			// A list that is open and non-empty, either the custom one or one kept from an earlier
			// start, is reused and only its mappings are rebuilt. Otherwise an empty or closed
			// cursor is dropped and a new one is queried by service type.
			sLog.LOGD("start(), service list exist, just refresh list info");
			refreshServiceListInfos();
		} else {
			if (mProgramList != null && mProgramList.isClosed() == false) {
				mProgramList.close();
			}
			mProgramList = null;

			sLog.LOGD("start(), initialize service list");
			try {
				initServiceList();
			} catch (MosaicException e) {
				mbStarted = false;
				throw e;
			}
			if (mProgramList == null || mProgramList.getCount() <= 0) {
				sLog.LOGE("start(), initialize service list failed! mProgramList=" + mProgramList);
				mbStarted = false;
				throw new MosaicException("init servList failed!");
			}
		}

		// 调用具体的开始播放操作
		sLog.LOGD("start(), do start action");
		// onStart runs before the page position and focus are fixed; the first page itself is
		// built later, when the RefreshPage message posted at the end runs.
		int ret = onStart();
		if (ret != 0) {
			sLog.LOGE("start(), start failed! ret=" + ret);
			mbStarted = false;
			throw new MosaicException("start failed!");
		}

		// Default start: page position 0 with focus on slot 0, changed below when options are
		// given.
		mCurPageSlot = 0;
		mCurPagePosi = 0;
		mLayoutCtrl.setFocus(0);

		// 如果可选参数存在
		if (optionalParam != null) {

			// 恢复最后一次焦点
			if (optionalParam.resumeLastFocus) {
				// Resume places the remembered service under the remembered slot: with the service
				// at list position 10, slot 2 and a 20-entry list, the page starts at (10 - 2) %
				// 20 = 8, so slot 2 shows position 10. Stored values outside the current layout or
				// list are ignored, and the default start stays.
				int slotIdx = DvbSystem.getInt(mContext.getContentResolver(), KEY_LastFocus_SlotIdx, -1);
				int servKey = DvbSystem.getInt(mContext.getContentResolver(), KEY_LastFocus_ServKey, -1);
				if ((slotIdx >= 0) && (slotIdx < getPageSlotCount()) &&
				        servKey >= 0 && mServPosiMap.containsKey(servKey)) {
					mCurPagePosi = (mServPosiMap.get(servKey) - slotIdx) % mServPosiMap.size();
					mLayoutCtrl.setFocus(slotIdx);
					sLog.LOGD("start(), use optional param. Request to resume last focus. slotIdx=" + slotIdx + ", servKey=" + servKey + ", fix mCurPagePosi to " + mCurPagePosi);
				} else {
					sLog.LOGE("start(), use optional param. Can't resume last focus. slotIdx=" + slotIdx + ", servKey=" + servKey);
				}
			} else {

				// 指定起始焦点服务，优先级 2
				if (optionalParam.focusServKey >= 0 && mServPosiMap.containsKey(optionalParam.focusServKey)) {
					// Without resume, focusServKey sets the page start to that service's list
					// position; focusSlotIndex, if valid, is applied after it.
					mCurPagePosi = mServPosiMap.get(optionalParam.focusServKey);
					sLog.LOGD("start(), use optional param. focusServKey=" + optionalParam.focusServKey + ", fix mCurPagePosi to " + mCurPagePosi);
				}

				// 指定起始焦点分屏窗口，优先级 1（最高）
				if (optionalParam.focusSlotIndex >= 0 && optionalParam.focusSlotIndex < getPageSlotCount()) {
					// Shift the page start back by the slot index so the chosen service lands in
					// that slot: position 7 and slot 3 give start 4 with focus on slot 3.
					mCurPagePosi = (mCurPagePosi - optionalParam.focusSlotIndex) % mServPosiMap.size();
					mLayoutCtrl.setFocus(optionalParam.focusSlotIndex);
					sLog.LOGD("start(), use optional param. focusSlotIndex=" + optionalParam.focusSlotIndex + ", fix mCurPagePosi to " + mCurPagePosi);
				}
			}
		}

		// 通知第一次播放的窗口
		sLog.LOGD("start(), notify user with first focus. focus=" + mLayoutCtrl.getFocus());
		// Only the application is told of the first focus here; the subclass hears it when the
		// RefreshPage message runs switchPage one second later.
		notifyFocusChange(mLayoutCtrl.getFocus(), true, false);

		// 准备播放
		if (mHandler != null) {
			sLog.LOGD("start(), request to refresh page");
			mHandler.removeMessages(MsgId.SwitchPage);
			Message msg = mHandler.obtainMessage(MsgId.SwitchPage, SwitchPageType.RefreshPage);
			mHandler.sendMessageDelayed(msg, MsgDelay.SwitchPage);
		} else {
			sLog.LOGE("start(), invalid handle! mHandler=" + mHandler);
		}
	}

	/**
	 * 停止播放
	 * @throws MosaicException 停止播放失败：分屏未初始化或者停止动作失败。
	 */
	public final synchronized void stop() throws MosaicException {
		// A failing onStop throws and leaves the instance started with its lists intact. On
		// success the mapping is cleared and a queried cursor is closed, but a custom cursor from
		// open() is kept so the next start reuses it without a query. Page maps and queued
		// messages stay; queued messages are ignored by the handler's started check.
		sLog.LOGD("stop(), enter!");
		if (false == mbOpened) {
			sLog.LOGE("stop(), not open!");
			throw new MosaicException("not open!");
		}

		if (false == mbStarted) {
			sLog.LOGW("stop(), not start!");
			return;
		}

		sLog.LOGD("stop(), do stop action");

		// 调用具体的停止播放动作
		int ret = onStop();
		if (ret != 0) {
			sLog.LOGE("stop(), stop failed! ret=" + ret);
			throw new MosaicException("stop failed!");
		}

		// 清理内部数据
		mServiceMap.clear();
		// 如果节目列表已打开，关闭数据库
		if (null != mProgramList && mProgramList != mCustomProgramList) {
			if (false == mProgramList.isClosed()) {
				mProgramList.close();
			}
			mProgramList = null;
		}

		// 清理实例变量
		mbStarted = false;
	}

	/**
	 * 按键事件回调
	 * @param key 按键对象
	 * @throws MosaicException 对象未初始化或者未开始播放或者key为null。
	 */
	public final synchronized void procKeyEvent(MosaicKeyEvent key) throws MosaicException {

		// 未开始或者正在启动的过程不允许对按键进行响应
		if (isStarted() == false) {
			// Keys are rejected unless started and a layout exists. With mKeyProcSync true, the
			// controller handles the key on the caller's thread under the instance lock. Otherwise
			// a KeyEvent message is posted after 300 ms, replacing any pending one, so only the
			// last key of a quick burst is processed.
			sLog.LOGE("procKeyEvent(), not open or start! mbOpened=" + mbOpened + ", mbStarted=" + mbStarted);
			throw new MosaicException("not open or start!");
		}

		if (key == null || mLayoutCtrl == null || mLayoutCtrl.getLayout() == null) {
			sLog.LOGE("procKeyEvent(), invalid to proc key! key=" + key
			        + "mLayoutCtrl=" + mLayoutCtrl + ", mLayout=" + (mLayoutCtrl != null ? mLayoutCtrl.getLayout() : null));
			throw new MosaicException("invalid key!");
		}

		sLog.LOGD("procKeyEvent(), receive key event. key=" + key + ", bProcSync=" + mKeyProcSync);

		if (false == mKeyProcSync) {
			// 处理分屏特有按键，如上下左右调焦
			Handler handler = mHandler;
			if (handler != null) {
				// 移除原有操作的消息
				handler.removeMessages(MsgId.KeyEvent);
				// 发送一条按键处理消息
				Message msg = handler.obtainMessage(MsgId.KeyEvent, key);
				handler.sendMessageDelayed(msg, MsgDelay.KeyEvent);
			} else {
				sLog.LOGE("procKeyEvent(), invalid handle! mHandler=" + mHandler);
			}
		} else {
			if (mLayoutCtrl != null) {
				mLayoutCtrl.onKeyEvent(key);
			}
		}
	}

	/**
	 * 获取当前分页服务列表
	 * @return 服务列表，如果==null，表示失败
	 */
	public final synchronized Map<Integer, MosaicService> getPageServiceList() {
		// Returns the map built by the last switchPage itself; the next switch replaces the field
		// with a new map, so a map held by the caller keeps showing the old page.
		return mPageServices;
	}

	/**
	 * 获取当前分页服务
	 * @param slotIdx 分屏窗口
	 * @return 服务列表，如果==null，表示失败
	 */
	public final synchronized MosaicService getPageServiceBySlot(int slotIdx) {
		return mPageServices != null ? mPageServices.get(slotIdx) : null;
	}

	/**
	 * 获取分屏当前焦点窗口
	 * @return 焦点窗口
	 */
	public final synchronized int getPageFocus() {
		return mLayoutCtrl != null ? mLayoutCtrl.getFocus() : -1;
	}

	/** 获取当前分屏窗口第一窗口所示服务的位置 */
	public final synchronized int getCurPagePosi() {
		return mCurPagePosi;
	}

	/**
	 * 获取分屏当前窗口数量
	 * @return 窗口数量
	 */
	public final int getPageSlotCount() {
		// Unsynchronized; -1 means no controller or layout, which callers such as open() and
		// setLayout exclude by testing for a count above 0.
		return mLayoutCtrl != null && mLayoutCtrl.getLayout() != null ? mLayoutCtrl.getLayout().getSlotCount() : -1;
	}

	/**
	 * 获取指定分屏窗口的矩形
	 * @param slotIdx 分屏窗口
	 * @return 窗口矩形
	 */
	public final StWindowRect getPageSlotRect(int slotIdx) {
		return mLayoutCtrl != null && mLayoutCtrl.getLayout() != null ? mLayoutCtrl.getLayout().getSlotRect(slotIdx) : null;
	}

	/**
	 * 获取指定分屏的源服务信息
	 * @param slotIdx 目标分屏窗口索引
	 * @return 源服务信息
	 * @throws MosaicException 获取失败
	 */
	public final synchronized ContentValues getServiceInfo(int slotIdx) throws MosaicException {
		// Info comes from the page cache switchPage fills with the five columns of
		// convertToServInfo; a slot that was skipped, or lies beyond a short list, throws.
		if (isStarted() == false) {
			sLog.LOGE("getServiceInfo(), not open or start! mbOpened=" + mbOpened + ", mbStarted=" + mbStarted);
			throw new MosaicException("not open or start!");
		}

		if (mPageServInfos != null && mPageServInfos.containsKey(slotIdx)) {
			return mPageServInfos.get(slotIdx);
		} else {
			sLog.LOGE("getServiceInfo(), no service info cache! slotIdx=" + slotIdx);
			throw new MosaicException("no service info cache!");
		}
	}

	/**
	 * 是否已经打开初始化
	 * @return True=已打开，False=未打开。
	 */
	public final synchronized boolean isOpened() {
		return mbOpened;
	}

	/**
	 * 是否已经开始播放
	 * @return True=已经开始播放，False=未开始播放。
	 */
	public final synchronized boolean isStarted() {
		// Both flags are checked.
		return mbOpened && mbStarted;
	}

	/**
	 * 是否存在一个已初始化的分屏实例
	 * @return 是否存在
	 */
	public static final boolean hasOpenedInstance() {
		// Takes the class lock and then each instance's lock through isOpened; the player is
		// checked only when the capture instance is absent or not opened.
		boolean isExist = false;

		synchronized (MosaicPlayBase.class) {
			isExist = (msInstanceCapture != null && msInstanceCapture.isOpened()) ||
			        (msInstancePlayer != null && msInstancePlayer.isOpened());
		}

		return isExist;
	}

	/**
	 * 是否存在一个已启动的分屏实例
	 * @return 是否存在
	 */
	public static final boolean hasStartedInstance() {
		boolean isExist = false;

		synchronized (MosaicPlayBase.class) {
			isExist = (msInstanceCapture != null && msInstanceCapture.isStarted()) ||
			        (msInstancePlayer != null && msInstancePlayer.isStarted());
		}

		return isExist;
	}

	/**
	 * 获取是否允许焦点即播
	 * @return True=允许，False=不允许。
	 */
	public final synchronized boolean isEnableFocusPlay() {
		return mbEnableFocusPlay;
	}

	/**
	 * 切换分屏窗口
	 * @param direction 切换方向：NextPage=下一页，PrevPage=上一页，RefreshPage=刷新当前页
	 * @throws MosaicException 参数错误
	 */
	private final void switchPage(SwitchPageType direction) throws MosaicException {
		// Runs only on the handler thread under the instance lock and mHandlerMutex. A missing
		// list, controller or layout makes it return quietly with the page unchanged.
		if (direction == null ||
		        mProgramList == null ||
		        mLayoutCtrl == null ||
		        mLayoutCtrl.getLayout() == null) {
			sLog.LOGD("switchPage(), no need to switch page." +
			        " mProgramList=" + mProgramList +
			        ", mLayoutCtrl=" + mLayoutCtrl +
			        ", mLayout=" + (mLayoutCtrl != null ? mLayoutCtrl.getLayout() : null) +
			        ", slotCount=" + (mLayoutCtrl != null && mLayoutCtrl.getLayout() != null ? mLayoutCtrl.getLayout().getSlotCount() : -1) +
			        ", listCount=" + (mProgramList != null ? mProgramList.getCount() : -1));
			return;
		}

		int listCount = mProgramList.getCount();
		int slotCount = mLayoutCtrl.getLayout().getSlotCount();

		// 修正出错的索引
		if (mCurPagePosi < 0 || mCurPagePosi >= listCount) {
			mCurPagePosi = 0;
		}

		// 确定当前开始播放位置
		if (direction == SwitchPageType.NextPage) {
			// NextPage steps by the slot count of the page last built, while PrevPage steps by the
			// current layout's count. For example, position 8 with 4 slots and 10 entries gives 12
			// % 10 = 2 for next and 4 for prev. Going back from position 2 gives -2, which becomes
			// 0 below, so the first page does not wrap to the end of the list.
			mCurPagePosi = mCurPagePosi + mCurPageSlot;
		} else if (direction == SwitchPageType.PrevPage) {
			mCurPagePosi = mCurPagePosi - slotCount;
		} else if (direction == SwitchPageType.RefreshPage) {
			// 刷新当前页，位置不变
		}

		// 获取本次播放的真实个数
		mCurPageSlot = slotCount;

		// 修正开播索引
		mCurPagePosi = mCurPagePosi % listCount;
		if (mCurPagePosi < 0) {
			mCurPagePosi = 0;
		}

		// 获取当前页面服务列表
		Map<Integer, MosaicService> servList = new HashMap<Integer, MosaicService>();
		Map<Integer, Integer> servKeyMap = new HashMap<Integer, Integer>();
		Map<Integer, ContentValues> servInfos = new HashMap<Integer, ContentValues>();
		int servKey = -1;
		// 从游标中获得列的索引
		int CursorIndex_ID = mProgramList.getColumnIndex("_id");

		// 初始化当前分屏所有源服务
		for (int slotIdx = 0, posi = mCurPagePosi; slotIdx < mCurPageSlot && slotIdx < listCount; ++slotIdx, ++posi) {
			// Positions wrap, so a page near the end continues from the start: start 8 with 4
			// slots and 10 entries shows positions 8, 9, 0, 1. The loop also stops at listCount,
			// so a 3-entry list on a 4-slot layout leaves slot 3 empty.
			posi = posi % listCount;
			mProgramList.moveToPosition(posi);
			servKey = mProgramList.getInt(CursorIndex_ID);
			sLog.LOGD("switchPage(), serviceList[" + slotIdx + "]=" + servKey);

			// 生成分屏服务对象并保存在列表中
			MosaicService service = new MosaicService();
			String[] selectionArgs = new String[] { String.valueOf(servKey) };
			// Each slot's full record is queried from the program view by _id, giving the channel
			// with its transport data and the info map kept for getServiceInfo.
			Cursor cur = mContext.getContentResolver().query(
			        Program.URI.VIEW_PROGRAMS, // 查询URI
			        null, // 所有返回列
			        "_id = ?", // selection
			        selectionArgs, // 参数
			        null);
			if (cur != null && cur.moveToFirst()) {
				// 设置直播服务
				service.channel = CursorToData.CursorTo_StChannelWithTp(cur, null, true);
				// 生成服务额外信息
				ContentValues servInfo = convertToServInfo(cur);
				// The cursor is closed before the checks so the continue paths below do not leave
				// it open.
				cur.close();
				if (service.channel == null || service.channel.isValid() == false ||
				        servInfo == null || servInfo.size() <= 0) {
					sLog.LOGE("switchPage(), get service failed! servKey=" + servKey +
					        "channel=" + service.channel + ", servInfo=" + servInfo);
					// An unusable channel or info, or below an invalid slot rectangle, leaves only
					// that slot out of the page while the loop goes on with the next slot.
					continue;
				}

				// 设置服务显示窗口
				service.rect = mLayoutCtrl.getLayout().getSlotRect(slotIdx);
				if (service.rect == null || service.rect.isValid() == false) {
					sLog.LOGE("switchPage(), get slot rect failed! slotIdx=" + slotIdx);
					continue;
				}
				// 把服务保存到列表
				servList.put(slotIdx, service);
				servKeyMap.put(slotIdx, servKey);
				servInfos.put(slotIdx, servInfo);
			} else {
				// A service key with no row aborts the whole switch: the maps built so far are
				// discarded, and the previous page's maps and subclass state stay as they were.
				sLog.LOGE("switchPage(), invalid service key! servKey=" + servKey);
				if (cur != null) {
					cur.close();
				}
				return;
			}
		}

		// 切换分屏列表
		mPageServices = servList;
		mPageServKeyMap = servKeyMap;
		mPageServInfos = servInfos;

		// 通知底层具体子类切换页面行为
		sLog.LOGD("switchPage(), notify change page!");
		// When the subclass fails, the application is not told of the new page and focus is not
		// re-sent, although the page maps already hold the new page.
		int ret = doOnChangePage(servList);
		if (ret != 0) {
			sLog.LOGE("switchPage(), change page failed! ret=" + ret);
			return;
		}

		// 向上通知列表变化
		mEventListenWrapper.onChangePage(servList);

		// 通知焦点变化
		int newFocus;
		// 恢复到之前的焦点
		newFocus = mLayoutCtrl.getFocus();
		// 不在分屏的数量范围内，改成第0位窗口的焦点
		newFocus = newFocus < 0 ? 0 : newFocus;
		// 不在分屏的数量范围内，改成最后一位窗口的焦点
		newFocus = newFocus >= slotCount ? (slotCount - 1) : newFocus;
		// 保存焦点到布局控制器
		sLog.LOGD("switchPage(), notify change focus! from=" + mLayoutCtrl.getFocus() + ", to=" + newFocus);
		mLayoutCtrl.setFocus(newFocus);

		// 通知某个窗口成为焦点
		ret = notifyFocusChange(newFocus, false, true);
		if (ret != 0) {
			sLog.LOGE("switchPage(), change focus failed! ret=" + ret +
			        ", newFocus=" + newFocus);
		}
	}

	/**
	 * 按分屏服务类型查询服务列表并保存，然后刷新服务映射信息。
	 * @throws MosaicException 查询失败导致初始化失败
	 */
	private void initServiceList() throws MosaicException {
		// Only the _id column is fetched for rows of the configured service type, sorted by
		// SortKey, and that order becomes the page order. An empty result closes the cursor and
		// throws, and start() then clears mbStarted.
		String[] selectionArgs = new String[] { String.valueOf(mMosaicServType) };
		String[] projection = new String[] { "_id" };

		Cursor cur = mContext.getContentResolver().query(
		        Program.URI.TABLE_PROGRAMS, // 直接查询table
		        projection, // 返回服务ID列
		        "ServiceType = ? ", // selection
		        selectionArgs, // 参数
		        "SortKey");

		if (cur == null || cur.moveToFirst() == false) {
			sLog.LOGW("initServiceList(), query mosaic service list cursor failed!");
			if (cur != null) {
				cur.close();
			}
			throw new MosaicException("query mosaicServicesCursor failed!");
		}

		if (mProgramList != null && mProgramList.isClosed() == false) {
			mProgramList.close();
		}

		// The cursor stays open as mProgramList and is owned by this instance until stop() or
		// close() closes it.
		mProgramList = cur;
		mProgramList.moveToFirst();

		refreshServiceListInfos();
	}

	/**
	 * 重新获取分屏服务与真实服务的映射表，并刷新 mProgramList 中各服务的位置信息。
	 */
	private void refreshServiceListInfos() {

		// 获取源服务key和列表内容位置，建立映射表
		if (mServiceMap == null) {
			mServiceMap = new HashMap<Integer, Integer>();
		}
		// The mapping table is read whole, without a filter; a repeated MosaicServiceKey keeps the
		// last row's real key. With no rows the map stays empty and key lookups fall back to the
		// mosaic key itself.
		mServiceMap.clear();

		// 查询源服务信息
		String[] projection = null;
		projection = new String[] { "_id",
		        "MosaicServiceKey",
		        "RealServiceKey"
		};
		Cursor cur = mContext.getContentResolver().query(
		        Program.URI.TABLE_MOSAIC_MAPPING, // 查询URI
		        projection, // 返回列
		        null, // selection
		        null, // 参数
		        null); // 排序
		if (cur != null && cur.moveToFirst()) {
			int mosaicKeyIndex = cur.getColumnIndex("MosaicServiceKey");
			int realKeyIndex = cur.getColumnIndex("RealServiceKey");
			do {
				mServiceMap.put(cur.getInt(mosaicKeyIndex), cur.getInt(realKeyIndex));
			} while (cur.moveToNext());
			cur.close();
		} else {
			sLog.LOGW("refreshServiceMapping(), no mapping exist");
			if (cur != null) {
				cur.close();
			}
		}

		if (mServPosiMap == null) {
			mServPosiMap = new HashMap<Integer, Integer>();
		}
		mServPosiMap.clear();
		if (mProgramList != null && mProgramList.isClosed() == false) {
			int IdxProgramId = mProgramList.getColumnIndex("_id");
			// 从第0行向后查询
			mProgramList.moveToPosition(-1);
			while (mProgramList.moveToNext()) {
				mServPosiMap.put(mProgramList.getInt(IdxProgramId), mProgramList.getPosition());
			}
		}
	}

	/**
	 * 将当前节目信息转换为服务附加信息
	 * @param cur 节目信息游标
	 * @return 服务附加信息
	 */
	private ContentValues convertToServInfo(Cursor cur) {
		// Reads five columns from the current row, so the cursor must already be positioned, as
		// switchPage does with moveToFirst; the lock and FTA flags are stored as strings.
		ContentValues servInfo = new ContentValues();
		servInfo.put("_id", cur.getInt(cur.getColumnIndex("_id")));
		servInfo.put("LogicNumber", cur.getInt(cur.getColumnIndex("LogicNumber")));
		servInfo.put("ServiceName", cur.getString(cur.getColumnIndex("ServiceName")));
		servInfo.put("LockFlag", cur.getString(cur.getColumnIndex("LockFlag")));
		servInfo.put("FTAFlag", cur.getString(cur.getColumnIndex("FTAFlag")));
		return servInfo;
	}

	/**
	 * 获取当前分屏窗口的真实服务ID
	 * @param slotIdx 分屏窗口索引
	 * @return 服务ID，返回-1表示获取失败
	 */
	private final int getMosaicMappingServKey(int slotIdx) {
		// The slot's mosaic key is translated through mServiceMap; a key with no mapping is
		// returned unchanged, and a slot with no key gives -1.
		Object val = mPageServKeyMap.get(slotIdx);

		if (val == null || val instanceof Integer == false || ((Integer)val) < 0) {
			sLog.LOGE("getMosaicMappingServKey(), invalid mosaic service key! focus=" + mLayoutCtrl.getFocus() + ", val=" + val);
			return -1;
		}

		int servKey = (int)val;

		if (mServiceMap == null || mServiceMap.isEmpty() || mServiceMap.containsKey(servKey) == false) {
			sLog.LOGW("no mapping exist! just use mosaic key! servKey=" + servKey);
			return servKey;
		}

		servKey = mServiceMap.get(servKey);
		return servKey;
	}

	/**
	 * 通过服务标识，获得对应显示窗口的mosaic映射的真实服务键值
	 * @param inServiceIdent 服务标识
	 * @return 服务键值，失败返回-1
	 */
	public final int getMosaicMappingServKey(StServiceIdent inServiceIdent) {

		// Finds the slot whose service identity equals the given one, then maps its key as the
		// slot variant does, and no match gives -1. A service whose channel chain is incomplete
		// throws NullPointerException, which is caught and printed so the search goes on with the
		// other slots.
		int servKey = -1;
		MosaicService serv;
		int tmpSlot = -1;

		// Every slot of the current page is probed, and identities are compared with equals.
		for (Map.Entry<Integer, MosaicService> entry : mPageServices.entrySet()) {
			serv = entry.getValue();
			if (serv != null) {
				try {
					if (serv.channel.channel.serviceIdent.equals(inServiceIdent)) {
						tmpSlot = entry.getKey();
						break;
					}
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

		if (tmpSlot < 0) {
			return servKey;
		} else {
			// 通过分屏窗口索引获取分屏服务key
			Object val = mPageServKeyMap.get(tmpSlot);

			if (val == null || val instanceof Integer == false || ((Integer)val) < 0) {
				sLog.LOGE("getMosaicMappingServKey(), invalid mosaic service key! focus=" + mLayoutCtrl.getFocus() + ", val=" + val);
				return servKey;
			}

			servKey = (int)val;

			if (mServiceMap == null || mServiceMap.isEmpty() || mServiceMap.containsKey(servKey) == false) {
				sLog.LOGW("no mapping exist! just use mosaic key! servKey=" + servKey);
				return servKey;
			} else {
				servKey = mServiceMap.get(servKey);
			}
		}

		return servKey;
	}

	/**
	 * 切换焦点窗口
	 * @param focus 焦点分屏窗口索引
	 * @param bClientUser 是否通知应用层
	 * @param bDeriveClass 是否通知派生类
	 * @return 0=成功，<0=错误。
	 */
	private final int notifyFocusChange(int focus, boolean bClientUser, boolean bDeriveClass) {
		// Asking to notify nobody is rejected with -1. The play rectangle is chosen in this order:
		// the fixed video rectangle, else the slot rectangle enlarged when blitting is on, else
		// the slot rectangle itself. When enlarged, the reported slot rectangle is replaced by the
		// enlarged one as well.
		if (!bClientUser && !bDeriveClass) {
			sLog.LOGE("notifyFocusChange(), invalid param!");
			return -1;
		}

		// 获取当前焦点窗口矩形
		StWindowRect slotRect = mLayoutCtrl.getLayout().getSlotRect(focus);
		// 获取当前播放窗口矩形
		mCurrentPlayRect = mFixFocusVideoRect;
		if (mCurrentPlayRect == null) {
			mCurrentPlayRect = slotRect;
			if (mIsBlitPlayRect) {
				mCurrentPlayRect = getBlitPlayRect(slotRect, mLayoutCtrl.getLayout().getMinBorderPixel(), mLayoutCtrl.getLayout().isMinBrdPixHorizon());
				slotRect = mCurrentPlayRect;
			}
		}

		// 通知底层具体子类
		int retVal = 0;
		// The application is only told when the subclass accepted the focus or was not asked, so a
		// subclass error leaves the application without the event.
		if (bDeriveClass) {
			retVal = doOnChangeFocus(focus, slotRect, mCurrentPlayRect);
		}
		// 切换完后通知用户
		if (retVal == 0 && bClientUser) {
			mEventListenWrapper.onChangeFocus(focus, slotRect, mCurrentPlayRect);
		}

		if (retVal != 0) {
			sLog.LOGE("notifyFocusChange(), notify failed! ret=" + retVal);
		}

		return retVal;
	}

	/**
	 * 获得焦点扩大截图窗口
	 * @param srcRect 源截图矩形
	 * @param minBorderPixel 最小窗口对应的边框宽度和放大因子
	 * @param isMinBrdPixHorizon minBorderPixel的从哪个边框来
	 * @return 截图窗口
	 */
	public final StWindowRect getBlitPlayRect(StWindowRect srcRect, int minBorderPixel, boolean isMinBrdPixHorizon) {
		// The rectangle grows on every side by the border width times the rate along one axis and
		// by a proportional amount along the other, keeping the aspect ratio. For example, a
		// 400x300 slot with border 10, rate 0.5 and a horizontal border gives 5 and (int)(5 *
		// 0.75) = 3, so the result is moved by 5 and 3 and sized 410x306. The casts truncate
		// toward zero.
		StWindowRect outStWindowRect = new StWindowRect();

		sLog.LOGD("getBlitPlayRect(), srcRect=" + srcRect + ", minBorderPixel=" + minBorderPixel + ", mBlitPlayRectRate=" + mBlitPlayRectRate);

		int horizontailBlit = 0;
		int vertialBlit = 0;
		if (isMinBrdPixHorizon) {
			horizontailBlit = (int)(minBorderPixel * mBlitPlayRectRate);
			vertialBlit = (int)(horizontailBlit * ((double)srcRect.height / (double)srcRect.width));
		} else {
			vertialBlit = (int)(minBorderPixel * mBlitPlayRectRate);
			horizontailBlit = (int)(vertialBlit * ((double)srcRect.width / (double)srcRect.height));
		}

		outStWindowRect.left = srcRect.left - horizontailBlit;
		outStWindowRect.width = srcRect.width + horizontailBlit * 2;
		outStWindowRect.top = srcRect.top - vertialBlit;
		outStWindowRect.height = srcRect.height + vertialBlit * 2;

		return outStWindowRect;
	}

	/** 获得固定的视频窗口；如果没有配置，返回null */
	public final StWindowRect getFixFocusVideoRect() {
		return mFixFocusVideoRect;
	}

	/** 是否固定窗口焦点，如果当前有焦点固定位置，会返回true，否则返回false */
	public final boolean isFixFocusVideo() {
		return mFixFocusVideoRect != null;
	}

	/**
	 * 截图回调
	 * @return 当前缓存数量
	 */
	protected int getSnapshotCount() {
		// Counts only the per-page map, read under the snapshot lock.
		synchronized (mSnapshotMutex) {
			return mSnapshotCache.size();
		}
	}

	/**
	 * 截图回调
	 * @param slot 分屏索引
	 * @param bitmap 分屏截图对象
	 */
	protected void setSnapshotCache(int slot, Bitmap bitmap) {
		// Subclasses call this with a new snapshot of a slot. With no capacity, the slot's old
		// bitmap is recycled because no global entry can hold it. With a capacity, the old bitmap
		// is left alone because the global cache may still own it.
		if (bitmap == null || bitmap.isRecycled()) {
			sLog.LOGE("setSnapshotCache(), invalid param! bitmap=" + bitmap);
			return;
		}

		synchronized (mSnapshotMutex) {
			Bitmap curBitmap = mSnapshotCache.get(slot);
			// 如果不允许进行截图缓存，回收旧的缓存
			if (mSnapshotCacheCapability <= 0 && curBitmap != null && curBitmap.isRecycled() == false) {
				curBitmap.recycle();
			}

			// 替换缓存数据
			mSnapshotCache.put(slot, bitmap);

			// 保存到全局缓存中
			StServiceIdent servIdent = null;
			MosaicService service = getPageServiceBySlot(slot);
			if (service != null && service.isValid()) {
				servIdent = service.channel.channel.serviceIdent;
			}

			// Global entries are keyed by service identity rather than slot, so a service's
			// snapshot can be shown again on another page or slot. An existing entry gets the new
			// bitmap and a fresh timestamp, and it moves to the tail of the list.
			if (servIdent != null && mSnapshotCacheCapability > 0) {
				boolean bNewSnapshot = true;

				Iterator<SnapshotShell> iterator = mGlobalSnapshotCache.iterator();
				while (iterator.hasNext()) {
					SnapshotShell shell = iterator.next();

					// 判断是否能够找到对应的位图
					if (shell.servIdent.equals(servIdent) == false) {
						continue;
					}

					bNewSnapshot = false;
					// 找到对应的位图，刷新位图
					if (shell.bitmap != null && shell.bitmap.isRecycled() == false) {
						shell.bitmap.recycle();
					}
					shell.bitmap = bitmap;
					shell.timestamp = SystemClock.uptimeMillis();

					// 移动到列表尾部
					mGlobalSnapshotCache.remove(shell);
					mGlobalSnapshotCache.add(shell);

					break;
				}

				// 需要添加
				if (bNewSnapshot) {
					// 释放指定的容量，防止新增后容量超标。（默认释放一个，因为只有新增一个）
					int globalSnapshotCacheCnt = mGlobalSnapshotCache.size();
					// Enough of the oldest entries are freed to make room for one more: a size of
					// 9 with capacity 9 frees one, while a size of 5 frees none. Each round scans
					// the whole list for the smallest timestamp, and on a tie it keeps the entry
					// found first.
					for (int freeCnt = globalSnapshotCacheCnt + 1 - mSnapshotCacheCapability; freeCnt > 0; --freeCnt) {
						SnapshotShell freeShell = null;

						// 获取缓存列表中最老的缓存
						iterator = mGlobalSnapshotCache.iterator();
						while (iterator.hasNext()) {
							SnapshotShell shell = iterator.next();
							if (freeShell != null) {
								// 保留时间戳更早的缓存
								if (freeShell.timestamp > shell.timestamp) {
									freeShell = shell;
								}
							} else {
								freeShell = shell;
							}
						}
						if (freeShell == null) {
							sLog.LOGE("setSnapshotCache(), find out oldest snapshot failed!" +
							        "globalSnapshotCacheCnt=" + globalSnapshotCacheCnt + ", freeCnt=" + (freeCnt - 1));
							break;
						}
						// 释放该缓存的容量
						mGlobalSnapshotCache.remove(freeShell);
						if (freeShell.bitmap != null && freeShell.bitmap.isRecycled() == false) {
							freeShell.bitmap.recycle();
						}
					}

					// 创建缓存并加入到缓存列表
					SnapshotShell shell = new SnapshotShell();
					shell.servIdent = servIdent;
					shell.bitmap = bitmap;
					shell.timestamp = SystemClock.uptimeMillis();
					mGlobalSnapshotCache.add(shell);
				}
			}
		}
	}

	/**
	 * 截图获取
	 * @param slot 分屏索引
	 * @return bitmap 分屏截图对象
	 */
	protected Bitmap getSnapshotCache(int slot) {
		// A slot outside the layout returns null. Lookup tries the per-page map first, then the
		// global cache by the slot's service identity. A recycled per-page bitmap is dropped from
		// its map, and a dead global entry is removed and null is returned without searching
		// further.
		if (slot < 0 || slot >= getPageSlotCount()) {
			sLog.LOGE("getSnapshotCache(), invalid param! slot=" + slot);
			return null;
		}

		synchronized (mSnapshotMutex) {
			Bitmap curBitmap = mSnapshotCache.get(slot);

			// 1、先从当前的分屏缓存中找分屏对应的位图
			if (curBitmap != null && curBitmap.isRecycled() == false) {
				return curBitmap;
			}

			// 2、删除失效的分屏位图
			if (curBitmap != null) {
				mSnapshotCache.remove(slot);
			}

			// 3、在全局位图缓存中查找
			if (mGlobalSnapshotCache.isEmpty() == false) {
				StServiceIdent servIdent = null;
				MosaicService service = getPageServiceBySlot(slot);
				if (service != null && service.isValid()) {
					servIdent = service.channel.channel.serviceIdent;
				}

				if (servIdent != null) {
					Iterator<SnapshotShell> iterator = mGlobalSnapshotCache.iterator();
					while (iterator.hasNext()) {
						SnapshotShell shell = iterator.next();

						// 判断是否能够找到对应的位图
						if (shell.servIdent.equals(servIdent) == false) {
							continue;
						}

						// 刷新缓存
						if (shell.bitmap != null && shell.bitmap.isRecycled() == false) {
							// 找到可用位图
							curBitmap = shell.bitmap;
							return curBitmap;
						} else {
							// 找到的位图已经失效，不需要了
							mGlobalSnapshotCache.remove(shell);
							return null;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * 分屏播放工作线程消息处理器
	 */
	private final class WorkHandler extends Handler {
		public WorkHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (mHandlerMutex == null) {
				return;
			}

			// Messages are handled under the instance lock and then mHandlerMutex, the same order
			// the public synchronized methods use.
			synchronized (MosaicPlayBase.this) {
			// Every message is ignored unless the instance is started, so messages still queued
			// when stop() runs do nothing.
			synchronized (mHandlerMutex) {

				// 非开始，不支持对消息进行处理
				if (isStarted() == false) {
					sLog.LOGE("handleMessage(), ignore for status! msg=" + msg + ", mbOpened=" + mbOpened + ", mbStarted=" + mbStarted);
					return;
				}

				sLog.LOGD("handleMessage(), receive message. msg=" + msg);
				switch (msg.what) {
				case MsgId.KeyEvent:
					// A key posted in asynchronous mode is checked again, since the layout may
					// have changed during the 300 ms delay.
					MosaicKeyEvent key = (MosaicKeyEvent)msg.obj;
					if (key == null || mLayoutCtrl == null || mLayoutCtrl.getLayout() == null) {
						sLog.LOGE("handleMessage(), invalid to proc key! key=" + key
						        + "mLayoutCtrl=" + mLayoutCtrl + ", mLayout=" + (mLayoutCtrl != null ? mLayoutCtrl.getLayout() : null));
						break;
					}

					// 处理按键事件
					sLog.LOGD("handleMessage(), proc key event! key=" + key);
					mLayoutCtrl.onKeyEvent(key);
					break;
				case MsgId.SwitchPage:
					// 处理切换分屏消息，会主动触发焦点变化。
					SwitchPageType switchType = (SwitchPageType)msg.obj;
					// The direction travels as the message object. switchPage also notifies the
					// subclass of the focus, which is why no focus messages are posted while a
					// switch is pending.
					sLog.LOGD("handleMessage(), switch page. type=" + switchType);
					try {
						switchPage(switchType);
					} catch (MosaicException e) {
						sLog.LOGE("handleMessage(), switch page failed! type=" + switchType);
					}
					break;
				case MsgId.FocusChange:
					// The delayed focus reaches the subclass only if the slot is still in range
					// and still focused, so moving across several slots within 300 ms notifies
					// only the last one.
					int slotIdx = msg.arg1;
					if (mLayoutCtrl != null && slotIdx >= 0 &&
					        mLayoutCtrl.getLayout() != null &&
					        slotIdx < mLayoutCtrl.getLayout().getSlotCount() &&
					        mLayoutCtrl.getFocus() == slotIdx) {
						sLog.LOGD("handleMessage(), focus change! slotIdx=" + slotIdx);

						notifyFocusChange(slotIdx, false, true);
					} else {
						sLog.LOGE("handleMessage(), invalid to change focus. mLayoutCtrl=" + mLayoutCtrl +
						        ", mLayout=" + mLayoutCtrl.getLayout() +
						        ", slotRect=" + (mLayoutCtrl != null ? mLayoutCtrl.getLayout().getSlotRect(slotIdx) : null) +
						        "slotIdx=" + slotIdx + ", focus=" + (mLayoutCtrl != null ? mLayoutCtrl.getFocus() : -1) +
						        ", slotCount=" + (mLayoutCtrl != null && mLayoutCtrl.getLayout() != null ? mLayoutCtrl.getLayout().getSlotCount() : -1));
					}
					break;
				case MsgId.FullScreenPlay:
					// Full-screen requests reach the application with the real service key, or
					// with the mosaic key when it has no mapping, and only if focus has stayed on
					// the slot for the 500 ms delay.
					slotIdx = msg.arg1;
					if (mLayoutCtrl != null && mLayoutCtrl.getFocus() == slotIdx) {
						int servKey = getMosaicMappingServKey(slotIdx);
						if (servKey >= 0) {
							sLog.LOGD("handleMessage(), full screen play! slotIdx=" + slotIdx + ", servKey=" + servKey);
							// 通知上层全屏播放该分屏直播服务
							mEventListenWrapper.onFullScreenPlay(servKey);
						} else {
							sLog.LOGE("handleMessage(), get service key failed! slotIdx=" + slotIdx);
						}
					} else {
						sLog.LOGE("handleMessage(), focus not match. mLayoutCtrl=" + mLayoutCtrl + "slotIdx=" + slotIdx + ", focus=" +
						        (mLayoutCtrl != null ? mLayoutCtrl.getFocus() : -1));
					}
					break;
				default:
					sLog.LOGW("handleMessage(), unexpect message! msg=" + msg);
					break;
				}
			}
			}
		}
	}
}
