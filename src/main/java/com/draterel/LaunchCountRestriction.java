package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.kidzoye.parentalcontrol.R;

import app.usage.UsageStats;
import app.util.ResetTimeFormatter;
import state.UsageTracker;

/**
 * Hourly number of launches (type "6"): blocks the launch after maxLaunches launches of the app,
 * its package group or site (or unlocks of the phone) in the current hour, in the hours
 * additionalConfig marks.
 */
public class LaunchCountRestriction extends AppRule {

    public int maxLaunches = -1;
    /**
     * The launch the latest matches found, the running one included; -1 when the rule did not
     * apply.
     */
    private int reached = -1;

    public LaunchCountRestriction() {
    }

    protected LaunchCountRestriction(Parcel in) {
        super(in);
        // The field is read after super's fields, in the order writeToParcel uses.
        maxLaunches = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(maxLaunches);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new LaunchCountRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new LaunchCountRestriction[size];
        }
    };

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        // The count starts again with the next hour.
        return String.format(context.getString(isDomain ? R.string.blocked_until_site_message
                        : R.string.blocked_until_message),
                id, ResetTimeFormatter.getInstance(context).formatDate(HourlyLimitRestriction.currentHourStart() + 3600000L));
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        // The value is reset first, so that countLaunch after a call that did not apply adds
        // nothing.
        reached = -1;
        // A negative maxLaunches turns the rule off. A value of 0 blocks every launch in the
        // active hours.
        if (maxLaunches < 0 || !isActiveHour(currentHour)) {
            return false;
        }
        // As a phone-wide rule the launches are the phone's own stats, that is the unlocks.
        UsageStats usage = checkTotal ? usageStats : usageOf(usageStats, tracker);
        // Example: with maxLaunches 5 and 5 launches finished this hour, reached is 6, so the
        // sixth launch is blocked.
        reached = tracker.getHourlyLaunchCount(usage) + 1;
        return reached > maxLaunches;
    }

    @Override
    boolean hasTimeLimit() {
        return false;
    }

    @Override
    boolean hasLaunchLimit() {
        return true;
    }

    @Override
    void countLaunch(UsageStats usageStats, AppLaunchTrackerService.UsageCounts counts, boolean checkTotal) {
        if (reached != -1) {
            keepClosest(counts, reached, maxLaunches);
        }
    }
}
