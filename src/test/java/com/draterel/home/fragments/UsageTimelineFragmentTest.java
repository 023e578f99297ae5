package com.draterel.home.fragments;

import static com.draterel.home.fragments.ReportFixtures.MINUTE;
import static com.draterel.home.fragments.ReportFixtures.list;
import static com.draterel.home.fragments.ReportFixtures.openReport;
import static com.draterel.home.fragments.ReportFixtures.page;
import static com.draterel.home.fragments.ReportFixtures.report;
import static com.draterel.home.fragments.ReportFixtures.row;
import static com.draterel.home.fragments.ReportFixtures.settle;
import static com.draterel.home.fragments.ReportFixtures.usage;
import static com.draterel.home.fragments.ReportFixtures.usageRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The timeline page: sessions newest first, tap, multi-select delete, date filter, expand.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageTimelineFragmentTest {

    /**
     * Reads the title of every adapter position, in list order.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void sessionsNewestFirstDeleteSelectedAndOpenApp() throws Exception {
        Application app = ReportFixtures.fresh(null);
        long now = System.currentTimeMillis();
        // Sessions were 60, 30 and 5 minutes ago. The two alpha sessions stay separate rows, with
        // the 5-minute one at row 0.
        usage(app, "com.example.alpha", 10, now - 60 * MINUTE, false);
        usage(app, "com.example.beta", 20, now - 30 * MINUTE, false);
        usage(app, "com.example.alpha", 5, now - 5 * MINUTE, false);
        MainActivity activity = openReport(4);
        RecyclerView timeline = list(activity, 4);
        assertEquals(Arrays.asList("Alpha", "Beta", "Alpha"), titles(timeline));

        // The long press starts selection with Beta, and the plain tap adds row 2, the older alpha
        // session. Deleting leaves only the newest alpha session.
        row(timeline, 1).performLongClick();
        row(timeline, 2).performClick();
        // AppCompat keeps the running action mode in its delegate's private mActionMode field.
        ActionMode mode = ReflectionHelpers.getField(activity.getDelegate(), "mActionMode");
        Menu menu = mode.getMenu();
        assertEquals("Delete", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        settle();
        assertEquals(1, usageRows(app, null));
        assertEquals(Arrays.asList("Alpha"), titles(list(activity, 4)));

        // Outside selection a tap opens that app's report on page 2, with its package as the
        // argument.
        row(list(activity, 4), 0).performClick();
        settle();
        assertEquals("com.example.alpha", report(activity).getArguments().getString("package_name"));
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void longPressWhileSelectingKeepsTheSelection() throws Exception {
        Application app = ReportFixtures.fresh(null);
        usage(app, "com.example.alpha", 10, System.currentTimeMillis() - MINUTE, false);
        MainActivity activity = openReport(4);
        // A second long press on a row that is already selected must not unselect it. Delete then
        // removes the only session.
        row(list(activity, 4), 0).performLongClick();
        row(list(activity, 4), 0).performLongClick();
        ActionMode mode = ReflectionHelpers.getField(activity.getDelegate(), "mActionMode");
        mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0);
        settle();
        assertEquals(0, usageRows(app, null));
    }

    @Test
    public void pickedDatesLimitTheSessions() throws Exception {
        Application app = ReportFixtures.fresh(null);
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DATE, -3);
        // Noon three days ago falls on that date whatever the current time is. Beta's session is
        // now, so it is outside the picked day.
        threeDaysAgo.set(Calendar.HOUR_OF_DAY, 12);
        usage(app, "com.example.alpha", 10, threeDaysAgo.getTimeInMillis(), false);
        usage(app, "com.example.beta", 10, System.currentTimeMillis(), false);
        MainActivity activity = openReport(4);
        shadowOf(activity).clickMenuItem(R.id.action_cal);
        settle();
        // The picker is on the framework fragment manager, not the support one.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("Timepickerdialog"));

        int y = threeDaysAgo.get(Calendar.YEAR), m = threeDaysAgo.get(Calendar.MONTH), d = threeDaysAgo.get(Calendar.DATE);
        ((UsageTimelineFragment) page(activity, 4)).onDateSet(null, y, m, d, y, m, d);
        settle();
        assertEquals(Arrays.asList("Alpha"), titles(list(activity, 4)));
    }

    @Test
    public void expandShowsSitesVisitedInBrowser() throws Exception {
        Application app = ReportFixtures.fresh(null);
        long now = System.currentTimeMillis();
        usage(app, "com.example.alpha", 10, now - 60 * MINUTE, false);
        // The two site visits at 40 and 35 minutes come before the browser session at 30 minutes.
        // They show only when that session is expanded.
        usage(app, "example.com", 5, now - 40 * MINUTE, true);
        usage(app, "news.org", 5, now - 35 * MINUTE, true);
        usage(app, "com.android.chrome", 15, now - 30 * MINUTE, false);
        MainActivity activity = openReport(4);
        // The browser row's title is its package name, and the sites are hidden while the row is
        // collapsed.
        assertEquals(Arrays.asList("com.android.chrome", "Alpha"), titles(list(activity, 4)));

        row(list(activity, 4), 0).findViewById(R.id.expend).performClick();
        settle();
        // Expanded, the sites follow the browser row, newest first: news.org at 35 minutes, then
        // example.com at 40.
        assertEquals(Arrays.asList("com.android.chrome", "news.org", "example.com", "Alpha"), titles(list(activity, 4)));
    }

    @Test
    public void excludedAppsAreLeftOut() throws Exception {
        Application app = ReportFixtures.fresh(null);
        // commit() writes the preference synchronously, so it is set before the page loads its
        // list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("excluded_apps", "com.example.beta").commit();
        long now = System.currentTimeMillis();
        usage(app, "com.example.alpha", 10, now - 60 * MINUTE, false);
        usage(app, "com.example.beta", 20, now - 30 * MINUTE, false);
        MainActivity activity = openReport(4);
        assertEquals(Arrays.asList("Alpha"), titles(list(activity, 4)));
    }
}
