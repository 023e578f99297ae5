package app.editors;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Checkable;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import app.base.AccessibilityOnboardingSheet;
import app.applock.FocusProfile;
import app.restriction.AppProfile;

/**
 * Keep away (type "3"): the app is blocked until a clock time (the next one to come) or
 * for a days/hours/minutes duration from now; the target is stored in epoch milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class KeepAwaySheetTest {

    private AppProfile app;
    private FocusProfile rule;

    @Before
    public void setUp() throws Exception {
        fresh();
        app = app("com.example.game");
        // withNothingToBlockNothingIsSaved compares against this stored target.
        rule = rule(app, "3", String.valueOf(System.currentTimeMillis() + 60000));
    }

    @After
    public void tearDown() {
        // localHour moves the JVM-wide default zone, so it is put back after every test.
        TimeZone.setDefault(ZONE);
    }

    private long target() {
        return Long.parseLong(column(rule.profile, "config"));
    }

    @Test
    public void keepAwayForADurationFromNow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sheet = openSheet(main, app, rule);
        pick(sheet, R.id.days, 1);
        pick(sheet, R.id.hour, 2);
        pick(sheet, R.id.minutes, 30);
        long before = System.currentTimeMillis();
        sheet.findViewById(R.id.save).performClick();
        settle();
        // 1 day, 2 h and 30 min is 1590 min, which is 95,400,000 ms.
        long duration = (26 * 60 + 30) * 60000L;
        // The clock moves during save, so the target is bounded by the time before the click and
        // the time after it.
        assertTrue(target() >= before + duration && target() <= System.currentTimeMillis() + duration);
        // The picked duration is kept as "days,hours,minutes".
        assertEquals("1,2,30", column(rule.profile, "additional_config"));
        assertEquals("1", column(rule.profile, "time_allowed6"));
        // opened again, the sheet shows the duration chosen
        rule.pausedUntil = column(rule.profile, "additional_config");
        sheet = openSheet(main, app, rule);
        assertEquals(2, ((NumberPicker) sheet.findViewById(R.id.hour)).getValue());
        assertEquals(30, ((NumberPicker) sheet.findViewById(R.id.minutes)).getValue());
    }

    @Test
    public void aClockTimeAlreadyPassedMeansTomorrow() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        localHour(10);
        // The local clock reads 10:xx. 9:00 has passed, so the target is tomorrow (+1 day); 11:00
        // is still today.
        int[][] cases = {{9, 1}, {11, 0}};
        for (int[] clock : cases) {
            View sheet = openSheet(host, app, rule);
            sheet.findViewById(R.id.combined).performClick();
            TimePicker time = sheet.findViewById(R.id.timePicker);
            time.setHour(clock[0]);
            time.setMinute(0);
            sheet.findViewById(R.id.save).performClick();
            settle();
            Calendar expected = Calendar.getInstance();
            expected.add(Calendar.DATE, clock[1]);
            Calendar stored = Calendar.getInstance();
            stored.setTimeInMillis(target());
            assertEquals(expected.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
            assertEquals(clock[0], stored.get(Calendar.HOUR_OF_DAY));
        }
    }

    @Test
    public void anUnmovedClockKeepsAwayUntilTheTimeItShows() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        localHour(10);
        View sheet = openSheet(host, app, rule);
        sheet.findViewById(R.id.combined).performClick();
        TimePicker time = sheet.findViewById(R.id.timePicker);
        sheet.findViewById(R.id.save).performClick();
        settle();
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(target());
        assertEquals(time.getHour() + ":" + time.getMinute(),
                stored.get(Calendar.HOUR_OF_DAY) + ":" + stored.get(Calendar.MINUTE));
    }

    @Test
    public void withNothingToBlockNothingIsSaved() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        long stored = target();
        View sheet = openSheet(host, app, rule);
        // Turning off launch blocking leaves nothing to block. Save must then show an error, keep
        // the stored target and leave the sheet open.
        sheet.findViewById(R.id.block_applaunch).performClick();
        pick(sheet, R.id.hour, 5);
        sheet.findViewById(R.id.save).performClick();
        settle();
        assertEquals(host.getString(R.string.what_block_err), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, target());
        assertTrue(shown(host.getSupportFragmentManager()) instanceof KeepAwaySheet);
    }

    @Test
    public void notificationBlockingAsksForTheAccessibilityService() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View sheet = openSheet(host, app, rule);
        sheet.findViewById(R.id.block_notif).performClick();
        settle();
        // The switch stays off while the onboarding sheet asks for the accessibility service.
        assertFalse(((Checkable) sheet.findViewById(R.id.block_notif)).isChecked());
        assertTrue(shown(host.getSupportFragmentManager()) instanceof AccessibilityOnboardingSheet);
    }
}
