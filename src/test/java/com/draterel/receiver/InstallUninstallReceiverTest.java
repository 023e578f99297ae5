package com.draterel.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draterel.AppLaunchTrackerService;
import com.draterel.Fixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;

/**
 * The app list follows installs and removals. Since Android O these broadcasts reach the
 * receiver that the running tracker service registers.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallUninstallReceiverTest {

    private static final String GAME = "com.example.game";

    private Application app;
    private ServiceController<AppLaunchTrackerService> tracker;

    @Before
    public void setUp() throws Exception {
        app = Fixtures.fresh();
        // Created before any broadcast, as the receiver reached here is the one the tracker
        // registers; tearDown stops it.
        tracker = Robolectric.buildService(AppLaunchTrackerService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        Fixtures.stop(tracker);
    }

    private void broadcast(String action) throws Exception {
        // The package name travels as the scheme-specific part of the data URI.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + GAME)));
        // Delivers the broadcast, then runs the work the receiver hands to the executor.
        shadowOf(Looper.getMainLooper()).idle();
        Fixtures.idleExecutor();
    }

    @Test
    public void installedAppIsListedAndJoinsProfilesTakingNewApps() throws Exception {
        ContentValues profile = new ContentValues();
        // Entries are "package|0," joined end to end; the new app is appended in the same form.
        profile.put("package_name", "com.example.chess|0,");
        profile.put("profile", "School");
        profile.put("type", "2");
        profile.put("config", "08:00|12:00");
        // The flag that makes this profile take newly installed apps.
        profile.put("add_newly_installed_apps", 1);
        app.getContentResolver().insert(ProfileContract.profileConfigsUri, profile);
        // Installed before the broadcast so the receiver can read its label "Game".
        Fixtures.installApp(GAME, "Game");

        broadcast(Intent.ACTION_PACKAGE_ADDED);

        assertEquals("Game", Fixtures.value(InstalledAppsContract.CONTENT_URI, "app_name", "package_name = ?", GAME));
        assertEquals("com.example.chess|0," + GAME + "|0,",
                Fixtures.value(ProfileContract.profileConfigsUri, "package_name", "profile = ?", "School"));
    }

    @Test
    public void removedAppIsMarkedAndScreensAreTold() throws Exception {
        ContentValues row = new ContentValues();
        row.put("package_name", GAME);
        row.put("app_name", "Game");
        app.getContentResolver().insert(InstalledAppsContract.CONTENT_URI, row);
        // A one-slot array lets the anonymous receiver hand back the package.
        String[] told = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = intent.getStringExtra("package_name");
            }
        }, new IntentFilter("package_changed"));

        broadcast(Intent.ACTION_PACKAGE_REMOVED);

        // The row stays and is marked "1" rather than deleted, and open screens get a local
        // package_changed broadcast naming the app.
        assertEquals("1", Fixtures.value(InstalledAppsContract.CONTENT_URI, "uninstalled", "package_name = ?", GAME));
        assertEquals(GAME, told[0]);
    }
}
