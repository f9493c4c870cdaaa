package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

final class ForwardButtonListener implements View.OnClickListener {
    final BrowserActivity activity;

    ForwardButtonListener(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void onClick(View view) {
        // The state is set to NAVIGATED and usage is counted after goForward, whether or not there
        // was history to go forward to.
        BrowserActivity.goForward(activity);
        BrowserActivity.setState(activity, BrowserActivity.BrowserState.NAVIGATED);
        BrowserStatsTracker.getInstance().countUsage("bnForwardCount", true);
    }
}
