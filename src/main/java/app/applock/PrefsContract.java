/*
 * Content URIs for the preference and URL paths served by the same provider authority as the other
 * contracts.
 */
package app.applock;

import android.net.Uri;

public interface PrefsContract {
    Uri sharePrefUri = Uri.parse("content://com.kidzoye.parentalcontrol.provider/sharepref");
    Uri naukriSettingsPrefUri = Uri.parse("content://com.kidzoye.parentalcontrol.provider/NAUKRI_SETTINGS_PREF_FILE");
    Uri currentUrlUri = Uri.parse("content://com.kidzoye.parentalcontrol.provider/setCurrentUrl");
    Uri urlUri = Uri.parse("content://com.kidzoye.parentalcontrol.provider/url");
}
