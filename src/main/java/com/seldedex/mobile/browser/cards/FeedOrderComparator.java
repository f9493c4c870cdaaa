/*
 * Orders RSS items by the position of their feed in the card's feedUrls list, so pages group
 * comics in feed-list order.
 */
package com.seldedex.mobile.browser.cards;

import com.seldedex.mobile.browser.rss.Item;

import java.util.Comparator;

final class FeedOrderComparator implements Comparator {
    final HumorCard humorCard;

    FeedOrderComparator(HumorCard feedCard) {
        humorCard = feedCard;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        Item leftItem = (Item) lhs;
        Item rightItem = (Item) rhs;

        // With feedUrls [a, b, c], an item from c against one from a gives 2 - 0 = 2, so the item
        // from a sorts first.
        return humorCard.feedUrls.indexOf(leftItem.getFeedUrl())
                - humorCard.feedUrls.indexOf(rightItem.getFeedUrl());
    }
}
