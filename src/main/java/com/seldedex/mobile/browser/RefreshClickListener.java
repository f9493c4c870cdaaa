/*
 * Hands a tap to BrowserActivity's reloadCurrentTab and keeps no state other than the activity.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    RefreshClickListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        activity.reloadCurrentTab();
    }
}
