/*
 * Merges a package's rule records into per-type limits and turns those limits into display text.
 * Each addProfile call reads the record's type code and skips merging when the record's start time
 * is still ahead; otherwise it updates the matching limit and flag. The record is then appended to
 * profiles, and the getters format whatever has been merged so far. The text getters use the
 * labels, Context and formatter that only the Context constructor sets, so instances from the
 * no-arg or Parcel constructors lack them. Parceling carries the rules and identity fields, and
 * equality and hash follow packageName.
 */
package app.restriction;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.applock.FocusProfile;
import app.blocklist2.IntervalsLimitAdapter;
import app.ui.BaseCursorAdapter;
import app.util.ResetTimeFormatter;

import com.kidzoye.parentalcontrol.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the aggregated enforcement summary for a single package.
 * Scans all {@link FocusProfile} usages and keeps the strictest
 * constraint per time period.
 */
public class AppProfile implements Parcelable {

    /**
     * Copies come from the Parcel constructor, which does not run addProfile on the rules it
     * reads.
     */
    public static final Parcelable.Creator<AppProfile> CREATOR =
            new Parcelable.Creator<AppProfile>() {
                @Override
                public AppProfile createFromParcel(Parcel source) {
                    return new AppProfile(source);
                }

                @Override
                public AppProfile[] newArray(int size) {
                    return new AppProfile[size];
                }
            };

    /**
     * Serves as identity for equals and hashCode; parseLimits in AppSettings sets it to the raw
     * limit string.
     */
    public String packageName;
    public long installTime;
    /**
     * The rules of this app or profile.
     */
    public ArrayList<FocusProfile> profiles;
    /**
     * Written only by type "2" records. An active one overwrites it with its joined intervals,
     * while one that is off today sets the not-restricted label only if nothing is set yet.
     */
    public String statusMessage;
    public String appName;
    /** installed_apps type of the package: 0 an app, 1 a website. */
    public int packageType;
    /** Latest paused_until of the rules added; saving a rule writes it back. */
    public long pausedUntil;
    /** Text of the wait-for rule, set while rules are added. */
    public String waitText;

    // Limits found so far, -1 while unset
    private long nextDeadline = -1L;
    private long dailyTimeLimit = -1L;
    private long launchLimit = -1L;
    private long waitLaunches = -1L;
    /**
     * waitDuration takes the first field of a type "7" value, and waitLaunches takes the second
     * field of the same record.
     */
    private long waitDuration = -1L;
    /**
     * Unlike the other limits, the goal keeps the largest value seen.
     */
    private long goalValue = -1L;
    private long hourlyTimeLimit = -1L;
    private long hourlyLaunchLimit = -1L;

    // Flags for which constraint types are present: end (3), start (2), daily (1), launches (4),
    // wait (7), minutes (goal, 8), hourly (5), limit (hourly launches, 6)
    public boolean hasEndText;
    public boolean hasStartText;
    public boolean hasDaily;
    public boolean hasLaunches;
    public boolean hasWaitText;
    public boolean hasMinutesText;
    public boolean hasHourly;
    public boolean hasLimitText;

    // Availability checks
    private boolean hourlyTimeAvailable = true;
    private boolean hourlyLaunchAvailable = true;
    /**
     * Set by any enabled record that reaches the switch, whether or not it changed a limit. A type
     * "3" record also needs an end time in the future.
     */
    private boolean updated;

    private Context context;
    private ResetTimeFormatter formatter;
    private String notRestrictedToday;
    private String notRestrictedHourLabel;
    private String launchesFormat;
    private String dailyLabel;
    private String hourlyLabel;
    private String noIntervalLabel;
    private String waitFormat;
    private String goalFormat;

    /**
     * Leaves the Context, the formatter and all labels null, so the text getters depend on the
     * other constructor.
     */
    public AppProfile() {
        setProfiles(new ArrayList<>(3));
    }

    /**
     * Loads every label once; the getters and the type "2" and "7" branches use them.
     */
    public AppProfile(Context context) {
        this.context = context;
        this.formatter = ResetTimeFormatter.getInstance(context);

        notRestrictedToday = context.getString(R.string.not_restriced_today);
        notRestrictedHourLabel = context.getString(R.string.not_restriced_hour);
        launchesFormat = context.getString(R.string.launches);
        dailyLabel = context.getString(R.string.daily);
        hourlyLabel = context.getString(R.string.hourly);
        noIntervalLabel = context.getString(R.string.no_interval_selected);
        waitFormat = context.getString(R.string.wait_x_for_y);
        goalFormat = context.getString(R.string.goal_string);

        setProfiles(new ArrayList<>(3));
    }

    /**
     * Only the rules, packageName, installTime, appName, packageType and pausedUntil cross the
     * parcel, read in the order writeToParcel writes them. Limits, flags and labels start over.
     */
    protected AppProfile(Parcel in) {
        setProfiles(in.createTypedArrayList(FocusProfile.CREATOR));
        packageName = in.readString();
        installTime = in.readLong();
        appName = in.readString();
        packageType = in.readInt();
        pausedUntil = in.readLong();
    }

