/*
 * Builds two queries over the usage provider for the host's date range and sends both results to
 * one UsageStatsAdapter. The first is a per-app total list, run only when no single package is
 * chosen. The second is a per-period series for the bar chart. reloadData fills the projection,
 * selection and argument fields and then restarts the loaders, and onCreateLoader reads those same
 * fields, so the fields must be set before each restart. Subclasses choose the row type, the
 * layout, the time loader id and whether values are counted or summed.
 */
package com.draterel.home.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.BarEntry;
import com.kidzoye.parentalcontrol.R;
import com.draterel.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import app.applock.UsageContract;
import app.dashboard.UsageStatsAdapter;
import app.util.Logger;
import app.util.ResetTimeFormatter;
import app.util.UsageStatsQuery;

public abstract class AbstractUsageFragment extends TimelineFragment implements UsageStatsAdapter.ExcludedAppsListener {
    /**
     * Created in onViewCreated; it receives both the per-app cursor and the chart series.
     */
    private UsageStatsAdapter statsAdapter;

    private String[] totalProjection;
    private String totalSelection;
    private String[] timeProjection;
    private String timeSelection;
    /**
     * Shared by both loaders. In the all-apps case it holds the excluded package names for the
     * placeholders in both selections; in the single-app case it holds only the chosen package
     * name.
     */
    private String[] selectionArgs;
    private LoaderManager loaderManager;
    /**
     * The last cursor charted by the time loader, kept so the chart is not rebuilt when the same
     * cursor object is delivered again.
     */
    private Cursor lastCursor;

    abstract int getTypeFilter();

    abstract int getLayoutType();

    abstract int getTimeLoaderId();

    /**
     * Whether to use the raw duration for the chart y axis (used for no.of launches) or convert it to minutes or hours
     *
     * @return true: use raw duration(used for no.of launches) </br> false: show the duration in minutes or hours(used for app usage time)
     */
    abstract boolean usesRawDuration();

    /**
     * Whether to display the count of values(used for no.of launches) for the selected apps</br>
     * like in the table given below.</br></br>
     * <pre>
     * <table>
     *  <tr><td> sum_of_time </td><td> package_name</td></tr>
     *  <tr><td> <b>2 </b>   </td><td> app X </td></tr>
     *  <tr><td> <b>1 </b>   </td><td> app Y </td></tr>
     * </table>
     *
     * </pre>
     *
     * @return true if count of values is to be used(used for no.of launches). false if subtotal of the values is to be used
     */
    abstract boolean usesCount();


