package overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draterel.theme.ThemeAdapter;
import com.kidzoye.parentalcontrol.R;

import app.ui.BlockSettings;
import lock.LockSession;

/**
 * The warning of the countdown (com.draterel.widget.Circle): a small banner at the top of the
 * screen with the time left, shown 10, 5 and 1 minutes before a limit ends, in the colour of the
 * block screen theme. Used on the main thread.
 */
public class CircleController {

    private static CircleController instance;

    private final Context context;
    private final WindowManager windowManager;
    private BlockSettings settings;
    private TextView banner;
    private boolean showing;

    private CircleController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * One instance per process, built on the application context so no activity is kept alive.
     * Each call replaces the settings, but the colour is read only when the banner is first built.
     */
    public static synchronized CircleController getInstance(Context context, BlockSettings settings) {
        if (instance == null) {
            instance = new CircleController(context.getApplicationContext());
        }
        instance.settings = settings;
        return instance;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        // The banner is built once and reused by every later show and hide, so its background
        // colour stays as chosen at the first show.
        if (banner == null) {
            banner = new TextView(context);
            float density = context.getResources().getDisplayMetrics().density;
            // 12 dp in pixels, e.g. 24 px at density 2, giving 48 px at the sides.
            int padding = (int) (12 * density);
            banner.setPadding(padding * 2, padding, padding * 2, padding);
            banner.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            banner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            banner.setTypeface(Typeface.DEFAULT_BOLD);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(24 * density);
            background.setColor(ContextCompat.getColor(context, themeColor()));
            banner.setBackground(background);
        }
        // Not focusable and not touchable, so keys and taps still reach the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LockSession.overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // 48 dp below the top edge, e.g. 144 px at density 3.
        params.y = (int) (48 * context.getResources().getDisplayMetrics().density);
        try {
            windowManager.addView(banner, params);
            // Set only after addView succeeds: after a failure hide does nothing and the next show
            // tries again.
            showing = true;
        } catch (Exception ignored) {
            // No overlay permission: the countdown goes on without the banner.
        }
    }

    /**
     * Shows the time left, for example "04 : 59".
     */
    public void setText(String timeLeft) {
        // Before the first show there is no banner, and the text is dropped.
        if (banner != null) {
            banner.setText(context.getString(R.string.timer_left_before_block, timeLeft));
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        try {
            windowManager.removeView(banner);
        } catch (Exception ignored) {
        }
        // Cleared even when removeView throws, so the next show adds the view again.
        showing = false;
    }

    private int themeColor() {
        // No settings, or a theme index outside the colour table, falls back to the first colour.
        int theme = settings != null ? settings.blockScreenTheme : 0;
        if (theme < 0 || theme >= ThemeAdapter.BACKGROUND_COLORS.length) {
            theme = 0;
        }
        return ThemeAdapter.BACKGROUND_COLORS[theme];
    }
}
