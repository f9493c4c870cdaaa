/*
 * Dialog button handler that cancels the dialog that sent the click, which fires its cancel
 * listener instead of only dismissing it.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

final class EditBookmarkCancelListener implements DialogInterface.OnClickListener {

    final BookmarkFolderDialog dialog;

    EditBookmarkCancelListener(BookmarkFolderDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The parameter shadows the field of the same name, so this cancels the clicked dialog
        // interface.
        dialog.cancel();
    }
}
