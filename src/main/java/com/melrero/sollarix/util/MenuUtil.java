/*
 * Wraps a content view in a full-screen, focusable PopupWindow over a mask; a tap on the mask
 * closes it. The content slides up by its own height when shown and down when dismissed. The first
 * slide waits for a layout pass, because the height is unknown before then.
 */
package com.melrero.sollarix.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.melrero.sollarix.R;

/**
 * 菜单工具：将内容视图放入弹出菜单中显示
 */
public class MenuUtil implements View.OnClickListener {
    private PopupWindow mMenuPop;
    private Context mContext;

    private FrameLayout mContainer;
    private View mContent;
    private View mMask;
    /**
     * Set on the first layout pass. Before that, showAtLocation skips the animation and the layout
     * listener starts it instead.
     */
    private boolean isLayout = false;
    /**
     * Refreshed on every layout pass, because the listener is never removed.
     */
    private int contentHeight;

    public MenuUtil(View view) {
        mContent = view;
        mContext = view.getContext();
        initMenu();
    }

    public Context getContext() {
        return mContext;
    }

    public PopupWindow getMenuPop() {
        return mMenuPop;
    }

    private void initMenu() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.menu_pop_layout, null);
        mMask = view.findViewById(R.id.menu_mask);
        mMask.setOnClickListener(this);
        mContainer = (FrameLayout) view.findViewById(R.id.menu_container);
        mContainer.addView(mContent);

        ViewTreeObserver vto = mContent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Example: content 400 px tall makes the show animation start 400 px below its
                // resting place.
                contentHeight = mContent.getHeight();
                if (!isLayout) {
                    isLayout = true;
                    startShowAnimation();
                }
            }
        });

        mMenuPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {

            @Override
            public void showAtLocation(View parent, int gravity, int x, int y) {
                // Later shows animate at once, because contentHeight is already known.
                super.showAtLocation(parent, gravity, x, y);
                if (isLayout) {
                    startShowAnimation();
                }
            }

            @Override
            public void dismiss() {
                // The dismiss slide starts only after the window has been closed.
                super.dismiss();
                startDismissAnimation();
            }
        };
        mMenuPop.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup.
        mMenuPop.setBackgroundDrawable(new ColorDrawable());
        mMenuPop.setAnimationStyle(R.style.popwin_anim_style);
    }

    public void show(View parent) {
        mMenuPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        mMenuPop.dismiss();
    }

    private void startShowAnimation() {
        // The Y offset runs from contentHeight to 0, so the content rises from just below its
        // final place over 300 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0,
                contentHeight, 0);
        mHiddenAction.setDuration(300);
        mContent.startAnimation(mHiddenAction);
    }

    private void startDismissAnimation() {
        // This is the reverse movement, from 0 down to contentHeight.
        TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, 0,
                contentHeight);
        mHiddenAction.setDuration(300);
        mContent.startAnimation(mHiddenAction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_mask:
                // Only the mask view has this instance as its click listener.
                if (mMenuPop != null) {
                    dismiss();
                }
                break;
            default:
                break;
        }

    }
}
