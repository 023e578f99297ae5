// Stand-in for MPAndroidChart's HorizontalBarChart (library not served here): a BarChart turned on
// its side: the x axis runs upwards along the left (or right) edge, the bars grow to the right,
// the left y axis is labelled along the top and the right one along the bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
