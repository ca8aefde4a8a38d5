/*
 * Runs a mosaic page, a set of slots each holding a service, through the native capture layer: it
 * plays the focused slot's program and cycles through the page's slots taking snapshot bitmaps,
 * reporting each result to the listener. The lifecycle hooks record the requested focus and post
 * delayed messages to one worker handler thread. The MsgProc_ methods run on that thread under the
 * instance lock and mHandlerMutex and make the native play, stop and snapshot calls. onOpen
 * creates the handler, so it must run before the other hooks post anything. When playing and
 * snapshotting cannot run together, play is held back until every slot has either a cached
 * snapshot or a failure flag.
 */
package android.ccdt.mosaic;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.dvb.data.TunerType;
import android.ccdt.dvb.svc.SvcSysInfo;
import android.ccdt.mosaic.data.MosaicPlayFailReason;
import android.ccdt.mosaic.data.MosaicService;
import android.ccdt.mosaic.jni.JniMosaicCapture;
import android.ccdt.utils.DvbLog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MosaicCapture
	extends MosaicPlayBase
{
	private static DvbLog sLog = new DvbLog(MosaicCapture.class);

	//
	// Data
	//

	private Integer mHandlerMutex = new Integer(0);
	private HandlerThread mHandlerThread = null;
	private WorkHandler mHandler = null;

	/**
	 * Whether playing and snapshotting may run side by side. It is set in onOpen and changes how
	 * focus changes and the snapshot loop gate play.
	 */
	private boolean mbCanParallelSnapshot = false;
	/**
	 * Gate for the snapshot loop. onChangeFocus sets it when it posts the first snapshot; onStop
	 * and onChangePage clear it. MsgProc_SnapshotProgram checks it both before and after the
	 * native capture.
	 */
	private boolean mbStartSnapshot = false;
	/**
	 * Rotation order of slots to snapshot: each round takes the head and moves it to the tail, and
	 * an empty queue is refilled from the page's service keys.
	 */
	private List<Integer/*slotIdx*/> mSnapshotQueue = new LinkedList<Integer>();
	/**
	 * Slots whose last capture returned null, so onSnapshotFailed fires once per slot until a
	 * capture succeeds. Its size is added to getSnapshotCount() to decide when play may start.
	 */
	private Set<Integer/*slotIdx*/> mFailFlagSnapshot = new HashSet<Integer/*slotIdx*/>();
	/**
	 * Latest focus requested by onChangeFocus; MsgProc_PlayProgram drops any message whose slot no
	 * longer matches it.
	 */
	private int mCurRequestSlotIndex = -1;
	private StWindowRect mCurRequestSlotRect = null;
	/**
	 * Slot actually playing, or -1. It is set only after a native play succeeds.
	 */
	private int mCurPlaySlotIndex = -1;
	/**
	 * Play rect passed to the last onChangeFocus, compared with the slot rect to tell whether the
	 * video fills the slot.
	 */
	private StWindowRect mCurPlaySlotRect = null;

	//
	// Construction
	//
	protected MosaicCapture()
		throws MosaicException
	{
		sLog.LOGD("MosaicCapture(), enter!");
	}

	@Override
	protected void finalize()
		throws Throwable
	{
		sLog.LOGD("finalize(), enter!");
		super.finalize();
	}

	@Override
	protected int onOpen()
	{
		sLog.LOGD("onOpen(), enter!");

		// Example: two or more tuners with CA multi-descrambling configured enables parallel mode;
		// one tuner, or the config off, leaves it false.
		mbCanParallelSnapshot = false;
		int tunerCount = SvcSysInfo.getInstance(getContext())
				.getTunerCount(TunerType.All);
		boolean caMultiDesc = Config.getInstance().getCaMultiDesc();
		if(tunerCount >= 2 && caMultiDesc) {
			mbCanParallelSnapshot = true;
		}
		sLog.LOGD("onOpen(), mbCanParallelSnapshot="
				+ mbCanParallelSnapshot
				+ ", tunerCount="
				+ tunerCount
				+ ", caMultiDesc="
				+ caMultiDesc);

		// A native open failure returns its code before the handler thread is created.
		int ret = JniMosaicCapture.open();
		if(0 != ret) {
			sLog.LOGE("onOpen(), JniMosaicCapture open failed! ret=" + ret);
			return ret;
		}

		synchronized(mHandlerMutex) {
			// Creation only happens when no thread exists, so a repeated open reuses the running
			// thread.
			if(null == mHandlerThread) {
				sLog.LOGD("onOpen(), create mosaic play handler thread");
				mHandlerThread = new HandlerThread("MosaicCaptureThread");
				assert(null != mHandlerThread);
				mHandlerThread.start();
				mHandler = new WorkHandler(mHandlerThread.getLooper());
				assert(null != mHandler);
			}
		}

		return 0;
	}

	@Override
	protected int onClose()
	{
		sLog.LOGD("onClose(), enter!");

		synchronized(mHandlerMutex) {
			if(null != mHandlerThread) {
				sLog.LOGD("onClose(), destroy mosaic play handler thread");
				if(null != mHandlerThread
						&& mHandlerThread.isAlive() == true) {
					// Looper.quit discards messages not yet delivered, so pending play, stop and
					// snapshot requests are dropped.
					mHandlerThread.quit();
				}
				mHandlerThread = null;
				mHandler = null;
			}
		}

		// A native close failure is only logged; the method still returns 0.
		int ret = JniMosaicCapture.close();
		if(0 != ret) {
			sLog.LOGE("onClose(), JniMosaicCapture close failed! ret=" + ret);
		}

		return 0;
	}

	@Override
	protected int onStart()
	{
		sLog.LOGD("onStart(), enter!");
		return 0;
	}

	@Override
	protected int onStop()
	{
		sLog.LOGD("onStop(), enter!");

		// Read before the reset so that the native stop below runs only if something was playing.
		int curPlaySlotPosi = mCurPlaySlotIndex;

		mCurRequestSlotIndex = -1;
		mCurRequestSlotRect = null;

		mCurPlaySlotIndex = -1;
		mCurPlaySlotRect = null;

		// Clearing the flag also makes a snapshot already inside the native capture discard its
		// bitmap.
		mbStartSnapshot = false;
		mHandler.removeMessages(MsgId.SnapshotProgram);
		if(isEnableFocusPlay() == true) {
			mHandler.removeMessages(MsgId.PlayProgram);
			mHandler.removeMessages(MsgId.StopProgram);
		}

		if(curPlaySlotPosi >= 0) {
			sLog.LOGD("onStop(), stop program play! PlayPosi=" + curPlaySlotPosi);
			int ret = JniMosaicCapture.stopProgram();
			if(0 != ret) {
				sLog.LOGE("onStop(), jni stop program failed! ret=" + ret);
				return ret;
			}
		}

		return 0;
	}

	@Override
	protected int onChangePage(Map<Integer/*slotIdx*/, MosaicService> services)
	{
		sLog.LOGD("onChangePage(), enter! services=" + services);

		// Clearing the queue makes the next snapshot round refill it from the new page's slots,
		// and the fail flags start over.
		mbStartSnapshot = false;
		synchronized(mHandlerMutex) {
			mSnapshotQueue.clear();
			mFailFlagSnapshot.clear();
		}
		mHandler.removeMessages(MsgId.SnapshotProgram);
		if(isEnableFocusPlay() == true) {
			mHandler.removeMessages(MsgId.PlayProgram);
		}

		if(isEnableFocusPlay() == true) {
			int servListCnt = services.size();
			// Without parallel mode, playing on a multi-service page whose snapshots are
			// incomplete is stopped after a delay. Example: 4 services with 2 cached posts a stop;
			// with 4 cached, play continues.
			if(mCurPlaySlotIndex >= 0
					&& false == mbCanParallelSnapshot
					&& servListCnt > 1
					&& getSnapshotCount() < servListCnt) {

				sLog.LOGD("onChangePage(), stop program play. mCurPlayIndex="
						+ mCurPlaySlotIndex
						+ ", mbCanParallelSnapshot="
						+ mbCanParallelSnapshot
						+ ", servListCnt=" + servListCnt
						+ ", SnapshotCacheCnt=" + getSnapshotCount());

				mHandler.removeMessages(MsgId.StopProgram);
				Message msg = mHandler.obtainMessage(MsgId.StopProgram);
				mHandler.sendMessageDelayed(msg, MsgDelay.StopProgram);
			} else {
				sLog.LOGD("onChangePage(), no need to stop play after switch page. mCurPlayIndex="
						+ mCurPlaySlotIndex
						+ ", mbCanParallelSnapshot="
						+ mbCanParallelSnapshot
						+ ", servListCnt=" + servListCnt
						+ ", SnapshotCacheCnt=" + getSnapshotCount());
			}
		}

		return 0;
	}

	@Override
	protected int onChangeFocus(int slotIndex, StWindowRect slotRect,
			StWindowRect playRect)
	{
		sLog.LOGD("onChangeFocus(), enter! TO={slotIdx="
				+ slotIndex
				+ ", slotRect=" + slotRect
				+ ", playRect=" + playRect
				+ "}, "
				+ " FROM={slotIdx="
				+ mCurRequestSlotIndex
				+ ", slotRect=" + mCurRequestSlotRect
				+ ", playRect=" + mCurPlaySlotRect
				+ "}");

		// Recorded before any check so that delayed handler messages compare against the newest
		// request.
		mCurRequestSlotIndex = slotIndex;
		mCurRequestSlotRect = slotRect;
		mCurPlaySlotRect = playRect;

		int servListCnt = 0;
		Map<Integer/*slotIdx*/, MosaicService> servList = getPageServiceList();
		if(null != servList) {
			servListCnt = servList.size();
		}
		if(servListCnt <= 0) {
			sLog.LOGW("onChangeFocus(), empty page's service list");
			return 0;
		}

		MosaicService service = servList.get(slotIndex);
		// Focus on an empty or invalid slot: the old play is stopped after a delay and its cached
		// snapshot is redrawn in the old slot.
		if(null == service || false == service.isValid()) {
			sLog.LOGW("onChangeFocus(), "
					+ "slot does not contains service! slotIdx="
					+ slotIndex
					+ ", service="
					+ service);

			int oldPlayPosi = mCurPlaySlotIndex;
			if(oldPlayPosi >= 0) {
				if(isEnableFocusPlay() == true) {
					sLog.LOGD("onChangeFocus(), "
							+ "stop old playing. oldPlayPosi="
							+ oldPlayPosi);
					mHandler.removeMessages(MsgId.PlayProgram);
					mHandler.removeMessages(MsgId.StopProgram);
					Message msg = mHandler.obtainMessage(MsgId.StopProgram);
					mHandler.sendMessageDelayed(msg, MsgDelay.StopProgram);
				}

				EventListener listener = getListener();
				Bitmap snapshot = getSnapshotCache(oldPlayPosi);
				if(null != snapshot && false == snapshot.isRecycled()) {
					sLog.LOGD("onChangeFocus(), "
							+ "show snapshot cache when change play. oldPlayPosi="
							+ oldPlayPosi);
					listener.onDrawSnapshot(oldPlayPosi,
							getPageSlotRect(oldPlayPosi),
							snapshot);
				} else {
					sLog.LOGW("onChangeFocus(), "
							+ "not have old playing service's snapshot cache. oldPlayPosi="
							+ oldPlayPosi
							+ ", snapshot=" + snapshot);
				}
			}

			return 0;
		}

		if(isEnableFocusPlay() == true) {
			// Play is posted now in parallel mode, on a single-service page, or once every service
			// is cached or failed. Example: 3 services with 2 cached and 1 failed gives 3 >= 3, so
			// play is posted. Otherwise MsgProc_SnapshotProgram posts it later.
			if(true == mbCanParallelSnapshot
					|| servListCnt < 2
					|| getSnapshotCount() + mFailFlagSnapshot.size() >= servListCnt) {
				sLog.LOGD("onChangeFocus(), "
						+ "request program play! mbCanParallelSnapshot="
						+ mbCanParallelSnapshot
						+ ", SnapshotCacheCount=" + getSnapshotCount());
				// Removing pending play and stop messages before posting means only the last of
				// several quick focus moves is acted on.
				mHandler.removeMessages(MsgId.StopProgram);
				mHandler.removeMessages(MsgId.PlayProgram);
				Message msg = mHandler.obtainMessage(MsgId.PlayProgram/*what*/, slotIndex/*arg1*/, 0/*arg2*/);
				mHandler.sendMessageDelayed(msg, MsgDelay.PlayProgram);
			} else {
				sLog.LOGD("onChangeFocus(), "
						+ "should delay request play! mbCanParallelSnapshot="
						+ mbCanParallelSnapshot
						+ ", SnapshotCacheCount=" + getSnapshotCount());
			}
		}

		// Starts the snapshot loop once per start or page change. A single-service page with focus
		// play gets no loop, because playing shows that slot.
		if(!mbStartSnapshot && (servListCnt >= 2 || false == isEnableFocusPlay())) {
			sLog.LOGD("onChangeFocus(), request snapshot for page!");
			mbStartSnapshot = true;
			mHandler.removeMessages(MsgId.SnapshotProgram);
			Message msg = mHandler.obtainMessage(MsgId.SnapshotProgram/*what*/);
			mHandler.sendMessageDelayed(msg, MsgDelay.SnapshotProgram);
		}

		return 0;
	}

	//
	// Inner Imp. Helper - For interior use!
	//
	private static final class MsgId
	{
		/**
		 * Message what codes handled by WorkHandler.
		 */
		public static final int PlayProgram = 0;
		public static final int StopProgram = 1;
		public static final int SnapshotProgram = 2;
	}

	private static final class MsgDelay
	{
		/**
		 * Post delays in milliseconds for sendMessageDelayed.
		 */
		public static final int PlayProgram = 100;
		public static final int StopProgram = 100;
		public static final int SnapshotProgram = 100;
	}

	private final class WorkHandler
		extends Handler
	{
		public WorkHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Holding both locks serializes message processing with code that synchronizes on this
			// instance or on mHandlerMutex.
			synchronized (MosaicCapture.this) {
			synchronized (mHandlerMutex) {
				// Messages still queued after the player is stopped are dropped here.
				if(false == isStarted()) {
					sLog.LOGE("handleMessage(), "
							+ "ignore message for not start! msg=" + msg);
					return;
				}

				switch (msg.what) {
				case MsgId.PlayProgram: {
					int slotIdx = msg.arg1;
					sLog.LOGD("handleMessage(), play program. slotIdx="
							+ slotIdx);
					MsgProc_PlayProgram(slotIdx);
					break;
				}
				case MsgId.StopProgram: {
					sLog.LOGD("handleMessage(), stop program");
					MsgProc_StopProgram();
					break;
				}
				case MsgId.SnapshotProgram: {
					sLog.LOGD("handleMessage(), snapshot program");
					MsgProc_SnapshotProgram();
					break;
				}
				default: {
					sLog.LOGE("handleMessage(), "
							+ "unexpect message. msg=" + msg);
					break;
				}
				}
			}
			}
		}
	}

	//
	// For message process
	//
	private void MsgProc_PlayProgram(int slotIdx)
	{
		if(false == isEnableFocusPlay()) {
			sLog.LOGE("MsgProc_PlayProgram(), "
					+ "already disable focus play, why running here?! "
					+ "please debug!");
			// No execute!
			return;
		}

		EventListener listener = getListener();
		if(null == listener) {
			sLog.LOGE("MsgProc_PlayProgram(), ignore for no listener!");
			return;
		}

		// Page position and request state are read once, so the later queue update can tell
		// whether the page changed during this method.
		int oldPlayPosi = mCurPlaySlotIndex;
		int curPagePosi = getCurPagePosi();

		int curRequestSlotIndex = mCurRequestSlotIndex;
		StWindowRect curRequestSlotRect = mCurRequestSlotRect;
		StWindowRect curPlayRect = mCurPlaySlotRect;

		// Stale messages are dropped: the slot is no longer the latest request, is already
		// playing, or is not the page focus.
		if(slotIdx != curRequestSlotIndex
				|| slotIdx == mCurPlaySlotIndex
				|| slotIdx != getPageFocus()) {
			sLog.LOGW("MsgProc_PlayProgram(), "
					+ "request for focus same with last one(maybe turn page)! "
					+ "curPlayIndex=" + mCurPlaySlotIndex
					+ ", curSlotIndex" + curRequestSlotIndex
					+ ", request=" + slotIdx
					+ ", focus=" + getPageFocus());
			return;
		}

		// The playing video leaves the old slot, so its cached snapshot is drawn back into it.
		if(oldPlayPosi >= 0) {
			Bitmap snapshot = getSnapshotCache(oldPlayPosi);
			if(null != snapshot && false == snapshot.isRecycled()) {
				sLog.LOGD("MsgProc_PlayProgram(), "
						+ "show snapshot cache when change play. oldPlayPosi="
						+ oldPlayPosi);
				listener.onDrawSnapshot(oldPlayPosi,
						getPageSlotRect(oldPlayPosi),
						snapshot);
			} else {
				sLog.LOGW("MsgProc_PlayProgram(), "
						+ "not have old playing service's snapshot cache. oldPlayPosi="
						+ oldPlayPosi
						+ ", snapshot=" + snapshot);
			}
		}

		MosaicService service = getPageServiceBySlot(slotIdx);
		if(null == service || false == service.isValid()) {
			sLog.LOGE("MsgProc_PlayProgram(), get service failed! "
					+ "slotIdx=" + slotIdx
					+ ", service=" + service);
			// No execute!
			return;
		}

		// Prefer the requested play rect, fall back to the slot rect.
		StWindowRect playRect = null;
		// Prefer the requested play rect, falling back to the slot rect.
		if(null != curPlayRect) {
			playRect = curPlayRect;
		} else {
			playRect = curRequestSlotRect;
		}

		sLog.LOGD("MsgProc_PlayProgram(), play program! slotIdx=" + slotIdx
				+ ", channel=" + service.channel
				+ ", playRect=" + playRect);

		int ret = JniMosaicCapture.playProgram(service.channel, playRect);
		// On failure mCurPlaySlotIndex keeps its old value and the listener gets a Failed reason.
		if(0 != ret) {
			sLog.LOGE("MsgProc_PlayProgram(), play program failed! ret=" + ret
					+ ", channel=" + service.channel
					+ ", rect=" + playRect);
			listener.onPlayFailed(slotIdx,
					playRect,
					MosaicPlayFailReason.Failed);
			return;
		}

		mCurPlaySlotIndex = slotIdx;

		listener.onPlayOk(slotIdx, playRect);

		// When the play rect equals the slot rect, the video covers the slot, so its snapshot is
		// erased.
		if(null != curRequestSlotRect && curRequestSlotRect.equals(curPlayRect)) {
			sLog.LOGD("MsgProc_PlayProgram(), erase snapshot slot by playing. "
					+ "slotIdx=" + slotIdx
					+ ", playRect=" + playRect
					+ ", slotRect=" + curRequestSlotRect);
			StWindowRect slotRect = getPageSlotRect(slotIdx);
			listener.onEraseSnapshot(slotIdx, slotRect);
		}

		// When the page is unchanged, the playing slot leaves the rotation, and the previously
		// played slot moves to the head so it is captured next. Example: queue [3,4,1], playing 4,
		// old 1 gives [1,3].
		if(false == mSnapshotQueue.isEmpty()) {
			if(curPagePosi == getCurPagePosi()) {
				mSnapshotQueue.remove(Integer.valueOf(slotIdx));
			}
			if(oldPlayPosi >= 0) {
				mSnapshotQueue.remove(Integer.valueOf(oldPlayPosi));
				mSnapshotQueue.add(0, Integer.valueOf(oldPlayPosi));
			}
		}
	}

	private void MsgProc_StopProgram()
	{
		if(false == isEnableFocusPlay()) {
			sLog.LOGE("MsgProc_StopProgram(), "
					+ "already disable focus play, why running here?! "
					+ "please debug!");
			// No execute!
			return;
		}

		if(mCurPlaySlotIndex < 0) {
			return;
		}

		// The index is cleared before the native call, so a failed stop still leaves the state as
		// not playing.
		int curPlayPosi = mCurPlaySlotIndex;
		mCurPlaySlotIndex = -1;

		sLog.LOGD("MsgProc_StopProgram(), stop program play! PlayPosi=" + curPlayPosi);

		int ret = JniMosaicCapture.stopProgram();
		if(0 != ret) {
			sLog.LOGE("MsgProc_StopProgram(), stop program failed! ret=" + ret);
			// No execute!
			return;
		}
	}

	private void MsgProc_SnapshotProgram()
	{
		EventListener listener = getListener();
		if(null == listener || false == mbStartSnapshot) {
			sLog.LOGE("MsgProc_SnapshotProgram(), "
					+ "invalid to snapshot! "
					+ "listener=" + listener
					+ ", bStartSnapshot=" + mbStartSnapshot);
			// No execute!
			return;
		}

		int servListCnt = 0;
		Map<Integer/*slotIdx*/, MosaicService> servList = getPageServiceList();
		if(null != servList) {
			servListCnt = servList.size();
		}
		if(servListCnt <= 0) {
			sLog.LOGE("MsgProc_SnapshotProgram(), empty page's service list!");
			// No execute
			return;
		}

		// An empty queue is refilled in the service map's key iteration order.
		if(mSnapshotQueue.isEmpty()) {
			for(Map.Entry<Integer/*slotIdx*/, MosaicService> entry : servList.entrySet()) {
				mSnapshotQueue.add(entry.getKey());
			}
			sLog.LOGD("MsgProc_SnapshotProgram(), "
					+ "SnapshotQueue=" + mSnapshotQueue);
		}

		// Rotates the head to the tail. Example: [0,1,2] takes 0 and leaves [1,2,0].
		int slotIdx = mSnapshotQueue.get(0/*[top]*/);
		mSnapshotQueue.remove(Integer.valueOf(slotIdx));
		mSnapshotQueue.add(Integer.valueOf(slotIdx));

		int curRequestSlotIndex = mCurRequestSlotIndex;
		StWindowRect curRequestSlotRect = mCurRequestSlotRect;
		StWindowRect curPlayRect = mCurPlaySlotRect;

		// In parallel mode, a slot whose video fills the slot is skipped and the next head is
		// taken.
		if(isEnableFocusPlay()
				&& true == mbCanParallelSnapshot
				&& curRequestSlotIndex == slotIdx
				&& null != curRequestSlotRect && curRequestSlotRect.equals(curPlayRect)) {
			sLog.LOGD("MsgProc_SnapshotProgram(), "
					+ "ignore snapshot playing program. slotIdx=" + slotIdx);
			slotIdx = mSnapshotQueue.get(0/*[top]*/);
			mSnapshotQueue.remove(Integer.valueOf(slotIdx));
			mSnapshotQueue.add(Integer.valueOf(slotIdx));
		}

		MosaicService service = getPageServiceBySlot(slotIdx);
		if(null == service || false == service.isValid()) {
			sLog.LOGE("MsgProc_SnapshotProgram(), "
					+ "get service failed! "
					+ "slotIdx=" + slotIdx
					+ ", service=" + service);
			// No execute
			return;
		}

		sLog.LOGD("MsgProc_SnapshotProgram(), snapshot program! slotIdx=" + slotIdx
				+ ", channel=" + service.channel
				+ ", rect=" + service.rect);

		// A null result counts as a failed capture.
		Bitmap bitmap = JniMosaicCapture.snapshotProgram(service.channel, service.rect);

		// onStop or onChangePage may clear the flag while the native capture runs; the bitmap is
		// then recycled and nothing is reported.
		if(false == mbStartSnapshot) {
			// Perhaps stop snapshot during capture snapshot!
			sLog.LOGW("MsgProc_SnapshotProgram(), skip snapshot process for stopped");
			if(null != bitmap) {
				bitmap.recycle();
			}
			// No execute!
			return;
		}

		if(null != bitmap) {
			// A successful capture clears the slot's failure flag so a later failure is reported
			// again.
			mFailFlagSnapshot.remove(slotIdx);

			// The playing, slot-filling program is not drawn over, but its bitmap is still cached
			// below.
			if(isEnableFocusPlay()
					&& true == mbCanParallelSnapshot
					&& curRequestSlotIndex == slotIdx
					&& null != curRequestSlotRect && curRequestSlotRect.equals(curPlayRect)) {
				sLog.LOGD("MsgProc_SnapshotProgram(), "
						+ "ignore draw snapshot for playing! slotIdx="
						+ slotIdx);
			} else {
				Map<Integer/*slotIdx*/, MosaicService> currentServList = getPageServiceList();
				// Checks that the page was not changed during the capture by comparing the captured
				// slot's channel of both lists. A snapshot from the old page is not drawn.
				if(currentServList != null && currentServList.size() > 0
						&& currentServList.get(slotIdx) != null
						&& service.channel.channel.isPlayParamSame(
						currentServList.get(slotIdx).channel.channel)) {
					listener.onDrawSnapshot(slotIdx,
											service.rect,
											bitmap);
				}
				else
					sLog.LOGE("already changed page ,skip old snapshot!! curRequestSlotIndex = " + curRequestSlotIndex);
			}

			// The listener may recycle the bitmap in onDrawSnapshot, and only a bitmap that is not
			// recycled is cached.
			if(false == bitmap.isRecycled()) {
				// Cache only a snapshot that is still usable!
				// !!!NOTE: user could recycle snapshot directly! if be recycled, SDK can't cache!
				setSnapshotCache(slotIdx, bitmap);
			} else {
				sLog.LOGE("MsgProc_SnapshotProgram(), "
						+ "user recycle snapshot, SDK can't cache! slotIdx=" + slotIdx);
			}
		} else if(false == mFailFlagSnapshot.contains(slotIdx)) {
			mFailFlagSnapshot.add(slotIdx);
			listener.onSnapshotFailed(slotIdx, service.rect);
		}

		// Without parallel mode, once every service is cached or failed, play of the current focus
		// is posted and the snapshot loop ends. Example: 4 services with 3 cached and 1 failed
		// gives 4 >= 4. Otherwise the loop reposts itself for multi-service pages or when focus
		// play is off.
		if(servListCnt >= 2
				&& isEnableFocusPlay()
				&& false == mbCanParallelSnapshot
				&& getSnapshotCount() + mFailFlagSnapshot.size() >= servListCnt) {
			sLog.LOGD("MsgProc_SnapshotProgram(), "
					+ "request program play! mbCanParallelSnapshot="
					+ mbCanParallelSnapshot
					+ ", SnapshotCacheCount=" + getSnapshotCount());
			mHandler.removeMessages(MsgId.StopProgram);
			mHandler.removeMessages(MsgId.PlayProgram);
			Message msg = mHandler.obtainMessage(MsgId.PlayProgram/*what*/, getPageFocus()/*arg1*/, 0/*arg2*/);
			mHandler.sendMessageDelayed(msg, MsgDelay.PlayProgram);
		} else if(servListCnt >= 2
				|| false == isEnableFocusPlay()) {
			sLog.LOGD("MsgProc_SnapshotProgram(), request snapshot for page! mbCanParallelSnapshot="
							+ mbCanParallelSnapshot
							+ ", SnapshotCacheCount=" + getSnapshotCount());
			mHandler.removeMessages(MsgId.SnapshotProgram);
			Message msg = mHandler.obtainMessage(MsgId.SnapshotProgram/*what*/);
			mHandler.sendMessageDelayed(msg, MsgDelay.SnapshotProgram);
		}
	}
}
