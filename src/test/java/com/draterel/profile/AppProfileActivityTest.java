package com.draterel.profile;

import static app.list.ListsFixtures.drain;
import static app.list.ListsFixtures.row;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.list.ListsFixtures;
import app.restriction.AppProfile;
import app.util.AppNavigator;

/**
 * Limit one app: the apps list's tap starts this screen through AppNavigator; the limit
 * types, then daily time, then Save store one profile_configs row for the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppProfileActivityTest {

    @Test
    public void dailyLimitIsSavedForTheApp() throws Exception {
        Context context = ListsFixtures.fresh("game");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppProfile app = new AppProfile(context);
        app.packageName = "com.example.game";
        // The intent is taken from the home screen and used to start the profile screen, which is
        // the same path the apps list's tap uses.
        AppNavigator.openAppProfile(app, false, false, home, 0, "game", "Spent 0s", "0 launches");
        Intent intent = shadowOf(home).getNextStartedActivity();

        AppProfileActivity activity = Robolectric.buildActivity(AppProfileActivity.class, intent).setup().get();
        drain();
        // Row 0 is the usage-time limit type, and opton1 is its daily option.
        row(activity.findViewById(R.id.daysselector), 0).performClick();
        drain();
        activity.findViewById(R.id.opton1).performClick();
        drain();
        RecyclerView limit = activity.findViewById(R.id.daysselector);
        // Save sits in the list's last row.
        row(limit, limit.getAdapter().getItemCount() - 1).findViewById(R.id.save).performClick();
        drain();

        // The saved profile_configs row has the package, type 1, 1800000 ms (30 minutes) and null
        // for the profile name.
        assertEquals(asList("com.example.game 1 1800000 null null"), ListsFixtures.rules(context));
        assertTrue(activity.isFinishing());
    }
}
