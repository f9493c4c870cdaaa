package com.seldedex.mobile.browser.bookmarks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a receiver that tells its listener of every change to the bookmarks. The owner registers
 * the receiver for INTENT_BOOKMARKS_UPDATED through LocalBroadcastManager.
 */
public final class BookmarkUpdateWatcher {

    public interface ChangeListener {
        void onBookmarksChanged();
    }

    /**
     * This field is final so that the owner registers and later unregisters the same receiver
     * instance.
     */
    public final BroadcastReceiver receiver;

    public BookmarkUpdateWatcher(final ChangeListener listener) {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast this receiver gets counts as a change, because the intent's action
                // and extras are never read.
                listener.onBookmarksChanged();
            }
        };
    }
}
