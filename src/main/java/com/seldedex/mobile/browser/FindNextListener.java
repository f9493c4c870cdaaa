/*
 * Next button of find-in-page. It moves the current tab's web view forward to the next match, and
 * does nothing while no tab or web view exists.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class FindNextListener implements View.OnClickListener {
    final BrowserActivity activity;

    FindNextListener(BrowserActivity browser) { activity = browser; }

    @Override
    public final void onClick(View view) {
        if (activity.currentTab != null && activity.currentTab.webView != null)
            activity.currentTab.webView.findNext(true);
    }
}
