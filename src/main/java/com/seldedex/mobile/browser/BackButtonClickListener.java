/*
 * Handles a back button click: it asks the activity to go back if it can, runs the activity's
 * ON_RESUME event handling, and counts the press under bnBackCount in the navigation stats.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

final class BackButtonClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    BackButtonClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.goBackIfPossible();
        activity.handleEvent(BrowserActivity.BrowserState.ON_RESUME);
        BrowserStatsTracker.getInstance().incrementNavigation("bnBackCount", true);
    }
}
