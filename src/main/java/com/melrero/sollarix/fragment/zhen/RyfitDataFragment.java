/*
 * Plots two line series from the sbpValue and dbpValue fields of the records in mDatas, with a
 * detail row for the tapped point. Each date from DatePagerView goes to initDate, which sets the
 * window bounds for mMode and calls initData to rebuild the chart from mDatas as it currently
 * stands. The bounds only produce the edge labels here; records are not filtered by them. Record i
 * is drawn at x index i+1, and resetItem maps a tapped index back the same way.
 */
package com.melrero.sollarix.fragment.zhen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.MeasuredData;
import com.melrero.sollarix.util.MumuResultUtil;
import com.melrero.sollarix.util.TimeUtil;
import com.melrero.sollarix.view.DatePagerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pager listener, so each reported date triggers a rebuild of the chart.
 */
public class RyfitDataFragment extends BaseFragment implements DatePagerView.OnDateChangedListener {

    private View mView;

    private LineChart mLineChart;

    private TextView timeTv, gyTv, dyTv, xlTv;

    private DatePagerView mDatePager;

    private Typeface tf;

    /**
     * DateFormat.format(Object) is handed getTime() directly, so that value must be a Date or a
     * Number, or it throws IllegalArgumentException.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * Plotted in list order; element i sits at x index i+1.
     */
    private List<MeasuredData> mDatas;

    /**
     * Inclusive window bounds from initDate, used here only for the day numbers in the edge
     * labels.
     */
    private Date startDate, stopDate;

    private TextView noDataTv;

    /**
     * Nothing in this class assigns it again, so the pager, the window, and the labels all use
     * mode 0.
     */
    private int mMode = 0;// 0:24小时	1:7天		2:月

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated once and kept. It is detached from its old parent before being
        // returned again, since a View may have only one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.blood_day_data_fragment, null);
            initView(mView);
        }
        // No data is drawn yet; the chart is first built when the pager reports a date.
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
        // Mode must reach the pager so the dates it reports match the windows initDate builds.
        mDatePager.setMode(mMode);
        initChart();
        // Fills the detail row with placeholders before any point is selected.
        resetItem(-1);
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
        // Starts with no x labels; each LineData from initData carries its own.
        x.setValues(new ArrayList<String>());
        x.setEnabled(true);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis y = mLineChart.getAxisLeft();
        y.setTypeface(tf);
        y.setLabelCount(5);
        y.setEnabled(true);
        y.enableGridDashedLine(10f, 10f, 0f);
        // Lets the y range fit the readings rather than start at 0.
        y.setStartAtZero(false);
        mLineChart.getAxisLeft().setEnabled(true);
        mLineChart.getAxisRight().setEnabled(false);

        mLineChart.getLegend().setEnabled(true);
        // 设置样式
        Legend l = mLineChart.getLegend();
        Legend.LegendForm form = Legend.LegendForm.LINE;
        l.setForm(form);

        mLineChart.animateY(2000);

        // Only horizontal zoom and drag remain, so the y scale follows the data range.
        mLineChart.setScaleYEnabled(false);
        mLineChart.setDoubleTapToZoomEnabled(false);

        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The x index counts the leading edge label as 0, so record i arrives as i+1.
                resetItem(h.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                resetItem(-1);
            }
        });
    }

    private void resetItem(int position) {
        // position 1..size maps to mDatas[position-1], while 0, -1, and indices past the list show
        // placeholders. For example, with 2 records, index 3 is the trailing label and shows
        // dashes.
        if (mDatas != null && position > 0 && position <= mDatas.size()) {
            MeasuredData data = mDatas.get(position - 1);
            Map<String, String> map = data.getDataMap();
            timeTv.setText(timeFormat.format(data.getTime()));
            int gy = 0, dy = 0;
            String xl = null;
            try {
                gy = Integer.parseInt(map.get("sbpValue"));
                dy = Integer.parseInt(map.get("dbpValue"));
                xl = map.get("hhValue");
            } catch (Exception e) {
                resetItem(-1);
            }
            // One colour, derived from both parsed numbers, is applied to all three values.
            String type = MumuResultUtil.analyseReslut(getActivity(), gy, dy);
            int color = MumuResultUtil.analyseResultColor(getActivity(), type);
            gyTv.setTextColor(color);
            dyTv.setTextColor(color);
            xlTv.setTextColor(color);
            gyTv.setText(gy + "");
            dyTv.setText(dy + "");
            xlTv.setText(xl);
        } else {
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
        // Clears the selection, because the rebuilt chart may put different records at each index.
        resetItem(-1);
        switch (mMode) {
            case 0:
                // Mode 0 covers one calendar day, from 00:00:00 to 23:59:59.
                startDate = TimeUtil.toDate(TimeUtil.toYearString(date) + " 00:00:00");
                stopDate = TimeUtil.toDate(TimeUtil.toYearString(date) + " 23:59:59");
                break;
            case 1:
                // Mode 1 runs from midnight of date to midnight of the day
                // TimeUtil.getForwardDate(date, 7) returns.
                startDate = TimeUtil.toDate(TimeUtil.toYearString(date) + " 00:00:00");
                // 七天尾天的零点时间
                stopDate = TimeUtil.toDate(TimeUtil.toYearString(TimeUtil.getForwardDate(date, 7)) + " 00:00:00");
                break;
            case 2:
                // For a month, it sets day 1 for the start, then adds one month and steps back one
                // day to reach the last day.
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

    private void initData() {
        SimpleDateFormat format = null;
        SimpleDateFormat dayFormat = new SimpleDateFormat("d");
        // The label format depends on mode: time of day for 0, day plus hour for 1, and day for 2.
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

        // mDatas is not loaded yet until data arrives
        int count = mDatas == null ? 0 : mDatas.size();
        Map<String, String> map;
        MeasuredData mData;
        for (int i = 0; i < count; i++) {
            mData = mDatas.get(i);
            map = mData.getDataMap();
            // Entry takes (value, xIndex); i+1 leaves index 0 for the leading label. Each record
            // needs integer strings here, or Integer.parseInt throws.
            vals1.add(new Entry(Integer.parseInt(map.get("sbpValue")), i + 1));
            vals2.add(new Entry(Integer.parseInt(map.get("dbpValue")), i + 1));
            xVals.add(format.format(mData.getTime()));
        }
        // An empty list still yields a chart holding only the two edge labels.
        if (count == 0)
            noDataTv.setVisibility(View.VISIBLE);
        else
            noDataTv.setVisibility(View.INVISIBLE);

        // Edge labels bracket the record labels, giving n+2 x values for n records. For example,
        // one record in mode 0 gives [0:00, t1, 24:00].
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
        // Fixed colours for the two series; their order sets dataSetIndex 0 and 1.
        dataSets.add(initDataSet(vals1, "收缩压", 0xffff7900));
        dataSets.add(initDataSet(vals2, "舒张压", 0xff0079ff));

        LineData data = new LineData(xVals, dataSets);

        data.setValueTypeface(tf);
        data.setValueTextSize(9f);
        // Point values are hidden; tapping a point shows them in the detail row.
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
        // Rebuilds the chart for the new window right away from the records already held.
        initDate(date);
    }
}
