/*
 * A title bar widget for Android screens, built by inflating the navigation_bar layout into itself
 * and exposing show, hide, text, image and listener setters for its back, close, side and title
 * views. The two-argument constructor inflates first and then applies the styleable attributes, so
 * every setter works on views that are already found. An optional steep mode makes the window
 * status bar translucent and pads the bar down by the status bar height, which the static helpers
 * get by reflection. setSwitchTitle replaces the text title with a row of selectable segments, and
 * setSwitcherSelection keeps one of them selected.
 */
package cn.sollarix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Hosts the inflated bar as its only direct child, so every findViewById in init resolves inside
 * that inflated tree.
 */
public class NavigationBar extends RelativeLayout {
    private View mBar;
    private ImageButton mLeftImg;
    private ImageButton mRightImg;
    private LinearLayout mRightLayout;
    private TextView mBackBtn;
    private TextView mCloseBtn;
    private TextView mLeftTextBtn;
    private TextView mRightTextBtn;
    private TextView mTitleTv;
    private ImageView mTitleImg;

    /**
     * Segment row used instead of mTitleTv once setSwitchTitle runs; it holds titles and dividers
     * in alternating order.
     */
    private LinearLayout mSwitcher;
    private OnTitleChangedListener titleChangedListener;
    /**
     * Kept from setSwitchTitle so setSwitcherSelection knows the segment count; it stays null
     * until then, and setSwitcherSelection reads its length.
     */
    private String[] titles;

    /**
     * Stays 0 unless steep padding was applied to this bar on KitKat or later; it then holds the
     * pixel height that was used as top padding.
     */
    private int statusHeight = 0;

    public interface OnTitleChangedListener {
        void onTitleChanged(String text, int index);
    }

    /**
     * Code-only construction skips initAttrs, so the bar keeps the inflated layout's own height,
     * visibilities and texts.
     */
    public NavigationBar(Context context) {
        super(context);
        init();
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Must follow init, because initAttrs writes to the child views that init looks up.
        initAttrs(attrs);
    }

    public int getStatusHeight(){
        return statusHeight;
    }

    private void init() {

        mBar = View.inflate(getContext(), R.layout.navigation_bar, null);
        // The lookups below search this view's subtree, so they only find the children once the
        // inflated bar has been added.
        addView(mBar);

        mBackBtn = (TextView) findViewById(R.id.navigation_back);
        mCloseBtn = (TextView) findViewById(R.id.navigation_close);
        mLeftImg = (ImageButton) findViewById(R.id.navigation_left_img);
        mRightImg = (ImageButton) findViewById(R.id.navigation_right_img);
        mTitleTv = (TextView) findViewById(R.id.navigation_title);
        mRightLayout = (LinearLayout) findViewById(R.id.navigation_right_layout);
        mSwitcher = (LinearLayout) findViewById(R.id.switcher);
        mLeftTextBtn = (TextView) findViewById(R.id.navigation_left_text);
        mRightTextBtn = (TextView) findViewById(R.id.navigation_right_text);
        mTitleImg = (ImageView) findViewById(R.id.navigation_title_img);

        // Default back action finishes the host, which assumes the context is an Activity;
        // setBackBtnListener or setWebViewMode replaces this listener.
        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * On KitKat and later the top padding equals the status bar height (a NavigationBar also
     * reports it from getStatusHeight()), so the content clears a
     * translucent status bar. Earlier releases get zero padding, which also drops any padding set
     * before.
     */
    private static void initNavi(View v){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int bar = getStatusHeight(v.getContext());
            v.setPadding(0, bar, 0, 0);
            // Only a NavigationBar records the height; other views just get the padding.
            if (v instanceof NavigationBar)
                ((NavigationBar) v).statusHeight = bar;
        }else{
            v.setPadding(0,0,0,0);
        }
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity, returning null for a null
     * context or when the chain ends in a non-wrapper that is not an Activity.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }

    /**
     * Either argument may be null: a null activity skips the window flags but still pads nav, and
     * a null nav only changes the flags.
     */
    public static void initNavi(Activity activity, View nav){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && activity != null) {
            Window window = activity.getWindow();
            //需要设置这个flag contentView才能延伸到状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // Clearing right after setting leaves the translucent-navigation flag off, so after
            // these lines only the translucent-status flag stays set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (nav != null)
            initNavi(nav);
    }

    private void initAttrs(AttributeSet attrs) {
        // Each read below falls back to a default when the attribute is absent, so a bare tag
        // gives a back button, text title and hidden side buttons.
        TypedArray tArray = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationBar);

