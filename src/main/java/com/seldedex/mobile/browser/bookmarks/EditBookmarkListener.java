/*
 * Edit button of the bookmark long-press dialog. It opens the adapter's property editor for the
 * captured bookmark and then broadcasts a bookmarks-updated intent through LocalBroadcastManager.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class EditBookmarkListener implements DialogInterface.OnClickListener {

    final BookmarkListAdapter adapter;

    final Bookmark bookmark;

    EditBookmarkListener(BookmarkListAdapter adapter, Bookmark bookmark) {
        this.adapter = adapter;
        this.bookmark = bookmark;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.adapter.openEditor(this.bookmark);
        // Sent as soon as the editor is shown, not when it saves, to in-process receivers
        // registered for this action.
        LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }
}
