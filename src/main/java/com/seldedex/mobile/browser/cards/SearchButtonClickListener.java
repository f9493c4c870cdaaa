/*
 * Search button handler. When the box is expanded or holds text, it hides the keyboard and sends
 * the text to the host with code 3, the same code the IME search action uses. Otherwise it focuses
 * the field and opens the keyboard, which makes the focus listener expand the box.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.util.BrowserUtils;

final class SearchButtonClickListener implements View.OnClickListener { final SearchBoxCard searchBox;

    SearchButtonClickListener(SearchBoxCard
                                      paramSearchBoxCard) {
        searchBox =
                paramSearchBoxCard;
    }

    public final void onClick(View paramView) {
        // An expanded box submits even empty text; a collapsed box with text also submits without
        // expanding first.
        if ((searchBox.expanded) || (!searchBox.searchInput.getText().toString().isEmpty())) {
            BrowserUtils.hideKeyboard(searchBox.searchInput, searchBox.getContext());
            searchBox.host.loadInput(searchBox.searchInput.getText().toString(), 3);
            return;
        }
        searchBox.searchInput.requestFocus();
        BrowserUtils.showKeyboard(searchBox.searchInput, searchBox.getContext());
    }
}
