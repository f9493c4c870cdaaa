package com.seldedex.mobile.browser.cards;

import android.view.View;

final class AddBookmarkListener implements View.OnClickListener { final RecentsListCard card; final BookmarkEntry
    entry; final android.support.v7.app.i dialog; AddBookmarkListener(RecentsListCard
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
     * Bookmarks the exact entry URL under whatever title the user typed into the dialog's edit
     * field, then closes the dialog.
     */
    public final void onClick(View paramView) {
        RecentsListCard.access$500(card, entry.url, entry.titleEdit.getText().toString());
        dialog.dismiss();
    }
}
