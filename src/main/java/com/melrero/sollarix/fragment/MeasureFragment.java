/*
 * Drives the measurement tab. It loads the account's family members from the server and picks the
 * current one through MeasureUtil. It then shows that member's name and portrait, fetches the
 * latest records and fills the Mumu and Ryfit cards; each card falls back to its initial view when
 * it has no record. Control runs through asynchronous callbacks: onCreateView, initUsers,
 * initUserView, getData, then the two addLast methods, which all share mUsers and mCurrentUser
 * with the click handlers and the static role popup. Picking a member only stores the choice; it
 * is applied by the reload that runs when the popup closes or a launched screen returns OK.
 */
package com.melrero.sollarix.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseFragment;
import cn.sollarix.widget.NavigationBar;
import cn.sollarix.widget.pickimage.util.ImageUtil;
import cn.sollarix.widget.roundimage.RoundedImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.activity.RoleEditActivity;
import com.melrero.sollarix.activity.SettingActivity;
import com.melrero.sollarix.activity.zhen.HealthKnowledgeActivity;
import com.melrero.sollarix.activity.zhen.MumuMainActivity;
import com.melrero.sollarix.activity.zhen.RyFitMainActivity;
import com.melrero.sollarix.adapter.RoleAdapter;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.RyfitParam;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.MeasureUtil;
import com.melrero.sollarix.util.MumuResultUtil;
import com.melrero.sollarix.util.RyfitParamUtil;
import com.melrero.sollarix.util.SettingUtil;
import com.melrero.sollarix.view.ModuleTipView;
import com.melrero.sollarix.view.slide.SlideListView;
import com.melrero.sollarix.view.wave.WaveView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量界面
 */
