/*
 * Edits a camera's scheduled power on/off settings and saves them. onCreate turns the host's
 * navigation bar right button into Save. initData loads the "power" section into two CamTime
 * objects: camTime as the loaded baseline and modifyTime as the edited draft. The period and
 * repeat rows start FenvavelActivity for a result with the draft, and onActivityResult copies the
 * returned values into modifyTime and redisplays them. The switch sets power_cron, and Save sends
 * the whole draft through updateSetting, finishing with RESULT_OK on success.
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
import android.widget.TextView;

import cn.sollarix.iermulib.FenvavelActivity;
import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.CamTime;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.request.FenvavelRequest;
import cn.sollarix.ui.BaseFragment;
import cn.sollarix.widget.NavigationBar;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CamTimeFragment extends BaseFragment {

    SwitchCompat powerCronBtn;

    TextView timeTxt;

    TextView week;

    LinearLayout setTimeQuantum;

    LinearLayout setRepeat;

    LinearLayout setTimeLayout;

    /**
     * Read from "init_param". Its action field is overwritten before each child screen starts, so
     * the value it holds depends on which row was tapped last.
     */
    private InitParam initParam;

    private NavigationBar bar;

    /**
     * The loaded values, kept unchanged as the baseline that the switch listener compares against.
     */
    private CamTime camTime;

    /**
     * The draft that is edited and uploaded. It starts empty and is replaced by a second,
     * independent parse of the same reply once loading succeeds.
     */
    private CamTime modifyTime = new CamTime();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParam = (InitParam) getArguments().getSerializable("init_param");
        // The host activity must be an FenvavelActivity. Its navigation bar's right button is the
        // Save action.
        bar = ((FenvavelActivity) getActivity()).navBar;
        bar.setRightButtonText("保存");
        // Tapping Save runs toggleSwitch, which uploads the whole draft.
        bar.setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_ontime_on_off, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View v) {
        powerCronBtn = (SwitchCompat) v.findViewById(R.id.power_cron_btn);
        timeTxt = (TextView) v.findViewById(R.id.time_txt);
        setTimeQuantum = (LinearLayout) v.findViewById(R.id.set_time_quantum);
        week = (TextView) v.findViewById(R.id.week);
        setRepeat = (LinearLayout) v.findViewById(R.id.set_repeat);
        setTimeLayout = (LinearLayout) v.findViewById(R.id.set_time_layout);
        setTimeQuantum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FenvavelActivity.class);
                // The period constant is both the action passed to the child and the request code
                // that onActivityResult matches.
                initParam.action = InitParam.SETTING_CAM_PERIOD;
                // The child receives the draft, not the loaded values, so it compares against
                // edits already made here.
                intent.putExtra("CamTime", modifyTime);
                intent.putExtra("init_param", initParam);
                startActivityForResult(intent, InitParam.SETTING_CAM_PERIOD);
            }
        });
        setRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FenvavelActivity.class);
                initParam.action = InitParam.SETTING_CAM_REPEAT;
                intent.putExtra("CamTime", modifyTime);
                intent.putExtra("init_param", initParam);
                startActivityForResult(intent, InitParam.SETTING_CAM_REPEAT);
            }
        });
    }

    private void initData() {
        // The dialog stays up until the reply is handled, and both callback paths dismiss it.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "请稍后...");

        FenvavelRequest.getSetting(initParam.getFenvavelHost(), initParam.getFenvavelToken(), initParam.cam.deviceid,
                "power", new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // If the fragment is detached, getActivity() is null and the
                        // NullPointerException is swallowed, so nothing in the runnable runs,
                        // including the dismiss.
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(setTimeLayout, "获取信息失败", Snackbar.LENGTH_SHORT).show();
                                    pd.dismiss();
                                }
                            });
                        } catch (NullPointerException ignored) {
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
                                        pd.dismiss();
                                        JSONObject json = new JSONObject(body);
                                        // A reply is valid only with no error_code and a non-empty
                                        // request_id; optString returns "" for missing keys.
                                        if (!json.optString("error_code").equals("") || json.optString("request_id").equals("")) {
                                            onFailure(null, null);
                                        } else {
                                            // Parsing twice gives two separate objects, so edits
                                            // to modifyTime never reach camTime.
                                            camTime = new Gson().fromJson(json.toString(), CamTime.class);
                                            modifyTime = new Gson().fromJson(json.toString(), CamTime.class);
                                            // The listener is attached before setChecked, so a
                                            // state change from the reply runs it: it shows or
                                            // hides the time rows and sets modifyTime.power_cron.
                                            // CompoundButton notifies only when the checked state
                                            // actually changes.
                                            powerCronBtn.setOnCheckedChangeListener(poweristener);
                                            if (json.optString("power_cron").equals("1")) {
                                                powerCronBtn.setChecked(true);
                                            } else {
                                                powerCronBtn.setChecked(false);
                                            }
                                            // Both redraws may fill in missing draft values and
                                            // show Save before the user edits anything.
                                            setPeriod();
                                            setRepeat();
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

    private void toggleSwitch() {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "请稍后...");
        // The full draft is sent as JSON, including fields the user did not touch.
        String json = new Gson().toJson(modifyTime, CamTime.class);
        FenvavelRequest.updateSetting(initParam.getFenvavelHost(), initParam.getFenvavelToken(), initParam.cam.deviceid,
                                   json, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    // On failure, the listener is detached while the switch is set
                                    // to match modifyTime.power_cron, so this neither changes
                                    // modifyTime nor toggles the Save button.
                                    powerCronBtn.setOnCheckedChangeListener(null);
                                    powerCronBtn.setChecked("1".equals(modifyTime.power_cron));
                                    powerCronBtn.setOnCheckedChangeListener(poweristener);
                                    Snackbar.make(powerCronBtn, "更新失败", Snackbar.LENGTH_SHORT).show();
                                }
                            });
                        } catch (NullPointerException ignored) {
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
                                        pd.dismiss();
                                        JSONObject json = new JSONObject(body);
                                        if (!json.optString("error_code").equals("") || json.optString("request_id").equals("")) {
                                            // A rejected reply takes the failure path, which
                                            // restores the switch from the draft and shows an
                                            // error.
                                            onFailure(null, null);
                                        } else {
                                            // On success the result is RESULT_OK without data, and
                                            // the screen closes.
                                            setTimeLayout.setVisibility(View.VISIBLE);
                                            getActivity().setResult(Activity.RESULT_OK);
                                            getActivity().finish();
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

    /**
     * Shows the time rows only while scheduling is on, and records the choice as "1" or "0" in the
     * draft.
     */
    private CompoundButton.OnCheckedChangeListener poweristener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) setTimeLayout.setVisibility(View.VISIBLE);
            else setTimeLayout.setVisibility(View.GONE);
            modifyTime.power_cron = isChecked ? "1" : "0";
            // Save is hidden whenever the draft's power_cron equals the loaded one; the other
            // draft fields are not checked here.
            if (modifyTime.power_cron.equals(camTime.power_cron)) {
                bar.hideRightTextButton();
            } else {
                bar.showRightTextButton();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries data, so a cancelled child leaves the draft as it was.
        if (requestCode == InitParam.SETTING_CAM_PERIOD && resultCode == Activity.RESULT_OK) {
            // Values arrive as six-digit strings such as "083000".
            modifyTime.power_start = data.getStringExtra("openTime");
            modifyTime.power_end = data.getStringExtra("closeTime");
            setPeriod();
            bar.showRightTextButton();
        } else if (requestCode == InitParam.SETTING_CAM_REPEAT && resultCode == Activity.RESULT_OK) {
            // The returned pattern, for example "1010100", replaces the draft's pattern.
            modifyTime.power_repeat = data.getStringExtra("repeat");
            setRepeat();
            bar.showRightTextButton();
        }
    }

    private void setPeriod() {
        // Missing or equal start and end times are treated as unset and widened to the whole day,
        // which counts as a pending change.
        if (modifyTime.power_start == null || modifyTime.power_end == null
                || modifyTime.power_start.equals(modifyTime.power_end)) {
            modifyTime.power_start = "000000";
            modifyTime.power_end = "235900";
            bar.showRightTextButton();
        }
        // Uses characters 0-1 as hours and 2-3 as minutes, so a start of "083000" and an end of
        // "180000" display as 08:30 and 18:00 between the from and to words.
        CharSequence charSequence = "从"
                + modifyTime.power_start.substring(0, 2) + ":"
                + modifyTime.power_start.substring(2, 4)
                + "到"
                + modifyTime.power_end.substring(0, 2) + ":"
                + modifyTime.power_end.substring(2, 4);
        timeTxt.setText(charSequence);
    }

    private void setRepeat() {
        // A missing pattern or one with no day selected becomes every day and counts as a
        // pending change.
        if (modifyTime.power_repeat == null || !modifyTime.power_repeat.contains("1")) {
            modifyTime.power_repeat = "1111111";
            bar.showRightTextButton();
        }
        // All seven days collapse to the every-day label; otherwise the selected days are listed
        // after a week prefix.
        if (modifyTime.power_repeat.equals("1111111")) week.setText("每天");
        else {
            String text = "周";
            for (int i = 0; i < modifyTime.power_repeat.length(); i++) {
                if (modifyTime.power_repeat.charAt(i) == '1') {
                    // A separator is added only after the first day, which is detected by the text
                    // still equalling the prefix, so "1010100" yields the prefix followed by
                    // 一、三、五.
                    if (!text.equals("周")) text += "、";
                    text += getWeekNum(i);
                }
            }
            week.setText(text);
        }
    }

    /**
     * Maps index 0 to 6 to the characters for Monday through Sunday; any other index gives an
     * empty string.
     */
    private String getWeekNum(int i) {
        switch (i) {
            case 0:
                return "一";
            case 1:
                return "二";
            case 2:
                return "三";
            case 3:
                return "四";
            case 4:
                return "五";
            case 5:
                return "六";
            case 6:
                return "日";
        }
        return "";
    }
}
