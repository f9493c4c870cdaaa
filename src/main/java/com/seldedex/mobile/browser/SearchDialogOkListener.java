/*
 * OK button of the find-in-page dialog: it searches for the field's text and then hides the
 * keyboard.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.seldedex.mobile.browser.util.BrowserUtils;

final class SearchDialogOkListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final EditText input;

    SearchDialogOkListener(BrowserActivity browser, EditText input) {
        this.activity = browser;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        String text = input.getText().toString();
        // Only an empty string is skipped here, so unlike the done-action path, whitespace-only
        // text still reaches findInPage.
        if (text.length() > 0)
            activity.findInPage(text);
        BrowserUtils.hideKeyboard(input, activity.context);
    }
}
