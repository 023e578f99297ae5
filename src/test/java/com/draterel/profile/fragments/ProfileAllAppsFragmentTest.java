package com.draterel.profile.fragments;

import static app.list.ListsFixtures.current;
import static app.list.ListsFixtures.drain;
import static app.list.ListsFixtures.row;
import static app.list.ListsFixtures.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.profile.CreateProfileActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.applock.InstalledAppsContract;
import app.base.AccessibilityOnboardingSheet;
import app.list.ListsFixtures;
import app.restriction.AppSettings;

/**
 * The apps and sites step of the profile wizard, in sites mode: search or add a site.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProfileAllAppsFragmentTest {

    private Context context;
    private CreateProfileActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        context = ListsFixtures.fresh("chat");
        // Six sites of type 1; with the two header rows they make the eight rows of an empty
        // search.
        for (String site : new String[]{"a.com", "b.com", "c.com", "d.com", "e.com", "reddit.com"}) {
            ListsFixtures.insert(context, site, site, 1);
        }
        activity = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        drain();
        ((EditText) activity.findViewById(R.id.subheading)).setText("Sites");
        // With the name set above, Next opens the apps and sites step.
        activity.findViewById(R.id.next).performClick();
        settle(activity);
        // what the header's apps/sites menu reports for "sites"
        ((ProfileAllAppsFragment) current(activity)).onModeChanged(1);
        settle(activity);
        list = activity.findViewById(R.id.recyclerview);
    }

    private void search(String text) throws Exception {
        ((EditText) list.findViewById(R.id.search_site)).setText(text);
        settle(activity);
    }

    private AppSettings profile() {
        // The profile being built travels in the activity's installed_app extra.
        return activity.getIntent().getParcelableExtra("installed_app");
    }

    private int last() {
        return list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void pastedAddressIsAddedAsItsSiteAndSelected() throws Exception {
        ListsFixtures.accessibility(context, true);
        search("https://www.News.org/today");
        View offer = row(list, last());
        // View type 3 is the add row, kept last.
        assertEquals(3, list.getAdapter().getItemViewType(last()));
        assertEquals("news.org", ((TextView) offer.findViewById(R.id.title)).getText());

        // Selecting the offer both stores the site as a type 1 row and marks it with type 1 in the
        // profile.
        offer.findViewById(R.id.selected).performClick();
        drain();
        try (Cursor c = context.getContentResolver().query(InstalledAppsContract.CONTENT_URI, null,
                "package_name = ? and type = 1", new String[]{"news.org"}, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals("{news.org=1}", profile().packageTypes.toString());
        // With a site picked, Next is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void emptiedSearchOffersNoSite() throws Exception {
        search("xyz");
        // A search with no match still ends in an add row.
        assertEquals(3, list.getAdapter().getItemViewType(last()));

        search("");
        // the two header rows and the six sites, no "add" row
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void siteIsSelectedOnlyWithAccessibility() throws Exception {
        ListsFixtures.accessibility(context, false);
        // Row 2 is the first site, a.com, after the two headers; without accessibility the tap
        // selects nothing and opens the onboarding sheet.
        row(list, 2).performClick();
        drain();
        assertTrue(profile().packageTypes.isEmpty());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AccessibilityOnboardingSheet));

        ListsFixtures.accessibility(context, true);
        row(list, 2).performClick();
        // The same tap selects the site once accessibility is on.
        assertEquals("{a.com=1}", profile().packageTypes.toString());
    }
}
