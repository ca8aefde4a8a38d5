// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), the part the chart screens call.
package com.github.mikephil.charting.data;

import java.util.List;

/** One line: its entries, label and look. */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    int color = 0xff000000, fillColor = 0xff000000, circleColor = 0xff000000, highLightColor = 0xff000000;
    float circleSize = 4f, lineWidth = 1f, cubicIntensity = 0.2f;
    boolean drawCubic, drawFilled, drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getYVals() { return entries; }
    public String getLabel() { return label; }
    public int getColor() { return color; }
    public int getFillColor() { return fillColor; }
    public int getCircleColor() { return circleColor; }
    public float getCircleSize() { return circleSize; }
    public float getLineWidth() { return lineWidth; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setColor(int color) { this.color = color; }
    public void setFillColor(int color) { fillColor = color; }
    public void setCircleColor(int color) { circleColor = color; }
    /**
     * Only stored: the chart here draws every highlight in one fixed color.
     */
    public void setHighLightColor(int color) { highLightColor = color; }
    public void setCircleSize(float size) { circleSize = size; }
    public void setLineWidth(float width) { lineWidth = width; }
    public void setCubicIntensity(float intensity) { cubicIntensity = intensity; }
    /**
     * Only stored, like the intensity: lines here are always straight.
     */
    public void setDrawCubic(boolean enabled) { drawCubic = enabled; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
}
