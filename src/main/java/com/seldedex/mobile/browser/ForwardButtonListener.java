package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

final class ForwardButtonListener implements View.OnClickListener {
    final BrowserActivity activity;

    ForwardButtonListener(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void onClick(View view) {
        // The load event is handled and usage is counted after goForward, whether or not there
        // was history to go forward to.
        activity.goForwardIfPossible();
        activity.handleEvent(BrowserActivity.BrowserState.ON_LOAD_URL);
        BrowserStatsTracker.getInstance().countUsage("bnForwardCount", true);
    }
}
