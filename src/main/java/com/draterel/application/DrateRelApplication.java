/*
 * Sets up the app once per process. In the main process the startup work runs on a single
 * background thread, and in any other process the only startup step is setting a WebView data
 * directory suffix. Contexts are wrapped by a locale delegate so that every context the class
 * hands out carries the chosen language. Premium status lives in a static field that billing
 * updates through onPremiumChanged and that the static checks read.
 */
package com.draterel.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kidzoye.parentalcontrol.R;
import com.draterel.billing.BillingManager;

import app.util.AppNavigator;
import app.util.Logger;
import app.util.NotificationHelper;
import app.util.PreferenceStore;
import app.util.UsageStatsQuery;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.applock.RuleRepository;

import base.BaseApplication;

import broadcast.LocalBroadcaster;

import localization.LocaleDelegate;
import localization.LocaleStore;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class DrateRelApplication extends BaseApplication implements BillingManager.BillingListener {

    /**
     * Created lazily. The synchronized getter keeps concurrent first calls from building two
     * executors, and its one thread runs startup tasks one after another.
     */
    private static ExecutorService executor;
    private final LocaleDelegate localeHelper = new LocaleDelegate();
    private static int premiumState;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Runs on the executor thread, so the night-mode setting is posted to the main looper instead
     * of being applied here.
     */
    private void initServices() {
        Context context = getApplicationContext();
        // Notification channels exist only from Android 8.0, so older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createRunningServiceChannel(context);
            NotificationHelper.createTimerChannel(context);
        }
        BillingManager.getInstance(context).startConnection();
        AppNavigator.startTrackerService(context, false);
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Remote values are refetched at most once an hour (3600 seconds); the fetch runs
        // asynchronously and is not awaited.
        firebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build());
        firebaseRemoteConfig.fetchAndActivate();
        UsageStatsQuery.getInstance(context);
        PreferenceManager.getDefaultSharedPreferences(context);
        new Handler(Looper.getMainLooper()).post(() -> applyNightMode(preferenceStore));
        RuleRepository repository = RuleRepository.getInstance(context);
        // The "Updated" flag marks the first run. That run seeds the default app rules and records
        // the install time, while every later run applies any pending locale and may resync app
        // names.
        if (!preferenceStore.getBoolean("Updated", false)) {
            Logger.log("SF IN initInstalledAppList");
            repository.initDefaultApps();
            preferenceStore.commitBoolean("Updated", true);
            preferenceStore.commitLong("INSTALLATION_TIME", System.currentTimeMillis());
        } else {
            final SharedPreferences pref = context.getSharedPreferences("LocaleChanger.LocalePersistence", Context.MODE_PRIVATE);
            String language = pref.getString("language", "");
            if (!language.isEmpty()) {
                Locale locale = new Locale(language, pref.getString("country", ""), pref.getString("variant", ""));
                LocaleStore.INSTANCE.setLocale(context, locale);
                // Clearing the stored language makes the saved locale apply on one start only.
                pref.edit().putString("language", "").apply();
            }

            long lastSyncTime = preferenceStore.getLong("LAST_SYNC_TIME", -1);
            // 15 * 60 * 1000 = 900000 ms, so names are resynced only when the last sync time is
            // unknown (-1) or over fifteen minutes old.
            if (lastSyncTime == -1 || System.currentTimeMillis() > lastSyncTime + 15 * 60 * 1000) {
                repository.syncAppNames();
                preferenceStore.commitLong("LAST_SYNC_TIME", System.currentTimeMillis());
            }
        }

        // Kept under its own flag, so the self entry is inserted once even on installs where
        // "Updated" was already set.
        if (!preferenceStore.getBoolean("phone_added", false)) {
            repository.insertSelfApp();
            preferenceStore.commitBoolean("phone_added", true);
        }
    }

    /**
     * On Android 9 and later the process name comes from the platform; before that it is found by
     * matching this pid among the running processes. An unknown name counts as the main process.
     */
    private boolean isMainProcess() {
        String processName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            processName = null;
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        processName = process.processName;
                    }
                }
            }
        }

        return "com.kidzoye.parentalcontrol".equals(processName) || processName == null;
    }

    /**
     * The callers' pro check (limits, pause options, themes, select all): true only once billing
     * has found a verified purchase.
     */
    public static boolean isBillingEnabled() {
        return isProUser();
    }

    /**
     * 0 until billing has answered, then 1 for free and 2 for premium.
     */
    public static int getInitState() {
        return premiumState;
    }

    public static boolean isProUser() {
        return premiumState == 2;
    }


    private static void applyNightMode(PreferenceStore preferenceStore) {
        if (preferenceStore.isDarkMode()) {
            Logger.log("SF IN Dard Mode ");
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static int getTrackingVersion() {
        return 2;
    }

    private void runInitThread() {
        Logger.log("SF IN Run Thread");
        initServices();
    }

    // Secondary processes use their own WebView data directory
    private static void setWebViewSuffix() {
        // The suffix has to be set before the process first creates a WebView, and the call exists
        // only from Android 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix("TrackingService");
        }
    }


    @Override
    public void onPremiumChanged(boolean isPremium) {
        // Billing moves the state from its initial 0 to 2 for premium or 1 for free. A local
        // broadcast with action "PRO_CHANDED" then lets screens in this process refresh.
        premiumState = isPremium ? 2 : 1;
        Intent intent = new Intent();
        intent.setAction("PRO_CHANDED");
        LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(localeHelper.attachBaseContext(base));
    }

    @Override
    public Context getApplicationContext() {
        // Every call inside this class, initServices included, therefore receives the
        // locale-wrapped context.
        return localeHelper.getApplicationContext(super.getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the main process forwards configuration changes to the locale delegate.
        if (isMainProcess()) {
            localeHelper.onConfigurationChanged(this);
        }
    }

    @Override
    public void onCreate() {
        // The handler is installed before super.onCreate, so crashes during base setup are also
        // handled.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
        super.onCreate();
        boolean isMainProcess = isMainProcess();
        Logger.log("SF IN " + isMainProcess);
        ExecutorService executorService = getExecutor();
        if (isMainProcess) {
            executorService.execute(this::runInitThread);
        } else {
            executorService.execute(DrateRelApplication::setWebViewSuffix);
        }
    }
}
