/*
 * Click handler for a dialog button that bookmarks the view holder's URL under the title its text
 * view shows, then dismisses the dialog it was built with.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class AddBookmarkListener implements View.OnClickListener { final RecentsListCard card; final LinkGridCard.SpeedDialViewHolder
    entry; final android.support.v7.app.AlertDialog dialog; AddBookmarkListener(RecentsListCard
                                                                 paramRecentsListCard, LinkGridCard.SpeedDialViewHolder
                                                                 paramBookmarkEntry, android.support.v7.app.AlertDialog
                                                                 paramDialog) {
        card =
                paramRecentsListCard;
        entry =
                paramBookmarkEntry;
        dialog =
                paramDialog;
    }

    public final void onClick(View paramView) {
        // The title is read from the holder's text view at click time, not when the listener is
        // created.
        card.addBookmark(entry.url, entry.title.getText().toString());
        dialog.dismiss();
    }
}
