/*
 * Runs a mosaic player with two zones: a capture zone served by a MosaicPlayBase of type Capture,
 * and a video zone whose slots callers fill through setServiceList4Video, addService4Video and
 * delService4Video, played through JniMosaicPlay. Callers must call open, then start, before the
 * query and edit methods will work; stop and close undo these, and close calls stop when needed.
 * Each video slot edit is staged in a VideoZoneServInfo and schedules a debounced RefreshVideoPlay
 * message on a dedicated HandlerThread. That message applies the staged edits, plays the whole
 * list with the layout controller's focus slot as the primary program, and reports a result for
 * each slot to the video listener. Asynchronous JNI results are posted to the same thread and
 * reported only when a slot's failed state flips.
 */
package android.ccdt.mosaic;

import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.mosaic.data.MosaicKeyEvent;
import android.ccdt.mosaic.data.MosaicPlayFailReason;
import android.ccdt.mosaic.data.MosaicService;
import android.ccdt.mosaic.jni.JniMosaicPlay;
import android.ccdt.utils.DvbLog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Singleton. Most public methods synchronize on the instance. The worker thread guards its message
 * handling with mHandlerMutex instead, and slot staging is guarded by the mVideoServList map
 * itself.
 */
public final class MosaicPreview {
	// 单例模式的实例对象
	private static volatile MosaicPreview msInstance = null;

	/**
	 * One logger shared by every instance; it is static, so it exists before the constructor logs.
	 */
	private static DvbLog sLog = new DvbLog(MosaicPreview.class);

	/**
	 * 私有构造，仅通过getInstance()获取实例
	 */
	private MosaicPreview() {
		sLog.LOGD("MosaicPreview(), enter!");
	}

