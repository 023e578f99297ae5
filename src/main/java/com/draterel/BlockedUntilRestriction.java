package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.kidzoye.parentalcontrol.R;

import app.usage.UsageStats;
import app.util.ResetTimeFormatter;
import state.UsageTracker;

/**
 * Keep away (type "3"): blocks the app or site until a fixed time.
 */
public class BlockedUntilRestriction extends AppRule {

    /**
     * Epoch millis the block ends at.
     */
    public long blockedUntil;

    public BlockedUntilRestriction() {
    }

    protected BlockedUntilRestriction(Parcel in) {
        super(in);
        // The field is read after super's fields, in the same order writeToParcel writes them.
        blockedUntil = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(blockedUntil);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new BlockedUntilRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new BlockedUntilRestriction[size];
        }
    };

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        return String.format(context.getString(isDomain ? R.string.blocked_until_site_message
                        : R.string.blocked_until_message),
                id, ResetTimeFormatter.getInstance(context).formatDate(blockedUntil));
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        // This follows the wall clock. A blockedUntil of 0 or any past time never matches, and the
        // rule is not removed when its time has passed.
        return System.currentTimeMillis() < blockedUntil;
    }

    @Override
    boolean hasTimeLimit() {
        // The rule adds no countdown or launch count to the limit info.
        return false;
    }

    @Override
    boolean hasLaunchLimit() {
        return false;
    }
}
