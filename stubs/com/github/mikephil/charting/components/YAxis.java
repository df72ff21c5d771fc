package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart's YAxis (library not served): a value axis, labels outside the bars,
// with room above the tallest bar when no maximum is set.

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /**
     * No space is kept below the lowest value; the library's default is 10 percent.
     */
    private float mSpaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        // OUTSIDE_CHART is the only position this stand-in draws.
    }

    /** Room above the tallest bar, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }
}
