/*
 * Focus handler of the custom download path field. When the field gains focus, the caret moves
 * past all the text, away from the fixed prefix, and the soft keyboard is requested.
 */
package com.seldedex.mobile.browser.settings;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * On focus, puts the cursor at the end of the path and shows the keyboard.
 */
final class CustomPathFocusListener implements View.OnFocusChangeListener {

    final DownloadLocationClickListener owner;
    final EditText customPath;

    CustomPathFocusListener(DownloadLocationClickListener owner, EditText customPath) {
        this.owner = owner;
        this.customPath = customPath;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            customPath.setSelection(customPath.length());
            InputMethodManager imm = (InputMethodManager) customPath.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks this as a request the user did not make explicitly, which the
            // system may decline.
            imm.showSoftInput(customPath, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
