package com.draterel.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.draterel.widget.TimePreference;
import com.kidzoye.parentalcontrol.R;

import app.util.ResetTimeFormatter;
import ui2.TimePreferenceDialog;

/**
 * The parent's settings (R.xml.preferences), kept in the default shared preferences, where
 * FocusedContentProvider serves them to the blocking side: reset_time (the hour a new day of
 * usage starts, "HH:mm"), redirect_url, lock_screen_quote, show_alert_before_block and
 * show_popup_new. Also leads to the backup screen.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Shows the stored "HH:mm". Until one is saved, it shows 00:00.
        findPreference("reset_time").setSummaryProvider(preference ->
                preference.getSharedPreferences().getString("reset_time", "00:00"));
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The preference library has no dialog for TimePreference, so it is shown here. The target
        // fragment lets the dialog reach back to this screen.
        if (preference instanceof TimePreference) {
            TimePreferenceDialog dialog = TimePreferenceDialog.newInstance(preference.getKey());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "reset_time");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while visible, paired with onPause. A reset time changed while this
        // screen is paused does not reset the formatter from here.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // ResetTimeFormatter reads the reset time once; the next use reads the new one.
        if ("reset_time".equals(key)) {
            ResetTimeFormatter.reset();
        }
    }
}
