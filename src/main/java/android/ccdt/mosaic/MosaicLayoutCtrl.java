/*
 * Tracks keyboard focus over the slots of a MosaicLayout and turns key events into focus changes
 * and listener callbacks. onKeyEvent dispatches by key: OK asks for full-screen play of the
 * focused slot, arrow keys move focus through onCalcFocusMove and turn the page when the move
 * leaves the grid, and page keys turn the page while keeping focus. Focus, the layout and a
 * per-slot value map are instance state changed through the protected setters, and subclasses can
 * override onCalcFocusMove to change navigation. Every callback is skipped when no listener is
 * set.
 */
package android.ccdt.mosaic;

import android.ccdt.mosaic.data.MosaicKeyEvent;
import android.ccdt.utils.DvbLog;

import java.util.HashMap;
import java.util.Map;

public class MosaicLayoutCtrl {
    private static DvbLog ms_log = new DvbLog(MosaicLayoutCtrl.class);

    /**
     * Callbacks are fired synchronously from onKeyEvent; on a page turn the page callback comes
     * before onChangeFocus.
     */
    protected interface EventListener {
        public void onChangeFocus(int currentSlot); //当前焦点
        public void onTurnToPrevPage();  //向前翻页
        public void onTurnToNextPage();  //向后翻页
        public void onFullScreenPlay(int slot); //全屏播放当前编号的频道
    }

    private EventListener mListener = null;
    /**
     * -1 means no slot has focus yet; the first Right or Down then selects slot 0.
     */
    private int mCurFocus = -1;
    /**
     * Each controller starts with a 3x2 layout built from the static MosaicLayout defaults at the
     * time the controller is created.
     */
    private MosaicLayout mLayout = new MosaicLayout(MosaicLayout.Template.Grid6, null);
    /**
     * Per-slot data keyed by Integer; the controller only stores and returns it.
     */
    private Map<Integer, Object> mSlotValue = new HashMap<Integer, Object>();

    ////////////////////////////////////////////////////////////////////////////////////////

    protected final void setEventListener(EventListener listener)
    {
        // Null is rejected with an error log and keeps the current listener; clrEventListener is
        // the way to remove one.
        if (listener != null) {
            if (mListener != listener) {
                ms_log.LOGD("setEventListener(), change listener! from="+mListener+", to="+listener);
                mListener = listener;
            }
        } else {
            ms_log.LOGE("setEventListener(), invalid listener!");
        }
    }

    protected final void clrEventListener()
    {
        ms_log.LOGD("clrEventListener(), clear listener!");
        mListener = null;
    }

    protected final EventListener getEventListener()
    {
        return mListener;
    }

    protected final void setLayout(MosaicLayout layout)
    {
        if (layout != null) {
            if (mLayout != layout) {
                ms_log.LOGD("setLayout(), change layout! from="+mLayout+", to="+layout);
                mLayout = layout;

                // Only a shrink matters: a focus beyond the new slot count moves to the last slot,
                // e.g. focus 8 with a new 6-slot layout becomes 5, and an empty layout gives -1;
                // no onChangeFocus is fired.
                if (mCurFocus >= mLayout.getSlotCount()) {
                    ms_log.LOGD("setLayout(), change focus for new layout! mCurFocus="
                            +mCurFocus+", slotCount="+mLayout.getSlotCount());
                    setFocus(mLayout.getSlotCount() - 1);
                }
            }
        } else {
            ms_log.LOGE("setLayout(), invalid layout!");
        }
    }

    protected final MosaicLayout getLayout()
    {
        return mLayout;
    }

    /**
     * No range check and no onChangeFocus callback.
     */
    protected final void setFocus(int slot)
    {
        if (mCurFocus != slot) {
            ms_log.LOGD("setFocus(), change focus. from="+mCurFocus+", to="+slot);
            mCurFocus = slot;
        }
    }

    protected final int getFocus()
    {
        return mCurFocus;
    }

    protected final void setSlotValueMap(Map<Integer, Object> values)
    {
        // The caller's map is kept by reference; null is replaced by a new empty map so
        // getSlotValue can use it.
        mSlotValue = values;
        if (mSlotValue == null) {
            mSlotValue = new HashMap<Integer, Object>();
        }
    }

    protected final void setSlotValue(Integer key, Object value)
    {
        if (mSlotValue == null) {
            mSlotValue = new HashMap<Integer, Object>();
        }

        mSlotValue.put(key, value);
    }

    protected final Map<Integer, Object> getSlotValueMap()
    {
        return mSlotValue;
    }

    protected final Object getSlotValue(Integer key)
    {
        return mSlotValue.get(key);
    }

