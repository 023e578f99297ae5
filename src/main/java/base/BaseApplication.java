package base;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AnalyticsTracker;

/**
 * Application base: gives AnalyticsTracker its FirebaseAnalytics instance before any screen or
 * service logs an event.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver of the process is
        // created.
        AnalyticsTracker.setAnalytics(FirebaseAnalytics.getInstance(this));
    }
}
