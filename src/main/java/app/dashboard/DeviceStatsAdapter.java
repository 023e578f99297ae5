/*
 * Shows a single card with two bar charts and a total-time label for device usage. setStats
 * supplies the vertical chart's entries, x labels and total, and setAppStats supplies the
 * horizontal chart's entries and labels. Each setter stores its data in adapter fields and rebinds
 * item 0. onBindViewHolder then builds fresh data sets from those fields, or clears a chart whose
 * entries are null. The view holder sets up axes and formatters once. Its label formatters read
 * the adapter's label arrays when the chart draws, so new labels take effect without rebuilding
 * the holder.
 */
package app.dashboard;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.kidzoye.parentalcontrol.R;

import java.util.ArrayList;

public class DeviceStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int primaryColor;
    /**
     * Text color of the charts' axis labels, taken from the theme's colorOnBackground attribute in
     * the constructor.
     */
    private int axisColor;

    /**
     * A null list means there is no data yet; bind then clears the matching chart.
     */
    private ArrayList<BarEntry> usageEntries;
    private ArrayList<BarEntry> appEntries;

    private long totalSpent;
    /**
     * Label arrays are indexed by an entry's x value, truncated to int.
     */
    private String[] horizontalLabels;
    private String[] barLabels;


    public DeviceStatsAdapter(Activity context) {

        TypedValue typedValue = new TypedValue();
        // Passing true resolves theme references, so typedValue.data ends up holding the color
        // value itself.
        context.getTheme().resolveAttribute(R.attr.colorOnBackground, typedValue, true);
        axisColor = typedValue.data;

        primaryColor = ContextCompat.getColor(context, R.color.color_primary);
    }

    @Override
    public int getItemCount() {
        // The whole card is a single item, which is why both setters refresh position 0.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof StatsViewHolder) {
            StatsViewHolder vh = (StatsViewHolder) holder;

            // The total is written even when the label is hidden below, so it is current when
            // shown again.
            vh.setSpentText(totalSpent);

            BarChart chart = vh.barChart;

            if (usageEntries != null) {

                // one data set
                BarDataSet dataSet = new BarDataSet(usageEntries, "");
                dataSet.setColor(primaryColor);
                dataSet.setHighLightColor(primaryColor);
                dataSet.setValueTextColor(primaryColor);
                dataSet.setValueFormatter(valueFormatter);
                XAxis xAxis = chart.getXAxis();
                xAxis.setTextColor(axisColor);
                YAxis yAxis = chart.getAxisRight();
                yAxis.setTextColor(axisColor);

                BarData data = new BarData(dataSet);
                // The width is in x-axis units, so bars with x values one apart leave a 0.1 gap
                // between them.
                data.setBarWidth(0.9f);
                chart.setData(data);
                // Widens the x range by half a bar on each side so the first and last bars are not
                // clipped.
                chart.setFitBars(true);
                chart.animateY(400);
                chart.invalidate();

                vh.spentText.setVisibility(View.VISIBLE);
            } else {

                vh.spentText.setVisibility(View.GONE);

                // Clearing the data and redrawing lets the chart show its empty state instead of
                // the previous values.
                chart.setData(null);
                chart.invalidate();
            }

            // HorizontalBarChart is a BarChart, so the same variable is reused for the second
            // chart.
            chart = vh.horizontalChart;

            if (appEntries != null) {

                ArrayList<BarEntry> values = appEntries;

                BarDataSet dataSet = new BarDataSet(values, "");
                dataSet.setColor(primaryColor);
                dataSet.setHighLightColor(primaryColor);
                dataSet.setValueTextColor(primaryColor);
                dataSet.setValueFormatter(valueFormatter);

                BarData data = new BarData(dataSet);
                data.setBarWidth(0.9f);
                chart.setData(data);
                chart.setFitBars(true);
                XAxis xAxis = chart.getXAxis();
                xAxis.setTextColor(axisColor);
                if (horizontalLabels != null) {
                    // Asks for one x label per app, for example 5 labels for 5 entries, so every
                    // bar can get its name.
                    xAxis.setLabelCount(horizontalLabels.length);
                }
                chart.animateY(400);
                chart.invalidate();
            } else {

                chart.setData(null);
                chart.invalidate();
            }
        }
    }

    // Bar value labels; zero values are left blank
    private ValueFormatter valueFormatter = new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            return getFormattedValue(value);
        }

        @Override
        public String getBarLabel(BarEntry barEntry) {
            return getFormattedValue(barEntry.getY());
        }

        @Override
        public String getFormattedValue(float value) {
            int v = (int) value;
            return v == 0 ? "" : String.format("%d", v);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_device_stat_summary, parent, false);
        return new StatsViewHolder(itemView);
    }

    /**
     * An inner class, so its axis formatters can read the adapter's current label arrays each time
     * the charts draw.
     */
    public class StatsViewHolder extends RecyclerView.ViewHolder {
        TextView spentText;
        TextView overlineText;
        BarChart barChart;
        HorizontalBarChart horizontalChart;
        ImageButton backButton;
        ImageButton forwardButton;
        TextView headerText;

        StatsViewHolder(View itemView) {
            super(itemView);

            spentText = itemView.findViewById(R.id.spent);
            overlineText = itemView.findViewById(R.id.overline);
            barChart = itemView.findViewById(R.id.chart1);
            horizontalChart = itemView.findViewById(R.id.chart2);
            headerText = itemView.findViewById(R.id.header);
            backButton = itemView.findViewById(R.id.back);
            forwardButton = itemView.findViewById(R.id.fwd);

            horizontalChart.getDescription().setEnabled(false);
            horizontalChart.setDrawGridBackground(false);
            horizontalChart.setDoubleTapToZoomEnabled(false);
            horizontalChart.setPinchZoom(false);

            barChart.getDescription().setEnabled(false);
            barChart.setDrawGridBackground(false);
            barChart.setDoubleTapToZoomEnabled(false);
            barChart.setPinchZoom(false);

            XAxis xAxis = horizontalChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // The truncated value is the label index: with three labels, 2.0 gives the
                    // third label and 3.0 gives blank.
                    if (horizontalLabels != null && (int) value < horizontalLabels.length)
                        return horizontalLabels[(int) value];
                    return "";
                }
            });

            xAxis = barChart.getXAxis();

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    if (barLabels != null && (int) value < barLabels.length)
                        return barLabels[(int) value];
                    return "";
                }
            });

            // This local formatter hides the adapter's field of the same name and prints zero as
            // "0", so the value axis labels its baseline.
            ValueFormatter valueFormatter = new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    return getFormattedValue(value);
                }

                @Override
                public String getBarLabel(BarEntry barEntry) {
                    return getFormattedValue(barEntry.getY());
                }

                @Override
                public String getFormattedValue(float value) {
                    return String.format("%d", (int) value);
                }
            };

            // Only the right axis shows value labels; both left and right start at zero so bars
            // grow from the baseline.
            YAxis yAxis = barChart.getAxisLeft();
            yAxis.setEnabled(false);
            yAxis.setAxisMinimum(0);

            yAxis = barChart.getAxisRight();
            yAxis.setAxisMinimum(0);
            // false lets the chart choose about five evenly spaced labels instead of forcing
            // exactly five.
            yAxis.setLabelCount(5, false);
            // Leaves 15 percent headroom above the tallest bar so its value label fits.
            yAxis.setSpaceTop(15);
            // With the default granularity of 1, labels stay at least one unit apart, so integer
            // formatting never shows a repeated label.
            yAxis.setGranularityEnabled(true);
            yAxis.setValueFormatter(valueFormatter);

            barChart.getLegend().setEnabled(false);

            yAxis = horizontalChart.getAxisLeft();
            yAxis.setEnabled(false);
            yAxis.setAxisMinimum(0);

            yAxis = horizontalChart.getAxisRight();
            yAxis.setAxisMinimum(0);
            yAxis.setLabelCount(5, false);
            yAxis.setSpaceTop(15);
            yAxis.setGranularityEnabled(true);
            yAxis.setValueFormatter(valueFormatter);

            horizontalChart.getLegend().setEnabled(false);
        }

        void setSpentText(long minutes) {
            // Only the number of minutes is set here; no unit text is added.
            spentText.setText(String.format("%d", minutes));
        }
    }

    /**
     * Stores the given list and label array themselves, so later changes to them show up at the
     * next bind.
     */
    public void setStats(ArrayList<BarEntry> usageEntries, String[] xDesc, long totalSpent) {

        this.totalSpent = totalSpent;
        this.usageEntries = usageEntries;
        this.barLabels = xDesc;
        // Rebinding item 0 redraws both charts from the stored fields, not only the one that
        // changed.
        notifyItemChanged(0);
    }

    public void setAppStats(ArrayList<BarEntry> entries, String[] labels) {

        // Passing null entries clears the horizontal chart on the next bind.
        this.appEntries = entries;
        this.horizontalLabels = labels;
        notifyItemChanged(0);
    }
}
