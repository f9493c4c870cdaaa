/*
 * Starts an automatic background update when connectivity changes, but only if every condition for
 * a silent install holds. Checks run at most once per 90 seconds, tracked by nw_stat_last_run_time
 * in the shared update preferences. The conditions are: auto update is configured, direct install
 * is possible, Wi-Fi is up, SessionManager reports no active session, and enough time has passed
 * since last_install_run_time. When all pass, the receiver sends UpdateService an AUTO_UPDATE
 * intent with UpdateManager's cached check and download values and flags naming the stages to
 * skip. Any exception is caught, so the broadcast cannot crash the app.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seldedex.android.support.ConfigManager;
import com.seldedex.android.support.logging.NetworkUtils;
import com.seldedex.android.support.reporting.SessionManager;

/**
 * This is a receiver class to process Network state change intent
 * <p/>
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder().append("onReceive: NetworkStateChangeReceiver intent: ").append(intent);
        try {
            // The action is compared case-insensitively; any other action does nothing.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(intent.getAction())) {
                SharedPreferences preferences = context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
                // A default of 0 means the first broadcast always passes the 90-second gate, since
                // the current time minus 0 exceeds 90,000 ms.
                long lastRun = preferences.getLong("nw_stat_last_run_time", 0);
                // if more than 1.5 minute from last run do net state check.
                if (System.currentTimeMillis() - lastRun > 90000) {
                    UpdateManager updateManager = UpdateManager.getInstance(context);
                    // minimum time since the last install run: one minute or one day
                    long installInterval = updateManager.debuggable ? 60000L : 86400000L;
                    // The config is initialized from the application context before its autoUpdate
                    // flag is read.
                    ConfigManager.initialize(updateManager.appContext);
                    // The conditions are evaluated left to right and stop at the first false one.
                    // In the interval test, the interval is added to the last install run time.
                    // For example, a last run at T on a non-debuggable manager passes only after T
                    // + 86,400,000 ms. A missing key counts as 0 and passes at once.
                    if (ConfigManager.getConfig().autoUpdate
                            && ApkInstaller.getInstance(updateManager.appContext).canInstallDirectly()
                            && NetworkUtils.isWifiConnected(updateManager.appContext)
                            && !SessionManager.getInstance().isActive()
                            && installInterval + updateManager.appContext
                                    .getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE)
                                    .getLong("last_install_run_time", 0L) < System.currentTimeMillis()) {
                        // A stage is skipped when UpdateManager says it is not due. The download
                        // is skipped only if the check is skipped too, so whenever the check runs,
                        // the download stage is allowed as well.
                        boolean skipCheckUpdate = !updateManager.isCheckDue();
                        boolean skipDownloadApk = skipCheckUpdate && !updateManager.isDownloadDue();
                        Intent serviceIntent = new Intent(updateManager.appContext, UpdateService.class);
                        serviceIntent.setAction("com.seldedex.support.update.service.intent.action.AUTO_UPDATE");
                        serviceIntent.putExtra("com.seldedex.android.support.update.service.intent.extra.SKIP_CHECK_UPDATE", skipCheckUpdate);
                        serviceIntent.putExtra("com.seldedex.android.support.update.service.intent.extra.SKIP_DOWNLOAD_APK", skipDownloadApk);
                        // The cached values go along so the service can skip stages and still have
                        // the download URL, checksum and APK path it needs later.
                        serviceIntent.putExtra("com.seldedex.android.support.update.intent.extra.LATEST_VERSION", updateManager.latestVersionCode);
                        serviceIntent.putExtra("com.seldedex.android.support.update.intent.extra.DOWNLOAD_URL", updateManager.downloadUrl);
                        serviceIntent.putExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM", updateManager.md5Checksum);
                        serviceIntent.putExtra("com.seldedex.android.support.update.intent.extra.EXPIRATION_TIME", updateManager.expirationTime);
                        serviceIntent.putExtra("com.seldedex.android.support.update.intent.extra.CHECKED_TIME", updateManager.lastCheckedTime);
                        serviceIntent.putExtra("com.seldedex.android.support.update.intent.extra.APK_PATH", updateManager.newApkPath);
                        updateManager.appContext.startService(serviceIntent);
                        updateManager.autoUpdateInProgress = true;
                    } else {
                        StringBuilder autoUpdateLog = new StringBuilder().append("launchAutoUpdate: autoUpdate:");
                        ConfigManager.initialize(updateManager.appContext);
                        autoUpdateLog.append(ConfigManager.getConfig().autoUpdate);
                        new StringBuilder().append("launchAutoUpdate: canDoDirectInstall:")
                                .append(ApkInstaller.getInstance(updateManager.appContext).canInstallDirectly());
                        new StringBuilder().append("launchAutoUpdate: wifi:")
                                .append(NetworkUtils.isWifiConnected(updateManager.appContext));
                        new StringBuilder().append("launchAutoUpdate: app in foreground:")
                                .append(SessionManager.getInstance().isActive());
                        new StringBuilder().append("launchAutoUpdate: last not failed:")
                                .append(86400000L + updateManager.appContext
                                        .getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE)
                                        .getLong("last_install_run_time", 0L) < System.currentTimeMillis());
                    }
                    // The timestamp is stored whenever the 90-second gate passed, whether or not
                    // the service was started, so a declined attempt also waits 90 seconds.
                    preferences.edit().putLong("nw_stat_last_run_time", System.currentTimeMillis()).apply();
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("Error processing Network State Change receiver. e:").append(e.getMessage());
        }
    }
}
