/*
 * Runnable that stores the finished part of a day's usage for one app or website. It passes its
 * fields to the tracker's saveUsageSync, which inserts a row from usage.startTime up to time.
 */
package state;

import app.usage.UsageStats;

public final class UsageUpdateTask implements Runnable {
    public final UsageTracker tracker;
    public final String packageName;
    public final long time;
    public final UsageStats usage;
    public final boolean isDomain;

    public UsageUpdateTask(UsageTracker tracker, String packageName, long time, UsageStats usage, boolean isDomain) {
        this.tracker = tracker;
        this.packageName = packageName;
        this.time = time;
        this.usage = usage;
        this.isDomain = isDomain;
    }

    @Override
    public void run() {
        tracker.saveUsageSync(packageName, time, usage, isDomain);
    }
}
