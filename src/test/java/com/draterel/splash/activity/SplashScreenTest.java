package com.draterel.splash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draterel.OnboardFixtures;
import com.draterel.launcher.activities.SearchActivity;
import com.draterel.launcher.activities.SearchExtension;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.applock.InstalledAppsContract;
import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = OnboardFixtures.freshApp();
    }

    @Test
    public void firstLaunchWalksTheFivePagesToTheLauncher() throws Exception {
        // Two apps, of which only chess is picked, so only it is stored and made visible.
        OnboardFixtures.addApp(context, "com.example.chess", "Chess");
        OnboardFixtures.addApp(context, "com.example.paint", "Paint");
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        ViewPager pager = splash.findViewById(R.id.pager);

        View page = currentPage(splash);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // The app list fills in later; wait until both rows are shown.
        OnboardFixtures.waitForRows(list, 2);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        page.findViewById(R.id.action_next).performClick();
        OnboardFixtures.drain();
        assertEquals(1, pager.getCurrentItem());

        page = currentPage(splash);
        ViewGroup keypad = page.findViewById(R.id.blurlockview);
        // The keypad enters 4, 2, 7, stored as the password "427".
        for (String digit : new String[]{"4", "2", "7"}) {
            clickKey(keypad, digit);
        }
        page.findViewById(R.id.action_next).performClick();
        assertEquals(2, pager.getCurrentItem());

        page = currentPage(splash);
        ((EditText) page.findViewById(R.id.passwordET)).setText("parent@example.com");
        page.findViewById(R.id.action_next).performClick();
        assertEquals(3, pager.getCurrentItem());

        // Allow only opens the usage access settings; the page moves on when the activity resumes
        // with access granted.
        currentPage(splash).findViewById(R.id.allow).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertEquals(4, pager.getCurrentItem());

        currentPage(splash).findViewById(R.id.allow_overdraw).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(splash).getNextStartedActivity().getAction());
        // On the last page, with both permissions, the next resume starts the launcher and closes
        // the splash.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // Stored values: the picked packages, the keypad password and the email.
        assertEquals("com.example.chess", prefs.getString("usable_apps", null));
        assertEquals("427", prefs.getString("lock_mode_password", null));
        assertEquals("parent@example.com", prefs.getString("recovery_email", null));
        try (Cursor visible = context.getContentResolver().query(InstalledAppsContract.CONTENT_URI,
                new String[]{"package_name"}, "is_visible = 1", null, null)) {
            assertEquals(1, visible.getCount());
            visible.moveToFirst();
            assertEquals("com.example.chess", visible.getString(0));
        }
    }

    @Test
    public void emptyStepsAreRefused() throws Exception {
        OnboardFixtures.addApp(context, "com.example.chess", "Chess");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.pager);
        PreferenceStore prefs = PreferenceStore.getInstance(context);

        View page = currentPage(splash);
        // Nothing selected yet, so Next must stay on page 0 with a toast and store nothing.
        OnboardFixtures.waitForRows(page.findViewById(R.id.recyclerview), 1);
        page.findViewById(R.id.action_next).performClick();
        assertRefused(pager, 0, R.string.select_one_app);
        assertNull(prefs.getString("usable_apps", null));

        ((RecyclerView) page.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        page.findViewById(R.id.action_next).performClick();
        page = currentPage(splash);
        // The password page refuses an empty password the same way.
        page.findViewById(R.id.action_next).performClick();
        assertRefused(pager, 1, R.string.set_password);
        assertNull(prefs.getString("lock_mode_password", null));

        ((EditText) page.findViewById(R.id.passwordET)).setText("1");
        page.findViewById(R.id.action_next).performClick();
        // The email page is left empty.
        currentPage(splash).findViewById(R.id.action_next).performClick();
        assertRefused(pager, 2, R.string.set_recovery_email);
        assertNull(prefs.getString("recovery_email", null));
    }

    @Test
    public void swipingCannotSkipAPage() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.pager);
        // A fast drag from the right edge almost to the left, as a swipe to the next page; the
        // pager must stay on page 0.
        long now = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() - 10 - i * pager.getWidth() / 12f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void unfinishedSetupOpensAtTheFirstUnfinishedPage() {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // Apps and password stored but no email: setup reopens at page 2.
        prefs.commitString("usable_apps", "com.example.chess");
        prefs.commitString("lock_mode_password", "427");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(2, ((ViewPager) splash.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void leavingTheLastPageReturnsToARevokedPermission() {
        completeSetup();
        // Everything else done, so setup opens at the overlay page, 4.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        assertEquals(4, pager.getCurrentItem());

        // Usage access taken back while the parent grants the overlay in the settings.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Back to the usage page, 3, and no launcher started, though the overlay is now allowed.
        assertEquals(3, pager.getCurrentItem());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void laterLaunchShowsTheSplashThenTheLauncher() {
        completeSetup();
        // A finished setup shows the splash without the pager.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().start().resume().get();
        assertNull(splash.findViewById(R.id.pager));

        // The launcher starts 600 ms after resume: nothing at 599 ms, started at 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Later launches go to SearchExtension, the first one to SearchActivity.
        assertEquals(SearchExtension.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private void completeSetup() {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        prefs.commitString("usable_apps", "com.example.chess");
        prefs.commitString("lock_mode_password", "427");
        prefs.commitString("recovery_email", "parent@example.com");
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void setUsageAccess(int mode) {
        // Usage access is the usage-stats app op for this app's uid and package.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    private void assertRefused(ViewPager pager, int page, int message) {
        assertEquals(page, pager.getCurrentItem());
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static View currentPage(SplashScreen splash) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = splash.findViewById(R.id.pager);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the idle
        // first lets the page attach.
        return splash.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem()).getView();
    }

    private static void clickKey(ViewGroup keypad, String label) {
        for (int r = 0; r < keypad.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keypad.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                // getText returns a CharSequence, hence contentEquals; keys are matched by label
                // across a grid of rows.
                if (label.contentEquals(((Button) row.getChildAt(k)).getText())) {
                    row.getChildAt(k).performClick();
                    return;
                }
            }
        }
        // Fails when no key shows the label.
        throw new AssertionError("no key " + label);
    }
}
