// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (library not served here): the one
// instance holds the in-app default values, read from an xml resource in Firebase's
// <defaultsMap><entry><key/><value/></entry></defaultsMap> format.
// There is no server to fetch from here, so fetchAndActivate activates nothing new, the defaults
// stay the active values, and getString returns them ("" for a key without a default).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private volatile Map<String, String> defaults = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Replaces the default values with those of the xml resource; done when this returns. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        defaults = Collections.unmodifiableMap(parseDefaults(applicationContext(), resourceId));
        return Tasks.forResult(null);
    }

    /** The settings concern fetching, which does not happen here. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Nothing is fetched here; the result false says that no new values were activated. */
    public Task<Boolean> fetchAndActivate() {
        // Returned already complete with false; the real call completes only after a server round
        // trip, and fails when the fetch fails.
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    /**
     * The running application's context, which Firebase takes from its FirebaseApp. The framework
     * keeps it in ActivityThread, on a device as under Robolectric, before any app code runs.
     */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to read the defaults from", e);
        }
    }

    private static Map<String, String> parseDefaults(Context context, int resourceId) {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value != null ? value : DEFAULT_VALUE_FOR_STRING);
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Could not read the defaults xml", e);
        } finally {
            parser.close();
        }
        return values;
    }
}
