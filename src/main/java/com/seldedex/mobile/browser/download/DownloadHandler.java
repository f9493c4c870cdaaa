/*
 * One shared handler, obtained through getInstance, takes download requests from the browser.
 * onDownloadStart either enqueues a request at once or parks its four arguments in fields and asks
 * for the write-storage permission. The caller must pass the permission result on to
 * onStoragePermissionGranted, which replays the parked request through the same enqueue path.
 * enqueue derives a file name, adds the user agent and the site's cookies as headers, and writes
 * to a file below the storage root.
 */
package com.seldedex.mobile.browser.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.mobile.browser.settings2.BrowserSettings;

import java.io.File;

/**
 * Hands downloads to the system DownloadManager, into the download directory of the settings.
 * Without the storage permission the download waits until it is granted (request code 2).
 */
public final class DownloadHandler {
    private static DownloadHandler instance;

    /**
     * Only one download can wait at a time: a second request that arrives before the grant
     * overwrites these four fields.
     */
    private String pendingUrl;
    private String pendingUserAgent;
    private String pendingContentDisposition;
    private String pendingMimeType;

    public static synchronized DownloadHandler getInstance() {
        if (instance == null) {
            instance = new DownloadHandler();
        }
        return instance;
    }

    private DownloadHandler() {
    }

    public final void onDownloadStart(Activity activity, String url, String userAgent,
                                      String contentDisposition, String mimeType) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingUrl = url;
            pendingUserAgent = userAgent;
            pendingContentDisposition = contentDisposition;
            pendingMimeType = mimeType;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        enqueue(activity, url, userAgent, contentDisposition, mimeType);
    }

    /**
     * Runs the download that waited for the permission, if any.
     */
    public final void onStoragePermissionGranted(Activity activity) {
        if (pendingUrl != null) {
            String url = pendingUrl;
            // Clearing the URL before enqueueing means a repeated grant call finds nothing and
            // starts no second download.
            pendingUrl = null;
            enqueue(activity, url, pendingUserAgent, pendingContentDisposition, pendingMimeType);
        }
    }

    private void enqueue(Activity activity, String url, String userAgent,
                         String contentDisposition, String mimeType) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a DownloadManager service the request is dropped without notice.
        if (manager == null) {
            return;
        }
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        File directory = new File(AppInfo.storageRoot,
                BrowserSettings.getInstance(activity).getDownloadDirectory());
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        if (userAgent != null) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        // Sending the WebView's cookies for this URL lets DownloadManager fetch files that need
        // the user's session.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        request.setTitle(fileName);
        request.setDestinationUri(Uri.fromFile(new File(directory, fileName)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        manager.enqueue(request);
    }
}
