/*
 * Blocks an app or site during daily clock windows, each stored as a start and end minute of the
 * day (0 to 1439). parseSchedule fills the window list from a text schedule. matches ignores usage
 * and only asks isBlockedNow, and getBlockMessage shows the end minute that getBlockedUntil finds
 * for the window now in force. A window whose end is before its start wraps past midnight. The
 * list is written to the parcel after the superclass fields and read back in that same order.
 */
package com.draterel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kidzoye.parentalcontrol.R;

import app.util.ResetTimeFormatter;
import state.UsageTracker;
import app.usage.UsageStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

public class ScheduleRestriction extends AppRule {

    /**
     * Null until parseSchedule runs or a parcel supplies a list; while it is null the rule never
     * blocks and getBlockedUntil returns -1.
     */
    private ArrayList<TimeWindow> windows;

    protected ScheduleRestriction(Parcel in) {
        super(in);
        windows = in.createTypedArrayList(TimeWindow.CREATOR);
    }

    public ScheduleRestriction() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(windows);
    }

    public static final Parcelable.Creator<AppRule> CREATOR = new Parcelable.Creator<AppRule>() {
        @Override
        public AppRule createFromParcel(Parcel in) {
            return new ScheduleRestriction(in);
        }

        @Override
        public AppRule[] newArray(int size) {
            return new ScheduleRestriction[size];
        }
    };

    /**
     * Minute of the day in the device's default time zone, e.g. 14:05 gives 14*60+5 = 845.
     */
    private long currentMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    @Override
    public String getBlockMessage(Context context, String id, boolean isDomain) {
        ResetTimeFormatter resetTimeFormatter = ResetTimeFormatter.getInstance(context);
        return String.format(isDomain ? context.getString(R.string.blocked_until_site_message) :
                        context.getString(R.string.blocked_until_message),
                        id, resetTimeFormatter.formatMinuteOfDay(getBlockedUntil()));
    }

    @Override
    boolean matches(UsageStats usageStats, int currentHour, UsageTracker tracker, long elapsed,
                    boolean checkTotal, UsageTracker.ForegroundApp foregroundApp) {
        return isBlockedNow();
    }

    @Override
    boolean hasLaunchLimit() {
        return false;
    }

    @Override
    boolean hasTimeLimit() {
        return false;
    }

    /**
     * Returns the end minute of the first window covering the current minute, using the same tests
     * as isBlockedNow. E.g. window 22:00 to 07:00 (1320, 420) at 23:30 (1410) fails both checks
     * and returns 420, while at 12:00 (720) the minute lies between end and start and the window
     * is skipped. The end minute itself still counts as covered.
     */
    public long getBlockedUntil() {
        if (windows != null) {
            long currentMinuteOfDay = currentMinuteOfDay();
            for (TimeWindow window : windows) {
                if (currentMinuteOfDay >= window.startMinute && currentMinuteOfDay <= window.endMinute) {
                    return window.endMinute;
                } else if (window.endMinute > window.startMinute ||
                        (currentMinuteOfDay < window.startMinute && currentMinuteOfDay > window.endMinute)) {
                    // Normal windows that missed the range check, and wrapped windows whose gap
                    // holds the current minute, do not cover it. A window whose start equals its
                    // end never takes this branch, so it covers every minute.
                    continue;
                }
                // Overnight window (end before start) that covers the current minute
                return window.endMinute;
            }
        }
        return -1;
    }


    public boolean isBlockedNow() {
        if (windows != null) {
            long currentMinuteOfDay = currentMinuteOfDay();
            for (TimeWindow window : windows) {
                if (currentMinuteOfDay >= window.startMinute && currentMinuteOfDay <= window.endMinute) {
                    return true;
                } else if (window.endMinute > window.startMinute ||
                        (currentMinuteOfDay < window.startMinute && currentMinuteOfDay > window.endMinute)) {
                    continue;
                }
                // Overnight window (end before start) that covers the current minute
                return true;
            }
        }
        return false;
    }

    /**
     * Expects entries such as "08:30|12:00" joined by "!", which gives a window from 510 to 720.
     * New windows are appended to any already held, and an empty or null string changes nothing.
     */
    public void parseSchedule(String scheduleString) {
        if (!TextUtils.isEmpty(scheduleString)) {
            String[] scheduleArray = scheduleString.split("!");
            if (windows == null) {
                windows = new ArrayList<>(scheduleArray.length);
            }
            for (String aScheduleArray : scheduleArray) {
                String[] bothTimes = aScheduleArray.split(Pattern.quote("|"));
                String[] startTime = bothTimes[0].split(":");
                String[] endTime = bothTimes[1].split(":");

                TimeWindow timeWindow = new TimeWindow();
                timeWindow.startMinute = Integer.parseInt(startTime[0]) * 60 + Integer.parseInt(startTime[1]);
                timeWindow.endMinute = Integer.parseInt(endTime[0]) * 60 + Integer.parseInt(endTime[1]);
                windows.add(timeWindow);
            }
        }
    }
}
