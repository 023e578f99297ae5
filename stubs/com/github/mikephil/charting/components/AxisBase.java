// Stand-in for MPAndroidChart's AxisBase (library not served here): the settings an axis shares
// (labels, grid lines, granularity, fixed ends, limit lines, formatter) and the computation of its
// range and of the values that get a label.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean customMinimum, customMaximum;
    private float minimum, maximum;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** The number of labels the axis aims for; the values are rounded to even steps. */
    public void setLabelCount(int count) {
        // There is no upper cap here; MPAndroidChart also limits the count to 25.
        labelCount = Math.max(2, count);
        forceLabels = false;
    }

    /** With force, exactly count labels are drawn, evenly spread from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        forceLabels = force;
    }

    /** The smallest step between two labels; setting it turns the granularity on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set on this axis, or one that prints the plain number. */
    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new ValueFormatter() {
            };
        }
        return valueFormatter;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        maximum = max;
    }

    /** The lower end of the axis after the last calculate. */
    public float getAxisMinimum() {
        return minimum;
    }

    /** The upper end of the axis after the last calculate. */
    public float getAxisMaximum() {
        return maximum;
    }

    /** Sets the range from the data's extremes, keeping the ends that were fixed. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? minimum : dataMin;
        float max = customMaximum ? maximum : dataMax;
        // Fixed ends stay put here, while MPAndroidChart widens both ends by one regardless.
        if (max - min == 0f) {
            if (!customMaximum) max += 1f;
            if (!customMinimum) min -= 1f;
        }
        setRange(min, max);
    }

    protected boolean hasCustomMinimum() {
        return customMinimum;
    }

    protected boolean hasCustomMaximum() {
        return customMaximum;
    }

    protected void setRange(float min, float max) {
        minimum = min;
        maximum = max;
    }

    /**
     * The values between min and max that get a label and a grid line: with forced labels the
     * label count spread evenly, otherwise multiples of a round step (1, 2 or 5 times a power of
     * ten, at least the granularity when it is on) close to range / label count.
     */
    public float[] computeAxisValues(float min, float max) {
        double range = max - min;
        if (!(range > 0) || Double.isInfinite(range)) {
            return new float[0];
        }
        float[] values;
        if (forceLabels) {
            values = new float[labelCount];
            double step = range / (labelCount - 1);
            for (int i = 0; i < labelCount; i++) {
                values[i] = (float) (min + step * i) + 0f;
            }
            return values;
        }
        // Steps here are 1, 2 or 5 times a power of ten; MPAndroidChart rounds to one significant
        // digit, so steps of 3 or 4 can occur.
        double step = roundStep(range / labelCount);
        if (granularityEnabled && step < granularity) {
            step = granularity;
        }
        double first = Math.ceil(min / step) * step;
        double last = Math.floor(max / step) * step;
        int count = Math.max(0, (int) Math.round((last - first) / step) + 1);
        values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (first + step * i) + 0f;
        }
        return values;
    }

    private static double roundStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        if (normalized <= 1) return magnitude;
        if (normalized <= 2) return 2 * magnitude;
        if (normalized <= 5) return 5 * magnitude;
        return 10 * magnitude;
    }
}
