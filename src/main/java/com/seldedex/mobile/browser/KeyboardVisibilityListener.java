package com.seldedex.mobile.browser;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Treats the soft keyboard as shown when the root view is more than 100 pixels taller than the
 * observed view.
 */
final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BrowserActivity activity;
    final View view;

    KeyboardVisibilityListener(BrowserActivity browser, View view) {
        this.activity = browser;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        // A gap of 100 pixels or less counts as ordinary layout slack, so showToolbar is not
        // called.
        if (view.getRootView().getHeight() - view.getHeight() > 100)
            activity.showToolbar();
    }
}
