/*
 * Loads the URL bar's text when Enter is released, hiding the keyboard first; other keys pass
 * through untouched.
 */
package com.seldedex.mobile.browser;

import android.view.KeyEvent;
import android.view.View;

import com.seldedex.mobile.browser.util.BrowserUtils;

/**
 * Enter in the URL bar loads what was typed.
 */
final class SearchKeyListener implements View.OnKeyListener {
    final BrowserActivity activity;

    SearchKeyListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only the key-up loads, so one press loads once; the key-down is still consumed
            // below.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                BrowserUtils.hideKeyboard(activity.urlBar, activity.context);
                String text = activity.urlBar.getText().toString();
                // An empty bar loads nothing.
                if (!text.isEmpty()) {
                    activity.loadInput(text, 0);
                }
            }
            // Both Enter events are consumed, so the view never handles Enter itself.
            return true;
        }
        return false;
    }
}
