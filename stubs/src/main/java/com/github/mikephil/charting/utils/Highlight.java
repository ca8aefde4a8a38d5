// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), the part the chart screens call.
package com.github.mikephil.charting.utils;

/** The picked point: its x index and line. */
public class Highlight {
    private final int xIndex;

    public Highlight(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
