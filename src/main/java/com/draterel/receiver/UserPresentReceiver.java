/*
 * Starts the tracker through AppNavigator when the device boots, when this app is updated, or when
 * the user unlocks the screen; only boot passes true as the last flag.
 */
package com.draterel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppNavigator;
import app.util.Logger;

public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.log("Received " + action);
            // Any other action is only logged.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                AppNavigator.toggleTrackerService(context, false, false, true);
            } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                AppNavigator.toggleTrackerService(context, false, false, false);
            }
        }
    }
}
