/*
 * Keeps the installed-apps table behind the content provider in step with the device, and serves
 * per-app usage to callers. Package events, website additions, pin changes and visibility changes
 * are handed to the application executor. They are written as update-then-insert upserts keyed by
 * the package column. saveUsage, syncAppNames and the readers run on the caller's thread. Removing
 * a package also cleans up shortcut preferences, the usage and profile tables, and packed
 * "pkg|type," profile lists. Usage rows store totals plus 24-slot hourly arrays as JSON text, and
 * getUsageForPackages sums them across a profile's packages, clipping sessions that started before
 * the daily reset or the current hour.
 */
package app.applock;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draterel.application.DrateRelApplication;

import app.usage.UsageStats;
import app.util.AppRepository;
import app.util.Logger;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class RuleRepository implements InstalledAppsContract {
    /**
     * One instance lives for the whole process; getInstance stores the application context, so no
     * shorter-lived context is held in the static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static RuleRepository instance;

    /**
     * usageColumns feeds getUsage and summaryColumns feeds getUsageForPackages; the only
     * difference is that usageColumns also reads the type column.
     */
    private static final String[] usageColumns = new String[]{time_in_foreground, start_time, end_time,
            total_launches, Hourly_time_in_foreground, Hourly_total_launches, type, Hourly_time_dump,
            Hourly_launch_dump};
    private static final String[] summaryColumns = new String[]{time_in_foreground,
            start_time, end_time, total_launches, Hourly_time_in_foreground, Hourly_total_launches,
            Hourly_time_dump, Hourly_launch_dump};

    private final ContentResolver contentResolver;
    private final Context context;
    private final AppRepository packageRepo;

    // Social media packages for Focus Mode
    private static final String[] socialAppPackages = {
            "com.instagram.android",
            "com.google.android.youtube",
            "com.facebook.katana",
            "com.whatsapp",
            "com.android.chrome",
            "com.twitter.android",
            "com.snapchat.android",
            "com.facebook.orca",
            "com.sec.android.app.sbrowser",
            "com.android.vending",
            "com.facebook.lite",
            "com.zhiliaoapp.musically",
            "org.telegram.messenger",
            "com.reddit.frontpage"
    };

    private RuleRepository(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.packageRepo = AppRepository.getInstance(context);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still build one instance; later calls
     * ignore the context they pass.
     */
    public static synchronized RuleRepository getInstance(Context context) {
        if (instance == null) {
            instance = new RuleRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs on the executor via removePackage. Each of the four shortcut slots that holds this
     * package is cleared and sends its own local broadcast, so a package in two slots sends two
     * broadcasts. Rows keyed by the package are then deleted from the installed-apps, usage and
     * profile-config tables.
     */
    private void removePackageData(String packageName) {
        PreferenceStore mUtility = PreferenceStore.getInstance(context);
        if (packageName.equals(mUtility.getString(SHORTCUT_1, null))) {
            mUtility.setString(SHORTCUT_1, null);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SHORTCUT_CHANGED_ACTION));
        }
        if (packageName.equals(mUtility.getString(SHORTCUT_2, null))) {
            mUtility.setString(SHORTCUT_2, null);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SHORTCUT_CHANGED_ACTION));
        }
        if (packageName.equals(mUtility.getString(SHORTCUT_3, null))) {
            mUtility.setString(SHORTCUT_3, null);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SHORTCUT_CHANGED_ACTION));
        }
        if (packageName.equals(mUtility.getString(SHORTCUT_4, null))) {
            mUtility.setString(SHORTCUT_4, null);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SHORTCUT_CHANGED_ACTION));
        }

        contentResolver.delete(InstalledAppsContract.CONTENT_URI, doman_name + " = ? ", new String[]{packageName});
        contentResolver.delete(UsageContract.usageUri, doman_name + " = ? ", new String[]{packageName});
        contentResolver.delete(ProfileContract.profileConfigsUri, doman_name + " = ? ", new String[]{packageName});
        // Profiles that cover several packages keep them in one packed column, which the
        // exact-match delete above misses. This LIKE finds rows where the package starts the list
        // or follows a comma, in both cases followed by the separator.
        Cursor mCursor = contentResolver.query(ProfileContract.profileConfigsUri,
                new String[]{_ID, doman_name},
                doman_name + " like ? or " + doman_name + " like ? ",
                new String[]{packageName + "|%", "%," + packageName + "|%"}, null);
        while (mCursor != null && mCursor.moveToNext()) {
            String packages = mCursor.getString(mCursor.getColumnIndex(doman_name));
            ContentValues values = new ContentValues();
            // Entries are "pkg|type", each followed by a comma (the last one may lack it).
            packages = packages.replaceAll("(?<=^|,)" + Pattern.quote(packageName + SEPARATOR_1) + "[^,]*(,|$)", "");
            values.put(doman_name, packages);
            // Each row is rewritten by its own _ID, so only the row just read is changed.
            contentResolver.update(ProfileContract.profileConfigsUri, values, _ID + " = ?",
                    new String[]{mCursor.getString(mCursor.getColumnIndex(_ID))});
        }
        if (mCursor != null)
            mCursor.close();
    }

    /**
     * Rebuilds the table from scratch. All existing rows are deleted first. Then every installed
     * app except this app's own package is written with its name, followed by ten websites marked
     * type 1 and visible, all in one bulkInsert.
     */
    private void populateDefaultApps() {
        contentResolver.delete(InstalledAppsContract.CONTENT_URI, null, null);

        String[] websites = {"google.com", "facebook.com", "youtube.com", "twitter.com", "reddit.com",
                "instagram.com", "pinterest.com", "yahoo.com", "ebay.com", "msn.com"};

        List<AppRepository.AppInfo> packages = AppRepository.getInstance(context).getInstalledApps(false);
        ContentValues[] values = new ContentValues[packages.size() + 10]; // Extra slots for the default websites
        ContentValues value;
        int index = 0;

        String packageName = context.getPackageName();
        int focusModeCount = 0;

        Set<String> socialPkgSet = new HashSet<String>(Arrays.asList(socialAppPackages));
        StringBuilder focusModeApps = new StringBuilder();

        for (AppRepository.AppInfo mBean : packages) {
            if (!packageName.equals(mBean.packageName)) {
                value = new ContentValues();

                // Only the first five social packages found, in the order getInstalledApps returns
                // them, go into the focus list as "pkg|0," entries. For example, two matches give
                // "pkgA|0,pkgB|0,".
                if (socialPkgSet.contains(mBean.packageName) && focusModeCount < 5) {
                    focusModeApps.append(mBean.packageName)
                            .append(SEPARATOR_1)
                            .append("0").append(SEPARATOR_2);
                    focusModeCount++;
                }

                value.put(doman_name, mBean.packageName);
                value.put("app_name", mBean.appName);
                values[index] = value;
                index++;
            }
        }

        for (String mWebsite : websites) {
            value = new ContentValues();
            value.put(doman_name, mWebsite);
            value.put("app_name", mWebsite);
            value.put(type, 1);
            value.put(is_visible, 1);
            values[index] = value;
            index++;
        }

        contentResolver.bulkInsert(InstalledAppsContract.CONTENT_URI, values);

        String focusModeConfig = focusModeApps.toString();
        // The focus profile is created only when at least one listed app is installed. It starts
        // disabled and is active on the first five of the seven day slots. It blocks launches but
        // not notifications, keeps the "10:00|18:00" pair in motivationalText, and stores the
        // packed list in appName.
        if (focusModeConfig.length() > 0) {
            FocusProfile focusProfile = new FocusProfile("2");
            focusProfile.activeDays = new boolean[]{true, true, true, true, true, false, false};
            focusProfile.blockLaunch = true;
            focusProfile.blockNotification = false;
            focusProfile.enabled = false;
            focusProfile.motivationalText = "10:00|18:00";
            focusProfile.appName = focusModeConfig;
            focusProfile.hourlyDump = "Social Media";
            BlockConfigStore.getInstance(context).upsertRule(focusProfile, 0);
        }
    }

    /**
     * Runs on the executor via onPackageAdded. Any exception, including one from the provider, is
     * swallowed, so a failed lookup just skips the package.
     */
    private void handlePackageAdded(String packageName) {
        try {
            Logger.log("Installed " + packageName);
            AppRepository.AppInfo mBean = packageRepo.getApp(packageName);

            // Skips packages that are no longer installed by the time this runs, and also the
            // hard-coded excluded package. A missing AppInfo still produces a row, only without
            // app_name.
            if (packageRepo.isInstalled(packageName) && !"com.kidzoye.parentalcontrol".equals(packageName)) {
                ContentValues values = new ContentValues();
                values.put(doman_name, packageName);
                if (mBean != null) {
                    values.put("app_name", mBean.appName);
                }
                values.put(UNINSTALLED, 0);
                int rowCount = contentResolver.update(InstalledAppsContract.CONTENT_URI, values,
                        doman_name + " = ? ", new String[]{packageName});
                // Profiles are extended only on a first insert. A reinstall finds the row kept by
                // markUninstalled, sets uninstalled back to 0, and leaves profile membership as it
                // was.
                if (rowCount == 0) {
                    contentResolver.insert(InstalledAppsContract.CONTENT_URI, values);
                    BlockConfigStore.getInstance(context).addPackageToProfiles(packageName);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void insertWebsite(String website) {
        ContentValues values = new ContentValues();
        website = website.replace("https://", "").replace("http://", "").toLowerCase();
        values.put(doman_name, website);
        values.put("app_name", website);
        values.put(type, 1);
        values.put(is_visible, 1);
        int rowCount = contentResolver.update(InstalledAppsContract.CONTENT_URI, values,
                doman_name + " = ? ", new String[]{website});
        if (rowCount == 0) {
            contentResolver.insert(InstalledAppsContract.CONTENT_URI, values);
        }
    }

    /**
     * Keeps the row and its usage and only sets uninstalled to 1; rows are deleted only in
     * removePackageData. Exceptions are swallowed.
     */
    private void markUninstalled(String packageName) {
        try {
            Logger.log("Uninstalled " + packageName);
            ContentValues values = new ContentValues();
            values.put(UNINSTALLED, 1);
            contentResolver.update(InstalledAppsContract.CONTENT_URI, values,
                    doman_name + " = ? ", new String[]{packageName});
        } catch (Exception ignored) {
        }
    }

    private void updatePinned(int isPinned, String packageName) {
        ContentValues mContentvalues = new ContentValues();
        mContentvalues.put(is_pinned, isPinned);
        contentResolver.update(InstalledAppsContract.CONTENT_URI, mContentvalues,
                doman_name + " = ? ", new String[]{packageName});
    }

    /**
     * Builds one placeholder per package: three packages give "package_name not in (?,?,?)" and
     * "package_name in (?,?,?)", both bound to the same array. Hiding runs first, so every row
     * outside the list, websites included, ends hidden and every listed row ends visible.
     */
    private void setVisibleApps(String[] visiblePackages) {
        StringBuilder hideSelection = new StringBuilder();
        hideSelection.append(doman_name).append(" not in (").append("?");

        StringBuilder visibleSelection = new StringBuilder();
        visibleSelection.append(doman_name).append(" in (").append("?");

        for (int i = 1; i < visiblePackages.length; i++) {
            hideSelection.append(",?");
            visibleSelection.append(",?");
        }

        hideSelection.append(")");
        visibleSelection.append(")");

        ContentValues hideValues = new ContentValues();
        hideValues.put(is_visible, 0);

        ContentValues visibleValues = new ContentValues();
        visibleValues.put(is_visible, 1);

        contentResolver.update(InstalledAppsContract.CONTENT_URI, hideValues,
                hideSelection.toString(), visiblePackages);

        contentResolver.update(InstalledAppsContract.CONTENT_URI, visibleValues,
                visibleSelection.toString(), visiblePackages);
    }

    /**
     * Writes on the caller's thread. Accepts installed packages, domains and the one extra
     * hard-coded package; refuses the excluded package and empty names. Totals are updated in
     * place, and if no row matched a new row is inserted, with app_name set to the domain itself
     * for websites. hourlyTimeDump and hourlyLaunchDump must each hold at least 24 entries, which
     * are stored as JSON array strings.
     */
    public void saveUsage(String packageName, UsageStats mAppUsage, boolean isDomain) {
        if ((packageRepo.isInstalled(packageName) || isDomain || "com.draterel.phone".equals(packageName))
                && !"com.kidzoye.parentalcontrol".equals(packageName) && !TextUtils.isEmpty(packageName)) {

            ContentValues values = new ContentValues();
            values.put(time_in_foreground, mAppUsage.timeInForeground);
            values.put(Hourly_time_in_foreground, mAppUsage.hourlyTimeInForeground);
            values.put(start_time, mAppUsage.startTime);
            values.put(end_time, mAppUsage.endTime);
            values.put(total_launches, mAppUsage.totalLaunches);
            values.put(Hourly_total_launches, mAppUsage.hourlyTotalLaunches);
            values.put(type, (isDomain) ? 1 : 0);

            JSONArray jsonTimeForegroundHourly = new JSONArray();
            JSONArray jsonHourlyLaunch = new JSONArray();

            for (int i = 0; i < 24; i++) {
                jsonTimeForegroundHourly.put(mAppUsage.hourlyTimeDump[i]);
                jsonHourlyLaunch.put(mAppUsage.hourlyLaunchDump[i]);
            }

            values.put(Hourly_time_dump, jsonTimeForegroundHourly.toString());
            values.put(Hourly_launch_dump, jsonHourlyLaunch.toString());

            int rowCount = contentResolver.update(InstalledAppsContract.CONTENT_URI, values,
                    doman_name + " = ? ", new String[]{packageName});
            if (rowCount == 0) {
                if (isDomain) {
                    values.put("app_name", packageName);
                }
                values.put(doman_name, packageName);
                contentResolver.insert(InstalledAppsContract.CONTENT_URI, values);
            }
        }
    }

    /**
     * The lambda captures this same array, so changes a caller makes to it before the executor
     * runs are seen by the update.
     */
    public void updateVisibility(String[] launchable) {
        DrateRelApplication.getExecutor().execute(() -> setVisibleApps(launchable));
    }

    /**
     * Runs on the caller's thread and compares installed apps with the stored app rows. Unknown
     * packages are upserted and added to profiles. Known packages with an empty name get their
     * name filled in. Stored rows for apps no longer installed are left alone, and a null map
     * counts every app as new.
     */
    public void syncAppNames() {
        HashMap<String, String> previousApps = getAppNameMap();

        List<AppRepository.AppInfo> packages = packageRepo.getInstalledApps(false);

        for (AppRepository.AppInfo bean : packages) {
            if ("com.kidzoye.parentalcontrol".equals(bean.packageName)) {
                continue;
            }
            if (previousApps == null || !previousApps.containsKey(bean.packageName)) {
                insertApp(bean);
                BlockConfigStore.getInstance(context).addPackageToProfiles(bean.packageName);
            } else if (TextUtils.isEmpty(previousApps.get(bean.packageName))) {
                updateAppName(bean);
            }
        }
    }

    public void updateAppName(AppRepository.AppInfo bean) {
        ContentValues values = new ContentValues();
        values.put("app_name", bean.appName);
        contentResolver.update(InstalledAppsContract.CONTENT_URI, values,
                doman_name + " = ? ", new String[]{bean.packageName});
    }

    public void removePackage(final String packageName) {
        DrateRelApplication.getExecutor().execute(() -> removePackageData(packageName));
    }

    /**
     * Reads only type 0 rows, so websites are left out. Returns null when the provider gives no
     * cursor. If a package has duplicate rows, the last name read wins.
     */
    public HashMap<String, String> getAppNameMap() {
        Cursor mData = contentResolver.query(InstalledAppsContract.CONTENT_URI,
                new String[]{doman_name, "app_name"}, type + " = ? ", new String[]{"0"}, null);
        if (mData != null) {
            HashMap<String, String> map = new HashMap<>(mData.getCount());
            int packageIndex = mData.getColumnIndex(doman_name);
            int appIndex = mData.getColumnIndex("app_name");

            while (mData.moveToNext()) {
                map.put(mData.getString(packageIndex), mData.getString(appIndex));
            }
            if (!mData.isClosed())
                mData.close();
            return map;
        }
        return null;
    }

    /**
     * Returns the first matching row's values, or a fresh UsageStats when no row matches. The
     * hourly arrays are filled only when the time dump is non-empty. On a JSON error, the slots
     * filled before it keep their new values and the rest stay untouched.
     */
    public UsageStats getUsage(String packageName) {

        Cursor mCursor = contentResolver.query(InstalledAppsContract.CONTENT_URI,
                usageColumns, doman_name + " = ? ",
                new String[]{packageName}, null);
        UsageStats mUsageStats = new UsageStats();
        if (mCursor != null && mCursor.moveToNext()) {
            mUsageStats.timeInForeground = mCursor.getLong(mCursor.getColumnIndex(time_in_foreground));
            mUsageStats.startTime = mCursor.getLong(mCursor.getColumnIndex(start_time));
            mUsageStats.endTime = mCursor.getLong(mCursor.getColumnIndex(end_time));
            mUsageStats.totalLaunches = mCursor.getInt(mCursor.getColumnIndex(total_launches));
            mUsageStats.hourlyTotalLaunches = mCursor.getInt(mCursor.getColumnIndex(Hourly_total_launches));
            mUsageStats.hourlyTimeInForeground = mCursor.getInt(mCursor.getColumnIndex(Hourly_time_in_foreground));

            String jsonTimeForegroundHourly = mCursor.getString(mCursor.getColumnIndex(Hourly_time_dump));
            String jsonHourlyLaunch = mCursor.getString(mCursor.getColumnIndex(Hourly_launch_dump));

            if (!TextUtils.isEmpty(jsonTimeForegroundHourly)) {
                try {
                    JSONArray timeForeground = new JSONArray(jsonTimeForegroundHourly);
                    JSONArray launchCount = new JSONArray(jsonHourlyLaunch);
                    for (int i = 0; i < 24; i++) {
                        mUsageStats.hourlyTimeDump[i] = timeForeground.getLong(i);
                        mUsageStats.hourlyLaunchDump[i] = launchCount.getInt(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
        return mUsageStats;
    }

    /**
     * packages is a packed profile list such as "a|0,b|1". Each entry is cut at its first "|",
     * giving "package_name in (?,?)" bound to a and b. A trailing comma adds no entry, because
     * split drops trailing empty strings.
     */
    public UsageStats getUsageForPackages(String packages) {

        StringBuilder packagesSelection = new StringBuilder();
        packagesSelection.append(doman_name);
        packagesSelection.append(" in (");

        String[] packageArr = packages.split(",");
        String[] packageSelectionArr = new String[packageArr.length];
        int index = 0;

        for (String pInfo : packageArr) {
            pInfo = pInfo.split(Pattern.quote(SEPARATOR_1))[0];
            packageSelectionArr[index] = pInfo;
            if (index == 0) {
                packagesSelection.append("?");
            } else {
                packagesSelection.append(",?");
            }
            index++;
        }

        packagesSelection.append(")");

        Cursor mCursor = contentResolver.query(InstalledAppsContract.CONTENT_URI,
                summaryColumns, packagesSelection.toString(),
                packageSelectionArr, null);
        UsageStats mUsageStats = new UsageStats();
        if (mCursor != null) {
            // Day totals count rows that started after the reset time or span it; hour totals
            // treat the current hour's start the same way.
            long startTimeOfDay = ResetTimeFormatter.getInstance(context).getResetTime();
            long startTimeOfHour = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
            while (mCursor.moveToNext()) {
                long startTime = mCursor.getLong(mCursor.getColumnIndex(start_time));
                long startTimeHour = mCursor.getLong(mCursor.getColumnIndex(start_time));
                long endTime = mCursor.getLong(mCursor.getColumnIndex(end_time));
                String jsonTimeForegroundHourly = mCursor.getString(mCursor.getColumnIndex(Hourly_time_dump));
                String jsonHourlyLaunch = mCursor.getString(mCursor.getColumnIndex(Hourly_launch_dump));

                if ((startTime > startTimeOfDay) || (endTime > startTimeOfDay && (startTime < startTimeOfDay))) {
                    long timeForeground = mCursor.getLong(mCursor.getColumnIndex(time_in_foreground));
                    int n = mCursor.getInt(mCursor.getColumnIndex(total_launches));

                    // A session that straddles the reset keeps only its part after the reset, with
                    // no launches. With the reset at 1000, start 900 and end 1300, it adds 300 and
                    // 0 launches. The start is also moved to the reset, and that moved value is
                    // what the result's start comparison uses.
                    if ((endTime > startTimeOfDay && (startTime < startTimeOfDay))) {
                        startTime = startTimeOfDay;
                        timeForeground = endTime - startTime;
                        n = 0;
                    }

                    mUsageStats.timeInForeground += timeForeground;
                    mUsageStats.totalLaunches += n;

                    // Hourly arrays are added slot by slot, only for rows inside the day window. A
                    // malformed or short array stops the adding for that row but keeps the slots
                    // and totals already added.
                    try {
                        JSONArray timeForeground_hourly = new JSONArray(jsonTimeForegroundHourly);
                        JSONArray hourlyLaunch = new JSONArray(jsonHourlyLaunch);
                        for (int i = 0; i < 24; i++) {
                            mUsageStats.hourlyTimeDump[i] += timeForeground_hourly.getLong(i);
                            mUsageStats.hourlyLaunchDump[i] += hourlyLaunch.getInt(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if ((startTimeHour > startTimeOfHour) || (endTime > startTimeOfHour && (startTimeHour < startTimeOfHour))) {
                    long timeForeground = mCursor.getLong(mCursor.getColumnIndex(Hourly_time_in_foreground));
                    int n = mCursor.getInt(mCursor.getColumnIndex(Hourly_total_launches));

                    // Same clipping against the hour start: hourly time becomes endTime minus the
                    // hour start, and hourly launches are dropped.
                    if ((endTime > startTimeOfHour && (startTimeHour < startTimeOfHour))) {
                        startTimeHour = startTimeOfHour;
                        timeForeground = endTime - startTimeHour;
                        n = 0;
                    }
                    mUsageStats.hourlyTimeInForeground += timeForeground;
                    mUsageStats.hourlyTotalLaunches += n;
                }
                // The result's start, hour start and end come from the row with the latest start
                // seen, after any clipping to the reset time.
                if (mUsageStats.startTime < startTime) {
                    mUsageStats.startTime = startTime;
                    mUsageStats.hourlyStartTime = startTimeHour;
                    mUsageStats.endTime = endTime;
                }
            }
        }
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
        return mUsageStats;
    }

    /**
     * On the main thread the rebuild goes to the executor and this returns at once. On any other
     * thread it runs inline, so the caller waits until the bulk insert and the focus profile are
     * written.
     */
    public void initDefaultApps() {
        Runnable runnable = () -> populateDefaultApps();
        if (Looper.getMainLooper() == Looper.myLooper()) {
            DrateRelApplication.getExecutor().execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Update-then-insert by package. Setting uninstalled to 0 also revives a row flagged by
     * markUninstalled.
     */
    public void insertApp(AppRepository.AppInfo applicationInfo) {
        ContentValues values = new ContentValues();
        values.put(doman_name, applicationInfo.packageName);
        values.put("app_name", applicationInfo.appName);
        values.put(UNINSTALLED, 0);
        int rowCount = contentResolver.update(InstalledAppsContract.CONTENT_URI, values,
                doman_name + " = ? ", new String[]{applicationInfo.packageName});
        if (rowCount == 0) {
            contentResolver.insert(InstalledAppsContract.CONTENT_URI, values);
        }
    }

    public void onPackageAdded(final String packageName) {
        DrateRelApplication.getExecutor().execute(() -> handlePackageAdded(packageName));
    }

    /**
     * Adds a row for the extra hard-coded package with a fixed display name; saveUsage accepts
     * this same package without an install check.
     */
    public void insertSelfApp() {
        insertApp(new AppRepository.AppInfo("Screen Time", "com.draterel.phone"));
    }

    public void addWebsite(final String website) {
        DrateRelApplication.getExecutor().execute(() -> insertWebsite(website));
    }

    public void onPackageRemoved(final String packageName) {
        DrateRelApplication.getExecutor().execute(() -> markUninstalled(packageName));
    }

    public interface Callback {
        void onComplete();
    }

    /**
     * Queues the pinned-flag write on the executor; isPinned is stored as given, with no range
     * check.
     */
    public void setPinnedAsync(final String packageName, final int isPinned) {
        DrateRelApplication.getExecutor().execute(() -> updatePinned(isPinned, packageName));
    }

}
