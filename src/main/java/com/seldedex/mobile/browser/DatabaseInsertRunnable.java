package com.seldedex.mobile.browser;

import android.content.Context;

import com.seldedex.mobile.browser.history.BookmarkStore;

/**
 * Stores a visited page in the history database, off the UI thread.
 */
final class DatabaseInsertRunnable implements Runnable {
    final Context context;
    final String url;
    final String title;

    DatabaseInsertRunnable(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
    }

    @Override
    public final void run() {
        // The store takes url before title, the reverse of BrowserView.saveUrlAndTitle.
        BookmarkStore.getInstance(context).addEntry(url, title);
    }
}
