/*
 * Builds navigation directions for action R.id.dl, carrying a target fragment and optional report
 * filters. toTargetFragment sets the required target. The chained setters add entries to a map,
 * and getArguments turns the map into a Bundle with 0 for each missing number and the text "null"
 * for a missing package name. The typed getters, equals, hashCode and toString read the map
 * directly. Two actions are equal only when the same keys are set with the same values.
 */
package com.draterel.home.fragments;

import android.os.Bundle;

import com.kidzoye.parentalcontrol.R;

import java.util.HashMap;

import androidx.navigation.NavDirections;

public class ReportDirections {
    /**
     * The only way to create an action, since the constructor is private; every action therefore
     * starts with target_fragment set.
     */
    public static TargetFragmentAction toTargetFragment(int targetFragment) {
        return new TargetFragmentAction(targetFragment);
    }

    public static class TargetFragmentAction implements NavDirections {
        /**
         * Holds only the values set so far. getArguments() fills in defaults for the rest.
         */
        private final HashMap arguments = new HashMap();

        private TargetFragmentAction(int targetFragment) {
            arguments.put("target_fragment", targetFragment);
        }

        /**
         * Each setter stores a boxed value and returns this for chaining, e.g.
         * toTargetFragment(2).setFilterType(1).setDiffDay(3).
         */
        public TargetFragmentAction setFilterType(int filterType) {
            arguments.put("filter_type", filterType);
            return this;
        }

        public TargetFragmentAction setPackageType(int packageType) {
            arguments.put("package_type", packageType);
            return this;
        }

        public TargetFragmentAction setDiffDay(int diffDay) {
            arguments.put("diff_day", diffDay);
            return this;
        }

        /**
         * Calling a setter again replaces the earlier value for its key.
         */
        public TargetFragmentAction setValueToAdd(int valueToAdd) {
            arguments.put("value_to_add", valueToAdd);
            return this;
        }

        /**
         * Stored as a boxed Long; getArguments and getCalenderStart unbox it back to long.
         */
        public TargetFragmentAction setCalenderStart(long calenderStart) {
            arguments.put("calender_start", calenderStart);
            return this;
        }

        public TargetFragmentAction setCalenderEnd(long calenderEnd) {
            arguments.put("calender_end", calenderEnd);
            return this;
        }

        public TargetFragmentAction setPackageName(String packageName) {
            // Nulls are rejected; when no name is set, getArguments writes the text "null" in its
            // place.
            if (packageName == null) {
                throw new IllegalArgumentException("Argument \"package_name\" is marked as non-null but was passed a null value.");
            }
            arguments.put("package_name", packageName);
            return this;
        }

        @Override
        public int getActionId() {
            // Every instance uses the same action id; equals and hashCode still include it.
            return R.id.dl;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The constructor always sets target_fragment, so this branch always runs; it is the
            // only key with no default below.
            if (arguments.containsKey("target_fragment")) {
                int targetFragment = (Integer) arguments.get("target_fragment");
                __result.putInt("target_fragment", targetFragment);
            }
            if (arguments.containsKey("filter_type")) {
                int filterType = (Integer) arguments.get("filter_type");
                __result.putInt("filter_type", filterType);
            } else {
                // Each unset int becomes 0 in the bundle, so a receiver cannot tell a missing
                // value from an explicit 0.
                __result.putInt("filter_type", 0);
            }
            if (arguments.containsKey("package_type")) {
                int packageType = (Integer) arguments.get("package_type");
                __result.putInt("package_type", packageType);
            } else {
                __result.putInt("package_type", 0);
            }
            if (arguments.containsKey("diff_day")) {
                int diffDay = (Integer) arguments.get("diff_day");
                __result.putInt("diff_day", diffDay);
            } else {
                __result.putInt("diff_day", 0);
            }
            if (arguments.containsKey("value_to_add")) {
                int valueToAdd = (Integer) arguments.get("value_to_add");
                __result.putInt("value_to_add", valueToAdd);
            } else {
                __result.putInt("value_to_add", 0);
            }
            if (arguments.containsKey("calender_start")) {
                long calenderStart = (Long) arguments.get("calender_start");
                __result.putLong("calender_start", calenderStart);
            } else {
                // Unset calendar bounds are written with putLong as 0, matching the long type the
                // setters store.
                __result.putLong("calender_start", 0);
            }
            if (arguments.containsKey("calender_end")) {
                long calenderEnd = (Long) arguments.get("calender_end");
                __result.putLong("calender_end", calenderEnd);
            } else {
                __result.putLong("calender_end", 0);
            }
            if (arguments.containsKey("package_name")) {
                String packageName = (String) arguments.get("package_name");
                __result.putString("package_name", packageName);
            } else {
                // Sentinel text for "no package". A receiver has to compare against the string
                // "null"; a null check will not catch it.
                __result.putString("package_name", "null");
            }
            return __result;
        }

