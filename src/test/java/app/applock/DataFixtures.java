package app.applock;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.draterel.Fixtures;
import com.draterel.application.DrateRelApplication;
import com.draterel.database.FocusedContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * Set-up of the data tests. Robolectric keeps the app's singletons from one test to the next while
 * each test gets new files, so each test lets the app's start-up work finish, drops the singletons
 * that hold a context or the database, and opens its own database through a new provider.
 */
public final class DataFixtures {

    private DataFixtures() {
    }

    /** This test's app with an empty database behind a new provider. */
    public static Context freshApp() throws Exception {
        Context context = resetApp();
        // Set up after the reset, so the provider opens a new, empty database file.
        Robolectric.setupContentProvider(FocusedContentProvider.class, InstalledAppsContract.AUTHORITY);
        return context;
    }

    /** Drops the singletons and deletes the database file; nothing has opened it afterwards. */
    public static Context resetApp() throws Exception {
        // Lets any background work from the previous test finish before the singletons go, so
        // nothing writes after the reset.
        drain();
        Fixtures.dropSingletons();
        Context context = RuntimeEnvironment.getApplication();
        // Deleted after the singletons are dropped, so no kept helper goes on using the old file.
        context.deleteDatabase("Kidzoye-focus.db");
        return context;
    }

    /** Waits for the app's single background executor, then runs what it posted to the main looper. */
    public static void drain() throws Exception {
        // Waiting on an empty task finishes all earlier tasks only because the executor runs one
        // task at a time. Work that main-looper callbacks submit afterwards is not waited for.
        DrateRelApplication.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void addApp(Context context, String packageName, int type) {
        context.getContentResolver().insert(InstalledAppsContract.CONTENT_URI, app(packageName, type));
    }

    /** An installed_apps row: 0 an app, 1 a site. */
    public static ContentValues app(String packageName, int type) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("app_name", packageName);
        values.put("type", type);
        return values;
    }

    /** A profile_configs row that is enabled, blocks launches and is active every day. */
    public static ContentValues rule(String packages, String type, String config) {
        ContentValues values = new ContentValues();
        values.put("package_name", packages);
        values.put("type", type);
        values.put("config", config);
        values.put("enabled", 1);
        values.put("block_launch", 1);
        // Day 0 is "time_allowed", days 1 to 6 are "time_allowed1" to "time_allowed6"; 1 makes the
        // rule active that day.
        for (int i = 0; i < 7; i++) {
            values.put(i == 0 ? "time_allowed" : "time_allowed" + i, 1);
        }
        return values;
    }
}