public class MeasureFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Alias for Activity.RESULT_OK; each branch in onActivityResult reloads only when a launched
     * screen reports this code.
     */
    private static final int RESULT = Activity.RESULT_OK;

    private NavigationBar mNav;

    private ModuleTipView mModuleTip;

    /**
     * Static, so it outlives a single fragment instance; it is built lazily on a change-member
     * click and dismissed from onClick and onActivityResult.
     */
    public static PopupWindow mRolePop;

    private RoundedImageView img_user;

    /**
     * Replaced as a whole by each successful member query; popup item positions index into this
     * list, so it must match the list handed to the adapter.
     */
    public List<User> mUsers = new ArrayList<User>();

    /**
     * Null when no member is chosen; null switches the header to the experience-user title and
     * makes both card clicks open the add-role screen instead of a device screen.
     */
    public User mCurrentUser;

    DisplayImageOptions options;

    /**
     * Request codes passed to the fragment's own startActivityForResult, so their results come
     * back to onActivityResult here.
     */
    public static final int ADD_USER = 1002;

    public static final int EDIT_USER_REQUEST = 1003;

    public static final int MEASURE_REQUEST = 1004;

    private View mContentView;

    private LinearLayout mMumuInitial;

    private LinearLayout mMumuDetail;
    private LinearLayout mRyfitInitial;

    private LinearLayout mRyfitDetail;

    private SlideListView roleListView;

    private View mUserLl;

    private WaveView mWaveView;

    private View view;

    /**
     * Created in onCreateView on the main thread and used only to delay revealing the role list.
     */
    private Handler handler;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container; the lint warning is suppressed for that.
        view = inflater.inflate(R.layout.fragment_measure, null);
        handler = new Handler();
        // The loader is set up before initUsers so initUserView can display portraits when the
        // query returns.
        ImageUtil.initImageLoader(getActivity(), imageLoader);
        options = ImageUtil.initImageOptions(R.drawable.icon_role_add_avater, R.drawable.icon_role_add_avater, 100);
        initView(view);
        initListener(view);
        // Starts the asynchronous member query last, after all views are bound, because its
        // callbacks touch mNav, mUserLl and the card layouts.
        initUsers(getActivity());
        return view;
    }

    private void initView(View v) {
        mNav = (NavigationBar) v.findViewById(R.id.nav_bar);
        mModuleTip = (ModuleTipView) v.findViewById(R.id.module_tip);
        mModuleTip.setModule(ModuleTipView.Module.MEASURE);
        img_user = (RoundedImageView) v.findViewById(R.id.mumu_user_img);
        mMumuInitial = (LinearLayout) v.findViewById(R.id.mumu_initial);
        mMumuDetail = (LinearLayout) v.findViewById(R.id.health_device_mumu);
        mRyfitInitial = (LinearLayout) v.findViewById(R.id.ryfit_initial);
        mRyfitDetail = (LinearLayout) v.findViewById(R.id.health_device_ryfit);
        mContentView = v.findViewById(R.id.content);
        mUserLl = v.findViewById(R.id.user_ll);
        mWaveView = (WaveView) v.findViewById(R.id.wave_view);
        // Once the stored flag is true, both the tip and the right nav button that reopens it are
        // hidden; otherwise the tip stays on screen.
        if (SettingUtil.getshowTipMeasure(getActivity(), false)) {
            mModuleTip.setVisibility(View.GONE);
            mNav.showRightImgButton(false);
        } else {
            mModuleTip.setVisibility(View.VISIBLE);
        }
        // Fires on every layout pass of the tree, not once, so startWave is called again on each
        // pass while the member row is visible; onStop stops it.
        mUserLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mUserLl.getVisibility() == View.VISIBLE)
                    mWaveView.startWave();
            }
        });
        mModuleTip.addUpMissClickEvent(mNav, mContentView);
    }

    private void initListener(View v) {

        // Logged-in users open settings through the activity with code 153, so that result reaches
        // the activity's onActivityResult rather than this fragment's; others go to login.
        mNav.setLeftImgListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Account.hasLogin(getActivity())) {
                    Intent i = new Intent(getActivity(), SettingActivity.class);
                    getActivity().startActivityForResult(i, 153);
                } else {
                    LoginActivity.startActivity(MeasureFragment.this);
                }
            }
        });
        mNav.setRightImgListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ModuleTipView.show(getActivity(), ModuleTipView.Module.MEASURE);
            }
        });

        // All card, avatar, article and switch clicks route to onClick, which dispatches by view
        // id; btn_add and btn_back are wired later in initRolePop.
        mMumuInitial.setOnClickListener(this);
        mMumuDetail.setOnClickListener(this);
        mRyfitInitial.setOnClickListener(this);
        mRyfitDetail.setOnClickListener(this);
        img_user.setOnClickListener(this);
        v.findViewById(R.id.health_artical).setOnClickListener(this);
        v.findViewById(R.id.change_user_img).setOnClickListener(this);
        v.findViewById(R.id.all_device_img).setOnClickListener(this);
    }

    public void initUsers(final Context ctx) {
        // The callbacks run after onCreateView has returned, and every call reloads members and
        // records from scratch.
        HttpDaoImpl.getFamilyMeasurer(Account.getInstance(ctx).TOKEN, new JsonResponseHandler(ctx) {

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // The member list is the JSON string under data; a missing data key throws
                    // JSONException and leaves mUsers and mCurrentUser at their previous values.
                    mUsers = new Gson().fromJson(json.getString("data"), new TypeToken<List<User>>() {
                    }.getType()
                    );
                    // Resolves the current member from the stored last user against the new list;
                    // this is how a choice stored by changeUser takes effect.
                    mCurrentUser = MeasureUtil.getLastUser(ctx, mUsers);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toast(ctx, "查询角色数据错误");
                }
                // Runs even after a parse error, redrawing the header with whichever member was
                // current before.
                initUserView();
                getData();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.toast(ctx, "查询角色失败");
                // On failure the header is redrawn from the old state but no records are fetched,
                // so the cards keep what they showed.
                initUserView();
            }
        });
    }

    private void initUserView() {
        // No member: the experience-user title is shown and the member row is hidden, which also
        // keeps the layout listener from starting the wave.
        if (mCurrentUser == null) {
            mNav.setTitle(getResources().getString(R.string.experience_user));
            mUserLl.setVisibility(View.GONE);
        } else {
            mNav.setTitle(mCurrentUser.getName());
            mUserLl.setVisibility(View.VISIBLE);
            // An empty portrait string shows the bundled default avatar; otherwise a thumbnail URL
            // is built from the account token and the portrait value.
            if (mCurrentUser.getPortrait().equals("")) {
                img_user.setImageResource(R.drawable.icon_role_add_avater);
            } else {
                imageLoader.displayImage(ImageUtil.getImageThumbUrl(getActivity(),
                        Account.getInstance(getActivity()).TOKEN, mCurrentUser.getPortrait()
                ),
                        img_user, options
                );
            }
        }
    }

    private void getData() {
        // Without a current member nothing is requested and both cards keep their current state.
        if (mCurrentUser != null) {
            HttpDaoImpl.getCurrentMeasuredData(Account.getInstance(getActivity()).TOKEN,
                    mCurrentUser.getFamily_id(),
                    new JsonResponseHandler(getActivity()) {

                        @Override
                        public void onSuccess(Object result) {
                            try {
                                JSONObject json = new JSONObject(result.toString());
                                // The record under key "1" of data feeds the Ryfit card and key
                                // "2" feeds the Mumu card; each inner data value is a JSON string
                                // parsed into a flat string map. Each card has its own try, so a
                                // missing key shows only that card's initial view, while a missing
                                // data object reverts both.
                                try {
                                    Map<String, String> ryfit = new Gson().fromJson(json.getJSONObject("data")
                                            .getJSONObject("1")
                                            .getString("data"), new TypeToken<Map<String, String>>() {
                                    }.getType()
                                    );
                                    addLastRyfitRecord(ryfit);
                                } catch (JSONException e) {
                                    addLastRyfitRecord(null);
                                }
                                try {
                                    Map<String, String> mumu = new Gson().fromJson(json.getJSONObject("data")
                                            .getJSONObject("2")
                                            .getString("data"), new TypeToken<Map<String, String>>() {
                                    }.getType()
                                    );
                                    addLastMumuRecord(mumu);
                                } catch (JSONException e) {
                                    addLastMumuRecord(null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed request leaves both cards as they are.
                        @Override
                        public void onFailure(String error) {

                        }
                    }
            );
        }
    }

    /**
     * With no record, the blood-pressure card falls back to its initial view, as the body-fat
     * card does.
     */
    private void addLastMumuRecord(Map<String, String> results) {
        if (results == null) {
            mMumuInitial.setVisibility(View.VISIBLE);
            mMumuDetail.setVisibility(View.GONE);
        } else {
            mMumuInitial.setVisibility(View.GONE);
            mMumuDetail.setVisibility(View.VISIBLE);
            LinearLayout lastMumuRecord = (LinearLayout) mMumuDetail.findViewById(R.id.last_mumu_record);
            // Defaults for a failed parse: if either pressure is missing or not an integer, both
            // are reset to 0, and because HR is read after them it then also stays "0".
            int SBP = 0;
            int DBP = 0;
            String HR = "0";
            try {
                SBP = Integer.parseInt(results.get("sbpValue"));
                DBP = Integer.parseInt(results.get("dbpValue"));
                HR = results.get("hhValue");
            } catch (Exception e) {
                SBP = 0;
                DBP = 0;
            }
            // The result text is derived from both pressures and its color from that text, so all
            // four rows share one color.
            String result = MumuResultUtil.analyseReslut(getActivity(), SBP, DBP);
            int color = MumuResultUtil.analyseResultColor(getActivity(), result);
            // Each row of last_mumu_record must be a ViewGroup whose child 0 is a RoundedImageView
            // and child 2 a TextView, or these casts fail.
            for (int i = 0; i < lastMumuRecord.getChildCount(); i++) {
                RoundedImageView child = (RoundedImageView) ((ViewGroup) lastMumuRecord.getChildAt(i)).getChildAt(0);
                child.setImageDrawable(new ColorDrawable(color));
                TextView childText = (TextView) ((ViewGroup) lastMumuRecord.getChildAt(i)).getChildAt(2);
                childText.setTextColor(color);
            }
            // Row order fixed by the layout: 0 result text, 1 DBP, 2 SBP, 3 heart rate.
            TextView resultTv = (TextView) ((ViewGroup) lastMumuRecord.getChildAt(0)).getChildAt(2);
            resultTv.setText(result);
            TextView dbpTv = (TextView) ((ViewGroup) lastMumuRecord.getChildAt(1)).getChildAt(2);
            dbpTv.setText(DBP + "");
            TextView sbpTv = (TextView) ((ViewGroup) lastMumuRecord.getChildAt(2)).getChildAt(2);
            sbpTv.setText(SBP + "");
            TextView hrTv = (TextView) ((ViewGroup) lastMumuRecord.getChildAt(3)).getChildAt(2);
            hrTv.setText(HR + "");
        }
    }

    private void addLastRyfitRecord(Map<String, String> ryfits) {
        if (ryfits == null) {
            mRyfitInitial.setVisibility(View.VISIBLE);
            mRyfitDetail.setVisibility(View.GONE);
        } else {
            mRyfitInitial.setVisibility(View.GONE);
            mRyfitDetail.setVisibility(View.VISIBLE);
            // setData grades each parameter from the record and the current member, so
            // mCurrentUser must be set; getData only calls here when it is.
            RyfitParamUtil ryfitParamUtil = new RyfitParamUtil();
            ryfitParamUtil.setData(getActivity(), mCurrentUser, ryfits);
            LinearLayout lastRyfitRecord = (LinearLayout) mRyfitDetail.findViewById(R.id.last_ryfit_record);
            // The overall assessment is shown as the raw health string from the record.
            String AssessValue = ryfits.get("health");
            String AbnormalParam = "";
            String NormalParam = "";
            String PoorParam = "";
            int AbnormalCount = 0;
            int NormalCount = 0;
            int PoorCount = 0;
            // Buckets every parameter by result index: 0 counts as poor, above 1 as abnormal, and
            // 1 or anything below 0 as normal. Only the last name seen per bucket is kept, next to
            // its count; indexes 0, 2, 1, 2 give poor 1, normal 1 and abnormal 2 under the fourth
            // parameter's name.
            for (int i = 0; i < RyfitParamUtil.PARAM_ARRAY.length; i++) {
                RyfitParam p = ryfitParamUtil.getParam(i);
                if (p.getResultIndex() == 0) {
                    PoorParam = p.getName();
                    PoorCount++;
                } else if (p.getResultIndex() > 1) {
                    AbnormalParam = p.getName();
                    AbnormalCount++;
                } else {
                    NormalParam = p.getName();
                    NormalCount++;
                }
            }
            // Rows: 0 overall assessment, 1 abnormal, 2 poor, 3 normal, each a ViewGroup with the
            // TextView at child 2.
            TextView resultTv = (TextView) ((ViewGroup) lastRyfitRecord.getChildAt(0)).getChildAt(2);
            resultTv.setText(AssessValue);
            TextView abnormalTv = (TextView) ((ViewGroup) lastRyfitRecord.getChildAt(1)).getChildAt(2);
            abnormalTv.setText(getRyfitDesc(AbnormalParam, AbnormalCount));
            TextView poorTv = (TextView) ((ViewGroup) lastRyfitRecord.getChildAt(2)).getChildAt(2);
            poorTv.setText(getRyfitDesc(PoorParam, PoorCount));
            TextView normalTv = (TextView) ((ViewGroup) lastRyfitRecord.getChildAt(3)).getChildAt(2);
            normalTv.setText(getRyfitDesc(NormalParam, NormalCount));
        }
    }

    /**
     * Formats one bucket: count 0 gives "无", count 1 the name alone, and larger counts the last
     * name plus "等", the count and "项"; name A with count 3 gives "A等3项".
     */
    private String getRyfitDesc(String s, int count) {
        if (count == 0)
            s = "无";
        else if (count != 1) {
            s += "等" + count + "项";
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for the fragment's own views and for the popup's btn_add and btn_back.
        switch (v.getId()) {
            // Adding from the popup uses ADD_USER, whose OK result clears the stored last user and
            // closes the popup.
            case R.id.btn_add:
                Intent intent = new Intent();
                intent.setClass(getActivity(), RoleEditActivity.class);
                intent.putExtra(RoleEditActivity.KEY_ACTION, RoleEditActivity.MODE_ADD);
                startActivityForResult(intent, ADD_USER);
                break;
            case R.id.btn_back:
                // Goes through the overridden dismiss, so the list slides out before the window
                // closes and the dismiss listener then reloads members.
                mRolePop.dismiss();
                break;
            case R.id.mumu_user_img:
                Intent intent1 = new Intent(getActivity(), RoleEditActivity.class);
                intent1.putExtra(RoleEditActivity.KEY_ACTION, RoleEditActivity.MODE_EDIT);
                // Passes the current member to the editor; an OK result arrives as
                // EDIT_USER_REQUEST and reloads.
                intent1.putExtra(RoleEditActivity.KEY_USER, mCurrentUser);
                startActivityForResult(intent1, EDIT_USER_REQUEST);
                break;
            case R.id.change_user_img:
                // the popup is static: one built by an earlier instance of this tab lists into that
                // instance's views, so a new instance builds its own
                if (mRolePop == null || roleListView == null) {
                    initRolePop();
                }
                // A fresh adapter on every open, so the list reflects the latest mUsers and
                // current member.
                roleListView.setAdapter(new RoleAdapter(this, mUsers, mCurrentUser));
                mRolePop.showAtLocation(mNav, Gravity.TOP, 0, 0);
                LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.right_in
                ));
                lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
                // The delay is a fraction of the animation's duration between successive items, so
                // rows slide in staggered.
                lac.setDelay(0.5f);
                roleListView.setLayoutAnimation(lac);
                // The list stays transparent until the delayed runnable below, 200 ms later, makes
                // it opaque and starts the slide-in.
                roleListView.setAlpha(0f);
                roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only stores the choice; the reload that applies it comes from the
                        // dismiss listener once the popup has closed.
                        changeUser(mUsers.get(position));
                        mRolePop.dismiss();
                    }
                });
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        roleListView.setAlpha(1f);
                        roleListView.startLayoutAnimation();
                    }
                }, 200);
                break;
            case R.id.mumu_initial:
            case R.id.health_device_mumu:
                // The Mumu card needs a login and a current member; login is started with the
                // activity here, while the nav handler passes the fragment.
                if (Account.hasLogin(getActivity())) {
                    if (mCurrentUser == null) {
                        // With no role yet, an add screen opens under EDIT_USER_REQUEST. Its OK result
                        // reloads users without clearing the stored last user, unlike ADD_USER.
                        Intent i = new Intent(getActivity(), RoleEditActivity.class);
                        i.putExtra(RoleEditActivity.KEY_ACTION, RoleEditActivity.MODE_ADD);
                        startActivityForResult(i, EDIT_USER_REQUEST);
                        ToastUtil.toast(getActivity(), "请先添加角色");
                    } else {
                        Intent i = new Intent(getActivity(), MumuMainActivity.class);
                        i.putExtra("CurrentUser", mCurrentUser);
                        startActivityForResult(i, MEASURE_REQUEST);
                    }
                } else
                    LoginActivity.startActivity(getActivity());
                break;
            case R.id.ryfit_initial:
            case R.id.health_device_ryfit:
                if (Account.hasLogin(getActivity())) {
                    // Same gating as the Mumu card, opening the Ryfit screen instead.
                    if (mCurrentUser == null) {
                        Intent i = new Intent(getActivity(), RoleEditActivity.class);
                        i.putExtra(RoleEditActivity.KEY_ACTION, RoleEditActivity.MODE_ADD);
                        startActivityForResult(i, EDIT_USER_REQUEST);
                        ToastUtil.toast(getActivity(), "请先添加角色");
                    } else {
                        Intent i = new Intent(getActivity(), RyFitMainActivity.class);
                        i.putExtra("CurrentUser", mCurrentUser);
                        startActivityForResult(i, MEASURE_REQUEST);
                    }
                } else
                    LoginActivity.startActivity(getActivity());
                break;
            case R.id.health_artical:
                startActivity(new Intent(getActivity(), HealthKnowledgeActivity.class));
                break;
        }
    }

    /**
     * Public entry for callers outside this fragment to force a full reload of members and
     * records.
     */
    public void onUserChanged() {
        initUsers(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_USER) {
            if (resultCode == RESULT) {
                // Clears the stored last user before reloading, so the pick becomes whatever
                // getLastUser returns when none is stored; dismissing the popup then runs a second
                // reload through its dismiss listener.
                MeasureUtil.setLastUser(getActivity(), null);
                initUsers(getActivity());
                if (mRolePop != null) {
                    mRolePop.dismiss();
                }
            }
        } else if (requestCode == EDIT_USER_REQUEST) {
            if (resultCode == RESULT) {
                initUsers(getActivity());
            }
        } else if (requestCode == MEASURE_REQUEST) {
            if (resultCode == RESULT) {
                initUsers(getActivity());
            }
        }
    }

    /**
     * Persists only; a reload must follow, which for the popup is its dismiss listener.
     */
    public void changeUser(User user) {
        MeasureUtil.setLastUser(getActivity(), user);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startWave in the layout listener, which starts the wave again on the next
        // layout pass while the member row is visible.
        mWaveView.stopWave();
    }

    private void initRolePop() {
        // Builds the popup for this fragment instance: role list, add and back buttons, and a
        // blurred snapshot of this fragment as the background.
        View view = View.inflate(getActivity(), R.layout.activity_role_manager, null);
        View v = getView();
        // Turning the cache off discards any earlier snapshot, so getDrawingCache below captures
        // the screen as it is now.
        v.setDrawingCacheEnabled(false);
        v.setDrawingCacheEnabled(true);
        view.findViewById(R.id.btn_add).setOnClickListener(MeasureFragment.this);
        view.findViewById(R.id.btn_back).setOnClickListener(MeasureFragment.this);
        roleListView = (SlideListView) view.findViewById(R.id.list_view);
        View blurView = view.findViewById(R.id.container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
        // A negative top margin equal to the status bar height shifts the blurred container up by
        // that height.
        lp.topMargin = 0 - mNav.getStatusHeight();
        blurView.setLayoutParams(lp);
        // blurBitmap recycles the bitmap it receives, which here is this view's drawing cache.
        blurBitmap(v.getDrawingCache(), blurView);
        // Focusable full-screen popup; dismiss is overridden so the window closes only after the
        // slide-out animation ends.
        mRolePop = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.right_out
                ));
                lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
                lac.setDelay(0.5f);
                roleListView.setLayoutAnimation(lac);
                roleListView.startLayoutAnimation();
                // The real dismiss waits for the animation's end; without this the window would
                // vanish before the slide-out plays.
                roleListView.setLayoutAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        superDismiss();
                        // Removed after firing so later layout animations on the same list, such
                        // as the next slide-in, do not close the popup.
                        roleListView.setLayoutAnimationListener(null);
                    }
                });
            }

            // Gives the listener access to PopupWindow.dismiss, which the override hides.
            public void superDismiss() {
                super.dismiss();
            }
        };
        mRolePop.setOutsideTouchable(true);
        mRolePop.setFocusable(true);
        // A non-null background lets outside touches dismiss the popup on older platform versions;
        // such touches go through the overridden dismiss.
        mRolePop.setBackgroundDrawable(new ColorDrawable());
        mRolePop.setAnimationStyle(R.style.popwin_alpha_style);
        mRolePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Every close ends in super.dismiss and so lands here, reloading members and
                // picking up any choice stored by changeUser.
                initUsers(getActivity());
            }
        });
    }

    /**
     * Needs API 17 for ScriptIntrinsicBlur. It blurs the input into a new bitmap of the same size
     * in ARGB_8888, sets that as v's background and returns it. The input bitmap is recycled and
     * must not be used afterwards.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap blurBitmap(Bitmap bitmap, View v) {

        // Let's create an empty bitmap with the same size of the bitmap we want
        // to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(getActivity());

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the Allocations (in/out) with the Renderscript and the in/out
        // bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // Both allocations wrap bitmaps of equal size and four bytes per pixel, matching the U8_4
        // element the script was created with.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        // Set the radius of the blur
        blurScript.setRadius(20.f);

        // Perform the Renderscript
        blurScript.setInput(allIn);
        // The radius of 20 lies within the intrinsic's allowed range of up to 25 pixels; forEach
        // writes the blurred pixels into allOut.
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        // recycle the original bitmap
        bitmap.recycle();

        // After finishing everything, we destroy the Renderscript.
        rs.destroy();
        // The blurred copy, already moved out of the allocation, becomes the popup container's
        // background even though RenderScript is destroyed.
        v.setBackground(new BitmapDrawable(getResources(), outBitmap));
        return outBitmap;
    }
}