        @SuppressWarnings("unchecked")
        public int getTargetFragment() {
            // Unlike getArguments, the getters apply no defaults; this one always has a value
            // because the constructor sets it.
            return (int) arguments.get("target_fragment");
        }

        @SuppressWarnings("unchecked")
        public int getFilterType() {
            // Reads the stored value directly, so it is meant to be used only after setFilterType;
            // the same holds for the other getters below.
            return (int) arguments.get("filter_type");
        }

        @SuppressWarnings("unchecked")
        public int getPackageType() {
            return (int) arguments.get("package_type");
        }

        @SuppressWarnings("unchecked")
        public int getDiffDay() {
            return (int) arguments.get("diff_day");
        }

        @SuppressWarnings("unchecked")
        public int getValueToAdd() {
            return (int) arguments.get("value_to_add");
        }

        @SuppressWarnings("unchecked")
        public long getCalenderStart() {
            return (long) arguments.get("calender_start");
        }

        @SuppressWarnings("unchecked")
        public long getCalenderEnd() {
            return (long) arguments.get("calender_end");
        }

        @SuppressWarnings("unchecked")
        public String getPackageName() {
            // Returns null, not the "null" text, when setPackageName was never called.
            return (String) arguments.get("package_name");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            TargetFragmentAction that = (TargetFragmentAction) object;
            // Presence is checked before value, so an action with filter_type set to 0 differs
            // from one where it was never set, even though both give the same bundle.
            if (arguments.containsKey("target_fragment") != that.arguments.containsKey("target_fragment")) {
                return false;
            }
            if (getTargetFragment() != that.getTargetFragment()) {
                return false;
            }
            if (arguments.containsKey("filter_type") != that.arguments.containsKey("filter_type")) {
                return false;
            }
            if (getFilterType() != that.getFilterType()) {
                return false;
            }
            if (arguments.containsKey("package_type") != that.arguments.containsKey("package_type")) {
                return false;
            }
            if (getPackageType() != that.getPackageType()) {
                return false;
            }
            if (arguments.containsKey("diff_day") != that.arguments.containsKey("diff_day")) {
                return false;
            }
            if (getDiffDay() != that.getDiffDay()) {
                return false;
            }
            if (arguments.containsKey("value_to_add") != that.arguments.containsKey("value_to_add")) {
                return false;
            }
            if (getValueToAdd() != that.getValueToAdd()) {
                return false;
            }
            if (arguments.containsKey("calender_start") != that.arguments.containsKey("calender_start")) {
                return false;
            }
            if (getCalenderStart() != that.getCalenderStart()) {
                return false;
            }
            if (arguments.containsKey("calender_end") != that.arguments.containsKey("calender_end")) {
                return false;
            }
            if (getCalenderEnd() != that.getCalenderEnd()) {
                return false;
            }
            if (arguments.containsKey("package_name") != that.arguments.containsKey("package_name")) {
                return false;
            }
            // Package names are compared with equals, and two unset names count as equal.
            if (getPackageName() != null ? !getPackageName().equals(that.getPackageName()) : that.getPackageName() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same fields equals compares using the usual multiply-by-31 pattern, so
            // equal actions get equal hashes.
            int result = 1;
            result = 31 * result + getTargetFragment();
            result = 31 * result + getFilterType();
            result = 31 * result + getPackageType();
            result = 31 * result + getDiffDay();
            result = 31 * result + getValueToAdd();
            // Folds the 64-bit long into an int by XOR-ing its high and low halves; for example
            // 0x100000001 gives 1 ^ 1 = 0.
            result = 31 * result + (int) (getCalenderStart() ^ (getCalenderStart() >>> 32));
            result = 31 * result + (int) (getCalenderEnd() ^ (getCalenderEnd() >>> 32));
            result = 31 * result + (getPackageName() != null ? getPackageName().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Prints every field through its getter, labelled with the action id.
            return "Dl(actionId=" + getActionId() + "){"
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

}