    private void setProfiles(ArrayList<FocusProfile> list) {
        profiles = list;
    }

    /**
     * Merges a single usage record, keeping the strictest limit.
     */
    public void addProfile(FocusProfile usage) {
        // Records with no type are dropped and not added to profiles.
        if (TextUtils.isEmpty(usage.type)) return;

        // startTime holds the rule's paused_until; the app keeps the latest one.
        if (usage.startTime > pausedUntil) {
            // This runs before the time check, so a rule that starts later still raises
            // pausedUntil.
            pausedUntil = usage.startTime;
        }

        // Records whose startTime is still ahead skip merging but are still added to profiles
        // below.
        if (usage.startTime < System.currentTimeMillis()) {
            Calendar cal = Calendar.getInstance();
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Subtracting 2 gives Monday 0, so
            // Wednesday 4 becomes 2, and Sunday's -1 is mapped to 6. activeDays is therefore read
            // Monday-first with seven entries.
            int dayIndex = cal.get(Calendar.DAY_OF_WEEK) - 2;
            if (dayIndex == -1) dayIndex = 6;

            // Only the codes "1" to "8" are matched; a record with any other code is appended
            // without merging.
            String type = usage.type;
            // The type code is read from usage.type and the value from motivationalText. A
            // non-numeric value makes parseLong throw NumberFormatException.
            switch (type) {
                // Keeps the smallest daily limit, and 0 passes the > -1 check, so a zero limit can
                // win. hasDaily is set for any enabled record, even one that is off today or has
                // no value.
                case "1":
                    if (usage.enabled) {
                        if (usage.activeDays[dayIndex]
                                && usage.motivationalText != null) {
                            long limit = Long.parseLong(usage.motivationalText);
                            if (limit > -1L && (dailyTimeLimit == -1L || limit < dailyTimeLimit)) {
                                dailyTimeLimit = limit;
                            }
                        }
                        hasDaily = true;
                        updated = true;
                    }
                    break;

                // Parsing and joining the intervals use the Context and label from the Context
                // constructor. hasStartText is set even for a record that is off today.
                case "2":
                    if (usage.enabled) {
                        if (usage.activeDays[dayIndex]) {
                            if (!TextUtils.isEmpty(usage.motivationalText)) {
                                ArrayList<IntervalsLimitAdapter.Interval> intervals = new ArrayList<>(5);
                                IntervalsLimitAdapter.parseIntervals(usage.motivationalText, intervals);
                                statusMessage = IntervalsLimitAdapter.joinIntervals(
                                        context, noIntervalLabel, intervals);
                            }
                        } else if (statusMessage == null) {
                            statusMessage = notRestrictedToday;
                        }
                        hasStartText = true;
                        updated = true;
                    }
                    break;

                case "3":
                    // There is no activeDays check here: the latest end time still in the future
                    // wins, so records ending at 1000 and 2000 ms leave 2000. An end time already
                    // past sets no flag.
                    if (usage.motivationalText != null && usage.enabled) {
                        long endTime = Long.parseLong(usage.motivationalText);
                        if (endTime > System.currentTimeMillis()) {
                            if (nextDeadline == -1L || endTime > nextDeadline) {
                                nextDeadline = endTime;
                            }
                            hasEndText = true;
                            updated = true;
                        }
                    }
                    break;

                case "4":
                    if (usage.enabled) {
                        if (usage.activeDays[dayIndex]
                                && usage.motivationalText != null) {
                            long limit = Long.parseLong(usage.motivationalText);
                            // Unlike the daily limit, a launch limit of 0 is skipped, and the
                            // smallest positive one is kept.
                            if (limit > 0 && (launchLimit == -1L || limit < launchLimit)) {
                                launchLimit = limit;
                            }
                        }
                        hasLaunches = true;
                        updated = true;
                    }
                    break;

                case "5":
                    if (usage.enabled) {
                        if (usage.activeDays[dayIndex]
                                && usage.motivationalText != null) {
                            long limit = Long.parseLong(usage.motivationalText);
                            if (limit > -1L) {
                                // Here pausedUntil is a per-hour mask read at HOUR_OF_DAY (0 to
                                // 23), so a non-empty value needs a character for the current
                                // hour. An empty value means every hour.
                                if (TextUtils.isEmpty(usage.pausedUntil)
                                        || usage.pausedUntil.charAt(
                                        Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) == '1') {
                                    if (hourlyTimeLimit == -1L || limit < hourlyTimeLimit) {
                                        hourlyTimeLimit = limit;
                                    } else {
                                        // The limit stays set in this branch, so clearing
                                        // availability does not change what getHourlyText shows.
                                        hourlyTimeAvailable = false;
                                    }
                                } else {
                                    // Marks an enabled record that is off this hour, so
                                    // getHourlyText shows the hourly label instead of the
                                    // daily one.
                                    hourlyTimeAvailable = false;
                                }
                            }
                        }
                        hasHourly = true;
                        updated = true;
                    }
                    break;

                case "6":
                    if (usage.enabled) {
                        if (usage.activeDays[dayIndex]
                                && usage.motivationalText != null) {
                            long limit = Long.parseLong(usage.motivationalText);
                            // Uses the same hour check as type "5", but a limit of 0 is skipped.
                            if (limit > 0) {
                                if (TextUtils.isEmpty(usage.pausedUntil)
                                        || usage.pausedUntil.charAt(
                                        Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) == '1') {
                                    if (hourlyLaunchLimit == -1L || limit < hourlyLaunchLimit) {
                                        hourlyLaunchLimit = limit;
                                    } else {
                                        hourlyLaunchAvailable = false;
                                    }
                                } else {
                                    hourlyLaunchAvailable = false;
                                }
                            }
                        }
                        hasLimitText = true;
                        updated = true;
                    }
                    break;

                case "7":
                    if (usage.enabled) {
                        if (usage.activeDays[dayIndex]
                                && usage.motivationalText != null) {
                            // The value has the form "first:second". For example, "300:5" sets
                            // waitDuration to 300 and waitLaunches to 5 when 300 is the smallest
                            // first field so far. A value with fewer than two parts throws
                            // ArrayIndexOutOfBoundsException.
                            String[] parts = usage.motivationalText.split(":");
                            long count = Long.parseLong(parts[0]);
                            long duration = Long.parseLong(parts[1]);
                            if (waitDuration == -1L || count < waitDuration) {
                                waitDuration = count;
                                waitLaunches = duration;
                            }
                        }
                        hasWaitText = true;
                        // Refreshed after every enabled type "7" record, so it holds the text for
                        // the pair merged so far.
                        waitText = getWaitText();
                        updated = true;
                    }
                    break;

                case "8":
                    if (usage.enabled) {
                        if (usage.activeDays[dayIndex]
                                && usage.motivationalText != null) {
                            String[] parts = usage.motivationalText.split(":");
                            // Only the first field is read, and the largest positive goal is kept.
                            long goal = Long.parseLong(parts[0]);
                            if (goal > 0 && (goalValue == -1 || goal > goalValue)) {
                                goalValue = goal;
                            }
                        }
                        hasMinutesText = true;
                        updated = true;
                    }
                    break;
            }
        }
        // Every record with a type is appended, including disabled ones and those not yet started.
        profiles.add(usage);
    }

