package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kidzoye.parentalcontrol.R;

import state.UsageTracker;
import app.usage.UsageStats;

/**
 * Rule that blocks once tracked usage reaches limitMillis, optionally counted only in the hours
 * marked in additionalConfig.
 */
public class UsageLimitRestriction extends AppRule {

    private boolean active;
    /**
     * -1 means no limit; only this field is parceled, so active and usedMillis are recomputed on
     * each matches.
     */
    public long limitMillis = -1;
    private long usedMillis = -1;

    protected UsageLimitRestriction(Parcel in) {
        super(in);
        limitMillis = in.readLong();
    }

    public UsageLimitRestriction() {
    }

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        return String.format(context.getString(R.string.blocked_message),
                id, context.getString(R.string.dul));
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        // additionalConfig holds one character per hour of the day; an empty mask makes the rule
        // apply all day.
        active = TextUtils.isEmpty(additionalConfig) || additionalConfig.charAt(currentHour) == '1';
        if (active && limitMillis > -1) {
            if (TextUtils.isEmpty(additionalConfig)) {
                if (combinedPackages != null) {
                    // elapsed is added to the stored usage to include the running
                    // foreground session.
                    usedMillis = tracker.getPackageUsage(combinedPackages).timeInForeground + elapsed;
                } else if (checkTotal) {
                    usedMillis = tracker.getTotalTime(usageStats);
                    if (remainingPackages != null) {
                        UsageStats whiteListed = tracker.getDailyUsageForPackage(remainingPackages);
                        // The time of the rule's whitelisted apps is taken off the total so they
                        // do not count against the phone's limit.
                        usedMillis -= whiteListed.timeInForeground;
                    }
                } else {
                    usedMillis = usageStats.timeInForeground + elapsed;
                }
            } else {
                if (combinedPackages != null) {
                    // With an hour mask, usage is summed only over the marked hours rather than
                    // the whole day.
                    usedMillis = tracker.getPackageUsage(combinedPackages).usageFor(additionalConfig) + elapsed;
                } else if (checkTotal) {
                    usedMillis = tracker.getTotalTime(usageStats);
                    if (remainingPackages != null) {
                        UsageStats whiteListed = tracker.getDailyUsageForPackage(remainingPackages);
                        usedMillis -= whiteListed.timeInForeground;
                    }
                } else {
                    usedMillis = usageStats.usageFor(additionalConfig) + elapsed;
                }
            }
            // Blocks once usage reaches the limit; reaching it exactly counts as over.
            return usedMillis >= limitMillis;
        }
        return false;
    }

    @Override
    boolean hasLaunchLimit() {
        return false;
    }

    @Override
    boolean hasTimeLimit() {
        return true;
    }

    @Override
    void accumulateTime(long elapsed, AppLaunchTrackerService.LimitInfo limitInfo,
                        UsageStats usageStats, boolean checkTotal) {
        // Relies on active and usedMillis from the latest matches, so it must be called after
        // it.
        if (active && limitMillis != -1) {
            long waitTime = limitMillis - usedMillis;
            // Keeps the smallest remaining time across rules, with -1 meaning no limit recorded
            // yet.
            if (limitInfo.remaining == -1 || waitTime < limitInfo.remaining) {
                limitInfo.limit = limitMillis;
                limitInfo.remaining = waitTime;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(limitMillis);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new UsageLimitRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new UsageLimitRestriction[size];
        }
    };
}
