package filter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.draterel.widget.Circle;
import com.kidzoye.parentalcontrol.R;

import app.ui.BlockSettings;
import app.util.NotificationHelper;
import lock.LockSession;

/**
 * The countdown before a limit: a ring (com.draterel.widget.Circle) in a corner of the screen with
 * the time left of the nearest time limit and the launches of the nearest launch limit. Without
 * the overlay permission a time limit is counted down in a notification instead.
 * AppLaunchTrackerService asks shouldSchedule and fire on every pass and cancel when no limit is
 * running.
 */
public class LimitTimer {

    private static final int NOTIFICATION_ID = 1002;
    /**
     * A new end within this margin is the same countdown, so it is not started again.
     */
    private static final long SAME_END_MARGIN = 3000;

    private final Context context;
    private final BlockSettings settings;
    /**
     * The countdown shows once this little time is left.
     */
    private final long showBefore;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WindowManager windowManager;

    // There is one countdown on the screen, whichever settings object (a new one comes with each
    // reload of the settings) shows it, so its state is kept once.
    private static Circle circle;
    private static volatile boolean shown;
    private static long shownEnd = -1;
    private static long shownLimit = -1;
    private static int shownLaunches = -1;
    private static int shownAllowed = -1;

    public LimitTimer(Context context, BlockSettings settings, long showBefore) {
        this.context = context.getApplicationContext();
        this.settings = settings;
        this.showBefore = showBefore;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Whether a countdown is wanted: a time limit with at most showBefore left, or a launch limit
     * when the ring can be drawn. A countdown that is no longer wanted is taken away.
     */
    public boolean shouldSchedule(long remaining, int launches, boolean overlay) {
        boolean wanted = (remaining != -1 && remaining <= showBefore) || (overlay && launches != -1);
        if (!wanted) {
            cancel();
        }
        return wanted;
    }

    /**
     * Shows the countdown, or leaves it running when nothing changed. limit and remaining belong
     * to the nearest time limit (-1 for none), allowed and launches to the nearest launch limit;
     * warn shows the warnings before the block (alert before block). Runs on the main thread.
     */
    public void fire(long limit, long remaining, int allowed, int launches, boolean warn) {
        long end = remaining == -1 ? -1 : System.currentTimeMillis() + remaining;
        boolean sameEnd = end == -1 ? shownEnd == -1 : shownEnd != -1 && Math.abs(end - shownEnd) < SAME_END_MARGIN;
        if (shown && sameEnd && limit == shownLimit && launches == shownLaunches && allowed == shownAllowed) {
            return;
        }
        removeViews();
        shownEnd = end;
        shownLimit = limit;
        shownLaunches = launches;
        shownAllowed = allowed;
        if (settings.lockEnabled) {
            showRing(limit, remaining, allowed, launches, warn);
        } else if (remaining != -1) {
            showNotification(end);
        }
    }

    /**
     * Takes the countdown away; may be called from any thread.
     */
    public void cancel() {
        if (!shown) {
            return;
        }
        shown = false;
        mainHandler.post(() -> {
            if (!shown) {
                removeViews();
                shownEnd = -1;
                shownLimit = -1;
                shownLaunches = -1;
                shownAllowed = -1;
            }
        });
    }

    private void showRing(long limit, long remaining, int allowed, int launches, boolean warn) {
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                LockSession.overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.x = size / 4;
        params.y = size;
        Circle ring = new Circle(context, null);
        ring.attachController(context, settings);
        try {
            windowManager.addView(ring, params);
        } catch (Exception e) {
            // The overlay permission was taken back.
            if (remaining != -1) {
                showNotification(shownEnd);
            }
            return;
        }
        circle = ring;
        shown = true;
        // The ring counts down the time left and fills as the limit is used up; the session text
        // shows the launches used of the allowed ones.
        ring.startCountdown(remaining == -1 ? 0 : remaining, remaining == -1 ? -1 : limit,
                launches, launches == -1 ? -1 : allowed, warn);
    }

    private void showNotification(long end) {
        NotificationHelper.createTimerChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.TIMER_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_timer_blue_16dp)
                .setContentTitle(context.getString(R.string.timer_notification_title))
                .setWhen(end)
                .setShowWhen(true)
                .setUsesChronometer(true)
                .setChronometerCountDown(true)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
            shown = true;
        } catch (SecurityException ignored) {
        }
    }

    private void removeViews() {
        if (circle != null) {
            try {
                // Detaching stops the ring's timer and its warning.
                windowManager.removeView(circle);
            } catch (Exception ignored) {
            }
            circle = null;
        }
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
