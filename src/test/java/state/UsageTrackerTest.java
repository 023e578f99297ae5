package state;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.preference.PreferenceManager;

import com.draterel.Fixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.applock.InstalledAppsContract;
import app.applock.RuleRepository;
import app.applock.UsageContract;
import app.ui.BlockSettings;
import app.usage.UsageStats;

/**
 * Session accounting: what a session adds to the day and the hour when the app is left, the hour
 * it runs over and the daily reset it runs over. The local clock is set to 12:15-12:45; a session
 * that began earlier is one whose start is moved back.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {

    private static final String GAME = "com.example.game";
    private static final long MINUTE = 60000;

    private Application app;
    private ExecutorService writes;
    private long hourStart;

    @Before
    public void setUp() throws Exception {
        app = Fixtures.fresh();
        // The clock is set to local hour 12, so the current hour's slot in the dumps is index 12;
        // tearDown restores the real zone.
        Fixtures.localHour(12);
        Fixtures.installApp(GAME, "Game");
        // One thread runs the writes in submission order, which left() relies on.
        writes = Executors.newSingleThreadExecutor();
        hourStart = Fixtures.hourStart();
    }

    @After
    public void tearDown() {
        writes.shutdownNow();
        Fixtures.realZone();
    }

    /**
     * The app came to the front (its session starts) at the given time.
     */
    private UsageStats opened(long at) {
        UsageTracker tracker = UsageTracker.getInstance(app, new BlockSettings(app));
        tracker.stopUsage(GAME);
        UsageStats usage = tracker.getUsage(GAME);
        // Setting both starts makes the session count as begun at `at` for the day and for the
        // hour.
        usage.startTime = usage.hourlyStartTime = at;
        return usage;
    }

    private void left() throws Exception {
        // recordUsage queues its database writes on `writes`; waiting on an empty task submitted
        // after them ensures they are done before anything is read.
        UsageTracker.getInstance(app, null).recordUsage(GAME, null, false, writes);
        writes.submit(() -> {
        }).get();
    }

    @Test
    public void sessionAddsItsTimeAndLaunchToTheDayAndTheHour() throws Exception {
        UsageStats earlier = new UsageStats();
        earlier.timeInForeground = MINUTE;
        earlier.totalLaunches = 2;
        earlier.hourlyTimeInForeground = 30000;
        earlier.hourlyTotalLaunches = 1;
        earlier.startTime = hourStart + 30000;
        earlier.endTime = hourStart + MINUTE;
        RuleRepository.getInstance(app).saveUsage(GAME, earlier, false);

        long start = System.currentTimeMillis() - 10 * MINUTE;
        UsageStats usage = opened(start);
        left();

        // Day: 1 minute earlier + session, launches 2 + 1 = 3. Hour: 30000 ms + session, launches
        // 1 + 1 = 2, and slot 12 of the dumps holds the same values.
        long session = usage.endTime - start;
        assertEquals(MINUTE + session, usage.timeInForeground);
        assertEquals(3, usage.totalLaunches);
        assertEquals(30000 + session, usage.hourlyTimeInForeground);
        assertEquals(2, usage.hourlyTotalLaunches);
        assertEquals(usage.hourlyTimeInForeground, usage.hourlyTimeDump[12]);
        assertEquals(2, usage.hourlyLaunchDump[12]);
        assertEquals("3", Fixtures.value(InstalledAppsContract.CONTENT_URI, "total_launches", "package_name = ?", GAME));
        // The usage table gets only this session's time, not the day total.
        assertEquals(String.valueOf(session), Fixtures.value(UsageContract.usageUri, "time_in_forground",
                "package_name = ?", GAME));
    }

    @Test
    public void sessionOverTheHourClosesThePreviousHour() throws Exception {
        UsageStats usage = opened(hourStart - 10 * MINUTE);
        // five minutes of the previous hour were used before this session
        usage.hourlyTimeInForeground = 5 * MINUTE;
        left();

        // The session began 10 minutes before the hour, so hour 11 closes with 5 + 10 minutes,
        // less 1 ms because it ends at hourStart - 1.
        assertEquals(15 * MINUTE - 1, usage.hourlyTimeDump[11]);
        // Hour 12 counts only from hourStart, with a fresh launch count of 1.
        assertEquals(usage.endTime - hourStart, usage.hourlyTimeInForeground);
        assertEquals(usage.endTime - hourStart, usage.hourlyTimeDump[12]);
        assertEquals(1, usage.hourlyTotalLaunches);
        // No reset was crossed, so the day keeps the whole session.
        assertEquals(usage.endTime - (hourStart - 10 * MINUTE), usage.timeInForeground);
    }

    @Test
    public void sessionOverTheResetTimeStartsANewDay() throws Exception {
        // A reset at 12:00 is hourStart itself, so the session that began at 11:50 runs over it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reset_time", "12:00").commit();
        UsageStats usage = opened(hourStart - 10 * MINUTE);
        usage.timeInForeground = 30 * MINUTE;
        usage.totalLaunches = 4;
        left();

        // The 30 minutes and 4 launches stored before belong to the ended day; the new day has
        // only the time after the reset and this one launch.
        assertEquals(usage.endTime - hourStart, usage.timeInForeground);
        assertEquals(1, usage.totalLaunches);
        // The part before the reset is stored for the day that ended.
        assertEquals(String.valueOf(10 * MINUTE - 1), Fixtures.value(UsageContract.usageUri, "time_in_forground",
                "package_name = ? and time_spent_on = ?", GAME, String.valueOf(hourStart - 1)));
    }
}
