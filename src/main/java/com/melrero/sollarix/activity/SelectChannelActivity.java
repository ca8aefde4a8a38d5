/*
 * Shows a three-page welcome pager with a dot indicator and buttons leading to the main screen,
 * login or a registration web page. onCreate sets the static sa to this instance, builds the pages
 * and their page-change listener in showGuid, then looks up the buttons and dots in initView and
 * wires their clicks. One click listener dispatches on view id for the experience, login and
 * register buttons. sa is cleared again in onDestroy.
 */
package com.melrero.sollarix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sollarix.ui.BaseActivity;

import com.melrero.sollarix.R;
import com.melrero.sollarix.http.HttpClient;
import com.melrero.sollarix.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 * 欢迎引导页
 *
 */
public class SelectChannelActivity extends BaseActivity {
    private ViewPager mGuideVp;
    private RelativeLayout mExperienceBtn;
    private ViewPagerAdapter pagerAdapter;
    private List<View> pageViews;
    private int[] viewIds;
    private Button mLoginBtn;
    private Button mRegisterBtn;
    private TextView prompt;
    private View p1, p2, p3;
    /**
     * Shared by all three buttons; only the experience button finishes this activity, so going
     * back from login or registration returns here.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.to_test_first:
                    // 开始体验
                    Intent intent = new Intent(SelectChannelActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.btn_login:
                    // 登录
                    Intent login = new Intent(SelectChannelActivity.this, LoginActivity.class);
                    startActivity(login);
                    break;
                case R.id.btn_register:
                    // 注册
                    Intent register = new Intent(SelectChannelActivity.this, WebViewActivity.class);
                    // The registration page is a web page built from the base URL returned by
                    // HttpClient, with an android device type parameter.
                    register.putExtra("url", HttpClient.getUmsUrl() + "/Sms/registerCloudUser?device_type=android");
                    register.putExtra("title", "注册");
                    startActivity(register);
                    break;
            }
        }
    };
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy, so other code
     * can reach it only while the activity exists.
     */
    public static SelectChannelActivity sa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        sa = this;
        showGuid();
        initView();
        initClickListener();
    }

    @Override
    protected void setCustomEnterAnim() {
        // 进入动画
        overridePendingTransition(R.anim.bottom_in, R.anim.stay_out);
    }

    @Override
    protected void setCustomExitAnim() {
        // 退出动画
        overridePendingTransition(R.anim.scale_old_in, R.anim.scale_new_out);
    }

    private void showGuid() {
        mGuideVp = (ViewPager) findViewById(R.id.gudie_vp);
        mGuideVp.setVisibility(View.VISIBLE);
        // Reset before the pages are built; the page-change listener keeps it in step with the
        // selected page.
        isLastPage = false;
        addView();
        initListener();
    }

    private void addView() {
        viewIds = new int[]{R.layout.first_view, R.layout.first_view2,
                R.layout.first_view3};
        pageViews = new ArrayList<View>();
        // Each of the three layouts gets MATCH_PARENT params so it fills its pager page.
        View pageView = View.inflate(this, viewIds[0], null);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pageView.setLayoutParams(param);
        pageViews.add(pageView);
        pageView = View.inflate(this, viewIds[1], null);
        param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pageView.setLayoutParams(param);
        pageViews.add(pageView);
        pageView = View.inflate(this, viewIds[2], null);
        param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pageView.setLayoutParams(param);
        pageViews.add(pageView);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        mGuideVp.setAdapter(pagerAdapter);
        // pageView now holds the third page, so the experience button is looked up only on the
        // last page.
        mExperienceBtn = (RelativeLayout) pageView
                .findViewById(R.id.to_test_first);
        mExperienceBtn.setOnClickListener(listener);
    }

    private boolean isLastPage = false;

    private void initListener() {
        // The listener reads p1 to p3, which initView assigns after showGuid returns; it uses them
        // only when a page is selected.
        mGuideVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With three layouts the last index is 2.
                if (position == viewIds.length - 1) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
                // Position 0, 1 or 2 highlights the matching dot and greys the other two.
                if (position == 0) {
                    p1.setBackgroundResource(R.drawable.first_viewpager_point);
                    p2.setBackgroundResource(R.drawable.first_viewpager_not_point);
                    p3.setBackgroundResource(R.drawable.first_viewpager_not_point);
                }
                if (position == 1) {
                    p1.setBackgroundResource(R.drawable.first_viewpager_not_point);
                    p2.setBackgroundResource(R.drawable.first_viewpager_point);
                    p3.setBackgroundResource(R.drawable.first_viewpager_not_point);
                }
                if (position == 2) {
                    p1.setBackgroundResource(R.drawable.first_viewpager_not_point);
                    p2.setBackgroundResource(R.drawable.first_viewpager_not_point);
                    p3.setBackgroundResource(R.drawable.first_viewpager_point);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (isLastPage && positionOffset > .8) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void skipToHome() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("needShowMain", true);
        startActivity(intent);
    }

    private void initView() {
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mRegisterBtn = (Button) findViewById(R.id.btn_register);
        // Dot indicator views for pages 0 to 2, found on the activity layout rather than inside
        // the pages.
        p1 = findViewById(R.id.point_view1);
        p2 = findViewById(R.id.point_view2);
        p3 = findViewById(R.id.point_view3);
    }

    private void initClickListener() {
        mLoginBtn.setOnClickListener(listener);
        mRegisterBtn.setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sa = null;
    }
}
