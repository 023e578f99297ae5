package app.editors;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.applock.FocusProfile;
import app.applock.InstalledAppsContract;
import app.restriction.AppSettings;
import app.util.AppNavigator;

/**
 * Editing a profile's apps from its rules list: every rule of the profile gets the new app list
 * and keeps its own limit; on the free plan a profile takes at most five apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class EditAppsSheetTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        fresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There are six installed apps, one more than the free plan's five.
        for (String name : new String[]{"a", "b", "c", "d", "e", "f"}) {
            ContentValues app = new ContentValues();
            app.put("package_name", "com." + name);
            app.put("app_name", name.toUpperCase());
            app.put("type", 0);
            app.put("uninstalled", 0);
            main.getContentResolver().insert(InstalledAppsContract.CONTENT_URI, app);
        }
    }

    private View editApps(AppSettings profile) throws Exception {
        AppNavigator.openAppProfile(profile, true, false, main, 0, null, null, null);
        settle();
        row(shown(main.getSupportFragmentManager()).getView(), R.id.daysselector, 0)
                .findViewById(R.id.edit_config).performClick();
        settle();
        View sheet = shown(main.getSupportFragmentManager()).getView();
        RecyclerView list = sheet.findViewById(R.id.daysselector);
        // The apps are loaded off the main thread. 8 items are the 2 rows before the apps plus the
        // 6 apps.
        await(() -> list.getAdapter().getItemCount() == 8);
        return sheet;
    }

    private static void tap(View sheet, String title) {
        RecyclerView list = sheet.findViewById(R.id.daysselector);
        // Starts at 2 to skip the two rows that come before the apps.
        for (int i = 2; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String apps(FocusProfile rule) {
        return column(rule.profile, "package_name");
    }

    @Test
    public void newAppListGoesToEveryRuleOfTheProfile() throws Exception {
        AppSettings work = profile("Work", "com.a", "com.b");
        AppSettings play = profile("Play", "com.a");
        View sheet = editApps(work);
        // C was not in the profile and is added; A was, and is removed.
        tap(sheet, "C");
        tap(sheet, "A");
        sheet.findViewById(R.id.save).performClick();
        settle();

        for (FocusProfile rule : work.profiles) {
            // Apps are stored as "package|type," entries, type 0 as set up in the fixture.
            assertTrue(apps(rule).contains("com.b|0,") && apps(rule).contains("com.c|0,"));
            assertFalse(apps(rule).contains("com.a"));
        }
        // Each rule keeps its own value: the daily limit and the blocking hours.
        assertEquals("1800000", column(work.profiles.get(0).profile, "config"));
        assertEquals("9:0|10:0!", column(work.profiles.get(1).profile, "config"));
        // Still two rows for Work, so the rules are updated in place, not added.
        assertEquals(2, count("profile = ?", "Work"));
        // Another profile holding the same app is left as it was.
        assertEquals("com.a|0,", apps(play.profiles.get(0)));
    }

    @Test
    public void freePlanTakesAtMostFiveApps() throws Exception {
        AppSettings work = profile("Work", "com.a", "com.b", "com.c", "com.d", "com.e");
        View sheet = editApps(work);
        tap(sheet, "F");
        sheet.findViewById(R.id.save).performClick();
        settle();
        // The sixth app is dropped because fresh() sets the free plan.
        assertFalse(apps(work.profiles.get(0)).contains("com.f"));
    }
}
