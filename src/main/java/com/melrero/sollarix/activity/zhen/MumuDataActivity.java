/*
 * Three-page pager of day, week and month data, each page a MumuDayDataFragment told which view to
 * show through a "mode" argument of 0, 1 or 2. The navigation bar's switchable titles and the
 * pager are kept in step both ways: picking a title moves the pager, and swiping the pager moves
 * the title selection. The person whose data is shown arrives as the "CurrentUser" extra.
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
import com.melrero.sollarix.fragment.zhen.MumuDayDataFragment;

import java.util.ArrayList;

public class MumuDataActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private NavigationBar mNav;
	
	//联系人
	public User mCurrentUser;
	
	private ViewPager mViewPager;

	private ArrayList<Fragment> fragmentList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_blood_data);
		mCurrentUser = (User) getIntent().getSerializableExtra("CurrentUser");
		initView();
		initViewListener();
	}

	private void initView() {
		mNav = (NavigationBar) findViewById(R.id.nav_bar);
		mViewPager = (ViewPager) findViewById(R.id.blood_data_vpager);
		
	}

	private void initViewListener() {
	
		mNav.setSwitchTitle(new String[] { "日数据", "周数据", "月数据" },
				-2, new NavigationBar.OnTitleChangedListener() {

					@Override
					public void onTitleChanged(String title, int index) {
						mViewPager.setCurrentItem(index);
					}
				});

		// Fragment order matches the title array, so title index 0 opens the fragment with mode 0,
		// index 1 mode 1, and index 2 mode 2. Each instance gets its own Bundle because arguments
		// are attached to each fragment separately.
		fragmentList = new ArrayList<>();
		Bundle bundle =null;
		Fragment f = new MumuDayDataFragment();
		bundle = new Bundle();
		bundle.putInt("mode",0);
		f.setArguments(bundle);
		fragmentList.add(f);
		
		f = new MumuDayDataFragment();
		bundle = new Bundle();
		bundle.putInt("mode",1);
		f.setArguments(bundle);
		fragmentList.add(f);
		
		f = new MumuDayDataFragment();
		bundle = new Bundle();
		bundle.putInt("mode",2);
		f.setArguments(bundle);
		fragmentList.add(f);
		
		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Runs both for swipes and for setCurrentItem called from onTitleChanged, so the switcher
		// may be set to the index it already shows.
		mNav.setSwitcherSelection(position);
	}
}
