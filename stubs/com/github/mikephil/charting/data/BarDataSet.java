/*
 * Unlike MPAndroidChart's BarDataSet, it works out no value range or stack counts from its
 * entries.
 */
package com.github.mikephil.charting.data;

// Stand-in for MPAndroidChart's BarDataSet (library not served): the bars of one label, coloured
// in turn from its colour list.

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int[] mColors = {Color.rgb(140, 234, 255)};

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public void setDrawIcons(boolean enabled) {
        // Entries carry no icons in this stand-in.
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }
}
