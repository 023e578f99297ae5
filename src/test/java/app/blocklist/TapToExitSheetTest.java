package app.blocklist;

import static com.draterel.home.activity.HomeFixtures.idle;
import static com.draterel.home.activity.HomeFixtures.nav;
import static com.draterel.home.activity.HomeFixtures.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.draterel.Fixtures;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Back in MainActivity: on the dashboard it asks before leaving, elsewhere it goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class TapToExitSheetTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.fresh();
    }

    @Test
    public void backOnTheDashboardAsksAndExitLeaves() throws Exception {
        MainActivity main = startMain();
        // On the dashboard, back does not finish the activity; it shows the exit sheet instead.
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        // The exit sheet's go_pro button is the one that leaves.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pro).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnAnotherScreenReturnsToTheDashboard() throws Exception {
        MainActivity main = startMain();
        // The theme item moves navigation away from the dashboard.
        shadowOf(main).clickMenuItem(R.id.action_theme);
        idle();
        main.onBackPressed();
        idle();
        assertEquals(R.id.homeFragment, nav(main).getCurrentDestination().getId());
        // Back here only navigates, and no sheet tagged "exit" is added.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("exit"));
        assertFalse(main.isFinishing());
    }
}
