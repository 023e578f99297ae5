// Stand-in for the localization library's stored language setting (akexorcist Localization's
// LanguageSetting; library not served here): keeps the locale the user chose in shared
// preferences, where LocaleDelegate applies it to the contexts and LocaleHelper reads it.
package localization;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class LocaleStore {

    public static final LocaleStore INSTANCE = new LocaleStore();

    private static final String PREFERENCES = "localization.LocaleStore";

    private LocaleStore() {
    }

    /** Stores the locale and makes it the default of this process. */
    public void setLocale(Context context, Locale locale) {
        preferences(context).edit()
                .putString("language", locale.getLanguage())
                .putString("country", locale.getCountry())
                .putString("variant", locale.getVariant())
                .apply();
        Locale.setDefault(locale);
    }

    /** The stored locale, or null when none has been chosen. */
    public Locale getLocale(Context context) {
        SharedPreferences preferences = preferences(context);
        String language = preferences.getString("language", "");
        if (language.isEmpty()) {
            return null;
        }
        return new Locale(language, preferences.getString("country", ""), preferences.getString("variant", ""));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
