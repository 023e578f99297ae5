package app.restriction;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Extends {@link AppProfile} with a map of per-key limits.
 */
public class AppSettings extends AppProfile {

    public static final Parcelable.Creator<AppSettings> CREATOR =
            new Parcelable.Creator<AppSettings>() {
                @Override
                public AppSettings createFromParcel(Parcel source) {
                    return new AppSettings(source);
                }

                @Override
                public AppSettings[] newArray(int size) {
                    return new AppSettings[size];
                }
            };

    /**
     * The profile's packages, each mapped to its installed_apps type (0 an app, 1 a website). The
     * other map fields name this same map object.
     */
    public HashMap<String, Integer> limitsByKey;
    public HashMap<String, Integer> selectedPackages;
    public HashMap<String, Integer> packageTypes;
    public HashMap<String, Integer> domainCounts;
    public HashMap<String, Integer> iconSources;
    public HashMap<String, Integer> items;
    public boolean enabled;
    /**
     * The profile's name, the value of the profile column of its rules. setProfileName sets it
     * under all these names; the store saves name, which the naming dialog writes.
     */
    public String groupKey;
    public String name;
    public String profileName;
    public String title;
    public String profileId;
    /**
     * setProfileName sets it to the name too, but ModeAndProfileFragment then sets it to the
     * profile's package list: the dashboard rebuilds the profile's icons when it changes.
     */
    public String profileKey;
    public boolean addNewlyInstalledApps;

    public AppSettings() {
        setPackages(new HashMap<>(5));
    }

    public AppSettings(Context context) {
        super(context);
        setPackages(new HashMap<>(5));
    }

    protected AppSettings(Parcel in) {
        super(in);
        // Read after the base fields, in the order writeToParcel writes them.
        setPackages((HashMap<String, Integer>) in.readSerializable());
        // enabled travels as one byte; any nonzero value reads as true.
        enabled = in.readByte() != 0;
        setProfileName(in.readString());
        addNewlyInstalledApps = in.readByte() != 0;
    }

    private void setPackages(HashMap<String, Integer> packages) {
        limitsByKey = selectedPackages = packageTypes = domainCounts = iconSources = items = packages;
    }

    public void setProfileName(String profileName) {
        groupKey = name = this.profileName = title = profileId = profileKey = profileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use groupKey, replacing the packageName-based ones of AppProfile.
        return o instanceof AppSettings && TextUtils.equals(groupKey, ((AppSettings) o).groupKey);
    }

    @Override
    public int hashCode() {
        return groupKey == null ? 0 : groupKey.hashCode();
    }

    /**
     * Parses a comma-separated string of pipe-delimited entries
     * (e.g. {@code "key|value,..."}) into the limit map; a key without
     * a value maps to 0. The raw string is kept as the package name.
     */
    public void parseLimits(String serialised) {
        // Example: "a|5,b" gives {a=5, b=0}. A repeated key keeps its last value, pipes after the
        // second part are ignored, and split drops trailing empty tokens.
        packageName = serialised;
        String[] tokens = serialised.split(",");
        setPackages(new HashMap<>(tokens.length));

        for (String token : tokens) {
            String[] pair = token.split("\\|");
            // A non-numeric value makes Integer.valueOf throw NumberFormatException.
            limitsByKey.put(pair[0],
                    pair.length == 1 ? 0 : Integer.valueOf(pair[1]));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(limitsByKey);
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeString(name);
        dest.writeByte(addNewlyInstalledApps ? (byte) 1 : (byte) 0);
    }
}
