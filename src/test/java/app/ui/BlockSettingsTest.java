package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.draterel.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import app.util.PreferenceStore;

/**
 * The tracker's settings, read in one row of the provider's all_settings query.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockSettingsTest {

    @Test
    public void readsTheParentsSettings() throws Exception {
        Application app = Fixtures.fresh();
        // The settings come from two stores: the default shared preferences and PreferenceStore.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_alert_before_block", false)
                .putString("show_popup_new", "2")
                .putString("lock_screen_quote", "Go outside")
                .putString("redirect_url", "https://example.org")
                .putString("excluded_apps", "com.example.music,com.example.maps")
                .commit();
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.commitString("usable_apps", "com.example.paint,com.example.chess");
        prefs.commitString("block_screen_img", "/data/theme.png");
        prefs.setInt("block_screen_theme", 3);

        BlockSettings settings = new BlockSettings(app);
        // show_alert_before_block set to false shows up as timerEnabled false.
        assertFalse(settings.timerEnabled);
        assertEquals(new HashSet<>(Arrays.asList("com.example.paint", "com.example.chess")), settings.blockedApps);
        assertEquals("Go outside", settings.quote);
        // The block address gets ?sfb=blk appended, while blockedUri keeps the address as entered.
        assertEquals("https://example.org?sfb=blk", settings.blockUrl);
        assertEquals(Uri.parse("https://example.org"), settings.blockedUri);
        assertEquals("/data/theme.png", settings.blockScreenImage);
        assertEquals("com.example.music,com.example.maps", settings.whiteListedPackages);
        assertEquals(3, settings.blockScreenTheme);
        // Secure mode: the countdown shows for any limit that runs.
        assertTrue(settings.limitTimer.shouldSchedule(3600000, -1, false));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("show_popup_new", "0").commit();
        // The settings are read when constructed, so a change needs a new instance.
        settings = new BlockSettings(app);
        // With "0" a one-hour limit (3600000 ms) gets no countdown but a five-minute one (300000
        // ms) does.
        assertFalse(settings.limitTimer.shouldSchedule(3600000, -1, false));
        assertTrue(settings.limitTimer.shouldSchedule(300000, -1, false));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("show_popup_new", "1").commit();
        // With "1" there is no countdown at all: limitTimer is null.
        assertNull(new BlockSettings(app).limitTimer);
    }
}
