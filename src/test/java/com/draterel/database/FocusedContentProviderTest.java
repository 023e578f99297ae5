package com.draterel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.applock.DataFixtures.app;
import static app.applock.DataFixtures.rule;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.applock.BlockConfigStore;
import app.applock.DataFixtures;
import app.applock.InstalledAppsContract;
import app.applock.PrefsContract;
import app.applock.ProfileContract;
import app.ui.BlockSettings;
import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class FocusedContentProviderTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        context = DataFixtures.freshApp();
        resolver = context.getContentResolver();
    }

    // The tables through the app's ContentResolver, with change notifications.
    @Test
    public void tablesAreWrittenReadAndObserved() {
        List<Uri> changes = new ArrayList<>();
        // With a null Handler, onChange runs at once on the notifying thread, so the changes are
        // already recorded when the asserts run.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        };
        // notifyForDescendants is false, so only exact URI matches are counted.
        resolver.registerContentObserver(InstalledAppsContract.CONTENT_URI, false, observer);
        resolver.registerContentObserver(ProfileContract.profileConfigsUri, false, observer);
        resolver.registerContentObserver(ProfileContract.appProfileConfigUri, false, observer);

        // One bulkInsert of two rows notifies once. The count of 7 below is 1 for installed_apps,
        // plus 3 for profile_configs, plus 3 for the join path.
        assertEquals(2, resolver.bulkInsert(InstalledAppsContract.CONTENT_URI,
                new ContentValues[]{app("com.game", 0), app("news.com", 1)}));
        Uri row = resolver.insert(ProfileContract.profileConfigsUri, rule("news.com", "3", "60000"));
        ContentValues off = new ContentValues();
        off.put("enabled", 0);
        // The new row's _id is the last path segment of the URI that insert returned.
        assertEquals(1, resolver.update(ProfileContract.profileConfigsUri, off, "_id = ?",
                new String[]{row.getLastPathSegment()}));

        Cursor cursor = resolver.query(ProfileContract.profileConfigsUri, new String[]{"package_name", "enabled"},
                "_id = ?", new String[]{row.getLastPathSegment()}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("news.com", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
        cursor.close();

        assertEquals(1, resolver.delete(ProfileContract.profileConfigsUri, "package_name = ?", new String[]{"news.com"}));
        // installed_apps once; profile_configs and the join path for insert, update and delete
        assertEquals(7, changes.size());
        assertEquals(3, Collections.frequency(changes, ProfileContract.appProfileConfigUri));
    }

    // The join path: rules with the installed_apps type of their package, the selection bound.
    @Test
    public void joinPathAddsThePackageTypeAndBindsItsArguments() {
        // Only news.com gets an installed_apps row. The com.game rule has no package row to join.
        resolver.insert(InstalledAppsContract.CONTENT_URI, app("news.com", 1));
        resolver.insert(ProfileContract.profileConfigsUri, rule("news.com", "3", "60000"));
        resolver.insert(ProfileContract.profileConfigsUri, rule("com.game", "1", "60000"));

        Cursor cursor = resolver.query(ProfileContract.appProfileConfigUri, null,
                "profile_configs.package_name = ?", new String[]{"news.com"}, null);
        // The bound selection keeps only the news.com rule.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Both tables have a type column, so the join returns them with table-prefixed names.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("installed_apps_type")));
        assertEquals("3", cursor.getString(cursor.getColumnIndex("profile_configs_type")));
        cursor.close();
    }

    // Free users may limit up to five apps: the check counts single-app rules through the join.
    @Test
    public void blockLimitCountsFiveDistinctAppsWithoutProfile() {
        for (int i = 0; i < 5; i++) {
            resolver.insert(InstalledAppsContract.CONTENT_URI, app("com.app" + i, 0));
            resolver.insert(ProfileContract.profileConfigsUri, rule("com.app" + i, "1", "60000"));
        }
        // A second rule for com.app0 must not count as a sixth app. The check counts distinct
        // packages.
        resolver.insert(ProfileContract.profileConfigsUri, rule("com.app0", "4", "5"));
        BlockConfigStore store = BlockConfigStore.getInstance(context);
        // Five distinct packages with argument 0 reach the limit. The same rows with argument 1 do
        // not.
        assertTrue(store.hasManyInstalledApps(0));
        assertFalse(store.hasManyInstalledApps(1));
        // Removing com.app4's rule leaves four apps, which is under the limit.
        resolver.delete(ProfileContract.profileConfigsUri, "package_name = ?", new String[]{"com.app4"});
        assertFalse(store.hasManyInstalledApps(0));
    }

    // The parent password, and a flag written through the provider (rating sheet) and read back
    // there and by the screens.
    @Test
    public void passwordAndFlagPathsAnswerTheStoredValues() {
        // A key that was never set reads back as null.
        assertEquals(null, settingText("lock_mode_password"));
        PreferenceStore.getInstance(context).commitString("lock_mode_password", "1234");
        assertEquals("1234", settingText("lock_mode_password"));

        // Booleans come back as the text "0" or "1". An unset flag reads "0".
        assertEquals("0", settingText("show_rating_layer"));
        ContentValues values = new ContentValues();
        values.put("show_rating_layer", true);
        // An insert on the settings path writes the preference; no table row is created.
        resolver.insert(PrefsContract.naukriSettingsPrefUri, values);
        assertEquals("1", settingText("show_rating_layer"));
        values.put("show_rating_layer", false);
        resolver.insert(PrefsContract.naukriSettingsPrefUri, values);
        assertEquals("0", settingText("show_rating_layer"));
        // Asking with a default of true and getting false shows the provider wrote into the same
        // PreferenceStore.
        assertFalse(PreferenceStore.getInstance(context).getBoolean("show_rating_layer", true));
    }

    // all_settings, as the tracker's BlockSettings reads it column by column.
    @Test
    public void allSettingsReachTheBlockSettings() {
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.commitString("usable_apps", "com.phone,com.maps");
        store.setInt("block_screen_theme", 3);
        // These keys live in the default preferences, while the two above live in PreferenceStore.
        // all_settings must answer from both.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("lock_screen_quote", "Go outside")
                .putString("redirect_url", "https://example.org")
                .putBoolean("show_alert_before_block", false)
                .putString("excluded_apps", "com.music")
                .commit();

        BlockSettings settings = new BlockSettings(context);
        assertTrue(settings.blockedApps.contains("com.maps"));
        assertEquals("Go outside", settings.quote);
        assertEquals(Uri.parse("https://example.org"), settings.blockedUri);
        // show_alert_before_block set to false turns timerEnabled off.
        assertFalse(settings.timerEnabled);
        assertEquals("com.music", settings.whiteListedPackages);
        assertEquals(3, settings.blockScreenTheme);
    }

    private String settingText(String key) {
        // On this path the selection holds the setting's key, and the value is column 0.
        Cursor cursor = resolver.query(PrefsContract.naukriSettingsPrefUri, null, key, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
