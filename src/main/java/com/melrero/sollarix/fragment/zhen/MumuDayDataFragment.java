/*
 * Plots two line series from the sbpValue and dbpValue fields of fetched records for one time
 * window, and shows a detail row for the point the user taps. refresh fetches up to 1000 records
 * for the current family member. Its callback replaces mDatas and calls initDate with the pager's
 * last date. initDate sets the window bounds for mMode, and initData then narrows mDatas to that
 * window and rebuilds the chart. Record i is drawn at x index i+1, and resetItem relies on that
 * mapping to find the tapped record.
 */
package com.melrero.sollarix.fragment.zhen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.melrero.sollarix.activity.zhen.MumuDataActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.BloodHeard;
import com.melrero.sollarix.bean.MeasuredData;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.MumuResultUtil;
import com.melrero.sollarix.util.TimeUtil;
import com.melrero.sollarix.view.DatePagerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself on its own DatePagerView, so each page change refetches the records and redraws
 * the chart.
 */
public class MumuDayDataFragment extends BaseFragment implements DatePagerView.OnDateChangedListener {

    private View mView;

    private LineChart mLineChart;

    private TextView timeTv, gyTv, dyTv, xlTv;

    private DatePagerView mDatePager;

    private Typeface tf;

    /**
     * Pattern for the timestamp shown in the detail row of a tapped record.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * Holds the full server list after a fetch, then only the records inside startDate..stopDate
     * once initData has run. Order is kept from the server; index i is plotted at x index i+1.
     */
    private List<MeasuredData> mDatas;

    /**
     * Inclusive window bounds set by initDate for mMode; initData uses them to filter records and
     * to build the edge labels.
     */
    private Date startDate, stopDate;

    /** The date last reported by the date pager; the chart is drawn for it. */
    private Date mDate;

    private TextView noDataTv;

    /**
     * Read once from the "mode" argument and handed to the pager; it also picks the window length,
     * the label format, and whether circles are drawn.
     */
    private int mMode = 0;// 0:24小时	1:7天		2:月

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fragment stays in mode 0.
        if (getArguments() != null)
            mMode = getArguments().getInt("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated once and kept across view recreation. It must be detached from its
        // old parent before it is returned again, because a View can have only one parent.
        if (mView != null) {
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
        } else {
            mView = inflater.inflate(R.layout.blood_day_data_fragment, null);
            initView(mView);
        }
        // Every view creation refetches, so coming back to this fragment redraws from fresh server
        // data.
        refresh();
        return mView;
    }

    private void initView(View view) {
        mLineChart = (LineChart) view.findViewById(R.id.line_chart);
        noDataTv = (TextView) view.findViewById(R.id.no_data_tv);
        timeTv = (TextView) view.findViewById(R.id.selected_date_tv);
        gyTv = (TextView) view.findViewById(R.id.ssy_tv);
        dyTv = (TextView) view.findViewById(R.id.szy_tv);
        xlTv = (TextView) view.findViewById(R.id.xl_tv);
        mDatePager = (DatePagerView) view.findViewById(R.id.date_pager);
        mDatePager.setOnDateChangedListener(this);
        // The pager needs the same mode so the dates it reports line up with the windows initDate
        // builds.
        mDatePager.setMode(mMode);
        initChart();
    }

