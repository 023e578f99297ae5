/*
 * Gives short vibrations that follow the system haptic-feedback setting. start fetches the
 * vibrator, reads the setting and registers an observer that re-reads it on each change; stop
 * drops the vibrator and unregisters. vibrate does nothing unless start has run and the setting is
 * on, and it fires at most once per 125 ms of uptime, each time for 5 ms.
 */
package ui;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

public class HapticFeedback {

    private final Context context;
    private Vibrator vibrator;
    private boolean hapticEnabled;
    private final ContentObserver settingsObserver;
    /**
     * Uptime of the last vibration. It starts at 0, so the first call fires once uptime has
     * reached 125 ms.
     */
    private long lastVibrateTime;

    public HapticFeedback(Context context) {
            this.context = context;
            settingsObserver = new ContentObserver(null) {
                @Override
                        public void onChange(boolean selfChange) {
                    hapticEnabled = isHapticFeedbackEnabled(HapticFeedback.this.context);
                }
            };
    }

    /**
     * Enabled only when the stored value is 1; a missing setting defaults to 0, which means off.
     */
    private static boolean isHapticFeedbackEnabled(Context context) {
            return Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
        }

    public void start() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        hapticEnabled = isHapticFeedbackEnabled(context);
        Uri uri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
        context.getContentResolver().registerContentObserver(uri, false, settingsObserver);
    }

    public void stop() {
        vibrator = null;
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    public void vibrate() {
        if (vibrator != null && hapticEnabled) {
            long now = SystemClock.uptimeMillis();
            if (now - lastVibrateTime >= 125) {
                vibrator.vibrate(5);
                lastVibrateTime = now;
            }
        }
    }
}
