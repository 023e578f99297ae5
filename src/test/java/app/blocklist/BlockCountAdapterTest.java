package app.blocklist;

import static com.draterel.home.activity.HomeFixtures.await;
import static com.draterel.home.activity.HomeFixtures.idle;
import static com.draterel.home.activity.HomeFixtures.nav;
import static com.draterel.home.activity.HomeFixtures.saveProfile;
import static com.draterel.home.activity.HomeFixtures.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.Fixtures;
import com.draterel.home.activity.MainActivity;
import com.kidzoye.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.restriction.AppProfile;
import app.util.PreferenceStore;

/**
 * The compact quick options (BlockCountAdapter) and the counts the dashboard reads for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2000dp")
public class BlockCountAdapterTest {

    @Test
    public void compactTilesCountEachSwitchedOnAppSiteKeywordAndScheduleOnce() throws Exception {
        Application context = Fixtures.fresh();
        BlockConfigStore store = BlockConfigStore.getInstance(context);
        // A "|1" suffix marks a website: games.com is the one site counted on the tile at position
        // 1, the websites tile.
        saveProfile(context, "School", "com.game|0", "games.com|1");
        saveProfile(context, "Evening", "com.game|0", "com.chat|0");
        saveProfile(context, "Weekend", "com.video|0");
        // Pausing Weekend takes com.video out of the app count.
        store.pauseByProfileAsync("Weekend", 0, null);
        saveRule(context, "com.single", "1");
        // com.draterel.phone has a rule, yet it is not among the three apps the tile counts.
        saveRule(context, "com.draterel.phone", "1");
        FocusProfile keywords = new FocusProfile("9");
        // This gives three keywords. The empty entry between the two commas is not counted.
        keywords.motivationalText = "poker, casino,, bet";
        store.enableKeywordsAsync(keywords);
        idle();

        MainActivity main = startMain();
        // The header action collapses the quick options into compact tiles and stores
        // QUICK_OPTIONS_EXPENDED as false.
        main.findViewById(R.id.header_action).performClick();
        idle();
        assertFalse(PreferenceStore.getInstance(context).getBoolean("QUICK_OPTIONS_EXPENDED", true));
        // The counts can show after the tiles themselves, so the test waits for them before
        // asserting.
        RecyclerView tiles = main.findViewById(R.id.blocked_item_rv);
        // Apps: com.game (in two profiles), com.chat, com.single; com.video is paused.
        await(() -> Arrays.equals(new String[]{" 3", " 1", " 3", " 1"}, counts(tiles)));
        assertArrayEquals(new String[]{" 3", " 1", " 3", " 1"}, counts(tiles));

        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(R.id.websiteListFragment, nav(main).getCurrentDestination().getId());
    }

    private static void saveRule(Application context, String packageName, String type) throws Exception {
        AppProfile app = new AppProfile(context);
        app.packageName = packageName;
        FocusProfile rule = new FocusProfile(type);
        // The rule is active on all seven days.
        Arrays.fill(rule.activeDays, true);
        rule.motivationalText = "1800000";
        BlockConfigStore.getInstance(context).saveRulesAsync(new ArrayList<>(Arrays.asList(rule)), app);
        idle();
    }

    private static String[] counts(RecyclerView tiles) {
        // Only the first four positions are read. A position with no laid-out holder reads as
        // null.
        String[] counts = new String[4];
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder holder = tiles.findViewHolderForAdapterPosition(i);
            counts[i] = holder == null ? null
                    : ((TextView) holder.itemView.findViewById(R.id.subheading)).getText().toString();
        }
        return counts;
    }
}
