package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.EditText;

/**
 * Moves a cursor placed inside the fixed prefix to the end of the path.
 */
final class CustomPathClickListener implements View.OnClickListener {

    final DownloadLocationClickListener owner;
    final EditText customPath;
    final int prefixLength;

    CustomPathClickListener(DownloadLocationClickListener owner, EditText customPath, int prefixLength) {
        this.owner = owner;
        this.customPath = customPath;
        this.prefixLength = prefixLength;
    }

    @Override
    public final void onClick(View v) {
        // Keeps the cursor out of the prefix; e.g. with prefixLength 20, a tap at position 5 jumps
        // to the end.
        if (customPath.getSelectionStart() < prefixLength) {
            customPath.setSelection(customPath.length());
        }
    }
}
