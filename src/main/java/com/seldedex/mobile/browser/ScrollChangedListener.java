package com.seldedex.mobile.browser;

import android.view.ViewTreeObserver;

/**
 * Every scroll change forwards to updateRefreshEnabled, so that method runs often and should
 * stay cheap.
 */
final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    final BrowserActivity activity;

    ScrollChangedListener(BrowserActivity browser) {
        this.activity = browser;
    }

    @Override
    public final void onScrollChanged() {
        activity.updateRefreshEnabled();
    }
}
