package com.draterel.home.fragments;

import static com.draterel.home.fragments.ReportFixtures.MINUTE;
import static com.draterel.home.fragments.ReportFixtures.list;
import static com.draterel.home.fragments.ReportFixtures.openReport;
import static com.draterel.home.fragments.ReportFixtures.report;
import static com.draterel.home.fragments.ReportFixtures.row;
import static com.draterel.home.fragments.ReportFixtures.rows;
import static com.draterel.home.fragments.ReportFixtures.settle;
import static com.draterel.home.fragments.ReportFixtures.usage;
import static com.draterel.home.fragments.ReportFixtures.usageRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.activity.MainActivity;
import com.github.mikephil.charting.data.BarEntry;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/**
 * What the report pages share: clearing the history and the hourly chart of a day.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

    /** Presses the page's "clear history" and answers the confirmation; returns its text. */
    private static String clearHistory(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        settle();
        // The confirmation is a child fragment of the report tagged "pd". Its subheading is read
        // before confirming, so the caller can check the wording.
        View dialog = report(activity).getChildFragmentManager().findFragmentByTag("pd").getView();
        String text = ((TextView) dialog.findViewById(R.id.subheading)).getText().toString();
        dialog.findViewById(R.id.confirm_pause).performClick();
        settle();
        return text;
    }

    @Test
    public void clearHistoryDeletesAllUsage() throws Exception {
        Application app = ReportFixtures.fresh(null);
        long now = System.currentTimeMillis();
        usage(app, "com.example.alpha", 10, now - MINUTE, false);
        // One app and one site. The last argument is true for the site, so clearing must cover
        // both kinds.
        usage(app, "www.example.com", 5, now - 2 * MINUTE, true);
        MainActivity activity = openReport(0);

        // The all-apps report asks about "all apps and sites", while one app's report says "this
        // app".
        assertEquals("The usage history of all apps and sites will be deleted.", clearHistory(activity));
        assertEquals(0, usageRows(app, null));
        // Only the summary at position 0 remains once no usage is left.
        assertEquals(1, rows(list(activity, 0)).size());
    }

    @Test
    public void clearOnAppReportDeletesOnlyThatApp() throws Exception {
        Application app = ReportFixtures.fresh(null);
        long now = System.currentTimeMillis();
        usage(app, "com.example.alpha", 10, now - MINUTE, false);
        usage(app, "com.example.beta", 20, now - 2 * MINUTE, false);
        MainActivity activity = openReport(0);
        // Row 1 is the first entry after the summary. The checks below show it is beta, which has
        // the larger total of 20.
        row(list(activity, 0), 1).performClick();
        settle();

        assertEquals("The usage history of this app will be deleted.", clearHistory(activity));
        assertEquals(0, usageRows(app, "package_name = ?", "com.example.beta"));
        assertEquals(1, usageRows(app, "package_name = ?", "com.example.alpha"));
    }

    @Test
    public void hourAfterMidnightKeepsItsBarWhenDayStartsLater() throws Exception {
        Application app = ReportFixtures.fresh("4:00");
        // Today's 04:00, or yesterday's if it is not yet 04:00, is the start of the current usage
        // day.
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 4);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        if (System.currentTimeMillis() < dayStart.getTimeInMillis()) {
            dayStart.add(Calendar.DATE, -1);
        }
        // 00:40 of the usage day's second calendar day, 20 hours after its 04:00 start
        usage(app, "com.example.alpha", 10, dayStart.getTimeInMillis() + 20 * DateUtils.HOUR_IN_MILLIS + 40 * MINUTE, false);
        MainActivity activity = openReport(0);

        RecyclerView stats = list(activity, 0);
        // The summary is bound by hand, so its chart is filled without a layout pass.
        RecyclerView.ViewHolder summary = stats.getAdapter().createViewHolder(stats, stats.getAdapter().getItemViewType(0));
        stats.getAdapter().bindViewHolder(summary, 0);
        // The chart's tag holds its bar entries.
        List<BarEntry> bars = (List<BarEntry>) summary.itemView.findViewById(R.id.chart1).getTag();
        assertEquals(24, bars.size());
        // Bars count hours from 04:00, so 20 h 40 min after the start lands in bar 20, not in the
        // midnight bar.
        assertEquals(10f, bars.get(20).getY(), 0.01f);
    }
}
