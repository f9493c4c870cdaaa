package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

/**
 * Positive button handler: saves the dialog's current bookmark, then closes the dialog itself.
 */
final class EditBookmarkSaveListener implements DialogInterface.OnClickListener {

    final BookmarkFolderDialog dialog;

    EditBookmarkSaveListener(BookmarkFolderDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.saveChanges(this.dialog.bookmark);
        dialogInterface.dismiss();
    }
}
