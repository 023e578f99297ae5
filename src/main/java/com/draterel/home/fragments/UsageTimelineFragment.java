/*
 * Lists usage rows of one row type, newest first, in a cursor-backed timeline. The single loader
 * builds its selection in onCreateLoader from three sources: the excluded-apps preference or the
 * chosen package, an optional date range set with the picker, and an optional expanded row carried
 * in the loader args. The date picker and expand clicks only store state and restart the loader.
 * onLoadFinished hands each cursor to the adapter.
 */
package com.draterel.home.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.github.mikephil.charting.data.BarEntry;
import com.kidzoye.parentalcontrol.R;
import com.draterel.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import app.applock.UsageContract;
import app.dashboard.UsageTimelineAdapter;
import app.util.AnalyticsTracker;
import app.util.Logger;
import app.util.PreferenceStore;

public class UsageTimelineFragment extends TimelineFragment implements DatePickerDialog.OnDateSetListener, UsageTimelineAdapter.ExpandListener {


    /**
     * -1 means no range has been picked; only endYear is tested before filtering by date.
     */
    private int startYear = -1;
    private int startMonth;
    private int startDay;
    private int endYear = -1;
    private int endMonth;
    private int endDay;
    private UsageTimelineAdapter timelineAdapter;

    /**
     * The row type shown, taken from the dashboard arguments; when it is 1 the adapter also gets a
     * flag in onViewCreated.
     */
    private int getUsageType() {
        return dashboardArgs.getPackageType();
    }

    /**
     * The picker opens on today's date; the chosen range arrives in onDateSet.
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog cdp = DatePickerDialog.newInstance(
                UsageTimelineFragment.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        cdp.setThemeDark(PreferenceStore.getInstance(requireContext()).isDarkMode());
        cdp.show(getActivity().getFragmentManager(), "Timepickerdialog");
        AnalyticsTracker.logEvent("TIMLINE_SHOW_CALENDER");
    }


    /**
     * No chart is drawn here; the timeline is a list filled from the cursor.
     */
    @Override
    protected void showChartData(String[] labels, ArrayList<BarEntry> data, LinkedHashMap<String, Long> dataPoints) {
    }

