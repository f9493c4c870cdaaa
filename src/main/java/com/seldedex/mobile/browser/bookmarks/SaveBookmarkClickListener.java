/*
 * Saves when the positive button is clicked. In ADD mode it adds a bookmark from the dialog's
 * title, url and folder; in EDIT mode it updates selectedNode. Either way it broadcasts
 * INTENT_BOOKMARKS_UPDATED locally and clears selectedFolder. In EDIT mode with no selectedNode,
 * nothing happens.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class SaveBookmarkClickListener implements DialogInterface.OnClickListener {

    final BookmarkPropertiesDialog dialog;

    SaveBookmarkClickListener(BookmarkPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.mode == BookmarkPropertiesDialog.Mode.ADD) {
            dialog.addBookmark(dialog.getTitle(), dialog.getUrl(), dialog.getFolder());
            LocalBroadcastManager.getInstance(dialog.getActivity()).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
            dialog.selectedFolder = null;

        } else if (dialog.mode == BookmarkPropertiesDialog.Mode.EDIT && dialog.selectedNode != null) {
            dialog.updateBookmark(dialog.selectedNode);

            LocalBroadcastManager.getInstance(dialog.getActivity()).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
            dialog.selectedFolder = null;
        }
    }
}
