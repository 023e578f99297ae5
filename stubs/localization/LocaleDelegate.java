// Stand-in for the localization library's application delegate (akexorcist Localization's
// LocalizationApplicationDelegate; library not served here): the Application hands its contexts
// and configuration changes to it, and it applies the locale kept in LocaleStore to them. Without
// a stored locale the contexts are left as they are.
package localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleDelegate {

    // the last context wrapped by getApplicationContext, for the locale it was made for
    private Context wrappedApplicationContext;
    private Context wrappedBase;
    private Locale wrappedLocale;

    /** The base context with the stored locale in its configuration. */
    public Context attachBaseContext(Context base) {
        return applyLocale(base, LocaleStore.INSTANCE.getLocale(base));
    }

    /** The application context with the stored locale, made once per context and locale. */
    public Context getApplicationContext(Context applicationContext) {
        Locale locale = LocaleStore.INSTANCE.getLocale(applicationContext);
        if (locale == null) {
            return applicationContext;
        }
        if (applicationContext != wrappedBase || !locale.equals(wrappedLocale)) {
            wrappedApplicationContext = applyLocale(applicationContext, locale);
            wrappedBase = applicationContext;
            wrappedLocale = locale;
        }
        return wrappedApplicationContext;
    }

    /** A configuration change brings the system locale back: the stored one is set again. */
    public void onConfigurationChanged(Context context) {
        Locale locale = LocaleStore.INSTANCE.getLocale(context);
        if (locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static Context applyLocale(Context context, Locale locale) {
        if (locale == null) {
            return context;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
