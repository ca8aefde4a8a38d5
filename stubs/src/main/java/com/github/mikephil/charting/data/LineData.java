// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), the part the chart screens call.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

/** The x labels and the lines drawn over them. */
public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;
    private Typeface valueTypeface;
    private float valueTextSize = 9f;
    private boolean drawValues = true;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() { return xVals; }
    public List<LineDataSet> getDataSets() { return dataSets; }
    public Typeface getValueTypeface() { return valueTypeface; }
    public float getValueTextSize() { return valueTextSize; }
    public boolean isDrawValuesEnabled() { return drawValues; }

    /**
     * These setters only store the value in this stub, unlike MPAndroidChart, which passes it on
     * to each data set.
     */
    public void setValueTypeface(Typeface tf) { valueTypeface = tf; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
}
