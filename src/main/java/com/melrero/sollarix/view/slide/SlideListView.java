package com.melrero.sollarix.view.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可左右滑动的列表：横向拖动一行的正面视图，露出 SlideBaseAdapter 的左或右背面视图；
 * 松手时拖过背面视图一半宽度则停在打开处，否则合上。一次只打开一行。
 */
public class SlideListView extends ListView {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartX;
    private ViewGroup mRow;
    private View mOpened;
    private boolean mSliding;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSliding = false;
                mRow = rowAt((int) mDownX, (int) mDownY);
                View front = mRow == null ? null : mRow.getChildAt(SlideBaseAdapter.FRONT);
                if (mOpened != null && mOpened != front) {
                    slideTo(mOpened, 0);
                }
                mStartX = front == null ? 0 : front.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSliding && mRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSliding = true;
                    // the list and the row stop tracking this touch: no click, no scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSliding) {
                    float x = Math.min(mRow.getChildAt(SlideBaseAdapter.LEFT_BACK).getWidth(), mStartX + dx);
                    x = Math.max(-mRow.getChildAt(SlideBaseAdapter.RIGHT_BACK).getWidth(), x);
                    mRow.getChildAt(SlideBaseAdapter.FRONT).setTranslationX(x);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    View slid = mRow.getChildAt(SlideBaseAdapter.FRONT);
                    float x = slid.getTranslationX();
                    int left = mRow.getChildAt(SlideBaseAdapter.LEFT_BACK).getWidth();
                    int right = mRow.getChildAt(SlideBaseAdapter.RIGHT_BACK).getWidth();
                    float to = x > left / 2f ? left : (x < -right / 2f ? -right : 0);
                    slideTo(slid, to);
                    mOpened = to == 0 ? null : slid;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The row under the point, if it is one made by SlideBaseAdapter.createConvertView. */
    private ViewGroup rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == SlideBaseAdapter.FRONT + 1) {
            return (ViewGroup) row;
        }
        return null;
    }

    private void slideTo(View front, float x) {
        front.animate().translationX(x).setDuration(200).start();
        if (x == 0 && front == mOpened) {
            mOpened = null;
        }
    }
}
