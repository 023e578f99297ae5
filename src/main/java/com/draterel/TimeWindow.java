package com.draterel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One blocking window of a schedule rule, in minutes since local midnight. An end before the start
 * is a window that runs over midnight.
 */
public class TimeWindow implements Parcelable {

    /**
     * Example: 1320 to 420 is a window from 22:00 to 07:00 the next morning.
     */
    public int startMinute;
    public int endMinute;

    public TimeWindow() {
    }

    protected TimeWindow(Parcel in) {
        // The order must match writeToParcel: start, then end.
        startMinute = in.readInt();
        endMinute = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startMinute);
        dest.writeInt(endMinute);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeWindow> CREATOR = new Creator<TimeWindow>() {
        @Override
        public TimeWindow createFromParcel(Parcel in) {
            return new TimeWindow(in);
        }

        @Override
        public TimeWindow[] newArray(int size) {
            return new TimeWindow[size];
        }
    };
}
