/*
 * Text watcher for a BookmarkFolderDialog's name field. On each change it asks the dialog to
 * update its done button, and the before and after callbacks do nothing.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.text.Editable;
import android.text.TextWatcher;

final class EditBookmarkTextWatcher implements TextWatcher {

    final BookmarkFolderDialog dialog;

    EditBookmarkTextWatcher(BookmarkFolderDialog dialog) {
        this.dialog = dialog;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every edit, deletions included; the dialog decides the button state from the
        // current text.
        BookmarkFolderDialog.enableDoneButton(this.dialog);
    }

    public final void afterTextChanged(Editable editable) {
    }
}