        // 基础高度
        int barHeight = getResources().getDimensionPixelSize(R.dimen.nav_height);
        barHeight = tArray.getDimensionPixelSize(R.styleable.NavigationBar_base_height, barHeight);
        // The height goes on the inner bar, while steep padding goes on this view, so the bar
        // keeps this height below any status bar padding.
        mBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        // 中间标题名
        String title = tArray.getString(R.styleable.NavigationBar_nav_title);
        setTitle(title);

        // back按钮文字
        String backText = tArray.getString(R.styleable.NavigationBar_backText);
        // A missing or empty attribute leaves the back text from the layout unchanged.
        if (backText != null && !backText.equals("")) {
            mBackBtn.setText(backText);
        }

        // back按钮显隐
        boolean showBack = tArray.getBoolean(R.styleable.NavigationBar_showBack, true);
        showBackButton(showBack);

        // 左边按钮显隐
        boolean showLeftImg = tArray.getBoolean(R.styleable.NavigationBar_showLeftImg, false);
        // 左边按钮图标
        int leftImg = tArray.getResourceId(
                R.styleable.NavigationBar_leftImg, android.R.color.transparent);
        // This runs after showBackButton, so it decides the back button last: with showBack true
        // and showLeftImg true, showBackButton makes back visible, then showLeftImgButton(false)
        // hides it again and shows the image.
        if (showLeftImg) {
            showLeftImgButton(false);
        } else {
            hideLeftImgButton(false);
        }
        setLeftButtonImage(leftImg);
        // 右边图标显隐
        boolean showRightImg = tArray.getBoolean(R.styleable.NavigationBar_showRightImg, false);
        // 右边图标
        int rightImg = tArray.getResourceId(
                R.styleable.NavigationBar_rightImg, android.R.color.transparent);
        // Both right-image branches below also hide the right text button, which is why the right
        // text is handled later and can still be shown.
        setRightButtonImage(rightImg);
        if (showRightImg) {
            showRightImgButton(false);
        } else {
            hideRightImgButton(false);
        }
        // 左边文字按钮显隐
        boolean showLeftText = tArray.getBoolean(R.styleable.NavigationBar_showLeftText, false);
        String leftText = tArray.getString(R.styleable.NavigationBar_leftText);
        setLeftButtonText(leftText);
        if (showLeftText) {
            showLeftTextButton();
        } else {
            hideLeftTextButton();
        }
        // 左边文字按钮颜色
        int leftTextColor = tArray.getResourceId(
                R.styleable.NavigationBar_leftTextColor, R.color.nav_right_text);
        // The color must be a resource reference; getResourceId returns the nav_right_text default
        // for a literal color value.
        mLeftTextBtn.setTextColor(getResources().getColorStateList(leftTextColor));

        // 右边文字按钮显隐
        boolean showRightText = tArray.getBoolean(R.styleable.NavigationBar_showRightText, false);
        String rightText = tArray.getString(R.styleable.NavigationBar_rightText);
        setRightButtonText(rightText);
        if (showRightText) {
            showRightTextButton();
        } else {
            hideRightTextButton();
        }
        // 右边文字按钮颜色
        int rightTextColor = tArray.getResourceId(
                R.styleable.NavigationBar_rightTextColor, R.color.nav_right_text);
        mRightTextBtn.setTextColor(getResources().getColorStateList(rightTextColor));

        // The Activity is found through any context wrappers; if none is found, only the top
        // padding is applied.
        if (tArray.getBoolean(R.styleable.NavigationBar_steep, false))
            initNavi(scanForActivity(getContext()), this);

        // 图片标题
        boolean showTitleImg = tArray.getBoolean(R.styleable.NavigationBar_showTitleImg, false);
        int titleImg = tArray.getResourceId(
                R.styleable.NavigationBar_titleImg, android.R.color.transparent);
        if (showTitleImg) {
            showTitleImage();
        } else {
            hideTitleImage();
        }
        setTitleImage(titleImg);
        // Returned to the pool only after the last attribute read above.
        tArray.recycle();
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public String getTitle() {
        // Reads back whatever the TextView shows, which is an empty string when setTitle was given
        // null.
        return mTitleTv.getText().toString();
    }

