package app.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether this app may read notifications (NotificationListener), which blocking notifications
 * needs.
 */
public class NotificationAccess {

    public static boolean isGranted(Context context) {
        // Granted only when the system lists this package among its enabled notification
        // listeners.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
