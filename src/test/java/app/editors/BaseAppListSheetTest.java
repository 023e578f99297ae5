package app.editors;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.applock.FocusProfile;
import app.restriction.AppProfile;
import app.util.AppNavigator;

/**
 * Editing one rule: the sheet of the rule's type writes its own fields into the rule's
 * row on save, and only on save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class BaseAppListSheetTest {

    private Host host;
    private AppProfile app;

    @Before
    public void setUp() throws Exception {
        fresh();
        host = Robolectric.buildActivity(Host.class).setup().get();
        app = app("com.example.game");
    }

    private void save(View sheet) throws Exception {
        sheet.findViewById(R.id.save).performClick();
        settle();
    }

    @Test
    public void dailyLimitEditedFromTheAppsRulesIsSaved() throws Exception {
        // 1800000 ms is 30 minutes. Picking 20 below stores 20 × 60000 = 1200000.
        FocusProfile rule = rule(app, "1", "1800000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppNavigator.openAppProfile(app, false, false, main, 0, "Game", "1h", "3 launches");
        settle();
        // This rule's edit button is in row 1 of the profile screen's list.
        row(shown(main.getSupportFragmentManager()).getView(), R.id.daysselector, 1)
                .findViewById(R.id.edit_config).performClick();
        settle();
        DialogFragment sheet = shown(main.getSupportFragmentManager());
        assertTrue(sheet instanceof AppBlockSheet);
        pick(sheet.getView(), R.id.minutes, 20);
        // Saturday is day index 5 and goes to time_allowed5. time_allowed turns "1" as well.
        sheet.getView().findViewById(R.id.sat).performClick();
        save(sheet.getView());

        // Save dismisses the sheet.
        assertFalse(sheet.isAdded());
        assertEquals("1200000", column(rule.profile, "config"));
        assertEquals("1", column(rule.profile, "time_allowed5"));
        assertEquals("1", column(rule.profile, "time_allowed"));
    }

    @Test
    public void eachSheetWritesItsOwnValue() throws Exception {
        // type, stored value, picker turned, its new value, value stored after save
        Object[][] sheets = {{"5", "300000", R.id.minutes, 8, "480000"},
                {"4", "5", R.id.numberPicker, 12, "12"}, {"6", "5", R.id.numberPicker, 3, "3"},
                {"7", "600000:60000", R.id.minutes, 25, "1500000:60000"},
                {"7", "600000:60000", R.id.minutes1, 5, "600000:300000"},
                {"8", "1800000", R.id.minutes, 15, "900000"}};
        for (Object[] edit : sheets) {
            FocusProfile rule = rule(app, (String) edit[0], (String) edit[1]);
            View sheet = openSheet(host, app, rule);
            pick(sheet, (int) edit[2], (int) edit[3]);
            save(sheet);
            assertEquals(edit[4], column(rule.profile, "config"));
        }
    }

    @Test
    public void blockScreenMessageGoesToTheRulesMessage() throws Exception {
        FocusProfile rule = rule(app, "1", "1800000");
        View sheet = openSheet(host, app, rule);
        sheet.findViewById(R.id.moti_text).performClick();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.subheading)).setText("Homework first");
        popup.findViewById(R.id.active_got_it).performClick();
        save(sheet);
        assertEquals("Homework first", column(rule.profile, "motivational_text"));
        // Only the message changed, so the config stays as stored.
        assertEquals("1800000", column(rule.profile, "config"));
    }

    @Test
    public void deleteInTheSheetRemovesOnlyThisRule() throws Exception {
        FocusProfile first = rule(app, "1", "1800000");
        FocusProfile second = rule(app, "4", "5");
        View sheet = openSheet(host, app, first);
        // The click on add_more removes this rule's row. The other rule of the same app must stay.
        sheet.findViewById(R.id.add_more).performClick();
        settle();
        // column gives null once the row is gone.
        assertNull(column(first.profile, "_id"));
        assertEquals("5", column(second.profile, "config"));
    }

    @Test
    public void closingWithoutSaveLeavesTheRuleAsItWas() throws Exception {
        FocusProfile rule = rule(app, "1", "1800000");
        View sheet = openSheet(host, app, rule);
        pick(sheet, R.id.minutes, 10);
        sheet.findViewById(R.id.sat).performClick();
        sheet.findViewById(R.id.close).performClick();
        settle();
        assertEquals("1800000", column(rule.profile, "config"));
        assertEquals("0", column(rule.profile, "time_allowed5"));
        // the caller's rule object (the list it came from) is not edited either
        assertFalse(rule.activeDays[5]);
        // A reopened sheet starts from the unedited rule, so Saturday is not selected.
        assertFalse(openSheet(host, app, rule).findViewById(R.id.sat).isSelected());
    }
}
