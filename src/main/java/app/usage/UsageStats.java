package app.usage;

/**
 * Usage of one app, site, package group or of the whole phone ("com.draterel.phone") for the
 * current day and hour, as kept in memory by state.UsageTracker and stored in the installed_apps
 * row of the name (RuleRepository.saveUsage / getUsage). The fields follow the columns of that
 * row; AppUsageStore.getUsageStats fills the same fields from the sessions of apps_usage_time.
 */
public class UsageStats {

    /**
     * Foreground time of the current day (time_in_forground), without the running session.
     */
    public long timeInForeground;
    /**
     * Start of the latest session (start_time); the running session started here.
     */
    public long startTime;
    /**
     * End of the latest finished session (end_time): when the name was last used.
     */
    public long endTime;
    /**
     * Sessions (launches) of the current day (total_launches); for the phone these are the
     * screen unlocks.
     */
    public int totalLaunches;

    /**
     * Foreground time of the current hour (hourly_time_in_forground).
     */
    public long hourlyTimeInForeground;
    /**
     * Launches of the current hour (hourly_total_launches).
     */
    public int hourlyTotalLaunches;
    /**
     * Start of the hour window that hourlyTimeInForeground and hourlyTotalLaunches count in.
     */
    public long hourlyStartTime;

    /**
     * Foreground time of each hour of the day, index 0 to 23 (hourly_time_dump).
     */
    public long[] hourlyTimeDump = new long[24];
    /**
     * Launches in each hour of the day, index 0 to 23 (hourly_launch_dump).
     */
    public int[] hourlyLaunchDump = new int[24];

    /**
     * Starts a new day: the day's time, launches and hour buckets go back to zero.
     */
    public void resetUsage() {
        // Only the daily fields are cleared. startTime, endTime, hourlyTimeInForeground,
        // hourlyTotalLaunches and hourlyStartTime keep their values.
        timeInForeground = 0L;
        totalLaunches = 0;
        for (int i = 0; i < 24; i++) {
            hourlyTimeDump[i] = 0L;
            hourlyLaunchDump[i] = 0;
        }
    }

    /**
     * Foreground time of today in the hours marked '1' in hourMask (24 characters, one per hour
     * of the day). An empty mask counts the whole day.
     */
    public long usageFor(String hourMask) {
        // null is treated like an empty mask.
        if (hourMask == null || hourMask.isEmpty()) {
            return timeInForeground;
        }
        long total = 0;
        // Only the first 24 characters count, and a shorter mask covers only its own hours. With
        // "11" followed by zeros, and 600000 and 300000 in hours 0 and 1, the result is 900000.
        for (int i = 0; i < 24 && i < hourMask.length(); i++) {
            // Any character other than '1' leaves that hour out.
            if (hourMask.charAt(i) == '1') {
                total += hourlyTimeDump[i];
            }
        }
        return total;
    }

    /**
     * Launches of today in the hours marked '1' in hourMask; an empty mask counts the whole day.
     */
    public int launchesFor(String hourMask) {
        if (hourMask == null || hourMask.isEmpty()) {
            return totalLaunches;
        }
        int total = 0;
        // Same mask rules as usageFor: null or empty counts the whole day, and only the first 24
        // characters are read.
        for (int i = 0; i < 24 && i < hourMask.length(); i++) {
            if (hourMask.charAt(i) == '1') {
                total += hourlyLaunchDump[i];
            }
        }
        return total;
    }
}
