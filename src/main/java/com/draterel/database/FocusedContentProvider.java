/*
 * Exposes the app's SQLite tables and two preference stores through one ContentProvider, choosing
 * the target by the last path segment of each URI. Table writes go straight to the database from
 * FocusDatabaseHelper and then notify observers of the URI; writes to profile_configs also notify
 * the profile config URI, where the joined app_profile_config query registers its cursor. Two
 * segments are not tables: the settings segment maps to PreferenceStore and "sharepref" to the
 * default SharedPreferences, each answered with a one-row MatrixCursor. onCreate opens the
 * databases and stores before any other method uses them.
 */
package com.draterel.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.kidzoye.parentalcontrol.R;

import app.util.PreferenceStore;

import java.util.Locale;

import app.applock.ProfileContract;
import app.applock.FocusDatabaseHelper;

import app.locale.LocaleHelper;

public class FocusedContentProvider extends ContentProvider {

    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;
    private SharedPreferences sharedPreferences;
    private PreferenceStore settings;
    /**
     * Column names and order of the all_settings row; query adds its values in this same order, so
     * both must change together.
     */
    public static final String[] settingKeys = {"show_popup_new", "show_alert_before_block", "dark_mode",
            "usable_apps", "lock_screen_quote", "locale", "redirect_url", "block_screen_img", "excluded_apps", "block_screen_theme"};
    private ContentResolver resolver;

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All inserts share one transaction, and observers are notified once after it ends.
        writableDb.beginTransaction();
        String tableName = uri.getLastPathSegment();
        for (ContentValues value : values) {
            // Null entries are skipped, yet the return value still counts them: three values with
            // one null report 3.
            if (value == null) continue;
            writableDb.insert(tableName, null, value);
        }
        writableDb.setTransactionSuccessful();
        writableDb.endTransaction();
        resolver.notifyChange(uri, null);
        if ("profile_configs".equals(tableName))
            resolver.notifyChange(ProfileContract.appProfileConfigUri, null);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = uri.getLastPathSegment();
        int row = writableDb.delete(tableName, selection, selectionArgs);
        resolver.notifyChange(uri, null);
        if ("profile_configs".equals(tableName))
            resolver.notifyChange(ProfileContract.appProfileConfigUri, null);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = uri.getLastPathSegment();
        // The settings segment stores each value as a boolean in PreferenceStore, skips the
        // database and notifications, and returns the same URI.
        if ("NAUKRI_SETTINGS_PREF_FILE".equals(tableName)) {
            for (String key : values.keySet()) {
                settings.commitBoolean(key, values.getAsBoolean(key));
            }
            return uri;
        }
        long id = writableDb.insert(tableName, null, values);
        // Inserts into apps_usage_time notify no observers.
        if (!"apps_usage_time".equals(tableName)) {
            resolver.notifyChange(uri, null);
            if ("profile_configs".equals(tableName)) {
                resolver.notifyChange(ProfileContract.appProfileConfigUri, null);
            }
            // New notification rows also raise the NEW_NOTIFICATION flag.
            if ("notifications".equals(tableName))
                settings.commitBoolean("NEW_NOTIFICATION", true);
        }
        // Built from the row id, which SQLiteDatabase.insert sets to -1 when the insert fails.
        return Uri.parse("content://com.kidzoye.parentalcontrol.provider/" + id);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        SQLiteOpenHelper focusDatabaseHelper = FocusDatabaseHelper.getInstance(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        settings = PreferenceStore.getInstance(context);
        resolver = context.getContentResolver();
        writableDb = focusDatabaseHelper.getWritableDatabase();
        // Both handles come from the same helper instance.
        readableDb = focusDatabaseHelper.getReadableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = uri.getLastPathSegment();
        Cursor cursor;
        switch (tableName) {
            case "app_profile_config":
                // The left join keeps every profile_configs row even when the package has no
                // installed_apps row, leaving installed_apps_type null; the two type columns are
                // aliased to tell them apart, and the selection text follows WHERE directly, so
                // callers must supply the condition.
                cursor = readableDb.rawQuery("Select profile_configs.package_name , installed_apps.type as " +
                        "installed_apps_type , profile_configs.type as profile_configs_type , " +
                        "config from profile_configs left join installed_apps on profile_configs" +
                        ".package_name=installed_apps.package_name where " + selection, selectionArgs);
                cursor.setNotificationUri(resolver, ProfileContract.appProfileConfigUri);
                break;
            case "NAUKRI_SETTINGS_PREF_FILE":
                MatrixCursor prefCursor;
                // Here the selection names the preference key, and the single column is named
                // after it.
                if ("lock_mode_password".equals(selection)) {
                    prefCursor = new MatrixCursor(new String[]{selection});
                    prefCursor.addRow(new String[]{settings.getString(selection, null)});
                } else if ("all_settings".equals(selection)) {
                    // One row holding every value named in settingKeys, in that order
                    prefCursor = new MatrixCursor(settingKeys);
                    // Stored as 1 or 0, defaulting to 1.
                    int alert = sharedPreferences.getBoolean("show_alert_before_block", true) ? 1 : 0;
                    String popup = sharedPreferences.getString("show_popup_new", "0");
                    String quoteKEY = getContext().getString(R.string.quote);
                    // The default quote comes from string resources.
                    String quote = sharedPreferences.getString("lock_screen_quote", quoteKEY);
                    String locale;
                    try {
                        Locale toLocale = LocaleHelper.Companion.getLocale(getContext());
                        if (toLocale != null) {
                            // For example, language "en" with country "US" gives "en_US"; an empty
                            // country leaves "en_", and a null locale or any exception gives null.
                            locale = toLocale.getLanguage() + "_" + toLocale.getCountry();
                        } else {
                            locale = null;
                        }
                    } catch (Exception e) {
                        locale = null;
                    }
                    String redirectUrl = sharedPreferences.getString("redirect_url", "https://www.google.com");
                    // Values come from both stores: popup, alert, quote, redirect and excluded
                    // apps from the default SharedPreferences, the rest from PreferenceStore.
                    prefCursor.addRow(new Object[]{popup, alert, settings.getInt("dark_mode", 0),
                            settings.getString("usable_apps", null), quote, locale,
                            redirectUrl, settings.getString("block_screen_img", null),
                            sharedPreferences.getString("excluded_apps", null),
                            settings.getInt("block_screen_theme", 0)});
                } else {
                    prefCursor = new MatrixCursor(new String[]{selection});
                    // Any other key is read as a boolean, defaulting to false, and returned as 1
                    // or 0.
                    prefCursor.addRow(new Integer[]{settings.getBoolean(selection, false) ? 1 : 0});
                }
                cursor = prefCursor;
                break;
            case "sharepref":
                MatrixCursor sharedPrefCursor = new MatrixCursor(new String[]{selection});
                if ("reset_time".equals(selection)) {
                    sharedPrefCursor.addRow(new String[]{sharedPreferences.getString(selection, null)});
                } else {
                    // Unlike the settings branch, booleans here default to true.
                    sharedPrefCursor.addRow(new Integer[]{sharedPreferences.getBoolean(selection, true) ? 1 : 0});
                }
                cursor = sharedPrefCursor;
                break;
            default:
                try {
                    // Any other segment is taken as a table name; any exception, such as an
                    // unknown table, yields a null cursor.
                    cursor = readableDb.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    // The cursor watches its own URI, so a later insert, update or delete on that
                    // URI refreshes it.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (Exception e) {
                    cursor = null;
                }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = uri.getLastPathSegment();
        // Returns the affected row count and, like delete, notifies the URI plus the profile
        // config URI for profile_configs.
        int row = writableDb.update(tableName, values, selection, selectionArgs);
        resolver.notifyChange(uri, null);
        if ("profile_configs".equals(tableName))
            resolver.notifyChange(ProfileContract.appProfileConfigUri, null);
        return row;
    }
}
