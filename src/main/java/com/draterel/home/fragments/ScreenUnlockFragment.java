/*
 * Runs two queries for the host's date range over the usage rows stored under one fixed package
 * name. Loader 14 counts rows per hour or per day for the period chart. Loader 15 fetches each
 * row's duration, which bucketDurations sorts into length ranges. Both results go to one
 * DeviceStatsAdapter. reloadData sets the projection and selection fields before restarting each
 * loader, and onCreateLoader reads them back by id.
 */
package com.draterel.home.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import app.applock.UsageContract;
import app.dashboard.DeviceStatsAdapter;
import app.util.Logger;
import app.util.ResetTimeFormatter;
import app.util.UsageStatsQuery;

/**
 * Shows the screen unlocks per period and how long each unlock session lasted, grouped into duration buckets.
 */
public class ScreenUnlockFragment extends TimelineFragment {

    /**
     * The query for loader 14: one row per time_for period.
     */
    private String[] projection;
    private String selection;
    private DeviceStatsAdapter unlockAdapter;
    private LoaderManager loaderManager;
    /**
     * The query for loader 15: raw durations with no grouping.
     */
    private String timeSelection;
    private String[] timeProjection;

    /**
     * Maps a duration in milliseconds to a bucket index, with each lower bound inclusive. Under 1
     * minute is 0; then 1-2, 2-3, 3-5, 5-10, 10-15, 15-20, 20-30, 30-45 and 45-60 minutes give 1
     * to 9. Anything from 60 minutes up, and any negative value, gives 10. Example: 4.5 minutes is
     * bucket 3.
     */
    private int durationBucket(long duration) {
        if (duration >= DateUtils.MINUTE_IN_MILLIS * 0 && duration < DateUtils.MINUTE_IN_MILLIS * 1) {
            return 0;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 1 && duration < DateUtils.MINUTE_IN_MILLIS * 2) {
            return 1;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 2 && duration < DateUtils.MINUTE_IN_MILLIS * 3) {
            return 2;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 3 && duration < DateUtils.MINUTE_IN_MILLIS * 5) {
            return 3;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 5 && duration < DateUtils.MINUTE_IN_MILLIS * 10) {
            return 4;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 10 && duration < DateUtils.MINUTE_IN_MILLIS * 15) {
            return 5;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 15 && duration < DateUtils.MINUTE_IN_MILLIS * 20) {
            return 6;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 20 && duration < DateUtils.MINUTE_IN_MILLIS * 30) {
            return 7;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 30 && duration < DateUtils.MINUTE_IN_MILLIS * 45) {
            return 8;
        } else if (duration >= DateUtils.MINUTE_IN_MILLIS * 45 && duration < DateUtils.MINUTE_IN_MILLIS * 60) {
            return 9;
        } else {
            return 10;
        }
    }

    private void bucketDurations(Cursor cursor) {
        // The label array sets the bucket count. It needs at least 11 entries, because
        // durationBucket can return 10 and a missing key would fail when its count is unboxed.
        String[] labels = UsageStatsQuery.getInstance(context).getDurationBuckets();
        // Insertion order keeps the keys 0, 1, 2 and so on in sequence, so bar positions line up
        // with the labels.
        LinkedHashMap<Integer, Integer> buckets = new LinkedHashMap<>(labels.length);
        for (int i = 0; i < labels.length; i++)
            buckets.put(i, 0);
        ArrayList<BarEntry> data = new ArrayList<>(labels.length);
        int col_time_in_foreground = cursor.getColumnIndex("time_in_forground");
        while (cursor.moveToNext()) {
            long time_spent = cursor.getLong(col_time_in_foreground);
            int bucket = durationBucket(time_spent);
            // Each row adds one to its bucket, so the bars show session counts rather than time.
            buckets.put(bucket, buckets.get(bucket) + 1);
        }
        long index = 0;
        for (Map.Entry<Integer, Integer> entry : buckets.entrySet()) {
            data.add(new BarEntry(index, entry.getValue()));
            index++;
        }
        unlockAdapter.setAppStats(data, labels);
    }


