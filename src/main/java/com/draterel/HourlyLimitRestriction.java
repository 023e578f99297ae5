package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.kidzoye.parentalcontrol.R;

import app.usage.UsageStats;
import app.util.ResetTimeFormatter;
import state.UsageTracker;

import java.util.Calendar;

/**
 * Hourly time (type "5"): blocks for the rest of the hour once the app, its package group or the
 * phone was used for hourlyLimitMillis in the current hour, in the hours additionalConfig marks.
 */
public class HourlyLimitRestriction extends AppRule {

    public long hourlyLimitMillis = -1;
    /**
     * Use in the current hour found by the latest matches; -1 when the rule did not apply.
     */
    private long usedThisHour = -1;

    public HourlyLimitRestriction() {
    }

    protected HourlyLimitRestriction(Parcel in) {
        super(in);
        // The field is read after super's fields, in the order writeToParcel uses. usedThisHour is
        // not written to the parcel and is always -1 after reading.
        hourlyLimitMillis = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(hourlyLimitMillis);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new HourlyLimitRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new HourlyLimitRestriction[size];
        }
    };

    /**
     * Start of the current hour in the local time zone, for example 14:37:12.500 gives
     * 14:00:00.000.
     */
    static long currentHourStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Use of the current hour including the running session, which started at hourlyStartTime.
     */
    static long runningHourTime(UsageStats usage) {
        long now = System.currentTimeMillis();
        long hourStart = currentHourStart();
        // Example: at 14:30, a session that started at 13:50 gives 30 min and ignores
        // hourlyTimeInForeground.
        if (usage.hourlyStartTime < hourStart) {
            // The session began before this hour, so all of this hour so far is use.
            return now - hourStart;
        }
        // Example: 10 min already stored and a session started at 14:20 gives 10 + 10 = 20 min at
        // 14:30.
        return usage.hourlyTimeInForeground + (now - usage.hourlyStartTime);
    }

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        return String.format(context.getString(isDomain ? R.string.blocked_until_site_message
                        : R.string.blocked_until_message),
                id, ResetTimeFormatter.getInstance(context).formatDate(currentHourStart() + 3600000L));
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        // The value is reset first, so that accumulateTime after a call that did not apply adds
        // nothing.
        usedThisHour = -1;
        // A negative limit turns the rule off. A limit of 0 blocks as soon as the rule applies.
        if (hourlyLimitMillis < 0 || !isActiveHour(currentHour)) {
            return false;
        }
        if (checkTotal) {
            // The phone's hour without the excluded apps and the rule's whitelisted apps.
            usedThisHour = tracker.getHourlyTotalTime(usageStats);
            if (remainingPackages != null) {
                // The use of the whitelisted apps this hour comes off the phone's total.
                usedThisHour -= tracker.getHourlyUsageForPackage(remainingPackages).hourlyTimeInForeground;
            }
        } else {
            usedThisHour = runningHourTime(usageOf(usageStats, tracker));
        }
        return usedThisHour >= hourlyLimitMillis;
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
        if (usedThisHour != -1) {
            // Time left is limit minus use. Example: 15 min limit and 12 min used leave 3 min, or
            // less than zero once the limit is passed.
            keepEarliest(limitInfo, hourlyLimitMillis, hourlyLimitMillis - usedThisHour);
        }
    }
}
