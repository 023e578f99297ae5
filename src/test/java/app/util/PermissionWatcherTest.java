package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.draterel.Fixtures;
import com.draterel.splash.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Once usage access is granted in the system settings, the app comes back to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionWatcherTest {

    @Test
    public void grantingUsageAccessBringsTheAppBack() throws Exception {
        Application app = Fixtures.fresh();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access starts out denied, so the watcher has something to wait for.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        PermissionWatcher watcher = PermissionWatcher.getUsageStatsInstance(app);
        watcher.startWatching();
        // Activities started while the watcher was being set up are cleared, so only the return to
        // the front is checked.
        shadowOf(app).clearNextStartedActivities();

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // One second of main-looper time lets the watcher notice the grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), back.getComponent().getClassName());
        // The app is brought back exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
