/*
 * Turns a tapped pager page into a url callback on the card's context, which is cast to
 * UrlCallback, and maps the pager position to an item index for tracking.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.UrlCallback;
import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

// opens the tapped item's link and counts the click for the stats tracker
final class RssItemClickListener implements View.OnClickListener {
    final RssPagerCard card;

    RssItemClickListener(RssPagerCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        // Pages without a link tag do nothing.
        if (v.getTag() != null) {
            ((UrlCallback) card.context).onUrlSelected((String) v.getTag(), false);
            int index = card.viewPager.getCurrentItem();
            // Page 0 repeats the last item, e.g. 5 items give a count of 7, so index becomes 4;
            // the last page maps to item 0, and the other pages shift down by one.
            if (index == 0) {
                index = card.adapter.getCount() - 3;
            } else if (index == card.adapter.getCount() - 1) {
                index = 0;
            } else {
                index = index - 1;
            }
            // A click is tracked only when the mapped index is inside the current items.
            if (card.items.size() > index) {
                BrowserStatsTracker.getInstance().trackRSSClick(card.cardId, (String) v.getTag(), index);
            }
        }
    }
}
