package com.draterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.applock.AppUsageStore;
import app.applock.BlockConfigStore;
import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;
import app.applock.RuleRepository;
import app.ui.BlockSettings;
import app.usage.UsageStats;
import state.UsageTracker;

/**
 * The restrictions' limits, hour masks and windows as the tracker asks them (matches), with the
 * local clock at 12:15-12:45.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRuleTest {

    private static final long MINUTE = 60000;
    private static final String READER = "com.example.reader";

    private Application app;
    private long now;

    @Before
    public void setUp() throws Exception {
        app = Fixtures.fresh();
        // Pins the local clock at noon so the hour masks and windows below see hour 12. tearDown
        // restores the real zone.
        Fixtures.localHour(12);
        now = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        Fixtures.realZone();
    }

    private UsageTracker tracker() {
        return UsageTracker.getInstance(app, new BlockSettings(app));
    }

    private boolean blocks(AppRule rule, UsageStats usage, int hour, long elapsed, boolean phone) {
        return rule.matches(usage, hour, tracker(), elapsed, phone, null);
    }

    /**
     * Reader was used for ten minutes today.
     */
    private void readTenMinutes() {
        Fixtures.installApp(READER, "Reader");
        UsageStats reading = new UsageStats();
        reading.timeInForeground = 10 * MINUTE;
        reading.startTime = now - 20 * MINUTE;
        reading.endTime = now - 10 * MINUTE;
        RuleRepository.getInstance(app).saveUsage(READER, reading, false);
    }

    @Test
    public void dailyLimitCountsTheRunningSessionAndTheMarkedHours() {
        UsageLimitRestriction rule = new UsageLimitRestriction();
        rule.limitMillis = 10 * MINUTE;
        UsageStats usage = new UsageStats();
        usage.timeInForeground = 9 * MINUTE;
        // 9 minutes used plus 30 s running is 9.5 minutes, under the 10-minute limit.
        assertFalse(blocks(rule, usage, 12, 30000, false));
        AppLaunchTrackerService.LimitInfo left = new AppLaunchTrackerService.LimitInfo();
        // Remaining time is 10 − 9 − 0.5 minutes = 30000 ms.
        rule.accumulateTime(30000, left, usage, false);
        assertEquals(30000, left.remaining);
        // 9 minutes plus 1 minute running reaches the limit exactly, and that already blocks.
        assertTrue(blocks(rule, usage, 12, MINUTE, false));

        // Only 8:00-10:00: the 60 minutes at noon do not count, and the rule rests at noon.
        rule.additionalConfig = "000000001100000000000000";
        rule.limitMillis = 15 * MINUTE;
        // Only hour 9 is inside the mask, so 10 minutes count. With 4 minutes running that is 14
        // (< 15); with 5 it is 15, which blocks.
        usage.hourlyTimeDump[9] = 10 * MINUTE;
        usage.hourlyTimeDump[12] = 60 * MINUTE;
        assertFalse(blocks(rule, usage, 9, 4 * MINUTE, false));
        assertTrue(blocks(rule, usage, 9, 5 * MINUTE, false));
        assertFalse(blocks(rule, usage, 12, 5 * MINUTE, false));
    }

    @Test
    public void phoneWideLimitLeavesOutExcludedAndWhitelistedApps() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("excluded_apps", "com.example.music").commit();
        // Ten minutes in the excluded app, ending a second ago.
        AppUsageStore.getInstance(app).insertUsage("com.example.music", 10 * MINUTE, now - 1000, false);
        readTenMinutes();
        UsageStats phone = new UsageStats();
        // The phone session began 30 minutes ago.
        phone.startTime = now - 30 * MINUTE;

        // 30 minutes on the phone, 10 of them in an excluded app: 20 count.
        UsageLimitRestriction rule = new UsageLimitRestriction();
        rule.limitMillis = 15 * MINUTE;
        // 30 − 10 excluded = 20 minutes, over the 15-minute limit.
        assertTrue(blocks(rule, phone, 12, 0, true));
        // The rule's whitelisted app leaves 10.
        rule.remainingPackages = READER + "|0,";
        // 20 − 10 minutes of the whitelisted reader = 10, under 15.
        assertFalse(blocks(rule, phone, 12, 0, true));
    }

    @Test
    public void hourlyLimitCountsThisHourOnly() {
        HourlyLimitRestriction rule = new HourlyLimitRestriction();
        // Mask hours 12 to 23. At hour 11 the rule rests.
        rule.additionalConfig = "000000000000111111111111";
        UsageStats usage = new UsageStats();
        usage.hourlyTimeInForeground = 10 * MINUTE;
        // 10 minutes stored plus 5 running = 15: this blocks at a 14-minute limit but not at 16.
        usage.hourlyStartTime = now - 5 * MINUTE;
        rule.hourlyLimitMillis = 14 * MINUTE;
        assertTrue(blocks(rule, usage, 12, 0, false));
        assertFalse(blocks(rule, usage, 11, 0, false));
        rule.hourlyLimitMillis = 16 * MINUTE;
        assertFalse(blocks(rule, usage, 12, 0, false));

        // A session from the last hour counts from the hour's start, without the last hour's use.
        usage.hourlyTimeInForeground = 20 * MINUTE;
        // The session started before this hour, so only the time since the hour's start counts,
        // not the 20 stored minutes.
        usage.hourlyStartTime = Fixtures.hourStart() - 10 * MINUTE;
        long thisHour = System.currentTimeMillis() - Fixtures.hourStart();
        rule.hourlyLimitMillis = thisHour + MINUTE;
        assertFalse(blocks(rule, usage, 12, 0, false));
        rule.hourlyLimitMillis = thisHour - MINUTE;
        assertTrue(blocks(rule, usage, 12, 0, false));
    }

    @Test
    public void launchLimitsCountTodaysOrThisHoursLaunchesAndTheRunningOne() {
        ItemCountRestriction daily = new ItemCountRestriction();
        daily.maxItems = 3;
        UsageStats usage = new UsageStats();
        usage.startTime = usage.hourlyStartTime = now;
        // Three launches reach the daily limit of 3 and block; two do not.
        usage.totalLaunches = usage.hourlyTotalLaunches = 2;
        assertFalse(blocks(daily, usage, 12, 0, false));
        usage.totalLaunches = 3;
        assertTrue(blocks(daily, usage, 12, 0, false));

        LaunchCountRestriction hourly = new LaunchCountRestriction();
        hourly.maxLaunches = 2;
        assertTrue(blocks(hourly, usage, 12, 0, false));

        // The launches were yesterday's, and in the last hour.
        usage.startTime = usage.hourlyStartTime = Fixtures.hourStart() - 13 * 3600000L;
        assertFalse(blocks(daily, usage, 12, 0, false));
        assertFalse(blocks(hourly, usage, 12, 0, false));

        ItemCountRestriction morning = new ItemCountRestriction();
        morning.maxItems = 1;
        // Mask hours 8 to 11. The one launch at 9 meets the limit of 1 at hour 10, and hour 12
        // lies outside the mask.
        morning.additionalConfig = "000000001111000000000000";
        usage.hourlyLaunchDump[9] = 1;
        assertTrue(blocks(morning, usage, 10, 0, false));
        assertFalse(blocks(morning, usage, 12, 0, false));
    }

    @Test
    public void phoneWideLaunchLimitCountsScreenUnlocks() throws Exception {
        UsageTracker tracker = tracker();
        ExecutorService writes = Executors.newSingleThreadExecutor();
        for (int i = 0; i < 2; i++) {
            // Each stop and record pair stores one unlock.
            tracker.stopUsage("com.draterel.phone");
            tracker.recordPhoneUsage(writes);
        }
        // The single-thread executor runs tasks in order, so waiting on this empty task waits for
        // the queued writes.
        writes.submit(() -> {
        }).get();
        writes.shutdown();
        assertEquals("2", Fixtures.value(InstalledAppsContract.CONTENT_URI, "total_launches",
                "package_name = ?", "com.draterel.phone"));

        ItemCountRestriction rule = new ItemCountRestriction();
        rule.maxItems = 2;
        tracker.stopUsage("com.draterel.phone");
        assertTrue(blocks(rule, tracker.getUsage("com.draterel.phone"), 12, 0, true));
        assertEquals("Screen time is blocked: the limit of 2 screen unlocks a day is reached.",
                rule.getBlockMessage(app, "Screen time", false));
    }

    @Test
    public void goalBlocksUntilTheGoalAppsWereUsedLongEnough() {
        readTenMinutes();
        WindowRestriction goal = new WindowRestriction();
        goal.whiteList = READER + "|0,";
        // Ten minutes were read: a 15-minute goal is not met and blocks, while a 10-minute goal is
        // met.
        goal.windowMillis = 15 * MINUTE;
        assertTrue(blocks(goal, null, 12, 0, false));
        goal.windowMillis = 10 * MINUTE;
        assertFalse(blocks(goal, null, 12, 0, false));
    }

    @Test
    public void offTimeFollowsTheAllowanceAndEnds() {
        TimeAllowanceRestriction rule = new TimeAllowanceRestriction();
        rule.allowanceMillis = 10 * MINUTE;
        rule.durationMillis = 60 * MINUTE;
        rule.totalTime = 9 * MINUTE;
        // Nine minutes used of a 10-minute allowance does not block.
        rule.resumedAt = now - 30000;
        assertFalse(blocks(rule, null, 12, 0, false));

        rule.totalTime = 10 * MINUTE;
        assertTrue(blocks(rule, null, 12, 0, false));
        // The off time ran out: the next session has a new allowance.
        rule.startedAt = System.currentTimeMillis() - 61 * MINUTE;
        assertFalse(blocks(rule, null, 12, 0, false));
        assertEquals(0, rule.totalTime);
    }

    @Test
    public void timeAwayGivesBackPartOfTheAllowance() throws Exception {
        Fixtures.installApp(READER, "Reader");
        UsageStats lastUse = new UsageStats();
        // The last use was 30 minutes ago, half of the 60-minute off time.
        lastUse.startTime = lastUse.endTime = now - 30 * MINUTE;
        RuleRepository.getInstance(app).saveUsage(READER, lastUse, false);
        ContentValues row = new ContentValues();
        row.put("package_name", READER);
        row.put("type", "7");
        // The config is the allowance and the off time in milliseconds, separated by ":".
        row.put("config", (10 * MINUTE) + ":" + (60 * MINUTE));
        row.put("total_time", 8 * MINUTE);
        row.put("enabled", 1);
        row.put("block_launch", 1);
        // Seven day columns: the unsuffixed one and 1 to 6.
        for (String day : new String[]{"", "1", "2", "3", "4", "5", "6"}) {
            row.put("time_allowed" + day, 1);
        }
        app.getContentResolver().insert(ProfileContract.profileConfigsUri, row);
        BlockSettings settings = new BlockSettings(app);
        UsageTracker tracker = UsageTracker.getInstance(app, settings);
        tracker.applyState(BlockConfigStore.getInstance(app).loadBlockIndex(settings));

        // Away for half the off time: half the allowance comes back, 8 - 5 minutes stay used.
        tracker.stopUsage(READER);
        ExecutorService writes = Executors.newSingleThreadExecutor();
        tracker.recordUsage(READER, null, false, writes);
        writes.shutdown();
        // 8 − 5 = 3 minutes, with a tolerance of one second.
        assertEquals(3 * MINUTE, Long.parseLong(Fixtures.value(ProfileContract.profileConfigsUri, "total_time",
                "package_name = ?", READER)), 1000);
    }

    @Test
    public void scheduleBlocksInsideItsWindowsOnly() {
        ScheduleRestriction night = new ScheduleRestriction();
        night.parseSchedule("22:00|06:30");
        // The window from 22:00 to 06:30 does not include noon.
        assertFalse(night.isBlockedNow());
        ScheduleRestriction school = new ScheduleRestriction();
        school.parseSchedule("08:00|09:30!12:00|13:00");
        assertTrue(blocks(school, null, 12, 0, false));
        // The blocked-until time is in minutes of the day: 13 × 60 = 780.
        assertEquals(13 * 60, school.getBlockedUntil());
        ScheduleRestriction overMidnight = new ScheduleRestriction();
        // End before start wraps past midnight, so noon lies inside the window.
        overMidnight.parseSchedule("11:00|10:00");
        assertTrue(overMidnight.isBlockedNow());
    }
}
