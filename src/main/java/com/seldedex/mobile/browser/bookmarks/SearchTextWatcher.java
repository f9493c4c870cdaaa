/*
 * Refreshes the title suggestions in the properties dialog as text changes. It uses
 * BookmarkStore's search on the title text, or the five most recent entries when the title is
 * empty.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;

import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.history.LegacyBookmark;

import java.util.List;

final class SearchTextWatcher implements TextWatcher {
    final BookmarkPropertiesDialog dialog;

    SearchTextWatcher(BookmarkPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void afterTextChanged(final Editable s) {}

    @Override public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        // Suggestions appear only once textChangeCount is above 0. The counter rises after every
        // call, so if it starts at 0, the first change is ignored.
        if (dialog.textChangeCount > 0) {
            List<LegacyBookmark> suggestions;
            if (dialog.titleField.getText().length() > 0) {
                // Reads titleField directly rather than s, so the search always uses the title
                // text.
                suggestions = BookmarkStore.getInstance(dialog.context).search(dialog.titleField.getText().toString());
            } else {
                suggestions = BookmarkStore.getInstance(dialog.context).getRecent(5, false);
            }

            //In landscape the layout depends on whether there are suggestions
            if (dialog.getActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape, no suggestions gives weights 0 and 2 with 0.5, while some
                // suggestions give 1 and 1 with 0.9.
                if (suggestions.isEmpty()) {
                    dialog.adjustTitleLayout(0f, 2f, 0.5f);
                } else {
                    dialog.adjustTitleLayout(1f, 1f, 0.9f);
                }
            }
            dialog.showSuggestions(dialog.getActivity().getLayoutInflater(), suggestions);
        }
        dialog.textChangeCount++;
    }
}
