/*
 * Only COLORFUL_COLORS; MPAndroidChart's ColorTemplate has more colour sets.
 */
package com.github.mikephil.charting.utils;

// Stand-in for MPAndroidChart's ColorTemplate (library not served): the colour set the app uses.

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(193, 37, 82), Color.rgb(255, 102, 0), Color.rgb(245, 199, 0),
            Color.rgb(106, 150, 31), Color.rgb(179, 100, 53)
    };
}
