/*
 * Keeps usage totals for apps, websites and the phone as a whole, each split into a daily window
 * that restarts at the configured reset time and into hourly buckets, and it also drives
 * time-allowance timers. stopUsage stamps the start of a span and refunds timers; recordUsage and
 * recordPhoneUsage add the span elapsed since then, roll windows over and hand persistence to the
 * executor they are given. Usage records live in LRU caches and are changed in place, so while
 * cached every caller shares one live instance. Linked packages and timers come only from
 * applyState. checkForeground works out what is on screen, adding the visited website for
 * browsers.
 */
package state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.LruCache;

import com.draterel.AccessibilityService;
import com.draterel.TimeAllowanceRestriction;

import app.ui.BlockSettings;

import app.applock.AppUsageStore;
import app.applock.BlockConfigStore;
import app.applock.RuleRepository;
import app.util.ResetTimeFormatter;

import app.usage.UsageStats;

import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class UsageTracker {

    /**
     * The shared tracker. Only getInstance assigns it, and it always builds a UsageStatsTracker.
     */
    private static UsageTracker instance;
    private final RuleRepository repository;
    private final BlockConfigStore configStore;
    protected Context context;
    /**
     * Up to 20 records loaded by getUsage, keyed by app package or by website domain.
     */
    private final LruCache<String, UsageStats> appCache;
    /**
     * Up to 15 entries shared by getCachedUsage (loads from usageStore) and getPackageUsage (loads
     * from repository). Whichever loads a key first decides the record both of them return until
     * it is evicted.
     */
    private final LruCache<String, UsageStats> packageCache;
    /**
     * Maps a raw URL to its extracted domain, or to "" when none could be extracted, so a URL is
     * parsed only once while cached. Holds up to 200 entries.
     */
    private final LruCache<String, String> domainCache;
    private BlockSettings settings;
    private final AppUsageStore usageStore;
    /**
     * Keys whose usage is advanced alongside another key. Null until applyState, and then linked
     * work is skipped.
     */
    private HashMap<String, Set<String>> linkedPackages;
    /**
     * Time-allowance timers by package. Null until applyState, and then timer accounting is
     * skipped.
     */
    private HashMap<String, List<TimeAllowanceRestriction>> scheduledTimers;

    UsageTracker(Context context, BlockSettings settings) {
        this.context = context;
        this.settings = settings;
        appCache = new LruCache<>(20);
        packageCache = new LruCache<>(15);
        domainCache = new LruCache<>(200);
        repository = RuleRepository.getInstance(context);
        usageStore = AppUsageStore.getInstance(context);
        configStore = BlockConfigStore.getInstance(context);
    }

    /**
     * Inserts the phone session as a usage row of length endTime minus startTime under the fixed
     * phone key. Any exception is discarded.
     */
    private void saveUsageSilently(UsageStats usage) {
        try {
            usageStore.insertUsage("com.draterel.phone", usage.endTime - usage.startTime, usage.endTime, false);
        } catch (Exception e) {
        }
    }

    private void saveUsageRecord(UsageStats usage) {
        try {
            repository.saveUsage("com.draterel.phone", usage, false);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the time since each timer's resumedAt, which stopUsage stamps, to its totalTime and
     * stores the timer. Does nothing for packages without timers.
     */
    private void accumulateTimers(String packageName) {
        if (scheduledTimers != null && scheduledTimers.containsKey(packageName)) {
            List<TimeAllowanceRestriction> timers = scheduledTimers.get(packageName);
            if (timers != null) {
                for (TimeAllowanceRestriction timer : timers) {
                    timer.totalTime += System.currentTimeMillis() - timer.resumedAt;
                    configStore.updateUsageTime(timer.id, timer);
                }
            }
        }
    }

    /**
     * Adds the span from usage.startTime to now to the daily and hourly totals, first rolling over
     * the day or the hour if a boundary has passed. A startTime of zero or less means no span has
     * started, so nothing changes. With isPackage false it also queues the save of the record and
     * of a usage row.
     */
    private void updateUsage(String packageName, long resetTime, long hourStart, UsageStats usage, boolean isPackage, boolean isDomain, java.util.concurrent.ExecutorService executor) {
        if (usage.startTime <= 0) return;

        // Example: resetTime 1000, startTime 400, now 1500. A task saves 400..999 as the finished
        // day, then the span restarts at 1000, so 500 ms is added below.
        if (System.currentTimeMillis() > resetTime && resetTime > usage.startTime) {
            // Linked packages (isPackage) update only in memory, never via the executor. The task
            // gets the session's start as it is now, before the new day moves it.
            if (!isPackage) {
                UsageStats finished = new UsageStats();
                finished.startTime = usage.startTime;
                // Ending at resetTime - 1 keeps the saved row inside the old day.
                executor.execute(new UsageUpdateTask(this, packageName, resetTime - 1, finished, isDomain));
            }
            // The new day's span counts from the reset time, and its totals start from zero.
            usage.startTime = resetTime;
            usage.timeInForeground = 0L;
            usage.totalLaunches = 0;
            usage.resetUsage();
        }

        // HOUR_OF_DAY runs 0..23 in local time and indexes the hourly arrays.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // A new hour has started: close out the previous hour's bucket
        if (System.currentTimeMillis() > hourStart && hourStart > usage.hourlyStartTime) {
            // At hour 0 there is no earlier slot in the array, so the finished hour is not
            // written.
            if (hour > 0) {
                // Example: hourlyStartTime 3000000, hourStart 3600000 and hourlyTimeInForeground
                // 100000 store 699999 for the hour that just closed.
                usage.hourlyTimeDump[hour - 1] = ((hourStart - 1) - usage.hourlyStartTime) + usage.hourlyTimeInForeground;
            }
            usage.hourlyStartTime = hourStart;
            usage.hourlyTimeInForeground = 0L;
            usage.hourlyTotalLaunches = 0;
        }

        // Each call counts as one launch, both for the day and for the hour.
        usage.totalLaunches = usage.totalLaunches + 1;
        usage.hourlyTotalLaunches = usage.hourlyTotalLaunches + 1;
        usage.endTime = System.currentTimeMillis();
        long timeSinceReset = usage.endTime - usage.startTime;
        long timeSinceHourStart = usage.endTime - usage.hourlyStartTime;

        usage.timeInForeground = usage.timeInForeground + timeSinceReset;
        usage.hourlyTimeInForeground = usage.hourlyTimeInForeground + timeSinceHourStart;
        // The current hour's slot always holds the running hour's time, so it is overwritten on each
        // call.
        usage.hourlyTimeDump[hour] = usage.hourlyTimeInForeground;
        usage.hourlyLaunchDump[hour] = usage.hourlyTotalLaunches;

        if (!isPackage) {
            // The saved row's length is the timeSinceReset captured here.
            executor.execute(() -> saveUsageAndStats(packageName, usage, isDomain, timeSinceReset));
        }
    }

    /**
     * Same accounting as updateUsage, for the phone-wide record. Every call also queues the
     * current session as a usage row, and at the end the whole record is saved rather than going
     * through saveUsageAndStats.
     */
    private void updatePhoneUsage(long resetTime, long hourStart, UsageStats usage, java.util.concurrent.ExecutorService executor) {
        if (usage.startTime <= 0) return;

        usage.endTime = System.currentTimeMillis();
        // The session is stored as it is now; a new day below moves its start.
        UsageStats session = new UsageStats();
        session.startTime = usage.startTime;
        session.endTime = usage.endTime;
        executor.execute(() -> saveUsageSilently(session));

        if (System.currentTimeMillis() > resetTime && resetTime > usage.startTime) {
            usage.startTime = resetTime;
            usage.timeInForeground = 0L;
            usage.totalLaunches = 0;
            usage.resetUsage();
        }

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (System.currentTimeMillis() > hourStart && hourStart > usage.hourlyStartTime) {
            if (hour > 0) {
                usage.hourlyTimeDump[hour - 1] = ((hourStart - 1) - usage.hourlyStartTime) + usage.hourlyTimeInForeground;
            }
            usage.hourlyStartTime = hourStart;
            usage.hourlyTimeInForeground = 0L;
            usage.hourlyTotalLaunches = 0;
        }

        usage.totalLaunches = usage.totalLaunches + 1;
        usage.hourlyTotalLaunches = usage.hourlyTotalLaunches + 1;
        long timeSinceReset = usage.endTime - usage.startTime;
        long timeSinceHourStart = usage.endTime - usage.hourlyStartTime;

        usage.timeInForeground = usage.timeInForeground + timeSinceReset;
        usage.hourlyTimeInForeground = usage.hourlyTimeInForeground + timeSinceHourStart;
        usage.hourlyTimeDump[hour] = usage.hourlyTimeInForeground;
        usage.hourlyLaunchDump[hour] = usage.hourlyTotalLaunches;

        executor.execute(() -> saveUsageRecord(usage));
    }

    /**
     * Starts a new span at the current time. If a day or hour boundary has passed since the
     * record's last endTime, the matching totals are zeroed first. endTime itself is left as it
     * was, so it still marks when use last ended.
     */
    private void resetUsageWindows(UsageStats usage, long resetTime, long hourStart) {
        if (System.currentTimeMillis() > resetTime && resetTime > usage.endTime) {
            usage.timeInForeground = 0L;
            usage.totalLaunches = 0;
            usage.resetUsage();
        }
        if (System.currentTimeMillis() > hourStart && hourStart > usage.endTime) {
            usage.hourlyTimeInForeground = 0L;
            usage.hourlyTotalLaunches = 0;
        }
        usage.startTime = System.currentTimeMillis();
        usage.hourlyStartTime = System.currentTimeMillis();
    }

    /**
     * Clears the daily totals when the latest reset falls after the record's endTime, meaning
     * nothing has been recorded since the day rolled over. The record is changed in place and
     * returned.
     */
    private UsageStats resetDailyIfStale(UsageStats usage) {
        long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
        if (System.currentTimeMillis() > resetTime && resetTime > usage.endTime) {
            usage.timeInForeground = 0L;
            usage.totalLaunches = 0;
            usage.resetUsage();
        }
        return usage;
    }

    private UsageStats getDailyUsage(String packageName) {
        return resetDailyIfStale(getCachedUsage(packageName));
    }

    /**
     * Same check as resetDailyIfStale, against the start of the current hour, and it clears only
     * the hourly totals.
     */
    private UsageStats resetHourlyIfStale(UsageStats usage) {
        long hourStart = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
        if (System.currentTimeMillis() > hourStart && hourStart > usage.endTime) {
            usage.hourlyTimeInForeground = 0L;
            usage.hourlyTotalLaunches = 0;
        }
        return usage;
    }

    /**
     * Builds the tracker on the first call. Later calls ignore both arguments and return the same
     * instance, so settings change afterwards only through setSettings. Being synchronized,
     * concurrent first calls still create only one instance.
     */
    public static synchronized UsageTracker getInstance(Context context, BlockSettings settings) {
        if (instance == null) {
            instance = new UsageStatsTracker(context, settings);
        }
        return instance;
    }

    /**
     * Fills website data from the accessibility service's current URL and returns false only when
     * there is no URL. A URL with an extractable domain puts that domain in className, the raw URL
     * in domain and sets isDomain. An empty or domain-less URL clears isDomain and leaves
     * className empty.
     */
    private boolean fillForegroundApp(ForegroundApp foregroundApp) {
        String pkg = AccessibilityService.getCurrentUrl();
        if (pkg != null) {
            if (!"".equals(pkg)) {
                String domain = domainCache.get(pkg);
                if (domain == null) {
                    domain = extractDomain(pkg);
                    if (domain == null) {
                        // The "" entry marks a URL with no domain. TextUtils.isEmpty below treats
                        // it as no domain, and parsing is skipped on later calls.
                        domainCache.put(pkg, "");
                    } else {
                        domainCache.put(pkg, domain);
                    }
                }
                if (!TextUtils.isEmpty(domain)) {
                    foregroundApp.className = domain;
                    foregroundApp.domain = pkg;
                    foregroundApp.isDomain = true;
                    return true;
                }
            }
            foregroundApp.domain = pkg;
            foregroundApp.isDomain = false;
            foregroundApp.className = "";
            return true;
        } else {
            return false;
        }
    }

    public static String extractDomain(String url) {
        String domain = null;
        try {
            if (url.contains(".")) {
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                String fixedUrl = url.replace("\u200e", "");
                URI uri = new URI(fixedUrl);
                domain = uri.getHost();
                // java.net.URI leaves the host null for authorities it cannot parse as a server,
                // such as names with underscores, so the raw authority is used instead. If that is
                // null too, startsWith throws and the catch returns null.
                if (domain == null) {
                    domain = uri.getAuthority();
                }
                if (domain.startsWith("www.")) {
                    domain = domain.substring("www.".length());
                }
                if (domain.startsWith("m.")) {
                    domain = domain.substring("m.".length());
                }
                if (domain.startsWith("mobile.")) {
                    domain = domain.substring("mobile.".length());
                }
                return domain;
            }
        } catch (Exception e) {
            domain = null;
        }
        return domain;
    }

    /**
     * Inserts a usage row from usage.startTime up to time, ending at time. UsageUpdateTask runs it
     * for the day just finished, and any exception is discarded.
     */
    void saveUsageSync(String packageName, long time, UsageStats usage, boolean isDomain) {
        try {
            usageStore.insertUsage(packageName, time - usage.startTime, time, isDomain);
        } catch (Exception e) {
        }
    }

    /**
     * An exception from saving the record skips the usage-row insert, since both steps share one
     * try.
     */
    private void saveUsageAndStats(String packageName, UsageStats usage, boolean isDomain, long timeSinceReset) {
        try {
            repository.saveUsage(packageName, usage, isDomain);
            usageStore.insertUsage(packageName, timeSinceReset, usage.endTime, isDomain);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the span for a website, keyed by domain when isDomain is set, or else for the app. It
     * then advances the linked keys in memory only and accumulates the key's timers. The reset and
     * hour boundaries are read once, so all records roll over against the same times.
     */
    public void recordUsage(String packageName, String domain, boolean isDomain, java.util.concurrent.ExecutorService executor) {
        String targetPkg = isDomain ? domain : packageName;
        long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
        long hourStart = ResetTimeFormatter.getInstance(context).getCurrentHourStart();

        UsageStats usage = getUsage(targetPkg);
        updateUsage(targetPkg, resetTime, hourStart, usage, false, isDomain, executor);

        Set<String> linkedPkgs = linkedPackages != null ? linkedPackages.get(targetPkg) : null;
        if (linkedPkgs != null) {
            for (String linkedPkg : linkedPkgs) {
                UsageStats linkedUsage = getPackageUsage(linkedPkg);
                updateUsage(linkedPkg, resetTime, hourStart, linkedUsage, true, false, executor);
            }
        }

        accumulateTimers(targetPkg);
    }

    /**
     * Phone-wide counterpart of recordUsage, keyed by the fixed phone key.
     */
    public void recordPhoneUsage(java.util.concurrent.ExecutorService executor) {
        long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
        long hourStart = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
        UsageStats usage = getUsage("com.draterel.phone");
        updatePhoneUsage(resetTime, hourStart, usage, executor);
        accumulateTimers("com.draterel.phone");
    }

    public void setSettings(BlockSettings settings) {
        this.settings = settings;
    }

    /**
     * Starts a new span for pkg and its linked keys, then restarts each timer's accumulation at
     * now. A timer whose window has expired is cleared; a timer with no window (startedAt -1) gets
     * a refund for the time spent away.
     */
    public void stopUsage(String pkg) {
        UsageStats usage = getUsage(pkg);
        long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
        long hourStart = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
        resetUsageWindows(usage, resetTime, hourStart);

        Set<String> linkedPkgs = linkedPackages != null ? linkedPackages.get(pkg) : null;
        if (linkedPkgs != null) {
            for (String linkedPkg : linkedPkgs) {
                UsageStats linkedUsage = getPackageUsage(linkedPkg);
                resetUsageWindows(linkedUsage, resetTime, hourStart);
            }
        }

        if (scheduledTimers != null && scheduledTimers.containsKey(pkg)) {
            List<TimeAllowanceRestriction> timers = scheduledTimers.get(pkg);
            if (timers != null) {
                for (TimeAllowanceRestriction timer : timers) {
                    timer.resumedAt = System.currentTimeMillis();
                    // Once past startedAt + durationMillis the timer starts over with nothing
                    // used.
                    if (timer.startedAt != -1 && System.currentTimeMillis() > timer.startedAt + timer.durationMillis) {
                        timer.startedAt = -1;
                        timer.totalTime = 0;
                    } else if (timer.startedAt == -1) {
                        String timerPkg = timer.combinedPackages;
                        // Away time is measured from the combined key's record when one is named,
                        // and otherwise from pkg's own record.
                        if (timerPkg != null) usage = getPackageUsage(timerPkg);

                        // Give back used time in proportion to the time spent away
                        long timerDiff = System.currentTimeMillis() - usage.endTime;
                        if (timer.durationMillis > 0) {
                            // Example: allowanceMillis 600000, durationMillis 3600000, 1800000
                            // away refunds 300000. A large allowanceMillis × timerDiff product can
                            // overflow long.
                            long expectedTime = ((timer.allowanceMillis * timerDiff) / timer.durationMillis);
                            // The refund stops at zero, so totalTime never goes negative.
                            if (expectedTime <= timer.totalTime) {
                                timer.totalTime -= expectedTime;
                            } else {
                                timer.totalTime = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the shared record from packageCache, loading it from usageStore on a miss.
     */
    public UsageStats getCachedUsage(String packageName) {
        UsageStats usageStats = packageCache.get(packageName);
        if (usageStats == null) {
            usageStats = usageStore.getUsageStats(packageName, context);
            packageCache.put(packageName, usageStats);
        }
        return usageStats;
    }

    public UsageStats getHourlyUsage(String packageName) {
        return resetHourlyIfStale(getCachedUsage(packageName));
    }

    /**
     * Returns the live record from appCache, loading it from the repository on a miss. Callers
     * change it in place.
     */
    public UsageStats getUsage(String packageName) {
        UsageStats usageStats = appCache.get(packageName);
        if (usageStats == null) {
            usageStats = repository.getUsage(packageName);
            appCache.put(packageName, usageStats);
        }
        return usageStats;
    }

    public abstract ForegroundApp getForegroundApp();

    /**
     * Falls back to expectedApp and appName when no foreground event was found. For a browser with
     * website tracking on, it adds the current site. If there is no URL and the previous result
     * was a site, that site is kept. For any other app, website data is cleared.
     */
    public ForegroundApp checkForeground(String expectedApp, String appName, String previousDomain, boolean isDomain) {
        ForegroundApp appToTrack = getForegroundApp(); 
        if (appToTrack.packageName == null) {
            appToTrack.packageName = expectedApp;
            appToTrack.className = appName;
        }

        if (AccessibilityService.browserPackages.containsKey(appToTrack.packageName) && settings.trackWebsites) {
            if (!fillForegroundApp(appToTrack) && isDomain) {
                appToTrack.domain = previousDomain;
                appToTrack.isDomain = isDomain;
                appToTrack.className = appName;
            }
        } else {
            appToTrack.isDomain = false;
            appToTrack.domain = null;
        }
        return appToTrack;
    }

    /**
     * Like getCachedUsage, but a miss loads from repository.getUsageForPackages into the same
     * shared cache.
     */
    public UsageStats getPackageUsage(String packageName) {
        UsageStats usageStats = packageCache.get(packageName);
        if (usageStats == null) {
            usageStats = repository.getUsageForPackages(packageName);
            packageCache.put(packageName, usageStats);
        }
        return usageStats;
    }

    public UsageStats getDailyUsageForPackage(String packageName) {
        return resetDailyIfStale(getPackageUsage(packageName));
    }

    public UsageStats getHourlyUsageForPackage(String packageName) {
        return resetHourlyIfStale(getPackageUsage(packageName));
    }

    /**
     * If the session began before the latest reset, the total is just the time since that reset;
     * otherwise it is timeInForeground plus the open span. Example: reset 1000, startTime 500, now
     * 5000 gives 4000. The whitelisted entry's daily time is then subtracted.
     */
    public long getTotalTime(UsageStats usageStats) {
        long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
        long totalTime;
        if (System.currentTimeMillis() > resetTime && usageStats.startTime < resetTime) {
            totalTime = System.currentTimeMillis() - resetTime;
        } else {
            totalTime = (usageStats.timeInForeground + System.currentTimeMillis()) - usageStats.startTime;
        }

        long blockedAppTime = settings.whiteListedPackages != null ? getDailyUsage(settings.whiteListedPackages).timeInForeground : 0;
        return totalTime - blockedAppTime;
    }

    /**
     * Returns zero when the session began before the latest reset, because the stored count
     * belongs to the previous day.
     */
    public int getLaunchCount(UsageStats usageStats) {
        long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
        if (System.currentTimeMillis() > resetTime && usageStats.startTime < resetTime) {
            return 0;
        }
        return usageStats.totalLaunches;
    }

    /**
     * Hourly counterpart of getTotalTime, measured from the start of the current hour. The
     * whitelisted entry is subtracted only when it is non-empty.
     */
    public long getHourlyTotalTime(UsageStats usageStats) {
        long hourStart = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
        long totalTime;
        if (System.currentTimeMillis() > hourStart && usageStats.hourlyStartTime < hourStart) {
            totalTime = System.currentTimeMillis() - hourStart;
        } else {
            totalTime = (usageStats.hourlyTimeInForeground + System.currentTimeMillis()) - usageStats.hourlyStartTime;
        }
        long blockedAppTime = !TextUtils.isEmpty(settings.whiteListedPackages) ? getHourlyUsage(settings.whiteListedPackages).hourlyTimeInForeground : 0;
        return totalTime - blockedAppTime;
    }

    public int getHourlyLaunchCount(UsageStats usageStats) {
        long hourStart = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
        if (System.currentTimeMillis() > hourStart && usageStats.hourlyStartTime < hourStart) {
            return 0;
        }
        return usageStats.hourlyTotalLaunches;
    }

    /**
     * Replaces the linked packages and timers wholesale with the given index's maps.
     */
    public void applyState(BlockConfigStore.ConfigIndex state) {
        linkedPackages = state.linkedPackages;
        scheduledTimers = state.byPackageTimed;
    }

    public boolean isAllowed(String packageName) {
        return !settings.blockedApps.contains(packageName);
    }

    /**
     * Result of a foreground check. packageName, className and isDomain are parceled in that
     * order, and the Parcel constructor must read them in the same order. domain is not parceled,
     * so a copy read back has it null.
     */
    public static class ForegroundApp implements Parcelable {

        public static final Creator<ForegroundApp> CREATOR = new Creator<ForegroundApp>() {
            @Override
            public ForegroundApp createFromParcel(Parcel in) {
                return new ForegroundApp(in);
            }

            @Override
            public ForegroundApp[] newArray(int size) {
                return new ForegroundApp[size];
            }
        };
        public String className;
        public String packageName;
        public String domain;
        public boolean isDomain;

        public ForegroundApp() {
        }

        protected ForegroundApp(Parcel in) {
            packageName = in.readString();
            className = in.readString();
            isDomain = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(packageName);
            dest.writeString(className);
            dest.writeByte((byte) (isDomain ? 1 : 0));
        }
    }
}