    private void initChart() {
        mLineChart.setDescription("");
        mLineChart.setHighlightEnabled(true);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(false);
        mLineChart.setDrawGridBackground(true);

        tf = Typeface.createFromAsset(getActivity().getAssets(), "chart/OpenSans-Regular.ttf");

        XAxis x = mLineChart.getXAxis();
        x.setTypeface(tf);
        // Starts with no x labels; each LineData built in initData brings its own label list.
        x.setValues(new ArrayList<String>());
        x.setEnabled(true);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis y = mLineChart.getAxisLeft();
        y.setTypeface(tf);
        y.setLabelCount(5);
        y.setEnabled(true);
        y.enableGridDashedLine(10f, 10f, 0f);
        // Lets the y range fit the readings instead of starting at 0, so close values are not
        // squashed together.
        y.setStartAtZero(false);
        mLineChart.getAxisLeft().setEnabled(true);
        mLineChart.getAxisRight().setEnabled(false);

        mLineChart.getLegend().setEnabled(true);
        // 设置样式
        Legend l = mLineChart.getLegend();
        Legend.LegendForm form = Legend.LegendForm.LINE;
        l.setForm(form);

        mLineChart.animateY(2000);

        // Only horizontal zoom and drag remain, which keeps the y scale tied to the data range.
        mLineChart.setScaleYEnabled(false);
        mLineChart.setDoubleTapToZoomEnabled(false);

        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The highlighted x index counts the leading edge label as 0, so record i shows up
                // as index i+1.
                resetItem(h.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                resetItem(-1);
            }
        });
    }

    private void resetItem(int position) {
        // position is a chart x index, and 1..size maps to mDatas[position-1]. Index 0 (the
        // leading label), -1, and anything past the list show the placeholder row. For example,
        // with 3 records index 2 shows mDatas[1], while index 4 (the trailing label) shows dashes.
        if (mDatas != null && position > 0 && position <= mDatas.size()) {
            MeasuredData data = mDatas.get(position - 1);
            Map<String, String> map = data.getDataMap();
            timeTv.setText(timeFormat.format(TimeUtil.toDate(data.getTime())));
            int gy = 0, dy = 0;
            String xl = null;
            try {
                gy = Integer.parseInt(map.get("sbpValue"));
                dy = Integer.parseInt(map.get("dbpValue"));
                xl = map.get("hhValue");
            } catch (Exception e) {
                resetItem(-1);
            }
            // The colour for all three values comes from classifying the two parsed numbers
            // together.
            String type = MumuResultUtil.analyseReslut(getActivity(), gy, dy);
            int color = MumuResultUtil.analyseResultColor(getActivity(), type);
            gyTv.setTextColor(color);
            dyTv.setTextColor(color);
            xlTv.setTextColor(color);
            gyTv.setText(gy + "");
            dyTv.setText(dy + "");
            xlTv.setText(xl);
        } else {
            // Placeholder row in neutral grey, used for no selection or an edge label.
            timeTv.setText("----/--/-- --:--");
            gyTv.setText("--");
            dyTv.setText("--");
            xlTv.setText("--");
            gyTv.setTextColor(0xff333333);
            dyTv.setTextColor(0xff333333);
            xlTv.setTextColor(0xff333333);
        }
    }

    private void initDate(Date date) {
        // Clears the detail row first, because the new window changes which record each x index
        // means.
        resetItem(-1);
        switch (mMode) {
            case 0:
                // Mode 0 covers a single calendar day, from 00:00:00 to 23:59:59 inclusive.
                startDate = TimeUtil.toDate(TimeUtil.toYearString(date) + " 00:00:00");
                stopDate = TimeUtil.toDate(TimeUtil.toYearString(date) + " 23:59:59");
                break;
            case 1:
                // Mode 1 starts at midnight of the given date. It ends at midnight of the day
                // TimeUtil.getForwardDate(date, 7) returns, and records at exactly that instant
                // are still included.
                startDate = TimeUtil.toDate(TimeUtil.toYearString(date) + " 00:00:00");
                // 七天尾天的零点时间
                stopDate = TimeUtil.toDate(TimeUtil.toYearString(TimeUtil.getForwardDate(date, 7)) + " 00:00:00");
                break;
            case 2:
                // Mode 2 is a month. It sets day 1 for the start, then adds one month and steps
                // back one day to reach the last day. For example, in a 30-day month, day 1 plus
                // one month minus one day lands on day 30.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.DATE, 1);
                startDate = TimeUtil.toDate(TimeUtil.toYearString(calendar.getTime()) + " 00:00:00");
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                stopDate = TimeUtil.toDate(TimeUtil.toYearString(calendar.getTime()) + " 23:59:59");
                break;
        }
        initData();
    }

    public void refresh() {
        // Asks for page 1, up to 1000 records, with type "2", for the member selected in
        // MumuDataActivity. The hosting activity must be that class or the cast fails.
        HttpDaoImpl.getMeasuredData(Account.getInstance(getActivity()).TOKEN,
                ((MumuDataActivity) getActivity()).mCurrentUser.getFamily_id(), "2", 1, 1000, new JsonResponseHandler(getActivity()) {
                    @Override
                    public void onSuccess(Object obj) {
                        JSONObject json = (JSONObject) obj;
                        String str = json.optString("data");
                        // Gson builds each element as MeasuredData, whose data holds the
                        // reading. The list is replaced as a whole, never merged.
                        mDatas = new Gson().fromJson(str, new TypeToken<List<MeasuredData>>() {
                        }.getType());
                        // A missing data field gives an empty string, which Gson turns into null.
                        // An empty list keeps initData's loop and no-data label working.
                        if (mDatas == null)
                            mDatas = new ArrayList<MeasuredData>();
                        // Redraws the chart for the pager's date; initDate also clears any detail
                        // shown from the previous list, since its indices may no longer match.
                        initDate(mDate);
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure only a toast is shown; the chart keeps whatever it last drew.
                        ToastUtil.toast(MumuDayDataFragment.this.getActivity(), error);
                    }
                });
    }

    private void initData() {
        // The label format depends on mode: time of day for 0, day plus hour for 1, and day for 2.
        SimpleDateFormat format = null;
        SimpleDateFormat dayFormat = new SimpleDateFormat("d");
        switch (mMode) {
            case 0:
                format = new SimpleDateFormat("HH:mm");
                break;
            case 1:
                format = new SimpleDateFormat("d日 H时");
                break;
            case 2:
                format = new SimpleDateFormat("d日");
                break;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> vals1 = new ArrayList<Entry>();
        ArrayList<Entry> vals2 = new ArrayList<Entry>();

        // Keeps records whose time is not before startDate and not after stopDate. Assigning the
        // result back to mDatas makes resetItem's indices match the plotted points.
        List<MeasuredData> inRange = new ArrayList<MeasuredData>();
        for (MeasuredData d : mDatas) {
            Date t = TimeUtil.toDate(d.getTime());
            if (!t.before(startDate) && !t.after(stopDate))
                inRange.add(d);
        }
        mDatas = inRange;
        int count = mDatas.size();
        Map<String, String> map;
        MeasuredData mData;
        for (int i = 0; i < count; i++) {
            mData = mDatas.get(i);
            map = mData.getDataMap();
            // Entry takes (value, xIndex), and index i+1 leaves 0 free for the leading edge label.
            // Each record must carry integer strings here, or Integer.parseInt throws.
            vals1.add(new Entry(Integer.parseInt(map.get("sbpValue")), i + 1));
            vals2.add(new Entry(Integer.parseInt(map.get("dbpValue")), i + 1));
            xVals.add(format.format(TimeUtil.toDate(mData.getTime())));
        }
        // Hides or shows the no-data text only; the chart is still rebuilt with just the edge
        // labels.
        if (count == 0)
            noDataTv.setVisibility(View.VISIBLE);
        else
            noDataTv.setVisibility(View.INVISIBLE);

        // Edge labels bracket the record labels, so n records give n+2 x values. For example, 2
        // records in mode 0 give [0:00, t1, t2, 24:00], with the records at indices 1 and 2.
        switch (mMode) {
            case 0:
                xVals.add(0, "0:00");
                xVals.add("24:00");
                break;
            case 1:
                xVals.add(0, dayFormat.format(startDate) + "日" + " 0时");
                xVals.add(dayFormat.format(stopDate) + "日" + " 24时");
                break;
            case 2:
                xVals.add(0, dayFormat.format(startDate) + "日" + " 0时");
                xVals.add(dayFormat.format(stopDate) + "日" + " 24时");
                break;
        }
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // Systolic and diastolic series get fixed orange and blue colours; their order sets
        // dataSetIndex 0 and 1.
        dataSets.add(initDataSet(vals1, "收缩压", 0xffff7900));
        dataSets.add(initDataSet(vals2, "舒张压", 0xff0079ff));

        LineData data = new LineData(xVals, dataSets);

        data.setValueTypeface(tf);
        data.setValueTextSize(9f);
        // Values are not printed on the points; tapping one fills the detail row instead.
        data.setDrawValues(false);
        mLineChart.setData(data);

        mLineChart.invalidate();
    }

    /**
     * Builds a straight-line, filled series in one colour, with circles at each point except in
     * mode 2.
     */
    private LineDataSet initDataSet(ArrayList<Entry> vals, String name, int color) {
        LineDataSet set = new LineDataSet(vals, name);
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
            case 2:
                set.setDrawCircles(false);
                break;
        }
        return set;
    }

    @Override
    public void onDateChanged(Date date) {
        // The chart is redrawn for this date once the records arrive.
        mDate = date;
        // Always refetches, because initData has already cut mDatas down to the previous window.
        refresh();
    }

    /**
     * Fling handling passes straight to SimpleOnGestureListener's default.
     */
    private class ChartGenListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
