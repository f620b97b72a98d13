// Stand-in for MPAndroidChart's XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    protected boolean avoidFirstLastClipping;

    /** The chart draws the x axis at the bottom. */
    public void setPosition(XAxisPosition position) { }
    public void setAvoidFirstLastClipping(boolean avoid) { avoidFirstLastClipping = avoid; }
    public boolean isAvoidFirstLastClippingEnabled() { return avoidFirstLastClipping; }
}
