package com.seldedex.mobile.browser;

import android.view.View;

/**
 * Toolbar history button: loads the history page into the current tab.
 */
final class HistoryClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    HistoryClickListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        activity.loadHistory();
    }
}
