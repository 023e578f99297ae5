package com.draterel.profile;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.fragments.ExcludeAppsActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

import app.applock.FocusProfile;
import app.editors.AppBlockSheet;
import app.editors.TimerOptionsSheet;
import app.restriction.AppProfile;

/**
 * The phone-wide rules: the list of the "com.draterel.phone" rules, each edited in its
 * sheet, paused, activated or deleted from its menu, with its whitelist; new ones come from the
 * limit screens in screen-time mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScreenTimeActivityTest {

    private FocusProfile daily;
    private FocusProfile unlocks;
    private ScreenTimeActivity screen;

    @Before
    public void setUp() throws Exception {
        fresh();
        AppProfile phone = app("com.draterel.phone");
        // Type "1" with 3600000 ms, one hour; the edit test adds to this value.
        daily = rule(phone, "1", "3600000");
        unlocks = rule(phone, "4", "20");
        screen = Robolectric.buildActivity(ScreenTimeActivity.class).setup().get();
        // The list shows one row before the two rules, so the rules sit at positions 1 and 2.
        await(() -> rows() == 3);
    }

    private int rows() {
        return ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    private View item(int position) {
        return row(screen.getWindow().getDecorView(), R.id.recyclerview, position);
    }

    private String text(int position) {
        return ((TextView) item(position).findViewById(R.id.collapsedtext)).getText().toString();
    }

    /**
     * Opens the row's popup through its exclude view and taps the menu entry at index item.
     */
    private void menu(int position, int item) throws Exception {
        item(position).findViewById(R.id.exclude).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item);
        settle();
    }

    @Test
    public void phoneRuleEditedFromTheList() throws Exception {
        item(1).performClick();
        settle();
        View sheet = shown(screen.getSupportFragmentManager()).getView();
        assertTrue(shown(screen.getSupportFragmentManager()) instanceof AppBlockSheet);
        // The sheet opens at the stored hour; 30 minutes more gives 3600000 + 1800000 = 5400000
        // ms.
        pick(sheet, R.id.minutes, 30);
        sheet.findViewById(R.id.save).performClick();
        settle();
        assertEquals("5400000", column(daily.profile, "config"));
        // Saving keeps the rule on the phone package.
        assertEquals("com.draterel.phone", column(daily.profile, "package_name"));
    }

    @Test
    public void pausedRulesGoBelowThePausedHeaderUntilActivated() throws Exception {
        String dailyText = text(1);
        String unlocksText = text(2);
        // Entry 0 of an active rule opens the timer options; row 1 there pauses it.
        menu(1, 0);
        assertTrue(shown(screen.getSupportFragmentManager()) instanceof TimerOptionsSheet);
        row(shown(screen.getSupportFragmentManager()).getView(), R.id.recyclerview, 1).performClick();
        // Pausing adds the paused header, making four rows: unlocks at 1, the header at 2, the
        // paused rule at 3.
        await(() -> rows() == 4);
        assertEquals("0", column(daily.profile, "enabled"));
        assertEquals(unlocksText, text(1));
        assertEquals(screen.getString(R.string.paused),
                ((TextView) item(2).findViewById(R.id.header)).getText().toString());
        assertEquals(dailyText, text(3));

        // Entry 0 of a paused rule activates it, and the header goes away.
        menu(3, 0);
        await(() -> rows() == 3);
        assertEquals("1", column(daily.profile, "enabled"));
        // The order of the two active rules after activation is not fixed here, so the daily rule
        // is found by its text; entry 1 deletes it.
        menu(dailyText.equals(text(1)) ? 1 : 2, 1);
        // A null _id means the row is gone; the other rule must keep its config.
        assertNull(column(daily.profile, "_id"));
        assertEquals("20", column(unlocks.profile, "config"));
    }

    @Test
    public void whitelistPickedForAPhoneRuleIsSaved() throws Exception {
        item(1).performClick();
        settle();
        View sheet = shown(screen.getSupportFragmentManager()).getView();
        sheet.findViewById(R.id.add_big).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ExcludeAppsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker gets the current whitelist under WHITE_LISTED and returns the choice as one
        // comma-joined string, stored as is.
        assertTrue(picker.intent.hasExtra("WHITE_LISTED"));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("WHITE_LISTED", "com.example.maps,com.example.phone"));
        settle();
        sheet.findViewById(R.id.save).performClick();
        settle();
        assertEquals("com.example.maps,com.example.phone", column(daily.profile, "white_listed_package"));
    }

    @Test
    public void addStartsTheLimitScreensForThePhone() {
        screen.findViewById(R.id.add).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.draterel.phone", next.getStringExtra("package_name"));
        assertTrue(next.getBooleanExtra("is_screen_time", false));
    }
}
