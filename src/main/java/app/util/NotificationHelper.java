package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.kidzoye.parentalcontrol.R;

/**
 * Notification channels of the tracker service: its ongoing notification and the countdown
 * before a limit.
 */
public class NotificationHelper {

    public static final String RUNNING_CHANNEL_ID = "running_service";
    public static final String TIMER_CHANNEL_ID = "limit_timer";

    public static void createRunningServiceChannel(Context context) {
        // Channels exist only from Android O on; before it nothing is created and notifications
        // need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(RUNNING_CHANNEL_ID,
                    context.getString(R.string.channel_running_service), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            create(context, channel);
        }
    }

    public static void createTimerChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(TIMER_CHANNEL_ID,
                    context.getString(R.string.channel_timer), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            // The countdown makes no sound, while the default importance still lets it show.
            channel.setSound(null, null);
            create(context, channel);
        }
    }

    /**
     * Creating a channel whose id already exists keeps the user's settings for it, so these can
     * run on every start.
     */
    private static void create(Context context, NotificationChannel channel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }
}
