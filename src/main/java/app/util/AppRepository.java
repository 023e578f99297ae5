package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's apps as PackageManager reports them: the launchable apps, their names and icons,
 * and which of them the tracker leaves alone.
 */
public class AppRepository {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static AppRepository instance;

    private final Context context;
    private final PackageManager packageManager;
    /**
     * Names are cached by package and never removed, so a changed label keeps its first value.
     */
    private final Map<String, String> labels = new ConcurrentHashMap<>();
    /**
     * Launch intent lookups are cached by package. This cache is never cleared either.
     */
    private final Map<String, Boolean> launchable = new ConcurrentHashMap<>();
    /**
     * Volatile and always replaced whole, never changed in place, so a reader sees either the old
     * set or the new one.
     */
    private volatile Set<String> excludedPackages;
    /**
     * null means not read yet. getHomePackages fills it and setLauncherActivity clears it.
     */
    private volatile Set<String> homePackages;

    private AppRepository(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        // Read once at construction. Later changes arrive through setExcludedPackages or another
        // loadExcludedPackages call.
        loadExcludedPackages();
    }

    /** Reads the apps excluded from the stats from the settings the exclude screen writes. */
    void loadExcludedPackages() {
        String excluded = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("excluded_apps", null);
        // Comma-separated package names, so "a,b" gives {a, b}. Entries are not trimmed, so a
        // space becomes part of the name.
        excludedPackages = TextUtils.isEmpty(excluded)
                ? Collections.emptySet() : new HashSet<>(Arrays.asList(excluded.split(",")));
    }

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton never keeps an activity or other
            // short-lived context.
            instance = new AppRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every app with a launcher entry, this app included.
     *
     * @param sorted whether to sort the list by name
     */
    public List<AppInfo> getInstalledApps(boolean sorted) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        List<AppInfo> apps = new ArrayList<>(activities.size());
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : activities) {
            ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
            // An app with several launcher activities is listed once, under its first match.
            if (seen.add(applicationInfo.packageName)) {
                String label = String.valueOf(applicationInfo.loadLabel(packageManager));
                labels.put(applicationInfo.packageName, label);
                apps.add(new AppInfo(label, applicationInfo.packageName));
            }
        }
        if (sorted) {
            // Name order that ignores case.
            Collections.sort(apps, (a, b) -> a.appName.compareToIgnoreCase(b.appName));
        }
        return apps;
    }

    /**
     * The launchable apps that did not come with the system, or were updated since.
     */
    public List<AppInfo> getUserApps(boolean sorted) {
        List<AppInfo> apps = getInstalledApps(sorted);
        List<AppInfo> userApps = new ArrayList<>(apps.size());
        for (AppInfo app : apps) {
            ApplicationInfo info = getApplicationInfo(app.packageName);
            // A system app counts as a user app once it has been updated.
            if (info != null && ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                userApps.add(app);
            }
        }
        return userApps;
    }

    /**
     * The installed app, or null when the package is not installed.
     */
    public AppInfo getApp(String packageName) {
        ApplicationInfo info = getApplicationInfo(packageName);
        if (info == null) {
            return null;
        }
        return new AppInfo(getAppName(packageName), packageName);
    }

    private ApplicationInfo getApplicationInfo(String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public boolean isInstalled(String packageName) {
        return !TextUtils.isEmpty(packageName) && getApplicationInfo(packageName) != null;
    }

    /**
     * The app's label; a package that is not installed, such as a website, gives its own name.
     */
    public String getAppName(String packageName) {
        // null gives null rather than throwing.
        if (packageName == null) {
            return null;
        }
        String label = labels.get(packageName);
        if (label == null) {
            ApplicationInfo info = getApplicationInfo(packageName);
            if (info == null) {
                // Not cached, so a package that is installed later gets its real label.
                return packageName;
            }
            label = String.valueOf(info.loadLabel(packageManager));
            labels.put(packageName, label);
        }
        return label;
    }

    /**
     * The app's icon as a bitmap; the default app icon when the package is not installed.
     */
    public Bitmap getAppIcon(String packageName) {
        Drawable drawable;
        try {
            drawable = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // A missing package gets the default activity icon instead of an error.
            drawable = packageManager.getDefaultActivityIcon();
        }
        // A BitmapDrawable's own bitmap is returned directly. Any other drawable is drawn into a
        // new bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to 1 pixel keeps createBitmap
        // from failing.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The apps excluded from the stats; the tracker leaves them out of the phone-wide rules.
     */
    public void setExcludedPackages(Set<String> excludedPackages) {
        // Copied so later changes to the caller's set have no effect here. null clears all
        // exclusions.
        this.excludedPackages = excludedPackages != null ? new HashSet<>(excludedPackages)
                : Collections.emptySet();
    }

    /**
     * Apps the phone-wide rules never block: this app, the home screens and the apps excluded
     * from the stats.
     */
    public boolean isExempt(String packageName) {
        // The home screens are looked up the first time this is called.
        return context.getPackageName().equals(packageName)
                || getHomePackages().contains(packageName)
                || excludedPackages.contains(packageName);
    }

    /**
     * A system component without a launcher entry (system UI, keyboards, services).
     */
    public boolean isSystemPackage(String packageName) {
        ApplicationInfo info = getApplicationInfo(packageName);
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && !isLaunchable(packageName);
    }

    /**
     * Apps the child may use while the phone is locked: the usable apps chosen by the parent.
     */
    public boolean isUnlockable(String packageName) {
        // usable_apps is a comma-separated package list. An empty or missing value allows no app.
        String usable = PreferenceStore.getInstance(context).getString("usable_apps", null);
        if (TextUtils.isEmpty(usable) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Matches whole entries only, so a name that is a prefix of another entry does not match.
        return Arrays.asList(usable.split(",")).contains(packageName);
    }

    /**
     * Apps the lock keeps the child out of: launchable apps that are neither exempt nor usable.
     */
    public boolean isTracked(String packageName) {
        return isLaunchable(packageName) && !isExempt(packageName) && !isUnlockable(packageName);
    }

    /**
     * The first answer for each package is kept, even if the package is installed or removed
     * later.
     */
    private boolean isLaunchable(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Boolean value = launchable.get(packageName);
        if (value == null) {
            value = packageManager.getLaunchIntentForPackage(packageName) != null;
            launchable.put(packageName, value);
        }
        return value;
    }

    private Set<String> getHomePackages() {
        Set<String> packages = homePackages;
        // Two threads may both build the set. Each builds a complete set, so either result can be
        // kept.
        if (packages == null) {
            packages = new HashSet<>();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                packages.add(info.activityInfo.packageName);
            }
            homePackages = packages;
        }
        return packages;
    }

    /**
     * Turns on the app's own home screen activity, so the system offers it as a launcher.
     */
    public void setLauncherActivity(Class<?> launcherActivity, Context context) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, launcherActivity),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        // The home screen list is read again on next use and then includes this activity.
        homePackages = null;
    }

    /**
     * An app: its label and its package.
     */
    public static class AppInfo {
        public final String appName;
        public final String packageName;

        public AppInfo(String label, String packageName) {
            this.appName = label;
            this.packageName = packageName;
        }
    }
}
