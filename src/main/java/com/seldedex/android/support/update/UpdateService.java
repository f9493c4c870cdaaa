/*
 * Runs the update pipeline on the IntentService worker thread, one intent at a time. It fetches
 * update info from the update URL, downloads the APK to private storage and verifies its digest,
 * then installs it silently through ApkInstaller. Each stage broadcasts its result through
 * LocalBroadcastManager. On success it returns a Bundle copying those extras, which is the input
 * to the next stage; on failure it returns null. AUTO_UPDATE chains the stages, skipping the ones
 * the caller flags and continuing from the extras the caller supplied.
 */
package com.seldedex.android.support.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.android.support.logging.FileDigest;
import com.seldedex.android.support.logging.FileUtils;
import com.seldedex.android.support.logging.NetworkUtils;
import com.seldedex.android.support.reporting.SessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service IntentService runs asynchronously by default.
 * Updates the latest application if available.
 * <p/>
 * Handles following tasks as followed by following Actions.
 * * CHECK_UPDATE : Checks for updates, and sends broadcast action UPDATE_CHECK_COMPLETE
 * with the result, the latest version code, the updated apk download URL and its MD5 checksum.
 * * DOWNLOAD_APK : Downloads the APK file and sends broadcast action UPDATE_DOWNLOAD_COMPLETE
 * with the result and the downloaded apk file path.
 * * DIRECT_INSTALL : Installs the downloaded APK and sends broadcast action UPDATE_INSTALL_COMPLETE.
 * * AUTO_UPDATE : Checks, downloads and installs when possible, then sends broadcast action UPDATE_AUTO_COMPLETE.
 */
public class UpdateService extends IntentService {

    /**
     * Passed to the superclass as the name of the worker thread.
     */
    private static final String TAG = UpdateService.class.getSimpleName();

    public UpdateService() {
        super(TAG);
    }

