// Stand-in for MPAndroidChart's BarData (library not served here): the data sets a bar chart
// shows, the bar width in x units and the extremes of their entries.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.Arrays;
import java.util.List;

public class BarData {

    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public int getEntryCount() {
        int count = 0;
        for (BarDataSet set : dataSets) {
            count += set.getEntries().size();
        }
        return count;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (BarDataSet set : dataSets) {
            for (BarEntry e : set.getEntries()) {
                min = Math.min(min, e.getX());
            }
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (BarDataSet set : dataSets) {
            for (BarEntry e : set.getEntries()) {
                max = Math.max(max, e.getX());
            }
        }
        return max;
    }

    /**
     * The lowest y of the sets drawn against the given axis; of all sets when none is drawn
     * against it, so both axes can show a scale.
     */
    public float getYMin(YAxis.AxisDependency axis) {
        return extreme(axis, true);
    }

    /** The highest y, chosen among the sets as getYMin does. */
    public float getYMax(YAxis.AxisDependency axis) {
        return extreme(axis, false);
    }

    private float extreme(YAxis.AxisDependency axis, boolean min) {
        boolean any = false;
        for (BarDataSet set : dataSets) {
            any |= set.getAxisDependency() == axis && !set.getEntries().isEmpty();
        }
        float value = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (BarDataSet set : dataSets) {
            if (any && set.getAxisDependency() != axis) continue;
            for (BarEntry e : set.getEntries()) {
                value = min ? Math.min(value, e.getY()) : Math.max(value, e.getY());
            }
        }
        return value;
    }
}
