/*
 * Shows a paged image guide inside a dialog. The constructor builds the pager, one dot indicator
 * and one ImageView per resource id, then opens an AlertDialog that holds them. currentIndex is
 * shared by the next button and the page-change listener, so tapping and swiping move the same
 * counter. A null or empty id array builds nothing and leaves dialog null.
 */
package com.melrero.sollarix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrero.sollarix.R;

public class GuideDialogUtil {
    private LayoutInflater inflater;
    private int[] imgIdArray; // 图片ID数组
    /**
     * Built once in initGuideView and reused by the adapter, so each page keeps the same view for
     * as long as the dialog lives.
     */
    private ImageView[] mImageViews;

    private int currentIndex; // 当前页，从0开始计数
    /**
     * Number of guide pages. It is set only when the id array is non-empty and is read by the
     * adapter, the dot loop and the next button.
     */
    private int size;
    private ImageView[] tips; // 图片游标点
    /**
     * Null until createPopWindow runs. Both buttons dismiss it through the outer instance.
     */
    Dialog dialog;


    public GuideDialogUtil(Activity act, int[] imgIdArray) {
        inflater = LayoutInflater.from(act);
        this.imgIdArray = imgIdArray;
        // With no images, none of the views are built and no dialog is shown.
        if (imgIdArray != null && imgIdArray.length > 0) {
            currentIndex = 0;
            size = imgIdArray.length;
            createPopWindow(act);
        }
    }

    /**
     * 创建弹框
     */
    private void createPopWindow(Activity ctx) {

        // 引导图片
        View guide = initGuideView(ctx);

        dialog = new AlertDialog.Builder(ctx).create();
        // The guide view is added as extra content only after show(), sized to wrap its content.
        dialog.show();

        // 默认显示引导图片
        dialog.addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    private View initGuideView(Activity ctx) {
        View view = inflater.inflate(R.layout.guide_dialog, null);
        final ViewPager viewPager = (ViewPager) view
                .findViewById(R.id.viewPager);
        final ViewGroup group = (ViewGroup) view.findViewById(R.id.viewGroup);
        TextView skipTv = (TextView) view.findViewById(R.id.skip_guide_tv);
        final TextView nextTv = (TextView) view.findViewById(R.id.next_guide_tv);

        // 设置监听事件
        final Activity act = ctx;
        skipTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuideDialogUtil.this.dialog.dismiss();
            }
        });


        nextTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Trace with three pages: taps move the index from 0 to 1 to 2, and the label
                // turns to the finished text at 2. The third tap reaches 3, which is past the last
                // page, so the dialog closes instead of paging.
                currentIndex++;
                if (currentIndex == size - 1) {
                    nextTv.setText(act.getString(R.string.studied));

                }
                if (currentIndex < size) {
                    // Changing the item also fires onPageSelected, which sets currentIndex, the
                    // label and the dots for the same page again.
                    viewPager.setCurrentItem(currentIndex);
                } else {
                    GuideDialogUtil.this.dialog.dismiss();
                }
            }
        });

        // 这个循环是设置图片游标点
        tips = new ImageView[size];
        // Each dot is a 12x12 view followed by a 5x12 spacer, so the group gets 2*size children.
        // Only the first dot starts highlighted, to match page 0.
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(ctx);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(12, 12);
            imageView.setLayoutParams(params);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.tip_dot_c);
            } else {
                tips[i].setBackgroundResource(R.drawable.tip_dot);
            }
            group.addView(imageView);
            View v = new View(ctx);
            v.setLayoutParams(new ViewGroup.LayoutParams(5, 12));
            group.addView(v);

        }

        // 这个循环是设置向导页，放入ViewPager容器里
        mImageViews = new ImageView[size];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(ctx);
            mImageViews[i] = imageView;
            imageView.setImageResource(imgIdArray[i]);
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Syncing the index here keeps the next button counting from the page the user
                // swiped to, not from its own last tap.
                currentIndex = position;
                if (currentIndex == size - 1) {
                    nextTv.setText(act.getString(R.string.studied));
                } else {
                    nextTv.setText(act.getString(R.string.next_page));
                }

                // position is always below size, which equals the array length, so the modulo
                // leaves it unchanged.
                setImageBackground(position % mImageViews.length);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        viewPager.setCurrentItem(currentIndex);
        return view;
    }

    /**
     * 设置游标点背景
     */
    private void setImageBackground(int selectItems) {
        // At most one dot gets the highlighted drawable; an index outside 0..size-1 leaves every
        // dot plain.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.tip_dot_c);
            } else {
                tips[i].setBackgroundResource(R.drawable.tip_dot);
            }
        }
    }

    /**
     * Serves the prebuilt image views by position instead of creating new ones. The page view
     * itself is the key object, which is why isViewFromObject compares by identity.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mImageViews[arg1
                    % mImageViews.length]);
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mImageViews[arg1 % mImageViews.length],
                    0);
            return mImageViews[arg1 % mImageViews.length];
        }
    }
}
