/*
 * Holds the BrowserActivity it was built with and calls openBookmarks on it for every click; the
 * clicked view is not used.
 */
package com.seldedex.mobile.browser;

import android.view.View;

/**
 * Toolbar bookmarks button: opens the bookmark list.
 */
final class BookmarksClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    BookmarksClickListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        activity.openBookmarks();
    }
}
