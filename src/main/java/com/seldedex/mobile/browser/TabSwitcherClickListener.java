package com.seldedex.mobile.browser;

import android.view.View;

/**
 * The tab count button opens the tab switcher.
 */
final class TabSwitcherClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    TabSwitcherClickListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        // Only opens the switcher; the tab count is not updated here.
        activity.openTabSwitcher();
    }
}