	/**
	 * 实体获取
	 */
	public static MosaicPreview getInstance() throws MosaicException {
		// Fast path without locking: because msInstance is volatile, a thread that sees it
		// non-null also sees a fully constructed object.
		if (msInstance != null) {
			// 如果单例对象构造成功，则直接返回其实例对象
			return msInstance;
		}
		synchronized (MosaicPreview.class) { // 线程锁
			// Checked again under the class lock, so two threads that both passed the first check
			// still create only one instance.
			if (msInstance == null) {
				// 构造单例模式的实例对象
				msInstance = new MosaicPreview();
			}
			// 返回单例对象的实例
			return msInstance;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Only logs before deferring to Object.finalize; the JNI player and the handler thread are
		// released only by an explicit close().
		sLog.LOGD("finalize(), enter!");
		super.finalize();
	}

	/**
	 * 
	 * @param context
	 * @param captureLayout
	 *            预览窗口布局
	 * @param videoLayout
	 *            全屏窗口布局
	 * @param captureListener
	 * @param videoListener
	 * @throws MosaicException
	 */
	public final synchronized void open(Context context, MosaicLayout captureLayout,
			MosaicLayout videoLayout, CaptureEventListener captureListener,
			VideoEventListener videoListener, OpenOptionalParam optionalParam)
			throws MosaicException {
		sLog.LOGD("open(), enter! " + "context=" + context + ", captureLayout=" + captureLayout
				+ ", videoLayout=" + videoLayout + ", captureListener=" + captureListener
				+ ", videoListener=" + videoListener + ", optionalParam=" + optionalParam);
		// optionalParam is the only argument that may be null; any other null argument throws
		// before any state or native resource is touched.
		if ((context == null) || (captureLayout == null) || (videoLayout == null)
				|| (captureListener == null) || (videoListener == null)) {
			// 实例化信息为空
			sLog.LOGE("open(), invalid param! " + "context=" + context + ", captureLayout="
					+ captureLayout + ", videoLayout=" + videoLayout + ", captureListener="
					+ captureListener + ", videoListener=" + videoListener);
			// 报异常
			throw new MosaicException("invalid param!");
		}

		// A second open on an open instance is a silent no-op, so the new layouts and listeners it
		// passes are ignored. Open also refuses to proceed while any MosaicPlayBase instance is
		// already open, and this check runs before the JNI player is opened.
		if (mbOpened) {
			sLog.LOGW("open(), already open!");
			return;
		} else if (MosaicPlayBase.hasOpenedInstance()) {
			sLog.LOGE("open(), has opened instance of MosaicPlayBase!");
			throw new MosaicException("has opened instance of MosaicPlayBase!");
		}

		// 打开马赛克JNI播放
		int ret = JniMosaicPlay.open(mJniMosaicPlayListener);
		// A nonzero result from JniMosaicPlay.open is a failure. Nothing else has been set up yet,
		// so throwing here needs no cleanup.
		if (ret != 0) {
			sLog.LOGE("open(), open mosaic jni play failed! ret=" + ret);
			// 向上层抛出异常:打开mosaic JNI播放失败
			throw new MosaicException("open mosaic jni play failed!");
		}

		// 打开预览小视频窗
		try {
			sLog.LOGD("open(), prepare mosaic capture");
			// 获取预览资源
			mMosaicCapture = MosaicPlayBase.getInstance(MosaicPlayBase.MosaicType.Capture);
			// getInstance can return null; that case becomes an exception, and the catch below
			// closes the JNI player again.
			if (mMosaicCapture == null) {
				sLog.LOGE("open(), get mosaic capture failed!");
				throw new MosaicException("get mosaic capture failed");
			}

			sLog.LOGD("open(), set capture zone layout. layout=" + captureLayout);
			// 设置预览小视频窗区域布局
			mMosaicCapture.setLayout(captureLayout);

			// 初始化预览视频窗配置项
			MosaicPlayBase.OpenOptionalParam openOptParam = null;
			if (optionalParam != null) {
				// A caller-supplied capture layout controller is installed before the capture zone
				// is opened, so it takes effect from the first page.
				if (optionalParam.layoutCtrlCapture != null) {
					sLog.LOGD("open(), set capture zone layout controller. layoutCtrl="
							+ optionalParam.layoutCtrlCapture);
					// 设置预览小视频窗布局控制器
					mMosaicCapture.setLayoutCtrl(optionalParam.layoutCtrlCapture);
				}
				// 使用调用者给定的预览台配置项
				if (optionalParam.captureOptParam != null) {
					sLog.LOGD("open(), set capture zone captureOptParam. captureOptParam="
							+ optionalParam.captureOptParam);
					// The caller's own captureOptParam object is used rather than a copy, so the
					// write of bEnableFocusPlay below is visible in the caller's object
					// afterwards.
					openOptParam = optionalParam.captureOptParam;
				}
			}
			// With no caller options, a default parameter object is built so the focus-play flag
			// below always has an object to go into.
			if (openOptParam == null) {
				openOptParam = new MosaicPlayBase.OpenOptionalParam();
			}
			// 预览台焦点播放强制为false
			openOptParam.bEnableFocusPlay = false;

			// The capture zone reports to mCaptureListenerWrapper rather than straight to the
			// caller, so that its focus changes can schedule a video refresh before they are
			// forwarded.
			sLog.LOGD("open(), request to open mosaic capture zone. openOptParam=" + openOptParam);
			// 打开预览台
			mMosaicCapture.open(context, mCaptureListenerWrapper, openOptParam);
		} catch (MosaicException e) {
			// Closing the JNI player undoes the earlier JniMosaicPlay.open, so a failed open
			// leaves mbOpened false and the native player closed, and open can be retried.
			sLog.LOGE("open(), prepare mosaic capture failed!");
			// Note: 关闭JNI播放
			JniMosaicPlay.close();
			// 抛出异常
			throw e;
		}

		// The thread fields are built under mHandlerMutex, the same lock that close uses to tear
		// them down and that the worker holds while it runs a message. An existing thread is
		// reused instead of being replaced.
		synchronized (mHandlerMutex) {
			if (mHandlerThread == null) {
				sLog.LOGD("open(), create handler thread");
				// 构造线程
				mHandlerThread = new HandlerThread("MosaicPreviewThread");
				// new never yields null, so this assert and the one below only document intent;
				// they run only when assertions are enabled.
				assert (mHandlerThread != null);
				// 开启线程, 注意, 这里的线程不会阻塞, 是一个独立线程
				mHandlerThread.start();
				// 使用此线程的Looper构造消息处理器
				mHandler = new WorkHandler(mHandlerThread.getLooper());
				assert (mHandler != null);
			} else {
				sLog.LOGW("open(), handler thread already exist!");
			}
		}

		// mLayoutVideo supplies slot counts and rectangles, while mLayoutCtrlVideo owns the video
		// focus and turns key events into focus moves.
		mLayoutVideo = videoLayout;
		mLayoutCtrlVideo = (optionalParam != null ? optionalParam.layoutCtrlVideo : null);
		// With no caller controller, a fresh default MosaicLayoutCtrl is used. In both cases the
		// controller gets the video layout, focus 0 and a VideoZoneListener.
		if (mLayoutCtrlVideo == null) {
			mLayoutCtrlVideo = new MosaicLayoutCtrl();
			assert (mLayoutCtrlVideo != null);
			sLog.LOGD("open(), not given video layout controller, use default. "
					+ " layoutCtrl=" + mLayoutCtrlVideo);
		} else {
			sLog.LOGD("open(), use given video layout controller. layoutCtrl=" + mLayoutCtrlVideo);
		}
		// 设置全屏台布局
		mLayoutCtrlVideo.setLayout(videoLayout);
		// 初始焦点为0
		mLayoutCtrlVideo.setFocus(0);
		// 设置全屏台布局事件监听
		mLayoutCtrlVideo.setEventListener(new VideoZoneListener());

		// Creates one VideoZoneServInfo per slot index from 0 to count-1. These keys stay fixed
		// until close, so any index inside the layout finds an entry. A 4-slot layout, for
		// example, gives keys 0, 1, 2 and 3, each stamped in creation order from the shared
		// counter.
		mVideoServList = new HashMap<Integer, VideoZoneServInfo>();
		// 为视频播放区每个窗口创建服务信息
		int videoSlotCnt = videoLayout.getSlotCount();
		for (int slotIdx = 0; slotIdx < videoSlotCnt; slotIdx++) {
			mVideoServList.put(slotIdx, new VideoZoneServInfo());
		}

		// Reset before the optional value is read, so a reopen without options does not inherit
		// the previous session's setting.
		mbPlayCaptureFocus4NoSelect = false;
		if (optionalParam != null) {
			mbPlayCaptureFocus4NoSelect = optionalParam.bPlayCaptureFocus4NoSelect;
		}
		sLog.LOGD("open(), whether to play capture focus for no select: "
				+ mbPlayCaptureFocus4NoSelect);

		// This rectangle is where the capture zone's focus program is shown when the video zone
		// has nothing selected. By default it is the rectangle of video slot 0.
		if ((optionalParam != null) && (optionalParam.videoRect4NoSelect != null)) {
			mPlayingCaptureRect = optionalParam.videoRect4NoSelect;
			sLog.LOGD("open(), given capture zone focus playing rect!"
					+ " rect=" + mPlayingCaptureRect);
		} else {
			mPlayingCaptureRect = videoLayout.getSlotRect(0);
			sLog.LOGD("open(), not given capture zone focus playing rect, use default!"
					+ " rect=" + mPlayingCaptureRect);
		}

		// These fields are all assigned inside this synchronized method, so other synchronized
		// callers see them only together. mVideoPlayFocus -1 and the cleared capture-focus fields
		// mean nothing is playing yet.
		mbOpened = true;
		// 应用上下文
		mContext = context;
		// 预览台回调接口
		mListenerCapture = captureListener;
		// 全屏台回调接口
		mListenerVideo = videoListener;
		// 当前未播放任何节目
		mVideoPlayFocus = -1;
		mPlayingCaptureService = null;
		mPlayingCaptureFailed = false;
	}

	/**
	 * 关闭马赛克播放
	 */
	public final synchronized void close() throws MosaicException {
		sLog.LOGD("close(), enter! mContext=" + mContext);
		// Closing an instance that was never opened, or was already closed, does nothing.
		if (!mbOpened) {
			sLog.LOGW("close(), not open!");
			return;
		}

		// stop() runs first so that pending refresh and result messages are removed and any
		// running program is stopped while the handler still exists.
		if (mbStarted) {
			sLog.LOGD("close(), need stop first!");
			stop();
		}

		// Taking mHandlerMutex waits for any message that is running to finish before the thread
		// fields are cleared. HandlerThread.quit then discards messages still queued.
		synchronized (mHandlerMutex) {
			if (mHandlerThread != null) {
				sLog.LOGD("close(), destroy handler thread");
				if ((mHandlerThread != null) && mHandlerThread.isAlive()) {
					mHandlerThread.quit();
				}
				mHandlerThread = null;
				mHandler = null;
			} else {
				sLog.LOGW("close(), handler thread not exist!");
			}
		}

		sLog.LOGD("close(), close mosaic play");
		// 关闭马赛克JNI播放
		int ret = JniMosaicPlay.close();
		// A native close failure is only logged; teardown continues, so the instance still ends up
		// closed.
		if (ret != 0) {
			sLog.LOGE("close(), close mosaic play failed! ret=" + ret);
		}

		sLog.LOGD("close(), close mosaic capture");
		// 关闭预览台
		mMosaicCapture.close();
		// The capture zone has just been closed; dropping the reference ties its lifetime to this
		// open/close pair.
		mMosaicCapture = null;

		// 释放全屏台布局控制器
		if (mLayoutCtrlVideo != null) {
			// Detaching the layout matters when the controller came from the caller and may
			// outlive this session.
			mLayoutCtrlVideo.setLayout(null);
			mLayoutCtrlVideo = null;
		}

		// Returns every field to its pre-open value, so isOpened, isStarted and the static
		// instance checks all report false from here on.
		mbOpened = false;
		mContext = null;
		mLayoutVideo = null;
		mListenerCapture = null;
		mListenerVideo = null;
		mVideoServList = null;
		mVideoPlayFocus = -1;
		mPlayingCaptureService = null;
		mPlayingCaptureFailed = false;
	}

	/**
	 * 启动马赛克播放
	 */
	public final synchronized void start(StartOptionalParam optionalParam) throws MosaicException {
		sLog.LOGD("start(), enter! optionalParam=" + optionalParam);
		// start needs a prior open; calling it while already started is a no-op, not an error.
		if (!mbOpened) {
			sLog.LOGE("start(), invalid condition! mbOpened=" + mbOpened);
			throw new MosaicException("invalid condition!");
		}

		if (mbStarted) {
			sLog.LOGW("start(), already start!");
			return;
		}

		// Set before the capture zone starts and reset if that start throws, so a failed start
		// leaves the instance able to start again.
		mbStarted = true;
		try {
			MosaicPlayBase.StartOptionalParam startOptParam = null;
			// A null optionalParam passes null down and leaves the capture zone's own defaults in
			// place. Otherwise the three focus fields are copied across one by one.
			if (optionalParam != null) {
				startOptParam = new MosaicPlayBase.StartOptionalParam();
				assert (startOptParam != null);
				startOptParam.resumeLastFocus = optionalParam.resumeLastFocus;
				startOptParam.focusSlotIndex = optionalParam.focusSlotIndex;
				startOptParam.focusServKey = optionalParam.focusServKey;
			}

			sLog.LOGD("start(), request to start mosaic capture zone. startOptParam="
					+ startOptParam);
			// 启动预览台
			mMosaicCapture.start(startOptParam);
		} catch (MosaicException e) {
			sLog.LOGE("start(), capture zone start failed!");
			mbStarted = false;
			throw e;
		}

		// 延迟500毫秒后，发送消息，开启视频区数据更新
		mHandler.removeMessages(MsgId.RefreshVideoPlay);
		// Every path that changes what the video zone should play uses this remove-then-send pair.
		// At most one refresh is pending, and a burst of changes collapses into one refresh 500 ms
		// after the last change.
		mHandler.sendEmptyMessageDelayed(MsgId.RefreshVideoPlay, MsgDelay.RefreshVideoPlay);
	}

	/**
	 * 停止马赛克播放
	 */
	public final synchronized void stop() throws MosaicException {
		sLog.LOGD("stop(), enter!");
		// Unlike start, stop on an instance that is not open throws instead of returning quietly.
		if (!mbOpened) {
			sLog.LOGE("stop(), invalid condition! mbOpened=" + mbOpened);
			throw new MosaicException("invalid condition!");
		}

		if (!mbStarted) {
			sLog.LOGW("stop(), not start!");
			return;
		}

		// mbStarted is cleared under mHandlerMutex, so a message already running finishes first.
		// Any message the worker picks up after this point sees false and is dropped.
		synchronized (mHandlerMutex) {
			mbStarted = false;
		}
		// Refresh and result messages still queued are removed, so none of them runs against the
		// stopped capture zone.
		mHandler.removeMessages(MsgId.RefreshVideoPlay);
		mHandler.removeMessages(MsgId.PlayVideoResult);

		mMosaicCapture.stop();

		// Any non-negative focus means a program is running, including capture-focus values of
		// 1000 and above, so both kinds are stopped and the focus returns to -1.
		if (mVideoPlayFocus >= 0) {
			sLog.LOGD("stop(), stop video zone playing. mVideoPlayFocus=" + mVideoPlayFocus);
			int ret = JniMosaicPlay.stopProgram();
			if (ret != 0) {
				sLog.LOGE("stop(), stop failed! ret=" + ret);
			}
			mVideoPlayFocus = -1;
		}
	}

	/**
	 * 处理预览台或全屏台的按键事件
	 * 
	 * @param zone
	 * @param key
	 * @throws MosaicException
	 */
	public final synchronized void procKeyEvent(ZoneType zone, MosaicKeyEvent key)
			throws MosaicException {
		sLog.LOGD("procKeyEvent(), enter! zone=" + zone + ", key=" + key);
		// isStarted also covers mbOpened, so this one check rejects use before open, after stop
		// and after close.
		if (!isStarted() || (zone == null) || (key == null)) {
			sLog.LOGE("procKeyEvent(), invalid condition! mbOpened=" + mbOpened + ", mbStarted="
					+ mbStarted + ", zone=" + zone + ", key=" + key);
			throw new MosaicException("invalid condition!");
		}

		if (zone == ZoneType.Capture) {
			// 预览视频窗按键事件处理
			mMosaicCapture.procKeyEvent(key);
		} else if (zone == ZoneType.Video) {
			// Video-zone keys move the focus only while a video slot is playing. For example,
			// mVideoPlayFocus 2 lets the key through, while 1003 (capture slot 3 shown in the
			// video zone) or -1 ignores it.
			if ((mVideoPlayFocus >= 0) && (mVideoPlayFocus < sMosaicFocusBase)) {
				// 非播放预览台子窗口频点，调用布局控制器处理按键
				int oldFocus = mLayoutCtrlVideo.getFocus();
				// The controller may call back into VideoZoneListener during this call, for
				// example to report a focus change or a move past the top or bottom edge.
				mLayoutCtrlVideo.onKeyEvent(key);
				int newFocus = mLayoutCtrlVideo.getFocus();
				// 焦点变化时刷新视频区播放
				if (oldFocus != newFocus) {
					// A changed focus schedules a refresh, which plays the same list again with
					// the new focus slot as primary. A key that leaves the focus unchanged
					// schedules nothing.
					sLog.LOGD("procKeyEvent(), video focus changed. " + "focus={from=" + oldFocus
							+ ", to=" + newFocus + "}, mVideoPlayFocus=" + mVideoPlayFocus);

					mHandler.removeMessages(MsgId.RefreshVideoPlay);
					mHandler.sendEmptyMessageDelayed(MsgId.RefreshVideoPlay,
							MsgDelay.RefreshVideoPlay);
				} else {
					sLog.LOGD("procKeyEvent(), video focus not changed. " + "focus=" + newFocus
							+ ", mVideoPlayFocus=" + mVideoPlayFocus);
				}
			} else if (mVideoPlayFocus >= sMosaicFocusBase) {
				sLog.LOGD("procKeyEvent(), playing capture zone focus program, just ignore. "
						+ "mVideoPlayFocus=" + mVideoPlayFocus);
			} else {
				sLog.LOGW("procKeyEvent(), not playing any program, just ignore. "
						+ "mVideoPlayFocus=" + mVideoPlayFocus);
			}
		} else {
			sLog.LOGE("procKeyEvent(), unexpect zone type! zone=" + zone);
		}
	}

	/**
	 * 返回预览台或全屏台所有播放的节目
	 * 
	 * @param zone
	 * @return 当前播放节目信息
	 * @throws MosaicException
	 */
	public final synchronized Map<Integer, MosaicService> getServiceList(ZoneType zone)
			throws MosaicException {
		sLog.LOGD("getServiceList(), enter! zone=" + zone);
		if (!isStarted() || (zone == null)) {
			sLog.LOGE("getServiceList(), invalid condition! mbOpened=" + mbOpened + ", mbStarted="
					+ mbStarted + ", zone=" + zone);
			throw new MosaicException("invalid condition!");
		}

		Map<Integer, MosaicService> servList = null;
		// The capture zone answers for itself with its current page's services.
		if (zone == ZoneType.Capture) {
			servList = mMosaicCapture.getPageServiceList();
		} else if (zone == ZoneType.Video) {
			// The video answer is a new map built under the slot lock, holding only applied, valid
			// servicePlaying values. Edits staged in serviceNext appear only after the next
			// refresh has applied them.
			synchronized (mVideoServList) {
				int videoSlotCnt = mLayoutVideo.getSlotCount();
				servList = new HashMap<Integer, MosaicService>();
				for (Iterator<Map.Entry<Integer, VideoZoneServInfo>> iter = mVideoServList
						.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<Integer, VideoZoneServInfo> servEntry = iter.next();
					int slotIndex = servEntry.getKey();
					VideoZoneServInfo servInfo = servEntry.getValue();
					// Slots outside the current layout, empty slots and invalid services are left
					// out, so the map can have gaps in its keys. For example, services in slots 0
					// and 2 give keys {0, 2}.
					if (((slotIndex >= 0) && (slotIndex < videoSlotCnt)) && (servInfo != null)
							&& (servInfo.servicePlaying != null)
							&& servInfo.servicePlaying.isValid()) {
						servList.put(slotIndex, servInfo.servicePlaying);
					}
				}
			}
		} else {
			sLog.LOGE("getServiceList(), unexpect zone type! zone=" + zone);
			throw new MosaicException("unexpect zone type!");
		}
		return servList;
	}

	/**
	 * 返回预览台或全屏台某个固定的位置窗口播放的节目
	 * 
	 * @param zone
	 * @param slotIdx
	 * @return 当前播放的节目信息
	 * @throws MosaicException
	 */
	public final synchronized MosaicService getServiceBySlot(ZoneType zone, int slotIdx)
			throws MosaicException {
		sLog.LOGD("getServiceBySlot(), enter! zone=" + zone + ", slotIdx=" + slotIdx);
		// Only negative indexes are rejected up front. A video index past the layout finds no map
		// entry and yields null instead of an exception.
		if (!isStarted() || (zone == null) || (slotIdx < 0)) {
			sLog.LOGE("getServiceBySlot(), invalid condition! mbOpened=" + mbOpened
					+ ", mbStarted=" + mbStarted + ", zone=" + zone + ", slotIdx=" + slotIdx);
			throw new MosaicException("invalid condition!");
		}

		MosaicService service = null;
		if (zone == ZoneType.Capture) {
			service = mMosaicCapture.getPageServiceBySlot(slotIdx);
		} else if (zone == ZoneType.Video) {
			synchronized (mVideoServList) {
				// Like getServiceList, this returns the service applied to the slot, not a staged
				// one.
				VideoZoneServInfo servInfo = mVideoServList.get(slotIdx);
				if ((servInfo != null) && (servInfo.servicePlaying != null)
						&& servInfo.servicePlaying.isValid()) {
					service = servInfo.servicePlaying;
				}
			}
		} else {
			sLog.LOGE("getServiceBySlot(), unexpect zone type! zone=" + zone);
			throw new MosaicException("unexpect zone type!");
		}
		return service;
	}

	/**
	 * 设置全屏可能需要播放码流的服务列表
	 * 
	 * @param servList
	 * @throws MosaicException
	 */
	public final synchronized void setServiceList4Video(Map<Integer, MosaicService> servList)
			throws MosaicException {
		sLog.LOGD("setServiceList4Video(), enter! servList=" + servList);
		if (!isStarted()) {
			sLog.LOGE("setServiceList4Video(), invalid condition!" + " mbOpened=" + mbOpened
					+ ", mbStarted=" + mbStarted + ", mMosaicCapture=" + mMosaicCapture);
			throw new MosaicException("invalid condition!");
		}
		// First every slot's staged service is cleared and marked changed, so any slot missing
		// from servList becomes empty at the next refresh. For example, {1: A} on a 4-slot layout
		// stages null in slots 0, 2 and 3 and A in slot 1, and all four slots are dirty.
		synchronized (mVideoServList) {
			for (Iterator<Map.Entry<Integer, VideoZoneServInfo>> iter = mVideoServList.entrySet()
					.iterator(); iter.hasNext();) {
				// 遍历当前视频通道，清空待播放服务
				Map.Entry<Integer, VideoZoneServInfo> servEntry = iter.next();
				VideoZoneServInfo servInfo = servEntry.getValue();
				assert (servInfo != null);
				servInfo.serviceNext = null;
				// 标记当前通道已变更
				servInfo.markChanged();
			}

			int videoSlotCnt = mLayoutVideo.getSlotCount();
			// A null or empty list therefore stages an empty video zone.
			if ((servList != null) && !servList.isEmpty()) {
				for (Iterator<Map.Entry<Integer, MosaicService>> iter = servList.entrySet()
						.iterator(); iter.hasNext();) {
					Map.Entry<Integer, MosaicService> servEntry = iter.next();
					int slotIndex = servEntry.getKey();
					MosaicService service = servEntry.getValue();
					// Keys outside the layout are logged and skipped, and the other entries are
					// still applied.
					if ((slotIndex >= 0) && (slotIndex < videoSlotCnt)) {
						VideoZoneServInfo servInfo = mVideoServList.get(slotIndex);
						assert (servInfo != null);
						// An invalid or null service stages null, which leaves that slot empty.
						servInfo.serviceNext = (((service != null) && service.isValid()) ? service
								: null);
						servInfo.markChanged();
					} else {
						sLog.LOGE("setServiceList4Video(), invalid slot index!" + " slotIndex="
								+ slotIndex);
					}
				}
			}
		} // end of synchronized(mVideoServList)

		mHandler.removeMessages(MsgId.RefreshVideoPlay);
		mHandler.sendEmptyMessageDelayed(MsgId.RefreshVideoPlay, MsgDelay.RefreshVideoPlay);
	}

	/**
	 * 添加播放服务
	 * 
	 * @param service
	 * @throws MosaicException
	 */
	public final synchronized void addService4Video(MosaicService service) throws MosaicException {
		// -1 is outside any layout, so the overload below picks the slot itself.
		addService4Video(-1, service);
	}

	/**
	 * 添加播放服务数据--服务添加
	 * 
	 * @param slotIdx
	 * @param service
	 * @throws MosaicException
	 */
	public final synchronized void addService4Video(int slotIdx, MosaicService service)
			throws MosaicException {
		sLog.LOGD("addService4Video(), enter! slotIdx=" + slotIdx + ", service=" + service);
		// Only a valid, non-null service can be added. Removing a service goes through
		// delService4Video.
		if (!isStarted() || (service == null) || !service.isValid()) {
			sLog.LOGE("addService4Video(), invalid condition!" + " mbOpened=" + mbOpened
					+ ", mbStarted=" + mbStarted + ", mMosaicCapture=" + mMosaicCapture
					+ ", service=" + service);
			throw new MosaicException("invalid condition!");
		}

		synchronized (mVideoServList) {
			int videoSlotCnt = mLayoutVideo.getSlotCount();
			VideoZoneServInfo playSlot = null;
			// Slot choice when the index is out of range. The first slot found with no effective
			// service wins at once (its staged value if dirty, otherwise its playing value). If
			// there is none, the first failed slot in map iteration order wins; failing that, the
			// slot with the smallest timestamp. For example, with three healthy playing slots
			// stamped 5, 2 and 7, the slot stamped 2 is replaced.
			if ((slotIdx < 0) || (slotIdx >= videoSlotCnt)) {
				// 空闲的槽位
				VideoZoneServInfo slotIdle = null;
				// 播放失败的槽位
				VideoZoneServInfo slotFailed = null;
				VideoZoneServInfo slotOldest = null;
				// 遍历查找可用于播放的窗口区域资源
				for (Iterator<Map.Entry<Integer, VideoZoneServInfo>> iter = mVideoServList
						.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<Integer, VideoZoneServInfo> servEntry = iter.next();
					VideoZoneServInfo servInfo = servEntry.getValue();

					// A dirty slot is judged by its staged value, so a slot already queued to be
					// cleared counts as idle and one queued to receive a service counts as busy.
					if ((servInfo.isDirty() ? servInfo.serviceNext : servInfo.servicePlaying) == null) {
						// 插入到idle显示的槽位
						slotIdle = servInfo;
						break;
					} else if (servInfo.bPlayFailed) {
						if (slotFailed == null) {
							slotFailed = servInfo;
						}
					} else {
						if ((slotOldest == null)
								|| (servInfo.getTimestamp() < slotOldest.getTimestamp())) {
							slotOldest = servInfo;
						}
					}
				}

				playSlot = null;
				if (slotIdle != null) {
					// 找到了未播放的空白窗口
					playSlot = slotIdle;
				} else if (slotFailed != null) {
					// 通道播放失败窗口
					playSlot = slotFailed;
				} else if (slotOldest != null) {
					// 最早变更的窗口
					playSlot = slotOldest;
				}
				assert (playSlot != null);
			} else {
				// 标记的槽位有效，查找此窗口
				playSlot = mVideoServList.get(slotIdx);
				assert (playSlot != null);
			}

			// Any edit already staged in the chosen slot is overwritten. markChanged also gives
			// the slot the newest timestamp, so it becomes the last candidate for replacement.
			playSlot.serviceNext = service;
			playSlot.markChanged();
		} // end of synchronized(mVideoServList)

		mHandler.removeMessages(MsgId.RefreshVideoPlay);
		mHandler.sendEmptyMessageDelayed(MsgId.RefreshVideoPlay, MsgDelay.RefreshVideoPlay);
	}

	/**
	 * 删除播放服务数据
	 * 
	 * @param slotIdx
	 * @throws MosaicException
	 */
	public final synchronized void delService4Video(int slotIdx) throws MosaicException {
		sLog.LOGD("delService4Video(), enter! slotIdx=" + slotIdx);
		int videoSlotCnt = 0;
		// Before open, mLayoutVideo is null and the count stays 0, so the range check below
		// rejects every index.
		if (mLayoutVideo != null) {
			videoSlotCnt = mLayoutVideo.getSlotCount();
		}
		if (!isStarted() || (slotIdx < 0) || (slotIdx >= videoSlotCnt)) {
			sLog.LOGE("delService4Video(), invalid condition!" + " mbOpened=" + mbOpened
					+ ", mbStarted=" + mbStarted + ", slotIdx=" + slotIdx + ", videoSlotCnt="
					+ videoSlotCnt);
			throw new MosaicException("invalid condition!");
		}

		synchronized (mVideoServList) {
			// 查找播放通道资源
			VideoZoneServInfo playSlot = mVideoServList.get(slotIdx);
			assert (playSlot != null);

			// The staged value is cleared first. If nothing is playing, the method returns without
			// scheduling a refresh. A slot that was already dirty stays dirty, so the next refresh
			// still applies the now-null staged value.
			playSlot.serviceNext = null;
			if (playSlot.servicePlaying == null) {
				return;
			}
			// Only a slot that is actually playing is marked and refreshed, which makes it empty
			// at the next refresh.
			playSlot.markChanged();
		} // end of synchronized(mVideoServList)

		mHandler.removeMessages(MsgId.RefreshVideoPlay);
		mHandler.sendEmptyMessageDelayed(MsgId.RefreshVideoPlay, MsgDelay.RefreshVideoPlay);
	}

	/**
	 * 获取预览台或者全屏台的焦点窗口索引
	 * 
	 * @param zone
	 * @return 焦点窗口索引
	 * @throws MosaicException
	 */
	public final synchronized int getFocus(ZoneType zone) throws MosaicException {
		sLog.LOGD("getFocus(), enter! zone=" + zone);
		if (!isStarted() || (zone == null)) {
			sLog.LOGE("getFocus(), invalid condition! mbOpened=" + mbOpened + ", mbStarted="
					+ mbStarted + ", zone=" + zone);
			throw new MosaicException("invalid condition!");
		}

		int pageFocus = 0;
		if (zone == ZoneType.Capture) {
			pageFocus = mMosaicCapture.getPageFocus();
		} else if (zone == ZoneType.Video) {
			// This is the controller's focus, which can differ from mVideoPlayFocus: it reflects
			// key moves before the refresh that plays the new focus has run.
			pageFocus = mLayoutCtrlVideo.getFocus();
		} else {
			sLog.LOGW("procKeyEvent(), unexpect zone type! zone=" + zone);
			throw new MosaicException("unexpect zone type!");
		}
		return pageFocus;
	}

	/**
	 * 获取预览台或者全屏台的子窗口个数
	 * 
	 * @param zone
	 * @return 播放的子窗口个数值
	 * @throws MosaicException
	 */
	public final int getSlotCount(ZoneType zone) throws MosaicException {
		sLog.LOGD("getSlotCount(), enter! zone=" + zone);
		// This method and getSlotRect are not synchronized; they read through whatever controller
		// and capture zone are installed at the moment of the call.
		if (!isStarted() || (zone == null)) {
			sLog.LOGE("getSlotCount(), invalid condition! mbOpened=" + mbOpened + ", mbStarted="
					+ mbStarted + ", zone=" + zone);
			throw new MosaicException("invalid condition!");
		}

		int pageSlotCount = 0;
		if (zone == ZoneType.Capture) {
			pageSlotCount = mMosaicCapture.getPageSlotCount();
		} else if (zone == ZoneType.Video) {
			// The video count comes from the controller's layout, which open set to the same
			// layout stored in mLayoutVideo.
			pageSlotCount = mLayoutCtrlVideo.getLayout().getSlotCount();
		} else {
			sLog.LOGW("procKeyEvent(), unexpect zone type! zone=" + zone);
			throw new MosaicException("unexpect zone type!");
		}
		return pageSlotCount;
	}

	/**
	 * 获取码流播放子窗口的大小范围信息
	 * 
	 * @param zone
	 * @param slotIdx
	 * @return 子窗口范围
	 * @throws MosaicException
	 */
	public final StWindowRect getSlotRect(ZoneType zone, int slotIdx) throws MosaicException {
		sLog.LOGD("getSlotRect(), enter! zone=" + zone + ", slotIdx=" + slotIdx);
		// Only negative indexes are rejected here; what an index past the end returns is left to
		// the capture zone or the layout.
		if (!isStarted() || (zone == null) || (slotIdx < 0)) {
			sLog.LOGE("getSlotRect(), invalid condition! mbOpened=" + mbOpened + ", mbStarted="
					+ mbStarted + ", zone=" + zone + ", slotIdx=" + slotIdx);
			throw new MosaicException("invalid condition!");
		}

		StWindowRect pageSlotRect = null;
		if (zone == ZoneType.Capture) {
			pageSlotRect = mMosaicCapture.getPageSlotRect(slotIdx);
		} else if (zone == ZoneType.Video) {
			pageSlotRect = mLayoutCtrlVideo.getLayout().getSlotRect(slotIdx);
		} else {
			sLog.LOGW("procKeyEvent(), unexpect zone type! zone=" + zone);
			throw new MosaicException("unexpect zone type!");
		}
		return pageSlotRect;
	}

	/**
	 * 获取子窗口的服务信息
	 * 
	 * @param zone
	 * @param slotIdx
	 * @return UI 显示值的参数包
	 * @throws MosaicException
	 */
	public final synchronized ContentValues getServiceInfo(ZoneType zone, int slotIdx)
			throws MosaicException {
		sLog.LOGD("getServiceInfo(), enter! zone=" + zone + ", slotIdx=" + slotIdx);
		if (!isStarted() || (zone == null) || (slotIdx < 0)) {
			sLog.LOGE("getServiceInfo(), invalid condition! mbOpened=" + mbOpened + ", mbStarted="
					+ mbStarted + ", zone=" + zone + ", slotIdx=" + slotIdx);
			throw new MosaicException("invalid condition!");
		}

		ContentValues serviceInfo = null;
		if (zone == ZoneType.Capture) {
			serviceInfo = mMosaicCapture.getServiceInfo(slotIdx);
		} else if (zone == ZoneType.Video) {
			// For the video zone the result is always null; a playing slot only produces the log
			// line below.
			synchronized (mVideoServList) {
				VideoZoneServInfo servInfo = mVideoServList.get(slotIdx);
				if ((servInfo != null) && (servInfo.servicePlaying != null)) {
					// 全屏台暂不支持获取服务信息
					sLog.LOGE("getServiceInfo(), not support yet!");
				}
			}
		} else {
			sLog.LOGW("procKeyEvent(), unexpect zone type! zone=" + zone);
			throw new MosaicException("unexpect zone type!");
		}
		return serviceInfo;
	}

	/**
	 * 返回是否已打开
	 * 
	 * @return true or false
	 */
	public final synchronized boolean isOpened() {
		return mbOpened;
	}

	/**
	 * 返回是否已打开并启动
	 * 
	 * @return true or false
	 */
	public final synchronized boolean isStarted() {
		// Both flags must hold, and nearly every query and edit method uses this as its
		// precondition.
		return mbOpened && mbStarted;
	}

	public static final boolean hasOpenedInstance() {
		// Both static checks take the class lock used by getInstance and report false before the
		// first getInstance call.
		synchronized (MosaicPreview.class) {
			return (msInstance != null) && msInstance.isOpened();
		}
	}

	public static final boolean hasStartedInstance() {
		synchronized (MosaicPreview.class) {
			return (msInstance != null) && msInstance.isStarted();
		}
	}

	/**
	 * Every field is optional; null or false keeps the default that open chooses for that field.
	 */
	public static final class OpenOptionalParam {
		/**
		 * 预览台操作可选参数
		 */
		public MosaicPlayBase.OpenOptionalParam captureOptParam = null;
		/**
		 * 无选中时，是否播放预览焦点的频点
		 */
		public boolean bPlayCaptureFocus4NoSelect = false;
		/**
		 * 无预览选中时，预览中聚焦频点播放位置及大小
		 */
		public StWindowRect videoRect4NoSelect = null;
		/**
		 * 预览台布局控制器
		 */
		public MosaicLayoutCtrl layoutCtrlCapture = null;
		/**
		 * 全屏台布局控制器
		 */
		public MosaicLayoutCtrl layoutCtrlVideo = null;

		@Override
		public String toString() {
			return new StringBuilder().append("{captureOptParam=").append(captureOptParam)
					.append(", videoRect4NoSelect=").append(videoRect4NoSelect)
					.append(", layoutCtrlCapture=").append(layoutCtrlCapture)
					.append(", layoutCtrlVideo=").append(layoutCtrlVideo).append("}").toString();
		}
	}

	/**
	 * start copies these fields one by one into MosaicPlayBase.StartOptionalParam, and only when
	 * the object is non-null. -1 leaves the focus slot and service key unset.
	 */
	public static final class StartOptionalParam {
		public boolean resumeLastFocus = false;
		public int focusSlotIndex = -1;
		public int focusServKey = -1;

		@Override
		public String toString() {
			return new StringBuilder().append("{resumeLastFocus=").append(resumeLastFocus)
					.append(", ").append("focusSlotIndex=").append(focusSlotIndex).append(", ")
					.append("focusServKey=").append(focusServKey).append("}").toString();
		}
	}

	/**
	 * None is rejected with an exception by the query methods and only logged by procKeyEvent.
	 */
	public enum ZoneType {
		Capture, Video, None,
	}

	/**
	 * 全屏窗口回调事件
	 */
	public static class VideoEventListener {
		public void onServiceListChanged(Map<Integer, MosaicService> servList) {
		}

		public void onChangeFocus(int slotIdx, StWindowRect slotRect) {
		}

		public void onServicePlayOk(int slotIdx, MosaicService service) {
		}

		public void onServicePlayFailed(int slotIdx, MosaicService service,
				MosaicPlayFailReason reason) {
		}

		public void onOutFocuceTop() {
		}

		public void onOutFocuceBottom() {
		}

		public void onResumeFocuce() {
		}

		public void onServiceSelected(int serKey) {
		}
	}

	/**
	 * 预览窗口回调事件
	 */
	public static class CaptureEventListener {
		public void onPreChangePage(int direction) {
		}

		public void onChangePage(Map<Integer, MosaicService> servList) {
		}

		public void onChangeFocus(int slotIdx, StWindowRect slotRect) {
		}

		public void onFullScreenPlay(int servKey) {
		}

		public void onDrawSnapshot(int slotIdx, StWindowRect rect, Bitmap snapshot) {
		}

		public void onEraseSnapshot(int slotIdx, StWindowRect rect) {
		}

		public void onSnapshotFailed(int slotIdx, StWindowRect rect) {
		}
	}

	/**
	 * 预览台回调事件包装，转发给上层的预览台监听
	 */
	private final MosaicPlayBase.EventListener mCaptureListenerWrapper = new MosaicPlayBase.EventListener() {

		@Override
		public void onFullScreenPlay(int servKey) {
			// close nulls mListenerCapture, so the null checks in this wrapper drop capture events
			// that arrive after close.
			sLog.LOGD("onFullScreenPlay(), enter! servKey=" + servKey);
			// 全屏播放处理
			if (mListenerCapture != null) {
				mListenerCapture.onFullScreenPlay(servKey);
			}
		}

		@Override
		public void onPreChangePage(int direction) {
			sLog.LOGD("onPreChangePage(), enter! direction=" + direction);
			if (mListenerCapture != null) {
				mListenerCapture.onPreChangePage(direction);
			}
		}

		@Override
		public void onChangePage(Map<Integer, MosaicService> servList) {
			sLog.LOGD("onChangePage(), enter! servList=" + servList);
			if (mListenerCapture != null) {
				mListenerCapture.onChangePage(servList);
			}
		}

		@Override
		public void onChangeFocus(int slotIdx, StWindowRect slotRect, StWindowRect playRect) {
			sLog.LOGD("onChangeFocus(), enter! " + "slotIdx=" + slotIdx + ", slotRect=" + slotRect);

			// 未在播放全屏台窗口时，延迟刷新视频区播放
			if (((mVideoPlayFocus < 0) || (mVideoPlayFocus >= sMosaicFocusBase))
					&& (mHandler != null)) {
				sLog.LOGD("onChangeFocus(), notify to refresh video zone playing. , "
						+ "mVideoPlayFocus=" + mVideoPlayFocus);
				mHandler.removeMessages(MsgId.RefreshVideoPlay);
				mHandler.sendEmptyMessageDelayed(MsgId.RefreshVideoPlay, MsgDelay.RefreshVideoPlay);
			}

			if (mListenerCapture != null) {
				mListenerCapture.onChangeFocus(slotIdx, slotRect);
			}
		}

		@Override
		public void onDrawSnapshot(int slotIdx, StWindowRect rect, Bitmap snapshot) {
			sLog.LOGD("onDrawSnapshot(), enter! " + "slotIdx=" + slotIdx + ", rect=" + rect
					+ ", snapshot=" + snapshot);
			if (mListenerCapture != null) {
				mListenerCapture.onDrawSnapshot(slotIdx, rect, snapshot);
			}
		}

		@Override
		public void onEraseSnapshot(int slotIdx, StWindowRect rect) {
			sLog.LOGD("onEraseSnapshot(), enter! " + "slotIdx=" + slotIdx + ", rect=" + rect);
			if (mListenerCapture != null) {
				mListenerCapture.onEraseSnapshot(slotIdx, rect);
			}
		}

		@Override
		public void onSnapshotFailed(int slotIdx, StWindowRect rect) {
			sLog.LOGD("onSnapshotFailed(), enter! " + "slotIdx=" + slotIdx + ", rect=" + rect);
			if (mListenerCapture != null) {
				mListenerCapture.onSnapshotFailed(slotIdx, rect);
			}
		}

	};

	/**
	 * The refresh and result code report through this wrapper, so calls after close find
	 * mListenerVideo null and are dropped.
	 */
	private final VideoEventListener mVideoListenerWrapper = new VideoEventListener() {
		@Override
		public void onServiceListChanged(Map<Integer, MosaicService> servList) {
			sLog.LOGD("onServiceListChanged(), enter! servList=" + servList);
			if (mListenerVideo != null) {
				mListenerVideo.onServiceListChanged(servList);
			}
		}

		@Override
		public void onServicePlayOk(int slotIdx, MosaicService service) {
			sLog.LOGD("onServicePlayOk(), enter! " + "slotIdx=" + slotIdx + ", service="
					+ service);
			if (mListenerVideo != null) {
				// 码流播放成功，通知上层
				mListenerVideo.onServicePlayOk(slotIdx, service);
			}
		}

		@Override
		public void onServicePlayFailed(int slotIdx, MosaicService service,
				MosaicPlayFailReason reason) {
			sLog.LOGD("onServicePlayFailed(), enter! " + "slotIdx=" + slotIdx + ", service="
					+ service + ", reason=" + reason);
			if (mListenerVideo != null) {
				// 码流播放失败，通知上层
				mListenerVideo.onServicePlayFailed(slotIdx, service, reason);
			}
		}
	};

	/**
	 * 全屏台布局事件监听
	 */
	private class VideoZoneListener implements MosaicLayoutCtrl.EventListener {
		/**
		 * The controller turning to its next page means the focus moved past the bottom edge of
		 * the video zone. No paging happens here; the event is only passed on.
		 */
		@Override
		public void onTurnToNextPage() {
			// 焦点移出全屏台底部
			if (mListenerVideo != null) {
				mListenerVideo.onOutFocuceBottom();
			}
		}

		/**
		 * The same applies to the top edge and onOutFocuceTop.
		 */
		@Override
		public void onTurnToPrevPage() {
			// 焦点移出全屏台顶部
			if (mListenerVideo != null) {
				mListenerVideo.onOutFocuceTop();
			}
		}

		/**
		 * This only notifies the caller. The refresh for a focus change is scheduled in
		 * procKeyEvent, which compares the focus before and after the key.
		 */
		@Override
		public void onChangeFocus(int slotIdx) {
			// NOTE:此处只是通知上层应用焦点移动事件
			if (mListenerVideo != null) {
				mListenerVideo.onChangeFocus(slotIdx, mLayoutVideo.getSlotRect(slotIdx));
			}
		}

		@Override
		public void onFullScreenPlay(int slotIdx) {
			// 确认选中窗口时，将该窗口频点对应的服务键值通知上层
			if (mListenerVideo != null) {
				// Reads the applied servicePlaying of the chosen slot and not a staged edit, so a
				// slot still waiting for its refresh reports the program currently shown.
				VideoZoneServInfo service = mVideoServList.get(slotIdx);
				if ((null != service) && (service.servicePlaying != null)) {
					StServiceIdent serviceIdent = service.servicePlaying.channel.channel.serviceIdent;
					// 获取频点对应的服务键值
					Integer serviceKey = mMosaicCapture.getMosaicMappingServKey(serviceIdent);
					mListenerVideo.onServiceSelected(serviceKey);
				} else {
					sLog.LOGW("onFullScreenPlay() get service null!!");
				}
			}
		}
	}

	/**
	 * 消息ID
	 */
	private static final class MsgId {
		/**
		 * RefreshVideoPlay applies staged slot edits and plays the list again. For
		 * PlayVideoResult, obj holds the bare identifier vector on success and an Object[] of
		 * vector and reason map on failure.
		 */
		public static final int RefreshVideoPlay = 0;
		public static final int PlayVideoResult = 1; // arg1 = 1 --> 播放成功
	}

	/**
	 * 发送消息的时延
	 */
	private static final class MsgDelay {
		/**
		 * Length of the debounce window used by every refresh request.
		 */
		public static final int RefreshVideoPlay = 500; // 500ms
		/**
		 * Results are posted with no delay, so they queue behind any work already waiting on the
		 * worker thread.
		 */
		public static final int PlayVideoResult = 0; // 0ms
	}

	// Note: JNI播放结果回调
	private JniMosaicPlay.EventListener mJniMosaicPlayListener = new JniMosaicPlay.EventListener() {

		// JNI callbacks do not touch slot state here; they only post a message, so results are
		// handled on the worker thread in order with refreshes.
		@Override
		public void onServicePlayOk(Vector<StServiceIdent> servIdents) {
			sLog.LOGD("onServicePlayOk(), enter! servIdents=" + servIdents);
			// Empty reports are dropped before a message is built, so the worker never sees an
			// empty identifier list from this path.
			if ((servIdents == null) || servIdents.isEmpty()) {
				sLog.LOGE("onServicePlayOk(), invalid param! servIdents=" + servIdents);
				return;
			}

			// 抛到工作线程处理播放结果
			Message msg = mHandler.obtainMessage(MsgId.PlayVideoResult);
			msg.arg1 = 1;
			msg.obj = servIdents;
			mHandler.sendMessageDelayed(msg, MsgDelay.PlayVideoResult);
		}

		@Override
		public void onServicePlayFailed(Vector<StServiceIdent> servIdents,
				Map<StServiceIdent, MosaicPlayFailReason> reasons) {
			sLog.LOGD("onServicePlayFailed(), enter! servIdents=" + servIdents + ", reasons="
					+ reasons);
			if ((servIdents == null) || servIdents.isEmpty()) {
				sLog.LOGE("onServicePlayFailed(), invalid param! servIdents=" + servIdents);
				return;
			}

			Message msg = mHandler.obtainMessage(MsgId.PlayVideoResult);
			msg.arg1 = 0;
			// handleMessage unpacks this array by position (identifiers at 0, reasons at 1), so
			// the two sides must keep the same order.
			msg.obj = new Object[] { servIdents, reasons };
			mHandler.sendMessageDelayed(msg, MsgDelay.PlayVideoResult);
		}

		@Override
		public void onResoureBeGrabed() {
			// Loss of the native resource is only logged; no state changes and no listener is
			// called.
			sLog.LOGD("onResoureBeGrabed(), enter!");
		}
	};

	/**
	 * The handler runs on MosaicPreviewThread, so every refresh and result handling runs one at a
	 * time on that thread.
	 */
	private final class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Holding mHandlerMutex keeps close() from tearing down the thread fields while a message
		 * runs. The started check drops messages that were queued before stop() or close(); it
		 * reads the flag without the instance lock, which close() holds while it waits for
		 * mHandlerMutex.
		 */
		@Override
		public void handleMessage(Message msg) {
			boolean bPlayFailed = true;

			synchronized (mHandlerMutex) {
				if (!mbStarted) {
					sLog.LOGE("handleMessage(), ignore message for not start!" + " msg=" + msg
							+ ", mbOpened=" + mbOpened + ", mbStarted=" + mbStarted);
					return;
				}

				switch (msg.what) {
				case MsgId.RefreshVideoPlay:
					sLog.LOGD("handleMessage(), refresh video zone playing");
					msgProc_RefreshVideoPlay();
					break;

				case MsgId.PlayVideoResult:
					// arg1 0 means failure, any other value success, matching what the JNI
					// listener sets.
					bPlayFailed = (msg.arg1 == 0);
					if (bPlayFailed) {
						sLog.LOGD("handleMessage(), play failed! param=" + msg.obj);
						// The unchecked casts depend on the Object[] layout built in
						// onServicePlayFailed.
						Vector<StServiceIdent> servIdents = (Vector<StServiceIdent>) ((Object[]) msg.obj)[0];
						Map<StServiceIdent, MosaicPlayFailReason> reasons = (Map<StServiceIdent, MosaicPlayFailReason>) ((Object[]) msg.obj)[1];
						msgProc_PlayVideoResult(true, servIdents, reasons);
					} else {
						sLog.LOGD("handleMessage(), play success! param=" + msg.obj);
						// 播放成功时消息参数直接为服务标识列表
						Vector<StServiceIdent> servIdents = (Vector<StServiceIdent>) msg.obj;
						msgProc_PlayVideoResult(false, servIdents, null);
					}
					break;

				default:
					sLog.LOGE("handleMessage(), unexpect message. what=" + msg.what);
					break;
				}
			}
		}

	}

