package com.seldedex.mobile.browser.cards;

import android.view.KeyEvent;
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
     * Action id 3 is the IME search action; the query is passed to the host with code 3, and other
     * actions fall through unhandled.
     */
    public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
        if (paramInt == 3) {
            BrowserUtils.hideKeyboard(searchBox.searchInput, searchBox.getContext());
            searchBox.host.loadInput(searchBox.searchInput.getText().toString(), 3);
            return true;
        }
        return false;
    }
}
