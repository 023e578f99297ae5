/*
 * Stores and reads app usage sessions through a content provider at the usage URI from
 * UsageContract. Writers call insertUsage with each session's length and its end time.
 * getUsageStats then selects the non-web sessions of the requested packages that ended inside the
 * current reset period and sums their time and launch counts. Sessions that straddle the period
 * start or the current hour's start are clipped to the part after it. Deletes run on the
 * application's shared executor, so they return before the rows are gone, and one instance per
 * process holds the resolver.
 */
package app.applock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.draterel.application.DrateRelApplication;

import java.util.ArrayList;

import app.util.ResetTimeFormatter;
import app.usage.UsageStats;

public class AppUsageStore implements UsageContract {

    private final ContentResolver contentResolver;
    private static AppUsageStore instance;

    private AppUsageStore(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the application context
     * is kept, so the singleton holds no Activity.
     */
    public static synchronized AppUsageStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppUsageStore(context.getApplicationContext());
        }
        return instance;
    }

    private void deleteByPackage(String packageName) {
        contentResolver.delete(usageUri, "package_name = ? ", new String[]{packageName});
    }

    /**
     * Builds "_id in (?,?,...)" with one placeholder per id, e.g. ids ["4","9"] gives "_id in
     * (?,?)" with args {"4","9"}. The list must hold at least one id, since the first is read
     * before the loop.
     */
    private void deleteByIds(ArrayList<String> ids) {
        StringBuilder sb = new StringBuilder();
        String[] selectionArgs = new String[ids.size()];
        sb.append("_id").append(" in (");
        sb.append("?");
        selectionArgs[0] = ids.get(0);
        for (int i = 1; i < ids.size(); i++) {
            sb.append(",?");
            selectionArgs[i] = ids.get(i);
        }
        sb.append(")");
        contentResolver.delete(usageUri, sb.toString(), selectionArgs);
    }

    private void deleteAll() {
        contentResolver.delete(usageUri, null, null);
    }

    public void deleteByPackageAsync(String packageName) {
        DrateRelApplication.getExecutor().execute(() -> deleteByPackage(packageName));
    }

    public void deleteByIdsAsync(ArrayList<String> ids) {
        DrateRelApplication.getExecutor().execute(() -> deleteByIds(ids));
    }

    public void deleteAllAsync() {
        DrateRelApplication.getExecutor().execute(this::deleteAll);
    }

    /**
     * packages is a comma-separated list of package names; a null list, or a null cursor, gives a
     * UsageStats with its initial values.
     */
    public UsageStats getUsageStats(String packages, Context context) {
        UsageStats stats = new UsageStats();
        if (packages != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("time_spent_on").append(" >= ? ");
            sb.append(" and ").append("time_spent_on").append(" < ? ");
            String[] list = packages.split(",");
            // The first two slots are left for the period bounds, filled once the reset times are
            // read, and package names start at index 2: "a,b" gives {reset, nextReset, "a", "b"}.
            String[] selectionArgs = new String[list.length + 2];
            sb.append(" and ").append("package_name").append(" in (").append("?");
            selectionArgs[2] = list[0];
            for (int i = 1; i < list.length; i++) {
                sb.append(",?");
                selectionArgs[i + 2] = list[i];
            }
            sb.append(")");
            // Only type 0 rows count, which insertUsage writes for non-web sessions, and one fixed
            // package name is always excluded.
            sb.append(" and ").append("type").append(" = 0 ").append(" and ").append("package_name").append(" != '").append("com.draterel.phone").append("'");
            String[] columns = new String[]{"time_in_forground", "time_spent_on"};
            String selection = sb.toString();
            long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
            long nextResetTime = ResetTimeFormatter.getInstance(context).getNextResetTime();
            long hourlyResetTime = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
            selectionArgs[0] = String.valueOf(resetTime);
            selectionArgs[1] = String.valueOf(nextResetTime);
            // Latest end time first, so the first row read is the session that ended last.
            Cursor cursor = contentResolver.query(usageUri, columns, selection, selectionArgs, "time_spent_on desc");
            if (cursor != null) {
                int screenTimeIndex = cursor.getColumnIndex("time_in_forground");
                int timeSpentIndex = cursor.getColumnIndex("time_spent_on");
                boolean first = true;
                while (cursor.moveToNext()) {
                    long screenTime = cursor.getLong(screenTimeIndex);
                    long timeSpent = cursor.getLong(timeSpentIndex);
                    // A row stores only the session length and its end, so the start is derived.
                    // Example: end 10:05, length 10 min, hour start 10:00 gives start 9:55, before
                    // the hour with the end after it, so 5 minutes and one launch go to the hourly
                    // totals.
                    long startTime = timeSpent - screenTime;
                    // a session that began before a boundary only counts with the part after it
                    if (startTime >= hourlyResetTime) {
                        stats.hourlyTimeInForeground += screenTime;
                        stats.hourlyTotalLaunches++;
                    } else if (timeSpent > hourlyResetTime) {
                        stats.hourlyTimeInForeground += (timeSpent - hourlyResetTime);
                        stats.hourlyTotalLaunches++;
                    }
                    // Rows are already filtered to end at or after resetTime, so the else branch
                    // only drops a session of nonzero length that ends exactly at resetTime.
                    if (startTime >= resetTime) {
                        stats.timeInForeground += screenTime;
                        stats.totalLaunches++;
                    } else if (timeSpent > resetTime) {
                        stats.timeInForeground += (timeSpent - resetTime);
                        stats.totalLaunches++;
                    }
                    // Start and end come only from the latest-ending session, the first row in
                    // descending order.
                    if (first) {
                        first = false;
                        stats.startTime = startTime;
                        stats.hourlyStartTime = startTime;
                        stats.endTime = timeSpent;
                    }
                }
                cursor.close();
            }
        }
        return stats;
    }

    public void insertUsage(String packageName, long screenTime, long timeSpentOn, boolean isWeb) {
        // Null or empty package names are dropped without any insert.
        if (!TextUtils.isEmpty(packageName)) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            values.put("time_in_forground", screenTime);
            values.put("time_spent_on", timeSpentOn);
            // getUsageStats reads only type 0, so web sessions are stored but never summed there.
            values.put("type", isWeb ? 1 : 0);
            contentResolver.insert(usageUri, values);
        }
    }
}
