/*
 * Clears the manager's auto-update flag when the local auto-complete broadcast arrives. It then
 * replays any update that recordUpdate held back while the auto update was running.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AutoCompleteReceiver extends BroadcastReceiver {
    final UpdateManager manager;

    AutoCompleteReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("AutoCompleteReceiver: Received Install APK Complete receiver. intent:").append(intent);
        if ((intent != null) && "com.seldedex.support.update.intent.action.UPDATE_AUTO_COMPLETE".equalsIgnoreCase(intent.getAction())) {

            // This must be cleared before recordUpdate runs, because while the flag is set
            // recordUpdate parks the values as pending again instead of applying them.
            manager.autoUpdateInProgress = false;

            // if an update was found meanwhile, record it and offer it
            if (manager.updatePending) {
                manager.recordUpdate(manager.pendingUrl, manager.pendingChecksum);
                manager.updatePending = false;
            }
        }
    }
}