    @Override
    protected void reloadData() {

        Calendar sDate = Calendar.getInstance();
        sDate.setTimeInMillis(host.getStartDate().getTime());
        final Calendar eDate = Calendar.getInstance();
        eDate.setTimeInMillis(host.getEndDate().getTime());

        // before the daily reset time the range still belongs to the previous day
        if (System.currentTimeMillis() < ResetTimeFormatter.getInstance(context).getResetTime()) {
            sDate.add(Calendar.DATE, -1);
            eDate.add(Calendar.DATE, -1);
        }
        // The bounds are epoch milliseconds written straight into the SQL text.
        String s_time = String.valueOf(sDate.getTimeInMillis());
        String e_time = String.valueOf(eDate.getTimeInMillis());

        String appSelection = null;
        if (packageName == null) {
            selectionArgs = null;
            final String excludeApps = PreferenceManager.getDefaultSharedPreferences(context).getString("excluded_apps", null);
            if (excludeApps != null) {
                // A stored value of "a,b" gives the args {"a","b"}, and the loop below writes "
                // not in (?,?)", one placeholder per name.
                selectionArgs = excludeApps.split(",");
                final StringBuilder s = new StringBuilder();
                s.append(" and ");
                s.append("package_name");
                s.append(" not in (");
                s.append("?");
                for (int i = 1; i < selectionArgs.length; i++) {
                    s.append(",?");
                }
                s.append(")");
                appSelection = s.toString();
            }

            totalProjection = new String[5];
            // With usesCount the column counts matching rows (for example, launches per app);
            // otherwise it adds up the stored durations.
            totalProjection[0] = (usesCount() ? "count" : "sum") + "("
                    +
                    "time_in_forground"
                    +
                    ") as sum_of_time";
            totalProjection[1] = "package_name";
            totalProjection[2] = "time_spent_on";
            totalProjection[3] = "time_in_forground";
            totalProjection[4] = "type";


            // The Group by travels inside the selection string, so the totals come back as one row
            // per package.
            totalSelection = "time_spent_on >= " + s_time + " and "
                    + "type = " + getTypeFilter() + " and " +
                    "time_spent_on < " + e_time +
                    " and package_name != '" + "com.draterel.phone" + "'" + (appSelection != null ? appSelection : "") + " Group by " +
                    "package_name";

            // This per-app loader runs only in the all-apps view; with a single package only the
            // time loader below is restarted.
            loaderManager.restartLoader(getAppLoaderId(), null, this);
        } else {
            // A single package replaces any excluded-apps list, so the time selection then has
            // exactly one placeholder.
            selectionArgs = new String[1];
            selectionArgs[0] = packageName;
            appSelection = " and package_name = ?";
        }

        timeProjection = new String[4];
        timeProjection[0] = (usesCount() ? "count" : "sum") + "("
                +
                "time_in_forground"
                +
                ") as sum_of_time";
        // Filter type 0 groups by hour of day. Every other filter groups by date after shifting
        // each timestamp back by the reset time, so a day runs from one reset to the next. With a
        // reset at 04:30 the shift is (4*60+30)*60 = 16200 seconds, so an entry at 03:00 is
        // counted under the previous date.
        timeProjection[1] = host.getFilterType() == 0 ? "strftime('%H',time_spent_on/1000,'unixepoch','localtime') as "
                + "time_for" : "strftime('%Y-%m-%d',time_spent_on/1000-" + (UsageStatsQuery.getInstance(context).getResetHour() * 60 + UsageStatsQuery.getInstance(context).getResetMinute()) * 60 + ",'unixepoch','localtime') as " +
                "time_for";

        timeProjection[2] = "time_spent_on";
        timeProjection[3] = "type";

        timeSelection = "time_spent_on >= " + s_time + "" + " and "
                + "type = " + getTypeFilter() + " and " +
                "time_spent_on < " + e_time +
                " and package_name != '" + "com.draterel.phone" + "'" + (appSelection != null ? appSelection : "") + " Group by time_for";

        loaderManager.restartLoader(getTimeLoaderId(), null, this);
    }

