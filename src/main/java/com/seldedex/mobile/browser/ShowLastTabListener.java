package com.seldedex.mobile.browser;

import android.view.View;

/**
 * Jumps to the last tab. With no tabs, currentIndex becomes -1 before ensureActiveTab runs.
 */
final class ShowLastTabListener implements View.OnClickListener {

    final BrowserActivity activity;

    ShowLastTabListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Points currentIndex at the last tab, then lets ensureActiveTab pick the tab to show.
        activity.tabManager.currentIndex = activity.tabManager.getTabCount() - 1;
        activity.ensureActiveTab();
    }
}
