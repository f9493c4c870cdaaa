/*
 * Handles the soft keyboard's go, done and search actions and a hardware Enter in the URL bar. It
 * hides the keyboard, reads the bar's text and hands any non-empty text to the activity's
 * loadInput.
 */
package com.seldedex.mobile.browser;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.BrowserUtils;

/**
 * The keyboard's go, done or search action in the URL bar loads what was typed.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final BrowserActivity activity;

    SearchEditorActionListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // For pure keyboard actions the event is null, so the Enter test checks for null first.
        // Any one of the three action ids or an Enter key event is enough.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            BrowserUtils.hideKeyboard(activity.urlBar, activity.context);
            String text = activity.urlBar.getText().toString();
            // An empty bar loads nothing.
            if (!text.isEmpty()) {
                activity.loadInput(text, 0);
            }
            // The action is consumed even when the bar was empty, so the view does not run its own
            // handling for it.
            return true;
        }
        // Other actions go on to the default handling.
        return false;
    }
}
