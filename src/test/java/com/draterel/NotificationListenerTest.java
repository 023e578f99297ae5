package com.draterel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.graphics.Typeface;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import app.applock.BlockConfigStore;
import app.applock.FocusProfile;
import app.applock.NotificationsContract;
import app.restriction.AppProfile;
import app.util.PreferenceStore;

/**
 * Notifications of apps and sites kept away with "block notifications" are cancelled and
 * kept in the list of blocked notifications; others stay.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private static final String GAME = "com.example.game";
    private static final String CHROME = "com.android.chrome";

    private Application app;
    private NotificationListener listener;

    @Before
    public void setUp() throws Exception {
        app = Fixtures.fresh();
        // The listener is created on an install that already has a parent password.
        PreferenceStore.getInstance(app).commitString("lock_mode_password", "1234");
        // The listener's lookup runs at once instead of on the thread pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        listener = Robolectric.buildService(NotificationListener.class).create().get();
    }

    @After
    public void tearDown() {
        // Puts the AsyncTask executor back, so later tests run on the pool again.
        ShadowPausedAsyncTask.reset();
    }

    private void keepAway(String target) throws Exception {
        FocusProfile rule = new FocusProfile("3");
        Arrays.fill(rule.activeDays, true);
        // The rule ends an hour from now, so it stays active for the whole test.
        rule.motivationalText = String.valueOf(System.currentTimeMillis() + 3600000);
        rule.blockNotification = true;
        // Only notifications are blocked and launching stays allowed, so only the notification
        // rule is exercised.
        rule.blockLaunch = false;
        AppProfile profile = new AppProfile();
        profile.packageName = target;
        BlockConfigStore.getInstance(app).saveRuleAsync(rule, profile);
        Fixtures.idleExecutor();
    }

    private StatusBarNotification post(String pkg, int id, CharSequence title, String site) {
        Notification notification = new Notification.Builder(app, "news")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText("Tap to open")
                .setSubText(site)
                .build();
        // The shadow appends the notification to the active list. The last entry is the one just
        // added, and it is passed on as the system would post it.
        shadowOf(listener).addActiveNotification(pkg, id, notification);
        StatusBarNotification[] active = listener.getActiveNotifications();
        StatusBarNotification posted = active[active.length - 1];
        listener.onNotificationPosted(posted);
        return posted;
    }

    @Test
    public void blockedAppsNotificationIsCancelledAndKept() throws Exception {
        Fixtures.installApp(GAME, "Game");
        keepAway(GAME);

        post(GAME, 7, "New level", null);
        StatusBarNotification other = post("com.example.mail", 8, "Mail", null);

        // Only the kept-away app's notification is cancelled. The mail notification stays active
        // and is not stored.
        assertArrayEquals(new StatusBarNotification[]{other}, listener.getActiveNotifications());
        assertEquals("New level", Fixtures.value(NotificationsContract.notificationsUri, "title",
                "package_name = ?", GAME));
        assertNull(Fixtures.value(NotificationsContract.notificationsUri, "title",
                "package_name = ?", "com.example.mail"));
    }

    @Test
    public void browserNotificationOfABlockedSiteIsCancelled() throws Exception {
        keepAway("facebook.com");

        post(CHROME, 3, "New message", "www.facebook.com");

        assertEquals(0, listener.getActiveNotifications().length);
        assertEquals("facebook.com", Fixtures.value(NotificationsContract.notificationsUri, "site_name",
                "package_name = ?", CHROME));
    }

    @Test
    public void styledTitleIsKeptWithTheCancelledNotification() throws Exception {
        keepAway(GAME);
        SpannableString title = new SpannableString("New level");
        // The title is bold on "New", but the stored title is the plain text.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);

        post(GAME, 7, title, null);

        assertEquals("New level", Fixtures.value(NotificationsContract.notificationsUri, "title",
                "package_name = ?", GAME));
    }
}
