/*
 * Handles a tap on an autocomplete suggestion. It copies the row's title text into the search
 * field, hides the keyboard and loads the title through the host with code 4, which sets
 * suggestion taps apart from typed searches sent with 3.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

final class SearchSuggestionClickListener implements AdapterView.OnItemClickListener { final SearchBoxCard
        searchBox;

    SearchSuggestionClickListener(SearchBoxCard
                                          paramSearchBoxCard) {
        searchBox =
                paramSearchBoxCard;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The title comes from the tapped row's view, not from the adapter item at that
            // position.
            String title = ((TextView) view.findViewById(R.id.title)).getText().toString();
            searchBox.searchInput.setText(title);
            BrowserUtils.hideKeyboard(searchBox.searchInput, searchBox.getContext());
            searchBox.host.loadInput(title, 4);
            return;
        } catch (NullPointerException localNullPointerException) {
        }
    }
}
