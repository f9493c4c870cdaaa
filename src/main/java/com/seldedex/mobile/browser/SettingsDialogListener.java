/*
 * Opens the system details page for this app, where a refused permission can be granted by hand.
 */
package com.seldedex.mobile.browser;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Snackbar action after a refused permission: opens the app's system settings page.
 */
final class SettingsDialogListener implements View.OnClickListener {
    final BrowserActivity activity;

    SettingsDialogListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        // The package: URI names this app, so the settings screen opens on its own entry.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
