/*
 * Re-runs the properties dialog's validateInput on every change to the watched url text, so
 * validity tracks each edit. The before and after callbacks are left empty.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.text.Editable;
import android.text.TextWatcher;

final class UrlTextWatcher implements TextWatcher {
    final BookmarkPropertiesDialog dialog;

    UrlTextWatcher(BookmarkPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        dialog.validateInput();
    }

    @Override public final void afterTextChanged(Editable editable) {}
}
