/*
 * When run, it loads the page built by UrlBuilder from the activity context into the current tab,
 * if there is one. It then switches the activity to page mode and empties the URL bar.
 */
package com.seldedex.mobile.browser;

import com.seldedex.mobile.browser.history.UrlBuilder;

final class LoadHistoryRunnable implements Runnable {

    final BrowserActivity activity;

    LoadHistoryRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        if (activity.currentTab != null) {
            activity.currentTab.loadUrl(UrlBuilder.build(activity.context));
        }
        activity.enterPageMode();

        activity.urlBar.setText("");
    }

}