    /////////////////////////////////////////////////////////////////////////////////////

    protected void onKeyEvent(MosaicKeyEvent key)
    {
        if (mLayout == null) { //无效的布局，不需要处理按键
            ms_log.LOGE("onKeyEvent(), invalid layout, not need proc key! mLayout="+mLayout+", key="+key);
            return;
        }

        if (key == MosaicKeyEvent.Ok) {
            //确定键：如果当前是焦点在单路格子上，则按键处理为全屏播放。
            if (mCurFocus>=0 && mCurFocus<mLayout.getSlotCount()) {
                ms_log.LOGD("onKeyEvent(), full screen play. slot="+mCurFocus+", mListener="+mListener);
                if (mListener != null) {
                    mListener.onFullScreenPlay(mCurFocus);
                }
            } else {
                ms_log.LOGE("onKeyEvent(), can not full screen play! mLayout="+mLayout+", mCurFocus="+mCurFocus);
            }

        } else if (key==MosaicKeyEvent.Left || key==MosaicKeyEvent.Right || key==MosaicKeyEvent.Up || key==MosaicKeyEvent.Down) {
            //移动焦点事件：
            //1，可以移动焦点，则设置
            //2，如果移动焦点到边界了，则触发翻页事件
            //3，翻页后，向前翻页焦点为最后一个，向后翻页焦点为第一个。

            int oldFocus = mCurFocus;

            // Example in a 6-slot grid: Right on slot 5 gets -1, so focus wraps to 0 and
            // onTurnToNextPage fires; Left on slot 0 sets focus 5 and fires onTurnToPrevPage.
            int newFocus = onCalcFocusMove(key);
            if (newFocus>=0 && newFocus<mLayout.getSlotCount()) {
                mCurFocus = newFocus;
            } else {
                if (key==MosaicKeyEvent.Left || key==MosaicKeyEvent.Up) {
                    //向前翻页
                    mCurFocus = mLayout.getSlotCount() - 1;
                    ms_log.LOGD("onKeyEvent(), turn to prev page. newFocus="+mCurFocus+", key="+key+", mListener="+mListener);
                    if (mListener != null) {
                        mListener.onTurnToPrevPage();
                    }
                } else {
                    //向后翻页
                    mCurFocus = 0;
                    ms_log.LOGD("onKeyEvent(), turn to next page. newFocus="+mCurFocus+", key="+key+", mListener="+mListener);
                    if (mListener != null) {
                        mListener.onTurnToNextPage();
                    }
                }
            }

            // Fires only when the index really changed; a page turn from slot 5 to slot 0 counts,
            // but one in a 1-slot layout (0 to 0) does not.
            if (mCurFocus != oldFocus) {
                ms_log.LOGD("onKeyEvent(), change focus! oldFocus="+oldFocus+", newFocus="+mCurFocus+", key="+key+", mListener="+mListener);
                if (mListener != null) {
                    mListener.onChangeFocus(mCurFocus);
                }
            } else {
                ms_log.LOGD("onKeyEvent(), focus not change. focus="+mCurFocus+", key="+key);
            }

        } else if (key==MosaicKeyEvent.PageForward || key==MosaicKeyEvent.PageBackward) {
            //翻页事件：

            int oldFocus = mCurFocus;
            // In both branches below, onCalcFocusMove returns -1 for page keys, so focus keeps its
            // old value unless a subclass returns a slot.
            int newFocus = onCalcFocusMove(key);

            if (newFocus>=0 && newFocus<mLayout.getSlotCount()) {
                mCurFocus = newFocus;
            } else { //不改变当前焦点
                mCurFocus = oldFocus;
            }

            if (key==MosaicKeyEvent.PageBackward) {
                ms_log.LOGD("onKeyEvent(), turn to prev page. mCurFocus="+mCurFocus+", key="+key+", mListener="+mListener);
                if (mListener != null) {
                    mListener.onTurnToPrevPage();
                }
            } else if (key==MosaicKeyEvent.PageForward) {
                ms_log.LOGD("onKeyEvent(), turn to next page. mCurFocus="+mCurFocus+", key="+key+", mListener="+mListener);
                if (mListener != null) {
                    mListener.onTurnToNextPage();
                }
            }

            // Unlike the arrow keys, onChangeFocus fires here even when the focus is unchanged,
            // and it comes after the page callback.
            ms_log.LOGD("onKeyEvent(), change focus! oldFocus="+oldFocus+", newFocus="+mCurFocus+", key="+key+", mListener="+mListener);
            if (mListener != null) {
                mListener.onChangeFocus(mCurFocus);
            }
        }
    }

