package com.draterel.home.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.application.DrateRelApplication;
import com.draterel.profile.CreateProfileActivity;
import com.draterel.profile.ScreenTimeActivity;
import com.kidzoye.parentalcontrol.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.applock.ProfileContract;
import app.applock.UsageContract;
import app.base.AccessibilityOnboardingSheet;
import app.base.BatteryOptimisationSheet;
import app.base.LauncherOnboardingSheet;
import app.base.OverdrawOnboardingSheet;
import app.blocklist.BlockCountAdapter;
import app.blocklist.StatsAdapter;
import app.dashboard.AppUsageAdapter;
import app.dashboard.DashboardAdapter2;
import app.editors.TimerOptionsSheet;
import app.restriction.AppProfile;
import app.restriction.AppSettings;
import app.util.AppNavigator;
import app.util.ResetTimeFormatter;

/**
 * The parent's dashboard, the start screen of MainActivity: DashboardAdapter2 with the permission
 * card, the stat tiles, the quick options with their counts, the usable apps, lock-home and the
 * profiles. The profiles come from a loader over profile_configs, which reloads on every rule
 * change; the counts and today's stats are read in the background on each return to the screen
 * and after each rule change.
 */
public class ModeAndProfileFragment extends BaseDrateRelFragment implements
        DashboardAdapter2.DashboardListener, DashboardAdapter2.PermissionListener,
        StatsAdapter.StatClickListener, AppUsageAdapter.AppActionListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Any id works so long as no other loader of this fragment's LoaderManager uses it.
     */
    private static final int PROFILES_LOADER = 41;
    private static final String PHONE_PACKAGE = "com.draterel.phone";
    private static final String KEYWORDS_PACKAGE = "com.draterel.keywords";
    /**
     * The column order is read by index at the addRow in queryStats. Phone package rows are
     * unlocks, one per row whatever their type, and are kept out of app time. Example: rows (a, 0,
     * 60000), (b, 0, 30000), (phone, 0, 5000), (c, 1, 20000) give 90000, 2, 20000, 1.
     */
    private static final String[] STATS_PROJECTION = {
            "sum(case when type = 0 and package_name != '" + PHONE_PACKAGE + "' then time_in_forground else 0 end) as sum_of_time",
            "sum(case when type = 0 and package_name != '" + PHONE_PACKAGE + "' then 1 else 0 end) as count_of_time",
            "sum(case when type = 1 then time_in_forground else 0 end) as sum_of_browsing_time",
            "sum(case when package_name = '" + PHONE_PACKAGE + "' then 1 else 0 end) as count_of_screen_unlocks"};

    /**
     * Results from the executor are posted here so the adapter is only touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DashboardAdapter2 adapter;
    // The stored keywords rule (null until one is saved); the keywords option edits it.
    private FocusProfile keywordsRule;

    // Kept in a field: the adapter holds its listeners weakly, and this one's onAppsClicked differs
    // from the dashboard's (quick option apps opens the apps list, the usable apps row opens the
    // usable apps screen).
    private final BlockCountAdapter.BlockActionListener quickOptions = new BlockCountAdapter.BlockActionListener() {
        @Override
        public void onAppsClicked() {
            NavHostFragment.findNavController(ModeAndProfileFragment.this).navigate(R.id.appsListFragment);
        }

        @Override
        public void onSitesClicked() {
            NavHostFragment.findNavController(ModeAndProfileFragment.this).navigate(R.id.websiteListFragment);
        }

        @Override
        public void onKeywordsClicked() {
            editKeywords();
        }

        @Override
        public void onScheduleClicked() {
            startActivity(new Intent(getActivity(), ScreenTimeActivity.class));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mode_and_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new DashboardAdapter2(requireContext(), new WeakReference<>(this), new WeakReference<>(this),
                new WeakReference<>(quickOptions), new WeakReference<>(this), new WeakReference<>(this));
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // initLoader keeps the existing loader when the view is recreated and hands its last
        // cursor to the new adapter.
        LoaderManager.getInstance(this).initLoader(PROFILES_LOADER, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions, usable apps and usage may have changed on another screen.
        adapter.setItems(adapter.buildDashboardItems());
        adapter.notifyDataSetChanged();
        loadCountsAndStats();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks that arrive after the view is gone (loader results, posted stats, permission
        // sheets) find a null adapter and skip it.
        adapter = null;
    }

    /**
     * Called by the permission sheets once their permission is granted: the card shrinks or goes.
     */
    public void onPermissionGranted() {
        if (adapter != null) {
            adapter.setItems(adapter.buildDashboardItems());
            adapter.refreshPermissionCard();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows that belong to a profile, ordered by name so the map in readProfiles keeps the
        // profiles in that order.
        return new CursorLoader(requireContext(), ProfileContract.profileConfigsUri, null,
                "profile is not null", null, "profile");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (adapter == null || cursor == null) {
            return;
        }
        adapter.setProfiles(readProfiles(cursor));
        // A rule changed: the counts of the quick options may have changed too.
        loadCountsAndStats();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * One AppSettings per profile name with that profile's rules. A profile row stores its apps and
     * sites as "package|type," (type 1 is a site).
     */
    private ArrayList<AppSettings> readProfiles(Cursor cursor) {
        LinkedHashMap<String, AppSettings> profiles = new LinkedHashMap<>();
        int profileColumn = cursor.getColumnIndex("profile");
        int packagesColumn = cursor.getColumnIndex("package_name");
        // The loader can deliver the same cursor again, left at its end by an earlier read, so
        // reading starts before the first row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String name = cursor.getString(profileColumn);
            AppSettings profile = profiles.get(name);
            // Every row, the first of a profile included, is one of its rules.
            FocusProfile rule = BlockConfigStore.fromCursor(cursor);
            // The profile's apps list and addNewlyInstalledApps come from its first row only;
            // later rows only add rules.
            if (profile == null) {
                profile = new AppSettings(context);
                profile.parseLimits(cursor.getString(packagesColumn));
                profile.setProfileName(name);
                // The dashboard rebuilds a profile's icons when this key changes: the apps list.
                profile.profileKey = profile.packageName;
                profile.addNewlyInstalledApps = rule.addNewlyInstalledApps;
                profiles.put(name, profile);
            }
            profile.addProfile(rule);
        }
        return new ArrayList<>(profiles.values());
    }

    /**
     * Reads the quick option counts, the keywords rule and the stats of yesterday and today off the
     * main thread, then hands them to the adapter.
     */
    private void loadCountsAndStats() {
        // Taken on the main thread while attached; the application context outlives the fragment
        // if the task ends after it is gone.
        final Context appContext = requireContext().getApplicationContext();
        DrateRelApplication.getExecutor().execute(() -> {
            List<FocusProfile> keywordRules = BlockConfigStore.getInstance(appContext).getRulesForPackage(KEYWORDS_PACKAGE);
            // Only the first stored keywords rule is shown and edited.
            final FocusProfile keywords = keywordRules.isEmpty() ? null : keywordRules.get(0);
            final int[] counts = queryCounts(appContext.getContentResolver());
            final Cursor stats = queryStats(appContext);
            handler.post(() -> {
                keywordsRule = keywords;
                if (adapter != null) {
                    adapter.setBlockedCounts(counts);
                    adapter.setStatsCursor(stats);
                }
            });
        });
    }

    /**
     * Apps, sites, keywords and screen-time rules that are switched on, in the order the quick
     * options show them. An app or site counts once however many rules name it.
     */
    private static int[] queryCounts(ContentResolver resolver) {
        // Index 0 apps, 1 sites, 2 keywords, 3 rules on the phone package.
        int[] counts = new int[4];
        Set<String> apps = new HashSet<>();
        Set<String> sites = new HashSet<>();
        // This provider path joins installed_apps for the type of single-app rules.
        Cursor cursor = resolver.query(ProfileContract.appProfileConfigUri, null,
                "profile_configs.enabled = 1", null, null);
        if (cursor != null) {
            int packageColumn = cursor.getColumnIndex("package_name");
            int typeColumn = cursor.getColumnIndex("installed_apps_type");
            int configColumn = cursor.getColumnIndex("config");
            while (cursor.moveToNext()) {
                String packages = cursor.getString(packageColumn);
                if (packages == null) {
                    continue;
                }
                // Each phone package rule counts as one screen-time rule.
                if (PHONE_PACKAGE.equals(packages)) {
                    counts[3]++;
                } else if (KEYWORDS_PACKAGE.equals(packages)) {
                    // Keywords count one per non-blank word across all enabled keyword rules:
                    // "cat, ,dog" counts 2.
                    String words = cursor.getString(configColumn);
                    if (words != null) {
                        for (String word : words.split(",")) {
                            if (!TextUtils.isEmpty(word.trim())) {
                                counts[2]++;
                            }
                        }
                    }
                } else if (packages.contains("|")) {
                    for (String entry : packages.split(",")) {
                        String[] pair = entry.split("\\|");
                        if (pair.length > 1 && "1".equals(pair[1])) {
                            sites.add(pair[0]);
                        } else if (!TextUtils.isEmpty(pair[0])) {
                            apps.add(pair[0]);
                        }
                    }
                } else if (cursor.getInt(typeColumn) == 1) {
                    sites.add(packages);
                } else {
                    apps.add(packages);
                }
            }
            cursor.close();
        }
        counts[0] = apps.size();
        counts[1] = sites.size();
        return counts;
    }

    /**
     * Two rows for StatsAdapter, yesterday first, then today (both from the reset time): usage time
     * and launches of apps, browsing time and screen unlocks.
     */
    private static Cursor queryStats(Context context) {
        MatrixCursor stats = new MatrixCursor(new String[]{"sum_of_time", "count_of_time",
                "sum_of_browsing_time", "count_of_screen_unlocks"});
        long todayStart = ResetTimeFormatter.getInstance(context).getResetTime();
        long todayEnd = ResetTimeFormatter.getInstance(context).getNextResetTime();
        // Before the reset time, today is still the day that began at yesterday's reset, as in the report.
        if (System.currentTimeMillis() < todayStart) {
            // Example: with the reset time returned as 04:00 on the 10th and now 02:00 that day,
            // today becomes the 9th 04:00 to the 10th 04:00, and yesterday the 8th 04:00 to the
            // 9th 04:00.
            todayEnd = todayStart;
            todayStart -= DateUtils.DAY_IN_MILLIS;
        }
        // Each period includes its start and excludes its end, matching the >= and < in the
        // selection, so a row at exactly todayStart counts only for today.
        long[][] periods = {{todayStart - DateUtils.DAY_IN_MILLIS, todayStart}, {todayStart, todayEnd}};
        // The apps excluded from the stats are left out, as the report pages leave them out.
        String excluded = PreferenceManager.getDefaultSharedPreferences(context).getString("excluded_apps", null);
        String[] excludedApps = TextUtils.isEmpty(excluded) ? new String[0] : excluded.split(",");
        String selection = "time_spent_on >= ? and time_spent_on < ?";
        // A missing or empty preference adds no exclusion clause; three excluded apps give "not in
        // (?,?,?)".
        if (excludedApps.length > 0) {
            selection += " and package_name not in (" + TextUtils.join(",", Collections.nCopies(excludedApps.length, "?")) + ")";
        }
        for (long[] period : periods) {
            // The two period bounds come first, matching the placeholder order of the selection,
            // then the excluded apps.
            List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(period[0]), String.valueOf(period[1])));
            args.addAll(Arrays.asList(excludedApps));
            Cursor cursor = context.getContentResolver().query(UsageContract.usageUri, STATS_PROJECTION,
                    selection, args.toArray(new String[0]), null);
            // A row is added for both periods, zeros when the query gives nothing, so StatsAdapter
            // always gets yesterday then today.
            if (cursor != null && cursor.moveToFirst()) {
                stats.addRow(new Object[]{cursor.getLong(0), cursor.getInt(1), cursor.getLong(2), cursor.getInt(3)});
            } else {
                stats.addRow(new Object[]{0L, 0, 0L, 0});
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return stats;
    }

    /**
     * The blocked keywords, comma separated, saved as the keywords rule; an empty list switches the
     * rule off.
     */
    private void editKeywords() {
        // Without a stored rule a new one is built here; nothing is stored unless Save is pressed.
        final FocusProfile rule = keywordsRule != null ? keywordsRule : new FocusProfile("9");
        final EditText input = new EditText(requireContext());
        input.setHint(R.string.keywords_hint);
        input.setText(rule.motivationalText);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.block_keywords)
                .setView(input)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    rule.motivationalText = input.getText().toString().trim();
                    // A blank list is still saved, switched off, and then drops out of the
                    // enabled-only keyword count.
                    rule.enabled = !TextUtils.isEmpty(rule.motivationalText);
                    BlockConfigStore.getInstance(requireContext()).enableKeywordsAsync(rule);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // DashboardListener

    @Override
    public void onAppsClicked() {
        NavHostFragment.findNavController(this).navigate(R.id.appsToShowFragment);
    }

    @Override
    public void onLockHomeClicked() {
        new LauncherOnboardingSheet().show(getChildFragmentManager(), "launcher");
    }

    @Override
    public void onAddProfileClicked() {
        startActivity(new Intent(getActivity(), CreateProfileActivity.class));
    }

    /**
     * The second entry of a profile's popup: saves a copy of the profile under the next free name,
     * its rules switched off.
     */
    @Override
    public void duplicateProfile(AppProfile profile) {
        // The cast requires an AppSettings, which is what readProfiles builds.
        BlockConfigStore.getInstance(requireContext()).saveProfileAsync((AppSettings) profile);
    }

    // StatClickListener: the tiles follow the report's pages (time, launches, browsing, unlocks,
    // timeline).

    @Override
    public void onStatClicked(int position) {
        // A click while the list is changing can report NO_POSITION; it is ignored.
        if (position != RecyclerView.NO_POSITION) {
            NavHostFragment.findNavController(this).navigate(ReportDirections.toTargetFragment(position));
        }
    }

    // AppActionListener: a profile's row opens its rules, pause asks for how long.

    @Override
    public void showAppDetails(AppProfile profile, int type, String appName, String spent, String launches) {
        // The activity is cast below, so a detached fragment returns first.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        AppNavigator.openAppProfile(profile, true, false, (com.draterel.view.BaseActivity) getActivity(),
                type, appName, spent, launches);
    }

    @Override
    public void onAppSelected(AppProfile profile) {
        // Only the name is captured for the pause, so the sheet's callback keeps no profile.
        final String profileName = ((AppSettings) profile).profileName;
        TimerOptionsSheet sheet = new TimerOptionsSheet();
        sheet.setTimeListener((isNeverEnding, till) ->
                BlockConfigStore.getInstance(context).pauseByProfileAsync(profileName, till, null));
        sheet.show(getChildFragmentManager(), "pause");
    }

    // PermissionListener

    @Override
    public void onBatteryOptimisationClicked() {
        BatteryOptimisationSheet sheet = new BatteryOptimisationSheet();
        sheet.setModeFragment(this);
        sheet.show(getChildFragmentManager(), "battery");
    }

    @Override
    public void onAccessibilityClicked() {
        AccessibilityOnboardingSheet sheet = new AccessibilityOnboardingSheet();
        sheet.setModeFragment(this, false);
        sheet.show(getChildFragmentManager(), "accessibility");
    }

    @Override
    public void onOverlayClicked() {
        new OverdrawOnboardingSheet().show(getChildFragmentManager(), "overlay");
    }

    @Override
    public void onAccessibilitySettingsClicked() {
        AccessibilityOnboardingSheet sheet = new AccessibilityOnboardingSheet();
        sheet.setModeFragment(this, true);
        sheet.show(getChildFragmentManager(), "accessibility");
    }
}
