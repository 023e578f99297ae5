/*
 * Reports the app in the foreground from the system usage-event log. It scans the last five
 * seconds of events and keeps the most recent move-to-foreground. When there is none, both names
 * stay null so that UsageTracker.checkForeground can fall back to the app it expected.
 */
package state;

import android.content.Context;

import app.ui.BlockSettings;

public class UsageStatsTracker extends UsageTracker {

    private final android.app.usage.UsageStatsManager usageStats;

    UsageStatsTracker(Context context, BlockSettings settings) {
        super(context, settings);
        usageStats = (android.app.usage.UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Override
    public ForegroundApp getForegroundApp() {
        ForegroundApp foregroundApp = new ForegroundApp();

        // The window ends 10 ms past now, so an event stamped while the query runs is still
        // included. Anything older than 5000 ms is never seen.
        android.app.usage.UsageEvents usageEvents = usageStats.queryEvents(System.currentTimeMillis() - 5000, System.currentTimeMillis() + 10);
        android.app.usage.UsageEvents.Event event = new android.app.usage.UsageEvents.Event();
        String tmpPkg = null;
        String tmpClass = null;
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            // One Event object is refilled on each pass instead of being allocated per event. Each
            // later foreground event overwrites the names, so the last one wins.
            if (event.getEventType() == android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND) {
                tmpPkg = event.getPackageName();
                tmpClass = event.getClassName();
            }
        }
        foregroundApp.packageName = tmpPkg;
        foregroundApp.className = tmpClass;
        return foregroundApp;
    }
}
