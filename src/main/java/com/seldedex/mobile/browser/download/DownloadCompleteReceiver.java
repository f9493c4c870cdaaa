/*
 * Turns the system's download-complete broadcast into a snackbar with an action that opens the
 * system downloads list. One shared receiver comes from getInstance, and the caller must set
 * snackbarParent before any broadcast can show something. OpenDownloadsListener keeps the parent
 * view's context so that the snackbar action can start the downloads activity.
 */
package com.seldedex.mobile.browser.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.seldedex.mobile.browser.utl.R;

/**
 * Registered by the browser screen while it is resumed. A finished download shows a snackbar
 * whose action opens the system downloads list.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    private static DownloadCompleteReceiver instance;

    public Activity activity;
    public View snackbarParent;

    public static synchronized DownloadCompleteReceiver getInstance() {
        if (instance == null) {
            instance = new DownloadCompleteReceiver();
        }
        return instance;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // With no snackbarParent there is no view to attach the snackbar to, so the broadcast is
        // ignored; broadcasts with any other action are ignored as well.
        if (snackbarParent != null
                && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            Snackbar.make(snackbarParent, R.string.download_complete, Snackbar.LENGTH_LONG)
                    .setAction(R.string.action_open, new OpenDownloadsListener(snackbarParent.getContext()))
                    .show();
        }
    }

    static final class OpenDownloadsListener implements View.OnClickListener {
        final Context context;

        OpenDownloadsListener(Context context) {
            this.context = context;
        }

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK lets the start work even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
