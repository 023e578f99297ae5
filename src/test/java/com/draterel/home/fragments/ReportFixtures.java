package com.draterel.home.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.application.DrateRelApplication;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.applock.AppUsageStore;
import app.applock.UsageContract;

/**
 * Set-up of the report tests: a fresh app with the child's apps installed, usage rows written
 * through the provider, and MainActivity opened on the report the way the dashboard's stat tiles
 * open it.
 */
public final class ReportFixtures {

    public static final long MINUTE = 60000;
    /**
     * These are the screens whose loaders settle() polls. fresh() clears the list so screens from
     * an earlier test are not polled.
     */
    private static final List<FragmentActivity> watched = new ArrayList<>();

    private ReportFixtures() {
    }

    /** A fresh app; resetTime ("H:MM") is stored before anything reads it, null keeps midnight. */
    public static Application fresh(String resetTime) throws Exception {
        watched.clear();
        Application app = Fixtures.fresh();
        if (resetTime != null) {
            // commit() writes the preference synchronously, before any screen reads "reset_time".
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reset_time", resetTime).commit();
        }
        Fixtures.installApp("com.example.alpha", "Alpha");
        Fixtures.installApp("com.example.beta", "Beta");
        return app;
    }

    /** A session of the given minutes that ended at end, written as the tracker writes it. */
    public static void usage(Context context, String packageName, long minutes, long end, boolean web) {
        // Minutes are converted to milliseconds, e.g. 10 gives 600000.
        AppUsageStore.getInstance(context).insertUsage(packageName, minutes * MINUTE, end, web);
    }

    public static MainActivity openReport(int page) throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        // Navigates the way the stat tiles do. The page argument chooses the report's first tab.
        NavHostFragment.findNavController(navHost(activity)).navigate(ReportDirections.toTargetFragment(page));
        settle();
        return activity;
    }

    /** Starts a screen whose loaders settle() waits for. */
    public static <T extends FragmentActivity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Registered so settle() waits on this screen's loaders too.
        watched.add(activity);
        settle();
        return activity;
    }

    private static Fragment navHost(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** The report on screen (the one for all apps, or the one for a single app). */
    public static DashboardFragment report(MainActivity activity) {
        return (DashboardFragment) navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static <T extends Fragment> T page(MainActivity activity, int page) {
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, which is the
        // position unless the adapter overrides item ids.
        return (T) report(activity).getChildFragmentManager().findFragmentByTag("f" + page);
    }

    /** The list of a report page, laid out tall enough to hold all its rows. */
    public static RecyclerView list(MainActivity activity, int page) {
        RecyclerView list = page(activity, page).getView().findViewById(R.id.recyclerview);
        return layout(list);
    }

    public static RecyclerView layout(RecyclerView list) {
        // An exact 480 x 4000 size lays out enough rows for findViewHolderForAdapterPosition. It
        // returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row as its shown texts joined by "|", e.g. "Beta|20m". */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding a new holder for each position reads every row, laid out or not.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView, new StringBuilder()).toString());
        }
        return rows;
    }

    static StringBuilder texts(View view, StringBuilder out) {
        // Hidden views and their children add nothing. Empty texts add no separator, so "Beta|20m"
        // has no stray "|".
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    public static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.selector)).getText().toString();
    }

    /** Taps the range label and the popup's row: 0 today, 1 yesterday, 2 week, 3 month, 4 custom. */
    public static void pickRange(MainActivity activity, int row) throws Exception {
        activity.findViewById(R.id.selector).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(row);
        settle();
    }

    public static int usageRows(Context context, String selection, String... args) {
        try (Cursor cursor = context.getContentResolver().query(UsageContract.usageUri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    public static String excludedApps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("excluded_apps", null);
    }

    /**
     * Runs the app's executor and the main looper (with its delayed posts) until no loader of the
     * watched screens has a load queued or running.
     */
    public static void settle() throws Exception {
        // The loop stops after two quiet rounds in a row, since a finished load may post work that
        // starts another. It also stops after at most 3000 rounds.
        for (int i = 0, quiet = 0; i < 3000 && quiet < 2; i++) {
            // Waiting on an empty task gives the app's executor a turn before the looper runs.
            DrateRelApplication.getExecutor().submit(() -> { }).get();
            // Advances the main looper clock by 100 ms, so delayed posts also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean loading = false;
            for (FragmentActivity activity : watched) {
                // Destroyed screens are skipped, so a finished activity cannot keep the loop busy.
                loading |= !activity.isDestroyed() && (loading(LoaderManager.getInstance(activity))
                        || loading(activity.getSupportFragmentManager()));
            }
            quiet = loading ? 0 : quiet + 1;
            // A short sleep lets loader work on background threads progress.
            if (loading) Thread.sleep(2);
        }
    }

    private static boolean loading(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            // Only added fragments are checked. Child fragments are searched too, since report
            // pages are children of the report.
            if (fragment.isAdded() && (loading(LoaderManager.getInstance(fragment))
                    || loading(fragment.getChildFragmentManager()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean loading(LoaderManager loaders) {
        // Only loader ids 0 to 31 are checked. A loader with a higher id is not waited for.
        for (int id = 0; id < 32; id++) {
            Loader<?> loader = loaders.getLoader(id);
            // An AsyncTaskLoader holds a task in these private fields while a load is queued,
            // running or being cancelled. The fields are read by reflection.
            if (loader instanceof AsyncTaskLoader && (ReflectionHelpers.getField(loader, "mTask") != null
                    || ReflectionHelpers.getField(loader, "mCancellingTask") != null)) {
                return true;
            }
        }
        return false;
    }
}
