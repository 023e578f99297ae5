/*
 * Stores app-blocking rules as rows of a content-provider table and reads them back in three ways:
 * as editable FocusProfile objects, as typed AppRule restrictions indexed by package, or as a
 * direct answer on whether a package's notifications should be held back. The public Async methods
 * hand the private writers to the application executor and return at once, and most writers call
 * AppNavigator.startTrackerService after changing rows. A row's package_name is either one package
 * or a list of "pkg|value," entries, which loadBlockIndex, isNotificationBlocked and
 * addPackageToProfiles parse or extend. The single instance comes from getInstance, and reset
 * drops it so the next call builds a new one.
 */
package app.applock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.util.AnalyticsTracker;
import app.util.AppNavigator;
import app.util.PreferenceStore;
import app.util.ResetTimeFormatter;

import com.draterel.AppRule;
import com.draterel.BlockedUntilRestriction;
import com.draterel.HourlyLimitRestriction;
import com.draterel.ItemCountRestriction;
import com.draterel.KeywordRestriction;
import com.draterel.LaunchCountRestriction;
import com.draterel.ScheduleRestriction;
import com.draterel.TimeAllowanceRestriction;
import com.draterel.UsageLimitRestriction;
import com.draterel.WindowRestriction;
import com.draterel.application.DrateRelApplication;

import app.ui.BlockSettings;

import app.restriction.AppProfile;
import app.restriction.AppSettings;

import app.usage.UsageStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Singleton over the rule table that implements ProfileContract, from which the two URIs below are
 * taken; it holds only the application context and objects obtained from it.
 */
public class BlockConfigStore implements ProfileContract {

    // Rules are rows of profile_configs; the join path adds the installed_apps type of each row.
    private static final Uri CONTENT_URI = profileConfigsUri;
    /**
     * Join view queried only by hasManyInstalledApps, whose selection names installed_apps columns
     * next to the rule columns.
     */
    private static final Uri INSTALLED_APPS_URI = appProfileConfigUri;

    /**
     * Projection for queryBlockingRules; each column loadBlockIndex looks up by name must be
     * listed here, because getColumnIndex gives -1 for a column the cursor lacks. The enabled,
     * block_launch and day flags are left out because the selection already filters on them.
     */
    private static final String[] COLUMNS = new String[]{"_id",
            "package_name",
            "config",
            "type",
            "profile",
            "motivational_text",
            "combine_usage",
            "white_listed_package",
            "hide_pause_button",
            "additional_config",
            "config_name",
            "total_time",
            "paused_until"
    };

    /**
     * Projection for isNotificationBlocked, holding only the columns its per-type checks read;
     * enabled, block_notification and the day flag are tested in the selection instead.
     */
    private static final String[] NOTIFY_COLUMNS = new String[]{
            "package_name",
            "config",
            "type",
            "combine_usage",
            "additional_config",
            "config_name",
            "paused_until",
            "white_listed_package"
    };

    // An hour mask with every hour of the day on, the same as no mask
    private static final String ALL_HOURS = "111111111111111111111111";

    /**
     * Created lazily by getInstance under the class lock and cleared by reset; every caller shares
     * it.
     */
    private static BlockConfigStore instance;
    private final ContentResolver resolver;
    private final PreferenceStore settings;
    private final Context context;

    /**
     * Private so that instances come only from getInstance, which passes the application context;
     * the resolver and preference store are fetched once here and kept for the life of the
     * instance.
     */
    private BlockConfigStore(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        settings = PreferenceStore.getInstance(context);
    }

    /**
     * Turns one full rule row into a FocusProfile. The cursor must carry every column read here,
     * which getRulesForPackage provides by querying with a null projection. Several fields take
     * columns under other names, and the writers below store them the same way, so a profile read
     * here and passed back to saveRule or upsertRule keeps each value in the column it came from.
     */
    public static FocusProfile fromCursor(Cursor cursor) {
        final FocusProfile dto = new FocusProfile(
                false,
                cursor.getString(cursor.getColumnIndex("type")));

        // activeDays[i] holds the flag from the column that timeAllowedColumn(i) names, so these
        // seven reads and the write loops agree index for index.
        dto.activeDays[0] = cursor.getInt(cursor.getColumnIndex("time_allowed")) == 1;
        dto.activeDays[1] = cursor.getInt(cursor.getColumnIndex("time_allowed1")) == 1;
        dto.activeDays[2] = cursor.getInt(cursor.getColumnIndex("time_allowed2")) == 1;
        dto.activeDays[3] = cursor.getInt(cursor.getColumnIndex("time_allowed3")) == 1;
        dto.activeDays[4] = cursor.getInt(cursor.getColumnIndex("time_allowed4")) == 1;
        dto.activeDays[5] = cursor.getInt(cursor.getColumnIndex("time_allowed5")) == 1;
        dto.activeDays[6] = cursor.getInt(cursor.getColumnIndex("time_allowed6")) == 1;
        // The row _id goes into profile; saveRule, saveRules and upsertRule treat profile 0 as
        // having no row yet, and any other value as the _id to update.
        dto.profile = cursor.getInt(cursor.getColumnIndex("_id"));
        // config is read into motivationalText and motivational_text into config; saveRule,
        // saveRules and upsertRule write them back the same crossed way.
        dto.motivationalText = cursor.getString(cursor.getColumnIndex("config"));
        dto.config = cursor.getString(cursor.getColumnIndex("motivational_text"));
        dto.blockLaunch = cursor.getInt(cursor.getColumnIndex("block_launch")) == 1;
        dto.hidePauseButton = cursor.getInt(cursor.getColumnIndex("hide_pause_button")) == 1;
        dto.blockNotification = cursor.getInt(cursor.getColumnIndex("block_notification")) == 1;
        dto.whiteListedPackage = cursor.getString(cursor.getColumnIndex("white_listed_package"));
        dto.enabled = cursor.getInt(cursor.getColumnIndex("enabled")) == 1;
        dto.combineUsage = cursor.getInt(cursor.getColumnIndex("combine_usage")) == 1;
        dto.appName = cursor.getString(cursor.getColumnIndex("package_name"));
        // The profile column, which holds the group name, is kept in hourlyDump, and upsertRule
        // writes it back to profile.
        dto.hourlyDump = cursor.getString(cursor.getColumnIndex("profile"));
        dto.addNewlyInstalledApps = cursor.getInt(cursor.getColumnIndex("add_newly_installed_apps")) == 1;
        // additional_config (hour mask, keep-away duration) is the value the editors keep in
        // pausedUntil.
        dto.pausedUntil = cursor.getString(cursor.getColumnIndex("additional_config"));
        dto.configName = cursor.getString(cursor.getColumnIndex("config_name"));
        dto.totalTime = cursor.getLong(cursor.getColumnIndex("total_time"));
        // paused_until lands in startTime, which upsertRule writes back to paused_until.
        dto.startTime = cursor.getLong(cursor.getColumnIndex("paused_until"));

        return dto;
    }

