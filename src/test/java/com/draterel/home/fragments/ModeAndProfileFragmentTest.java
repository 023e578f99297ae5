package com.draterel.home.fragments;

import static com.draterel.home.activity.HomeFixtures.await;
import static com.draterel.home.activity.HomeFixtures.click;
import static com.draterel.home.activity.HomeFixtures.idle;
import static com.draterel.home.activity.HomeFixtures.nav;
import static com.draterel.home.activity.HomeFixtures.page;
import static com.draterel.home.activity.HomeFixtures.saveProfile;
import static com.draterel.home.activity.HomeFixtures.startMain;
import static com.draterel.home.activity.HomeFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.KeywordRestriction;
import com.draterel.home.activity.MainActivity;
import com.draterel.profile.CreateProfileActivity;
import com.draterel.profile.ScreenTimeActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Arrays;
import java.util.List;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.applock.ProfileContract;
import app.ui.BlockSettings;

/**
 * The parent's dashboard in MainActivity: rows from the stored rules, the quick options, the
 * listener routes and the profile popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ModeAndProfileFragmentTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = Fixtures.fresh();
    }

    @Test
    public void dashboardShowsTheStoredProfileAndItsCounts() throws Exception {
        // One entry is counted under apps and one under sites, as the card counts below show.
        saveProfile(context, "Focus", "com.game|0", "games.com|1");
        MainActivity main = startMain();
        // Card counts are shown with a leading space, e.g. " 1".
        await(() -> withText(list(main), "Focus") != null && " 1".contentEquals(count(main, R.id.card_sites)));

        assertNotNull(withText(list(main), "30 mins Daily"));
        assertNull(withText(list(main), "Paused"));
        assertEquals(" 1", count(main, R.id.card_apps).toString());
    }

    @Test
    public void keywordsOptionSavesTheWordsAsTheKeywordsRule() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.card_keywords).performClick();
        saveKeywords("poker, casino");

        // Keywords are stored as a rule under the package name "com.draterel.keywords".
        List<FocusProfile> rules = BlockConfigStore.getInstance(context).getRulesForPackage("com.draterel.keywords");
        assertEquals(1, rules.size());
        // The rule keeps the text exactly as typed, including the space after the comma.
        assertEquals("poker, casino", rules.get(0).motivationalText);
        assertTrue(rules.get(0).enabled);
        // The tracker gets both words, the second without the space typed after the comma.
        KeywordRestriction keywords = (KeywordRestriction) BlockConfigStore.getInstance(context)
                .loadBlockIndex(new BlockSettings()).byPackage.get("com.draterel.keywords").get(0);
        assertEquals(Arrays.asList("poker", "casino"), keywords.keywords);
        // The card counts keywords, not rules. "poker, casino" gives " 2".
        await(() -> " 2".contentEquals(count(main, R.id.card_keywords)));
    }

    @Test
    public void keywordsOptionEditsTheStoredRuleAndAnEmptyListTurnsItOff() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.card_keywords).performClick();
        saveKeywords("poker");
        await(() -> " 1".contentEquals(count(main, R.id.card_keywords)));

        main.findViewById(R.id.card_keywords).performClick();
        idle();
        // Reopening the option prefills the stored words.
        assertEquals("poker", editText().getText().toString());
        // An empty list keeps the single rule and switches it off, rather than deleting it. The
        // count drops to " 0".
        saveKeywords("");

        List<FocusProfile> rules = BlockConfigStore.getInstance(context).getRulesForPackage("com.draterel.keywords");
        assertEquals(1, rules.size());
        assertFalse(rules.get(0).enabled);
        await(() -> " 0".contentEquals(count(main, R.id.card_keywords)));
    }

    @Test
    public void rowsAndQuickOptionsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.card_apps).performClick();
        idle();
        assertEquals(R.id.appsListFragment, nav(main).getCurrentDestination().getId());
        back(main);
        main.findViewById(R.id.card_sites).performClick();
        idle();
        assertEquals(R.id.websiteListFragment, nav(main).getCurrentDestination().getId());
        back(main);
        click(list(main), "Visible apps");
        assertEquals(R.id.appsToShowFragment, nav(main).getCurrentDestination().getId());
        back(main);
        RecyclerView tiles = main.findViewById(R.id.options_rv);
        // The tile at position 1 opens the report with "target_fragment" 1.
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(R.id.reportFragment, nav(main).getCurrentDestination().getId());
        assertEquals(1, nav(main).getCurrentBackStackEntry().getArguments().getInt("target_fragment"));
        back(main);

        // These options start activities instead of navigating, so they are checked through the
        // started intents.
        main.findViewById(R.id.cards_screentime).performClick();
        assertEquals(ScreenTimeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(list(main), "Add a profile");
        assertEquals(CreateProfileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The home page is taken before the click, because the dialogs are added to its child
        // fragment manager under the tags "launcher" and "overlay".
        Fragment home = page(main);
        click(list(main), "Lock the home screen");
        assertNotNull(home.getChildFragmentManager().findFragmentByTag("launcher"));
        main.findViewById(R.id.overdraw_permission_button).performClick();
        idle();
        assertNotNull(home.getChildFragmentManager().findFragmentByTag("overlay"));
    }

    @Test
    public void pauseForeverTurnsTheProfileOffAndTappingPausedActivatesIt() throws Exception {
        saveProfile(context, "Focus", "com.game|0");
        MainActivity main = startMain();
        await(() -> withText(list(main), "30 mins Daily") != null);

        ListPopupWindow popup = openPopup(main);
        // Popup item 0 is pause, and item 1 is duplicate.
        assertEquals(main.getString(R.string.pause), popupItemText(popup, 0));
        popup.performItemClick(0);
        idle();
        View sheet = page(main).getChildFragmentManager().findFragmentByTag("pause").getView();
        click(sheet, main.getString(R.string.pause_parmanatly));
        await(() -> withText(list(main), "Paused") != null);
        // The "enabled" column holds "0" or "1" as text.
        assertEquals("0", enabledOf("Focus"));

        // Tapping the "Paused" label turns the profile back on.
        click(list(main), "Paused");
        await(() -> withText(list(main), "30 mins Daily") != null);
        assertEquals("1", enabledOf("Focus"));
        assertNull(withText(list(main), "Paused"));
    }

    @Test
    public void duplicateSavesASwitchedOffCopyUnderTheNextFreeName() throws Exception {
        saveProfile(context, "Focus", "com.game|0", "games.com|1");
        MainActivity main = startMain();
        await(() -> withText(list(main), "Focus") != null);

        ListPopupWindow popup = openPopup(main);
        assertEquals(main.getString(R.string.duplicate), popupItemText(popup, 1));
        popup.performItemClick(1);
        // The copy takes the next free name, "Focus" plus " 1".
        await(() -> withText(list(main), "Focus 1") != null);

        // The copy is saved switched off, and the original stays on.
        assertEquals("0", enabledOf("Focus 1"));
        assertEquals("1", enabledOf("Focus"));
        // The copy keeps the same package entries as the original.
        assertEquals(Fixtures.value(ProfileContract.profileConfigsUri, "package_name", "profile = ?", "Focus"),
                Fixtures.value(ProfileContract.profileConfigsUri, "package_name", "profile = ?", "Focus 1"));
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerview);
    }

    /**
     * The card's subheading holds its count text.
     */
    private static CharSequence count(MainActivity main, int card) {
        return ((TextView) main.findViewById(card).findViewById(R.id.subheading)).getText();
    }

    private static void back(MainActivity main) throws Exception {
        nav(main).popBackStack();
        idle();
    }

    private static ListPopupWindow openPopup(MainActivity main) throws Exception {
        main.findViewById(R.id.exclude).performClick();
        idle();
        return ShadowListPopupWindow.getLatestListPopupWindow();
    }

    private static String popupItemText(ListPopupWindow popup, int position) {
        View item = popup.getListView().getAdapter().getView(position, null, popup.getListView());
        // A popup item is either a TextView or a layout whose first child holds the text.
        return ((TextView) (item instanceof TextView ? item : ((ViewGroup) item).getChildAt(0))).getText().toString();
    }

    private static EditText editText() {
        // The dialog's EditText is found by a depth-first search of its window.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when the tree holds no EditText.
        return null;
    }

    private static void saveKeywords(String words) throws Exception {
        // Idles first so the dialog is showing before its field is read.
        idle();
        editText().setText(words);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String enabledOf(String profile) {
        return Fixtures.value(ProfileContract.profileConfigsUri, "enabled", "profile = ?", profile);
    }
}
