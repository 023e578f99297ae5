/*
 * Shared names for the installed-apps table: column keys, the content URI built from the provider
 * authority and path, the two separators that pack profile lists as "pkg|type,", the four shortcut
 * preference keys, and the local broadcast action sent when a shortcut slot is cleared.
 */
package app.applock;

import android.net.Uri;
import android.provider.BaseColumns;

public interface InstalledAppsContract {
    // Database columns
    String doman_name = "package_name";
    String time_in_foreground = "time_in_forground";
    String start_time = "start_time";
    String end_time = "end_time";
    String total_launches = "total_launches";

    String Hourly_time_in_foreground = "hourly_time_in_forground";
    String Hourly_time_dump = "hourly_time_dump";
    String Hourly_total_launches = "hourly_total_launches";
    String Hourly_launch_dump = "hourly_launch_dump";

    String type = "type";
    String is_visible = "is_visible";
    String is_pinned = "pinned";
    String UNINSTALLED = "uninstalled";

    // content provider
    String AUTHORITY = "com.kidzoye.parentalcontrol.provider";
    String PATH_INSTALLED_APPS = "installed_apps";

    /**
     * Every query, insert, update and delete that RuleRepository makes on the installed-apps table
     * goes through this URI.
     */
    Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_INSTALLED_APPS);

    // Runtime constants
    String SEPARATOR_1 = "|";
    String SEPARATOR_2 = ",";

    String SHORTCUT_CHANGED_ACTION = "shortcut_changed";
    /**
     * Reuses the platform's standard row-id column name, so selections by _ID match providers
     * built on BaseColumns.
     */
    String _ID = BaseColumns._ID;

    String SHORTCUT_1 = "shortcut_1";
    String SHORTCUT_2 = "shortcut_2";
    String SHORTCUT_3 = "shortcut_3";
    String SHORTCUT_4 = "shortcut_4";
}
