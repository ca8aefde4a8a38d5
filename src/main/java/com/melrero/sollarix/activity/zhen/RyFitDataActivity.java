/*
 * Shows one user's data as three swipeable pages, each a RyfitDayDataFragment given a distinct
 * "mode" argument of 0, 1 or 2. The navigation bar's switch titles and the ViewPager are kept in
 * step both ways: picking a title moves the pager, and selecting a page moves the bar's switcher.
 */
package com.melrero.sollarix.activity.zhen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;

import com.melrero.sollarix.R;
import com.melrero.sollarix.adapter.MyFragmentPagerAdapter;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.fragment.zhen.RyfitDayDataFragment;

import java.util.ArrayList;

public class RyFitDataActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private NavigationBar mNav;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragmentList;
    /**
     * Read from the "CurrentUser" extra in onCreate; null if the launching intent did not carry
     * it.
     */
    public User mCurrentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ry_fit_data);
        mCurrentUser = (User) getIntent().getSerializableExtra("CurrentUser");
        // initView must run first, because initViewListener dereferences mNav and mViewPager.
        initView();
        initViewListener();
    }

    private void initView() {
        mNav = (NavigationBar) findViewById(R.id.nav_bar);
        mViewPager = (ViewPager) findViewById(R.id.ryfit_data_vpager);
    }

    private void initViewListener() {
        // Title index i matches pager page i only because the fragments are added below in the
        // same order as these three titles.
        mNav.setSwitchTitle(new String[] { "日数据", "周数据", "月数据" }, -2,
                new NavigationBar.OnTitleChangedListener() {

                    @Override
                    public void onTitleChanged(String s, int index) {
                        mViewPager.setCurrentItem(index);
                    }
                });
        fragmentList = new ArrayList<Fragment>();
        // each fragment needs its own arguments bundle for its mode
        Bundle bundle = new Bundle();
        RyfitDayDataFragment fragment1 = new RyfitDayDataFragment();
        bundle.putInt("mode", 0);
        fragment1.setArguments(bundle);
        fragmentList.add(fragment1);
        bundle = new Bundle();
        RyfitDayDataFragment fragment2 = new RyfitDayDataFragment();
        bundle.putInt("mode", 1);
        fragment2.setArguments(bundle);
        fragmentList.add(fragment2);
        bundle = new Bundle();
        RyfitDayDataFragment fragment3 = new RyfitDayDataFragment();
        bundle.putInt("mode", 2);
        fragment3.setArguments(bundle);
        fragmentList.add(fragment3);
        // Page order follows fragmentList, so mode 0 is page 0 and mode 2 is page 2.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setOnPageChangeListener(this);
        // Starts on the first page, matching the first title.
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Mirrors swipes back to the navigation bar; arg0 is the newly selected page index, 0 to
        // 2.
        mNav.setSwitcherSelection(arg0);
    }
}
