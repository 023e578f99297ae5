package com.draterel.profile.fragments;

import static app.list.ListsFixtures.current;
import static app.list.ListsFixtures.drain;
import static app.list.ListsFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.profile.AppProfileActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import app.list.ListsFixtures;
import app.restriction.AppProfile;

/**
 * The eight limit screens (on BaseAppListFragment) of AppProfileActivity, for one app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BaseAppListFragmentTest {

    private Context context;
    private AppProfileActivity activity;

    /** The limit types of the app, as AppNavigator.openAppProfile starts them. */
    private void open() throws Exception {
        // Each call starts from a fresh store, so every save in one test is counted on its own.
        context = ListsFixtures.fresh("game");
        AppProfile app = new AppProfile(context);
        app.packageName = "com.example.game";
        // Type 0 with is_screen_time false opens the app limits rather than the screen-time mode.
        Intent intent = new Intent(context, AppProfileActivity.class)
                .putExtra("installed_app", app).putExtra("is_screen_time", false).putExtra("type", 0);
        activity = Robolectric.buildActivity(AppProfileActivity.class, intent).setup().get();
        drain();
    }

    /** Taps a limit type (and the daily/hourly option of the usage and launches types). */
    private Fragment choose(int typeRow, int option) throws Exception {
        row(activity.findViewById(R.id.daysselector), typeRow).performClick();
        drain();
        if (option != 0) {
            activity.findViewById(option).performClick();
            drain();
        }
        return current(activity);
    }

    private void press(Fragment screen, int button) throws Exception {
        RecyclerView list = screen.getView().findViewById(R.id.daysselector);
        if (list != null) {
            row(list, list.getAdapter().getItemCount() - 1);
        }
        screen.getView().findViewById(button).performClick();
        drain();
    }

    /** The screen reached and the one row its Save stores. */
    private String save(int typeRow, int option) throws Exception {
        open();
        Fragment screen = choose(typeRow, option);
        if (screen instanceof BlockingHourFragment) {
            // what the range picker reports for 9:00 to 17:00
            ((BlockingHourFragment) screen).onTimeSet(null, 9, 0, 17, 0);
        }
        // Two hours on the hour picker; the first test expects the block to end about 7200000 ms
        // later.
        if (screen instanceof KeepAwayFragment) {
            ((NumberPicker) screen.getView().findViewById(R.id.hour)).setValue(2);
        }
        press(screen, R.id.save);
        List<String> rules = ListsFixtures.rules(context);
        // The rows are the failure message, so a wrong count shows what was stored; Save stores
        // exactly one row and closes the activity.
        assertEquals(rules.toString(), 1, rules.size());
        assertTrue(activity.isFinishing());
        // The screen's class name, then the row as rules() writes it: package, type, config and
        // two more columns, the last the block message.
        return screen.getClass().getSimpleName() + " " + rules.get(0);
    }

    @Test
    public void eachLimitScreenSavesItsOwnTypeAndValue() throws Exception {
        // Default values: 1800000 ms is 30 minutes and 300000 ms is 5 minutes; the off-time config
        // joins two such durations with a colon.
        assertEquals("DailyTimeFragment com.example.game 1 1800000 null null", save(0, R.id.opton1));
        assertEquals("HourlyTimeFragment com.example.game 5 300000 null null", save(0, R.id.opton2));
        // Type 2 stores 9:00 to 17:00 as "9:0|17:0!", with the minutes unpadded.
        assertEquals("BlockingHourFragment com.example.game 2 9:0|17:0! null null", save(1, 0));
        assertEquals("NumberOfLaunchesFragment com.example.game 4 1000 null null", save(3, R.id.opton1));
        assertEquals("HourlyNumberOfLaunchesFragment com.example.game 6 1000 null null", save(3, R.id.opton2));
        assertEquals("OffTimeFragment com.example.game 7 1800000:1800000 null null", save(4, 0));
        assertEquals("GoalFragment com.example.game 8 1800000 null null", save(5, 0));

        // Taken before open, so the measured span is a little longer than the one saved.
        long before = System.currentTimeMillis();
        String[] keepAway = save(2, 0).split(" ");
        assertEquals("KeepAwayFragment com.example.game 3", keepAway[0] + " " + keepAway[1] + " " + keepAway[2]);
        // Field 3 is the end time in epoch ms; 2 h is 7200000 ms, accepted from 1 s under to 60 s
        // over.
        long until = Long.parseLong(keepAway[3]) - before;
        assertTrue("blocked for " + until, until >= 2 * 3600000L - 1000 && until <= 2 * 3600000L + 60000);
    }

    @Test
    public void keepAwayUntilTheClockTimeItShows() throws Exception {
        open();
        Fragment screen = choose(2, 0);
        // The combined view switches to picking an end time on the clock.
        screen.getView().findViewById(R.id.combined).performClick();
        TimePicker clock = screen.getView().findViewById(R.id.timePicker);
        press(screen, R.id.save);

        Calendar end = Calendar.getInstance();
        // The saved end is compared with the clock by hour and minute only; seconds are not
        // checked.
        end.setTimeInMillis(Long.parseLong(ListsFixtures.rules(context).get(0).split(" ")[2]));
        assertEquals(clock.getHour() + ":" + clock.getMinute(),
                end.get(Calendar.HOUR_OF_DAY) + ":" + end.get(Calendar.MINUTE));
    }

    @Test
    public void blockScreenMessageIsSavedApartFromTheLimit() throws Exception {
        open();
        Fragment screen = choose(0, R.id.opton1);
        // Row 4 of the daily screen holds the block screen message.
        row(screen.getView().findViewById(R.id.daysselector), 4).findViewById(R.id.moti_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.subheading)).setText("Go outside");
        dialog.findViewById(R.id.active_got_it).performClick();
        press(screen, R.id.save);

        // The message lands in the last column, and the limit keeps its 1800000 ms.
        assertEquals("[com.example.game 1 1800000 null Go outside]", ListsFixtures.rules(context).toString());
    }

    @Test
    public void addMoreSavesTheLimitAndReturnsToTheTypes() throws Exception {
        open();
        press(choose(0, R.id.opton1), R.id.add_more);
        assertEquals(1, ListsFixtures.rules(context).size());
        // Add more stores the limit at once and goes back to the type list.
        assertTrue(current(activity) instanceof ProfileSelectorFragment);

        // The next daily screen lists the added limit under its new draft; Save adds only the draft.
        Fragment screen = choose(0, R.id.opton1);
        assertEquals(2, ((BaseAppListFragment) screen).adapter.getItems().size());
        press(screen, R.id.save);
        assertEquals(2, ListsFixtures.rules(context).size());
    }
}
