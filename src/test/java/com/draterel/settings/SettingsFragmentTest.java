package com.draterel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.OnboardFixtures;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.applock.PrefsContract;
import app.util.ResetTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Context context;
    private MainActivity main;
    private SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        context = OnboardFixtures.freshApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settings open from the menu; the fragment is the nav host's primary navigation fragment.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        settings = (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void resetTimeSetOnTheScreenIsWhereTheDayStarts() {
        // With nothing stored the day starts at hour 0.
        assertEquals(0, ResetTimeFormatter.getInstance(context).getResetHour());
        pickResetTime(7, 5);

        // Stored zero-padded as "HH:mm": 7 and 5 give "07:05"; the row summary and the formatter
        // read the same value.
        assertEquals("07:05", sharePref("reset_time"));
        assertEquals("07:05", shownSummary("reset_time"));
        ResetTimeFormatter formatter = ResetTimeFormatter.getInstance(context);
        assertEquals(7, formatter.getResetHour());
        assertEquals(5, formatter.getResetMinute());
    }

    @Test
    public void reopenedTimeDialogShowsTheStoredTimeAndCancelKeepsIt() {
        pickResetTime(7, 5);
        AlertDialog dialog = openResetTimeDialog();
        // The picker reopens at the stored time, not at the default.
        TimePicker picker = findPicker(dialog.getWindow().getDecorView());
        assertEquals(7, picker.getHour());
        assertEquals(5, picker.getMinute());
        picker.setHour(9);
        // Cancel leaves the stored time as it was, though the picker was moved to 9.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:05", sharePref("reset_time"));
    }

    @Test
    public void alertAndCountdownChoicesReachTheBlockingSide() {
        // After this click the provider must report 0 for the alert, and the list choice "2" must
        // reach it too.
        settings.findPreference("show_alert_before_block").performClick();
        ((ListPreference) settings.findPreference("show_popup_new")).setValue("2");
        shadowOf(Looper.getMainLooper()).idle();

        // Queried with "all_settings" as selection, the provider returns a row with every setting;
        // redirect_url keeps its default.
        try (Cursor all = context.getContentResolver().query(PrefsContract.naukriSettingsPrefUri, null,
                "all_settings", null, null)) {
            all.moveToFirst();
            assertEquals("2", all.getString(all.getColumnIndex("show_popup_new")));
            assertEquals(0, all.getInt(all.getColumnIndex("show_alert_before_block")));
            assertEquals("https://www.google.com", all.getString(all.getColumnIndex("redirect_url")));
        }
    }

    @Test
    public void settingsLeadToBackup() {
        settings.findPreference("backup").performClick();
        assertEquals("com.draterel.BackUpRestoreActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private AlertDialog openResetTimeDialog() {
        settings.findPreference("reset_time").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment carries the preference key as its tag in the parent fragment
        // manager.
        return (AlertDialog) ((DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("reset_time")).getDialog();
    }

    private void pickResetTime(int hour, int minute) {
        AlertDialog dialog = openResetTimeDialog();
        TimePicker picker = findPicker(dialog.getWindow().getDecorView());
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The summary as the preference's row on the screen shows it. */
    private String shownSummary(String key) {
        RecyclerView list = settings.getListView();
        // Reads the bound row rather than the preference, so the test checks what is on screen; a
        // row not laid out gives a null holder.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(android.R.id.summary)).getText().toString();
    }

    private String sharePref(String key) {
        // The key goes as the selection; the value comes back in column 0.
        try (Cursor cursor = context.getContentResolver().query(PrefsContract.sharePrefUri, null, key, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Depth-first search of the view tree; null when no TimePicker is found.
     */
    private static TimePicker findPicker(android.view.View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TimePicker found = findPicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
