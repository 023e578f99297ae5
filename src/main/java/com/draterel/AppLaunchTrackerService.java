package com.draterel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import app.applock.BlockConfigStore;
import app.util.AppNavigator;
import app.util.AppRepository;
import app.util.Logger;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;

import com.kidzoye.parentalcontrol.R;
import com.draterel.launcher.activities.SearchActivity;

import app.ui.BlockSettings;
import common.Threads;
import lock.LockManager;
import lock.LockSession;
import state.UsageTracker;
import app.usage.UsageStats;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppLaunchTrackerService extends BaseLockService {


  /**
   * These are class names of foreground activities that never trigger a lock or a phone-wide rule.
   * They include system pickers, credential confirmation screens and this app's own screens, so
   * the user can always finish these flows.
   */
  private static final HashSet<String> excludedActivities;

  static {
    excludedActivities = new HashSet<>(7);
    //whitelist cheatCodeActivity from locking
    excludedActivities.add("com.draterel.lock.CheatCodeActivity");
    //whitelist ResolverActivity when user selects choice
    excludedActivities.add("com.android.internal.app.ResolverActivity");
    //whitelist TetherSettingsActivity
    excludedActivities.add("com.android.settings.Settings$TetherSettingsActivity");
    //whitelist Screentime activities.
    excludedActivities.add("com.draterel.profile.ScreenTimeActivity");

    //whitelist confirm pass code activities
    excludedActivities.add("com.android.settings.password.ConfirmDeviceCredentialActivity");

    excludedActivities.add("com.android.settings.password.ConfirmLockPassword");

    excludedActivities.add("com.android.settings.password.ConfirmLockPattern");

    excludedActivities.add("com.android.internal.app.ChooserActivity");

    excludedActivities.add("com.draterel.profile.ActivateConditionActivity");
  }

  private TrackingThread trackingThread;
  private TrackingThread previousThread;
  private UsageTracker focusState;



  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }


  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);

    Logger.log("TASK REMOVED");

    Context ctx = getApplicationContext();

    Intent i = AppNavigator.getLaunchTrackerIntent(ctx);

    PendingIntent p;

    // Foreground-service pending intents exist from Android O on. FLAG_IMMUTABLE exists from M on,
    // so older releases get the plain flag. The same request code 1001 means a later alarm
    // replaces an earlier pending one.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
      p = PendingIntent.getForegroundService(ctx, 1001, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      p = PendingIntent.getService(ctx, 1001, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      p = PendingIntent.getService(ctx, 1001, i, PendingIntent.FLAG_ONE_SHOT);
    }

    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(
        AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, p);

  }

  private void notifyTimer(long limit, long remaining, int allowed, int launches) {
    if (settings.limitTimer != null) {
      settings.limitTimer.fire(limit, remaining, allowed, launches,
          settings.timerEnabled && settings.lockEnabled);
    }
  }

  /**
   * The session is cleared before it is locked again, so no state from an earlier rule carries
   * over into the new lock.
   */
  private static void applyLock(LockSession session, AppRule rule, int launches, UsageTracker.ForegroundApp app, boolean wholePhone){
    session.reset();
    session.lock(rule, launches, app, wholePhone);
  }

  private void lockIfNeeded() {
    LockManager lockManager = LockManager.getInstance(context, settings);
    if (!lockManager.isLocked()) {
      Threads.runOn(handler, lockManager::lockAll);
    }
  }

  private void cancelTimer(){
    if (settings.limitTimer != null) {
      settings.limitTimer.cancel();
    }
  }

  private void scheduleTimer(long limit, long remaining, int launches, int allowed) {
    try {
      if (settings.limitTimer != null
          && settings.limitTimer.shouldSchedule(remaining, launches, settings.lockEnabled))
        handler.post(() -> notifyTimer(limit, remaining, allowed, launches));
    } catch (Exception ignored) {
    }
  }

  private void launchBlocked(AppRule rule, UsageTracker.ForegroundApp app, int launches, boolean wholePhone) {
    // Domains get the browser redirect to the block URL. Every other app is sent to the home
    // screen instead.
    boolean isDomain = app != null && app.isDomain;

    LockSession lockState = LockSession.create(context, settings);
    if (settings.lockEnabled && !lockState.isActive()) {
      Threads.runOn(handler, () -> applyLock(lockState, rule, launches, app, wholePhone));
    }
    if (isDomain) {
      AccessibilityService.redirectUrl = settings.blockUrl;
      blockIntent.setPackage(app.packageName);
      blockIntent.putExtra("com.android.browser.application_id", app.packageName);
      // If the configured block page cannot be opened in that browser, a fixed search page is
      // used. This second start is not guarded, so a failure here reaches the caller.
      try {
        context.startActivity(blockIntent);
      } catch (Exception e) {
        AccessibilityService.redirectUrl = "https://www.google.com?sfb=blk";
        blockIntent.setData(Uri.parse("https://www.google.com?sfb=blk"));
        context.startActivity(blockIntent);
      }
    } else {
      context.startActivity(homeIntent);
    }
  }

  @Override
  synchronized void startTracking(boolean requestQuery, boolean shouldHome) {

    // The home intent is tried first. If no activity takes it, the search activity is opened as a
    // fallback home screen, and any failure there is ignored.
    if (shouldHome) {
      try {
        context.startActivity(homeIntent);
      } catch (Exception e) {
        try {
          Intent i = new Intent(context, SearchActivity.class);
          i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(i);
        } catch (Exception ee) {
        }
      }
    }
    focusState = UsageTracker.getInstance(context, settings);
    // Only one tracking thread runs at a time. A live thread just picks up the query request and
    // reloads its settings on its next pass.
    if (trackingThread == null || !trackingThread.isAlive()) {
      Logger.log("startTrackingThread");
      trackingThread = new TrackingThread();
      trackingThread.setRunning(true);
      if (requestQuery) trackingThread.requestQuery();
      trackingThread.start();
    } else if (trackingThread != null) {
      if (requestQuery) {
        Logger.log("set reqquery on startTrackingThread");
        trackingThread.requestQuery();
      }
    }
  }

  @Override
  synchronized void stopTracking() {
    // The old thread is kept in previousThread so the next thread can join it. Clearing
    // trackingThread lets startTracking create a new one even while the old one is still shutting
    // down.
    if (trackingThread != null && trackingThread.isAlive()) {
      previousThread = trackingThread;
      previousThread.requestStop();
    }
    trackingThread = null;
  }

  /**
   * A value of -1 means no time-limited rule added anything. evaluateRules uses this to cancel the
   * timer instead of scheduling it.
   */
  static class LimitInfo {
    long remaining = -1;
    long limit = -1;
  }

  /**
   * A value of -1 means no launch-limited rule added anything.
   */
  static class UsageCounts {
    int launches = -1;
    int allowed = -1;
  }

  class TrackingThread extends Thread {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The time to wait between checks (in milliseconds).
     */
    private final int UPDATE_PERIOD = 300;
    private boolean running = false;
    private boolean queryRequested = true;
    private boolean needsUsageReport = true;
    private boolean stopRequested;
    private long lastCheck;
    /**
     * Name of the current foreground app used to determine when the app changes.
     */
    private String mCurrentForegroundApp = null;
    private String mCurrentForegroundActivity = null;
    private String mCurrentKeyword = null;
    private boolean mCurrentForegroundActivityIsDomain = false;

    private long lastUsageReport = 0;

    /**
     * Day of the month seen at the last check.
     */
    private int mLastMonthDay = -1;
    private HashMap<String, List<AppRule>> rulesByPackage;
    AppRepository appRepository = AppRepository.getInstance(context);

    public TrackingThread() {
    }

    /**
     * Keyword rules apply only to domains and run once each time the domain changes. The caller
     * makes sure of this by comparing against mCurrentKeyword.
     */
    private void applyKeywordRules(UsageTracker.ForegroundApp app) {
      if (rulesByPackage != null && rulesByPackage.containsKey("com.draterel.keywords")) {
        List<AppRule> rules = rulesByPackage.get("com.draterel.keywords");
        if (rules != null) {
          for (AppRule rule : rules) {
            if (rule.matches(null, -1, focusState, -1, false, app)) {
              launchBlocked(rule, app, 0,false);
            }
          }
        }
      }
    }

    private void shutdown() {

      try {
        boolean phone = false;
        // A domain is recorded under its own name as well as under the browser package, so both
        // usage totals include the final session.
        if (mCurrentForegroundActivityIsDomain && mCurrentForegroundActivity != null) {
          focusState.recordUsage(mCurrentForegroundApp, mCurrentForegroundActivity, true, executor);
          phone = true;
        }
        if (mCurrentForegroundApp != null) {
          focusState.recordUsage(mCurrentForegroundApp, mCurrentForegroundActivity, false, executor);
          phone = true;
        }

        if (phone) {
          focusState.recordPhoneUsage(executor);
        }
        running = false;
        stopRequested = false;
        cancelTimer();
        BlockConfigStore.reset();
        LockManager.resetAll();
        LockSession.resetAll();
      } catch (Exception e) {

      } finally {
        // The interrupt wakes the thread if it is sleeping. run() returns right after shutdown
        // anyway. Each tracking thread has its own executor; the writes queued above still run.
        executor.shutdown();
        interrupt();
      }
    }

    private void reloadSettings() {
      // Each reload replaces the whole settings object and then refreshes everything derived from
      // it: the block URI, the rules and the tracker. Clearing queryRequested last means a request
      // that arrives during the reload is lost.
      settings = new BlockSettings(context);
      blockIntent.setData(settings.blockedUri);
      reloadProfile();
      focusState.setSettings(settings);
      queryRequested = false;
    }

    private void reloadProfile() {
      try {
        BlockConfigStore.ConfigIndex config = BlockConfigStore.getInstance(context).loadBlockIndex(settings);
        rulesByPackage = config.byPackage;
        focusState.applyState(config);
      } catch (Exception ignored) {
      }
    }

    private void evaluateRules(UsageTracker.ForegroundApp app, UsageStats stats) {
      boolean blocked = false;

      // Rules stored under the phone key apply to every app that is not excluded, exempt or a
      // system package. They are checked first, and a match skips the package and domain rules.
      boolean hasPhoneRules = rulesByPackage != null && rulesByPackage.containsKey("com.draterel.phone");
      int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      LimitInfo limitInfo = new LimitInfo();
      UsageCounts counts = new UsageCounts();

      if (hasPhoneRules) {
        UsageStats usage = focusState.getUsage("com.draterel.phone");
        long elapsed = System.currentTimeMillis() - usage.startTime;

        List<AppRule> rules = rulesByPackage.get("com.draterel.phone");
        // Block apps from launching, while ignoring ads that appear on android
        if (!app.className.contains("AdActivity") && !app.className.contains("AudienceNetworkActivity")) {

          if (!excludedActivities.contains(app.className) && !appRepository.isExempt(app.packageName) && !appRepository.isSystemPackage(app.packageName) && rules != null) {
            for (AppRule rule : rules) {
              // Skip rules that are paused.
              if (System.currentTimeMillis() > rule.pausedUntil) {
                if (rule.whiteList == null || !rule.whiteList.contains(app.packageName)) {
                  if (rule.matches(usage, hour, focusState, elapsed, true, app)) {
                    //do not block self
                    if (!"com.kidzoye.parentalcontrol".equals(app.packageName)) {
                      context.startActivity(homeIntent);
                      launchBlocked(rule, app, stats.totalLaunches,true);
                    }
                    blocked = true;
                    //exit the loop
                    break;
                  } else {
                    // A rule adds to the timer through either a time limit or a launch limit,
                    // never both. The time limit is checked first.
                    if (settings.limitTimer != null && rule.hasTimeLimit()) {
                      rule.accumulateTime(elapsed, limitInfo, usage, true);
                    } else if (settings.limitTimer != null && rule.hasLaunchLimit()) {
                      rule.countLaunch(usage, counts, true);
                    }
                  }
                }
              }
            }
          }
        }
      }

      if (!blocked && app != null && stats != null && rulesByPackage != null && rulesByPackage.containsKey(app.packageName)) {
        long elapsed = System.currentTimeMillis() - stats.startTime;

        List<AppRule> rules = rulesByPackage.get(app.packageName);
        if (rules != null) {
          for (AppRule rule : rules) {
            if (System.currentTimeMillis() > rule.pausedUntil) {
              if (rule.matches(stats, hour, focusState, elapsed, false, app)) {
                launchBlocked(rule, app, stats.totalLaunches,false);
                //exit the loop
                //this blocks package level rules
                blocked = true;
                break;
              } else {

                if (settings.limitTimer != null && rule.hasTimeLimit()) {
                  rule.accumulateTime(elapsed, limitInfo, stats, false);
                } else if (settings.limitTimer != null && rule.hasLaunchLimit()) {
                  rule.countLaunch(stats, counts, false);
                }
              }
            }
          }
        }
      }

      if (!blocked && app != null && app.isDomain && rulesByPackage != null && rulesByPackage.containsKey(app.className)) {
        UsageStats usage = focusState.getUsage(app.className);
        long elapsed = System.currentTimeMillis() - usage.startTime;

        List<AppRule> rules = rulesByPackage.get(app.className);
        if (rules != null) {
          for (AppRule rule : rules) {
            if (System.currentTimeMillis() > rule.pausedUntil) {
              // Unlike the package rules, domain rules do not stop at the first match. Every
              // matching rule calls launchBlocked.
              if (rule.matches(usage, hour, focusState, elapsed, false, app)) {
                launchBlocked(rule, app, usage.totalLaunches,false);
              } else if (settings.limitTimer != null && rule.hasTimeLimit()) {
                rule.accumulateTime(elapsed, limitInfo, usage, false);
              } else if (settings.limitTimer != null && rule.hasLaunchLimit()) {
                rule.countLaunch(usage, counts, false);
              }
            }
          }
        }
      }
      // The timer is scheduled when time-limited or launch-limited rules contributed a value.
      // Otherwise it is cancelled, so a stale countdown does not stay visible.
      if (limitInfo.remaining == -1 && counts.launches == -1) {
        cancelTimer();
      } else {
        scheduleTimer(limitInfo.limit, limitInfo.remaining, counts.launches, counts.allowed);
      }
    }

    /**
     * Tracking goes on while the parent's password is set (blocking is active) and the screen is
     * on.
     */
    private boolean isProfileValid() {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      return PreferenceStore.getInstance(context).isActive()
          && (powerManager == null || powerManager.isInteractive());
    }

    void requestQuery() {
      queryRequested = true;
    }

    public void setRunning(boolean running) {
      this.running = running;
    }

    void requestStop() {
      stopRequested = true;
    }

    @Override
    public void run() {

      UsageStats phoneUsage = null;

      while (running) {


        // A thread stopped by stopTracking may still be running its shutdown, so the replacement
        // waits for it to finish first. This keeps the old thread's final usage records and its
        // reset of the shared lock and config state from landing after the new thread has started
        // using them.
        if (previousThread != null && !equals(previousThread)) {
          if (previousThread.isAlive()) {
            try {
              previousThread.join();
            } catch (InterruptedException e1) {
            }
          }
          previousThread = null;
        }
        long now = System.currentTimeMillis();
        if (lastCheck == 0) {
          lastCheck = now;
        } else if (now - lastCheck > 300000L) {
          // About every five minutes the profile is checked again. If it is no longer valid, the
          // loop stops through the same shutdown path as an explicit stop. Resetting lastCheck to
          // 0 makes the next pass start a new five-minute window.
          lastCheck = 0;
          if (!isProfileValid())
            stopRequested = true;
        }

        // Check for requested stop.
        if (stopRequested) {
          // Shutdown records the usage of the app and domain still in the foreground before the
          // shared state is reset. After it, run() returns without sleeping again.
          shutdown();
          return;
        }

        if (queryRequested)
          reloadSettings();


        if (needsUsageReport) {
          focusState.stopUsage("com.draterel.phone");
          phoneUsage = focusState.getUsage("com.draterel.phone");
          if (phoneUsage != null) {
            String time = ResetTimeFormatter.formatDurationShort(focusState.getTotalTime(phoneUsage));
            showNotification(getString(R.string.today_usage, time), getString(R.string.screen_unlocks, phoneUsage.totalLaunches));
          }
          needsUsageReport = false;
        }

        try {
          if (focusState != null) {

            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // When the day of the month changes, the settings are reloaded so daily limits start
            // again. The first pass only records the day.
            if (day != mLastMonthDay) {

              if (mLastMonthDay != -1) {
                reloadSettings();
              }
              mLastMonthDay = day;
            }

            UsageTracker.ForegroundApp app = focusState.checkForeground(mCurrentForegroundApp, mCurrentForegroundActivity, mCurrentKeyword, mCurrentForegroundActivityIsDomain);
            // A null package means no foreground app was found, and the pass does nothing.
            if (app.packageName != null) {
              UsageStats stats = focusState.getUsage(app.packageName);
              // Usage is recorded only when the foreground activity changes. A change of activity
              // within the same package keeps the package session running.
              if (!app.className.equals(mCurrentForegroundActivity)) {
                if (mCurrentForegroundActivityIsDomain) {
                  // record timestamp of the usage domains separately
                  focusState.recordUsage(mCurrentForegroundApp, mCurrentForegroundActivity, true, executor);
                }
                if (app.isDomain) {
                  // start recording the usage of the opening domain
                  focusState.stopUsage(app.className);
                }
                //user left our package or the settings app. reload our settings
                boolean blockedView = "com.kidzoye.parentalcontrol".equals(mCurrentForegroundApp) &&
                        !"com.kidzoye.parentalcontrol".equals(app.packageName) &&
                        !"com.draterel.view.BlockedActivity".equals(mCurrentForegroundActivity);
                // Settings are read again when the user leaves this app (other than from the
                // blocked screen) or leaves the system settings. The rules are reloaded only if
                // the whitelisted (excluded) apps changed, including a change to or from none.
                if ((blockedView|| "com.android.settings".equals(mCurrentForegroundApp))
                    ) {

                  BlockSettings settings = new BlockSettings(context);
                  String profile = settings.whiteListedPackages;
                  String previous = AppLaunchTrackerService.this.settings.whiteListedPackages;
                  // The new settings are in place before the rules are rebuilt from them.
                  AppLaunchTrackerService.this.settings = settings;
                  if ((profile != null && !profile.equals(previous)) || (profile == null && previous != null)) {
                    reloadProfile();
                  }
                  blockIntent.setData(settings.blockedUri);
                  focusState.setSettings(AppLaunchTrackerService.this.settings);
                }
                // Start recording the usage of the foreground app
                if (!app.packageName.equals(mCurrentForegroundApp)) {
                  // Refresh the usage notification at most once a minute

                  if (lastUsageReport == 0) {
                    lastUsageReport = now;
                  } else if (now - lastUsageReport > 60000L) {
                    lastUsageReport = 0;

                    if (phoneUsage != null) {
                      String time = ResetTimeFormatter.formatDurationShort(focusState.getTotalTime(phoneUsage));
                      showNotification(getString(R.string.today_usage, time),
                              getString(R.string.screen_unlocks, phoneUsage.totalLaunches));
                    }
                  }
                  // The app being left is recorded before the new one starts timing. Its activity
                  // must therefore still be the previous one, which is why
                  // mCurrentForegroundActivity is updated only afterwards.
                  if (mCurrentForegroundApp != null) {
                    focusState.recordUsage(mCurrentForegroundApp, mCurrentForegroundActivity, false, executor);
                  }
                  // record timestamp of the usage of the opening app
                  focusState.stopUsage(app.packageName);
                  mCurrentForegroundApp = app.packageName;
                }

                // Keep track of current foreground app to track its changes
                mCurrentForegroundActivity = app.className;
                mCurrentForegroundActivityIsDomain = app.isDomain;

              }

              // check the keyword rules when the domain changes
              if (app.isDomain) {
                if (app.domain != null && !app.domain.equals(mCurrentKeyword)) {
                  mCurrentKeyword = app.domain;
                  applyKeywordRules(app);
                }
              } else {
                mCurrentKeyword = null;
              }
              // Until the parent enters the password, any tracked app other than this one is sent
              // home after lockAll is requested. Untracked apps, this app and excluded activities go
              // on to rule evaluation instead.
              if (!parentUnlocked) {
                if (!"com.kidzoye.parentalcontrol".equals(app.packageName) && appRepository.isTracked(app.packageName) &&
                        !excludedActivities.contains(app.className)) {
                  lockIfNeeded();
                  context.startActivity(homeIntent);
                } else {
                  LockManager.getInstance(context, settings).unlock();
                  evaluateRules(app, stats);
                }

              } else {
                // The parent's unlock ends only when the user reaches an app marked unlockable
                // that is not this one.
                if (!"com.kidzoye.parentalcontrol".equals(app.packageName) && appRepository.isUnlockable(app.packageName)) {
                  parentUnlocked = false;
                }
              }
            }
          }
          /*
           * Sleep a bit before checking for the next window.
           */
          try {
            // One check runs roughly every 300 ms. An interrupt only ends this sleep early.
            Thread.sleep(UPDATE_PERIOD);
          } catch (InterruptedException e) {
          }
        } catch (Exception e) {
          // A failed pass waits as long as any other, so a failure that repeats does not spin.
          try {
            Thread.sleep(UPDATE_PERIOD);
          } catch (InterruptedException ignored) {
          }
        }
      }
    }
  }
}
