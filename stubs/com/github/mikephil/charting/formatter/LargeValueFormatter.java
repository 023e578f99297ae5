// Stand-in for MPAndroidChart's LargeValueFormatter (library not served here): writes values with
// at most one decimal and a k, m, b or t suffix for thousands, millions, billions, trillions.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class LargeValueFormatter extends ValueFormatter {

    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};
    private final DecimalFormat format = new DecimalFormat("###.#");

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 1000 && i < SUFFIXES.length - 1) {
            v /= 1000;
            i++;
        }
        return format.format(v) + SUFFIXES[i];
    }
}
