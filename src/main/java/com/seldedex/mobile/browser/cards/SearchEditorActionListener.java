/*
 * Submits the search when the keyboard's search action fires. The text is read from the card's own
 * field, not from the TextView passed in.
 */
package com.seldedex.mobile.browser.cards;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.BrowserUtils;

final class SearchEditorActionListener implements TextView.OnEditorActionListener { final SearchBoxCard
        searchBox;

    SearchEditorActionListener(SearchBoxCard
                                       paramSearchBoxCard) {
        searchBox =
                paramSearchBoxCard;
    }

    /**
     * The IME search action passes the query to the host with code 3; other actions fall through
     * unhandled.
     */
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            BrowserUtils.hideKeyboard(searchBox.searchInput, searchBox.getContext());
            searchBox.host.loadInput(searchBox.searchInput.getText().toString(), 3);
            // Returning true consumes the action so the IME does not handle it again.
            return true;
        }
        return false;
    }
}
