/*
 * Speed dial button: switches the omnibar to its default tab, shows the start page, loads
 * about:blank with an empty URL and title, fires the load-URL event and counts the tap in usage
 * stats.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

final class SpeedDialOpenListener implements View.OnClickListener {
    final BrowserActivity activity;

    SpeedDialOpenListener(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void onClick(View view) {
        activity.omnibarController.selectDefaultTab(false);
        activity.showStartPage();
        activity.onUrlSelected("about:blank", false);
        activity.setUrlAndTitle("", "");
        activity.handleEvent(BrowserActivity.BrowserState.ON_LOAD_URL);
        BrowserStatsTracker.getInstance().countUsage("bnSpeeddialCount", true);
    }
}
