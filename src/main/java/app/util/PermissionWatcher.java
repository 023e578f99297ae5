package app.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

/**
 * One special permission this app asks for in the system settings: drawing over other apps, or
 * usage access. isGranted checks it; startWatching, called before the settings screen is opened,
 * brings the app back to the front once the user grants it there.
 */
public class PermissionWatcher {

    /**
     * One watcher per op, so repeated startWatching calls find the listener already set.
     */
    private static PermissionWatcher overlayInstance;
    private static PermissionWatcher usageStatsInstance;

    private final Context context;
    private final String op;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppOpsManager.OnOpChangedListener listener;

    private PermissionWatcher(Context context, String op) {
        this.context = context.getApplicationContext();
        this.op = op;
    }

    public static synchronized PermissionWatcher getOverlayInstance(Context context) {
        if (overlayInstance == null) {
            overlayInstance = new PermissionWatcher(context, AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW);
        }
        return overlayInstance;
    }

    public static synchronized PermissionWatcher getUsageStatsInstance(Context context) {
        if (usageStatsInstance == null) {
            usageStatsInstance = new PermissionWatcher(context, AppOpsManager.OPSTR_GET_USAGE_STATS);
        }
        return usageStatsInstance;
    }

    public boolean isGranted() {
        if (AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
            // Drawing over other apps needs no grant before Android M; from then on the settings
            // check decides.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // Left at its default, the op follows the permission itself.
            return context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * startWatchingMode exists from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void startWatching() {
        // Nothing to watch once granted, or while a listener for this op is already registered.
        if (listener != null || isGranted()) {
            return;
        }
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return;
        }
        listener = (changedOp, packageName) -> {
            // Changes of the op for other packages are ignored.
            if (context.getPackageName().equals(packageName)) {
                // The new mode can lag behind the callback, so it is read a moment later.
                handler.postDelayed(this::onChanged, 500);
            }
        };
        appOps.startWatchingMode(op, context.getPackageName(), listener);
    }

    private synchronized void onChanged() {
        // A listener stopped meanwhile, or a change that did not grant the op, returns early; in
        // the latter case watching goes on.
        if (listener == null || !isGranted()) {
            return;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null) {
            appOps.stopWatchingMode(listener);
        }
        // Cleared so a later startWatching can register again.
        listener = null;
        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // Brings the existing task (the onboarding or the dashboard) back to the front.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(open);
        }
    }
}
