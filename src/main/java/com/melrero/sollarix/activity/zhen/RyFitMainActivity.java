/*
 * Front screen for one user's measuring feature: it shows the user from the "CurrentUser" extra as
 * portrait, name, age, height, weight and gender icon, hosts a RyfitRecordFragment, and routes to
 * measuring or to the data pages. onCreate prepares the image loader and the device animation
 * before initView, which also commits the record fragment. Each resume may show a one-time guide
 * and repaints the profile. A measurement started with request code 136 that returns RESULT_OK
 * refreshes the record fragment and passes RESULT_OK up to this activity's own caller.
 */
package com.melrero.sollarix.activity.zhen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;
import cn.sollarix.widget.pickimage.util.ImageUtil;

import com.melrero.sollarix.HomeApplication;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.fragment.zhen.RyfitRecordFragment;
import com.melrero.sollarix.util.GuideDialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RyFitMainActivity extends BaseActivity {

    private NavigationBar mNav;
    private View mStartMeasureBtn;
    private View mDeviceImg;
    private ImageButton mShareImg;
    private Button mDataCountBtn;
    private ImageView mShowBloodUserImg;
    private ImageView mSexImg;
    private TextView mUserNameTv, mUserAgeTv, mUserTallTv, mUserWeightTv;
    private RyfitRecordFragment mDataFragment;
    /**
     * May be null if the extra was missing; onResume then leaves the profile views untouched.
     */
    public User mCurrentUser;
    private Handler mHandler;
    private Animation deviceShowAnim;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ry_fit_main);
        mCurrentUser = (User) getIntent().getSerializableExtra("CurrentUser");
        // Created on the main thread in onCreate; used only to delay the device icon reveal.
        mHandler = new Handler();
        deviceShowAnim = AnimationUtils.loadAnimation(this, R.anim.anim_start_device_show);
        ImageUtil.initImageLoader(this, imageLoader);
        options = ImageUtil.initImageOptions(R.drawable.icon_role_add_avater, R.drawable.icon_role_add_avater, 100);

        initView();
        initClickListener();
    }

    private void initView() {
        mNav = (NavigationBar) findViewById(R.id.nav_bar);
        mStartMeasureBtn = findViewById(R.id.btn_start);
        mDeviceImg = findViewById(R.id.icon_device);
        // Hidden until the window gains focus, when onWindowFocusChanged reveals it with
        // deviceShowAnim.
        mDeviceImg.setAlpha(0f);
        mShareImg = (ImageButton) findViewById(R.id.btn_share);
        mShowBloodUserImg = (ImageView) findViewById(R.id.user_img);// 用户
        mSexImg = (ImageView) findViewById(R.id.user_sex);
        mUserNameTv = (TextView) findViewById(R.id.user_name);
        mUserAgeTv = (TextView) findViewById(R.id.user_age);
        mUserTallTv = (TextView) findViewById(R.id.user_tall);
        mUserWeightTv = (TextView) findViewById(R.id.user_weight);

        mDataCountBtn = (Button) findViewById(R.id.btn_data_count);
        initPage();
    }

    private void initPage() {
        // Kept in a field so onActivityResult can refresh it after a measurement.
        mDataFragment = new RyfitRecordFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mDataFragment);
        transaction.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, not just the first, so returning from another activity or
        // dialog replays the icon animation after 500 ms.
        if (hasFocus) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Clearing first restarts an animation that may still be running; setting
                    // alpha to 1 keeps the icon visible after the animation ends, since the 0 set
                    // in initView would otherwise still apply.
                    mDeviceImg.clearAnimation();
                    mDeviceImg.startAnimation(deviceShowAnim);
                    mDeviceImg.setAlpha(1f);
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before the profile is filled, but the guide appears at most once
        // per stored flag.
        guide();
        // The portrait thumbnail URL needs the account token, so the image loads only when logged
        // in; the texts set here are overwritten below.
        if (Account.hasLogin(this) && mCurrentUser != null) {
            imageLoader.displayImage(ImageUtil.getImageThumbUrl(RyFitMainActivity.this, Account.getInstance(this).TOKEN,
                    mCurrentUser.getPortrait()), mShowBloodUserImg, options);
            mUserNameTv.setText(mCurrentUser.getName());
            mUserAgeTv.setText(mCurrentUser.getAge());
            mUserTallTv.setText(mCurrentUser.getHeight());
            mUserWeightTv.setText(mCurrentUser.getWeight());
            mSexImg.setImageResource(mCurrentUser.getGender().equals("1") ? R.drawable.icon_device_gender_male
                    : R.drawable.icon_device_gender_female);
        }
        // Without a user the views keep whatever they showed before.
        if (mCurrentUser == null) {
            return;
        }
        mUserNameTv.setText(mCurrentUser.getName());
        // These suffixed values are what stays on screen, e.g. an age of 25 shows as "25岁" and a
        // height of 170 as "170cm".
        mUserAgeTv.setText(mCurrentUser.getAge() + "岁");
        mUserTallTv.setText(mCurrentUser.getHeight() + "cm");
        mUserWeightTv.setText(mCurrentUser.getWeight() + "kg");
        // Only the exact string "1" selects the male icon; any other value selects the female one.
        if (mCurrentUser.getGender().equals("1")) {
            mSexImg.setImageResource(R.drawable.icon_device_gender_male);
        } else {
            mSexImg.setImageResource(R.drawable.icon_device_gender_female);
        }
    }

    private void guide() {
        SharedPreferences sp = getSharedPreferences(HomeApplication.INDEX_LOCAL_DATA, 0);
        // A missing key reads as true, so the guide appears on the first resume while the stored
        // flag is absent.
        boolean isFirst = sp.getBoolean("isFirstRyFitMainActivity", true);
        if (isFirst) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirstRyFitMainActivity", false);
            // The flag is written synchronously before the dialog is built, so the guide is not
            // shown again even if this screen is left while it is open.
            editor.commit();
            createGuide();
        }
    }

    private void createGuide() {
        // Passes four tip images; the GuideDialogUtil instance is not kept.
        new GuideDialogUtil(RyFitMainActivity.this, new int[] { R.drawable.tip_ti_1, R.drawable.tip_ti_2,
                R.drawable.tip_ti_3, R.drawable.tip_ti_4 });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_start:
                measure();
                break;
            case R.id.btn_data_count:
                // Viewing data requires a login; otherwise only LoginActivity is started and the
                // data screen is not opened afterwards.
                if (Account.hasLogin(getBaseContext())) {
                    Intent intent2 = new Intent(RyFitMainActivity.this, RyFitDataActivity.class);
                    intent2.putExtra("CurrentUser", mCurrentUser);
                    startActivity(intent2);
                } else {
                    Intent intent = new Intent(RyFitMainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    };

    private void initClickListener() {
        mShareImg.setOnClickListener(clickListener);
        mStartMeasureBtn.setOnClickListener(clickListener);
        mDataCountBtn.setOnClickListener(clickListener);
        mNav.setRightImgListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The navigation bar's right image replays the guide on demand, ignoring
                        // the first-run flag.
                        createGuide();
                    }
                });
    }

    @SuppressLint("NewApi")
    private void measure() {
        // Measuring needs API level 18 or higher; below it only a toast is shown.
        if (Build.VERSION.SDK_INT < 18) {
            ToastUtil.toast(this, getResources().getString(R.string.sdk4_3));
        } else {
            Intent intent = new Intent(this, RyFitMeasureActivity.class);
            intent.putExtra("CurrentUser", mCurrentUser);
            // 136 is the request code matched in onActivityResult.
            startActivityForResult(intent, 136);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 136 && resultCode == RESULT_OK) {
            mDataFragment.refresh(true);
            // Whoever started this activity for a result then receives RESULT_OK when this screen
            // finishes.
            setResult(RESULT_OK);
        }
    }
}
