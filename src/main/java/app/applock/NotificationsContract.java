/*
 * Content URI of the notifications path that NotificationStore writes to and clears.
 */
package app.applock;

import android.net.Uri;

public interface NotificationsContract {
    Uri notificationsUri = Uri.parse("content://com.kidzoye.parentalcontrol.provider/notifications");
}
