/*
 * Hands a tap to the activity's openOptionsMenu, which opens the options menu that the activity's
 * onCreateOptionsMenu fills.
 */
package com.seldedex.mobile.browser;

import android.view.View;

/**
 * The overflow button opens the options menu.
 */
final class DrawerMenuClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    DrawerMenuClickListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        activity.openOptionsMenu();
    }
}
