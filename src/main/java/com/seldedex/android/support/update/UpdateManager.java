package com.seldedex.android.support.update;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.seldedex.android.support.ConfigManager;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.android.support.logging.PlayStoreChecker;

import java.io.File;
import java.util.UUID;

/**
 * Manages communication between {@link UpdateService} and other interested parties, also handles persistence of checks done and downloaded values
 */
public final class UpdateManager {
    /**
     * Holds an update recorded while an auto update runs. AutoCompleteReceiver passes it to
     * recordUpdate once autoUpdateInProgress is cleared.
     */
    String pendingUrl;
    String pendingChecksum;
    boolean updatePending;
    /**
     * While this is set, showUpdateUi does nothing and recordUpdate only stores a pending update.
     */
    boolean autoUpdateInProgress;
    /**
     * Set when a check or download is sent to UpdateService, and cleared by the matching receiver.
     * showUpdateUi is blocked in between.
     */
    boolean requestInProgress;
    boolean downloadFailed;
    boolean installReady;
    /**
     * Set from outside this class; showUpdateUi does nothing while it is false.
     */
    public boolean inForeground;
    public boolean userVisible;
    public boolean wasUpdated;

    public final Context appContext;

    // Vars saved to persistence
    int latestVersionCode;
    String downloadUrl;
    String md5Checksum;
    long expirationTime, lastCheckedTime;
    String newApkPath, newApkChecksum;
    long lastDownloadTime;
    /**
     * saveState does not write this. The constructor derives it again from latestVersionCode and
     * the installed version.
     */
    boolean updateAvailable;

    /**
     * May be null. Every notify path checks it before posting to the main looper.
     */
    ActivityStateListener updateListener;
    /**
     * Created once by getInstance. Nothing here clears it.
     */
    private static UpdateManager instance;

    private final BroadcastReceiver checkCompleteReceiver = new UpdateCheckReceiver(this);
    private final BroadcastReceiver downloadCompleteReceiver = new DownloadApkReceiver(this);
    private final BroadcastReceiver installCompleteReceiver = new InstallCompleteReceiver(this);
    private final BroadcastReceiver autoCompleteReceiver = new AutoCompleteReceiver(this);

    final boolean debuggable;

