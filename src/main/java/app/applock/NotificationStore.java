/*
 * Writes notifications into the provider's notifications table and clears it, with one instance
 * per process holding the resolver. insertNotification writes on the calling thread, while
 * clearAllAsync hands the delete to the shared executor and returns at once, so an insert made
 * right after it may run before the delete and be removed.
 */
package app.applock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.draterel.application.DrateRelApplication;

public class NotificationStore implements NotificationsContract {

    private static NotificationStore instance;
    private ContentResolver contentResolver;

    private NotificationStore(Context context) {
        contentResolver = context.getContentResolver();
    }

    public static synchronized NotificationStore getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationStore(context.getApplicationContext());
        }
        return instance;
    }

    private void deleteAll() {
        contentResolver.delete(notificationsUri, null, null);
    }

    public void clearAllAsync() {
        DrateRelApplication.getExecutor().execute(this::deleteAll);
    }

    public void insertNotification(String packageName, String siteName, String title, String text, long createdAt) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("site_name", siteName);
        values.put("title", title);
        values.put("text", text);
        values.put("created_at", createdAt);
        contentResolver.insert(notificationsUri, values);
    }
}