    /**
     * Returns the next slot index, or -1 meaning the move leaves the page; it reads mCurFocus but
     * does not change it.
     */
    protected int onCalcFocusMove(MosaicKeyEvent key)
    {
        if (mLayout == null) {
            return -1; //错误的布局，无效
        }

        int lastIndex = mLayout.getSlotCount() - 1;

        // Template slots follow the row-major grid, so Up and Down can step by a whole row of xNum
        // slots.
        if (mLayout.isUseTemplate()) { //可以根据模板预设的布局实现焦点处理
            if (key == MosaicKeyEvent.Left) {
                if (mCurFocus <= 0) { //已经达到边界，离开窗口了
                    return -1;
                }

                if (mCurFocus <= lastIndex) { //下一个不越界
                    return (mCurFocus-1);
                } else { //下一个越界了（比如当前已经在末尾，但是ID更大是没有的）
                    return lastIndex;
                }
            } else if (key == MosaicKeyEvent.Right) {
                if (mCurFocus >= lastIndex) { //已经达到边界，离开窗口了
                    return -1;
                }

                if (mCurFocus < 0) { //下一个无效了，直接点击焦点为0
                    return 0;
                } else { //下一个不越界
                    return (mCurFocus+1);
                }
            } else if (key == MosaicKeyEvent.Up) {
                if (mCurFocus <= 0) { //已经达到边界，离开窗口了
                    return -1;
                }

                if (mCurFocus <= lastIndex) { //没越界，正常减ID
                    int xNum = mLayout.getXSlotNum();
                    int yNum = mLayout.getYSlotNum();
                    if (xNum>0 && yNum>0) {
                        int total = xNum * yNum;
                        // Up from the top row jumps to the bottom row one column to the left: in a
                        // 3x2 grid (total 6) slot 2 gives (2-3)+5 = 4 and slot 1 gives 3; slot 0
                        // already returned -1 above.
                        if (mCurFocus < xNum) { //在conut列的下一行，则换到颠倒行
                            return ((mCurFocus-xNum) + (total-1));
                        } else {
                            return (mCurFocus-xNum);
                        }
                    } else { //按照单列宫格相减
                        return (mCurFocus-1);
                    }

                } else { //下一个越界了（比如当前已经在末尾，但是ID更大是没有的）
                    return lastIndex;
                }
            } else if (key == MosaicKeyEvent.Down) {
                if (mCurFocus >= lastIndex) { //已经达到边界，离开窗口了
                    return -1;
                }

                if (mCurFocus < 0) { //下一个无效了，直接点击焦点为0
                    return 0;
                } else { //下一个不越界
                    int xNum = mLayout.getXSlotNum();
                    int yNum = mLayout.getYSlotNum();
                    if (xNum>0 && yNum>0) {
                        int total = xNum * yNum;
                        // Down from the bottom row jumps to the top row one column to the right:
                        // in 3x2, slot 3 gives 6-5 = 1 and slot 4 gives 2; slot 5 already returned
                        // -1. Together with Up this walks the grid column by column.
                        if (mCurFocus > (total-1)-xNum) { //在conut列的下一行，则换到颠倒行
                            return (mCurFocus+xNum) - (total-1);
                        } else {
                            return (mCurFocus+xNum);
                        }
                    } else { //按照单列宫格相加
                        return (mCurFocus+1);
                    }
                }

            } else if (key == MosaicKeyEvent.PageForward) {
                return -1;
            } else if (key == MosaicKeyEvent.PageBackward) {
                return -1;
            }

        } else { //无模板宫格（虽然窗口是按照规则的宫格排列的，但是窗口ID不按宫格顺序）
            // Without a template the indexes need not match screen positions, so all four arrows
            // step through the slots in index order.
            if (key == MosaicKeyEvent.Left || key == MosaicKeyEvent.Up) {
                if (mCurFocus <= 0) { //已经达到边界，离开窗口了
                    return -1;
                }

                if (mCurFocus <= lastIndex) { //下一个不越界
                    return (mCurFocus-1);
                } else { //下一个越界了（比如当前已经在末尾，但是ID更大是没有的）
                    return lastIndex;
                }
            } else if (key == MosaicKeyEvent.Right || key == MosaicKeyEvent.Down) {
                if (mCurFocus >= lastIndex) { //已经达到边界，离开窗口了
                    return -1;
                }

                if (mCurFocus < 0) { //下一个无效了，直接点击焦点为0
                    return 0;
                } else { //下一个不越界
                    return (mCurFocus+1);
                }
            }

            if (key == MosaicKeyEvent.PageForward) {
                return -1;
            } else if (key == MosaicKeyEvent.PageBackward) {
                return -1;
            }
        }

        // Keys not handled above give -1.
        return -1;
    }
}
