/*
 * Previous button of find-in-page. findNext(false) moves the current tab's web view back to the
 * prior match, and nothing happens without a tab or web view.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class FindPreviousListener implements View.OnClickListener {
    final BrowserActivity activity;

    FindPreviousListener(BrowserActivity browser) { activity = browser; }

    @Override
    public final void onClick(View view) {
        if (activity.currentTab != null && activity.currentTab.webView != null)
            activity.currentTab.webView.findNext(false);
    }
}
