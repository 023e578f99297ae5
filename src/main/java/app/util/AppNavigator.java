/*
 * Static helpers that move the user between app screens and system settings. Editor and profile
 * screens all receive a Bundle with the keys "installed_app", "is_screen_time" and "type", and
 * either a sheet fragment is shown or an activity is started, chosen by the block type or the
 * app's profile list. Permission helpers either ask PackageManager which settings screens resolve
 * or try a chain of intents in the same order, falling back when a start throws and returning
 * results through a fixed request code. The tracker service is started or stopped according to the
 * active flag in PreferenceStore.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.kidzoye.parentalcontrol.R;
import com.draterel.AccessibilityService;
import com.draterel.AppLaunchTrackerService;
import com.draterel.profile.AppProfileActivity;
import com.draterel.profile.CreateProfileActivity;
import com.draterel.view.BaseActivity;

import app.applock.FocusProfile;
import app.applock.PrefsContract;
import app.blocklist.ProfileListSheet;
import app.editors.AppBlockSheet;
import app.editors.LaunchLimitSheet;
import app.editors.OffTimeSheet;
import app.editors.KeepAwaySheet;
import app.editors.HourlyLimitSheet;
import app.editors.LimitBlockSheet;
import app.editors.ListBlockSheet;
import app.editors.TimeRangeBlockSheet;
import app.restriction.AppProfile;

public class AppNavigator {
  /**
   * Writes show_rating_layer=false through the content provider behind
   * PrefsContract.naukriSettingsPrefUri, so the flag lives in that provider and not in this class.
   */
  private static void disableRatingLayer(Context context) {
    ContentValues values = new ContentValues();
    values.put("show_rating_layer", false);
    context.getContentResolver().insert(PrefsContract.naukriSettingsPrefUri, values);
  }

  /**
   * block.type selects the editor sheet type here, using the codes "1" to "8". Any other
   * value shows nothing. A null type throws NullPointerException from the string switch.
   */
  public static void showBlockFragment(AppProfile app, FocusProfile block, boolean screenTime,
      BaseActivity activity, int type) {
    // Every sheet receives the same four arguments; the int type parameter is passed through
    // unchanged and is separate from block.type, which only picks the sheet class.
    Bundle args = new Bundle();
    args.putParcelable("installed_app", app);
    args.putBoolean("is_screen_time", screenTime);
    args.putInt("type", type);
    FragmentManager fm = activity.getSupportFragmentManager();
    args.putParcelable("block_config", block);
    switch (block.type) {
      case "1": {
        AppBlockSheet fragment = new AppBlockSheet();
        fragment.setArguments(args);
        // getTag() is still null at this point because the fragment has not been added yet, so
        // each sheet is shown without a tag.
        fragment.show(fm, fragment.getTag());
        break;
      }
      case "2": {
        TimeRangeBlockSheet fragment = new TimeRangeBlockSheet();
        fragment.setArguments(args);
        fragment.show(fm, fragment.getTag());
        break;
      }
      case "3": {
        KeepAwaySheet fragment = new KeepAwaySheet();
        fragment.setArguments(args);
        fragment.show(fm, fragment.getTag());
        break;
      }
      case "4": {
        LaunchLimitSheet fragment = new LaunchLimitSheet();
        fragment.setArguments(args);
        fragment.show(fm, fragment.getTag());
        break;
      }
      case "5": {
        HourlyLimitSheet fragment = new HourlyLimitSheet();
        fragment.setArguments(args);
        fragment.show(fm, fragment.getTag());
        break;
      }
      case "6": {
        LimitBlockSheet fragment = new LimitBlockSheet();
        fragment.setArguments(args);
        fragment.show(fm, fragment.getTag());
        break;
      }
      case "7": {
        OffTimeSheet fragment = new OffTimeSheet();
        fragment.setArguments(args);
        fragment.show(fm, fragment.getTag());
        break;
      }
      case "8": {
        ListBlockSheet fragment = new ListBlockSheet();
        fragment.setArguments(args);
        fragment.show(fm, fragment.getTag());
        break;
      }
    }
  }

  public static void openAppProfile(AppProfile app, boolean hasProfile, boolean screenTime,
      BaseActivity activity, int type, String appName, String timeSpent, String timesOpened) {
    Bundle args = new Bundle();
    args.putParcelable("installed_app", app);
    args.putBoolean("is_screen_time", screenTime);
    args.putInt("type", type);

    // Any non-empty profile list opens the list sheet with the extra header strings; a null or
    // empty list starts CreateProfileActivity when hasProfile is true and AppProfileActivity
    // otherwise, and that activity gets only the three base arguments.
    if (app.profiles != null && app.profiles.size() > 0) {
      // The sheet's header: the name, then the time spent and the launches.
      args.putString("APP_NAME", appName);
      args.putString("times_opened", timesOpened);
      args.putString("TIME_SPENT", timeSpent);
      ProfileListSheet fragment = new ProfileListSheet();
      fragment.setArguments(args);
      fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
    }
    else {
      Intent profileActIntent = new Intent(activity,
          hasProfile ? CreateProfileActivity.class : AppProfileActivity.class);
      profileActIntent.putExtras(args);
      activity.startActivity(profileActIntent);
    }
  }

  public static Intent getLaunchTrackerIntent(Context context) {
    return new Intent(context, AppLaunchTrackerService.class);
  }

  public static String getOverlayPermissionHint(Context context) {
    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:" + context.getPackageName()));

    // An empty query result means no activity handles the per-package overlay screen, which
    // selects overdra_hint_text1; otherwise overdra_hint_text is returned.
    if (context.getPackageManager().queryIntentActivities(intent,
        PackageManager.MATCH_DEFAULT_ONLY).size()
        == 0) {
      return context.getString(R.string.overdra_hint_text1);
    }
    return context.getString(R.string.overdra_hint_text);
  }

  /**
   * The three probes follow the same order as the fallback chain in requestUsageAccess; the first
   * one that resolves returns usage_grand_hint_text, and usage_grand_hint_text2 comes back only
   * when none resolves.
   */
  public static String getUsageAccessHint(Context context) {
    // Checks whether any usage access settings screen can be opened.
    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

    if (context.getPackageManager().queryIntentActivities(intent,
        PackageManager.MATCH_DEFAULT_ONLY).size()
        > 0) {
      return context.getString(R.string.usage_grand_hint_text);
    }

    intent = new Intent();
    intent.setComponent(new ComponentName("com.android.settings",
        "com.android.settings.Settings$UsageAccessSettingsActivity"));
    if (context.getPackageManager().queryIntentActivities(intent,
        PackageManager.MATCH_DEFAULT_ONLY).size()
        > 0) {
      return context.getString(R.string.usage_grand_hint_text);
    }

    intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
    intent.setComponent(new ComponentName("com.android.settings",
        "com.android.settings.Settings$SecuritySettingsActivity"));
    if (context.getPackageManager().queryIntentActivities(intent,
        PackageManager.MATCH_DEFAULT_ONLY).size()
        > 0) {
      return context.getString(R.string.usage_grand_hint_text);
    }
    return context.getString(R.string.usage_grand_hint_text2);
  }

  public static boolean isAccessibilityServiceEnabled(Context context) {
    ComponentName expectedComponentName = new ComponentName(context, AccessibilityService.class);

    // The secure setting lists the enabled services as flattened component names joined by ':'; it
    // is null when nothing has been stored, which returns false.
    String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    if (enabledServicesSetting == null) return false;

    TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
    colonSplitter.setString(enabledServicesSetting);

    while (colonSplitter.hasNext()) {
      String componentNameString = colonSplitter.next();
      // For example "a.b/.S:c.d/.T" yields two entries, and ".S" unflattens to a.b/a.b.S; an entry
      // that does not unflatten gives null and is skipped, so only an exact match with this app's
      // AccessibilityService returns true.
      ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);

      if (enabledService != null && enabledService.equals(expectedComponentName)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Tries the per-package overlay screen, then the same action with the package set as data and
   * FLAG_ACTIVITY_NEW_TASK, then the general settings screen; each step runs only if the previous
   * start threw. Results reach onActivityResult with request code 2 whichever intent started.
   * setFlags replaces any flags already on the intent, and the last start is not guarded, so its
   * exception reaches the caller.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static void requestOverlayPermission(Activity activity) {
    try {
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
          Uri.parse("package:" + activity.getPackageName()));
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      activity.startActivityForResult(intent, 2);
    } catch (Exception e) {
      try {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 2);
      } catch (Exception ee) {
        activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 2);
      }
    }
  }

  /**
   * Opens the store's web details page for this package first; only an ActivityNotFoundException
   * falls back to the market: URI, whose own failure is ignored, while any other exception from
   * the first start reaches the caller. FLAG_ACTIVITY_NEW_TASK is needed because the context may
   * not be an Activity, and NO_HISTORY means the store screen is not kept once the user leaves it.
   */
  public static void rateApp(Context context) {
    String appPackageName = context.getPackageName();
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
          "https://play.google.com/store/apps/details?id=" + appPackageName));
      intent.addFlags(
          Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
              Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (ActivityNotFoundException anfe) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + appPackageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Same fallback pattern as requestOverlayPermission but with request code 10: the usage access
   * list with this package as data, then the usage access activity by component, then security
   * settings by component, then the general settings screen, whose failure is not caught.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void requestUsageAccess(Activity activity) {
    try {
      Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
      intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
      activity.startActivityForResult(intent, 10);
    } catch (Exception e) {
      try {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings",
            "com.android.settings.Settings$UsageAccessSettingsActivity"));
        activity.startActivityForResult(intent, 10);
      } catch (Exception ee) {
        try {
          Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
          intent.setComponent(new ComponentName("com.android.settings",
              "com.android.settings.Settings$SecuritySettingsActivity"));
          activity.startActivityForResult(intent, 10);
        } catch (Exception eee) {
          activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
        }
      }
    }
  }

  /**
   * disableRatingLayer runs whenever rateApp returns normally, which includes the case where both
   * store intents failed; only a non-ActivityNotFoundException from the first start skips it.
   */
  public static void promptRating(Context context) {
    rateApp(context);
    disableRatingLayer(context);
  }

  public static void startTrackerService(Context context, boolean query) {
    // The stored active flag still decides between start and stop; the password-entered and boot
    // extras are sent as false.
    toggleTrackerService(context, query, false, false);
  }

  public static void toggleTrackerService(Context context, boolean query, boolean confirmed,
      boolean fromBoot) {
    // When active, the service is launched through ContextCompat.startForegroundService with the
    // three extras and any exception is discarded; when inactive, stopService matches by
    // component, so the same intent without extras is enough. The Logger calls produce no output
    // because Logger.log is empty.
    boolean active = PreferenceStore.getInstance(context).isActive();
    Intent trackerIntent = AppNavigator.getLaunchTrackerIntent(context);
    if (active) {
      Logger.log("Starting the tracker service");
      trackerIntent.putExtra("password_entered", confirmed);
      trackerIntent.putExtra("FROM_BOOT", fromBoot);
      trackerIntent.putExtra("query", query);
      try {
        androidx.core.content.ContextCompat.startForegroundService(context, trackerIntent);
      } catch (Exception ignored) {
      }
    } else {
      Logger.log("Stopping the tracker service");
      context.stopService(trackerIntent);
    }
  }
}