    /**
     * The application context, assigned at the start of every onHandleIntent. The stage methods
     * read it, so they only work after that assignment.
     */
    private Context context;

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }
        new StringBuilder().append("onHandleIntent: action=>").append(intent.getAction());

        context = this.getApplicationContext();
        // A switch on a null string throws, so every intent sent here must carry an action.
        switch (intent.getAction()) {
            case "com.seldedex.support.update.service.intent.action.CHECK_UPDATE":
                checkForUpdate();
                break;
            case "com.seldedex.support.update.service.intent.action.DOWNLOAD_APK":
                downloadApk(intent.getExtras());
                break;
            case "com.seldedex.support.update.service.intent.action.DIRECT_INSTALL":
                installApk(intent.getExtras());
                break;
            case "com.seldedex.support.update.service.intent.action.AUTO_UPDATE":
                // Without extras no stage runs; only the completion broadcast is sent.
                Bundle autoBundle = intent.getExtras();
                if (autoBundle != null) {
                    boolean skipCheckForUpdate = autoBundle.getBoolean("com.seldedex.android.support.update.service.intent.extra.SKIP_CHECK_UPDATE", false);
                    boolean skipDownloadUpdate = autoBundle.getBoolean("com.seldedex.android.support.update.service.intent.extra.SKIP_DOWNLOAD_APK", false);
                    // A fresh check replaces the caller's extras. A failed check returns null,
                    // which ends the chain.
                    if (!skipCheckForUpdate) {
                        autoBundle = checkForUpdate();
                    }
                    // The chain continues only if the latest version is newer than the installed
                    // one. For example, installed 40 with LATEST_VERSION 41 continues, while a
                    // missing value reads as 0 and stops.
                    if (autoBundle != null && AppInfo.getVersionCode(context)
                            < autoBundle.getInt("com.seldedex.android.support.update.intent.extra.LATEST_VERSION", 0)) {
                        // When the download is skipped, the caller's extras must already hold
                        // APK_PATH for the install step.
                        if (!skipDownloadUpdate) {
                            // Downloading requires Wi-Fi. Without it the bundle is dropped, so no
                            // install is attempted.
                            if (NetworkUtils.isWifiConnected(context)) {
                                autoBundle = downloadApk(autoBundle);
                            } else {
                                autoBundle = null;
                                new StringBuilder().append("autoUpdate: no wifi connecton found:").append(!NetworkUtils.isWifiConnected(context));
                            }
                        }
                        // directly install apk
                        if (autoBundle != null && !SessionManager.getInstance().isActive()) {
                            context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE).edit().putBoolean("install_interactive", false).apply();
                            installApk(autoBundle);
                        }
                    } else {
                        new StringBuilder().append("autoUpdate: Update check failed. resultBundle:").append(autoBundle);
                    }
                }

                // let everyone know, auto update complete
                Intent exitIntent = new Intent();
                exitIntent.setAction("com.seldedex.support.update.intent.action.UPDATE_AUTO_COMPLETE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(exitIntent);
                break;
            default:
                new StringBuilder().append("Cannot process action. action:").append(intent.getAction());
                break;
        }
    }

    /**
     * Checks for an application update. Sends broadcast action UPDATE_CHECK_COMPLETE when complete
     *
     * @return {@link Bundle} update info when the check succeeded, else null
     */
    private Bundle checkForUpdate() {
        // These defaults remain for any part that fails: version 0, empty URL and checksum,
        // expiration 0.
        boolean isSuccess = false;
        String downloadUrl = "";
        String md5Checksum = "";
        int latestVersion = 0;
        long expirationTime = 0;
        String updateUrl = ApiEndpoints.getUpdateUrl();
        // If NW is connected, retrieve update info from server
        StringBuilder buffer = new StringBuilder();
        // Without mobile or Wi-Fi connectivity no request is made, and the broadcast reports
        // failure with the default values.
        if (NetworkUtils.isMobileOrWifiConnected(context)) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(updateUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The 10-second read timeout and 15-second connect timeout limit how long the
                // worker thread can block.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                // Only HTTP 200 counts as success. Any other code leaves the body unread and
                // success false.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    isSuccess = true;

                    // Get time from the response header date
                    expirationTime = urlConnection.getHeaderFieldDate("Expires", 0);

                    // Get the contents
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();
                }

            } catch (MalformedURLException e) {
                new StringBuilder().append("MalformedURLException: ").append(e.getMessage());
            } catch (ProtocolException e) {
                new StringBuilder().append("ProtocolException: ").append(e.getMessage());
            } catch (IOException e) {
                new StringBuilder().append("IOException: ").append(e.getMessage());
            } finally {
                if (urlConnection != null) {
                    // The connection is released whatever happened above.
                    urlConnection.disconnect();
                }
            }
        }

        // Parse the update info
        if (!TextUtils.isEmpty(buffer.toString())) {
            try {
                JSONObject jsonObject = new JSONObject(buffer.toString());
                // The body is expected to be an object with latestVersion, updateUrl (the APK
                // location) and md5.
                latestVersion = jsonObject.optInt("latestVersion", 0);
                downloadUrl = jsonObject.optString("updateUrl", "");
                md5Checksum = jsonObject.optString("md5", "");
            } catch (JSONException e) {
                new StringBuilder().append("getAppUpdateResponse: JSONException=>").append(e.getMessage());
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.seldedex.support.update.intent.action.UPDATE_CHECK_COMPLETE");
        intent.putExtra("com.seldedex.android.support.update.intent.extra.RESULT_SUCCESS", isSuccess);
        intent.putExtra("com.seldedex.android.support.update.intent.extra.LATEST_VERSION", latestVersion);
        intent.putExtra("com.seldedex.android.support.update.intent.extra.DOWNLOAD_URL", downloadUrl);
        intent.putExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM", md5Checksum);
        intent.putExtra("com.seldedex.android.support.update.intent.extra.EXPIRATION_TIME", expirationTime);
        // CHECKED_TIME records when this check finished, separately from the server's expiration
        // time.
        intent.putExtra("com.seldedex.android.support.update.intent.extra.CHECKED_TIME", System.currentTimeMillis());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // A copy of the broadcast extras, so AUTO_UPDATE can hand it straight to downloadApk,
        // which reads DOWNLOAD_URL and CHECKSUM from it.
        return isSuccess ? new Bundle(intent.getExtras()) : null;
    }

    /**
     * Handles download application if there is available update. Sends broadcast when complete
     *
     * @param updateInfoBundle stores all update info
     * @return {@link Bundle} download result when the download succeeded, else null
     */
    private Bundle downloadApk(Bundle updateInfoBundle) {
        // A null bundle skips the download and broadcasts failure with a null path and checksum.
        boolean isSuccess = updateInfoBundle != null;
        String path = null;
        String checksum = null;
        new StringBuilder().append("downloadApk: downloadBundle is null:").append(updateInfoBundle == null);

        if (isSuccess) {
            String downloadUrl = updateInfoBundle.getString("com.seldedex.android.support.update.intent.extra.DOWNLOAD_URL", null);
            checksum = updateInfoBundle.getString("com.seldedex.android.support.update.intent.extra.CHECKSUM", null);

            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutput = null;
            // Shows download progress and is cancelled in the finally block, whatever the outcome.
            UpdateNotification notification = new UpdateNotification(context);
            try {
                URL url = new URL(downloadUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                isSuccess = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
                new StringBuilder().append("downloadApk: HttpURLConnection.getResponseCode():").append(urlConnection.getResponseCode());
                if (isSuccess) {
                    // The APK always goes to tempApp.apk in the app's private files directory, and
                    // any earlier copy is deleted first.
                    File file = new File(context.getFilesDir(), "tempApp.apk");
                    if (file.exists()) {
                        file.delete();
                    }

                    // This is -1 when the server sends no content length.
                    int downloadFileLength = urlConnection.getContentLength();
                    inputStream = urlConnection.getInputStream();
                    fileOutput = new FileOutputStream(file);

                    int count;
                    long totalBytesRead = 0;
                    byte data[] = new byte[1024];
                    while ((count = inputStream.read(data)) != -1) {
                        // For example, 512,000 of 2,048,000 bytes gives 512000 * 100 / 2048000 =
                        // 25. The multiplication is done in long.
                        totalBytesRead += count;
                        // Without a content length the progress is shown as indeterminate
                        int progress = downloadFileLength > 0 ? (int) ((totalBytesRead * 100) / downloadFileLength) : 0;

                        NotificationCompat.Builder progressBuilder = notification.builder.setContentTitle(
                                notification.context.getString(R.string.downloading_update, notification.appName));
                        // The bar is marked indeterminate when no length is known, so the 0
                        // progress is not drawn as a real value.
                        progressBuilder.setProgress(100, progress, downloadFileLength <= 0);
                        // Reposting under the fixed id 999 updates a single notification in place
                        // after every 1 KB chunk.
                        notification.notificationManager.notify(999, notification.builder.build());
                        fileOutput.write(data, 0, count);
                    }
                    fileOutput.flush();

                    path = file.getAbsolutePath();
                    // Success needs the FileDigest result for the file to equal the CHECKSUM from
                    // the bundle. A null checksum throws here and is caught as a failure. On a
                    // mismatch the path is still broadcast, but null is returned.
                    isSuccess = file.exists() && checksum.equals(FileDigest.digest(path));
                    new StringBuilder().append("downloadApk: download success:").append(file.exists() && checksum.equals(FileDigest.digest(path)));
                }

            } catch (Exception e) {
                new StringBuilder().append("downloadApk failed. e:").append(e.toString());
                isSuccess = false;
            } finally {
                FileUtils.closeQuietly(fileOutput);
                FileUtils.closeQuietly(inputStream);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                notification.cancelNotification();
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.seldedex.support.update.intent.action.UPDATE_DOWNLOAD_COMPLETE");
        intent.putExtra("com.seldedex.android.support.update.intent.extra.RESULT_SUCCESS", isSuccess);
        intent.putExtra("com.seldedex.android.support.update.intent.extra.APK_PATH", path);
        intent.putExtra("com.seldedex.android.support.update.intent.extra.CHECKSUM", checksum);
        intent.putExtra("com.seldedex.android.support.update.intent.extra.DOWNLOADED_TIME", System.currentTimeMillis());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // On success the Bundle holds APK_PATH, which installApk reads next.
        return isSuccess ? new Bundle(intent.getExtras()) : null;
    }

    /**
     * Installs the downloaded APK when direct install is possible. Sends broadcast when complete
     *
     * @param downloadBundle stores all downloaded apk info
     * @return {@link Bundle} install result when the install was started, else null
     */
    private Bundle installApk(Bundle downloadBundle) {
        // Succeeds only when direct install is allowed and the session was committed. The actual
        // install outcome arrives later through ApkInstaller's result broadcast.
        boolean isSuccess = downloadBundle != null;
        if (isSuccess) {
            String path = downloadBundle.getString("com.seldedex.android.support.update.intent.extra.APK_PATH", null);
            ApkInstaller apkInstaller = ApkInstaller.getInstance(context);
            // canInstallDirectly is evaluated first. When it is false, ApkInstaller.installApk
            // never runs, so no install method is recorded.
            isSuccess = apkInstaller.canInstallDirectly() && apkInstaller.installApk(path);
        }

        Intent intent = new Intent();
        intent.setAction("com.seldedex.support.update.intent.action.UPDATE_INSTALL_COMPLETE");
        intent.putExtra("com.seldedex.android.support.update.intent.extra.RESULT_SUCCESS", isSuccess);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return isSuccess ? new Bundle(intent.getExtras()) : null;
    }
}
