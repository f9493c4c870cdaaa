/*
 * Close button of the find-in-page bar. It clears the current tab's highlighted matches when a tab
 * and its web view exist, then always hides the find input container it was given.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class FindCloseListener implements View.OnClickListener {
    final BrowserActivity activity;
    final View view;

    FindCloseListener(BrowserActivity browserActivity, View findInputContainer) {
        activity = browserActivity;
        view = findInputContainer;
    }

    @Override
    public final void onClick(View view) {
        if (activity.currentTab != null && activity.currentTab.webView != null)
            activity.currentTab.webView.clearMatches();
        this.view.setVisibility(View.GONE);
    }
}