    private UpdateManager(Context context) {

        // The application context is kept so the singleton does not hold on to an Activity.
        appContext = context.getApplicationContext();

        // Register for local broadcasts from the update service
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
        // These are registered once and never unregistered here, so they receive broadcasts for as
        // long as the singleton exists.
        broadcastManager.registerReceiver(checkCompleteReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.UPDATE_CHECK_COMPLETE"));
        broadcastManager.registerReceiver(downloadCompleteReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.UPDATE_DOWNLOAD_COMPLETE"));
        broadcastManager.registerReceiver(installCompleteReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.UPDATE_INSTALL_COMPLETE"));
        broadcastManager.registerReceiver(autoCompleteReceiver,
                new IntentFilter("com.seldedex.support.update.intent.action.UPDATE_AUTO_COMPLETE"));

        // Read our state from shared preferences
        SharedPreferences preferences = appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
        // With the defaults, a version code of 0 makes updateAvailable false, and times of 0 make
        // isCheckDue true at once.
        latestVersionCode = preferences.getInt("latest_version_code", 0);
        downloadUrl = preferences.getString("download_url", "");
        md5Checksum = preferences.getString("MD5_checksum", "");
        expirationTime = preferences.getLong("expiration_time", 0);
        lastCheckedTime = preferences.getLong("last_checked_time", 0);
        newApkPath = preferences.getString("new_apk_filepath", "");
        newApkChecksum = preferences.getString("new_apk_checksum", "");

        //todo: Is it a good idea to save this in preferences at all?
        lastDownloadTime = preferences.getLong("last_download_time", 0);

        // Check if there is an available update
        updateAvailable = AppInfo.getVersionCode(appContext) < latestVersionCode;

        // Set current version. Do this only once.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
        // Written only while the key is absent (it reads as 0), so it keeps the first version code
        // recorded.
        if (sharedPreferences.getInt("currentVersion", 0) == 0) {
            sharedPreferences.edit().putInt("currentVersion", AppInfo.getVersionCode(appContext)).apply();
        }

        // Set from the manifest; a debuggable build shortens every interval below.
        debuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The context is used only on
     * the first call.
     */
    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null)
            instance = new UpdateManager(context);

        return instance;
    }

    /**
     * Save the state of all members to Android shared preferences using a named filename.
     */
    final void saveState() {
        // Writes through edit() without clear(), so the prompt, defer and install keys in the same
        // file are kept. apply() writes asynchronously.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(
                "com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putInt("latest_version_code", latestVersionCode)
                .putString("download_url", downloadUrl)
                .putString("MD5_checksum", md5Checksum)
                .putLong("expiration_time", expirationTime)
                .putLong("last_checked_time", lastCheckedTime)
                .putString("new_apk_filepath", newApkPath)
                .putString("new_apk_checksum", newApkChecksum)
                .putLong("last_download_time", lastDownloadTime)
                .apply();
    }

    /*
    Utility methods
     */
    final boolean isCheckDue() {
        // Interval between two APK checks
        final long NEXT_CHECK_INTERVAL = debuggable ?
                600000L :
                86400000L;

        // The interval is 10 minutes for debuggable builds and 24 hours otherwise. A check is due
        // once it has passed or the server values have expired. For example, a check at T becomes
        // due after T + 86,400,000 ms.
        long currentTime = System.currentTimeMillis();
        return lastCheckedTime + NEXT_CHECK_INTERVAL < currentTime ||
                expirationTime < currentTime;
    }

    /**
     * Returns true only when an update is available. It is then due if the last download is older
     * than 10 minutes (debuggable) or 7 days, if the stored APK's checksum differs from the
     * server's (compared case-insensitively), or if the APK file is gone.
     */
    final boolean isDownloadDue() {
        // Interval between two APK download
        final long NEXT_DOWNLOAD_INTERVAL = debuggable ?
                600000L :
                604800000L;

        return updateAvailable && (lastDownloadTime + NEXT_DOWNLOAD_INTERVAL < System.currentTimeMillis() ||
                md5Checksum != null && !md5Checksum.equalsIgnoreCase(newApkChecksum) ||
                newApkPath != null && !new File(newApkPath).exists());
    }

    /**
     * Returns true for 1 minute (debuggable) or 24 hours after the user chose later, including the
     * boundary itself. With no stored time, 0 + 86,400,000 lies in the past, so nothing is
     * deferred.
     */
    private boolean isPromptDeferred() {
        // Interval to wait after the user defers the update
        final long UPDATE_DEFER_PERIOD = debuggable ?
                60000L
                :
                86400000L;

        return appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE).getLong("last_update_prompt_defer_time", 0) + UPDATE_DEFER_PERIOD >= System.currentTimeMillis();
    }

    /**
     * Does nothing without an available update. Otherwise it starts a download when one is due, or
     * treats the stored APK as ready and goes back through showUpdateUi.
     */
    private void downloadOrPrompt() {
        // A retry or a new download clears an earlier failure
        downloadFailed = false;
        if (updateAvailable) {
            if (isDownloadDue()) {

                // Mark that we expect the download to complete so we need to listen for intents
                Intent intent = new Intent(appContext, UpdateService.class);
                intent.setAction("com.seldedex.support.update.service.intent.action.DOWNLOAD_APK");
                intent.putExtra("com.seldedex.android.support.update.intent.extra.LATEST_VERSION", latestVersionCode);
                intent.putExtra("com.seldedex.android.support.update.intent.extra.DOWNLOAD_URL", downloadUrl);
                intent.putExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM", md5Checksum);
                appContext.startService(intent);
                // Blocks showUpdateUi until DownloadApkReceiver clears it.
                requestInProgress = true;
            } else {
                // Attempt to launch an install
                installReady = true;
                showUpdateUi();
            }
        }
    }

    /**
     * Decision order: the blocking conditions come first, then a due check, then state. A failed
     * download wins over a ready install, which wins over the update-available prompt.
     */
    public final void showUpdateUi() {
        // If a prompt has been deferred, a request is in progress or the app is not in foreground
        // then don't launch the prompt.
        if (autoUpdateInProgress || requestInProgress || isPromptDeferred() || !inForeground) {
            new StringBuilder("launchInteactive: mAutoUpdateInProgress:").append(autoUpdateInProgress);
            new StringBuilder("launchInteactive: mRequestInProgress:").append(requestInProgress);
            new StringBuilder("launchInteactive: didUserSayLater:").append(isPromptDeferred());
            new StringBuilder("launchInteactive: app not in foreground:").append(!inForeground);
            return;
        }

        // Initialized before getConfig is read.
        ConfigManager.initialize(appContext);
        // With checks disabled, only stored state is acted on, and the update-available prompt
        // below is suppressed.
        boolean updateCheckDisabled = ConfigManager.getConfig().updateCheckDisabled;
        // if we need to check for an update, we start the check process
        if (updateCheckDisabled || !isCheckDue()) {
            // if an update is not available, we do nothing
            if (!updateAvailable) {
                return;
            }
            // if the download has failed, we inform the UI
            if (downloadFailed) {
                if (updateListener == null) {
                    new StringBuilder("notifyDownloadFailed: mUpdateListener:").append(updateListener);
                } else {
                    new Handler(Looper.getMainLooper()).post(
                            new DownloadFailedRunnable(this));
                }

                // If the install is ready, we prompt the user or launch an upsell screen
            } else if (installReady) {

                // Add extra time between prompts
                final long MILLS_BEFORE_NEXT_POP_UP = debuggable ?
                        60000L
                        :
                        3600000L;

                SharedPreferences prefs = appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
                // True when the previous install prompt is older than the gap, meaning a new
                // prompt may be shown now.
                boolean isInstallerLaunched = prefs.getLong("last_install_prompt_time", 0) + MILLS_BEFORE_NEXT_POP_UP < System.currentTimeMillis();

                // Notify the UI if the installer can install directly, otherwise launch the installer
                ApkInstaller installer = ApkInstaller.getInstance(appContext);

                // When direct install is possible, only the UI is told; the installer is not
                // launched here.
                if (installer.canInstallDirectly()) {
                    if (isInstallerLaunched) {
                        if (updateListener == null) {
                            new StringBuilder("notifyInstallReady: mUpdateListener:").append(updateListener);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new InstallReadyRunnable(this));
                        }
                    }
                } else {
                    // Check whether the secure setting for non-play-store apps has changed
                    boolean isChecked = Settings.Secure.getInt(appContext.getContentResolver(),
                            Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
                    boolean wasChecked = prefs.getBoolean("is_non_play_app_allowed", false);

                    if (isChecked != wasChecked || isInstallerLaunched) {
                        // save the new state of the preference setting for non-play-store apps
                        prefs.edit().putBoolean("is_non_play_app_allowed", isChecked).apply();
                        installer.launchInstaller(newApkPath);
                        // Now records whether the installer was actually launched, so the stamp
                        // below follows that outcome.
                        isInstallerLaunched = true;
                    } else {
                        isInstallerLaunched = false;
                    }
                }

                // Save last install prompt time
                if (isInstallerLaunched) {
                    // On the direct-install path this is stamped whenever the gap has passed, even
                    // if no listener was there to notify.
                    prefs.edit().putLong("last_install_prompt_time", System.currentTimeMillis()).apply();
                }

                // If the remaining parameters to satisfy the above conditions are not met,
                // we prompt the user to update the app and post msg to Ui
            } else {
                // When checks are disabled, only a failed download or a ready install is reported.
                if (!updateCheckDisabled) {
                    if (updateListener == null) {
                        new StringBuilder("notifyUpdateAvailable: mUpdateListener:").append(updateListener);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new UpdateAvailableRunnable(this));
                    }
                }
            }

        } else {
            // UpdateCheckReceiver handles the result, clears requestInProgress, and calls back
            // into showUpdateUi.
            Intent intent = new Intent(appContext, UpdateService.class);
            intent.setAction("com.seldedex.support.update.service.intent.action.CHECK_UPDATE");
            appContext.startService(intent);
            requestInProgress = true;
        }
    }

