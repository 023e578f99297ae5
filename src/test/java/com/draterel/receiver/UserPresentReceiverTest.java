package com.draterel.receiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.draterel.AppLaunchTrackerService;
import com.draterel.Fixtures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.util.PreferenceStore;

/**
 * After a boot the tracker starts again, and the child starts from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPresentReceiverTest {

    private ServiceController<AppLaunchTrackerService> service;

    @After
    public void tearDown() throws Exception {
        Fixtures.stop(service);
    }

    @Test
    public void bootStartsTrackingAtTheHomeScreen() throws Exception {
        Application app = Fixtures.fresh();
        // A lock password, as a finished setup leaves behind.
        PreferenceStore.getInstance(app).commitString("lock_mode_password", "1234");
        // Clears earlier starts so the next one read is the boot's.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertTrue(start.getBooleanExtra("FROM_BOOT", false));
        // The started service is not run here, so it is built from the same intent and given one
        // start command; FROM_BOOT then makes it open the home screen.
        service = Robolectric.buildService(AppLaunchTrackerService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
