/*
 * Opens SettingsActivity using the activity's activity field as the intent context. It then runs
 * the ON_RESUME event handling at once, without waiting for settings to close, and counts the
 * click as bnSettingsCount.
 */
package com.seldedex.mobile.browser;

import android.content.Intent;
import android.view.View;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.settings.SettingsActivity;

final class SettingsClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    SettingsClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent settings = new Intent(activity.activity, SettingsActivity.class);
        activity.startActivity(settings);
        activity.handleEvent(BrowserActivity.BrowserState.ON_RESUME);
        BrowserStatsTracker.getInstance().incrementNavigation("bnSettingsCount", true);
    }
}
