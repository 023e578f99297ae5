package app.util;

import android.content.Context;
import android.database.DatabaseUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Set;

/**
 * Labels for the pickers and charts, the day's reset time, and the SQL pieces the app lists use
 * on the installed_apps table.
 */
public final class UsageStatsQuery {

    private static UsageStatsQuery instance;

    /**
     * One ? placeholder for the type; clauses appended later must keep that argument first.
     */
    private static final String FILTER =
            "type = ? and uninstalled = 0 and package_name != 'com.draterel.phone'";

    private static final String[] COLUMNS = {"_id", "package_name", "app_name", "type",
            "time_in_forground", "total_launches", "pinned", "is_visible", "start_time", "end_time"};

    // Bounds in minutes of the unlock-session buckets, the last one open-ended.
    private static final int[] BUCKET_MINUTES = {0, 1, 2, 3, 5, 10, 15, 20, 30, 45, 60};

    private final Context context;
    private final String[] hours;
    private final String[] minutes;
    private final String[] days;
    private final String[] durationBuckets;

    private UsageStatsQuery(Context context) {
        this.context = context;
        hours = numberLabels(24);
        minutes = numberLabels(60);
        days = numberLabels(30);
        // One label per bound: each range ends at the next bound, and the last bound gets the
        // open-ended label.
        durationBuckets = new String[BUCKET_MINUTES.length];
        for (int i = 0; i < BUCKET_MINUTES.length - 1; i++) {
            durationBuckets[i] = BUCKET_MINUTES[i] + "-" + BUCKET_MINUTES[i + 1] + "m";
        }
        durationBuckets[BUCKET_MINUTES.length - 1] = BUCKET_MINUTES[BUCKET_MINUTES.length - 1] + "m+";
    }

    public static synchronized UsageStatsQuery getInstance(Context context) {
        if (instance == null) {
            instance = new UsageStatsQuery(context.getApplicationContext());
        }
        return instance;
    }

    private static String[] numberLabels(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            // Pads to two digits: 5 gives "05".
            labels[i] = String.format("%02d", i);
        }
        return labels;
    }

    /**
     * "00" to "23".
     */
    public String[] getHourLabels() {
        // Callers get the cached array itself, not a copy, as with the other label getters.
        return hours;
    }

    /**
     * "00" to "59".
     */
    public String[] getMinuteLabels() {
        return minutes;
    }

    /**
     * "00" to "29", for the days picker.
     */
    public String[] getDayLabels() {
        return days;
    }

    /**
     * Labels of the 11 unlock-session length buckets: "0-1m" ... "45-60m", "60m+".
     */
    public String[] getDurationBuckets() {
        return durationBuckets;
    }

    /**
     * The hour of the reset_time preference, at which a new day of usage starts.
     */
    public int getResetHour() {
        return ResetTimeFormatter.getInstance(context).getResetHour();
    }

    public int getResetMinute() {
        return ResetTimeFormatter.getInstance(context).getResetMinute();
    }

    /**
     * The 24 hours of a usage day, starting at the reset hour: with a reset at 04:00, "04" ...
     * "23", "00" ... "03".
     */
    public String[] getResetHourLabels() {
        String[] labels = new String[24];
        int resetHour = getResetHour();
        for (int i = 0; i < 24; i++) {
            // Wraps past midnight: reset 22 gives indexes 22, 23, then 0 to 21. Expects a reset
            // hour from 0 to 23.
            labels[i] = hours[(resetHour + i) % 24];
        }
        return labels;
    }

    /**
     * Short weekday names of one week, starting at the locale's first day of the week.
     */
    public String[] getWeekdays() {
        // Both read the default locale, so the names and the first day agree.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        String[] labels = new String[7];
        for (int i = 0; i < 7; i++) {
            // The array is 1-based with Sunday at 1; a first day of Monday (2) gives 2, 3 ... 7,
            // then 1.
            labels[i] = names[(first - 1 + i) % 7 + 1];
        }
        return labels;
    }

    /**
     * Installed apps of one type, without the phone's own "Screen Time" row; selection args: the
     * type.
     */
    public String getFilter() {
        return FILTER;
    }

    /**
     * The filter while a search runs; selection args: the type, then the LIKE pattern of the
     * name.
     */
    public String getActiveFilter() {
        return FILTER + " and app_name like ?";
    }

    public String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Sort order that puts the given packages first, then the rest by name. A sort order takes no
     * arguments, so the names are written as escaped literals.
     */
    public static String buildOrderBy(Set<String> packages) {
        StringBuilder orderBy = new StringBuilder();
        // A null or empty set leaves only the order by name.
        if (packages != null && !packages.isEmpty()) {
            orderBy.append("package_name in (");
            boolean first = true;
            for (String packageName : packages) {
                if (!first) {
                    orderBy.append(",");
                }
                // Quotes each name and doubles any quote inside it, so a name cannot end the
                // literal.
                orderBy.append(DatabaseUtils.sqlEscapeString(packageName));
                first = false;
            }
            // The IN test is 1 for listed packages, so DESC puts them first; {a, b} gives
            // "package_name in ('a','b') DESC,app_name ASC".
            orderBy.append(") DESC,");
        }
        orderBy.append("app_name ASC");
        return orderBy.toString();
    }

    /**
     * Hands the changed excluded apps to the app repository, whose exempt check the tracker
     * reads.
     */
    public void reloadExcludedApps() {
        AppRepository.getInstance(context).loadExcludedPackages();
    }
}
