package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;

import com.draterel.AccessibilityService;
import com.draterel.OnboardFixtures;
import com.draterel.home.activity.MainActivity;
import com.draterel.home.fragments.ModeAndProfileFragment;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The permission sheets the parent's dashboard opens, each leading to its system screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingSheetsTest {

    private Context context;
    private MainActivity main;
    private ModeAndProfileFragment dashboard;

    @Before
    public void setUp() throws Exception {
        // A fresh app is set up before MainActivity is built, so the activity starts from that
        // state.
        context = OnboardFixtures.freshApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The dashboard is the nav host's primary fragment. Its child fragment manager holds the
        // sheets, which is where sheet() looks them up.
        dashboard = (ModeAndProfileFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void eachSheetOpensTheSystemScreenItNames() {
        dashboard.onAccessibilityClicked();
        // The accessibility, battery and overlay sheets share allow_overdraw as their allow
        // button; only the launcher sheet uses allow.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, tap("accessibility", R.id.allow_overdraw).getAction());

        dashboard.onBatteryOptimisationClicked();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, tap("battery", R.id.allow_overdraw).getAction());

        dashboard.onOverlayClicked();
        Intent overlay = tap("overlay", R.id.allow_overdraw);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay screen is opened for this app alone, through a package: URI built from the
        // package name.
        assertEquals("package:" + context.getPackageName(), overlay.getDataString());

        dashboard.onLockHomeClicked();
        assertEquals(Settings.ACTION_HOME_SETTINGS, tap("launcher", R.id.allow).getAction());
    }

    @Test
    public void grantedAccessibilityClosesItsSheetAndRefusedKeepsIt() {
        dashboard.onAccessibilityClicked();
        Intent request = tap("accessibility", R.id.allow_overdraw);
        // Both results below are RESULT_CANCELED. The sheet reacts to the enabled-services
        // setting, not to the result code.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Running the main looper lets the result handling finish before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet("accessibility").isAdded());

        // The refused sheet is still shown, so its allow button can be tapped a second time.
        request = tap("accessibility", R.id.allow_overdraw);
        // The service is listed by its flattened component name.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(context, AccessibilityService.class).flattenToString());
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet("accessibility"));
    }

    @Test
    public void grantedBatteryExemptionClosesItsSheet() {
        dashboard.onBatteryOptimisationClicked();
        Intent request = tap("battery", R.id.allow_overdraw);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
        // The result code is again RESULT_CANCELED; only the exemption set on the PowerManager
        // shadow differs.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet("battery"));
    }

    @Test
    public void skipAndNotNowCloseWithoutOpeningSettings() {
        dashboard.onBatteryOptimisationClicked();
        // Skip and close start nothing, so tap() returns null.
        assertNull(tap("battery", R.id.skip));
        assertNull(sheet("battery"));

        dashboard.onAccessibilityClicked();
        assertNull(tap("accessibility", R.id.skip));
        assertNull(sheet("accessibility"));

        dashboard.onLockHomeClicked();
        assertNull(tap("launcher", R.id.close));
        assertNull(sheet("launcher"));
    }

    @Test
    public void missingBatterySettingsScreenIsReportedAndKeepsTheSheet() {
        // With activity checking on, starting an intent that no activity resolves fails, as it
        // does on a device without that settings screen.
        shadowOf((Application) context).checkActivities(true);
        dashboard.onBatteryOptimisationClicked();
        // The failed start leaves nothing in the started-activity queue.
        assertNull(tap("battery", R.id.allow_overdraw));
        assertEquals("Battery optimisation settings not available on this device", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet("battery").isAdded());
    }

    private DialogFragment sheet(String tag) {
        return (DialogFragment) dashboard.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a button of the shown sheet; gives the screen it started, if any. */
    private Intent tap(String tag, int button) {
        // The looper runs first so the sheet's dialog exists, and again after the click so the
        // start it triggers is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        sheet(tag).getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null when nothing was started. It also takes the intent off the queue, so
        // each tap sees only its own.
        return shadowOf(main).getNextStartedActivity();
    }
}
