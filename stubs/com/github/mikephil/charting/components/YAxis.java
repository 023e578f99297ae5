// Stand-in for MPAndroidChart's YAxis (library not served here): a value axis on the left or the
// right side of the chart; unless its ends are fixed, it leaves a share of the data's range free
// above (space top) and below the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private float spaceTop = 10f;
    private final float spaceBottom = 10f;

    /** Free space above the highest value, in percent of the data's range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        float min = getAxisMinimum();
        float max = getAxisMaximum();
        float range = Math.abs(max - min);
        setRange(hasCustomMinimum() ? min : min - range / 100f * spaceBottom,
                hasCustomMaximum() ? max : max + range / 100f * spaceTop);
    }
}
