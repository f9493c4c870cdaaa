/*
 * Cancel-button handler for the birthday picker that takes no action, so the card's birth fields
 * and saved preference stay as they were.
 */
package com.seldedex.mobile.browser.cards;

import android.content.DialogInterface;

final class DatePickerCancelListener implements DialogInterface.OnClickListener {
  final PickDateClickListener pickDateListener;

  DatePickerCancelListener(final PickDateClickListener pickDateListener) {
    this.pickDateListener = pickDateListener;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
  }
}