    @Override
    protected void reloadData() {
        LoaderManager.getInstance(this).restartLoader(getAppLoaderId(), null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // There is only one loader, so every cursor goes to the adapter.
        timelineAdapter.swapCursor(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == getAppLoaderId()) {
            final StringBuilder selection = new StringBuilder();
            String[] selectionArgs;
            // With a chosen package the excluded-apps list is skipped, and the package is bound
            // later as the only argument.
            boolean filterAppInSelection = packageName != null;
            if (filterAppInSelection) {
                selectionArgs = null;
            } else {
                final String excludeApps = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("excluded_apps", null);
                if (excludeApps != null) {
                    // "a,b" yields the args {"a","b"} and the text "package_name not in (?,?)".
                    final String[] excludedApps = excludeApps.split(",");
                    selectionArgs = new String[excludedApps.length];
                    selection.append("package_name");
                    selection.append(" not in (");
                    selection.append("?");
                    selectionArgs[0] = excludedApps[0];
                    for (int i = 1; i < excludedApps.length; i++) {
                        selection.append(",?");
                        selectionArgs[i] = excludedApps[i];
                    }
                    selection.append(")");
                } else {
                    selectionArgs = null;
                }
            }
            // Both ends are recomputed on each load from the stored picker fields.
            if (endYear != -1)// start and end time (for time line)
            {
                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, startYear);
                cal.set(Calendar.MONTH, startMonth);
                cal.set(Calendar.DAY_OF_MONTH, startDay);
                // The start is 23:59:59.999 of the day before the chosen start day with a strict >,
                // so the chosen start day is included from its first millisecond.
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
                cal.add(Calendar.DAY_OF_YEAR, -1);
                final Calendar end = Calendar.getInstance();
                end.set(Calendar.YEAR, endYear);
                end.set(Calendar.MONTH, endMonth);
                end.set(Calendar.DAY_OF_MONTH, endDay);
                // The end is 23:59:59.999 of the chosen end day with <=, so the whole end day is
                // included.
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                // Joins the date clause to any excluded-apps clause already written.
                if (selection.length() > 0) {
                    selection.append(" and ");
                }
                selection.append("time_spent_on");
                selection.append(" > ");
                selection.append(cal.getTime().getTime());
                selection.append(" and ");
                selection.append("time_spent_on");
                selection.append(" <= ");
                selection.append(end.getTime().getTime());
            }

            if (selection.length() > 0) {
                selection.append(" and ");
            }
            int type = getUsageType();
            // Used only for type 0 after an expand click. The clause is wrapped in parentheses so
            // the earlier exclusion and date conditions apply to both alternatives.
            if (type == 0 && args != null && args.containsKey("CURRENT_ID")) {
                // also include the entries between the expanded row and the next one
                selection.append("(");
                if (filterAppInSelection) {
                    selectionArgs = new String[1];
                    // This branch takes the package from the loader args, not from the packageName
                    // field.
                    selectionArgs[0] = args.getString("package_name");
                    selection.append("(");
                    selection.append("package_name");
                    selection.append(" = ?");
                    selection.append(" and ");
                    selection.append("type");
                    selection.append(" = ");
                    selection.append(type);
                    selection.append(")");
                } else {
                    selection.append("type");
                    selection.append(" = ");
                    selection.append(type);
                }

                selection.append(" or ");

                // Adds type 1 rows whose _id lies strictly between the two ids: with CURRENT_ID
                // 120 and NEXT_ID 100, that is ids 101 to 119. Since the list is sorted by _id
                // descending, these rows sit between the expanded row and the one below it.
                selection.append("(");
                selection.append("_id");
                selection.append(" < ");
                selection.append(args.getLong("CURRENT_ID"));

                selection.append(" and ");
                selection.append("_id");
                selection.append(" > ");
                selection.append(args.getLong("NEXT_ID"));
                selection.append(" and ");
                selection.append("type");
                selection.append(" = 1 ");
                selection.append(")");

                selection.append(")");

                return new CursorLoader(requireContext(), UsageContract.usageUri, null, selection.toString(),
                        selectionArgs, "_id DESC");
            } else {
                // Without an expanded row the list holds only the current type, limited to the
                // chosen package when one is set.
                if (filterAppInSelection) {
                    selection.append("package_name");
                    selection.append(" = ?");
                    selectionArgs = new String[1];
                    selectionArgs[0] = packageName;
                    selection.append(" and ");
                }
                selection.append("type");
                selection.append(" = ");
                selection.append(type);

                return new CursorLoader(requireContext(), UsageContract.usageUri, null, selection.toString(),
                        selectionArgs, "_id DESC");
            }
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        timelineAdapter.swapCursor(null);
    }


    @Override
    public void onExpandClick(long id, long nextId) {
        // The ids are written into the fragment's own arguments bundle when it has one, so
        // onViewCreated passes them again when the view is rebuilt and the row stays expanded.
        // Otherwise they live only in this one loader restart.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putLong("CURRENT_ID", id);
        args.putLong("NEXT_ID", nextId);
        LoaderManager.getInstance(this).restartLoader(getAppLoaderId(), args, this);
    }


    @Override
    protected boolean shouldAddDivider() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_cal) {
            showDatePicker();
        }
        // Every item still reaches the parent handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int startYear, int startMonth,
                          int startDay, int endYear, int endMonth, int endDay) {
        // Months are stored as the picker gives them and passed unchanged to Calendar.MONTH in
        // onCreateLoader.
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;

        // Null args drop any expanded row, so the new range shows the plain list.
        LoaderManager.getInstance(this).restartLoader(
                getAppLoaderId(), null, this);
        AnalyticsTracker.logEventWithLabel(UsageTimelineFragment.class.getSimpleName(), "FILTER_APPLIED");
    }

    @Override
    protected int getAppLoaderId() {
        return 4;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.log("Time Line");
        super.onViewCreated(view, savedInstanceState);

        // The adapter gets !allApps, a flag for row type 1, and weak references to this fragment
        // (for expand clicks) and to the parent.
        timelineAdapter = new UsageTimelineAdapter((BaseActivity) getActivity(), !allApps, new WeakReference<>(this), dashboardArgs.getPackageType() == 1, new WeakReference<>(((DashboardFragment) getParentFragment())));
        recyclerView.setAdapter(timelineAdapter);
        // Passing the arguments keeps an expanded row from a previous view.
        LoaderManager.getInstance(this).restartLoader(getAppLoaderId(), getArguments(), this);
    }
}
