/*
 * Opens a cancelable date picker preset to the card's current birth fields, with OK handled by
 * DatePickerOkListener and Cancel by DatePickerCancelListener.
 */
package com.seldedex.mobile.browser.cards;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.seldedex.mobile.browser.utl.R;

final class PickDateClickListener implements View.OnClickListener {
  final AstrologyCard card;

  PickDateClickListener(final AstrologyCard card) {
    this.card = card;
  }

  @Override
  public final void onClick(final View v) {
    // No date-set callback is passed, because the positive button set below reads the picker
    // itself.
    final DatePickerDialog dialog = new DatePickerDialog(
            card.getContext(),
            null,
            card.birthYear,
            card.birthMonth,
            card.birthDay
    );
    dialog.setCancelable(true);
    // Tapping outside dismisses the picker without saving anything.
    dialog.setCanceledOnTouchOutside(true);
    dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            card.getResources().getText(R.string.action_ok),
            new DatePickerOkListener(this, dialog)
    );
    dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            card.getResources().getText(R.string.action_cancel),
            new DatePickerCancelListener(this)
    );

    dialog.show();
  }
}
