package broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * App-wide in-process broadcasts (premium changes, package changes) over LocalBroadcastManager.
 */
public class LocalBroadcaster {

    private static LocalBroadcaster instance;
    private final LocalBroadcastManager manager;

    private LocalBroadcaster(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            // The shared instance is built once and then reused by every caller.
            instance = new LocalBroadcaster(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Delivered only inside this process, and only to receivers registered with
     * LocalBroadcastManager.
     */
    public void sendBroadcast(Intent intent) {
        manager.sendBroadcast(intent);
    }
}
