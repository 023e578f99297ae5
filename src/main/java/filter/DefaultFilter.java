package filter;

import android.content.Context;

import app.ui.BlockSettings;

/**
 * The countdown of the default mode: shown in the last ten minutes before a time limit, when the
 * ring's first warning comes, and for launch limits.
 */
public class DefaultFilter {

    static final long SHOW_BEFORE = 10 * 60 * 1000L;

    public static LimitTimer create(Context context, BlockSettings settings) {
        return new LimitTimer(context, settings, SHOW_BEFORE);
    }
}