    @Override
    protected void showChartData(String[] labels, ArrayList<BarEntry> data, LinkedHashMap<String, Long> dataPoints) {


        // show minutes unless some value exceeds an hour
        boolean showAsMinutes;
        // Raw values such as launch counts are never rescaled, so the flag stays true for them.
        if (usesRawDuration()) {
            showAsMinutes = true;
        } else {
            showAsMinutes = true;
            for (Map.Entry<String, Long> entry : dataPoints.entrySet()) {
                // A single value above 3,600,000 ms switches the whole chart to hours.
                if (entry.getValue() != null && entry.getValue() > DateUtils.HOUR_IN_MILLIS) {
                    showAsMinutes = false;
                    break;
                }
            }
        }

        long sum = 0;
        float chartSum = 0f;
        float average = 0f;
        int noOfEntries = 0;
        int index = 0;
        int maxVal = 0;
        for (Map.Entry<String, Long> entry : dataPoints.entrySet()) {
            float value;
            if (!usesRawDuration()) {
                // Example: 5,400,000 ms becomes 90 when shown in minutes, or 1.5 when shown in
                // hours.
                value = entry.getValue() / (float) (showAsMinutes ? DateUtils.MINUTE_IN_MILLIS : DateUtils.HOUR_IN_MILLIS);
            } else {
                value = entry.getValue() != null ? entry.getValue() : 0;
            }
            // Only positive bars count toward the average, so empty periods do not pull it down:
            // bars 0, 2 and 4 give 6 / 2 = 3.
            if (value > 0) {
                noOfEntries++;
                chartSum += value;
            }
            BarEntry barEntry = new BarEntry(index, value);

            // The total stays in the unconverted unit (milliseconds or counts), unlike the chart
            // values.
            sum += entry.getValue() != null ? entry.getValue() : 0;
            data.add(barEntry);
            index++;
            // Bars 1.2 and then 3.4 give maxVal 2 and then 4, the rounded-up largest bar.
            if (maxVal == 0 || value > maxVal)// to get the maximum value at present
                maxVal = (int) Math.ceil(value);
        }

        average = chartSum / noOfEntries;

        statsAdapter.updateData(data, labels, sum, maxVal, showAsMinutes, average);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger.log("onLoadFinished " + loader.getId());
        // Per-app totals go straight to the adapter as a cursor; the time series is turned into
        // chart data by the fill methods.
        if (loader.getId() == getAppLoaderId()) {
            statsAdapter.swapCursor(cursor);
        } else if (loader.getId() == getTimeLoaderId()) {

            // A null cursor clears the chart.
            if (cursor == null) {
                statsAdapter.updateData(null, null, 0, 0, false, 0.0f);
                return;
            }

            if (cursor.equals(lastCursor)) {
                return;
            }
            lastCursor = cursor;

            // The fragment may have been detached while loading, and the fill methods below need
            // the host.
            if (getActivity() == null || !isAdded() || host == null) return;

            // Filter types: 0 is hourly, 1 is weekly, 2 is monthly, and anything else is the
            // inclusive month view.
            if (host.getFilterType() == 0)
                fillHourlyData(cursor);
            else if (host.getFilterType() == 1)
                fillWeekData(cursor);
            else if (host.getFilterType() == 2)
                fillMonthData(cursor);
            else
                fillMonthInclusive(cursor);

        }
    }

    @Override
    public void onExcludedAppsChanged() {
        // Rebuilds both queries so the changed excluded-apps preference takes effect.
        reloadData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == getAppLoaderId()) {
            // Largest totals come first.
            return new CursorLoader(context, UsageContract.usageUri, totalProjection, totalSelection, selectionArgs, "sum_of_time DESC");
        } else if (id == getTimeLoaderId()) {
            return new CursorLoader(context, UsageContract.usageUri, timeProjection,
                    timeSelection, selectionArgs, null);
        }
        // Any other id gets no loader.
        return null;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loaderManager != null) {
            // Both loaders are dropped with the view, since their results feed this view's
            // adapter.
            loaderManager.destroyLoader(getTimeLoaderId());
            loaderManager.destroyLoader(getAppLoaderId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == getAppLoaderId()) {
            // Only the per-app list holds a cursor in the adapter, so it is the only one released
            // here.
            statsAdapter.swapCursor(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries on each resume so the host's current range and the reset time are applied.
        reloadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent must be a DashboardFragment or this cast fails; its view pool is reused when
        // it has one.
        final DashboardFragment fragment = (DashboardFragment) getParentFragment();

        final WeakReference parent = new WeakReference<>(fragment);

        final BaseActivity activity = (BaseActivity) getActivity();
        // The all-apps view uses the app's primary color and a single-app view takes the host's
        // color; the last flag is set only for row type 1.
        statsAdapter = new UsageStatsAdapter(activity,
                parent, new WeakReference<>(this), usesRawDuration(),
                allApps ? ContextCompat.getColor(context, R.color.color_primary) : host.getPrimaryColor(),
                getLayoutType(),
                allApps,
                getTypeFilter() == 1);
        statsAdapter.setHasStableIds(true);
        RecyclerView.RecycledViewPool pool = fragment.getRecycledViewPool();
        if (pool != null)
            recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(statsAdapter);
        // Created here, before onResume calls reloadData, which depends on it.
        loaderManager = LoaderManager.getInstance(this);
    }
}
