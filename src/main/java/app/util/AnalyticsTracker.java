/*
 * Static wrapper over one shared FirebaseAnalytics instance that records screens and events,
 * adding an optional "label" string parameter. setAnalytics must be called before any other
 * method, since each of them calls through the static field.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
  private static FirebaseAnalytics analytics;

  public static void setScreen(Activity activity, String name) {
    // The screen name is passed both as the screen name and as the class override.
    analytics.setCurrentScreen(activity, name, name);
  }

  public static void setAnalytics(FirebaseAnalytics analytics) {
    AnalyticsTracker.analytics = analytics;
  }

  public static void logEvent(String name) {
    analytics.logEvent(name, null);
  }

  public static void logEventWithLabel(String name, String label) {
    Bundle bundle = new Bundle();
    bundle.putString("label", label);
    analytics.logEvent(name, bundle);
  }

  public static void logToggleEvent(boolean checked, String label) {
    Bundle bundle = new Bundle();
    bundle.putString("label", label);
    analytics.logEvent(checked ? "enable" : "disabled", bundle);
  }
}
