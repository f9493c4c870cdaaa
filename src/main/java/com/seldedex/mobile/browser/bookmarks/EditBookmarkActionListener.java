package com.seldedex.mobile.browser.bookmarks;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Handles the keyboard's done action in the folder edit dialog, renaming the folder only when the
 * typed name is not blank.
 */
final class EditBookmarkActionListener implements TextView.OnEditorActionListener {

    final BookmarkFolderDialog dialog;

    EditBookmarkActionListener(BookmarkFolderDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Action id 6 is EditorInfo.IME_ACTION_DONE; other editor actions fall through and return
        // false.
        if(actionId == 6) {
            if(this.dialog.folderNameInput.getText().toString().trim().length() > 0) {
                this.dialog.bookmark.title = this.dialog.getFolderName();
                this.dialog.saveFolder(this.dialog.bookmark);
            }

            // The dialog closes even when the name is blank, so an empty entry leaves the title
            // unchanged.
            this.dialog.getDialog().dismiss();
        }

        return false;
    }
}
