/*
 * Keyboard Done handler for the new-folder name field. A name that is not blank after trimming
 * goes to createFolder, which adds the folder and broadcasts the update, and then the dialog
 * closes either way.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class NewFolderEditorActionListener implements TextView.OnEditorActionListener {

    final NewFolderDialogFragment fragment;

    NewFolderEditorActionListener(NewFolderDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // A blank trimmed name closes the dialog without creating a folder.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (this.fragment.folderNameField.getText().toString().trim().length() > 0) {
                // The name is trimmed again before creation, so "  Work " makes a folder named
                // "Work".
                this.fragment.createFolder(this.fragment.folderNameField.getText().toString().trim());
            }

            this.fragment.getDialog().dismiss();
        }

        // False even after handling Done, so the default editor action processing continues.
        return false;
    }
}
