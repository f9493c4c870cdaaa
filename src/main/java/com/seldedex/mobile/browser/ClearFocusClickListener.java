package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.util.BrowserUtils;

/**
 * A tap beside the focused URL bar leaves it and hides the keyboard.
 */
final class ClearFocusClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    ClearFocusClickListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        activity.urlBar.clearFocus();
        // The keyboard is hidden separately, as clearing focus does not close it.
        BrowserUtils.hideKeyboard(activity.urlBar, activity.context);
    }
}
