/*
 * Runs a find-in-page search when the keyboard's done action fires in the search dialog's field,
 * then hides the keyboard and dismisses the dialog.
 */
package com.seldedex.mobile.browser;

import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.BrowserUtils;

/**
 * Handles the IME done action on the search field.
 */
final class SearchDialogEditorListener implements TextView.OnEditorActionListener {
    final BrowserActivity activity;
    final EditText input;
    final AlertDialog dialog;

    SearchDialogEditorListener(BrowserActivity browser, EditText input, AlertDialog dialog) {
        this.activity = browser;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String query = input.getText().toString();
            // A blank or whitespace-only query returns true, so the action is consumed while
            // nothing is searched and the dialog is not dismissed.
            if (query.trim().length() <= 0)
                return true;
            activity.findInPage(query);
            BrowserUtils.hideKeyboard(input, activity.context);
            dialog.dismiss();
        }
        // False is returned after a search and for every other action id, leaving the event to
        // default handling.
        return false;
    }
}
