/*
 * Shows the logged-in account's camera summary and opens the camera list screen. Each resume, when
 * the network is up and the user is logged in, getMyCameras queries the device server. It stores
 * the reply in the static mMyCameras array, then posts MY_CAMERA_ID to the handler, which counts
 * the online cameras and writes the summary text. The three tiles share one click listener, which
 * sends users who are not logged in to login first. Only the camera tile opens a screen; it passes
 * the same token, bind type "2" and user id that the query uses, so the list matches the summary.
 */
package com.melrero.sollarix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sollarix.http.util.NetworkUtil;
import cn.sollarix.iermulib.FenvavelActivity;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.request.DeviceRequest;
import cn.sollarix.iermulib.request.JsonResponseHandler;
import cn.sollarix.ui.BaseFragment;
import cn.sollarix.widget.NavigationBar;

import com.cms.iermu.cmsUtils;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.activity.SettingActivity;
import com.melrero.sollarix.adapter.CameraListAdapter;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.http.HttpClient;
import com.melrero.sollarix.util.SettingUtil;
import com.melrero.sollarix.view.ModuleTipView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObserveFragment extends BaseFragment {
    /**
     * Shared through the class rather than the instance; it is replaced as a whole by each
     * successful query, and it stays null until the first query succeeds.
     */
    public static cmsUtils.baiduDevStruct[] mMyCameras;
    private NavigationBar mNav;
    private ModuleTipView mObserveTip;
    private TextView mCameraDesc;
    private TextView mBlueDesc;
    private TextView mSquareDesc;
    private static final int MY_CAMERA_ID = 100;

    @SuppressLint("HandlerLeak")
    private Handler handle = new Handler() {
        @SuppressWarnings("incomplete-switch")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MY_CAMERA_ID:
                    int openNum = 0;
                    // Only devStatus is filled in for each entry, so this count is the only thing
                    // drawn from the camera data; a camera whose reply has no "status" gets 0 and
                    // counts as offline.
                    for (cmsUtils.baiduDevStruct cam : mMyCameras) {//计算在线相机
                        if (cam.devStatus > 0) {
                            ++openNum;
                        }
                    }
                    String desc1 = getResources().getString(R.string.vedio_care_desc1);
                    String desc2 = getResources().getString(R.string.vedio_care_desc2);
                    String desc3 = getResources().getString(R.string.vedio_care_desc3);
                    // The totals are spliced between three resource strings; for example, cameras
                    // with statuses 1, 0 and 2 give desc1 + "3" + desc2 + "2" + desc3.
                    String desc = desc1 + mMyCameras.length + desc2 + openNum + desc3;

                    mCameraDesc.setText(desc);
                    break;
            }
        }
    };

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_observe, null);
        initView(view);
        initListener(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks must pass or nothing is requested, and the summary keeps whatever text it
        // last had.
        if (NetworkUtil.isNetOk(getActivity()) && Account.hasLogin(getActivity())) {
            initData();
            getMyCameras();
        }
    }

    /**
     * The account's cameras from the device server, the same list the camera tile opens; the
     * summary counts those with a status above zero as online.
     */
    private void getMyCameras() {
        Account account = Account.getInstance(getActivity());
        DeviceRequest.queryFenvavelCamera(HttpClient.getDeviceUrl(), account.TOKEN, "2", account.user_id, null,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        // optJSONArray gives null when "device" is missing or is not an array. The
                        // isAdded check stops the handler from calling getResources on a fragment
                        // that has been detached while the request was in flight.
                        JSONArray list = ((JSONObject) object).optJSONArray("device");
                        if (list == null || !isAdded()) {
                            return;
                        }
                        cmsUtils.baiduDevStruct[] cameras = new cmsUtils.baiduDevStruct[list.length()];
                        for (int i = 0; i < cameras.length; i++) {
                            cameras[i] = new cmsUtils.baiduDevStruct();
                            cameras[i].devStatus = list.optJSONObject(i).optInt("status");
                        }
                        // Assigned before the message is sent so that the handler reads this
                        // reply's array.
                        mMyCameras = cameras;
                        handle.sendEmptyMessage(MY_CAMERA_ID);
                    }

                    // On failure nothing changes: the previous array and summary text remain.
                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }


    private void initView(View view) {
        mNav = (NavigationBar) view.findViewById(R.id.nav_bar);
        mObserveTip = (ModuleTipView) view.findViewById(R.id.module_tip);
        mObserveTip.setModule(ModuleTipView.Module.SEE);
        mCameraDesc = (TextView) view.findViewById(R.id.camera_desc);
        mBlueDesc = (TextView) view.findViewById(R.id.blue_desc);
        mSquareDesc = (TextView) view.findViewById(R.id.square_desc);
        // When this setting reads true, the module tip and the navigation bar's right button that
        // reopens it are both hidden.
        if (SettingUtil.getShowTipSee(getActivity(), false)) {
            mObserveTip.setVisibility(View.GONE);
            mNav.showRightImgButton(false);
        }
    }

    @SuppressWarnings("deprecation")
    private void initListener(View view) {
        // All three tiles go through the one listener below; only see_camera has a case there, so
        // taps on the other two do nothing beyond the login check.
        view.findViewById(R.id.see_camera).setOnClickListener(listener);
        view.findViewById(R.id.see_blue).setOnClickListener(listener);
        view.findViewById(R.id.see_square).setOnClickListener(listener);
        mObserveTip.addUpMissClickEvent(mNav, view.findViewById(R.id.content));

        mNav.setLeftImgListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Account.hasLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    // Started through the host activity, so request code 153 comes back to the
                    // activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(intent, 153);
                } else {
                    LoginActivity.startActivity(ObserveFragment.this);
                }
            }
        });
        mNav.setRightImgListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleTipView.show(getActivity(), ModuleTipView.Module.SEE);
            }
        });
    }

    private void initData() {

    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login check runs before any tile is handled, so no tile action happens without
            // an account.
            if (!Account.hasLogin(getActivity())) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                return;
            }
            Intent intent = null;
            switch (v.getId()) {

                case R.id.see_camera:
                    intent = new Intent(getActivity(), FenvavelActivity.class);
                    InitParam initParam = new InitParam();
                    // These fields mirror the getMyCameras query (device host, token, bind type
                    // "2", account user id, no extra id), so the list screen shows the same
                    // cameras that the summary counts.
                    initParam.action = InitParam.ACT_LIST;
                    initParam.title = "我的摄像机";
                    initParam.setFenvavelHost(HttpClient.getFenvavelUrl());
                    initParam.deviceHost = HttpClient.getDeviceUrl();
                    initParam.token = Account.getInstance(getActivity()).TOKEN;
                    initParam.bindType = "2";
                    initParam.bindId = Account.getInstance(getActivity()).user_id;
                    initParam.extraId = null;
                    // The keys "init_param" and "adapter" must match what FenvavelActivity reads. The
                    // adapter is passed as a class name string.
                    intent.putExtra("init_param", initParam);
                    intent.putExtra("adapter", CameraListAdapter.class.getName());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

}
