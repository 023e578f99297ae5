package app.list;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.application.DrateRelApplication;
import com.draterel.database.FocusedContentProvider;
import com.kidzoye.parentalcontrol.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;

/**
 * Set-up of the apps/sites list and limit wizard tests. Robolectric keeps the app's singletons
 * from one test to the next while each test gets a new Application and files, so each test drops
 * them and gets an empty database behind a new provider, billing unanswered (free). The lists load
 * through CursorLoaders on their own threads: settle waits for the loaders of the screen shown.
 */
public final class ListsFixtures {

    private ListsFixtures() {
    }

    /** An empty database with the given apps (package com.example.NAME, named NAME). */
    public static Context fresh(String... apps) throws Exception {
        // Tasks of the previous test finish before the singletons they may touch are dropped.
        drain();
        Fixtures.dropSingletons();
        // The static premium state outlives the test; 0 is the unanswered billing state that reads
        // as the free plan.
        ReflectionHelpers.setStaticField(DrateRelApplication.class, "premiumState", 0);
        // Each test gets a new provider over its own files.
        Robolectric.setupContentProvider(FocusedContentProvider.class, InstalledAppsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // A second call within one test finds the same files.
        context.getContentResolver().delete(ProfileContract.profileConfigsUri, null, null);
        context.getContentResolver().delete(InstalledAppsContract.CONTENT_URI, null, null);
        for (String app : apps) {
            insert(context, "com.example." + app, app, 0);
        }
        return context;
    }

    /** An installed_apps row: type 0 an app, 1 a site. */
    public static void insert(Context context, String packageName, String name, int type) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("app_name", name);
        values.put("type", type);
        context.getContentResolver().insert(InstalledAppsContract.CONTENT_URI, values);
    }

    /** A daily limit (type 1) of one app, enabled every day. */
    public static void rule(Context context, String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("type", "1");
        values.put("config", "600000");
        values.put("enabled", 1);
        values.put("block_launch", 1);
        // Seven day columns: time_allowed for the first, then time_allowed1 to time_allowed6.
        for (int i = 0; i < 7; i++) {
            values.put(i == 0 ? "time_allowed" : "time_allowed" + i, 1);
        }
        context.getContentResolver().insert(ProfileContract.profileConfigsUri, values);
    }

    public static void accessibility(Context context, boolean on) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? context.getPackageName() + "/com.draterel.AccessibilityService" : "");
    }

    /** Runs what the app's single executor holds, then what it posted, with the frames due. */
    public static void drain() throws Exception {
        // Waiting for an empty task works because the executor is single-threaded, so it runs
        // after everything queued earlier. Two rounds cover a task that posts to the main thread,
        // which queues another task.
        for (int i = 0; i < 2; i++) {
            DrateRelApplication.getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Drains, and waits until the loaders (re)started by the screen shown have delivered. */
    public static void settle(FragmentActivity activity) throws Exception {
        drain();
        // At most 2000 rounds, at least 4 s of sleep in all; on timeout this returns without
        // failing, leaving the test's own assertions to catch it.
        for (int i = 0; i < 2000 && LoaderManager.getInstance(current(activity)).hasRunningLoaders(); i++) {
            Thread.sleep(2);
            drain();
        }
        drain();
    }

    /** Waits for a reload that a data change starts (a loader's content observer). */
    public static void waitFor(BooleanSupplier done) throws Exception {
        // Like settle, this stops silently after 2000 rounds; the caller asserts afterwards.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(2);
            drain();
        }
    }

    public static Fragment current(FragmentActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment is the screen shown.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The row at an adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) throws Exception {
        // A row off screen has no view holder, so it is scrolled in and laid out first.
        list.scrollToPosition(position);
        drain();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the rows shown, in order. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only children laid out are read, so rows off screen are missing; rows without a title
        // view, such as the header, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The profile_configs rows as "package_name type config profile motivational_text". */
    public static List<String> rules(Context context) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(ProfileContract.profileConfigsUri,
                new String[]{"package_name", "type", "config", "profile", "motivational_text"}, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3)
                        + " " + c.getString(4));
            }
        }
        return rows;
    }
}
