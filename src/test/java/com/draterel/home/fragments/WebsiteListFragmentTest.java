package com.draterel.home.fragments;

import static app.list.ListsFixtures.drain;
import static app.list.ListsFixtures.row;
import static app.list.ListsFixtures.settle;
import static app.list.ListsFixtures.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.activity.MainActivity;
import com.draterel.profile.AppProfileActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.applock.InstalledAppsContract;
import app.base.AccessibilityOnboardingSheet;
import app.list.ListsFixtures;

/**
 * The sites list of the parent's screen: search or add a site, delete sites, tap for limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WebsiteListFragmentTest {

    private Context context;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        context = ListsFixtures.fresh();
        // Two stored sites, so a search can either find an existing site or offer a new one.
        ListsFixtures.insert(context, "reddit.com", "reddit.com", 1);
        ListsFixtures.insert(context, "news.org", "news.org", 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity opens on another screen; the sites list is reached through its navigator.
        activity.getNavigator().navigate(R.id.websiteListFragment);
        settle(activity);
        list = activity.findViewById(R.id.recyclerview);
    }

    private void search(String text) throws Exception {
        ((EditText) list.findViewById(R.id.search_site)).setText(text);
        settle(activity);
    }

    private int count(String site) {
        try (Cursor c = context.getContentResolver().query(InstalledAppsContract.CONTENT_URI, null,
                "package_name = ?", new String[]{site}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void pastedAddressIsAddedAsItsSite() throws Exception {
        search("https://www.Example.org/page");
        View offer = row(list, 1);
        assertEquals("example.org", ((TextView) offer.findViewById(R.id.title)).getText());

        // Adding inserts the site but refreshes the list later. The test waits until row 1 becomes
        // view type 2, a stored site, and the search text is cleared.
        offer.findViewById(R.id.selected).performClick();
        drain();
        assertEquals(1, count("example.org"));
        ListsFixtures.waitFor(() -> list.getAdapter().getItemViewType(1) == 2);
        assertEquals(asList("example.org"), titles(list));
        assertEquals("", ((TextView) list.findViewById(R.id.search_site)).getText().toString());
    }

    @Test
    public void storedSiteIsFoundNotOfferedAgain() throws Exception {
        search("WWW.Reddit.com");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(1));
        assertEquals(asList("reddit.com"), titles(list));
        assertEquals(1, count("reddit.com"));
    }

    @Test
    public void deleteRemovesTheSelectedSite() throws Exception {
        // The sites are listed as news.org then reddit.com, so row 2 is reddit.com.
        assertEquals(asList("news.org", "reddit.com"), titles(list));
        row(list, 2).performLongClick();
        ActionMode mode = ReflectionHelpers.getField(activity.getDelegate(), "mActionMode");
        // The action with id action_select_deselect is the one that deletes the selection.
        mode.getMenu().performIdentifierAction(R.id.action_select_deselect, 0);
        drain();

        assertEquals(0, count("reddit.com"));
        ListsFixtures.waitFor(() -> titles(list).size() == 1);
        assertEquals(asList("news.org"), titles(list));
    }

    @Test
    public void siteLimitsNeedAccessibility() throws Exception {
        ListsFixtures.accessibility(context, false);
        // Without accessibility the tap starts nothing and shows the onboarding sheet instead.
        row(list, 1).performClick();
        drain();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AccessibilityOnboardingSheet));

        ListsFixtures.accessibility(context, true);
        // With accessibility on, the tap starts AppProfileActivity with type 1. No drain is needed
        // before reading the started activity.
        row(list, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", -1));
    }
}
