package com.draterel.home.fragments;

import static app.editors.EditorsFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.applock.FocusProfile;
import app.restriction.AppProfile;

/**
 * Goal apps of a goal rule: the goal sheet opens the app picker in its WHITE_LISTED mode
 * without the app the rule limits, and the apps picked there are saved with the rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class GoalAppsActivityTest {

    @Before
    public void setUp() throws Exception {
        fresh();
        // Game is the app the rule limits. Books and Maths are the candidates for goal apps.
        Fixtures.installApp("com.example.game", "Game");
        Fixtures.installApp("com.example.books", "Books");
        Fixtures.installApp("com.example.maths", "Maths");
    }

    @Test
    public void goalAppsPickedWithoutTheLimitedAppAreSaved() throws Exception {
        AppProfile game = app("com.example.game");
        FocusProfile goal = rule(game, "8", "1800000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sheet = openSheet(main, game, goal);
        // The goal sheet opens the picker for a result.
        sheet.findViewById(R.id.add_big).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoalAppsActivity.class.getName(), request.intent.getComponent().getClassName());

        GoalAppsActivity picker = Robolectric.buildActivity(GoalAppsActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // The picker fills its list asynchronously. Rows are read only once the first item reports
        // view type 0.
        await(() -> list.getAdapter().getItemViewType(0) == 0);
        List<String> shown = new ArrayList<>();
        View maths = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // This only finds rows that are laid out. The tall "h2000dp" screen in the class's
            // config lets every row fit.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            shown.add(title);
            // The Maths row is kept so it can be tapped after the loop.
            maths = "Maths".equals(title) ? row : maths;
        }
        assertTrue(shown.contains("Books"));
        // The limited app itself is never offered as a goal app.
        assertTrue(!shown.contains("Game"));
        maths.performClick();
        picker.findViewById(R.id.done).performClick();
        assertTrue(picker.isFinishing());

        // The picker's result intent goes back to MainActivity, which hands it to the open sheet.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        sheet.findViewById(R.id.save).performClick();
        settle();
        // The picked apps are saved only when the sheet is saved, in the rule's
        // "white_listed_package" column.
        assertEquals("com.example.maths", column(goal.profile, "white_listed_package"));
    }
}
