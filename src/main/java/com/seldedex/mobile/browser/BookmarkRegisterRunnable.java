package com.seldedex.mobile.browser;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

final class BookmarkRegisterRunnable implements Runnable {
    final BrowserActivity activity;

    BookmarkRegisterRunnable(BrowserActivity browser) {
        this.activity = browser;
    }

    @Override
    public final void run() {
        // The bookmark cache is reloaded for changes made while paused, then the receiver is
        // registered for later ones.
        activity.suggestionAdapter.refresh();
        // This is a local broadcast, so only broadcasts sent in this process with this action
        // reach the suggestion adapter.
        LocalBroadcastManager.getInstance(activity.context).registerReceiver(activity.suggestionAdapter.receiver, new IntentFilter("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }
}
