// Stand-in for MPAndroidChart's AxisBase: range, labels and lines shared by the X and Y axes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.text.DecimalFormat;

public class AxisBase extends ComponentBase {
    protected float min = Float.NaN, max = Float.NaN, granularity = 1f;
    protected boolean drawLabels = true, drawAxisLine = true, drawGridLines = true;
    protected IndexAxisValueFormatter formatter;

    public void setAxisMinimum(float min) { this.min = min; }
    public void setAxisMaximum(float max) { this.max = max; }
    public void setDrawLabels(boolean draw) { drawLabels = draw; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public float getGranularity() { return granularity; }
    public void setValueFormatter(IndexAxisValueFormatter formatter) { this.formatter = formatter; }

    /** The set minimum, or the data's one. */
    public float min(float dataMin) { return Float.isNaN(min) ? dataMin : min; }

    /** The set maximum, or the data's one; always above the minimum. */
    public float max(float dataMax, float dataMin) {
        float m = Float.isNaN(max) ? dataMax : max;
        return m > min(dataMin) ? m : min(dataMin) + 1f;
    }

    /** The label shown at a value: the formatter's, else the number. */
    public String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value) : new DecimalFormat("#.#").format(value);
    }
}
