/*
 * Chart value formatter that shows an entry's attached object in preference to its numeric value.
 */
package com.smart.drip.support;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Text drawn above each bar of the zone graph. Graph attaches the zone's litres to each entry, and
 * that is what is shown; an entry without attached data shows its value with two decimals.
 */
public class MyValueFormatter implements IValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter() {
        // The pattern always shows two decimals and at least one integer digit, e.g. 3.456 is
        // shown as 3.46 and 0.5 as 0.50.
        mFormat = new DecimalFormat("0.00");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (entry != null && entry.getData() != null) {
            // Uses the attached object's toString, so its exact text is drawn instead of a rounded
            // number.
            return entry.getData().toString();
        }
        return mFormat.format(value);
    }
}
