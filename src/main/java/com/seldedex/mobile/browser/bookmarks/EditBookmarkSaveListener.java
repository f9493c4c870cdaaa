package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

/**
 * Yes button of the delete confirm: deletes the dialog's folder, then closes the confirm itself.
 */
final class EditBookmarkSaveListener implements DialogInterface.OnClickListener {

    final BookmarkFolderDialog dialog;

    EditBookmarkSaveListener(BookmarkFolderDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        BookmarkFolderDialog.deleteFolder(this.dialog, this.dialog.folder);
        dialogInterface.dismiss();
    }
}
