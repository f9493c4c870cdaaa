/*
 * Closes the full-screen comic dialog when its close icon is tapped; the dialog is passed in at
 * construction.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Dialog;
import android.view.View;

final class PopupCloseListener implements View.OnClickListener {
    final HumorCard humorCard;

    final Dialog dialog;

    PopupCloseListener(HumorCard feedCard, Dialog screenCover) {
        humorCard = feedCard;
        dialog = screenCover;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
