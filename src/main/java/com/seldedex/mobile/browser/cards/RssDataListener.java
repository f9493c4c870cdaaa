package com.seldedex.mobile.browser.cards;

import com.seldedex.mobile.browser.rss.RSSDataChangeListener;

final class RssDataListener implements RSSDataChangeListener.OnRSSDataChangeListener {
    final RssPagerCard card;

    RssDataListener(RssPagerCard card) {
        this.card = card;
    }

    @Override
    public final void onRSSDataChanged() {
        // fetch the data again if the card has no data yet or the last fetch
        // is more than a minute old.

        if (card.items == null || (System.currentTimeMillis() - card.lastFetchTime) > 60000L) {
            card.onScroll(1);
        }
    }
}
