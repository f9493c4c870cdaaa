/*
 * Applies a pending RSS update when the update button is tapped and returns the pager to the first
 * item.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class RssUpdateClickListener implements View.OnClickListener {
    final RssPagerCard.RssPagerAdapter adapter;
    final RssPagerCard card;

    RssUpdateClickListener(RssPagerCard.RssPagerAdapter adapter, RssPagerCard card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        card.items = card.pendingItems; // swap pending items with current items
        card.hasPendingUpdate = false;
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt, and the update
        // buttons are hidden.
        adapter.notifyDataSetChanged();
        card.userScrolled = true;
        card.viewPager.setCurrentItem(1);
        // Resets the fetch clock, so a data change refetches only after a minute has passed.
        card.lastFetchTime = System.currentTimeMillis();
    }
}
