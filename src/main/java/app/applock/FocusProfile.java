/*
 * Holds one block rule as a mutable value: the app, the kind of rule (type) with its config
 * string, seven active-day flags, and options such as pausing, combined usage and a whitelisted
 * package. It moves between components as a Parcelable, whose reading constructor takes fields in
 * exactly the order writeToParcel writes them. clone gives an independent copy of the day flags,
 * while the copy constructor shares them.
 */
package app.applock;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class FocusProfile implements Parcelable, Cloneable {

    public String appName;
    public String motivationalText;
    public boolean enabled;
    public boolean blockLaunch;
    public boolean blockNotification;
    /** The rule's type code ("1" to "9"). */
    public String type;

    public String config;
    public boolean[] activeDays;
    public int profile;
    public boolean combineUsage;
    public boolean addNewlyInstalledApps;
    public String whiteListedPackage;
    public boolean hidePauseButton;
    public String pausedUntil;
    public String additionalConfig;
    public long totalTime;
    public long startTime;
    public String hourlyDump;
    public String configName;

    /**
     * Starts with the first five days active and the last two off, with launch blocking on.
     */
    public FocusProfile(String type) {
        activeDays = new boolean[]{true, true, true, true, true, false, false};
        this.type = type;
        blockLaunch = true;
        enabled = true;
    }

    /**
     * Starts with all seven days inactive, with launch blocking on.
     */
    public FocusProfile(boolean config, String type) {
        activeDays = new boolean[7];
        this.type = type;
        blockLaunch = true;
        enabled = true;
    }

    /**
     * The new profile shares the source's activeDays array, so changing a day in either changes
     * both; clone gives a separate array.
     */
    public FocusProfile(FocusProfile tempProfile) {
        appName = tempProfile.appName;
        motivationalText = tempProfile.motivationalText;
        enabled = tempProfile.enabled;
        blockLaunch = tempProfile.blockLaunch;
        blockNotification = tempProfile.blockNotification;
        type = tempProfile.type;
        config = tempProfile.config;
        activeDays = tempProfile.activeDays;
        profile = tempProfile.profile;
        hourlyDump = tempProfile.hourlyDump;
        combineUsage = tempProfile.combineUsage;
        addNewlyInstalledApps = tempProfile.addNewlyInstalledApps;
        whiteListedPackage = tempProfile.whiteListedPackage;
        hidePauseButton = tempProfile.hidePauseButton;
        pausedUntil = tempProfile.pausedUntil;
        additionalConfig = tempProfile.additionalConfig;
        totalTime = tempProfile.totalTime;
        startTime = tempProfile.startTime;
        configName = tempProfile.configName;
    }

    /**
     * Must read in the same order as writeToParcel, which writes hourlyDump last after configName;
     * reordering only one side shifts every field read after the change.
     */
    protected FocusProfile(Parcel in) {
        appName = in.readString();
        motivationalText = in.readString();
        enabled = in.readByte() != 0;
        blockLaunch = in.readByte() != 0;
        blockNotification = in.readByte() != 0;
        type = in.readString();
        config = in.readString();
        activeDays = in.createBooleanArray();
        profile = in.readInt();
        combineUsage = in.readByte() != 0;
        addNewlyInstalledApps = in.readByte() != 0;
        whiteListedPackage = in.readString();
        hidePauseButton = in.readByte() != 0;
        pausedUntil = in.readString();
        additionalConfig = in.readString();
        totalTime = in.readLong();
        startTime = in.readLong();
        configName = in.readString();
        hourlyDump = in.readString();
    }

    /**
     * False when every flag is off; an empty array also gives false.
     */
    boolean hasActiveDay() {
        for (boolean activeDay : activeDays) {
            if (activeDay) return true;
        }
        return false;
    }

    @Override
    public Object clone() {
        FocusProfile tempProfile;
        try {
            // super.clone copies every field as is, so only the mutable activeDays array needs the
            // separate copy below; as the class implements Cloneable, this call does not throw.
            tempProfile = (FocusProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            tempProfile = new FocusProfile(this);
        }
        // copyOf always yields length 7, padding with false or cutting off extra entries.
        tempProfile.activeDays = Arrays.copyOf(activeDays, 7);
        return tempProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(motivationalText);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (blockLaunch ? 1 : 0));
        dest.writeByte((byte) (blockNotification ? 1 : 0));
        dest.writeString(type);
        dest.writeString(config);
        dest.writeBooleanArray(activeDays);
        dest.writeInt(profile);
        dest.writeByte((byte) (combineUsage ? 1 : 0));
        dest.writeByte((byte) (addNewlyInstalledApps ? 1 : 0));
        dest.writeString(whiteListedPackage);
        dest.writeByte((byte) (hidePauseButton ? 1 : 0));
        dest.writeString(pausedUntil);
        dest.writeString(additionalConfig);
        dest.writeLong(totalTime);
        dest.writeLong(startTime);
        dest.writeString(configName);
        dest.writeString(hourlyDump);
    }

    public static final Creator<FocusProfile> CREATOR = new Creator<FocusProfile>() {
        @Override
        public FocusProfile createFromParcel(Parcel in) {
            return new FocusProfile(in);
        }

        @Override
        public FocusProfile[] newArray(int size) {
            return new FocusProfile[size];
        }
    };
}
