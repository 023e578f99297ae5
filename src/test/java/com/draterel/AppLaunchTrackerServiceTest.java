package com.draterel;

import static app.applock.InstalledAppsContract.CONTENT_URI;
import static app.applock.UsageContract.usageUri;
import static com.draterel.Fixtures.await;
import static com.draterel.Fixtures.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draterel.launcher.activities.SearchActivity;
import com.draterel.widget.Circle;
import com.kidzoye.parentalcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.applock.RuleRepository;
import app.restriction.AppProfile;
import app.usage.UsageStats;
import app.util.AppNavigator;
import app.util.PreferenceStore;
import state.UsageTracker;

/**
 * The tracker service as the system runs it, fed foreground events the way
 * UsageStatsTracker reads them and the browser's address the way the accessibility service reads
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTrackerServiceTest {

    private static final String GAME = "com.example.game";
    private static final String READER = "com.example.reader";
    private static final String CHROME = "com.android.chrome";
    private static final String PHONE = "com.draterel.phone";

    private Application app;
    private PreferenceStore prefs;
    private ServiceController<AppLaunchTrackerService> service;
    private Intent lastHome;
    private Intent lastView;

    @Before
    public void setUp() throws Exception {
        app = Fixtures.fresh();
        prefs = PreferenceStore.getInstance(app);
        // The child-lock test types this same password into the parent dialog.
        prefs.commitString("lock_mode_password", "1234");
        Fixtures.installApp(GAME, "Game");
        Fixtures.installApp(READER, "Reader");
    }

    @After
    public void tearDown() throws Exception {
        Fixtures.stop(service);
    }

    @Test
    public void appOverItsDailyLimitIsBlockedAndItsSessionRecorded() throws Exception {
        // Only the tests that read the lock screen or countdown from the window manager grant
        // overlay drawing.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.commitString("usable_apps", GAME);
        UsageStats used = new UsageStats();
        used.timeInForeground = 120000;
        // 120000 ms were already used against the 60000 ms limit below, so the first pass finds
        // the app over its limit.
        used.startTime = used.endTime = System.currentTimeMillis() - 1000;
        RuleRepository.getInstance(app).saveUsage(GAME, used, false);
        // Type "1" is the daily limit, with the limit in milliseconds as its config.
        save(rule("1", "60000"), GAME, 0);

        startTracker();
        toFront(GAME, this::homeStarted);
        assertEquals("Game is blocked: the daily usage limit is reached.", lockScreenText(R.id.lock_message));
        await("usage notification", () -> notification(Notification.EXTRA_TITLE).startsWith("Screen time today"));

        // Stopping the service stores the running session. The field is cleared so tearDown does
        // not stop it a second time.
        Fixtures.stop(service);
        service = null;
        await("session stored", () -> "1".equals(value(CONTENT_URI, "total_launches", "package_name = ?", GAME)));
        // This is above the saved 120000 because the running session's time is added to it.
        assertTrue(Long.parseLong(value(CONTENT_URI, "time_in_forground", "package_name = ?", GAME)) > 120000);
        await("session row stored", () -> value(usageUri, "time_spent_on", "package_name = ?", GAME) != null);
    }

    @Test
    public void countdownShowsWhenALimitIsMinutesAway() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.commitString("usable_apps", GAME);
        // Five minutes left is under the limit but close to it, so a countdown window appears and
        // the app is not sent home.
        save(rule("1", String.valueOf(5 * 60000)), GAME, 0);

        startTracker();
        toFront(GAME, () -> {
            // Overlay windows are added on the main looper, so it is idled before the views are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            return windowViews().stream().anyMatch(view -> view instanceof Circle);
        });
        assertFalse(homeStarted());
    }

    @Test
    public void childLockSendsOtherAppsHomeUntilTheParentPassword() throws Exception {
        Fixtures.installApp("com.example.mail", "Mail");
        prefs.commitString("usable_apps", READER);
        startTracker();

        // Not a usable app: the child is sent to the launcher.
        toFront(GAME, this::homeStarted);
        assertEquals(SearchActivity.class.getName(),
                app.getPackageManager().resolveActivity(lastHome, 0).activityInfo.name);

        // The parent's password on the launcher tells the tracker.
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        launcher.findViewById(R.id.parent_mode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent unlock = null;
        // The launcher's intent is only recorded as started. The last one carrying
        // password_entered is taken and fed to the running tracker by hand.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            unlock = started.getBooleanExtra("password_entered", false) ? started : unlock;
        }
        assertNotNull(unlock);
        // This is start id 2, since startTracker used 1.
        service.withIntent(unlock).startCommand(0, 2);

        // The parent may use any app ...
        toFront("com.example.mail", () -> sessionStarted("com.example.mail"));
        // Drains the activities started so far, so the check after the wait sees only new ones.
        homeStarted();
        // Leaves the tracker time for at least one pass while the unlisted app is in front.
        Thread.sleep(1000);
        assertFalse(homeStarted());
        // ... until a usable app is opened: then the lock is back.
        toFront(READER, () -> sessionStarted(READER));
        toFront(GAME, this::homeStarted);
    }

    @Test
    public void phoneWideRuleSparesWhitelistedAppsAndPausedRulesWait() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.commitString("usable_apps", READER + "," + GAME);
        // Type "3" takes an end time as its config: one hour from now.
        String inAnHour = String.valueOf(System.currentTimeMillis() + 3600000);
        FocusProfile keepAway = rule("3", inAnHour);
        // Whitelist entries have the form "package|0,".
        keepAway.whiteListedPackage = READER + "|0,";
        save(keepAway, PHONE, 0);
        // This copy has no whitelist, but it is paused for an hour, so it must not send Reader
        // home yet.
        save(rule("3", inAnHour), PHONE, System.currentTimeMillis() + 3600000);

        startTracker();
        toFront(READER, () -> sessionStarted(READER));
        Thread.sleep(1000);
        assertFalse(homeStarted());
        toFront(GAME, this::homeStarted);
        // A phone-wide rule starts the home screen before it posts the lock.
        await("lock screen", () -> lockScreenText(R.id.lock_title) != null);
        assertEquals(app.getString(R.string.screen_locked), lockScreenText(R.id.lock_title));
    }

    @Test
    @Config(shadows = ShadowAddressBarNode.class)
    public void siteKeptAwayIsRedirectedAndItsTimeRecorded() throws Exception {
        AccessibilityService reader = browsing();
        save(rule("3", String.valueOf(System.currentTimeMillis() + 3600000)), "facebook.com", 0);
        // The rule names the bare domain, while the address is on a subdomain of it.
        Fixtures.showAddress(reader, CHROME, "https://m.facebook.com/home", false);

        startTracker();
        toFront(CHROME, () -> lastView() != null);
        // The redirect opens a fixed page in the same browser instead of the site.
        assertEquals(Uri.parse("https://www.google.com"), lastView.getData());
        assertEquals(CHROME, lastView.getPackage());

        Fixtures.stop(service);
        service = null;
        await("site usage stored", () -> "1".equals(value(usageUri, "type", "package_name = ?", "facebook.com")));
        assertEquals("1", value(CONTENT_URI, "type", "package_name = ?", "facebook.com"));
    }

    @Test
    @Config(shadows = ShadowAddressBarNode.class)
    public void blockedKeywordInTheAddressIsRedirected() throws Exception {
        AccessibilityService reader = browsing();
        FocusProfile keywords = new FocusProfile("9");
        // The keywords are comma separated. The address holds "Casino" in another case than the
        // keyword.
        keywords.motivationalText = "casino,poker";
        BlockConfigStore.getInstance(app).enableKeywordsAsync(keywords);
        // Runs the queued save before the tracker starts, so the first pass already sees the
        // keywords.
        Fixtures.idleExecutor();
        Fixtures.showAddress(reader, CHROME, "https://duckduckgo.com/?q=online+Casino&ia=web", false);

        startTracker();
        toFront(CHROME, () -> lastView() != null);
        assertEquals(CHROME, lastView.getPackage());
    }

    @Test
    public void screenOffEndsTheSessionAndCountsAnUnlock() throws Exception {
        prefs.commitString("usable_apps", READER);
        startTracker();
        toFront(READER, () -> sessionStarted(READER));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen unlocks are counted as launches of the phone's own row.
        await("unlock stored", () -> "1".equals(value(CONTENT_URI, "total_launches", "package_name = ?", PHONE)));

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        await("unlocks shown", () -> "1 screen unlocks".equals(notification(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aFailingPassStillWaitsBeforeTheNext() throws Exception {
        startTracker();
        // A foreground event without an activity name makes each pass fail.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(GAME)
                        .setTimeStamp(System.currentTimeMillis())
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // Reads a private field by name, so renaming the field breaks this test.
        Thread tracking = ReflectionHelpers.getField(service.get(), "trackingThread");
        int waiting = 0;
        // Samples the thread every 50 ms for about a second. More than half of the samples must
        // find it sleeping, so a failing pass does not loop without a pause.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            waiting += tracking.getState() == Thread.State.TIMED_WAITING ? 1 : 0;
        }
        assertTrue(waiting > 10);
    }

    @Test
    public void removedTaskSchedulesTheTrackerAgain() {
        service = Robolectric.buildService(AppLaunchTrackerService.class).create();
        // The removed task's intent is passed as null.
        service.get().onTaskRemoved(null);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertTrue(shadowOf(alarm.operation).isForegroundService());
        assertEquals(AppLaunchTrackerService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private void startTracker() {
        // The start id is 1, the first start of this service.
        service = Robolectric.buildService(AppLaunchTrackerService.class,
                AppNavigator.getLaunchTrackerIntent(app)).create().startCommand(0, 1);
    }

    private static FocusProfile rule(String type, String config) {
        FocusProfile rule = new FocusProfile(type);
        // Active on every day, so the rule applies whatever weekday the test runs on.
        Arrays.fill(rule.activeDays, true);
        rule.motivationalText = config;
        return rule;
    }

    /** Saves the rule of one app, site or the phone as the limit screens do. */
    private void save(FocusProfile rule, String target, long pausedUntil) throws Exception {
        AppProfile profile = new AppProfile();
        profile.packageName = target;
        profile.pausedUntil = pausedUntil;
        BlockConfigStore.getInstance(app).saveRuleAsync(rule, profile);
        Fixtures.idleExecutor();
    }

    /**
     * Brings the app to the front as UsageStatsTracker reads it (a foreground event of the last
     * five seconds), again each second until the condition holds.
     */
    private void toFront(String pkg, Callable<Boolean> until) throws Exception {
        ShadowUsageStatsManager events = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // Held in an array so the lambda can update it.
        long[] last = {0};
        await(pkg + " in front", () -> {
            // Adds at most one event a second. Each new event keeps the app inside the tracker's
            // five-second window.
            if (System.currentTimeMillis() - last[0] > 1000) {
                last[0] = System.currentTimeMillis();
                events.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                        .setClass(pkg + ".Main").setTimeStamp(last[0])
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
            }
            return until.call();
        });
    }

    /** Whether the home screen was started since the last call. */
    private boolean homeStarted() {
        boolean home = false;
        // Drains the whole queue, so each call sees only activities started since the previous
        // call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.hasCategory(Intent.CATEGORY_HOME)) {
                lastHome = intent;
                home = true;
            }
        }
        return home;
    }

    /** The latest page opened in a browser. */
    private Intent lastView() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Keeps the last view intent across calls, so a later call still returns it once the
            // queue is empty.
            lastView = Intent.ACTION_VIEW.equals(intent.getAction()) ? intent : lastView;
        }
        return lastView;
    }

    private boolean sessionStarted(String pkg) {
        // The start time becomes positive once the tracker has begun a session for the package.
        return UsageTracker.getInstance(app, null).getUsage(pkg).startTime > 0;
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private String lockScreenText(int id) {
        // Idles first so pending window additions are done before the views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : windowViews()) {
            if (view.findViewById(id) != null) {
                return ((TextView) view.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    private String notification(String field) {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BaseLockService.NOTIFICATION_ID);
        // Returns "" when nothing is posted, so the startsWith and equals checks in await give
        // false instead of throwing.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(field));
    }

    /** Chrome may be used, websites are tracked and the accessibility service is connected. */
    private AccessibilityService browsing() {
        Fixtures.installApp(CHROME, "Chrome");
        prefs.commitString("usable_apps", CHROME);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AccessibilityService.class.getName());
        AccessibilityService reader = Robolectric.buildService(AccessibilityService.class).create().get();
        reader.onServiceConnected();
        return reader;
    }
}
