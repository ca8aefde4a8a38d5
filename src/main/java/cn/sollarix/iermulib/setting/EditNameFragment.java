/*
 * Lets the user edit a camera's description and save it to the server. onCreate must run first: it
 * reads the InitParam from the arguments and relabels the host activity's nav-bar right button as
 * the save button. onCreateView then fills the field with the current description and asks for the
 * soft keyboard 500 ms later. A text watcher shows or hides the clear icon and the save button as
 * the text changes. Save sends the trimmed text through FenvavelRequest.changeDesc. On an accepted
 * reply the activity finishes with RESULT_OK and the new text in the "desc" extra.
 */
package cn.sollarix.iermulib.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.sollarix.iermulib.FenvavelActivity;
import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.request.FenvavelRequest;
import cn.sollarix.ui.BaseFragment;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNameFragment extends BaseFragment {

    /**
     * Input field read by the watcher and the save listener; it is also the anchor view for every
     * Snackbar in changeDesc.
     */
    EditText editUserName;
    RelativeLayout nameClose;
    private InitParam initParam;
    private FenvavelActivity activity;
    /**
     * Description as it was when the fragment was created; the watcher compares the trimmed input
     * against it.
     */
    private String desc;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a Serializable InitParam under "init_param"; every later step reads
        // cam, host and token from it.
        initParam = (InitParam) getArguments().getSerializable("init_param");
        // Cast assumes the host is a FenvavelActivity, because its navBar supplies the save
        // button.
        activity = (FenvavelActivity) getActivity();
        activity.navBar.setRightButtonText(getActivity().getString(R.string.save));
        desc = initParam.cam.description;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_username, null);
        initView(view);
        // Runs 500 ms later; if the fragment has been detached by then, getActivity() is null and
        // the keyboard request is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //显示软键盘
                Activity host = getActivity();
                if (host == null) {
                    return;
                }
                InputMethodManager inputManager = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editUserName,0);
            }
        }, 500);
        // Must follow initView, since initData uses the views it looks up.
        initData();
        return view;
    }

    private void initView(View v) {
        editUserName = (EditText) v.findViewById(R.id.edit_user_name);
        nameClose = (RelativeLayout) v.findViewById(R.id.name_close);

    }

    private void initData() {
        // Filled in before the watcher is added at 88, so this initial text does not run the
        // visibility logic.
        editUserName.setText(initParam.cam.description);
        nameClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editUserName.setText("");
            }
        });
        editUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s and trims it, so whitespace-only text counts as
                // empty: "  " gives length 0, which hides both the clear icon and the save button.
                String str = editUserName.getText().toString().trim();
                int length = str.length();
                if(length == 0) {
                    nameClose.setVisibility(View.INVISIBLE);
                    activity.navBar.hideRightTextButton();
                } else if(str.equals(desc)){
                    nameClose.setVisibility(View.VISIBLE);
                    activity.navBar.showRightTextButton();
                } else {
                    nameClose.setVisibility(View.VISIBLE);
                    activity.navBar.showRightTextButton();

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Save sends the trimmed text; the deviceid comes from the InitParam passed in.
        activity.navBar.setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDesc(initParam.cam.deviceid, editUserName.getText().toString().trim());
            }
        });
    }
    @SuppressWarnings("ResourceType")
    private void  changeDesc(String deviceId,final String desc) {
        //实现修改设备描述功能
        final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "正在修改设备描述");
        // Posts the new description with the host and token from InitParam; each callback switches
        // to the UI thread before touching views or the dialog.
        FenvavelRequest.changeDesc(initParam.getFenvavelHost(), initParam.getFenvavelToken(), deviceId, desc, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // If the fragment is detached, getActivity() is null and the resulting
                // NullPointerException is swallowed, so nothing is shown.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Snackbar.make(editUserName, "修改失败", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } catch (NullPointerException npe) {

                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read into a String on the callback's thread, so the UI runnable only
                // parses text.
                final String body = response.body().string();
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            try {
                                JSONObject json = new JSONObject(body);
                                // Success needs an empty or missing error_code and a deviceid
                                // longer than 5 characters. For example, {"deviceid":"abc123"}
                                // succeeds, while {"error_code":"x"} or {"deviceid":"abc"} fails.
                                if (json.optString("error_code").equals("") && json.optString("deviceid").length() > 5) {
                                    Snackbar.make(editUserName, "修改成功", Snackbar.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    // Here desc is the parameter, the text just saved, not the
                                    // field; SettingFragment.onActivityResult reads it back under
                                    // the "desc" key.
                                    intent.putExtra("desc", desc);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                } else {
                                    Snackbar.make(editUserName, "修改失败", Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Snackbar.make(editUserName, "修改失败", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (NullPointerException npe) {

                }
            }
        });
    }

}
