package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart's XAxis (library not served): the x axis, drawn below the bars.

public class XAxis extends AxisBase {

    /**
     * Labels are always drawn below the bars, which in the library needs BOTTOM set, since its
     * default is TOP.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        // BOTTOM is the only position this stand-in draws.
    }
}
