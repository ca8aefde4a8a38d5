// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), the part the chart screens call.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/** The x axis and its labels. */
public class XAxis {
    /**
     * Only two positions exist in this stub, unlike MPAndroidChart, which also offers BOTH_SIDED,
     * TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private boolean enabled = true;
    private Typeface typeface;
    private List<String> values = new ArrayList<String>();
    private XAxisPosition position = XAxisPosition.TOP;

    public boolean isEnabled() { return enabled; }
    public Typeface getTypeface() { return typeface; }
    public List<String> getValues() { return values; }
    public XAxisPosition getPosition() { return position; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setTypeface(Typeface tf) { typeface = tf; }
    public void setValues(List<String> values) { this.values = values; }
    public void setPosition(XAxisPosition position) { this.position = position; }
}
