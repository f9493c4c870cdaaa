package com.seldedex.mobile.browser.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page of the Download Manager app, where a disabled Download Manager is turned
 * back on.
 */
public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final DownloadHandler handler;
    final Activity activity;

    public DownloadConfirmListener(DownloadHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The package URI picks whose details page opens. The intent is started from the activity,
        // so it needs no NEW_TASK flag.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.android.providers.downloads"));
        activity.startActivity(intent);
    }
}
