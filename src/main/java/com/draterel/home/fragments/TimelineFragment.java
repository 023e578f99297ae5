/*
 * Base for usage-chart fragments. It turns cursor rows of "time_for" and "sum_of_time" into
 * ordered buckets per hour, per day or per week day, then passes labels and buckets to the
 * subclass's showChartData. The parent fragment must implement TimelineHost: it supplies the date
 * range and day count, and on each resume it is given a weak reference to this fragment.
 * onViewCreated reads DashboardFragmentArgs to choose between all apps and one package, which
 * changes the menu and what the clear-data confirmation deletes. Returning from the exclude-apps
 * screen with RESULT_OK calls reloadData.
 */
package com.draterel.home.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import app.applock.AppUsageStore;
import app.list.BaseAppsFragment;
import app.list.DashboardFragmentArgs;
import app.util.AnalyticsTracker;
import app.util.UsageStatsQuery;
import com.github.mikephil.charting.data.BarEntry;
import com.kidzoye.parentalcontrol.R;
import com.draterel.home.activity.MainActivity;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class TimelineFragment extends BaseAppsFragment implements ConfirmDialogFragment.ConfirmListener {

    private DateFormat dateFormat;
    TimelineHost host;
    protected String packageName;
    DashboardFragmentArgs dashboardArgs;

    /**
     * Stays true unless the arguments name a package; it decides which menu items move to overflow
     * and whether onConfirm deletes all usage or one package's.
     */
    boolean allApps = true;

    /**
     * Creates one zero-filled bucket per day from cal onward, keyed "month-day" without leading
     * zeros, plus a matching "dd/MM" label array. It moves cal forward by daysCount days.
     * statsList is passed on empty.
     */
    private void fillDailyBuckets(Cursor data, Calendar cal, int daysCount) {
        LinkedHashMap<String, Long> map = new LinkedHashMap<>(daysCount);
        String[] xAxis = new String[daysCount];
        ArrayList<BarEntry> statsList = new ArrayList<>();

        for (int i = 0; i < daysCount; i++) {

            // Calendar.MONTH counts from 0, hence the +1; the third day of the third month gives
            // key "3-3" and label "03/03".
            map.put((cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH), 0L);
            String dateString = dateFormat.format(cal.getTime());
            xAxis[i] = dateString;
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }


        String[] timeForArray;
        final int colDuration = data.getColumnIndex("sum_of_time");
        final int colTimeFor = data.getColumnIndex("time_for");

        while (data.moveToNext()) {
            String timeFor = data.getString(colTimeFor);
            // Only the last two "-" parts are used, as month and then day. A value ending in
            // "03-07" becomes key "3-7"; a value with no "-" is skipped.
            timeForArray = timeFor.split("-");
            if (timeForArray.length > 1) {
                int month = Integer.parseInt(timeForArray[timeForArray.length - 2]);
                int day = Integer.parseInt(timeForArray[timeForArray.length - 1]);
                timeFor = month + "-" + day;
                Long time = map.get(timeFor);
                // A row whose day falls outside the prefilled range is added as a new entry after
                // the others, so the map can end up with more than daysCount entries.
                if (time == null) {
                    time = 0L;
                }
                map.put(timeFor, time + data.getLong(colDuration));
            }
        }
        showChartData(xAxis, statsList, map);
    }

    /**
     * Adds duration to the bucket for timeFor, starting it at 0 if it does not exist yet.
     */
    private void addDuration(HashMap<String, Long> map, long duration, String timeFor) {
        Long time = map.get(timeFor);
        if (time == null) {
            time = 0L;
        }
        map.put(timeFor, time + duration);
    }

    void fillHourlyData(Cursor data) {

        LinkedHashMap<String, Long> map = new LinkedHashMap<>(24);
        // Hour keys start at the reset hour and wrap past 23. With reset hour 6, the order is "6"
        // to "23", then "0" to "5".
        int hour = UsageStatsQuery.getInstance(context).getResetHour();
        int end = hour + 24;
        for (int i = hour; i < end; i++) {
            map.put(String.valueOf(i >= 24 ? i - 24 : i), 0L);
        }


        ArrayList<BarEntry> statsList = new ArrayList<>(24);
        long duration;
        String timeFor;
        final int colDuration = data.getColumnIndex("sum_of_time");
        final int colTimeFor = data.getColumnIndex("time_for");

        while (data.moveToNext()) {
            timeFor = data.getString(colTimeFor);
            // Parsing drops leading zeros so "07" matches key "7"; a non-numeric value throws
            // NumberFormatException.
            timeFor = String.valueOf(Integer.parseInt(timeFor));
            duration = data.getLong(colDuration);
            addDuration(map, duration, timeFor);
        }
        showChartData(UsageStatsQuery.getInstance(context).getResetHourLabels(), statsList, map);

    }


    void fillMonthInclusive(Cursor data) {

        // Returns without drawing when there is no cursor or no host; fillMonthData does the same.
        if (data == null || host == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(host.getStartDate());
        // The only difference from fillMonthData is one more bucket than getDayCount().
        fillDailyBuckets(data, cal, host.getDayCount() + 1);
    }

    void fillMonthData(Cursor data) {
        if (data == null || host == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(host.getStartDate());
        fillDailyBuckets(data, cal, host.getDayCount());
    }

    void fillWeekData(Cursor data) {
        if (data == null || host == null) {
            return;
        }

        String[] xAxis;
        ArrayList<BarEntry> statsList = new ArrayList<>();


        // Seven buckets keyed by day of month without leading zeros, starting at the host's start
        // date.
        LinkedHashMap<String, Long> map = new LinkedHashMap<>(7);
        Calendar cal = Calendar.getInstance();
        cal.setTime(host.getStartDate());
        final int days = 7;
        for (int i = 0; i < days; i++) {
            map.put(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 0L);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        String timeFor;
        String[] timeForArray = null;
        final int colDuration = data.getColumnIndex("sum_of_time");
        final int colTimeFor = data.getColumnIndex("time_for");

        while (data.moveToNext()) {
            timeFor = data.getString(colTimeFor);
            timeForArray = timeFor.split("-");
            // Only the last "-" part, the day, is kept, so rows are matched by day of month alone;
            // a value with no "-" is parsed whole.
            timeFor = String.valueOf(Integer.parseInt(timeForArray[timeForArray.length - 1]));
            Long time = map.get(timeFor);
            if (time == null) {
                time = 0L;
            }
            map.put(timeFor, time + data.getLong(colDuration));
        }

        // Labels come from UsageStatsQuery.getWeekdays(), not from the bucket dates.
        xAxis = UsageStatsQuery.getInstance(context).getWeekdays();
        showChartData(xAxis, statsList, map);


    }

    protected abstract void reloadData();

    protected abstract void showChartData(String[] xAxis, ArrayList<BarEntry> statsList, LinkedHashMap<String, Long> map);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; any RESULT_OK reloads, and every other result leaves the
        // data unchanged.
        if (resultCode == Activity.RESULT_OK) {
            reloadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This assumes the object from getParentFragment() implements TimelineHost. Anything else throws
        // ClassCastException here.
        super.onCreate(savedInstanceState);
        host = (TimelineHost) getParentFragment();
    }

    @Override
    public void onConfirm() {
        AnalyticsTracker.logEventWithLabel(MainActivity.class.getSimpleName(), "CLEAR_DATA_CLEAR");
        // Both deletes are asynchronous, and this method does not reload the chart.
        AppUsageStore appUsageStore = AppUsageStore.getInstance(requireContext());
        if (allApps) {
            appUsageStore.deleteAllAsync();
        } else {
            final Bundle bundle = getArguments();
            appUsageStore.deleteByPackageAsync(bundle.getString("package_name"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or by other fragments before inflating this
        // fragment's menu.
        menu.clear();

        // The timeline page gets the calendar menu. For a single app, the items move into overflow.
        if (this instanceof UsageTimelineFragment) {
            inflater.inflate(R.menu.timeline, menu);
            if (!allApps) {
                menu.findItem(R.id.action_cal).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        } else {
            inflater.inflate(R.menu.clear, menu);
            if (!allApps) {
                menu.findItem(R.id.action_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

    }

    @Override
    public void onCancel() {
        AnalyticsTracker.logEventWithLabel(MainActivity.class.getSimpleName(), "CLEAR_DATA_DISMISS");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_clear:
                AnalyticsTracker.logEventWithLabel(MainActivity.class.getSimpleName(), "CLEAR_DATA");
                // Labels are passed as cancel then delete, matching newInstance's
                // negative-then-positive order. This fragment is the listener, so a tap ends in
                // onConfirm or onCancel.
                ConfirmDialogFragment.newInstance(R.string.confirm_delete, allApps ? R.string.confirm_delete_content :
                                R.string.confirm_delete_content_app, R.string.cancel,
                        R.string.delete, this).show(getParentFragmentManager(), "pd");
                return true;


            case R.id.action_filter:
                Intent intent = new Intent(getActivity(), ExcludeAppsActivity.class);
                // Request code 1; the result comes back through onActivityResult.
                startActivityForResult(intent, 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            // A new weak reference is handed over on each resume, so the host can call back
            // without keeping this fragment alive.
            host.attachTimeline(new WeakReference<>(this));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);


        dashboardArgs = DashboardFragmentArgs.fromBundle(getArguments());
        String name = dashboardArgs.getPackageName();
        // The package name is the text "null" when none was given, so comparing with that string,
        // not a null check, means all apps.
        if (!"null".equals(name)) {
            allApps = false;
            packageName = name;
        }
        // "dd/MM" in the default locale; it is only used for the labels in fillDailyBuckets.
        dateFormat = new SimpleDateFormat("dd/MM");
    }


    /**
     * Contract the parent fragment must meet, since onCreate casts getParentFragment() to it. It
     * supplies the start date and day count used for bucketing and receives this fragment on
     * resume.
     */
    public interface TimelineHost {

        int getPrimaryColor();

        void attachTimeline(WeakReference<TimelineFragment> timelineFragment);

        Date getStartDate();

        int getDayCount();

        int getFilterType();

        int getOffset();

        Date getEndDate();

    }
}
