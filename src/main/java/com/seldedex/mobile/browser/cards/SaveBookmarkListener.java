package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.bookmarks.BookmarkStore;

final class SaveBookmarkListener implements View.OnClickListener { final RecentsListCard card; final BookmarkEntry
    entry; final android.support.v7.app.i dialog; SaveBookmarkListener(RecentsListCard
                                                                  paramRecentsListCard, BookmarkEntry
                                                                  paramBookmarkEntry, android.support.v7.app.i
                                                                  paramDialog) {
        card =
                paramRecentsListCard;
        entry =
                paramBookmarkEntry;
        dialog =
                paramDialog;
    }

    /**
     * Saves the entry URL to the bookmark store, then calls onScroll(0) so the card reruns its
     * scroll handling before the dialog closes.
     */
    public final void onClick(View paramView) {
        BookmarkStore.getInstance(card.getContext()).save(entry.url);
        card.onScroll(0);
        dialog.dismiss();
    }
}
