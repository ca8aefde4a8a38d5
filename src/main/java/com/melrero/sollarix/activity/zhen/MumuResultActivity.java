/*
 * Shows one blood-pressure reading received through the intent, saves it once to the server for
 * the current family member, and lets the user delete it. onCreate reads the member and builds the
 * views. Each onResume re-reads the reading and the deviceId extra, fills in the values and
 * analysis, and uploads only when both a deviceId and a member are present. The deviceId extra is
 * removed before uploading so later resumes do not save it again. A successful upload writes the
 * server's measure_id back into the reading and the intent, and the delete button uses that id.
 */
package com.melrero.sollarix.activity.zhen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;

import com.google.gson.Gson;
import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.BloodHeard;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.MumuResultUtil;
import com.melrero.sollarix.util.WarningDialogUtil;
import com.melrero.sollarix.view.DashBoardProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 测量血压结果
public class MumuResultActivity extends BaseActivity {

    private NavigationBar mNav;
    private ImageView mUserImg;
    private TextView mUserTv;
    private TextView mSbpvalueTv;
    private TextView mDbpvalueTv;
    private TextView mHHvalueTv;
    private Button mDeleteBtn;
    /**
     * Re-read from the intent on each resume, so after an upload it carries the server's
     * measure_id.
     */
    private BloodHeard mBlood;
    private User mCurrentUser;
    private DashBoardProgressBar mProgressBar;
    /**
     * Set only for a reading that has not been saved yet; it is null once the extra is removed.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_result);
        mCurrentUser = (User) getIntent().getSerializableExtra("CurrentUser");
        initView();
        initClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the intent here instead of in onCreate picks up the reading that upload's
        // onSuccess put back.
        mBlood = (BloodHeard) this.getIntent().getSerializableExtra("intent_name");
        deviceId = this.getIntent().getStringExtra("deviceId");
        initData();
        if (mCurrentUser != null) {
            mUserTv.setText(mCurrentUser.getName());
        }
        // A fresh reading comes with the monitor's deviceId: it is saved once for the member.
        if (deviceId != null && mCurrentUser != null) {
            getIntent().removeExtra("deviceId");
            upload();
        }
    }

    private void upload() {
        // Sent as a JSON object with the three integer values, for example sbp 120, dbp 80 and
        // heart rate 72 become those three keys with 120, 80 and 72.
        Map<String, Integer> data = new HashMap<String, Integer>();
        data.put("sbpValue", mBlood.getSbpValue());
        data.put("dbpValue", mBlood.getDbpValue());
        data.put("hhValue", mBlood.getHhValue());
        HttpDaoImpl.addMeasuredData(Account.getInstance(this).TOKEN, mCurrentUser.getFamily_id(), deviceId, "2",
                new Gson().toJson(data), new JsonResponseHandler(this) {
                    @Override
                    public void onSuccess(Object result) {
                        // The server's measure_id lets the delete button remove this reading.
                        if (result instanceof JSONObject) {
                            // With no measure_id in the response, optString returns null, and the
                            // reading keeps no id for deletion.
                            mBlood.setMeasure_id(((JSONObject) result).optString("measure_id", null));
                            getIntent().putExtra("intent_name", mBlood);
                        }
                        ToastUtil.toast(getBaseContext(), "已保存云端");
                        // Tells the caller that a record was saved, even if the user leaves
                        // without deleting.
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onFailure(String error) {
                        // The deviceId extra is already gone, so a failed save is not retried on
                        // the next resume.
                        ToastUtil.toast(getBaseContext(), "保存数据失败");
                    }
                });
    }


    private void initView() {
        mNav = (NavigationBar) findViewById(R.id.nav_bar);
        mUserImg = (ImageView) findViewById(R.id.blood_result_user_img);
        mUserTv = (TextView) findViewById(R.id.blood_result_user_tv);
        mSbpvalueTv = (TextView) findViewById(R.id.blood_result_sbpvalue_tv);
        mDbpvalueTv = (TextView) findViewById(R.id.blood_result_dbpvalue_tv);
        mHHvalueTv = (TextView) findViewById(R.id.blood_result_hhvalue_tv);
        mDeleteBtn = (Button) findViewById(R.id.delete_blood_btn);
        mProgressBar = (DashBoardProgressBar) findViewById(R.id.dash_Board_progress_bar);
    }

    private void initClickListener() {
        mDeleteBtn.setOnClickListener(clickListener);
        mNav.setRightImgListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initData() {
        // Concatenating with "" shows the raw integers; the dashboard result comes only from
        // systolic and diastolic values.
        mSbpvalueTv.setText(mBlood.getSbpValue() + "");
        mDbpvalueTv.setText(mBlood.getDbpValue() + "");
        mHHvalueTv.setText(mBlood.getHhValue() + "");
        String reslut = MumuResultUtil.analyseReslut(this, mBlood.getSbpValue(), mBlood.getDbpValue());
        mProgressBar.setResult(reslut);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_blood_btn:
                    // 删除结果
                    new WarningDialogUtil(
                            MumuResultActivity.this,
                            "操作",
                            -1,
                            "是否删除该测量记录？",
                            "取消",
                            null,
                            "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WarningDialogUtil.dismiss();
                            // Deletes by the measure_id from a successful upload. On success it
                            // reports RESULT_OK and closes; on failure it toasts the server's
                            // error and stays open.
                            HttpDaoImpl.deleteMeasuredData(Account.getInstance(getBaseContext()).TOKEN, mBlood.getMeasure_id(), new JsonResponseHandler(getBaseContext()) {

                                @Override
                                public void onSuccess(Object result) {
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(String error) {
                                    ToastUtil.toast(getBaseContext(), error);
                                }
                            });
                        }
                    }).show();

                    break;
                default:
                    break;
            }
        }
    };
}
