package app.blocklist;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.activity.MainActivity;
import com.draterel.profile.CreateProfileActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.applock.FocusProfile;
import app.editors.LaunchLimitSheet;
import app.restriction.AppProfile;
import app.restriction.AppSettings;
import app.util.AppNavigator;

/**
 * An app's or a profile's rules: the list sheet deletes one rule, deletes them all after
 * a confirmation, opens a rule's editor and adds a limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProfileListSheetTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        fresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The apps list opens an app that has rules like this. */
    private View open(AppProfile item) throws Exception {
        AppNavigator.openAppProfile(item, item instanceof AppSettings, false, main, 0, "Game", "1h", "3 launches");
        settle();
        // The sheet that opens is the topmost shown fragment, and its root view is returned.
        return shown(main.getSupportFragmentManager()).getView();
    }

    /**
     * Rule rows start at position 1 and the row with delete and add follows the last rule, so
     * controlRow is the rule count plus one.
     */
    private void deleteAll(View sheet, int controlRow) throws Exception {
        row(sheet, R.id.daysselector, controlRow).findViewById(R.id.delete).performClick();
        settle();
        // Delete all asks first. confirm_pause is on the confirmation now shown on top.
        shown(main.getSupportFragmentManager()).getView().findViewById(R.id.confirm_pause).performClick();
        settle();
    }

    @Test
    public void deleteOneRuleThenDeleteAll() throws Exception {
        AppProfile app = app("com.example.game");
        FocusProfile daily = rule(app, "1", "1800000");
        FocusProfile launches = rule(app, "4", "5");
        View sheet = open(app);
        // Row 1 is the first rule saved, the type "1" rule.
        row(sheet, R.id.daysselector, 1).findViewById(R.id.delete_config).performClick();
        settle();
        assertNull(column(daily.profile, "_id"));
        assertEquals("5", column(launches.profile, "config"));
        // the last rule cannot be deleted on its own
        assertEquals(View.GONE, row(sheet, R.id.daysselector, 1).findViewById(R.id.delete_config).getVisibility());

        // One rule is left, so the control row has moved up to 2.
        deleteAll(sheet, 2);
        assertEquals(0, count("package_name = ?", "com.example.game"));
    }

    @Test
    @Config(qualifiers = "w400dp-h480dp")
    public void goalRuleScrolledIntoViewShowsItsApps() throws Exception {
        AppProfile app = app("com.example.game");
        for (int i = 1; i <= 10; i++) {
            // Ten rules push the goal rule to position 11, below the bottom of the 480dp-high
            // screen.
            rule(app, "1", i + "00000");
        }
        FocusProfile goal = rule(app, "8", "3600000:0");
        // There are two comma-separated entries here, and they come back as two children of the
        // apps row.
        goal.whiteListedPackage = "com.example.books,books.com|1";
        RecyclerView rules = open(app).findViewById(R.id.daysselector);
        // Rows that scroll away are reused for the ones that come into view.
        for (int i = 0; i < 50 && rules.findViewHolderForAdapterPosition(11) == null; i++) {
            rules.scrollBy(0, 100);
        }
        // If row 11 has not come into view within 50 steps, the holder is null and the test fails
        // here.
        ViewGroup apps = rules.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.apps);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(2, apps.getChildCount());
    }

    @Test
    public void deleteAllOfAProfileKeepsOtherProfilesAndApps() throws Exception {
        AppProfile app = app("com.example.game");
        FocusProfile appRule = rule(app, "1", "1800000");
        AppSettings work = profile("Work", "com.example.game");
        profile("Play", "com.example.game");
        // Work has two rules, so its control row is 3.
        deleteAll(open(work), 3);
        assertEquals(0, count("profile = ?", "Work"));
        // Play's two rules and the app's own rule stay untouched.
        assertEquals(2, count("profile = ?", "Play"));
        assertEquals("1800000", column(appRule.profile, "config"));
    }

    @Test
    public void confirmationShownAgainAfterTurningTheScreenStillCloses() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        AppProfile app = app("com.example.game");
        rule(app, "1", "1800000");
        row(open(app), R.id.daysselector, 2).findViewById(R.id.delete).performClick();
        settle();
        // Recreating rebuilds the activity as a screen turn would, and the confirmation is shown
        // again by the new fragment manager.
        main = screen.recreate().get();
        settle();
        // Cancel on the restored confirmation must still close it, and no rule is deleted.
        shown(main.getSupportFragmentManager()).getView().findViewById(R.id.cancel_pause).performClick();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("confirmation"));
        assertEquals(1, count("package_name = ?", "com.example.game"));
    }

    @Test
    public void editOpensTheSheetOfTheRulesType() throws Exception {
        AppProfile app = app("com.example.game");
        rule(app, "1", "1800000");
        rule(app, "4", "5");
        // Row 2 is the second rule, the type "4" rule, whose editor is LaunchLimitSheet.
        row(open(app), R.id.daysselector, 2).findViewById(R.id.edit_config).performClick();
        settle();
        assertTrue(shown(main.getSupportFragmentManager()) instanceof LaunchLimitSheet);
    }

    @Test
    public void addLimitOfAProfileOpensProfileCreationWithIt() throws Exception {
        AppSettings work = profile("Work", "com.example.game");
        // Add on a profile starts CreateProfileActivity, passing the profile as the
        // "installed_app" extra.
        row(open(work), R.id.daysselector, 3).findViewById(R.id.add).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Work", ((AppSettings) next.getParcelableExtra("installed_app")).profileName);
    }
}
