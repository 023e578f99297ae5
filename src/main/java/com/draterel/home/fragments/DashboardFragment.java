/*
 * Runs the usage-statistics screen: a horizontal tab strip, a ViewPager2 of report pages, and a
 * date bar with back and forward buttons and a label that opens a range menu. The range is held in
 * startCalendar and endCalendar, with an exclusive end and both ends pinned to the usage reset
 * time, and it is derived from filterType and offset. Each change recomputes the range, relabels
 * it, asks the attached TimelineFragment to reload, and updates the forward button. Child pages
 * read the range through the TimelineHost getters. The state is restored from the saved bundle or,
 * on a fresh view, from the navigation arguments.
 */
package com.draterel.home.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.kidzoye.parentalcontrol.R;
import com.draterel.application.DrateRelApplication;
import com.draterel.home.activity.MainActivity;
import com.draterel.home.fragments.TimelineFragment.TimelineHost;
import com.draterel.profile.AppProfileActivity;
import com.draterel.view.BaseActivity;
import app.list.DashboardFragmentArgs;
import app.popup.OptionItem;
import app.popup.PopupMenuAdapter;
import ui2.CenterSnapHelper;
import tabs.StatsTabsAdapter;
import app.util.AnalyticsTracker;
import app.util.AppRepository;
import app.util.PreferenceStore;
import app.util.UsageStatsQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DashboardFragment extends BaseDrateRelFragment implements View.OnClickListener, TimelineHost, DatePickerDialog.OnDateSetListener {


    /**
     * offset counts periods away from the current one (0 is the current period, -1 the one
     * before). filterType picks the period kind (0 day, 1 week, 2 month, 4 custom). dayDiff is the
     * custom span length in days, used to shift custom ranges and returned by getDayCount.
     */
    private int offset, filterType, dayDiff;
    /**
     * Held weakly so this fragment does not keep a gone timeline page alive; it is set through
     * attachTimeline.
     */
    private WeakReference<TimelineFragment> listener;
    private View filterView;
    private TextView rangeLabel, nextActionView;
    private AppCompatImageButton forwardButton;
    private ViewPager2 viewPager;
    /**
     * Half-open range: the start is the reset time on the first day, and the end is the reset time
     * on the day after the last.
     */
    private Calendar startCalendar, endCalendar;
    /**
     * True when the arguments name a package, which switches to the three-page single-app layout.
     */
    private boolean isProfileMode;
    private int primaryColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_fragment_dashboard, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view rebuilt on the way back opens on the page that was left.
        getArguments().putInt("target_fragment", viewPager.getCurrentItem());
        // nextActionView belongs to the activity rather than this view, so it is hidden here to
        // leave no add-limit action behind.
        if (nextActionView != null)
            nextActionView.setVisibility(View.GONE);
    }

    /**
     * The picked fields are set on calendars that still carry the current time of day, so diffDays
     * is the whole days between them; for example, the 3rd to the 9th gives 6. A reversed range is
     * dropped. A one-day pick becomes day filter 0, a longer one becomes custom filter 4, and the
     * end then moves one day so that it stays exclusive.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, monthOfYear);
        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, yearEnd);
        endCalendar.set(Calendar.MONTH, monthOfYearEnd);
        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonthEnd);
        int diffDays = (int) TimeUnit.MILLISECONDS.toDays(endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis());
        if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis() || diffDays <= -1)
            //user has selected a invalid range. Ignore it
            return;
        this.startCalendar = startCalendar;
        this.endCalendar = endCalendar;
        // Pins both ends to the reset time before the end is advanced, so later shifts step in
        // whole days.
        syncCalendarTimes();
        offset = 0;
        this.dayDiff = diffDays;
        // For a single day, offset becomes that day's distance from now, so back and forward then
        // step day by day from the picked date.
        if (diffDays == 0) {
            //same day
            long today = Calendar.getInstance().getTimeInMillis();
            if (startCalendar.getTimeInMillis() == today)
                offset = 0;
            else
                offset = startCalendar.getTimeInMillis() < today ? (int) (TimeUnit.MILLISECONDS.toDays(startCalendar.getTimeInMillis() - today)) : (int) (TimeUnit.MILLISECONDS.toDays(startCalendar.getTimeInMillis() - today));
            filterType = 0;
        } else {
            filterType = 4;
        }
        // Makes the end exclusive: a pick of the 3rd to the 9th now ends at the reset time on the
        // 10th, while dayDiff stays 6.
        endCalendar.add(Calendar.DATE, 1);
        updateRangeLabel();
        notifyListenerRefresh();
        updateForwardButton();
    }

    @Override
    public void onClick(View v) {
        // Forward and back step offset by one period and recompute the range. action_next opens
        // the app profile screen carrying this fragment's arguments. Any other clicked view, which
        // is the range label, opens the range menu.
        switch (v.getId()) {
            case R.id.fwd:
                // Forward is disabled at offset 0, so this always moves back toward the current
                // period.
                offset++;
                applyFilter(false);
                break;
            case R.id.back:
                offset--;
                // isBack matters only to the custom filter, which shifts by its own span instead
                // of reading offset.
                applyFilter(true);
                break;
            case R.id.action_next: {
                AnalyticsTracker.logEvent("STATS_CREATE_PROFILE");
                Intent intent = new Intent(getActivity(), AppProfileActivity.class);
                Bundle bundle = getArguments();
                if (bundle != null)
                    intent.putExtras(bundle);
                startActivity(intent);
                break;
            }

            default:
                // This branch handles the range label. The popup rows are matched by position in
                // onFilterSelected, so their order must stay in step with the switch cases there.
                final ListPopupWindow popUpWindow = new ListPopupWindow(context);
                popUpWindow.setOnItemClickListener((parent, view, position, id) -> onFilterSelected(popUpWindow, parent, view, position, id));
                List<OptionItem> actionItems = new ArrayList<>();
                actionItems.add(new OptionItem(R.string.today, -1));
                actionItems.add(new OptionItem(R.string.yesterday, -1));
                actionItems.add(new OptionItem(R.string.this_week, -1));
                actionItems.add(new OptionItem(R.string.this_month, -1));
                BaseActivity activity = ((BaseActivity) getActivity());
                // Without an activity the custom row is left out. For users who are not pro it
                // carries the pro icon.
                if (activity != null)
                    actionItems.add(new OptionItem(R.string.custom, DrateRelApplication.isProUser() ? -1 : R.drawable.ic_pro));
                PopupMenuAdapter adapter = new PopupMenuAdapter(actionItems, R.layout.pop_item);
                popUpWindow.setAnchorView(v);
                popUpWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_popup));
                popUpWindow.setAdapter(adapter);
                popUpWindow.setWidth((int) getResources().getDimension(R.dimen.popup_width));
                popUpWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popUpWindow.show();
                break;
        }
    }

    /**
     * Maps the popup row position to a filter. When no timeline was ever attached, nothing happens
     * and the popup stays open. When the attached one is gone, the popup closes but the choice is
     * ignored. Rows 0 to 3 set filterType and offset and then recompute. Row 4 opens the range
     * picker for pro users, or the pro prompt for everyone else.
     */
    private void onFilterSelected(ListPopupWindow popUpWindow, AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            TimelineFragment timelineFragment = listener.get();
            popUpWindow.dismiss();
            if (timelineFragment != null)
                switch (position) {
                    case 0:
                        filterType = 0;
                        offset = 0;
                        applyFilter(false);
                        AnalyticsTracker.logEvent("STATS_TODAY");
                        break;
                    case 1:
                        filterType = 0;
                        offset = -1;
                        applyFilter(false);
                        AnalyticsTracker.logEvent("STATS_YESTERDAY");
                        break;
                    case 2:
                        filterType = 1;
                        offset = 0;
                        applyFilter(false);
                        AnalyticsTracker.logEvent("STATS_WEEK");
                        break;
                    case 3:
                        filterType = 2;
                        offset = 0;
                        applyFilter(false);
                        AnalyticsTracker.logEvent("STATS_MONTH");
                        break;
                    case 4:
                        BaseActivity activity = ((BaseActivity) getActivity());
                        if (activity != null) {
                            if (DrateRelApplication.isProUser()) {
                                // The picker preselects the last included day, one day before the
                                // exclusive end; a range ending on the 10th preselects the 9th.
                                Calendar yesterdayCalender = Calendar.getInstance();
                                yesterdayCalender.setTimeInMillis(endCalendar.getTimeInMillis());
                                yesterdayCalender.add(Calendar.DATE, -1);
                                DatePickerDialog dpd = DatePickerDialog.newInstance(
                                        this,
                                        startCalendar.get(Calendar.YEAR),
                                        startCalendar.get(Calendar.MONTH),
                                        startCalendar.get(Calendar.DAY_OF_MONTH),
                                        yesterdayCalender.get(Calendar.YEAR),
                                        yesterdayCalender.get(Calendar.MONTH),
                                        yesterdayCalender.get(Calendar.DAY_OF_MONTH)
                                );
                                Calendar today = Calendar.getInstance();
                                // Limits picks to today or earlier, within the previous and
                                // current year.
                                dpd.setMaxDate(today);
                                dpd.setYearRange(today.get(Calendar.YEAR) - 1, today.get(Calendar.YEAR));
                                dpd.setThemeDark(PreferenceStore.getInstance(requireContext()).isDarkMode());
                                dpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
                                AnalyticsTracker.logEvent("STATS_CUSTOM");
                            } else {
                                activity.showProRequired(R.string.screen_time_pro);
                                AnalyticsTracker.logEvent("STATS_CUSTOM_PRO");
                            }
                        }
                        break;
                }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once the view exists, since the pager and both calendars are first set in
        // onViewCreated.
        if (viewPager != null) {
            outState.putInt("targetFragment", viewPager.getCurrentItem());
            outState.putLong("calenderStart", startCalendar.getTimeInMillis());
            outState.putLong("calenderEnd", endCalendar.getTimeInMillis());
            outState.putInt("filterType", filterType);
            outState.putInt("diffDay", dayDiff);
            outState.putInt("valueToAdd", offset);
        }
    }

    /**
     * Order matters here. The range comes first from saved state, then from the arguments in
     * profile mode, and otherwise is set to today. The label is set before the tabs, the pager and
     * the forward button read the same state. Saved state wins over the arguments for both the
     * page and the range.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterView = view.findViewById(R.id.stats_filter);
        rangeLabel = view.findViewById(R.id.selector);
        rangeLabel.setOnClickListener(this);
        viewPager = view.findViewById(R.id.pager);

        DashboardFragmentArgs mWrapper = DashboardFragmentArgs.fromBundle(getArguments());
        // Profile mode is on unless the package argument is the literal string "null".
        isProfileMode = !"null".equals(mWrapper.getPackageName());


        int targetFragment = 0;
        if (savedInstanceState != null) {
            targetFragment = savedInstanceState.getInt("targetFragment");
            startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(savedInstanceState.getLong("calenderStart"));
            endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(savedInstanceState.getLong("calenderEnd"));
            offset = savedInstanceState.getInt("valueToAdd");
            filterType = savedInstanceState.getInt("filterType");
            dayDiff = savedInstanceState.getInt("diffDay");
        } else {
            targetFragment = mWrapper.getTargetFragment();
        }
        if (isProfileMode) {
            String profilePackage = mWrapper.getPackageName();
            primaryColor = ContextCompat.getColor(context, R.color.color_primary);
            // For package type 0 the accent is the dominant colour of the app's icon, falling back
            // to the theme primary colour.
            if (mWrapper.getPackageType() == 0) {
                primaryColor = Palette.from(AppRepository.getInstance(context).getAppIcon(profilePackage)).generate().getDominantColor(primaryColor);
            }
            nextActionView = getActivity().findViewById(R.id.action_next);
            // One fixed package gets no add-limit action; every other app shows it and routes its
            // clicks to onClick.
            if ("com.kidzoye.parentalcontrol".equals(profilePackage)) {
                nextActionView.setVisibility(View.GONE);
            } else {
                nextActionView.setVisibility(View.VISIBLE);
                nextActionView.setText(R.string.add_limit);
                nextActionView.setOnClickListener(this);
            }
            // On a fresh profile view the range and filter come from the arguments; a restored
            // view already read them above.
            if (savedInstanceState == null) {
                startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(mWrapper.getCalenderStart());
                endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(mWrapper.getCalenderEnd());
                offset = mWrapper.getValueToAdd();
                filterType = mWrapper.getFilterType();
                dayDiff = mWrapper.getDiffDay();
            }
        } else if (startCalendar == null) {
            // Outside profile mode a fresh start shows today, because offset defaults to 0. In
            // profile mode the range comes from the arguments instead. A view rebuilt on the way
            // back from an app's report keeps the range that was chosen.
            setDayRange();
        }
        updateRangeLabel();


        RecyclerView itemsRecyclerView = view.findViewById(R.id.options_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        SnapHelper snapHelper = new CenterSnapHelper();
        itemsRecyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(itemsRecyclerView);
        StatsTabsAdapter adapter;
        // Tab labels must line up with the pages DashboardPagerAdapter creates: three in profile
        // mode and five otherwise.
        if (isProfileMode)
            adapter = new StatsTabsAdapter(new int[]{
                    R.string.usage_stat,
                    R.string.app_launches,
                    R.string.usage_timeline});
        else
            adapter = new StatsTabsAdapter(new int[]{
                    R.string.usage_stat,
                    R.string.app_launches,
                    R.string.browsing_time,
                    R.string.screen_unlocks_title,
                    R.string.usage_timeline
            });
        itemsRecyclerView.setAdapter(adapter);

        adapter.attachViewPager(viewPager);

        forwardButton = view.findViewById(R.id.fwd);
        forwardButton.setOnClickListener(this);
        // Runs after offset is restored, so a restored past range leaves forward enabled.
        updateForwardButton();

        view.findViewById(R.id.back).setOnClickListener(this);

        // Each page change shows or hides the date bar for the page selected.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateFilterVisibility(position);
            }
        });

        DashboardPagerAdapter pagerAdapter = new DashboardPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        final int finalTargetFragment = targetFragment;
        // The jump to the wanted page is posted 100 ms later instead of being made at once;
        // passing false skips the scroll animation.
        new Handler().postDelayed(() -> scrollToPage(finalTargetFragment), 100);
    }

    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        // Returns the host MainActivity's pool, or null while the fragment has no activity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            return activity.getRecycledViewPool();
        return null;
    }

    private void scrollToPage(int page) {
        viewPager.setCurrentItem(page, false);
    }

    /**
     * Moves both ends to the reset hour and minute of their own date, so a day runs from reset to
     * reset. For example, with a 04:00 reset, today runs from 04:00 today to 04:00 tomorrow. Dates
     * are kept, so callers set the dates first.
     */
    private void syncCalendarTimes() {
        UsageStatsQuery query = UsageStatsQuery.getInstance(context);
        startCalendar.set(Calendar.HOUR_OF_DAY, query.getResetHour());
        startCalendar.set(Calendar.MINUTE, query.getResetMinute());
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        endCalendar.set(Calendar.HOUR_OF_DAY, query.getResetHour());
        endCalendar.set(Calendar.MINUTE, query.getResetMinute());
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Builds pages on demand, and each page gets this fragment's argument bundle, the one
     * onDestroyView writes the current page into.
     */
    class DashboardPagerAdapter extends FragmentStateAdapter {

        DashboardPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            // 3 pages in profile mode, 5 otherwise
            return isProfileMode ? 3 : 5;
        }

        @Override
        public Fragment createFragment(int position) {
            if (isProfileMode) {
                return createFallbackFragment(position);
            }
            return createStatsFragment(position);
        }

        /**
         * Positions 0 to 3 are fixed, and any other position gives the timeline. This order must
         * match the tab labels and the last index in updateFilterVisibility.
         */
        private Fragment createStatsFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new StatsFragment();
                    break;
                case 1:
                    fragment = new LaunchFragment();
                    break;
                case 2:
                    fragment = new BrowsingTimeFragment();
                    break;
                case 3:
                    fragment = new ScreenUnlockFragment();
                    break;
                default:
                    fragment = new UsageTimelineFragment();
            }
            fragment.setArguments(getArguments());
            return fragment;
        }

        /**
         * Profile mode keeps stats and launches and puts the timeline at position 2, with no
         * browsing or unlock pages.
         */
        private Fragment createFallbackFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new StatsFragment();
                    break;
                case 1:
                    fragment = new LaunchFragment();
                    break;
                default:
                    fragment = new UsageTimelineFragment();
            }
            fragment.setArguments(getArguments());
            return fragment;
        }
    }

    private void updateForwardButton() {
        // Offset 0 is the current period, so stepping forward stops there.
        forwardButton.setEnabled(offset != 0);
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void attachTimeline(WeakReference<TimelineFragment> listener) {
        this.listener = listener;
    }

    @Override
    public Date getStartDate() {
        return startCalendar.getTime();
    }

    @Override
    public Date getEndDate() {
        return endCalendar.getTime();
    }

    /**
     * Set by custom picks (days between first and last, so 0 for one day) and by the month filter
     * (days in the month); other filters leave it unchanged.
     */
    @Override
    public int getDayCount() {
        return dayDiff;
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * 0 day, 1 week, 2 month, 4 custom.
     */
    @Override
    public int getFilterType() {
        return filterType;
    }

    /**
     * Named labels appear only for the current day, week or month, and for yesterday. Any other
     * single day shows its date with the year, and any other span shows a formatted start-to-end
     * range.
     */
    private void updateRangeLabel() {
        if (filterType == 0) {
            if (offset == 0) {
                rangeLabel.setText(R.string.today);
            } else if (offset == -1) {
                rangeLabel.setText(R.string.yesterday);
            } else {

                rangeLabel.setText(DateUtils.formatDateTime(context, startCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR));
            }
        } else if (filterType == 1 && offset == 0) {
            rangeLabel.setText(R.string.this_week);
        } else if (filterType == 2 && offset == 0) {
            rangeLabel.setText(R.string.this_month);
        } else {
            rangeLabel.setText(DateUtils.formatDateRange(context, startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR));
        }
    }

    private void updateFilterVisibility(int position) {
        // The last page (usage timeline) has no date filter
        if (isProfileMode && position == 2 || !isProfileMode && position == 4) {
            filterView.setVisibility(View.GONE);
        } else {
            filterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Apply filter handling day, week, month and custom range calculations
     */
    private void applyFilter(boolean isBack) {
        // Each branch rebuilds the range from offset, except custom, which moves the current
        // range. A filterType matching no case keeps the range, but it is still relabelled and
        // reloaded.
        switch (filterType) {
            case 0:
                // Day filter (Today, Yesterday, custom single-day)
                setDayRange();
                break;
            case 1:
                // Week filter
                setWeekRange();
                break;
            case 2:
                // Month filter
                setMonthRange();
                break;
            case 4:
                // Custom range filter
                shiftCustomRange(isBack);
                break;
        }
        updateRangeLabel();
        notifyListenerRefresh();
        updateForwardButton();
    }


    /**
     * Move the custom date range one span backward or forward
     */
    private void shiftCustomRange(boolean isBack) {
        // The new range touches the old one and spans dayDiff + 1 days. With dayDiff 6, stepping
        // back from June 3 to June 10 (exclusive) gives May 27 to June 3, and forward gives June
        // 10 to June 17.
        if (isBack) {
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            startCalendar.add(Calendar.DATE, -(dayDiff + 1));
        } else {
            startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
            endCalendar.add(Calendar.DATE, dayDiff + 1);
        }
        // Keeps both ends on the reset time after the date arithmetic.
        syncCalendarTimes();
    }

    /**
     * Calculate day range based on offset
     */
    private void setDayRange() {
        // Counts days from now, so offset -1 gives yesterday's reset time up to today's.
        startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.DATE, offset);
        endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DATE, offset + 1);
        syncCalendarTimes();
    }

    /**
     * Calculate week range based on offset
     */
    private void setWeekRange() {
        // Starts on the locale's first day of the current week, steps offset weeks, and ends seven
        // days later.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar.getFirstDayOfWeek());
        startCalendar.add(Calendar.WEEK_OF_MONTH, offset);
        endCalendar = Calendar.getInstance();
        endCalendar.setTime(startCalendar.getTime());
        endCalendar.add(Calendar.DATE, 7);
        syncCalendarTimes();
    }

    /**
     * Calculate month range based on offset
     */
    private void setMonthRange() {
        // The start is day 1 of the month that lies offset months away. The end is the day after
        // that month's last day, and dayDiff becomes the month's length. For example, offset -1 in
        // March gives February 1 to March 1 with dayDiff 28 in a non-leap year.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.DATE, startCalendar.getActualMinimum(Calendar.DATE));
        startCalendar.add(Calendar.MONTH, offset);
        endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.MONTH, offset);
        int lastDayOfTheMonth = endCalendar.getActualMaximum(Calendar.DATE);
        endCalendar.set(Calendar.DATE, lastDayOfTheMonth);
        endCalendar.add(Calendar.DATE, 1);
        dayDiff = lastDayOfTheMonth;
        syncCalendarTimes();
    }

    /**
     * Notify listener that date range has changed
     */
    private void notifyListenerRefresh() {
        // Only the attached timeline reloads, and only while it is still alive.
        TimelineFragment timelineInterface = listener.get();
        if (timelineInterface != null)
            timelineInterface.reloadData();
    }
}
