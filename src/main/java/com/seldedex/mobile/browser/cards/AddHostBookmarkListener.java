/*
 * Click handler that bookmarks only the scheme and host of the view holder's URL, using that root
 * address as both URL and title. The dialog it was built with is dismissed whether or not the URL
 * parses.
 */
package com.seldedex.mobile.browser.cards;

import android.util.Log;
import android.view.View;

import java.net.URI;
import java.net.URISyntaxException;

final class AddHostBookmarkListener implements View.OnClickListener { final RecentsListCard card; final LinkGridCard.SpeedDialViewHolder
    entry; final android.support.v7.app.AlertDialog dialog; AddHostBookmarkListener(RecentsListCard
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
        try {
            // Spaces are escaped first because java.net.URI rejects a raw space; any other illegal
            // character still raises URISyntaxException and ends in the log line below.
            URI uri = new URI(entry.url.replace(" ", "%20"));
            String rootUrl = new StringBuilder().append(uri.getScheme()).append("://").append(uri.getHost())
                    .toString();
            card.addBookmark(rootUrl, rootUrl);
            return;
        } catch (URISyntaxException e) {
            Log.e(RecentsListCard.TAG, new StringBuilder().append("Add bookmark exception => ").append(e.getMessage())
                    .toString());
            return;
        } finally {
            // The finally block closes the dialog on both the success and the parse-failure path.
            dialog.dismiss();
        }
    }
}