	/**
	 * Runs on the worker under mHandlerMutex. It applies staged edits, then either shows the
	 * capture focus (no video services) or plays every video service with the controller's focus
	 * slot as primary, and reports the results.
	 */
	private void msgProc_RefreshVideoPlay() {

		boolean bVideoZoneChanged = false;

		Map<Integer, MosaicService> playList = new HashMap<Integer, MosaicService>();
		// mVideoServList is null before open and after close; in that state nothing is applied or
		// played.
		if ((mVideoServList == null) || mVideoServList.isEmpty()) {
			sLog.LOGE("msgProc_RefreshVideoPlay(), empty video service list");
			return;
		}

		// A dirty slot promotes serviceNext to servicePlaying. For example, slot 1 dirty with A
		// staged and slot 2 clean playing B give playList {1: A, 2: B} and bVideoZoneChanged true.
		synchronized (mVideoServList) {
			// 应用各窗口的服务变更，收集有效的播放服务
			for (Iterator<Map.Entry<Integer, VideoZoneServInfo>> iter = mVideoServList.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<Integer, VideoZoneServInfo> servEntry = iter.next();
				int slotIdx = servEntry.getKey();
				VideoZoneServInfo servInfo = servEntry.getValue();

				if (servInfo.isDirty()) {
					bVideoZoneChanged = true;
					// NOTE:切换播放状态
					servInfo.applyChange();
				}

				if ((servInfo.servicePlaying != null) && servInfo.servicePlaying.isValid()) {
					// The failed flag is cleared for every valid slot, changed or not, because the
					// whole list is about to be played again. Invalid leftovers are cleared so
					// that slot counts as empty.
					servInfo.bPlayFailed = false;
					playList.put(slotIdx, servInfo.servicePlaying);
				} else {
					servInfo.servicePlaying = null;
				}
			}
		} // end of synchronized(mVideoServList)

		boolean bPlayListEmpty = playList.isEmpty();
		sLog.LOGD("msgProc_RefreshVideoPlay(), bPlayListEmpty=" + bPlayListEmpty
				+ ", bVideoZoneChanged=" + bVideoZoneChanged);

		// A list emptied by this refresh is reported as null. An empty list that was already empty
		// produces no list event.
		if (bPlayListEmpty) {
			// 播放列表为空
			if (bVideoZoneChanged) {
				// 通知上层全屏台服务列表已清空
				mVideoListenerWrapper.onServiceListChanged(null);
			}

			// Without capture-focus mode, anything running is stopped. In that mode only a
			// video-slot program (0 to 999) is stopped here. A capture-focus program (1000 and
			// above) keeps running, so the block below can compare it with the current capture
			// focus.
			if (!mbPlayCaptureFocus4NoSelect) {
				// 无需播放预览区焦点项目
				sLog.LOGD("msgProc_RefreshVideoPlay(), no need to play capture focus when no select");
				if (mVideoPlayFocus >= 0) {
					// 停止操作
					int ret = JniMosaicPlay.stopProgram();
					if (ret != 0) {
						sLog.LOGE("msgProc_RefreshVideoPlay(), stop failed! ret=" + ret);
					}
					mVideoPlayFocus = -1;
				}
			} else if ((mVideoPlayFocus >= 0) && (mVideoPlayFocus < sMosaicFocusBase)) {
				// 播放预览区焦点项目--终止当前全屏台播放
				sLog.LOGD("msgProc_RefreshVideoPlay(), stop video zone playing. "
						+ "mVideoPlayFocus" + mVideoPlayFocus);
				// 停止播放
				int ret = JniMosaicPlay.stopProgram();
				if (ret != 0) {
					sLog.LOGE("msgProc_RefreshVideoPlay(), stop failed! ret=" + ret);
				}
				mVideoPlayFocus = -1;
			}

			if (mbPlayCaptureFocus4NoSelect) {
				// 播放预览焦点项目
				int focus = mMosaicCapture.getPageFocus();
				int mosaicSlotCnt = mMosaicCapture.getPageSlotCount();
				// The capture focus must lie inside the capture page; otherwise the else branch
				// below stops the capture-focus program.
				if ((focus >= 0) && (focus < mosaicSlotCnt)) {
					// For example, capture focus 3 with mVideoPlayFocus 1003 is already showing,
					// so nothing is replayed.
					if (mVideoPlayFocus == (focus + sMosaicFocusBase)) {
						sLog.LOGD("msgProc_RefreshVideoPlay(), already playing focus."
								+ " focus=" + focus + ", mVideoPlayFocus=" + mVideoPlayFocus);
					} else {
						// 通过焦点信息获取焦点所在位置的channel信息
						MosaicService service = mMosaicCapture.getPageServiceBySlot(focus);
						// With no valid service at the focus, the method returns and
						// mVideoPlayFocus keeps its previous value.
						if ((service == null) || !service.isValid()) {
							sLog.LOGE("msgProc_RefreshVideoPlay(), get mosaic focus service failed!"
									+ " focus=" + focus + ", service=" + service);
							return;
						}

						// 使用焦点频点和无选中时的播放区域构造播放参数
						MosaicService playService = new MosaicService();
						assert (playService != null);
						// A new MosaicService shares the capture service's channel but takes the
						// no-selection rectangle. The capture page's own service and its rectangle
						// are left untouched.
						playService.channel = service.channel;
						playService.rect = mPlayingCaptureRect;

						// 播放列表窗口加入一个频点
						playList.put(0, playService);
						// The service and the focus plus 1000 are recorded before playing, so
						// later asynchronous results can be matched to this program even if the
						// immediate play fails.
						mPlayingCaptureService = playService;
						mVideoPlayFocus = focus + sMosaicFocusBase;

						// 日志--播放频点位置
						sLog.LOGD("msgProc_RefreshVideoPlay(), start mosaic focus playing. "
								+ " focus=" + focus + ", servIdent="
								+ playService.channel.channel.serviceIdent + ", winRect="
								+ playService.rect);

						// JNI--播放
						Collection<MosaicService> programs = playList.values();
						List<StServiceIdent> playFailedServIdent = new LinkedList<StServiceIdent>();
						int ret = JniMosaicPlay.playProgram(
								playService.channel.channel.serviceIdent, programs,
								playFailedServIdent);
						// Success needs both a zero return and an empty failed-identifier list.
						// Either kind of failure is reported on slot 0 and recorded in
						// mPlayingCaptureFailed for comparison with later asynchronous results.
						if ((ret == 0) && playFailedServIdent.isEmpty()) {
							// 焦点播放成功
							mVideoListenerWrapper.onServicePlayOk(0, playService);
							mPlayingCaptureFailed = false;
						} else {
							// 焦点播放失败
							sLog.LOGE("msgProc_RefreshVideoPlay(), play capture focus failed!"
									+ " ret=" + ret + ", playList=" + playList);
							mVideoListenerWrapper.onServicePlayFailed(0, playService,
									MosaicPlayFailReason.Failed);
							mPlayingCaptureFailed = true;
						}
					}
				} else {
					// 预览台焦点无效时，停止当前焦点播放
					if (mVideoPlayFocus > 0) {
						// Reached when the capture focus falls outside the page. The earlier
						// branch has already brought any video-slot focus to -1, so what can still
						// be running here is the capture-focus program.
						sLog.LOGD("msgProc_RefreshVideoPlay(), stop capture zone focus playing."
								+ " focus=" + focus + ", mosaicSlotCnt=" + mosaicSlotCnt);
						int ret = JniMosaicPlay.stopProgram();
						if (ret != 0) {
							sLog.LOGE("msgProc_RefreshVideoPlay(), stop failed! ret=" + ret);
						}
						mVideoPlayFocus = -1;
					}
				}
			}
		} else {
			// 聚焦播放
			int focus = mLayoutCtrlVideo.getFocus();
			// Replay is skipped only when no slot changed and the focus already playing is the
			// current one. A focus move alone replays the same list, for example with slot 2 as
			// primary instead of slot 0.
			if (!bVideoZoneChanged && (mVideoPlayFocus == focus)) {
				// 播放列表未更新且已在播放当前焦点
				sLog.LOGD("msgProc_RefreshVideoPlay(), already playing focus. " + "focus="
						+ focus + ", mVideoPlayFocus=" + mVideoPlayFocus);
			} else {
				// 播放列表更新，通知上层
				if (bVideoZoneChanged) {
					// The caller receives the same map that is then handed to the native play
					// call.
					mVideoListenerWrapper.onServiceListChanged(playList);
				}

				// 以焦点频点为主，播放整个播放列表
				List<StServiceIdent> playFailedServIdent = new LinkedList<StServiceIdent>();
				try {
					MosaicService focusServ = playList.get(focus); // may be null
					// An empty focus slot counts as a failure of the whole play, for example focus
					// 2 while only slots 0 and 1 hold services.
					if ((focusServ == null) || !focusServ.isValid()) {
						sLog.LOGE("msgProc_RefreshVideoPlay(), find focus service failed!"
								+ " focus=" + focus + ", focusServ=" + focusServ
								+ ", playList=" + playList);
						throw new MosaicException("find focus service failed!");
					}

					sLog.LOGD("msgProc_RefreshVideoPlay(), start video zone playing."
							+ " focus=" + focus + ", focusServIdent="
							+ focusServ.channel.channel.serviceIdent);
					Collection<MosaicService> programs = playList.values();
					// playProgram receives the primary identifier and all services, and fills
					// playFailedServIdent with the identifiers it could not start.
					int ret = JniMosaicPlay.playProgram(
							focusServ.channel.channel.serviceIdent, programs,
							playFailedServIdent);
					// mVideoPlayFocus changes only on success. After a failure it still differs
					// from the focus, so the next refresh plays the list again even if nothing
					// changed.
					if (ret != 0) {
						sLog.LOGE("msgProc_RefreshVideoPlay(), play video zone failed!" + " ret="
								+ ret + ", playList=" + playList);
						throw new MosaicException("play video zone failed!");
					}
					// NOTE :播放成功，切换播放焦点值
					mVideoPlayFocus = focus;
				} catch (MosaicException e) {
					if ((mVideoServList != null) && !mVideoServList.isEmpty()) {
						// 标记所有窗口播放失败
						synchronized (mVideoServList) {
							for (Iterator<Map.Entry<Integer, MosaicService>> iter = playList
									.entrySet().iterator(); iter.hasNext();) {
								Map.Entry<Integer, MosaicService> servEntry = iter.next();
								int slotIndex = servEntry.getKey();
								MosaicService service = servEntry.getValue();
								VideoZoneServInfo servInfo = mVideoServList.get(slotIndex);
								// A slot is marked failed only if it has not been edited since
								// this refresh began and still plays the same identifier, so an
								// edit staged in the meantime is not marked with an old failure.
								if (((servInfo != null) && !servInfo.isDirty())
										&& service.channel.channel.serviceIdent.equals(servInfo.servicePlaying.channel.channel.serviceIdent)) {
									servInfo.bPlayFailed = true;
								} // end of if
							}
						} // end of synchronized(mVideoServList)

						// 通知上层播放失败
						for (Iterator<Map.Entry<Integer, MosaicService>> iter = playList.entrySet()
								.iterator(); iter.hasNext();) {
							Map.Entry<Integer, MosaicService> servEntry = iter.next();
							int slotIdx = servEntry.getKey();
							MosaicService service = servEntry.getValue();
							if (service != null) {
								sLog.LOGD("msgProc_RefreshVideoPlay(), service play failed!"
										+ " slotIdx=" + slotIdx + ", servIdent="
										+ service.channel.channel.serviceIdent);
								// Every service in the list is reported as failed, whatever the
								// native call did with it.
								mVideoListenerWrapper.onServicePlayFailed(slotIdx, service,
										MosaicPlayFailReason.Failed);
							}
						}
					}
					// Returning here skips the per-service reporting below, so no service receives
					// both a failure and an ok.
					return;
				}

				// 标记播放失败的窗口
				if (!playFailedServIdent.isEmpty() && (mVideoServList != null)
						&& !mVideoServList.isEmpty()) {
					synchronized (mVideoServList) {
						for (Iterator<Map.Entry<Integer, VideoZoneServInfo>> iter = mVideoServList
								.entrySet().iterator(); iter.hasNext();) {
							Map.Entry<Integer, VideoZoneServInfo> servInfoEntry = iter.next();
							VideoZoneServInfo servInfo = servInfoEntry.getValue();

							// Partial failure: slots still showing an identifier that the native
							// call listed as failed are marked, so addService4Video prefers them
							// when choosing a slot to reuse.
							if (!servInfo.isDirty() && (servInfo.servicePlaying != null)
									&& playFailedServIdent.contains(servInfo.servicePlaying.channel.channel.serviceIdent)) {
								servInfo.bPlayFailed = true;
							}

						} // end of for
					} // end of synchronized(mVideoServList)
				}

				// 逐个通知上层播放结果
				for (Iterator<Map.Entry<Integer, MosaicService>> iter = playList.entrySet()
						.iterator(); iter.hasNext();) {
					Map.Entry<Integer, MosaicService> servEntry = iter.next();
					int slotIdx = servEntry.getKey();
					MosaicService service = servEntry.getValue();
					if (service != null) {
						// A service in the failed list gets onServicePlayFailed and the rest get
						// onServicePlayOk. Later asynchronous results are reported only when they
						// flip a slot's stored flag.
						if (playFailedServIdent.contains(service.channel.channel.serviceIdent)) {
							sLog.LOGD("msgProc_RefreshVideoPlay(), service play failed!"
									+ " slotIdx=" + slotIdx + ", servIdent="
									+ service.channel.channel.serviceIdent);
							mVideoListenerWrapper.onServicePlayFailed(slotIdx, service,
									MosaicPlayFailReason.Failed);
						} else {
							sLog.LOGD("msgProc_RefreshVideoPlay(), service play ok!"
									+ " slotIdx=" + slotIdx + ", servIdent="
									+ service.channel.channel.serviceIdent);
							mVideoListenerWrapper.onServicePlayOk(slotIdx, service);
						}
					}
				}
			}
		}
	} // end of msgProc_RefreshVideoPlay

