/*
 * Expands the astrology card's sign text on click by calling setSignViewState(true).
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {
  final AstrologyCard card;

  MoreClickListener(final AstrologyCard card) {
    this.card = card;
  }

  @Override
  public final void onClick(final View v) {
    card.setSignViewState(true);
  }
}
