/*
 * Content URI of the usage session path that AppUsageStore inserts into, queries and deletes from.
 */
package app.applock;

import android.net.Uri;

public interface UsageContract {
    Uri usageUri = Uri.parse("content://com.kidzoye.parentalcontrol.provider/apps_usage_time");
}
