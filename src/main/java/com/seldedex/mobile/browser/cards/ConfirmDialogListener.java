package com.seldedex.mobile.browser.cards;

import android.content.DialogInterface;
import android.view.View;

import com.seldedex.mobile.browser.utl.R;

/**
 * Applies the dialog's checkboxes. checkedStates[i] belongs to feedUrls.get(i), so the rebuilt
 * selection follows feedUrls order.
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final HumorCard humorCard;

    final HumorCard.FeedSettingsAdapter settingsAdapter;

    ConfirmDialogListener(HumorCard feedCard, HumorCard.FeedSettingsAdapter adapter) {
        humorCard = feedCard;
        settingsAdapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // show the progress indicator while the feeds reload
        humorCard.findViewById(R.id.processing_humorcard).setVisibility(View.VISIBLE);

        // rebuild the list of selected feed urls and save them
        humorCard.selectedFeeds.clear();
        for (int i = 0; i < humorCard.feedUrls.size(); i++) {
            if (settingsAdapter.checkedStates[i]) {
                humorCard.selectedFeeds.add(humorCard.feedUrls.get(i));
            }
        }
        // Saved before the reload, so the stored setting matches what FeedLoadTask queries.
        humorCard.feedStore.setHumorSettings(humorCard.selectedFeeds);

        // reload the items for the new selection
        humorCard.new FeedLoadTask().execute();
    }
}
