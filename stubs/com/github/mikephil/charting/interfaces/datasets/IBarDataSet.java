/*
 * Only four methods; MPAndroidChart's IBarDataSet declares many more.
 */
package com.github.mikephil.charting.interfaces.datasets;

// Stand-in for MPAndroidChart's IBarDataSet (library not served): what BarChart reads of a data set.

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);
}
