package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kidzoye.parentalcontrol.R;

import app.usage.UsageStats;
import state.UsageTracker;

/**
 * Number of launches (type "4"): blocks the launch after maxItems launches of the app, its
 * package group or site in the day (in the hours additionalConfig marks). As a phone-wide rule it
 * counts screen unlocks.
 */
public class ItemCountRestriction extends AppRule {

    public int maxItems = -1;
    /**
     * The launch (or unlock) the latest matches found, the running one included; -1 when the rule
     * did not apply.
     */
    private int reached = -1;
    private boolean phone;

    public ItemCountRestriction() {
    }

    protected ItemCountRestriction(Parcel in) {
        super(in);
        // The field is read after super's fields, in the order writeToParcel uses.
        maxItems = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(maxItems);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new ItemCountRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new ItemCountRestriction[size];
        }
    };

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        return String.format(context.getString(R.string.blocked_message), id,
                context.getString(phone ? R.string.reason_daily_unlocks : R.string.reason_daily_launches, maxItems));
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        reached = -1;
        // phone is set before the early return, so getBlockMessage always uses the mode of the
        // latest call.
        phone = checkTotal;
        // A negative maxItems turns the rule off. A maxItems of 0 blocks the first launch.
        if (maxItems < 0 || !isActiveHour(currentHour)) {
            return false;
        }
        UsageStats usage = checkTotal ? usageStats : usageOf(usageStats, tracker);
        // The stored counts hold the finished sessions; the running one is the next.
        if (TextUtils.isEmpty(additionalConfig)) {
            // Example: with maxItems 3 and 3 finished launches, reached is 4 > 3, so the fourth
            // launch is blocked.
            reached = tracker.getLaunchCount(usage) + 1;
        } else {
            // A non-empty additionalConfig counts only the launches in the hours it marks.
            reached = usage.launchesFor(additionalConfig) + 1;
        }
        return reached > maxItems;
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
            // Only applies after a call to matches that reached the count, so a rule that did not
            // apply adds nothing.
            keepClosest(counts, reached, maxItems);
        }
    }
}
