// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (library not served here):
// the settings of the remote config, built with its Builder. The only one the app sets is the
// least time between two fetches, and there is no server to fetch from here, so it keeps none.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
