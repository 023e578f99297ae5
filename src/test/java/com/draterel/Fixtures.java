package com.draterel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.draterel.application.DrateRelApplication;
import com.draterel.database.FocusedContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import app.applock.InstalledAppsContract;

/**
 * Shared set-up of the enforcement tests. Robolectric keeps the app's static fields from one test
 * to the next while every test gets a new Application and data directory, so the singletons are
 * dropped before each test; the tracker's state that lives in statics is cleared too.
 */
public final class Fixtures {

    /**
     * These classes are loaded by name. A class listed here is reset only if it has a static,
     * non-final field of its own type.
     */
    private static final String[] SINGLETONS = {
            "app.util.PreferenceStore", "app.util.AppRepository", "app.util.UsageStatsQuery",
            "app.util.ResetTimeFormatter", "app.util.PermissionWatcher",
            "app.applock.BlockConfigStore", "app.applock.FocusDatabaseHelper",
            "app.applock.NotificationStore", "app.applock.AppUsageStore",
            "app.applock.RuleRepository", "state.UsageTracker", "lock.LockManager",
            "lock.LockSession", "overlay.CircleController", "broadcast.LocalBroadcaster",
            "com.draterel.billing.BillingManager"};

    /**
     * This is read when the class loads, before any localHour call in the run, so realZone can
     * restore the machine's zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    private Fixtures() {
    }

    /** Waits for the Application's start work, then drops the singletons of earlier tests. */
    public static Application fresh() throws Exception {
        // The new Application's start work must finish first, so that it cannot run later against
        // singletons dropped here.
        idleExecutor();
        dropSingletons();
        // The timer and the accessibility service keep their state in static fields. Without this,
        // a shown timer or an earlier test's page would carry into this test.
        ReflectionHelpers.setStaticField(filter.LimitTimer.class, "circle", null);
        ReflectionHelpers.setStaticField(filter.LimitTimer.class, "shown", false);
        for (String field : new String[]{"activePackage", "currentPackage", "currentUrl", "redirectUrl", "pendingRedirect"}) {
            ReflectionHelpers.setStaticField(AccessibilityService.class, field, null);
        }
        ReflectionHelpers.setStaticField(AccessibilityService.class, "connected", false);
        // A test that called localHour and failed before putting the zone back must not shift this
        // test's clock.
        realZone();
        // The provider of this test may already hold the database of an earlier one.
        Robolectric.setupContentProvider(FocusedContentProvider.class, InstalledAppsContract.AUTHORITY);
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the app's singletons (closing an open database helper), so they are built again on this test's files. */
    public static void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only a static instance field of the class's own type is cleared; final fields
                // and other statics keep their values.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                    field.setAccessible(true);
                    // An open helper is closed first, so its connection to the earlier test's
                    // database file is released.
                    if (field.get(null) instanceof SQLiteOpenHelper) {
                        try {
                            ((SQLiteOpenHelper) field.get(null)).close();
                        } catch (RuntimeException ignored) {
                            // a helper of an earlier test whose connection is already gone
                        }
                    }
                    field.set(null, null);
                }
            }
        }
    }

    /** Destroys the tracker service and waits for its tracking thread to end. */
    public static void stop(ServiceController<AppLaunchTrackerService> service) throws Exception {
        if (service == null) {
            return;
        }
        service.destroy();
        // The tracking thread is found among all live threads. The join waits at most 10 s and
        // then returns without failing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AppLaunchTrackerService.TrackingThread) {
                thread.join(10000);
            }
        }
    }

    /** Runs the queued work of the app's single-thread executor. */
    public static void idleExecutor() throws Exception {
        // On a single-thread executor, an empty task runs only after everything queued before it.
        // An exception thrown by that earlier work is not seen here.
        DrateRelApplication.getExecutor().submit(() -> {
        }).get();
    }

    /** Waits until the condition holds; the tracker works on its own thread. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 60 s. A null or false result keeps waiting; an exception
        // from the condition ends the wait.
        long end = System.currentTimeMillis() + 60000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Installs an app with a launcher activity, as the child's apps are. */
    public static void installApp(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Sets the default time zone so the local clock reads hour:15 to hour:45, a quarter of an
     * hour or more from an hour change, whatever the real time.
     */
    public static void localHour(int hour) {
        long now = System.currentTimeMillis();
        long minuteOfDay = (now / 60000) % 1440;
        // The local minute becomes hour*60 + 15 + (minuteOfDay % 30), so it falls between :15 and
        // :44. Example: hour 9 at 13:07 UTC gives minuteOfDay 787 and offset 540+15+7-787 = -225,
        // that is GMT-03:45, local 9:22.
        long offset = hour * 60 + 15 + minuteOfDay % 30 - minuteOfDay;
        // An offset more than 12 h ahead becomes the same clock reading behind. Example: hour 22
        // at 01:00 UTC gives 1275, which becomes -165 (GMT-02:45, 22:15 the day before).
        offset = offset > 720 ? offset - 1440 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Puts back the machine's time zone after localHour. */
    public static void realZone() {
        TimeZone.setDefault(ZONE);
    }

    /** Start of the current hour on the local clock. */
    public static long hourStart() {
        long now = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(now);
        // Local time is floored to a whole hour and then shifted back. Example: at +5:30 and 10:10
        // UTC, local 15:40 floors to 15:00, which returns 09:30 UTC.
        return (now + offset) / 3600000 * 3600000 - offset;
    }

    /** The browser in front shows the address in its address bar (focused: the user is typing). */
    public static void showAddress(AccessibilityService service, String browser, String url, boolean focused) {
        AccessibilityNodeInfo bar = AccessibilityNodeInfo.obtain();
        // The bar's id is the one the service lists for this browser. ShadowAddressBarNode finds
        // it only as a direct child of the root.
        bar.setViewIdResourceName(AccessibilityService.browserPackages.get(browser));
        bar.setText(url);
        bar.setFocused(focused);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(browser);
        shadowOf(root).addChild(bar);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(browser);
        // The event is handed to the service directly, on the test's thread.
        service.onAccessibilityEvent(event);
    }

    /** The first value of a query on the app's provider, or null. */
    public static String value(Uri uri, String column, String selection, String... args) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{column}, selection, args, null)) {
            // Returns null when there is no cursor or no row. Only the first row's value is read.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
