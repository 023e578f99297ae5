package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kidzoye.parentalcontrol.R;

import state.UsageTracker;
import usage.UsageStats;

/**
 * Rule that blocks once tracked usage reaches limitMillis, optionally counted only on the days in
 * dayMask.
 */
public class UsageLimitRestriction extends AppRule {

    private boolean active;
    /**
     * -1 means no limit; only this field is parceled, so active and startMillis are recomputed on
     * each evaluate.
     */
    public long limitMillis = -1;
    private long startMillis = -1;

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
    boolean evaluate(UsageStats usageStats, int currentDay, UsageTracker tracker, long elapsedRealtime,
                      boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        // dayMask holds one character per day indexed by currentDay; an empty mask makes the rule
        // apply every day.
        active = TextUtils.isEmpty(dayMask) || dayMask.charAt(currentDay) == '1';
        if (active && limitMillis > -1) {
            if (TextUtils.isEmpty(dayMask)) {
                if (packageName != null) {
                    // elapsedRealtime is added to the stored usage to include the running
                    // foreground session.
                    startMillis = tracker.getPackageUsage(packageName).dailyUsage + elapsedRealtime;
                } else if (checkTotal) {
                    startMillis = tracker.getTotalTime(usageStats);
                    if (domain != null) {
                        UsageStats website = tracker.getDailyUsageForPackage(domain);
                        // The domain's own time is taken off the total so the site does not count
                        // against itself.
                        startMillis -= website.dailyUsage;
                    }
                } else {
                    startMillis = usageStats.dailyUsage + elapsedRealtime;
                }
            } else {
                if (packageName != null) {
                    // With a day mask, usage is summed only over the marked days rather than just
                    // today.
                    startMillis = tracker.getPackageUsage(packageName).getUsageForDays(dayMask) + elapsedRealtime;
                } else if (checkTotal) {
                    startMillis = tracker.getTotalTime(usageStats);
                    if (domain != null) {
                        UsageStats website = tracker.getDailyUsageForPackage(domain);
                        startMillis -= website.dailyUsage;
                    }
                } else {
                    startMillis = usageStats.getUsageForDays(dayMask) + elapsedRealtime;
                }
            }
            // Blocks once usage reaches the limit; reaching it exactly counts as over.
            return startMillis >= limitMillis;
        }
        return false;
    }

    @Override
    boolean isExempt() {
        return false;
    }

    @Override
    boolean tracksUsage() {
        return true;
    }

    @Override
    void updateEarliestLimit(long currentTime, AppLaunchTrackerService.LimitInfo limitInfo,
                             UsageStats usageStats, boolean checkTotal) {
        // Relies on active and startMillis from the latest evaluate, so it must be called after
        // it.
        if (active && limitMillis != -1) {
            long waitTime = limitMillis - startMillis;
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