    @Override
    protected void reloadData() {
        Calendar sDate = Calendar.getInstance();
        sDate.setTimeInMillis(host.getStartDate().getTime());
        Calendar eDate = Calendar.getInstance();
        eDate.setTimeInMillis(host.getEndDate().getTime());

        // before the daily reset time the range still belongs to the previous day
        if (System.currentTimeMillis() < ResetTimeFormatter.getInstance(context).getResetTime()) {
            sDate.add(Calendar.DATE, -1);
            eDate.add(Calendar.DATE, -1);
        }
        String s_time = String.valueOf(sDate.getTimeInMillis());
        String e_time = String.valueOf(eDate.getTimeInMillis());

        projection = new String[3];
        // One count per period: how many unlock rows fall in each hour or day.
        projection[0] = "count(time_in_forground) as sum_of_time";

        // The same grouping as the usage pages: hour of day for filter 0, otherwise the date
        // shifted back by the reset time so each day starts at the reset.
        projection[1] = host.getFilterType() == 0 ? "strftime('%H',time_spent_on/1000,'unixepoch','localtime') as "
                + "time_for" : "strftime('%Y-%m-%d',time_spent_on/1000-" + (UsageStatsQuery.getInstance(context).getResetHour() * 60 + UsageStatsQuery.getInstance(context).getResetMinute()) * 60 + ",'unixepoch','localtime') as " +
                "time_for";

        projection[2] = "time_spent_on";

        // No selection args are used; the range is written into the SQL as epoch milliseconds.
        selection = "time_spent_on >= " + s_time
                + " and time_spent_on < " + e_time + " and package_name = 'com.draterel.phone' Group by time_for";

        loaderManager.restartLoader(getAppLoaderId(), null, this);

        timeProjection = new String[1];
        timeProjection[0] = "time_in_forground";

        timeSelection = "time_spent_on >= " + s_time
                + " and time_spent_on < " + e_time + " and package_name = 'com.draterel.phone'";

        // Loader 15 has no id getter; onCreateLoader and onLoadFinished match the literal.
        loaderManager.restartLoader(15, null, this);
    }


    @Override
    protected void showChartData(String[] labels, ArrayList<BarEntry> data, LinkedHashMap<String, Long> dataPoints) {
        // The values are unlock counts, so no unit conversion is done, unlike on the usage pages.
        int sum = 0;
        long index = 0;
        for (Map.Entry<String, Long> entry : dataPoints.entrySet()) {
            sum += entry.getValue();
            data.add(new BarEntry(index, entry.getValue()));
            index++;
        }
        unlockAdapter.setStats(data, labels, sum);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 14) {
            // An empty result clears the period chart.
            if (cursor == null || cursor.getCount() == 0) {
                unlockAdapter.setStats(null, null, 0);
                return;
            }

            if (getActivity() == null || !isAdded()) return;

            // Filter types: 0 is hourly, 1 is weekly, and anything else is monthly.
            if (host.getFilterType() == 0)
                fillHourlyData(cursor);
            else if (host.getFilterType() == 1)
                fillWeekData(cursor);
            else
                fillMonthData(cursor);
        } else if (loader.getId() == 15) {
            // An empty result clears the duration chart.
            if (cursor == null || cursor.getCount() == 0) {
                unlockAdapter.setAppStats(null, null);
                return;
            }

            if (getActivity() == null || !isAdded()) return;

            bucketDurations(cursor);
        }


    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 14 is the value returned by getAppLoaderId; id 15 is the duration query.
        if (id == 14)
            return new CursorLoader(context, UsageContract.usageUri, projection, selection, null, null);
        else if (id == 15)
            return new CursorLoader(context, UsageContract.usageUri, timeProjection, timeSelection, null, null);

        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loaderManager != null)
            loaderManager.destroyLoader(getAppLoaderId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("Screen Unlock Frag");
        unlockAdapter = new DeviceStatsAdapter(getActivity());
        unlockAdapter.setHasStableIds(true);
        recyclerView.setAdapter(unlockAdapter);
        loaderManager = LoaderManager.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a range chosen on another page shows here too.
        reloadData();
    }


    @Override
    protected int getAppLoaderId() {
        return 14;
    }
}
