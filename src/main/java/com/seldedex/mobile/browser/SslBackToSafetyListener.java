/*
 * Back-to-safety button on the SSL warning. When a tab exists, it hides the warning, clears the
 * URL and title, and shows the start page.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class SslBackToSafetyListener implements View.OnClickListener {
    final BrowserActivity activity;

    SslBackToSafetyListener(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void onClick(View view) {
        if (activity.currentTab != null) {
            activity.hideSslWarning();
            // Empty strings are passed for both arguments of setUrlAndTitle.
            activity.setUrlAndTitle("", "");
            activity.showStartPage();
        }
    }
}
