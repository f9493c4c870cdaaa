package com.seldedex.mobile.browser.bookmarks;

import android.text.Editable;
import android.text.TextWatcher;

final class UrlTextWatcher implements TextWatcher {
    final BookmarkPropertiesDialog dialog;

    UrlTextWatcher(BookmarkPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    /**
     * Validates on every change, so the result always reflects the current url.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        dialog.validateInput();
    }

    @Override public final void afterTextChanged(Editable editable) {}
}