    public String getEndText() {
        // Receives -1 when no future end time was merged.
        return formatter.formatBlockedUntil(nextDeadline);
    }

    public String getLaunchesText() {
        if (launchLimit != -1L) {
            // For example, a limit of 5 formats launchesFormat with 5 and appends the daily label.
            return String.format(launchesFormat, launchLimit) + " " + dailyLabel;
        }
        return notRestrictedToday;
    }

    public String getDailyText() {
        if (dailyTimeLimit != -1L) {
            return BaseCursorAdapter.formatDurationLong(dailyTimeLimit) + " " + dailyLabel;
        }
        return notRestrictedToday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMinutesText() {
        if (goalValue != -1L) {
            return String.format(goalFormat,
                    BaseCursorAdapter.formatDurationLong(Long.valueOf(goalValue)));
        }
        return notRestrictedToday;
    }

    @Override
    public boolean equals(Object o) {
        // Two profiles with null package names are equal, matching hashCode's 0 for null.
        return o instanceof AppProfile && TextUtils.equals(packageName, ((AppProfile) o).packageName);
    }

    public String getLimitText() {
        if (hourlyLaunchLimit != -1L) {
            return String.format(launchesFormat, hourlyLaunchLimit) + " " + hourlyLabel;
        }
        // hourlyLaunchAvailable only matters when no hourly launch limit was merged; in that case
        // it picks the hour label if an active record was off this hour.
        return hourlyLaunchAvailable ? notRestrictedToday : notRestrictedHourLabel;
    }

    public String getHourlyText() {
        if (hourlyTimeLimit != -1L) {
            return BaseCursorAdapter.formatDurationLong(hourlyTimeLimit) + " " + hourlyLabel;
        }
        // Makes the same choice as getLimitText, using hourlyTimeAvailable.
        return hourlyTimeAvailable ? notRestrictedToday : notRestrictedHourLabel;
    }

    public String getWaitText() {
        if (waitDuration != -1L) {
            // waitLaunches fills the first placeholder and waitDuration the second, both formatted
            // as durations.
            return String.format(waitFormat,
                    BaseCursorAdapter.formatDurationLong(Long.valueOf(waitLaunches)),
                    BaseCursorAdapter.formatDurationLong(Long.valueOf(waitDuration)));
        }
        return notRestrictedToday;
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * The joined intervals of the time-window rules (type "2").
     */
    public String getStartText() {
        return statusMessage;
    }

    /**
     * True once an enabled rule has been added.
     */
    public boolean isEnabled() {
        return updated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is what the Parcel constructor reads back, and AppSettings appends its
        // own fields after these.
        dest.writeTypedList(profiles);
        dest.writeString(packageName);
        dest.writeLong(installTime);
        dest.writeString(appName);
        dest.writeInt(packageType);
        dest.writeLong(pausedUntil);
    }
}
