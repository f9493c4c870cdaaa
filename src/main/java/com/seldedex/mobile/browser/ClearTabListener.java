package com.seldedex.mobile.browser;

import android.view.View;

final class ClearTabListener implements View.OnClickListener {
    final BrowserActivity activity;

    ClearTabListener(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void onClick(View view) {
        if (activity.tab != null) {
            activity.resetTabState();
            // Empty strings are passed for both arguments of showSpeedDial.
            activity.showSpeedDial("", "");
            activity.refreshUi();
        }
    }
}
