package com.draterel.application;

import static com.draterel.application.StartFixtures.firstStart;
import static com.draterel.application.StartFixtures.installApp;
import static com.draterel.application.StartFixtures.restart;
import static com.draterel.application.StartFixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.draterel.AppLaunchTrackerService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.NotificationHelper;
import app.util.PreferenceStore;
import localization.LocaleStore;

@RunWith(RobolectricTestRunner.class)
public class DrateRelApplicationTest {

    private static final long MINUTE = 60 * 1000L;
    /**
     * Captured when the test object is built, before any test changes it; tearDown puts it back.
     */
    private final Locale systemLocale = Locale.getDefault();
    private DrateRelApplication app;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        app = firstStart();
        prefs = PreferenceStore.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(systemLocale);
        StartFixtures.finish();
    }

    @Test
    public void processStartSetsUpAnInstall() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(NotificationHelper.RUNNING_CHANNEL_ID));
        assertNotNull(manager.getNotificationChannel(NotificationHelper.TIMER_CHANNEL_ID));
        // Play cannot be reached here: billing has answered, and the answer is unpaid.
        assertEquals(1, DrateRelApplication.getInitState());
        assertFalse(DrateRelApplication.isBillingEnabled());
        // No parent password yet, so the tracker is not started.
        assertNull(shadowOf(app).getNextStartedService());
        // These are the plan ids Remote Config holds after start.
        assertEquals("sub_1,sub_2,premium", FirebaseRemoteConfig.getInstance().getString("plans"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        List<String> apps = rows(app, "installed_apps", "package_name", "app_name", "type");
        for (String site : new String[]{"google.com", "facebook.com", "youtube.com", "twitter.com", "reddit.com",
                "instagram.com", "pinterest.com", "yahoo.com", "ebay.com", "msn.com"}) {
            assertTrue(site, apps.contains("package_name=" + site + " app_name=" + site + " type=1"));
        }
        // The app's own Screen Time row appears exactly once.
        assertEquals(1, Collections.frequency(apps, "package_name=com.draterel.phone app_name=Screen Time type=0"));
        // 11 rows are the ten seeded sites plus Screen Time, so no other installed app is listed.
        assertEquals(11, apps.size());
        assertTrue(prefs.getBoolean("Updated", false));
        assertTrue(prefs.getLong("INSTALLATION_TIME", 0) > 0);
    }

    @Test
    public void firstRunListsInstalledAppsAndAddsDisabledSocialMediaSchedule() throws Exception {
        installApp(app, "com.whatsapp", "WhatsApp");
        installApp(app, "com.reddit.frontpage", "Reddit");
        installApp(app, "com.example.notes", "Notes");
        // The app's own package is installed only to show that it is left out of the list.
        installApp(app, app.getPackageName(), "Kidzoye");
        // Starting again lets the first-run scan see the apps installed just now.
        app = firstStart();

        List<String> apps = rows(app, "installed_apps", "package_name", "app_name");
        assertTrue(apps.contains("package_name=com.whatsapp app_name=WhatsApp"));
        assertTrue(apps.contains("package_name=com.example.notes app_name=Notes"));
        // This is checked on the whole list's text, so no row may contain the package at all.
        assertFalse(apps.toString().contains(app.getPackageName()));
        assertEquals(1, Collections.frequency(apps, "package_name=com.draterel.phone app_name=Screen Time"));
        // One schedule (type 2) for the known social apps only, off until the user turns it on.
        List<String> profiles = rows(app, "profile_configs", "profile", "type", "enabled", "package_name");
        // Only WhatsApp and Reddit go into the schedule, each as package|0 followed by a comma;
        // Notes is not included.
        assertEquals(Arrays.asList("profile=Social Media type=2 enabled=0 package_name=com.whatsapp|0,com.reddit.frontpage|0,"),
                profiles);
    }

    @Test
    public void laterRunAppliesAStoredLocaleOnceAndKeepsTheSeededRows() throws Exception {
        SharedPreferences stored = app.getSharedPreferences("LocaleChanger.LocalePersistence", Context.MODE_PRIVATE);
        stored.edit().putString("language", "fr").putString("country", "FR").commit();
        restart(app);
        // The stored locale is applied, then its language is blanked, so the next start does not
        // apply it again.
        assertEquals(Locale.FRANCE, LocaleStore.INSTANCE.getLocale(app));
        assertEquals("", stored.getString("language", null));

        // The user picks another language; the next start does not bring the old one back.
        LocaleStore.INSTANCE.setLocale(app, Locale.GERMANY);
        restart(app);
        assertEquals(Locale.GERMANY, LocaleStore.INSTANCE.getLocale(app));
        // Later starts neither seed nor duplicate rows: still 11, with Screen Time once.
        List<String> apps = rows(app, "installed_apps", "package_name");
        assertEquals(11, apps.size());
        assertEquals(1, Collections.frequency(apps, "package_name=com.draterel.phone"));
    }

    @Test
    public void laterRunResyncsAppNamesAtMostEveryFifteenMinutes() throws Exception {
        installApp(app, "com.example.notes", "Notes");
        // Five minutes since the last sync is under the 15-minute limit. The new app is not picked
        // up and the sync time is left unchanged.
        long fiveMinutesAgo = System.currentTimeMillis() - 5 * MINUTE;
        prefs.commitLong("LAST_SYNC_TIME", fiveMinutesAgo);
        restart(app);
        assertFalse(rows(app, "installed_apps", "package_name").contains("package_name=com.example.notes"));
        assertEquals(fiveMinutesAgo, prefs.getLong("LAST_SYNC_TIME", 0));

        // Sixteen minutes is past the limit, so names are read again and the sync time moves to
        // this start.
        prefs.commitLong("LAST_SYNC_TIME", System.currentTimeMillis() - 16 * MINUTE);
        long before = System.currentTimeMillis();
        restart(app);
        assertTrue(rows(app, "installed_apps", "package_name", "app_name")
                .contains("package_name=com.example.notes app_name=Notes"));
        // The new sync time is taken during restart, hence >= before.
        assertTrue(prefs.getLong("LAST_SYNC_TIME", 0) >= before);
    }

    @Test
    public void startOfAnActiveLockRunsTheTrackerInTheStoredNightMode() throws Exception {
        // With a parent password set, the lock is active and the start launches the tracker.
        prefs.commitString("lock_mode_password", "1234");
        // dark_mode is written directly to the preference file as an int; the value 1 gives night
        // mode yes.
        app.getSharedPreferences(PreferenceStore.PREF_FILE, Context.MODE_PRIVATE).edit().putInt("dark_mode", 1).commit();
        restart(app);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLaunchTrackerService.class.getName(), started.getComponent().getClassName());
        // The default of true means a missing extra also fails this check.
        assertFalse(started.getBooleanExtra("query", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
