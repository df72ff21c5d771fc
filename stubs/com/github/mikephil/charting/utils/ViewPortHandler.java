package com.github.mikephil.charting.utils;

// Stand-in for MPAndroidChart's ViewPortHandler (library not served): only the type that
// IValueFormatter names; the chart passes its own instance.

public class ViewPortHandler {
}
