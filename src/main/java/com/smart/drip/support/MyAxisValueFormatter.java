/*
 * Turns an axis position into a label by rounding it to the nearest list index.
 */
package com.smart.drip.support;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * Labels the graph's x axis: the bar at x = i gets label i of the list (e.g. "ZONE3"). An x with
 * no label gets an empty text.
 */
public class MyAxisValueFormatter implements IAxisValueFormatter {

    private List<String> mLabels;

    public MyAxisValueFormatter(List<String> labels) {
        this.mLabels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Rounds fractional positions to the nearest index, e.g. 1.6 and 2.0001 both pick index 2.
        int index = Math.round(value);
        // The bounds check stops positions before the first bar or after the last, e.g. -1, from
        // throwing.
        if (index >= 0 && index < mLabels.size()) {
            return mLabels.get(index);
        }
        return "";
    }
}
