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
        String[] feeds = new String[humorCard.feedUrls.size()];
        HumorCard.FeedSettingsAdapter adapter = humorCard.new FeedSettingsAdapter(humorCard.context);

        AlertDialog.Builder btw = builder.a(R.string.choose_your_comics);
        FeedChoiceListener fcl = new FeedChoiceListener(humorCard);
        // multi-choice list; its rows come from the settings adapter set below
        btw.P.mItems = feeds;
        btw.P.mOnCheckboxClickListener = fcl;
        btw.P.C = null;
        btw.P.D = true;

        btw.a(R.string.action_ok, new ConfirmDialogListener(humorCard, adapter))
                .b(R.string.action_cancel, new CancelDialogListener(humorCard));
        final AlertDialog dialog = builder.b();
        dialog.show();
        DialogHelper.DialogStyler.styleDialog(humorCard.context, dialog);
        dialog.mAlert.mListView.setAdapter(adapter);
        dialog.mAlert.mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
}
