/*
 * Shows a read-only summary of one camera. onCreate reads the InitParam argument. onCreateView
 * binds the rows, fills in the serial number from that param and asks FenvavelRequest.getSetting
 * for the camera's "info" section. The callback moves to the UI thread and treats a reply with an
 * error_code or without a request_id as a failure. Otherwise it maps the body onto CamInfo with
 * Gson and writes its fields into the rows; a failure shows a short Snackbar and leaves the rows
 * as laid out.
 */
package cn.sollarix.iermulib.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.CamInfo;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.request.FenvavelRequest;
import cn.sollarix.ui.BaseFragment;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CamInfoFragment extends BaseFragment {

    /**
     * Set from the "init_param" argument in onCreate and not reassigned afterwards. It supplies
     * the host and the token, and the camera whose deviceid is both displayed and sent as the
     * request key.
     */
    private InitParam initParam;

    TextView cammodelTv;

    TextView camsnTv;

    TextView cammacTv;

    View wifiLine;

    TextView camwifiTv;

    RelativeLayout wifiView;

    TextView camipTv;

    RelativeLayout menuSet;

    View wifiSingLine;

    TextView camsigTv;

    RelativeLayout wifiSingView;

    TextView camversionTv;

    TextView cameraUpgradeNew;

    RelativeLayout cameraVersion;

    TextView camlightTv;

    TextView camstatusTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParam = (InitParam) getArguments().getSerializable("init_param");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_caminfo, null);
        // Views must be bound before initData runs, because the network callback writes into these
        // fields.
        initView(view);
        initData();
        return view;
    }

    private void initView(View v) {
        cammodelTv = (TextView) v.findViewById(R.id.cammodel_tv);
        camsnTv = (TextView) v.findViewById(R.id.camsn_tv);
        cammacTv = (TextView) v.findViewById(R.id.cammac_tv);
        wifiLine = v.findViewById(R.id.wifi_line);
        camwifiTv = (TextView) v.findViewById(R.id.camwifi_tv);
        wifiView = (RelativeLayout) v.findViewById(R.id.wifi_view);
        camipTv = (TextView) v.findViewById(R.id.camip_tv);
        menuSet = (RelativeLayout) v.findViewById(R.id.menu_set);
        wifiSingLine = v.findViewById(R.id.wifi_sing_line);
        camsigTv = (TextView) v.findViewById(R.id.camsig_tv);
        wifiSingView = (RelativeLayout) v.findViewById(R.id.wifi_sing_view);
        camversionTv = (TextView) v.findViewById(R.id.camversion_tv);
        cameraUpgradeNew = (TextView) v.findViewById(R.id.camera_upgrade_new);
        cameraVersion = (RelativeLayout) v.findViewById(R.id.camera_version);
        camlightTv = (TextView) v.findViewById(R.id.camlight_tv);
        camstatusTv = (TextView) v.findViewById(R.id.camstatus_tv);
        // The serial number comes from the local param, so it is visible even if the request below
        // fails.
        camsnTv.setText(initParam.cam.deviceid);
    }

    private void initData() {
        // Asks only for the "info" section. Every view update in the callback goes through
        // runOnUiThread, so the callback may run on any thread.
        FenvavelRequest.getSetting(initParam.getFenvavelHost(), initParam.getFenvavelToken(), initParam.cam.deviceid,
                "info", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // If the fragment is detached, getActivity() returns null and the resulting
                // NullPointerException is swallowed, so no message is shown.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(camipTv, "获取信息失败", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } catch (NullPointerException ignored) {
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read here, on the callback's thread, and only the resulting string
                // is handed to the UI thread.
                final String body = response.body().string();

                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(body);
                                // optString yields "" for a missing key, so a reply is valid only
                                // with no error_code and a non-empty request_id. For example
                                // {"request_id":"r1"} passes, while
                                // {"error_code":"1","request_id":"r1"} fails.
                                if (!json.optString("error_code").equals("") || json.optString("request_id").equals("")) {
                                    // Reuses the failure path with null arguments, which posts the
                                    // Snackbar through a second runOnUiThread call.
                                    onFailure(null, null);
                                } else {
                                    CamInfo bean = new Gson().fromJson(body, CamInfo.class);
                                    initData(bean);
                                }
                            } catch (JSONException e) {
                                onFailure(null, null);
                            }
                        }
                    });
                } catch (NullPointerException ignored) {
                }
            }
        });
    }

    public void initData(CamInfo bean) {
        // A resolution of 1080 gives a model row starting with "1080P" followed by a fixed suffix.
        // The signal row appends a percent sign, so 80 shows as "80%".
        cammodelTv.setText(bean.resolution + "P摄像机");
        cammacTv.setText(bean.mac);
        camwifiTv.setText(bean.wifi);
        camipTv.setText(bean.ip);
        camsigTv.setText(bean.sig + "%");
        camversionTv.setText(bean.firmware + "-" + bean.firmdate);
        // Power status comes from the locally passed camera, not from the reply.
        camstatusTv.setText(initParam.cam.isPowerOn() ? "工作中" : "关机");
    }
}
