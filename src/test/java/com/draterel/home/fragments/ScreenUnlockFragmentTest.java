package com.draterel.home.fragments;

import static com.draterel.home.fragments.ReportFixtures.list;
import static com.draterel.home.fragments.ReportFixtures.openReport;
import static com.draterel.home.fragments.ReportFixtures.pickRange;
import static com.draterel.home.fragments.ReportFixtures.rows;
import static com.draterel.home.fragments.ReportFixtures.settle;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.format.DateUtils;

import androidx.viewpager2.widget.ViewPager2;

import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import app.applock.AppUsageStore;

/**
 * The unlocks page counts the phone's unlock sessions of the range chosen on the report.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenUnlockFragmentTest {

    @Test
    public void rangeChosenOnAnotherPageReachesUnlocks() throws Exception {
        Application app = ReportFixtures.fresh(null);
        AppUsageStore store = AppUsageStore.getInstance(app);
        // Noon keeps both of yesterday's sessions inside yesterday whatever time the test runs.
        Calendar yesterdayNoon = Calendar.getInstance();
        yesterdayNoon.add(Calendar.DATE, -1);
        yesterdayNoon.set(Calendar.HOUR_OF_DAY, 12);
        // One unlock session now and two a minute apart yesterday, so the count shows which days
        // the range covers.
        store.insertUsage("com.draterel.phone", DateUtils.MINUTE_IN_MILLIS, System.currentTimeMillis(), false);
        store.insertUsage("com.draterel.phone", DateUtils.MINUTE_IN_MILLIS, yesterdayNoon.getTimeInMillis(), false);
        store.insertUsage("com.draterel.phone", DateUtils.MINUTE_IN_MILLIS, yesterdayNoon.getTimeInMillis() + 60000, false);
        MainActivity activity = openReport(3);
        // The row text is the failure message. It starts with the label and the count, joined by
        // "|".
        assertTrue(rows(list(activity, 3)).get(0), rows(list(activity, 3)).get(0).startsWith("Screen unlocks|1"));

        ViewPager2 pager = activity.findViewById(R.id.pager);
        // smoothScroll false switches the page at once, without a scroll animation to wait for.
        pager.setCurrentItem(0, false);
        settle();
        // The range is picked on page 0. The count moving from 1 to 2 on page 3 shows the choice
        // is shared between pages.
        pickRange(activity, 1);
        pager.setCurrentItem(3, false);
        settle();
        assertTrue(rows(list(activity, 3)).get(0), rows(list(activity, 3)).get(0).startsWith("Screen unlocks|2"));
    }
}
