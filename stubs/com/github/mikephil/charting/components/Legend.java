// Stand-in for MPAndroidChart's Legend (library not served here): while enabled, the chart draws
// one colour square and label per data set below the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