	/**
	 * Handles asynchronous results. What it does depends on mVideoPlayFocus: a video-slot focus
	 * updates and reports matching slots, a capture focus checks the single capture program, and
	 * -1 ignores the result.
	 */
	private void msgProc_PlayVideoResult(boolean bPlayFailed,
			Vector<StServiceIdent> servIdents, Map<StServiceIdent, MosaicPlayFailReason> reasons) {

		if ((servIdents == null) || servIdents.isEmpty()) {
			sLog.LOGE("msgProc_PlayResult(), invalid condition!" + " servIdents=" + servIdents
					+ ", reasons=" + reasons);
			return;
		}

		sLog.LOGD("msgProc_PlayVideoResult(), play video result!" + " bPlayFailed=" + bPlayFailed
				+ ", servIdents=" + servIdents + ", reasons=" + reasons + ", mVideoPlayFocus="
				+ mVideoPlayFocus);

		for (Iterator<StServiceIdent> iter = servIdents.iterator(); iter.hasNext();) {
			StServiceIdent servIdent = iter.next();
			// Each identifier is checked against the current mode. This is evaluated per
			// identifier, but nothing in the loop changes mVideoPlayFocus.
			if ((mVideoPlayFocus >= 0) && (mVideoPlayFocus < sMosaicFocusBase)) {
				int slotIdx = -1;
				MosaicService service = null;
				// This initial value is used only when no slot matches, and the slotIdx check
				// below handles that case first.
				boolean bOldPlayFailed = !bPlayFailed;

				if ((mVideoServList == null) || mVideoServList.isEmpty()) {
					sLog.LOGE("msgProc_PlayVideoResult(), empty video service list");
					return;
				}

				// Finds the first slot, in map iteration order, whose applied service has this
				// identifier, and stores the new failed state in place before deciding whether to
				// report.
				synchronized (mVideoServList) {
					// 在正在播放的窗口中查找此频点
					for (Iterator<Map.Entry<Integer, VideoZoneServInfo>> it = mVideoServList
							.entrySet().iterator(); it.hasNext();) {
						Map.Entry<Integer, VideoZoneServInfo> servInfoEntry = it.next();
						int curSlotIdx = servInfoEntry.getKey();
						VideoZoneServInfo curServInfo = servInfoEntry.getValue();

						if (curServInfo.servicePlaying == null) {
							continue;
						}

						StServiceIdent curServIdent = curServInfo.servicePlaying.channel.channel.serviceIdent;
						if (!servIdent.equals(curServIdent)) {
							continue;
						}

						// servIdent equals
						bOldPlayFailed = curServInfo.bPlayFailed;
						curServInfo.bPlayFailed = bPlayFailed;
						slotIdx = curSlotIdx;
						service = curServInfo.servicePlaying;
						break;
					}
				} // end of synchronized(mVideoServList)

				// Skips only this identifier; the identifiers after it in the same vector are
				// still processed.
				if ((slotIdx < 0) || (service == null)) {
					sLog.LOGE("msgProc_PlayVideoResult(), not found service!" + " bPlayFailed="
							+ bPlayFailed + ", servIdent=" + servIdent + ", service=" + service
							+ ", mVideoPlayFocus=" + mVideoPlayFocus);
					continue;
				} else if (bOldPlayFailed == bPlayFailed) {
					sLog.LOGW("msgProc_PlayVideoResult(), same play status!" + " bPlayFailed="
							+ bPlayFailed + ", servIdent=" + servIdent);
					continue;
				}

				if (!bPlayFailed) {
					mVideoListenerWrapper.onServicePlayOk(slotIdx, service);
				} else {
					MosaicPlayFailReason reason = null;
					// The reason comes from the native reason map when it holds this identifier,
					// and otherwise defaults to Failed.
					if ((reasons != null) && reasons.containsKey(servIdent)) {
						reason = reasons.get(servIdent);
					} else {
						reason = MosaicPlayFailReason.Failed;
					}
					mVideoListenerWrapper.onServicePlayFailed(slotIdx, service, reason);
				}
			} else if (mVideoPlayFocus >= sMosaicFocusBase) {
				// In capture-focus mode a missing or non-matching service returns from the whole
				// method, so any later identifiers in the vector are not looked at. The video-slot
				// branch continues to the next identifier instead.
				if ((mPlayingCaptureService == null) || !mPlayingCaptureService.isValid()) {
					sLog.LOGE("msgProc_PlayVideoResult(), empty mosaic playing service");
					return;
				} else if (!servIdent.equals(mPlayingCaptureService.channel.channel.serviceIdent)) {
					sLog.LOGE("msgProc_PlayVideoResult(), not match mosaic playing service!"
							+ " bPlayFailed=" + bPlayFailed + ", servIdent=" + servIdent
							+ ", service=" + mPlayingCaptureService + ", mVideoPlayFocus="
							+ mVideoPlayFocus);
					return;
				} else if (mPlayingCaptureFailed == bPlayFailed) {
					sLog.LOGW("msgProc_PlayVideoResult(), same play status!" + " bPlayFailed="
							+ bPlayFailed);
					return;
				}

				if (!bPlayFailed) {
					// Capture-focus results are reported on slot 0, matching the refresh that
					// started the program.
					mVideoListenerWrapper.onServicePlayOk(0, mPlayingCaptureService);
				} else {
					MosaicPlayFailReason reason = null;
					if ((reasons != null) && reasons.containsKey(servIdent)) {
						reason = reasons.get(servIdent);
					} else {
						reason = MosaicPlayFailReason.Failed;
					}
					mVideoListenerWrapper.onServicePlayFailed(0, mPlayingCaptureService, reason);
				}
			}
		}
	}