    /**
     * Update the state of the UpdateManager with information from the response from the server
     *
     * @param downloadUrl the apk download URL
     * @param checksum    the MD5 checksum of the apk
     */
    public final void recordUpdate(String downloadUrl, String checksum) {
        // During an auto update the values are only stashed. Otherwise updateAvailable is forced
        // true without touching latestVersionCode, and the check time is stamped so isCheckDue
        // does not start another check straight away.
        if (autoUpdateInProgress) {
            updatePending = true;
            this.pendingUrl = downloadUrl;
            this.pendingChecksum = checksum;
        } else {
            updatePending = false;
            updateAvailable = true;
            this.downloadUrl = downloadUrl;
            this.md5Checksum = checksum;
            lastCheckedTime = System.currentTimeMillis();
            // Save state now that one of the important variables have changed
            saveState();
            // Prompt as after a check: only the user's click runs the update
            showUpdateUi();
        }
    }

    /**
     * Called by view to handle click actions.
     *
     * @param action the code of the action to handle
     */
    public final void handleAction(int action) {
        // Action codes: 0 prompt shown, 1 accept, 2 later, 3 install prompt shown, 4 install, 5
        // download again, 6 download failure, 7 update complete. Any other value is ignored.
        switch (action) {
            case 0:
                // Update prompt shown: start a new funnel
                UpdateFunnelTracker tracker = UpdateFunnelTracker.getInstance();
                // A fresh funnel id is saved before PROMPT so the steps that follow share it.
                UpdateFunnelTracker.saveFunnelId(appContext, UUID.randomUUID().toString());
                tracker.trackStep(appContext, "PROMPT");
                break;
            case 1:
                // Update now
                UpdateFunnelTracker.getInstance().trackStep(appContext, "ACCEPT");
                ConfigManager.initialize(appContext);

                //Check if installed from play store or not
                if (ConfigManager.getConfig().publishedOnGooglePlay
                        || "com.android.vending".equals(appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName()))
                        || "com.google.market".equals(appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName()))) {
                    // Try to update from the google play store
                    if (PlayStoreChecker.isPlayStoreInstalled(appContext)) {
                        ApkInstaller installer = ApkInstaller.getInstance(appContext);
                        installer.context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE).edit()
                                .putString("install_method_actual", "play").apply();
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + installer.context.getPackageName()));
                        // NEW_TASK is required because the activity is started from a non-Activity
                        // context.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            installer.context.startActivity(marketIntent);
                        } catch (Exception e) {
                            new StringBuilder("installAPKGooglePlayStoreMethod: Error launching Playstore update. e:")
                                    .append(e.getMessage());
                        }
                        // Skips downloadOrPrompt once the store route is chosen, even if
                        // startActivity threw.
                        break;
                    }
                }

                // Otherwise validate the apk against our checksum
                downloadOrPrompt();
                break;
            case 2:
                // Update later
                UpdateFunnelTracker.getInstance().trackStep(appContext, "DEFER");
                // The funnel id is cleared after DEFER so the next prompt starts a new funnel.
                UpdateFunnelTracker.saveFunnelId(appContext, null);
                // store current time in pref so that the prompt is deferred after the user chooses later option
                appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE).edit()
                        .putLong("last_update_prompt_defer_time", System.currentTimeMillis()).apply();
                break;
            case 3:
                UpdateFunnelTracker.getInstance().trackStep(appContext, "INSTALL_PROMPT");
                break;
            case 4:
                // Install the downloaded apk
                appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("install_interactive", true).apply();
                ApkInstaller installer = ApkInstaller.getInstance(appContext);
                String apkPath = newApkPath;
                // A direct install runs inside UpdateService; otherwise the system installer UI is
                // opened.
                if (installer.canInstallDirectly()) {
                    Intent installIntent = new Intent(installer.context, UpdateService.class);
                    installIntent.setAction("com.seldedex.support.update.service.intent.action.DIRECT_INSTALL");
                    installIntent.putExtra("com.seldedex.android.support.update.intent.extra.APK_PATH", apkPath);
                    installer.context.startService(installIntent);
                    break;
                }
                installer.launchInstaller(apkPath);
                break;
            case 5:
                downloadOrPrompt();
                break;
            case 6:
                UpdateFunnelTracker.getInstance().reportDownloadFailed(appContext);
                break;
            case 7:
                // Update complete
                UpdateFunnelTracker.getInstance().trackStep(appContext, "COMPLETE");
                UpdateFunnelTracker.saveFunnelId(appContext, null);
                appContext.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE).edit()
                        .putBoolean("update_complete_pending", true).apply();

                // Get Install interactive flag from preference
                SharedPreferences prefs = appContext.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
                boolean isInstallInteractive = prefs.getBoolean("install_interactive", false);

                if (isInstallInteractive) {
                    // Reset the flag
                    prefs.edit().putBoolean("install_interactive", false).apply();

                    // Launch the app
                    PackageManager packageManager = appContext.getPackageManager();
                    ConfigManager.initialize(appContext);
                    // Looked up by ConfigManager.getAppKey. This returns null when there is no
                    // launchable activity, and then nothing is started.
                    Intent intent = packageManager.getLaunchIntentForPackage(ConfigManager.getAppKey());
                    if (intent != null) {
                        try {
                            appContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            new StringBuilder("Unable to launch the app. e:").append(e.getMessage());
                        }
                    }
                } else {
                    // Notify the user that the app was updated
                    UpdateNotification notification = new UpdateNotification(appContext);
                    ConfigManager.initialize(notification.context);
                    PendingIntent contentIntent = PendingIntent.getActivity(notification.context, 0,
                            notification.context.getPackageManager().getLaunchIntentForPackage(ConfigManager.getAppKey()), 0);
                    NotificationCompat.Builder notificationBuilder = notification.builder.setContentTitle(notification.context.getString(R.string.update_notification_title))
                            .setContentText(notification.context.getString(R.string.update_notification_message, notification.appName));
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    notificationBuilder.setContentIntent(contentIntent);
                    // The id 999 is shared with UpdateNotification.cancelNotification.
                    notification.notificationManager.notify(999, notification.builder.build());
                }
                // Cleared in memory only. The saved latestVersionCode is kept, and the constructor
                // recomputes updateAvailable from it on the next start.
                updateAvailable = false;
                installReady = false;
                break;
            default:
                break;
        }
    }
}
