// Stand-in for the localization library's locale getter (library not served here; the app calls
// it as app.locale.LocaleHelper.Companion): the locale kept by localization.LocaleStore.
package app.locale;

import android.content.Context;

import java.util.Locale;

import localization.LocaleStore;

public class LocaleHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /** The locale the user chose, or null when none has been chosen. */
        public Locale getLocale(Context context) {
            return LocaleStore.INSTANCE.getLocale(context);
        }
    }
}
