/*
 * Handles two kinds of broadcasts. The package-replaced action goes to UpdateManager as action 7,
 * and anything else is read as a PackageInstaller status. A pending-user-action status launches
 * the system's confirmation activity; any status other than success or pending is reported as
 * DI_FAILED with the installer's message.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

/**
 * Receives the result of a direct install session (ApkInstaller) and the system's
 * MY_PACKAGE_REPLACED broadcast after an update.
 */
public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            UpdateManager.getInstance(context).handleAction(7);
            return;
        }
        // A missing status extra counts as a failure.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                // A receiver context has no activity task, so startActivity needs the new-task
                // flag.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
        } else if (status != PackageInstaller.STATUS_SUCCESS) {
            UpdateFunnelTracker tracker = UpdateFunnelTracker.getInstance();
            // installInfo is set just for this trackStep call and cleared after it, so later steps
            // do not carry the message.
            tracker.installInfo = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            tracker.trackStep(context, "DI_FAILED");
            tracker.installInfo = "";
        }
    }
}
