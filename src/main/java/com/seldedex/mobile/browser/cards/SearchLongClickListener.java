/*
 * Long-press handler that sets the card's skip flag and returns false, so the field still handles
 * the long press itself.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class SearchLongClickListener implements View.OnLongClickListener { final SearchBoxCard searchBox;

    SearchLongClickListener(SearchBoxCard
                                    paramSearchBoxCard) {
        searchBox =
                paramSearchBoxCard;
    }

    public final boolean onLongClick(View paramView) {
        searchBox.skipNextFocus = true;
        return false;
    }
}
