package filter;

import android.content.Context;

import app.ui.BlockSettings;

/**
 * The countdown of the parental (secure) mode: shown for as long as any time or launch limit
 * runs, so the child always sees what is left.
 */
public class ParentalFilter {

    public static LimitTimer create(Context context, BlockSettings settings) {
        return new LimitTimer(context, settings, Long.MAX_VALUE);
    }
}
