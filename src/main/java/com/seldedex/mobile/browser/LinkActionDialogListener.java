/*
 * Handles the long-press link dialog for one URL. Positive creates a tab for it and shows a
 * snackbar whose open-now action runs the View listener given at construction. Negative loads the
 * URL into the current tab, and neutral puts it on the clipboard.
 */
package com.seldedex.mobile.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.seldedex.mobile.browser.utl.R;

final class LinkActionDialogListener implements DialogInterface.OnClickListener {

    final BrowserActivity activity;
    final String url;
    final View.OnClickListener listener;

    LinkActionDialogListener(BrowserActivity activity, String url, View.OnClickListener listener) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.createTab(url, false, null);
                // The snackbar attaches to the window's content root and stays up for the long
                // duration. Tapping its action hands control to the stored listener, not to this
                // class.
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.new_tab_created, Snackbar.LENGTH_LONG).setAction(R.string.open_now, listener).show();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (activity.currentTab != null) {
                    activity.currentTab.loadUrl(url);
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:     // Copy link
                // The clip holds the bare URL as plain text under the fixed description "label".
                // Setting it as the primary clip replaces whatever the clipboard held before.
                ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("label", url);
                manager.setPrimaryClip(clipData);
                break;
        }
    }
}
