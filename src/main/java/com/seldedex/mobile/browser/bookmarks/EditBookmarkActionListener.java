/*
 * Handles the keyboard Done action in a BookmarkFolderDialog's name field. A name that is not
 * blank after trimming is written to the dialog's folder and saved, and the dialog is dismissed
 * either way.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditBookmarkActionListener implements TextView.OnEditorActionListener {

    final BookmarkFolderDialog dialog;

    EditBookmarkActionListener(BookmarkFolderDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Other editor actions fall through and return false.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            // Only the blank check uses the trimmed text; the stored title comes from
            // getFolderName(). Example: "   " saves nothing.
            if(this.dialog.folderNameInput.getText().toString().trim().length() > 0) {
                this.dialog.folder.title = this.dialog.getFolderName();
                this.dialog.saveFolder(this.dialog.folder);
            }

            this.dialog.getDialog().dismiss();
        }

        // Returns false even after handling Done, so the editor's default action handling still
        // runs.
        return false;
    }
}
