/*
 * Drives video playback and snapshot capture for one page of mosaic slots. onOpen opens the native
 * capture and play modules and starts a handler thread, and the handler thread then runs every
 * play, stop, snapshot and play-result step. A focus change first starts a snapshot round that
 * captures the page's slots one per message. Once cached plus failed snapshots cover the page's
 * service count, a debounced PlayProgram plays the focused slot. Native play callbacks come back
 * as PlayResult messages, which are mapped to slots through mCurPlayList and reported to the
 * listener. mHandler exists only between onOpen and onClose, so the methods that post or remove
 * messages need a successful onOpen first.
 */
package android.ccdt.mosaic;

import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.mosaic.data.MosaicPlayFailReason;
import android.ccdt.mosaic.data.MosaicService;
import android.ccdt.mosaic.jni.JniMosaicCapture;
import android.ccdt.mosaic.jni.JniMosaicPlay;
import android.ccdt.utils.DvbLog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MosaicPlayer extends MosaicPlayBase
{
    /**
     * Logger shared by all instances of the player.
     */
    private static DvbLog   sLog = new DvbLog(MosaicPlayer.class);

    /**
     * Message codes understood by WorkHandler; the same codes are used to remove pending messages
     * of one kind before posting a new one.
     */
    private static final class MsgId
    {
        public static final int PlayProgram         = 0;    /* 播放频道 */
        public static final int StopProgram         = 1;    /* 停止播放频道 */
        public static final int SnapshotProgram     = 2;    /* 截图频道 */
        public static final int PlayResult          = 3;    /* 频道播放结果确认 */
    }

    /**
     * Posting delays in milliseconds. Every post of PlayProgram or SnapshotProgram first removes
     * pending messages of that kind, so several requests within 100 ms collapse into the last one.
     */
    private static final class MsgDelay
    {
        public static final int PlayProgram         = 100;
        public static final int StopProgram         = 100;
        public static final int SnapshotProgram     = 100;
        public static final int PlayResult          = 0;
    }


    /**
     * Runs on MosaicPlayerThread. Each message is handled while holding both the player's monitor
     * and mHandlerMutex, so it never overlaps the locked sections of onStop, onChangePage or
     * onClose.
     */
    private final class WorkHandler extends Handler
    {
        public WorkHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            synchronized (MosaicPlayer.this)
            {
            synchronized (mHandlerMutex)
            {
                // Messages still queued when the base reports the player not started are dropped,
                // for example a play result that arrives after a stop.
                if ( false == isStarted() )
                {
                    sLog.LOGE( "handleMessage(), ignore message for not start! msg="+msg );
                    return;
                }

                switch ( msg.what )
                {
                    case MsgId.PlayProgram:
                    {
                        int  focus = msg.arg1;
                        sLog.LOGD( "handleMessage(), play program. focus="+focus );
                        MsgProc_PlayProgram( focus );
                        break;
                    }

                    case MsgId.StopProgram:
                    {
                        sLog.LOGD( "handleMessage(), stop program" );
                        MsgProc_StopProgram();
                        break;
                    }

                    case MsgId.SnapshotProgram:
                    {
                        sLog.LOGD( "handleMessage(), snapshot program" );
                        MsgProc_SnapshotProgram();
                        break;
                    }

                    case MsgId.PlayResult:
                    {
                        // Encoding set by mJniMosaicPlayListener: arg1 0 means failure with obj an
                        // Object[]{servIdents, reasons}; any other value means success with obj
                        // the servIdents Vector itself.
                        boolean bPlayFailed = msg.arg1==0 ? true : false;
                        if ( bPlayFailed )
                        {
                            /* 通知播放失败的结果 */
                            sLog.LOGD( "handleMessage(), play failed! param="+msg.obj );
                            // These unchecked casts depend on onServicePlayFailed packing exactly
                            // that two-element array, idents first and reasons second.
                            Vector<StServiceIdent>                           servIdents = (Vector<StServiceIdent>)                           ((Object[])msg.obj)[0];
                            Map<StServiceIdent,MosaicPlayFailReason> reasons    = (Map<StServiceIdent,MosaicPlayFailReason>) ((Object[])msg.obj)[1];
                            msgProc_PlayResult( true, servIdents, reasons );
                        }
                        else
                        {
                            /* 播放成功时消息参数直接为服务标识列表 */
                            sLog.LOGD( "handleMessage(), play success! param="+msg.obj );
                            Vector<StServiceIdent>                           servIdents = (Vector<StServiceIdent>)                           msg.obj;
                            msgProc_PlayResult( false, servIdents, null );
                        }
                        break;
                    }

                    default:
                    {
                        sLog.LOGE( "handleMessage(), unexpect message. msg="+msg );
                        break;
                    }
                }
            }
            }
        }
    };


    /**
     * Lock object for the handler thread's creation and teardown and for the state shared with the
     * handler thread. It is created with new, so it is a distinct object and not a cached boxed
     * value.
     */
    private Integer           mHandlerMutex    = new Integer( 0 );    /* handler互斥 */
    /**
     * Created together with mHandler in onOpen and cleared together with it in onClose.
     */
    private HandlerThread     mHandlerThread   = null;
    private WorkHandler       mHandler         = null;

    /**
     * True while a snapshot round runs. onChangeFocus sets it and onStop and onChangePage clear
     * it. MsgProc_SnapshotProgram checks it both before and after a capture, so a round cancelled
     * during a capture discards its bitmap.
     */
    private boolean           mbStartSnapshot  = false;
    /**
     * Slot indices still to capture. Each step takes the head and moves it to the tail, so the
     * slots are visited round-robin.
     */
    private List<Integer>     mSnapshotQueue   = new LinkedList<Integer>();   /* 截图队列, 顺序做截图任务, 只需一次快照 */
    /**
     * Slots whose snapshot failed. Their count is added to the cached snapshot count to decide
     * when a page is done, and a later successful capture removes the slot.
     */
    private Set<Integer>      mFailFlagSnapshot= new HashSet<Integer>();

    /**
     * Focus most recently requested by onChangeFocus. The rect is the fallback play rect when no
     * play rect was given.
     */
    private int               mCurRequestSlotIndex = -1;                      /* 当前请求播放的slot索引 */
    private StWindowRect      mCurRequestSlotRect  = null;                    /* 当前请求播放的slot矩形区域 */

    /**
     * Slot actually playing, or -1 when nothing plays. MsgProc_PlayProgram ignores a request for
     * this same slot.
     */
    private int               mCurPlaySlotIndex = -1;                              /* 当前播放的slot索引 */
    /**
     * Copies of the page services handed to the last playProgram call, keyed by slot, with the
     * focus entry carrying the play rect. msgProc_PlayResult searches it to turn a service
     * identity back into a slot.
     */
    private Map<Integer,MosaicService> mCurPlayList = new HashMap<Integer,MosaicService>();
    private StWindowRect      mCurPlaySlotRect = null;                        /* 当前实际播放的slot矩形区域 */


    /**
     * Native play callbacks. Each one only queues a PlayResult message and never touches the play
     * list, so the list is read only on the handler thread.
     */
    private JniMosaicPlay.EventListener           mJniMosaicPlayListener = new JniMosaicPlay.EventListener()
    {
        @Override /* 播放成功通知, 可能是部分成功部分失败 */
        public void onServicePlayOk( Vector<StServiceIdent> servIdents )
        {
            sLog.LOGD( "onServicePlayOk(), enter! servIdents="+servIdents );

            do {
                if ( servIdents==null || servIdents.isEmpty() )
                {
                    sLog.LOGE( "onServicePlayOk(), invalid param! servIdents="+servIdents );
                    break;
                }

                // mHandler is read once into a local, so an onClose that sets it to null cannot do
                // so between the check and the use.
                Handler  handler = mHandler;
                if ( handler == null )
                {
                    sLog.LOGW( "onServicePlayOk(), ignore for no handler!" );
                    break;
                }
                Message msg = handler.obtainMessage( MsgId.PlayResult );
                // A nonzero arg1 marks success, and obj is the bare identity Vector.
                msg.arg1 = 1;
                msg.obj  = servIdents;
                handler.sendMessageDelayed( msg, 0 );

            } while(false);
        }

        @Override /* 播放失败通知, 可能是部分成功部分失败 */
        public void onServicePlayFailed( Vector<StServiceIdent> servIdents, Map<StServiceIdent,MosaicPlayFailReason> reasons )
        {
            sLog.LOGD( "onServicePlayFailed(), enter! servIdents="+servIdents+", reasons="+reasons );

            do {
                if ( servIdents==null || servIdents.isEmpty() )
                {
                    sLog.LOGE( "onServicePlayFailed(), invalid param! servIdents="+servIdents );
                    break;
                }

                Handler  handler = mHandler;
                if ( handler == null )
                {
                    sLog.LOGW( "onServicePlayFailed(), ignore for no handler!" );
                    break;
                }
                Message msg = handler.obtainMessage( MsgId.PlayResult );
                msg.arg1 = 0;
                // Both values travel in one array because a Message has only one obj field.
                msg.obj  = new Object[] { servIdents, reasons };
                handler.sendMessageDelayed( msg, 0 );

            } while(false);
        }

        // Resource preemption is only logged; playback state is left as it is.
        @Override /* 当前播放资源(tuner, demux, decoder, audiotrack等)被抢占 */
        public void onResoureBeGrabed()
        {
            sLog.LOGD( "onResoureBeGrabed(), enter!!" );
        }
    };

    /**
     * Only logs; native resources are acquired in onOpen.
     */
    protected MosaicPlayer() throws MosaicException
    {
        sLog.LOGD( "MosaicPlayer(), enter!" );
    }

    @Override
    protected void finalize() throws Throwable
    {
        sLog.LOGD( "finalize(), enter!" );
        super.finalize();
    }

    /**
     * Opens capture and then play, and returns the first nonzero native code. If play fails to
     * open, capture is closed again, so neither module is left open alone. Only on success is the
     * handler thread created.
     */
    @Override /* open */
    protected int onOpen()
    {
        sLog.LOGD( "onOpen(), enter!" );

        int  ret = 0;

        do {
            /* open mosaic capture and play */
            ret = JniMosaicCapture.open();
            if ( ret != 0 )
            {
                sLog.LOGE( "onOpen(), JniMosaicCapture open failed! ret="+ret );
                break;
            }
            ret = JniMosaicPlay.open( mJniMosaicPlayListener );
            if ( ret != 0 )
            {
                sLog.LOGE( "onOpen(), JniMosaicPlay open failed! ret="+ret );
                JniMosaicCapture.close();
                break;
            }

            /* open and start mosaic player */
            synchronized ( mHandlerMutex )
            {
                // A repeated onOpen reuses the existing thread, so there is never more than one
                // handler thread.
                if ( null == mHandlerThread )
                {
                    sLog.LOGD( "onOpen(), create mosaic player handler thread" );
                    mHandlerThread = new HandlerThread( "MosaicPlayerThread" );
                    assert( null != mHandlerThread );
                    mHandlerThread.start();
                    // HandlerThread.getLooper blocks until the new thread has prepared its looper,
                    // so the handler is bound to a live looper.
                    mHandler = new WorkHandler( mHandlerThread.getLooper() );
                    assert( null != mHandler );
                }
            }
            ret = 0;

        } while(false);

        return  ret;
    }

    /**
     * Stops the handler thread first so that no further message reaches the native modules, then
     * closes capture and play. Native close errors are only logged, and the method returns 0 in
     * every case.
     */
    @Override /* close */
    protected int onClose()
    {
        sLog.LOGD( "onClose(), enter!" );
        int  ret = 0;

        /* close and stop mosaic player */
        synchronized ( mHandlerMutex )
        {
            if ( null != mHandlerThread )
            {
                /* destroy mosaic player handler thread */
                sLog.LOGD( "onClose(), destroy mosaic play handler thread" );
                if ( mHandlerThread!=null && mHandlerThread.isAlive() )
                {
                    // quit discards any messages still pending, including queued snapshot steps.
                    mHandlerThread.quit();
                }
                mHandlerThread  = null;
                mHandler        = null;
            }
        }

        /* close mosaic capture and play */
        ret = JniMosaicCapture.close();
        if ( ret != 0 )
        {
            sLog.LOGE( "onClose(), JniMosaicCapture close failed! ret="+ret );
        }
        ret = JniMosaicPlay.close();
        if ( ret != 0 )
        {
            sLog.LOGE( "onClose(), JniMosaicPlay close failed! ret="+ret );
        }

        return  0;
    }

    /**
     * Nothing to do on start; playback begins only through onChangeFocus.
     */
    @Override /* start */
    protected int onStart()
    {
        sLog.LOGD( "onStart(), enter!" );
        return 0;
    }

    /**
     * Clears all request and play state and removes every pending message kind under
     * mHandlerMutex. It then stops native playback outside the lock, and only if a slot was
     * playing. Returns the native error code if stopProgram fails.
     */
    @Override /* stop */
    protected int onStop()
    {
        sLog.LOGD( "onStop(), enter!" );
        int  ret = 0;

        // Clearing this before taking the lock makes a snapshot step that is capturing right now
        // discard its result.
        mbStartSnapshot          = false;
        int  curPlaySlotPosi;
        synchronized ( mHandlerMutex )
        {
            // Saved before the reset because the index is set to -1 just below, and the native
            // stop decision needs the old value.
            curPlaySlotPosi = mCurPlaySlotIndex;   /* store stop program start position */

            mCurRequestSlotIndex    = -1;
            mCurRequestSlotRect     = null;
            mCurPlaySlotIndex       = -1;
            mCurPlayList.clear();
            mCurPlaySlotRect        = null;

            mHandler.removeMessages( MsgId.SnapshotProgram );
            mHandler.removeMessages( MsgId.PlayProgram );
            mHandler.removeMessages( MsgId.StopProgram );
            mHandler.removeMessages( MsgId.PlayResult );
        }

        // Example: a slot was playing (index 3), so stopProgram is called; with -1 nothing was
        // playing and no native call is made.
        if ( curPlaySlotPosi >= 0 )
        {
            sLog.LOGD( "onStop(), stop program play! PlayPosi="+curPlaySlotPosi );
            ret = JniMosaicPlay.stopProgram();
            if ( ret != 0 )
            {
                sLog.LOGE( "onStop(), stop program failed! ret="+ret );
                return  ret;
            }
        }

        return 0;
    }

    /**
     * Cancels the snapshot round and the play list for the new page but keeps mCurPlaySlotIndex.
     * Because of that, the next snapshot step still sees playback running and stops it before
     * capturing. StopProgram messages are not removed here.
     */
    @Override /* page changed */
    protected int onChangePage( Map<Integer,MosaicService> services )
    {
        sLog.LOGD( "onChangePage(), enter! services="+services );

        mbStartSnapshot = false;

        synchronized ( mHandlerMutex )
        {
            // Only the queue and the failure marks are reset here; the cached snapshots that
            // getSnapshotCount counts are held by the base.
            mSnapshotQueue.clear();
            mFailFlagSnapshot.clear();
            /* 不清除当前播放的slot索引mCurPlaySlotIndex */
            mCurPlayList.clear();

            mHandler.removeMessages( MsgId.SnapshotProgram );
            mHandler.removeMessages( MsgId.PlayProgram );
            mHandler.removeMessages( MsgId.PlayResult );
        }

        return  0;
    }

    /**
     * Records the requested focus and rects, then chooses between playing and snapshotting.
     * Example: with 4 services, 3 cached plus 1 failed reaches 4, so PlayProgram for slotIndex is
     * posted. With 2 cached and 0 failed, a snapshot round starts instead, unless one is already
     * running.
     */
    @Override /* focus change */
    protected int onChangeFocus( int slotIndex, StWindowRect slotRect, StWindowRect playRect )
    {
        sLog.LOGD( "onChangeFocus(), enter! TO={slotIdx="+slotIndex+", slotRect="+slotRect+", playRect="+playRect+"}, "
                +" FROM={slotIdx="+mCurRequestSlotIndex+", slotRect="+mCurRequestSlotRect+", playRect="+mCurPlaySlotRect+"}" );

        mCurRequestSlotIndex    = slotIndex;
        mCurRequestSlotRect     = slotRect;
        mCurPlaySlotRect        = playRect;

        Map<Integer,MosaicService> servList = getPageServiceList();
        int  servListCnt = servList!=null ? servList.size() : 0;

        do
        {
            if ( servListCnt <= 0 )
            {
                sLog.LOGW( "onChangeFocus(), empty page's service list" );
                break;
            }

            // The slot index is the key into the page's service map; an empty or invalid slot
            // posts nothing.
            MosaicService  service = servList.get(slotIndex);
            if ( service==null || !service.isValid() )
            {
                sLog.LOGW( "onChangeFocus(), slot does not contains service! slotIdx="+slotIndex+", service="+service );
                break;
            }

            /* play program */
            boolean  bCanStartSnapshot = true;
            int  snapshotCachedCount = getSnapshotCount();
            int  snapshotFailedCount = mFailFlagSnapshot.size();
            // The sum can exceed the count if the caches hold more entries than the page has
            // services, hence >= rather than ==.
            if ( snapshotCachedCount + snapshotFailedCount >= servListCnt )
            {
                /* 已全部截图, 可以安全不用担心截图和播放干扰的问题 */

                sLog.LOGD( "onChangeFocus(), request to play! slotIndex="+slotIndex+", SnapshotCacheCount="+snapshotCachedCount+", snapshotFailedCount="+snapshotFailedCount+", servListCnt="+servListCnt );
                bCanStartSnapshot = false;

                // Removes pending Stop and Play requests, so only the latest focus is played once
                // the 100 ms delay expires.
                mHandler.removeMessages( MsgId.StopProgram );
                mHandler.removeMessages( MsgId.PlayProgram );

                Message  msg = mHandler.obtainMessage( MsgId.PlayProgram, slotIndex, 0 );
                mHandler.sendMessageDelayed( msg, MsgDelay.PlayProgram );
            }

            /* snapshot program */
            if ( bCanStartSnapshot && (!mbStartSnapshot) )
            {
                /* last snapshot is finished and has not cached yet, request snapshot it. */
                sLog.LOGD( "onChangeFocus(), request snapshot for page!" );
                // Set before posting, so focus moves during the round post no second snapshot
                // chain; the round then keeps itself going by reposting.
                mbStartSnapshot = true;

                mHandler.removeMessages( MsgId.SnapshotProgram );

                Message  msg = mHandler.obtainMessage( MsgId.SnapshotProgram );
                mHandler.sendMessageDelayed( msg, MsgDelay.SnapshotProgram );
            }

        } while(false);

        return  0;
    }

    /**
     * Plays the whole page with the focus slot in its play rect, then updates each slot's overlay
     * from the call's immediate outcome. Asynchronous results arrive later through
     * msgProc_PlayResult.
     */
    private void MsgProc_PlayProgram( int focus )
    {
        MosaicPlayBase.EventListener listener = getListener();
        if ( null == listener )
        {
            sLog.LOGE( "MsgProc_PlayProgram(), ignore for no listener!" );
            return;
        }

        int  mCurPlaySlotIndex = this.mCurPlaySlotIndex;
        // A new slot, or nothing playing, records focus as the playing slot and empties the list;
        // a request for the current slot returns without replaying.
        if ( this.mCurPlaySlotIndex<0 || focus != this.mCurPlaySlotIndex )
        {
            /* 切换到新频道播放, 需要更新数据记录, 确保下一次OnPlayFailed能得到正确的参数记录 */
            this.mCurPlaySlotIndex = focus;
            this.mCurPlayList.clear();
        }
        else /* focus move to same slot, just ignore this requeste */
        {
            sLog.LOGW( "MsgProc_PlayProgram(), focus moved, just ignore. requestFocus="
                    +focus+", mCurPlaySlotIndex="+this.mCurPlaySlotIndex );
            return;
        }


        Map<Integer,MosaicService> servList = getPageServiceList();
        if ( null==servList || servList.isEmpty() )
        {
            sLog.LOGE( "MsgProc_PlayProgram(), invalid page's service list! servList="+servList );
            return;
        }

        /* show new program's cached snapshot */
        if ( this.mCurPlaySlotIndex>=0 && super.getFixFocusVideoRect()!=null   /* fix rect change */ )
        {
            Bitmap  snapshot = this.getSnapshotCache(this.mCurPlaySlotIndex);
            if ( snapshot != null && (!snapshot.isRecycled()) )
            {
                sLog.LOGD( "MsgProc_PlayProgram(), show snapshot cache when change play. mCurPlaySlotIndex="+this.mCurPlaySlotIndex );
                listener.onDrawSnapshot( this.mCurPlaySlotIndex, getPageSlotRect(this.mCurPlaySlotIndex), snapshot );
            }
            else
            {
                sLog.LOGW( "MsgProc_PlayProgram(), not have old playing service's snapshot cache. mCurPlaySlotIndex="
                        +this.mCurPlaySlotIndex+", snapshot="+snapshot );
            }
        }

        MosaicService            focusServ = null;
        StServiceIdent  focusServIdent = null;
        // focusServIdent stays null when the focus slot has no valid service, and it is passed to
        // playProgram as null.
        focusServ = servList.get( focus );
        if ( focusServ != null && focusServ.isValid() )
        {
            sLog.LOGD( "MsgProc_PlayProgram(), find service in focus! focus="+focus+", focusServ="+focusServ );
            focusServIdent = focusServ.channel.channel.serviceIdent;
        }
        else/* 当前页面无频道接收 */
        {
            sLog.LOGW( "MsgProc_PlayProgram(), no service in focus! focus="+focus+", focusServ="+focusServ );
        }

        // Each entry is a new MosaicService, so giving the focus entry the play rect leaves the
        // page list's rect unchanged.
        for ( Map.Entry<Integer,MosaicService> servEntry : servList.entrySet() )
        {
            int curSlotIdx            = servEntry.getKey();
            MosaicService curService = servEntry.getValue();
            MosaicService playServ   = new MosaicService( curService.channel, curService.rect );
            if ( curSlotIdx == focus )
            {
                StWindowRect curRequestSlotRect = this.mCurRequestSlotRect;
                StWindowRect curPlayRect        = this.mCurPlaySlotRect;
                // The play rect is mCurPlaySlotRect, or mCurRequestSlotRect if that is null.
                if ( curPlayRect == null )
                {
                    curPlayRect = curRequestSlotRect;
                }
                playServ.rect = curPlayRect;/* 仅对焦点频道更新为当前的播放矩形区域 */
            }
            sLog.LOGD( "MsgProc_PlayProgram(), slotIdx="+curSlotIdx+", bFocus="+(curSlotIdx==focus)+", service="+playServ );
            this.mCurPlayList.put( curSlotIdx, playServ );
        }


        sLog.LOGD( "MsgProc_PlayProgram(), start playing. focus="+focus+", focusServIdent="+focusServIdent );

        /* play new program */
        List<StServiceIdent>             playFailedServIdent = new LinkedList<StServiceIdent>();
        // playProgram lists services that failed individually in playFailedServIdent. A nonzero
        // return code marks every service as failed. Each service's result (and a failure's
        // reason) is reported when the player's play events arrive (msgProc_PlayResult); only a
        // failed call, for which none come, is reported here.
        int  playResult = JniMosaicPlay.playProgram( focusServIdent, this.mCurPlayList.values(), playFailedServIdent );
        if ( playResult != 0 )
        {
            sLog.LOGE( "MsgProc_PlayProgram(), play failed! ret="+playResult );
        }


        // Decides each slot's overlay from playResult and the per-service failure list filled by
        // playProgram.
        for ( Map.Entry<Integer,MosaicService> servEntry : this.mCurPlayList.entrySet() )
        {
            int curSlotIdx            = servEntry.getKey();
            MosaicService curService = servEntry.getValue();
            StServiceIdent  curServIdent = curService.channel.channel.serviceIdent;
            boolean  bPlaySuccess = true;

            /* 整体失败判断 */
            if ( playResult != 0 )
            {
                bPlaySuccess = false;
            }
            else
            {
                /* 详细频道失败判断 */
                if ( playFailedServIdent.contains(curServIdent) )
                {
                    bPlaySuccess = false;
                }
            }

            if ( bPlaySuccess )
            {
                sLog.LOGD( "MsgProc_PlayProgram(), service play ok. slotIdx="+curSlotIdx+", servIdent="+curServIdent );

                StWindowRect  slotRect = getPageSlotRect( curSlotIdx );
                // Example: the focus slot plays in an enlarged rect that differs from its slot
                // rect, so its cached snapshot keeps covering the slot. A slot whose video fills
                // its own slot rect has its snapshot erased instead.
                if ( curSlotIdx==focus && (false==curService.rect.equals(slotRect)) )/* slot fullscreen already, no needs cache it */
                {
                    Bitmap snapshot = getSnapshotCache( curSlotIdx );
                    if ( snapshot!=null && (!snapshot.isRecycled()) )
                    {
                        listener.onDrawSnapshot( curSlotIdx, slotRect, snapshot );
                    }
                    else
                    {
                        sLog.LOGE( "MsgProc_PlayProgram(), no valid snapshot to draw! slotIdx="+curSlotIdx+", slotRect="+slotRect+", snapshot="+snapshot );
                    }
                }
                else
                {
                    /* 直接显示视频, 擦除快照 */
                    listener.onEraseSnapshot( curSlotIdx, slotRect );
                }
            }
            else
            {
                sLog.LOGE( "MsgProc_PlayProgram(), service play failed! slotIdx="+curSlotIdx+", servIdent="+curServIdent );
                // Both failure kinds redraw the cached snapshot, but only a whole-call failure
                // calls onPlayFailed here, with the generic Failed reason.
                if ( playResult != 0 )
                {
                    listener.onPlayFailed( curSlotIdx, curService.rect, MosaicPlayFailReason.Failed );
                }

                StWindowRect  slotRect = getPageSlotRect( curSlotIdx );
                Bitmap snapshot = getSnapshotCache( curSlotIdx );
                if ( snapshot!=null && (!snapshot.isRecycled()) )
                {
                    listener.onDrawSnapshot( curSlotIdx, slotRect, snapshot );
                }
                else
                {
                    sLog.LOGE( "MsgProc_PlayProgram(), no valid snapshot to draw! slotIdx="+curSlotIdx+", slotRect="+slotRect+", snapshot="+snapshot );
                }
            }
        }
    }

    /**
     * Marks playback stopped before calling native stop, so the state reads stopped even if
     * stopProgram returns an error.
     */
    private void MsgProc_StopProgram()
    {
        if ( this.mCurPlaySlotIndex >= 0 )
        {
            this.mCurPlaySlotIndex = -1;
            this.mCurPlayList.clear();

            sLog.LOGD( "MsgProc_StopProgram(), stop program play" );
            int  ret = JniMosaicPlay.stopProgram();
            if ( ret != 0 )
            {
                sLog.LOGE( "MsgProc_StopProgram(), stop program failed! ret="+ret );
                return;
            }
        }
    }

    /**
     * Captures one slot per message. It stops any playback first, rotates the queue, captures,
     * reports the result, and then posts either the next snapshot step or a PlayProgram for the
     * page focus once every slot is cached or failed.
     */
    private void MsgProc_SnapshotProgram()
    {
        MosaicPlayBase.EventListener listener = getListener();
        if ( listener==null || (mbStartSnapshot==false) )
        {
            sLog.LOGE( "MsgProc_SnapshotProgram(), invalid to snapshot! listener="+listener+", bStartSnapshot="+mbStartSnapshot );
            return;
        }


        Map<Integer,MosaicService> servList = getPageServiceList();
        int  servListCnt = servList!=null ? servList.size() : 0;

        do
        {
            if ( servListCnt <= 0 )
            {
                sLog.LOGE( "MsgProc_SnapshotProgram(), empty page's service list!" );
                break;
            }

            /* build snapshot queue */
            if ( this.mSnapshotQueue.isEmpty() )
            {
                // The queue is filled from the page map's keys in map iteration order, and only
                // when it is empty, so a running round keeps its order.
                for ( Map.Entry<Integer,MosaicService> entry : servList.entrySet() )
                {
                    this.mSnapshotQueue.add( entry.getKey() );
                }

                sLog.LOGD( "MsgProc_SnapshotProgram(), SnapshotQueue="+this.mSnapshotQueue );
            }

            /* stop program play before snapshot to prevent conflict  */
            if ( this.mCurPlaySlotIndex >= 0 )
            {
                this.mCurPlaySlotIndex = -1;
                this.mCurPlayList.clear();

                sLog.LOGD( "MsgProc_SnapshotProgram(), stop program play" );
                int  ret = JniMosaicPlay.stopProgram();
                if ( ret != 0 )
                {
                    sLog.LOGE( "MsgProc_SnapshotProgram(), stop program failed! ret="+ret );
                }
            }

            /* get snapshot program in queue and reposition in the queue to avoid snapshot starved */
            int      slotIdx = this.mSnapshotQueue.get( 0 );
            // Integer.valueOf selects remove(Object), which removes the slot value; remove(int)
            // would remove by position.
            this.mSnapshotQueue.remove( Integer.valueOf(slotIdx) );
            this.mSnapshotQueue.add( Integer.valueOf(slotIdx) );
            MosaicService  service = getPageServiceBySlot( slotIdx );
            Bitmap  bitmap = null;
            if ( service==null || !service.isValid() )
            {
                sLog.LOGE( "MsgProc_SnapshotProgram(), get service failed! slotIdx="+slotIdx+", service="+service );
                // The slot is marked failed at once, so the later failure branch finds it marked
                // and does not call onSnapshotFailed with a null service.
                this.mFailFlagSnapshot.add( slotIdx );
            }
            else
            {
                sLog.LOGD( "MsgProc_SnapshotProgram(), snapshot program! slotIdx="+slotIdx+", channel="+service.channel+", rect="+service.rect );

                /* do snapshot */
                bitmap = JniMosaicCapture.snapshotProgram( service.channel, service.rect );
            }
            // mbStartSnapshot is written outside mHandlerMutex by onStop and onChangePage, so it
            // is checked again after the capture. A round cancelled meanwhile recycles the bitmap
            // and posts nothing further.
            if ( false==this.mbStartSnapshot )
            {
                sLog.LOGW( "MsgProc_SnapshotProgram(), skip snapshot process for stopped" );
                if ( bitmap != null )
                    bitmap.recycle();
            }
            else
            {
                /* cache snapshot */
                if ( bitmap != null )
                {
                    // Dropping an earlier failure mark keeps a slot from being counted both as
                    // cached and as failed.
                    this.mFailFlagSnapshot.remove( slotIdx );
                    // The listener may recycle the bitmap, so it is cached only if it is still
                    // usable afterwards.
                    listener.onDrawSnapshot( slotIdx, service.rect, bitmap );
                    if ( false == bitmap.isRecycled() )
                    {
                        this.setSnapshotCache( slotIdx, bitmap );
                    }
                    else
                    {
                        sLog.LOGE( "MsgProc_SnapshotProgram(), user recycle snapshot, SDK can't cache! slotIdx="+slotIdx );
                    }

                }
                else if ( false == this.mFailFlagSnapshot.contains(slotIdx) )   /* just callback once */
                {
                    this.mFailFlagSnapshot.add( slotIdx );
                    listener.onSnapshotFailed( slotIdx, service.rect );
                }


                /* check snapshot finished */
                int  snapshotCachedCount = getSnapshotCount();
                int  snapshotFailedCount = mFailFlagSnapshot.size();
                if ( snapshotCachedCount + snapshotFailedCount >= servListCnt )
                {
                    /* trigger a play request when snapshot finished and maybe the first time to init playing */

                    sLog.LOGD( "MsgProc_SnapshotProgram(), snapshot done, trigger playing. cachedCount="
                            +snapshotCachedCount+", failedCount="+snapshotFailedCount+", servListCnt="+servListCnt );

                    mHandler.removeMessages( MsgId.StopProgram );
                    mHandler.removeMessages( MsgId.PlayProgram );

                    Message  msg = mHandler.obtainMessage( MsgId.PlayProgram, this.getPageFocus(), 0 );
                    mHandler.sendMessageDelayed( msg, MsgDelay.PlayProgram );
                }
                else
                {
                    /* continue next */
                    sLog.LOGD( "MsgProc_SnapshotProgram(), snapshot continue. cachedCount="
                            +snapshotCachedCount+", failedCount="+snapshotFailedCount+", servListCnt="+servListCnt );

                    // Only one snapshot step is pending at a time because any earlier one is
                    // removed before posting.
                    mHandler.removeMessages( MsgId.SnapshotProgram );

                    Message  msg = mHandler.obtainMessage( MsgId.SnapshotProgram );
                    mHandler.sendMessageDelayed( msg, MsgDelay.SnapshotProgram );
                }
            }

        } while(false);
    }

    /**
     * Maps each reported service identity to the first matching valid entry of mCurPlayList. On
     * success it calls onPlayOk and erases the slot's snapshot; on failure it calls onPlayFailed
     * with the reported reason and redraws the cached snapshot. Identities missing from the list
     * are skipped, for example after a stop or page change has cleared it.
     */
    private final void msgProc_PlayResult( boolean bPlayFailed, Vector<StServiceIdent> servIdents, Map<StServiceIdent, MosaicPlayFailReason> reasons )
    {
        /* 结果两种: 播放成功(onPlayOk)或播放失败(onPlayFailed) */
        MosaicPlayBase.EventListener listener = getListener();
        if ( listener==null || servIdents==null || servIdents.isEmpty() )
        {
            sLog.LOGE( "msgProc_PlayResult(), invalid condition! listener="+listener+", servIdents="+servIdents+", reasons="+reasons );
            return;
        }

        sLog.LOGD( "msgProc_PlayResult(), play video result! bPlayFailed="+bPlayFailed+", servIdents="+servIdents
                +", reasons="+reasons+", mCurPlaySlotIndex="+mCurPlaySlotIndex );

        for ( StServiceIdent servIdent : servIdents )
        {
            MosaicService service   = null;
            int             slotIndex = -1;
            // Linear search, so the cost is the number of identities times the number of play list
            // entries.
            for ( Map.Entry<Integer,MosaicService> servEntry : this.mCurPlayList.entrySet() )
            {
                int curSlotIdx            = servEntry.getKey();
                MosaicService curService = servEntry.getValue();
                if (    curService!=null && curService.isValid()
                        && servIdent.equals(curService.channel.channel.serviceIdent)     )
                {
                    service = curService;
                    slotIndex = curSlotIdx;
                    break;
                }
            }

            if ( service == null )
            {
                sLog.LOGE( "msgProc_PlayResult(), do not find service! servIdent="+servIdent+", bPlayFailed="+bPlayFailed );
                continue;
            }

            if ( bPlayFailed == false )
            {
                sLog.LOGD( "msgProc_PlayResult(), service play ok. slotIndex="+slotIndex+", service="+service );
                listener.onPlayOk( slotIndex, service.rect );
                listener.onEraseSnapshot( slotIndex, this.getPageSlotRect(slotIndex) );
            }
            else
            {
                // Failed is the reason when reasons is null or has no entry for this identity.
                MosaicPlayFailReason reason = MosaicPlayFailReason.Failed;
                if ( reasons!=null && reasons.containsKey(servIdent) )
                {
                    reason = reasons.get( servIdent );
                }

                sLog.LOGE( "msgProc_PlayResult(), service play failed! slotIndex="+slotIndex+", service="+service+", reason="+reason );
                listener.onPlayFailed( slotIndex, service.rect, reason );

                Bitmap  snapshot = getSnapshotCache( slotIndex );
                if ( snapshot != null && (!snapshot.isRecycled()) )
                {
                    listener.onDrawSnapshot( slotIndex, getPageSlotRect(slotIndex), snapshot );
                }
                else
                {
                    sLog.LOGE( "msgProc_PlayResult(), no valid snapshot to draw! slotIndex="+slotIndex+", snapshot="+snapshot );
                }
            }
        }
    }
}
