package com.draterel.home.fragments;

import static com.draterel.home.fragments.ReportFixtures.MINUTE;
import static com.draterel.home.fragments.ReportFixtures.label;
import static com.draterel.home.fragments.ReportFixtures.list;
import static com.draterel.home.fragments.ReportFixtures.openReport;
import static com.draterel.home.fragments.ReportFixtures.pickRange;
import static com.draterel.home.fragments.ReportFixtures.report;
import static com.draterel.home.fragments.ReportFixtures.row;
import static com.draterel.home.fragments.ReportFixtures.rows;
import static com.draterel.home.fragments.ReportFixtures.settle;
import static com.draterel.home.fragments.ReportFixtures.usage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.draterel.Fixtures;
import com.draterel.billing.PremiumActivity;
import com.draterel.home.activity.MainActivity;
import com.draterel.profile.AppProfileActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The usage report and the date ranges it computes, which start at the day's reset time.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * Today at the given hour with minutes, seconds and milliseconds zeroed, so it can equal a
     * range boundary exactly. A reset time of "4:00" gives today at 04:00:00.000.
     */
    private static Calendar at(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Test
    public void reportListsAppsByTimeAndAppReportAddsLimit() throws Exception {
        Application app = ReportFixtures.fresh(null);
        long now = System.currentTimeMillis();
        // Both sessions end minutes ago, so both fall inside today. Alpha has 10 minutes and Beta
        // has 20.
        usage(app, "com.example.alpha", 10, now - MINUTE, false);
        usage(app, "com.example.beta", 20, now - 2 * MINUTE, false);
        MainActivity activity = openReport(0);

        // The all-apps report shows five stat tiles. The single-app report checked below shows
        // three.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.options_rv)).getAdapter().getItemCount());
        assertEquals("Today", label(activity));
        RecyclerView stats = list(activity, 0);
        // The first row is the total, 10m + 20m = 30m. Apps follow ordered by time, most used
        // first.
        assertEquals(Arrays.asList("Time spent on screen|30m", "Beta|20m", "Alpha|10m"), rows(stats));
        View addLimit = activity.findViewById(R.id.action_next);
        // The all-apps report hides "Add limit". Only a single app's report shows it.
        assertEquals(View.GONE, addLimit.getVisibility());

        // Row 0 is the total row, so row 1 is Beta.
        row(stats, 1).performClick();
        settle();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.options_rv)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Time spent on screen|20m"), rows(list(activity, 0)));
        assertEquals(View.VISIBLE, addLimit.getVisibility());
        assertEquals("Add limit", ((TextView) addLimit).getText().toString());
        addLimit.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppProfileActivity.class.getName(), started.getComponent().getClassName());
        // The single-app report hands its package to the profile screen through the "package_name"
        // extra.
        assertEquals("com.example.beta", started.getStringExtra("package_name"));
    }

    @Test
    public void dayRangesStartAtResetTime() throws Exception {
        // With a 4:00 reset, "Today" runs from today 04:00 to tomorrow 04:00.
        ReportFixtures.fresh("4:00");
        MainActivity activity = openReport(0);
        Calendar start = at(4);
        assertEquals(start.getTime(), report(activity).getStartDate());
        start.add(Calendar.DATE, 1);
        assertEquals(start.getTime(), report(activity).getEndDate());

        pickRange(activity, 1);
        assertEquals("Yesterday", label(activity));
        // The calendar stands at tomorrow 04:00, and two days back gives yesterday 04:00.
        start.add(Calendar.DATE, -2);
        assertEquals(start.getTime(), report(activity).getStartDate());
        // Once the range has stepped back from the current day, stepping forward becomes possible.
        assertTrue(activity.findViewById(R.id.fwd).isEnabled());
    }

    @Test
    public void beforeResetTimeTodayIsTheDayBefore() throws Exception {
        Application app = ReportFixtures.fresh("4:00");
        // At local hour 2, the current day began yesterday at 04:00. Alpha ended at 01:00, inside
        // it. Beta ended 23 hours back, at 03:00 yesterday, which is before 04:00, so it is left
        // out.
        Fixtures.localHour(2);
        long now = System.currentTimeMillis();
        usage(app, "com.example.alpha", 10, now - 60 * MINUTE, false);
        usage(app, "com.example.beta", 10, now - 23 * 60 * MINUTE, false);
        MainActivity activity = openReport(0);
        assertEquals(Arrays.asList("Time spent on screen|10m", "Alpha|10m"), rows(list(activity, 0)));
    }

    @Test
    public void weekStartsOnFirstWeekdayAtResetTime() throws Exception {
        ReportFixtures.fresh("4:00");
        MainActivity activity = openReport(0);
        pickRange(activity, 2);
        assertEquals("This week", label(activity));
        Calendar start = at(4);
        // This moves to the locale's first weekday of the current week, still at 04:00. The range
        // ends seven days later.
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        assertEquals(start.getTime(), report(activity).getStartDate());
        start.add(Calendar.DATE, 7);
        assertEquals(start.getTime(), report(activity).getEndDate());
    }

    @Test
    public void monthCoversWholeMonthsAndStepsBack() throws Exception {
        ReportFixtures.fresh("4:00");
        MainActivity activity = openReport(0);
        pickRange(activity, 3);
        assertEquals("This month", label(activity));
        // The current month has no later period, so forward is disabled.
        assertFalse(activity.findViewById(R.id.fwd).isEnabled());
        Calendar start = at(4);
        start.set(Calendar.DATE, 1);
        assertEquals(start.getTime(), report(activity).getStartDate());
        // The day count is the month's length, e.g. 30 for a 30-day month.
        assertEquals(start.getActualMaximum(Calendar.DATE), report(activity).getDayCount());

        activity.findViewById(R.id.back).performClick();
        settle();
        // The previous month ends where the current one starts, on the 1st at 04:00.
        Calendar end = (Calendar) start.clone();
        start.add(Calendar.MONTH, -1);
        assertEquals(start.getTime(), report(activity).getStartDate());
        assertEquals(end.getTime(), report(activity).getEndDate());
        assertEquals(start.getActualMaximum(Calendar.DATE), report(activity).getDayCount());
        assertTrue(activity.findViewById(R.id.fwd).isEnabled());
    }

    @Test
    public void customRangeAsksFreeUserForPro() throws Exception {
        Application app = ReportFixtures.fresh(null);
        MainActivity activity = openReport(0);
        // Row 4 is the custom range. A free user is sent to the premium screen, no date picker
        // opens, and the range stays "Today".
        pickRange(activity, 4);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), started.getComponent().getClassName());
        assertNull(activity.getFragmentManager().findFragmentByTag("Timepickerdialog"));
        assertEquals("Today", label(activity));
    }

    @Test
    public void chosenRangeAndPageSurviveReturnFromAppReport() throws Exception {
        Application app = ReportFixtures.fresh(null);
        usage(app, "com.example.alpha", 10, System.currentTimeMillis() - MINUTE, false);
        MainActivity activity = openReport(0);
        pickRange(activity, 2);
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(4, false);
        settle();
        Date weekStart = report(activity).getStartDate();
        // Alpha is the only app with usage, so the first row of this page opens Alpha's report.
        row(list(activity, 4), 0).performClick();
        settle();
        assertEquals("com.example.alpha", report(activity).getArguments().getString("package_name"));

        // Back must restore both the chosen week and the pager page of the all-apps report.
        activity.onBackPressed();
        settle();
        assertEquals("This week", label(activity));
        assertEquals(weekStart, report(activity).getStartDate());
        assertEquals(4, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
