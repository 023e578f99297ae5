package app.blocklist2;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.applock.FocusProfile;
import app.editors.EditorsFixtures.Host;
import app.restriction.AppProfile;

/**
 * The rows every limit sheet shares: days, active hours (a 24-hour mask) and the notification
 * switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class BlockSettingsAdapterTest {

    private Host host;
    private AppProfile app;

    @Before
    public void setUp() throws Exception {
        fresh();
        host = Robolectric.buildActivity(Host.class).setup().get();
        app = app("com.example.game");
    }

    private void addHours(View sheet, int first, int last) throws Exception {
        View row = row(sheet, R.id.daysselector, 2);
        // excluded_apps_hint_n is visible only while there are no ranges, and hint is used once
        // some exist.
        row.findViewById(row.findViewById(R.id.excluded_apps_hint_n).getVisibility() == View.VISIBLE
                ? R.id.excluded_apps_hint_n : R.id.hint).performClick();
        settle();
        View picker = shown(host.getSupportFragmentManager()).getView();
        pick(picker, R.id.to, first);
        pick(picker, R.id.from, last);
        picker.findViewById(R.id.fab).performClick();
        settle();
    }

    private static LinearLayout ranges(View sheet) {
        return row(sheet, R.id.daysselector, 2).findViewById(R.id.text);
    }

    @Test
    public void activeHoursWrapPastMidnightAndNoneMeansAllDay() throws Exception {
        FocusProfile rule = rule(app, "1", "1800000");
        View sheet = openSheet(host, app, rule);
        // 22 to 1 wraps past midnight.
        addHours(sheet, 22, 1);
        sheet.findViewById(R.id.save).performClick();
        settle();
        // Index 0 is hour 0. Hours 22, 23 and 0 are set and hour 1 is not, so the last hour picked
        // is not included.
        assertEquals("100000000000000000000011", column(rule.profile, "additional_config"));

        // The saved mask is put on the rule so the reopened sheet reads it back.
        rule.pausedUntil = column(rule.profile, "additional_config");
        sheet = openSheet(host, app, rule);
        // read back as the morning part and the evening part
        assertEquals(2, ranges(sheet).getChildCount());
        // After the first delete the remaining range moves to index 0, so the same child is
        // deleted again.
        ranges(sheet).getChildAt(0).findViewById(R.id.delete).performClick();
        settle();
        ranges(sheet).getChildAt(0).findViewById(R.id.delete).performClick();
        settle();
        assertEquals(View.VISIBLE, row(sheet, R.id.daysselector, 2).findViewById(R.id.excluded_apps_hint_n).getVisibility());
        sheet.findViewById(R.id.save).performClick();
        settle();
        // With no ranges left the mask is saved with all 24 hours set.
        assertEquals("111111111111111111111111", column(rule.profile, "additional_config"));
    }

    @Test
    public void notificationBlockingNeedsNotificationAccess() throws Exception {
        FocusProfile rule = rule(app, "1", "1800000");
        View sheet = openSheet(host, app, rule);
        // Without notification access, the switch shows an explanation instead of turning on.
        row(sheet, R.id.daysselector, 0).findViewById(R.id.block_notif).performClick();
        settle();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.dismiss();
        sheet.findViewById(R.id.save).performClick();
        settle();
        assertEquals("0", column(rule.profile, "block_notification"));

        // Listing the app's NotificationListener in enabled_notification_listeners grants the
        // access the switch checks.
        Settings.Secure.putString(host.getContentResolver(), "enabled_notification_listeners",
                host.getPackageName() + "/com.draterel.NotificationListener");
        sheet = openSheet(host, app, rule);
        row(sheet, R.id.daysselector, 0).findViewById(R.id.block_notif).performClick();
        sheet.findViewById(R.id.save).performClick();
        settle();
        assertEquals("1", column(rule.profile, "block_notification"));
    }

    @Test
    public void inParentAndChildModeTheParentsDaysCannotBeTurnedOff() throws Exception {
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "limit").commitNow();
        ArrayList<FocusProfile> items = new ArrayList<>();
        items.add(new FocusProfile("1"));
        ArrayList<FocusProfile> parent = new ArrayList<>();
        // The parent's rule has Monday on.
        parent.add(new FocusProfile(false, "1"));
        parent.get(0).activeDays[0] = true;
        RecyclerView list = new RecyclerView(host);
        // The list needs an id so row() can find it inside the decor view.
        list.setId(View.generateViewId());
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new DailyUsageLimitAdapter(fragment, false, items, null, parent, false, null,
                new Bundle(), true, true));
        host.setContentView(list);
        settle();

        for (int day : new int[]{R.id.mon, R.id.tue, R.id.sun}) {
            // Row 1 is the days row.
            row(host.getWindow().getDecorView(), list.getId(), 1).findViewById(day).performClick();
            settle();
        }
        // Index 0 is Monday and 6 is Sunday.
        boolean[] active = items.get(0).activeDays;
        assertTrue(active[0]);
        assertFalse(active[1]);
        assertTrue(active[6]);
        View days = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(days.findViewById(R.id.mon).isSelected());
        assertFalse(days.findViewById(R.id.tue).isSelected());
    }
}
