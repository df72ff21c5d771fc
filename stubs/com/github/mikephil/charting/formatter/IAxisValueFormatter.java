package com.github.mikephil.charting.formatter;

// Stand-in for MPAndroidChart's IAxisValueFormatter (library not served): gives an axis label text.

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
