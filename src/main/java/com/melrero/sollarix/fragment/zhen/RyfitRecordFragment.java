/*
 * Shows the family member's latest measurement. refresh requests the current measured data and
 * reads the string map found under data, then "1", then "data". initData hands that map to
 * RyfitParamUtil, which backs the list adapter, while the tip line shows the map's "health" value.
 * onCreateView finds the views before calling refresh, so the callback can write to them. A parse
 * error, missing path, null map or failed request shows the no-records message instead.
 */
package com.melrero.sollarix.fragment.zhen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sollarix.ui.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.zhen.RyFitMainActivity;
import com.melrero.sollarix.adapter.RyfitResultAdapter;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.RyfitParamUtil;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量数据
 * */
public class RyfitRecordFragment extends BaseFragment {

    private TextView mTipTv;
    private ActionSlideExpandableListView mListView;
    private RyfitResultAdapter adapter;
    private User mCurrentUser;
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private int page = 1;
    private RyfitParamUtil ryfitParamUtil;

    /**
     * Latest measurement as string keys and values; null until a refresh succeeds, so initData
     * must run only after it is set.
     */
    private Map<String, String> mMeasuredData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ryfitParamUtil = new RyfitParamUtil();
        // The host must be a RyFitMainActivity; its current user supplies the family id for the
        // request.
        mCurrentUser = ((RyFitMainActivity) getActivity()).mCurrentUser;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ryfit_record, null);

        mTipTv = (TextView) view.findViewById(R.id.record_tip);
        mListView = (ActionSlideExpandableListView) view.findViewById(R.id.record_list);

        refresh(true);
        return view;
    }

    /**
     * A new adapter is built on each call, so a later refresh replaces the list content rather
     * than adding to it.
     */
    public void initData() {
        ryfitParamUtil.setData(getActivity(), mCurrentUser, mMeasuredData);
        mTipTv.setText("您的上次测量健康指数为"+mMeasuredData.get("health"));

        adapter = new RyfitResultAdapter(getActivity(), ryfitParamUtil);
        mListView.setAdapter(adapter);
    }

    public void refresh(boolean refresh) {
        HttpDaoImpl.getCurrentMeasuredData(
                Account.getInstance(getActivity()).TOKEN,
                mCurrentUser.getFamily_id(),
                new JsonResponseHandler(getActivity()) {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // getJSONObject and getString throw JSONException on a missing key; a
                            // map that comes back null makes initData throw NullPointerException,
                            // which is caught below as well.
                            mMeasuredData = new Gson().fromJson(json.getJSONObject("data").getJSONObject("1").getString("data"),
                                    new TypeToken<Map<String, String>>(){}.getType());
                            initData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mTipTv.setText("还没有测量记录");
                        } catch (NullPointerException e) {
                            mTipTv.setText("还没有测量记录");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        mTipTv.setText("还没有测量记录");
                    }
                });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
