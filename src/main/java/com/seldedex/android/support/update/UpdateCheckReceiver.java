/*
 * Consumes the check-complete broadcast from UpdateService, copies the reported version, URL,
 * checksum and timing into UpdateManager, and persists them with saveState. It then routes to
 * showUpdateUi for an interactive flow. During an auto update it instead starts a fresh tracking
 * funnel when a newer version exists.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldedex.android.support.logging.AppInfo;

import java.util.UUID;

final class UpdateCheckReceiver extends BroadcastReceiver {
    final UpdateManager manager;

    UpdateCheckReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("UpdateCheckReceiver: Received Update Check Complete receiver. intent:").append(intent);
        if ((intent != null) && "com.seldedex.support.update.intent.action.UPDATE_CHECK_COMPLETE".equalsIgnoreCase(intent.getAction())) {

            // This is cleared first, on failure too, because showUpdateUi returns early while a
            // request is running and could otherwise never act again.
            manager.requestInProgress = false;

            // if the request failed, store last check time so update service doesn't run repeatedly
            boolean result = intent.getBooleanExtra("com.seldedex.android.support.update.intent.extra.RESULT_SUCCESS", false);
            if (!result) {
                // Stamping the current time makes isCheckDue wait a full interval before the
                // service is asked again.
                manager.lastCheckedTime = System.currentTimeMillis();
                manager.saveState();
                return;
            }

            int latestVersion = intent.getIntExtra("com.seldedex.android.support.update.intent.extra.LATEST_VERSION", 0);
            String downloadUrl = intent.getStringExtra("com.seldedex.android.support.update.intent.extra.DOWNLOAD_URL");
            String checksum = intent.getStringExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM");
            long expirationTime = intent.getLongExtra("com.seldedex.android.support.update.intent.extra.EXPIRATION_TIME", 0);
            long checkedTime = intent.getLongExtra("com.seldedex.android.support.update.intent.extra.CHECKED_TIME", 0);

            // require all data coming from service to be valid
            if ((latestVersion <= 0) || (downloadUrl == null) || (downloadUrl.isEmpty()) ||
                    (checksum == null) || (checksum.isEmpty()) ||
                    (expirationTime <= 0) || (checkedTime <= 0)) {
                // Any missing or non-positive field drops the whole result and leaves
                // lastCheckedTime unchanged. A later showUpdateUi call may then start another
                // check whenever isCheckDue holds.
                return;
            }

            manager.latestVersionCode = latestVersion;
            manager.downloadUrl = downloadUrl;
            manager.md5Checksum = checksum;
            manager.expirationTime = expirationTime;
            manager.lastCheckedTime = checkedTime;
            // For example, an installed version code of 41 against a latest of 42 marks an update
            // as available, while 42 against 42 does not.
            manager.updateAvailable = AppInfo.getVersionCode(manager.appContext) < manager.latestVersionCode;
            manager.saveState();

            new StringBuilder("UpdateCheckReceiver: Update Available:").append(manager.updateAvailable);
            if (!manager.autoUpdateInProgress) {
                // Pass control to handler to see if we should launch apk or update UX
                manager.showUpdateUi();
            } else {
                // Only an auto update that finds a newer version starts a funnel. Without an
                // update, nothing further happens here.
                if (manager.updateAvailable) {
                    // Start a new funnel for the auto update
                    UpdateFunnelTracker tracker = UpdateFunnelTracker.getInstance();
                    UpdateFunnelTracker.saveFunnelId(manager.appContext, UUID.randomUUID().toString());
                    tracker.trackStep(manager.appContext, "AUTO_INIT");
                }
            }
        }
    }
}
