/*
 * Fills the dialog's title and url fields from the LegacyBookmark stored as the tapped view's tag;
 * a view without such a tag fails the cast.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.view.View;

import com.seldedex.mobile.browser.history.LegacyBookmark;

final class SuggestionClickListener implements View.OnClickListener {

    final BookmarkPropertiesDialog dialog;

    SuggestionClickListener(BookmarkPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        LegacyBookmark bookmark = (LegacyBookmark) view.getTag();
        dialog.titleField.setText(bookmark.title);
        dialog.urlField.setText(bookmark.url);
    }
}
