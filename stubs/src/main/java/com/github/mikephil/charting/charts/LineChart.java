// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), the part the chart screens call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * A line chart drawn plainly: grid, left axis labels, x labels, lines (filled, with circles), the
 * legend and the highlighted point. A tap picks the nearest x index that has a value.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description = "Description";
    private boolean highlightEnabled = true, touchEnabled = true, drawGridBackground = true;
    private LineData data;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private float left, right, top, bottom, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    /**
     * The right axis only holds its settings and is never drawn here, whereas the library draws it
     * by default.
     */
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }

    public void setDescription(String description) { this.description = description; }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    /** Dragging, zooming and the entry animation are not drawn by this plain chart. */
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setScaleYEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    /**
     * Only redraws at once, ignoring the duration; the library grows the values up from the bottom
     * over that time.
     */
    public void animateY(int durationMillis) { invalidate(); }

    public void setData(LineData data) {
        this.data = data;
        xAxis.setValues(data.getXVals());
        highlight = null;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (yMin > yMax) { yMin = 0; yMax = 1; }
        if (axisLeft.isStartAtZeroEnabled()) yMin = Math.min(0, yMin);
        if (yMax - yMin < 1e-3f) { yMin -= 1; yMax += 1; }
        float pad = (yMax - yMin) * 0.1f;
        yMax += pad;
        if (!axisLeft.isStartAtZeroEnabled()) yMin -= pad;
    }

    private float xPos(int index) {
        int n = Math.max(1, xAxis.getValues().size() - 1);
        return left + (right - left) * index / n;
    }

    private float yPos(float val) {
        return bottom - (bottom - top) * (val - yMin) / (yMax - yMin);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float d = getResources().getDisplayMetrics().density;
        left = 40 * d; right = w - 16 * d; top = 16 * d; bottom = h - 44 * d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        if (right <= left || bottom <= top) return;
        paint.setTextSize(10 * d);
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(0xfff0f0f0);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null) {
            paint.setColor(0xff888888);
            canvas.drawText("No chart data available.", left, (top + bottom) / 2, paint);
            return;
        }
        if (axisLeft.isEnabled()) {
            paint.setTypeface(axisLeft.getTypeface());
            int n = Math.max(1, axisLeft.getLabelCount() - 1);
            for (int i = 0; i <= n; i++) {
                float v = yMin + (yMax - yMin) * i / n;
                float y = yPos(v);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xffcccccc);
                float[] dash = axisLeft.getGridDash();
                paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
                canvas.drawLine(left, y, right, y, paint);
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff555555);
                canvas.drawText(String.format("%.1f", v), 2 * d, y + 4 * d, paint);
            }
        }
        // Only the left axis adds grid lines here; the library also draws vertical grid lines at
        // the x labels by default.
        List<String> labels = xAxis.getValues();
        if (xAxis.isEnabled() && !labels.isEmpty()) {
            paint.setTypeface(xAxis.getTypeface());
            paint.setColor(0xff555555);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + 14 * d : top - 4 * d;
            int step = Math.max(1, (int) Math.ceil(labels.size() * 60 * d / (right - left)));
            for (int i = 0; i < labels.size(); i += step) {
                canvas.drawText(labels.get(i), xPos(i) - paint.measureText(labels.get(i)) / 2, y, paint);
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) continue;
            // Points are always joined by straight segments, so a set's cubic setting is ignored,
            // unlike the library, which curves the line when cubic drawing is on.
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) line.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                else line.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xPos(entries.get(entries.size() - 1).getXIndex()), bottom);
                fill.lineTo(xPos(entries.get(0).getXIndex()), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((set.getFillColor() & 0x00ffffff) | 0x55000000);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * d);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), set.getCircleSize() * d / 2, paint);
                }
                if (data.isDrawValuesEnabled()) {
                    paint.setTypeface(data.getValueTypeface());
                    paint.setTextSize(data.getValueTextSize() * d);
                    canvas.drawText(String.valueOf(e.getVal()), xPos(e.getXIndex()), yPos(e.getVal()) - 6 * d, paint);
                    paint.setTextSize(10 * d);
                }
            }
        }
        if (highlight != null) {
            // The marker is always this fixed red and ignores the set's highlight color, which the
            // library draws it with.
            paint.setColor(0xffff4444);
            float x = xPos(highlight.getXIndex());
            canvas.drawLine(x, top, x, bottom, paint);
        }
        float lx = left;
        if (legend.isEnabled()) {
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.LINE) {
                    canvas.drawRect(lx, getHeight() - 12 * d, lx + 14 * d, getHeight() - 10 * d, paint);
                } else {
                    // The CIRCLE form also ends up here and is drawn as a square, where the
                    // library draws a circle.
                    canvas.drawRect(lx, getHeight() - 16 * d, lx + 8 * d, getHeight() - 8 * d, paint);
                }
                paint.setColor(0xff555555);
                canvas.drawText(set.getLabel(), lx + 18 * d, getHeight() - 8 * d, paint);
                lx += 26 * d + paint.measureText(set.getLabel());
            }
        }
        if (description != null && description.length() > 0) {
            paint.setColor(0xff555555);
            canvas.drawText(description, right - paint.measureText(description), getHeight() - 8 * d, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            if (highlightEnabled) select(event.getX());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(float x) {
        int n = Math.max(1, xAxis.getValues().size() - 1);
        int index = right > left ? Math.round((x - left) * n / (right - left)) : -1;
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getYVals()) {
                if (e.getXIndex() == index) {
                    highlight = new Highlight(index);
                    invalidate();
                    if (listener != null) listener.onValueSelected(e, s, highlight);
                    return;
                }
            }
        }
        highlight = null;
        invalidate();
        if (listener != null) listener.onNothingSelected();
    }
}
