/*
 * Handles Cancel in the comic picker: it does nothing, so selectedFeeds and the stored settings
 * stay as they were.
 */
package com.seldedex.mobile.browser.cards;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final HumorCard humorCard;

    CancelDialogListener(HumorCard feedCard) {
        humorCard = feedCard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
