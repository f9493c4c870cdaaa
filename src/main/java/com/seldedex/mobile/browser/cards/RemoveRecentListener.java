/*
 * Dialog button handler that deletes the held URL from the bookmark store, asks the recents list
 * card to refresh, and closes the dialog in that order.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.history.BookmarkStore;

final class RemoveRecentListener implements View.OnClickListener { final RecentsListCard card; final LinkGridCard.SpeedDialViewHolder
    entry; final android.support.v7.app.AlertDialog dialog; RemoveRecentListener(RecentsListCard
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

    /**
     * Removes the entry URL from the recent history, then calls onScroll(0) so the card reloads
     * its tiles before the dialog closes.
     */
    public final void onClick(View paramView) {
        // The store instance is looked up through the card's context when the button is clicked,
        // not held by the listener.
        BookmarkStore.getInstance(card.getContext()).deleteByUrl(entry.url);
        card.onScroll(0);
        // Dismissal comes last, so the card has already been asked to reload while the dialog is
        // still showing.
        dialog.dismiss();
    }
}
