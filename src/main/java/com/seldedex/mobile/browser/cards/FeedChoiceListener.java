/*
 * Multi-choice listener for the picker's placeholder list; it ignores every click, since row state
 * lives in FeedSettingsAdapter.
 */
package com.seldedex.mobile.browser.cards;

import android.content.DialogInterface;

final class FeedChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final HumorCard humorCard;

    FeedChoiceListener(HumorCard feedCard) {
        humorCard = feedCard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
}
