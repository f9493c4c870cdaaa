/*
 * Action handler for the pinch-to-zoom hint; tapping the action dismisses the snackbar it was
 * created with, before its long timeout ends.
 */
package com.seldedex.mobile.browser.cards;

import android.support.design.widget.Snackbar;
import android.view.View;

final class SnackbarDismissListener implements View.OnClickListener {
    final HumorCard humorCard;

    final Snackbar snackbarToDismiss;

    SnackbarDismissListener(HumorCard feedCard, Snackbar snackbar) {
        humorCard = feedCard;
        snackbarToDismiss = snackbar;
    }

    @Override
    public final void onClick(View v) {
        snackbarToDismiss.dismiss();
    }
}
