package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import app.applock.DataFixtures;

@RunWith(RobolectricTestRunner.class)
public class ResetTimeFormatterTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday); index 0 is unused, and Monday
     * reads time_allowed.
     */
    private static final String[] DAY_KEYS = {null, "time_allowed6", "time_allowed", "time_allowed1",
            "time_allowed2", "time_allowed3", "time_allowed4", "time_allowed5"};

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = DataFixtures.freshApp();
    }

    // The reset time of the settings screen reaches the formatter through the provider.
    @Test
    public void resetTimeIsReadFromTheSettings() {
        // A one-digit hour is accepted.
        setResetTime("5:30");
        ResetTimeFormatter formatter = ResetTimeFormatter.getInstance(context);
        Calendar reset = Calendar.getInstance();
        reset.setTimeInMillis(formatter.getResetTime());
        assertEquals(5, reset.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, reset.get(Calendar.MINUTE));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(formatter.getNextResetTime());
        // The next reset is the same clock time one day later.
        reset.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(reset, next);
    }

    // The rules of a day stay in force until the day's reset time: before it, yesterday's
    // column is the one read.
    @Test
    public void dayKeyFollowsTheResetTime() {
        // With the reset at 23:59, nearly all of today falls before it, so yesterday's column is
        // read; only the last minute reads today's.
        setResetTime("23:59");
        Calendar day = Calendar.getInstance();
        if (System.currentTimeMillis() < ResetTimeFormatter.getInstance(context).getResetTime()) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        assertEquals(DAY_KEYS[day.get(Calendar.DAY_OF_WEEK)], ResetTimeFormatter.getInstance(context).getDayKey());

        // Midnight has always passed, so today's column is read.
        setResetTime("0:00");
        assertEquals(DAY_KEYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)],
                ResetTimeFormatter.getInstance(context).getDayKey());
    }

    // The countdown and block screen texts.
    @Test
    public void durationsAndBlockEndAreFormatted() {
        // 3725000 ms is 1 h 2 min 5 s; under an hour, 65000 ms shows only minutes and seconds,
        // with spaced colons.
        assertEquals("01:02:05", ResetTimeFormatter.formatDuration(3_725_000));
        assertEquals("01 : 05", ResetTimeFormatter.formatDuration(65_000));
        assertEquals("01h 02m", ResetTimeFormatter.formatDurationShort(3_725_000));
        // 59999 ms shows 59 s: the seconds are cut off, not rounded.
        assertEquals("00m 59s", ResetTimeFormatter.formatDurationShort(59_999));
        assertTrue(ResetTimeFormatter.getInstance(context).formatBlockedUntil(System.currentTimeMillis())
                .matches("Blocked until .*\\d.*"));
    }

    private void setResetTime(String time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("reset_time", time).commit();
        // The formatter is a singleton, so it is reset to pick up the new setting.
        ResetTimeFormatter.reset();
    }
}
