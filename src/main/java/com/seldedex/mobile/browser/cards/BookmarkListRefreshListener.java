/*
 * Forwards each bookmark-change notification from BookmarkUpdateWatcher to the card as
 * onScroll(0), the same call the card makes after ad changes.
 */
package com.seldedex.mobile.browser.cards;

import com.seldedex.mobile.browser.bookmarks.BookmarkUpdateWatcher;

final class BookmarkListRefreshListener implements BookmarkUpdateWatcher.ChangeListener {
  final BookmarksCard card;

  BookmarkListRefreshListener(final BookmarksCard card) {
    this.card = card;
  }

  @Override
  public final void onBookmarksChanged() {
    card.onScroll(0);
  }
}
