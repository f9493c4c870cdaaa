package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the download result from UpdateService. On success it stores the APK's path, checksum
 * and time, and it informs the UI unless an auto update owns the download.
 */
final class DownloadApkReceiver extends BroadcastReceiver {
    final UpdateManager manager;

    DownloadApkReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("DownloadAPKReceiver: Received Download APK Complete receiver. intent:").append(intent);
        if ((intent != null) && "com.seldedex.support.update.intent.action.UPDATE_DOWNLOAD_COMPLETE".equalsIgnoreCase(intent.getAction())) {

            // Cleared first so the showUpdateUi calls below are not blocked by the request that
            // just ended.
            manager.requestInProgress = false;

            // If download not successful, then abort
            boolean result = intent.getBooleanExtra("com.seldedex.android.support.update.intent.extra.RESULT_SUCCESS", false);
            if (!result) {
                // if the download for auto update failed, we track the error
                manager.installReady = false;
                if (manager.autoUpdateInProgress) {
                    UpdateFunnelTracker.getInstance().reportDownloadFailed(manager.appContext);

                    // otherwise if it failed for user interactive download, we inform the UI
                } else {
                    manager.downloadFailed = true;
                    manager.showUpdateUi();
                }

                // If there is a downloaded Apk ready to install, then store the result in manager and pass control to handler
            } else {
                manager.installReady = true;
                manager.newApkChecksum = intent.getStringExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM");
                manager.newApkPath = intent.getStringExtra("com.seldedex.android.support.update.intent.extra.APK_PATH");
                // A missing extra reads as 0, which makes isDownloadDue treat the next download as
                // due.
                manager.lastDownloadTime = intent.getLongExtra("com.seldedex.android.support.update.intent.extra.DOWNLOADED_TIME", 0);
                // Persisting path, checksum and time lets isDownloadDue skip a repeat download
                // after a restart.
                manager.saveState();

                // if this is an manual update request, we show the Update UI
                if (!manager.autoUpdateInProgress) {
                    manager.showUpdateUi();
                }
            }
        }
    }
}
