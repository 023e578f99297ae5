package com.draterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.restriction.AppProfile;
import app.ui.BlockSettings;
import app.util.ResetTimeFormatter;

/**
 * Keep away (type "3"), as the tracker and the notification listener see it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedUntilRestrictionTest {

    private static final String GAME = "com.example.game";

    @Test
    public void keepAwayBlocksTheAppAndItsNotificationsUntilItsEnd() throws Exception {
        Application app = Fixtures.fresh();
        // Kept away for 1 h 30 min, saved the way the keep-away screen saves a duration.
        long end = System.currentTimeMillis() + 90 * 60000;
        FocusProfile keepAway = new FocusProfile("3");
        Arrays.fill(keepAway.activeDays, true);
        // The end time is kept as a millisecond string in motivationalText, and the block message
        // formats this same value.
        keepAway.motivationalText = String.valueOf(end);
        keepAway.pausedUntil = "0,1,30";
        keepAway.blockNotification = true;
        AppProfile game = new AppProfile();
        game.packageName = GAME;
        BlockConfigStore store = BlockConfigStore.getInstance(app);
        store.saveRuleAsync(keepAway, game);
        Fixtures.idleExecutor();

        BlockedUntilRestriction rule = (BlockedUntilRestriction)
                store.loadBlockIndex(new BlockSettings(app)).byPackage.get(GAME).get(0);
        // Only the time against blockedUntil decides the outcome here; the other arguments are
        // left null, zero or false.
        assertTrue(rule.matches(null, 12, null, 0, false, null));
        assertTrue(store.isNotificationBlocked(GAME));
        assertEquals("Game is blocked until " + ResetTimeFormatter.getInstance(app).formatDate(end) + ".",
                rule.getBlockMessage(app, "Game", false));

        // Moving the end time into the past lifts the block without the rule being loaded again.
        rule.blockedUntil = System.currentTimeMillis() - 1;
        assertFalse(rule.matches(null, 12, null, 0, false, null));
    }
}
