/*
 * Handles a dialog about one URL. Positive opens it in a new tab, negative loads it into the
 * current tab when one exists, and neutral copies it to the system clipboard.
 */
package com.seldedex.mobile.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

final class LinkCopyDialogListener implements DialogInterface.OnClickListener {

    final BrowserActivity activity;
    final String url;

    LinkCopyDialogListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.createTab(url, false, null);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (activity.currentTab != null) {
                    activity.currentTab.loadUrl(url);
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Copy link to clipboard
                ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL is stored as plain text with the fixed clip label "label".
                // setPrimaryClip overwrites the previous clipboard content.
                ClipData clipData = ClipData.newPlainText("label", url);
                manager.setPrimaryClip(clipData);
                break;
        }
    }

}
