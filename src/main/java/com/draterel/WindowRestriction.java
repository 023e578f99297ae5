package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kidzoye.parentalcontrol.R;

import app.usage.UsageStats;
import state.UsageTracker;

/**
 * Goal (type "8"): the app, site or phone stays blocked until the goal apps (whiteList) were used
 * for windowMillis today, counted in the hours additionalConfig marks.
 */
public class WindowRestriction extends AppRule {

    public long windowMillis = -1;

    public WindowRestriction() {
    }

    protected WindowRestriction(Parcel in) {
        super(in);
        windowMillis = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(windowMillis);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new WindowRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new WindowRestriction[size];
        }
    };

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        return String.format(context.getString(R.string.blocked_message), id,
                context.getString(R.string.reason_goal, windowMillis / 60000));
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        // remainingPackages is the group loadBlockIndex keeps counting in memory; it is the goal
        // list unless all goal apps are in the global whitelist.
        String goalApps = !TextUtils.isEmpty(remainingPackages) ? remainingPackages : whiteList;
        // Without goal apps, with a negative windowMillis or outside the marked hours, nothing is
        // blocked.
        if (windowMillis < 0 || TextUtils.isEmpty(goalApps) || !isActiveHour(currentHour)) {
            return false;
        }
        UsageStats goal = tracker.getDailyUsageForPackage(goalApps);
        // The block lifts for the rest of the day once the goal apps' use reaches windowMillis.
        return goal.usageFor(additionalConfig) < windowMillis;
    }

    @Override
    boolean hasTimeLimit() {
        return false;
    }

    @Override
    boolean hasLaunchLimit() {
        return false;
    }
}
