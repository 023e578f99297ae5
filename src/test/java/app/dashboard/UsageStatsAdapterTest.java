package app.dashboard;

import static com.draterel.home.fragments.ReportFixtures.MINUTE;
import static com.draterel.home.fragments.ReportFixtures.excludedApps;
import static com.draterel.home.fragments.ReportFixtures.list;
import static com.draterel.home.fragments.ReportFixtures.openReport;
import static com.draterel.home.fragments.ReportFixtures.page;
import static com.draterel.home.fragments.ReportFixtures.report;
import static com.draterel.home.fragments.ReportFixtures.row;
import static com.draterel.home.fragments.ReportFixtures.rows;
import static com.draterel.home.fragments.ReportFixtures.settle;
import static com.draterel.home.fragments.ReportFixtures.usage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.preference.PreferenceManager;

import com.draterel.home.activity.MainActivity;
import com.draterel.home.fragments.ReportFixtures;
import com.draterel.profile.AppProfileActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Arrays;

/**
 * The rows of the report's lists: their popup (exclude the app from the stats, or add a limit to
 * it) and their tap, which opens the app's own report.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsAdapterTest {

    /**
     * Row 0 is the total. Beta, with more time, comes at row 1 and alpha at row 2; the popup tests
     * below rely on that order.
     */
    private static MainActivity reportOfTwoApps(Application app) throws Exception {
        long now = System.currentTimeMillis();
        usage(app, "com.example.alpha", 10, now - MINUTE, false);
        usage(app, "com.example.beta", 20, now - 2 * MINUTE, false);
        return openReport(0);
    }

    /**
     * Item 0 of the popup excludes the app and item 1 opens its limits.
     */
    private static void popup(MainActivity activity, int row, int item) throws Exception {
        row(list(activity, 0), row).findViewById(R.id.exclude).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item);
        settle();
    }

    @Test
    public void excludeHidesAppAndKeepsEarlierExclusions() throws Exception {
        Application app = ReportFixtures.fresh(null);
        MainActivity activity = reportOfTwoApps(app);
        // an exclusion saved meanwhile by the exclude screen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("excluded_apps", "com.example.gamma").commit();

        popup(activity, 1, 0);
        assertEquals("com.example.gamma,com.example.beta", excludedApps(app));
        // With beta gone, the total falls to alpha's 10m.
        assertEquals(Arrays.asList("Time spent on screen|10m", "Alpha|10m"), rows(list(activity, 0)));
    }

    @Test
    public void addLimitOpensTheAppsLimits() throws Exception {
        Application app = ReportFixtures.fresh(null);
        MainActivity activity = reportOfTwoApps(app);
        popup(activity, 2, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.alpha", started.getStringExtra("package_name"));
    }

    @Test
    public void sessionsOfNoTimeListTheirAppsWithEmptyBars() throws Exception {
        Application app = ReportFixtures.fresh(null);
        // A session of no time still gives a row, with its bar at 0.
        usage(app, "com.example.alpha", 0, System.currentTimeMillis() - MINUTE, false);
        MainActivity activity = openReport(0);
        View alpha = row(list(activity, 0), 1);
        assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.title)).getText().toString());
        assertEquals(0, ((ProgressBar) alpha.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void rowsScrolledAwayOnOnePageAreNotReusedByAnother() throws Exception {
        Application app = ReportFixtures.fresh(null);
        // Twelve apps overflow the 400 px list so it can scroll. Using i + 1 keeps every time
        // above zero.
        for (int i = 0; i < 12; i++) {
            usage(app, "com.example.app" + i, i + 1, System.currentTimeMillis() - MINUTE, false);
        }
        MainActivity activity = openReport(0);
        RecyclerView time = ((Fragment) page(activity, 0)).getView().findViewById(R.id.recyclerview);
        // Scrolling the time page pushes its rows out of view. If the pages shared a pool, the
        // launch page could take those rows with time-page content.
        for (int i = 0; i < 20; i++) {
            // Each round measures and lays out the list at 480x400 px, so the scroll acts on a
            // laid-out list.
            time.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            time.layout(0, 0, 480, 400);
            time.scrollBy(0, 200);
        }
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        settle();

        RecyclerView launches = list(activity, 1);
        assertEquals("App launch count", ((TextView) row(launches, 0).findViewById(R.id.overline)).getText().toString());
        String app1 = ((TextView) row(launches, 1).findViewById(R.id.title)).getText().toString();
        row(launches, 1).performClick();
        settle();
        assertEquals(app1, report(activity).getArguments().getString("package_name"));
        // 1 is the launch page's index in the pager used above.
        assertEquals(1, report(activity).getArguments().getInt("target_fragment"));
    }
}
