/*
 * Shows the soft keyboard for the search dialog's input field as soon as the dialog appears, so
 * typing can start without first tapping the field.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.seldedex.mobile.browser.util.BrowserUtils;

final class SearchDialogShowListener implements DialogInterface.OnShowListener {
    final BrowserActivity activity;
    final EditText input;

    SearchDialogShowListener(BrowserActivity browser, EditText input) {
        this.activity = browser;
        this.input = input;
    }

    @Override
    public final void onShow(DialogInterface dialoginterface) {
        BrowserUtils.showKeyboard(input, activity.context);
    }
}
