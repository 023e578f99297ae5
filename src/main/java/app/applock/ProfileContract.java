/*
 * Content URIs for the profile_configs and app_profile_config paths on the shared provider
 * authority.
 */
package app.applock;

import android.net.Uri;

public interface ProfileContract {
    Uri profileConfigsUri = Uri.parse("content://com.kidzoye.parentalcontrol.provider/profile_configs");
    Uri appProfileConfigUri = Uri.parse("content://com.kidzoye.parentalcontrol.provider/app_profile_config");
}
