package app.util;

import android.content.Context;

/**
 * Whether com.draterel.AccessibilityService, which tracks and blocks sites, is turned on.
 */
public class AccessibilityChecks {

    public static boolean isServiceEnabled(Context context) {
        // The check reads the enabled accessibility services from the secure settings.
        return AppNavigator.isAccessibilityServiceEnabled(context);
    }
}
