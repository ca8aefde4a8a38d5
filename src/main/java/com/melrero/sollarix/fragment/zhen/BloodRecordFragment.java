/*
 * Shows the current family member's stored measurement records as a paged pull-to-refresh list.
 * The list is fetched through HttpDaoImpl.getMeasuredData at 20 records per page. Pulling down
 * reloads from page 1 and replaces the list, while pulling up appends the next page tracked in
 * page. Tapping a row opens the result screen for that record. The host must be MumuMainActivity,
 * because refresh reads the family id from its mCurrentUser.
 */
package com.melrero.sollarix.fragment.zhen;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.zhen.MumuMainActivity;
import com.melrero.sollarix.activity.zhen.MumuResultActivity;
import com.melrero.sollarix.adapter.BloodResultAdapter;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.BloodHeard;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BloodRecordFragment extends BaseFragment {

    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private TextView mTipTv;
    private BloodResultAdapter adapter;
    /**
     * The adapter holds this same list, so it is updated in place and then announced with
     * notifyDataSetChanged, never replaced.
     */
    private List<BloodHeard> data = new ArrayList<BloodHeard>();
    /**
     * The next page that pull-up asks for; it moves forward only when a reply brings records.
     */
    private int page=1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_record, null);
        mTipTv = (TextView) view.findViewById(R.id.record_tip);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.record_list);
        // BOTH enables pull-down to reload and pull-up to load more, which map to refresh(true)
        // and refresh(false) below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // refresh(true) starts again from page 1, so the reply replaces the list.
                        refresh(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refresh(false);
                    }
                });
        mListView = mPullRefreshListView.getRefreshableView();
        adapter = new BloodResultAdapter(data,getActivity());
        mListView.setAdapter(adapter);
        // An empty ColorDrawable replaces the default selector, so tapped rows show no highlight.
        mListView.setSelector(new ColorDrawable());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // The click position counts one row ahead of the adapter's items, so i - 1 indexes
                // into data.
                BloodHeard md = (BloodHeard) adapter.getItem(i - 1);
                Intent intent = new Intent(getActivity(),
                        MumuResultActivity.class);
                intent.putExtra("intent_name", md);
                // MumuMainActivity refreshes the list when the reading is deleted there.
                getActivity().startActivityForResult(intent, 0x99);
            }
        });
        // The first load runs as a refresh, from page 1 into an empty list.
        refresh(true);
        return view;
    }

    public void refresh(final boolean refresh) {
        // Requests 20 records per page; a refresh starts again from page 1.
        final int requestPage = refresh ? 1 : page;
        HttpDaoImpl.getMeasuredData(
                Account.getInstance(getActivity()).TOKEN,
                ((MumuMainActivity) getActivity()).mCurrentUser.getFamily_id(),
                "2", requestPage, 20, new JsonResponseHandler(getActivity()) {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jo = (JSONObject) result;
                        String json = jo.optString("data");
                        // Gson maps the "data" string to records; when "data" is absent, optString
                        // gives an empty string, Gson returns null, and the list is treated as
                        // empty.
                        List<BloodHeard> list = new Gson().fromJson(json,
                                new TypeToken<List<BloodHeard>>() {
                                }.getType());
                        // Trace: a refresh returning 20 records sets page to 2; pull-up then asks
                        // for page 2 and, if 5 come back, sets page to 3; an empty page 3 leaves
                        // page at 3; an empty refresh resets it to 1.
                        if(list!=null&&list.size()>0)page = requestPage + 1;
                        else if (refresh) page = 1;
                        // The list is cleared only once the reply has arrived, so the old rows
                        // stay visible while a pull-down is loading.
                        if (refresh) {
                            data.clear();
                        }
                        if (list != null) {
                            data.addAll(list);
                        }
                        // The tip view is shown only when no records are held at all.
                        if(data.size()>0){
                            mTipTv.setVisibility(View.GONE);
                        }else{
                            mTipTv.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        // Called on both success and failure so that the pull indicator always
                        // stops.
                        mPullRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure, data and page stay as they were, so the next pull retries
                        // the same page.
                        ToastUtil.toast(getActivity(), error);
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
    }

}
