package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart's Legend (library not served): one square in each data set's colour
// with its label, in a row below the chart at the left.

public class Legend extends ComponentBase {

    /**
     * Each enum here has a single value; the library's have others too, such as TOP and CENTER.
     */
    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendForm {
        SQUARE
    }

    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;

    // The placement and form the app sets are the only ones this stand-in draws.
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean enabled) {
    }

    public void setForm(LegendForm form) {
    }

    /** Size of the square in dp. */
    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    /** Space between entries in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }
}
