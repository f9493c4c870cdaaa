/*
 * Turns RSS data-change notifications into card loads. It calls onScroll(0) when no items are
 * loaded yet and otherwise onScroll(1), whose set low bit makes AstrologyCard reload even with
 * items present.
 */
package com.seldedex.mobile.browser.cards;

import com.seldedex.mobile.browser.rss.RSSDataChangeListener;

final class RssChangeListener implements RSSDataChangeListener.OnRSSDataChangeListener {
  final AstrologyCard card;

  RssChangeListener(final AstrologyCard card) {
    this.card = card;
  }
  @Override
  public final void onRSSDataChanged() {
    // New Data, always reload.
    if (card.items == null) {
      card.onScroll(0);
    } else {
      card.onScroll(1);
    }
  }
}
