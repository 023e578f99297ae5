package com.draterel.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.draterel.Fixtures;
import com.draterel.database.FocusedContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.applock.InstalledAppsContract;
import app.util.PreferenceStore;

/**
 * Set-up of the base tests. Robolectric keeps the app's singletons from one test to the next while
 * each test gets new files, and the start-up Robolectric runs may have used another test's ones.
 * So a test lets that start finish, drops the singletons, wipes this test's database and settings,
 * opens a new provider and starts the real application again: a first run on a new install. After
 * the test, finish drops the singletons again for whichever test comes next.
 */
public final class StartFixtures {

    private StartFixtures() {
    }

    /** A new install started as the system starts the process: onCreate, then its executor's work. */
    public static DrateRelApplication firstStart() throws Exception {
        // Lets the start-up Robolectric already ran finish its queued work before this test's
        // files are wiped, so that work cannot write into the new database or settings.
        finish();
        DrateRelApplication app = (DrateRelApplication) RuntimeEnvironment.getApplication();
        // Deleting the file, not emptying its tables, so the provider opened below finds no
        // database, as on a new install.
        app.deleteDatabase("Kidzoye-focus.db");
        for (String file : new String[]{PreferenceStore.PREF_FILE, "LocaleChanger.LocalePersistence",
                "localization.LocaleStore"}) {
            // commit writes synchronously, so no part of the clear is still pending when onCreate
            // reads these files.
            app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Registered only after the wipe, so the new provider opens on the empty database and not
        // on one a singleton still holds.
        Robolectric.setupContentProvider(FocusedContentProvider.class, InstalledAppsContract.AUTHORITY);
        return restart(app);
    }

    /**
     * Ends a test: lets the app's work finish and drops the singletons, so the next test's start
     * builds them on its own files, and not in this test's night mode.
     */
    public static void finish() throws Exception {
        // Drained first: work still queued would otherwise use or rebuild the singletons after
        // they are dropped.
        drain();
        Fixtures.dropSingletons();
        // A new process has no answer from billing yet.
        Field premiumState = DrateRelApplication.class.getDeclaredField("premiumState");
        premiumState.setAccessible(true);
        // A static int starts at 0 in a new process. Without this reset, one test's premium answer
        // would leak into the next.
        premiumState.setInt(null, 0);
        // The activities of earlier tests would be recreated when a night mode is applied.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** The next process start of the same install. */
    public static DrateRelApplication restart(DrateRelApplication app) throws Exception {
        // Robolectric already ran onCreate once; it is called again on the same object after the
        // files and singletons were reset.
        app.onCreate();
        drain();
        return app;
    }

    /** Waits for the app's single background executor, then runs what it posted to the main looper. */
    public static void drain() throws Exception {
        // The empty task runs only after everything queued before it on the single thread, so
        // get() waits for that work. Work the executor queues later is not waited for.
        DrateRelApplication.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a launchable app, as the package manager lists it to the app. */
    public static void installApp(Context context, String packageName, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        // installPackage lets package lookups find the app. The resolve info below makes it appear
        // in launcher queries.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = appInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** One "column=value" string per row of a provider table, in the given columns. */
    public static List<String> rows(Context context, String table, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(
                Uri.parse("content://" + InstalledAppsContract.AUTHORITY + "/" + table), columns, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    // Columns ("package_name", "type") give, for example, "package_name=com.game
                    // type=0". A null value appears as "null".
                    row.append(i == 0 ? "" : " ").append(columns[i]).append('=').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
