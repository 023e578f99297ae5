package app.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.applock.DataFixtures.rule;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.draterel.AppRule;
import com.draterel.BlockedUntilRestriction;
import com.draterel.HourlyLimitRestriction;
import com.draterel.ItemCountRestriction;
import com.draterel.KeywordRestriction;
import com.draterel.LaunchCountRestriction;
import com.draterel.ScheduleRestriction;
import com.draterel.TimeAllowanceRestriction;
import com.draterel.UsageLimitRestriction;
import com.draterel.WindowRestriction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.restriction.AppProfile;
import app.restriction.AppSettings;
import app.ui.BlockSettings;

/**
 * Runs BlockConfigStore against a real database behind the provider; each test starts from an
 * empty one.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockConfigStoreTest {

    private Context context;
    private ContentResolver resolver;
    private BlockConfigStore store;

    @Before
    public void setUp() throws Exception {
        context = DataFixtures.freshApp();
        resolver = context.getContentResolver();
        // Taken after freshApp dropped the singletons, so the store works on this test's database.
        store = BlockConfigStore.getInstance(context);
    }

    // A limit saved for one app, paused, activated and deleted, as the tracker sees it.
    @Test
    public void savedRuleIsPausedEnabledAndDeletedInTheTrackerIndex() throws Exception {
        FocusProfile rule = new FocusProfile("1");
        rule.activeDays = new boolean[]{true, true, true, true, true, true, true};
        // For type "1" this field holds the limit in milliseconds: 3600000 is one hour, read back
        // as limitMillis.
        rule.motivationalText = "3600000";
        store.saveRuleAsync(rule, app("com.game"));
        // The save runs on the background executor; drain waits for it before the index is read.
        DataFixtures.drain();
        // Saving writes the new row id into profile, and the index uses it as the rule id.
        assertTrue(rule.profile > 0);
        AppRule indexed = onlyRule("com.game");
        assertEquals(3600000, ((UsageLimitRestriction) indexed).limitMillis);
        assertEquals(rule.profile, indexed.id);

        // 15 minutes ahead.
        long until = System.currentTimeMillis() + 15 * 60_000;
        store.pauseByPackageAsync("com.game", until, null);
        DataFixtures.drain();
        assertEquals(until, onlyRule("com.game").pausedUntil);

        store.enableByPackageAsync("com.game", null);
        DataFixtures.drain();
        assertEquals(0, onlyRule("com.game").pausedUntil);

        store.deleteByPackageAsync("com.game");
        DataFixtures.drain();
        assertTrue(index().byPackage.isEmpty());
    }

    // Each profile_configs type becomes its own rule class with the values of its config.
    @Test
    public void eachRuleTypeBecomesItsRestriction() {
        long future = System.currentTimeMillis() + 3_600_000;
        insert("p1", "1", "60000");
        // Type 2 takes a start and an end time joined by "|".
        insert("p2", "2", "22:00|06:30");
        insert("p3", "3", String.valueOf(future));
        // A type 3 end time already past ("1000") leaves no rule for its package.
        insert("p3old", "3", "1000");
        insert("p4", "4", "5");
        insert("p5", "5", "120000");
        insert("p6", "6", "3");
        // Type 7 is "allowance:duration": 10 minutes in every hour. The row id is kept for the
        // usage update below.
        int timed = insert("p7", "7", "600000:3600000");
        insert("p8", "8", "900000:com.goal|0,");
        // Keywords split on commas; empty entries are dropped, leaving "bet" and "casino".
        insert("com.draterel.keywords", "9", "bet,,casino,");
        TimeAllowanceRestriction used = new TimeAllowanceRestriction();
        used.totalTime = 42_000;
        used.startedAt = 1_234;
        // Usage stored under the row id comes back on the indexed rule as totalTime and startedAt.
        store.updateUsageTime(timed, used);

        BlockConfigStore.ConfigIndex index = index();
        assertEquals(60000, ((UsageLimitRestriction) onlyRule(index, "p1")).limitMillis);
        assertTrue(onlyRule(index, "p2") instanceof ScheduleRestriction);
        assertEquals(future, ((BlockedUntilRestriction) onlyRule(index, "p3")).blockedUntil);
        assertNull(index.byPackage.get("p3old"));
        assertEquals(5, ((ItemCountRestriction) onlyRule(index, "p4")).maxItems);
        assertEquals(120000, ((HourlyLimitRestriction) onlyRule(index, "p5")).hourlyLimitMillis);
        assertEquals(3, ((LaunchCountRestriction) onlyRule(index, "p6")).maxLaunches);
        TimeAllowanceRestriction allowance = (TimeAllowanceRestriction) onlyRule(index, "p7");
        assertEquals(600000, allowance.allowanceMillis);
        assertEquals(3600000, allowance.durationMillis);
        assertEquals(42_000, allowance.totalTime);
        assertEquals(1_234, allowance.startedAt);
        // The same object sits in both maps, so usage written through one is seen through the
        // other.
        assertSame(allowance, index.byPackageTimed.get("p7").get(0));
        WindowRestriction goal = (WindowRestriction) onlyRule(index, "p8");
        assertEquals(900000, goal.windowMillis);
        assertEquals("com.goal|0,", goal.whiteList);
        assertEquals(Arrays.asList("bet", "casino"),
                ((KeywordRestriction) onlyRule(index, "com.draterel.keywords")).keywords);
    }

    // Only enabled rules that block launches and are active today reach the index.
    @Test
    public void disabledNonBlockingAndOtherDayRulesAreLeftOut() {
        insert("on", "1", "60000");
        ContentValues off = rule("off", "1", "60000");
        off.put("enabled", 0);
        resolver.insert(ProfileContract.profileConfigsUri, off);
        ContentValues notify = rule("notify", "1", "60000");
        notify.put("block_launch", 0);
        resolver.insert(ProfileContract.profileConfigsUri, notify);
        int otherDays = insert("otherday", "1", "60000");
        ContentValues today = new ContentValues();
        // Turns off only today's day column, so this rule is active on other days but not today.
        today.put(app.util.ResetTimeFormatter.getInstance(context).getDayKey(), 0);
        resolver.update(ProfileContract.profileConfigsUri, today, "_id = ?", new String[]{String.valueOf(otherDays)});

        assertEquals(Collections.singleton("on"), index().byPackage.keySet());
    }

    // A profile's rule is indexed under each of its packages; combined usage groups them, and the
    // rule's whitelist loses the apps the global whitelist already holds.
    @Test
    public void profileRuleCoversItsPackagesAsOneGroup() {
        // A profile's package list holds "name|type," entries; the rule is indexed under each
        // name.
        ContentValues values = rule("com.a|0,news.com|1,", "1", "60000");
        values.put("combine_usage", 1);
        values.put("white_listed_package", "com.music|0,com.book|0,");
        resolver.insert(ProfileContract.profileConfigsUri, values);
        BlockSettings settings = new BlockSettings();
        // The global whitelist lists bare names; com.music is removed from the rule's whitelist,
        // leaving "com.book|0,".
        settings.whiteListedPackages = "com.music";

        // Loaded with these settings rather than through index() so the global whitelist is
        // applied.
        BlockConfigStore.ConfigIndex index = store.loadBlockIndex(settings);
        AppRule rule = onlyRule(index, "com.a");
        assertSame(rule, onlyRule(index, "news.com"));
        assertEquals("com.a|0,news.com|1,", rule.combinedPackages);
        assertTrue(index.linkedPackages.get("news.com").contains("com.a|0,news.com|1,"));
        assertEquals("com.book|0,", rule.remainingPackages);
    }

    // What an editor saves reads back into the same fields, for one app and for a profile.
    @Test
    public void savedRulesReadBackUnchanged() throws Exception {
        FocusProfile rule = new FocusProfile("5");
        rule.motivationalText = "600000";
        rule.config = "Time for homework";
        rule.pausedUntil = "000000001111111100000000";
        rule.blockNotification = true;
        store.saveRuleAsync(rule, app("com.game"));

        AppSettings profile = new AppSettings(context);
        profile.setProfileName("Work");
        profile.packageTypes.put("com.b", 0);
        FocusProfile daily = new FocusProfile("1");
        daily.motivationalText = "60000";
        // After saving, this rule's profile stays 0, and it is not among the rules read back for
        // the profile's packages.
        FocusProfile noDay = new FocusProfile(false, "4");
        noDay.motivationalText = "3";
        store.saveRulesAsync(new ArrayList<>(Arrays.asList(daily, noDay)), profile);
        DataFixtures.drain();

        FocusProfile read = store.getRulesForPackage("com.game").get(0);
        assertEquals("5", read.type);
        assertEquals("600000", read.motivationalText);
        assertEquals("Time for homework", read.config);
        assertEquals("000000001111111100000000", read.pausedUntil);
        assertTrue(read.blockNotification);
        assertEquals(Arrays.toString(rule.activeDays), Arrays.toString(read.activeDays));
        // A rule saved for one app carries no profile name; a profile's rules carry it here.
        assertNull(read.hourlyDump);

        // Rules of a profile are looked up by the whole package list string.
        List<FocusProfile> profileRules = store.getRulesForPackage("com.b|0,");
        assertEquals(1, profileRules.size());
        assertEquals("Work", profileRules.get(0).hourlyDump);
        assertEquals(0, noDay.profile);
    }

    // A profile is paused for good (disabled), activated and deleted as a whole.
    @Test
    public void profileRulesArePausedActivatedAndDeletedTogether() throws Exception {
        for (String type : new String[]{"1", "4"}) {
            ContentValues values = rule("com.a|0,", type, "60000");
            values.put("profile", "Work");
            resolver.insert(ProfileContract.profileConfigsUri, values);
        }
        insert("com.game", "1", "60000");

        // A pause until 0 disables the profile: both of its rules leave the index and only
        // com.game stays.
        store.pauseByProfileAsync("Work", 0, null);
        DataFixtures.drain();
        assertEquals(Collections.singleton("com.game"), index().byPackage.keySet());

        store.enableProfileAsync("Work");
        DataFixtures.drain();
        assertEquals(2, index().byPackage.get("com.a").size());

        store.deleteByProfileAsync("Work");
        DataFixtures.drain();
        assertEquals(0, store.countRulesForProfile("Work"));
        // Deleting the profile leaves the single-app rule alone.
        assertEquals(1, store.getRulesForPackage("com.game").size());
    }

    private BlockConfigStore.ConfigIndex index() {
        return store.loadBlockIndex(new BlockSettings());
    }

    private AppRule onlyRule(String packageName) {
        return onlyRule(index(), packageName);
    }

    private static AppRule onlyRule(BlockConfigStore.ConfigIndex index, String packageName) {
        // A package missing from the index ends in a NullPointerException here, not in an
        // assertion.
        List<AppRule> rules = index.byPackage.get(packageName);
        assertEquals(1, rules.size());
        return rules.get(0);
    }

    private AppProfile app(String packageName) {
        AppProfile app = new AppProfile(context);
        app.packageName = packageName;
        return app;
    }

    private int insert(String packages, String type, String config) {
        // The new row id is the last path segment of the returned URI.
        return Integer.parseInt(resolver.insert(ProfileContract.profileConfigsUri,
                rule(packages, type, config)).getLastPathSegment());
    }
}
