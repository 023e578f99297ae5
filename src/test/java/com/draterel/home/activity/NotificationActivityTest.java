package com.draterel.home.activity;

import static com.draterel.home.activity.HomeFixtures.await;
import static com.draterel.home.activity.HomeFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.application.DrateRelApplication;
import com.draterel.billing.PremiumActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import app.applock.NotificationStore;

/**
 * The blocked notifications NotificationListener stored, as NotificationActivity lists them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class NotificationActivityTest {

    private Application context;
    private int premiumState;

    @Before
    public void setUp() throws Exception {
        context = Fixtures.fresh();
        // This class does not end with StartFixtures.finish, so the static premium state is saved
        // here and restored after each test.
        premiumState = ReflectionHelpers.getStaticField(DrateRelApplication.class, "premiumState");
        NotificationStore store = NotificationStore.getInstance(context);
        // Stored as they arrive: two on one day, then the newest on a later day.
        store.insertNotification("com.chat", null, "Anna", "hi 1", at(5, 9));
        store.insertNotification("com.chat", null, "Anna", "hi 2", at(5, 10));
        store.insertNotification("com.android.chrome", "games.com", "Game", "play 3", at(3, 9));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(DrateRelApplication.class, "premiumState", premiumState);
    }

    @Test
    public void freeUserSeesTheTwoNewestAndAGoProRow() throws Exception {
        // Row 0 is the heading, rows 1 and 2 the two newest, and row 3 the go-pro row in place of
        // "hi 1".
        RecyclerView list = open(4);

        assertEquals("play 3", text(list, 1, R.id.text));
        // A notification from the browser shows its package and site joined by " | ".
        assertEquals("com.android.chrome | games.com", text(list, 1, R.id.appName));
        assertEquals("hi 2", text(list, 2, R.id.text));
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cta).performClick();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proUserSeesEveryRowNewestFirstWithOneDateLabelPerDay() throws Exception {
        ((DrateRelApplication) context).onPremiumChanged(true);
        RecyclerView list = open(4);

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("play 3", text(list, 1, R.id.text));
        assertEquals("hi 2", text(list, 2, R.id.text));
        assertEquals("hi 1", text(list, 3, R.id.text));
        assertEquals(View.VISIBLE, dateLabel(list, 1).getVisibility());
        assertEquals(View.VISIBLE, dateLabel(list, 2).getVisibility());
        // "hi 1" is on the same day as "hi 2" just above it, so its date label is hidden.
        assertEquals(View.GONE, dateLabel(list, 3).getVisibility());
    }

    @Test
    public void clearMenuEmptiesTheListThatThenSaysNothingWasBlocked() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The list must be loaded before Clear is used, or the empty message could come from the
        // first load.
        await(() -> withText(list, "play 3") != null);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_clear));
        await(() -> withText(list, "No blocked notifications") != null);
        // The heading stays when the list is empty.
        assertNotNull(withText(list, "Blocked notifications"));
    }

    private static RecyclerView open(int rows) throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waits for the last row to be bound as well as counted, since layout can lag the
        // adapter's count. The 2000dp-tall screen set on the class gives room for every row.
        await(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    /** The given hour, days ago. */
    private static long at(int daysAgo, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Subtracting days of the year also crosses month and year ends correctly.
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTimeInMillis();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static View dateLabel(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.currentDate);
    }
}
