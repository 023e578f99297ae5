package app.editors;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.application.DrateRelApplication;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import app.applock.FocusProfile;

/**
 * Pausing and activating: the pause options give "for ever" (the rule switched off), the
 * end of the day at the reset time, or now plus 1, 5, 15 or 30 minutes; all but "for ever" need
 * pro.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TimerOptionsSheetTest {

    private Host host;
    private Long selected;

    @Before
    public void setUp() throws Exception {
        fresh();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        // The default time zone is process-wide, so a zone set by one test stays for the next
        // unless it is put back here.
        TimeZone.setDefault(ZONE);
    }

    /** Shows the sheet and taps the option row; the chosen end time lands in selected. */
    private void choose(int option) throws Exception {
        TimerOptionsSheet sheet = new TimerOptionsSheet();
        // -1 stands for "for ever" (the stop flag); selected stays null when the sheet never calls
        // back.
        sheet.setTimeListener((stop, till) -> selected = stop ? -1 : till);
        sheet.show(host.getSupportFragmentManager(), "pause");
        settle();
        // Option n sits at adapter position n + 1, so option 0 ("for ever") is row 1.
        row(sheet.getView(), R.id.recyclerview, option + 1).performClick();
        settle();
    }

    /** The profile's card on the dashboard, once it shows the profile paused or not. */
    private static View card(MainActivity main, boolean paused) throws Exception {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        View[] card = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View pause = list.getChildAt(i).findViewById(R.id.pause);
                // The last matching child wins; card[0] stays null, and await keeps polling, until
                // some row's pause view shows the wanted state.
                card[0] = pause != null && (pause.getVisibility() == View.VISIBLE) == paused ? list.getChildAt(i) : card[0];
            }
            return card[0] != null;
        });
        return card[0];
    }

    @Test
    public void profilePausedForEverFromTheDashboardThenActivated() throws Exception {
        FocusProfile daily = profile("Work", "com.example.game").profiles.get(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        card(main, false).findViewById(R.id.exclude).performClick();
        // Item 0 of the card's menu opens the pause sheet on an active profile and reactivates a
        // paused one.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        settle();
        TimerOptionsSheet sheet = (TimerOptionsSheet) shown(main.getSupportFragmentManager());
        row(sheet.getView(), R.id.recyclerview, 1).performClick();
        settle();
        // Pausing for ever switches the rule off ("enabled" 0) rather than setting an end time.
        assertEquals("0", column(daily.profile, "enabled"));

        card(main, true).findViewById(R.id.exclude).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        settle();
        assertEquals("1", column(daily.profile, "enabled"));
        assertEquals("0", column(daily.profile, "paused_until"));
    }

    @Test
    public void onTheFreePlanOnlyPauseForEverWorks() throws Exception {
        choose(3);
        // Option 3 needs pro: the listener is never called and only the toast shows.
        assertNull(selected);
        assertEquals(host.getString(R.string.screen_time_pro), ShadowToast.getTextOfLatestToast());
        choose(0);
        assertEquals(-1L, (long) selected);
    }

    @Test
    public void eachMinuteOptionEndsThatManyMinutesFromNow() throws Exception {
        ((DrateRelApplication) host.getApplication()).onPremiumChanged(true);
        int[] minutes = {1, 5, 15, 30};
        for (int i = 0; i < minutes.length; i++) {
            long before = System.currentTimeMillis();
            // Options 2 to 5 are 1, 5, 15 and 30 minutes; for 15 the end must fall between before
            // + 900000 and after + 900000 ms.
            choose(i + 2);
            long after = System.currentTimeMillis();
            assertTrue(selected >= before + minutes[i] * 60000L && selected <= after + minutes[i] * 60000L);
        }
    }

    @Test
    public void pauseForTodayEndsAtTheNextResetTime() throws Exception {
        ((DrateRelApplication) host.getApplication()).onPremiumChanged(true);
        // At 10:00 the 12:00 reset is still ahead, so the day ends at today's 12:00.
        localHour(10);
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString("reset_time", "12:00").commit();
        choose(1);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(selected);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
        assertEquals(12, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, end.get(Calendar.MINUTE));

        // a reset time already passed today: the day ends at tomorrow's
        localHour(14);
        choose(1);
        end = Calendar.getInstance();
        end.setTimeInMillis(selected);
        now = Calendar.getInstance();
        // At 14:00 the reset has passed, so the expected day is tomorrow.
        now.add(Calendar.DATE, 1);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
        assertEquals(12, end.get(Calendar.HOUR_OF_DAY));
    }
}