    /**
     * 显隐返回按钮,显示返回按钮时隐藏左侧图片按钮
     */
    public void showBackButton(boolean show) {
        // Showing back hides the left image, but hiding back does not bring the left image back.
        if (show) {
            mBackBtn.setVisibility(View.VISIBLE);
            mLeftImg.setVisibility(View.GONE);
        } else {
            mBackBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 显示左侧按钮
     *
     * @param anim 是否执行显示动画
     */
    public void showLeftImgButton(boolean anim) {
        // Without animation the left image and back button swap at once, so they never show
        // together.
        if (!anim) {
            mLeftImg.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.GONE);
        } else {
            // Fades in over 500 ms, and the visibility swap waits for onAnimationEnd, so the back
            // button stays up during the fade.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mLeftImg.setVisibility(View.VISIBLE);
                            mBackBtn.setVisibility(View.GONE);
                        }
                    }
            );
            mLeftImg.startAnimation(alphaAnimation);
        }
    }

    /**
     * 隐藏左侧按钮
     *
     * @param anim 是否执行隐藏动画
     */
    public void hideLeftImgButton(boolean anim) {
        if (!anim) {
            mLeftImg.setVisibility(View.GONE);
        } else {
            // Setting GONE in onAnimationEnd keeps the image from reappearing at full alpha once
            // the fade from 1 to 0 ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mLeftImg.setVisibility(View.GONE);
                        }
                    }
            );
            mLeftImg.startAnimation(alphaAnimation);
        }
    }

    /**
     * 设置左侧按钮的图片
     */
    public void setLeftButtonImage(int resId) {
        mLeftImg.setImageResource(resId);
    }

    /**
     * 设置左侧按钮图标
     */
    public void setLeftButtonImage(Drawable drawable) {
        mLeftImg.setImageDrawable(drawable);
    }

    /**
     * 显示右侧按钮,隐藏右侧文字
     *
     * @param anim 是否执行显示动画
     */
    public void showRightImgButton(boolean anim) {
        // The right text is hidden at once, even when the image itself only appears at the end of
        // the fade.
        mRightTextBtn.setVisibility(View.GONE);
        if (!anim) {
            mRightImg.setVisibility(View.VISIBLE);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mRightImg.setVisibility(View.VISIBLE);
                        }
                    }
            );
            mRightImg.startAnimation(alphaAnimation);
        }
    }

    /**
     * 设置右侧按钮隐藏.隐藏右侧文字
     *
     * @param anim 是否执行隐藏动画
     */
    public void hideRightImgButton(boolean anim) {
        // Hiding the image also hides the right text, so this call clears the whole right side
        // except buttons added with addRightButton.
        mRightTextBtn.setVisibility(View.GONE);
        if (!anim) {
            mRightImg.setVisibility(View.GONE);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mRightImg.setVisibility(View.GONE);
                        }
                    }
            );
            mRightImg.startAnimation(alphaAnimation);
        }
    }

    /**
     * 隐藏左侧文字按钮
     */
    public void hideLeftTextButton() {
        mLeftTextBtn.setVisibility(View.GONE);
    }

    /**
     * 显示左侧文字按钮
     */
    public void showLeftTextButton() {
        mLeftTextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左侧按钮文字
     */
    public void setLeftButtonText(String text) {
        mLeftTextBtn.setText(text);
    }

    /**
     * 隐藏右侧文字按钮
     */
    public void hideRightTextButton() {
        mRightTextBtn.setVisibility(View.GONE);
    }

    /**
     * 显示右侧文字按钮
     */
    public void showRightTextButton() {
        mRightTextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右侧文字按钮
     */
    public void setRightButtonText(String text) {
        mRightTextBtn.setText(text);
    }

    /**
     * 设置左侧文字按钮是否可点
     */
    public void setLeftTextEnable(boolean enabled) {
        // A disabled button keeps its listener but gets no clicks, and it can show the disabled
        // state of its color list.
        mLeftTextBtn.setEnabled(enabled);
    }

    /**
     * 设置左侧文字按钮监听事件
     */
    public void setLeftTextListener(OnClickListener l) {
        mLeftTextBtn.setOnClickListener(l);
    }

    /**
     * 设置右侧按钮图标
     */
    public void setRightButtonImage(int resId) {
        mRightImg.setImageResource(resId);
    }

    /**
     * 显示标题图片
     */
    public void showTitleImage() {
        mTitleImg.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标题图片
     */
    public void hideTitleImage() {
        mTitleImg.setVisibility(View.GONE);
    }

    /**
     * 设置标题图标
     */
    public void setTitleImage(int resId) {
        mTitleImg.setImageResource(resId);
    }

    public void setRightButtonImage(Drawable drawable) {
        mRightImg.setImageDrawable(drawable);
    }

    public void setTitleClickListener(OnClickListener l) {
        mTitleTv.setOnClickListener(l);
    }

    public void setLeftImgListener(OnClickListener l) {
        mLeftImg.setOnClickListener(l);
    }

    public void setRightImgListener(OnClickListener l) {
        mRightImg.setOnClickListener(l);
    }

    public void setRightTextListener(OnClickListener l) {
        mRightTextBtn.setOnClickListener(l);
    }

    public void setRightTextEnable(boolean enabled) {
        mRightTextBtn.setEnabled(enabled);
    }

    public void setBackBtnListener(OnClickListener l) {
        // Replaces the default finish action set in init, and also the WebView back action if
        // setWebViewMode ran before.
        mBackBtn.setOnClickListener(l);
    }

    public View getLeftImageButton() {
        return mLeftImg;
    }

    public View getRightImageButton() {
        return mRightImg;
    }

    public void addRightButton(int resId, View.OnClickListener l){
        // Loads the drawable from the resource id and then builds the button in the Drawable
        // overload.
        Drawable drawable = getResources().getDrawable(resId);
        addRightButton(drawable, l);
    }

    public void addRightButton(Drawable drawable, View.OnClickListener l){
        // Each call appends a new button to the end of mRightLayout, so calling it twice gives two
        // buttons.
        ImageButton img = new ImageButton(getContext());
        int width = getResources().getDimensionPixelSize(R.dimen.nav_side_width);
        // Width comes from nav_side_width, and -1 is MATCH_PARENT height; the 4 dp left margin
        // becomes 8 px at density 2.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, -1);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        lp.setMargins(px, 0, 0, 0);

        img.setLayoutParams(lp);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img.setBackgroundColor(Color.TRANSPARENT);
        img.setImageDrawable(drawable);
        img.setOnClickListener(l);

        mRightLayout.addView(img);
    }

    public void setSwitchTitle(final String[] titles, int widthPx,
                               OnTitleChangedListener l) {
        // The text title is hidden and its text kept, so getTitle still returns the old title
        // while segments show.
        mTitleTv.setVisibility(View.GONE);
        mSwitcher.setVisibility(View.VISIBLE);
        titleChangedListener = l;
        this.titles = titles;
        // Old segments are removed first, so calling again rebuilds the row instead of adding to
        // it.
        mSwitcher.removeAllViews();

        if (widthPx > 0)
            widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    widthPx, getResources().getDisplayMetrics());

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        // Dividers go between titles, so 3 titles give 5 children, with titles at 0, 2, 4 and
        // dividers at 1, 3.
        for (int i = 0; i < titles.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(0, padding, 0, padding);

            tv.setTextColor(getResources().getColorStateList(R.color.nav_title_switch_text));

            // Every segment has weight 1 and width 0, so all share the row equally; the first gets
            // the left background, the last the right one, and a lone title takes only the left
            // one.
            if (i == 0) {
                tv.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1));

                tv.setBackgroundResource(R.drawable.title_left_selector);
            } else if (i == titles.length - 1) {
                tv.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1));

                tv.setBackgroundResource(R.drawable.title_right_selector);
            } else {
                tv.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1));

                tv.setBackgroundResource(R.drawable.title_center_selector);
            }

            tv.setText(titles[i]);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener hears the click before the selection state changes.
                    if (NavigationBar.this.titleChangedListener != null)
                        NavigationBar.this.titleChangedListener.onTitleChanged(
                                titles[index], index);
                    setSwitcherSelection(index);
                }
            });
            mSwitcher.addView(tv);

            if (i < titles.length - 1) {
                addTitleSwitchDivider(mSwitcher);
            }
        }
        // Clicking the first segment selects it and calls the listener once with index 0; this
        // needs at least one title, or there is no child at 0.
        mSwitcher.getChildAt(0).performClick();
    }

    public void setWebViewMode(final WebView wv) {
        // Shows a close button that always finishes, while back first steps through the WebView
        // history.
        mCloseBtn.setVisibility(View.VISIBLE);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes one page back while the WebView has history and finishes the Activity
                // only on its first page.
                if (wv.canGoBack())
                    wv.goBack();
                else
                    ((Activity) getContext()).finish();
            }
        });
    }

    private void addTitleSwitchDivider(ViewGroup parent) {
        float density = getResources().getDisplayMetrics().density;
        View divider = new View(getContext());
        // Casting density gives the divider width in pixels, so 2.75 becomes 2 px and a density
        // under 1 becomes 0.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) density,
                LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(Color.WHITE);
        parent.addView(divider);
    }

    public void setSwitcherSelection(int index) {
        // 标题之间夹有分隔线,标题位于偶数位置
        index *= 2;
        // The loop visits only the even positions up to 2n - 2; for 3 titles and index 1 it visits
        // 0, 2, 4 and selects child 2. An index outside the range selects none.
        for (int i = 0; i < titles.length * 2 - 1; i += 2) {
            if (i != index) {
                mSwitcher.getChildAt(i).setSelected(false);
            } else {
                mSwitcher.getChildAt(i).setSelected(true);
            }
        }
    }

    /**
     * 反射获取statusHeight
     */
    public static int getStatusHeight(Context context) {
        // Stays 0 when any step below throws, so steep padding then becomes 0 as well.
        int statusHeight = 0;
        try {
            // Reads the platform's internal dimen id by reflection; an instance is made only to
            // pass to Field.get, which ignores it for a static field.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            // The resource id is resolved with this context's resources, so the pixel height
            // follows the device's density.
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusHeight;
    }
}
