/*
 * Share button of the bookmark long-press dialog. It passes the captured bookmark's URL and title,
 * with the adapter's context, to BrowserUtils.share.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

import com.seldedex.mobile.browser.util.BrowserUtils;

final class ShareBookmarkListener implements DialogInterface.OnClickListener {

    final BookmarkListAdapter adapter;

    final Bookmark bookmark;

    ShareBookmarkListener(BookmarkListAdapter adapter, Bookmark bookmark) {
        this.adapter = adapter;
        this.bookmark = bookmark;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        // The bookmark is fixed when the dialog is built, so the share always uses that node,
        // whatever the list shows later.
        BrowserUtils.share(this.adapter.context, this.bookmark.url, this.bookmark.title);
    }
}