	/**
	 * Per-slot staging record. Edits write serviceNext and set the dirty flag; only applyChange,
	 * called from the refresh, moves serviceNext into servicePlaying.
	 */
	private static final class VideoZoneServInfo {
		public MosaicService servicePlaying = null;
		public boolean bPlayFailed = false; // 播放失败
		public MosaicService serviceNext = null;
		/**
		 * A static counter shared by every slot, so timestamps order creations and edits across
		 * all slots. Lower values mean older, which is how addService4Video picks the slot to
		 * replace.
		 */
		private static int _globalTimeStamp = 0;
		private int _timestamp = _globalTimeStamp++;
		private boolean _bDirty = false;

		/**
		 * servicePlaying is not touched here, so queries keep reporting the current program until
		 * the refresh applies the edit.
		 */
		public void markChanged() {
			_bDirty = true;
			_timestamp = _globalTimeStamp++;
		}

		/**
		 * Does nothing on a clean slot. On a dirty slot the staged value is promoted even when it
		 * is null, which empties the slot.
		 */
		public void applyChange() {
			if (_bDirty) {
				_bDirty = false;
				servicePlaying = serviceNext;
				serviceNext = null;
			}
		}

		public boolean isDirty() {
			return _bDirty;
		}

		public int getTimestamp() {
			return _timestamp;
		}
	}

