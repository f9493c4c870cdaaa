/*
 * Turns focus changes on the search field into expand and collapse of the search box card. Gaining
 * focus expands it and tells the host; losing focus calls collapse.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;
import android.widget.ScrollView;

final class SearchFocusListener implements View.OnFocusChangeListener { final SearchBoxCard searchBox;

    SearchFocusListener(SearchBoxCard
                                paramSearchBoxCard) {
        searchBox =
                paramSearchBoxCard;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        // A long press sets the flag so that the focus change it causes is ignored once
        if (searchBox.skipNextFocus) {
            searchBox.skipNextFocus = false;
            return;
        }
        if (hasFocus) {
            // Only a focus gain while collapsed acts. expanded is set before the animation starts,
            // so the animation runs in the expanding direction.
            if (!searchBox.expanded) {
                searchBox.expanded = true;
                ((ScrollView) searchBox.getParent().getParent()).smoothScrollTo(0, 0);
                searchBox.host.onSearchBoxExpanded();
                searchBox.animateCardMargins(searchBox.expanded);
            }
        } else {
            searchBox.collapse();
        }
    }
}
