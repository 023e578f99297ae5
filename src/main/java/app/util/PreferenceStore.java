package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings file, the one the provider serves under NAUKRI_SETTINGS_PREF_FILE. The
 * commit methods write synchronously; the set methods apply in the background.
 */
public class PreferenceStore {

    public static final String PREF_FILE = "NAUKRI_SETTINGS_PREF_FILE";
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Private to this app's uid; other processes read the values through the provider.
        preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            // The application context when there is one, so the singleton does not keep an
            // activity alive.
            instance = new PreferenceStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * apply updates the in-memory values at once and writes the file later.
     */
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Writes the file before returning, blocking the calling thread, unlike the set methods.
     */
    public void commitString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void commitBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void commitLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * The lock is active once the parent password is set; the tracker service runs only then.
     */
    public boolean isActive() {
        // Only whether the key exists counts, not its value.
        return getString("lock_mode_password", null) != null;
    }

    /**
     * The provider serves the same "dark_mode" value to the block screen: 1 is dark.
     */
    public boolean isDarkMode() {
        return getInt("dark_mode", 0) == 1;
    }
}
