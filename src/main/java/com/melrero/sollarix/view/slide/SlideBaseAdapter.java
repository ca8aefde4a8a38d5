package com.melrero.sollarix.view.slide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * SlideListView 的适配器：每行由正面视图和左、右两个背面视图叠成，
 * 左右滑动正面视图露出背面视图（如编辑、删除按钮）。
 */
public abstract class SlideBaseAdapter extends BaseAdapter {
    /** Child indices of a row made by createConvertView; SlideListView slides the front one. */
    static final int LEFT_BACK = 0;
    static final int RIGHT_BACK = 1;
    static final int FRONT = 2;

    protected Context mContext;
    private LayoutInflater mInflater;

    public SlideBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /** 正面视图的布局 */
    public abstract int getFrontViewId(int position);

    /** 向右滑动时露出的左侧背面视图的布局 */
    public abstract int getLeftBackViewId(int position);

    /** 向左滑动时露出的右侧背面视图的布局 */
    public abstract int getRightBackViewId(int position);

    /**
     * The row: both back views under the front view, the left one at the start, the right one at
     * the end, each as high as the front.
     */
    protected View createConvertView(int position) {
        FrameLayout row = new FrameLayout(mContext);
        View left = mInflater.inflate(getLeftBackViewId(position), row, false);
        row.addView(left, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        View right = mInflater.inflate(getRightBackViewId(position), row, false);
        row.addView(right, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        row.addView(mInflater.inflate(getFrontViewId(position), row, false));
        return row;
    }
}
