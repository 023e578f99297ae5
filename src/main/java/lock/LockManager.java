package lock;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.draterel.theme.ThemeAdapter;
import com.kidzoye.parentalcontrol.R;

import app.ui.BlockSettings;

/**
 * The child lock: while an app the child may not use is in front, lockAll covers the screen
 * (when the overlay permission allows it) until the child's home screen or an allowed app is back,
 * where AppLaunchTrackerService calls unlock.
 */
public class LockManager {

    private static LockManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BlockSettings settings;
    private volatile boolean locked;
    private View cover;

    private LockManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized LockManager getInstance(Context context, BlockSettings settings) {
        if (instance == null) {
            instance = new LockManager(context.getApplicationContext());
        }
        instance.settings = settings;
        return instance;
    }

    /**
     * Takes the cover away and forgets the lock (the tracker stopped).
     */
    public static synchronized void resetAll() {
        if (instance != null) {
            instance.unlock();
            instance = null;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Locks and covers the screen. Runs on the main thread.
     */
    public void lockAll() {
        locked = true;
        if (cover != null || settings == null || !settings.lockEnabled) {
            return;
        }
        Context ui = new ContextThemeWrapper(context, R.style.AppTheme);
        View screen = LayoutInflater.from(ui).inflate(R.layout.lock_screen, null);
        ((TextView) screen.findViewById(R.id.lock_title)).setText(R.string.screen_locked);
        screen.findViewById(R.id.lock_message).setVisibility(View.GONE);
        screen.findViewById(R.id.lock_quote).setVisibility(View.GONE);
        screen.findViewById(R.id.lock_launches).setVisibility(View.GONE);
        screen.findViewById(R.id.lock_buttons).setVisibility(View.GONE);
        int theme = settings.blockScreenTheme;
        int drawable = theme >= 0 && theme < ThemeAdapter.BACKGROUND_DRAWABLES.length
                ? ThemeAdapter.BACKGROUND_DRAWABLES[theme] : -1;
        ((ImageView) screen.findViewById(R.id.lock_background)).setImageResource(
                drawable != -1 ? drawable : ThemeAdapter.BACKGROUND_DRAWABLES[0]);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LockSession.overlayType(),
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE);
        try {
            windowManager.addView(screen, params);
            cover = screen;
        } catch (Exception ignored) {
            // The overlay permission was taken back; the home screen still replaces the app.
        }
    }

    /**
     * Ends the lock. Called on every pass of the tracker while an allowed app is in front, so it
     * returns at once when nothing is locked.
     */
    public void unlock() {
        if (!locked && cover == null) {
            return;
        }
        locked = false;
        mainHandler.post(() -> {
            if (cover != null && !locked) {
                try {
                    windowManager.removeView(cover);
                } catch (Exception ignored) {
                }
                cover = null;
            }
        });
    }
}
