/*
 * Handles the install-complete local broadcast. A successful result is ignored. A failure stamps
 * the install run time in the update preference file and relaunches the installer on the manager's
 * downloaded APK path, but only while the reporting session is active.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldedex.android.support.reporting.SessionManager;

final class InstallCompleteReceiver extends BroadcastReceiver {

    final UpdateManager manager;

    InstallCompleteReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("InstallCompleteReceiver: Received Install APK Complete receiver. intent:").append(intent);
        if ((intent != null) && "com.seldedex.support.update.intent.action.UPDATE_INSTALL_COMPLETE".equalsIgnoreCase(intent.getAction())) {
            // If the install was not successful, record the time and launch the installer again
            boolean result = intent.getBooleanExtra("com.seldedex.android.support.update.intent.extra.RESULT_SUCCESS", false);
            if (!result) {
                manager.appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE).edit().
                        putLong("last_install_run_time", System.currentTimeMillis()).apply();

                // Outside an active session the installer is not reopened, so the stored timestamp
                // is the only effect of the failure.
                if (SessionManager.getInstance().isActive()) {
                    ApkInstaller.getInstance(manager.appContext).launchInstaller(manager.newApkPath);
                }

            }
        }
    }
}
