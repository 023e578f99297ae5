package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.kidzoye.parentalcontrol.R;

import app.usage.UsageStats;
import app.util.ResetTimeFormatter;
import state.UsageTracker;

/**
 * Off time (type "7"): after allowanceMillis of use the app or site is blocked for durationMillis.
 * The use is counted in totalTime by UsageTracker, which also gives back part of it for the time
 * spent away; both totalTime and startedAt are stored in the rule's row (updateUsageTime).
 */
public class TimeAllowanceRestriction extends AppRule {

    /**
     * Use allowed before the off time.
     */
    public long allowanceMillis = -1;
    /**
     * Length of the off time.
     */
    public long durationMillis;
    /**
     * Start of the running off time, or -1 while the allowance is not used up.
     */
    public long startedAt = -1;
    /**
     * Use counted so far, without the running session.
     */
    public long totalTime;
    /**
     * Start of the running session of one of the rule's apps (set by UsageTracker.stopUsage).
     */
    public long resumedAt = System.currentTimeMillis();

    public TimeAllowanceRestriction() {
    }

    protected TimeAllowanceRestriction(Parcel in) {
        super(in);
        // The order must match writeToParcel: allowance, duration, startedAt, totalTime.
        allowanceMillis = in.readLong();
        durationMillis = in.readLong();
        startedAt = in.readLong();
        totalTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(allowanceMillis);
        dest.writeLong(durationMillis);
        dest.writeLong(startedAt);
        dest.writeLong(totalTime);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new TimeAllowanceRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new TimeAllowanceRestriction[size];
        }
    };

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        return String.format(context.getString(isDomain ? R.string.blocked_until_site_message
                        : R.string.blocked_until_message),
                id, ResetTimeFormatter.getInstance(context).formatDate(startedAt + durationMillis));
    }

    private long used() {
        // Limited at 0 so that a resumedAt in the future, after the clock is set back, cannot
        // lower the use.
        return totalTime + Math.max(0, System.currentTimeMillis() - resumedAt);
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        long now = System.currentTimeMillis();
        // Example: an off time started at 10:00 with a 30 min duration blocks until 10:30; the
        // first check after that resets the rule.
        if (startedAt != -1) {
            if (now < startedAt + durationMillis) {
                return true;
            }
            // The off time is over: a new allowance starts with this session.
            startedAt = -1;
            totalTime = 0;
            resumedAt = now;
        }
        // An allowance of -1 turns the limit off; 0 starts the off time at once.
        if (allowanceMillis > -1 && used() >= allowanceMillis) {
            // The off time starts now; UsageTracker stores it when the session is recorded.
            startedAt = now;
            return true;
        }
        return false;
    }

    @Override
    boolean hasTimeLimit() {
        return true;
    }

    @Override
    boolean hasLaunchLimit() {
        return false;
    }

    @Override
    void accumulateTime(long elapsed, AppLaunchTrackerService.LimitInfo limitInfo,
                        UsageStats usageStats, boolean checkTotal) {
        if (startedAt == -1 && allowanceMillis > -1) {
            // Only counts while no off time runs. Example: 60 min allowed and 45 used leave 15
            // min.
            keepEarliest(limitInfo, allowanceMillis, allowanceMillis - used());
        }
    }
}
