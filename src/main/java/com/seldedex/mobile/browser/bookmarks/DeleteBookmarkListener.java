/*
 * Deletes the bookmark that the long-press dialog was opened for, through the adapter's manager. A
 * local INTENT_BOOKMARKS_UPDATED broadcast then makes registered screens such as BookmarkActivity
 * rebuild.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Delete button of the bookmark long-press dialog: removes the bookmark and tells the lists.
 */
final class DeleteBookmarkListener implements DialogInterface.OnClickListener {

    final BookmarkListAdapter adapter;

    final Bookmark bookmark;

    DeleteBookmarkListener(BookmarkListAdapter adapter, Bookmark bookmark) {
        this.adapter = adapter;
        this.bookmark = bookmark;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.adapter.manager.removeBookmark(this.bookmark);
        // Sent after the removal, so receivers that reload read a store without the bookmark.
        LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }
}
