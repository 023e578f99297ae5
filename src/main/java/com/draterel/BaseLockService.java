package com.draterel;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.kidzoye.parentalcontrol.R;

import app.ui.BlockSettings;
import app.util.NotificationHelper;

import com.draterel.receiver.InstallUninstallReceiver;

/**
 * Foreground service that enforces the rules: it keeps an ongoing notification, tracks while the
 * screen is on and stops tracking while it is off. Started through AppNavigator.toggleTrackerService
 * with the extras "query" (reload the rules), "password_entered" (the parent unlocked) and
 * "FROM_BOOT".
 */
public abstract class BaseLockService extends Service {

    /**
     * The foreground start and showNotification share this id, so an update replaces the ongoing
     * notification instead of adding a second one.
     */
    static final int NOTIFICATION_ID = 1001;

    protected Context context;
    protected Handler handler;
    protected BlockSettings settings;
    /**
     * Opens the block page (settings.blockedUri) in the browser of a blocked site.
     */
    protected Intent blockIntent;
    /**
     * Goes to the home screen.
     */
    protected Intent homeIntent;
    /**
     * Set once the parent entered the password: the child lock and the rules rest until an app the
     * child may use comes to the front.
     */
    volatile boolean parentUnlocked;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen-off time is not use; the session ends and is recorded.
                stopTracking();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)
                    || (Intent.ACTION_SCREEN_ON.equals(action) && !isKeyguardLocked())) {
                // A screen without a lock screen sends no USER_PRESENT, so tracking starts on
                // SCREEN_ON only when the keyguard is down; with the keyguard up it waits for the
                // unlock.
                startTracking(false, false);
            }
        }
    };

    /**
     * Since Android O the package broadcasts no longer reach the receiver of the manifest, so the
     * running service takes them.
     */
    private BroadcastReceiver packageReceiver;

    abstract void startTracking(boolean requestQuery, boolean shouldHome);

    abstract void stopTracking();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        settings = new BlockSettings(context);

        homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        blockIntent = new Intent(Intent.ACTION_VIEW);
        blockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        blockIntent.setData(settings.blockedUri);

        NotificationHelper.createRunningServiceChannel(context);
        startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.app_name),
                getString(R.string.tracking_running)));

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered at run time, so this one
        // lives as long as the service.
        registerReceiver(screenReceiver, filter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a "package:" data URI, and a filter without this scheme
            // never matches them.
            packageFilter.addDataScheme("package");
            packageReceiver = new InstallUninstallReceiver();
            registerReceiver(packageReceiver, packageFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start through startForegroundService must be answered with startForeground each time.
        startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.app_name),
                getString(R.string.tracking_running)));
        // A null intent is a restart by the system after START_STICKY; the rules are reloaded
        // because the extras are gone.
        boolean query = intent == null || intent.getBooleanExtra("query", false);
        boolean fromBoot = intent != null && intent.getBooleanExtra("FROM_BOOT", false);
        if (intent != null && intent.getBooleanExtra("password_entered", false)) {
            parentUnlocked = true;
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the screen off nothing starts here; the screen receiver starts tracking on the next
        // unlock. A missing PowerManager counts as a screen that is on.
        if (powerManager == null || powerManager.isInteractive()) {
            // After a boot the home screen is shown first, so the child starts from the launcher.
            startTracking(query, fromBoot);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when onCreate stopped early.
        try {
            unregisterReceiver(screenReceiver);
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
            }
        } catch (IllegalArgumentException ignored) {
        }
        // Tracking stops after the receivers are gone, so no screen event can start it again
        // during shutdown.
        stopTracking();
        stopForeground(true);
        super.onDestroy();
    }

    private boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    private Notification buildNotification(String title, String text) {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent the notification has no tap action.
        PendingIntent contentIntent = null;
        if (open != null) {
            // FLAG_IMMUTABLE exists only from Android M, so older versions get no flags.
            contentIntent = PendingIntent.getActivity(this, 0, open,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        }
        return new NotificationCompat.Builder(this, NotificationHelper.RUNNING_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_v2_lock)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * Updates the ongoing notification, for example with today's usage.
     */
    void showNotification(String title, String text) {
        try {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification(title, text));
        } catch (SecurityException ignored) {
            // Without the notification permission only the service's own start notification stays.
        }
    }
}
