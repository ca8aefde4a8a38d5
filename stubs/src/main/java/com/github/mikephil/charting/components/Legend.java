// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), the part the chart screens call.
package com.github.mikephil.charting.components;

/** The legend under the chart: one mark and label per line. */
public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private boolean enabled = true;
    private LegendForm form = LegendForm.SQUARE;

    public boolean isEnabled() { return enabled; }
    public LegendForm getForm() { return form; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setForm(LegendForm form) { this.form = form; }
}
