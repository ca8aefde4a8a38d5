/*
 * Shows a camera's settings screen and acts on it. The name entry, the camera-info entry and the
 * time entry each open FenvavelActivity with the same shared InitParam, its action set to the
 * matching constant; onActivityResult passes their RESULT_OK back up to the host activity. The
 * power and cvr switches send "1" or "0" through FenvavelRequest.updateSetting and flip themselves
 * back when a change is not accepted. The cvr switch gets its listener only after getCvrInfo has
 * loaded its state, so that loading does not send an update. The cancel entry removes the device
 * and finishes the host activity.
 */
package cn.sollarix.iermulib.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sollarix.iermulib.FenvavelActivity;
import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.FenvavelCam;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.request.DeviceRequest;
import cn.sollarix.iermulib.request.FenvavelRequest;
import cn.sollarix.iermulib.request.JsonResponseHandler;
import cn.sollarix.ui.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shows the camera description; it is also the anchor for the power Snackbar in toggleSwitch.
     */
    TextView setCameraName;
    LinearLayout setHome;
    RelativeLayout setMore;
    RelativeLayout setTime;
    RelativeLayout setCameraMessage;
    TextView setCancelCamera;
    TextView setRestartCamera;
    /**
     * Initial state comes from the camera's offline and power flags; it is disabled while the
     * camera is offline.
     */
    SwitchCompat campowerBtn;
    TextView cvrOpen;
    /**
     * Has no listener until getCvrInfo finishes, so its initial setChecked sends nothing.
     */
    SwitchCompat cvrOpenBtn;
    TextView cameraUpGradeNew;
    LinearLayout setCloud;

    /**
     * Shared with every child screen and changed in place: action before each launch,
     * cam.description after a rename.
     */
    private InitParam initParam;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply a Serializable InitParam under "init_param".
        initParam = (InitParam) getArguments().getSerializable("init_param");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View v) {
       setCameraName = (TextView) v.findViewById(R.id.set_camera_name);
       setHome = (LinearLayout) v.findViewById(R.id.set_home);

        campowerBtn = (SwitchCompat) v.findViewById(R.id.campower_btn);
       setTime = (RelativeLayout) v.findViewById(R.id.set_time);
        setMore = (RelativeLayout) v.findViewById(R.id.set_more);
        cameraUpGradeNew = (TextView) v.findViewById(R.id.camera_upGrade_new);
        setCameraMessage = (RelativeLayout) v.findViewById(R.id.set_camera_message);
        cvrOpen = (TextView) v.findViewById(R.id.cvr_open);
        cvrOpenBtn = (SwitchCompat) v.findViewById(R.id.cvr_open_btn);
        setCloud = (LinearLayout) v.findViewById(R.id.set_cloud);
        setRestartCamera = (TextView) v.findViewById(R.id.set_restart_camera);
        setCancelCamera = (TextView) v.findViewById(R.id.set_cancel_camera);
    }

    private void initData() {
        setCameraName.setText(initParam.cam.description);
        // The offline check comes first, so an offline camera is unchecked and disabled whatever
        // its power flags say. If none of the three checks holds, the switch keeps its layout
        // default.
        if(initParam.cam.isOffline()){
            campowerBtn.setChecked(false);
            campowerBtn.setEnabled(false);
            Snackbar.make(campowerBtn,"摄像机离线了",Snackbar.LENGTH_LONG).show();
        }else if (initParam.cam.isPowerOn()){
            campowerBtn.setChecked(true);
            campowerBtn.setEnabled(true);
        }else if(initParam.cam.isPowerOff()){
            campowerBtn.setChecked(false);
            campowerBtn.setEnabled(true);
        }

        setHome.setOnClickListener(this);
        setCameraMessage.setOnClickListener(this);
        setTime.setOnClickListener(this);
        // Attached after the initial setChecked calls, so setting the initial state does not call
        // toggleSwitch.
        campowerBtn.setOnCheckedChangeListener(poweristener);
        setCancelCamera.setOnClickListener(this);
        // Asynchronous; the cvr listener is attached inside its callbacks.
        getCvrInfo();
    }

    @Override
    public void onClick(View v) {
        // Each launch uses its action constant as the request code as well, which is how
        // onActivityResult tells the replies apart.
        if (v.getId() == R.id.set_home) {
            Intent intent = new Intent(getActivity(), FenvavelActivity.class);
            initParam.action = InitParam.SETTING_EDIT_NAME;
            intent.putExtra("init_param", initParam);
            startActivityForResult(intent, InitParam.SETTING_EDIT_NAME);
        } else if (v.getId() == R.id.set_camera_message) {
            Intent intent = new Intent(getActivity(), FenvavelActivity.class);
            initParam.action = InitParam.SETTING_CAM_INFO;
            intent.putExtra("init_param", initParam);
            startActivityForResult(intent, InitParam.SETTING_CAM_INFO);
        } else if (v.getId() == R.id.set_time) {
            //摄像机时间，跳转到IermuActivity
            Intent intent = new Intent(getActivity(), FenvavelActivity.class);
            initParam.action = InitParam.SETTING_CAM_TIME;
            intent.putExtra("init_param", initParam);
            startActivityForResult(intent, InitParam.SETTING_CAM_TIME);
        } else if(v.getId() == R.id.set_cancel_camera) {
            dropCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rename reply carries the new text under "desc" (set by EditNameFragment); the shown
        // name and initParam are both updated.
        if (requestCode == InitParam.SETTING_EDIT_NAME && resultCode == Activity.RESULT_OK) {
            initParam.cam.description = data.getStringExtra("desc");
            setCameraName.setText(initParam.cam.description);
            // Sets RESULT_OK with no data so the host's own caller learns something changed.
            getActivity().setResult(Activity.RESULT_OK);
        } else if(requestCode == InitParam.SETTING_CAM_INFO && resultCode == Activity.RESULT_OK) {

            getActivity().setResult(Activity.RESULT_OK);
        } else if(requestCode == InitParam.SETTING_CAM_TIME && resultCode == Activity.RESULT_OK) {

            getActivity().setResult(Activity.RESULT_OK);

        }
    }

    /**
     * Kept in a field so toggleSwitch can detach and reattach this exact listener when it reverts
     * the switch.
     */
    private CompoundButton.OnCheckedChangeListener poweristener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            toggleSwitch("power", isChecked);
        }
    };
    /**
     *
     * 切换开关设置
     * @param name 设置项名称
     * @param open 打开或者关闭，true or false
     * 异步操作，失败时恢复开关状态
     */
    private void toggleSwitch(final String name, final boolean open) {

        // For name "power" and open true the payload is {"power":"1"}; for open false it is
        // {"power":"0"}.
        final JSONObject json = new JSONObject();
        try {
            json.put(name, open ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FenvavelRequest.updateSetting(initParam.getFenvavelHost(), initParam.getFenvavelToken(),
                initParam.cam.deviceid, json.toString(), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reverts by toggling with the listener removed, so the revert does
                            // not send another update. Only "power" and "cvr" are handled; any
                            // other name leaves the UI unchanged.
                            if(name.equals("power")) {
                                campowerBtn.setOnCheckedChangeListener(null);
                                campowerBtn.toggle();
                                campowerBtn.setOnCheckedChangeListener(poweristener);
                            } else if(name.equals("cvr")) {
                                cvrOpenBtn.setOnCheckedChangeListener(null);
                                cvrOpenBtn.toggle();
                                cvrOpenBtn.setOnCheckedChangeListener(cvrListener);
                            }

                        }
                    });
                } catch (NullPointerException npe) {
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read into a String on the callback's thread before posting to the UI
                // thread.
                final String body = response.body().string();
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(body);
                                // Success means no error_code and a non-empty request_id. Any other
                                // reply, a transport failure, an unparseable body or a detached
                                // fragment reverts the switch.
                                if (json.optString("error_code").equals("") && !json.optString("request_id").equals("")) {
                                    // Marks the host result as changed; only a power change shows
                                    // an on/off progress Snackbar.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    if(name.equals("power")) {
                                        Snackbar.make(setCameraName, "正在"+(open?"开":"关")+"机...", Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Called with nulls purely to reuse the revert path; the
                                    // arguments are never read.
                                    onFailure(null ,null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailure(null ,null);
                            }
                        }
                    });
                } catch (NullPointerException npe) {
                    // Reached when the fragment is detached; onFailure swallows the same exception
                    // if getActivity() is still null.
                    onFailure(null ,null);
                }
            }
        });
    }

    /**
     * 获取cvr开关信息
     */
    public void getCvrInfo() {
        // Reads the single "cvr" setting for this device.
        FenvavelRequest.getSetting(initParam.getFenvavelHost(), initParam.getFenvavelToken(),
                initParam.cam.deviceid,
                "cvr", new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the switch is shown off but still gets its
                                    // listener, so the user can toggle it.
                                    cvrOpenBtn.setChecked(false);
                                    cvrOpenBtn.setOnCheckedChangeListener(cvrListener);
                                }
                            });
                        } catch (NullPointerException npe) {
                        }
                    }
                    @Override
                    public void onResponse(Response response) throws IOException {
                        final String body = response.body().string();
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject json = new JSONObject(body);
                                        if (json.optString("error_code").equals("") && !json.optString("request_id").equals("")) {
                                            // Only the string "1" means on; any other value, or a
                                            // missing key, shows the switch off. setChecked runs
                                            // before the listener is attached, so this sends no
                                            // update.
                                            if (json.optString("cvr").equals("1")) {
                                                cvrOpenBtn.setChecked(true);
                                            } else {
                                                cvrOpenBtn.setChecked(false);
                                            }
                                            cvrOpenBtn.setOnCheckedChangeListener(cvrListener);
                                        } else {
                                            onFailure(null ,null);
                                        }
                                    } catch (JSONException e) {
                                        onFailure(null ,null);
                                    }
                                }
                            });
                        } catch (NullPointerException npe) {
                            onFailure(null ,null);
                        }
                    }
                });
    }

    /**
     * Field for the same reason as poweristener: toggleSwitch detaches and reattaches it when
     * reverting.
     */
    private CompoundButton.OnCheckedChangeListener cvrListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            toggleSwitch("cvr", isChecked);
        }
    };

    /**
     * Queries the device list with 0, 0 and single_device, parses the "device" array into
     * FenvavelCam objects and keeps only the first. It returns that camera to the host in the
     * "cam" extra and replaces initParam.cam. An empty list or a failed request changes nothing.
     */
    private void updateCamera() {
        DeviceRequest.queryFenvavelCameraPaging(initParam.deviceHost, initParam.token,
                initParam.bindType, initParam.bindId, initParam.extraId, 0, 0,
                initParam.single_device, new JsonResponseHandler() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                Gson gson = new Gson();
                List<FenvavelCam> list = gson.fromJson(json.optString("device"),
                        new TypeToken<List<FenvavelCam>>() {}.getType());
                if(list.size() > 0) {
                    FenvavelCam cam = list.get(0);
                    Intent intent = new Intent();
                    intent.putExtra("cam", cam);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    initParam.cam = cam;
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * 删除设备
     */
    private void dropCamera() {
        // Hands the whole initParam to DeviceRequest.dropDevice. On success it sets RESULT_OK and
        // finishes the host; on failure it only shows a message and the screen stays.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "请稍后...");
        DeviceRequest.dropDevice(initParam, new JsonResponseHandler() {
            @Override
            public void onSuccess(Object result) {
                pd.dismiss();
                Snackbar.make(setHome, "注销成功", Snackbar.LENGTH_SHORT).show();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailure(String error) {
                pd.dismiss();
                Snackbar.make(setHome, "注销失败", Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
