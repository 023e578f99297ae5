package com.draterel.home.fragments;

import static com.draterel.home.fragments.ReportFixtures.MINUTE;
import static com.draterel.home.fragments.ReportFixtures.excludedApps;
import static com.draterel.home.fragments.ReportFixtures.layout;
import static com.draterel.home.fragments.ReportFixtures.list;
import static com.draterel.home.fragments.ReportFixtures.openReport;
import static com.draterel.home.fragments.ReportFixtures.row;
import static com.draterel.home.fragments.ReportFixtures.rows;
import static com.draterel.home.fragments.ReportFixtures.settle;
import static com.draterel.home.fragments.ReportFixtures.usage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Excluding apps from the stats, and the same list picking a rule's whitelisted apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcludeAppsActivityTest {

    /**
     * Started through ReportFixtures.start, so settle() also waits on this screen's loaders.
     */
    private static ExcludeAppsActivity open(Intent intent) throws Exception {
        return ReportFixtures.start(ExcludeAppsActivity.class, intent);
    }

    private static RecyclerView apps(Activity activity) {
        // Gives the list a fixed size so its rows are laid out and can be found by position.
        return layout(activity.findViewById(R.id.recyclerview));
    }

    @Test
    public void excludedAppLeavesTheReport() throws Exception {
        Application app = ReportFixtures.fresh(null);
        long now = System.currentTimeMillis();
        usage(app, "com.example.alpha", 10, now - MINUTE, false);
        usage(app, "com.example.beta", 20, now - 2 * MINUTE, false);
        MainActivity report = openReport(0);
        // The filter item starts the exclude screen for a result. The same intent is used below to
        // open that screen.
        shadowOf(report).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();

        ExcludeAppsActivity exclude = open(request.intent);
        // The list holds the installed apps by name, so row 1 is Beta.
        assertEquals(Arrays.asList("Alpha", "Beta", "Parental Control"), rows(apps(exclude)));
        row(apps(exclude), 1).performClick();
        assertTrue(((CheckBox) row(apps(exclude), 1).findViewById(R.id.selected)).isChecked());
        exclude.findViewById(R.id.done).performClick();
        // The excluded packages are stored in the "excluded_apps" preference.
        assertEquals("com.example.beta", excludedApps(app));
        assertEquals(Activity.RESULT_OK, shadowOf(exclude).getResultCode());
        assertTrue(exclude.isFinishing());

        // The result is handed back to the report, which reloads without Beta. Only Alpha's 10m
        // remains in the total.
        shadowOf(report).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(Arrays.asList("Time spent on screen|10m", "Alpha|10m"), rows(list(report, 0)));
    }

    @Test
    public void whitelistModeReturnsPickedAppsAndKeepsStatsExclusions() throws Exception {
        Application app = ReportFixtures.fresh(null);
        // The "WHITE_LISTED" extra switches the screen to picking a rule's apps, with these
        // packages pre-ticked.
        Intent intent = new Intent(app, ExcludeAppsActivity.class).putExtra("WHITE_LISTED", "com.example.beta");
        ExcludeAppsActivity whitelist = open(intent);
        assertEquals("App whitelist", whitelist.getSupportActionBar().getTitle().toString());
        // Row 0 (Alpha) is unticked, and row 1 (Beta) is ticked from the extra.
        assertFalse(((CheckBox) row(apps(whitelist), 0).findViewById(R.id.selected)).isChecked());
        assertTrue(((CheckBox) row(apps(whitelist), 1).findViewById(R.id.selected)).isChecked());

        row(apps(whitelist), 0).performClick();
        whitelist.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(whitelist).getResultCode());
        String picked = shadowOf(whitelist).getResultIntent().getStringExtra("WHITE_LISTED");
        // The picked packages come back comma-joined. They are compared as sets because their
        // order is not part of the contract.
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha", "com.example.beta")),
                new HashSet<>(Arrays.asList(picked.split(","))));
        // Whitelist mode must not touch the stats exclusions, which are still unset after fresh().
        assertNull(excludedApps(app));
    }
}
