/*
 * Charts one health parameter of the current family member's measurements over a day, a week or a
 * month, chosen by the "mode" argument (0, 1 or 2). A date change from the DatePagerView first
 * sets the start and stop bounds in initDate. Then refresh downloads the records and calls
 * resetSelection(0), which highlights the first parameter row and has initData filter the records
 * to those bounds and rebuild the line chart. Tapping a parameter row runs the same path for that
 * parameter, and tapping a chart point shows that record's time and health score through
 * resetItem. The chart's x index is shifted by one against the record list because a boundary
 * label is put first.
 */
package com.melrero.sollarix.fragment.zhen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.zhen.RyFitDataActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.MeasuredData;
import com.melrero.sollarix.bean.RyfitParam;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.RyfitParamUtil;
import com.melrero.sollarix.util.TimeUtil;
import com.melrero.sollarix.view.DatePagerView;
import com.melrero.sollarix.view.RiFitParamsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 健康指数
 * */
public class RyfitDayDataFragment extends BaseFragment implements
        DatePagerView.OnDateChangedListener {

    /**
     * Formats the time of the tapped record in resetItem.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private Date currentDate, startDate, stopDate;
    private View mView;
    private Typeface tf;
    /**
     * Range type read by initDate, initData, initDataSet and the date pager: 0 day, 1 week, 2
     * month; it must be one of these for initData to get a label format.
     */
    private int mMode = 0;
    private User mCurrentUser;

    private int mSelection = 0;// 当前选项

    private LineChart mLineChart;
    private TextView noDataTv;
    private TextView timeTv;
    private TextView scoreTv;
    private TextView tipTv;

    /**
     * Records from the last refresh; initData replaces it with only those inside
     * startDate..stopDate, so list position i is chart x index i+1, which resetItem relies on.
     */
    private List<MeasuredData> mDatas;
    private DatePagerView mDatePager;
    private RiFitParamsView paramsView;

    private RyfitParamUtil ryfitParamUtil;
    private LinearLayout paramListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMode = getArguments().getInt("mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentUser = ((RyFitDataActivity) getActivity()).mCurrentUser;
        // The view is kept across onCreateView calls: a later call detaches it from its old parent
        // and returns it as is, so the rows, listeners and chart are built only once.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            // The util gets the current user but no measurement map; it supplies the parameter
            // rows, value keys, names and tips used below.
            ryfitParamUtil = new RyfitParamUtil();
            ryfitParamUtil.setData(getActivity(), mCurrentUser, null);
            mView = inflater.inflate(R.layout.ryfit_day_data_fragment, null);
            initView(mView);
        }
        return mView;
    }

    private void initView(View view) {
        mLineChart = (LineChart) view.findViewById(R.id.line_chart);
        noDataTv = (TextView) view.findViewById(R.id.no_data_tv);
        timeTv = (TextView) view.findViewById(R.id.selected_date_tv);
        scoreTv = (TextView) view.findViewById(R.id.score);
        paramsView = (RiFitParamsView) view.findViewById(R.id.ryfit_params);
        tipTv = (TextView) view.findViewById(R.id.ryfit_param_desc_tv);
        paramListView = (LinearLayout) view.findViewById(R.id.param_list);

        // One clickable row per PARAM_ARRAY entry, added in order, so child i of paramListView is
        // parameter i; resetSelection depends on that match.
        for (int i = 0; i < RyfitParamUtil.PARAM_ARRAY.length; i++) {
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ryfit_param_item_view, null);

            ImageView iv = (ImageView) convertView.findViewById(R.id.tab_item_img);
            TextView tv = (TextView) convertView.findViewById(R.id.tab_item_tv);

            RyfitParam param = ryfitParamUtil.getParam(i);
            iv.setImageResource(param.getImgId());
            tv.setText(param.getName());

            final int position = i;
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetSelection(position);
                }
            });

            paramListView.addView(convertView);
        }

        mDatePager = (DatePagerView) view.findViewById(R.id.date_pager);
        mDatePager.setOnDateChangedListener(this);
        mDatePager.setMode(mMode);

        initChart();
    }

    /**
     * Full opacity marks the chosen row and 0.5 the rest; mSelection must be set before initData,
     * which reads it to pick the value key and legend name.
     */
    private void resetSelection(int position) {
        for (int i = 0; i < RyfitParamUtil.PARAM_ARRAY.length; i++) {
            if (i == position) {
                paramListView.getChildAt(i).setAlpha(1f);
            } else {
                paramListView.getChildAt(i).setAlpha(0.5f);
            }
        }

        setSelection(position);
        paramsView.setInitData(ryfitParamUtil.getParam(position));
        tipTv.setText(ryfitParamUtil.getParam(position).getTip());
        initData();
    }

    private void initChart() {
        mLineChart.setDescription("");
        mLineChart.setHighlightEnabled(true);

        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(false);
        mLineChart.setDrawGridBackground(true);

        // This typeface is also applied to the chart's value labels in initData, so initChart must
        // run before any initData.
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "chart/OpenSans-Regular.ttf");

        XAxis x = mLineChart.getXAxis();
        x.setTypeface(tf);
        // Starts with no labels; the real labels arrive with each LineData built in initData.
        x.setValues(new ArrayList<String>());
        x.setEnabled(true);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis y = mLineChart.getAxisLeft();
        y.setTypeface(tf);
        y.setLabelCount(5);
        y.setEnabled(true);
        y.enableGridDashedLine(10f, 10f, 0f);
        y.setStartAtZero(false);

        mLineChart.getAxisLeft().setEnabled(true);
        mLineChart.getAxisRight().setEnabled(false);

        mLineChart.getLegend().setEnabled(true);

        mLineChart.getLegend().setForm(Legend.LegendForm.LINE);

        mLineChart.animateY(2000);

        // Only horizontal scaling is allowed, and a double tap does not zoom.
        mLineChart.setScaleYEnabled(false);
        mLineChart.setDoubleTapToZoomEnabled(false);

        // The highlighted x index goes straight to resetItem, which undoes the one-slot offset;
        // clearing the highlight resets the readout to placeholders.
        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                    @Override
                    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                        resetItem(h.getXIndex());
                    }

                    @Override
                    public void onNothingSelected() {
                        resetItem(-1);
                    }
                });
    }

    private void resetItem(int position) {
        // X index 0 and count+1 are the boundary labels, not records, so only 1..size maps to
        // mDatas.get(position-1); e.g. with 3 records, index 2 shows the second record, while 0, 4
        // or -1 show placeholders.
        if (mDatas != null && position > 0 && position <= mDatas.size()) {
            MeasuredData data = mDatas.get(position-1);

            Map<String, String> map = data.getDataMap();
            timeTv.setText(timeFormat.format(TimeUtil.toDate(data.getTime())));
            // The score is the record's health index.
            scoreTv.setTextColor(0xff333333);
            scoreTv.setText(map.get("health"));
        } else {
            timeTv.setText("----/--/-- --:--");
            scoreTv.setText("--");
            scoreTv.setTextColor(0xff333333);
        }

    }

    /**
     * Fills startDate and stopDate, which initData compares against inclusively; it must run
     * before initData, which is why onDateChanged calls it before refresh.
     */
    private void initDate(Date date) {
        resetItem(-1);
        switch (mMode) {
            case 0: {// 日
                startDate = TimeUtil.toDate(TimeUtil.toYearString(date)+" 00:00:00");
                stopDate = TimeUtil.toDate(TimeUtil.toYearString(date)+" 23:59:59");
                break;
            }
            case 1: {// 周
                startDate = TimeUtil.toDate(TimeUtil.toYearString(date)+" 00:00:00");
                // The week ends at midnight of the day TimeUtil.getForwardDate gives for 7 days,
                // so a record at exactly that midnight is still included.
                stopDate = TimeUtil.toDate(TimeUtil.toYearString(TimeUtil.getForwardDate(date, 7))+" 00:00:00");
                break;
            }
            case 2: {// 月
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // From day 1, adding a month and then subtracting a day lands on the last day;
                // e.g. for the 15th of a 30-day month, day 1 plus one month is the next month's
                // 1st, minus one day is the 30th, ending at 23:59:59.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = TimeUtil.toDate(TimeUtil.toYearString(calendar.getTime())+" 00:00:00");

                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                stopDate = TimeUtil.toDate(TimeUtil.toYearString(calendar.getTime())+" 23:59:59");

                break;
            }
        }

    }

    /** 刷新数据 **/
    public void refresh() {
        HttpDaoImpl.getMeasuredData(Account.getInstance(getActivity()).TOKEN,
                ((RyFitDataActivity) getActivity()).mCurrentUser.getFamily_id(),
                "1",
                1,
                1000,
                                new JsonResponseHandler(getActivity()) {

                                    @Override
                                    public void onSuccess(Object result) {
                                        // The response's "data" string replaces any earlier list.
                                        // resetSelection(0) then redraws with the first parameter,
                                        // so any earlier parameter choice is dropped on every
                                        // successful refresh.
                                        mDatas =  new Gson().fromJson(((JSONObject) result).optString("data"),
                                                new TypeToken<List<MeasuredData>>(){}.getType());
                                        resetItem(-1);
                                        resetSelection(0);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        // On failure mDatas and the chart keep their previous
                                        // content; only a toast is shown.
                                        ToastUtil.toast(getActivity(), error);
                                    }
                                });
    }

    /**
     * Rebuilds the chart for the selected parameter from the records within startDate..stopDate; x
     * labels are text slots, one per record, so points are evenly spaced rather than placed by
     * time.
     */
    private void initData() {
        SimpleDateFormat format = null;
        SimpleDateFormat dayFormat = new SimpleDateFormat("d");
        switch (mMode) {
            case 0: {// 日
                format = new SimpleDateFormat("HH:mm");
                break;
            }
            case 1: {// 周
                format = new SimpleDateFormat("d日 H时");
                break;
            }
            case 2: {// 月
                format = new SimpleDateFormat("d日");
                break;
            }
        }

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> vals = new ArrayList<Entry>();

        if (mDatas != null) {
            // Both bounds are inclusive. The filtered list replaces mDatas, so a later redraw such
            // as a row tap filters an already narrowed list, and resetItem indexes the same list
            // the chart shows.
            List<MeasuredData> inRange = new ArrayList<MeasuredData>();
            for (MeasuredData d : mDatas) {
                Date t = TimeUtil.toDate(d.getTime());
                if (!t.before(startDate) && !t.after(stopDate))
                    inRange.add(d);
            }
            mDatas = inRange;
        }
        int count = mDatas==null?0:mDatas.size();

        for (int i = 0; i < count; i++) {
            MeasuredData mData = mDatas.get(i);
            Map<String, String> map = mData.getDataMap();
            // Each record's map must hold the selected parameter's key as a numeric string, since
            // Float.parseFloat throws otherwise; x index i+1 leaves slot 0 for the start label.
            vals.add(new Entry(Float.parseFloat(map.get(ryfitParamUtil.getParam(getSelection()).getKey())),
                    i+1));

            xVals.add(format.format(TimeUtil.toDate(mData.getTime())));
        }

        if (count == 0) {
            noDataTv.setVisibility(View.VISIBLE);
        } else {
            noDataTv.setVisibility(View.INVISIBLE);
        }

        // Boundary labels bracket the records; e.g. in day mode with records at 08:30 and 12:10
        // the labels become 0:00, 08:30, 12:10, 24:00 with entries at x 1 and 2. With no records
        // only the two boundary labels remain.
        switch (mMode) {
            case 0: {// 日
                xVals.add(0, "0:00");
                xVals.add("24:00");
                break;
            }
            case 1: {// 周
                xVals.add(0, dayFormat.format(startDate)+"日 0时");
                xVals.add(dayFormat.format(stopDate)+"日 24时");
                break;
            }
            case 2: {// 月
                xVals.add(0, dayFormat.format(startDate)+"日 0时");
                xVals.add(dayFormat.format(stopDate)+"日 24时");
                break;
            }
        }

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        // A single series in one fixed colour, named after the selected parameter.
        dataSets.add(initDataSet(vals, ryfitParamUtil.getParam(getSelection()).getName(), 0xff0079ff));

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        data.setValueTypeface(tf);
        data.setValueTextSize(9f);
        // Point values are not drawn; a tapped point's time and health score appear through
        // resetItem instead.
        data.setDrawValues(false);

        mLineChart.setData(data);
        mLineChart.invalidate();
    }

    /**
     * Builds a straight-line, filled series with line, fill, circles and highlight all in one
     * colour; month mode turns the point circles off.
     */
    private LineDataSet initDataSet(ArrayList<Entry> vals, String label,
            int color) {
        LineDataSet set = new LineDataSet(vals, label);
        set.setDrawCubic(false);
        set.setCubicIntensity(0.1f);
        set.setDrawFilled(true);
        set.setFillColor(color);
        set.setCircleSize(5f);
        set.setCircleColor(color);
        set.setDrawCircles(true);
        set.setLineWidth(2f);
        set.setHighLightColor(color);
        set.setColor(color);

        switch (mMode) {
            case 2: {// 月
                set.setDrawCircles(false);
                break;
            }
        }

        return set;
    }

    @Override
    public void onDateChanged(Date date) {
        // Recomputes the range and clears the selected point; the chart is redrawn by
        // resetSelection once refresh has the records.
        initDate(date);
        refresh();
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int index) {
        mSelection = index;
    }
}
