/*
 * Keeps RuleRepository in step with app installs and removals reported by system package
 * broadcasts. Events marked EXTRA_REPLACING, which are part of an update, are ignored, and so are
 * events about this app itself. A removal also sends a local package_changed broadcast that
 * carries the package name.
 */
package com.draterel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.applock.RuleRepository;
import app.util.Logger;

import broadcast.LocalBroadcaster;

public class InstallUninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.log("Received " + action);

            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String pkgName;

                Uri uri = intent.getData();
                // A package broadcast's data is a package: URI whose scheme-specific part is the
                // package name; with no data the name stays null.
                if (uri != null)
                    pkgName = uri.getEncodedSchemeSpecificPart();
                else
                    pkgName = null;

                // Calling equals on the known name means a null pkgName does not throw here.
                if (context.getPackageName().equals(pkgName))
                    return;

                RuleRepository repository = RuleRepository.getInstance(context);
                // Both added actions lead to the same repository call.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_INSTALL_PACKAGE.equals(action)) {
                    repository.onPackageAdded(pkgName);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    repository.onPackageRemoved(pkgName);
                    LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(context);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("package_changed");
                    broadcastIntent.putExtra("package_name", pkgName);
                    localBroadcaster.sendBroadcast(broadcastIntent);
                }
            }
        }
    }
}