    /**
     * Returns the enabled launch-blocking rules that apply today. The day key is spliced into the
     * selection text as a column name, because only values, not column names, can be bound as "?"
     * arguments; the three bound "1"s then test enabled, block_launch and that day column.
     */
    private Cursor queryBlockingRules() {
        String dayOfWeek = ResetTimeFormatter.getInstance(context).getDayKey();
        return resolver.query(
                CONTENT_URI,
                COLUMNS,
                "enabled = ? and block_launch = ? and " + dayOfWeek + " = ?  ",
                new String[]{"1", "1", "1"},
                null);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized BlockConfigStore getInstance(Context c) {
        if (instance == null) {
            instance = new BlockConfigStore(c.getApplicationContext());
        }

        return instance;
    }

    /**
     * Matches package_name exactly, so a row holding a "pkg|value," list is deleted only when the
     * whole list string is passed. As after most writes here, AppNavigator.startTrackerService is
     * called afterwards on the executor thread.
     */
    private void deleteByPackage(String packageName) {
        resolver.delete(CONTENT_URI,
                "package_name = ? ",
                new String[]{packageName});

        AppNavigator.startTrackerService(context, true);
    }

    /**
     * Removes only the row with this _id.
     */
    private void deleteById(int id) {
        resolver.delete(CONTENT_URI,
                "_id = ? ",
                new String[]{String.valueOf(id)});

        AppNavigator.startTrackerService(context, true);
    }

    /**
     * Removes every row carrying this profile name; for a profile saved by bulkInsertProfile that
     * is one row per FocusProfile.
     */
    private void deleteByProfile(String profile) {
        resolver.delete(CONTENT_URI,
                "profile = ? ",
                new String[]{profile});

        AppNavigator.startTrackerService(context, true);
    }

    /**
     * enabled follows the value: a non-zero pausedUntil stores that time and keeps the row
     * enabled, while 0 stores 0 and sets enabled false.
     */
    private void updatePausedUntil(long pausedUntil, int id) {
        ContentValues cv = new ContentValues();
        cv.put("enabled", pausedUntil != 0);
        cv.put("paused_until", pausedUntil);
        resolver.update(
                CONTENT_URI,
                cv,
                "_id = ? ",
                new String[]{String.valueOf(id)});
        AppNavigator.startTrackerService(context, true);
    }

    /**
     * Saves a whole AppSettings as a new profile, with one row per FocusProfile and the same
     * profile name and package list on every row. No tracker-service call follows, unlike most
     * other writers.
     */
    private void bulkInsertProfile(final AppSettings appSettings) {
        ContentValues[] cv = new ContentValues[appSettings.profiles.size()];
        int index = 0;
        // The name gets a numeric suffix that no row uses yet: for "Work", "Work 1" is used unless
        // rows already carry it, then "Work 2", and so on. Each call therefore creates a separate
        // profile.
        String dbProfile = uniqueProfileName(appSettings.profileName, 1);
        for (FocusProfile dto : appSettings.profiles) {
            cv[index] = new ContentValues();
            ContentValues cv1 = cv[index++];
            int j = 0;
            for (boolean activeDay : dto.activeDays) {
                cv1.put(timeAllowedColumn(j++), activeDay);
            }
            cv1.put("config", dto.motivationalText);
            cv1.put("additional_config", dto.pausedUntil);
            cv1.put("type", dto.type);
            cv1.put("block_notification", dto.blockNotification);
            cv1.put("block_launch", dto.blockLaunch);
            // The rows of a new profile are always inserted disabled; enableByProfile or a pause
            // call sets enabled later.
            cv1.put("enabled", false);
            cv1.put("hide_pause_button", dto.hidePauseButton);
            cv1.put("motivational_text", dto.config);
            cv1.put("white_listed_package", dto.whiteListedPackage);
            cv1.put("combine_usage", dto.combineUsage);

            // Builds the package list as "pkg|type," entries in the map's key order, with a
            // trailing comma; for example {a=1, b=0} gives "a|1,b|0,". The same string is rebuilt
            // for every row.
            StringBuilder packageList = new StringBuilder();
            for (String packageName : appSettings.packageTypes.keySet()) {
                packageList.append(packageName)
                        .append("|")
                        .append(appSettings.packageTypes.get(packageName))
                        .append(",");
            }

            cv1.put("profile", dbProfile);
            cv1.put("add_newly_installed_apps", appSettings.addNewlyInstalledApps);
            cv1.put("package_name", packageList.toString());
        }

        // A single bulkInsert covers all rows; an empty profiles list gives an empty array.
        resolver.bulkInsert(CONTENT_URI, cv);
    }

    /**
     * Marks every row whose package_name equals the argument as enabled and clears its pause. The
     * callback, if given, runs on the executor thread after the update, not on the caller's
     * thread.
     */
    private void enableByPackage(String packageName, RuleRepository.Callback callback) {
        ContentValues cv = new ContentValues();
        cv.put("enabled", 1);
        cv.put("paused_until", 0);
        resolver.update(
                CONTENT_URI,
                cv,
                "package_name = ? ",
                new String[]{packageName});
        AppNavigator.startTrackerService(context, true);

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Overwrites appName so the keywords rule is always stored under the fixed keywords package
     * value, which hasManyInstalledApps leaves out of its count. upsertRule then updates the row
     * by dto.profile, or inserts one when no row matches.
     */
    private void saveKeywordsRule(FocusProfile dto) {
        dto.appName = "com.draterel.keywords";
        upsertRule(dto, dto.enabled ? 1 : 0);
        AppNavigator.startTrackerService(context, true);
    }

    /**
     * Clears any pause on every row of the profile and marks them all enabled.
     */
    private void enableByProfile(String profile) {
        ContentValues cv = new ContentValues();
        cv.put("enabled", 1);
        cv.put("paused_until", 0);
        resolver.update(
                CONTENT_URI,
                cv,
                "profile = ? ",
                new String[]{profile});
        AppNavigator.startTrackerService(context, true);
    }

    /**
     * Same as enableByProfile, but only for the one row with this _id.
     */
    private void enableById(int id) {
        ContentValues cv = new ContentValues();
        cv.put("enabled", 1);
        cv.put("paused_until", 0);
        resolver.update(
                CONTENT_URI,
                cv,
                "_id = ? ",
                new String[]{String.valueOf(id)});
        AppNavigator.startTrackerService(context, true);
    }

    /**
     * Uses the same enabled rule as updatePausedUntil, so passing 0 disables the rows instead of
     * resuming them. Rows are matched by exact package_name, and the callback runs on the executor
     * thread after the update.
     */
    private void pauseByPackage(long pausedUntil,
                                String packageName,
                                RuleRepository.Callback callback) {
        ContentValues cv = new ContentValues();
        cv.put("enabled", pausedUntil != 0);
        cv.put("paused_until", pausedUntil);
        resolver.update(
                CONTENT_URI,
                cv,
                "package_name = ? ",
                new String[]{packageName});
        AppNavigator.startTrackerService(context, true);

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Same rules as pauseByPackage, applied to every row that carries this profile name.
     */
    private void pauseByProfile(long pausedUntil,
                                String profile,
                                RuleRepository.Callback callback) {
        ContentValues cv = new ContentValues();
        cv.put("enabled", pausedUntil != 0);
        cv.put("paused_until", pausedUntil);
        resolver.update(
                CONTENT_URI,
                cv,
                "profile = ? ",
                new String[]{profile});
        AppNavigator.startTrackerService(context, true);

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Writes one FocusProfile as a rule row owned by appSetting, inserting a new row or updating
     * an existing one by its _id. Uses the same column layout as fromCursor, with config and
     * motivational_text crossed in the same way.
     */
    private void saveRule(FocusProfile dto, AppProfile appSetting) {
        String text = dto.motivationalText;
        // A profile with no active day, or with no text for the config column, is dropped without
        // any write.
        if (!dto.hasActiveDay() || text == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        int j = 0;
        for (boolean b : dto.activeDays) {
            cv.put(timeAllowedColumn(j++), b);
        }
        cv.put("config", text);
        // paused_until comes from the owning AppProfile, not the FocusProfile, so all rules saved
        // for that owner share one pause end.
        cv.put("paused_until", appSetting.pausedUntil);
        cv.put("additional_config", dto.pausedUntil);
        cv.put("type", dto.type);
        cv.put("block_notification", dto.blockNotification);
        cv.put("block_launch", dto.blockLaunch);
        cv.put("enabled", dto.enabled);
        cv.put("hide_pause_button", dto.hidePauseButton);
        cv.put("motivational_text", dto.config);
        cv.put("white_listed_package", dto.whiteListedPackage);
        cv.put("combine_usage", dto.combineUsage);

        String packages;
        // A group (AppSettings) stores its whole package map as a "pkg|type," list along with its
        // profile name and new-app flag. A single app stores its plain package name and no
        // profile, so hasManyInstalledApps counts it through its "profile is null" test and
        // addPackageToProfiles never touches it.
        if (appSetting instanceof AppSettings) {
            AppSettings appSettings = (AppSettings) appSetting;
            StringBuilder packageList = new StringBuilder();
            for (String packageName : appSettings.packageTypes.keySet()) {
                packageList.append(packageName)
                        .append("|")
                        .append(appSettings.packageTypes.get(packageName))
                        .append(",");
            }

            packages = packageList.toString();

            cv.put("profile", appSettings.profileName);
            cv.put("add_newly_installed_apps", appSettings.addNewlyInstalledApps);
        } else {
            packages = appSetting.packageName;
            cv.remove("profile");
        }

        cv.put("package_name", packages);
        // profile 0 means the rule has no row yet. The new _id is read from the last path segment
        // of the inserted row's Uri and stored in dto.profile, so the next save of the same object
        // updates that row instead of inserting again. Only inserts are logged to analytics.
        if (dto.profile == 0) {
            String uri = resolver.insert(CONTENT_URI, cv)
                    .getLastPathSegment();
            dto.profile = Integer.parseInt(uri);
            AnalyticsTracker.logToggleEvent(true, appSetting.packageName);
        } else {
            resolver.update(
                    CONTENT_URI,
                    cv,
                    "_id = ? ",
                    new String[]{String.valueOf(dto.profile)});
        }

        AppNavigator.startTrackerService(context, true);
    }

    /**
     * Loop form of saveRule for all profiles of one owner, followed by a single tracker-service
     * call at the end.
     */
    private void saveRules(ArrayList<FocusProfile> focusProfiles, AppProfile appProfile) {
        // One ContentValues is reused for every profile. Each iteration puts every key again, and
        // the profile keys depend only on the shared owner, so no value from an earlier profile
        // reaches a later row.
        ContentValues cv = new ContentValues();

        // Any exception stops the loop: later profiles are not saved, the tracker service is not
        // called, and nothing reaches the caller.
        try {
            for (FocusProfile dto : focusProfiles) {
                if (!dto.hasActiveDay()) {
                    continue;
                }

                int j = 0;
                String text;
                for (boolean b : dto.activeDays) {
                    cv.put(timeAllowedColumn(j++), b);
                }

                // Same skip rule as saveRule, except that the day flags were already put here; the
                // next saved profile overwrites them.
                text = dto.motivationalText;
                if (text == null) {
                    continue;
                }

                cv.put("paused_until", appProfile.pausedUntil);
                cv.put("config", text);
                cv.put("additional_config", dto.pausedUntil);
                cv.put("type", dto.type);
                cv.put("block_notification", dto.blockNotification);
                cv.put("block_launch", dto.blockLaunch);
                cv.put("enabled", dto.enabled);
                cv.put("hide_pause_button", dto.hidePauseButton);
                cv.put("motivational_text", dto.config);
                cv.put("white_listed_package", dto.whiteListedPackage);
                cv.put("combine_usage", dto.combineUsage);

                String packageName;
                if (appProfile instanceof AppSettings) {
                    AppSettings appSettings = (AppSettings) appProfile;
                    StringBuilder packageNameBuilder = new StringBuilder();
                    for (String key : appSettings.packageTypes.keySet()) {
                        packageNameBuilder.append(key)
                                .append("|")
                                .append(appSettings.packageTypes.get(key))
                                .append(",");
                    }

                    packageName = packageNameBuilder.toString();

                    cv.put("profile", appSettings.profileName);
                    cv.put("add_newly_installed_apps", appSettings.addNewlyInstalledApps);
                } else {
                    packageName = appProfile.packageName;
                    cv.remove("profile");
                }

                cv.put("package_name", packageName);
                if (dto.profile == 0) {
                    String uri = resolver.insert(CONTENT_URI, cv)
                            .getLastPathSegment();
                    dto.profile = Integer.parseInt(uri);
                    // Here the analytics event gets the package_name value that was written, which
                    // for a group is the whole list string.
                    AnalyticsTracker.logToggleEvent(true, packageName);
                } else {
                    resolver.update(
                            CONTENT_URI,
                            cv,
                            "_id = ? ",
                            new String[]{String.valueOf(dto.profile)});
                }
            }

            AppNavigator.startTrackerService(context, true);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * For each "pkg|value" entry, adds configId, the whole list string, to the set kept under the
     * part before "|". For example, configId "a|1,b|0," with entries [a|1, b|0] links both a and b
     * to that string. Sets already in the map are reused, so one package can gather several list
     * strings.
     */
    private void indexPackages(String configId,
                               String[] packages,
                               HashMap<String, Set<String>> combinedPackages) {
        for (String entry : packages) {
            // Pattern.quote is needed because a bare "|" is regex alternation and would split
            // between every character; the "\\|" patterns in loadBlockIndex do the same job.
            String packageName = entry.split(Pattern.quote("|"))[0];
            Set<String> packageList = combinedPackages.get(packageName);
            if (packageList == null) {
                packageList = new HashSet<>(3);
                combinedPackages.put(packageName, packageList);
            }
            packageList.add(configId);
        }
    }

    /* package */ void upsertRule(FocusProfile dto, int enabled) {
        // Writes the rule row for dto, taking the column layout from fromCursor's fields
        // (startTime into paused_until, hourlyDump into profile, appName into package_name). It
        // does not write additional_config or add_newly_installed_apps.
        ContentValues cv = new ContentValues();
        int j = 0;
        // Every day column is written true whatever activeDays holds, so a rule saved this way
        // applies on all days of the week.
        for (boolean b : dto.activeDays) {
            cv.put(timeAllowedColumn(j++), true);
        }

        cv.put("config", dto.motivationalText);
        cv.put("paused_until", dto.startTime);
        cv.put("type", dto.type);
        cv.put("block_notification", dto.blockNotification);
        cv.put("block_launch", dto.blockLaunch);
        cv.put("enabled", enabled);
        cv.put("motivational_text", dto.config);
        cv.put("white_listed_package", dto.whiteListedPackage);
        cv.put("combine_usage", dto.combineUsage);
        cv.put("hide_pause_button", dto.hidePauseButton);
        cv.put("package_name", dto.appName);
        cv.put("profile", dto.hourlyDump);
        String id = String.valueOf(dto.profile);

        // Tries an update by _id first. If no row matched, for example with profile 0 or a deleted
        // row, the same values are inserted as a new row; unlike saveRule, the new _id is not read
        // back into dto.
        int updatedRows = resolver.update(
                CONTENT_URI,
                cv,
                "_id = ? ",
                new String[]{id});

        if (updatedRows <= 0) {
            resolver.insert(CONTENT_URI, cv);
        }
    }

    /**
     * The next getInstance builds a fresh instance; code still holding the old one keeps using it.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Like every Async method here, queues the writer on DrateRelApplication's executor and
     * returns at once; there is no callback.
     */
    public void enableProfileAsync(String profile) {
        DrateRelApplication.getExecutor()
                .execute(() -> enableByProfile(profile));
    }

    /**
     * Maps day index 0–6 to its column name, matching the order of activeDays; any other index
     * gives null.
     */
    String timeAllowedColumn(int i) {
        String col = null;
        switch (i) {
            case 0:
                col = "time_allowed";
                break;

            case 1:
                col = "time_allowed1";
                break;

            case 2:
                col = "time_allowed2";
                break;

            case 3:
                col = "time_allowed3";
                break;

            case 4:
                col = "time_allowed4";
                break;

            case 5:
                col = "time_allowed5";
                break;

            case 6:
                col = "time_allowed6";
                break;
        }

        return col;
    }

    /**
     * Tries profileName + " " + count, then the next number, one query per try, until
     * countRulesForProfile finds no row with that name. For example, with "Home 1" and "Home 2"
     * taken, ("Home", 1) returns "Home 3" after three queries.
     */
    public String uniqueProfileName(String profileName, int count) {
        String newName = profileName + " " + count;
        if (countRulesForProfile(newName) > 0) {
            return uniqueProfileName(profileName, count + 1);
        } else {
            return newName;
        }
    }

    public ArrayList<FocusProfile> getRulesForPackage(String packageRules) {
        // Matches package_name exactly. A null projection returns every column, which fromCursor
        // needs; the cursor is closed before returning.
        Cursor result = resolver.query(
                CONTENT_URI,
                null,
                "package_name = ? ",
                new String[]{packageRules},
                null);

        ArrayList<FocusProfile> rules = new ArrayList<>(result.getCount());
        while (result.moveToNext()) {
            rules.add(fromCursor(result));
        }

        if (!result.isClosed()) {
            result.close();
        }

        return rules;
    }

    /**
     * Builds the in-memory index the blocker works from. It reads today's enabled launch-blocking
     * rows, turns each into an AppRule with buildRule, files the rule under every package in the
     * row's list, and records which package-list strings each package belongs to, through combined
     * usage or through whitelists. Rows that buildRule rejects are left out of every map.
     */
    public ConfigIndex loadBlockIndex(BlockSettings blockSettings) {
        HashMap<String, List<AppRule>> rulesByPackage = null;
        HashMap<String, List<TimeAllowanceRestriction>> timeAllowanceRestriction = null;
        //package name to the package lists it appears in
        HashMap<String, Set<String>> combinedPackages = new HashMap<>();

        Cursor result = queryBlockingRules();

        Set<String> whiteListedPackages = null;
        // The global whitelist is a plain comma list; its whole string is indexed as one group, so
        // each whitelisted package is linked to it in combinedPackages.
        if (!TextUtils.isEmpty(blockSettings.whiteListedPackages)) {
            String[] whiteListedPacks = blockSettings.whiteListedPackages.split(",");
            whiteListedPackages = new HashSet<>(Arrays.asList(whiteListedPacks));
            indexPackages(blockSettings.whiteListedPackages, whiteListedPacks, combinedPackages);
        }

        if (result != null) {
            // Both rule maps exist only when the query returned a cursor; otherwise they stay null
            // in the returned ConfigIndex, while combinedPackages may still hold whitelist links.
            rulesByPackage = new HashMap<>(result.getCount());
            timeAllowanceRestriction = new HashMap<>(5);
            int id = result.getColumnIndex("_id");
            int packageName = result.getColumnIndex("package_name");
            int config = result.getColumnIndex("config");
            int type = result.getColumnIndex("type");
            int motivationalText = result.getColumnIndex("motivational_text");
            int combineUsage = result.getColumnIndex("combine_usage");
            int whiteListedPackage = result.getColumnIndex("white_listed_package");
            int hidePauseButton = result.getColumnIndex("hide_pause_button");
            int additionalConfig = result.getColumnIndex("additional_config");
            int configName = result.getColumnIndex("config_name");
            int totalTime = result.getColumnIndex("total_time");
            int pausedUntil = result.getColumnIndex("paused_until");
            while (result.moveToNext()) {
                String appName = result.getString(packageName);
                boolean combined = result.getInt(combineUsage) == 1;

                String ruleWhiteList = result.getString(whiteListedPackage);
                String additionalConfigStr = result.getString(additionalConfig);
                // A mask with all 24 hours on is cleared to "" so restrictions see it the same as
                // having no mask.
                if (ALL_HOURS.equals(additionalConfigStr)) {
                    additionalConfigStr = "";
                }

                // Only a combined-usage row passes its package list to the rule as
                // combinedPackages; other rows pass null.
                AppRule appRule = buildRule(result,
                        config,
                        type,
                        motivationalText,
                        combined ? appName : null,
                        ruleWhiteList,
                        result.getInt(hidePauseButton) == 1,
                        result.getInt(id),
                        additionalConfigStr,
                        result.getString(configName),
                        result.getLong(totalTime));

                // buildRule returns null for an empty config value, a blocked-until time already
                // past, and similar cases, so such rows add nothing to the index.
                if (appRule != null) {
                    appRule.pausedUntil = result.getLong(pausedUntil);
                    // String.split drops trailing empty strings, so "a|1,b|0," yields just ["a|1",
                    // "b|0"], and the part before "|" is the package key.
                    String[] packages = appName.split(",");
                    for (String entry : packages) {
                        String pack = entry.split("\\|")[0];
                        List<AppRule> appRules = rulesByPackage.get(pack);
                        if (appRules == null) {
                            appRules = new ArrayList<>(3);
                            rulesByPackage.put(pack, appRules);
                        }
                        // The same AppRule object goes into the list of every package in the row,
                        // so a change to it, such as a pause, is seen through all of them.
                        appRules.add(appRule);

                        // Each package of a combined row is linked to the full list string, so
                        // usage can be pooled across the list.
                        if (combined) {
                            Set<String> combinedPackageList = combinedPackages.get(pack);
                            if (combinedPackageList == null) {
                                combinedPackageList = new HashSet<>();
                                combinedPackages.put(pack, combinedPackageList);
                            }
                            combinedPackageList.add(appName);
                        }

                        // Entries of the rule's own whitelist that the global whitelist already
                        // covers are removed. For example, a global "a,b" and a rule whitelist
                        // "a|0,c|0," leave "c|0,". The result is recomputed for each package of
                        // the row, and it comes out the same each time.
                        if (whiteListedPackages != null && !TextUtils.isEmpty(ruleWhiteList)) {
                            StringBuilder remaining = new StringBuilder();
                            for (String listed : ruleWhiteList.split(",")) {
                                if (!whiteListedPackages.contains(listed.split("\\|")[0])) {
                                    remaining.append(listed).append(",");
                                }
                            }
                            // If every entry was removed, remainingPackages is left as it was
                            // instead of being set to an empty string.
                            if (remaining.length() > 0) {
                                appRule.remainingPackages = remaining.toString();
                            }
                        } else {
                            // Without a global whitelist, or with an empty rule whitelist, the
                            // rule's own whitelist is kept unchanged.
                            appRule.remainingPackages = ruleWhiteList;
                        }

                        // Each remaining whitelist string is indexed as a group, in the same way
                        // as the global one.
                        if (!TextUtils.isEmpty(appRule.remainingPackages)) {
                            String[] remPackages = appRule.remainingPackages.split(",");
                            indexPackages(appRule.remainingPackages, remPackages, combinedPackages);
                        }
                    }

                    // Time-allowance rules are also filed per package in a second map, which
                    // updateUsageTime's callers can use to persist their counters.
                    if (appRule instanceof TimeAllowanceRestriction) {
                        TimeAllowanceRestriction tar = (TimeAllowanceRestriction) appRule;
                        for (String entry : packages) {
                            String pack = entry.split("\\|")[0];
                            List<TimeAllowanceRestriction> tarList = timeAllowanceRestriction.get(pack);
                            if (tarList == null) {
                                tarList = new ArrayList<>(3);
                                timeAllowanceRestriction.put(pack, tarList);
                            }
                            tarList.add(tar);
                        }
                    }
                }
            }
            if (!result.isClosed()) {
                result.close();
            }
        }

        return new ConfigIndex(rulesByPackage,
                timeAllowanceRestriction,
                combinedPackages);
    }

    public void pauseByPackageAsync(String packageName,
                                    long pausedUntil,
                                    RuleRepository.Callback callback) {
        DrateRelApplication.getExecutor()
                .execute(() -> pauseByPackage(pausedUntil, packageName, callback));
    }

    public void pauseByProfileAsync(String profileName,
                                    long pausedUntil,
                                    RuleRepository.Callback callback) {
        DrateRelApplication.getExecutor()
                .execute(() -> pauseByProfile(pausedUntil, profileName, callback));
    }

    public void saveRulesAsync(ArrayList<FocusProfile> rules, AppProfile ruleSet) {
        DrateRelApplication.getExecutor()
                .execute(() -> saveRules(rules, ruleSet));
    }

    public void saveRuleAsync(FocusProfile dto, AppProfile ruleSet) {
        DrateRelApplication.getExecutor()
                .execute(() -> saveRule(dto, ruleSet));
    }

    /**
     * Persists a time-allowance rule's counters on the calling thread: totalTime goes to
     * total_time and startedAt to config_name, the column buildRule and isNotificationBlocked read
     * the start time from. No tracker-service call follows.
     */
    public void updateUsageTime(int rowId, TimeAllowanceRestriction restriction) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("total_time", restriction.totalTime);
        contentValues.put("config_name", restriction.startedAt);
        resolver.update(
                CONTENT_URI,
                contentValues,
                "_id = ? ",
                new String[]{String.valueOf(rowId)});
    }

    /**
     * Turns one row into the restriction class its type string selects, copying the config value
     * and the shared settings. Numeric configs are parsed, so a non-numeric value throws, except
     * in the window case. An empty config gives null, and so does the default case when its time
     * has already passed.
     */
    private AppRule buildRule(Cursor result,
                              int config,
                              int type,
                              int motivationalText,
                              String combinedPackages,
                              String whiteList,
                              boolean hidePauseButton,
                              int id,
                              String additionalConfig,
                              String configName,
                              long totalTime) {
        AppRule rule = null;
        String v;
        // Types 2 and 9 and the default case set no combinedPackages, and type 9 sets no whitelist
        // or hidePauseButton either.
        switch (result.getString(type)) {
            case "6":
                v = result.getString(config);
                if (!TextUtils.isEmpty(v)) {
                    LaunchCountRestriction launchRestriction = new LaunchCountRestriction();
                    launchRestriction.maxLaunches = Integer.parseInt(v);
                    launchRestriction.combinedPackages = combinedPackages;
                    launchRestriction.additionalConfig = additionalConfig;
                    launchRestriction.whiteList = whiteList;
                    launchRestriction.motivationalMessage = result.getString(motivationalText);
                    launchRestriction.hidePauseButton = hidePauseButton;
                    launchRestriction.id = id;
                    rule = launchRestriction;
                }
                break;

            case "4":
                v = result.getString(config);
                if (!TextUtils.isEmpty(v)) {
                    ItemCountRestriction itemCountRestriction = new ItemCountRestriction();
                    itemCountRestriction.maxItems = Integer.parseInt(v);
                    itemCountRestriction.combinedPackages = combinedPackages;
                    itemCountRestriction.whiteList = whiteList;
                    itemCountRestriction.motivationalMessage = result.getString(motivationalText);
                    itemCountRestriction.hidePauseButton = hidePauseButton;
                    itemCountRestriction.additionalConfig = additionalConfig;
                    itemCountRestriction.id = id;
                    rule = itemCountRestriction;
                }
                break;

            case "1":
                v = result.getString(config);
                if (!TextUtils.isEmpty(v)) {
                    UsageLimitRestriction usageLimitRestriction = new UsageLimitRestriction();
                    usageLimitRestriction.limitMillis = Long.parseLong(v);
                    usageLimitRestriction.combinedPackages = combinedPackages;
                    usageLimitRestriction.whiteList = whiteList;
                    usageLimitRestriction.motivationalMessage = result.getString(motivationalText);
                    usageLimitRestriction.hidePauseButton = hidePauseButton;
                    usageLimitRestriction.additionalConfig = additionalConfig;
                    usageLimitRestriction.id = id;
                    rule = usageLimitRestriction;
                }
                break;

            case "5":
                v = result.getString(config);
                if (!TextUtils.isEmpty(v)) {
                    HourlyLimitRestriction hourlyLimitRestriction = new HourlyLimitRestriction();
                    hourlyLimitRestriction.hourlyLimitMillis = Long.parseLong(v);
                    hourlyLimitRestriction.combinedPackages = combinedPackages;
                    hourlyLimitRestriction.whiteList = whiteList;
                    hourlyLimitRestriction.additionalConfig = additionalConfig;
                    hourlyLimitRestriction.motivationalMessage = result.getString(motivationalText);
                    hourlyLimitRestriction.hidePauseButton = hidePauseButton;
                    hourlyLimitRestriction.id = id;
                    rule = hourlyLimitRestriction;
                }
                break;

            case "8":
                v = result.getString(config);
                if (!TextUtils.isEmpty(v)) {
                    WindowRestriction windowRestriction = new WindowRestriction();
                    // The config is either a plain number or "millis:whitelist". When the plain
                    // parse fails, it is split on ":" instead, so "600000:x" gives windowMillis
                    // 600000, and "x" replaces the row's own whitelist.
                    try {
                        windowRestriction.windowMillis = Long.parseLong(v);
                        windowRestriction.whiteList = whiteList;
                    } catch (Exception exe) {
                        String[] parts = v.split(":");
                        windowRestriction.windowMillis = Long.parseLong(parts[0]);
                        windowRestriction.whiteList = parts[1];
                    }
                    windowRestriction.combinedPackages = combinedPackages;
                    windowRestriction.motivationalMessage = result.getString(motivationalText);
                    windowRestriction.hidePauseButton = hidePauseButton;
                    windowRestriction.additionalConfig = additionalConfig;
                    windowRestriction.id = id;
                    rule = windowRestriction;
                }
                break;

            case "2":
                v = result.getString(config);
                if (!TextUtils.isEmpty(v)) {
                    ScheduleRestriction scheduleRestriction = new ScheduleRestriction();
                    // The schedule text is parsed by ScheduleRestriction itself; hour masks and
                    // combined usage are not applied to it.
                    scheduleRestriction.parseSchedule(v);
                    scheduleRestriction.whiteList = whiteList;
                    scheduleRestriction.motivationalMessage = result.getString(motivationalText);
                    scheduleRestriction.hidePauseButton = hidePauseButton;
                    scheduleRestriction.id = id;
                    rule = scheduleRestriction;
                }
                break;

            case "7":
                v = result.getString(config);
                if (!TextUtils.isEmpty(v)) {
                    TimeAllowanceRestriction timeAllowanceRestriction = new TimeAllowanceRestriction();
                    // The config is "allowance:duration", both parsed as long; "1800000:3600000"
                    // gives allowanceMillis 1800000 and durationMillis 3600000.
                    String[] parts = v.split(":");
                    timeAllowanceRestriction.allowanceMillis = Long.parseLong(parts[0]);
                    timeAllowanceRestriction.durationMillis = Long.parseLong(parts[1]);
                    // startedAt stays at its default when config_name is empty, that is, before
                    // updateUsageTime has stored a start.
                    if (!TextUtils.isEmpty(configName)) {
                        timeAllowanceRestriction.startedAt = Long.parseLong(configName);
                    }
                    timeAllowanceRestriction.totalTime = totalTime;
                    timeAllowanceRestriction.combinedPackages = combinedPackages;
                    timeAllowanceRestriction.whiteList = whiteList;
                    timeAllowanceRestriction.motivationalMessage = result.getString(motivationalText);
                    timeAllowanceRestriction.hidePauseButton = hidePauseButton;
                    timeAllowanceRestriction.id = id;
                    rule = timeAllowanceRestriction;
                }
                break;

            case "9":
                v = result.getString(config);
                if (!TextUtils.isEmpty(v)) {
                    KeywordRestriction keywordRestriction = new KeywordRestriction();
                    // Each word is trimmed ("casino, poker"); empty entries from doubled or
                    // trailing commas are dropped.
                    String[] words = v.split(",");
                    for (String word : words) {
                        word = word.trim();
                        if (!TextUtils.isEmpty(word)) {
                            keywordRestriction.keywords.add(word);
                            keywordRestriction.keywordIndex.add(word);
                        }
                    }

                    keywordRestriction.motivationalMessage = result.getString(motivationalText);
                    keywordRestriction.id = id;
                    rule = keywordRestriction;
                }
                break;

            // Every other type, "3" among them, treats config as an epoch time in milliseconds and
            // blocks until then; a time already past yields no rule, so expired rows drop out of
            // the index.
            default:
                long timeInMillis = result.getLong(config);
                if (timeInMillis > System.currentTimeMillis()) {
                    BlockedUntilRestriction blockedUntilRestriction = new BlockedUntilRestriction();
                    blockedUntilRestriction.blockedUntil = timeInMillis;
                    blockedUntilRestriction.whiteList = whiteList;
                    blockedUntilRestriction.motivationalMessage = result.getString(motivationalText);
                    blockedUntilRestriction.hidePauseButton = hidePauseButton;
                    blockedUntilRestriction.id = id;
                    rule = blockedUntilRestriction;
                }
                break;
        }

        return rule;
    }

    public void updatePausedAsync(int r, long pausedUntil){
        DrateRelApplication.getExecutor()
                .execute(() -> updatePausedUntil(pausedUntil, r));
    }


    /**
     * Reports whether rules of this installed_apps_type exist for at least five distinct packages
     * among single-app rows. Group rows and the phone and keywords entries are excluded. A null
     * cursor gives false.
     */
    public boolean hasManyInstalledApps(int type) {
        // type is an int, so splicing it into the selection text adds only digits.
        String selection = "installed_apps_type = " + type +
                " and profile is null and installed_apps.package_name !='com.draterel.phone'" +
                " and installed_apps.package_name !='com.draterel.keywords'";
        Cursor c = resolver.query(INSTALLED_APPS_URI,
                null,
                selection,
                null,
                null);

        Set<String> packages = new HashSet<>(6);
        if (c != null) {
            while (c.moveToNext()) {
                packages.add(c.getString(c.getColumnIndex("package_name")));
                // Stops at the fifth distinct package name and closes the cursor before returning;
                // repeated names count once, so rows a, a, b, c, d, e return true on e.
                if (packages.size() >= 5) {
                    if (!c.isClosed()) {
                        c.close();
                    }

                    return true;
                }
            }
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return false;
    }

    // Run on background thread
    public void deleteByPackageAsync(final String packageName){
        DrateRelApplication.getExecutor()
                .execute(() -> deleteByPackage(packageName));
    }

    public void deleteByIdAsync(final int id){
        DrateRelApplication.getExecutor()
                .execute(() -> deleteById(id));
    }

    public void deleteByProfileAsync(final String profileName){
        DrateRelApplication.getExecutor()
                .execute(() -> deleteByProfile(profileName));
    }

    /**
     * Each call creates a new profile under a fresh numbered name, so saving the same settings
     * twice gives two profiles, such as "X 1" and "X 2".
     */
    public void saveProfileAsync(final AppSettings appSettings){
        DrateRelApplication.getExecutor()
                .execute(() -> bulkInsertProfile(appSettings));
    }

    /**
     * The callback runs on the executor thread once the rows are updated.
     */
    public void enableByPackageAsync(String packageName, RuleRepository.Callback callback) {
        DrateRelApplication.getExecutor()
                .execute(() -> enableByPackage(packageName, callback));
    }


    /**
     * Saves the keywords rule in the background; dto.appName is overwritten on the executor
     * thread.
     */
    public void enableKeywordsAsync(FocusProfile dto) {
        DrateRelApplication.getExecutor()
                .execute(() -> saveKeywordsRule(dto));
    }

    /**
     * Decides whether notifications from packageName should be blocked now. It reads the enabled,
     * notification-blocking rows for today that name this package or the phone entry, and returns
     * at the first row whose type-specific test decides. Some branches return their comparison
     * directly, so a false result there ends the scan without looking at later rows.
     */
    public boolean isNotificationBlocked(String packageName) {
        String dayOfWeek = ResetTimeFormatter.getInstance(context).getDayKey();
        // The four package tests accept an exact single package, the phone entry, a list starting
        // with "pkg|", or a list with ",pkg|" further in. For com.a, "x|1,com.a|0," matches the
        // last pattern.
        Cursor cursor = resolver.query(
                CONTENT_URI,
                NOTIFY_COLUMNS,
                "enabled = ? and block_notification = ? and " + dayOfWeek
                        + " = ?  and (package_name = ? or package_name = ? or package_name like ? or package_name like ?  )",
                new String[]{
                        "1",
                        "1",
                        "1",
                        packageName,
                        "com.draterel.phone",
                        packageName + "|%",
                        "%," + packageName + "|%"
                },
                null);

        // Usage is fetched at most once per call for each kind: from the first combined row for
        // usageStats, and from the first single-package row for appUsageStats. Each is then reused
        // for every later row of the same kind.
        UsageStats usageStats = null, appUsageStats = null;

        // Each row may decide and return at once, so the cursor is closed on every way out.
        if (cursor != null) try {
            int config = cursor.getColumnIndex("config");
            int type = cursor.getColumnIndex("type");
            int combineUsage = cursor.getColumnIndex("combine_usage");
            int pack = cursor.getColumnIndex("package_name");
            int additionalConfig = cursor.getColumnIndex("additional_config");
            int configName = cursor.getColumnIndex("config_name");
            int pausedUntil = cursor.getColumnIndex("paused_until");
            int whiteListedPackage = cursor.getColumnIndex("white_listed_package");
            while (cursor.moveToNext()) {
                long pausedUntilMillis = cursor.getLong(pausedUntil);
                String whiteListedPack = cursor.getString(whiteListedPackage);
                // && binds tighter than ||, so a row is skipped when its pause ends in the future,
                // or when its whitelist text contains packageName anywhere as a substring.
                if (pausedUntilMillis > 0 &&
                        pausedUntilMillis > System.currentTimeMillis() ||
                        (whiteListedPack != null && whiteListedPack.contains(packageName))) {
                    continue;
                }
                String t = cursor.getString(type);

                // Type 2 blocks while the parsed schedule says now is blocked; an empty schedule
                // decides nothing.
                if ("2".equals(t)) {
                    ScheduleRestriction scheduleRestriction = new ScheduleRestriction();
                    String v = cursor.getString(config);
                    if (!TextUtils.isEmpty(v)) {
                        scheduleRestriction.parseSchedule(v);
                        if (scheduleRestriction.isBlockedNow()) {
                            return true;
                        }
                    }
                } else if ("3".equals(t)) {
                    long timeInMillis = cursor.getLong(config);
                    if (timeInMillis > System.currentTimeMillis()) {
                        return true;
                    }
                } else if ("7".equals(t)) {
                    String[] limits = cursor.getString(config).split(":");
                    String startedAt = cursor.getString(configName);
                    // The config text is "allowance:duration"; the off time started at the time
                    // stored in config_name.
                    if (!TextUtils.isEmpty(limits[1]) && !TextUtils.isEmpty(startedAt)) {
                        // The duration is parsed as an int of milliseconds. For example, startedAt
                        // 1,000,000 and duration 600,000 block until the clock passes 1,600,000.
                        int duration = Integer.parseInt(limits[1]);
                        if (Long.parseLong(startedAt) + duration > System.currentTimeMillis()) {
                            return true;
                        }
                    }
                } else if ("8".equals(t)) {
                    String v = cursor.getString(config);
                    // Type 8 always uses the pooled usage of the row's whole package list and does
                    // not use the shared caches.
                    UsageStats ruleUsage = RuleRepository.getInstance(context).getUsageForPackages(cursor.getString(pack));
                    long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
                    long usageMillis = ruleUsage.timeInForeground;

                    // reset if day changed.
                    if (System.currentTimeMillis() > resetTime && resetTime > ruleUsage.endTime) {
                        // Usage is reset only when the reset time has passed and the stats end
                        // before it, for example a reset at midnight today with the last usage at
                        // 23:00 yesterday. resetUsage clears the stats object itself, not just the
                        // local count.
                        ruleUsage.resetUsage();
                        usageMillis = 0;
                    }

                    String hourMask = cursor.getString(additionalConfig);
                    boolean allHours = TextUtils.isEmpty(hourMask) || ALL_HOURS.equals(hourMask);
                    // The mask has one character per hour of the day, so at 14:xx the character at
                    // index 14 must be '1' for the row to apply.
                    boolean allowed = allHours || hourMask.charAt(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) == '1';
                    if (!TextUtils.isEmpty(v) && !"-1".equals(v)) {
                        long allowedValue = Long.parseLong(v);
                        // For type 8, blocking holds while usage is still below the configured
                        // value; "-1" or an empty value means no limit.
                        if (allHours && usageMillis < allowedValue) {
                            return true;
                        }
                        if (!allHours && allowed) {
                            // With a partial mask in an allowed hour, the answer depends only on
                            // usage within the masked hours, and it is returned at once.
                            return ruleUsage.usageFor(hourMask) < allowedValue;
                        }
                    }
                } else if ("1".equals(t)) {
                    UsageStats stats;
                    // combine_usage picks between pooled usage of the row's list and usage of the
                    // single package.
                    if (cursor.getInt(combineUsage) == 1) {
                        if (usageStats == null) {
                            usageStats = RuleRepository.getInstance(context).getUsageForPackages(cursor.getString(pack));
                        }
                        stats = usageStats;
                    } else {
                        if (appUsageStats == null) {
                            appUsageStats = RuleRepository.getInstance(context).getUsage(cursor.getString(pack));
                        }
                        stats = appUsageStats;
                    }

                    long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
                    long usageMillis = stats.timeInForeground;

                    // reset if day changed.
                    if (System.currentTimeMillis() > resetTime && resetTime > stats.endTime) {
                        stats.resetUsage();
                        usageMillis = 0;
                    }

                    String v = cursor.getString(config);
                    String hourMask = cursor.getString(additionalConfig);
                    boolean allHours = TextUtils.isEmpty(hourMask) || ALL_HOURS.equals(hourMask);
                    boolean allowed = allHours || hourMask.charAt(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) == '1';
                    if (!TextUtils.isEmpty(v) && !"-1".equals(v)) {
                        long allowedTime = Long.parseLong(v);
                        // Type 1 blocks once daily foreground time exceeds the limit; usage equal
                        // to the limit does not block.
                        if (allHours && usageMillis > allowedTime) {
                            return true;
                        }
                        if (!allHours && allowed) {
                            // With a partial mask in an allowed hour, the result for this row is
                            // returned whether it is true or false.
                            return stats.usageFor(hourMask) > allowedTime;
                        }
                    }
                } else if ("5".equals(t)) {
                    UsageStats stats;
                    if (cursor.getInt(combineUsage) == 1) {
                        if (usageStats == null) {
                            usageStats = RuleRepository.getInstance(context).getUsageForPackages(cursor.getString(pack));
                        }
                        stats = usageStats;
                    } else {
                        if (appUsageStats == null) {
                            appUsageStats = RuleRepository.getInstance(context).getUsage(cursor.getString(pack));
                        }
                        stats = appUsageStats;
                    }

                    // Types 5 and 6 count per hour, so the reset point is the start of the current
                    // hour.
                    long resetTime = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
                    long usageMillis = stats.hourlyTimeInForeground;

                    // usage recorded before the current hour counts as none
                    if (System.currentTimeMillis() > resetTime && resetTime > stats.endTime) {
                        // Only the local count is zeroed here; unlike the daily types, the stats
                        // object is left unchanged.
                        usageMillis = 0;
                    }

                    String v = cursor.getString(config);
                    String hourMask = cursor.getString(additionalConfig);
                    boolean allHours = TextUtils.isEmpty(hourMask) || ALL_HOURS.equals(hourMask);
                    boolean allowed = allHours || hourMask.charAt(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) == '1';
                    // Type 5 checks hourly foreground time only during hours the mask allows, and
                    // blocks once it exceeds the limit.
                    if (allowed && !TextUtils.isEmpty(v) && !"-1".equals(v) && usageMillis > Long.parseLong(v)) {
                        return true;
                    }
                } else if ("6".equals(t)) {
                    UsageStats stats;
                    if (cursor.getInt(combineUsage) == 1) {
                        if (usageStats == null) {
                            usageStats = RuleRepository.getInstance(context).getUsageForPackages(cursor.getString(pack));
                        }
                        stats = usageStats;
                    } else {
                        if (appUsageStats == null) {
                            appUsageStats = RuleRepository.getInstance(context).getUsage(cursor.getString(pack));
                        }
                        stats = appUsageStats;
                    }

                    long resetTime = ResetTimeFormatter.getInstance(context).getCurrentHourStart();
                    long usageMillis = stats.hourlyTotalLaunches;

                    // launches recorded before the current hour count as none
                    if (System.currentTimeMillis() > resetTime && resetTime > stats.endTime) {
                        usageMillis = 0;
                    }

                    String v = cursor.getString(config);
                    String hourMask = cursor.getString(additionalConfig);
                    boolean allHours = TextUtils.isEmpty(hourMask) || ALL_HOURS.equals(hourMask);
                    boolean allowed = allHours || hourMask.charAt(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) == '1';
                    // Type 6 compares hourly launches against an int limit, again only during
                    // allowed hours.
                    if (allowed && !TextUtils.isEmpty(v) && !"-1".equals(v) && usageMillis > Integer.parseInt(v)) {
                        return true;
                    }
                } else if ("4".equals(t)) {
                    UsageStats stats;
                    if (cursor.getInt(combineUsage) == 1) {
                        if (usageStats == null) {
                            usageStats = RuleRepository.getInstance(context).getUsageForPackages(cursor.getString(pack));
                        }
                        stats = usageStats;
                    } else {
                        if (appUsageStats == null) {
                            appUsageStats = RuleRepository.getInstance(context).getUsage(cursor.getString(pack));
                        }
                        stats = appUsageStats;
                    }

                    long resetTime = ResetTimeFormatter.getInstance(context).getResetTime();
                    // Type 4 compares daily launch counts, using the same day-change reset as type
                    // 1.
                    int usageMillis = stats.totalLaunches;

                    // reset if day changed.
                    if (System.currentTimeMillis() > resetTime && resetTime > stats.endTime) {
                        stats.resetUsage();
                        usageMillis = 0;
                    }

                    String v = cursor.getString(config);
                    String hourMask = cursor.getString(additionalConfig);
                    boolean allHours = TextUtils.isEmpty(hourMask) || ALL_HOURS.equals(hourMask);
                    boolean allowed = allHours || hourMask.charAt(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) == '1';
                    if (!TextUtils.isEmpty(v) && !"-1".equals(v)) {
                        int allowedTime = Integer.parseInt(v);
                        if (allHours && usageMillis > allowedTime) {
                            return true;
                        }
                        if (!allHours && allowed) {
                            // With a partial mask in an allowed hour, launches within the masked
                            // hours decide, and the result is returned at once.
                            return stats.launchesFor(hourMask) > allowedTime;
                        }
                    }
                }
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Reached when no row decided, or when the query returned no cursor.
        return false;
    }


    /**
     * Adds a newly installed package to every profile row that asked for new apps. Single-app rows
     * have a null profile and are skipped. No check is made whether the package is already listed,
     * so a second call for the same package appends a second entry.
     */
    public void addPackageToProfiles(String packageName) {
        Cursor cursor = resolver.query(
                CONTENT_URI,
                new String[]{"package_name", "_id"},
                "profile IS NOT NULL and add_newly_installed_apps = ?",
                new String[]{"1"},
                null);

        ContentValues contentValues = new ContentValues();
        while (cursor != null && cursor.moveToNext()) {
            String apps = cursor.getString(cursor.getColumnIndex("package_name"));
            // Appends the new package with value 0 in the same "pkg|value," form the lists are
            // written in (a list without its trailing comma gets one first).
            apps = (apps.isEmpty() || apps.endsWith(",") ? apps : apps + ",") + packageName + "|0,";
            contentValues.put("package_name", apps);
            resolver.update(CONTENT_URI,
                    contentValues,
                    "_id = ?",
                    new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
            // The tracker-service call is made once per updated row.
            AppNavigator.startTrackerService(context, true);
        }

        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Counts rows, not profiles: a profile saved with three FocusProfiles gives 3. A null cursor
     * counts as 0, which uniqueProfileName treats as the name being free.
     */
    public int countRulesForProfile(String newName) {
        Cursor cursor = resolver.query(CONTENT_URI, new String[]{"profile"}, "profile = ? ", new String[]{newName}, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        return 0;
    }


    public void enableByIdAsync(int id) {
        DrateRelApplication.getExecutor()
                .execute(() -> enableById(id));
    }

    /**
     * Result of loadBlockIndex. Its maps are public, handed over without copies, and share AppRule
     * objects between packages.
     */
    public static class ConfigIndex {
        /**
         * Package name to every rule whose list names that package; null when the rule query
         * returned no cursor.
         */
        public HashMap<String, List<AppRule>> byPackage;
        /**
         * Only the time-allowance rules, keyed the same way as byPackage and null in the same
         * case.
         */
        public HashMap<String, List<TimeAllowanceRestriction>> byPackageTimed;
        /**
         * Each package mapped to the package-list strings it shares usage with (the combined
         * groups and the whitelists of loadBlockIndex).
         */
        public HashMap<String, Set<String>> linkedPackages;

        ConfigIndex(HashMap<String, List<AppRule>> byPackage,
                    HashMap<String, List<TimeAllowanceRestriction>> byPackageTimed,
                    HashMap<String, Set<String>> linkedPackages) {
            this.byPackage = byPackage;
            this.byPackageTimed = byPackageTimed;
            this.linkedPackages = linkedPackages;
        }
    }
}
