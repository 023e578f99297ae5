/*
 * Listens for notifications while the app's settings are active. Each clearable, non-ongoing
 * notification is handed to a background task. The task blocks it if its package is blocked, or,
 * for a known browser, if the domain found in its subtext is blocked. A blocked notification is
 * first saved to NotificationStore, with its title, text, time and the matched domain, and then
 * cancelled. After a disconnect on API 24+, the listener asks the system to rebind it.
 */
package com.draterel;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import app.applock.BlockConfigStore;
import app.applock.NotificationStore;
import app.util.PreferenceStore;
import state.UsageTracker;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {

    private PreferenceStore settings;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read in onCreate, before any callback; isActive() then gates every posted notification.
        settings = PreferenceStore.getInstance(getApplicationContext());
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onListenerConnected() {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // The result is discarded, and a SecurityException from this call is ignored.
                getActiveNotifications();
            }catch (SecurityException ignored){}
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onListenerDisconnected() {
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationListenerService.requestRebind(new ComponentName(this, NotificationListener.class));
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Null, ongoing or non-clearable notifications are left alone, as is everything while the
        // settings are inactive.
        if (sbn == null || !sbn.isClearable() || sbn.isOngoing() || !settings.isActive())
            return;

        try {
            NotificationManager manager = ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE));
            if (!TextUtils.isEmpty(sbn.getPackageName()))
                new NotificationCancelTask(sbn, manager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    private class NotificationCancelTask extends AsyncTask<Void, Void, Void> {
        private final StatusBarNotification sbn;
        private final NotificationManager manager;

        private NotificationCancelTask(StatusBarNotification sbn, NotificationManager manager) {
            this.sbn = sbn;
            this.manager = manager;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                final Context context = getApplicationContext();
                String pkg = sbn.getPackageName();
                BlockConfigStore store = BlockConfigStore.getInstance(context);
                // A package-level block is checked first and recorded with a null domain. The
                // domain check runs only for packages in AccessibilityService.browserPackages.
                if (store.isNotificationBlocked(pkg)) {
                    recordAndCancel(context, pkg, null);
                } else if (AccessibilityService.browserPackages.containsKey(pkg)) {
                    // The domain is taken from the notification's subtext; if none is found, the
                    // browser notification is kept.
                    String domain = UsageTracker.extractDomain(Objects.toString(sbn.getNotification().extras.getCharSequence("android.subText"), null));
                    if (!TextUtils.isEmpty(domain) && store.isNotificationBlocked(domain)) {
                        recordAndCancel(context, pkg, domain);
                    }
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        private void recordAndCancel(Context context, String pkg, String domain) {
            // Title and text may be styled, so they are read as character sequences.
            String text = Objects.toString(sbn.getNotification().extras.getCharSequence("android.text"), null);
            String title = Objects.toString(sbn.getNotification().extras.getCharSequence("android.title"), null);
            // The record's time is taken when the notification is handled, in epoch milliseconds.
            Date date = Calendar.getInstance().getTime();
            NotificationStore.getInstance(context).insertNotification(pkg, domain, title, text, date.getTime());
            // The record is saved before the cancel, so a blocked notification is logged even if
            // the cancel calls fail.
            NotificationListener.this.cancelNotification(sbn.getKey());
            manager.cancel(sbn.getId());
        }
    }
}
