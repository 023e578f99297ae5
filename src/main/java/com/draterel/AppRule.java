package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.usage.UsageStats;
import state.UsageTracker;

/**
 * One enabled row of profile_configs, built by BlockConfigStore.loadBlockIndex: the row's type
 * ("1" to "9", or a block-until time) selects the subclass. AppLaunchTrackerService asks each rule
 * of the foreground app, site or of the whole phone whether it blocks now (matches), and rules
 * with a time or launch limit add what is left of it to the countdown (accumulateTime,
 * countLaunch).
 */
public abstract class AppRule implements Parcelable {

    /**
     * _id of the profile_configs row.
     */
    public int id;
    /**
     * white_listed_package: "pkg|flag," entries the rule leaves alone. For a goal rule these are
     * the apps whose use reaches the goal.
     */
    public String whiteList;
    /**
     * whiteList without the packages of the global whitelist (the apps excluded from stats),
     * set by loadBlockIndex. Their usage is kept as one group, which a phone-wide limit leaves
     * out of the phone's total.
     */
    public String remainingPackages;
    /**
     * The text shown on the block screen (motivational_text column).
     */
    public String motivationalMessage;
    /**
     * The row's package list ("pkg|flag,...") when its usage is combined, else null: the limit
     * then counts the usage of all these apps together.
     */
    public String combinedPackages;
    /**
     * Hides the pause button of the block screen.
     */
    public boolean hidePauseButton;
    /**
     * Hours the rule applies in: 24 characters, '1' for each hour of the day it is on. Empty
     * means the whole day.
     */
    public String additionalConfig;
    /**
     * The rule is paused until this time (paused_until); 0 means not paused.
     */
    public long pausedUntil;

    protected AppRule() {
    }

    /**
     * Reads in writeToParcel's order; changing one without the other shifts every later field.
     */
    protected AppRule(Parcel in) {
        id = in.readInt();
        whiteList = in.readString();
        remainingPackages = in.readString();
        motivationalMessage = in.readString();
        combinedPackages = in.readString();
        // The boolean travels as a byte: 1 is true, 0 is false.
        hidePauseButton = in.readByte() != 0;
        additionalConfig = in.readString();
        pausedUntil = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructor reads them.
        dest.writeInt(id);
        dest.writeString(whiteList);
        dest.writeString(remainingPackages);
        dest.writeString(motivationalMessage);
        dest.writeString(combinedPackages);
        dest.writeByte((byte) (hidePauseButton ? 1 : 0));
        dest.writeString(additionalConfig);
        dest.writeLong(pausedUntil);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The text of the block screen; id is the app's name or the site.
     */
    public abstract String getBlockMessage(Context context, String id, boolean isDomain);

    /**
     * True when the rule blocks now. usageStats is the usage of the foreground app or site (or of
     * the phone when checkTotal is set), currentHour the hour of the day (-1 for keyword rules),
     * elapsed the time since the running session started.
     */
    abstract boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                             boolean checkTotal, UsageTracker.ForegroundApp foregroundApp);

    /**
     * True for rules whose limit is an amount of time; these feed accumulateTime.
     */
    abstract boolean hasTimeLimit();

    /**
     * True for rules whose limit is a number of launches or unlocks; these feed countLaunch.
     */
    abstract boolean hasLaunchLimit();

    /**
     * Keeps in limitInfo the smallest time left before a block across the rules, with the limit
     * it belongs to. Called after matches returned false.
     */
    void accumulateTime(long elapsed, AppLaunchTrackerService.LimitInfo limitInfo,
                        UsageStats usageStats, boolean checkTotal) {
    }

    /**
     * Keeps in counts the launch (or unlock) reached and the number allowed, for the rule that is
     * closest to its limit. Called after matches returned false.
     */
    void countLaunch(UsageStats usageStats, AppLaunchTrackerService.UsageCounts counts, boolean checkTotal) {
    }

    /**
     * Whether the hour filter lets the rule apply in this hour.
     */
    boolean isActiveHour(int hour) {
        // Hours past the end of a shorter string, and -1 from keyword rules, count as off unless
        // the filter is empty. "000000001111111100000000" is on from 08:00 to 15:59.
        return TextUtils.isEmpty(additionalConfig)
                || (hour >= 0 && hour < additionalConfig.length() && additionalConfig.charAt(hour) == '1');
    }

    /**
     * The usage the rule counts: the combined usage of its packages when they share it, else the
     * foreground app's own.
     */
    UsageStats usageOf(UsageStats usageStats, UsageTracker tracker) {
        // The combined usage is looked up by the package list string itself.
        return combinedPackages != null ? tracker.getPackageUsage(combinedPackages) : usageStats;
    }

    /**
     * Keeps the smaller time left in limitInfo; -1 there means no rule added one yet.
     */
    static void keepEarliest(AppLaunchTrackerService.LimitInfo limitInfo, long limit, long left) {
        // left is negative once the limit is passed and is stored as 0. Remaining 600000 with left
        // 300000 switches to the new limit; ties keep the earlier rule.
        if (limitInfo.remaining == -1 || left < limitInfo.remaining) {
            limitInfo.limit = limit;
            limitInfo.remaining = Math.max(left, 0);
        }
    }

    /**
     * Keeps the rule with the fewest launches left in counts; -1 there means none yet.
     */
    static void keepClosest(AppLaunchTrackerService.UsageCounts counts, int reached, int allowed) {
        // Compares launches left: a rule at 3 of 5 (2 left) replaces one at 1 of 10 (9 left); ties
        // keep the earlier rule.
        if (counts.launches == -1 || allowed - reached < counts.allowed - counts.launches) {
            counts.launches = reached;
            counts.allowed = allowed;
        }
    }
}
