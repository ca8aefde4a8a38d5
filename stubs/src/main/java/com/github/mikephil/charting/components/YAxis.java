// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), the part the chart screens call.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** A y axis: label count, dashed grid, and whether its range starts at zero. */
public class YAxis {
    private boolean enabled = true;
    private Typeface typeface;
    private int labelCount = 6;
    private boolean startAtZero = true;
    private float[] gridDash;

    public boolean isEnabled() { return enabled; }
    public Typeface getTypeface() { return typeface; }
    public int getLabelCount() { return labelCount; }
    public boolean isStartAtZeroEnabled() { return startAtZero; }
    public float[] getGridDash() { return gridDash; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setTypeface(Typeface tf) { typeface = tf; }
    public void setLabelCount(int count) { labelCount = count; }
    public void setStartAtZero(boolean startAtZero) { this.startAtZero = startAtZero; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }
}
