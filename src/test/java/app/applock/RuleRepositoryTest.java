package app.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draterel.receiver.InstallUninstallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.restriction.AppSettings;
import app.usage.UsageStats;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;

/**
 * Runs RuleRepository on a new database per test; package events are handed straight to the
 * receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleRepositoryTest {

    private Context context;
    private ContentResolver resolver;
    private RuleRepository repository;

    @Before
    public void setUp() throws Exception {
        context = DataFixtures.freshApp();
        resolver = context.getContentResolver();
        repository = RuleRepository.getInstance(context);
    }

    // The system reports an installed and a removed package.
    @Test
    public void installedAppJoinsProfilesAndRemovalIsMarkedAndBroadcast() throws Exception {
        // Social takes newly installed apps, Study does not; both start with com.b and site.com.
        AppSettings social = profile("Social", true);
        AppSettings study = profile("Study", false);
        // The package is in the package manager, so the receiver can read its label "New App".
        install("com.newapp", "New App");

        receive(Intent.ACTION_PACKAGE_ADDED, "com.newapp");
        // Label, then the uninstalled flag: 0 after an install.
        assertEquals("New App|0", appRow("com.newapp", "app_name", "uninstalled"));
        AppSettings stored = new AppSettings();
        // Only Social gains the new package, as an app (type 0); Study's list is unchanged.
        stored.parseLimits(profilePackages("Social"));
        HashMap<String, Integer> expected = new HashMap<>(social.packageTypes);
        expected.put("com.newapp", 0);
        assertEquals(expected, stored.packageTypes);
        stored.parseLimits(profilePackages("Study"));
        assertEquals(study.packageTypes, stored.packageTypes);

        List<Intent> broadcasts = new ArrayList<>();
        // Registered after the install, so only the removal's broadcast is counted.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("package_changed"));
        receive(Intent.ACTION_PACKAGE_REMOVED, "com.newapp");
        // Removal keeps the row and sets the uninstalled flag to 1.
        assertEquals("New App|1", appRow("com.newapp", "app_name", "uninstalled"));
        assertEquals(1, broadcasts.size());
        assertEquals("com.newapp", broadcasts.get(0).getStringExtra("package_name"));

        // back again: the same row is updated, the profile not appended to twice
        receive(Intent.ACTION_PACKAGE_ADDED, "com.newapp");
        // A second install updates the same row and does not add the package to Social twice.
        assertEquals(1, count(InstalledAppsContract.CONTENT_URI, "package_name = 'com.newapp'"));
        assertEquals("New App|0", appRow("com.newapp", "app_name", "uninstalled"));
        stored.parseLimits(profilePackages("Social"));
        assertEquals(expected, stored.packageTypes);
    }

    // Deleting an app or site drops its rows, its entries in profile lists and its shortcut.
    @Test
    public void removedPackageLeavesNoTrace() throws Exception {
        DataFixtures.addApp(context, "com.a", 0);
        // com.ab starts with "com.a", so removal has to match whole entries; com.ab's row and its
        // list entry stay.
        DataFixtures.addApp(context, "com.ab", 0);
        insertRule("com.a", null);
        insertRule("com.ab|0,com.a|0,site.com|1,", "Work");
        // The last entry has no trailing comma and is still removed, leaving "site.com|1,".
        insertRule("site.com|1,com.a|0", "Home");
        ContentValues usage = new ContentValues();
        usage.put("package_name", "com.a");
        resolver.insert(UsageContract.usageUri, usage);
        // A shortcut set to the removed package is cleared, and one shortcut_changed broadcast is
        // sent.
        PreferenceStore.getInstance(context).commitString("shortcut_2", "com.a");
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("shortcut_changed"));

        repository.removePackage("com.a");
        DataFixtures.drain();

        assertEquals(0, count(InstalledAppsContract.CONTENT_URI, "package_name = 'com.a'"));
        assertEquals(1, count(InstalledAppsContract.CONTENT_URI, "package_name = 'com.ab'"));
        // The only usage row belonged to com.a.
        assertEquals(0, count(UsageContract.usageUri, null));
        assertEquals(0, count(ProfileContract.profileConfigsUri, "package_name = 'com.a'"));
        assertEquals("com.ab|0,site.com|1,", profilePackages("Work"));
        assertEquals("site.com|1,", profilePackages("Home"));
        assertNull(PreferenceStore.getInstance(context).getString("shortcut_2", null));
        assertEquals(1, broadcasts.size());
    }

    // The usable apps chosen in onboarding are the visible rows, all others hidden.
    @Test
    public void visibilityFollowsTheChosenApps() throws Exception {
        for (String p : new String[]{"com.a", "com.b", "com.c"}) {
            DataFixtures.addApp(context, p, 0);
        }
        // The update runs in the background; drain waits for it.
        repository.updateVisibility(new String[]{"com.a", "com.c"});
        DataFixtures.drain();
        assertEquals("1", appRow("com.a", "is_visible"));
        assertEquals("0", appRow("com.b", "is_visible"));
        assertEquals("1", appRow("com.c", "is_visible"));
    }

    // The tracker stores a site's usage and reads it back with its hourly buckets.
    @Test
    public void savedUsageIsReadBack() {
        UsageStats usage = new UsageStats();
        usage.timeInForeground = 90_000;
        usage.totalLaunches = 3;
        usage.startTime = 1_000;
        usage.endTime = 2_000;
        usage.hourlyTimeDump[7] = 90_000;
        usage.hourlyLaunchDump[7] = 3;
        // With true the row is stored as type 1, as read back below.
        repository.saveUsage("news.com", usage, true);
        // The second save updates the same row: 4 launches are read back, not a second row.
        usage.totalLaunches = 4;
        repository.saveUsage("news.com", usage, true);

        assertEquals("news.com|1", appRow("news.com", "app_name", "type"));
        UsageStats read = repository.getUsage("news.com");
        assertEquals(90_000, read.timeInForeground);
        assertEquals(4, read.totalLaunches);
        assertEquals(2_000, read.endTime);
        assertEquals(90_000, read.hourlyTimeDump[7]);
        assertEquals(3, read.hourlyLaunchDump[7]);
    }

    // Combined usage counts today's part of each package's usage: a session that began before
    // the reset counts from the reset, without its launches; yesterday's usage not at all.
    @Test
    public void combinedUsageCountsOnlyTodaysPart() {
        long reset = ResetTimeFormatter.getInstance(context).getResetTime();
        // com.a counts whole: 600,000 ms and 2 launches. com.b began 10 minutes before the reset,
        // so only its 1,200,000 ms after the reset count, without its launch. com.c ended before
        // the reset and adds nothing. The expected end is com.a's, not com.b's later one.
        usageRow("com.a", reset + 60_000, reset + 660_000, 600_000, 2);
        usageRow("com.b", reset - 600_000, reset + 1_200_000, 1_800_000, 1);
        usageRow("com.c", reset - 7_200_000, reset - 3_600_000, 3_600_000, 5);

        UsageStats stats = repository.getUsageForPackages("com.a|0,com.b|0,com.c|0,");
        assertEquals(600_000 + 1_200_000, stats.timeInForeground);
        assertEquals(2, stats.totalLaunches);
        assertEquals(reset + 660_000, stats.endTime);
    }

    private AppSettings profile(String name, boolean addNewApps) {
        AppSettings settings = new AppSettings(context);
        settings.setProfileName(name);
        settings.addNewlyInstalledApps = addNewApps;
        settings.packageTypes.put("com.b", 0);
        settings.packageTypes.put("site.com", 1);
        FocusProfile rule = new FocusProfile("2");
        rule.motivationalText = "10:00|18:00";
        // Left to finish in the background; the drain in receive() runs it before the results are
        // read.
        BlockConfigStore.getInstance(context).saveRulesAsync(new ArrayList<>(Arrays.asList(rule)), settings);
        return settings;
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    // Robolectric registers manifest receivers by action only, so the package intent goes in
    // directly.
    private void receive(String action, String packageName) throws Exception {
        new InstallUninstallReceiver().onReceive(context, new Intent(action, Uri.parse("package:" + packageName)));
        DataFixtures.drain();
    }

    private void insertRule(String packages, String profile) {
        ContentValues values = new ContentValues();
        values.put("package_name", packages);
        values.put("profile", profile);
        values.put("type", "1");
        resolver.insert(ProfileContract.profileConfigsUri, values);
    }

    private void usageRow(String packageName, long start, long end, long time, int launches) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("start_time", start);
        values.put("end_time", end);
        values.put("time_in_forground", time);
        values.put("total_launches", launches);
        // 24 hourly buckets stored in Arrays.toString form, "[0, 0, ..., 0]".
        values.put("hourly_time_dump", Arrays.toString(new int[24]));
        values.put("hourly_launch_dump", Arrays.toString(new int[24]));
        resolver.insert(InstalledAppsContract.CONTENT_URI, values);
    }

    private String profilePackages(String profile) {
        Cursor cursor = resolver.query(ProfileContract.profileConfigsUri, new String[]{"package_name"},
                "profile = ?", new String[]{profile}, null);
        // Only the first row for the profile is read.
        cursor.moveToFirst();
        String packages = cursor.getString(0);
        cursor.close();
        return packages;
    }

    private String appRow(String packageName, String... columns) {
        Cursor cursor = resolver.query(InstalledAppsContract.CONTENT_URI, columns, "package_name = ?",
                new String[]{packageName}, null);
        cursor.moveToFirst();
        // Columns joined with '|'. A package with no row throws here, because moveToFirst found
        // nothing.
        StringBuilder row = new StringBuilder(cursor.getString(0));
        for (int i = 1; i < columns.length; i++) {
            row.append('|').append(cursor.getString(i));
        }
        cursor.close();
        return row.toString();
    }

    private int count(Uri uri, String selection) {
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