	/**
	 * Offset that separates capture-focus values from video slot indexes in mVideoPlayFocus. For
	 * example, capture slot 3 becomes 1003. The two ranges stay apart only while the video layout
	 * has fewer than 1000 slots.
	 */
	private static final int sMosaicFocusBase = 1000;

	private Context mContext = null;
	private boolean mbOpened = false;
	/**
	 * Written under mHandlerMutex by stop and read by the worker thread, so volatile makes each
	 * write visible across threads.
	 */
	private volatile boolean mbStarted = false;

	private MosaicPlayBase mMosaicCapture = null;
	private MosaicLayout mLayoutVideo = null;
	private MosaicLayoutCtrl mLayoutCtrlVideo = null;
	private CaptureEventListener mListenerCapture = null;
	private VideoEventListener mListenerVideo = null;

	/**
	 * The Integer object serves only as a lock. It pairs the worker thread's message handling with
	 * thread teardown in close and the mbStarted change in stop.
	 */
	private Integer mHandlerMutex = 0;
	private HandlerThread mHandlerThread = null;
	private WorkHandler mHandler = null;
	/**
	 * Written under the instance lock by open, stop and close, and by the refresh on the worker
	 * thread while it holds mHandlerMutex.
	 */
	private int mVideoPlayFocus = -1;
	/**
	 * Keyed by video slot index. The map is also the lock for every read or edit of the slot
	 * records.
	 */
	private Map<Integer, VideoZoneServInfo> mVideoServList = null;

	private boolean mbPlayCaptureFocus4NoSelect = false;
	/**
	 * The no-selection rectangle, the capture service being shown and its last immediate play
	 * result are used only while mVideoPlayFocus is 1000 or above.
	 */
	private StWindowRect mPlayingCaptureRect = null;
	private MosaicService mPlayingCaptureService = null;
	private boolean mPlayingCaptureFailed = false;
}
