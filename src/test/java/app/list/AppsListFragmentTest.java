package app.list;

import static app.list.ListsFixtures.current;
import static app.list.ListsFixtures.row;
import static app.list.ListsFixtures.settle;
import static app.list.ListsFixtures.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.application.DrateRelApplication;
import com.draterel.home.activity.MainActivity;
import com.draterel.profile.AppProfileActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;
import app.blocklist.ProfileListSheet;
import app.restriction.AppProfile;

/**
 * The apps list of the parent's screen, opened as the dashboard's quick option opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppsListFragmentTest {

    private Context context;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Three apps, chat, game and mail; alphabetical order puts them at adapter positions 1, 2
        // and 3.
        context = ListsFixtures.fresh("game", "chat", "mail");
        // Game has few launches but the longest time and mail the reverse, so the launches and
        // time sorts give different orders; chat has neither.
        usage("com.example.game", 5, 100000);
        usage("com.example.mail", 50, 10);
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavigator().navigate(R.id.appsListFragment);
        settle(activity);
        list = activity.findViewById(R.id.recyclerview);
    }

    private void usage(String packageName, int launches, long time) {
        ContentValues values = new ContentValues();
        values.put("total_launches", launches);
        values.put("time_in_forground", time);
        context.getContentResolver().update(InstalledAppsContract.CONTENT_URI, values, "package_name = ?",
                new String[]{packageName});
    }

    private void sort(int item) throws Exception {
        list.findViewById(R.id.selector).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        settle(activity);
    }

    private int pinned(String packageName) {
        try (Cursor c = context.getContentResolver().query(InstalledAppsContract.CONTENT_URI, new String[]{"pinned"},
                "package_name = ?", new String[]{packageName}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private View menu(int position) {
        // This is null until the row is bound, which the polling loop below relies on.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView.findViewById(R.id.exclude);
    }

    /** Long-press the row, then the pin entry of the selection bar. */
    private void togglePin(int position) throws Exception {
        row(list, position).performLongClick();
        // This reads a private AppCompat field by name, so it breaks if the library renames it.
        ActionMode mode = ReflectionHelpers.getField(activity.getDelegate(), "mActionMode");
        // In the selection bar the action_apps id is the pin entry.
        mode.getMenu().performIdentifierAction(R.id.action_apps, 0);
        ListsFixtures.drain();
    }

    @Test
    public void searchThenTapOpensTheAppsLimits() throws Exception {
        open();
        // Position 0 holds the search field and sort selector, so titles skips it and app rows
        // start at 1.
        assertEquals(asList("chat", "game", "mail"), titles(list));

        ((EditText) list.findViewById(R.id.search_site)).setText("ga");
        settle(activity);
        assertEquals(asList("game"), titles(list));

        row(list, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.game", ((AppProfile) started.getParcelableExtra("installed_app")).packageName);
        // Type 0 marks an app, as in the installed_apps rows.
        assertEquals(0, started.getIntExtra("type", -1));
    }

    @Test
    public void sortModesOrderTheRows() throws Exception {
        // Only mail has a limit, so the limits-first sort puts it ahead of the others, which stay
        // alphabetical.
        ListsFixtures.rule(context, "com.example.mail");
        open();

        sort(R.id.action_launches);
        assertEquals(asList("mail", "game", "chat"), titles(list));
        assertEquals(context.getString(R.string.showing_launches), ((TextView) list.findViewById(R.id.selector)).getText());
        sort(R.id.action_time);
        assertEquals(asList("game", "mail", "chat"), titles(list));
        sort(R.id.action_apps);
        assertEquals(asList("chat", "game", "mail"), titles(list));
        // Apps with limits first.
        sort(R.id.action_blocked);
        assertEquals(asList("mail", "chat", "game"), titles(list));
    }

    @Test
    public void pinThenUnpin() throws Exception {
        open();
        // The pin sort brings pinned apps to the top once the list reloads.
        sort(R.id.action_pin);

        // Position 3 is mail in the alphabetical order.
        togglePin(3);
        assertEquals(1, pinned("com.example.mail"));
        // The pin reaches the list through a reload started by the data change, not at once.
        ListsFixtures.waitFor(() -> titles(list).get(0).equals("mail"));
        assertEquals(asList("mail", "chat", "game"), titles(list));

        // Mail is now at position 1, so the same toggle unpins it.
        togglePin(1);
        assertEquals(0, pinned("com.example.mail"));
    }

    @Test
    public void longPressWhileSelectingAddsTheRow() throws Exception {
        open();
        // The first long press starts the selection with chat; the one in togglePin adds mail, and
        // the pin applies to both.
        row(list, 1).performLongClick();
        togglePin(3);
        assertEquals(1, pinned("com.example.chat"));
        assertEquals(1, pinned("com.example.mail"));
    }

    @Test
    public void newUsageIsShownOnTheSameRow() throws Exception {
        open();
        // This view is kept, so the update below must land on the same row view, not on a new one.
        TextView game = row(list, 2).findViewById(R.id.last_used);
        assertTrue(game.getText().toString().endsWith("5 launches"));

        usage("com.example.game", 6, 200000);
        ListsFixtures.waitFor(() -> game.getText().toString().endsWith("6 launches"));
        assertTrue(game.getText().toString().endsWith("6 launches"));
    }

    @Test
    public void rowMenuOpensBeforeTheLimitsHaveLoaded() throws Exception {
        // The limits are read on the app's executor; it is kept busy until the menu is open.
        CountDownLatch busy = new CountDownLatch(1);
        // The app's executor runs one task at a time, so this blocking task holds back the limits
        // query queued behind it.
        DrateRelApplication.getExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavigator().navigate(R.id.appsListFragment);
        shadowOf(Looper.getMainLooper()).idle();
        list = current(activity).getView().findViewById(R.id.recyclerview);
        // At most 2000 rounds of 2 ms sleep and 20 ms of main-looper time for the row to bind.
        for (int i = 0; i < 2000 && menu(1) == null; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The latch is released even if the click throws, so the executor is not left blocked for
        // later tests.
        try {
            menu(1).performClick();
        } finally {
            busy.countDown();
        }
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        // A popup or frame left pending would be laid out while the next test starts.
        popup.dismiss();
        ListsFixtures.drain();
    }

    @Test
    public void freePlanStopsLimitingASixthApp() throws Exception {
        // Five limited apps use up the free plan, so a sixth cannot get limits; a1 to a5 sort
        // before chat, which lands at position 6.
        for (String app : new String[]{"a1", "a2", "a3", "a4", "a5"}) {
            ListsFixtures.insert(context, "com.example." + app, app, 0);
            ListsFixtures.rule(context, "com.example." + app);
        }
        open();

        android.view.View chat = row(list, 6);
        assertEquals("chat", ((TextView) chat.findViewById(R.id.title)).getText());
        chat.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.max_block_msg), ShadowToast.getTextOfLatestToast());

        // An app that has limits still opens them.
        row(list, 1).performClick();
        ListsFixtures.drain();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ProfileListSheet));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(current(activity) instanceof app.list.AppsListFragment);
    }

    @Test
    public void appWithAGoalWithoutAValueSortsAsLimited() throws Exception {
        ListsFixtures.rule(context, "com.example.game");
        ContentValues goal = new ContentValues();
        // The update has no selection, so every rule row changes; only game's exists.
        goal.put("type", "8");
        goal.putNull("config");
        context.getContentResolver().update(ProfileContract.profileConfigsUri, goal, null, null);
        open();

        sort(R.id.action_blocked);
        assertEquals(asList("game", "chat", "mail"), titles(list));
    }
}
