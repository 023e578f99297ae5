package com.draterel.profile;

import static app.list.ListsFixtures.current;
import static app.list.ListsFixtures.drain;
import static app.list.ListsFixtures.row;
import static app.list.ListsFixtures.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.home.fragments.ProfileNameDialog;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.applock.ProfileContract;
import app.list.ListsFixtures;
import com.draterel.profile.fragments.ProfileAllAppsFragment;
import com.draterel.profile.fragments.ProfileSelectorFragment;

/**
 * Create a profile for several apps, started as the dashboard's "add profile" starts it:
 * name, apps, limit type, limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CreateProfileActivityTest {

    private Context context;
    private CreateProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        // Three apps, chat, game and mail, are installed.
        context = ListsFixtures.fresh("chat", "game", "mail");
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        drain();
    }

    private void name(String name) throws Exception {
        ((EditText) activity.findViewById(R.id.subheading)).setText(name);
        activity.findViewById(R.id.next).performClick();
        settle(activity);
    }

    /** Taps the app rows (after the search header and the newly-installed switch). */
    private void select(int... rows) throws Exception {
        for (int position : rows) {
            row(activity.findViewById(R.id.recyclerview), position).performClick();
        }
        drain();
    }

    /** Next, then a limit type row (and its daily option for usage time), then the limit's button. */
    private void limit(int typeRow, int button) throws Exception {
        activity.findViewById(R.id.next).performClick();
        drain();
        row(activity.findViewById(R.id.daysselector), typeRow).performClick();
        drain();
        if (typeRow == 0) {
            activity.findViewById(R.id.opton1).performClick();
            drain();
        }
        // After a type is picked the step's own list holds the buttons, so it is read from the
        // current fragment's view.
        RecyclerView list = current(activity).getView().findViewById(R.id.daysselector);
        row(list, list.getAdapter().getItemCount() - 1).findViewById(button).performClick();
        drain();
    }

    @Test
    public void dailyLimitForTwoAppsIsSavedAsTheProfile() throws Exception {
        open();
        name("Study");
        // Rows 0 and 1 are the search header and the newly-installed switch. Rows 2, 3 and 4 are
        // chat, game and mail.
        select(2, 3);
        limit(0, R.id.save);

        // The apps are joined as "package|0" with commas, followed by type 1, 1800000 ms (30
        // minutes) and the profile name.
        assertEquals("[com.example.chat|0,com.example.game|0, 1 1800000 Study null]",
                ListsFixtures.rules(context).toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backToTheNameStepCanRenameAndGoOn() throws Exception {
        open();
        name("Study");
        // Nothing selected yet: the apps step hides Next, the name step must show it again.
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        activity.onBackPressed();
        drain();
        assertTrue(current(activity) instanceof ProfileNameDialog);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
        // Going back to the name step sets the progress back to 1.
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());

        name("Homework");
        assertTrue(current(activity) instanceof ProfileAllAppsFragment);
        select(4);
        limit(0, R.id.save);
        assertEquals("[com.example.mail|0, 1 1800000 Homework null]", ListsFixtures.rules(context).toString());
    }

    @Test
    public void nameOfAnotherProfileIsRefused() throws Exception {
        // A stored profile named "Study" makes the same name invalid, so the flow stays on the
        // name step.
        ContentValues values = new ContentValues();
        values.put("profile", "Study");
        values.put("type", "1");
        context.getContentResolver().insert(ProfileContract.profileConfigsUri, values);
        open();
        name("Study");
        assertTrue(current(activity) instanceof ProfileNameDialog);
    }

    @Test
    public void addMoreThenSaveStoresEachLimitOnce() throws Exception {
        open();
        name("Study");
        select(2);
        // "Add more" saves the first limit at once and goes back to the limit types, so Save later
        // must not store it again.
        limit(0, R.id.add_more);
        assertEquals(1, ListsFixtures.rules(context).size());
        assertTrue(current(activity) instanceof ProfileSelectorFragment);

        // The limit types are open again: block hours, then Save.
        row(activity.findViewById(R.id.daysselector), 1).performClick();
        drain();
        RecyclerView list = current(activity).getView().findViewById(R.id.daysselector);
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.save).performClick();
        drain();

        // The second entry, block hours, is type 2 and has an empty field between the type and the
        // name, which is the double space.
        assertEquals("[com.example.chat|0, 1 1800000 Study null, com.example.chat|0, 2  Study null]",
                ListsFixtures.rules(context).toString());
    }
}
