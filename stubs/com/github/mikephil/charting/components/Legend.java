// Stand-in for MPAndroidChart's Legend (only the placements this project sets).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { LINE }
    public enum LegendVerticalAlignment { TOP }
    public enum LegendHorizontalAlignment { LEFT }
    public enum LegendOrientation { HORIZONTAL }

    protected boolean drawInside;

    // The chart draws only line forms, in a row at the top left.
    public void setForm(LegendForm form) { }
    public void setVerticalAlignment(LegendVerticalAlignment a) { }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { }
    public void setOrientation(LegendOrientation o) { }
    public void setDrawInside(boolean inside) { drawInside = inside; }
    public boolean isDrawInsideEnabled() { return drawInside; }
}
