package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draterel.AppLaunchTrackerService;
import com.draterel.application.DrateRelApplication;
import com.draterel.application.StartFixtures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppNavigatorTest {

    @After
    public void tearDown() throws Exception {
        // Each test undoes what firstStart set up.
        StartFixtures.finish();
    }

    @Test
    public void trackerRunsWhileTheLockIsActiveAndStopsWhenItIsNot() throws Exception {
        DrateRelApplication app = StartFixtures.firstStart();
        while (shadowOf(app).getNextStoppedService() != null) ;
        PreferenceStore prefs = PreferenceStore.getInstance(app);

        // A lock password is set, so the tracker starts and carries the three true flags as
        // extras.
        prefs.commitString("lock_mode_password", "1234");
        AppNavigator.toggleTrackerService(app, true, true, true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLaunchTrackerService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("password_entered", false));
        assertTrue(started.getBooleanExtra("FROM_BOOT", false));
        assertTrue(started.getBooleanExtra("query", false));
        assertNull(shadowOf(app).getNextStoppedService());

        // Without a password the same call starts nothing and stops the tracker.
        prefs.commitString("lock_mode_password", null);
        AppNavigator.toggleTrackerService(app, true, true, true);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AppLaunchTrackerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
