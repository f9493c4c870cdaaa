/*
 * Collapses the astrology card's sign text on click by calling setSignViewState(false).
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class LessClickListener implements View.OnClickListener {
  final AstrologyCard card;

  LessClickListener(final AstrologyCard card) {
    this.card = card;
  }

  @Override
  public final void onClick(final View v) {
    card.setSignViewState(false);
  }
}
