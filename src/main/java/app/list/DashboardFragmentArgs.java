/*
 * Reads navigation arguments from a Bundle into a private map and serves them through typed
 * getters, with value-based equals, hashCode and toString. fromBundle is the only way to build an
 * instance. It requires target_fragment and fills every other key with a default: 0 for the ints,
 * 0L for the longs and the text "null" for package_name. Because of this, every instance holds all
 * eight keys.
 */
package app.list;

import android.os.Bundle;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class DashboardFragmentArgs {
    /**
     * Keyed by the bundle key names and holding boxed Integer, Long and String values; the getters
     * cast them back, so each key must keep the boxed type fromBundle gave it.
     */
    private final HashMap values;

    @SuppressWarnings("unchecked")
    private DashboardFragmentArgs() {
        this.values = new HashMap();
    }

    @SuppressWarnings("unchecked")
    public static DashboardFragmentArgs fromBundle(Bundle bundle) {
        DashboardFragmentArgs __result = new DashboardFragmentArgs();
        // Sets the class loader the bundle uses when it unparcels its contents, before any value
        // is read.
        bundle.setClassLoader(DashboardFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("target_fragment")) {
            int targetFragment;
            targetFragment = bundle.getInt("target_fragment");
            __result.values.put("target_fragment", targetFragment);
        } else {
            // target_fragment has no default, so a bundle without it is rejected here instead of
            // yielding a made-up value.
            throw new IllegalArgumentException(
                    "Required argument \"target_fragment\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("filter_type")) {
            int filterType;
            filterType = bundle.getInt("filter_type");
            __result.values.put("filter_type", filterType);
        } else {
            // Absent optional ints become 0, so the getters can unbox without a null check.
            __result.values.put("filter_type", 0);
        }
        if (bundle.containsKey("package_type")) {
            int packageType;
            packageType = bundle.getInt("package_type");
            __result.values.put("package_type", packageType);
        } else {
            __result.values.put("package_type", 0);
        }
        if (bundle.containsKey("diff_day")) {
            int diffDay;
            diffDay = bundle.getInt("diff_day");
            __result.values.put("diff_day", diffDay);
        } else {
            __result.values.put("diff_day", 0);
        }
        if (bundle.containsKey("value_to_add")) {
            int valueToAdd;
            valueToAdd = bundle.getInt("value_to_add");
            __result.values.put("value_to_add", valueToAdd);
        } else {
            __result.values.put("value_to_add", 0);
        }
        if (bundle.containsKey("calender_start")) {
            long calenderStart;
            calenderStart = bundle.getLong("calender_start");
            __result.values.put("calender_start", calenderStart);
        } else {
            // The default is 0L, not 0, because getCalenderStart casts to long: a boxed Integer
            // would fail that cast with ClassCastException.
            __result.values.put("calender_start", 0L);
        }
        if (bundle.containsKey("calender_end")) {
            long calenderEnd;
            calenderEnd = bundle.getLong("calender_end");
            __result.values.put("calender_end", calenderEnd);
        } else {
            __result.values.put("calender_end", 0L);
        }
        if (bundle.containsKey("package_name")) {
            String packageName;
            packageName = bundle.getString("package_name");
            // A key that is present but null is an error, while an absent key yields the
            // four-character text "null". Either way getPackageName never returns a null
            // reference.
            if (packageName == null) {
                throw new IllegalArgumentException(
                        "Argument \"package_name\" is marked as non-null but was passed a null"
                                + " value.");
            }
            __result.values.put("package_name", packageName);
        } else {
            __result.values.put("package_name", "null");
        }
        return __result;
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public long getCalenderEnd() {
        // Unboxes the stored Long; this cannot see null because fromBundle always fills the key.
        return (long) values.get("calender_end");
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public long getCalenderStart() {
        return (long) values.get("calender_start");
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public int getDiffDay() {
        return (int) values.get("diff_day");
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public int getFilterType() {
        return (int) values.get("filter_type");
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        DashboardFragmentArgs that = (DashboardFragmentArgs) object;
        if (values.containsKey("target_fragment") != that.values.containsKey("target_fragment")) {
            return false;
        }
        if (getTargetFragment() != that.getTargetFragment()) {
            return false;
        }
        if (values.containsKey("filter_type") != that.values.containsKey("filter_type")) {
            return false;
        }
        if (getFilterType() != that.getFilterType()) {
            return false;
        }
        if (values.containsKey("package_type") != that.values.containsKey("package_type")) {
            return false;
        }
        if (getPackageType() != that.getPackageType()) {
            return false;
        }
        if (values.containsKey("diff_day") != that.values.containsKey("diff_day")) {
            return false;
        }
        if (getDiffDay() != that.getDiffDay()) {
            return false;
        }
        if (values.containsKey("value_to_add") != that.values.containsKey("value_to_add")) {
            return false;
        }
        if (getValueToAdd() != that.getValueToAdd()) {
            return false;
        }
        if (values.containsKey("calender_start") != that.values.containsKey("calender_start")) {
            return false;
        }
        if (getCalenderStart() != that.getCalenderStart()) {
            return false;
        }
        if (values.containsKey("calender_end") != that.values.containsKey("calender_end")) {
            return false;
        }
        if (getCalenderEnd() != that.getCalenderEnd()) {
            return false;
        }
        if (values.containsKey("package_name") != that.values.containsKey("package_name")) {
            return false;
        }
        if (getPackageName() != null ? !getPackageName().equals(that.getPackageName())
                : that.getPackageName() != null) {
            return false;
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public String getPackageName() {
        return (String) values.get("package_name");
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public int getPackageType() {
        return (int) values.get("package_type");
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public int getTargetFragment() {
        return (int) values.get("target_fragment");
    }

    @Override
    public int hashCode() {
        // Combines the same eight fields that equals compares, multiplying by 31 at each step, so
        // equal objects hash alike. Each long is folded to int as its high 32 bits XOR its low 32
        // bits; for example, 0L contributes 0.
        int result = 1;
        result = 31 * result + getTargetFragment();
        result = 31 * result + getFilterType();
        result = 31 * result + getPackageType();
        result = 31 * result + getDiffDay();
        result = 31 * result + getValueToAdd();
        result = 31 * result + (int) (getCalenderStart() ^ (getCalenderStart() >>> 32));
        result = 31 * result + (int) (getCalenderEnd() ^ (getCalenderEnd() >>> 32));
        result = 31 * result + (getPackageName() != null ? getPackageName().hashCode() : 0);
        return result;
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public int getValueToAdd() {
        return (int) values.get("value_to_add");
    }

    @Override
    public String toString() {
        return "DashboardFragmentArgs{"
                + "targetFragment=" + getTargetFragment()
                + ", filterType=" + getFilterType()
                + ", packageType=" + getPackageType()
                + ", diffDay=" + getDiffDay()
                + ", valueToAdd=" + getValueToAdd()
                + ", calenderStart=" + getCalenderStart()
                + ", calenderEnd=" + getCalenderEnd()
                + ", packageName=" + getPackageName()
                + "}";
    }
}
