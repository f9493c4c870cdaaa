/*
 * OK-button handler for the birthday picker: it copies the chosen date from the stored
 * DatePickerDialog into the card's birth fields, redraws the sign, then saves the date to
 * preferences.
 */
package com.seldedex.mobile.browser.cards;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.GregorianCalendar;

final class DatePickerOkListener implements DialogInterface.OnClickListener {
  final PickDateClickListener pickDateListener;
  /**
   * Kept because onClick's DialogInterface argument does not give access to the picker.
   */
  final DatePickerDialog dialog;

  DatePickerOkListener(final PickDateClickListener pickDateListener, final
  DatePickerDialog dialog) {
    this.pickDateListener = pickDateListener;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    final AstrologyCard card = pickDateListener.card;
    final DatePicker datePicker = this.dialog.getDatePicker();
    card.birthYear = datePicker.getYear();
    card.birthMonth = datePicker.getMonth();
    card.birthDay = datePicker.getDayOfMonth();
    // The fields must be updated first, since showSelectedSign reads birthMonth and birthDay.
    card.showSelectedSign();
    // Stored as the millis of local midnight on the chosen date, the value the constructor reads
    // back at the next start.
    card.prefs.edit().putLong("selectedBirthday",
            new GregorianCalendar(
                    card.birthYear,
                    card.birthMonth,
                    card.birthDay
            ).getTimeInMillis()
    ).apply();
  }
}
