/*
 * Opens the comic picker dialog from the add-comic slot shown on the last pager page. The dialog
 * lists every entry of the card's feedUrls through a FeedSettingsAdapter, and OK hands that
 * adapter to ConfirmDialogListener, which saves the ticked feeds and reloads the card.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

final class AddComicClickListener implements View.OnClickListener {
    final HumorCard humorCard;

    AddComicClickListener(HumorCard feedCard) {
        humorCard = feedCard;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(humorCard.getContext());
        // Holds only nulls; its length equals the feed count, so the builder makes a multi-choice
        // list with one slot per feed.
        String[] feeds = new String[humorCard.feedUrls.size()];
        HumorCard.FeedSettingsAdapter adapter = humorCard.new FeedSettingsAdapter(humorCard.context);

        AlertDialog.Builder btw = builder.setTitle(R.string.choose_your_comics);
        FeedChoiceListener fcl = new FeedChoiceListener(humorCard);
        // multi-choice list; its rows come from the settings adapter set below
        btw.setMultiChoiceItems(feeds, null, fcl);

        btw.setPositiveButton(R.string.action_ok, new ConfirmDialogListener(humorCard, adapter))
                .setNegativeButton(R.string.action_cancel, new CancelDialogListener(humorCard));
        final AlertDialog dialog = builder.create();
        dialog.show();
        DialogHelper.DialogStyler.styleDialog(humorCard.context, dialog);
        // Set after show() so the settings adapter replaces the one the builder made for the
        // placeholder array, and the rows show feed names and checkboxes.
        dialog.getListView().setAdapter(adapter);
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
}
