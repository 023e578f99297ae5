package app.blocklist;

import static com.draterel.home.activity.HomeFixtures.await;
import static com.draterel.home.activity.HomeFixtures.startMain;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.MatrixCursor;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.home.activity.MainActivity;
import com.draterel.home.fragments.ReportFixtures;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;

import app.applock.AppUsageStore;
import app.util.ResetTimeFormatter;

/**
 * The dashboard's stat tiles: today against yesterday, as a percent for times and as a
 * difference for counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2000dp")
public class StatsAdapterTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = Fixtures.fresh();
    }

    @Test
    public void tilesCompareTodayWithYesterdayFromTheUsageRows() throws Exception {
        // Usage before the reset time belongs to yesterday, and usage from it onward belongs to
        // today.
        long todayStart = ResetTimeFormatter.getInstance(context).getResetTime();
        AppUsageStore usage = AppUsageStore.getInstance(context);
        // Yesterday has 20 minutes and today 10, giving a drop of 10 out of 20, which reads as 50%
        // less.
        usage.insertUsage("com.game", 20 * 60000L, todayStart - 3600000L, false);
        usage.insertUsage("com.game", 10 * 60000L, todayStart, false);
        MainActivity main = startMain();
        RecyclerView tiles = main.findViewById(R.id.options_rv);
        await(() -> "10m".equals(text(tiles, 0, R.id.blocked_keywords_count)));

        assertEquals("50% less than yesterday", text(tiles, 0, R.id.tab_to_view));
        // Equal counts read as "0 ... more", never as "fewer".
        assertEquals("0 launches more than yesterday", text(tiles, 1, R.id.tab_to_view));
        // No browsing time on either day shows "Tap to view" instead of a percent.
        assertEquals("Tap to view", text(tiles, 2, R.id.tab_to_view));
    }

    @Test
    public void beforeResetTimeTilesCountTheDayBeforeWithoutExcludedApps() throws Exception {
        // The reset is at 4:00 and the local hour is 2, so the stats day still began at 4:00 the
        // day before and covers both rows.
        Application app = ReportFixtures.fresh("4:00");
        Fixtures.localHour(2);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("excluded_apps", "com.example.beta").commit();
        long now = System.currentTimeMillis();
        ReportFixtures.usage(app, "com.example.alpha", 10, now - 60 * ReportFixtures.MINUTE, false);
        ReportFixtures.usage(app, "com.example.beta", 30, now - 30 * ReportFixtures.MINUTE, false);
        MainActivity main = startMain();
        RecyclerView tiles = main.findViewById(R.id.options_rv);
        // Only alpha's 10 shows, because beta is listed in excluded_apps.
        await(() -> "10m".equals(text(tiles, 0, R.id.blocked_keywords_count)));
    }

    @Test
    public void eachNewDayPairIsComparedAfreshIncludingAPreviousZero() throws Exception {
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        RecyclerView tiles = new RecyclerView(themed);
        tiles.setLayoutManager(new LinearLayoutManager(themed));
        // The adapter is driven straight from cursors, outside any activity, with a click listener
        // that does nothing.
        StatsAdapter adapter = new StatsAdapter(new WeakReference<>(position -> { }), themed);
        tiles.setAdapter(adapter);
        int red = ContextCompat.getColor(themed, R.color.stats_minus_color);
        int neutral = ContextCompat.getColor(themed, R.color.stats_neutral_color);

        // Time goes from 200000 to 150000, a drop of 50000 out of 200000, which is 25% less.
        // Launches go from 10 to 7, which is 3 fewer.
        adapter.setCursor(stats(new long[]{200000, 10, 0, 4}, new long[]{150000, 7, 60000, 4}));
        layout(tiles);
        assertEquals("25% less than yesterday", text(tiles, 0, R.id.tab_to_view));
        // Less time is shown in the minus colour.
        assertEquals(red, color(tiles, 0));
        assertEquals("3 launches fewer than yesterday", text(tiles, 1, R.id.tab_to_view));
        assertEquals("Tap to view", text(tiles, 2, R.id.tab_to_view));
        assertEquals("0 unlocks more than yesterday", text(tiles, 3, R.id.tab_to_view));

        // The same adapter is given a new pair, and each tile is worked out again from it alone.
        adapter.setCursor(stats(new long[]{200000, 0, 0, 2}, new long[]{500000, 7, 60000, 9}));
        layout(tiles);
        // Time goes from 200000 to 500000, up by 300000 out of 200000, which is 150% more and
        // shown in the neutral colour.
        assertEquals("150% more than yesterday", text(tiles, 0, R.id.tab_to_view));
        assertEquals(neutral, color(tiles, 0));
        // Yesterday's 0 launches give no comparison, so the tile shows "Tap to view".
        assertEquals("Tap to view", text(tiles, 1, R.id.tab_to_view));
        assertEquals(neutral, color(tiles, 1));
        assertEquals("7 unlocks more than yesterday", text(tiles, 3, R.id.tab_to_view));
    }

    private static void layout(RecyclerView tiles) {
        // Without a window the list must be measured and laid out by hand before any holder
        // exists. 4000 pixels of height fits all four tiles.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 480, 4000);
    }

    /** Yesterday's row first, then today's: time, launches, browsing time, unlocks. */
    private static MatrixCursor stats(long[] yesterday, long[] today) {
        // These are the column names the adapter reads.
        MatrixCursor cursor = new MatrixCursor(new String[]{"sum_of_time", "count_of_time",
                "sum_of_browsing_time", "count_of_screen_unlocks"});
        cursor.addRow(new Object[]{yesterday[0], yesterday[1], yesterday[2], yesterday[3]});
        cursor.addRow(new Object[]{today[0], today[1], today[2], today[3]});
        return cursor;
    }

    private static String text(RecyclerView tiles, int position, int id) {
        RecyclerView.ViewHolder holder = tiles.findViewHolderForAdapterPosition(position);
        // Null means the position has no laid-out holder.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static int color(RecyclerView tiles, int position) {
        return ((TextView) tiles.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tab_to_view)).getCurrentTextColor();
    }
}
