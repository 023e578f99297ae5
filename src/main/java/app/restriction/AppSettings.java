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
     * The profile's packages, each mapped to its installed_apps type (0 an app, 1 a website).
     */
    public HashMap<String, Integer> packageTypes;
    public boolean enabled;
    /**
     * The profile's name, the value of the profile column of its rules; the naming dialog writes
     * it and the store saves it.
     */
    public String profileName;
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
        packageTypes = packages;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileKey = profileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use profileName, replacing the packageName-based ones of AppProfile.
        return o instanceof AppSettings && TextUtils.equals(profileName, ((AppSettings) o).profileName);
    }

    @Override
    public int hashCode() {
        return profileName == null ? 0 : profileName.hashCode();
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
            packageTypes.put(pair[0],
                    pair.length == 1 ? 0 : Integer.valueOf(pair[1]));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(packageTypes);
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeString(profileName);
        dest.writeByte(addNewlyInstalledApps ? (byte) 1 : (byte) 0);
    }
}
